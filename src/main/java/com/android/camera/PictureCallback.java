/*
 * Callback receiving a captured picture's bytes and the Camera2 that took it.
 */
package com.android.camera;

public interface PictureCallback {
    void onPictureTaken(byte[] data, Camera2 camera);
}
