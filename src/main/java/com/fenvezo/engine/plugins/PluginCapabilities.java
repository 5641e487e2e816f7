/*
 * Defines fixed public string constants that name device-management capabilities. Each value is
 * its constant's name in lowercase with underscores turned into dots, so SILENTLY_INSTALL_APP
 * becomes "silently.install.app". The class has no methods or state, and no two constants share a
 * value, so any one string maps back to a single constant.
 */
package com.fenvezo.engine.plugins;

/**
 * A capability's identity is its string value, so code that compares the values is affected if a
 * value changes, but renaming a constant without changing its value leaves them the same.
 */
public class PluginCapabilities {

	/** Device Management **/
	public final static String SILENTLY_INSTALL_APP = "silently.install.app";
	public final static String SILENTLY_UNINSTALL_APP = "silently.uninstall.app";
	public final static String SILENTLY_UPGRADE_APP = "silently.upgrade.app";
	
	/**
	 * Encryption has one setter but two getters, one for internal storage and one for external
	 * storage.
	 */
	public final static String SET_ENCRYPTION_STATE = "set.encryption.state";
	public final static String GET_INTERNAL_ENCRYPTION = "get.internal.encryption";
	public final static String GET_EXTERNAL_ENCRYPTION = "get.external.encryption";
	
	public final static String GET_DEVICE_ADMIN_STATUS = "get.device.admin.status";
	/**
	 * The two action.* entries are the only values in this class with that prefix; the others
	 * start with a verb such as get, set, remove or clear.
	 */
	public final static String ACTION_ENABLE_DEVICE_ADMIN = "action.enable.device.admin";
	public final static String ACTION_DISABLE_DEVICE_ADMIN = "action.disable.device.admin";
	
	/**
	 * Exchange accounts, certificates and both kinds of VPN profile follow the same naming: the
	 * getter is plural, while set or install and remove are singular.
	 */
	public final static String GET_EXCHANGE_ACCOUNTS = "get.exchange.accounts";
	public final static String SET_EXCHANGE_ACCOUNT = "set.exchange.account";
	public final static String REMOVE_EXCHANGE_ACCOUNT = "remove.exchange.account";

	public final static String GET_CERTIFICATES = "get.certificates";
	public final static String INSTALL_CERTIFICATE = "install.certificate";
	public final static String REMOVE_CERTIFICATE = "remove.certificate";
	
	public final static String CLEAR_CREDENTIALS_STORE = "clear.credentials.store";
		
	public final static String GET_BASIC_VPN_PROFILES = "get.basic.vpn.profiles";
	public final static String SET_BASIC_VPN_PROFILE = "set.basic.vpn.profile";
	public final static String REMOVE_BASIC_VPN_PROFILE = "remove.basic.vpn.profile";	

	public final static String GET_ENTERPRISE_VPN_PROFILES = "get.enterprise.vpn.profiles";
	public final static String SET_ENTERPRISE_VPN_PROFILE = "set.enterprise.vpn.profile";
	public final static String REMOVE_ENTERPRISE_VPN_PROFILE = "remove.enterprise.vpn.profile";
	
	/**
	 * The install, uninstall and enabled blacklists each have the same five operations: get, set
	 * the list, add, remove and clear.
	 */
	public final static String GET_INSTALL_BLACKLIST = "get.install.blacklist";
	public final static String SET_INSTALL_BLACKLIST = "set.install.blacklist";
	public final static String ADD_TO_INSTALL_BLACKLIST = "add.to.install.blacklist";
	public final static String REMOVE_FROM_INSTALL_BLACKLIST = "remove.from.install.blacklist";
	public final static String CLEAR_INSTALL_BLACKLIST = "clear.install.blacklist";

	public final static String GET_UNINSTALL_BLACKLIST = "get.uninstall.blacklist";
	public final static String SET_UNINSTALL_BLACKLIST = "set.uninstall.blacklist";
	public final static String ADD_TO_UNINSTALL_BLACKLIST = "add.to.uninstall.blacklist";
	public final static String REMOVE_FROM_UNINSTALL_BLACKLIST = "remove.from.uninstall.blacklist";
	public final static String CLEAR_UNINSTALL_BLACKLIST = "clear.uninstall.blacklist";

	public final static String GET_ENABLED_BLACKLIST = "get.enabled.blacklist";
	public final static String SET_ENABLED_BLACKLIST = "set.enabled.blacklist";
	public final static String ADD_TO_ENABLED_BLACKLIST = "add.to.enabled.blacklist";
	public final static String REMOVE_FROM_ENABLED_BLACKLIST = "remove.from.enabled.blacklist";
	public final static String CLEAR_ENABLED_BLACKLIST = "clear.enabled.blacklist";
	
	public final static String GET_DEVICE_RESTRICTIONS = "get.device.restrictions";
	public final static String SET_DEVICE_RESTRICTIONS = "set.device.restrictions";
	
	public final static String GET_SUPPORTED_FEATURES = "get.supported.features";
	/**
	 * Neither this value nor get.supported.features above has a matching set, add, remove or clear
	 * entry.
	 */
	public final static String SELECTIVELY_WIPE_APPS = "selectively.wipe.apps";

	public final static String POWER_OFF = "power.off";
	/**
	 * "reboot" is the only value in this class with no dot in it.
	 */
	public final static String REBOOT = "reboot"; 
	
	
	/**
	 * The Wi-Fi SSID lists have get, set and clear, but no add or remove entries, unlike the app
	 * blacklists.
	 */
	public final static String GET_WIFI_SSID_WHITELIST = "get.wifi.ssid.whitelist";
	public final static String SET_WIFI_SSID_WHITELIST = "set.wifi.ssid.whitelist";
	public final static String CLEAR_WIFI_SSID_WHITELIST = "clear.wifi.ssid.whitelist";
	
	public final static String GET_WIFI_SSID_BLACKLIST = "get.wifi.ssid.blacklist";
	public final static String SET_WIFI_SSID_BLACKLIST = "set.wifi.ssid.blacklist";
	public final static String CLEAR_WIFI_SSID_BLACKLIST = "clear.wifi.ssid.blacklist";

	/**
	 * The Bluetooth, browser, kiosk and roaming policies each come as a get and set pair.
	 */
	public final static String GET_BLUETOOTH_POLICY = "get.bluetooth.policy";
	public final static String SET_BLUETOOTH_POLICY = "set.bluetooth.policy";
	
	public final static String GET_BROWSER_POLICY = "get.browser.policy";
	public final static String SET_BROWSER_POLICY = "set.browser.policy";
	
	public final static String GET_KIOSK_POLICY = "get.kiosk.policy";
	public final static String SET_KIOSK_POLICY = "set.kiosk.policy";
	
	public final static String GET_ROAMING_POLICY = "get.roaming.policy";
	public final static String SET_ROAMING_POLICY = "set.roaming.policy";

	/**
	 * This getter has no matching set entry.
	 */
	public final static String GET_ICS_INFORMATION = "get.ics.information";

}
