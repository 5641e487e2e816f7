package com.fenvezo.engine.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.receivers.TemSecurityReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Compliance of an enrolled agent: the main screen's security row prompts for the device admin;
 * the service's checks post a notification for each policy the device breaks, which opens
 * MainActivity and prompts for the matching settings; once compliant the notification goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplianceTest {

	@Test
	public void promptsAndNotificationsUntilCompliant() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ShadowDevicePolicyManager device = shadowOf(dpm);
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ComponentName admin = new ComponentName(app, TemSecurityReceiver.class);
		device.setActivePasswordSufficient(true);

		Enrolled.boot();
		ActivityController<MainActivity> main = Enrolled.launch();
		final MainActivity activity = main.get();
		ShadowActivity screen = shadowOf(activity);
		assertTrue(Host.await(() -> notifications.getNotification(2) != null, 15000));
		final TextView row = (TextView) activity.findViewById(R.id.MainSecurityPoliciesTextView);
		assertEquals(activity.getString(R.string.MainSecurityPoliciesDeviceNotCompliant), row.getText().toString());

		activity.findViewById(R.id.MainSecurityPoliciesView).performClick();
		ShadowActivity.IntentForResult prompt = screen.getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.intent.getAction());
		assertEquals(admin, prompt.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(84, prompt.requestCode);
		device.setActiveAdmin(admin);
		screen.receiveResult(prompt.intent, Activity.RESULT_OK, null);
		assertNull(notifications.getNotification(2));
		assertTrue(Host.await(() -> activity.getString(R.string.MainSecurityPoliciesViewPolicies).equals(row.getText().toString()), 10000));

		ContentResolver settings = app.getContentResolver();
		Runnable[] breaks = {
				() -> device.setActivePasswordSufficient(false),
				() -> { dpm.setMaximumTimeToLock(admin, 60000); Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 120000); },
				() -> { dpm.setStorageEncryption(admin, true); device.setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE); } };
		Runnable[] mends = {
				() -> device.setActivePasswordSufficient(true),
				() -> Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 30000),
				() -> device.setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE) };
		int[] ids = { 1, 6, 5 };
		String[] prompts = { DevicePolicyManager.ACTION_SET_NEW_PASSWORD, Settings.ACTION_DISPLAY_SETTINGS, DevicePolicyManager.ACTION_START_ENCRYPTION };
		for (int i = 0; i < ids.length; i++) {
			final int id = ids[i];
			breaks[i].run();
			// The service's alarm fires and its checks run.
			shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
			assertTrue(Host.await(() -> notifications.getNotification(id) != null, 15000));
			// The user taps the notification: it reaches the running MainActivity, which prompts.
			Notification notification = notifications.getNotification(id);
			notification.contentIntent.send();
			main.newIntent(shadowOf(app).getNextStartedActivity());
			prompt = screen.getNextStartedActivityForResult();
			assertEquals(prompts[i], prompt.intent.getAction());
			mends[i].run();
			screen.receiveResult(prompt.intent, Activity.RESULT_OK, null);
			assertNull(notifications.getNotification(id));
		}
	}
}
