/*
 * Holds four roaming flags, each with a setter that returns this so calls can be chained, e.g. new
 * RoamingPolicy().setEnabled(true).setDataAllowed(false). Every flag starts false, and the setters
 * store values without checking how the flags relate to each other.
 */
package com.fenvezo.engine.jni;

public class RoamingPolicy {

    private boolean enabled;

    public RoamingPolicy setEnabled(boolean enabled){
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled(){
        return enabled;
    }

    private boolean dataAllowed;

    public RoamingPolicy setDataAllowed(boolean dataAllowed){
        this.dataAllowed = dataAllowed;
        return this;
    }

    public boolean isDataAllowed(){
        return dataAllowed;
    }

    private boolean pushAllowed;

    public RoamingPolicy setPushAllowed(boolean pushAllowed){
        this.pushAllowed = pushAllowed;
        return this;
    }

    public boolean isPushAllowed(){
        return pushAllowed;
    }

    private boolean syncAllowed;

    public RoamingPolicy setSyncAllowed(boolean syncAllowed){
        this.syncAllowed = syncAllowed;
        return this;
    }

    public boolean isSyncAllowed(){
        return syncAllowed;
    }
}
