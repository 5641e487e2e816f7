package com.fenvezo.engine.plugins;

import android.content.Context;

import com.fenvezo.engine.results.TemResultsFuture;

/**
 * The abstract class for all TEM related plugins. Common functionality such as
 * getting metadata will be implemented in this class.
 * 
 */
public abstract class TemPlugin {
	
	private String pluginTag; //Plugin identifier (e.g. SAFE, ICS)
	private long extensionVersionCode;
	private String extensionVersionName;
	private long temPluginVersionCode;
	private String temPluginVersionName;
	private String[] supportedFeatures;

	/**
	 * The feature array is stored as given, not copied. supportedFeatures must not be null,
	 * because toString and the manager iterate over it.
	 */
	protected TemPlugin(String pluginTag, long extensionVersionCode, String extensionVersionName, long temPluginVersionCode, String temPluginVersionName,
			String[] supportedFeatures) {
		super();
		this.pluginTag = pluginTag;
		this.extensionVersionCode = extensionVersionCode;
		this.extensionVersionName = extensionVersionName;
		this.temPluginVersionCode = temPluginVersionCode;
		this.temPluginVersionName = temPluginVersionName;
		this.supportedFeatures = supportedFeatures;
	}

	/**
	 * Gets the tag that identifies this plug-in.
	 */
	public String getPluginTag() {
		return pluginTag;
	}

	/**
	 * Gets the version code for the extension package that encloses this plugin.
	 */
	public long getExtensionVersionCode() {
		return extensionVersionCode;
	}
	
	/**
	 * Returns the human readable version name of this extension package. Doesn't need to match
	 * the version code.
	 */
	public String getExtensionVersionName() {
		return extensionVersionName;
	}
	
	/**
	 * Gets the version code for the TEM bridge code this plugin uses.
	 */
	public long getTemPluginVersionCode() {
		return temPluginVersionCode;
	}

	/**
	 * Returns the human readable version name of this TEM bridge plugin. Doesn't need to match
	 * the version code.
	 */
	public String getTemPluginVersionName() {
		return temPluginVersionName;
	}
	
	/**
	 * Gets the features that this plugin supports. This will be used as a "shortcut" so TEM knows
	 * what this plugin does.
	 */
	public String[] getSupportedFeatures() {
		return supportedFeatures;
	}
	
	/**
	 * Equality depends only on pluginTag, which must be non-null. TemPluginManager.registerPlugin
	 * relies on this to replace a plugin with the same tag.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof TemPlugin && ((TemPlugin)o).pluginTag.equals(pluginTag);
	}

	@Override
	public String toString() {
		// Prints only the number of features, not their names.
		return "TemPlugin[pluginTag=" + pluginTag + ", extensionVersionCode=" + extensionVersionCode
				+ ", extensionVersionName=" + extensionVersionName + ", temPluginVersionCode=" + temPluginVersionCode 
				+ ", temPluginVersionName=" + temPluginVersionName
				+ ", supportedCapabilitites=[" + supportedFeatures.length + "]]";
	}

	/**
	 * Execute the capability the plugin can handle.
	 * 
	 * @param extContext
	 * @param capability
	 * @param args
	 * @param resultsFuture
	 * @return whether the capability could be executed
	 */
	public abstract boolean execute(Context extContext, String capability, String args, TemResultsFuture resultsFuture);
	
}
