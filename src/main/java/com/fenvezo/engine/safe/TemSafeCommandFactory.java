/*
 * Builds SafeRequest objects for the SAFE service, each a command type string plus an optional
 * JSON payload. Commands with one argument put it into a new JSONObject under a fixed key through
 * the inherited put helper, usually after Misc.removeQuotes, and send the serialized object.
 * Commands whose data lives in a file hand the path, command type and payload key to the inherited
 * loadFromFile. Commands without data use the one-argument newRequest. The two-argument newRequest
 * override picks the concrete request class.
 */
package com.fenvezo.engine.safe;

import android.content.Context;

import com.fenvezo.engine.aidl.AidlCommandFactory;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.safe.aidl.SafeRequest;

import org.json.JSONObject;

public class TemSafeCommandFactory extends AidlCommandFactory<SafeRequest> {

	/**
	 * Created lazily by getInstance; the private constructor leaves that as the only way to obtain
	 * one.
	 */
	private static TemSafeCommandFactory INSTANCE;

	/**
	 * The unsynchronized null test skips locking once the instance exists, and the second test
	 * inside the lock stops two threads from both constructing.
	 */
	public static TemSafeCommandFactory getInstance() {
		if (INSTANCE == null) {
			synchronized (TemSafeCommandFactory.class) {
				if (INSTANCE == null) {
					INSTANCE = new TemSafeCommandFactory();
				}
			}
		}

		return INSTANCE;
	}

	private TemSafeCommandFactory() {
	}

	public SafeRequest newAddToEnabledBlacklist(String appPkg) {
		JSONObject command = new JSONObject();
		// appPkg passes through Misc.removeQuotes and is stored under the single key AppPackage;
		// the add, remove and wipe package commands share this shape and differ only in command
		// type.
		put(command, "AppPackage", Misc.removeQuotes(appPkg));
		return newRequest("ExecuteAddToEnabledBlacklist", command.toString());
	}

	public SafeRequest newAddToInstallBlacklist(String appPkg) {
		JSONObject command = new JSONObject();
		put(command, "AppPackage", Misc.removeQuotes(appPkg));
		return newRequest("ExecuteAddToInstallBlacklist", command.toString());
	}

	public SafeRequest newAddToUninstallBlacklist(String appPkg) {
		JSONObject command = new JSONObject();
		put(command, "AppPackage", Misc.removeQuotes(appPkg));
		return newRequest("ExecuteAddToUninstallBlacklist", command.toString());
	}

	public SafeRequest newClearCredentialsStore() {
		// Clear and action commands carry no payload and go through the inherited one-argument
		// newRequest.
		return newRequest("ExecuteClearCredentialsStorage");
	}

	public SafeRequest newClearEnabledBlacklist() {
		return newRequest("ExecuteClearEnabledBlacklist");
	}

	public SafeRequest newClearInstallBlacklist() {
		return newRequest("ExecuteClearInstallBlacklist");
	}

	public SafeRequest newClearUninstallBlacklist() {
		return newRequest("ExecuteClearUninstallBlacklist");
	}

	public SafeRequest newClearWifiSsidBlacklist() {
		return newRequest("ExecuteClearWifiSsidBlacklist");
	}

	public SafeRequest newClearWifiSsidWhitelist() {
		return newRequest("ExecuteClearWifiSsidWhitelist");
	}

	public SafeRequest newInstallCertificate(String certificateInfoFilePath) {
		// The path, command type and key are handed unchanged to the inherited loadFromFile, which
		// builds the request.
		return loadFromFile(certificateInfoFilePath, "ExecuteInstallCertificate", "CertificateDetailsString");
	}

	public SafeRequest newPowerOff() {
		return newRequest("ExecutePowerOff");
	}

	public SafeRequest newReboot(String reason) {
		JSONObject command = new JSONObject();
		// The reason is stored as given under Reason, without Misc.removeQuotes.
		put(command, "Reason", reason);
		return newRequest("ExecuteReboot", command.toString());
	}

	public SafeRequest newRemoveBasicVpnProfile(String vpnProfileDetailsFilePath) {
		return loadFromFile(vpnProfileDetailsFilePath, "ExecuteRemoveBasicVpnProfile", "VpnProfileString");
	}

	public SafeRequest newRemoveCertificate(String certificateDetailsFilePath) {
		return loadFromFile(certificateDetailsFilePath, "ExecuteRemoveCertificate", "CertitifcateDetailsString");
	}

	public SafeRequest newRemoveEnterpriseVpn(String enterpriseVpnProfileFilePath) {
		return loadFromFile(enterpriseVpnProfileFilePath, "ExecuteRemoteEnterpriseVpnProfile", "EnterpriseVpnProfileString");
	}

