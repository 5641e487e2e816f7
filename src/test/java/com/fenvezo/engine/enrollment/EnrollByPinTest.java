package com.fenvezo.engine.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.Button;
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
 * A new user enrolls by typing the server's address and the PIN the administrator gave.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollByPinTest {

	@Test
	public void wrongPinIsRefusedRightPinEnrollsAndStartsTheAgent() throws Exception {
		ManagementServer server = new ManagementServer().pinMode("1234").company("Acme Corp");
		String url = server.start(0);
		try {
			Application app = RuntimeEnvironment.getApplication();
			final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
					app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
			AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
			eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();

			EditText address = (EditText) activity.findViewById(R.id.EnrollmentMainUrlEditText);
			Button enroll = (Button) activity.findViewById(R.id.EnrollmentMainEnrollButton);
			assertFalse(enroll.isEnabled());
			address.setText("https://");
			enroll.performClick();
			assertEquals(activity.getString(R.string.EnrollmentInvalidMgmtExternderUrl),
					((TextView) activity.findViewById(R.id.EnrollmentMainErrorTextView)).getText().toString());

			address.setText(url.substring("https://".length()));
			enroll.performClick();
			assertTrue(Host.await(() -> CurrentScreen.getInstance().getCurrentScreen() == R.layout.enrollment_pin, 20000));
			EditText pin = (EditText) activity.findViewById(R.id.EnrollmentPinEditText);
			pin.setText("9999");
			activity.findViewById(R.id.EnrollmentPasswordSubmitButton).performClick();
			assertTrue(Host.await(() -> ManagementServer.WRONG_PIN.equals(Host.lastToast()), 20000));
			assertFalse(RawResources.isValidMastheadDeployed());

			pin = (EditText) activity.findViewById(R.id.EnrollmentPinEditText);
			pin.setText("1234");
			activity.findViewById(R.id.EnrollmentPasswordSubmitButton).performClick();
			assertTrue(Host.await(() -> CurrentScreen.getInstance().getCurrentScreen() == R.layout.main_screen
					&& activity.getString(R.string.ServiceControllerRunningText).equals(
							((TextView) activity.findViewById(R.id.MainServiceStatusTextView)).getText().toString()), 30000));
			assertTrue(RawResources.isValidMastheadDeployed());
			assertEquals(1, server.computers().size());
		} finally {
			server.stop();
		}
	}
}
