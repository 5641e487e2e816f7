package com.fenvezo.engine.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.ui.CurrentScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ManagementServer;

/**
 * A new user enrolls by typing the server's address, an e-mail address, a password and who owns the device.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollByPasswordTest {

	@Test
	public void emailPasswordAndOwnershipEnrollTheDevice() throws Exception {
		ManagementServer server = new ManagementServer().passwordMode("pw").company("Acme Corp");
		String url = server.start(0);
		try {
			Application app = RuntimeEnvironment.getApplication();
			final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
					app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();

			((EditText) activity.findViewById(R.id.EnrollmentMainUrlEditText)).setText(url);
			activity.findViewById(R.id.EnrollmentMainEnrollButton).performClick();
			assertTrue(Host.await(() -> CurrentScreen.getInstance().getCurrentScreen() == R.layout.enrollment_password, 20000));
			((EditText) activity.findViewById(R.id.EnrollmentPasswordEmailAddressEditText)).setText("user@example.com");
			((EditText) activity.findViewById(R.id.EnrollmentPasswordPasswordEditText)).setText("pw");
			((RadioButton) activity.findViewById(R.id.EnrollmentPasswordEmployeeOwnedRadioButton)).setChecked(true);
			activity.findViewById(R.id.EnrollmentPasswordSubmitButton).performClick();

			assertTrue(Host.await(() -> CurrentScreen.getInstance().getCurrentScreen() == R.layout.main_screen
					&& activity.getString(R.string.ServiceControllerRunningText).equals(
							((TextView) activity.findViewById(R.id.MainServiceStatusTextView)).getText().toString()), 30000));
			assertTrue(RawResources.isValidMastheadDeployed());
			assertEquals("1", ServiceThread.getAgentPropertySafely(ApplicationPaths.getFilesPath(), 7));
			assertEquals(1, server.computers().size());
		} finally {
			server.stop();
		}
	}
}
