/*
 * Runs panorama module actions, chosen by message code. Codes 1, 2, 6 and 8 refresh, restart, open
 * or close the preview. Code 3 lets the screen time out and 4 sets state 0. Codes 9 and 10 flag
 * the camera as unavailable or disabled and show an error. Every other code, including 5 and 7, is
 * ignored.
 */
package com.android.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.android.camera.util.CameraUtil;
import com.neaststudios.procapture.full.R;

class PanoramaHandler extends Handler {
    final PanoramaModule panorama;

    public PanoramaHandler(PanoramaModule panoramamodule)
    {
        // Binding to the main looper makes every message run on the UI thread, whichever thread
        // sends it.
        super(Looper.getMainLooper());
        panorama = panoramamodule;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
            case 1:
                panorama.refreshPreview();
                break;
            case 2:
                panorama.restartPreview();
                break;
            case 3:
                // Clearing the keep-screen-on flag lets the screen time out
                // again.
                panorama.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 4:
                panorama.setState(0);
                break;
            case 6:
                panorama.openPreview();
                break;
            case 8:
                panorama.closePreview();
                break;
            case 9:
                panorama.cameraUnavailable = true;
                CameraUtil.showError(panorama.activity, R.string.cannot_connect_camera);
                break;
            case 10:
                panorama.cameraDisabled = true;
                CameraUtil.showError(panorama.activity, R.string.camera_disabled);
                break;
            default:
                break;
        }
    }
}
