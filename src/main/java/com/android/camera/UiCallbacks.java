package com.android.camera;

/**
 * What the photo module's camera callbacks call on the photo screen.
 */
public interface UiCallbacks {
    /**
     * Whether the shutter button is held down; a focus result passes it on as the restart flag.
     */
    boolean isShutterPressed();

    void setLocked(boolean locked);

    void showThumbnail(byte[] jpeg, int orientation, int deviceOrientation);

    /**
     * Shows a picture taken for another app, for review before it is handed back.
     */
    void showReview(byte[] jpeg, int orientation, int deviceOrientation);

    void addFrame(float[][] frames);

    void updateThumbnail();
}
