package com.selravo.kakuro.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.selravo.kakuro.R;

/**
 * The settings: dynamic clues, repeated digits, constraints and Play Games, stored in the default
 * preferences where the game reads them.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
