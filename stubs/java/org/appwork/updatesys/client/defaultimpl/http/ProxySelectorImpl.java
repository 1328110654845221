package org.appwork.updatesys.client.defaultimpl.http;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

import org.appwork.utils.logging.Log;
import org.appwork.utils.net.httpconnection.HTTPProxy;
import org.appwork.utils.swing.dialog.Dialog;
import org.appwork.utils.swing.dialog.InputDialog;

/**
 * Replacement for the maker's proxy selector: proxy lists per host, the proxies that worked, and
 * the dialogs that ask for a proxy or its login.
 */
public abstract class ProxySelectorImpl {

    protected final Map<String, List<HTTPProxy>>    cache           = new ConcurrentHashMap<String, List<HTTPProxy>>();
    protected final Map<String, HashSet<HTTPProxy>> successCache    = new ConcurrentHashMap<String, HashSet<HTTPProxy>>();
    protected final Set<HTTPProxy>                  allSuccessCache = new CopyOnWriteArraySet<HTTPProxy>();
    /** A proxy and its replacement with the login that the user gave. */
    protected final Map<HTTPProxy, HTTPProxy>       replaceMap      = new ConcurrentHashMap<HTTPProxy, HTTPProxy>();
    protected HTTPProxy                             customProxy;
    /** Only read on Windows. */
    protected List<HTTPProxy>                       windowsProxies;
    protected List<HTTPProxy>                       systemProxies;
    private boolean                                 askUserForProxyEnabled;

    public ProxySelectorImpl(final HTTPProxy customProxy) {
        this.customProxy = customProxy;
        updateProxy();
    }

    /** Re-reads the JVM's proxies for http and clears the cache. */
    protected void updateProxy() {
        final List<HTTPProxy> proxies = new ArrayList<HTTPProxy>();
        for (final Proxy p : java.net.ProxySelector.getDefault().select(URI.create("http://service.example/"))) {
            if (p.type() != Proxy.Type.DIRECT && p.address() instanceof InetSocketAddress) {
                final InetSocketAddress a = (InetSocketAddress) p.address();
                proxies.add(new HTTPProxy(p.type() == Proxy.Type.HTTP ? HTTPProxy.TYPE.HTTP : HTTPProxy.TYPE.SOCKS5, a.getHostString(), a.getPort(), null, null));
            }
        }
        systemProxies = proxies;
        cache.clear();
    }

    public void setAskUserForProxyEnabled(final boolean askUserForProxyEnabled) {
        this.askUserForProxyEnabled = askUserForProxyEnabled;
    }

    public List<HTTPProxy> getProxies(final URL url) {
        final List<HTTPProxy> ret = cache.get(url.getHost());
        return ret != null ? ret : Collections.singletonList(HTTPProxy.NONE);
    }

    /** Remembers the proxy for the host and overall; a proxy new for the host drops its cached list. */
    public boolean onSuccess(final URL url, final HTTPProxy proxy) {
        allSuccessCache.add(proxy);
        if (successCache.computeIfAbsent(url.getHost(), k -> new LinkedHashSet<HTTPProxy>()).add(proxy)) {
            cache.remove(url.getHost());
        }
        return true;
    }

    /** Asks for a proxy as host:port when asking is enabled; null when there is none to try. */
    public HTTPProxy onNoConnection(final List<HTTPProxy> proxyList, final URL url) {
        if (!askUserForProxyEnabled) { return null; }
        final String[] hostPort = ask(_getTranslationProxyDialogTitleNoConnection(url), _getTranslationProxyDialogNoConnection(url));
        if (hostPort == null) { return null; }
        try {
            return new HTTPProxy(HTTPProxy.TYPE.HTTP, hostPort[0], Integer.parseInt(hostPort[1].trim()), null, null);
        } catch (final NumberFormatException e) {
            Log.exception(Level.WARNING, e);
            return null;
        }
    }

    /** Asks for user:password; the proxy with that login replaces the proxy from now on. */
    public HTTPProxy onAuthRequired(final URL url, final HTTPProxy proxy) {
        final String[] login = ask(_getTranslationProxyDialogTitleAuthRequired(url), _getTranslationProxyDialogAuthRequired(url));
        if (login == null) { return null; }
        final HTTPProxy replacement = new HTTPProxy(proxy.getType(), proxy.getHost(), proxy.getPort(), login[0], login[1]);
        replaceMap.put(proxy, replacement);
        cache.remove(url.getHost());
        return replacement;
    }

    /** The answer split at its first colon; null when cancelled, closed or without a colon. */
    private String[] ask(final String title, final String message) {
        try {
            final String answer = Dialog.getInstance().showDialog(new InputDialog(0, title, message, "", null, null, null));
            final int i = answer == null ? -1 : answer.indexOf(':');
            return i < 0 ? null : new String[] { answer.substring(0, i).trim(), answer.substring(i + 1) };
        } catch (final Exception e) {
            Log.exception(Level.WARNING, e);
            return null;
        }
    }

    protected abstract String _getTranslationProxyDialogAuthRequired(URL url);

    protected abstract String _getTranslationProxyDialogNoConnection(URL url);

    protected abstract String _getTranslationProxyDialogTitleAuthRequired(URL url);

    protected abstract String _getTranslationProxyDialogTitleNoConnection(URL url);
}
