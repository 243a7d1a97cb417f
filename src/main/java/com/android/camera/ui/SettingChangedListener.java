/*
 * Callback for a preference whose value a settings popup has just changed.
 */
package com.android.camera.ui;

import com.android.camera.ListPreference;

public interface SettingChangedListener {
    void onSettingChanged(ListPreference pref);
}
