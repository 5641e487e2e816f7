package com.fenvezo.engine.inspectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.preferences.Screens;
import com.fenvezo.engine.receivers.TemSecurityReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.Locale;

import server.ManagementServer;

/**
 * Report now on an enrolled agent: the native client asks the app about the device, its apps and the offers it
 * keeps through the service's callbacks and posts the answers to the stand-in server; a location only while
 * Settings' "Allow GPS" is on.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectorsReportTest {

	@Test
	public void reportNowPutsTheDevicesAnswersOnTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver settings = app.getContentResolver();
		ShadowBuild.setModel("Stand-in Phone");
		ShadowBuild.setVersionRelease("15.1");
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456789L;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimOperatorName("Stand-in Mobile");
		shadowOf(telephony).setNetworkOperatorName("Roaming Partner");
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName agentAdmin = new ComponentName(app, TemSecurityReceiver.class);
		shadowOf(dpm).setActiveAdmin(agentAdmin);
		dpm.setPasswordMinimumLength(agentAdmin, 6);
		Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		// Android reads this setting, moved to Global, through System too; Robolectric keeps the two apart.
		Settings.System.putString(settings, Settings.Global.ANIMATOR_DURATION_SCALE, "0.5");
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.example.notes";
		notes.versionName = "2.4";
		notes.requestedPermissions = new String[] { "android.permission.CAMERA" };
		notes.signatures = new Signature[] { new Signature("0a0b") };
		shadowOf(app.getPackageManager()).installPackage(notes);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connection = ShadowWifiInfo.newInstance();
		shadowOf(connection).setSSID("Office");
		shadowOf(wifi).setConnectionInfo(connection);
		WifiConfiguration office = new WifiConfiguration();
		office.SSID = "\"Office\"";
		wifi.addNetwork(office);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.37);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// The app's process, where the native client runs, as the system lists it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
				new ActivityManager.RunningAppProcessInfo(app.getPackageName(), (int) ProcessHandle.current().pid(), new String[] { app.getPackageName() })));

		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		ActivityController<MainActivity> controller = Enrolled.enroll(server);
		MainActivity main = controller.get();
		String computer = server.computers().get(0);
		assertTrue(Host.await(() -> server.inspection(computer) != null, 30000));
		long enrolled = server.inspection(computer).getLong("received");
		server.queueOffers(computer, false, new JSONObject().put("name", "Notes").put("identifier", "com.example.notes")
				.put("linked", new JSONObject().put("url", "market://details?id=com.example.notes")));

		main.findViewById(R.id.MainReportNowLinearLayout).performClick();
		assertTrue(Host.await(() -> server.inspection(computer).getLong("received") > enrolled, 30000));
		final JSONObject report = server.inspection(computer);
		JSONObject properties = report.getJSONObject("properties");
		assertEquals("Stand-in Phone", properties.getString("DeviceModel"));
		assertEquals("15.1", properties.getString("OpSysRelease"));
		assertEquals("80", properties.getString("BatteryPercent"));
		assertEquals("123456789", properties.getString("MemoryAvailable"));
		assertEquals("Stand-in Mobile", properties.getString("SimNetworkOperatorName"));
		assertEquals("Roaming Partner", properties.getString("CarrierOperatorName"));
		assertEquals("true", properties.getString("FeatureCameraFlash"));
		assertEquals("true", properties.getString("SecAdminEnabled"));
		assertEquals("6", properties.getString("TemSecPwMinLen"));
		assertEquals("6", properties.getString("GlobalSecPwMinLen"));
		assertEquals(server.url(), properties.getString("MdmServerUrl"));
		assertEquals("user@example.com", properties.getString("EnrollmentAuthenticatedId"));
		assertEquals("60000", properties.getString("UserConfigScreenOffTimeout"));
		assertEquals("0.5", properties.getString("UserConfigAnimatorDurationScale"));
		assertEquals("2.4", find(report.getJSONArray("installedApps"), "pkg", "com.example.notes").getString("versionName"));
		assertEquals("\"Office\"", report.getJSONObject("wifi").getString("SSID"));
		assertEquals(1, report.getJSONArray("wifiProfiles").length());
		assertEquals("\"Office\"", report.getJSONArray("wifiProfiles").getJSONObject(0).getString("ssidName"));
		JSONObject notesDetails = report.getJSONObject("apps").getJSONObject("com.example.notes");
		assertEquals("2.4", notesDetails.getJSONObject("app").getString("versionName"));
		assertFalse(notesDetails.getString("icon").isEmpty());
		assertEquals("android.permission.CAMERA", notesDetails.getString("requestedPermissions"));
		assertEquals("0a0b", notesDetails.getJSONArray("signatures").getString(0));
		assertEquals("60000", report.getJSONObject("userSettings").getString("screen_off_timeout"));
		assertEquals("user@example.com", report.getString("userEmail"));
		assertTrue(report.getJSONArray("charsets").toString().contains("\"UTF-8\""));
		assertTrue(report.getJSONArray("locales").toString().contains("\"" + Locale.getDefault() + "\""));
		assertEquals(52.37, report.getJSONObject("gpsLocation").getDouble("latitude"), 0);
		assertEquals(app.getPackageName(), report.getString("clientPackage"));
		assertFalse(report.getJSONObject("mailClient").getBoolean("registered"));
		assertEquals("market://details?id=com.example.notes", find(report.getJSONArray("recommendedApps"), "identifier", "com.example.notes").getString("url"));
		assertEquals("Notes", report.getJSONObject("recommendedApp").getJSONObject("linked com.example.notes").getString("name"));

		// "Allow GPS" off in Settings: the agent gives no location.
		ActivityController<? extends Activity> settingsScreen = Screens.open(controller, Screens.SETTINGS);
		Screens.tap(settingsScreen, "AllowGps");
		Screens.close(controller, settingsScreen);
		main.findViewById(R.id.MainReportNowLinearLayout).performClick();
		assertTrue(Host.await(() -> server.inspection(computer).getLong("received") > report.getLong("received"), 30000));
		assertTrue(server.inspection(computer).isNull("gpsLocation"));
		server.stop();
	}

	private static JSONObject find(JSONArray array, String key, String value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (value.equals(array.getJSONObject(i).optString(key))) {
				return array.getJSONObject(i);
			}
		}
		throw new AssertionError("no " + key + " " + value + " in " + array);
	}
}
