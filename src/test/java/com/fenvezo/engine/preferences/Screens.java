package com.fenvezo.engine.preferences;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.fenvezo.engine.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the user does on the Settings and Troubleshooting screens, which MainActivity's menu opens. */
public final class Screens {
	public static final int SETTINGS = android.view.Menu.FIRST + 1;
	static final int TROUBLESHOOTING = android.view.Menu.FIRST + 2;

	private Screens() {
	}

	/** Picks the menu item; the screen it starts for a result comes up over the paused main screen. */
	public static ActivityController<? extends Activity> open(ActivityController<MainActivity> main, int item) throws Exception {
		shadowOf(main.get()).clickMenuItem(item);
		Intent intent = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
		main.pause();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	/** The screen's result back to the main screen, as the host hands it over when the screen finishes. */
	public static void close(ActivityController<MainActivity> main, ActivityController<? extends Activity> screen) {
		ShadowLooper.idleMainLooper();
		screen.pause().stop().destroy();
		shadowOf(main.get()).receiveResult(screen.get().getIntent(),
				shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
		main.resume();
		ShadowLooper.idleMainLooper();
	}

	static PreferenceFragment fragment(ActivityController<? extends Activity> screen) {
		return (PreferenceFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
	}

	static Preference find(ActivityController<? extends Activity> screen, String key) {
		return fragment(screen).findPreference(key);
	}

	/** Taps the preference: a button's action, a checkbox's toggle, an edit box's dialog. */
	public static Preference tap(ActivityController<? extends Activity> screen, String key) {
		Preference preference = find(screen, key);
		preference.performClick(fragment(screen).getPreferenceScreen());
		ShadowLooper.idleMainLooper();
		return preference;
	}

	/** Types text into the edit box's dialog and presses OK. */
	static void type(ActivityController<? extends Activity> screen, String key, String text) {
		EditTextPreference box = (EditTextPreference) tap(screen, key);
		box.getEditText().setText(text);
		((AlertDialog) box.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Answers the latest alert (Yes: positive). */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}
}
