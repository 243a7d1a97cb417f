/*
 * Callback for a row chosen in MoreSettingPopup, given that row's preference.
 */
package com.android.camera.ui;

import com.android.camera.ListPreference;

public interface PreferenceClickListener {
    void onPreferenceClicked(ListPreference pref);
}
