/*
 * Receives autofocus completion for the panorama module. Once the module is released the callback
 * does nothing. Otherwise it records how long focusing took, sets the camera state to idle unless
 * a snapshot is in progress, then reports success and the shutter's pressed state to the focus
 * manager.
 */
package com.android.camera;

import android.util.Log;

final class PanoramaAutoFocusListener implements AutoFocusCallback {
    final PanoramaModule panorama;

    PanoramaAutoFocusListener(PanoramaModule panoramamodule)
    {
        super();
        panorama = panoramamodule;
    }

    @Override
    public void onAutoFocus(boolean success, Camera2 camera)
    {
        if (!panorama.released)
        {
            // Measured from autoFocusStartTime; e.g. a start of 1000 ms and a now of 1350 ms give
            // 350 ms.
            panorama.autoFocusTime = System.currentTimeMillis() - panorama.autoFocusStartTime;
            Log.v("CAM_PanoramaModule", (new StringBuilder()).append("mAutoFocusTime = ").append(panorama.autoFocusTime).append("ms").toString());
            switch (panorama.focusState)
            {
                // A snapshot in progress leaves the camera state unchanged. Every other state
                // moves it to idle.
                case PanoramaModule.SNAPSHOT_IN_PROGRESS:
                    break;
                default:
                    panorama.setCameraState(PanoramaModule.IDLE);
                    break;
            }
            panorama.focusManager.onAutoFocusComplete(success, panorama.module.isShutterPressed());
        }
    }
}
