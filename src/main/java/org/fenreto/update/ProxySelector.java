/*
 * Acts as a single shared proxy selector for update connections and stores the time of each
 * successful connection in UpdateSettings. When no connection works, it shows the base class's
 * proxy dialog only if the GUI is visible or a week has passed since the last success, and only if
 * the dialog setting is on. For each host it builds an ordered list of proxies to try. The list
 * runs: proxies that worked before, the custom proxy, user-configured proxies, Windows and system
 * proxies, and the direct connection. Disabled proxies can follow at the end. Each proxy is
 * preceded by its recorded replacement, and the list is cached per host.
 */
package org.fenreto.update;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.appwork.storage.config.JsonConfig;
import org.appwork.updatesys.client.defaultimpl.http.ProxySelectorImpl;
import org.appwork.updatesys.client.defaultimpl.http.SortedHashSet;
import org.appwork.utils.locale._AWU;
import org.appwork.utils.net.httpconnection.HTTPProxy;
import org.fenreto.update.locale.T;
import org.fenreto.updatev2.InternetConnectionSettings;
import org.fenreto.updatev2.ProxyData;
import org.fenreto.updatev2.UpdateSettings;

public class ProxySelector extends ProxySelectorImpl {

    /**
     * Created eagerly when the class loads, which also loads the update settings at that point.
     */
    private static final ProxySelector INSTANCE = new ProxySelector();

    /**
     * get the only existing instance of ProxySelector. This is a singleton
     */
    public static ProxySelector getInstance() {
        return ProxySelector.INSTANCE;
    }

    private UpdateSettings config;

    /**
     * Create a new instance of ProxySelector. This is a singleton class. Access the only existing instance by using
     * {@link #getInstance()}.
     */
    private ProxySelector() {
        super(null);

        // Allows the base class to offer a proxy dialog. onNoConnection below decides when it
        // actually gets the chance.
        setAskUserForProxyEnabled(true);
        config = JsonConfig.create(UpdateSettings.class);
    }

    @Override
    public boolean onSuccess(URL url, HTTPProxy proxy) {
        // Each success moves the start of the one-week window that onNoConnection measures.
        config.setLastSuccessfulConnection(System.currentTimeMillis());
        return super.onSuccess(url, proxy);

    }

    @Override
    protected String _getTranslationProxyDialogAuthRequired(URL url) {
        return T.T.TranslationProxyDialogAuthRequired(url.getHost());
    }

    @Override
    protected String _getTranslationProxyDialogNoConnection(URL url) {
        return T.T.TranslationProxyDialogNoConnection(url.getHost());
    }

    @Override
    protected String _getTranslationProxyDialogTitleAuthRequired(URL url) {

        return _AWU.T.proxydialog_title();
    }

    @Override
    protected String _getTranslationProxyDialogTitleNoConnection(URL url) {

        return _AWU.T.proxydialog_title();
    }

    /**
     * When true, configured proxies that are neither default nor rotation-enabled are tried last,
     * after the direct connection.
     */
    private boolean         useDisabledProxies = false;
    private UpdateManager   updateManager;

    public boolean isUseDisabledProxies() {
        return useDisabledProxies;
    }

    public void setUseDisabledProxies(boolean useDisabledProxies) {
        this.useDisabledProxies = useDisabledProxies;
    }

    @Override
    public HTTPProxy onNoConnection(List<HTTPProxy> proxyList, URL url) {

        // With no success recorded yet, the current time is stored, so the week counts from the
        // first failed connection.
        if (config.getLastSuccessfulConnection() <= 0) {
            config.setLastSuccessfulConnection(System.currentTimeMillis());
        }

        long sinceLastSuccess = System.currentTimeMillis() - config.getLastSuccessfulConnection();

        boolean guiVisible = (updateManager != null && updateManager.isGuiVisible());

        // Without a visible GUI, the dialog stays suppressed for seven days (604800000 ms) after
        // the last success. For example, three days since success with no GUI returns null.
        if ((!guiVisible) && (sinceLastSuccess <= 1000l * 60 * 60 * 24 * 7)) {
            return null;
        }
        if (config.isProxyDialogOnNoConnectionEnabled()) {
            return super.onNoConnection(proxyList, url);
        }

        return null;
    }

