package com.fenvezo.engine.safe.service;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Base64;

import com.fenvezo.engine.aidl.AidlResponse;
import com.fenvezo.engine.safe.aidl.ITemSafeService;
import com.fenvezo.engine.safe.aidl.SafeRequest;
import com.fenvezo.engine.safe.aidl.SafeResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SAFE extension app (package com.fenvezo.engine.safe): its bound service answers the
 * agent's ITemSafeService commands (safe/TemSafeCommandFactory, safe/ipc/SafeJsonProperties) from the
 * device state it keeps, as the extension does through the vendor's API. Set, add, remove and clear change
 * that state; Get reads it back in the shape plugins/BridgedInspectors parses.
 */
public class TemSafeBoundService extends Service {
	public static final String PACKAGE = "com.fenvezo.engine.safe";
	public static final ComponentName ADMIN = new ComponentName(PACKAGE, PACKAGE + ".receivers.TemSafeSecurityReceiver");
	private static final String FEATURES = "get.supported.features;get.device.admin.status;action.enable.device.admin;"
			+ "action.disable.device.admin;silently.install.app;silently.upgrade.app;silently.uninstall.app;selectively.wipe.apps;"
			+ "set.device.restrictions;get.device.restrictions;set.roaming.policy;get.roaming.policy;set.browser.policy;"
			+ "get.browser.policy;set.bluetooth.policy;get.bluetooth.policy;set.kiosk.policy;get.kiosk.policy;"
			+ "set.enabled.blacklist;add.to.enabled.blacklist;remove.from.enabled.blacklist;clear.enabled.blacklist;get.enabled.blacklist;"
			+ "set.install.blacklist;add.to.install.blacklist;remove.from.install.blacklist;clear.install.blacklist;get.install.blacklist;"
			+ "set.uninstall.blacklist;add.to.uninstall.blacklist;remove.from.uninstall.blacklist;clear.uninstall.blacklist;get.uninstall.blacklist;"
			+ "set.wifi.ssid.blacklist;clear.wifi.ssid.blacklist;get.wifi.ssid.blacklist;set.wifi.ssid.whitelist;clear.wifi.ssid.whitelist;"
			+ "get.wifi.ssid.whitelist;set.exchange.account;remove.exchange.account;get.exchange.accounts;set.basic.vpn.profile;"
			+ "remove.basic.vpn.profile;get.basic.vpn.profiles;set.enterprise.vpn.profile;remove.enterprise.vpn.profile;"
			+ "get.enterprise.vpn.profiles;install.certificate;remove.certificate;clear.credentials.store;get.certificates;"
			+ "set.encryption.state;get.internal.encryption;get.external.encryption;reboot;power.off";
	private static final Pattern LIST = Pattern.compile("(Set|ExecuteAddTo|ExecuteRemoveFrom|ExecuteClear|Get)((Enabled|Install|Uninstall)Blacklist|WifiSsid(Black|White)list)");
	private static final Pattern POLICY = Pattern.compile("(Set|Get)(DeviceRestrictions|BrowserPolicy|BluetoothPolicy|KioskPolicy|RoamingPolicy)");

	private final Map<String, Set<String>> lists = new HashMap<>();
	private final Map<String, JSONObject> policies = new HashMap<>();
	private final Map<String, Map<String, JSONObject>> profiles = new HashMap<>();
	private final Map<String, Boolean> encryption = new HashMap<>();
	private String powerState = "on";

