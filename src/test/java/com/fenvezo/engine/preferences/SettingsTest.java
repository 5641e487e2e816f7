package com.fenvezo.engine.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.preference.CheckBoxPreference;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.activities.MainActivity;
import com.fenvezo.engine.activities.SafeActivity;
import com.fenvezo.engine.receivers.TemSecurityReceiver;
import com.fenvezo.engine.safe.service.TemSafeBoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Settings of a configured agent on a SAFE device with the extension: the e-mail address (an invalid one
 * refused), GPS, the SAFE sub-screen's entries, and "Uninstall me".
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** The platform certificate whose CRC32 is the emulator platform key's (as in SafeExtensionTest). */
	private static final String PLATFORM_CERTIFICATE = "0001110010110010111100011011101100000000000000000000000000000000";
	private static final String SERVICE = "com.fenvezo.engine.safe.service.TemSafeBoundService";

	@Test
	public void settingsOfAConfiguredAgent() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ShadowApplication host = shadowOf(app);
		Host.install(Host.app("android", new Signature(PLATFORM_CERTIFICATE)));
		Host.install(Host.app(TemSafeBoundService.PACKAGE, null));
		Host.serve(new Intent(SERVICE).setClassName(TemSafeBoundService.PACKAGE, SERVICE), TemSafeBoundService.class);
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName agentAdmin = new ComponentName(app, TemSecurityReceiver.class);
		shadowOf(dpm).setActiveAdmin(new ComponentName(TemSafeBoundService.PACKAGE, "com.fenvezo.engine.safe.receivers.TemSafeSecurityReceiver"));
		shadowOf(dpm).setActiveAdmin(agentAdmin);
		ActivityController<MainActivity> main = Enrolled.launch();
		ActivityController<? extends Activity> settings = Screens.open(main, Screens.SETTINGS);

		Screens.type(settings, "EmailAddress", "not an address");
		assertEquals(app.getString(R.string.MastheadErrorInvalidEmailAddress), Host.lastToast());
		assertEquals("", Screens.find(settings, "EmailAddress").getSummary().toString());
		Screens.type(settings, "EmailAddress", "someone@example.com");
		assertEquals("someone@example.com", Screens.find(settings, "EmailAddress").getSummary().toString());
		assertEquals("someone@example.com", TemSharedPreferences.getInstance(app).getString("EmailAddress", ""));

		Screens.tap(settings, "AllowGps");
		assertTrue(TemSharedPreferences.getInstance(app).getBoolean("AllowGps", false));
		assertEquals(app.getString(R.string.PreferencesAllowGpsEnabled), Screens.find(settings, "AllowGps").getSummary().toString());

		// The SAFE sub-screen: open the extension, hide its row on the main screen, uninstall it (its device admin off first).
		Screens.tap(settings, "PreferencesSafeOpen");
		assertEquals(TemSafeBoundService.PACKAGE, host.getNextStartedActivity().getComponent().getPackageName());
		CheckBoxPreference hide = (CheckBoxPreference) Screens.tap(settings, "PreferencesSafeHideInOverview");
		assertTrue(hide.isChecked());
		assertFalse(TemSharedPreferences.getInstance(app).getBoolean("SafeShowInOverview", true));
		Screens.tap(settings, "PreferencesSafeUninstall");
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		// The uninstall runs on a thread of its own; the Settings screen's intent is already there.
		assertTrue(Host.await(() -> Intent.ACTION_DELETE.equals(host.peekNextStartedActivity().getAction()), 10000));
		Intent removeExtension = host.getNextStartedActivity();
		assertEquals("package:" + TemSafeBoundService.PACKAGE, removeExtension.getDataString());
		assertFalse(dpm.isAdminActive(TemSafeBoundService.ADMIN));

		// Uninstall me: the agent's device admin goes, then the system's uninstall screen.
		Screens.tap(settings, "PreferencesUninstallMe");
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(dpm.isAdminActive(agentAdmin));
		Intent removeAgent = host.getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, removeAgent.getAction());
		assertEquals("package:" + app.getPackageName(), removeAgent.getDataString());

		// With the extension's device admin off, the sub-screen offers its wizard, which the main screen opens.
		settings.pause().resume();
		Screens.tap(settings, "PreferencesSafeWizard");
		Screens.close(main, settings);
		assertEquals(SafeActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
	}
}
