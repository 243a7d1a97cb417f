/*
 * Records the shutter moment and the lag since captureStartTime; e.g. a start of 1000 and a
 * shutter at 1180 give 180 ms. When built with the flag set, it also runs the module's updateUi on
 * the UI thread through a PanoramaShutterRunnable.
 */
package com.android.camera;

import android.util.Log;

final class PanoramaShutterCallback implements ShutterCallback {
    final PanoramaModule panorama;
    private boolean updateUi;

    public PanoramaShutterCallback(PanoramaModule panoramamodule, boolean flag)
    {
        super();
        panorama = panoramamodule;
        updateUi = flag;
    }

    @Override
    public void onShutter(Camera2 camera)
    {
        panorama.shutterTime = System.currentTimeMillis();
        panorama.shutterLag = panorama.shutterTime - panorama.captureStartTime;
        Log.v("CAM_PanoramaModule", (new StringBuilder()).append("mShutterLag = ").append(panorama.shutterLag).append("ms").toString());
        if (updateUi)
            panorama.activity.runOnUiThread(new PanoramaShutterRunnable(this));
    }
}
