package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * The bar of capture controls. A flip of the display by half a turn keeps the activity, so the
 * bar lays itself out again.
 */
public class CameraControls extends LinearLayout {
    private int lastRotation = -1;

    public CameraControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void checkLayoutFlip() {
        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        if (lastRotation != -1 && (rotation - lastRotation + 4) % 4 == 2) {
            requestLayout();
        }
        lastRotation = rotation;
    }
}
