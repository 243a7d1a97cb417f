/*
 * Layout listener that, when the preview view's size changes, stores the new size, updates the
 * module's preview transform and passes the preview size to the focus overlay.
 */
package com.android.camera;

import android.view.View;

class PreviewLayoutListener implements View.OnLayoutChangeListener {
   final PhotoSphereModule module;

   PreviewLayoutListener(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      int width = right - left;
      int height = bottom - top;
      // A relayout that keeps the same width and height does nothing, so moves that only change
      // position are ignored.
      if (this.module.viewWidth != width || this.module.viewHeight != height) {
         this.module.viewWidth = width;
         this.module.viewHeight = height;
         this.module.updatePreviewTransform(width, height);
         this.module.focusOverlay.setPreviewSize((int)this.module.previewWidth, (int)this.module.previewHeight);
      }

   }
}
