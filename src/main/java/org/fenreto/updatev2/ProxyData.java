package org.fenreto.updatev2;

import org.appwork.utils.net.httpconnection.HTTPProxyStorable;

/** One proxy of the user's list and how it is used. */
public class ProxyData {

    private HTTPProxyStorable proxy;
    private boolean           defaultProxy;
    private boolean           proxyRotationEnabled;

    public HTTPProxyStorable getProxy() {
        return proxy;
    }

    public void setProxy(final HTTPProxyStorable proxy) {
        this.proxy = proxy;
    }

    public boolean isDefaultProxy() {
        return defaultProxy;
    }

    public void setDefaultProxy(final boolean defaultProxy) {
        this.defaultProxy = defaultProxy;
    }

    public boolean isProxyRotationEnabled() {
        return proxyRotationEnabled;
    }

    public void setProxyRotationEnabled(final boolean proxyRotationEnabled) {
        this.proxyRotationEnabled = proxyRotationEnabled;
    }
}
