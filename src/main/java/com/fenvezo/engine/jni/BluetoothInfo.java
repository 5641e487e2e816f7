/*
 * Snapshot of Bluetooth adapter facts. Unlike the policy classes, its setters return void, so
 * calls cannot be chained. Scan mode, state and discovery permission are stored as strings whose
 * wording is up to the code that fills them in.
 */
package com.fenvezo.engine.jni;

public class BluetoothInfo {
    private boolean supported;
    private boolean allowed;
    private boolean enabled;
    private boolean discovering;
    private String name;
    private String scanMode;
    private String state;
    private String discoveryAllowed;
    /**
     * Holds 0 until a value is set; no unit conversion or range check is applied.
     */
    private int discoveryTimeoutSecs;
    /**
     * Stored as given, with no format check.
     */
    private String macAddress;

    public void setSupported(boolean supported) { this.supported = supported; }

    public boolean isSupported() { return supported; }

    public void setAllowed(boolean allowed) { this.allowed = allowed; }

    public boolean isAllowed() { return allowed; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }

    public void setDiscovering(boolean discovering) { this.discovering = discovering; }

    public boolean isDiscovering() { return discovering; }

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public void setScanMode(String scanMode) { this.scanMode = scanMode; }

    public String getScanMode() { return scanMode; }

    public void setState(String state) { this.state = state; }

    public String getState() { return state; }

    public void setDiscoveryAllowed(String discoveryAllowed) { this.discoveryAllowed = discoveryAllowed; }

    public String getDiscoveryAllowed() { return discoveryAllowed; }

    public void setDiscoveryTimeoutSecs(int discoveryTimeoutSecs) { this.discoveryTimeoutSecs = discoveryTimeoutSecs; }

    public int getDiscoveryTimeoutSecs() { return discoveryTimeoutSecs; }

    public void setMacAddress(String macAddress) { this.macAddress = macAddress; }

    public String getMacAddress() { return macAddress; }
}
