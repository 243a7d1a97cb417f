/*
 * Image view that turns pressed-state changes and clicks into shutter listener calls. Each change
 * of pressed state, seen through drawableStateChanged, is reported as focus true or false, and
 * each performClick reports a click after the normal click handling.
 */
package com.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Capture button. Its listener hears the press and release (focus) and the click (capture).
 */
public class ShutterButton extends ImageView {
    public interface OnShutterButtonListener {
        void onShutterButtonFocus(boolean pressed);

        void onShutterButtonClick();
    }

    private OnShutterButtonListener listener;
    /**
     * Last pressed state reported; drawableStateChanged also runs for other state changes, so
     * comparing against this reports only real flips.
     */
    private boolean oldPressed;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        this.listener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        // oldPressed starts false, so the first press reports true; when no listener is set the
        // call is skipped.
        if (pressed != oldPressed) {
            oldPressed = pressed;
            if (listener != null) {
                listener.onShutterButtonFocus(pressed);
            }
        }
    }

    @Override
    public boolean performClick() {
        // The superclass runs any OnClickListener first, and its result is returned unchanged.
        boolean result = super.performClick();
        if (listener != null) {
            listener.onShutterButtonClick();
        }
        return result;
    }
}