	private final ITemSafeService.Stub binder = new ITemSafeService.Stub() {
		@Override
		public SafeResponse sendCommand(SafeRequest request) {
			JSONObject reply = new JSONObject();
			try {
				return new SafeResponse(answer(request.commandType, new JSONObject(request.commandJson), reply), request.commandId, reply.toString());
			} catch (Exception e) {
				return new SafeResponse(AidlResponse.EXCEPTION, request.commandId, AidlResponse.exceptionToJson(e));
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** What the extension last did to the device's power: "on", "reboot: reason" or "off". */
	public String getPowerState() {
		return powerState;
	}

	private int answer(String command, JSONObject in, JSONObject out) throws Exception {
		Matcher list = LIST.matcher(command);
		Matcher policy = POLICY.matcher(command);
		if (list.matches()) {
			return list(list.group(1), list.group(2), in, out);
		} else if (policy.matches()) {
			JSONObject current = policy(policy.group(2));
			if (policy.group(1).equals("Get")) {
				copy(current, out);
			} else {
				JSONObject changes = new JSONObject(in.getString(policy.group(2) + "String"));
				for (Iterator<String> keys = changes.keys(); keys.hasNext();) {
					String key = keys.next();
					current.put(key.equals("UsbDebug") ? "UsbDebugging" : key, changes.get(key));
				}
			}
			return AidlResponse.SUCCESS;
		}
		switch (command) {
			case "GetSupportedFeatures":
				PackageInfo self = getPackageManager().getPackageInfo(PACKAGE, 0);
				out.put("ExtensionVersionCode", self.versionCode).put("ExtensionVersionName", self.versionName)
						.put("TemPluginVersionCode", 1).put("TemPluginVersionName", "1.0").put("Features", FEATURES);
				return AidlResponse.SUCCESS;
			case "GetDeviceAdminStatus":
				out.put("DeviceAdminStatus", devicePolicy().isAdminActive(ADMIN));
				return AidlResponse.SUCCESS;
			case "ActionEnableDeviceAdmin":
				// The extension asks the user to activate its device administrator.
				startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
						.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ADMIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return AidlResponse.SUCCESS;
			case "ActionDisableDeviceAdmin":
				devicePolicy().removeActiveAdmin(ADMIN);
				return AidlResponse.SUCCESS;
			case "ExecuteSilentlyInstallApp":
			case "ExecuteSilentlyUpgradeApp":
				return done(new File(in.getString("ApkPath")).isFile());
			case "ExecuteSilentlyUninstallApp":
				return done(installed(in.getString("ApkPath")));
			case "ExecuteSelectivelyWipeApp":
				return done(installed(in.getString("AppPackage")));
			case "SetEncryptionState":
				encryption.put(in.getString("StorageType"), in.getString("State").equals("Enabled"));
				return AidlResponse.SUCCESS;
			case "GetInternalStorageEncryption":
			case "GetExternalStorageEncryption":
				out.put("EncryptionState", Boolean.TRUE.equals(encryption.get(command.contains("Internal") ? "Internal" : "External")));
				return AidlResponse.SUCCESS;
			case "ExecuteReboot":
				powerState = "reboot: " + in.getString("Reason");
				return AidlResponse.SUCCESS;
			case "ExecutePowerOff":
				powerState = "off";
				return AidlResponse.SUCCESS;
			case "SetBasicVpnProfile": {
				JSONObject p = new JSONObject(in.getString("VpnProfileString"));
				JSONObject vpn = new JSONObject().put("Id", p.getString("Name")).put("State", "Disconnected").put("IsAdmin", true)
						.put("PptpEncryptionEnabled", p.optBoolean("PptpEncryptionEnabled")).put("L2tpSecretEnabled", p.optBoolean("L2tpSecretEnable"));
				for (String key : new String[] { "Name", "Type", "Server", "UserName", "UserPassword", "IpSecUserCertificate", "IpSecCaCertificate", "IpSecPreSharedKey", "L2tpSecret" }) {
					vpn.putOpt(key, p.opt(key));
				}
				profiles("VpnProfiles").put(p.getString("Name"), vpn);
				return AidlResponse.SUCCESS;
			}
			case "ExecuteRemoveBasicVpnProfile":
				return done(profiles("VpnProfiles").remove(new JSONObject(in.getString("VpnProfileString")).getString("Name")) != null);
			case "SetEnterpriseVpnProfile": {
				JSONObject p = new JSONObject(in.getString("EnterpriseVpnProfileString"));
				JSONObject vpn = new JSONObject().putOpt("CertSha1", p.opt("CertHash"));
				for (String key : new String[] { "Name", "Type", "Server", "CertCommonName", "CertAuthMode" }) {
					vpn.putOpt(key, p.opt(key));
				}
				profiles("EnterpriseVpnProfiles").put(p.getString("Name"), vpn);
				return AidlResponse.SUCCESS;
			}
			case "ExecuteRemoteEnterpriseVpnProfile":
				return done(profiles("EnterpriseVpnProfiles").remove(new JSONObject(in.getString("EnterpriseVpnProfileString")).getString("Name")) != null);
			case "SetExchangeAccount":
				return addExchangeAccount(new JSONObject(in.getString("ExchangeAccountString")));
			case "ExecuteRemoveExchangeProfile": {
				JSONObject a = new JSONObject(in.getString("ExchangeAccountString"));
				for (Iterator<JSONObject> accounts = profiles("ExchangeAccounts").values().iterator(); accounts.hasNext();) {
					JSONObject auth = accounts.next().getJSONObject("AuthDetailsRecv");
					if (auth.getString("Login").equals(a.optString("EasUser")) && auth.getString("Address").equals(a.optString("ServerAddress"))) {
						accounts.remove();
						return AidlResponse.SUCCESS;
					}
				}
				return AidlResponse.FAILURE;
			}
			case "ExecuteInstallCertificate": {
				JSONObject c = new JSONObject(in.getString("CertificateDetailsString"));
				X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(Base64.decode(c.getString("Base64File"), Base64.DEFAULT)));
				String name = c.optString("CertificateName", c.optString("FileName"));
				profiles("Certificates").put(name, new JSONObject().put("Name", name).put("Type", x.getType()).put("Source", "User")
						.put("Subject", x.getSubjectX500Principal().getName()).put("Issuer", x.getIssuerX500Principal().getName())
						.put("CommonName", x.getSubjectX500Principal().getName().replaceFirst("^.*CN=([^,]*).*$", "$1"))
						.put("Serial", x.getSerialNumber().toString(16)).put("Version", x.getVersion())
						.put("EffectiveTime", x.getNotBefore().getTime()).put("ExpirationTime", x.getNotAfter().getTime())
						.put("Data", c.getString("Base64File")));
				return AidlResponse.SUCCESS;
			}
			case "ExecuteRemoveCertificate":
				return done(profiles("Certificates").remove(new JSONObject(in.getString("CertitifcateDetailsString")).getString("Name")) != null);
			case "ExecuteClearCredentialsStorage":
				profiles("Certificates").clear();
				return AidlResponse.SUCCESS;
			case "GetBasicVpnProfiles":
			case "GetEnterpriseVpnProfiles":
			case "GetExchangeAccounts":
			case "GetCertificates": {
				String name = command.equals("GetBasicVpnProfiles") ? "VpnProfiles" : command.substring(3);
				out.put(name, new JSONArray(profiles(name).values()));
				return AidlResponse.SUCCESS;
			}
			default:
				return AidlResponse.UNSUPPORTED;
		}
	}

	/** The app blacklists and SSID lists: set (';' or ',' separated), add to, remove from, clear and get. */
	private int list(String verb, String name, JSONObject in, JSONObject out) throws JSONException {
		Set<String> list = lists.computeIfAbsent(name, n -> new LinkedHashSet<>());
		boolean ssids = name.startsWith("WifiSsid");
		switch (verb) {
			case "Set":
				list.clear();
				list.addAll(Arrays.asList(in.getString(ssids ? "SsidString" : "AppPackages").split("[;,]")));
				list.remove("");
				return AidlResponse.SUCCESS;
			case "ExecuteAddTo":
				list.add(in.getString("AppPackage"));
				return AidlResponse.SUCCESS;
			case "ExecuteRemoveFrom":
				return done(list.remove(in.getString("AppPackage")));
			case "ExecuteClear":
				list.clear();
				return AidlResponse.SUCCESS;
			default:
				if (!ssids) {
					out.put("Blacklist", String.join(";", list));
				} else {
					JSONArray entries = new JSONArray();
					if (!list.isEmpty()) {
						entries.put(new JSONObject().put("AdminName", PACKAGE).put("List", new JSONArray(list)));
					}
					out.put(name.substring("WifiSsid".length()), entries);
				}
				return AidlResponse.SUCCESS;
		}
	}

	/** The policy as the device starts: nothing restricted, kiosk mode off. */
	private JSONObject policy(String name) throws JSONException {
		JSONObject policy = policies.get(name);
		if (policy == null) {
			policy = new JSONObject();
			String[] allowed = {};
			switch (name) {
				case "DeviceRestrictions":
					allowed = new String[] { "AndroidMarket", "Bluetooth", "Camera", "Microphone", "Wifi", "AndroidBrowser", "BackgroundData",
							"Backup", "BluetoothTethering", "CellularData", "Clipboard", "FactoryReset", "HomeKey", "MockLocations", "Nfc",
							"NonMarketApps", "ScreenCapture", "SdCard", "SettingsChanges", "Tethering", "UsbDebugging", "UsbKies",
							"UsbMassStorage", "UsbMediaPlayer", "VoiceDialer", "WifiTethering", "Youtube" };
					break;
				case "BrowserPolicy":
					allowed = new String[] { "AutoFill", "Cookies", "JavaScript", "Popups" };
					policy.put("ForceFraudWarning", false);
					break;
				case "BluetoothPolicy":
					allowed = new String[] { "OutgoingCalls", "DataTransfer", "Discoverability", "LimitedDiscoverability", "Pairing", "DesktopConnectivity" };
					policy.put("Logging", false);
					break;
				case "KioskPolicy":
					allowed = new String[] { "TaskManagerAllowed" };
					policy.put("Enabled", false).put("SystemBarHidden", false);
					break;
				case "RoamingPolicy":
					allowed = new String[] { "Data", "Push", "Sync" };
					break;
			}
			for (String key : allowed) {
				policy.put(key, true);
			}
			policies.put(name, policy);
		}
		return policy;
	}

	private int addExchangeAccount(JSONObject a) throws JSONException {
		Map<String, JSONObject> accounts = profiles("ExchangeAccounts");
		int id = accounts.size() + 1;
		boolean ssl = a.optBoolean("UseSSL");
		JSONObject auth = new JSONObject().put("Id", id).put("Protocol", "eas").put("Domain", a.optString("EasDomain"))
				.put("Login", a.getString("EasUser")).put("Password", a.optString("ServerPassword")).put("Address", a.getString("ServerAddress"))
				.put("Port", ssl ? 443 : 80).put("UseSsl", ssl).put("UseTls", a.optBoolean("UseTLS"))
				.put("AcceptAllCertificates", a.optBoolean("AcceptAllCerts"));
		accounts.put(a.getString("EasUser") + "@" + a.getString("ServerAddress"), new JSONObject().put("Id", id)
				.put("CompatibilityUuid", PACKAGE + ":" + id).put("DisplayName", a.optString("DisplayName"))
				.put("EmailAddress", a.optString("EmailAddress")).put("SenderName", a.optString("SenderName"))
				.put("Signature", a.optString("Signature")).put("ProtocolVersion", a.optString("ProtocolVersion", "12.1"))
				.put("SyncInterval", a.optInt("SyncInterval", 15)).put("SyncLookback", a.optInt("SyncLookback", 3))
				.put("VibrateAlways", a.optBoolean("EmailVibrateAlways")).put("VibrateWhenSilent", a.optBoolean("EmailVibrateWhenSilent"))
				.put("Default", a.optBoolean("IsDefault")).put("NewMessageCount", 0)
				.put("SyncCalendar", true).put("SyncContacts", true).put("SyncTasks", true).put("SyncNotes", true)
				.put("PeakSyncSchedule", -2).put("OffPeakSyncSchedule", -2).put("PeakDays", 62).put("PeakStartMinute", 480)
				.put("PeakEndMinutes", 1020).put("AuthDetailsRecv", auth).put("AuthDetailsSend", auth));
		return AidlResponse.SUCCESS;
	}

	private Map<String, JSONObject> profiles(String name) {
		return profiles.computeIfAbsent(name, n -> new LinkedHashMap<>());
	}

	private boolean installed(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static int done(boolean success) {
		return success ? AidlResponse.SUCCESS : AidlResponse.FAILURE;
	}

	private static void copy(JSONObject from, JSONObject to) throws JSONException {
		for (Iterator<String> keys = from.keys(); keys.hasNext();) {
			String key = keys.next();
			to.put(key, from.get(key));
		}
	}

	private DevicePolicyManager devicePolicy() {
		return (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
	}
}
