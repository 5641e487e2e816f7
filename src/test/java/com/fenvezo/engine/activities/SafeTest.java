package com.fenvezo.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.Host;
import com.fenvezo.engine.R;
import com.fenvezo.engine.safe.service.TemSafeBoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The SAFE extension on a SAFE device: the main screen's row asks for it, and its screen installs it
 * from the market, enables its device admin, hides the row and completes.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeTest {
	private static final String SERVICE = "com.fenvezo.engine.safe.service.TemSafeBoundService";
	/**
	 * The signature of the device's platform package ("android"), made so its CRC32 is the emulator
	 * platform key's (SignatureChecker.PLATFORM_KEY_EMULATOR): that checksum is all SafeVersion checks.
	 */
	private static final String PLATFORM_SIGNATURE = "0001110010110010111100011011101100000000000000000000000000000000";

	@Test
	public void setUpTheExtension() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		ShadowDevicePolicyManager device = shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
		// A SAFE device (the vendor class is in stubs/test-java) with a market app.
		Host.install(Host.app("android", new Signature(PLATFORM_SIGNATURE)));
		ComponentName market = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
		marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
		marketLinks.addDataScheme("market");
		packages.addActivityIfNotPresent(market);
		packages.addIntentFilterForActivity(market, marketLinks);

		ActivityController<MainActivity> main = Enrolled.launch();
		View row = main.get().findViewById(R.id.MainSafeView);
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(app.getString(R.string.MainScreenExtensionForSamsungContentConfigurationRequired), text(main.get(), R.id.MainSafeTextView));
		row.performClick();
		Intent safeScreen = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		ActivityController<SafeActivity> controller = Robolectric.buildActivity(SafeActivity.class, safeScreen).setup();
		SafeActivity safe = controller.get();
		assertEquals(app.getString(R.string.SafeScreenExtensionNotInstalled), text(safe, R.id.SafeScreenExtensionInstalledTextView));
		assertFalse(safe.findViewById(R.id.SafeScreenEnableDeviceAdministratorButton).isEnabled());

		safe.findViewById(R.id.SafeScreenInstallInMarketButton).performClick();
		Intent store = shadowOf(safe).getNextStartedActivity();
		assertEquals("market://details?id=" + TemSafeBoundService.PACKAGE, store.getDataString());
		// The user installs the extension from the market and comes back.
		controller.pause();
		PackageInfo extension = Host.app(TemSafeBoundService.PACKAGE, null);
		extension.versionCode = 80240076;
		extension.requestedPermissions = new String[] { "android.permission.sec.MDM_RESTRICTION", "android.permission.sec.MDM_APP_MGMT" };
		extension.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED, PackageInfo.REQUESTED_PERMISSION_GRANTED };
		Host.install(extension);
		Host.serve(new Intent(SERVICE).setClassName(TemSafeBoundService.PACKAGE, SERVICE), TemSafeBoundService.class);
		controller.resume();
		assertEquals(app.getString(R.string.SafeScreenExtensionInstalledText), text(safe, R.id.SafeScreenExtensionInstalledTextView));
		assertFalse(safe.findViewById(R.id.SafeScreenInstallInMarketButton).isEnabled());
		View enable = safe.findViewById(R.id.SafeScreenEnableDeviceAdministratorButton);
		assertTrue(enable.isEnabled());

		// The extension answers the agent's query, then asks the user to activate its device admin.
		ShadowLooper.idleMainLooper();
		enable.performClick();
		assertTrue(Host.await(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		Intent adminPrompt = shadowOf(app).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, adminPrompt.getAction());
		assertEquals(TemSafeBoundService.ADMIN, adminPrompt.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		device.setActiveAdmin(TemSafeBoundService.ADMIN);
		controller.pause().resume();
		assertEquals(app.getString(R.string.SafeScreenDeviceAdministratorIsEnabled), text(safe, R.id.SafeScreenDeviceAdministratorEnabledTextView));
		assertFalse(enable.isEnabled());

		safe.findViewById(R.id.SafeScreenHideInOverviewCheckbox).performClick();
		safe.findViewById(R.id.SafeScreenCompleteButton).performClick();
		assertEquals(app.getString(R.string.SafeScreenExtensionIsNowConfigured), Host.lastToast());
		assertTrue(safe.isFinishing());
		controller.pause().stop().destroy();
		main.resume();
		assertTrue(Host.await(() -> row.getVisibility() == View.GONE, 15000));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
