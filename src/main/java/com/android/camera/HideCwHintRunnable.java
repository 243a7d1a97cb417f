package com.android.camera;

import android.view.View;

class HideCwHintRunnable implements Runnable {
   final PhotoSphereModule module;

   HideCwHintRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // INVISIBLE, not GONE, so the hint keeps its layout space while hidden.
      this.module.rotateCwButton.setVisibility(View.INVISIBLE);
   }
}
