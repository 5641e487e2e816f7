/*
 * Builds a geofence from a key-value policy file and hands it to GmsController.addGeofence, which
 * stores it and enables it when connected. Returns false without calling the controller when the
 * file cannot be read or a value fails to parse.
 */
package com.fenvezo.engine.gms;

import com.fenvezo.engine.jni.GmsGeofence;
import com.fenvezo.engine.lib.FileUtils;
import com.fenvezo.engine.lib.SimplePolicyParser;
import com.fenvezo.engine.log.JavaLog;
import com.google.android.gms.location.Geofence;

import java.io.File;

public class GmsActions {

	public static boolean addGeofenceFromFile(GmsController gmsController, String path) {
		boolean result = false;
		File file = new File(path);
		if (file.exists() && file.canRead()) {
			String content = FileUtils.readFileAsString(file);
			SimplePolicyParser policy = new SimplePolicyParser(content);
			GmsGeofence geofence = new GmsGeofence();
			// Any RuntimeException from the setters or the number parsing aborts the whole
			// geofence; for example, latitude "abc" throws NumberFormatException.
			try {
				geofence.setId(policy.get("id"));
				geofence.setLatitude(Double.parseDouble(policy.get("latitude")));
				geofence.setLongitude(Double.parseDouble(policy.get("longitude")));
				geofence.setRadius(Float.parseFloat(policy.get("radius")));
				if (policy.containsKey("description")) {
					geofence.setDescription(policy.get("description"));
				}
				if (policy.containsKey("transition_type")) {
					geofence.setTransitionType(Integer.parseInt(policy.get("transition_type")));
				}
				else {
					// Without transition_type the geofence fires both on entering and on leaving.
					geofence.setTransitionType(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
				}
				if (policy.containsKey("expiration_duration")) {
					geofence.setExpirationDuration(Long.parseLong(policy.get("expiration_duration")));
				}
				else {
					// Without expiration_duration the geofence stays registered until it is
					// removed.
					geofence.setExpirationDuration(Geofence.NEVER_EXPIRE);
				}
			} catch (RuntimeException e) {
				JavaLog.w("[GmsController] Could not parse geofence from file [%s]", path);
				return false;
			}
			result = gmsController.addGeofence(geofence);
		} else {
			JavaLog.w("[GmsController] Cannot read file [%s]", path);
		}
		return result;
	}

}
