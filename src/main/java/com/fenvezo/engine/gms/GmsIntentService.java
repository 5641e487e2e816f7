/*
 * Receives the geofence PendingIntent that GMS fires and, on the IntentService worker thread,
 * re-sends it as an in-process local broadcast for GeofenceActionReceiver. Errors become
 * GEOFENCE_ERROR with a code and a label. Enter and exit transitions become GEOFENCE_TRANSITION
 * with the triggering request IDs.
 */
package com.fenvezo.engine.gms;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fenvezo.engine.log.JavaLog;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.List;

public class GmsIntentService extends IntentService {

	public GmsIntentService() {
		super("GmsIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent broadcastIntent = new Intent();
		// This matches the category declared in GmsBackend's intent filter.
		broadcastIntent.addCategory("com.fenvezo.engine.category.CATEGORY_LOCATION_SERVICES");
		if (LocationClient.hasError(intent)) {
			int errorCode = LocationClient.getErrorCode(intent);
			String errorMessage = GmsInspectors.gmsStateToString(errorCode);
			JavaLog.w("[GmsIntentService] GMS transition error [%s]", errorMessage);
			broadcastIntent
				.setAction("com.fenvezo.engine.action.GEOFENCE_ERROR")
				.putExtra("GeofenceErrorString", errorMessage)
				.putExtra("GeofenceErrorCode", errorCode);
		}
		else {
			int transition = LocationClient.getGeofenceTransition(intent);
			if (transition == Geofence.GEOFENCE_TRANSITION_ENTER 
				|| transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
				// handle these transitions
				List<Geofence> triggeredGFs = LocationClient.getTriggeringGeofences(intent);
				// The IDs travel as a String array, the form GeofenceActionReceiver reads back
				// with getStringArrayExtra; the joined string is only for the log.
				String[] ids = new String[triggeredGFs.size()];
				for (int i = 0; i < triggeredGFs.size(); ++i) {
					ids[i] = triggeredGFs.get(i).getRequestId();
				}
				String idString= TextUtils.join(",", ids);
				String transitionString = GmsInspectors.gmsTransitionToString(transition);
				JavaLog.d("[GmsIntentService] Received transition code [%d] (%s) for geofences [%s]", transition, transitionString, idString);
				broadcastIntent
					.setAction("com.fenvezo.engine.action.GEOFENCE_TRANSITION")
					.putExtra("GeofenceTransition", transition)
					.putExtra("GeofenceIds", ids);
			}
			else {
				// unknown transition type
				JavaLog.d("[GmsIntentService] Unrecognized transition type [%d]", transition);
			}
		}
		// The broadcast is sent in every branch; for an unrecognized transition, the intent
		// carries only the category and no action.
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
	}
}
