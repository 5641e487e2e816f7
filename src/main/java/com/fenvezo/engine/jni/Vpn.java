/*
 * Holds an on/off flag and an array of VpnProfile entries, with chainable setters. The array is
 * stored as passed and is null until set.
 */
package com.fenvezo.engine.jni;

public class Vpn {
    private boolean enabled;

    public Vpn setEnabled(boolean enabled){
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled(){
        return enabled;
    }

    private VpnProfile[] vpnProfiles;
    
    public Vpn setVpnProfiles(VpnProfile[] vpnProfiles){
    	this.vpnProfiles = vpnProfiles;
    	return this;
    }
    
    public VpnProfile[] getVpnProfiles(){
    	return vpnProfiles;
    }
}
