/*
 * Holds an SSID list mode, an enabled flag and an array of WifiSsidRestriction entries, each set
 * through a setter that returns this for chaining.
 */
package com.fenvezo.engine.jni;

public class WifiSsidGreylist {
    public final static int WIFI_SSID_LIST_COLOR_BLACK = 1;
    public final static int WIFI_SSID_LIST_COLOR_WHITE = 2;

    /**
     * setColor stores any int unchecked, and the default 0 matches neither colour constant.
     */
    private int color;

    public WifiSsidGreylist setColor(int color){
        this.color = color;
        return this;
    }

    public int getColor(){
        return color;
    }

    private boolean enabled;
    
    public WifiSsidGreylist setEnabled(boolean enabled){
        this.enabled = enabled;
        return this;
    }
    
    public boolean isEnabled(){
        return enabled;
    }

    private WifiSsidRestriction[] restrictions;

    public WifiSsidGreylist setRestrictions(WifiSsidRestriction[] restrictions) {
        this.restrictions = restrictions;
        return this;
    }

    public WifiSsidRestriction[] getRestrictions() {
        return this.restrictions;
    }

}
