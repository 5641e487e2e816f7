package com.fenvezo.engine.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import server.ManagementServer;

/**
 * Troubleshooting's logs with the SD card mounted, on an agent enrolled with the stand-in server: the support archive
 * of the agent's files on external storage, the client's log handed to a viewer and to a mail app, and the client's
 * debug log viewed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootLogsTest {

	@Test
	public void exportViewMailAndDebugLog() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ShadowApplication host = shadowOf(app);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		ActivityController<MainActivity> main = Enrolled.enroll(server);
		// The client logs its check-ins and the actions it carries out in its log of the day.
		assertTrue(NativeClient.command(68, ""));
		File log = ApplicationPaths.getLogFilePath();
		String lines = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(lines, lines.contains("Check-in: computer " + server.computers().get(0)) && lines.contains(", command 68: done"));
		// The debug log where the client's settings put it.
		File debugLog = new File(Environment.getExternalStorageDirectory(), "besclientdebug.log");
		Files.write(debugLog.toPath(), "debug\n".getBytes(StandardCharsets.UTF_8));
		ServiceThread.setAgentPropertySafely(ApplicationPaths.getFilesPath(), 20, debugLog.getPath());
		// The log can be mailed only once a mail app is there.
		ActivityController<? extends Activity> troubleshooting = Screens.open(main, Screens.TROUBLESHOOTING);
		assertFalse(Screens.find(troubleshooting, "TroubleshootingEmailLog").isEnabled());
		Screens.close(main, troubleshooting);
		ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		send.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, send);
		troubleshooting = Screens.open(main, Screens.TROUBLESHOOTING);

		Screens.tap(troubleshooting, "TroubleshootingExportSupportFiles");
		final File archive = new File(Environment.getExternalStorageDirectory(), "besagent.zip");
		assertTrue(Host.await(() -> archive.exists() && app.getString(R.string.TroubleshootingZippedFiles, entries(archive).size()).equals(Host.lastToast()), 15000));
		assertTrue(entries(archive).contains("tem-agent-files/actionsite.afxm"));
		assertTrue(entries(archive).contains("tem-agent-files/__BESData/__Global/Logs/" + log.getName()));

		Screens.tap(troubleshooting, "TroubleshootingViewLog");
		Intent view = host.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertTrue(new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8).startsWith(lines));

		Screens.tap(troubleshooting, "TroubleshootingEmailLog");
		Intent chooser = host.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("TEM Android agent logs 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		File attached = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(new String(Files.readAllBytes(attached.toPath()), StandardCharsets.UTF_8).startsWith(lines));

		Screens.tap(troubleshooting, "TroubleshootingViewDebugLog");
		assertEquals(Uri.fromFile(debugLog), host.getNextStartedActivity().getData());
		Screens.tap(troubleshooting, "TroubleshootingDeleteDebugLog");
		assertFalse(debugLog.exists());
		assertEquals(app.getString(R.string.TroubleshootingDeletedDebugLogs), Host.lastToast());
		assertNull(Screens.find(troubleshooting, "TroubleshootingViewDebugLog"));
		server.stop();
	}

	private static List<String> entries(File archive) throws Exception {
		List<String> entries = new ArrayList<>();
		try (ZipFile zip = new ZipFile(archive)) {
			zip.stream().forEach(entry -> entries.add(entry.getName()));
		}
		return entries;
	}
}
