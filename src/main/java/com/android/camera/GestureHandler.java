package com.android.camera;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.camera.ui.OverlayRenderer;
import com.android.camera.ui.RenderOverlay;

/**
 * Turns the render overlay's touches into single taps for the screen, while enabled.
 */
public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    private final SingleTapListener tapListener;
    private final GestureDetector detector;
    private RenderOverlay overlay;
    private boolean enabled = true;

    /**
     * The two overlay renderers would take touches before the tap detector; the screens have none.
     */
    public GestureHandler(CameraActivity activity, SingleTapListener tapListener, OverlayRenderer zoomRenderer, OverlayRenderer pieRenderer) {
        this.tapListener = tapListener;
        detector = new GestureDetector(activity, this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRenderOverlay(RenderOverlay overlay) {
        this.overlay = overlay;
    }

    public boolean dispatchTouch(MotionEvent event) {
        return enabled && detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        tapListener.onSingleTapUp(overlay, (int) event.getX(), (int) event.getY());
        return true;
    }
}
