package com.fenvezo.engine.service;

import static com.fenvezo.engine.NativeClient.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.provider.Settings;

import com.fenvezo.engine.Enrolled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ManagementServer;

/**
 * The server's Bluetooth commands (13-15): the adapter is switched on and off, made discoverable, and given a
 * discoverable timeout; a timeout that is not a number fails.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothCommandsTest {

	@Test
	public void adapterStateDiscoverabilityAndTimeout() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		Enrolled.enroll(server);

		assertTrue(command(13, "1"));
		assertTrue(adapter.isEnabled());
		assertTrue(command(13, "0"));
		assertFalse(adapter.isEnabled());

		assertTrue(command(14, "1"));
		assertEquals(2, Settings.System.getInt(settings, "bluetooth_discoverability"));
		assertTrue(command(15, "120"));
		assertEquals(120, Settings.System.getInt(settings, "bluetooth_discoverability_timeout"));
		assertFalse(command(15, "soon"));
		server.stop();
	}
}
