// Stand-in for Google Play services location (com.google.android.gms.location), for runs under Robolectric.
package com.google.android.gms.location;

/**
 * Status codes passed to the geofence result listeners of LocationClient.
 */
public final class LocationStatusCodes {

	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int GEOFENCE_NOT_AVAILABLE = 1000;
	public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
	public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

	private LocationStatusCodes() {
	}
}
