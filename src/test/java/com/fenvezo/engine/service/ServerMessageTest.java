package com.fenvezo.engine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.activities.MessageCenterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import server.ManagementServer;

/**
 * Messages the server sends: each shows as a notification and in the message center; opening one from its
 * notification shows it and marks it read; the server removes one; a timed one goes by itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageTest {

	@Test
	public void messagesNotifyOpenMarkedReadAndGo() throws Exception {
		final ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		ActivityController<MainActivity> main = Enrolled.enroll(server);
		final MainActivity activity = main.get();
		final String computer = server.awaitComputer(0);
		final TextView messagesRow = (TextView) activity.findViewById(R.id.MainMessagesTextView);
		assertEquals(activity.getString(R.string.MainMessagesNoMessages), messagesRow.getText().toString());

		final int maintenance = server.queueMessage(computer, "Maintenance", "Servers restart at 22:00.", 0);
		final int reminder = server.queueMessage(computer, "Reminder", "This one goes by itself.", 60000);
		activity.findViewById(R.id.MainReportNowLinearLayout).performClick();
		final Application app = RuntimeEnvironment.getApplication();
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(Host.await(() -> notification(notifications, "Maintenance") != null && notification(notifications, "Reminder") != null
				&& server.awaitReport(computer, reminder, 0) != null, 30000));
		assertTrue(server.awaitReport(computer, maintenance, 0).getBoolean("result"));
		assertTrue(Host.await(() -> activity.getString(R.string.MainMessagesViewMessages).equals(messagesRow.getText().toString()), 15000));

		// Opened from its notification: the message shows and is marked read.
		notification(notifications, "Maintenance").contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		main.newIntent(opened);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Maintenance", shadowOf(shown).getTitle().toString());
		assertEquals("Servers restart at 22:00.", shadowOf(shown).getMessage().toString());

		// The server removes it; the timed one goes once its time has passed.
		server.queueAction(computer, new JSONObject().put("kind", "remove message").put("action_id", maintenance));
		activity.findViewById(R.id.MainReportNowLinearLayout).performClick();
		assertTrue(Host.await(() -> notification(notifications, "Maintenance") == null, 30000));
		assertNotNull(notification(notifications, "Reminder"));
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertNull(notification(notifications, "Reminder"));

		// Both stay in the message center, the opened one read.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 3);
		Intent center = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageCenterActivity.class.getName(), center.getComponent().getClassName());
		MessageCenterActivity messageCenter = Robolectric.buildActivity(MessageCenterActivity.class, center).setup().get();
		assertEquals(activity.getString(R.string.MessagesMessagesOf).replace("{i1}", "2").replace("{i2}", "1"),
				((TextView) messageCenter.findViewById(R.id.MessagesUnreadCountTextView)).getText().toString());
		server.stop();
	}

	private static Notification notification(ShadowNotificationManager notifications, String title) {
		for (Notification n : notifications.getAllNotifications()) {
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return n;
			}
		}
		return null;
	}
}
