package com.fenvezo.engine;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.ApplicationPaths;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.lib.TempFiles;
import com.fenvezo.engine.preferences.TemSharedPreferences;
import com.fenvezo.engine.service.ServiceThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app the way a user does, from the launcher's intent, with Robolectric as the device
 * (the host's part only). Each screen is written to target/start/screen-N.png and its visible text
 * printed. Run with: mvn -B test -Dtest=Start [-Dstart.masthead=FILE] [-Dstart.link=LINK]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private final File out = new File("target/start");
	private int screen;

	@Test
	public void start() throws Exception {
		out.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		String masthead = System.getProperty("start.masthead");
		if (masthead != null) {
			// An agent enrolled before this run: its masthead deployed, the masthead's server as the
			// server address (setting and agent property 3) and the agent set to run, as enrollment
			// leaves them. Then the device boots.
			ApplicationPaths.init(app, TempFiles.TempFileType.FILE_TYPE_ACTIVITY);
			String files = ApplicationPaths.getFilesPath();
			Files.copy(Paths.get(masthead), Paths.get(files, "actionsite.afxm"));
			RawResources.extractFiles(app, files);
			String server = ServiceThread.getMastheadPropertiesSafely(files, "actionsite.afxm", "ServerUrl");
			TemSharedPreferences preferences = TemSharedPreferences.getInstance(app);
			preferences.setString("ServerAddress", server);
			ServiceThread.setAgentPropertySafely(files, 3, server);
			preferences.setBoolean("AgentRunning", true);
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		}
		// A link the user taps (e.g. fenvezo://enroll?server=...&pin=...) opens the app; else the launcher.
		String link = System.getProperty("start.link");
		Intent launcher = link != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName())
				: app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		show(activity);

		// The user reads the EULA and accepts it.
		if (Enrolled.acceptEula()) {
			show(activity);
		}
		if (masthead != null || link != null) {
			// The main screen, once the agent reports and the screen's next status poll (every 5 s) brings it.
			Host.await(() -> MainActivity.getLastKnownServiceInitialized() && ServiceThread.getLastSuccessfulReportTimeMillis() > 0, 15000);
			Host.await(() -> false, 5500);
			show(activity);
		}
	}

	private void show(Activity activity) throws Exception {
		ShadowLooper.idleMainLooper();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		StringBuilder text = new StringBuilder();
		collectText(decor, text);

		// The dialog on top: the last one shown that still shows.
		Dialog dialog = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing()) {
				dialog = shown;
			}
		}
		if (dialog != null) {
			View dialogView = dialog.getWindow().getDecorView();
			canvas.drawARGB(128, 0, 0, 0);
			canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
			text.append("[dialog]\n");
			collectText(dialogView, text);
		}

		File png = new File(out, "screen-" + (++screen) + ".png");
		try (FileOutputStream stream = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("=== " + png + " ===\n" + text);
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
