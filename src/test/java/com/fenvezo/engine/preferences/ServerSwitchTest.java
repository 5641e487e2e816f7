package com.fenvezo.engine.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.NativeClient;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.service.ServiceThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ManagementServer;

/**
 * Settings' server address on a configured agent: an address that does not parse and one where no server answers
 * show the app's errors; the stand-in server's address brings its masthead, and the agent stops and starts again
 * with it and the new relay, registers there and reports there.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSwitchTest {

	@Test
	public void switchToTheServerAtANewAddress() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final ManagementServer server = new ManagementServer();
		Enrolled.boot();
		ActivityController<MainActivity> main = Enrolled.launch();
		final TextView status = (TextView) main.get().findViewById(R.id.MainServiceStatusTextView);
		assertTrue(Host.await(() -> app.getString(R.string.ServiceControllerRunningText).equals(status.getText().toString()), 15000));
		ServiceThread before = NativeClient.agent();
		ActivityController<? extends Activity> settings = Screens.open(main, Screens.SETTINGS);

		assertEquals(app.getString(R.string.MastheadErrorInvalidPort), switchTo(settings, "127.0.0.1:port"));
		// The app fetches the masthead from port 52311 over HTTP; nothing listens there yet.
		assertEquals(app.getString(R.string.PreferencesFailedToDownloadFile), switchTo(settings, "127.0.0.1"));
		try {
			server.startHttp(52311);
			assertEquals(app.getString(R.string.PreferencesAppliedNewConfiguration), switchTo(settings, "127.0.0.1"));
			assertTrue(server.requestLog().contains("GET /masthead -> 200"));
			String masthead = new String(Files.readAllBytes(new File(ApplicationPaths.getFilesPath(), "actionsite.afxm").toPath()), StandardCharsets.UTF_8);
			assertEquals(server.masthead().replaceAll("Issued: .*", ""), masthead.replaceAll("Issued: .*", ""));
			assertTrue(Host.await(() -> NativeClient.agent() != null, 10000));
			assertNotSame(before, NativeClient.agent());
			settings.pause().resume();
			assertEquals("http://127.0.0.1:52311", Screens.find(settings, "ServerAddress").getSummary().toString());

			// The agent registers there with the masthead, as a computer not enrolled there, and reports there.
			Screens.close(main, settings);
			final String computer = server.awaitComputer(30000);
			assertTrue(Host.await(() -> server.inspection(computer) != null, 30000));
			final long registered = server.inspection(computer).getLong("received");
			main.get().findViewById(R.id.MainReportNowLinearLayout).performClick();
			assertTrue(Host.await(() -> server.inspection(computer).getLong("received") > registered, 30000));
		} finally {
			server.stop();
		}
	}

	/** Types the address, confirms the switch and returns the message the app ends it with. */
	private static String switchTo(ActivityController<? extends Activity> settings, String address) throws Exception {
		Screens.type(settings, "ServerAddress", address);
		assertEquals(settings.get().getString(R.string.PreferencesChangeServerAddressDialogMessage, address),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		String before = Host.lastToast();
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Host.await(() -> Host.lastToast() != null && !Host.lastToast().equals(before), 30000));
		return Host.lastToast();
	}
}
