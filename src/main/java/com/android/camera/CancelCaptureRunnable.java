/*
 * Runnable that cancels the photo module's capture when run, so the cancel can be posted.
 */
package com.android.camera;

class CancelCaptureRunnable implements Runnable {
   final PhotoModule module;

   CancelCaptureRunnable(PhotoModule module) {
      this.module = module;
   }

   @Override
   public void run() {
      this.module.cancelCapture();
   }
}
