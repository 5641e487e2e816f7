/*
 * Keeps geofence state for a GMS location client: which request IDs GMS has confirmed as
 * registered, and which geofences the device is currently inside. GMS callbacks update the
 * connection flags and the enabled set. Transitions relayed by GeofenceActionReceiver update the
 * inside set and trigger an immediate report through TemAgentService. On each connect, the stored
 * geofences are read from GeofencesDB and passed to the subclass's enableGeofences. Status fields
 * are volatile and the sets are copy-on-write, so other threads can poll them while callbacks
 * write.
 */
package com.fenvezo.engine.gms;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenvezo.engine.jni.GmsGeofence;
import com.fenvezo.engine.lib.Misc;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.service.TemAgentService;
import com.fenvezo.engine.sqlite.GeofencesDB;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Handles geofences actions based on GMS library. Users should access
 * functionality via {@link GmsController}. 
 * 
 * The internal data structures are thread-safe.
 * Users <b>must not</b> access the following fields directly:
 *  <ul>
 *  	<li>{@link #enabledGeofences}</li>
 *  	<li>{@link #inTheseGeofences}</li>
 *  </ul>
 *
 */
public abstract class GmsBackend implements 
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, 
		LocationClient.OnAddGeofencesResultListener, LocationClient.OnRemoveGeofencesResultListener {

	private PendingIntent pendingIntent;
	private IntentFilter intentFilter;

	private volatile boolean connected;
	/**
	 * Holds the last error from onConnectionFailed; it is reset to SUCCESS on connect and on a
	 * clean disconnect.
	 */
	private volatile int connectionErrorCode;
	private volatile boolean connectionErrorHasResolution;
	/**
	 * Holds the status of the most recent add or remove result, successful ones included, so it
	 * reflects only the latest operation.
	 */
	private volatile int geofenceErrorCode;
	/**
	 * Holds the IDs that GMS has acknowledged. An ID is added only on a successful add result and
	 * removed only on a successful removal, so requests still in flight are absent.
	 */
	private CopyOnWriteArraySet<String> enabledGeofences = new CopyOnWriteArraySet<String>();
	/**
	 * Holds the IDs the device is inside according to delivered transitions; nothing here clears
	 * it on disconnect or removal.
	 */
	private CopyOnWriteArraySet<String> inTheseGeofences = new CopyOnWriteArraySet<String>();
	
	TemAgentService temAgentService;
	GeofenceActionReceiver receiver;
	
	public GmsBackend(TemAgentService temAgentService) {
		this.temAgentService = temAgentService;
		this.receiver = new GeofenceActionReceiver(this);
	}

	/**
	 * Built once and cached. Both actions are listed so that one receiver gets both errors and
	 * transitions, and the category matches the one GmsIntentService adds.
	 */
	IntentFilter getIntentFilter() {
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.fenvezo.engine.action.GEOFENCE_TRANSITION");
			intentFilter.addAction("com.fenvezo.engine.action.GEOFENCE_ERROR");
			intentFilter.addCategory("com.fenvezo.engine.category.CATEGORY_LOCATION_SERVICES");
		}
		return intentFilter;
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so every
	 * added geofence delivers to the same GmsIntentService target.
	 */
	PendingIntent getTransitionPendingIntent() {
		Intent intent = new Intent(temAgentService, GmsIntentService.class);
		return PendingIntent.getService(temAgentService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public boolean isConnected() {
		return connected;
	}

	public int getConnectionErrorCode() {
		return connectionErrorCode;
	}

	public boolean doesConnectionErrorHasResolution() {
		return connectionErrorHasResolution;
	}

	public int getGeofenceErrorCode() {
		return geofenceErrorCode;
	}

	/**
	 * Invoked by GMS library on connect.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		// set state variables
		connected = true;
		connectionErrorCode = ConnectionResult.SUCCESS;
		connectionErrorHasResolution = false;
		JavaLog.d("[GmsBackend] Connection started");
		
		// read geofences from database and enable them
		List<GmsGeofence> geofences = GeofencesDB.listGeofences(temAgentService);
		// In GmsController, enableGeofences also sends removals queued while disconnected, so
		// reconnecting brings GMS back in line with the database.
		enableGeofences(geofences);
	}

	@Override
	public void onDisconnected() {
		connected = false;
		connectionErrorCode = ConnectionResult.SUCCESS;
		connectionErrorHasResolution = false;
		JavaLog.d("[GmsBackend] Disconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		connected = false;
		connectionErrorCode = arg0.getErrorCode();
		connectionErrorHasResolution = arg0.hasResolution();
		JavaLog.w("[GmsBackend] Connection failed with error code [%d]. Error has resolution [%b]", connectionErrorCode, connectionErrorHasResolution);
	}

	@Override
	public void onAddGeofencesResult(int statusCode, String[] ids) {
		JavaLog.d("[GmsBackend] Adding geofences [%s] returned code [%d]", Misc.stringArrayToString(ids, ','), statusCode);
		// Only SUCCESS records the IDs; the listed error codes, and any other code, leave the set
		// unchanged.
		switch (statusCode) {
			case LocationStatusCodes.SUCCESS: {
				for (String id : ids) {
					enabledGeofences.add(id);
				}
			}
			break;
			
			case LocationStatusCodes.ERROR:
			case LocationStatusCodes.GEOFENCE_NOT_AVAILABLE:
			case LocationStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
			case LocationStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS: {
			}
			break;		
		}
		geofenceErrorCode = statusCode;
	}

	/**
	 * Invoked when the geofences registered for a pending intent are removed.
	 */
    @Override
    public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent) {
		JavaLog.d("[GmsBackend] Removing geofences for intent [%s] returned code [%d]", pendingIntent, statusCode);
        switch (statusCode) {
			case LocationStatusCodes.SUCCESS:
				// Every geofence is added with the one pending intent from
				// getTransitionPendingIntent, so a successful removal by it empties the whole set.
				enabledGeofences.clear();
				break;
			
			case LocationStatusCodes.ERROR:
				break;
        }
		geofenceErrorCode = statusCode;
	}

	@Override
	public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] ids) {
		JavaLog.d("[GmsBackend] Removing geofences [%s] returned code [%d]", Misc.stringArrayToString(ids, ','), statusCode);
        switch (statusCode) {
			case LocationStatusCodes.SUCCESS:
				// Only the IDs named in the result are dropped; for example, removing ["a"] from
				// {a, b} leaves {b}.
				for (String id : ids) {
					enabledGeofences.remove(id);
				}
				break;
			
			case LocationStatusCodes.ERROR:
				break;
        }			
		geofenceErrorCode = statusCode;
	}

	/**
	 * Invoked by {@link GeofenceActionReceiver} on receiving an error action 
	 * intent. Does nothing by default. Subclasses can override this to add
	 * some operations
	 * 
	 * @param errorCode
	 * @param currentStatus
	 */
	public void handleGeofenceError(int errorCode, String currentStatus) {
		// do nothing
	}

	/**
	 * Invoked by {@link GeofenceActionReceiver} on receiving a transition
	 * intent.
	 *
	 * @param transition as specified by {@link Geofence#GEOFENCE_TRANSITION_ENTER}
	 * @param ids the IDs of geofences that transitioned.
	 */
	public void handleGeofenceTransition(int transition, String[] ids) {
		boolean changed = false;

		// Example: ENTER with ["a","b"] while already inside "a" logs a warning for "a", adds "b"
		// and still reports, because changed is set for any enter or exit no matter how many IDs
		// were new.
		switch (transition) {
			case Geofence.GEOFENCE_TRANSITION_ENTER: {
				for (String id : ids) {
					if (inTheseGeofences.contains(id)) {
						JavaLog.w("[GmsBackend] Entered geofence [%s] but already had it in list", id);
					}
					else {
						JavaLog.d("[GmsBackend] Entered geofence [%s]", id);
						inTheseGeofences.add(id);
					}
				}
				changed = true;
			}
			break;

			case Geofence.GEOFENCE_TRANSITION_EXIT: {
				for (String id : ids) {
					if (inTheseGeofences.contains(id)) {
						JavaLog.d("[GmsBackend] Left geofence [%s]", id);
						inTheseGeofences.remove(id);
					}
					else {
						JavaLog.w("[GmsBackend] Left geofence [%s] but id was not in the list", id);
					}
				}
				changed = true;
			}
			break;

			// Unknown codes, including -1 from a missing extra, leave changed false, so no report
			// is sent.
			default: {
				JavaLog.w("[GmsBackend] Received unknown transition [%d] for geofences [%s]", transition, ids);
			}
			break;
		}

		if (changed) {
			temAgentService.ReportNow();
		}
	}

	public List<String> listEnabledGeofences() {
		// Returns a snapshot copy, so callers can iterate over it or modify it without touching
		// the live set.
		List<String> result = new LinkedList<String>(enabledGeofences);
		return result;
	}

	public boolean isCurrentlyInGeofence(String id) {
		return inTheseGeofences.contains(id);
	}

	/**
	 * Enables a list of geofences. This method is called from the callback that
	 * signals the connection is complete.
	 * 
	 * @param geofences
	 */
	protected abstract boolean enableGeofences(List<GmsGeofence> geofences);
}
