package com.fenvezo.engine.service;

import static com.fenvezo.engine.NativeClient.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.android.providers.telephony.TelephonyProvider;
import com.fenvezo.engine.Enrolled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ManagementServer;

/**
 * The server's APN commands (7-9) against the system's APN table: an APN is added, updated under its own _id, made
 * the preferred one and deleted; one without its carrier's codes is not added.
 */
@RunWith(RobolectricTestRunner.class)
public class ApnCommandsTest {
	private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");

	@Test
	public void apnIsAddedPreferredAndDeleted() throws Exception {
		// The system grants WRITE_APN_SETTINGS only to privileged apps, as the agent is installed where it edits APNs.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_APN_SETTINGS");
		Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
		ContentResolver apns = RuntimeEnvironment.getApplication().getContentResolver();
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		Enrolled.enroll(server);

		assertTrue(command(7, "name=Corp;apn=corp.example;mcc=310;mnc=026;numeric=310026;type=default"));
		assertFalse(command(7, "name=Guest;apn=guest.example"));
		try (Cursor corp = apns.query(CARRIERS, null, null, null, null)) {
			assertEquals(1, corp.getCount());
			corp.moveToFirst();
			assertEquals("corp.example", corp.getString(corp.getColumnIndex("apn")));
			assertEquals("26", corp.getString(corp.getColumnIndex("mnc")));
			// The same APN sent again under its own _id, with a new access point name, updates it in place.
			assertTrue(command(7, "_id=" + corp.getString(corp.getColumnIndex("_id"))
					+ ";name=Corp;apn=corp2.example;mcc=310;mnc=026;numeric=310026;type=default"));
		}
		try (Cursor corp = apns.query(CARRIERS, null, null, null, null)) {
			assertEquals(1, corp.getCount());
			corp.moveToFirst();
			assertEquals("corp2.example", corp.getString(corp.getColumnIndex("apn")));
		}

		assertTrue(command(8, "name=Corp;numeric=310026"));
		try (Cursor preferred = apns.query(Uri.withAppendedPath(CARRIERS, "preferapn"), null, null, null, null)) {
			assertTrue(preferred.moveToFirst());
			assertEquals("Corp", preferred.getString(preferred.getColumnIndex("name")));
		}

		assertTrue(command(9, "name=Corp"));
		try (Cursor none = apns.query(CARRIERS, null, null, null, null)) {
			assertEquals(0, none.getCount());
		}
		server.stop();
	}
}
