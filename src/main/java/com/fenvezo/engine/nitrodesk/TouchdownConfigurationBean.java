/*
 * Holds the settings that TouchdownParser.parseConfigurationBean reads from a parameter string:
 * account, server, device and certificate strings, three flags, and two string maps for policies
 * and user configuration. Every setter stores its argument and returns the same bean, so calls can
 * be chained, for example new TouchdownConfigurationBean().setUserId(a).setServer(b). String
 * getters pass the stored value through Misc.nullToBlank. Flags and maps are returned exactly as
 * stored.
 */
package com.fenvezo.engine.nitrodesk;

import com.fenvezo.engine.lib.Misc;

import java.util.HashMap;
import java.util.Map;

public class TouchdownConfigurationBean
{
    private String userId;
    private String email;
    private String password;
    private String domain;
    private String server;
    private String deviceId;
    private String deviceType;
    private String certPassword;
    /**
     * Like autostart and polite, this flag is false until a setter is called, because Java gives
     * boolean fields that default.
     */
    private boolean allowAnyCert;
    private boolean autostart;
    private String userCertificate;
    /**
     * Both maps start empty, so a bean whose input named no policies or user-configuration file
     * still returns a non-null map from its getter.
     */
    private Map<String, String> policies = new HashMap<String, String>();
    private Map<String, String> userConfiguration = new HashMap<String, String>();
    private boolean polite;

    public TouchdownConfigurationBean setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * A string field that was never set is still handed to Misc.nullToBlank, so callers get
     * whatever that helper makes of null rather than the field itself.
     */
    public String getUserId() {
        return Misc.nullToBlank(userId);
    }

    public TouchdownConfigurationBean setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return Misc.nullToBlank(email);
    }

    public TouchdownConfigurationBean setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getPassword() {
        return Misc.nullToBlank(password);
    }

    public TouchdownConfigurationBean setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public String getDomain() {
        return Misc.nullToBlank(domain);
    }

    public TouchdownConfigurationBean setServer(String server) {
        this.server = server;
        return this;
    }

    public String getServer() {
        return Misc.nullToBlank(server);
    }

    public TouchdownConfigurationBean setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getDeviceId() {
        return Misc.nullToBlank(deviceId);
    }

    public TouchdownConfigurationBean setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public String getDeviceType() {
        return Misc.nullToBlank(deviceType);
    }

    public TouchdownConfigurationBean setCertPassword(String certPassword) {
        this.certPassword = certPassword;
        return this;
    }

    public String getCertPassword() {
        return Misc.nullToBlank(certPassword);
    }

    public TouchdownConfigurationBean setAllowAnyCert(boolean allowAnyCert) {
        this.allowAnyCert = allowAnyCert;
        return this;
    }

    public boolean isAllowAnyCert() {
        return allowAnyCert;
    }

    public TouchdownConfigurationBean setAutostart(boolean autostart) {
        this.autostart = autostart;
        return this;
    }

    public boolean isAutostart() {
        return autostart;
    }

    public TouchdownConfigurationBean setUserCertificate(String userCertificate) {
        this.userCertificate = userCertificate;
        return this;
    }

    public String getUserCertificate() {
        return Misc.nullToBlank(userCertificate);
    }

    /**
     * Replaces the map reference rather than merging into the current map. Passing null makes
     * getPolicies return null, and any entries added earlier are dropped.
     */
    public TouchdownConfigurationBean setPolicies(Map<String, String> policies) {
        this.policies = policies;
        return this;
    }

    /**
     * Returns the held map itself, so a caller that changes it changes this bean for every other
     * holder too.
     */
    public Map<String, String> getPolicies() {
        return policies;
    }

    /**
     * Same replace-not-merge rule as setPolicies; TouchdownParser fills it from a file given by
     * the userconfigfile key.
     */
    public TouchdownConfigurationBean setUserConfiguration(Map<String, String> userConfiguration) {
        this.userConfiguration = userConfiguration;
        return this;
    }

    public Map<String, String> getUserConfiguration() {
        return userConfiguration;
    }

    public TouchdownConfigurationBean setPolite(boolean polite) {
        this.polite = polite;
        return this;
    }

    public boolean isPolite() {
        return polite;
    }
}
