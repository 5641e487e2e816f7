package com.fenvezo.engine.service;

import static com.fenvezo.engine.NativeClient.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.lib.TemMessage;
import com.fenvezo.engine.sqlite.MessagesDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import server.ManagementServer;

/**
 * The server's push message (62): the agent keeps it in the message center and shows it as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageCommandTest {

	@Test
	public void messageReachesTheMessageCenterAndTheNotifications() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		Enrolled.enroll(server);

		String text = "Meeting moved to 3pm\nin \"Café\" ☕ 🚀 \\ room 2";
		assertTrue(command(62, "\"" + text + "\""));
		assertTrue(Host.await(() -> MessagesDB.getMessageCount(app) == 1, 10000));
		TemMessage message = MessagesDB.getAllMessages(app).get(0);
		assertEquals(text, message.getMessage());
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(notifications.getAllNotifications().stream()
				.anyMatch(shown -> text.equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)))));
		server.stop();
	}
}
