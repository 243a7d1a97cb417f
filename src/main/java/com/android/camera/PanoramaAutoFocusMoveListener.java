/*
 * Passes the moving flag straight to the panorama focus manager's setFocusLocked, so focus counts
 * as locked while the lens is moving.
 */
package com.android.camera;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
final class PanoramaAutoFocusMoveListener implements AutoFocusMoveCallback {
    final PanoramaModule panorama;

    PanoramaAutoFocusMoveListener(PanoramaModule panoramamodule)
    {
        super();
        panorama = panoramamodule;
    }

    @Override
    public void onAutoFocusMoving(boolean moving, Camera2 camera)
    {
        panorama.focusManager.setFocusLocked(moving);
    }
}
