package com.fenvezo.engine.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.R;
import com.fenvezo.engine.handlers.HandlerMessageCodes;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.service.ServiceThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The device admin's events, as the system sends them to the agent's admin receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityReceiverTest {

	@Test
	public void adminEvents() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ShadowDevicePolicyManager device = shadowOf(dpm);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ComponentName admin = new ComponentName(app, TemSecurityReceiver.class);
		Enrolled.launch();
		device.setActiveAdmin(admin);
		ServiceThread.setAgentPropertySafely(ApplicationPaths.getFilesPath(), 10, "selectively wipe nitrodesk touchdown");

		final AtomicReference<CharSequence> warning = new AtomicReference<>();
		app.sendOrderedBroadcast(event(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				warning.set(getResultExtras(true).getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING));
			}
		}, null, 0, null, null);
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.SecurityAdminDisableRequestTouchdown), String.valueOf(warning.get()));

		dpm.removeActiveAdmin(admin);
		app.sendBroadcast(event(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
		ShadowLooper.idleMainLooper();
		assertNotNull(notifications.getNotification(2));
		// The service carries out the last actions (the mail client is not installed, so only its log tells).
		assertTrue(ShadowLog.getLogsForTag("[TEM]").stream().anyMatch(log -> log.msg.equals("[LastActions] Wiping Nitrodesk Touchdown")));

		device.setActiveAdmin(admin);
		app.sendBroadcast(event(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
		ShadowLooper.idleMainLooper();
		assertNull(notifications.getNotification(2));

		device.setActivePasswordSufficient(false);
		app.sendBroadcast(event(DeviceAdminReceiver.ACTION_PASSWORD_CHANGED));
		ShadowLooper.idleMainLooper();
		assertNotNull(notifications.getNotification(1));

		device.setActivePasswordSufficient(true);
		app.sendBroadcast(event(DeviceAdminReceiver.ACTION_PASSWORD_EXPIRING));
		ShadowLooper.idleMainLooper();
		assertNull(notifications.getNotification(1));
		// Each event but the disable request tells the open screens that the policies changed.
		assertEquals(4, shadowOf(app).getBroadcastIntents().stream()
				.filter(sent -> HandlerMessageCodes.ACTION_UPDATED_SECURITY_POLICY.equals(sent.getAction())).count());
	}

	private static Intent event(String action) {
		Application app = RuntimeEnvironment.getApplication();
		return new Intent(action).setComponent(new ComponentName(app, TemSecurityReceiver.class));
	}
}
