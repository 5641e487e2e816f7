/*
 * Holds device identifiers in a Properties map that PropertiesBean reads from and writes to the
 * app-private XML file device.properties. GUID and UUID come only from what was set or loaded,
 * while the Android ID and device ID fall back to live system values when the file has no entry
 * for them. The setters change the in-memory map only, so save must be called for new values to
 * reach the file.
 */
package com.fenvezo.engine.preferences;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfoBean extends PropertiesBean {

	// <editor-fold defaultstate="collapsed" desc="Attributes">
	private static final String FILE_NAME = "device.properties";
	private static final String GUID = "guid";
	private static final String UUID = "uuid";
	private static final String ANDROID_ID = "android_id";
	private static final String DEVICE_ID = "device_id";

	/**
	 * Kept for the system lookups in getAndroidId and getDeviceId, which run after construction.
	 */
	private Context context;

	// </editor-fold>

	public DeviceInfoBean(Context context) {
		super();
		this.context = context;
	}

	// <editor-fold defaultstate="collapsed" desc="Getters & setters">
	public void setGuid(String guid) {
		// Memory only until save is called; Properties is a Hashtable, so a null guid throws
		// NullPointerException.
		properties.put(GUID, guid);
	}

	public String getGuid() {
		// Returns null when neither the file nor a setter supplied a value.
		return properties.getProperty(GUID, null);
	}

	public void setUuid(String uuid) {
		properties.put(UUID, uuid);
	}

	public String getUuid() {
		return properties.getProperty(UUID, null);
	}

	public String getAndroidId() {
		// The default argument is evaluated before the lookup, so Settings.Secure is queried on
		// every call even when a stored value exists and is returned.
		return properties.getProperty(ANDROID_ID,
				Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID));
	}

	public String getDeviceId() {
		String deviceId = properties.getProperty(DEVICE_ID, null);

		// The telephony service is consulted only when the file holds no device_id entry.
		if (deviceId == null) {
			TelephonyManager telephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			deviceId = telephonyManager.getDeviceId();
		}
		return deviceId;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Load and init">
	@Override
	protected DeviceInfoBean load(Context context) {
		// Narrows the return type so BeansStore can store the loaded bean without a cast.
		return (DeviceInfoBean) super.load(context);
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PropertiesBean implementation">
	public String[] validate() {
		return null;
	}

	/**
	 * PropertiesBean uses this name for both openFileInput and openFileOutput.
	 */
	public String getFilename() {
		return FILE_NAME;
	}

	// </editor-fold>
}
