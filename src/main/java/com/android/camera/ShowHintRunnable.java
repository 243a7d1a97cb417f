package com.android.camera;

class ShowHintRunnable implements Runnable {
   final PhotoSphereModule module;

   ShowHintRunnable(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      // 0 is View.VISIBLE; reverses the INVISIBLE state set by HideHintRunnable.
      this.module.rotateCwButton.setVisibility(0);
   }
}
