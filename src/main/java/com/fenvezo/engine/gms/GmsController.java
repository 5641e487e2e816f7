/*
 * Public entry point that keeps geofences in GeofencesDB and mirrors them into GMS through a
 * LocationClient. Add, remove and clear change the database first and contact GMS only when
 * connected. Removals made while disconnected are queued in pendingRemovals and sent by the next
 * enableGeofences, which onConnected calls with the full stored list. Results arrive
 * asynchronously in the GmsBackend callbacks, so a true return means the request was issued, not
 * that GMS accepted it.
 */
package com.fenvezo.engine.gms;

import android.support.v4.content.LocalBroadcastManager;

import com.fenvezo.engine.jni.GmsGeofence;
import com.fenvezo.engine.log.JavaLog;
import com.fenvezo.engine.service.TemAgentService;
import com.fenvezo.engine.sqlite.GeofencesDB;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import java.util.LinkedList;
import java.util.List;

/**
 * Main class to access GMS functionality. Connects to the location client,
 * stores geofences in the database and enables/disables them in GMS. 
 * Transition events are delivered through a pending intent to
 * {@link GmsIntentService} and broadcast back to the registered
 * {@link GeofenceActionReceiver}.
 *
 */
public class GmsController extends GmsBackend {

	private LocationClient locationClient;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Holds IDs deleted from the database while disconnected; the next enableGeofences drains it.
	 */
	private List<String> pendingRemovals = new LinkedList<String>();

	public GmsController(TemAgentService temAgentService) {
		super(temAgentService);
		locationClient = new LocationClient(temAgentService, this, this);
		localBroadcastManager = LocalBroadcastManager.getInstance(temAgentService);
	}

	public boolean connect() {
		boolean result = false;
		if (!GmsInspectors.isGmsSupported(temAgentService)) {
			JavaLog.i("[GmsController] GMS is not supported on this device");
		}
		else if (locationClient.isConnected() || locationClient.isConnecting()) {
			JavaLog.d("[GmsController] Already connected to GMS");
		}
		else {
			JavaLog.i("[GmsController] Connecting to GMS");
			// The receiver is registered before connecting so broadcasts are heard as soon as
			// geofences are enabled. disconnect unregisters it under the matching
			// connected-or-connecting condition.
			localBroadcastManager.registerReceiver(receiver, getIntentFilter());
			locationClient.connect();
			result = true;
		}
		return result;
	}

	public void disconnect() {
		if (GmsInspectors.isGmsSupported(temAgentService)) {
			if (locationClient == null || (!locationClient.isConnected() && !locationClient.isConnecting())) {
				JavaLog.d("[GmsController] Already disconnected from GMS");
			}
			else {
				JavaLog.i("[GmsController] Disconnecting from GMS");
				localBroadcastManager.unregisterReceiver(receiver);
				locationClient.disconnect();
			}
		}
	}

	public boolean addGeofence(GmsGeofence gf) {
		boolean result = true;
		JavaLog.i("[GmsController] Adding geofence [%s]", gf);
		boolean created = GeofencesDB.createGeofence(temAgentService, gf);
		if (created) {
			// When disconnected, the geofence is still stored and result stays true; onConnected
			// enables it together with the rest of the database.
			if (!isConnected()) {
				JavaLog.w("[GmsController] Not connected to GMS service. Geofence will not be enabled");
			}
			else {
				List<GmsGeofence> geofences = new LinkedList<GmsGeofence>();
				geofences.add(gf);
				result = enableGeofences(geofences);
			}
		}
		else {
			JavaLog.w("[GmsController] Could not add geofence [%s]", gf);
			result = false;
		}
		return result;
	}
	
	public boolean removeGeofence(String id) {
		boolean result = true;
		JavaLog.i("[GmsController] Removing geofence [%s]", id);
		boolean deleted = GeofencesDB.deleteGeofence(temAgentService, id);
		if (deleted) {
			if (!isConnected()) {
				JavaLog.w("[GmsController] Not connected to GMS service. Geofence will be disabled on the next connect");
				// Queued because onConnected only adds what the database still holds and would
				// never remove this ID from GMS.
				pendingRemovals.add(id);
			}
			else {
				result = disableGeofences(id);
			}
		}
		else {
			JavaLog.w("[GmsController] Could not delete geofence with ID [%s]", id);
			result = false;
		}
		return result;
	}

	public boolean clearGeofences() {
		boolean result = true;
		JavaLog.i("[GmsController] Clearing all geofences");
		GeofencesDB.clearAllGeofences(temAgentService);
		if (!isConnected()) {
			JavaLog.w("[GmsController] Not connected to GMS service. Active geofences will be disabled on the next connect");
			// enabledGeofences is not emptied on disconnect, so this queues the IDs GMS last
			// confirmed as registered.
			pendingRemovals.addAll(super.listEnabledGeofences());
		}
		else {
			List<String> enabledGeofences = super.listEnabledGeofences();
			result = disableGeofences(enabledGeofences);
		}
		return result;
	}

	/**
	 * Enables a list of geofences. This method is called from the callback that
	 * signals the connection is complete.
	 *
	 * @param geofences
	 */
	@Override
	protected boolean enableGeofences(List<GmsGeofence> geofences) {
		boolean result = true;
		// A copy is passed so that clearing the queue cannot change the list handed to GMS. The
		// queue is kept if the removal call throws, so the next enable retries it.
		if (!pendingRemovals.isEmpty() && disableGeofences(new LinkedList<String>(pendingRemovals))) {
			pendingRemovals.clear();
		}
		// With a null list, the method only sends the queued removals and returns true.
		if (geofences != null) {
			List<Geofence> androidGFs = new LinkedList<Geofence>();
			for (GmsGeofence gf : geofences) {
				Geofence androidGF = gf.toGeofence();
				JavaLog.d("[GmsController] Enabling geofence [%s]", androidGF);
				androidGFs.add(androidGF);
			}
			try {
				locationClient.addGeofences(androidGFs, getTransitionPendingIntent(), this);
			} catch (Throwable e) {
				JavaLog.w("[GmsController] Got an exception while adding geofences [%s]", androidGFs);
				JavaLog.w(e);
				result = false;
			}
		}
		return result;
	}

	/**
	 * Varargs form for single IDs; for example, disableGeofences("a") sends the list ["a"].
	 */
	private boolean disableGeofences(String... ids) {
		List<String> idList = new LinkedList<String>();
		for (String id : ids) {
			idList.add(id);
		}
		return disableGeofences(idList);
	}

	private boolean disableGeofences(List<String> ids) {
		boolean result = true;
		for (String id : ids) {
			JavaLog.d("[GmsController] Disabling geofence with ID [%s]", id);
		}
		try {
			locationClient.removeGeofences(ids, this);
		} catch (Throwable e) {
			JavaLog.w("[GmsController] Got an exception while adding geofences [%s]", ids);
			JavaLog.w(e);
			result = false;
		}
		return result;
	}
}
