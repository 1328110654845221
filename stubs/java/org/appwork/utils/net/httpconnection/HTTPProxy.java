package org.appwork.utils.net.httpconnection;

import java.util.Objects;

/** Replacement for the maker's proxy value: direct, HTTP or SOCKS5, with an optional login. */
public class HTTPProxy {

    public static enum TYPE {
        NONE,
        HTTP,
        SOCKS5
    }

    public static final HTTPProxy NONE = new HTTPProxy(TYPE.NONE, null, 0, null, null);

    private final TYPE            type;
    private final String          host;
    private final int             port;
    private final String          user;
    private final String          pass;

    public HTTPProxy(final TYPE type, final String host, final int port, final String user, final String pass) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.user = user;
        this.pass = pass;
    }

    public static HTTPProxy getHTTPProxy(final HTTPProxyStorable storable) {
        return new HTTPProxy(storable.getType(), storable.getAddress(), storable.getPort(), storable.getUsername(), storable.getPassword());
    }

    public TYPE getType() {
        return type;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPass() {
        return pass;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof HTTPProxy)) { return false; }
        final HTTPProxy o = (HTTPProxy) obj;
        return type == o.type && port == o.port && Objects.equals(host, o.host) && Objects.equals(user, o.user) && Objects.equals(pass, o.pass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, host, port, user, pass);
    }

    @Override
    public String toString() {
        return type == TYPE.NONE ? "direct" : type + ":" + (user != null ? user + "@" : "") + host + ":" + port;
    }
}
