/*
 * Records when the raw picture callback arrives and logs its delay after the shutter. The JPEG
 * callback uses this time only when no post-view time was recorded.
 */
package com.android.camera;

import android.util.Log;

final class PanoramaRawCallback implements PictureCallback {
    final PanoramaModule panorama;

    PanoramaRawCallback(PanoramaModule panoramamodule)
    {
        super();
        panorama = panoramamodule;
    }

    @Override
    public void onPictureTaken(byte data[], Camera2 camera)
    {
        panorama.rawTime = System.currentTimeMillis();
        Log.v("CAM_PanoramaModule", (new StringBuilder()).append("mShutterToRawCallbackTime = ").append(panorama.rawTime - panorama.shutterTime).append("ms").toString());
    }
}
