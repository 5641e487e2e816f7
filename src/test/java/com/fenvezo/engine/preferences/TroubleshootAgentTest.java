package com.fenvezo.engine.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.NativeClient;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.service.ServiceThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Troubleshooting's agent controls on a running agent: the "agent running" box stops and starts it and shows its
 * state, "restart agent" stops it and starts it again, "report now" has it report.
 */
@RunWith(RobolectricTestRunner.class)
public class TroubleshootAgentTest {

	@Test
	public void stopStartRestartAndReport() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Enrolled.boot();
		ActivityController<MainActivity> main = Enrolled.launch();
		ActivityController<? extends Activity> troubleshooting = Screens.open(main, Screens.TROUBLESHOOTING);
		final CheckBoxPreference running = (CheckBoxPreference) Screens.find(troubleshooting, "AgentRunning");
		assertTrue(Host.await(() -> running.isChecked() && NativeClient.agent() != null, 15000));

		Screens.tap(troubleshooting, "AgentRunning");
		assertTrue(Host.await(() -> NativeClient.agent() == null, 15000));
		assertFalse(running.isChecked());
		assertFalse(TemSharedPreferences.getInstance(app).getBoolean("AgentRunning", true));
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		Screens.tap(troubleshooting, "AgentRunning");
		assertTrue(Host.await(() -> running.isChecked() && NativeClient.agent() != null, 15000));
		assertTrue(TemSharedPreferences.getInstance(app).getBoolean("AgentRunning", false));
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		// Stopped once more, its dialog shown again closes after 6.5 s like the first time.
		Screens.tap(troubleshooting, "AgentRunning");
		assertTrue(Host.await(() -> NativeClient.agent() == null && ShadowDialog.getLatestDialog().isShowing(), 15000));
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screens.tap(troubleshooting, "AgentRunning");
		assertTrue(Host.await(() -> NativeClient.agent() != null, 15000));

		// Restart: it stops at once, starts after 10 s and the dialog closes after 15 s.
		ServiceThread first = NativeClient.agent();
		Preference restart = Screens.tap(troubleshooting, "TroubleshootingRestartAgent");
		assertEquals(app.getString(R.string.TroubleshootingAgentRestarting), restart.getSummary().toString());
		assertTrue(Host.await(() -> NativeClient.agent() == null, 15000));
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(Host.await(() -> NativeClient.agent() != null, 15000));
		assertNotSame(first, NativeClient.agent());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("", restart.getSummary().toString());

		assertTrue(Host.await(() -> ServiceThread.getLastSuccessfulReportTimeMillis() > 0, 15000));
		final long last = ServiceThread.getLastSuccessfulReportTimeMillis();
		Thread.sleep(1100);
		Screens.tap(troubleshooting, "TroubleshootingReportNow");
		assertEquals(app.getString(R.string.ReportNowRequestSent), Host.lastToast());
		assertTrue(Host.await(() -> ServiceThread.getLastSuccessfulReportTimeMillis() > last, 15000));
	}
}
