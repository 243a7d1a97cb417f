package com.android.camera;

import com.android.camera.ui.PopupView;

/**
 * What a menu controller and the focus manager call on the screen of a module: the settings popup
 * and the focus indicator.
 */
public interface CameraUi extends FocusCallback {
    void showSettingsPopup(PopupView popup);

    void dismissSettingsPopup(boolean restoreControls);
}
