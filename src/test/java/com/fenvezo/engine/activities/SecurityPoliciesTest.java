package com.fenvezo.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenvezo.engine.Enrolled;
import com.fenvezo.engine.R;
import com.fenvezo.engine.receivers.TemSecurityReceiver;
import com.fenvezo.engine.security.SecurityFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The security policies screen, opened from the main screen's security row: the agent's and the
 * device's policies in two tabs, refreshed when the policies or the device admin change, and kept when recreated.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityPoliciesTest {

	@Test
	public void tabsShowThePoliciesAndFollowChanges() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ShadowDevicePolicyManager device = shadowOf(dpm);
		ComponentName admin = new ComponentName(app, TemSecurityReceiver.class);
		device.setActiveAdmin(admin);
		for (int policy : new int[] { DeviceAdminInfo.USES_POLICY_EXPIRE_PASSWORD, DeviceAdminInfo.USES_ENCRYPTED_STORAGE, DeviceAdminInfo.USES_POLICY_DISABLE_CAMERA })
			device.grantPolicy(admin, policy);
		device.setActivePasswordSufficient(true);
		device.setStorageEncryptionStatus(DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);

		MainActivity main = Enrolled.launch().get();
		main.findViewById(R.id.MainSecurityPoliciesView).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<SecurityPoliciesActivity> controller = Robolectric.buildActivity(SecurityPoliciesActivity.class, intent).setup();
		SecurityPoliciesActivity activity = controller.get();
		assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.SecurityPoliciesNotSetPane).getVisibility());
		assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.SecurityPoliciesActivePoliciesPane).getVisibility());
		// The device admin is turned off and on again while the screen waits: its compliance rows follow.
		controller.pause();
		dpm.removeActiveAdmin(admin);
		controller.resume();
		assertEquals(View.INVISIBLE, page(activity, 0).findViewById(R.id.SecurityPoliciesNotificationPasswordNotCompliantLayout).getVisibility());
		controller.pause();
		device.setActiveAdmin(admin);
		controller.resume();
		for (int row : new int[] { R.id.SecurityPoliciesNotificationPasswordNotCompliantLayout,
				R.id.SecurityPoliciesNotificationStorageEncryptionNotCompliantLayout, R.id.SecurityPoliciesNotificationScreenLockTimeoutNotCompliantLayout })
			assertEquals(View.VISIBLE, page(activity, 0).findViewById(row).getVisibility());

		// The server sets policies: the screen refreshes on the policy-changed broadcast.
		SecurityFunctions.applyNamedPolicies(app, "PolicyPwEnabled=true,PolicyPwMinLen=6,PolicyPwExpirationMilliseconds=7200000,PolicyStorageEncryption=true");
		ShadowLooper.idleMainLooper();
		View agent = page(activity, 0);
		assertEquals(View.VISIBLE, agent.findViewById(R.id.SecurityPoliciesActivePoliciesPane).getVisibility());
		assertEquals("6", text(agent, R.id.SecurityPoliciesPasswordMinimumLength));
		assertEquals(app.getString(R.string.TimeUnitHours, 2L), text(agent, R.id.SecurityPoliciesPasswordExpirationTime));
		assertEquals(app.getString(R.string.SecurityPoliciesNonCompliantWord), text(agent, R.id.SecurityPoliciesNotificationStorageEncryptionNotCompliant));

		// Tabs and pages follow each other, by tab and by swipe.
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		tabs.setCurrentTab(1);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, tabs.getCurrentTab());
		tabs.setCurrentTab(1);

		controller.recreate();
		activity = controller.get();
		assertEquals(1, ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
		SecurityFunctions.applyNamedPolicies(app, "PolicyPwEnabled=true,PolicyPwMinLen=8");
		ShadowLooper.idleMainLooper();
		assertEquals("8", text(page(activity, 0), R.id.SecurityPoliciesPasswordMinimumLength));
	}

	private static View page(FragmentActivity activity, int position) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
