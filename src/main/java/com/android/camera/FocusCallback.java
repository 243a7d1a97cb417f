package com.android.camera;

/**
 * UI side of focus. FocusManager calls these to reflect its internal focus state.
 */
public interface FocusCallback {
    public void onFocusStart();
    public void setFocusArea(int x, int y);
    public void onContinuousFocus(boolean showRing);
    public void onFocusIdle();
    public void onFocusLock(boolean success);
}
