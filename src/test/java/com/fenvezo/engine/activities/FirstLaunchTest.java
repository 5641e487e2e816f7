package com.fenvezo.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvezo.engine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * First launch from the launcher: the EULA, then the enrollment screen of an unconfigured agent.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	private static ActivityController<MainActivity> launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launcher).setup();
	}

	@Test
	public void declineClosesAcceptLeavesTheEnrollmentScreenAndIsNotAskedAgain() {
		ActivityController<MainActivity> declined = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(declined.get().isFinishing());
		declined.pause().stop().destroy();

		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(eula.isShowing());
		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(eula.isShowing());
		assertFalse(activity.isFinishing());

		assertNotNull((EditText) activity.findViewById(R.id.EnrollmentMainUrlEditText));
		assertNotNull((Button) activity.findViewById(R.id.EnrollmentMainEnrollButton));
		assertTrue(((TextView) activity.findViewById(R.id.EnrollmentMainVersionTextView)).getText().toString().contains("1.0"));

		Menu menu = shadowOf(activity).getOptionsMenu();
		activity.onPrepareOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertEquals(activity.getString(R.string.MenuItemEnrollment), menu.getItem(0).getTitle().toString());
		assertEquals(activity.getString(R.string.MenuItemUninstall), menu.getItem(1).getTitle().toString());
		controller.pause().stop().destroy();

		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
