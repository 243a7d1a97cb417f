/*
 * Overlay frame that passes every touch it receives to the GestureHandler set on it, and reports
 * the touch as consumed only when the handler says so.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.camera.GestureHandler;

/**
 * Transparent layer over the preview that hands its touches to the gesture handler.
 */
public class RenderOverlay extends FrameLayout {
    private GestureHandler gestures;

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestures(GestureHandler gestures) {
        this.gestures = gestures;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no handler set, the touch is reported as not consumed.
        return gestures != null && gestures.dispatchTouch(event);
    }
}
