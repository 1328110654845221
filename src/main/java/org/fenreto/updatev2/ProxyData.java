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

    public boolean isDefaultProxy() {
        return defaultProxy;
    }

    public boolean isProxyRotationEnabled() {
        return proxyRotationEnabled;
    }
}
