package com.fenvezo.engine.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.widget.TextView;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.lib.Misc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * An enrolled agent after the device boots: the service runs the native client, and the main
 * screen shows its status (to each main screen bound), reports on demand and stops from Troubleshooting.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentServiceTest {

	@Test
	public void serviceRunsReportsAndStops() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Enrolled.boot();
		ActivityController<MainActivity> main = Enrolled.launch();
		final MainActivity activity = main.get();

		final TextView status = (TextView) activity.findViewById(R.id.MainServiceStatusTextView);
		final TextView lastReport = (TextView) activity.findViewById(R.id.MainLastSuccessfulReportTimeTextView);
		assertTrue(Host.await(() -> activity.getString(R.string.ServiceControllerRunningText).equals(status.getText().toString())
				&& MainActivity.getLastKnownServiceInitialized(), 15000));
		final long firstReport = ServiceThread.getLastSuccessfulReportTimeMillis();
		assertTrue(firstReport > 0);
		assertTrue(Host.await(() -> Misc.formatDate(activity, firstReport).equals(lastReport.getText().toString()), 10000));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(15 * 60 * 1000, alarms.getNextScheduledAlarm().interval);

		// The launcher's icon again: a second main screen binds too, and both hear of the next report.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup();
		Thread.sleep(1100);
		activity.findViewById(R.id.MainReportNowLinearLayout).performClick();
		assertTrue(Host.await(() -> ServiceThread.getLastSuccessfulReportTimeMillis() > firstReport, 10000));
		final String report = Misc.formatDate(activity, ServiceThread.getLastSuccessfulReportTimeMillis());
		final TextView secondReport = (TextView) second.get().findViewById(R.id.MainLastSuccessfulReportTimeTextView);
		assertTrue(Host.await(() -> report.equals(lastReport.getText().toString()) && report.equals(secondReport.getText().toString()), 10000));
		second.pause().stop().destroy();

		// Troubleshooting's "agent running" box stops the agent.
		shadowOf(activity).clickMenuItem(Menu.FIRST + 2);
		Intent troubleshoot = shadowOf(activity).getNextStartedActivity();
		main.pause();
		ActivityController<? extends Activity> troubleshooting = Robolectric.buildActivity(
				Class.forName(troubleshoot.getComponent().getClassName()).asSubclass(Activity.class), troubleshoot).setup();
		PreferenceFragment fragment = (PreferenceFragment) troubleshooting.get().getFragmentManager().findFragmentById(android.R.id.content);
		CheckBoxPreference running = (CheckBoxPreference) fragment.findPreference("AgentRunning");
		assertTrue(Host.await(running::isChecked, 10000));
		running.getOnPreferenceChangeListener().onPreferenceChange(running, false);
		running.setChecked(false);
		troubleshooting.pause().stop().destroy();
		main.resume();
		assertTrue(Host.await(() -> activity.getString(R.string.ServiceControllerNotRunningText).equals(status.getText().toString()), 15000));
	}
}
