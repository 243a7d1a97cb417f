/*
 * Callback receiving the tapped view and the x, y position of a single tap.
 */
package com.android.camera;

import android.view.View;

public interface SingleTapListener {
    void onSingleTapUp(View view, int x, int y);
}
