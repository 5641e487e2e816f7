package com.fenvezo.engine;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.preferences.TemSharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ManagementServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * An agent as enrollment leaves it (masthead deployed, agent set to run), launched from the
 * launcher's intent, its EULA accepted by the user.
 */
public final class Enrolled {
	private Enrolled() {
	}

	public static ActivityController<MainActivity> launch() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationPaths.init(app, TempFiles.TempFileType.FILE_TYPE_ACTIVITY);
		try (FileWriter masthead = new FileWriter(new File(ApplicationPaths.getFilesPath(), "actionsite.afxm"))) {
			masthead.write("masthead");
		}
		TemSharedPreferences.getInstance(app).setBoolean("AgentRunning", true);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		// The user accepts the EULA.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * Enrolls as a user does with the link an administrator sends: fenvezo://enroll with the server's
	 * address and PIN into MainActivity, the EULA accepted through its dialog. Returns once the relay has
	 * registered the device and the agent service runs the native client.
	 */
	public static ActivityController<MainActivity> throughLink(ManagementServer server) throws Exception {
		Uri link = Uri.parse("fenvezo://enroll?server=" + server.url() + "&pin=" + server.pin());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		if (!Host.await(() -> !server.computers().isEmpty() && MainActivity.getLastKnownServiceInitialized(), 60000)) {
			throw new AssertionError("not enrolled through " + link);
		}
		return main;
	}
}
