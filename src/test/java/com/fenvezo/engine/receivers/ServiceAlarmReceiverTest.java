package com.fenvezo.engine.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.NativeClient;
import com.fenvezo.engine.service.ServiceThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * The report alarm the agent service arms runs the report check: the native client reports once the
 * report interval (10 minutes) has passed since its last report, and not before.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAlarmReceiverTest {

	@Test
	public void alarmReportsOnceTheIntervalHasPassed() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Enrolled.boot();
		assertTrue(Host.await(() -> ServiceThread.getLastSuccessfulReportTimeMillis() > 0, 15000));
		final long firstReport = ServiceThread.getLastSuccessfulReportTimeMillis();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Thread.sleep(1100);

		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		Thread.sleep(500);
		assertEquals(firstReport, ServiceThread.getLastSuccessfulReportTimeMillis());

		// The report interval passes: the client's last report now lies ten minutes back.
		ServiceThread thread = NativeClient.agent();
		Field lastReport = ServiceThread.class.getDeclaredField("lastReportTimeMillis");
		lastReport.setAccessible(true);
		lastReport.setLong(thread, lastReport.getLong(thread) - 10 * 60 * 1000);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		assertTrue(Host.await(() -> ServiceThread.getLastSuccessfulReportTimeMillis() > firstReport, 15000));
	}
}
