/*
 * Mutable record of the settings and credentials for a server connection. It holds address, port,
 * protocol, login, password, domain, an id and three connection flags. Each setter returns this so
 * values can be chained. Nothing is validated. Fields left unset keep Java defaults: null strings,
 * zero numbers and false flags.
 */
package com.fenvezo.engine.jni;

public class AuthenticationDetails {
    private boolean acceptAllCertificates;
    private String address;
    private String domain;
    private int id;
    private String login;
    private String password;
    /**
     * No range check is made, so a port that is never set stays 0.
     */
    private int port;
    private String protocol;
    /**
     * useSsl and useTls are independent; nothing here stops both from being true or both false.
     */
    private boolean useSsl;
    private boolean useTls;

    public AuthenticationDetails setAcceptAllCertificates(boolean val) {
        acceptAllCertificates = val;
        return this;
    }

    public boolean isAcceptAllCertificates() {
        return acceptAllCertificates;
    }

    public AuthenticationDetails setAddress(String val) {
        address = val;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public AuthenticationDetails setDomain(String val) {
        domain = val;
        return this;
    }

    public String getDomain() {
        return domain;
    }

    public AuthenticationDetails setId(int val) {
        id = val;
        return this;
    }

    public int getId() {
      return id;
    }

    public AuthenticationDetails setLogin(String val) {
        login = val;
        return this;
    }

    public String getLogin() {
        return login;
    }

    public AuthenticationDetails setPassword(String val) {
        password = val;
        return this;
    }

    public String getPassword() {
        return password;
    }
    public AuthenticationDetails setPort(int val) {
        port = val;
        return this;
    }

    public int getPort() {
        return port;
    }

    public AuthenticationDetails setProtocol(String val) {
        protocol = val;
        return this;
    }

    public String getProtocol() {
        return protocol;
    }

    public AuthenticationDetails setUseSsl(boolean val) {
        useSsl = val;
        return this;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public AuthenticationDetails setUseTls(boolean val) {
        useTls = val;
        return this;
    }

    public boolean isUseTls() {
        return useTls;
    }
}
