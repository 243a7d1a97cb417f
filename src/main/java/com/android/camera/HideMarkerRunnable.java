package com.android.camera;

import android.view.View;

class HideMarkerRunnable implements Runnable {
   final PhotoSphereModule module;

   HideMarkerRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // INVISIBLE, not GONE, so the marker still occupies its layout space.
      this.module.rotateCcwButton.setVisibility(View.INVISIBLE);
   }
}
