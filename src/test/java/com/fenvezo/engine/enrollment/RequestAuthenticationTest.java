package com.fenvezo.engine.enrollment;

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
 * the user opens, a dialog, and on OK the enrollment screens against the server.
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

			final int seq = server.queueCommand(server.awaitComputer(5000), 16, url);
			controller.get().findViewById(R.id.MainReportNowLinearLayout).performClick();
			final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(Host.await(() -> shadowOf(notifications).getNotification(7) != null, 20000));
			assertTrue(server.awaitReport(server.computers().get(0), seq, 10000).getBoolean("result"));

			Notification notification = shadowOf(notifications).getNotification(7);
			controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
			ShadowLooper.idleMainLooper();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Host.await(() -> CurrentScreen.getInstance().getCurrentScreen() == R.layout.enrollment_pin, 20000));
		} finally {
			server.stop();
		}
	}
}
