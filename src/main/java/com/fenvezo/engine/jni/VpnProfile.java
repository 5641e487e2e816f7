/*
 * Describes one VPN connection. It holds identity, server and user credentials, IPsec certificate
 * and pre-shared key fields, an L2TP secret, a PPTP encryption flag, and free-text type and state.
 * Every setter returns this so a profile can be built in one chained expression. None of them
 * validates its input or checks that the fields fit the chosen profileType. Booleans start false
 * and strings null.
 */
package com.fenvezo.engine.jni;

public class VpnProfile {

    private String id;

    public VpnProfile setId(String id){
        this.id = id;
        return this;
    }

    public String getId(){
        return id;
    }

    /**
     * Plain flag; it changes no behaviour inside this class.
     */
    private boolean adminProfile;

    public VpnProfile setAdminProfile(boolean adminProfile){
        this.adminProfile = adminProfile;
        return this;
    }

    public boolean isAdminProfile(){
        return adminProfile;
    }

    /**
     * Certificates and keys are plain strings in whatever form the caller supplies; this class
     * neither parses nor checks them.
     */
    private String ipSecCaCertificate;

    public VpnProfile setIpSecCaCertificate(String ipSecCaCertificate){
        this.ipSecCaCertificate = ipSecCaCertificate;
        return this;
    }

    public String getIpSecCaCertificate(){
        return ipSecCaCertificate;
    }

    private String ipSecPreSharedKey;

    public VpnProfile setIpSecPreSharedKey(String ipSecPreSharedKey){
        this.ipSecPreSharedKey = ipSecPreSharedKey;
        return this;
    }

    public String getIpSecPreSharedKey(){
        return ipSecPreSharedKey;
    }

    private String ipSecUserCertificate;

    public VpnProfile setIpSecUserCertificate(String ipSecUserCertificate){
        this.ipSecUserCertificate = ipSecUserCertificate;
        return this;
    }

    public String getIpSecUserCertificate(){
        return ipSecUserCertificate;
    }

    private String l2tpSecret;

    public VpnProfile setL2tpSecret(String l2tpSecret){
        this.l2tpSecret = l2tpSecret;
        return this;
    }

    public String getL2tpSecret(){
        return l2tpSecret;
    }

    /**
     * Stored apart from l2tpSecret and not tied to it, so a secret may be set while this flag is
     * false, or the reverse.
     */
    private boolean l2tpSecretEnabled;

    public VpnProfile setL2tpSecretEnabled(boolean l2tpSecretEnabled){
        this.l2tpSecretEnabled = l2tpSecretEnabled;
        return this;
    }

    public boolean isL2tpSecretEnabled(){
        return l2tpSecretEnabled;
    }

    private String profileName;

    public String getProfileName(){
        return profileName;
    }

    public VpnProfile setProfileName(String profileName){
        this.profileName = profileName;
        return this;
    }

    private boolean pptpEncryptionEnabled;

    public VpnProfile setPptpEncryptionEnabled(boolean pptpEncryptionEnabled){
        this.pptpEncryptionEnabled = pptpEncryptionEnabled;
        return this;
    }

    public boolean isPptpEncryptionEnabled(){
        return pptpEncryptionEnabled;
    }

    private String server;

    public VpnProfile setServer(String server){
        this.server = server;
        return this;
    }

    public String getServer(){
        return server;
    }

    private String userName;

    public VpnProfile setUserName(String userName){
        this.userName = userName;
        return this;
    }

    public String getUserName(){
        return userName;
    }

    private String userPassword;

    public VpnProfile setUserPassword(String userPassword){
        this.userPassword = userPassword;
        return this;
    }

    public String getUserPassword(){
        return userPassword;
    }

    /**
     * profileType and state are free strings; this class defines no values for them and enforces
     * none.
     */
    private String profileType;

    public VpnProfile setProfileType(String profileType){
        this.profileType = profileType;
        return this;
    }

    public String getProfileType(){
        return profileType;
    }

    private String state;

    public VpnProfile setState(String state){
        this.state = state;
        return this;
    }

    public String getState(){
        return state;
    }
}
