/*
 * Maps an integer command code plus one string argument onto a single device-management action and
 * reports success as a boolean. The entry point, runJavaCommand, strips quotes from the argument.
 * A switch then hands it to a helper: security, wifi, APN, bluetooth, intent launching,
 * enrollment, the Touchdown bridge, recommended apps, web clips, geofences on the service thread's
 * GMS controller, or TemPluginManager.executeAction with a fixed action name. Most plugin-backed
 * cases first clear their InspectorsCache item. Any Throwable is logged and the method returns
 * whatever retVal holds at that point.
 */
package com.fenvezo.engine.service;

import static com.fenvezo.engine.inspectors.InspectorsCache.InspectorCacheItem.*;
import static com.fenvezo.engine.jni.CommandNames.*;

import android.content.Context;
import android.os.Process;

import com.fenvezo.engine.enrollment.EnrollmentManager;
import com.fenvezo.engine.gms.GmsActions;
import com.fenvezo.engine.handlers.TemServiceHandler;
import com.fenvezo.engine.inspectors.InspectorsCache;
import com.fenvezo.engine.jni.WifiProfile;
import com.fenvezo.engine.lib.AgentReset;
import com.fenvezo.engine.lib.ApnFunctions;
import com.fenvezo.engine.lib.Bluetooth;
import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.lib.IntentLauncher;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.lib.WebClips;
import com.fenvezo.engine.lib.WifiFunctions;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.nitrodesk.TouchdownBridge;
import com.fenvezo.engine.nitrodesk.TouchdownConfigurationBean;
import com.fenvezo.engine.nitrodesk.TouchdownParser;
import com.fenvezo.engine.plugins.TemPluginManager;
import com.fenvezo.engine.recommendedapps.RecommendedAppsPrompter;
import com.fenvezo.engine.security.SecurityFunctions;
import com.fenvezo.engine.sqlite.RecommendedAppsDB;

import java.io.File;

public class RunJavaCommand {

