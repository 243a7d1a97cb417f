package com.android.camera;

final class FocusResultCallback implements AutoFocusCallback {
   final PhotoModule module;

   FocusResultCallback(PhotoModule module) {
      this.module = module;
   }

   @Override
   public void onAutoFocus(boolean success, Camera2 camera) {
      if(!this.module.closed) {
         // SNAPSHOT_IN_PROGRESS keeps its state; any other state goes back to IDLE before the result
         // is reported.
         switch(this.module.state) {
         case PhotoModule.SNAPSHOT_IN_PROGRESS:
            break;
         default:
            this.module.setCameraState(PhotoModule.IDLE);
         }

         this.module.focusController.onAutoFocusComplete(success, this.module.photoUi.isShutterPressed());
      }

   }
}
