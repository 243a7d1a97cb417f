package com.android.camera;

import android.view.View;

class TargetSelectedRunnable implements Runnable {
   final PhotoSphereModule module;
   final int selectedCount;

   TargetSelectedRunnable(PhotoSphereModule module, int selectedCount) {
      this.module = module;
      this.selectedCount = selectedCount;
   }

   @Override
   public void run() {
      this.module.doneButton.setVisibility(View.INVISIBLE);
      // Only the first target disables the activity's controls; every target hides the retake
      // button and takes its picture.
      if (this.selectedCount == 1) {
         this.module.setActivityControlsEnabled(false);
      }

      this.module.focusOverlay.startFocus();
   }
}
