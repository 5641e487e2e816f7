/*
 * Shows the licence text in a dialog on MainActivity and records whether the user accepted it. The
 * text is read from a raw resource once and kept in a static field. Accepting stores the
 * "AcceptedLicense" preference that hasAcceptedLicense reads; declining or cancelling removes
 * dialog 4 and finishes the activity.
 */
package com.fenvezo.engine.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.DeviceVersion;
import com.fenvezo.engine.lib.RawResources;
import com.fenvezo.engine.preferences.TemSharedPreferences;

public class IbmEula {

	/**
	 * Cached across dialogs; stays null until init runs.
	 */
	private static CharSequence eula;

	public static void init(final MainActivity serviceControllerActivity) {
		eula = RawResources.readTextFile(serviceControllerActivity, R.raw.eula);
	}

	public static AlertDialog createDialog(final MainActivity serviceControllerActivity) {
		// Loads the text lazily, so calling init first is optional.
		if (eula == null) {
			init(serviceControllerActivity);
		}
		AlertDialog.Builder builder = null;
		if (DeviceVersion.compatible(Build.VERSION_CODES.HONEYCOMB)) {
			builder = VersionDependentUiFunctions.newAlertDialogBuilder(serviceControllerActivity);
		} else {
			builder = new AlertDialog.Builder(serviceControllerActivity);
		}
		// Cancelable, so pressing Back reaches the cancel listener below and is handled the same
		// way as declining.
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.LicenseAccept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				TemSharedPreferences.getInstance(serviceControllerActivity).setBoolean("AcceptedLicense", true);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.LicenseNotAccept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				DialogController.removeDialog(serviceControllerActivity, 4);
				// finish is handed to post rather than called inside the click callback.
				serviceControllerActivity.post(new Runnable() {
					@Override
					public void run() {
						serviceControllerActivity.finish();
					}
				});
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				DialogController.removeDialog(serviceControllerActivity, 4);
				serviceControllerActivity.post(new Runnable() {
					@Override
					public void run() {
						serviceControllerActivity.finish();
					}
				});
			}
		});
		builder.setTitle(R.string.TemAgentAppName);
		builder.setMessage(eula);
		return builder.create();
	}

	public static boolean hasAcceptedLicense(Context context) {
		// Defaults to false, so the licence counts as not accepted until the accept button has
		// been pressed.
		return TemSharedPreferences.getInstance(context).getBoolean("AcceptedLicense", false);
	}
}
