package com.fenvezo.engine.service;

import static com.fenvezo.engine.NativeClient.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.fenvezo.engine.Enrolled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ManagementServer;

/**
 * The server's launch commands (11, 12): an activity and a service are started from the intent URIs the server
 * sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchCommandsTest {

	@Test
	public void activityAndServiceStartFromTheirUris() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		Enrolled.enroll(server);
		shadowOf(app).clearNextStartedActivities();

		assertTrue(command(11, "https://portal.example/welcome"));
		Intent activity = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, activity.getAction());
		assertEquals("https://portal.example/welcome", activity.getDataString());
		assertTrue((activity.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		assertTrue(command(12, "intent:#Intent;action=com.example.vpn.CONNECT;component=com.example.vpn/.VpnService;S.profile=office;end"));
		Intent service;
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!"com.example.vpn.CONNECT".equals(service.getAction()));
		assertEquals(new ComponentName("com.example.vpn", "com.example.vpn.VpnService"), service.getComponent());
		assertEquals("office", service.getStringExtra("profile"));
		server.stop();
	}
}
