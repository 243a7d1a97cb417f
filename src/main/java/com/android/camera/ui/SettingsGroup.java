package com.android.camera.ui;

/**
 * The screen that shows the state of the settings; updated after a setting changed.
 */
public interface SettingsGroup {
    void update();
}
