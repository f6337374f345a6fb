/*
 * Fills the deprecated PreferenceActivity from R.xml.preferences; each preference stores its own
 * value in the default shared preferences as the user changes it.
 */
package com.renbero.calc;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits MainActivity's settings (its PREF_KEY_* keys) in the default shared preferences, which MainActivity
 * rereads when it resumes.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
