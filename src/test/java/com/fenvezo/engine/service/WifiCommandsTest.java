package com.fenvezo.engine.service;

import static com.fenvezo.engine.NativeClient.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.fenvezo.engine.Enrolled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ManagementServer;

/**
 * The server's Wi-Fi profile commands (5, 6): a WPA network is added and enabled, then removed by its SSID; a
 * removal that names no network fails.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiCommandsTest {

	@Test
	public void profileIsAddedEnabledAndRemoved() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		Enrolled.enroll(server);

		// The key travels in Base64 ("s3cret!").
		assertTrue(command(5, "WifiProfileSsidName=Office;WifiProfileIsWpa=1;WifiProfileWpaKey=czNjcmV0IQ==;"
				+ "WifiProfileAllowedKeyManagement=WPA_PSK;WifiProfilePriority=3"));
		WifiConfiguration office = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"Office\"", office.SSID);
		assertEquals("\"s3cret!\"", office.preSharedKey);
		assertTrue(office.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals(3, office.priority);
		assertTrue(shadowOf(wifi).isNetworkEnabled(office.networkId));

		assertFalse(command(6, "WifiProfilePriority=3"));
		assertTrue(command(6, "WifiProfileSsidName=Office"));
		assertEquals(0, wifi.getConfiguredNetworks().size());
		server.stop();
	}
}
