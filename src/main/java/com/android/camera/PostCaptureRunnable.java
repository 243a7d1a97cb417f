package com.android.camera;

class PostCaptureRunnable implements Runnable {
   final PhotoSphereModule module;
   final int mode;

   PostCaptureRunnable(PhotoSphereModule module, int mode) {
      this.module = module;
      this.mode = mode;
   }

   @Override
   public void run() {
      this.module.overlay.hide();
      // Only mode 1 ends capturing; every mode hides the overlay and resets the controller.
      if (this.mode == 1) {
         this.module.setCapturing(false);
      }

      this.module.controller.reset();
   }
}
