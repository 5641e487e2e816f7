package com.fenvezo.engine.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.gcm.TemGCM;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.service.CaptureALogsService;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.sqlite.GcmDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * After boot, the agent and the ALogs capture start as Troubleshooting's settings say.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupReceiverTest {

	@Test
	public void bootStartsWhatThePreferencesTurnOn() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		// Both off: the boot starts nothing (the agent service would register for push when created).
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertNull(GcmDB.getAccount(app, TemGCM.SENDER_ID));
		assertEquals(0, notifications.size());

		TemSharedPreferences.getInstance(app).setBoolean("CaptureALogs", true);
		Enrolled.boot();
		assertTrue(Host.await(() -> ServiceThread.getLastSuccessfulReportTimeMillis() > 0, 15000));
		// The capture runs in the foreground under its own notification.
		assertNotNull(notifications.getNotification(10));
		app.stopService(new Intent(app, CaptureALogsService.class));
	}
}
