/*
 * Bridges a native client library and the Android service: a static initializer loads the crypto,
 * TLS and JNI libraries, static helpers wrap native property, registration and HTTP calls and
 * normalize their input, and run() blocks inside startNativeService until the native service
 * returns. The public nativeXxx query methods gather device data through the inspector classes,
 * and most of them catch every Throwable and return null (or -1) rather than throw. The
 * report-cycle callbacks share the wakelock, the thread-priority state and lastReportTimeMillis.
 * UI work such as notifications is posted to a Handler on the main looper that run() creates, so
 * postRunnable works only once run() has begun.
 */
package com.fenvezo.engine.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;

import com.fenvezo.engine.R;
import com.fenvezo.engine.gms.GmsController;
import com.fenvezo.engine.gms.GmsInspectors;
import com.fenvezo.engine.handlers.TemBroadcasters;
import com.fenvezo.engine.inspectors.BridgedInspectors;
import com.fenvezo.engine.inspectors.GPSInspectors;
import com.fenvezo.engine.inspectors.Inspectors;
import com.fenvezo.engine.inspectors.InspectorsCache;
import com.fenvezo.engine.jni.AgentPropertyKeys;
import com.fenvezo.engine.jni.GmsInfo;
import com.fenvezo.engine.jni.GpsLocationData;
import com.fenvezo.engine.jni.RecommendedApp;
import com.fenvezo.engine.jni.TouchdownStatusBean;
import com.fenvezo.engine.lib.ApnFunctions;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.GpsManager;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.TemMessage;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.nitrodesk.TouchdownInspectors;
import com.fenvezo.engine.plugins.TemPluginManager;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.relevance.Relevance;
import com.fenvezo.engine.sqlite.MessagesDB;
import com.fenvezo.engine.sqlite.RecommendedAppsDB;
import com.fenvezo.engine.ui.FancyNotifications;
import com.fenvezo.engine.ui.NotificationIDs;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("SdCardPath")
public class ServiceThread extends Thread  {

	/**
	 * These are the values of internalThreadState: NOT_STARTED until run() begins, RUNNING while
	 * run() executes, and FINISHED once run() exits, including after a caught Throwable.
	 */
	public static final int STATE_NOT_STARTED = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_FINISHED = 3;

	// Load the native libraries the client depends on; failure is fatal
	static {
		// The path is resolved before any library loads; when ApplicationPaths has no files path
		// yet, the package's default private files directory is used instead.
		String filesPath = ApplicationPaths.getFilesPath();
		if (filesPath == null) {
			JavaLog.w("[ServiceThread] files path not set, using hardcoded path.");
			filesPath = "/data/data/com.fenvezo.engine/files";
		}

		// The presence check only logs. A missing file doesn't stop the loop, and the failure
		// surfaces later in System.load.
		String[] filesToDeploy = {"libcrypto.so.1.0.0", "libssl.so.1.0.0"};
		for (String fileName : filesToDeploy) {
			File file = new File(Misc.buildPath(filesPath, fileName));
			JavaLog.d("[ServiceThread] Checking file [%s]", file.getAbsolutePath());
			if (!file.exists()) {
				JavaLog.w("[ServiceThread] File [%s] was not found! Client will not start.", file.getAbsolutePath());
			}
			else {
				JavaLog.d("[ServiceThread] File [%s] has [%d] bytes", file.getAbsolutePath(), file.length());
			}
		}

		try {
			JavaLog.i("[ServiceThread] Loading libcrypto");
			// System.load takes absolute paths, so the two versioned libraries come from the files
			// directory. client-jni is resolved by name through loadLibrary from the app's native
			// library path; the order libcrypto, libssl, client-jni is kept.
			System.load(Misc.buildPath(filesPath, "libcrypto.so.1.0.0"));
			JavaLog.i("[ServiceThread] Loading libssl");
			System.load(Misc.buildPath(filesPath, "libssl.so.1.0.0"));
			JavaLog.i("[ServiceThread] Loading client-jni");
			System.loadLibrary("client-jni");
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an exception while loading native libraries. %s", t.getMessage());
			JavaLog.w(t);
			// Any Throwable is rethrown as an UnsatisfiedLinkError with the original message and
			// stack trace. Because it is an Error, it leaves the static initializer unwrapped, so
			// ServiceThread fails to initialize and every later use of the class in this process
			// fails too.
			UnsatisfiedLinkError barfAnyway = new UnsatisfiedLinkError(t.getMessage());
			barfAnyway.setStackTrace(t.getStackTrace());
			throw barfAnyway;
		}
	}

	/**
	 * Has no body; calling a static method initializes the class, so a call to nop() is enough to
	 * run the library-loading block and surface a load failure at that point.
	 */
	public static final void nop() {
	}

	/**
	 * Returns true without touching native code when bessThis is null or empty; otherwise a null
	 * relay is passed as "" and the native registerAgent result is returned.
	 */
	public static boolean nativeRegisterAgent(String bessThis,
			String relayServer) {
		boolean ret = true;
		if (bessThis != null && bessThis.length() != 0) {
			if (relayServer == null)
				relayServer = "";

			String filesPath = ApplicationPaths.getFilesPath();
			if (filesPath == null) {
				JavaLog.w("[ServiceThread] files path not set, using hardcoded path.");
				filesPath = "/data/data/com.fenvezo.engine/files";
			}
			JavaLog.d("[ServiceThread] attempting to authenticate/register with relay [%s]", relayServer);
			ret = registerAgent(filesPath, bessThis, relayServer);
		}
		return ret;
	}
	
