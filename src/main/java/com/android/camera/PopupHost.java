package com.android.camera;

import com.android.camera.ui.PopupView;

/**
 * The screen that shows the photo menu's popups.
 */
public interface PopupHost {
    void setMenuOpen(boolean open);

    void showPopup(PopupView popup);
}
