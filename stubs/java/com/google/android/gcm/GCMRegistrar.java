// Stand-in for the GCM client library (com.google.android.gcm), for runs under Robolectric.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Registration with a local stand-in for the GCM service: register() makes up a registration id
 * and hands it to the app the way GCM does, as a REGISTRATION broadcast to the app's own package.
 * The id is kept in the app's SharedPreferences once the app's GCMBaseIntentService has handled it.
 */
public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/**
	 * @throws UnsupportedOperationException on platforms older than Froyo (API 8)
	 */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("GCM needs API level 8, device has " + Build.VERSION.SDK_INT);
		}
	}

	/**
	 * Nothing to check: the stand-in delivers to the app package whatever its manifest says.
	 */
	public static void checkManifest(Context context) {
	}

	/**
	 * Asynchronous like GCM: the id arrives later through the app's receiver and
	 * GCMBaseIntentService.onRegistered.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No sender id given");
		}
		String packageName = context.getPackageName();
		String registrationId = "APA91b-" + UUID.randomUUID().toString().replace("-", "");
		Intent intent = new Intent(ACTION_REGISTRATION)
				.setPackage(packageName)
				.addCategory(packageName)
				.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.sendBroadcast(intent);
	}

	/**
	 * The stored registration id, or "" if the app is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
