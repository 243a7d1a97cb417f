package com.android.camera;

import android.view.View;
import android.widget.ImageView;

/**
 * The screens' short animations.
 */
public class AnimationManager {
    private static final int DURATION = 300;

    /**
     * The new thumbnail grows from half its size.
     */
    public void animateThumbnail(ImageView thumbnail) {
        thumbnail.setScaleX(0.5f);
        thumbnail.setScaleY(0.5f);
        thumbnail.animate().scaleX(1f).scaleY(1f).setDuration(DURATION);
    }

    /**
     * The flash shows at once, then fades out and is gone.
     */
    public void hideFlash(final View flash) {
        flash.setAlpha(1f);
        flash.setVisibility(View.VISIBLE);
        flash.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                flash.setVisibility(View.GONE);
            }
        });
    }
}
