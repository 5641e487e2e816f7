/*
 * Carries account, server, device, certificate and licence details plus two key/value tables,
 * built by chaining setters that each return this. Scalar fields are stored as given. When set,
 * each table is converted from a HashMap into a String[n][2] array of key/value rows. Both tables
 * start as empty arrays and are only ever replaced by non-null arrays, so their getters never
 * return null.
 */
package com.fenvezo.engine.jni;

import java.util.HashMap;

public class TouchdownStatusBean {
    private boolean registered;
    
    public TouchdownStatusBean setRegistered(boolean registered){
        this.registered = registered;
        return this;
    }

    public boolean isRegistered(){
        return registered;
    }
    
    private String userId;

    public TouchdownStatusBean setUserid(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    private String email;

    public TouchdownStatusBean setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return email;
    }

    private String passwordMd5;

    public TouchdownStatusBean setPasswordMd5(String passwordMd5) {
        this.passwordMd5 = passwordMd5;
        return this;
    }

    public String getPasswordMd5() {
        return passwordMd5;
    }

    private String domain;

    public TouchdownStatusBean setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public String getDomain() {
        return domain;
    }

    private String server;

    public TouchdownStatusBean setServer(String server) {
        this.server = server;
        return this;
    }

    public String getServer() {
        return server;
    }

    private String deviceId;

    public TouchdownStatusBean setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    private String deviceType;

    public TouchdownStatusBean setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    private boolean allowAnyServerCert;

    public TouchdownStatusBean setAllowAnyServerCert(boolean allowAnyServerCert) {
        this.allowAnyServerCert = allowAnyServerCert;
        return this;
    }

    public boolean isAllowAnyServerCert() {
        return allowAnyServerCert;
    }

    private String certPasswordMd5;

    public TouchdownStatusBean setCertPasswordMd5(String certPasswordMd5) {
        this.certPasswordMd5 = certPasswordMd5;
        return this;
    }

    public String getCertPasswordMd5() {
        return certPasswordMd5;
    }

    private String certMd5;

    public TouchdownStatusBean setCertMd5(String certMd5) {
        this.certMd5 = certMd5;
        return this;
    }

    public String getCertMd5() {
        return certMd5;
    }

    private boolean hasNonMdmLicense;

    public TouchdownStatusBean setHasNonMdmLicense(boolean hasNonMdmLicense) {
        this.hasNonMdmLicense = hasNonMdmLicense;
        return this;
    }

    public boolean isHasNonMdmLicense() {
        return hasNonMdmLicense;
    }

    /**
     * Each row is {key, value}. The array stays zero-length until setPolicies runs.
     */
    private String[][] policies = new String[0][];

    /**
     * Replaces any previous rows. Row order follows HashMap iteration and is unspecified: for
     * example, {"a"="1", "b"="2"} can give {{"a","1"},{"b","2"}} or the reverse. An empty map
     * gives a zero-length array, a null value becomes a null second cell, and a null map throws
     * NullPointerException.
     */
    public TouchdownStatusBean setPolicies(HashMap<String, String> policies) {
        // Sized once from the map so every index i stays below size(). The map must not change
        // while the loop runs.
        this.policies = new String [policies.size()][2];
        int i = 0;
        for(String key : policies.keySet()){
            String value = policies.get(key);
            this.policies[i][0] = key;
            this.policies[i][1] = value;
            i += 1;
        }
        return this;
    }

    /**
     * Returns the internal array itself, so writes into it change this bean's rows.
     */
    public String[][] getPolicies() {
        return policies;
    }

    private String[][] userConfiguration = new String[0][];

    /**
     * Same conversion as setPolicies: one {key, value} row per entry, in unspecified order,
     * replacing the previous array.
     */
    public TouchdownStatusBean setUserConfiguration(HashMap<String, String> userConfiguration) {
        this.userConfiguration = new String [userConfiguration.size()][2];
        int i = 0;
        for(String key : userConfiguration.keySet()){
            String value = userConfiguration.get(key);
            this.userConfiguration[i][0] = key;
            this.userConfiguration[i][1] = value;
            i += 1;
        }
        return this;
    }

    public String[][] getUserConfiguration() {
        return userConfiguration;
    }

}
