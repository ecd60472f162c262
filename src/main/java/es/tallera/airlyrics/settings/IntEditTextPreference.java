/*
 * Lets an EditTextPreference edit a value that is stored as an int. Reads turn the stored int into
 * text, and writes parse the text back.
 */
package es.tallera.airlyrics.settings;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * A number typed as text but stored as an int, because SettingsUtil reads it with getInt.
 */
public class IntEditTextPreference extends EditTextPreference {

    public IntEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // When nothing is stored, the default from the XML is shown. The 0 below is never
        // returned, because the key exists by then.
        if (!shouldPersist() || !getSharedPreferences().contains(getKey())) {
            return defaultReturnValue;
        }
        return String.valueOf(getPersistedInt(0));
    }

    @Override
    protected boolean persistString(String value) {
        try {
            // Text such as "2" is stored as the int 2.
            return persistInt(Integer.parseInt(value));
        } catch (NumberFormatException ex) {
            // An empty field keeps the value stored before.
            return false;
        }
    }
}
