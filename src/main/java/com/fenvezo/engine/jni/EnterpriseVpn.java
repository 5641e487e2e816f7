package com.fenvezo.engine.jni;

/**
 * Payload for enterprise VPN commands: an enabled flag plus the profiles to apply. Setters return
 * this for chaining.
 */
public class EnterpriseVpn {

    private boolean enabled;
    
    private EnterpriseVpnProfile[] enterpriseVpnProfiles;

    /**
     * @param enabled
     * @return reference to this object for fluent API
     */
    public EnterpriseVpn setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }
    
    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enterpriseVpnProfiles
     * @return reference to this object for fluent API
     */
    public EnterpriseVpn setEnterpriseVpnProfiles(EnterpriseVpnProfile[] enterpriseVpnProfiles) {
        // The array is stored as passed, not copied, and null is kept as null.
        this.enterpriseVpnProfiles = enterpriseVpnProfiles;
        return this;
    }
    
    /**
     * @return the enterpriseVpnProfiles
     */
    public EnterpriseVpnProfile[] getEnterpriseVpnProfiles() {
        return enterpriseVpnProfiles;
    }
    
}
