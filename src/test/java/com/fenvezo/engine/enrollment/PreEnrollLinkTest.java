package com.fenvezo.engine.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.RawResources;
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
 * A pre-enrollment link without a PIN opens the app on the password screen, prefilled from the
 * link; the user's password completes the enrollment.
 */
@RunWith(RobolectricTestRunner.class)
public class PreEnrollLinkTest {

	@Test
	public void preEnrollLinkPrefillsThePasswordScreenAndEnrolls() throws Exception {
		ManagementServer server = new ManagementServer().passwordMode("pw");
		String url = server.start(0);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fenvezo://pre-enroll?server=" + Uri.encode(url)
					+ "&email_id=" + Uri.encode("user@example.com"))).setPackage(app.getPackageName());
			final MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();

			assertTrue(Host.await(() -> CurrentScreen.getInstance().getCurrentScreen() == R.layout.enrollment_password, 20000));
			assertEquals("user@example.com",
					((EditText) activity.findViewById(R.id.EnrollmentPasswordEmailAddressEditText)).getText().toString());
			((EditText) activity.findViewById(R.id.EnrollmentPasswordPasswordEditText)).setText("pw");
			activity.findViewById(R.id.EnrollmentPasswordSubmitButton).performClick();

			assertTrue(Host.await(() -> CurrentScreen.getInstance().getCurrentScreen() == R.layout.main_screen
					&& activity.getString(R.string.ServiceControllerRunningText).equals(
							((TextView) activity.findViewById(R.id.MainServiceStatusTextView)).getText().toString()), 30000));
			assertTrue(RawResources.isValidMastheadDeployed());
		} finally {
			server.stop();
		}
	}
}
