package com.android.camera;

import android.content.SharedPreferences;

/**
 * One camera setting: its key and title, the entries it offers with their stored values, and its
 * current value in the shared preferences. An action entry of the menus has no entries.
 */
public class ListPreference {
    private final SharedPreferences preferences;
    private final String key;
    private final String title;
    private final String defaultValue;
    public final CharSequence[] entries;
    private final CharSequence[] entryValues;

    public ListPreference(SharedPreferences preferences, String key, String title, String defaultValue,
                          CharSequence[] entries, CharSequence[] entryValues) {
        this.preferences = preferences;
        this.key = key;
        this.title = title;
        this.defaultValue = defaultValue;
        this.entries = entries;
        this.entryValues = entryValues;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public String getValue() {
        return preferences.getString(key, defaultValue);
    }

    /**
     * -1 when the current value is not one of the entry values.
     */
    public int findIndexOfValue(String value) {
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public void setValueIndex(int index) {
        preferences.edit().putString(key, entryValues[index].toString()).apply();
    }
}
