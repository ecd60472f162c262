/*
 * Lets the user edit the app's preferences and, each time the screen is paused, reads them back
 * into the app's static settings through SettingsUtil.
 */
package es.tallera.airlyrics;

import android.preference.PreferenceActivity;

import es.tallera.airlyrics.settings.SettingsUtil;

/**
 * Settings screen. MainActivity's EXTRA_SHOW_FRAGMENT and EXTRA_NO_HEADERS extras open it straight
 * on SettingsFragment.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onPause() {
		super.onPause();
		// The preferences reach the app's static fields only when they are read again.
		SettingsUtil.getSharedPreferencesValues(this);
	}
}
