/*
 * Single-method callback that receives an int visibility value.
 */
package com.android.camera;

public interface VisibilityListener {
    public void onVisibilityChanged(int visibility);
}
