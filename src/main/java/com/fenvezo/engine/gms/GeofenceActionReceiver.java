/*
 * Turns local broadcasts from GmsIntentService into calls on the owning GmsBackend: error actions
 * go to handleGeofenceError and transition actions go to handleGeofenceTransition. GmsController
 * registers it in connect and unregisters it in disconnect, using the backend's intent filter.
 */
package com.fenvezo.engine.gms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvezo.engine.log.JavaLog;

public class GeofenceActionReceiver extends BroadcastReceiver {

	private GmsBackend gmsBackend;

	public GeofenceActionReceiver(GmsBackend gmsBackend) {
		this.gmsBackend = gmsBackend;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (TextUtils.equals(action, "com.fenvezo.engine.action.GEOFENCE_ERROR")) {
			String errorMessage = intent.getStringExtra("GeofenceErrorString");
			int errorCode = intent.getIntExtra("GeofenceErrorCode", -1);
			gmsBackend.handleGeofenceError(errorCode, errorMessage);
		}
		else if (TextUtils.equals(action, "com.fenvezo.engine.action.GEOFENCE_TRANSITION")) {
			// A missing extra reads as -1, which handleGeofenceTransition treats as an unknown
			// transition, so it is only logged.
			int transition = intent.getIntExtra("GeofenceTransition", -1);
			String[] geofenceIds = intent.getStringArrayExtra("GeofenceIds");
			JavaLog.d("[GeofenceActionReceiver] Handling transition [%d] for geofences [%s]", transition, geofenceIds);
			gmsBackend.handleGeofenceTransition(transition, geofenceIds);
		}
		else {
			JavaLog.w("[GeofenceActionReceiver] Unknown action [%s]", action);
		}
	}
}
