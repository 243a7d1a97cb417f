package com.android.camera;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
   final PhotoSphereModule module;

   ConfirmClickListener(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void onClick(View v) {
      // Retake: any click undoes the last target.
      this.module.undoLastTarget();
   }
}
