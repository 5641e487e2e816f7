package com.fenvezo.engine.inspectors;

import static com.fenvezo.engine.jni.InspectorProperties.*;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.fenvezo.engine.enrollment.EnrollmentAnswers;
import com.fenvezo.engine.gcm.TemGCM;
import com.fenvezo.engine.gms.GmsController;
import com.fenvezo.engine.gms.GmsInspectors;
import com.fenvezo.engine.jni.ApnData;
import com.fenvezo.engine.jni.BluetoothInfo;
import com.fenvezo.engine.jni.ClientPlugin;
import com.fenvezo.engine.jni.EnrollmentAnswer;
import com.fenvezo.engine.jni.GcmAccount;
import com.fenvezo.engine.jni.GmsGeofence;
import com.fenvezo.engine.jni.GmsInfo;
import com.fenvezo.engine.jni.InstalledApp;
import com.fenvezo.engine.jni.NetworkAdapterInfo;
import com.fenvezo.engine.jni.TimezoneData;
import com.fenvezo.engine.jni.WifiData;
import com.fenvezo.engine.jni.WifiProfile;
import com.fenvezo.engine.lib.ApnFunctions;
import com.fenvezo.engine.lib.Bluetooth;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.lib.GUID;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.NetworkConnectionStatus;
import com.fenvezo.engine.lib.SettingsIndex;
import com.fenvezo.engine.lib.SettingsIndex.SettingIndex;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.plugins.TemPlugin;
import com.fenvezo.engine.plugins.TemPluginManager;
import com.fenvezo.engine.preferences.BeansStore;
import com.fenvezo.engine.preferences.DeviceInfoBean;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.receivers.BatteryInfoReceiver;
import com.fenvezo.engine.safe.ipc.SafeVersion;
import com.fenvezo.engine.safe.ipc.SafeVersions;
import com.fenvezo.engine.security.SecurityFunctions;
import com.fenvezo.engine.security.SecurityInfoBean;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.sqlite.EnrollmentDB;
import com.fenvezo.engine.sqlite.GcmDB;
import com.fenvezo.engine.sqlite.GeofencesDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Static facade answering the queries of the native client and of the UI. Each answer comes from
 * the project's helpers where one exists, otherwise from the Android API. A value the device
 * cannot give is answered as null.
 */
public class Inspectors {

	/**
	 * Effective screen-off timeout when the setting has never been written: the power manager
	 * falls back to 15 seconds.
	 */
	private static final int DEFAULT_SCREEN_OFF_TIMEOUT = 15000;

	/**
	 * Edge, in pixels, of an application icon that has no intrinsic size.
	 */
	private static final int DEFAULT_ICON_SIZE = 48;

	/**
	 * Hidden AudioManager stream for Bluetooth SCO.
	 */
	private static final int STREAM_BLUETOOTH_SCO = 6;

	// Cached security answers; cleared by clearSecurityValuesCache() and expiring after
	// InspectorsCache.TIMEOUT.
	private static CachedItem globalSecurityInfo = null;
	private static CachedItem temSecurityInfo = null;

	/*
	 * Inspector properties
	 */

	/**
	 * Answers one of the keys of InspectorProperties as text, or null when the key is unknown or
	 * the device cannot give the value. Booleans are answered "true" or "false".
	 */
	public static String getValue(Context context, String key) {
		if (context == null || key == null)
			return null;

		String value = null;
		try {
			// "GlobalSec", "TemSec", "TemConfig" and "TemVersion" are tested before their shorter
			// neighbours so no family swallows another.
			if (key.startsWith(INSP_PF_TEM_VERSION))
				value = getTemVersionValue(context, key);
			else if (key.startsWith(INSP_PF_TEMSEC))
				value = getPolicyValue(getTemSecurityInfo(context), key.substring(INSP_PF_TEMSEC.length()), key);
			else if (key.startsWith(INSP_PF_GSEC))
				value = getPolicyValue(getGlobalSecurityInfo(context), key.substring(INSP_PF_GSEC.length()), key);
			else if (key.startsWith(INSP_PF_TEMCONFIG))
				value = getTemConfigValue(context, key);
			else if (key.startsWith(INSP_PF_USERCGF))
				value = getUserConfigValue(context, key);
			else if (key.startsWith(INSP_PF_DEV))
				value = getDeviceValue(context, key);
			else if (key.startsWith(INSP_PF_OPSYS))
				value = getOpSysValue(key);
			else if (key.startsWith(INSP_PF_SCREEN))
				value = getScreenValue(context, key);
			else if (key.startsWith(INSP_PF_BAT))
				value = getBatteryValue(context, key);
			else if (key.startsWith(INSP_PF_EXT_FILESYSTEM) || key.startsWith(INSP_PF_INT_FILESYSTEM))
				value = getFileSystemValue(key);
			else if (key.startsWith(INSP_PF_MEMORY))
				value = getMemoryValue(context, key);
			else if (key.startsWith(INSP_PF_SYSTEMCLOCK))
				value = getSystemClockValue(key);
			else if (key.startsWith(INSP_PF_SIM) || key.startsWith(INSP_PF_CARRIER) || key.startsWith(INSP_PF_TELEPHONY))
				value = getTelephonyValue(context, key);
			else if (key.startsWith(INSP_PF_NETWORK))
				value = getNetworkValue(context, key);
			else if (key.startsWith(INSP_PF_SEC))
				value = getSecurityValue(context, key);
			else if (key.startsWith(INSP_PF_FEATURE))
				value = getFeatureValue(context, key);
			else if (key.startsWith(INSP_PF_ENROLL) || key.startsWith(INSP_PF_MDM_SERVER))
				value = getEnrollmentValue(context, key);
			else
				value = unknownKey(key);
		}
		catch (Throwable t) {
			JavaLog.w("[Inspectors] Could not read property [%s]. %s", key, t.getMessage());
			value = null;
		}
		return value;
	}

	/**
	 * Reads a device setting by its Android name, looking in the global, secure and system tables
	 * in that order. A "UserConfig" inspector key is answered as by getValue.
	 */
	public static String getUserSetting(Context context, String settingId) {
		if (context == null || Misc.isBlankOrNull(settingId))
			return null;

		if (settingId.startsWith(INSP_PF_USERCGF))
			return getValue(context, settingId);

		ContentResolver cr = context.getContentResolver();
		String value = readGlobal(cr, settingId);
		if (value == null)
			value = readSecure(cr, settingId);
		if (value == null)
			value = readSystem(cr, settingId);
		JavaLog.d("[Inspectors] User setting [%s] is [%s]", settingId, value);
		return value;
	}

	private static String unknownKey(String key) {
		JavaLog.w("[Inspectors] Unknown inspector property [%s]", key);
		return null;
	}

	private static String getTemVersionValue(Context context, String key) throws PackageManager.NameNotFoundException {
		// Only the package manager is asked here: TemSharedPreferences reads "TemVersionName"
		// while it is being built.
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		switch (key) {
			case INSP_PROP_TEM_VERSION_NAME:
				return packageInfo.versionName;
			case INSP_PROP_TEM_VERSION_CODE:
				return String.valueOf(getVersionCode(packageInfo));
			default:
				return unknownKey(key);
		}
	}

	@SuppressWarnings("deprecation")
	private static long getVersionCode(PackageInfo packageInfo) {
		if (DeviceVersion.compatible(28))
			return packageInfo.getLongVersionCode();
		return packageInfo.versionCode;
	}

	/*
	 * Device
	 */

	@SuppressWarnings("deprecation")
	private static String getDeviceValue(Context context, String key) {
		switch (key) {
			case INSP_PROP_DEV_ID:
				return BeansStore.getInstance(context).getDeviceInfoBean().getDeviceId();
			case INSP_PROP_DEV_BRAND:
				return Build.BRAND;
			case INSP_PROP_DEV_TAGS:
				return Build.TAGS;
			case INSP_PROP_DEV_DEVICE:
				return Build.DEVICE;
			case INSP_PROP_DEV_FNGPRINT:
				return Build.FINGERPRINT;
			case INSP_PROP_DEV_TYPE:
				return Build.TYPE;
			case INSP_PROP_DEV_MNFCT:
				return Build.MANUFACTURER;
			case INSP_PROP_DEV_MODEL:
				return Build.MODEL;
			case INSP_PROP_DEV_PRODUCT:
				return Build.PRODUCT;
			case INSP_PROP_DEV_USER:
				return Build.USER;
			case INSP_PROP_DEV_CURRENT_USER:
				return DeviceVersion.compatible(17) ? VersionDependentInspectors.getCurrentUser(context) : null;
			case INSP_PROP_DEV_HOST:
				return Build.HOST;
			case INSP_PROP_DEV_BOARD:
				return Build.BOARD;
			case INSP_PROP_DEV_BOOTLOADER:
				return Build.BOOTLOADER;
			case INSP_PROP_DEV_SERIAL:
				return VersionDependentInspectors.getDeviceSerial();
			case INSP_PROP_DEV_LOCALE:
				return Locale.getDefault().toString();
			case INSP_PROP_DEV_RADIO:
				return VersionDependentInspectors.getRadio();
			case INSP_PROP_DEV_UUID:
				return getDeviceIdentifier(context, false);
			case INSP_PROP_DEV_GUID:
				return getDeviceIdentifier(context, true);
			case INSP_PROP_DEV_HARDWARE:
				return Build.HARDWARE;
			case INSP_PROP_DEV_CPUABI:
				return Build.CPU_ABI;
			case INSP_PROP_DEV_CPUABI2:
				return Build.CPU_ABI2;
			case INSP_PROP_DEV_DISPLAY:
				return Build.DISPLAY;
			case INSP_PROP_DEV_COMPILED_ABI:
				return getCompiledAbi();
			case INSP_PROP_DEV_SAFE_VERSION_NAME:
				return SafeVersions.getName(SafeVersion.init(context));
			case INSP_PROP_DEV_SAFE_VERSION_CODE:
				return String.valueOf(SafeVersion.init(context));
			case INSP_PROP_DEV_ANDROIDID:
				return BeansStore.getInstance(context).getDeviceInfoBean().getAndroidId();
			default:
				return unknownKey(key);
		}
	}

