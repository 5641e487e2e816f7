package com.fenvezo.engine.service;

import static com.fenvezo.engine.NativeClient.command;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.ManagementServer;

/**
 * The server's restart (20): the native client stops, the agent's service ends, and five seconds later the
 * agent starts again and checks in at the relay.
 */
@RunWith(RobolectricTestRunner.class)
public class RestartCommandTest {

	@Test
	public void agentStopsAndComesBack() throws Exception {
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		Enrolled.enroll(server);
		String computer = server.computers().get(0);

		// The command itself reports false: only a process that outlives its own kill gets to answer.
		assertFalse(command(20, ""));
		assertTrue(Host.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ServiceThread), 30000));
		final long checkIns = checkIns(server, computer);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(Host.await(() -> checkIns(server, computer) > checkIns, 30000));
		server.stop();
	}

	private static long checkIns(ManagementServer server, String computer) {
		return server.requestLog().stream().filter(("GET /relay/actions/" + computer + " -> 200")::equals).count();
	}
}
