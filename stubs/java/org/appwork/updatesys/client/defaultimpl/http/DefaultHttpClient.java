package org.appwork.updatesys.client.defaultimpl.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.appwork.utils.net.httpconnection.HTTPProxy;

/**
 * Replacement for the maker's HTTP client: tries the selector's proxies in order, asks for a login
 * on 407 and for another proxy when none connects.
 */
public class DefaultHttpClient {

    private final ProxySelectorImpl selector;

    public DefaultHttpClient(final ProxySelectorImpl selector) {
        this.selector = selector;
    }

    public byte[] get(final URL url) throws IOException {
        final List<HTTPProxy> proxies = new ArrayList<HTTPProxy>(selector.getProxies(url));
        IOException last = null;
        for (int i = 0;; i++) {
            if (i == proxies.size()) {
                final HTTPProxy more = selector.onNoConnection(proxies, url);
                if (more == null) { throw last != null ? last : new IOException("No connection: " + url); }
                proxies.add(more);
            }
            final HTTPProxy proxy = proxies.get(i);
            final HttpURLConnection con;
            final int code;
            try {
                con = (HttpURLConnection) url.openConnection(toJavaProxy(proxy));
                con.setConnectTimeout(5000);
                con.setReadTimeout(30000);
                if (proxy.getType() == HTTPProxy.TYPE.HTTP && proxy.getUser() != null) {
                    con.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString((proxy.getUser() + ":" + proxy.getPass()).getBytes(StandardCharsets.UTF_8)));
                }
                code = con.getResponseCode();
            } catch (final IOException e) {
                last = e;
                continue;
            }
            if (code == 407) {
                last = new IOException("Proxy authentication required: " + proxy);
                final HTTPProxy replacement = selector.onAuthRequired(url, proxy);
                if (replacement != null) {
                    proxies.add(i + 1, replacement);
                }
                continue;
            }
            selector.onSuccess(url, proxy);
            if (code < 200 || code > 299) { throw new IOException("HTTP " + code + ": " + url); }
            try (InputStream is = con.getInputStream()) {
                return is.readAllBytes();
            }
        }
    }

    private static Proxy toJavaProxy(final HTTPProxy proxy) {
        switch (proxy.getType()) {
        case HTTP:
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort()));
        case SOCKS5:
            return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(proxy.getHost(), proxy.getPort()));
        default:
            return Proxy.NO_PROXY;
        }
    }
}
