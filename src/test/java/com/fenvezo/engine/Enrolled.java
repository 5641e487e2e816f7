package com.fenvezo.engine;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.preferences.TemSharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import server.ManagementServer;

/**
 * An agent as enrollment leaves it (masthead deployed, agent set to run), launched from the
 * launcher's intent, its EULA accepted by the user; or one enrolled with the stand-in management server.
 */
public final class Enrolled {
	private Enrolled() {
	}

	/** Such an agent's device boots: the startup receiver starts the agent service. */
	public static void boot() throws IOException {
		deploy();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
	}

	private static void deploy() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationPaths.init(app, TempFiles.TempFileType.FILE_TYPE_ACTIVITY);
		try (FileWriter masthead = new FileWriter(new File(ApplicationPaths.getFilesPath(), "actionsite.afxm"))) {
			masthead.write("masthead");
		}
		TemSharedPreferences.getInstance(app).setBoolean("AgentRunning", true);
	}

	public static ActivityController<MainActivity> launch() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		deploy();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		// The user accepts the EULA.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * Enrolls as a user does with a PIN-mode server: the app launched from the launcher, its EULA accepted, then the
	 * server's fenvezo://enroll link with the PIN (masthead deployed, relay registered, agent service started).
	 * Returns once the native client runs, registered with the server's relay, and the main screen shows it;
	 * NativeClient.command then queues the server's commands at that relay.
	 */
	public static ActivityController<MainActivity> enroll(final ManagementServer server) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fenvezo://enroll?server=" + Uri.encode(server.url()) + "&pin=" + server.pin())));
		if (!Host.await(() -> !server.computers().isEmpty() && MainActivity.getLastKnownServiceStatus() == 11
				&& MainActivity.getLastKnownServiceInitialized(), 60000)) {
			throw new AssertionError("the agent did not enroll with " + server.url());
		}
		NativeClient.enrolled(server, server.computers().get(0));
		return main;
	}

	/** Accepts the EULA in its dialog, as the user does; false when it is not showing. */
	public static boolean acceptEula() {
		ShadowLooper.idleMainLooper();
		String accept = RuntimeEnvironment.getApplication().getString(R.string.LicenseAccept);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE) : null;
			if (dialog.isShowing() && button != null && accept.equals(button.getText().toString())) {
				button.performClick();
				ShadowLooper.idleMainLooper();
				return true;
			}
		}
		return false;
	}
}
