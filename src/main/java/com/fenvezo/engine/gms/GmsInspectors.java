/*
 * Static helpers that query Google Play Services availability and turn GMS status and transition
 * codes into readable labels for logs and broadcast extras. GmsController checks isGmsSupported
 * before connecting and disconnecting, and GmsIntentService uses the string forms.
 */
package com.fenvezo.engine.gms;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;

public class GmsInspectors {

	public static int getGmsStateCode(Context context) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	}

	public static boolean isGmsSupported(int code) {
		// Only SUCCESS counts as supported; every other availability code, including
		// update-required, returns false.
		return code == ConnectionResult.SUCCESS;
	}

	public static boolean isGmsSupported(Context context) {
		return isGmsSupported(getGmsStateCode(context));
	}

	public static String gmsStateToString(int code) {
		String str = "";
		switch (code) {
			case ConnectionResult.SUCCESS: str = "Installed"; break;
			case ConnectionResult.SERVICE_MISSING: str = "Not Installed"; break;
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: str = "Update Required"; break;
			case ConnectionResult.SERVICE_DISABLED: str = "Disabled"; break;
			case ConnectionResult.SERVICE_INVALID: str = "Invalid"; break;
			case ConnectionResult.NETWORK_ERROR: str = "Network Error"; break;
			case ConnectionResult.INTERNAL_ERROR: str = "Internal Error"; break;
			case ConnectionResult.DEVELOPER_ERROR: str = "Misconfigured"; break;
			case ConnectionResult.LICENSE_CHECK_FAILED: str = "License Problem"; break;
			case ConnectionResult.SIGN_IN_REQUIRED: str = "Sign In Required"; break;
			case ConnectionResult.INVALID_ACCOUNT: str = "Invalid Account"; break;
			case ConnectionResult.RESOLUTION_REQUIRED: str = "Error Needs Resolution"; break;
			// An unlisted code c yields "Unknown [c]", which keeps the raw value visible in logs.
			default: str = "Unknown [" + code + "]"; break;
		}
		return str;
	}

	public static String gmsTransitionToString(int code) {
		String str = "";
		switch (code) {
			case Geofence.GEOFENCE_TRANSITION_ENTER: str = "Enter"; break;
			case Geofence.GEOFENCE_TRANSITION_EXIT: str = "Exit"; break;
			// Only enter and exit are named; any other code maps to "Unknown" without its value,
			// unlike gmsStateToString.
			default: str = "Unknown"; break;
		}
		return str;
	}
}