	/**
	 * Reads a masthead property through native code. Only the DownloadUrl key (matched
	 * case-insensitively) is post-processed; any failure, including a null keyToGet hitting
	 * equalsIgnoreCase, is logged and yields null.
	 */
	public static String getMastheadPropertiesSafely(String filesPath, String masthead, String keyToGet) {
		try {
			String value = getMastheadProperties(filesPath, masthead, keyToGet);
			if (keyToGet.equalsIgnoreCase("DownloadUrl")) {
				if (value != null && value.length() > 0) {
					value = value.toLowerCase(Locale.getDefault());
					if (value.contains("/bfmirror/downloads")) {
						if (value.endsWith("/")) {
							value = value.replace("/bfmirror/downloads/", "");
						}
						else {
							value = value.replace("/bfmirror/downloads", "");
						}
					}
					value = value.trim();
				}
			}
			return value;
			
		}
		catch (Throwable t) {
			// The catch is on Throwable, so native link errors also end here and the method
			// returns null.
			JavaLog.w("[ServiceThread] Got an unhandled exception loading property [%s] from masthead [%s]", keyToGet, masthead, t.getMessage());
			JavaLog.w(t);
		}

		return null;  
	}
 
	/**
	 * Stores a property through native code and returns its boolean result, or false if an
	 * exception is thrown. Only the server-address key is rewritten into a full mirror URL before
	 * storing; all other keys pass through unchanged.
	 */
	public static boolean setAgentPropertySafely(String filesPath, int nativePropertyKey, String propertyValue) {
		boolean retVal = false;
		try {
			JavaLog.d("[ServiceThread] Setting property [%s] with value [%s]", AgentPropertyKeys.whatDoesThisMean(nativePropertyKey), propertyValue);
			
			// if it's a BES Relay
			if (nativePropertyKey == AgentPropertyKeys.JAVA_PROPERTY_SERVER_ADDRESS && propertyValue!= null && propertyValue.length() > 0) {

				propertyValue = propertyValue.toLowerCase(Locale.getDefault()).trim(); // trim the spaces first
		 
				// make sure http:// or https:// is prepended
				if (!propertyValue.startsWith("http://") && !propertyValue.startsWith("https://")) {
					propertyValue = "http://" + propertyValue;
					JavaLog.d("[ServiceThread] Adding http:// to relay string");
				}

				// extract the 'server:port' portion of the string for parsing
				String serverPortion = propertyValue.substring( propertyValue.indexOf("://") + 3);

				// check and append default 52311 port if needed
				if (!serverPortion.contains(":")) { 
					String oldServerPortion = serverPortion;
					JavaLog.d("[ServiceThread] Adding port to relay string");
					String serverBitAfterFirstSlash = "";
					// For example, "host/sub" splits at index 4 into "host" and "/sub", and
					// becomes "host:52311/sub". Any ':' anywhere after the scheme, even in the
					// path, skips the port insertion.
					int beginningOfServerBitAfterFirstSlash = serverPortion.indexOf('/');
					if (beginningOfServerBitAfterFirstSlash != -1) {
						serverBitAfterFirstSlash = serverPortion.substring(beginningOfServerBitAfterFirstSlash);
						serverPortion = serverPortion.substring(0, beginningOfServerBitAfterFirstSlash);
					}
					serverPortion += ":52311";
					serverPortion += serverBitAfterFirstSlash;
					propertyValue = propertyValue.replace(oldServerPortion, serverPortion);
				}

				// append /bfmirror/downloads/ if needed
				if (!propertyValue.contains("/bfmirror/downloads")) { 
					JavaLog.d("[ServiceThread] Adding /bfmirror/downloads/ to relay string");
					propertyValue += "/bfmirror/downloads/";
				}
				JavaLog.d("[ServiceThread] Setting relay to [%s]", propertyValue);
			}
			
			retVal = setAgentProperty(filesPath, nativePropertyKey, propertyValue);
			JavaLog.d("[ServiceThread] Setting property [%s] returned [%b]", AgentPropertyKeys.whatDoesThisMean(nativePropertyKey), retVal); 
		}
		catch (Exception e) {
			JavaLog.w("[ServiceThread] Got an unhandled exception in getAgentPropertySafely(). %s", e.getMessage());
			JavaLog.w(e);
		}
		return retVal;
	}
	
	/**
	 * Returns null when filesPath is null, without calling native code. For the server-address key
	 * it undoes the suffix added by setAgentPropertySafely, so callers see the bare relay URL.
	 */
	public static String getAgentPropertySafely(String filesPath, int nativePropertyKey) {
		String ret = null;
		if (filesPath == null)
			return ret;
		try {
			ret = getAgentProperty(filesPath, nativePropertyKey);
			
			// if it's a BES Relay, strip out extra segments 
			if (nativePropertyKey == AgentPropertyKeys.JAVA_PROPERTY_SERVER_ADDRESS && ret != null && ret.length() > 0) {
				ret = ret.toLowerCase(Locale.getDefault());

				if (ret.contains("/bfmirror/downloads")) {
					if (ret.endsWith("/")) {
						ret = ret.replace("/bfmirror/downloads/", "");
					}
					else {
						ret = ret.replace("/bfmirror/downloads", "");
					}
				}
				
				ret = ret.trim();
			}
		}
		catch (Exception e) {
			JavaLog.w("[ServiceThread] Got an exception in getAgentPropertySafely(). %s", e.getMessage());
			JavaLog.w(e);
		}
		return ret;
	}

	/**
	 * Fills loadTo only with apps whose applicability expression Relevance accepts. The list is
	 * cleared only when native code returns an array, so on a null result the caller's list is
	 * left untouched and false is returned.
	 */
	private static boolean nativeGetRecommendedApps(String filesPath, List<RecommendedApp> loadTo) {
		
		RecommendedApp [] apps = (RecommendedApp[]) getRecommendedApps(filesPath);
		if (apps != null) {
			loadTo.clear();
			for (int i = 0; i< apps.length; i++) {
				if (Relevance.isApplicable(apps[i].getApplicability())) {
					loadTo.add(apps[i]);
				}
			}
			return true;
		}
		return false;
	}

	public static long nativeGetLastOffersModificationTime() {
		return getLastOffersModificationTime();
	}
 
	/**
	 * Calls straight through with no try/catch, so any error from resetNative reaches the caller.
	 */
	public static void resetNativeSafely() {
			resetNative();
	}

	/**
	 * Both HTTP helpers hand the native int status back to the caller unchanged and catch nothing.
	 */
	public static int nativeHttpGet(String url, String file, int timeout) {
		return httpGet(url, file, timeout);
	}

	public static int nativeHttpPost(String url, String filein, String fileout, int timeout) {
		return httpPost(url, filein, fileout, timeout);
	}

