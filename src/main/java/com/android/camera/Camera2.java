/*
 * Wraps the opened platform camera so callbacks can pass it along; parameter reads and writes go
 * straight to it.
 */
package com.android.camera;

import android.hardware.Camera;

/**
 * The opened camera device, as the camera callbacks receive it.
 */
public class Camera2 {
    final Camera camera;

    Camera2(Camera camera) {
        this.camera = camera;
    }

    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    public void setParameters(Camera.Parameters parameters) {
        camera.setParameters(parameters);
    }

    public Camera.Size getPictureSize() {
        // Fetches the parameters afresh on each call.
        return camera.getParameters().getPictureSize();
    }
}
