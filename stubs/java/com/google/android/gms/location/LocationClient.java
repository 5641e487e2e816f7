// Stand-in for Google Play services location (com.google.android.gms.location, old LocationClient API), for runs under Robolectric.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Connects synchronously: connect() and disconnect() call the callbacks before returning.
 * Geofences live in one static registry (as they live in the system service, not in a client)
 * until removed or expired. A transition is delivered by sending the PendingIntent given to
 * addGeofences with extras that the static helpers read back; see {@link #fireGeofenceTransition}.
 */
public class LocationClient {

	public interface OnAddGeofencesResultListener {
		void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
	}

	public interface OnRemoveGeofencesResultListener {
		void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

		void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
	}

	private static final String EXTRA_TRANSITION = "com.google.android.gms.location.stub.TRANSITION";
	private static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.stub.REQUEST_IDS";
	private static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.stub.ERROR_CODE";
	private static final int MAX_GEOFENCES = 100;

	private static final class Registration {
		final Geofence geofence;
		final PendingIntent pendingIntent;
		final Context context;
		final long expiresAt;

		Registration(Geofence geofence, PendingIntent pendingIntent, Context context) {
			this.geofence = geofence;
			this.pendingIntent = pendingIntent;
			this.context = context;
			long duration = geofence.getExpirationDuration();
			this.expiresAt = duration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + duration;
		}
	}

	private static final Map<String, Registration> REGISTRY = new LinkedHashMap<String, Registration>();

	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener;
	private volatile boolean connecting;
	private volatile boolean connected;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		connecting = false;
		if (code != ConnectionResult.SUCCESS) {
			connectionFailedListener.onConnectionFailed(new ConnectionResult(code, null));
			return;
		}
		connected = true;
		connectionCallbacks.onConnected(null);
	}

	public void disconnect() {
		if (!connected && !connecting) {
			return;
		}
		connected = false;
		connecting = false;
		connectionCallbacks.onDisconnected();
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	/**
	 * Registers (or replaces, by request id) the geofences; transitions will fire pendingIntent.
	 * Reports GEOFENCE_TOO_MANY_GEOFENCES, registering none, if more than 100 would be registered.
	 */
	public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent, OnAddGeofencesResultListener listener) {
		checkConnected();
		if (geofences == null || pendingIntent == null) {
			throw new IllegalArgumentException("geofences and pendingIntent are required");
		}
		String[] ids = new String[geofences.size()];
		int status = LocationStatusCodes.SUCCESS;
		synchronized (REGISTRY) {
			Set<String> all = new HashSet<String>(REGISTRY.keySet());
			for (int i = 0; i < ids.length; i++) {
				ids[i] = geofences.get(i).getRequestId();
				all.add(ids[i]);
			}
			if (all.size() > MAX_GEOFENCES) {
				status = LocationStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES;
			}
			else {
				for (Geofence geofence : geofences) {
					REGISTRY.put(geofence.getRequestId(), new Registration(geofence, pendingIntent, context));
				}
			}
		}
		if (listener != null) {
			listener.onAddGeofencesResult(status, ids);
		}
	}

	public void removeGeofences(List<String> geofenceRequestIds, OnRemoveGeofencesResultListener listener) {
		checkConnected();
		if (geofenceRequestIds == null) {
			throw new IllegalArgumentException("geofenceRequestIds is required");
		}
		synchronized (REGISTRY) {
			for (String id : geofenceRequestIds) {
				REGISTRY.remove(id);
			}
		}
		if (listener != null) {
			listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS,
					geofenceRequestIds.toArray(new String[geofenceRequestIds.size()]));
		}
	}

	public static boolean hasError(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_ERROR_CODE);
	}

	public static int getErrorCode(Intent intent) {
		return intent == null ? -1 : intent.getIntExtra(EXTRA_ERROR_CODE, -1);
	}

	public static int getGeofenceTransition(Intent intent) {
		return intent == null ? -1 : intent.getIntExtra(EXTRA_TRANSITION, -1);
	}

	/**
	 * The geofences named by a transition intent, in the order they were reported, or null if the
	 * intent is not a transition.
	 */
	public static List<Geofence> getTriggeringGeofences(Intent intent) {
		String[] ids = intent == null ? null : intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
		if (ids == null) {
			return null;
		}
		List<Geofence> result = new ArrayList<Geofence>(ids.length);
		synchronized (REGISTRY) {
			for (String id : ids) {
				Registration registration = REGISTRY.get(id);
				result.add(registration != null ? registration.geofence : Geofence.forId(id));
			}
		}
		return result;
	}

	/**
	 * Hook for tests and runs: reports that the device entered or left (transition is
	 * {@link Geofence#GEOFENCE_TRANSITION_ENTER} or {@link Geofence#GEOFENCE_TRANSITION_EXIT}) the
	 * registered geofence requestId, by sending the PendingIntent it was added with. Returns false,
	 * sending nothing, if no such geofence is registered, it has expired (it is then dropped), it does
	 * not watch that transition, or the PendingIntent was cancelled.
	 */
	public static boolean fireGeofenceTransition(String requestId, int transition) {
		Registration registration;
		synchronized (REGISTRY) {
			registration = REGISTRY.get(requestId);
			if (registration != null && SystemClock.elapsedRealtime() >= registration.expiresAt) {
				REGISTRY.remove(requestId);
				registration = null;
			}
		}
		if (registration == null || (registration.geofence.getTransitionTypes() & transition) == 0) {
			return false;
		}
		Intent fillIn = new Intent()
				.putExtra(EXTRA_TRANSITION, transition)
				.putExtra(EXTRA_REQUEST_IDS, new String[] { requestId });
		try {
			registration.pendingIntent.send(registration.context, 0, fillIn);
		} catch (PendingIntent.CanceledException e) {
			return false;
		}
		return true;
	}

	private void checkConnected() {
		if (!connected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
	}
}