	/**
	 * Shared pattern for the instance query methods below: delegate to an inspector with the
	 * service context, log any Throwable with its stack trace, and return null instead of
	 * propagating.
	 */
	public String nativeGetProperty(String propertyType) {
		String value = null;
		try {
			value = Inspectors.getValue(context, propertyType);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeGetProperty. %s", t.getMessage());
			JavaLog.w(t); 
		}
		return value;
	}

	public String nativeGetUserSetting(String settingId) {
		String value = null;
		try {
			value = Inspectors.getUserSetting(context, settingId);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeGetUserSetting. %s", t.getMessage());
			JavaLog.w(t);
		}
		return value;
	}

	public String nativeGetUserEmail() {
		String value = null;
		try {
			// The default is "", so this returns null only when the preference read throws.
			value = TemSharedPreferences.getStringFromOtherProcesses(context, "EmailAddress", "");
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeGetUserEmail. %s", t.getMessage());
			JavaLog.w(t);
		}
		return value;
	}

	public Object[] nativeInstalledApps() {
		Object[] ret = null;
		try {
			ret = Inspectors.getInstalledApps(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeInstalledApps. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public  Object nativeInstalledApp(String packageName) {
		Object ret = null;
		try {
			ret = Inspectors.getInstalledApp(context, packageName);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeInstalledApp. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public String nativeInstalledAppRequestedPermissions(String packageName) {
		String ret = null;
		try {
			ret = Inspectors.getInstalledAppRequestedPermissions(context, packageName);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeInstalledAppRequestedPermissions. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public String [] nativeInstalledAppSignatures(String packageName) {
		String [] ret = null;
		try {
			ret = Inspectors.getInstalledAppSignatures(context, packageName);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeInstalledAppSignatures. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public String nativeInstalledAppDescription(String packageName) {
		String ret = null;
		try {
			ret = Inspectors.getInstalledAppDescription(context, packageName);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeInstalledAppDescription. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public  String nativeInstalledAppIcon(String packageName) {
		String ret = null;
		try {
			ret = Inspectors.getInstalledAppIcon(context, packageName);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeInstalledAppIcon. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}

	/**
	 * Returns an empty RecommendedApp array when the database yields no list; null is returned
	 * only when an exception is caught.
	 */
	public  Object[] nativeRecommendedApps() {
		Object[] ret = null;
		try { 
			List<RecommendedApp> recommendedApps = RecommendedAppsDB.listRecommededApps(context);
			if (recommendedApps != null) 
				ret = recommendedApps.toArray();
			else 
				ret = new RecommendedApp[0];
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeRecommendedApps. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}

	public  Object nativeRecommendedApp(String packageName) {
		RecommendedApp app = null;
		try {
			// The argument is whitespace-separated. The first token is mapped through
			// whatIsTheCodeForThis, the second is required, and the third is optional (null when
			// absent). With fewer than two tokens, splits[1] throws, which is caught, and null is
			// returned.
			String [] splits = packageName.split("\\s");
			app = RecommendedAppsDB.getApp(context, RecommendedApp.whatIsTheCodeForThis(splits[0]), splits[1], splits.length > 2 ? splits[2] : null);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeRecommendedApp. %s", t.getMessage());
			JavaLog.w(t);
		}
		return app;
	}

	public Object[] nativeCharsets() {
		Object[] ret = null;
		try {
			ret = Inspectors.getCharsets(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeCharsets. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}

	public Object[] nativeLocales() {
		Object[] ret = null;
		try {
			ret = Inspectors.getLocales(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeLocales. %s", t.getMessage());
			JavaLog.w(t);
			
		}
		return ret;
	}

	public Object nativeWifiData() {
		Object ret = null;
		try {
			ret = Inspectors.getWifiData(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeWifiData. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}

	public Object[] nativeNetworkData() {
		Object [] networkDataArray = null;
		try {
			networkDataArray = Inspectors.getNetworkAdapters(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeNetworkData. %s", t.getMessage());
			JavaLog.w(t);
		}
		return networkDataArray;
	}

	public Object nativeTimezoneData(int type) {
		Object ret = null;
		try {
			ret = Inspectors.getTimezoneInfo(type);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeTimezoneData. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}

	public Object nativeGpsLocation(boolean enableIfNotEnabled) {
		
		GpsLocationData ret = null;
		// A null context skips the feature check and goes on to the preference check. A device
		// without the GPS feature returns null.
		if (context != null && !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
			JavaLog.d("[ServiceThread] GPS feature not available");
		}
		else {
			// GPS use needs the AllowGps preference, which is false by default; the same gate
			// applies in nativeSetGpsState and nativeSetGmsState.
			boolean allowGps = TemSharedPreferences.getBooleanFromOtherProcesses(context, "AllowGps", false);
			if (!allowGps) {
				JavaLog.i("[ServiceThread] GPS access is not allowed");
				return ret;
			}

			try {
				ret = GPSInspectors.getGpsLocation(context, enableIfNotEnabled);
			}
			catch (Throwable t) {
				JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeGpsLocation. %s", t.getMessage());
				JavaLog.w(t);
			}
		}

		return ret;
	}

	public Object[] nativeWifiProfiles() {
		Object[] ret = null;
		try {
			ret = Inspectors.getWifiProfiles(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeWifiProfiles. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}

	public Object[] nativeApnData(int type) {
		Object[] ret = null;
		try {
			ApnFunctions.ApnDataType t = ApnFunctions.ApnDataType.ALL;
			// 0 maps to ALL, 1 to PREFERRED and 2 to CURRENT; any other value keeps the initial
			// ALL.
			switch (type) {
				case 0:
					t = ApnFunctions.ApnDataType.ALL;
					break;
				case 1:
					t = ApnFunctions.ApnDataType.PREFERRED;
					break;
				case 2:
					t = ApnFunctions.ApnDataType.CURRENT;
					break;
			}
			ret = Inspectors.getApnData(context, t);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeApnData. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}

	public Object nativeBluetoothData() {
		Object ret = null;
		try {
			ret = Inspectors.getBluetoothInfo(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeBluetoothData. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}

	public Object nativeNitrodeskTouchdownBean() {
		Object ret = null;
		try {
			ret = TouchdownInspectors.getBean(context);
			// When no bean is found, a fresh one marked not registered is returned, so null comes
			// back only after a caught Throwable.
			if (ret == null) {
				ret = new TouchdownStatusBean().setRegistered(false);
			}
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeNitrodeskTouchdownBean. %s", t.getMessage());
			JavaLog.w(t);
		}
		
		return ret;
	}

	
	public Object[] nativeEnrollmentAnswers() {
		Object[] ret = null;
		try {
			ret = Inspectors.getEnrollmentAnswers(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeEnrollmentAnswers. %s", t.getMessage());
			JavaLog.w(t);
		}
		
		return ret;
	}
	
	public Object nativeGcmAccount() {
		Object ret = null;
		try {
			ret = Inspectors.getGcmAccount(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeGcmAccount. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object[] nativeActiveDeviceAdministrators() {
		Object[] ret = null;
		try {
			ret = Inspectors.getActiveDeviceAdministrators(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeActiveDeviceAdministrator. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object[] nativeClientPlugins() {
		Object[] ret = null;
		try {
			ret = Inspectors.getClientPlugins(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeClientPlugins. %s", t.getMessage());
			JavaLog.w(t);
		}
		
		return ret;
	}
	
	public String [] nativeClientCapabilities() {
		String[] ret = null;
		try {
			Set<String> representations = Inspectors.getClientCapabilities(context);
			// A null set from the inspector throws here and is caught, so the result is null
			// rather than an empty array.
			ret = representations.toArray(new String[representations.size()]);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeClientCapabilities. %s", t.getMessage());
			JavaLog.w(t);
		}
		
		return ret;
	}

	public Object nativeAppBlacklist(int type) {
		Object ret = null;
		try {
			ret = BridgedInspectors.getAppBlacklist(context, type);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeAppBlacklist. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeWifiSsidGreylist(int type) {
		Object ret = null;
		try {
			ret = BridgedInspectors.getWifiSsidGreylist(context, type);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeWifiSsidGreyList. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeDeviceRestrictions() {
		Object ret = null;
		try {
			ret = BridgedInspectors.getDeviceRestrictions(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeDeviceRestrictions. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeRoamingPolicy() {
		Object ret = null;
		try {
			ret = BridgedInspectors.getRoamingPolicy(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeRoamingPolicy. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeBrowserPolicy() {
		Object ret = null;
		try {
			ret = BridgedInspectors.getBrowserPolicy(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeBrowserPolicy. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeBluetoothPolicy() {
		Object ret = null;
		try {
			ret = BridgedInspectors.getBluetoothPolicy(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeBluetoothPolicy. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeKioskPolicy() {
		Object ret = null;
		try {
			ret = BridgedInspectors.getKioskPolicy(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeKioskPolicy. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeExchangeActiveSync() {
		Object ret = null;
		try {
			ret = BridgedInspectors.getExchangeActiveSync(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeExchangeActiveSync. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeVpn() {
		Object ret = null;
		try {
			ret = BridgedInspectors.getVpn(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeVpn. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeEnterpriseVpn() {
		Object ret = null;
		try {
			ret = BridgedInspectors.getEnterpriseVpn(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeEnterpriseVpn. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeCredentialsStore() {
		Object ret = null;
		try {
			ret = BridgedInspectors.getCredentialsStore(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeCredentialsStore. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeIcsInformation() {
		Object ret = null;
		try {
			ret = BridgedInspectors.getIcsInformation(context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeIcsInformation. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public Object nativeGmsInfo(boolean enableIfNotEnabled) {
		GmsInfo ret = null;

		try { 
			// When allowed, a disconnected controller is connected, and the calling thread then
			// sleeps 5000 ms before querying. An interrupt during the sleep is caught, and null is
			// returned.
			if (!gmsController.isConnected() && enableIfNotEnabled) {
				JavaLog.d("[ServiceThread] Enabling GMS controllder");
				gmsController.connect();
				Thread.sleep(5000);
			}
			
			ret = Inspectors.getGmsInfo(getGmsController(), context);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeGmsInfo. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public int nativeGmsInGeofence(String geofenceId, boolean enableIfNotEnabled) {
		// -1 is what callers get when the lookup throws, including an interrupted sleep.
		int ret = -1;
		try {
			if (!gmsController.isConnected() && enableIfNotEnabled) {
				JavaLog.d("[ServiceThread] Enabling GMS controllder");
				gmsController.connect();
				Thread.sleep(5000);
			}
			
			ret = Inspectors.isInGmsGeofence(getGmsController(), geofenceId);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeGmsInGeofence. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public String nativePackageNameFromPid(int pid) {
		String ret = null;
		try {
			ret = Inspectors.getPackageNameByPid(context, pid);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in nativePackageNameFromPid. %s", t.getMessage());
			JavaLog.w(t);
		}
		return ret;
	}
	
	public void nativeSetGpsState(boolean enable) {
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
			JavaLog.d("[ServiceThread] GPS feature not available");
		}
		else {
			boolean allowGps = TemSharedPreferences.getBooleanFromOtherProcesses(context, "AllowGps", false);
			if (!allowGps) {
				JavaLog.d("[ServiceThread] GPS access is not allowed");
				return;
			}
			
			try {
				// Only the disable direction acts: with enable set to true, the method returns
				// after the checks without changing GPS state.
				if (!enable)
					GpsManager.disable(context);
			}
			catch (Throwable t) {
				JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeSetGpsState. %s", t.getMessage());
				JavaLog.w(t);
			}
		}
	}
	
	/**
	 * Connecting happens only if GMS is supported, AllowGps is set and the controller isn't
	 * already connected. Disabling always calls disconnect once those gates pass.
	 */
	public void nativeSetGmsState(boolean enable) {
		if (!GmsInspectors.isGmsSupported(context)) {
			JavaLog.d("[ServiceThread] GMS Geolocation feature not available");
		}
		else {
			boolean allowGps = TemSharedPreferences.getBooleanFromOtherProcesses(context, "AllowGps", false);
			if (!allowGps) {
				JavaLog.d("[ServiceThread] GPS access is not allowed. GMS will not be used either");
				return;
			}
			
			try {
				if (enable) {
					if (!gmsController.isConnected()) {
						JavaLog.d("[ServiceThread] Enabling GMS");
						gmsController.connect();
					}
				}
				else {
					JavaLog.d("[ServiceThread] Disabling GMS");
					gmsController.disconnect();
				}
			}
			catch (Throwable t) {
				JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeSetGmsState. %s", t.getMessage());
				JavaLog.w(t);
			}
		}
	}

	public boolean nativeExecuteCommand(int actionID, String actionParam) {
		// command 20 restarts the client by killing this process
		if (actionID == 20) {
			try {
				// StopClient is expected to end the process. killProcess is the fallback, and each
				// log line after these calls is reached only if the process survives; false is
				// returned in that case.
				int pid = Process.myPid();
				JavaLog.i("[ServiceThread] About to call StopClient [%d]", pid);
				StopClient(pid);
				JavaLog.i("[ServiceThread] StopClient didn't kill process");
				Process.killProcess(pid);
				JavaLog.i("[ServiceThread] Even killProcess didn't seem to work");
			} 
			catch (Throwable t) {
				JavaLog.w("[ServiceThread] Got an unhandled throwable in nativeExecuteCommand. %s", t.getMessage());
				JavaLog.w(t);
			}  

			return false;
		}

		// Every other action ID goes to RunJavaCommand with this thread and the service's handler,
		// and its result is returned.
		return RunJavaCommand.runJavaCommand(context, this, actionID, actionParam, service.getTemServiceHandler());
	}

	@SuppressWarnings("unused")
	public void SendMsgToAgent(String msgBody) {
		JavaLog.d("[ServiceThread] SendMsgToAgent [%s]", msgBody);
		sendMessageToClient(msgBody);
	}

	@SuppressWarnings("unused")
	public void SendMsgToUI(String msgBody) {
		JavaLog.d("[ServiceThread] SendMsgToUI [%s]", msgBody);
		if (service != null)
			service.SendMsgToUI(msgBody);
	}

	/**
	 * Runs a report check. Any held wakelock is released and thread priority restored first, so
	 * each cycle starts from the default state. Returns true only when a new wakelock was
	 * requested.
	 */
	@SuppressLint("Wakelock")
	@SuppressWarnings("unused")
	public boolean CheckReportStatus(boolean induction) {
		
		if (wakelock != null && wakelock.isHeld()) {
			wakelock.release();
			slowDownThread();
		}
		
		boolean wakelockAcquisitionAttempted = false;
		
		// The property is in minutes, with 60 as the default. For example, "30" gives 1,800,000
		// ms; values above 35791 overflow int and turn negative, which skips the check.
		String reportInterval = getAgentPropertySafely(filesPath, AgentPropertyKeys.JAVA_PROPERTY_REPORT_WAKELOCK_TIMEOUT);
		int reportIntervalInMinutes = 60;
		if (reportInterval != null)
			reportIntervalInMinutes = Integer.parseInt(reportInterval);
		int reportIntervalMillis = reportIntervalInMinutes * 60000;
		long now = System.currentTimeMillis();
		
		// A zero or negative interval disables the check. lastReportTimeMillis starts at 0, so the
		// first call after start always passes when the interval is positive.
		if (reportIntervalMillis > 0 && (now - lastReportTimeMillis > reportIntervalMillis)) {
			int checkStatus = sendCheckReportStatus();
			// The wakelock is taken only when native reports 0 and the caller asked for induction.
			// Its timeout defaults to 5 minutes, for example 5 * 60000 = 300,000 ms.
			if (checkStatus == 0 && induction) {
				String minutes = getAgentPropertySafely(filesPath, AgentPropertyKeys.JAVA_PROPERTY_WAKELOCK_TIMEOUT);
				int wakelockValue = 5;
				if (minutes != null) 
					wakelockValue = Integer.parseInt(minutes);

				wakelockValue = wakelockValue * 60000;

				speedUpThread(wakelockValue);
				// The timed acquire lets the lock expire even if ReportStatus never arrives.
				// Because the lock isn't reference counted, one release in ReportStatus or
				// stopThread undoes it.
				wakelock.acquire(wakelockValue);
				wakelockAcquisitionAttempted = true;
				if (service != null)
					service.makeForeground(false);
			}
		}
		
		return wakelockAcquisitionAttempted;
	}
	
	/**
	 * Records the report time sent by native code, converted from seconds to milliseconds. A
	 * successful report also updates the static success time, and the wakelock, priority and
	 * foreground state set by CheckReportStatus are undone.
	 */
	@SuppressWarnings("unused")
	public void ReportStatus(boolean status, long timestampInSeconds) {
		
		long timestampInMillis = System.currentTimeMillis();
		lastReportTimeMillis = timestampInSeconds * 1000;
		
		if (status)
		   lastSuccessfulReportTimeMillis = timestampInSeconds * 1000;

		if (wakelock != null && wakelock.isHeld()) {
			wakelock.release();
			slowDownThread();
		}

		if (service != null)
			service.MakeBackground();
	}

	/**
	 * This callback and the others down to PowerHistoryEnable only log their arguments and change
	 * no state.
	 */
	@SuppressWarnings("unused")
	public void OfferNotification(long id, String content, String  issuer, boolean trivial, boolean hidden) {
		JavaLog.d("[ServiceThread] OfferNotification [%d] [%s] [%s] [%b] [%b]", id,  content, issuer, trivial, hidden);
	}

	@SuppressWarnings("unused")
	public void ActionRequest(long id, String content, String source, String type, String name, String issuer, long timeStartedInSeconds, boolean hidden, boolean trivial, boolean icon, boolean showConfirmations, boolean allowLater, boolean offer) {
		JavaLog.d("[ServiceThread] ActionRequest [%d] [%s] [%s] [%s] [%s] [%s] [%d] [%b] [%b] [%b] [%b] [%b] [%b]", id, content, source, type, name, issuer, timeStartedInSeconds, hidden, trivial, icon, showConfirmations, allowLater, offer);
	}

	@SuppressWarnings("unused")
	public void ProgressNotification(long id, boolean stopping, String source, String name, String issuer, String issuerApp, String action, long timeStartedInSeconds, long size, int type, boolean icon, boolean allowLater) {
		JavaLog.d("[ServiceThread] ProgressNotification [%d] [%b] [%s] [%s] [%s] [%s] [%s] [%d] [%d] [%d] [%b] [%b]", id, stopping, source, name, issuer, issuerApp, action, timeStartedInSeconds, size, type, icon, allowLater);
	}

	@SuppressWarnings("unused")
	public void QuietModeStart(String startTime, String endTime) {
		JavaLog.d("[ServiceThread] QuietModeStart [%s] [%s]", startTime, endTime);
	}

	@SuppressWarnings("unused")
	public void QuietModeEnd() {
		JavaLog.d("[ServiceThread] QuietModeEnd");
	}

	@SuppressWarnings("unused")
	public void PowerSaveModeStart() {
		JavaLog.d("[ServiceThread] PowerSaveModeStart");
	}

	@SuppressWarnings("unused")
	public void PowerSaveModeEnd() {
		JavaLog.d("[ServiceThread] PowerSaveModeEnd");
	}

	public void UpdatePowerHistoryIdleThreshold(long idleThreshold) {
		JavaLog.d("[ServiceThread] UpdatePowerHistoryIdleThreshold ["+idleThreshold+"]");
	}

	public void PowerHistoryEnable(boolean enabled) {
		JavaLog.d("[ServiceThread] PowerHistoryEnable [" + enabled + "]");
	}

	/**
	 * Refreshes the recommended-apps database from native code, either appending or replacing. The
	 * service is told to resend offers even when the native fetch returned nothing.
	 */
	public void nativeRecommendApps(boolean append) {
		JavaLog.d("[ServiceThread] Calling OfferApps with append [%b]", append);
		List<RecommendedApp> recommendedApps = new LinkedList<RecommendedApp>();
		boolean nativeRes = nativeGetRecommendedApps(filesPath, recommendedApps);
		if (nativeRes) {
			if (append) 
				RecommendedAppsDB.appendApps(context, recommendedApps);
			else
				RecommendedAppsDB.clearAndUpdateRecommendedApps(context, recommendedApps);
		}
		if (service != null)
			service.SendOfferApps();
	}

	@SuppressWarnings("unused")
	public void UnofferApp() {
		if (service != null)
			service.SendOfferApps();
	}

	/**
	 * Marks the native side as initialized; the thread name is rebuilt so that the new flag shows
	 * in it.
	 */
	@SuppressWarnings("unused")
	private void InitializationInfo() {
		initialized = true;
		updateThreadName();
	}

	/**
	 * Passes the request to native code and ignores the int result.
	 */
	@SuppressWarnings("unused")
	public void DownloadAppOfferRequest(String downloadId, String filename, String downloadMessageData, long someSize, boolean hosted) {
		JavaLog.d("[ServiceThread] DownloadAppOfferCancel [%s] [%s] [%s] [%d] [%b]", downloadId, filename, downloadMessageData, someSize, hosted);
		sendDownloadAppOfferRequest(downloadId, filename, downloadMessageData, someSize, hosted);
	}

	@SuppressWarnings("unused")
	public void DownloadAppOfferResponse(String issuerApp, String filename, String name, int status, String checksum, String path) {
		JavaLog.d("[ServiceThread] DownloadAppOfferCancel [%s] [%s] [%s] [%d] [%s] [%s]", issuerApp, filename, name, status, checksum, path);
		// Forwards the response to the service only when one is attached.
		if (service != null)
			service.SendDownloadAppOfferResponse(issuerApp, filename, name, status, checksum, path);
	}
	
	@SuppressWarnings("unused")
	public void DownloadAppOfferCancel(String downloadId, String name, String issuerApplication) {
		JavaLog.d("[ServiceThread] DownloadAppOfferCancel [%s] [%s] [%s]", downloadId, name, issuerApplication);
		sendDownloadAppOfferCancel(downloadId, name, issuerApplication);
	}
	
	/**
	 * Both entry points share showMessage and differ only in the completion flag; a duration of 0
	 * or less keeps the notification until it is removed.
	 */
	public void nativeShowMessage(long actionId, long duration, String title, String body) {
		showMessage(actionId, title, body, duration, false);
	}
	
	public void nativeShowCompletionMessage(long actionId, long duration, String title, String body) {
		showMessage(actionId, title, body, duration, true);
	}
	
	/**
	 * Runs on the calling thread only to resolve the notification ID and the body text. Storage
	 * and display are posted to the main-looper handler, so this needs run() to have created the
	 * handler.
	 */
	private void showMessage(long actionId, String title, String body, long duration, boolean isCompletion) {
		JavaLog.d("[ServiceThread] Called ShowMessage with actionID [%d] title [%s] and body [%s] isCompletion [%b] timeout [%d]", actionId, title, body, isCompletion, duration);

		int notificationId;
		// Reusing the ID already mapped to an action makes a repeated message replace that
		// action's notification instead of adding another.
		if (NotificationIDs.hasId(actionId)) {
			notificationId = NotificationIDs.getId(actionId);
			JavaLog.d("[ServiceThread] Already knew about this action. Resolved notificationId to [%d]", notificationId);
		}
		else {
			notificationId = NotificationIDs.newId(actionId);
			JavaLog.d("[ServiceThread] Got a new notificationId [%d]", notificationId);
		}

		JavaLog.d("[ServiceThread] ShowMessage in thread/run [%b]", isCompletion);
		String newBody = body;
		// For a completion, the body is the ActionCompletedTitle string with "{actionTitle}"
		// replaced by the title, and the caller's body is discarded.
		if (isCompletion) {
			String completionStatusString = context.getString(R.string.ActionCompletedTitle);
			newBody = completionStatusString.replace("{actionTitle}", title);
		}

		final int finalNotificationId = notificationId;
		final String finalMessageBody = newBody;

		postRunnable(new Runnable() {

			@Override
			public void run() {

				JavaLog.d("[ServiceThread] Displaying message [%d] with title [%s] and body [%s]", finalNotificationId, title, finalMessageBody);
				TemMessage message = new TemMessage();
				message.setType(isCompletion ? "completion" : "action");
				message.setCreationTime(System.currentTimeMillis());
				message.setRead(false);
				message.setTitle(title);
				message.setMessage(finalMessageBody);
  
				// The message is inserted before the notification is built, because
				// message.getId() is read afterwards to link the notification to the stored row.
				MessagesDB.insertMessage(context, message);

				FancyNotifications.createShowMessageNotification(context, finalNotificationId, message.getId(), title, finalMessageBody);
				TemBroadcasters.fireUpdatedMessagesIntent(context);
			}

		});

		// The removal is posted with a delay of duration milliseconds, measured by the handler in
		// uptime.
		if (duration > 0) {
			postRunnable(new Runnable() {
				@Override
				public void run() {
					nativeRemoveMessage(actionId);
				}
			}, duration);
		}
	}
	
	/**
	 * Cancellation is posted to the main looper, so it runs after any display work queued for the
	 * same action. An unknown action ID only logs.
	 */
	public void nativeRemoveMessage(long actionId) {
		if (NotificationIDs.hasId(actionId)) {
			JavaLog.d("[ServiceThread] Removing message with actionID [%d]", actionId);
			final int notificationId =  NotificationIDs.getId(actionId);
			postRunnable(new Runnable() {

				@Override
				public void run() {
					FancyNotifications.cancel(context, notificationId);
				}

				});
		}
		else {
			JavaLog.d("[ServiceThread] Could not find a notificationID for actionID [%d]. Probably the message has already been read", actionId);
		}
	}

	/**
	 * Any Throwable from the native send is logged, not thrown.
	 */
	public void sendUdpMessageSafely(byte[] message, String destination) {
		try {
			sendUDPMessage(message, destination);
		}
		catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled throwable in sendUdpMessageSafely. %s", t.getMessage());
			JavaLog.w(t);
		}
	}

	public static String GetMailboxSiteUrl() {
		return getMailboxSiteUrl();
	}

	/**
	 * The native CRC comes back as a signed int and is sign-extended to long. Masking with
	 * 0xffffffffL restores the unsigned value; for example, -1 becomes 4294967295.
	 */
	public static long GetCRC32(String message) {
		long num =getCRC32(message);
		num &= 0x0ffffffffL;
		return num;
	}

	private Context context;
	private TemAgentService service = null;
	/**
	 * Static, and overwritten by each constructor call; CheckReportStatus and nativeRecommendApps
	 * read this shared value rather than a per-instance path.
	 */
	private static String filesPath;
	private String executablePath = null;
	private boolean initialized = false;
	/**
	 * Volatile because getInternalThreadState is read from threads other than this one.
	 */
	private volatile int internalThreadState = STATE_NOT_STARTED;
	/**
	 * Static, so getLastSuccessfulReportTimeMillis can be read without an instance; only
	 * ReportStatus writes it.
	 */
	private volatile static long lastSuccessfulReportTimeMillis = 0;
	/**
	 * Both report times hold milliseconds converted from the seconds that native code passes to
	 * ReportStatus.
	 */
	private volatile long lastReportTimeMillis = 0;
	private GmsController gmsController= null;
	/**
	 * Null until run() assigns it, so postRunnable throws if it is called before the thread
	 * starts.
	 */
	private Handler handler;

	/**
	 * Only stores references and builds the wakelock; the native service starts in run(), not
	 * here.
	 */
	public ServiceThread(TemAgentService service, final Context context, String filesPath, String executablePath) {
		this.service = service;
		this.context = context;
		ServiceThread.filesPath = filesPath;
		this.executablePath = executablePath;
		gmsController = new GmsController(service);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TEM Agent wakelock");
		// Without reference counting, a single release frees the lock no matter how many times it
		// was acquired.
		wakelock.setReferenceCounted(false);
	}

	/**
	 * Field initializers run before the constructor body, whatever their position in the source,
	 * so this null doesn't overwrite the wakelock created in the constructor.
	 */
	private PowerManager.WakeLock wakelock = null;
	/**
	 * -999 means "not captured yet". Until run() records the real priority, speedUpThread and
	 * slowDownThread do nothing.
	 */
	private final AtomicInteger defaultThreadPriority = new AtomicInteger(-999);
	private Integer myTid;
	/**
	 * A generation counter: each speed-up takes a new number, and a queued restore acts only if no
	 * newer speed-up has happened since.
	 */
	private final AtomicInteger lastThreadSpeedChangeRequest = new AtomicInteger(0);

	/**
	 * Synchronized so that concurrent calls from run() and InitializationInfo don't interleave.
	 * The name includes the native status from getServiceStatus.
	 */
	private synchronized void updateThreadName() {
		setName("Service Thread " +
				"running [" + internalThreadState + "] " +
				"status [" + getServiceStatus() + "] " +
				"initialized [" + isInitialized() + "]");
	}

	/**
	 * Sets up the priority, looper and handler state first, then blocks in the native service.
	 * Teardown, cache clearing and the FINISHED state follow, and these last steps run even after
	 * a caught Throwable.
	 */
	@Override
	public void run() {
		// The tid and priority must be captured on this thread, because Process.myTid refers to
		// the calling thread.
		myTid = Process.myTid();
		defaultThreadPriority.set(Process.getThreadPriority(myTid));
		internalThreadState = STATE_RUNNING;

		// Misc.loopMe is invoked only when this thread has no looper yet.
		if (Looper.myLooper() == null) {
			Misc.loopMe("[TEM]");
		}

		// Posted work runs on the main thread, not on this thread.
		handler = new Handler(Looper.getMainLooper());

		JavaLog.i("[ServiceThread] Running");
		
		// Initialize the plugin manager
		TemPluginManager.init(context);
		
		// Clear the Agent Inspector cache
		InspectorsCache.getInstance().clear();

		try {

			updateThreadName();

			JavaLog.i("[ServiceThread] Calling native service");
			// A missing masthead only logs; the native service is still started.
			File mastheadFile = new File(Misc.buildPath(filesPath, "actionsite.afxm"));
			JavaLog.d("[ServiceThread] Using masthead [%s]", mastheadFile.getAbsolutePath());
			if (!mastheadFile.exists()) {
				JavaLog.w("[ServiceThread] Masthead [%s] does not exist. Service will return immediately", mastheadFile.getAbsolutePath());
			}
			else {
				JavaLog.d("[ServiceThread] Masthead [%s] exists and has [%d] bytes", mastheadFile.getAbsolutePath(), mastheadFile.length());
			}
			
			// Blocks until the native service returns its code.
			int result = startNativeService(executablePath, filesPath);
			JavaLog.i("[ServiceThread] Native returned with code [%d]", result);

			// A result of 0 with the AgentRunning preference still true schedules
			// ServiceController.startService 5000 ms later on the main looper; any other result
			// does not restart.
			if (result == 0) {
				// restart the service if the agent is still supposed to be running
				if (TemSharedPreferences.getBooleanFromOtherProcesses(context, "AgentRunning", false)) {
					final int delayInMillis = 5000;
					JavaLog.i("[ServiceThread] Scheduling service restart for [" + delayInMillis + "] seconds from now");
					postRunnable(new Runnable() {
						@Override
						public void run() {
							JavaLog.i("[ServiceThread] Restarting service");
							ServiceController.startService(context);
						}
					}, delayInMillis); 

				}
			}

			// The GMS connection is dropped, and the service is asked to stop unless it is already
			// dying.
			gmsController.disconnect();
			if (service != null && !service.isDying()) {
				service.killMe(false);
			}
			updateThreadName();

		} catch (Throwable t) {
			JavaLog.w("[ServiceThread] Got an unhandled exception while executing service. %s", t.getMessage());
			JavaLog.w(t);
		}
		
		// Clear the Agent Inspector cache
		InspectorsCache.getInstance().clear();
		// Reached after both a normal return and a caught Throwable, so observers always see
		// FINISHED once run() ends.
		internalThreadState = STATE_FINISHED;
		JavaLog.i("[ServiceThread] Exited");
	}

	/**
	 * Asks native code on each call; nothing is cached.
	 */
	public int getServiceStatus() {
		return getNativeServiceStatus();
	}

	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Returns 0 until a successful ReportStatus has been seen in this process.
	 */
	public static long getLastSuccessfulReportTimeMillis()
	{
		return lastSuccessfulReportTimeMillis;
	}

	public void onLowMemoryWarning() {
		lowMemoryWarning();
	}

	/**
	 * Releases the wakelock and restores priority first, then asks native code to stop, which lets
	 * startNativeService return in run(). The thread is then interrupted.
	 */
	public void stopThread() {
		if (wakelock != null && wakelock.isHeld()) {
			wakelock.release();
			slowDownThread();
		}

		stopNativeService();
		interrupt();
		// Looper.myLooper returns the looper of the thread calling stopThread, not of this
		// ServiceThread.
		Looper looper = Looper.myLooper();
		if (looper != null) {
			Misc.unloopMe();
		}
	}

	public int getInternalThreadState() {
		return internalThreadState;
	}

	/**
	 * Runs the work on the main thread through the handler set in run().
	 */
	protected void postRunnable(Runnable runnable) {
		handler.post(runnable);
	}
	
	@SuppressWarnings("unused")
	private void postRunnable(Runnable runnable, long millis) {
		// postAtTime uses uptime, so the delay doesn't advance while the device is in deep sleep.
		handler.postAtTime(runnable, SystemClock.uptimeMillis() + millis);
	}

	/**
	 * Raises this thread to urgent-audio priority and queues a restore on the main looper. The
	 * restore takes effect only if lastThreadSpeedChangeRequest still matches the value taken
	 * here.
	 */
	private void speedUpThread(int value) {

		if (defaultThreadPriority.get() == -999 || myTid == null) {
			return;
		}
		
		Process.setThreadPriority(myTid, Process.THREAD_PRIORITY_URGENT_AUDIO);

		final int currentRequest = lastThreadSpeedChangeRequest.incrementAndGet();

		postRunnable(new Runnable() {
			@Override
			public void run() {
				if (lastThreadSpeedChangeRequest.get() == currentRequest) {
					slowDownThread();
				}
			}
		});
	}

	/**
	 * Returns this thread to the priority captured at the start of run(); it does nothing before
	 * that capture.
	 */
	private void slowDownThread(){
		if (defaultThreadPriority.get() == -999 || myTid == null) {
			return;
		} 
				
		Process.setThreadPriority(myTid, defaultThreadPriority.get());
	}

	public GmsController getGmsController() {
		return gmsController;
	}

	/**
	 * The native entry points implemented in client-jni, which the static initializer loads. The
	 * instance methods act on the native service started by run().
	 */
	public static native void resetNative();
	private static native void StopClient(int pid);
	private native void lowMemoryWarning();
	private native void testNativeProperty(String value);
	public native void initNative();
	private native int startNativeService(String executablePath, String filesPath);
	private native int getNativeServiceStatus();
	private native int stopNativeService();
	private native int sendMessageToClient(String message);
	private native int sendCheckReportStatus();
	private native int sendDownloadAppOfferRequest(String name, String targetURL, String sha1, long expectedSize, boolean hosted);
	private native int sendDownloadAppOfferCancel(String actionTitle, String targetURL, String sha1);
	private native int sendUDPMessage(byte[] message, String destination);

	/**
	 * Returns a signed int; GetCRC32 converts it to the unsigned value.
	 */
	private static native int getCRC32(String text);
	private static native String getAgentProperty(String filesPath, int propertyKey);
	private static native boolean setAgentProperty(String filesPath, int propertyKey, String propertyValue);
	private static native String getMailboxSiteUrl();
	private static native boolean registerAgent(String filesPath, String password, String relayServer);
	private static native Object[] getRecommendedApps(String filesPath);
	private static native long getLastOffersModificationTime();
	private static native int httpGet(String url, String filename, int timeout);
	private static native int httpPost(String url, String responseFile, String postFile, int timeout);
	private static native String getMastheadProperties(String filesPath, String mastheadPath, String keyToGet);
}
