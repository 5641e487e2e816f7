package com.fenvezo.engine.enrollment;

import static com.fenvezo.engine.NativeClient.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.ui.CurrentScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ManagementServer;

/**
 * The server asks an enrolled agent to authenticate its user (command 16): a notification, which
 * the user opens, a dialog, and on OK the enrollment screens against the server. Each notification,
 * these, the server's messages and the prompts to remove an app (64), opens with its own request and text.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestAuthenticationTest {

	@Test
	public void requestAuthenticationCommandLeadsToTheEnrollmentScreens() throws Exception {
		ManagementServer server = new ManagementServer().pinMode("1234");
		String url = server.start(0);
		try {
			Application app = RuntimeEnvironment.getApplication();
			ActivityController<MainActivity> controller = Enrolled.enroll(server);
			assertTrue(Host.await(() -> CurrentScreen.getInstance().getCurrentScreen() == R.layout.main_screen
					&& MainActivity.getLastKnownServiceInitialized(), 30000));

			// Two requests, one after the other, and two prompts to remove an app: each notification, tapped, acts on
			// its own request.
			Host.install(Host.app("com.example.a", null));
			Host.install(Host.app("com.example.b", null));
			final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			final String computer = server.awaitComputer(0);
			server.queueMessage(computer, "First", "One", 0);
			server.queueMessage(computer, "Second", "Two", 0);
			assertTrue(command(16, "https://first.example auth_user=true"));
			assertTrue(command(64, "com.example.a"));
			assertTrue(command(64, "com.example.b"));
			for (String remove : new String[] { "com.example.a", "com.example.b" }) {
				tap(controller, shadowOf(notifications).getNotification(remove.hashCode()));
				assertEquals("package:" + remove, shadowOf(controller.get()).getNextStartedActivityForResult().intent.getDataString());
			}
			// A message, a request and another message: each dialog shows its own text.
			message(controller, notifications, "First", "One");
			tap(controller, shadowOf(notifications).getNotification(7));
			assertEquals(app.getString(R.string.RequestAuthenticationDialogMessage, "https://first.example/?auth_user=true"),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			message(controller, notifications, "Second", "Two");

			assertTrue(command(16, url));
			tap(controller, shadowOf(notifications).getNotification(7));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.RequestAuthenticationDialogMessage, url + "/"), shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Host.await(() -> CurrentScreen.getInstance().getCurrentScreen() == R.layout.enrollment_pin, 20000));
		} finally {
			server.stop();
		}
	}

	/** Taps the notification of the server's message with this title; its dialog shows the body, and is closed. */
	private static void message(ActivityController<MainActivity> controller, NotificationManager notifications, String title, String body)
			throws Exception {
		final Notification[] found = new Notification[1];
		assertTrue(Host.await(() -> {
			for (Notification n : shadowOf(notifications).getAllNotifications()) {
				if (title.equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("NotificationTitle"))) {
					found[0] = n;
				}
			}
			return found[0] != null;
		}, 20000));
		tap(controller, found[0]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(body, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void tap(ActivityController<MainActivity> controller, Notification notification) {
		controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
		ShadowLooper.idleMainLooper();
	}
}
