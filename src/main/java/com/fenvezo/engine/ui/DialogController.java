package com.fenvezo.engine.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

public class DialogController {

	/**
	 * These values are the dialog ids passed to Activity.showDialog, so they must stay distinct.
	 */
	public static class Preferences {

		public final static int DIALOG_SWITCHING_MASTHEADS                   = 2;
		public final static int ALERT_DIALOG_UNINSTALL_ME                    = 5;
		public final static int ALERT_DIALOG_UNINSTALL_SAFE_EXTENSION        = 6;
		public final static int ALERT_DIALOG_DELETE_EVERYTHING               = 4;
		public final static int PROGRESS_DIALOG_DELETE                       = 3;
		public final static int DIALOG_ASK_BEFORE_CHANGING_SERVER_ADDRESS    = 1;
	}

	/**
	 * Same as the three-argument form, with no arguments bundle.
	 */
	public static void showDialog(Activity hostActivity, int dialogType) {

		showDialog(hostActivity, dialogType, null);
	}

	public static void showDialog(Activity hostActivity, int dialogType, Bundle bundle) {

		try {
			hostActivity.showDialog(dialogType, bundle);
		} catch (WindowManager.BadTokenException e) {
			// Attempted to add a dialog before activity is ready
			// Can be thrown when Activity should have been referenced
			// but was instead referenced using ApplicationContext
		}
	}

	/**
	 * Activity.dismissDialog throws IllegalArgumentException when no dialog with this id was
	 * shown. Callers may dismiss unconditionally.
	 */
	public static void dismissDialog(Activity hostActivity, int dialogType) {

		try {
			hostActivity.dismissDialog(dialogType);
		} catch (IllegalArgumentException e) {
			// Was not attached to Window Manager
		}
	}

	public static void removeDialog(Activity hostActivity, int dialogType) {

		try {
			hostActivity.removeDialog(dialogType);
		} catch (IllegalArgumentException e) {
			// Was not attached to Window Manager
		}
	}
}