	public SafeRequest newRemoveExchangeAccount(String exchangeAccountDetailsFilePath) {
		return loadFromFile(exchangeAccountDetailsFilePath, "ExecuteRemoveExchangeProfile", "ExchangeAccountString");
	}

	public SafeRequest newRemoveFromEnabledBlacklist(String appPkg) {
		JSONObject command = new JSONObject();
		put(command, "AppPackage", Misc.removeQuotes(appPkg));
		return newRequest("ExecuteRemoveFromEnabledBlacklist", command.toString());
	}

	public SafeRequest newRemoveFromInstallBlacklist(String appPkg) {
		JSONObject command = new JSONObject();
		put(command, "AppPackage", Misc.removeQuotes(appPkg));
		return newRequest("ExecuteRemoveFromInstallBlacklist", command.toString());
	}

	public SafeRequest newRemoveFromUninstallBlacklist(String appPkg) {
		JSONObject command = new JSONObject();
		put(command, "AppPackage", Misc.removeQuotes(appPkg));
		return newRequest("ExecuteRemoveFromUninstallBlacklist", command.toString());
	}

	public SafeRequest newSelectivelyWipeCommand(String appPkg) {
		JSONObject command = new JSONObject();
		put(command, "AppPackage", Misc.removeQuotes(appPkg));
		return newRequest("ExecuteSelectivelyWipeApp", command.toString());
	}

	public SafeRequest newSilentlyInstallApp(String apkPath) {
		JSONObject command = new JSONObject();
		// Install and upgrade take a path to an APK file, stored under ApkPath.
		put(command, "ApkPath", Misc.removeQuotes(apkPath));
		return newRequest("ExecuteSilentlyInstallApp", command.toString());
	}

	public SafeRequest newSilentlyUpgradeApp(String apkPath) {
		JSONObject command = new JSONObject();
		put(command, "ApkPath", Misc.removeQuotes(apkPath));
		return newRequest("ExecuteSilentlyUpgradeApp", command.toString());
	}

	public SafeRequest newSilentlyUninstallApp(String appPkg) {
		JSONObject command = new JSONObject();
		// This payload carries the package name, also under the ApkPath key.
		put(command, "ApkPath", Misc.removeQuotes(appPkg));
		return newRequest("ExecuteSilentlyUninstallApp", command.toString());
	}

	public SafeRequest newSetBasicVpnProfile(String profileFilePath) {
		// Setting and removing the basic VPN profile both use the VpnProfileString key.
		return loadFromFile(profileFilePath, "SetBasicVpnProfile", "VpnProfileString");
	}

	public SafeRequest newBluetoothPolicy(String policyFilePath) {
		return loadFromFile(policyFilePath, "SetBluetoothPolicy", "BluetoothPolicyString");
	}

	public SafeRequest newBrowserPolicy(String policyFilePath) {
		return loadFromFile(policyFilePath, "SetBrowserPolicy", "BrowserPolicyString");
	}

	public SafeRequest newSetDeviceRestrictions(String restrictionsFilePath) {
		// Policy and restriction setters all read their data from a file rather than taking it
		// inline.
		return loadFromFile(restrictionsFilePath, "SetDeviceRestrictions", "DeviceRestrictionsString");
	}

	public SafeRequest newSetEnabledBlacklist(String appPkgs) {
		JSONObject command = new JSONObject();
		// The whole list arrives as one string and is stored unsplit under AppPackages, with any
		// separator inside it passed on unchanged.
		put(command, "AppPackages", Misc.removeQuotes(appPkgs));
		return newRequest("SetEnabledBlacklist", command.toString());
	}

	public SafeRequest newSetEncryptionState(String args) {
		// args must hold at least two comma-separated tokens. For example "internal,true" gives
		// StorageType internal and State true. A single token, or "internal," whose trailing empty
		// token split drops, throws ArrayIndexOutOfBoundsException. Tokens past the second are
		// ignored, and neither token is trimmed or quote-stripped.
		String[] tokens = args.split(",");
		JSONObject command = new JSONObject();
		put(command, "StorageType", tokens[0]);
		put(command, "State", tokens[1]);
		return newRequest("SetEncryptionState", command.toString());
	}

	public SafeRequest newSetEnterpriseVpnProfile(String enterpriseVpnProfilePath) {
		return loadFromFile(enterpriseVpnProfilePath, "SetEnterpriseVpnProfile", "EnterpriseVpnProfileString");
	}

