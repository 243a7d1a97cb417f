package com.android.camera;

/**
 * Told by a menu controller when a setting changed or the camera picker entry was chosen.
 */
public interface SettingsListener {
    void onSettingsChanged();

    /**
     * -1 picks the next camera.
     */
    void onCameraPickerClicked(int cameraId);
}
