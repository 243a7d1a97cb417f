package com.android.camera;

class HideMarkerRunnable implements Runnable {
   final PhotoSphereModule module;

   HideMarkerRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // 4 is View.INVISIBLE, so the marker still occupies its layout space.
      this.module.rotateCcwButton.setVisibility(4);
   }
}
