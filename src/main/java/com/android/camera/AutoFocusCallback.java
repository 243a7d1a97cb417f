/*
 * Told when an autofocus run ends, with its success and camera.
 */
package com.android.camera;

public interface AutoFocusCallback {
    void onAutoFocus(boolean success, Camera2 camera);
}