	/**
	 * Returns true only when the chosen action reports success, or in the cases that set true
	 * unconditionally (both wipe branches, lock, push message). Unknown codes, unparsable
	 * arguments and caught throwables give false, except that a throwable raised after retVal
	 * became true leaves it true. serviceHandler may be null, and only the agent-data wipe uses
	 * it. theServiceThread is dereferenced only by the unoffer, push-message and geofence cases.
	 */
	protected static boolean runJavaCommand(final Context context, 
			ServiceThread theServiceThread, int commandType,
			final String _arguments, 
			final TemServiceHandler serviceHandler) {
		boolean retVal = false;
		
		try {			
			InspectorsCache cache = InspectorsCache.getInstance();
			// Every case sees the result of Misc.removeQuotes rather than the raw _arguments, so
			// exact matches such as "agent data", "1" or "externalStorage" are made against that
			// result; a failure here lands in the outer catch and returns false.
			final String arguments = Misc.removeQuotes(_arguments);
			switch (commandType) {
			case JAVA_COMMAND_WIPE: {
				JavaLog.i("[RunJavaCommand] Executing wipe with arguments [%s]", arguments);
				// Only this exact string resets the agent itself. The UI is asked to close only
				// when a serviceHandler was supplied, and then the current process is killed.
				if ("agent data".equals(arguments)) {
					AgentReset.reset(context, null);
					JavaLog.i("[RunJavaCommand] Agent has been reset");
					if (serviceHandler != null) {
						JavaLog.i("[RunJavaCommand] Killing UI");
						serviceHandler.sendKillUI();
					}
					JavaLog.i("[RunJavaCommand] Terminating service");
					Process.killProcess(Process.myPid());
					
					retVal = true;
					return retVal;
				} else {
					// Any other argument, including an empty one, performs the data wipe; external
					// storage is included only for the exact value "externalStorage".
					boolean wipeExternal = "externalStorage".equals(arguments);					
					SecurityFunctions.doWipeData(context, true, wipeExternal);
					retVal = true;
					return retVal;
				}
			}

			case JAVA_COMMAND_LOCK: {
				SecurityFunctions.doPinLock(context, true);

				retVal = true;
				return retVal;
			}

			case JAVA_COMMAND_RESETPW: {
				retVal = SecurityFunctions.doResetPassword(context, arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_SECURITY_POLICY: {
				retVal = SecurityFunctions.applyNamedPolicies(context,
						arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_WIFI_PROFILE: {
				WifiProfile profile = WifiFunctions.parseWifiProfile(context,
						arguments);
				// A profile that cannot be parsed returns false without calling applyProfile.
				if (profile == null) {
					JavaLog.w("[RunJavaCommand] Could not parse wifi profile. Method will abort");
					return retVal;
				}
				retVal = WifiFunctions.applyProfile(context, profile, true);
				return retVal;
			}

			// Deletion parses the same profile format as the set case and also returns false on a
			// parse failure.
			case JAVA_COMMAND_DELETE_WIFI_PROFILE: {
				WifiProfile profile = WifiFunctions.parseWifiProfile(context,
						arguments);
				if (profile == null) {
					JavaLog.w("[RunJavaCommand] Could not parse wifi profile. Method will abort");
					return retVal;
				}
				retVal = WifiFunctions.removeProfile(context, profile);
				return retVal;
			}

			case JAVA_COMMAND_SET_APN_PROFILE: {
				// The && short-circuits: if the APN write check fails, applyProfile is never
				// called and false is returned. The same guard precedes the default-APN and delete
				// cases.
				retVal = ApnFunctions.checkIfCanWriteApns(context)
						&& ApnFunctions.applyProfile(context, arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_DEFAULT_APN: {
				retVal = ApnFunctions.checkIfCanWriteApns(context)
						&& ApnFunctions.setDefaultProfile(context, arguments);
				return retVal;
			}

			case JAVA_COMMAND_DELETE_APN: {
				retVal = ApnFunctions.checkIfCanWriteApns(context)
						&& ApnFunctions.deleteProfile(context, arguments);
				return retVal;
			}

			case JAVA_COMMAND_FORCE_PASSWORD_CHANGE: {
				retVal = SecurityFunctions.forcePromptPasswordChange(context);
				return retVal;
			}

			// Activity and service launches share one helper; only the boolean differs, true here
			// and false in the service case below.
			case JAVA_COMMAND_LAUNCH_ACTIVITY: {
				retVal = IntentLauncher.launchIntentFromUri(context, arguments,
						true);
				return retVal;
			}

			case JAVA_COMMAND_LAUNCH_SERVICE: {
				retVal = IntentLauncher.launchIntentFromUri(context, arguments,
						false);
				return retVal;
			}

			case JAVA_COMMAND_BLUETOOTH_STATE: {
				// Only "1" and "0" are acted on. Any other value is logged and falls out of the
				// block to the break, returning false.
				if ("1".equals(arguments)) {
					retVal = Bluetooth.enableBluetoothAdapter(context);
					return retVal;
				} else if ("0".equals(arguments)) {
					retVal = Bluetooth.disableBluetoothAdapter(context);
					return retVal;
				} else {
					JavaLog.w(
							"[RunJavaCommand] Could not switch bluetooth to unrecognized state [%s]",
							arguments);
				}
			}

				break;

			case JAVA_COMMAND_BLUETOOTH_DISC: {
				// "1" passes 2 and "0" passes 1 to setBluetoothDiscoverability; other values are
				// logged and return false via the break.
				if ("1".equals(arguments)) {
					retVal = Bluetooth.setBluetoothDiscoverability(context, 2);
					return retVal;
				} else if ("0".equals(arguments)) {
					retVal = Bluetooth.setBluetoothDiscoverability(context, 1);
					return retVal;
				} else {
					JavaLog.w(
							"[RunJavaCommand] Could not switch bluetooth discoverability to unrecognized state [%s]",
							arguments);
				}
			}

				break;

			case JAVA_COMMAND_BLUETOOTH_DISC_TIMEOUT: {
				// A non-numeric argument such as "30s" throws NumberFormatException here. It is
				// caught locally and logged, and the break returns false without reaching the
				// outer handler.
				try {
					int timeoutInSeconds = Integer.parseInt(arguments);
					retVal = Bluetooth.setBluetoothDiscoverabilityTimeout(context,  timeoutInSeconds);
					return retVal;
				} catch (Exception e) {
					JavaLog.w(
							"[RunJavaCommand] Could not switch bluetooth discoverability timeout to value [%s]",
							arguments);
				}
			}
				break;

			case JAVA_COMMAND_REQUEST_AUTHENTICATION: {
				retVal = EnrollmentManager.handleRequestAuthenticationCommand(
						context, arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_TOUCHDOWN_CONFIGURATION: {
				TouchdownConfigurationBean configuration = TouchdownParser
						.parseConfigurationBean(arguments);
				// A configuration that cannot be parsed returns false without calling
				// TouchdownBridge.configure.
				if (configuration == null) {
					JavaLog.w("[RunJavaCommand] Could not parse TouchdownConfigurationBean. Method will abort");
					return retVal;
				}
				retVal = TouchdownBridge.configure(context, configuration);
				return retVal;
			}

			case JAVA_COMMAND_SET_TOUCHDOWN_POLICIES: {
				retVal = TouchdownBridge.setPolicies(context, arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_TOUCHDOWN_USER_CONFIGURATION: {
				retVal = TouchdownBridge.setUserConfiguration(context,
						arguments);
				return retVal;
			}

			case JAVA_COMMAND_SELECTIVELY_WIPE_APP: {
				// Only this exact lower-case string is wiped through TouchdownBridge, with false;
				// every other argument, including an empty one, is forwarded unchanged as the
				// selectively.wipe.apps plugin action.
				if ("nitrodesk touchdown".equals(arguments)) {
					JavaLog.i("[RunJavaCommand] Wiping Nitrodesk Touchdown");
					retVal = TouchdownBridge.wipe(context, false);
					return retVal;
				} else {
					retVal = TemPluginManager.executeAction(context,
							"selectively.wipe.apps", arguments);
					return retVal;
				}
			}

			case JAVA_COMMAND_SILENTLY_INSTALL_APP: { // Silently install
				// The argument is a file path. The APK is copied to a fixed name in the app's
				// external files directory, and the plugin receives that copy's path, not the
				// original.
				File originalApk = new File(arguments);
				JavaLog.d(
						"[RunJavaCommands] Silently installing [%s] exists [%b]",
						originalApk.getAbsolutePath(), originalApk.exists());

				// If getExternalFilesDir(null) returns null, as it does when that storage is
				// unavailable, toString throws and the outer catch returns false.
				File exportToApk = new File(Misc.buildPath(context
						.getExternalFilesDir(null).toString(), "iem_tmp.apk"));
				JavaLog.d("[RunJavaCommands] Exporting to [%s] exists [%b]",
						exportToApk.getAbsolutePath(), exportToApk.exists());

				// Install and upgrade both reuse the name iem_tmp.apk, so a copy left by an
				// earlier call is deleted before the new copy is made.
				if (exportToApk.exists()) {
					JavaLog.d("[RunJavaCommands] Deleting [%s]",
							exportToApk.getAbsolutePath());
					exportToApk.delete();
				}

				// copyResulted is only logged; the plugin action below runs with the export path
				// whether or not the copy succeeded.
				boolean copyResulted = FileUtils.copyFile(originalApk,
						exportToApk, true);

				JavaLog.d("[RunJavaCommands] Copy command returned [%s]",
						copyResulted);

				retVal = TemPluginManager.executeAction(context,
						"silently.install.app", exportToApk.getAbsolutePath());
				return retVal;
			}

			case JAVA_COMMAND_SILENTLY_UPGRADE_APP: { // Silently upgrade
				// Follows the same copy-then-delegate sequence as the install case, ending in the
				// silently.upgrade.app action instead.
				File originalApk = new File(arguments);
				JavaLog.d(
						"[RunJavaCommands] Silently upgrading [%s] exists [%b]",
						originalApk.getAbsolutePath(), originalApk.exists());

				File exportToApk = new File(Misc.buildPath(context
						.getExternalFilesDir(null).toString(), "iem_tmp.apk"));
				JavaLog.d("[RunJavaCommands] Exporting to [%s] exists [%b]",
						exportToApk.getAbsolutePath(), exportToApk.exists());

				if (exportToApk.exists()) {
					JavaLog.d("[RunJavaCommands] Deleting [%s]",
							exportToApk.getAbsolutePath());
					exportToApk.delete();
				}

				boolean copyResulted = FileUtils.copyFile(originalApk,
						exportToApk, true);

				JavaLog.d("[RunJavaCommands] Copy command returned [%s]",
						copyResulted);

				retVal = TemPluginManager.executeAction(context,
						"silently.upgrade.app", exportToApk.getAbsolutePath());
				return retVal;
			}

			case JAVA_COMMAND_SILENTLY_UNINSTALL_APP: { // Silently uninstall
				retVal = TemPluginManager.executeAction(context,
						"silently.uninstall.app", arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_DEVICE_RESTRICTIONS: { // Set device restrictions
				// Policy cases such as this one clear their InspectorsCache item before
				// delegating, so a later read of that item cannot return the value cached before
				// the change. The item is cleared even when the plugin action then fails.
				cache.clear(ITEM_DEVICE_RESTRICTIONS);
				retVal = TemPluginManager.executeAction(context,
						"set.device.restrictions", arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_ROAMING_POLICY: { // Set roaming policy
				cache.clear(ITEM_ROAMING_POLICY);
				retVal = TemPluginManager.executeAction(context,
						"set.roaming.policy", arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_ENABLED_BLACKLIST: { // Set enabled Blacklist
				cache.clear(ITEM_ENABLED_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"set.enabled.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_ADD_TO_ENABLED_BLACKLIST: { // Add to enabled Blacklist
				cache.clear(ITEM_ENABLED_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"add.to.enabled.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_REMOVE_FROM_ENABLED_BLACKLIST: { // Remove from enabled Blacklist
				cache.clear(ITEM_ENABLED_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"remove.from.enabled.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_CLEAR_ENABLED_BLACKLIST: { // Clear enabled Blacklist
				cache.clear(ITEM_ENABLED_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"clear.enabled.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_INSTALL_BLACKLIST: { // Set install Blacklist
				cache.clear(ITEM_INSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"set.install.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_ADD_TO_INSTALL_BLACKLIST: { // Add to install Blacklist
				cache.clear(ITEM_INSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"add.to.install.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_REMOVE_FROM_INSTALL_BLACKLIST: { // Remove from install Blacklist
				cache.clear(ITEM_INSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"remove.from.install.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_CLEAR_INSTALL_BLACKLIST: { // Clear install Blacklist
				cache.clear(ITEM_INSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"clear.install.blacklist", arguments);
				return retVal;
			}
			case JAVA_COMMAND_SET_UNINSTALL_BLACKLIST: { // Set uninstall Blacklist
				cache.clear(ITEM_UNINSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"set.uninstall.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_ADD_TO_UNINSTALL_BLACKLIST: { // Add to uninstall Blacklist
				cache.clear(ITEM_UNINSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"add.to.uninstall.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_REMOVE_FROM_UNINSTALL_BLACKLIST: { // Remove from uninstall Blacklist
				cache.clear(ITEM_UNINSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"remove.from.uninstall.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_CLEAR_UNINSTALL_BLACKLIST: { // Clear uninstall Blacklist
				cache.clear(ITEM_UNINSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"clear.uninstall.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_EXCHANGE_ACCOUNT: { // Set exchange account
				cache.clear(ITEM_EXCHANGE_ACTIVESYNC);
				retVal = TemPluginManager.executeAction(context,
						"set.exchange.account", arguments);
				return retVal;
			}

			case JAVA_COMMAND_REMOVE_EXCHANGE_ACCOUNT: { // Remove exchange accounts
				cache.clear(ITEM_EXCHANGE_ACTIVESYNC);
				retVal = TemPluginManager.executeAction(context,
						"remove.exchange.account", arguments);
				return retVal;
			}

			case JAVA_COMMAND_REBOOT: { // Reboot
				retVal = TemPluginManager.executeAction(context, "reboot",
						arguments);
				return retVal;
			}

			case JAVA_COMMAND_SHUTDOWN: { // Power off
				retVal = TemPluginManager.executeAction(context, "power.off",
						arguments);
				return retVal;
			}

			case JAVA_COMMAND_ENABLE_INTERNAL_STORAGE_ENCRYPTION: { // Enable internal storage encryption
				// The argument is ignored and a fixed "Internal,Enabled" pair is sent; the three
				// cases below differ only in sending External or Disabled instead.
				String params = "Internal,Enabled";

				retVal = TemPluginManager.executeAction(context,
						"set.encryption.state", params);
				return retVal;
			}

			case JAVA_COMMAND_DISABLE_INTERNAL_STORAGE_ENCRYPTION: { // Disable internal storage encryption
				String params = "Internal,Disabled";

				retVal = TemPluginManager.executeAction(context,
						"set.encryption.state", params);
				return retVal;
			}

			case JAVA_COMMAND_ENABLE_EXTERNAL_STORAGE_ENCRYPTION: { // Enable external storage encryption
				String params = "External,Enabled";

				retVal = TemPluginManager.executeAction(context,
						"set.encryption.state", params);
				return retVal;
			}

			case JAVA_COMMAND_DISABLE_EXTERNAL_STORAGE_ENCRYPTION: { // Disable external storage encryption
				String params = "External,Disabled";

				retVal = TemPluginManager.executeAction(context,
						"set.encryption.state", params);
				return retVal;
			}

			case JAVA_COMMAND_SET_VPN_PROFILE: { // Set basic vpn profile
				cache.clear(ITEM_VPN);
				retVal = TemPluginManager.executeAction(context,
						"set.basic.vpn.profile", arguments);
				return retVal;
			}

			case JAVA_COMMAND_REMOVE_VPN_PROFILE: { // Remove  basic vpn profile
				cache.clear(ITEM_VPN);
				retVal = TemPluginManager.executeAction(context,
						"remove.basic.vpn.profile", arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_BROWSER_POLICY: { // Set browser policy
				cache.clear(ITEM_BROWSER_POLICY);
				retVal = TemPluginManager.executeAction(context,
						"set.browser.policy", arguments);
				return retVal;
			}

			case JAVA_COMMAND_INSTALL_CERTIFICATE: { // Install certificate
				cache.clear(ITEM_CREDENTIALS_STORE);
				retVal = TemPluginManager.executeAction(context,
						"install.certificate", arguments);
				return retVal;
			}

			case JAVA_COMMAND_REMOVE_CERTIFICATE: { // Remove certificate
				cache.clear(ITEM_CREDENTIALS_STORE);
				retVal = TemPluginManager.executeAction(context,
						"remove.certificate", arguments);
				return retVal;
			}

			case JAVA_COMMAND_CLEAR_CREDENTIALS_STORE: { // Clear credentials store
				cache.clear(ITEM_CREDENTIALS_STORE);
				retVal = TemPluginManager.executeAction(context,
						"clear.credentials.store", arguments);
				return retVal;
			}

			case JAVA_COMMAND_UNOFFER_APP: { // Unoffer an app
				// The service thread is told only after the database update succeeds. If
				// UnofferApp then throws, the catch leaves the true already stored in retVal, and
				// that is returned.
				retVal = RecommendedAppsDB.unofferApp(context, arguments);
				if (retVal) {
					theServiceThread.UnofferApp();
				}
				return retVal;
			}

			case JAVA_COMMAND_SET_ENTERPRISE_VPN: { // Set Enterprise VPN profile
				cache.clear(ITEM_ENTERPRISE_VPN);
				retVal = TemPluginManager.executeAction(context,
						"set.enterprise.vpn.profile", arguments);
				return retVal;
			}

			case JAVA_COMMAND_REMOVE_ENTERPRISE_VPN: { // Remove Enterprise VPN profile
				cache.clear(ITEM_ENTERPRISE_VPN);
				retVal = TemPluginManager.executeAction(context,
						"remove.enterprise.vpn.profile", arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_KIOSK_POLICY: { // Set Kiosk policy
				cache.clear(ITEM_KIOSK_POLICY);
				retVal = TemPluginManager.executeAction(context,
						"set.kiosk.policy", arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_WIFI_SSID_BLACKLIST: { // Set wifi SSID blacklist
				cache.clear(ITEM_WIFI_SSID_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"set.wifi.ssid.blacklist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_WIFI_SSID_WHITELIST: { // Set wifi SSID whitelist
				cache.clear(ITEM_WIFI_SSID_WHITELIST);
				retVal = TemPluginManager.executeAction(context,
						"set.wifi.ssid.whitelist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_CLEAR_WIFI_SSID_BLACKLIST: { // Clear wifi SSID blacklist
				cache.clear(ITEM_WIFI_SSID_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"clear.wifi.ssid.blacklist", arguments);
				return retVal;
			}
			
			case JAVA_COMMAND_CLEAR_WIFI_SSID_WHITELIST: { // Clear wifi SSID whitelist
				cache.clear(ITEM_WIFI_SSID_WHITELIST);
				retVal = TemPluginManager.executeAction(context,
						"clear.wifi.ssid.whitelist", arguments);
				return retVal;
			}

			case JAVA_COMMAND_SET_BLUETOOTH_POLICY: { // set bluetooth policy
				cache.clear(ITEM_BLUETOOTH_POLICY);
				retVal = TemPluginManager.executeAction(context,
						"set.bluetooth.policy", arguments);
				return retVal;
			}

			case JAVA_COMMAND_PUSH_MESSAGE: { 
				// Shows the argument as the message text, with the current time, 0 and an empty
				// string as the other values, and sets true without checking any outcome of the
				// call.
				theServiceThread.nativeShowMessage(System.currentTimeMillis(), 0L, "", arguments);
				retVal = true;
				return retVal;
			}
			
			case JAVA_COMMAND_INSTALL_APP: { // prompt user to install app
				retVal = RecommendedAppsPrompter.promptToInstallApp(context, arguments);
				return retVal;
			}
			
			case JAVA_COMMAND_REMOVE_APP: { // prompt user to uninstall app
				retVal = RecommendedAppsPrompter.promptToRemoveApp(context, arguments);
				return retVal;
			}
			
			case JAVA_COMMAND_SET_WEB_CLIP: { // add a web clip
				retVal = WebClips.setWebClip(context, arguments);
				return retVal;
			}
			
			case JAVA_COMMAND_SET_GEOFENCE: { // Add geofence
				// The argument goes to addGeofenceFromFile together with the service thread's GMS
				// controller. The remove case passes it to the controller as is, and clearing
				// ignores it.
				retVal = GmsActions.addGeofenceFromFile(theServiceThread.getGmsController(), arguments);				
				return retVal;
			}
			
			case JAVA_COMMAND_REMOVE_GEOFENCE: { // Remove geofence
				retVal = theServiceThread.getGmsController().removeGeofence(arguments);				
				return retVal;
			}
			
			case JAVA_COMMAND_CLEAR_GEOFENCES: { // Remove all geofences
				retVal = theServiceThread.getGmsController().clearGeofences();				
				return retVal;
			}
			
			default: {
				// Unknown codes are only logged and leave retVal false.
				JavaLog.w(
						"[RunJavaCommand] Could not handle command [%d]",
						commandType);
			}
			}

		} catch (Throwable throwable) {
			// Catching Throwable, Errors included, keeps every failure inside this method so the
			// caller gets a boolean; the message and then the throwable itself are logged.
			JavaLog.w("[RunJavaCommand] Got an unhandled throwable in nativeExecuteCommand. %s", throwable.getMessage());
			JavaLog.w(throwable);
		}

		// Reached by the bluetooth break paths, the default case and the catch; all of these
		// return false except the catch after a late failure in the unoffer case.
		return retVal;
	}

}
