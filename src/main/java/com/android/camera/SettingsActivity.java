/*
 * Builds the settings screen in code: it reads every camera preference through PreferenceGroup and
 * adds a platform list preference for each one that has entries, copying its key, title, choices
 * and current value.
 */
package com.android.camera;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * The settings screen: every camera setting that has values to choose from, stored where the
 * modules read them.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        for (ListPreference pref : new PreferenceGroup(this).getPreferences()) {
            // Preferences with no entries get no item on the screen.
            if (pref.entries.length > 0) {
                android.preference.ListPreference item = new android.preference.ListPreference(this);
                item.setKey(pref.getKey());
                item.setTitle(pref.getTitle());
                item.setEntries(pref.entries);
                item.setEntryValues(pref.getEntryValues());
                item.setValue(pref.getValue());
                // The %s summary makes the item show its currently chosen entry.
                item.setSummary("%s");
                screen.addPreference(item);
            }
        }
        setPreferenceScreen(screen);
    }
}
