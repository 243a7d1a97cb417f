package com.android.camera;

class HideHintRunnable implements Runnable {
   final PhotoSphereModule module;

   HideHintRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // 4 is View.INVISIBLE, so the hint keeps its layout space while hidden.
      this.module.rotateCwButton.setVisibility(4);
   }
}
