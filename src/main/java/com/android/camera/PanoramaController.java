package com.android.camera;

/**
 * What the photo-sphere screen calls on its panorama module: the focus overlay's calls, the preview
 * surface's life, and the shutter and stop buttons.
 */
public interface PanoramaController extends FocusOverlay, ShutterButton.OnShutterButtonListener {
    void onPreviewReady();

    void onPreviewDestroyed();
}