	/**
	 * The device GUID and UUID are generated once and kept in the device bean.
	 */
	private static synchronized String getDeviceIdentifier(Context context, boolean guid) {
		DeviceInfoBean deviceInfoBean = BeansStore.getInstance(context).getDeviceInfoBean();
		String ret = guid ? deviceInfoBean.getGuid() : deviceInfoBean.getUuid();
		if (ret == null) {
			if (guid) {
				ret = GUID.generateRandomGUID();
				deviceInfoBean.setGuid(ret);
			}
			else {
				ret = GUID.generateRandomUUID();
				deviceInfoBean.setUuid(ret);
			}
			deviceInfoBean.save(context);
			JavaLog.i("[Inspectors] Generated device %s [%s]", guid ? "GUID" : "UUID", ret);
		}
		return ret;
	}

	/**
	 * The ABI this process, and so the agent's native code, runs as.
	 */
	@SuppressWarnings("deprecation")
	private static String getCompiledAbi() {
		if (DeviceVersion.compatible(23)) {
			String[] abis = android.os.Process.is64Bit() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
			if (abis != null && abis.length > 0)
				return abis[0];
		}
		return Build.CPU_ABI;
	}

	private static String getOpSysValue(String key) {
		switch (key) {
			case INSP_PROP_OPSYS_NAME:
				return "Android";
			case INSP_PROP_OPSYS_VENDOR:
				return "Google";
			case INSP_PROP_OPSYS_RELEASE:
				return Build.VERSION.RELEASE;
			case INSP_PROP_OPSYS_CODENAME:
				return Build.VERSION.CODENAME;
			case INSP_PROP_OPSYS_SDK:
				return String.valueOf(Build.VERSION.SDK_INT);
			default:
				return unknownKey(key);
		}
	}

	/*
	 * Screen
	 */

	@SuppressWarnings("deprecation")
	private static String getScreenValue(Context context, String key) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = (windowManager != null) ? windowManager.getDefaultDisplay() : null;
		if (display == null)
			return null;

