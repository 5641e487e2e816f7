package com.fenvezo.engine.preferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.ALogs;
import com.fenvezo.engine.service.CaptureALogsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Troubleshooting's Android logs: capturing starts the capture service, which writes logcat's lines (the stand-in
 * on the PATH, stubs/bin/logcat) to the day's ALog file until it is turned off; "delete ALogs" removes the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ALogsTest {

	@Test
	public void captureStopAndDelete() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> main = Enrolled.launch();
		ActivityController<? extends Activity> troubleshooting = Screens.open(main, Screens.TROUBLESHOOTING);
		CheckBoxPreference capture = (CheckBoxPreference) Screens.find(troubleshooting, "CaptureALogs");
		assertFalse(capture.isChecked());

		Screens.tap(troubleshooting, "CaptureALogs");
		final File alog = new File(ALogs.getALogFileName());
		assertTrue(Host.await(() -> alog.exists() && new String(Files.readAllBytes(alog.toPath()), StandardCharsets.UTF_8).contains("logcat stand-in: -v time"), 15000));
		assertTrue(CaptureALogsService.isRunning(app));
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10));
		troubleshooting.pause().resume();
		assertTrue(capture.isChecked());

		Screens.tap(troubleshooting, "CaptureALogs");
		assertTrue(Host.await(() -> !CaptureALogsService.isRunning(app), 15000));
		assertFalse(capture.isChecked());
		Screens.tap(troubleshooting, "DeleteALogs");
		assertFalse(alog.exists());
	}
}
