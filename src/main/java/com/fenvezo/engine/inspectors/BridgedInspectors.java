/*
 * Answers device-policy and security queries by asking the plugin manager to run a named extended
 * property, waiting for its JSON reply, and turning that reply into the engine's policy objects.
 * Each public getter first looks in the shared InspectorsCache singleton. On a miss it builds a
 * TemResultsFuture, calls TemPluginManager.execute, and passes the future to a private process
 * method that waits, parses and returns the object, which is then stored in the cache. When
 * execute returns false, a disabled default object is returned and nothing is cached, so a later
 * call tries again. Storage encryption instead returns status strings, with a mount-table scan as
 * the internal-storage fallback.
 */
package com.fenvezo.engine.inspectors;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.util.Log;

import com.fenvezo.engine.inspectors.InspectorsCache.InspectorCacheItem;
import com.fenvezo.engine.jni.AppBlacklist;
import com.fenvezo.engine.jni.AuthenticationDetails;
import com.fenvezo.engine.jni.BluetoothPolicy;
import com.fenvezo.engine.jni.BrowserPolicy;
import com.fenvezo.engine.jni.Certificate;
import com.fenvezo.engine.jni.CredentialsStore;
import com.fenvezo.engine.jni.DeviceRestrictions;
import com.fenvezo.engine.jni.EnterpriseVpn;
import com.fenvezo.engine.jni.EnterpriseVpnProfile;
import com.fenvezo.engine.jni.ExchangeAccount;
import com.fenvezo.engine.jni.ExchangeActiveSync;
import com.fenvezo.engine.jni.IcsInformation;
import com.fenvezo.engine.jni.KioskPolicy;
import com.fenvezo.engine.jni.RoamingPolicy;
import com.fenvezo.engine.jni.Vpn;
import com.fenvezo.engine.jni.VpnProfile;
import com.fenvezo.engine.jni.WifiSsidGreylist;
import com.fenvezo.engine.jni.WifiSsidRestriction;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.plugins.TemPluginManager;
import com.fenvezo.engine.results.TemResultsFuture;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgedInspectors {
	
	/**
	 * Passed as the timeout to every TemResultsFuture created in this class; 20000 ms is 20
	 * seconds.
	 */
	private static final long BRIDGED_INSPECTOR_TIMEOUT = 20000;	// milliseconds
	
	/**
	 * Gates the mount-table fallback in getInternalStorageEncryptionState; while it holds false,
	 * the fallback stores "unknown" and the mount process is not started.
	 */
	private static boolean SPAWN_PROCESSES = false;
	
	// Cached internal storage encryption state.
	private static String internalStorageString = null;
	
	/*
	 * Internal Storage Encryption
	 */
	
	protected static String getInternalStorageEncryptionState(Context context) {
		
		// A true return from execute commits to the plugin's answer, which may be "active",
		// "inactive" or null; a null is returned as is and does not fall through to the mount
		// scan. Only the fallback value is kept in internalStorageString, so the plugin is asked
		// again on every call.
		TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
		
		// check by bridged extended property
		if (TemPluginManager.execute(context, "get.internal.encryption", null, results))
			return processEncryptionStatusResult(results);
		
		// check by scanning for mount points
		
		if (internalStorageString == null) {
			// determine the value
			if (DeviceVersion.compatible(16) && SPAWN_PROCESSES)
				internalStorageString = refreshInternalStorageEncryptionState();
			else
				internalStorageString = "unknown";
		}
		
		// The fallback string is computed once and then reused, because nothing in this class
		// clears the static field; "unknown" and "error" are reused the same way.
		return internalStorageString;
	}
	
	/*
	 * External Storage Encryption
	 */
	
	protected static String getExternalStorageEncryption(Context context, DevicePolicyManager devicePolicyManager) {
		// Checks run in this order: the plugin property first, then the DevicePolicyManager query
		// on API level 11 or later, else "unsupported". As with internal storage, a plugin that
		// runs but gives no usable answer yields null, not the platform value.
		TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
		
		// check by bridged extended property
		if (TemPluginManager.execute(context, "get.external.encryption", null, results))
			return processEncryptionStatusResult(results);
		else if (DeviceVersion.compatible(11))
			return VersionDependentInspectors.getExternalStorageEncryptionStatus(devicePolicyManager);
		else
			return "unsupported";
	}
	
	/**
	 * Process JSON results containing the boolean encryption status.
	 * @param future TEM plug-in results future.
	 * @return a string that can be used as an extended property value.
	 */
	private static String processEncryptionStatusResult(TemResultsFuture future) {
		// Maps the reply {"EncryptionState": true} to "active" and false to "inactive". A failed
		// wait, a null payload, a missing key or a non-boolean value all end in null, and callers
		// return that null unchanged as the property value.
		boolean result;
		
		// wait for the results
		if (future.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = future.getJsonResults();
			// A wait that succeeds but delivers no payload is handled like a failed wait.
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					resultsObject = new JSONObject(jsonResults);
					result = resultsObject.getBoolean("EncryptionState");
					return result ? "active" : "inactive";
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse InternalStorageEncryption JSON. " + e.getMessage(), e);
				}
			}
		}
		
		// return null to indicate failed retrieval
		return null;
	}
	
	// run mount and check how /data is currently mounted
	private static String refreshInternalStorageEncryptionState() {
		// Reads the output of the mount command and classifies the device behind /data. The result
		// is "unknown" when no /data line appears and "unsupported" when the device is not under
		// /dev/block or has an unrecognised last path segment. It is "active" for a node whose
		// name starts with dm-, "inactive" for a node named userdata, and "error" when starting or
		// reading the process throws.
		String result;
		try {
			ProcessBuilder processBuilder = new ProcessBuilder("mount");
			// Merging stderr into stdout lets the single read loop drain both streams, and error
			// lines pass through the same /data test as mount lines.
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(isr);
			String line;
			boolean found = false;
			boolean supported = false;
			boolean encrypted = false;
			// Reading continues after the first /data line and skips every further line, so the
			// output is drained before waitFor. The loop exits early only when the device name is
			// recognised.
			while ((line = bufferedReader.readLine()) != null) {
				if (found)
					continue;
				// Splitting on a single whitespace character keeps empty tokens between repeated
				// separators. The device and mount point are therefore the first two tokens only
				// when one space or tab separates them. Example: "/dev/block/dm-0 /data ext4 rw"
				// gives dev "/dev/block/dm-0" and mp "/data".
				String[] tokens = line.split("\\s");
				if (tokens.length < 2)
					continue;
				String dev = tokens[0];
				String mp = tokens[1];
				if (!"/data".equals(mp))
					continue;
				found = true;
				// Only the first /data line is judged. A device outside /dev/block leaves
				// supported false, so the final result is "unsupported".
				if (!dev.startsWith("/dev/block"))
					continue;
				// The last path segment decides the result.
				// "/dev/block/platform/x/by-name/userdata" ends in userdata and gives inactive.
				// "/dev/block/dm-0" ends in dm-0, a device-mapper node, and gives active. Any
				// other name, such as mmcblk0p23, leaves the result "unsupported".
				String[] devTokens = dev.split("/");
				String lastDevToken = devTokens[devTokens.length - 1];
				if (lastDevToken.equals("userdata")) {
					supported = true;
					encrypted = false;
					break;
				} else if (lastDevToken.startsWith("dm-")) {
					supported = true;
					encrypted = true;
					break;
				}
			}
			// Cleanup failures are only logged; the classification built from the lines already
			// read is still returned.
			try {
				process.waitFor();
				bufferedReader.close();
				process.destroy();
			} catch (Throwable t) {
				Log.w("[TEM]", "[Inspectors] Could not close process [mount]. " + t.getMessage());
			}
			
			if (!found)
				result = "unknown";
			else if (!supported)
				result = "unsupported";
			else
				result = encrypted ? "active" : "inactive";
		} catch (Throwable t) {
			Log.w("[TEM]", "[Inspectors] Could not read the state of internal encryption. " + t.getMessage());
			result = "error";
		}
		
		return result;
	}
	
	/*
	 * Application Blacklist
	 */
	
	public static AppBlacklist getAppBlacklist(Context context, int blacklistType) {
		
		// Type 1 maps to the enabled blacklist, 2 to the install blacklist and 3 to the uninstall
		// blacklist. Each has its own cache slot and plugin property but the same "Blacklist"
		// reply key. For any other type the property name and cache item stay null, and on a cache
		// miss the plugin is skipped and a disabled blacklist is returned.
		TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
		String extendedPropertyName = null;
		String listJsonRef = null;
		InspectorCacheItem cacheItem = null;
		
		// select execution and result parameters
		switch (blacklistType)
		{
			case (1):
					extendedPropertyName = "get.enabled.blacklist";
					listJsonRef = "Blacklist";
					cacheItem = InspectorCacheItem.ITEM_ENABLED_BLACKLIST;
					break;
			case (2):
					extendedPropertyName = "get.install.blacklist";
					listJsonRef = "Blacklist";
					cacheItem = InspectorCacheItem.ITEM_INSTALL_BLACKLIST;
					break;
			case (3):
					extendedPropertyName = "get.uninstall.blacklist";
					listJsonRef = "Blacklist";
					cacheItem = InspectorCacheItem.ITEM_UNINSTALL_BLACKLIST;
					break;
		}
		
		// check current cache
		InspectorsCache bic = InspectorsCache.getInstance();
		AppBlacklist ret = (AppBlacklist) bic.get(cacheItem);
		
		// The object returned by put becomes the result. It stays cached even when parsing failed
		// and it is disabled, so a bad reply is not retried; only a false return from execute
		// leaves the slot empty for the next call.
		if (ret == null)
		{
			// execute the plugin manager
			if ((extendedPropertyName != null) && TemPluginManager.execute(context, extendedPropertyName, null, results))
				ret = bic.put(cacheItem, processAppBlacklist(listJsonRef, results));
			else
				ret = new AppBlacklist().setEnabled(false);
		}
		
		return ret;
	}
	
	/**
	 * Turns the reply string into package names by splitting on either ";" or ",", so
	 * "com.a;com.b,com.c" gives three entries. Spaces next to a separator stay part of the names.
	 * A value that Misc.isBlankOrNull accepts gives an empty array with the list still enabled. A
	 * failed wait, a null payload or a missing "Blacklist" key, which makes getString throw, gives
	 * a disabled list.
	 */
	private static AppBlacklist processAppBlacklist(String listJsonRef, TemResultsFuture results)
	{
		AppBlacklist ret = new AppBlacklist();
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					resultsObject = new JSONObject(jsonResults);
					String appBlacklist = resultsObject.getString(listJsonRef);
					if (Misc.isBlankOrNull(appBlacklist))
						ret.setPackages(new String[] {});
					else
						ret.setPackages(appBlacklist.split(";|,"));
					return ret.setEnabled(true);
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse SafeJsonProperties.Get.AppBlacklist JSON. " + e.getMessage(), e);
				}
			}
		}
		return ret.setEnabled(false);
	}
	
	/*
	 * Device Restrictions
	 */
	
	public static DeviceRestrictions getDeviceRestrictions(Context context) {
		InspectorsCache bic = InspectorsCache.getInstance();
		DeviceRestrictions ret = (DeviceRestrictions) bic.get(InspectorCacheItem.ITEM_DEVICE_RESTRICTIONS);
		
		if (ret == null)
		{
			TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
			if (TemPluginManager.execute(context, "get.device.restrictions", null, results))
				ret = bic.put(InspectorCacheItem.ITEM_DEVICE_RESTRICTIONS, processDeviceRestrictions(results));
			else
				ret = new DeviceRestrictions().setEnabled(false);
		}
		
		return ret;
	}
	
	/**
	 * All five base flags, AndroidMarket through Wifi, are required. If any is missing or not a
	 * boolean, the catch path returns the object disabled with no flags set.
	 */
	private static DeviceRestrictions processDeviceRestrictions(TemResultsFuture results) {
		DeviceRestrictions ret = new DeviceRestrictions();
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					resultsObject = new JSONObject(jsonResults);
					boolean androidMarket = resultsObject.getBoolean("AndroidMarket");
					boolean bluetooth = resultsObject.getBoolean("Bluetooth");
					boolean camera = resultsObject.getBoolean("Camera");
					boolean microphone = resultsObject.getBoolean("Microphone");
					boolean wifi = resultsObject.getBoolean("Wifi");
					ret.setEnabled(true)
						.setAndroidMarket(androidMarket)
						.setBluetooth(bluetooth)
						.setCamera(camera)
						.setMicrophone(microphone)
						.setWifi(wifi);
					
					// the extended restrictions are optional in the results
					if (!resultsObject.has("AndroidBrowser"))
						return ret;
					
					// The presence of AndroidBrowser switches on the extended set, and from then
					// on all 22 keys through Youtube are required. If one is missing, the
					// exception comes after the base flags and enabled=true were set, and the
					// final line flips the object to disabled while the base flags stay filled in.
					boolean androidBrowser = resultsObject.getBoolean("AndroidBrowser");
					boolean backgroundData = resultsObject.getBoolean("BackgroundData");
					boolean backup = resultsObject.getBoolean("Backup");
					boolean bluetoothTethering = resultsObject.getBoolean("BluetoothTethering");
					boolean cellularData = resultsObject.getBoolean("CellularData");
					boolean clipboard = resultsObject.getBoolean("Clipboard");
					boolean factoryReset = resultsObject.getBoolean("FactoryReset");
					boolean homeKey = resultsObject.getBoolean("HomeKey");
					boolean mockLocations = resultsObject.getBoolean("MockLocations");
					boolean nfc = resultsObject.getBoolean("Nfc");
					boolean nonMarketApps = resultsObject.getBoolean("NonMarketApps");
					boolean screenCapture = resultsObject.getBoolean("ScreenCapture");
					boolean sdCard = resultsObject.getBoolean("SdCard");
					boolean settingsChanges = resultsObject.getBoolean("SettingsChanges");
					boolean tethering = resultsObject.getBoolean("Tethering");
					boolean usbDebugging = resultsObject.getBoolean("UsbDebugging");
					boolean usbKies = resultsObject.getBoolean("UsbKies");
					boolean usbMassStorage = resultsObject.getBoolean("UsbMassStorage");
					boolean usbMediaPlayer = resultsObject.getBoolean("UsbMediaPlayer");
					boolean voiceDialer = resultsObject.getBoolean("VoiceDialer");
					boolean wifiTethering = resultsObject.getBoolean("WifiTethering");
					boolean youtube = resultsObject.getBoolean("Youtube");
					
					// The extended setters run only after all 22 values have parsed, so the object
					// never carries a partial extended set.
					ret.setAndroidBrowser(androidBrowser)
					.setBackgroundData(backgroundData)
					.setBackup(backup)
					.setBluetoothTethering(bluetoothTethering)
					.setCellularData(cellularData)
					.setClipboard(clipboard)
					.setFactoryReset(factoryReset)
					.setHomeKey(homeKey)
					.setMockLocations(mockLocations)
					.setNfc(nfc)
					.setNonMarketApps(nonMarketApps)
					.setScreenCapture(screenCapture)
					.setSdCard(sdCard)
					.setSettingsChanges(settingsChanges)
					.setTethering(tethering)
					.setUsbDebugging(usbDebugging)
					.setUsbKies(usbKies)
					.setUsbMassStorage(usbMassStorage)
					.setUsbMediaPlayer(usbMediaPlayer)
					.setVoiceDialer(voiceDialer)
					.setWifiTethering(wifiTethering)
					.setYoutube(youtube)
					;
					return ret;
					
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse SafeJsonProperties.Get.DeviceRestrictions JSON. " + e.getMessage(), e);
				}
			}
		}
		return ret.setEnabled(false);
	}
	
	/*
	 * Roaming Policy
	 */
	
	public static RoamingPolicy getRoamingPolicy(Context context) {
		InspectorsCache bic = InspectorsCache.getInstance();
		RoamingPolicy ret = (RoamingPolicy) bic.get(InspectorCacheItem.ITEM_ROAMING_POLICY);
		
		if (ret == null)
		{
			TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
			if (TemPluginManager.execute(context, "get.roaming.policy", null, results))
				ret = bic.put(InspectorCacheItem.ITEM_ROAMING_POLICY, processRoamingPolicy(results));
			else
				ret = new RoamingPolicy().setEnabled(false);
		}
		
		return ret;
	}
	
	private static RoamingPolicy processRoamingPolicy(TemResultsFuture results) {
		RoamingPolicy ret = new RoamingPolicy();
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					resultsObject = new JSONObject(jsonResults);
					// Data, Push and Sync are all required and are copied unchanged, so true in
					// the reply means allowed.
					boolean data = resultsObject.getBoolean("Data");
					boolean push = resultsObject.getBoolean("Push");
					boolean sync = resultsObject.getBoolean("Sync");
					return ret.setEnabled(true)
						.setDataAllowed(data)
						.setPushAllowed(push)
						.setSyncAllowed(sync);
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse SafeJsonProperties.Get.RoamingPolicy JSON. " + e.getMessage(), e);
				}
			}
		}
		return ret.setEnabled(false);
	}
	
	/*
	 * Exchange ActiveSync
	 */
	
	public static ExchangeActiveSync getExchangeActiveSync(Context context) {
		InspectorsCache bic = InspectorsCache.getInstance();
		ExchangeActiveSync ret = (ExchangeActiveSync) bic.get(InspectorCacheItem.ITEM_EXCHANGE_ACTIVESYNC);
		
		if (ret == null)
		{
			TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
			if (TemPluginManager.execute(context, "get.exchange.accounts", null, results))
				ret = bic.put(InspectorCacheItem.ITEM_EXCHANGE_ACTIVESYNC, processExchangeAccounts(results));
			else
				ret = new ExchangeActiveSync().setEnabled(false);
		}
		
		return ret;
	}
	
	/**
	 * Builds one ExchangeAccount per array element. String fields are copied only when present,
	 * while the boolean and integer fields are required. Any missing required key, including one
	 * inside either auth block, throws and discards the whole list, so the returned object never
	 * gets setEnabled(true) or any accounts.
	 */
	private static ExchangeActiveSync processExchangeAccounts(TemResultsFuture results) {
		ExchangeActiveSync ret = new ExchangeActiveSync();
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					List<ExchangeAccount> accounts = new LinkedList<ExchangeAccount>();
					resultsObject = new JSONObject(jsonResults);
					JSONArray accountsArray = resultsObject.getJSONArray("ExchangeAccounts");
					for (int i = 0; i < accountsArray.length(); i++) {
						JSONObject jsonAccount = accountsArray.optJSONObject(i);
						ExchangeAccount account = new ExchangeAccount();
						if (jsonAccount.has("CompatibilityUuid")) account.setUuid(jsonAccount.getString("CompatibilityUuid"));
						if (jsonAccount.has("DisplayName")) account.setDisplayName(jsonAccount.getString("DisplayName"));
						if (jsonAccount.has("EmailAddress")) account.setEmailAddress(jsonAccount.getString("EmailAddress"));
						account.setVibrateAlways(jsonAccount.getBoolean("VibrateAlways"));
						account.setVibrateWhenSilent(jsonAccount.getBoolean("VibrateWhenSilent"));
						
						// Both AuthDetailsRecv and AuthDetailsSend objects are read with the same
						// rules in getAuthDetails.
						account.setHostAuthRecv(getAuthDetails(jsonAccount.getJSONObject("AuthDetailsRecv")));
						account.setHostAuthSend(getAuthDetails(jsonAccount.getJSONObject("AuthDetailsSend")));
						
						account.setId(jsonAccount.getInt("Id"));
						account.setDefault(jsonAccount.getBoolean("Default"));
						account.setNewMessageCount(jsonAccount.getInt("NewMessageCount"));
						account.setOffPeakSyncSchedule(jsonAccount.getInt("OffPeakSyncSchedule"));
						account.setPeakDays(jsonAccount.getInt("PeakDays"));
						// The reply key here is PeakEndMinutes, plural, while the start key is
						// PeakStartMinute; both must be present as integers.
						account.setPeakEndMinute(jsonAccount.getInt("PeakEndMinutes"));
						account.setPeakStartMinute(jsonAccount.getInt("PeakStartMinute"));
						account.setPeakSyncSchedule(jsonAccount.getInt("PeakSyncSchedule"));
						if (jsonAccount.has("ProtocolVersion")) account.setProtocolVersion(jsonAccount.getString("ProtocolVersion"));
						if (jsonAccount.has("RingtoneUri")) account.setRingtoneUri(jsonAccount.getString("RingtoneUri"));
						if (jsonAccount.has("SenderName")) account.setSenderName(jsonAccount.getString("SenderName"));
						if (jsonAccount.has("Signature")) account.setSignature(jsonAccount.getString("Signature"));
						account.setSyncCalendar(jsonAccount.getBoolean("SyncCalendar"));
						account.setSyncContacts(jsonAccount.getBoolean("SyncContacts"));
						account.setSyncInterval(jsonAccount.getInt("SyncInterval"));
						account.setSyncLookback(jsonAccount.getInt("SyncLookback"));
						account.setSyncNotes(jsonAccount.getBoolean("SyncNotes"));
						account.setSyncTasks(jsonAccount.getBoolean("SyncTasks"));
						
						accounts.add(account);
					}
					// Enabled is set to true only after every element has parsed, and the accounts
					// keep the order of the reply array.
					ret.setEnabled(true)
						.setExchangeAccounts(accounts.toArray(new ExchangeAccount[accounts.size()]));
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse SafeJsonProperties.Get.ExchangeAccounts JSON. " + e.getMessage(), e);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Reads one host-authentication block. AcceptAllCertificates, Id, Port, UseSsl and UseTls are
	 * required, and the string fields are copied only when present. JSONException is thrown on to
	 * the caller, so a malformed block aborts the enclosing account parse and no half-filled
	 * account is added.
	 */
	private static AuthenticationDetails getAuthDetails(JSONObject jsonObject) throws JSONException {
		AuthenticationDetails authDetails = new AuthenticationDetails();
		authDetails.setAcceptAllCertificates(jsonObject.getBoolean("AcceptAllCertificates"));
		if (jsonObject.has("Address")) authDetails.setAddress(jsonObject.getString("Address"));
		if (jsonObject.has("Domain")) authDetails.setDomain(jsonObject.getString("Domain"));
		authDetails.setId(jsonObject.getInt("Id"));
		if (jsonObject.has("Login")) authDetails.setLogin(jsonObject.getString("Login"));
		if (jsonObject.has("Password")) authDetails.setPassword(jsonObject.getString("Password"));
		authDetails.setPort(jsonObject.getInt("Port"));
		if (jsonObject.has("Protocol")) authDetails.setProtocol(jsonObject.getString("Protocol"));
		authDetails.setUseSsl(jsonObject.getBoolean("UseSsl"));
		authDetails.setUseTls(jsonObject.getBoolean("UseTls"));
		return authDetails;
	}
	
	/*
	 * Virtual Private Network
	 */
	
	public static Vpn getVpn(Context context) {
		InspectorsCache bic = InspectorsCache.getInstance();
		Vpn ret = (Vpn) bic.get(InspectorCacheItem.ITEM_VPN);
		
		if (ret == null)
		{
			TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
			if (TemPluginManager.execute(context, "get.basic.vpn.profiles", null, results))
				ret = bic.put(InspectorCacheItem.ITEM_VPN, processVpnProfiles(results));
			else
				ret = new Vpn().setEnabled(false);
		}
		
		return ret;
	}
	
	private static Vpn processVpnProfiles(TemResultsFuture results) {
		// Per profile, only IsAdmin, L2tpSecretEnabled and PptpEncryptionEnabled are required. The
		// reply keys IsAdmin and Name feed setAdminProfile and setProfileName. A missing required
		// key drops all profiles and skips setEnabled(true), as in the Exchange parser.
		Vpn ret = new Vpn();
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					List<VpnProfile> profiles = new LinkedList<VpnProfile>();
					resultsObject = new JSONObject(jsonResults);
					JSONArray profilesArray = resultsObject.getJSONArray("VpnProfiles");
					for (int i = 0; i < profilesArray.length(); i++) {
						JSONObject jsonProfile = profilesArray.optJSONObject(i);
						VpnProfile profile = new VpnProfile();
						profile.setAdminProfile(jsonProfile.getBoolean("IsAdmin"));
						if (jsonProfile.has("Id")) profile.setId(jsonProfile.getString("Id"));
						if (jsonProfile.has("IpSecCaCertificate")) profile.setIpSecCaCertificate(jsonProfile.getString("IpSecCaCertificate"));
						if (jsonProfile.has("IpSecPreSharedKey")) profile.setIpSecPreSharedKey(jsonProfile.getString("IpSecPreSharedKey"));
						if (jsonProfile.has("IpSecUserCertificate")) profile.setIpSecUserCertificate(jsonProfile.getString("IpSecUserCertificate"));
						if (jsonProfile.has("L2tpSecret")) profile.setL2tpSecret(jsonProfile.getString("L2tpSecret"));
						profile.setL2tpSecretEnabled(jsonProfile.getBoolean("L2tpSecretEnabled"));
						if (jsonProfile.has("Name")) profile.setProfileName(jsonProfile.getString("Name"));
						profile.setPptpEncryptionEnabled(jsonProfile.getBoolean("PptpEncryptionEnabled"));
						if (jsonProfile.has("Type")) profile.setProfileType(jsonProfile.getString("Type"));
						if (jsonProfile.has("Server")) profile.setServer(jsonProfile.getString("Server"));
						if (jsonProfile.has("State")) profile.setState(jsonProfile.getString("State"));
						if (jsonProfile.has("UserName")) profile.setUserName(jsonProfile.getString("UserName"));
						if (jsonProfile.has("UserPassword")) profile.setUserPassword(jsonProfile.getString("UserPassword"));
						
						profiles.add(profile);
					}
					ret.setEnabled(true)
						.setVpnProfiles(profiles.toArray(new VpnProfile[profiles.size()]));
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse SafeJsonProperties.Get.BasicVpnProfiles JSON. " + e.getMessage(), e);
				}
			}
		}
		return ret;
	}
	
	/*
	 * Enterprise Virtual Private Network
	 */
	
	public static EnterpriseVpn getEnterpriseVpn(Context context) {
		InspectorsCache bic = InspectorsCache.getInstance();
		EnterpriseVpn ret = (EnterpriseVpn) bic.get(InspectorCacheItem.ITEM_ENTERPRISE_VPN);
		
		if (ret == null)
		{
			TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
			if (TemPluginManager.execute(context, "get.enterprise.vpn.profiles", null, results))
				ret = bic.put(InspectorCacheItem.ITEM_ENTERPRISE_VPN, processEnterpriseVpnProfiles(results));
			else
				ret = new EnterpriseVpn().setEnabled(false);
		}
		
		return ret;
	}
	
	private static EnterpriseVpn processEnterpriseVpnProfiles(TemResultsFuture results) {
		EnterpriseVpn ret = new EnterpriseVpn();
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					List<EnterpriseVpnProfile> profiles = new LinkedList<EnterpriseVpnProfile>();
					resultsObject = new JSONObject(jsonResults);
					// Every profile field is optional, so each object element parses. The list
					// fails only when the EnterpriseVpnProfiles array is absent or the reply is
					// not valid JSON.
					JSONArray profilesArray = resultsObject.getJSONArray("EnterpriseVpnProfiles");
					for (int i = 0; i < profilesArray.length(); i++) {
						JSONObject jsonProfile = profilesArray.optJSONObject(i);
						EnterpriseVpnProfile profile = new EnterpriseVpnProfile();
						if (jsonProfile.has("Name")) profile.setProfileName(jsonProfile.getString("Name"));
						if (jsonProfile.has("Type")) profile.setProfileType(jsonProfile.getString("Type"));
						if (jsonProfile.has("Server")) profile.setServer(jsonProfile.getString("Server"));
						if (jsonProfile.has("CertAuthMode")) profile.setCertAuthMode(jsonProfile.getString("CertAuthMode"));
						if (jsonProfile.has("CertSha1")) profile.setCertSha1(jsonProfile.getString("CertSha1"));
						if (jsonProfile.has("CertCommonName")) profile.setCertCommonName(jsonProfile.getString("CertCommonName"));
						
						profiles.add(profile);
					}
					ret.setEnabled(true)
						.setEnterpriseVpnProfiles(profiles.toArray(new EnterpriseVpnProfile[profiles.size()]));
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse SafeJsonProperties.Get.EnterpriseVpnProfiles JSON. " + e.getMessage(), e);
				}
			}
		}
		return ret;
	}
	
	/*
	 * Browser Policy
	 */
	
	public static BrowserPolicy getBrowserPolicy(Context context) {
		InspectorsCache bic = InspectorsCache.getInstance();
		BrowserPolicy ret = (BrowserPolicy) bic.get(InspectorCacheItem.ITEM_BROWSER_POLICY);
		
		if (ret == null)
		{
			TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
			if (TemPluginManager.execute(context, "get.browser.policy", null, results))
				ret = bic.put(InspectorCacheItem.ITEM_BROWSER_POLICY, processBrowserPolicy(results));
			else
				ret = new BrowserPolicy().setEnabled(false);
		}
		
		return ret;
	}
	
	private static BrowserPolicy processBrowserPolicy(TemResultsFuture results) {
		BrowserPolicy ret = new BrowserPolicy();
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					resultsObject = new JSONObject(jsonResults);
					// AutoFill, Cookies, JavaScript and Popups are inverted before storing, so a
					// reply of "Cookies": true calls setCookies(false). ForceFraudWarning is
					// copied as is. All five keys are required, and a missing one returns the
					// policy disabled.
					boolean autoFill = !resultsObject.getBoolean("AutoFill");
					boolean cookies = !resultsObject.getBoolean("Cookies");
					boolean forceFraudWarning = resultsObject.getBoolean("ForceFraudWarning");
					boolean javaScript = !resultsObject.getBoolean("JavaScript");
					boolean popups = !resultsObject.getBoolean("Popups");
					return ret.setEnabled(true)
						.setAutoFill(autoFill)
						.setCookies(cookies)
						.setForceFraudWarning(forceFraudWarning)
						.setJavaScript(javaScript)
						.setPopups(popups);
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse SafeJsonProperties.Get.BrowserPolicy JSON. " + e.getMessage(), e);
				}
			}
		}
		return ret.setEnabled(false);
	}
	
	/*
	 * Credentials Store
	 */
	
	public static CredentialsStore getCredentialsStore(Context context) {
		InspectorsCache bic = InspectorsCache.getInstance();
		CredentialsStore ret = (CredentialsStore) bic.get(InspectorCacheItem.ITEM_CREDENTIALS_STORE);
		
		if (ret == null)
		{
			TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
			if (TemPluginManager.execute(context, "get.certificates", null, results))
				ret = bic.put(InspectorCacheItem.ITEM_CREDENTIALS_STORE, processCertificates(results));
			else
				ret = new CredentialsStore().setEnabled(false);
		}
		
		return ret;
	}
	
	private static CredentialsStore processCertificates(TemResultsFuture results) {
		CredentialsStore ret = new CredentialsStore();
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					List<Certificate> certificates = new LinkedList<Certificate>();
					resultsObject = new JSONObject(jsonResults);
					JSONArray certificatesArray = resultsObject.getJSONArray("Certificates");
					for (int i = 0; i < certificatesArray.length(); i++) {
						JSONObject jsonCertificate = certificatesArray.optJSONObject(i);
						Certificate certificate = new Certificate();
						if (jsonCertificate.has("Type")) certificate.setType(jsonCertificate.getString("Type"));
						if (jsonCertificate.has("CommonName")) certificate.setCommonName(jsonCertificate.getString("CommonName"));
						if (jsonCertificate.has("Data")) certificate.setData(jsonCertificate.getString("Data"));
						// ExpirationTime, EffectiveTime and Version are required numbers, and
						// every other field is optional. One certificate lacking any of the three
						// aborts the whole store, which then never gets setEnabled(true).
						certificate.setExpirationTime(jsonCertificate.getLong("ExpirationTime"));
						certificate.setEffectiveTime(jsonCertificate.getLong("EffectiveTime"));
						if (jsonCertificate.has("Issuer")) certificate.setIssuer(jsonCertificate.getString("Issuer"));
						if (jsonCertificate.has("Subject")) certificate.setSubject(jsonCertificate.getString("Subject"));
						if (jsonCertificate.has("Serial")) certificate.setSerial(jsonCertificate.getString("Serial"));
						if (jsonCertificate.has("PublicKey")) certificate.setPublicKey(jsonCertificate.getString("PublicKey"));
						certificate.setVersion(jsonCertificate.getInt("Version"));
						if (jsonCertificate.has("Source")) certificate.setSource(jsonCertificate.getString("Source"));
						if (jsonCertificate.has("Name")) certificate.setName(jsonCertificate.getString("Name"));
						if (jsonCertificate.has("PublicKeyCrc32")) certificate.setPublicKeyCrc32(jsonCertificate.getString("PublicKeyCrc32"));
						
						certificates.add(certificate);
					}
					ret.setEnabled(true)
						.setCertificates(certificates.toArray(new Certificate[certificates.size()]));
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse SafeJsonProperties.Get.DeviceRestrictions JSON. " + e.getMessage(), e);
				}
			}
		}
		return ret;
	}
	
	/*
	 * Kiosk Policy
	 */
	
	public static KioskPolicy getKioskPolicy(Context context) {
		InspectorsCache bic = InspectorsCache.getInstance();
		KioskPolicy ret = (KioskPolicy) bic.get(InspectorCacheItem.ITEM_KIOSK_POLICY);
		
		if (ret == null)
		{
			TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
			if (TemPluginManager.execute(context, "get.kiosk.policy", null, results))
				ret = bic.put(InspectorCacheItem.ITEM_KIOSK_POLICY, processKioskPolicy(results));
			else
				ret = new KioskPolicy()
					.setEnabled(false);
		}
		
		return ret;
	}
	
	private static KioskPolicy processKioskPolicy(TemResultsFuture results) {
		KioskPolicy ret = new KioskPolicy();
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					resultsObject = new JSONObject(jsonResults);
					// Unlike the other parsers, enabled comes from the reply's own Enabled flag,
					// so a successful parse can still yield a disabled policy.
					// DisabledHardwareKeys and HomePackage stay null when absent. On a parse
					// failure the object is returned with no setter called.
					boolean enabled = resultsObject.getBoolean("Enabled");
					String disabledHardwareKeys = null;
					if (resultsObject.has("DisabledHardwareKeys"))
						disabledHardwareKeys = resultsObject.getString("DisabledHardwareKeys");
					String homePackage = null;
					if (resultsObject.has("HomePackage"))
						homePackage = resultsObject.getString("HomePackage");
					boolean systemBarHidden = resultsObject.getBoolean("SystemBarHidden");
					boolean taskManagerAllowed = resultsObject.getBoolean("TaskManagerAllowed");
					
					ret.setEnabled(enabled)
						.setDisabledHardwareKeys(disabledHardwareKeys)
						.setHomePackage(homePackage)
						.setSystemBarHidden(systemBarHidden)
						.setTaskManagerAllowed(taskManagerAllowed);
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse SafeJsonProperties.Get.KioskPolicy JSON. " + e.getMessage(), e);
				}
			}
		}
		return ret;
	}
	
	/*
	 * Bluetooth Policy
	 */
	
	public static BluetoothPolicy getBluetoothPolicy(Context context) {
		InspectorsCache bic = InspectorsCache.getInstance();
		BluetoothPolicy ret = (BluetoothPolicy) bic.get(InspectorCacheItem.ITEM_BLUETOOTH_POLICY);
		
		if (ret == null)
		{
			TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
			if (TemPluginManager.execute(context, "get.bluetooth.policy", null, results))
				ret = bic.put(InspectorCacheItem.ITEM_BLUETOOTH_POLICY, processBluetoothPolicy(results));
			else
				ret = new BluetoothPolicy().setEnabled(false);
		}
		
		return ret;
	}
	
	private static BluetoothPolicy processBluetoothPolicy(TemResultsFuture results) {
		BluetoothPolicy ret = new BluetoothPolicy();
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					resultsObject = new JSONObject(jsonResults);
					boolean outgoingCalls = resultsObject.getBoolean("OutgoingCalls");
					boolean dataTransfer = resultsObject.getBoolean("DataTransfer");
					boolean discoverability = resultsObject.getBoolean("Discoverability");
					boolean limitedDiscoverability = resultsObject.getBoolean("LimitedDiscoverability");
					boolean pairing = resultsObject.getBoolean("Pairing");
					// DesktopConnectivity and Logging are optional and default to false. The other
					// five flags are required, and a missing one returns the object with no setter
					// called.
					boolean desktopConnectivity = false;
					if (resultsObject.has("DesktopConnectivity")) desktopConnectivity = resultsObject.getBoolean("DesktopConnectivity");
					boolean logging = false;
					if (resultsObject.has("Logging")) logging = resultsObject.getBoolean("Logging");
					
					ret.setEnabled(true)
						.setOutgoingCalls(outgoingCalls)
						.setDesktopConnectivity(desktopConnectivity)
						.setDataTransfer(dataTransfer)
						.setDiscoverability(discoverability)
						.setLimitedDiscoverability(limitedDiscoverability)
						.setPairingState(pairing)
						.setLogging(logging);
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse SafeJsonProperties.Get.BluetoothPolicy JSON. " + e.getMessage(), e);
				}
			}
		}
		return ret;
	}
	
	/*
	 * WiFi SSID restrictions
	 */
	
	public static WifiSsidGreylist getWifiSsidGreylist(Context context, int listColor) {
		
		InspectorCacheItem cacheKey;
		// A listColor of 1 selects the blacklist. Every other value, not only 2, selects the
		// whitelist, and this applies to both the cache slot and the plugin property.
		if (listColor == 1)
			cacheKey = InspectorCacheItem.ITEM_WIFI_SSID_BLACKLIST;
		else
			cacheKey = InspectorCacheItem.ITEM_WIFI_SSID_WHITELIST;
		
		InspectorsCache bic = InspectorsCache.getInstance();
		WifiSsidGreylist ret = (WifiSsidGreylist) bic.get(cacheKey);
		
		if (ret == null)
		{
			TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
			String key;
			if(listColor == 1)
				key = "get.wifi.ssid.blacklist";
			else
				key = "get.wifi.ssid.whitelist";
			// If the plugin cannot be run, the disabled result still carries listColor so callers
			// can tell which list was asked for, and it is not cached.
			if (TemPluginManager.execute(context, key, null, results))
				ret = bic.put(cacheKey, processWifiSsidGreyList(listColor, results));
			else
				ret = new WifiSsidGreylist()
					.setColor(listColor)
					.setEnabled(false);
		}
		return ret;
	}
	
	private static WifiSsidGreylist processWifiSsidGreyList(int listColor, TemResultsFuture results) {
		WifiSsidGreylist ret = new WifiSsidGreylist();
		ret.setColor(listColor);
		// Keys holds the top-level array name, the per-entry admin key and the per-entry SSID
		// array key, in that order; only the first differs by colour. Example:
		// {"Blacklist":[{"AdminName":"a","List":["s1","s2"]}]} with listColor 1 gives one
		// restriction with admin a and SSIDs s1 and s2.
		String[] keys;
		if (listColor == 1)
			keys = new String[] { "Blacklist", "AdminName", "List" };
		else
			keys = new String[] { "Whitelist", "AdminName", "List" };
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					resultsObject = new JSONObject(jsonResults);
					JSONArray objects = resultsObject.getJSONArray(keys[0]);
					// The array is sized from the reply, so slot i holds element i. getJSONObject
					// throws for an element that is not an object, which aborts the whole list
					// without setEnabled(true), though the colour stays set.
					WifiSsidRestriction[] restrictions = new WifiSsidRestriction[objects.length()];
					for (int i = 0; i < objects.length(); i++) {
						JSONObject obj = objects.getJSONObject(i);
						WifiSsidRestriction restriction = new WifiSsidRestriction();
						if (obj.has(keys[1]))
							restriction.setAdmin(obj.getString(keys[1]));
						if (obj.has(keys[2]))
							restriction.setSsids(Misc.jsonArrayToStringArray(obj.getJSONArray(keys[2])));	
						restrictions[i] = restriction;
					}
					ret.setEnabled(true);
					ret.setRestrictions(restrictions);
				} catch (JSONException e) {
					Log.w("[TEM]", "[BridgedInspectors] Could not parse SafeJsonProperties.Get.WifiSsidBlacklist JSON. " + e.getMessage(), e);
				}
			}
		}
		return ret;
	}
	
	/*
	 * ICS Configuration
	 */
	
	public static IcsInformation getIcsInformation(Context context) {
		InspectorsCache bic = InspectorsCache.getInstance();
		IcsInformation ret = (IcsInformation) bic.get(InspectorCacheItem.ITEM_ICS_INFORMATION);
		
		if (ret == null)
		{
			TemResultsFuture results = new TemResultsFuture(BRIDGED_INSPECTOR_TIMEOUT);
			if (TemPluginManager.execute(context, "get.ics.information", null, results))
				ret = bic.put(InspectorCacheItem.ITEM_ICS_INFORMATION, processIcsConfiguration(results));
			else
				ret = new IcsInformation().setEnabled(false);
		}
		
		return ret;
	}
	
	private static IcsInformation processIcsConfiguration(TemResultsFuture results) {
		IcsInformation ret = new IcsInformation();
		if (results.waitForResults()) {
			// parse the JSON data and retrieve the returned value if possible
			String jsonResults = results.getJsonResults();
			if (jsonResults != null) {
				JSONObject resultsObject;
				try {
					resultsObject = new JSONObject(jsonResults);
					String serverUrl = null;
					String userId = null;
					String deviceId = null;
					String buildVersion = null;
					String wrappingPackage = null;
					String simplifiedDeviceId = null;
					// Every key is optional. The strings stay null and lastSyncTime keeps -1 when
					// their keys are absent.
					long lastSyncTime = -1;
					if (resultsObject.has("ServerUrl")) {
						serverUrl = resultsObject.getString("ServerUrl");
					}
					if (resultsObject.has("UserId")) {
						userId = resultsObject.getString("UserId");
					}
					if (resultsObject.has("DeviceId")) {
						deviceId = resultsObject.getString("DeviceId");
						// A DeviceId starting with Android_ also yields a simplified id with those
						// 8 characters removed, so "Android_ab12" gives "ab12". Any other id
						// leaves the simplified id null.
						if (deviceId != null && deviceId.startsWith("Android_"))
							simplifiedDeviceId = deviceId.substring(8);
					}
					if (resultsObject.has("BuildVersion")) {
						buildVersion = resultsObject.getString("BuildVersion");
					}
					if (resultsObject.has("LastSyncTime")) {
						lastSyncTime = resultsObject.getLong("LastSyncTime");
					}
					if (resultsObject.has("WrappingPackage")) {
						wrappingPackage = resultsObject.getString("WrappingPackage");
					}
					// This debug line writes the server URL, user id, device id, build version and
					// wrapping package to the log.
					JavaLog.d("[BridgedInspectors] ProcessIcsConfiguration returned serverUrl [%s] userId [%s] deviceId [%s] buildVersion [%s] wrappingPackage [%s]", serverUrl, userId, deviceId, buildVersion, wrappingPackage);
					// Provisioned is derived from serverUrl alone: a URL that Misc.isBlankOrNull
					// accepts marks the device unprovisioned even when the other fields are
					// present.
					ret.setEnabled(true)
						.setProvisioned(!Misc.isBlankOrNull(serverUrl))
						.setServerUrl(serverUrl)
						.setUserId(userId)
						.setDeviceId(deviceId)
						.setSimplifiedDeviceId(simplifiedDeviceId)
						.setBuildVersion(buildVersion)
						.setLastSyncTime(lastSyncTime)
						.setWrappingPackage(wrappingPackage);
				} catch (JSONException e) {
					// On a parse failure the object is returned with no setter called, so enabled
					// keeps whatever the constructor gave it.
					JavaLog.w("[BridgedInspectors] Could not parse ICSJsonProperties.GetInfo.Response JSON. %s", e.getMessage());
				}
			}
		}
		return ret;
	}
	
}
