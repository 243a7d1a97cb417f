/*
 * Contract for an overlay renderer that draws the focus indicator. It takes the preview size and a
 * tap position within a view, reports lock and focus state, and can start, clear, cancel, reset or
 * hide the indicator.
 */
package com.android.camera;

import android.view.View;

import com.android.camera.ui.OverlayRenderer;

public interface FocusOverlay extends OverlayRenderer
{
    public abstract void setPreviewSize(final int width, final int height);

    public abstract void showFocusAt(final View view, final int x, final int y);

    public abstract boolean isFocusLocked();
    public abstract void startFocus();
    public abstract void clearFocus();
    public abstract void cancelFocus();
    public abstract int getFocusState();
    public abstract void onDisplayFlipped();
    public abstract void resetFocus();
    public abstract void hideFocus();
}
