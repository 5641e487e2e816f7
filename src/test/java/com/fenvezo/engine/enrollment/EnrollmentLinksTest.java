package com.fenvezo.engine.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.ui.CurrentScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ManagementServer;

/**
 * Links opened into the running app: a masthead file and configure are refused, emsg switches the
 * debug messages, an enroll link with a PIN enrolls without screens; on an enrolled agent a
 * second enroll link is refused and auth-user asks for the user's credentials again.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollmentLinksTest {

	@Test
	public void linksIntoTheApp() throws Exception {
		ManagementServer server = new ManagementServer().pinMode("1234");
		String url = server.start(0);
		try {
			Application app = RuntimeEnvironment.getApplication();
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
					app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
			final MainActivity activity = controller.get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();

			open(controller, "https://example.com/sites/actionsite.afxm");
			assertEquals(activity.getString(R.string.ServiceControllerCannotConfigureWithMasthead), Host.lastToast());

			open(controller, "fenvezo://configure");
			assertEquals(activity.getString(R.string.AgentConfigurationMsgCannotConfigureWithHandler), Host.lastToast());
			assertEquals(R.layout.enrollment_main, CurrentScreen.getInstance().getCurrentScreen());

			open(controller, "fenvezo://emsg?state=1");
			assertEquals(activity.getString(R.string.EmsgEnabled), Host.lastToast());
			assertEquals("1", ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), 21));

			open(controller, "fenvezo://enroll?server=" + Uri.encode(url) + "&pin=1234");
			assertTrue(Host.await(() -> CurrentScreen.getInstance().getCurrentScreen() == R.layout.main_screen
					&& activity.getString(R.string.ServiceControllerRunningText).equals(
							((TextView) activity.findViewById(R.id.MainServiceStatusTextView)).getText().toString()), 30000));
			assertEquals(1, server.computers().size());

			open(controller, "fenvezo://enroll?server=" + Uri.encode(url) + "&pin=4321");
			assertEquals(activity.getString(R.string.EnrollmentErrorAlreadyEnrolled), Host.lastToast());
			assertEquals(R.layout.main_screen, CurrentScreen.getInstance().getCurrentScreen());
			assertEquals(1, server.computers().size());

			// On an enrolled agent, auth-user authenticates the user against the server again.
			open(controller, "fenvezo://auth-user?server=" + Uri.encode(url));
			assertTrue(Host.await(() -> CurrentScreen.getInstance().getCurrentScreen() == R.layout.enrollment_pin, 20000));
		} finally {
			server.stop();
		}
	}

	private static void open(ActivityController<MainActivity> controller, String link) {
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		ShadowLooper.idleMainLooper();
	}
}
