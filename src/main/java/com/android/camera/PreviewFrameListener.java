/*
 * Callback receiving one preview frame's bytes and the Camera2 that produced it.
 */
package com.android.camera;

public interface PreviewFrameListener {
    void onPreviewFrame(byte[] data, Camera2 camera);
}