    public List<HTTPProxy> getProxies(URL url) {
        // A list already cached for this host is returned as is, without rereading any settings.
        List<HTTPProxy> ret = cache.get(url.getHost());
        if (ret != null) {
            return ret;
        }

        List<HTTPProxy> lst = new SortedHashSet<HTTPProxy>();

        // Proxies that worked for this host come first; if none are known, those that worked for
        // any host are used. Here and below, each candidate is preceded by its replacement from
        // replaceMap when one exists.
        HashSet<HTTPProxy> success = successCache.get(url.getHost());

        if (success != null) {
            for (HTTPProxy p : success) {
                HTTPProxy rep = replaceMap.get(p);
                if (rep != null) {
                    lst.add(rep);
                }
                lst.add(p);
            }

        } else {
            for (HTTPProxy p : allSuccessCache) {
                HTTPProxy rep = replaceMap.get(p);
                if (rep != null) {
                    lst.add(rep);
                }
                lst.add(p);
            }

        }
        if (customProxy != null) {
            HTTPProxy rep = replaceMap.get(customProxy);
            if (rep != null) {
                lst.add(rep);
            }
            lst.add(customProxy);
        }

        // Shadows the field: user proxy entries come from the internet connection settings, not
        // from the update settings.
        InternetConnectionSettings config = JsonConfig.create("cfg/org.fenreto.settings.InternetConnectionSettings", InternetConnectionSettings.class);
        ArrayList<ProxyData> customProxyList = config.getCustomProxyList();

        List<HTTPProxy> disabledProxies = new SortedHashSet<HTTPProxy>();
        if (lst != null && customProxyList != null) {
            for (ProxyData pd : customProxyList) {
                HTTPProxy proxyTemplate = HTTPProxy.getHTTPProxy(pd.getProxy());

                if (pd.isDefaultProxy()) {
                    // Default proxies go to the front. Inserting the replacement at index 0
                    // afterwards puts it ahead of its template, and later default entries end up
                    // ahead of earlier ones.
                    lst.add(0, proxyTemplate);
                    HTTPProxy rep = replaceMap.get(proxyTemplate);
                    if (rep != null) {
                        lst.add(0, rep);
                    }
                    continue;
                } else if (pd.isProxyRotationEnabled()) {
                    HTTPProxy rep = replaceMap.get(proxyTemplate);
                    if (rep != null) {
                        lst.add(rep);
                    }
                    lst.add(proxyTemplate);
                } else {
                    // neither default nor rotation-enabled: only used if disabled proxies are allowed
                    disabledProxies.add(proxyTemplate);

                }

            }

        }

        // Windows and system proxies come after the user's rotation proxies.
        if (windowsProxies != null) {
            for (HTTPProxy p : windowsProxies) {
                HTTPProxy rep = replaceMap.get(p);
                if (rep != null) {
                    lst.add(rep);
                }
                lst.add(p);
            }

        }
        if (systemProxies != null) {
            for (HTTPProxy p : systemProxies) {
                HTTPProxy rep = replaceMap.get(p);
                if (rep != null) {
                    lst.add(rep);
                }
                lst.add(p);
            }

        }

        // The direct connection is tried after every enabled proxy.
        lst.add(HTTPProxy.NONE);

        if (isUseDisabledProxies()) {
            for (HTTPProxy p : disabledProxies) {
                HTTPProxy rep = replaceMap.get(p);
                if (rep != null) {
                    lst.add(rep);
                }
                lst.add(p);
            }
        }

        // The candidates are copied into a plain list and stored for this host. The base class's
        // getProxies supplies the value returned.
        ret = new ArrayList<HTTPProxy>(lst);
        cache.put(url.getHost(), ret);

        return super.getProxies(url);
    }

    protected void updateProxy() {
        super.updateProxy();
    }

    public void setUpdateManager(UpdateManager updateManager) {
        this.updateManager = updateManager;
    }

    public HTTPProxy getProxyReplacement(HTTPProxy proxy) {
        // Returns null when no replacement is recorded for the proxy.
        return replaceMap.get(proxy);
    }

}
