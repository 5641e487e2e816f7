/*
 * Builds a description of a plugin from a TemPlugin when constructed. It copies the tag, the
 * plugin and extension version names and codes, and the supported features, and marks the plugin
 * enabled. The chained setters can change any field afterwards.
 */
package com.fenvezo.engine.jni;

import com.fenvezo.engine.plugins.TemPlugin;

public class ClientPlugin {
    private boolean enabled;
    private String name;
    private String pluginVersionName;
    private long pluginVersionCode;
    private String targetVersionName;
    private long targetVersionCode;
    private String[] supportedCapabilities;

    public ClientPlugin(TemPlugin temPlugin) {
        // Every plugin built from a TemPlugin starts out enabled.
        setEnabled(true);
        setName(temPlugin.getPluginTag());
        setPluginVersionName(temPlugin.getTemPluginVersionName());
        setPluginVersionCode(temPlugin.getTemPluginVersionCode());
        setTargetVersionName(temPlugin.getExtensionVersionName());
        setTargetVersionCode(temPlugin.getExtensionVersionCode());
        // The feature array must be non-null, because setSupportedCapabilities reads val.length
        // straight away and would throw NullPointerException.
        setSupportedCapabilities(temPlugin.getSupportedFeatures());
    }


    public ClientPlugin setEnabled(boolean val) {
        enabled = val;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ClientPlugin setName(String val) {
        name = val;
        return this;
    }

    public String getName() {
        return name;
    }

    public ClientPlugin setPluginVersionName(String pluginVersion) {
        this.pluginVersionName = pluginVersion;
        return this;
    }

    public String getPluginVersionName() {
        return pluginVersionName;
    }

    public ClientPlugin setPluginVersionCode(long pluginVersionCode) {
        this.pluginVersionCode = pluginVersionCode;
        return this;
    }

    public long getPluginVersionCode() {
        return pluginVersionCode;
    }

    public ClientPlugin setTargetVersionName(String val) {
        targetVersionName = val;
        return this;
    }

    public String getTargetVersionName() {
        return targetVersionName;
    }

    public ClientPlugin setTargetVersionCode(long val) {
        targetVersionCode = val;
        return this;
    }

    public long getTargetVersionCode() {
        return targetVersionCode;
    }

    public ClientPlugin setSupportedCapabilities(String[] val) {
        // Copies element by element into a new array, so later changes to the caller's array do
        // not show here. An empty input gives an empty copy.
        supportedCapabilities = new String[val.length];
        for (int n = 0; n < val.length; ++n) {
            supportedCapabilities[n] = val[n];
        }
        return this;
    }

    public String[] getSupportedCapabilities() {
        // Returns the internal array itself, so a caller writing into it changes this object.
        return supportedCapabilities;
    }
}
