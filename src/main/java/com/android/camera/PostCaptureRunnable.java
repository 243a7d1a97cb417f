package com.android.camera;

import android.view.View;

class PostCaptureRunnable implements Runnable {
   final PhotoSphereModule module;
   final int mode;

   PostCaptureRunnable(PhotoSphereModule module, int mode) {
      this.module = module;
      this.mode = mode;
   }

   @Override
   public void run() {
      this.module.doneButton.setVisibility(View.INVISIBLE);
      // Only the first target disables the activity's controls; every target hides the retake
      // button and takes its picture.
      if (this.mode == 1) {
         this.module.setActivityControlsEnabled(false);
      }

      this.module.focusOverlay.startFocus();
   }
}
