/*
 * Loads R.xml.preferences straight into the activity, and inherits the onPause that reloads the
 * app's static settings from them.
 */
package es.tallera.airlyrics;

import android.os.Bundle;

/**
 * The same preferences as SettingsFragment, for Android below Honeycomb, which has no fragments.
 */
public class SettingsLegacyActivity extends SettingsActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
