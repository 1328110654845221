package org.appwork.utils.net.httpconnection;

/** Replacement for the maker's stored proxy: the bean kept in the connection settings. */
public class HTTPProxyStorable {

    private HTTPProxy.TYPE type = HTTPProxy.TYPE.HTTP;
    private String         address;
    private int            port;
    private String         username;
    private String         password;

    public HTTPProxy.TYPE getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
