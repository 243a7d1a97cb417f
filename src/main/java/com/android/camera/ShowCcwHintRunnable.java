/*
 * Runnable that makes the PhotoSphereModule's rotateCcwButton visible when run; it holds only that
 * module.
 */
package com.android.camera;

import android.view.View;

class ShowCcwHintRunnable implements Runnable {
   final PhotoSphereModule module;

   ShowCcwHintRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // Reverses the INVISIBLE state set by HideCcwHintRunnable.
      this.module.rotateCcwButton.setVisibility(View.VISIBLE);
   }
}
