/*
 * Told when the lens starts or stops moving to focus, with the camera.
 */
package com.android.camera;

public interface AutoFocusMoveCallback {
    void onAutoFocusMoving(boolean moving, Camera2 camera);
}
