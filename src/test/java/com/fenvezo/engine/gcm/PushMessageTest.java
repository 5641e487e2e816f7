package com.fenvezo.engine.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.service.ServiceThread;
import com.fenvezo.engine.sqlite.GcmDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.zip.CRC32;

/**
 * A push message reaches the running agent's native client as packets, and the client wakes and reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@Test
	public void pushEntriesBecomePacketsThatWakeTheClient() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Enrolled.boot();
		assertTrue(Host.await(() -> ServiceThread.getLastSuccessfulReportTimeMillis() > 0, 15000));
		final long firstReport = ServiceThread.getLastSuccessfulReportTimeMillis();
		Thread.sleep(1100);

		// The entry with a bad number comes first: it is skipped and the others still go out.
		String message = "[{\"udp\":\"GatherHash\",\"sv\":\"12x\",\"surl\":\"http://relay.test/site\"},"
				+ "{\"udp\":\"GatherActionMV\",\"sv\":\"site version\"},"
				+ "{\"udp\":\"GatherHash\",\"sv\":\"42\",\"surl\":\"http://relay.test/site\"},"
				+ "{\"udp\":\"GatherHashMV\",\"sv_crc\":\"305419896\",\"surl\":\"http://relay.test/mv\"}]";
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("message", message));

		assertTrue(Host.await(() -> ServiceThread.getLastSuccessfulReportTimeMillis() > firstReport, 15000));
		CRC32 surl = new CRC32();
		surl.update("http://relay.test/mv".getBytes());
		assertEquals("udp:c_GatherHashMV:305419896:" + surl.getValue(),
				GcmDB.getAccount(app, TemGCM.SENDER_ID).getLastMessageReceived());
	}
}
