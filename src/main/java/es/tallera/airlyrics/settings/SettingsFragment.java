/*
 * Shows the preferences from R.xml.preferences as a fragment inside SettingsActivity.
 */
package es.tallera.airlyrics.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import es.tallera.airlyrics.R;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
