/*
 * Holds an admin string and an array of SSID strings; each setter returns the same instance so
 * calls can be chained.
 */
package com.fenvezo.engine.jni;

public class WifiSsidRestriction {
    private String admin;
    private String ssids[];

    public WifiSsidRestriction setAdmin(String admin) {
        this.admin = admin;
        return this;
    }
    public String getAdmin() {
        return admin;
    }

    public WifiSsidRestriction setSsids(String[] ssids) {
        this.ssids = ssids;
        return this;
    }
    public String[] getSsids() {
        return ssids;
    }
}
