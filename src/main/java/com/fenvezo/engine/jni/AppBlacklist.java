/*
 * Mutable holder for an enabled flag and an array of package names, with setters that return this
 * so calls can be chained.
 */
package com.fenvezo.engine.jni;

public class AppBlacklist {
    private boolean enabled;
    private String[] packages;

    public AppBlacklist setEnabled(boolean val) {
        enabled = val;
        return this;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public AppBlacklist setPackages(String[] val) {
        // Keeps the caller's array reference without copying it.
        packages = val;
        return this;
    }

    public String[] getPackages() {
        return this.packages;
    }
}
