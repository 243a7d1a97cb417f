package com.android.camera.ui;

/**
 * Something drawn on the preview's render overlay.
 */
public interface OverlayRenderer {
}
