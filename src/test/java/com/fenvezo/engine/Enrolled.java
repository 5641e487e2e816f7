package com.fenvezo.engine;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.preferences.TemSharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import server.ManagementServer;

/**
 * An agent as enrollment leaves it (masthead deployed, agent set to run, EULA accepted), launched
 * from the launcher's intent.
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
	 * Enrolls the device through the app as a user does: the server's fenvezo://enroll link (with its PIN) opens
	 * MainActivity, the user accepts the EULA, and the app pre-enrolls, answers the PIN, deploys the masthead,
	 * registers with the relay and starts the agent. Returns once the main screen shows the agent running and
	 * the server knows the device (ManagementServer.awaitComputer).
	 */
	public static ActivityController<MainActivity> enroll(ManagementServer server) throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fenvezo://enroll?server=" + server.url() + "&pin=" + server.pin()));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link).setup();
		acceptEula();
		final MainActivity activity = main.get();
		final TextView status = (TextView) activity.findViewById(R.id.MainServiceStatusTextView);
		if (server.awaitComputer(60000) == null || !Host.await(() -> status != null && status.isShown()
				&& activity.getString(R.string.ServiceControllerRunningText).equals(status.getText().toString()), 30000)) {
			throw new AssertionError("the agent did not enroll with " + server.url());
		}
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
