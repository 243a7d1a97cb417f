/*
 * Callback told that the Camera2 passed in has fired its shutter.
 */
package com.android.camera;

public interface ShutterCallback {
    void onShutter(Camera2 camera);
}
