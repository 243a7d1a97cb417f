package com.android.camera;

import com.android.camera.ui.SettingsGroup;

/**
 * Base of a menu controller: the settings it shows, the listener it tells of changes, and the
 * screen that shows the settings' state.
 */
public abstract class MenuControllerBase {
    private final SettingsGroup settings;
    protected PreferenceGroup preferenceGroup;
    protected SettingsListener listener;

    public MenuControllerBase(CameraActivity activity, SettingsGroup settings) {
        this.settings = settings;
    }

    public void initialize(PreferenceGroup group) {
        preferenceGroup = group;
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    protected void handleSettingChanged(ListPreference pref) {
        settings.update();
        if (listener != null) {
            listener.onSettingsChanged();
        }
    }
}
