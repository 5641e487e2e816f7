package com.fenvezo.engine.jni;

/**
 * One VPN profile entry. Every field is a plain string with no parsing or checks here, so any
 * format rules are up to whoever fills or reads it.
 */
public class EnterpriseVpnProfile {

    private String profileName;
    
    private String profileType;
    
    private String server;
    
    /**
     * certAuthMode, certCommonName and certSha1 are independent; setting one does not clear the
     * others.
     */
    private String certAuthMode;
    
    private String certCommonName;
    
    /**
     * certSha1 is kept exactly as given. Nothing here normalises case or separators, so compare it
     * in the form the producer wrote it.
     */
    private String certSha1;
    
    /**
     * @param profileName
     * @return reference to this object for fluent API
     */
    public EnterpriseVpnProfile setProfileName(String profileName) {
        this.profileName = profileName;
        return this;
    }
    
    /**
     * @return the profileName
     */
    public String getProfileName() {
        return profileName;
    }

    /**
     * @param profileType
     * @return reference to this object for fluent API
     */
    public EnterpriseVpnProfile setProfileType(String profileType) {
        this.profileType = profileType;
        return this;
    }
    
    /**
     * @return the profileType
     */
    public String getProfileType() {
        return profileType;
    }

    /**
     * @param server
     * @return reference to this object for fluent API
     */
    public EnterpriseVpnProfile setServer(String server) {
        this.server = server;
        return this;
    }
    
    /**
     * @return the server
     */
    public String getServer() {
        return server;
    }


    /**
     * @param certAuthMode
     * @return reference to this object for fluent API
     */
    public EnterpriseVpnProfile setCertAuthMode(String certAuthMode) {
        this.certAuthMode = certAuthMode;
        return this;
    }
    
    /**
     * @return the certAuthMode
     */
    public String getCertAuthMode() {
        return certAuthMode;
    }


    /**
     * @param certCommonName
     * @return reference to this object for fluent API
     */
    public EnterpriseVpnProfile setCertCommonName(String certCommonName) {
        this.certCommonName = certCommonName;
        return this;
    }
    
    /**
     * @return the certCommonName
     */
    public String getCertCommonName() {
        return certCommonName;
    }


    /**
     * @param certSha1
     * @return reference to this object for fluent API
     */
    public EnterpriseVpnProfile setCertSha1(String certSha1) {
        this.certSha1 = certSha1;
        return this;
    }
    
    /**
     * @return the certSha1
     */
    public String getCertSha1() {
        return certSha1;
    }


}