		switch (key) {
			case INSP_PROP_SCREEN_WIDTH:
				return String.valueOf(VersionDependentInspectors.getScreenDimensions(display).x);
			case INSP_PROP_SCREEN_HEIGHT:
				return String.valueOf(VersionDependentInspectors.getScreenDimensions(display).y);
			case INSP_PROP_SCREEN_DENSITY:
				return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
			case INSP_PROP_SCREEN_REFRESH:
				return String.valueOf(display.getRefreshRate());
			case INSP_PROP_SCREEN_BITS: {
				PixelFormat pixelFormat = new PixelFormat();
				PixelFormat.getPixelFormatInfo(display.getPixelFormat(), pixelFormat);
				return String.valueOf(pixelFormat.bitsPerPixel);
			}
			default:
				return unknownKey(key);
		}
	}

	/*
	 * Battery
	 */

	private static String getBatteryValue(Context context, String key) {
		// The sticky battery intent is read without registering a receiver, then parsed by the
		// receiver the project already has for it.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Intent batteryIntent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryIntent == null) {
			JavaLog.d("[Inspectors] No battery information available");
			return null;
		}
		BatteryInfoReceiver batteryInfo = new BatteryInfoReceiver();
		batteryInfo.onReceive(appContext, batteryIntent);

		switch (key) {
			case INSP_PROP_BAT_HEALTH:
				return batteryInfo.getMHealth();
			case INSP_PROP_BAT_PERCENT:
				return batteryInfo.getMPercent();
			case INSP_PROP_BAT_REMAINING_LIFE:
				return batteryInfo.getMLevel();
			case INSP_PROP_BAT_STATUS:
				return batteryInfo.getMStatus();
			case INSP_PROP_BAT_TECHNOLOGY:
				return batteryInfo.getMTechnology();
			case INSP_PROP_BAT_TEMPERATURE:
				return batteryInfo.getMTemperature();
			case INSP_PROP_BAT_VOLTAGE:
				return batteryInfo.getMVoltage();
			case INSP_PROP_BAT_SCALE:
				return batteryInfo.getMScale();
			default:
				return unknownKey(key);
		}
	}

	/*
	 * File systems
	 */

	private static String getFileSystemValue(String key) {
		switch (key) {
			case INSP_PROP_FILESYSTEM_EXT_PATH:
				return Environment.getExternalStorageDirectory().getAbsolutePath();
			case INSP_PROP_FILESYSTEM_EXT_STATE:
				return Environment.getExternalStorageState();
			case INSP_PROP_FILESYSTEM_EXT_REMOVABLE:
				return VersionDependentInspectors.isExternalStorageRemovable();
			case INSP_PROP_FILESYSTEM_EXT_EMULATED:
				return VersionDependentInspectors.isExternalStorageEmulated();
			case INSP_PROP_FILESYSTEM_EXT_FREE_SIZE:
				return getFileSystemSize(Environment.getExternalStorageDirectory(), false);
			case INSP_PROP_FILESYSTEM_EXT_TOTAL_SIZE:
				return getFileSystemSize(Environment.getExternalStorageDirectory(), true);
			case INSP_PROP_FILESYSTEM_INT_PATH:
				return Environment.getDataDirectory().getAbsolutePath();
			case INSP_PROP_FILESYSTEM_INT_FREE_SIZE:
				return getFileSystemSize(Environment.getDataDirectory(), false);
			case INSP_PROP_FILESYSTEM_INT_TOTAL_SIZE:
				return getFileSystemSize(Environment.getDataDirectory(), true);
			default:
				return unknownKey(key);
		}
	}

	/**
	 * Size in bytes of the file system holding the path; free means available to this app.
	 */
	@SuppressWarnings("deprecation")
	private static String getFileSystemSize(File path, boolean total) {
		if (path == null || !path.exists())
			return null;
		StatFs statFs = new StatFs(path.getAbsolutePath());
		long bytes;
		if (DeviceVersion.compatible(18))
			bytes = total ? statFs.getTotalBytes() : statFs.getAvailableBytes();
		else
			bytes = (long) statFs.getBlockSize() * (total ? statFs.getBlockCount() : statFs.getAvailableBlocks());
		return String.valueOf(bytes);
	}

	/*
	 * Memory and clock
	 */

	private static String getMemoryValue(Context context, String key) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null)
			return null;
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		switch (key) {
			case INSP_PROP_MEM_AVAILABLE:
				return String.valueOf(memoryInfo.availMem);
			case INSP_PROP_MEM_LOW:
				return String.valueOf(memoryInfo.lowMemory);
			case INSP_PROP_MEM_THRESHOLD:
				return String.valueOf(memoryInfo.threshold);
			default:
				return unknownKey(key);
		}
	}

	private static String getSystemClockValue(String key) {
		switch (key) {
			case INSP_PROP_SYSTEMCLOCK_ELAPSEDTIME:
				return String.valueOf(SystemClock.elapsedRealtime());
			case INSP_PROP_SYSTEMCLOCK_UPTIME:
				return String.valueOf(SystemClock.uptimeMillis());
			default:
				return unknownKey(key);
		}
	}

	/*
	 * SIM, carrier and telephony
	 */

	@SuppressWarnings({"deprecation", "MissingPermission"})
	private static String getTelephonyValue(Context context, String key) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return null;

		switch (key) {
			case INSP_PROP_SIM_STATE:
				return simStateToString(tm.getSimState());
			case INSP_PROP_SIM_SN:
				return tm.getSimSerialNumber();
			case INSP_PROP_SIM_COUNTRY:
				return tm.getSimCountryIso();
			case INSP_PROP_SIM_NETOPNAME:
				return tm.getSimOperatorName();
			case INSP_PROP_SIM_NETOP:
				return tm.getSimOperator();

			case INSP_PROP_CARRIER_COUNTRY:
				return tm.getNetworkCountryIso();
			case INSP_PROP_CARRIER_NETOPNAME:
				return tm.getNetworkOperatorName();
			case INSP_PROP_CARRIER_NETOP:
				return tm.getNetworkOperator();

			case INSP_PROP_TELEPHONY_DEVICE_ID:
				return tm.getDeviceId();
			case INSP_PROP_TELEPHONY_SUBSCRIBER_ID:
				return tm.getSubscriberId();
			case INSP_PROP_TELEPHONY_LINE1_NUMBER:
				return tm.getLine1Number();
			case INSP_PROP_TELEPHONY_NETWORK_TYPE:
				return networkTypeToString(tm.getNetworkType());
			case INSP_PROP_TELEPHONY_VOICE_MAIL_NUMBER:
				return tm.getVoiceMailNumber();
			case INSP_PROP_TELEPHONY_VOICE_MAIL_ALPHA_TAG:
				return tm.getVoiceMailAlphaTag();
			case INSP_PROP_TELEPHONY_CELL_LOCATION:
				return cellLocationToString(tm.getCellLocation());
			case INSP_PROP_TELEPHONY_SOFTWARE_VERSION:
				return tm.getDeviceSoftwareVersion();
			case INSP_PROP_TELEPHONY_LAST_NUMBER_DIALED: {
				String number = CallLog.Calls.getLastOutgoingCall(context);
				return Misc.isBlankOrNull(number) ? null : number;
			}
			case INSP_PROP_TELEPHONY_TYPE:
				return phoneTypeToString(tm.getPhoneType());
			default:
				return unknownKey(key);
		}
	}

	private static String simStateToString(int simState) {
		switch (simState) {
			case TelephonyManager.SIM_STATE_ABSENT: return "Absent";
			case TelephonyManager.SIM_STATE_PIN_REQUIRED: return "PIN Required";
			case TelephonyManager.SIM_STATE_PUK_REQUIRED: return "PUK Required";
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED: return "Network Locked";
			case TelephonyManager.SIM_STATE_READY: return "Ready";
			case TelephonyManager.SIM_STATE_NOT_READY: return "Not Ready";
			case TelephonyManager.SIM_STATE_PERM_DISABLED: return "Disabled";
			case TelephonyManager.SIM_STATE_CARD_IO_ERROR: return "Card Error";
			case TelephonyManager.SIM_STATE_CARD_RESTRICTED: return "Card Restricted";
			case TelephonyManager.SIM_STATE_UNKNOWN:
			default: return "Unknown";
		}
	}

	private static String networkTypeToString(int networkType) {
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
			case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
			case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
			case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
			case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
			case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
			case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
			case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
			case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
			case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
			case TelephonyManager.NETWORK_TYPE_IDEN: return "iDEN";
			case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
			case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
			case TelephonyManager.NETWORK_TYPE_EHRPD: return "eHRPD";
			case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPA+";
			case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
			case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
			case TelephonyManager.NETWORK_TYPE_NR: return "NR";
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			default: return "Unknown";
		}
	}

	private static String phoneTypeToString(int phoneType) {
		switch (phoneType) {
			case TelephonyManager.PHONE_TYPE_GSM: return "GSM";
			case TelephonyManager.PHONE_TYPE_CDMA: return "CDMA";
			case TelephonyManager.PHONE_TYPE_SIP: return "SIP";
			case TelephonyManager.PHONE_TYPE_NONE:
			default: return "None";
		}
	}

	private static String cellLocationToString(CellLocation cellLocation) {
		if (cellLocation instanceof GsmCellLocation) {
			GsmCellLocation gsm = (GsmCellLocation) cellLocation;
			return "lac=" + gsm.getLac() + " cid=" + gsm.getCid() + " psc=" + VersionDependentInspectors.getPsc(gsm);
		}
		if (cellLocation instanceof CdmaCellLocation) {
			CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
			return "bsid=" + cdma.getBaseStationId() + " nid=" + cdma.getNetworkId() + " sid=" + cdma.getSystemId();
		}
		return null;
	}

	/*
	 * Network
	 */

	private static String getNetworkValue(Context context, String key) {
		switch (key) {
			case INSP_PROP_NETWORK_IS_NETWORK_ROAMING:
				return String.valueOf(NetworkConnectionStatus.isNetworkRoaming(context));
			case INSP_PROP_NETWORK_IS_ONLINE:
				return String.valueOf(NetworkConnectionStatus.isOnline(context));
			case INSP_PROP_NETWORK_IS_ROAMING:
				return String.valueOf(NetworkConnectionStatus.isRoaming(context));
			case INSP_PROP_NETWORK_IS_MOBILE:
				return String.valueOf(NetworkConnectionStatus.isMobile(context));
			default:
				return unknownKey(key);
		}
	}

	/*
	 * Security
	 */

	private static String getSecurityValue(Context context, String key) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName temSecurity = SecurityFunctions.getTemSecurityComponentName(context);

		switch (key) {
			case INSP_PROP_SEC_ADMIN_ENABLED:
				return String.valueOf(dpm.isAdminActive(temSecurity));
			case INSP_PROP_SEC_PW_SUFFICIENT:
				// Only an active administrator may ask; otherwise the answer is unknown.
				return dpm.isAdminActive(temSecurity) ? String.valueOf(dpm.isActivePasswordSufficient()) : null;
			case INSP_PROP_SEC_EXT_STORAGE_ENCRYPTED:
				return BridgedInspectors.getExternalStorageEncryption(context, dpm);
			case INSP_PROP_SEC_INT_STORAGE_ENCRYPTED:
				// Read each time: the SAFE extension's encryption commands change it.
				return BridgedInspectors.getInternalStorageEncryptionState(context);
			default:
				return unknownKey(key);
		}
	}

	/**
	 * Answers one of the suffixes shared by the "GlobalSec" and "TemSec" families from a policy
	 * snapshot. A null snapshot (administrator not active) answers null.
	 */
	private static String getPolicyValue(SecurityInfoBean securityInfo, String suffix, String key) {
		if (securityInfo == null)
			return null;

		switch (suffix) {
			case "PwRequired":
				return String.valueOf(securityInfo.isPasswordEnabled());
			case "PwMinLen":
				return String.valueOf(securityInfo.getPasswordMinimumLength());
			case "PwAlpha":
				return String.valueOf(securityInfo.isPasswordNeedsAlphanumeric());
			case "PwQuality":
				return String.valueOf(securityInfo.getPasswordQuality());
			case "PwCurFailedAttempts":
				return String.valueOf(securityInfo.getCurrentFailedPasswordAttempts());
			case "PwMaxFailedAttempts":
				return String.valueOf(securityInfo.getMaximumFailedPasswordsForWipe());
			case "MaxTimeToLockMinutes":
				return String.valueOf(securityInfo.getMaximumTimeToLockMins());
			case "PwExpirationTimeMillis":
				return String.valueOf(securityInfo.getPasswordExpirationTimeMillis());
			case "PwExpirationIntervalMillis":
				return String.valueOf(securityInfo.getPasswordExpirationIntervalMillis());
			case "PwExpirationMinutesLeft": {
				// No expiration set gives null; an expired password gives a negative number.
				long expiration = securityInfo.getPasswordExpirationTimeMillis();
				if (expiration <= 0)
					return null;
				return String.valueOf((expiration - System.currentTimeMillis()) / 60000);
			}
			case "PwHistoryLen":
				return String.valueOf(securityInfo.getPasswordHistoryLength());
			case "StorageEncrypt":
				return String.valueOf(securityInfo.isStorageEncryption());
			case "PwMinLetters":
				return String.valueOf(securityInfo.getPasswordMinimumLetters());
			case "PwMinLowercase":
				return String.valueOf(securityInfo.getPasswordMinimumLowerCase());
			case "PwMinNonLetter":
				return String.valueOf(securityInfo.getPasswordMinimumNonLetter());
			case "PwMinNumeric":
				return String.valueOf(securityInfo.getPasswordMinimumNumeric());
			case "PwMinSymbols":
				return String.valueOf(securityInfo.getPasswordMinimumSymbols());
			case "PwMinUppercase":
				return String.valueOf(securityInfo.getPasswordMinimumUpperCase());
			case "CameraDisabled":
				return String.valueOf(securityInfo.isCameraDisabled());
			default:
				return unknownKey(key);
		}
	}

	private static boolean isValid(CachedItem cachedItem) {
		return cachedItem != null && System.currentTimeMillis() <= cachedItem.expireAt;
	}

	/**
	 * Combined policies of every active administrator.
	 */
	private static synchronized SecurityInfoBean getGlobalSecurityInfo(Context context) {
		if (!isValid(globalSecurityInfo)) {
			SecurityInfoBean securityInfo = SecurityFunctions.getSecurityConfiguration(context, null);
			globalSecurityInfo = (securityInfo != null) ? new CachedItem(securityInfo) : null;
			return securityInfo;
		}
		return (SecurityInfoBean) globalSecurityInfo.item;
	}

	/**
	 * Policies of the agent's own administrator, or null while it is not active.
	 */
	private static synchronized SecurityInfoBean getTemSecurityInfo(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (!dpm.isAdminActive(SecurityFunctions.getTemSecurityComponentName(context))) {
			temSecurityInfo = null;
			return null;
		}
		if (!isValid(temSecurityInfo)) {
			SecurityInfoBean securityInfo = SecurityFunctions.getSecurityConfiguration(context, context);
			temSecurityInfo = (securityInfo != null) ? new CachedItem(securityInfo) : null;
			return securityInfo;
		}
		return (SecurityInfoBean) temSecurityInfo.item;
	}

	/**
	 * Drops the cached security answers, so the next query reads the policies again.
	 */
	public static synchronized void clearSecurityValuesCache() {
		JavaLog.d("[Inspectors] Clearing security values cache");
		globalSecurityInfo = null;
		temSecurityInfo = null;
	}

	/*
	 * Features
	 */

	private static String getFeatureValue(Context context, String key) {
		String feature;
		switch (key) {
			case INSP_PROP_FEATURE_CAMERA: feature = PackageManager.FEATURE_CAMERA; break;
			case INSP_PROP_FEATURE_CAMERA_FLASH: feature = PackageManager.FEATURE_CAMERA_FLASH; break;
			case INSP_PROP_FEATURE_CAMERA_AUTOFOCUS: feature = PackageManager.FEATURE_CAMERA_AUTOFOCUS; break;
			case INSP_PROP_FEATURE_BLUETOOTH: feature = PackageManager.FEATURE_BLUETOOTH; break;
			case INSP_PROP_FEATURE_LIVE_WALLPAPER: feature = PackageManager.FEATURE_LIVE_WALLPAPER; break;
			case INSP_PROP_FEATURE_TELEPHONY: feature = PackageManager.FEATURE_TELEPHONY; break;
			case INSP_PROP_FEATURE_TELEPHONY_CDMA: feature = PackageManager.FEATURE_TELEPHONY_CDMA; break;
			case INSP_PROP_FEATURE_TELEPHONY_GSM: feature = PackageManager.FEATURE_TELEPHONY_GSM; break;
			case INSP_PROP_FEATURE_LOCATION: feature = PackageManager.FEATURE_LOCATION; break;
			case INSP_PROP_FEATURE_LOCATION_GPS: feature = PackageManager.FEATURE_LOCATION_GPS; break;
			case INSP_PROP_FEATURE_LOCATION_NETWORK: feature = PackageManager.FEATURE_LOCATION_NETWORK; break;
			case INSP_PROP_FEATURE_MICROPHONE: feature = PackageManager.FEATURE_MICROPHONE; break;
			case INSP_PROP_FEATURE_SENSOR_ACCELEROMETER: feature = PackageManager.FEATURE_SENSOR_ACCELEROMETER; break;
			case INSP_PROP_FEATURE_SENSOR_COMPASS: feature = PackageManager.FEATURE_SENSOR_COMPASS; break;
			case INSP_PROP_FEATURE_SENSOR_LIGHT: feature = PackageManager.FEATURE_SENSOR_LIGHT; break;
			case INSP_PROP_FEATURE_SENSOR_PROXIMITY: feature = PackageManager.FEATURE_SENSOR_PROXIMITY; break;
			case INSP_PROP_FEATURE_TOUCHSCREEN: feature = PackageManager.FEATURE_TOUCHSCREEN; break;
			case INSP_PROP_FEATURE_TOUCHSCREEN_MULTITOUCH: feature = PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH; break;
			case INSP_PROP_FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT: feature = PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT; break;
			case INSP_PROP_FEATURE_WIFI: feature = PackageManager.FEATURE_WIFI; break;
			default:
				return unknownKey(key);
		}
		return String.valueOf(context.getPackageManager().hasSystemFeature(feature));
	}

	/*
	 * Enrollment, server and agent configuration (kept in the agent's preferences)
	 */

	private static String getEnrollmentValue(Context context, String key) {
		switch (key) {
			case INSP_PROP_ENROLL_AUTHENTICATED_ID:
				return getStringPreference(context, TemSharedPreferences.AUTHENTICATED_ID);
			case INSP_PROP_MDM_SERVER_URL:
				return getStringPreference(context, TemSharedPreferences.MDM_SERVER_URL);
			case INSP_PROP_MDM_SERVER_CURRENT_CLIENT_CONTRACT:
				return getStringPreference(context, TemSharedPreferences.ENROLLMENT_CLIENT_CONTRACT);
			case INSP_PROP_MDM_SERVER_MAX_SERVER_CONTRACT:
				return getStringPreference(context, TemSharedPreferences.ENROLLMENT_SERVER_CONTRACT);
			case INSP_PROP_MDM_SERVER_ENROLLMENT_TAG:
				return getStringPreference(context, TemSharedPreferences.ENROLLMENT_TAG);
			case INSP_PROP_MDM_SERVER_ENROLLED:
				return String.valueOf(TemSharedPreferences.getBooleanFromOtherProcesses(context,
						TemSharedPreferences.ENROLLED, TemSharedPreferences.ENROLLED_DEFAULT));
			case INSP_PROP_MDM_SERVER_ENROLLMENT_TIME:
				return getStringPreference(context, TemSharedPreferences.ENROLLMENT_TIME);
			case INSP_PROP_MDM_SERVER_EMAIL_ID:
				return getStringPreference(context, TemSharedPreferences.EMAIL_ADDRESS);
			case INSP_PROP_MDM_SERVER_AUTHENTICATED:
				return String.valueOf(TemSharedPreferences.getBooleanFromOtherProcesses(context,
						TemSharedPreferences.ENROLLMENT_AUTHENTICATED, TemSharedPreferences.ENROLLMENT_AUTHENTICATED_DEFAULT));
			case INSP_PROP_MDM_SERVER_LAST_APP_REPORT_TIME: {
				long lastReport = ServiceThread.getLastSuccessfulReportTimeMillis();
				return (lastReport > 0) ? String.valueOf(lastReport) : null;
			}
			case INSP_PROP_MDM_SERVER_AUTHENTICATION_TIME:
				return getStringPreference(context, TemSharedPreferences.AUTHENTICATION_TIME);
			case INSP_PROP_MDM_SERVER_PERSONAL_DEVICE:
				return String.valueOf(TemSharedPreferences.getBooleanFromOtherProcesses(context,
						TemSharedPreferences.EMPLOYEE_OWNED, TemSharedPreferences.EMPLOYEE_OWNED_DEFAULT));
			case INSP_PROP_MDM_SERVER_ENROLLMENT_MODE:
				return getStringPreference(context, TemSharedPreferences.ENROLLMENT_AUTH_MODE);
			default:
				return unknownKey(key);
		}
	}

	private static String getTemConfigValue(Context context, String key) {
		switch (key) {
			case INSP_PROP_TEMCONFIG_GPS_ALLOWED:
				return String.valueOf(TemSharedPreferences.getBooleanFromOtherProcesses(context,
						TemSharedPreferences.ALLOW_GPS, TemSharedPreferences.ALLOW_GPS_DEFAULT));
			default:
				return unknownKey(key);
		}
	}

	/**
	 * Stored preference, null when it was never written.
	 */
	private static String getStringPreference(Context context, String preference) {
		return TemSharedPreferences.getStringFromOtherProcesses(context, preference, null);
	}

	/*
	 * User configuration (device settings)
	 */

	@SuppressWarnings("deprecation")
	private static String getUserConfigValue(Context context, String key) {
		ContentResolver cr = context.getContentResolver();

		switch (key) {
			case INSP_PROP_USERCFG_AIRPLANE_MODE_ENABLED:
				return toBoolean(readGlobal(cr, SettingIndex.AIRPLANE_MODE_ON));
			case INSP_PROP_USERCFG_AIRPLANE_MODE_RADIOS:
				return readGlobal(cr, SettingIndex.AIRPLANE_MODE_RADIOS);
			case INSP_PROP_USERCFG_AUTO_TIME:
				return toBoolean(readGlobal(cr, SettingIndex.AUTO_TIME));
			case INSP_PROP_USERCFG_AUTO_TIME_ZONE:
				return DeviceVersion.compatible(11) ? VersionDependentInspectors.getAutoTimeZone(cr) : null;
			case INSP_PROP_USERCFG_TIME_12_24:
				return readSystem(cr, "time_12_24");
			case INSP_PROP_USERCFG_DATE_FORMAT:
				return readSystem(cr, "date_format");
			case INSP_PROP_USERCFG_SCREEN_OFF_TIMEOUT:
				// Always digits: SecurityChecker parses this as a long.
				return String.valueOf(Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, DEFAULT_SCREEN_OFF_TIMEOUT));
			case INSP_PROP_USERCFG_ACCELEROMETER_ROTATION:
				return toBoolean(readSystem(cr, "accelerometer_rotation"));
			case INSP_PROP_USERCFG_WINDOW_ANIMATION_SCALE:
				return readGlobal(cr, SettingIndex.WINDOW_ANIMATION_SCALE);
			case INSP_PROP_USERCFG_TRANSITION_ANIMATION_SCALE:
				return readGlobal(cr, SettingIndex.TRANSITION_ANIMATION_SCALE);
			case INSP_PROP_USERCFG_STAY_ON_WHILE_PLUGGED_IN:
				return readGlobal(cr, SettingIndex.STAY_ON_WHILE_PLUGGED_IN);
			case INSP_PROP_USERCFG_WIFI_USE_STATIC_IP:
				return toBoolean(readSystem(cr, "wifi_use_static_ip"));
			case INSP_PROP_USERCFG_WIFI_STATIC_IP:
				return readSystem(cr, "wifi_static_ip");
			case INSP_PROP_USERCFG_WIFI_STATIC_GATEWAY:
				return readSystem(cr, "wifi_static_gateway");
			case INSP_PROP_USERCFG_WIFI_STATIC_NETMASK:
				return readSystem(cr, "wifi_static_netmask");
			case INSP_PROP_USERCFG_WIFI_STATIC_DNS1:
				return readSystem(cr, "wifi_static_dns1");
			case INSP_PROP_USERCFG_WIFI_STATIC_DNS2:
				return readSystem(cr, "wifi_static_dns2");
			case INSP_PROP_USERCFG_BG_DATA_ENABLED: {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				return (connectivityManager != null) ? String.valueOf(VersionDependentInspectors.getBackgroundDataInfo(connectivityManager)) : null;
			}
			case INSP_PROP_USERCFG_WIFI_SLEEP_POLICY:
				return readGlobal(cr, SettingIndex.WIFI_SLEEP_POLICY);
			case INSP_PROP_USERCFG_ANIMATOR_DURATION_SCALE:
				return DeviceVersion.compatible(16) ? VersionDependentInspectors.getAnimatorDurationScale(cr) : null;
			case INSP_PROP_USERCFG_ALWAYS_FINISH_ACTIVITIES:
				return toBoolean(readGlobal(cr, SettingIndex.ALWAYS_FINISH_ACTIVITIES));
			case INSP_PROP_USERCFG_NAME:
				return readGlobal(cr, "device_name");
			case INSP_PROP_USERCFG_ENABLED_ACCESSIBILITY_SERVICES:
				return readSecure(cr, "enabled_accessibility_services");
			case INSP_PROP_USERCFG_ACCESSIBILITY_SPEAK_PASSWORD:
				return DeviceVersion.compatible(15) ? VersionDependentInspectors.getSpeakPassword(cr) : null;
			case INSP_PROP_USERCFG_ACCESSIBILITY_ENABLED:
				return toBoolean(readSecure(cr, "accessibility_enabled"));
			case INSP_PROP_USERCFG_TOUCH_EXPLORATION_ENABLED:
				return toBoolean(readSecure(cr, "touch_exploration_enabled"));
			case INSP_PROP_USERCFG_END_BUTTON_BEHAVIOR:
				return readSystem(cr, "end_button_behavior");
			case INSP_PROP_USERCFG_FONT_SCALE:
				return String.valueOf(context.getResources().getConfiguration().fontScale);
			case INSP_PROP_USERCFG_DIM_SCREEN:
				return toBoolean(readSystem(cr, "dim_screen"));
			case INSP_PROP_USERCFG_NETWORK_PREFERENCE:
				return readGlobal(cr, SettingIndex.NETWORK_PREFERENCE);
			case INSP_PROP_USERCFG_DEVELOPMENT_SETTINGS_ENABLED: {
				if (!DeviceVersion.compatible(16))
					return null;
				Object developmentSettings = VersionDependentInspectors.getDevelopmentSettingsEnabled(cr);
				return toBoolean(developmentSettings != null ? developmentSettings.toString() : null);
			}
			case INSP_PROP_USERCFG_USB_MASS_STORAGE_ENABLED:
				return toBoolean(readGlobal(cr, SettingIndex.USB_MASS_STORAGE_ENABLED));
			case INSP_PROP_USERCFG_TTS_DEFAULT_RATE:
				return readSecure(cr, "tts_default_rate");
			case INSP_PROP_USERCFG_TTS_DEFAULT_PITCH:
				return readSecure(cr, "tts_default_pitch");
			case INSP_PROP_USERCFG_TTS_ENABLED_PLUGINS:
				return readSecure(cr, "tts_enabled_plugins");
			case INSP_PROP_USERCFG_TTS_DEFAULT_SYNTH:
				return readSecure(cr, "tts_default_synth");
			case INSP_PROP_USERCFG_WALLPAPER_ACTIVITY: {
				// The live wallpaper in use, if any; a static image has no activity.
				WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(context).getWallpaperInfo();
				return (wallpaperInfo != null) ? wallpaperInfo.getComponent().flattenToString() : null;
			}
			case INSP_PROP_USERCFG_DEBUG_APP:
				return readGlobal(cr, SettingIndex.DEBUG_APP);
			case INSP_PROP_USERCFG_VOLUME_RING:
				return getStreamVolume(context, AudioManager.STREAM_RING);
			case INSP_PROP_USERCFG_VOLUME_SYSTEM:
				return getStreamVolume(context, AudioManager.STREAM_SYSTEM);
			case INSP_PROP_USERCFG_VOLUME_VOICE:
				return getStreamVolume(context, AudioManager.STREAM_VOICE_CALL);
			case INSP_PROP_USERCFG_VOLUME_MUSIC:
				return getStreamVolume(context, AudioManager.STREAM_MUSIC);
			case INSP_PROP_USERCFG_VOLUME_ALARM:
				return getStreamVolume(context, AudioManager.STREAM_ALARM);
			case INSP_PROP_USERCFG_VOLUME_NOTIFICATION:
				return getStreamVolume(context, AudioManager.STREAM_NOTIFICATION);
			case INSP_PROP_USERCFG_VOLUME_BLUETOOTH_SCO:
				return getStreamVolume(context, STREAM_BLUETOOTH_SCO);
			case INSP_PROP_USERCFG_CONTENT_URI:
				return Settings.System.CONTENT_URI.toString();
			case INSP_PROP_USERCFG_SHOW_PROCESSES:
				return toBoolean(readGlobal(cr, SettingIndex.SHOW_PROCESSES));
			case INSP_PROP_USERCFG_DEFAULT_INPUT_METHOD:
				return readSecure(cr, "default_input_method");
			case INSP_PROP_USERCFG_INPUT_METHOD_SELECTOR_VISIBILITY:
				return DeviceVersion.compatible(11) ? VersionDependentInspectors.getInputMethodSelectorVisibility(cr) : null;
			case INSP_PROP_USERCFG_SELECTED_INPUT_METHOD_SUBTYPE:
				return DeviceVersion.compatible(11) ? VersionDependentInspectors.getSelectedInputMethodSubtype(cr) : null;
			case INSP_PROP_USERCFG_ENABLED_INPUT_METHODS:
				return readSecure(cr, "enabled_input_methods");
			case INSP_PROP_USERCFG_DEVICE_PROVISIONED:
				return toBoolean(readGlobal(cr, SettingIndex.DEVICE_PROVISIONED));
			case INSP_PROP_USERCFG_SETUP_WIZARD_HAS_RUN:
				return toBoolean(readSystem(cr, "setup_wizard_has_run"));
			case INSP_PROP_USERCFG_PARENTAL_CONTROL_ENABLED:
				return toBoolean(readSecure(cr, "parental_control_enabled"));
			case INSP_PROP_USERCFG_PARENTAL_CONTROL_REDIRECT_URL:
				return readSecure(cr, "parental_control_redirect_url");
			case INSP_PROP_USERCFG_PARENTAL_CONTROL_LAST_UPDATE:
				return readSecure(cr, "parental_control_last_update");
			case INSP_PROP_USERCFG_SYS_PROP_SETTING_VERSION:
				// A system property, not a setting; the public API does not expose it.
				return null;
			case INSP_PROP_USERCFG_SHOW_GTALK_SERVICE_STATUS:
				return toBoolean(readSystem(cr, "SHOW_GTALK_SERVICE_STATUS"));
			case INSP_PROP_USERCFG_DTMF_WHEN_DIALING:
				return toBoolean(readSystem(cr, "dtmf_tone"));
			case INSP_PROP_USERCFG_SCREEN_BRIGHTNESS_MODE:
				return readSystem(cr, "screen_brightness_mode");
			case INSP_PROP_USERCFG_SCREEN_BRIGHTNESS:
				return readSystem(cr, "screen_brightness");
			case INSP_PROP_USERCFG_ANDROID_ID:
				return readSecure(cr, Settings.Secure.ANDROID_ID);
			case INSP_PROP_USERCFG_DEFAULT_RINGTONE_URI:
				return Settings.System.DEFAULT_RINGTONE_URI.toString();
			case INSP_PROP_USERCFG_DEFAULT_NOTIFICATION_URI:
				return Settings.System.DEFAULT_NOTIFICATION_URI.toString();
			case INSP_PROP_USERCFG_DEFAULT_ALARM_ALERT_URI:
				return Settings.System.DEFAULT_ALARM_ALERT_URI.toString();
			case INSP_PROP_USERCFG_MUTE_STREAMS_AFFECTED:
				return readSystem(cr, "mute_streams_affected");
			case INSP_PROP_USERCFG_VIBRATE_ON:
				return readSystem(cr, "vibrate_on");
			case INSP_PROP_USERCFG_RINGTONE:
				return readSystem(cr, "ringtone");
			case INSP_PROP_USERCFG_NOTIFICATION_SOUND:
				return readSystem(cr, "notification_sound");
			case INSP_PROP_USERCFG_ALARM_ALERT:
				return readSystem(cr, "alarm_alert");
			case INSP_PROP_USERCFG_TEXT_AUTO_REPLACE:
				return toBoolean(readSystem(cr, "auto_replace"));
			case INSP_PROP_USERCFG_TEXT_AUTO_CAPS:
				return toBoolean(readSystem(cr, "auto_caps"));
			case INSP_PROP_USERCFG_TEXT_AUTO_PUNCTUATE:
				return toBoolean(readSystem(cr, "auto_punctuate"));
			case INSP_PROP_USERCFG_TEXT_SHOW_PASSWORD:
				return toBoolean(readSystem(cr, "show_password"));
			case INSP_PROP_USERCFG_ADB_ENABLED:
				return toBoolean(readGlobal(cr, SettingIndex.ADB_ENABLED));
			case INSP_PROP_USERCFG_NETWORK_LOCATION_ALLOWED:
				return isLocationProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
			case INSP_PROP_USERCFG_GPS_LOCATION_ALLOWED:
				return isLocationProviderEnabled(context, LocationManager.GPS_PROVIDER);
			case INSP_PROP_USERCFG_LOCATION_PROVIDERS_ALLOWED: {
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				return (locationManager != null) ? Misc.listToStringArray(locationManager.getProviders(true), ',') : null;
			}
			case INSP_PROP_USERCFG_ALLOW_MOCK_LOCATION:
				return toBoolean(readSecure(cr, "mock_location"));
			case INSP_PROP_USERCFG_ALLOWED_GEOLOCATION_ORIGINS:
				return readSecure(cr, "allowed_geolocation_origins");
			case INSP_PROP_USERCFG_3G_ALLOWED:
				return toBoolean(readGlobal(cr, "mobile_data"));
			case INSP_PROP_USERCFG_3G_ROAMING_ALLOWED:
				return toBoolean(readGlobal(cr, SettingIndex.DATA_ROAMING));
			case INSP_PROP_USERCFG_WIFI_ALLOWED: {
				WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				return (wifiManager != null) ? String.valueOf(wifiManager.isWifiEnabled()) : null;
			}
			case INSP_PROP_USERCFG_USE_GOOGLE_MAIL:
				return toBoolean(readGlobal(cr, SettingIndex.USE_GOOGLE_MAIL));
			case INSP_PROP_USERCFG_HTTP_PROXY:
				return readGlobal(cr, SettingIndex.HTTP_PROXY);
			case INSP_PROP_USERCFG_BLUETOOTH_ALLOWED:
				return toBoolean(readGlobal(cr, SettingIndex.BLUETOOTH_ON));
			case INSP_PROP_USERCFG_NON_MARKET_APPS_ALLOWED:
				return getNonMarketAppsAllowed(context, cr);
			case INSP_PROP_USERCFG_WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON:
				return toBoolean(readGlobal(cr, SettingIndex.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON));
			case INSP_PROP_USERCFG_WIFI_NETWORKS_AVAILABLE_REPEAT_DELAY:
				return readGlobal(cr, SettingIndex.WIFI_NETWORKS_AVAILABLE_REPEAT_DELAY);
			case INSP_PROP_USERCFG_WIFI_NUM_OPEN_NETWORKS_KEPT:
				return readGlobal(cr, SettingIndex.WIFI_NUM_OPEN_NETWORKS_KEPT);
			case INSP_PROP_USERCFG_WIFI_WATCHDOG_ON:
				return toBoolean(readGlobal(cr, SettingIndex.WIFI_WATCHDOG_ON));
			case INSP_PROP_USERCFG_WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS:
				return readGlobal(cr, SettingIndex.WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS);
			case INSP_PROP_USERCFG_WIFI_MAX_DHCP_RETRY_COUNT:
				return readGlobal(cr, SettingIndex.WIFI_MAX_DHCP_RETRY_COUNT);
			case INSP_PROP_USERCFG_WIMAX_ALLOWED:
				return toBoolean(readSecure(cr, "wimax_on"));
			case INSP_PROP_USERCFG_MODE_RINGER_STREAMS_AFFECTED:
				return readSystem(cr, "mode_ringer_streams_affected");
			case INSP_PROP_USERCFG_HAPTIC_FEEDBACK_ENABLED:
				return toBoolean(readSystem(cr, "haptic_feedback_enabled"));
			case INSP_PROP_USERCFG_SOUND_EFFECTS_ENABLED:
				return toBoolean(readSystem(cr, "sound_effects_enabled"));
			case INSP_PROP_USERCFG_BLUETOOTH_DISCOVERABILITY_TIMEOUT: {
				BluetoothInfo bluetoothInfo = getSupportedBluetoothInfo(context);
				return (bluetoothInfo != null) ? String.valueOf(bluetoothInfo.getDiscoveryTimeoutSecs()) : null;
			}
			case INSP_PROP_USERCFG_MODE_RINGER: {
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				return (audioManager != null) ? String.valueOf(audioManager.getRingerMode()) : null;
			}
			case INSP_PROP_USERCFG_BLUETOOTH_DISCOVERABILITY: {
				BluetoothInfo bluetoothInfo = getSupportedBluetoothInfo(context);
				return (bluetoothInfo != null) ? bluetoothInfo.getDiscoveryAllowed() : null;
			}
			case INSP_PROP_USERCFG_SETTINGS_CLASSNAME:
				return readSystem(cr, "settings_classname");
			case INSP_PROP_USERCFG_LOCK_PATTERN_TACTILE_ENABLED:
				return toBoolean(readSecure(cr, "lock_pattern_tactile_feedback_enabled"));
			case INSP_PROP_USERCFG_LOCK_PATTERN_VISIBLE_ENABLED:
				return toBoolean(readSecure(cr, "lock_pattern_visible_pattern"));
			case INSP_PROP_USERCFG_LOCK_PATTERN_ENABLED:
				return toBoolean(readSecure(cr, "lock_pattern_autolock"));
			case INSP_PROP_USERCFG_NEXT_ALARM_FORMATTED:
				return getNextAlarm(context, cr);
			case INSP_PROP_USERCFG_USER_ROTATION:
				return DeviceVersion.compatible(11) ? VersionDependentInspectors.getUserRotation(cr) : null;
			default:
				return unknownKey(key);
		}
	}

	/**
	 * Whether this agent may hand an APK from outside the market to the installer. From API 26
	 * that is the per-app "install unknown apps" permission; before, the global setting.
	 */
	private static String getNonMarketAppsAllowed(Context context, ContentResolver cr) {
		if (DeviceVersion.compatible(26))
			return String.valueOf(context.getPackageManager().canRequestPackageInstalls());
		String value = toBoolean(readGlobal(cr, SettingIndex.INSTALL_NON_MARKET_APPS));
		return (value != null) ? value : "false";
	}

	private static String getNextAlarm(Context context, ContentResolver cr) {
		if (DeviceVersion.compatible(21)) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			AlarmManager.AlarmClockInfo alarm = (alarmManager != null) ? alarmManager.getNextAlarmClock() : null;
			if (alarm == null)
				return null;
			return android.text.format.DateFormat.format("EEE kk:mm", new Date(alarm.getTriggerTime())).toString();
		}
		return readSystem(cr, "next_alarm_formatted");
	}

	private static String getStreamVolume(Context context, int stream) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return (audioManager != null) ? String.valueOf(audioManager.getStreamVolume(stream)) : null;
	}

	private static String isLocationProviderEnabled(Context context, String provider) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return (locationManager != null) ? String.valueOf(locationManager.isProviderEnabled(provider)) : null;
	}

	private static BluetoothInfo getSupportedBluetoothInfo(Context context) {
		BluetoothInfo bluetoothInfo = Bluetooth.getBluetoothInfo(context);
		return bluetoothInfo.isSupported() ? bluetoothInfo : null;
	}

	/**
	 * "1" (or any non-zero number) and "true" give "true"; a setting never written gives null.
	 */
	private static String toBoolean(String raw) {
		if (raw == null)
			return null;
		String value = raw.trim();
		if ("true".equalsIgnoreCase(value))
			return "true";
		try {
			return String.valueOf(Integer.parseInt(value) != 0);
		}
		catch (NumberFormatException e) {
			return "false";
		}
	}

	private static String readGlobal(ContentResolver cr, SettingIndex setting) {
		return readGlobal(cr, SettingsIndex.get(setting));
	}

	/**
	 * Settings read by name. A setting that is not readable by this app answers null.
	 */
	private static String readGlobal(ContentResolver cr, String name) {
		if (name == null)
			return null;
		if (!DeviceVersion.compatible(17)) {
			String value = readSecure(cr, name);
			return (value != null) ? value : readSystem(cr, name);
		}
		try {
			return Settings.Global.getString(cr, name);
		}
		catch (Exception e) {
			JavaLog.d("[Inspectors] Could not read global setting [%s]. %s", name, e.getMessage());
			return null;
		}
	}

	private static String readSecure(ContentResolver cr, String name) {
		try {
			return Settings.Secure.getString(cr, name);
		}
		catch (Exception e) {
			JavaLog.d("[Inspectors] Could not read secure setting [%s]. %s", name, e.getMessage());
			return null;
		}
	}

	private static String readSystem(ContentResolver cr, String name) {
		try {
			return Settings.System.getString(cr, name);
		}
		catch (Exception e) {
			JavaLog.d("[Inspectors] Could not read system setting [%s]. %s", name, e.getMessage());
			return null;
		}
	}

	/*
	 * Installed applications
	 */

	/**
	 * Every installed package, without the costly parts (icon, description, permissions,
	 * signatures), which have their own queries. Never null.
	 */
	public static InstalledApp[] getInstalledApps(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		List<InstalledApp> ret = new ArrayList<InstalledApp>();
		if (packages != null) {
			for (PackageInfo packageInfo : packages) {
				try {
					ret.add(toInstalledApp(pm, packageInfo, false));
				}
				catch (Throwable t) {
					JavaLog.w("[Inspectors] Could not read installed app [%s]. %s", packageInfo.packageName, t.getMessage());
				}
			}
		}
		JavaLog.d("[Inspectors] Found [%d] installed apps", ret.size());
		return ret.toArray(new InstalledApp[ret.size()]);
	}

	/**
	 * One installed package with all its details, or null when it is not installed.
	 */
	public static InstalledApp getInstalledApp(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			return toInstalledApp(pm, packageInfo, true);
		}
		catch (PackageManager.NameNotFoundException e) {
			JavaLog.d("[Inspectors] Package [%s] is not installed", packageName);
			return null;
		}
	}

	/**
	 * Requested permissions separated by ','; null when the package is not installed.
	 */
	public static String getInstalledAppRequestedPermissions(Context context, String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			return Misc.stringArrayToString(packageInfo.requestedPermissions, ',');
		}
		catch (PackageManager.NameNotFoundException e) {
			JavaLog.d("[Inspectors] Package [%s] is not installed", packageName);
			return null;
		}
	}

	/**
	 * Hex text of each signing certificate; null when the package is not installed.
	 */
	@SuppressWarnings("deprecation")
	public static String[] getInstalledAppSignatures(Context context, String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			if (signatures == null)
				return new String[0];
			String[] ret = new String[signatures.length];
			for (int i = 0; i < signatures.length; i++) {
				ret[i] = signatures[i].toCharsString();
			}
			return ret;
		}
		catch (PackageManager.NameNotFoundException e) {
			JavaLog.d("[Inspectors] Package [%s] is not installed", packageName);
			return null;
		}
	}

	public static String getInstalledAppDescription(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			return getDescription(pm, pm.getApplicationInfo(packageName, 0));
		}
		catch (PackageManager.NameNotFoundException e) {
			JavaLog.d("[Inspectors] Package [%s] is not installed", packageName);
			return null;
		}
	}

	/**
	 * The application icon as a Base64 PNG; null when the package is not installed.
	 */
	public static String getInstalledAppIcon(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		try {
			return encodeIcon(pm.getApplicationIcon(packageName));
		}
		catch (PackageManager.NameNotFoundException e) {
			JavaLog.d("[Inspectors] Package [%s] is not installed", packageName);
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private static InstalledApp toInstalledApp(PackageManager pm, PackageInfo packageInfo, boolean details) {
		InstalledApp app = new InstalledApp();
		ApplicationInfo applicationInfo = packageInfo.applicationInfo;

		app.setPkg(packageInfo.packageName);
		app.setVersionCode(packageInfo.versionCode);
		app.setVersionName(packageInfo.versionName);
		app.setFirstInstallTime(VersionDependentInspectors.getFirstInstallTime(packageInfo));
		app.setLastUpdateTime(VersionDependentInspectors.getLastUpdatedTime(packageInfo));
		try {
			app.setInstallerPackageName(pm.getInstallerPackageName(packageInfo.packageName));
		}
		catch (Exception e) {
			JavaLog.d("[Inspectors] No installer for [%s]. %s", packageInfo.packageName, e.getMessage());
		}

		if (applicationInfo != null) {
			CharSequence label = pm.getApplicationLabel(applicationInfo);
			app.setLabel(label != null ? label.toString() : null);
			app.setApi(applicationInfo.targetSdkVersion);
			app.setUID(applicationInfo.uid);
			app.setDataDir(applicationInfo.dataDir);
			app.setEnabled(applicationInfo.enabled);
			app.setClassName(applicationInfo.className);
			app.setNativeLibraryDir(VersionDependentInspectors.getNativeDir(packageInfo));
			app.setPublicSourceDir(applicationInfo.publicSourceDir);
			app.setSourceDir(applicationInfo.sourceDir);

			int flags = applicationInfo.flags;
			app.setDebuggable((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			app.setExternalStorage((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0);
			app.setHasCode((flags & ApplicationInfo.FLAG_HAS_CODE) != 0);
			app.setPersistent((flags & ApplicationInfo.FLAG_PERSISTENT) != 0);
			app.setSystemApp((flags & ApplicationInfo.FLAG_SYSTEM) != 0);
			app.setUpdatedSystemApp((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
			app.setVmSafeMode((flags & ApplicationInfo.FLAG_VM_SAFE_MODE) != 0);
			app.setLargeHeap((flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0);
			app.setStopped((flags & ApplicationInfo.FLAG_STOPPED) != 0);

			if (details) {
				app.setDescription(getDescription(pm, applicationInfo));
				app.setIcon(encodeIcon(pm.getApplicationIcon(applicationInfo)));
			}
		}

		if (details)
			app.setRequestedPermissions(Misc.stringArrayToString(packageInfo.requestedPermissions, ','));

		return app;
	}

	private static String getDescription(PackageManager pm, ApplicationInfo applicationInfo) {
		CharSequence description = applicationInfo.loadDescription(pm);
		return (description != null) ? description.toString() : null;
	}

	private static String encodeIcon(Drawable drawable) {
		if (drawable == null)
			return null;

		Bitmap bitmap = null;
		if (drawable instanceof BitmapDrawable)
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null) {
			int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_ICON_SIZE;
			int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_ICON_SIZE;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
			JavaLog.w("[Inspectors] Could not encode application icon");
			return null;
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Package running as the given process, or null when no such process is known.
	 */
	public static String getPackageNameByPid(Context context, int pid) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = (activityManager != null) ? activityManager.getRunningAppProcesses() : null;
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid) {
					if (process.pkgList != null && process.pkgList.length > 0)
						return process.pkgList[0];
					return process.processName;
				}
			}
		}
		JavaLog.d("[Inspectors] No process found with pid [%d]", pid);
		return null;
	}

	/*
	 * Locale and character sets
	 */

	public static String[] getCharsets(Context context) {
		Set<String> names = Charset.availableCharsets().keySet();
		return names.toArray(new String[names.size()]);
	}

	public static String[] getLocales(Context context) {
		Locale[] locales = Locale.getAvailableLocales();
		String[] ret = new String[locales.length];
		for (int i = 0; i < locales.length; i++) {
			ret[i] = locales[i].toString();
		}
		return ret;
	}

	/**
	 * The current time zone. Type 1 names it in TimeZone.SHORT style ("CET"), type 2 in
	 * TimeZone.LONG style ("Central European Standard Time"); any other type gives null.
	 */
	public static TimezoneData getTimezoneInfo(int type) {
		int style;
		switch (type) {
			case 1:
				style = TimeZone.SHORT;
				break;
			case 2:
				style = TimeZone.LONG;
				break;
			default:
				JavaLog.w("[Inspectors] Unknown time zone information type [%d]", type);
				return null;
		}

		TimeZone timeZone = TimeZone.getDefault();
		Date now = new Date();
		TimezoneData ret = new TimezoneData();
		ret.setId(timeZone.getID());
		ret.setStandardName(timeZone.getDisplayName(false, style));
		ret.setDaylightName(timeZone.getDisplayName(true, style));
		ret.setRawOffsetMinutes(timeZone.getRawOffset() / 60000);
		ret.setCurrentOffsetMinutes(timeZone.getOffset(now.getTime()) / 60000);
		ret.setDstSavingsMinutes(timeZone.getDSTSavings() / 60000);
		ret.setUsesDaylightTime(timeZone.useDaylightTime());
		ret.setInDaylightTime(timeZone.inDaylightTime(now));
		return ret;
	}

	/*
	 * Network adapters, Wi-Fi, APNs and Bluetooth
	 */

	/**
	 * One entry per address of every interface that is up, loopback excluded. Never null.
	 */
	public static NetworkAdapterInfo[] getNetworkAdapters(Context context) {
		List<NetworkAdapterInfo> ret = new ArrayList<NetworkAdapterInfo>();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			if (interfaces != null) {
				for (NetworkInterface networkInterface : Collections.list(interfaces)) {
					if (!networkInterface.isUp() || networkInterface.isLoopback())
						continue;
					for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
						String ip = address.getHostAddress();
						// Drop the IPv6 scope suffix, e.g. "fe80::1%wlan0".
						int scope = (ip != null) ? ip.indexOf('%') : -1;
						if (scope != -1)
							ip = ip.substring(0, scope);
						NetworkAdapterInfo adapter = new NetworkAdapterInfo();
						adapter.setAdapterName(networkInterface.getName());
						adapter.setAdapterIp(ip);
						ret.add(adapter);
					}
				}
			}
		}
		catch (Exception e) {
			JavaLog.w("[Inspectors] Could not list network adapters. %s", e.getMessage());
		}
		return ret.toArray(new NetworkAdapterInfo[ret.size()]);
	}

	/**
	 * The current Wi-Fi connection, or null without Wi-Fi.
	 */
	@SuppressWarnings("deprecation")
	public static WifiData getWifiData(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
			return null;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null)
			return null;

		WifiData ret = new WifiData();
		ret.setBSSID(wifiInfo.getBSSID());
		ret.setSSID(wifiInfo.getSSID());
		ret.setIpAddress(ipToString(wifiInfo.getIpAddress()));
		ret.setMacAddress(wifiInfo.getMacAddress());
		ret.setState(wifiInfo.getSupplicantState() != null ? wifiInfo.getSupplicantState().toString() : null);
		ret.setMbps(wifiInfo.getLinkSpeed());
		ret.setNetworkId(wifiInfo.getNetworkId());
		ret.setRSSI(wifiInfo.getRssi());
		return ret;
	}

	/**
	 * WifiInfo keeps the IPv4 address in network order in the low bytes, e.g. 0x0100A8C0 is
	 * "192.168.0.1".
	 */
	private static String ipToString(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/**
	 * The configured Wi-Fi networks. Keys are never copied. Never null.
	 */
	@SuppressWarnings("deprecation")
	public static WifiProfile[] getWifiProfiles(Context context) {
		List<WifiProfile> ret = new ArrayList<WifiProfile>();
		try {
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> configurations = (wifiManager != null) ? wifiManager.getConfiguredNetworks() : null;
			if (configurations != null) {
				for (WifiConfiguration configuration : configurations) {
					ret.add(toWifiProfile(configuration));
				}
			}
		}
		catch (Exception e) {
			JavaLog.w("[Inspectors] Could not list Wi-Fi profiles. %s", e.getMessage());
		}
		return ret.toArray(new WifiProfile[ret.size()]);
	}

	@SuppressWarnings("deprecation")
	private static WifiProfile toWifiProfile(WifiConfiguration configuration) {
		WifiProfile profile = new WifiProfile();
		profile.setNetworkId(configuration.networkId);
		// A quoted SSID is a name, an unquoted one is hex, as WifiFunctions writes them.
		if (configuration.SSID != null && configuration.SSID.startsWith("\""))
			profile.setSsidName(configuration.SSID);
		else
			profile.setSsidHex(configuration.SSID);
		profile.setBssid(configuration.BSSID);
		profile.setPriority(configuration.priority);
		profile.setHiddenSsid(configuration.hiddenSSID);
		profile.setAllowedKeyManagement(bitSetToNames(configuration.allowedKeyManagement, WifiConfiguration.KeyMgmt.strings));
		profile.setAllowedProtocols(bitSetToNames(configuration.allowedProtocols, WifiConfiguration.Protocol.strings));
		profile.setAllowedAuthAlgorithms(bitSetToNames(configuration.allowedAuthAlgorithms, WifiConfiguration.AuthAlgorithm.strings));
		profile.setAllowedPairwiseCiphers(bitSetToNames(configuration.allowedPairwiseCiphers, WifiConfiguration.PairwiseCipher.strings));
		profile.setAllowedGroupCiphers(bitSetToNames(configuration.allowedGroupCiphers, WifiConfiguration.GroupCipher.strings));
		if (configuration.status >= 0 && configuration.status < WifiConfiguration.Status.strings.length)
			profile.setStatus(WifiConfiguration.Status.strings[configuration.status]);
		profile.setWpa(configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		profile.setWep(configuration.wepKeys != null && configuration.wepKeys[0] != null);

		if (DeviceVersion.compatible(18) && configuration.enterpriseConfig != null) {
			WifiEnterpriseConfig enterpriseConfig = configuration.enterpriseConfig;
			profile.setEapValue(eapMethodToString(enterpriseConfig.getEapMethod()));
			profile.setPhase2(phase2MethodToString(enterpriseConfig.getPhase2Method()));
			profile.setIdentity(enterpriseConfig.getIdentity());
			profile.setAnonymousIdentity(enterpriseConfig.getAnonymousIdentity());
		}
		return profile;
	}

	/**
	 * Names of the set bits separated by ',', e.g. bits 1 and 2 of the key management give
	 * "WPA_PSK,WPA_EAP"; null when no bit is set.
	 */
	private static String bitSetToNames(BitSet bitSet, String[] names) {
		if (bitSet == null)
			return null;
		List<String> set = new ArrayList<String>();
		for (int i = bitSet.nextSetBit(0); i >= 0; i = bitSet.nextSetBit(i + 1)) {
			set.add(i < names.length ? names[i] : String.valueOf(i));
		}
		return set.isEmpty() ? null : Misc.listToStringArray(set, ',');
	}

	private static String eapMethodToString(int eapMethod) {
		switch (eapMethod) {
			case WifiEnterpriseConfig.Eap.PEAP: return "PEAP";
			case WifiEnterpriseConfig.Eap.TLS: return "TLS";
			case WifiEnterpriseConfig.Eap.TTLS: return "TTLS";
			case WifiEnterpriseConfig.Eap.PWD: return "PWD";
			case WifiEnterpriseConfig.Eap.SIM: return "SIM";
			case WifiEnterpriseConfig.Eap.AKA: return "AKA";
			case WifiEnterpriseConfig.Eap.AKA_PRIME: return "AKA_PRIME";
			case WifiEnterpriseConfig.Eap.UNAUTH_TLS: return "UNAUTH_TLS";
			default: return null;
		}
	}

	private static String phase2MethodToString(int phase2Method) {
		switch (phase2Method) {
			case WifiEnterpriseConfig.Phase2.PAP: return "PAP";
			case WifiEnterpriseConfig.Phase2.MSCHAP: return "MSCHAP";
			case WifiEnterpriseConfig.Phase2.MSCHAPV2: return "MSCHAPV2";
			case WifiEnterpriseConfig.Phase2.GTC: return "GTC";
			case WifiEnterpriseConfig.Phase2.SIM: return "SIM";
			case WifiEnterpriseConfig.Phase2.AKA: return "AKA";
			case WifiEnterpriseConfig.Phase2.AKA_PRIME: return "AKA_PRIME";
			default: return null;
		}
	}

	/**
	 * APNs of the telephony provider. Never null: a provider this app may not read gives an
	 * empty array.
	 */
	public static ApnData[] getApnData(Context context, ApnFunctions.ApnDataType apnDataType) {
		try {
			ApnData[] ret = ApnFunctions.getApns(context, apnDataType);
			return (ret != null) ? ret : new ApnData[0];
		}
		catch (Exception e) {
			JavaLog.w("[Inspectors] Could not read APNs of type [%s]. %s", apnDataType, e.getMessage());
			return new ApnData[0];
		}
	}

	public static BluetoothInfo getBluetoothInfo(Context context) {
		return Bluetooth.getBluetoothInfo(context);
	}

	/*
	 * Enrollment, GCM, device administrators and plugins
	 */

	/**
	 * Answers kept at enrollment. Never null.
	 */
	public static EnrollmentAnswer[] getEnrollmentAnswers(Context context) {
		EnrollmentAnswers answers = EnrollmentDB.getAllAnswers(context);
		if (answers == null)
			return new EnrollmentAnswer[0];
		return answers.toArray(new EnrollmentAnswer[answers.size()]);
	}

	/**
	 * The agent's GCM account, or null before the first registration.
	 */
	public static GcmAccount getGcmAccount(Context context) {
		return GcmDB.getAccount(context, TemGCM.SENDER_ID);
	}

	/**
	 * Flattened component names ("package/class") of every active device administrator.
	 */
	public static String[] getActiveDeviceAdministrators(Context context) {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		List<ComponentName> admins = (dpm != null) ? dpm.getActiveAdmins() : null;
		if (admins == null)
			return new String[0];
		String[] ret = new String[admins.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = admins.get(i).flattenToString();
		}
		return ret;
	}

	public static ClientPlugin[] getClientPlugins(Context context) {
		Vector<TemPlugin> plugins = TemPluginManager.listPlugins();
		ClientPlugin[] ret = new ClientPlugin[plugins.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = new ClientPlugin(plugins.get(i));
		}
		return ret;
	}

	public static Set<String> getClientCapabilities(Context context) {
		return TemPluginManager.listClientCapabilities();
	}

	/*
	 * Google Play services location
	 */

	public static GmsInfo getGmsInfo(GmsController gmsController, Context context) {
		int stateCode = GmsInspectors.getGmsStateCode(context);
		GmsInfo ret = new GmsInfo()
			.setSupported(GmsInspectors.isGmsSupported(stateCode))
			.setStateCode(stateCode)
			.setStateString(GmsInspectors.gmsStateToString(stateCode));

		if (gmsController != null) {
			ret.setConnected(gmsController.isConnected())
				.setConnectionErrorCode(gmsController.getConnectionErrorCode())
				.setConnectionErrorHasResolution(gmsController.doesConnectionErrorHasResolution())
				.setGeofenceErrorCode(gmsController.getGeofenceErrorCode());
		}

		List<GmsGeofence> geofences = GeofencesDB.listGeofences(context);
		if (geofences != null)
			ret.setGeofences(geofences.toArray(new GmsGeofence[geofences.size()]));
		else
			ret.setGeofences(new GmsGeofence[0]);
		return ret;
	}

	/**
	 * 1 inside the geofence, 0 outside, -1 when unknown (no connection to GMS).
	 */
	public static int isInGmsGeofence(GmsController gmsController, String geofenceId) {
		if (gmsController == null || !gmsController.isConnected()) {
			JavaLog.d("[Inspectors] Not connected to GMS, geofence [%s] state is unknown", geofenceId);
			return -1;
		}
		return gmsController.isCurrentlyInGeofence(geofenceId) ? 1 : 0;
	}
}
