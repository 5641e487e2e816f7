package com.fenvezo.engine.service;

import static com.fenvezo.engine.NativeClient.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.receivers.TemSecurityReceiver;
import com.fenvezo.engine.security.SecurityPolicy;
import com.fenvezo.engine.sqlite.SecurityPoliciesDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.util.List;

import server.ManagementServer;

/**
 * The server's security commands (1-4, 10) on a device whose user made the agent a device administrator: named
 * policies reach the device and the agent's policy store, the password is reset within them, the device is locked,
 * the user is sent to set a new password, and the device is wiped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecurityCommandsTest.Device.class)
public class SecurityCommandsTest {

	/** The device's policy manager, as Robolectric's, which keeps the flags of the last wipe too. */
	@Implements(DevicePolicyManager.class)
	public static class Device extends ShadowDevicePolicyManager {
		static int wipeFlags = -1;

		@Implementation
		@Override
		protected void wipeData(int flags) {
			wipeFlags = flags;
			super.wipeData(flags);
		}
	}

	@Test
	public void policiesPasswordLockAndWipe() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ShadowDevicePolicyManager device = shadowOf(dpm);
		ComponentName admin = new ComponentName(app, TemSecurityReceiver.class);
		device.setActiveAdmin(admin);
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		Enrolled.enroll(server);

		// An unknown name is skipped; a bad value fails the command.
		assertTrue(command(4, "PolicyPwEnabled=true,PolicyPwMinLen=6,PolicyPwAlphaNum=1;PolicyTimeToLockMax=5,PolicyColour=blue"));
		assertEquals(6, dpm.getPasswordMinimumLength(admin));
		assertEquals(300000, dpm.getMaximumTimeToLock(admin));
		assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, dpm.getPasswordQuality(admin));
		List<SecurityPolicy> stored = SecurityPoliciesDB.getAllSecurityPolicies(app);
		assertEquals(4, stored.size());
		assertEquals("PolicyTimeToLockMaxMinutes", stored.get(3).getName());
		assertFalse(command(4, "PolicyPwMinLen=six"));
		assertEquals(6, dpm.getPasswordMinimumLength(admin));

		assertFalse(command(3, "12345678"));
		assertTrue(command(3, "\"abc123\""));
		assertEquals("abc123", device.getLastSetPassword());

		assertTrue(command(2, ""));
		assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
		assertEquals(300000, dpm.getMaximumTimeToLock(admin));

		assertTrue(command(10, ""));
		assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(app).getNextStartedActivity().getAction());

		assertTrue(command(1, "externalStorage"));
		assertEquals(DevicePolicyManager.WIPE_EXTERNAL_STORAGE, Device.wipeFlags);
		assertTrue(command(1, ""));
		assertEquals(0, Device.wipeFlags);
		assertEquals(2, device.getWipeCalledTimes());
		server.stop();
	}
}
