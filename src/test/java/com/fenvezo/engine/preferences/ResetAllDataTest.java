package com.fenvezo.engine.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.ApplicationPaths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import server.ManagementServer;

/**
 * Settings' "Reset all data" on an enrolled agent: the screen shows the enrollment tag; the reset says bye-bye to
 * the server with the secret token, wipes the agent and ends the process, and the next launch is a new agent.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetAllDataTest {

	@Test
	public void resetSaysByeByeWipesAndTheNextLaunchIsNew() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		try (AutoCloseable host = Host.catchExit()) {
			ActivityController<MainActivity> main = Enrolled.enroll(server);
			ActivityController<? extends Activity> settings = Screens.open(main, Screens.SETTINGS);
			assertEquals("standin-enrollment-1", Screens.find(settings, "EnrollmentTag").getSummary().toString());
			assertFalse(Screens.find(settings, "ServerAddress").isEnabled());

			Screens.tap(settings, "PreferencesResetAllData");
			Screens.answer(DialogInterface.BUTTON_POSITIVE);
			assertTrue(Host.await(() -> Host.exitStatus != null, 60000));
			assertEquals(0, (int) Host.exitStatus);
			List<JSONObject> byebyes = server.byebyes();
			assertEquals(1, byebyes.size());
			assertTrue(byebyes.get(0).getBoolean("accepted"));
			assertEquals(server.enrollments().get(0).getString("secret_token"),
					byebyes.get(0).getJSONObject("device").getString("secret_token"));
			assertFalse(new File(ApplicationPaths.getFilesPath(), "actionsite.afxm").exists());
			assertFalse(new File(ApplicationPaths.getFilesPath(), "agent.properties").exists());

			// The user starts the app again: a new agent.
			MainActivity next = Robolectric.buildActivity(MainActivity.class,
					app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
			assertTrue(Enrolled.acceptEula());
			assertNotNull(next.findViewById(R.id.EnrollmentMainUrlEditText));
		} finally {
			server.stop();
		}
	}
}
