package com.android.camera;

import android.view.View;

class HideHintRunnable implements Runnable {
   final PhotoSphereModule module;

   HideHintRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // INVISIBLE, not GONE, so the hint keeps its layout space while hidden.
      this.module.rotateCwButton.setVisibility(View.INVISIBLE);
   }
}
