package com.android.camera;

import android.view.View;

class ShowHintRunnable implements Runnable {
   final PhotoSphereModule module;

   ShowHintRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // Reverses the INVISIBLE state set by HideHintRunnable.
      this.module.rotateCwButton.setVisibility(View.VISIBLE);
   }
}
