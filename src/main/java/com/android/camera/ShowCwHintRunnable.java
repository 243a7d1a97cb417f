/*
 * Runnable that makes the PhotoSphereModule's rotateCwButton visible when run; it holds only that
 * module.
 */
package com.android.camera;

import android.view.View;

class ShowCwHintRunnable implements Runnable {
   final PhotoSphereModule module;

   ShowCwHintRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // Reverses the INVISIBLE state set by HideCwHintRunnable.
      this.module.rotateCwButton.setVisibility(View.VISIBLE);
   }
}
