/*
 * Receives focus-indicator updates from FocusManager as a focus starts, moves, succeeds, fails or
 * is cleared.
 */
package com.android.camera;

public interface FocusCallback {
    public void clearFocus();
    public void setFocusPosition(int x, int y);
    public void onFocusSucceeded(boolean showRing);
    public void onFocusStarted();
    public void onFocusLock(boolean success);
}
