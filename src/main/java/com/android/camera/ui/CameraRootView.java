/*
 * Watches the display's rotation through the display manager and calls its DisplayChangeListener
 * only when the rotation jumps by a half turn, which keeps the activity and its layout.
 * setDisplayChangeListener records the starting rotation and registers; onDisplayChanged compares
 * and stores; removeDisplayChangeListener clears and unregisters.
 */
package com.android.camera.ui;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.FrameLayout;

/**
 * The modules' root view. It tells its listener when the display flips by half a turn, which
 * does not recreate the activity.
 */
public class CameraRootView extends FrameLayout implements DisplayManager.DisplayListener {
    private DisplayChangeListener listener;
    private int rotation;

    public CameraRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private DisplayManager displayManager() {
        return (DisplayManager) getContext().getSystemService(Context.DISPLAY_SERVICE);
    }

    public void setDisplayChangeListener(DisplayChangeListener listener) {
        this.listener = listener;
        rotation = displayManager().getDisplay(Display.DEFAULT_DISPLAY).getRotation();
        displayManager().registerDisplayListener(this, null);
    }

    public void removeDisplayChangeListener() {
        listener = null;
        displayManager().unregisterDisplayListener(this);
    }

    @Override
    public void onDisplayChanged(int displayId) {
        int newRotation = displayManager().getDisplay(displayId).getRotation();
        // Rotations are 0 to 3 quarter turns, and adding 4 keeps the difference non-negative
        // before the modulo: going from 3 to 1 gives (1 - 3 + 4) % 4 = 2, a half turn, while going
        // from 0 to 1 gives 1 and is ignored.
        if (listener != null && (newRotation - rotation + 4) % 4 == 2) {
            listener.onDisplayChanged();
        }
        // Stored on every change, so the next comparison starts from the current rotation.
        rotation = newRotation;
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
