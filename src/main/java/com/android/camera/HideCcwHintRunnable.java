package com.android.camera;

import android.view.View;

class HideCcwHintRunnable implements Runnable {
   final PhotoSphereModule module;

   HideCcwHintRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // INVISIBLE, not GONE, so the hint keeps its layout space while hidden.
      this.module.rotateCcwButton.setVisibility(View.INVISIBLE);
   }
}
