package org.appwork.updatesys.client;

import org.appwork.updatesys.client.defaultimpl.http.ProxySelectorImpl;

/** Replacement for the maker's implementation builder: hands the proxy selector to the client. */
public class ImplBuilder {

    private final ProxySelectorImpl proxySelector;

    public ImplBuilder(final ProxySelectorImpl proxySelector) {
        this.proxySelector = proxySelector;
    }

    public ProxySelectorImpl getProxySelector() {
        return proxySelector;
    }
}
