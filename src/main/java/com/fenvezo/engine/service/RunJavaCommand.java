package com.fenvezo.engine.service;

import static com.fenvezo.engine.inspectors.InspectorsCache.InspectorCacheItem.*;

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
	 * Maps a numeric command type to one device action and returns true only when that action
	 * reports success. Types with no case here are logged and return false. A Throwable thrown
	 * from any case is caught below, so this method never throws.
	 */
	protected static boolean runJavaCommand(final Context context, 
			ServiceThread theServiceThread, int commandType,
			final String _arguments, 
			final TemServiceHandler serviceHandler) {
		boolean retVal = false;
		
		try {			
			InspectorsCache cache = InspectorsCache.getInstance();
			// Every case reads this unquoted value, never _arguments. The exact-string checks
			// below compare against it.
			final String arguments = Misc.removeQuotes(_arguments);
			switch (commandType) {
			case 1: {
				JavaLog.i("[RunJavaCommand] Executing wipe with arguments [%s]", arguments);
				// Only the exact text "agent data" resets the agent. Any other argument, including
				// an empty one, goes to the device wipe branch instead.
				if ("agent data".equals(arguments)) {
					AgentReset.reset(context, null);
					JavaLog.i("[RunJavaCommand] Agent has been reset");
					if (serviceHandler != null) {
						JavaLog.i("[RunJavaCommand] Killing UI");
						// The UI is told to close before the process is killed, because nothing
						// after killProcess on this process's own pid is expected to run.
						serviceHandler.sendKillUI();
					}
					JavaLog.i("[RunJavaCommand] Terminating service");
					Process.killProcess(Process.myPid());
					
					retVal = true;
					return retVal;
				} else {
					// External storage is included in the wipe only for the exact argument
					// "externalStorage".
					boolean wipeExternal = "externalStorage".equals(arguments);					
					SecurityFunctions.doWipeData(context, true, wipeExternal);
					retVal = true;
					return retVal;
				}
			}

			case 2: {
				SecurityFunctions.doPinLock(context, true);

				retVal = true;
				return retVal;
			}

			case 3: {
				retVal = SecurityFunctions.doResetPassword(context, arguments);
				return retVal;
			}

			case 4: {
				retVal = SecurityFunctions.applyNamedPolicies(context,
						arguments);
				return retVal;
			}

			case 5: {
				WifiProfile profile = WifiFunctions.parseWifiProfile(context,
						arguments);
				if (profile == null) {
					JavaLog.w("[RunJavaCommand] Could not parse wifi profile. Method will abort");
					return retVal;
				}
				retVal = WifiFunctions.applyProfile(context, profile, true);
				return retVal;
			}

			case 6: {
				WifiProfile profile = WifiFunctions.parseWifiProfile(context,
						arguments);
				if (profile == null) {
					JavaLog.w("[RunJavaCommand] Could not parse wifi profile. Method will abort");
					return retVal;
				}
				retVal = WifiFunctions.removeProfile(context, profile);
				return retVal;
			}

			// The && short-circuits, so the APN change is never attempted when checkIfCanWriteApns
			// returns false. Cases 8 and 9 follow the same rule.
			case 7: {
				retVal = ApnFunctions.checkIfCanWriteApns(context)
						&& ApnFunctions.applyProfile(context, arguments);
				return retVal;
			}

			case 8: {
				retVal = ApnFunctions.checkIfCanWriteApns(context)
						&& ApnFunctions.setDefaultProfile(context, arguments);
				return retVal;
			}

			case 9: {
				retVal = ApnFunctions.checkIfCanWriteApns(context)
						&& ApnFunctions.deleteProfile(context, arguments);
				return retVal;
			}

			case 10: {
				retVal = SecurityFunctions.forcePromptPasswordChange(context);
				return retVal;
			}

			case 11: {
				retVal = IntentLauncher.launchIntentFromUri(context, arguments,
						true);
				return retVal;
			}

			case 12: {
				retVal = IntentLauncher.launchIntentFromUri(context, arguments,
						false);
				return retVal;
			}

			case 13: {
				// "1" enables and "0" disables. Any other value is logged and reaches the break,
				// so the method returns false.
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

			// Same "1"/"0" convention as case 13, mapped to the values 2 and 1. Unrecognised
			// values reach the break and return false.
			case 14: {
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

			case 15: {
				try {
					// A non-numeric argument throws here. The local catch logs the value and falls
					// to the break, so the result is false rather than going to the outer handler.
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

			case 16: {
				retVal = EnrollmentManager.handleRequestAuthenticationCommand(
						context, arguments);
				return retVal;
			}

			case 17: {
				TouchdownConfigurationBean configuration = TouchdownParser
						.parseConfigurationBean(arguments);
				if (configuration == null) {
					JavaLog.w("[RunJavaCommand] Could not parse TouchdownConfigurationBean. Method will abort");
					return retVal;
				}
				retVal = TouchdownBridge.configure(context, configuration);
				return retVal;
			}

			case 18: {
				retVal = TouchdownBridge.setPolicies(context, arguments);
				return retVal;
			}

			case 19: {
				retVal = TouchdownBridge.setUserConfiguration(context,
						arguments);
				return retVal;
			}

			case 21: {
				// This exact match wipes only Touchdown. Any other argument is passed to the
				// plugin's selective wipe.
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

			case 22: { // Silently install
				// The source APK is copied to a fixed name, iem_tmp.apk, in the app's external
				// files directory, and the plugin is given that copy's path. Case 23 uses the same
				// path.
				File originalApk = new File(arguments);
				JavaLog.d(
						"[RunJavaCommands] Silently installing [%s] exists [%b]",
						originalApk.getAbsolutePath(), originalApk.exists());

				File exportToApk = new File(Misc.buildPath(context
						.getExternalFilesDir(null).toString(), "iem_tmp.apk"));
				JavaLog.d("[RunJavaCommands] Exporting to [%s] exists [%b]",
						exportToApk.getAbsolutePath(), exportToApk.exists());

				// A leftover copy from an earlier install or upgrade is removed first, so the
				// plugin does not receive the older file.
				if (exportToApk.exists()) {
					JavaLog.d("[RunJavaCommands] Deleting [%s]",
							exportToApk.getAbsolutePath());
					exportToApk.delete();
				}

				// The copy result is only logged. The plugin action runs whether or not the copy
				// succeeded.
				boolean copyResulted = FileUtils.copyFile(originalApk,
						exportToApk, true);

				JavaLog.d("[RunJavaCommands] Copy command returned [%s]",
						copyResulted);

				retVal = TemPluginManager.executeAction(context,
						"silently.install.app", exportToApk.getAbsolutePath());
				return retVal;
			}

			case 23: { // Silently upgrade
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

			case 24: { // Silently uninstall
				retVal = TemPluginManager.executeAction(context,
						"silently.uninstall.app", arguments);
				return retVal;
			}

			case 25: { // Set device restrictions
				// Each policy-changing case clears its inspector cache entry before calling the
				// plugin. Later reads then fetch current state instead of the cached value. The
				// entry is cleared even when the action then fails.
				cache.clear(ITEM_DEVICE_RESTRICTIONS);
				retVal = TemPluginManager.executeAction(context,
						"set.device.restrictions", arguments);
				return retVal;
			}

			case 26: { // Set roaming policy
				cache.clear(ITEM_ROAMING_POLICY);
				retVal = TemPluginManager.executeAction(context,
						"set.roaming.policy", arguments);
				return retVal;
			}

			case 27: { // Set enabled Blacklist
				cache.clear(ITEM_ENABLED_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"set.enabled.blacklist", arguments);
				return retVal;
			}

			case 28: { // Add to enabled Blacklist
				cache.clear(ITEM_ENABLED_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"add.to.enabled.blacklist", arguments);
				return retVal;
			}

			case 29: { // Remove from enabled Blacklist
				cache.clear(ITEM_ENABLED_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"remove.from.enabled.blacklist", arguments);
				return retVal;
			}

			case 30: { // Clear enabled Blacklist
				cache.clear(ITEM_ENABLED_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"clear.enabled.blacklist", arguments);
				return retVal;
			}

			case 31: { // Set install Blacklist
				cache.clear(ITEM_INSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"set.install.blacklist", arguments);
				return retVal;
			}

			case 32: { // Add to install Blacklist
				cache.clear(ITEM_INSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"add.to.install.blacklist", arguments);
				return retVal;
			}

			case 33: { // Remove from install Blacklist
				cache.clear(ITEM_INSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"remove.from.install.blacklist", arguments);
				return retVal;
			}

			case 34: { // Clear install Blacklist
				cache.clear(ITEM_INSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"clear.install.blacklist", arguments);
				return retVal;
			}
			case 35: { // Set uninstall Blacklist
				cache.clear(ITEM_UNINSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"set.uninstall.blacklist", arguments);
				return retVal;
			}

			case 36: { // Add to uninstall Blacklist
				cache.clear(ITEM_UNINSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"add.to.uninstall.blacklist", arguments);
				return retVal;
			}

			case 37: { // Remove from uninstall Blacklist
				cache.clear(ITEM_UNINSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"remove.from.uninstall.blacklist", arguments);
				return retVal;
			}

			case 38: { // Clear uninstall Blacklist
				cache.clear(ITEM_UNINSTALL_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"clear.uninstall.blacklist", arguments);
				return retVal;
			}

			case 39: { // Set exchange account
				cache.clear(ITEM_EXCHANGE_ACTIVESYNC);
				retVal = TemPluginManager.executeAction(context,
						"set.exchange.account", arguments);
				return retVal;
			}

			case 40: { // Remove exchange accounts
				cache.clear(ITEM_EXCHANGE_ACTIVESYNC);
				retVal = TemPluginManager.executeAction(context,
						"remove.exchange.account", arguments);
				return retVal;
			}

			case 41: { // Reboot
				retVal = TemPluginManager.executeAction(context, "reboot",
						arguments);
				return retVal;
			}

			case 42: { // Power off
				retVal = TemPluginManager.executeAction(context, "power.off",
						arguments);
				return retVal;
			}

			case 43: { // Enable internal storage encryption
				// The four encryption cases ignore arguments and send a fixed "<storage>,<state>"
				// pair to the same plugin action.
				String params = "Internal,Enabled";

				retVal = TemPluginManager.executeAction(context,
						"set.encryption.state", params);
				return retVal;
			}

			case 44: { // Disable internal storage encryption
				String params = "Internal,Disabled";

				retVal = TemPluginManager.executeAction(context,
						"set.encryption.state", params);
				return retVal;
			}

			case 45: { // Enable external storage encryption
				String params = "External,Enabled";

				retVal = TemPluginManager.executeAction(context,
						"set.encryption.state", params);
				return retVal;
			}

			case 46: { // Disable external storage encryption
				String params = "External,Disabled";

				retVal = TemPluginManager.executeAction(context,
						"set.encryption.state", params);
				return retVal;
			}

			case 47: { // Set basic vpn profile
				cache.clear(ITEM_VPN);
				retVal = TemPluginManager.executeAction(context,
						"set.basic.vpn.profile", arguments);
				return retVal;
			}

			case 48: { // Remove  basic vpn profile
				cache.clear(ITEM_VPN);
				retVal = TemPluginManager.executeAction(context,
						"remove.basic.vpn.profile", arguments);
				return retVal;
			}

			case 49: { // Set browser policy
				cache.clear(ITEM_BROWSER_POLICY);
				retVal = TemPluginManager.executeAction(context,
						"set.browser.policy", arguments);
				return retVal;
			}

			case 50: { // Install certificate
				cache.clear(ITEM_CREDENTIALS_STORE);
				retVal = TemPluginManager.executeAction(context,
						"install.certificate", arguments);
				return retVal;
			}

			case 51: { // Remove certificate
				cache.clear(ITEM_CREDENTIALS_STORE);
				retVal = TemPluginManager.executeAction(context,
						"remove.certificate", arguments);
				return retVal;
			}

			case 52: { // Clear credentials store
				cache.clear(ITEM_CREDENTIALS_STORE);
				retVal = TemPluginManager.executeAction(context,
						"clear.credentials.store", arguments);
				return retVal;
			}

			case 53: { // Unoffer an app
				retVal = RecommendedAppsDB.unofferApp(context, arguments);
				// The service thread is notified only after the database reports that the app was
				// unoffered.
				if (retVal) {
					theServiceThread.UnofferApp();
				}
				return retVal;
			}

			case 54: { // Set Enterprise VPN profile
				cache.clear(ITEM_ENTERPRISE_VPN);
				retVal = TemPluginManager.executeAction(context,
						"set.enterprise.vpn.profile", arguments);
				return retVal;
			}

			case 55: { // Remove Enterprise VPN profile
				cache.clear(ITEM_ENTERPRISE_VPN);
				retVal = TemPluginManager.executeAction(context,
						"remove.enterprise.vpn.profile", arguments);
				return retVal;
			}

			case 56: { // Set Kiosk policy
				cache.clear(ITEM_KIOSK_POLICY);
				retVal = TemPluginManager.executeAction(context,
						"set.kiosk.policy", arguments);
				return retVal;
			}

			case 57: { // Set wifi SSID blacklist
				cache.clear(ITEM_WIFI_SSID_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"set.wifi.ssid.blacklist", arguments);
				return retVal;
			}

			case 58: { // Set wifi SSID whitelist
				cache.clear(ITEM_WIFI_SSID_WHITELIST);
				retVal = TemPluginManager.executeAction(context,
						"set.wifi.ssid.whitelist", arguments);
				return retVal;
			}

			case 59: { // Clear wifi SSID blacklist
				cache.clear(ITEM_WIFI_SSID_BLACKLIST);
				retVal = TemPluginManager.executeAction(context,
						"clear.wifi.ssid.blacklist", arguments);
				return retVal;
			}
			
			case 60: { // Clear wifi SSID whitelist
				cache.clear(ITEM_WIFI_SSID_WHITELIST);
				retVal = TemPluginManager.executeAction(context,
						"clear.wifi.ssid.whitelist", arguments);
				return retVal;
			}

			case 61: { // set bluetooth policy
				cache.clear(ITEM_BLUETOOTH_POLICY);
				retVal = TemPluginManager.executeAction(context,
						"set.bluetooth.policy", arguments);
				return retVal;
			}

			case 62: { 
				// Shows arguments as the message text, stamped with the current time.
				theServiceThread.nativeShowMessage(System.currentTimeMillis(), 0L, "", arguments);
				retVal = true;
				return retVal;
			}
			
			case 63: { // prompt user to install app
				retVal = RecommendedAppsPrompter.promptToInstallApp(context, arguments);
				return retVal;
			}
			
			case 64: { // prompt user to uninstall app
				retVal = RecommendedAppsPrompter.promptToRemoveApp(context, arguments);
				return retVal;
			}
			
			case 65: { // add a web clip
				retVal = WebClips.setWebClip(context, arguments);
				return retVal;
			}
			
			case 66: { // Add geofence
				// The three geofence cases act through the service thread's GMS controller.
				retVal = GmsActions.addGeofenceFromFile(theServiceThread.getGmsController(), arguments);				
				return retVal;
			}
			
			case 67: { // Remove geofence
				retVal = theServiceThread.getGmsController().removeGeofence(arguments);				
				return retVal;
			}
			
			case 68: { // Remove all geofences
				retVal = theServiceThread.getGmsController().clearGeofences();				
				return retVal;
			}
			
			// Any type without a case, such as 20, ends here and returns false.
			default: {
				JavaLog.w(
						"[RunJavaCommand] Could not handle command [%d]",
						commandType);
			}
			}

		} catch (Throwable throwable) {
			JavaLog.w("[RunJavaCommand] Got an unhandled throwable in nativeExecuteCommand. %s", throwable.getMessage());
			JavaLog.w(throwable);
		}

		return retVal;
	}

}
