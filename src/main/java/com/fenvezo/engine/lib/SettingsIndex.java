/*
 * Maps each SettingIndex to the settings key string on this device, deciding at class load which
 * keys exist. The static block builds CURRENT_SET once. It either takes the full list or appends
 * newer lists to the base list, according to DeviceVersion.compatible checks. get then indexes
 * that array by enum ordinal. Because lookups go by position, the enum order, the base list order
 * and the order of appending must stay aligned. A setting past the end of the device's list gives
 * null.
 */
package com.fenvezo.engine.lib;

import android.annotation.SuppressLint;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingsIndex {

	// All settings ever implemented, in the same order as the full settings list below.
	// At runtime, ONLY the ones available on this device will be used.
	public static enum SettingIndex {
		/**
		 * Ordinals 0 to 27 match the 28 base keys, and the last three (28 to 30) match the keys
		 * appended after them.
		 */
		ADB_ENABLED, AIRPLANE_MODE_ON, AIRPLANE_MODE_RADIOS, ALWAYS_FINISH_ACTIVITIES, AUTO_TIME, BLUETOOTH_ON, DATA_ROAMING, DEBUG_APP, DEVICE_PROVISIONED, HTTP_PROXY, INSTALL_NON_MARKET_APPS, MODE_RINGER,
		NETWORK_PREFERENCE, SHOW_PROCESSES, STAY_ON_WHILE_PLUGGED_IN, TRANSITION_ANIMATION_SCALE, USB_MASS_STORAGE_ENABLED, USE_GOOGLE_MAIL, WAIT_FOR_DEBUGGER, WIFI_MAX_DHCP_RETRY_COUNT,
		WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS, WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON, WIFI_NETWORKS_AVAILABLE_REPEAT_DELAY, WIFI_NUM_OPEN_NETWORKS_KEPT, WIFI_ON, WIFI_SLEEP_POLICY,
		WIFI_WATCHDOG_ON, WINDOW_ANIMATION_SCALE, AUTO_TIME_ZONE, ANIMATOR_DURATION_SCALE, DEVELOPMENT_SETTINGS_ENABLED
	}

	// ==============================================================================================
	/*
	 * Here I list all the settings added in differents releases of Android, as plain strings rather than constants from android.provider.Settings$Global.
	 */
	private static final String[] FROYO = { "adb_enabled", "airplane_mode_on", "airplane_mode_radios", "always_finish_activities", "auto_time", "bluetooth_on", "data_roaming", "debug_app", "device_provisioned", "http_proxy", "install_non_market_apps", "mode_ringer", "network_preference", "show_processes", "stay_on_while_plugged_in", "transition_animation_scale", "usb_mass_storage_enabled", "use_google_mail", "wait_for_debugger", "wifi_max_dhcp_retry_count", "wifi_mobile_data_transition_wakelock_timeout_ms", "wifi_networks_available_notification_on", "wifi_networks_available_repeat_delay", "wifi_num_open_networks_kept", "wifi_on", "wifi_sleep_policy", "wifi_watchdog_on", "window_animation_scale" };

	/**
	 * Appended as ordinal 28 when the HONEYCOMB check passes.
	 */
	@SuppressLint("InlinedApi")
	private static final String[] HONEYCOMB = { "auto_time_zone" };

	/**
	 * Appended as ordinals 29 and 30, and only after the HONEYCOMB list, so their positions stay
	 * correct.
	 */
	@SuppressLint("InlinedApi")
	private static final String[] JELLYBEAN = { "animator_duration_scale", "development_settings_enabled" };

	/**
	 * Holds the same 28 base keys followed by the three later keys, giving all 31 positions in
	 * enum order.
	 */
	@SuppressLint("InlinedApi")
	private static final String[] JELLYBEAN_MR2 = { "adb_enabled", "airplane_mode_on", "airplane_mode_radios", "always_finish_activities", "auto_time", "bluetooth_on", "data_roaming", "debug_app", "device_provisioned", "http_proxy", "install_non_market_apps", "mode_ringer", "network_preference", "show_processes", "stay_on_while_plugged_in", "transition_animation_scale", "usb_mass_storage_enabled", "use_google_mail", "wait_for_debugger", "wifi_max_dhcp_retry_count", "wifi_mobile_data_transition_wakelock_timeout_ms", "wifi_networks_available_notification_on", "wifi_networks_available_repeat_delay", "wifi_num_open_networks_kept", "wifi_on", "wifi_sleep_policy", "wifi_watchdog_on", "window_animation_scale", "auto_time_zone", "animator_duration_scale", "development_settings_enabled" };

	// ==============================================================================================
	// Settings available on this device, indexed by SettingIndex ordinal.
	public static String[] CURRENT_SET;

	static {
		// When the JELLY_BEAN_MR1 check passes, the complete list is used as it stands. Otherwise
		// the base list is extended step by step.
		if (DeviceVersion.compatible(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
			CURRENT_SET = JELLYBEAN_MR2;
		} else {
			ArrayList<String> temp = new ArrayList<String>(64);
			temp.addAll(Arrays.asList(FROYO));
			// The JELLY_BEAN check sits inside the HONEYCOMB check, so the later keys are never
			// appended without auto_time_zone before them.
			if (DeviceVersion.compatible(Build.VERSION_CODES.HONEYCOMB)) {
				temp.addAll(Arrays.asList(HONEYCOMB));
				if (DeviceVersion.compatible(Build.VERSION_CODES.JELLY_BEAN)) {
					temp.addAll(Arrays.asList(JELLYBEAN));
				}
			}
			CURRENT_SET = temp.toArray(new String[temp.size()]);
		}
	}

	// ==============================================================================================

	public static String get(SettingIndex setting) {
		int index = setting.ordinal();
		// Example: with only the 28 base keys, AUTO_TIME_ZONE has ordinal 28, which is not below
		// the length, so null is returned.
		return (index < CURRENT_SET.length) ? CURRENT_SET[index] : null;
	}
}
