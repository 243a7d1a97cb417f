package com.android.camera;

import android.view.View;

class ShowMarkerRunnable implements Runnable {
   final PhotoSphereModule module;

   ShowMarkerRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // Reverses the INVISIBLE state set by HideMarkerRunnable.
      this.module.rotateCcwButton.setVisibility(View.VISIBLE);
   }
}
