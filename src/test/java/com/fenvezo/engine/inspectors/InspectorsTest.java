package com.fenvezo.engine.inspectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.fenvezo.engine.jni.WifiProfile;
import com.fenvezo.engine.receivers.TemSecurityReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the inspectors' answers rest on, by family.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectorsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void agentPoliciesAnswerOnlyWhileItsAdministratorIsActiveAndInTheKeysUnits() {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName agentAdmin = new ComponentName(app, TemSecurityReceiver.class);
		Inspectors.clearSecurityValuesCache();
		assertEquals("false", Inspectors.getValue(app, "SecAdminEnabled"));
		assertNull(Inspectors.getValue(app, "TemSecPwMinLen"));

		shadowOf(dpm).setActiveAdmin(agentAdmin);
		dpm.setMaximumTimeToLock(agentAdmin, 5 * 60000L);
		dpm.setPasswordExpirationTimeout(agentAdmin, 24 * 3600000L);
		assertEquals("5", Inspectors.getValue(app, "TemSecMaxTimeToLockMinutes"));
		assertEquals("86400000", Inspectors.getValue(app, "TemSecPwExpirationIntervalMillis"));
		// No password set yet, so nothing expires.
		assertNull(Inspectors.getValue(app, "TemSecPwExpirationMinutesLeft"));
	}

	@Test
	public void userSettingsAnswerTrueOrFalseAndNullWhenNeverWritten() {
		ContentResolver settings = app.getContentResolver();
		Settings.Global.putString(settings, Settings.Global.ADB_ENABLED, "1");
		Settings.Global.putString(settings, Settings.Global.AIRPLANE_MODE_ON, "0");
		assertEquals("true", Inspectors.getValue(app, "UserConfigAdbEnabled"));
		assertEquals("false", Inspectors.getValue(app, "UserConfigAirplaneMode"));
		assertNull(Inspectors.getValue(app, "UserConfigDimScreen"));
		// SecurityChecker reads it as a number: the power manager's default when never written.
		assertEquals("15000", Inspectors.getValue(app, "UserConfigScreenOffTimeout"));
		assertNull(Inspectors.getValue(app, "UserConfigNoSuchSetting"));
	}

	@Test
	public void deviceIdentifiersAreMadeOnceAndKept() {
		String guid = Inspectors.getValue(app, "DeviceGuid");
		String uuid = Inspectors.getValue(app, "DeviceUuid");
		assertEquals(32, guid.length());
		assertNotEquals(guid, uuid);
		assertEquals(guid, Inspectors.getValue(app, "DeviceGuid"));
		assertEquals(uuid, Inspectors.getValue(app, "DeviceUuid"));
	}

	@Test
	public void wifiProfilesTellNamesFromHexAndCarryNoKeys() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration named = new WifiConfiguration();
		named.SSID = "\"Office\"";
		named.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		named.preSharedKey = "\"secret\"";
		wifi.addNetwork(named);
		WifiConfiguration hex = new WifiConfiguration();
		hex.SSID = "4f6666696365";
		wifi.addNetwork(hex);

		WifiProfile[] profiles = Inspectors.getWifiProfiles(app);
		assertEquals(2, profiles.length);
		assertEquals("\"Office\"", profiles[0].getSsidName());
		assertEquals("WPA_PSK", profiles[0].getAllowedKeyManagement());
		assertTrue(profiles[0].isWpa());
		assertNull(profiles[0].getWpaKey());
		assertNull(profiles[1].getSsidName());
		assertEquals("4f6666696365", profiles[1].getSsidHex());
	}
}
