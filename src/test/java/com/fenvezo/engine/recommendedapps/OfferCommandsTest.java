package com.fenvezo.engine.recommendedapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.jni.RecommendedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;

import server.ManagementServer;

/**
 * The server's offer commands: prompt to install (63) an offer, or to upgrade it, and to remove (64) an installed
 * app, each a notification the user taps; unoffer (53) takes an offer off the offers screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferCommandsTest {

	@Test
	public void promptsAndUnoffer() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Offers.market();
		Host.install(Host.app("com.example.chat", null));

		final ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		ActivityController<MainActivity> main = Enrolled.enroll(server);
		final MainActivity activity = main.get();
		final ShadowActivity screen = shadowOf(activity);
		final String computer = server.awaitComputer(0);
		server.queueOffers(computer, false, Offers.hosted(server, "Chat", "com.example.chat", 2), Offers.linked("Notes", "com.example.notes"));
		int install = server.queueCommand(computer, 63, "linked com.example.notes");
		int upgrade = server.queueCommand(computer, 63, "hosted com.example.chat 2");
		final int remove = server.queueCommand(computer, 64, "com.example.chat");
		activity.findViewById(R.id.MainReportNowLinearLayout).performClick();
		assertTrue(Host.await(() -> server.awaitReport(computer, remove, 0) != null, 30000));
		assertTrue(server.awaitReport(computer, install, 0).getBoolean("result"));
		assertTrue(server.awaitReport(computer, upgrade, 0).getBoolean("result"));
		assertTrue(server.awaitReport(computer, remove, 0).getBoolean("result"));

		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertNotNull(notification(notifications, app.getString(R.string.NotificationPromptToUpgradeAppTitle), "Chat"));
		// Install: the notification opens the market at the offer.
		notification(notifications, app.getString(R.string.NotificationPromptToInstallAppTitle), "Notes").contentIntent.send();
		main.newIntent(shadowOf(app).getNextStartedActivity());
		assertEquals("market://details?id=com.example.notes", next(screen, -1).intent.getDataString());
		// Remove: the notification asks the system to uninstall; the user is told the result.
		notification(notifications, app.getString(R.string.NotificationPromptToRemoveAppTitle), "com.example.chat").contentIntent.send();
		main.newIntent(shadowOf(app).getNextStartedActivity());
		ShadowActivity.IntentForResult uninstall = next(screen, 91);
		assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
		assertEquals("package:com.example.chat", uninstall.intent.getDataString());
		screen.receiveResult(uninstall.intent, Activity.RESULT_OK, null);
		assertEquals(app.getString(R.string.ApplicationUninstalledMessage), Host.lastToast());

		// Unoffer: the offer leaves the offers screen.
		final int unoffer = server.queueCommand(computer, 53, "hosted com.example.chat 2");
		activity.findViewById(R.id.MainReportNowLinearLayout).performClick();
		assertTrue(Host.await(() -> server.awaitReport(computer, unoffer, 0) != null, 30000));
		assertTrue(server.awaitReport(computer, unoffer, 0).getBoolean("result"));
		activity.findViewById(R.id.MainOffersView).performClick();
		ListView all = (ListView) activity.findViewById(R.id.OffersListViewNew);
		assertEquals(2, all.getAdapter().getCount());
		assertEquals("Notes", ((RecommendedApp) all.getAdapter().getItem(1)).getName());
		server.stop();
	}

	private static Notification notification(ShadowNotificationManager notifications, String title, String text) {
		for (Notification n : notifications.getAllNotifications()) {
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
					&& text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return n;
			}
		}
		return null;
	}

	/** The next activity started with that request code (-1: without a result); others (the agent's prompts) skipped. */
	private static ShadowActivity.IntentForResult next(ShadowActivity screen, int requestCode) {
		for (ShadowActivity.IntentForResult started; (started = screen.getNextStartedActivityForResult()) != null; ) {
			if (started.requestCode == requestCode) {
				return started;
			}
		}
		throw new AssertionError("nothing started with request code " + requestCode);
	}
}
