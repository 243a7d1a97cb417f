package com.android.camera.ui;

/**
 * A menu controller, told when its popup was dismissed so that it can return to its main list.
 */
public interface PopupListener {
    void showSettingPopup(boolean showPopup);
}