	public SafeRequest newSetExchangeAccount(String exchangeAccountPath) {
		// Exchange account set and remove share the ExchangeAccountString key, just as enterprise
		// VPN set and remove share EnterpriseVpnProfileString.
		return loadFromFile(exchangeAccountPath, "SetExchangeAccount", "ExchangeAccountString");
	}

	public SafeRequest newSetInstallBlacklist(String appPkgs) {
		JSONObject command = new JSONObject();
		put(command, "AppPackages", Misc.removeQuotes(appPkgs));
		return newRequest("SetInstallBlacklist", command.toString());
	}

	public SafeRequest newSetKioskPolicy(String policiesFilePath) {
		return loadFromFile(policiesFilePath, "SetKioskPolicy", "KioskPolicyString");
	}

	public SafeRequest newSetRoamingPolicies(String policiesFilePath) {
		return loadFromFile(policiesFilePath, "SetRoamingPolicy", "RoamingPolicyString");
	}

	public SafeRequest newSetUninstallBlacklist(String appPkgs) {
		JSONObject command = new JSONObject();
		put(command, "AppPackages", Misc.removeQuotes(appPkgs));
		return newRequest("SetUninstallBlacklist", command.toString());
	}

	public SafeRequest newSetWifiSsidBlacklist(String wifiSsids) {
		JSONObject command = new JSONObject();
		// SSID lists also travel as one string under SsidString, for both the blacklist and the
		// whitelist.
		put(command, "SsidString", Misc.removeQuotes(wifiSsids));
		return newRequest("SetWifiSsidBlacklist", command.toString());
	}

	public SafeRequest newSetWifiSsidWhitelist(String wifiSsids) {
		JSONObject command = new JSONObject();
		put(command, "SsidString", Misc.removeQuotes(wifiSsids));
		return newRequest("SetWifiSsidWhitelist", command.toString());
	}

	public SafeRequest newGetBasicVpnProfiles() {
		return newRequest("GetBasicVpnProfiles");
	}

	public SafeRequest newGetBluetoothPolicy() {
		return newRequest("GetBluetoothPolicy");
	}

	public SafeRequest newGetBrowserPolicy() {
		return newRequest("GetBrowserPolicy");
	}

	public SafeRequest newGetCertificates() {
		return newRequest("GetCertificates");
	}

	public SafeRequest newGetDeviceAdminStatus() {
		return newRequest("GetDeviceAdminStatus");
	}

	public SafeRequest newGetDeviceRestrictions() {
		return newRequest("GetDeviceRestrictions");
	}

	public SafeRequest newGetEnabledBlacklist() {
		return newRequest("GetEnabledBlacklist");
	}

	public SafeRequest newGetEnterpriseVpnProfiles() {
		return newRequest("GetEnterpriseVpnProfiles");
	}

	public SafeRequest newGetExchangeAccounts() {
		return newRequest("GetExchangeAccounts");
	}

	public SafeRequest newGetExternalEncryption() {
		return newRequest("GetExternalStorageEncryption");
	}

	public SafeRequest newGetKioskPolicy() {
		return newRequest("GetKioskPolicy");
	}

	public SafeRequest newGetInstallBlacklist() {
		return newRequest("GetInstallBlacklist");
	}

	public SafeRequest newGetInternalEncryption() {
		return newRequest("GetInternalStorageEncryption");
	}

	public SafeRequest newGetSupportedFeatures(Context context) {
		// The only factory method that attaches a listener: a TemSafeVersionListener built from
		// the context is added before the request is returned, so it is in place before anyone
		// sends it.
		SafeRequest request = newRequest("GetSupportedFeatures");
		request.addListener(new TemSafeVersionListener(context));

		return request;
	}

	public SafeRequest newGetRoamingPolicy() {
		return newRequest("GetRoamingPolicy");
	}

	public SafeRequest newGetUninstallBlacklist() {
		return newRequest("GetUninstallBlacklist");
	}

	public SafeRequest newGetWifiSsidBlacklist() {
		return newRequest("GetWifiSsidBlacklist");
	}

	public SafeRequest newGetWifiSsidWhitelist() {
		return newRequest("GetWifiSsidWhitelist");
	}

	public SafeRequest newActionEnableDeviceAdmin() {
		return newRequest("ActionEnableDeviceAdmin");
	}

	public SafeRequest newActionDisableDeviceAdmin() {
		return newRequest("ActionDisableDeviceAdmin");
	}

	@Override
	public SafeRequest newRequest(String commandType, String commandJson) {
		// Wraps the command type and JSON text in a SafeRequest; commandJson is passed on as
		// built, with no checks here.
		return new SafeRequest(commandType, commandJson);
	}

}
