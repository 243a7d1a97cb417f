/*
 * Callback interface told of a new width and height.
 */
package com.android.camera;

public interface SizeChangeListener {
   void onSizeChanged(int width, int height);
}
