/*
 * Six boolean browser policy settings with chained setters, each false on a new object.
 */
package com.fenvezo.engine.jni;

public class BrowserPolicy {
    /**
     * Does not gate the other five flags within this class; each getter returns its own field.
     */
    private boolean enabled;
    private boolean autoFill;
    private boolean cookies;
    private boolean forceFraudWarning;
    private boolean javaScript;
    private boolean popups;

    public BrowserPolicy setEnabled(boolean val) {
        enabled = val;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public BrowserPolicy setAutoFill(boolean val) {
        autoFill = val;
        return this;
    }

    public boolean isAutoFill() {
        return autoFill;
    }

    public BrowserPolicy setCookies(boolean val) {
        cookies = val;
        return this;
    }

    public boolean isCookies() {
        return cookies;
    }

    public BrowserPolicy setForceFraudWarning(boolean val) {
        forceFraudWarning = val;
        return this;
    }

    public boolean isForceFraudWarning() {
        return forceFraudWarning;
    }

    public BrowserPolicy setJavaScript(boolean val) {
        javaScript = val;
        return this;
    }

    public boolean isJavaScript() {
        return javaScript;
    }

    public BrowserPolicy setPopups(boolean val) {
        popups = val;
        return this;
    }

    public boolean isPopups() {
        return popups;
    }
}
