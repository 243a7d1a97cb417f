package com.android.camera;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
   final PhotoSphereModule module;

   ConfirmClickListener(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void onClick(View v) {
      // Any click forwards straight to the controller's confirm step.
      this.module.controller.confirm();
   }
}
