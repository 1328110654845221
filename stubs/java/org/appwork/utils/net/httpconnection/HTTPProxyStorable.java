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

    public void setType(final HTTPProxy.TYPE type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }
}
