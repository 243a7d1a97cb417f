/*
 * Records when the post-view picture arrives and logs its delay after the shutter. The JPEG
 * callback prefers this time as the moment the picture was displayed.
 */
package com.android.camera;

import android.util.Log;

final class PanoramaPostViewCallback implements PictureCallback {
    final PanoramaModule panorama;

    PanoramaPostViewCallback(PanoramaModule panoramamodule)
    {
        super();
        panorama = panoramamodule;
    }

    @Override
    public void onPictureTaken(byte data[], Camera2 camera)
    {
        panorama.postViewTime = System.currentTimeMillis();
        Log.v("CAM_PanoramaModule", (new StringBuilder()).append("mShutterToPostViewCallbackTime = ").append(panorama.postViewTime - panorama.shutterTime).append("ms").toString());
    }
}
