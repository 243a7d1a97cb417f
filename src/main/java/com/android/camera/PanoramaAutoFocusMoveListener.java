package com.android.camera;

import android.annotation.TargetApi;

/**
 * Targets API 16 and up. Relays each focus-movement start or stop straight to the UI.
 */
@TargetApi(16)
final class PanoramaAutoFocusMoveListener implements AutoFocusMoveCallback {
    final PanoramaModule panorama;

    PanoramaAutoFocusMoveListener(PanoramaModule panoramamodule)
    {
        super();
        panorama = panoramamodule;
    }

    @Override
    public void onAutoFocusMoving(boolean flag, Camera2 camera)
    {
        panorama.focusManager.setFocusLocked(flag);
    }
}
