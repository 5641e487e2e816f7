package com.fenvezo.engine.service;

import static com.fenvezo.engine.NativeClient.command;
import static com.fenvezo.engine.NativeClient.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenvezo.engine.Enrolled;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.ManagementServer;

/**
 * The server's web clip (65): the file the native client was sent becomes a home screen shortcut to the page; a
 * file without a title makes none.
 */
@RunWith(RobolectricTestRunner.class)
public class WebClipCommandTest {

	@Test
	public void clipFileBecomesAShortcut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ManagementServer server = new ManagementServer().pinMode("1234");
		server.start(0);
		Enrolled.enroll(server);

		assertTrue(command(65, write("clip", "url https://portal.example/\ntitle Company Portal\n")));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent shortcut = sent.stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
		assertEquals("Company Portal", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("https://portal.example/", opens.getDataString());

		assertFalse(command(65, write("untitled", "url https://portal.example/\n")));
		server.stop();
	}
}
