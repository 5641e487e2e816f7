/*
 * Gives access to a preference screen and preference lookup by key.
 */
package com.fenvezo.engine.preferences;

import android.preference.Preference;
import android.preference.PreferenceScreen;

public interface Preferenceable {

	PreferenceScreen getPreferenceScreen();

	Preference findPreference(CharSequence key);
}
