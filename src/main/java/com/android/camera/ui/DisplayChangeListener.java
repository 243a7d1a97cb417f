/*
 * Callback that CameraRootView makes when the display flips by a half turn.
 */
package com.android.camera.ui;

public interface DisplayChangeListener {
    void onDisplayChanged();
}
