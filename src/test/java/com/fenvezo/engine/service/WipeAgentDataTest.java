package com.fenvezo.engine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
 * The server's wipe command with "agent data", queued at the relay: the agent says bye-bye, wipes itself and ends
 * the process; the next launch is a new agent.
 */
@RunWith(RobolectricTestRunner.class)
public class WipeAgentDataTest {

	@Test
	public void wipeAgentDataResetsTheAgent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		try (AutoCloseable host = Host.catchExit()) {
			ActivityController<MainActivity> main = Enrolled.enroll(server);
			server.queueCommand(server.awaitComputer(0), 1, "agent data");
			main.get().findViewById(R.id.MainReportNowLinearLayout).performClick();
			assertTrue(Host.await(() -> Host.exitStatus != null, 60000));
			assertEquals(0, (int) Host.exitStatus);
			List<JSONObject> byebyes = server.byebyes();
			assertEquals(1, byebyes.size());
			assertTrue(byebyes.get(0).getBoolean("accepted"));
			assertFalse(new File(ApplicationPaths.getFilesPath(), "actionsite.afxm").exists());

			MainActivity next = Robolectric.buildActivity(MainActivity.class,
					app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
			assertTrue(Enrolled.acceptEula());
			assertNotNull(next.findViewById(R.id.EnrollmentMainUrlEditText));
		} finally {
			server.stop();
		}
	}
}
