package com.fenvezo.engine.service;

import static com.fenvezo.engine.NativeClient.command;
import static com.fenvezo.engine.NativeClient.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.sqlite.GeofencesDB;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ManagementServer;

/**
 * The server's geofence commands (66-68): a geofence from the file the native client was sent is kept and, once
 * the native client turns location services on at check-in, registered with them; entering it makes the agent
 * report that it is inside. Removed and cleared geofences no longer fire; a file with a bad coordinate adds none.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceCommandsTest {

	@Test
	public void geofencesAreAddedFireReportsAndGo() throws Exception {
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		Enrolled.enroll(server);
		final String computer = server.computers().get(0);

		assertTrue(command(66, write("office", "id office\nlatitude 52.37\nlongitude 4.89\nradius 150\ndescription Head office\n")));
		assertFalse(command(66, write("bad", "id bad\nlatitude north\nlongitude 4.89\nradius 150\n")));
		assertEquals(0, server.inspection(computer).getJSONObject("geofences").getInt("office"));
		// Entering makes the agent report, the native client telling the server it is inside.
		assertTrue(LocationClient.fireGeofenceTransition("office", Geofence.GEOFENCE_TRANSITION_ENTER));
		assertTrue(Host.await(() -> server.inspection(computer).getJSONObject("geofences").getInt("office") == 1, 15000));
		assertFalse(LocationClient.fireGeofenceTransition("bad", Geofence.GEOFENCE_TRANSITION_ENTER));

		assertTrue(command(67, "office"));
		assertFalse(LocationClient.fireGeofenceTransition("office", Geofence.GEOFENCE_TRANSITION_EXIT));
		assertTrue(command(66, write("gate", "id gate\nlatitude 52.38\nlongitude 4.90\nradius 50\ntransition_type 2\n")));
		assertTrue(command(68, ""));
		assertTrue(GeofencesDB.listGeofences(RuntimeEnvironment.getApplication()).isEmpty());
		assertFalse(LocationClient.fireGeofenceTransition("gate", Geofence.GEOFENCE_TRANSITION_EXIT));
		server.stop();
	}
}
