package com.fenvezo.engine;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.service.ServiceThread;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import server.ManagementServer;

/**
 * An agent as enrollment leaves it (masthead deployed, agent set to run, EULA accepted), launched
 * from the launcher's intent; or one enrolled with the stand-in server through the app itself.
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
		TemSharedPreferences.getInstance(app).setBoolean("AcceptedLicense", true);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	/**
	 * Enrolls with the server as the user does from its fenvezo://enroll link with the PIN (MainActivity's VIEW
	 * intent), accepting the EULA in its dialog; returns once the relay has registered the agent and its native client
	 * has checked in there. NativeClient.command then queues the server's commands at that relay.
	 */
	public static ActivityController<MainActivity> enroll(ManagementServer server) throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fenvezo://enroll?server=" + server.url() + "&pin=" + server.pin()))
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		if (!Host.await(() -> !server.computers().isEmpty() && ServiceThread.getLastSuccessfulReportTimeMillis() > 0, 30000))
			throw new AssertionError("the agent did not enroll and check in at " + server.url());
		NativeClient.enrolled(server, server.computers().get(0));
		return main;
	}
}
