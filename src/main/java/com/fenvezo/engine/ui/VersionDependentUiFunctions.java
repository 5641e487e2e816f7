/*
 * Creates alert dialog builders and notifications in a way chosen by the device's platform level.
 * newNotification uses the Jelly Bean builder, the Honeycomb builder or the plain Notification
 * constructor, and then fills the expanded text through setLatestEventInfo in every case.
 */
package com.fenvezo.engine.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.fenvezo.engine.R;
import com.fenvezo.engine.lib.DeviceVersion;

public class VersionDependentUiFunctions {

	/* *************** Alerts ***************** */

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static AlertDialog.Builder newAlertDialogBuilder(Context context) {
		// The two-argument constructor with a theme exists only from Honeycomb on, and this method
		// does not check the version itself, so callers must.
		return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
	}

	/* *************** Notifications ****************** */

	public static Notification newNotification(
			Context context,
			String statusText,
			String titleText,
			PendingIntent intent) {
		Notification notification;
		// Checks run from newest to oldest, so the first level the device supports wins.
		if (DeviceVersion.compatible(Build.VERSION_CODES.JELLY_BEAN)) {
			notification = newNotificationBuilder16(context, statusText);
		}
		else if (DeviceVersion.compatible(Build.VERSION_CODES.HONEYCOMB)) {
			notification = newNotificationBuilder11(context, statusText);
		}
		else {
			notification = new Notification(
					R.drawable.fenvezo_icon,
					statusText,
					System.currentTimeMillis());
		}

		// Sets the expanded title and text for all three paths, with statusText as the title and
		// titleText as the body.
		notification.setLatestEventInfo(context, statusText, titleText, intent);
		return notification;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static Notification newNotificationBuilder16(Context context, String statusText) {
		Notification notification = new Notification.Builder(context)
		    .setSmallIcon(R.drawable.fenvezo_icon)
		    .setTicker(statusText)
		    .setWhen(System.currentTimeMillis())
		    .build();
		return notification;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static Notification newNotificationBuilder11(Context context, String statusText) {
		Notification notification = new Notification.Builder(context)
		    .setSmallIcon(R.drawable.fenvezo_icon)
		    .setTicker(statusText)
		    .setWhen(System.currentTimeMillis())
		    .getNotification();
		return notification;
	}
}
