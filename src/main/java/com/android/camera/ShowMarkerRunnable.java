package com.android.camera;

class ShowMarkerRunnable implements Runnable {
   final PhotoSphereModule module;

   ShowMarkerRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // 0 is View.VISIBLE; reverses the INVISIBLE state set by HideMarkerRunnable.
      this.module.rotateCcwButton.setVisibility(0);
   }
}
