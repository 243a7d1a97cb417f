package com.android.camera;

final class FocusResultCallback implements AutoFocusCallback {
   final PhotoModule module;

   FocusResultCallback(PhotoModule module) {
      this.module = module;
   }

   @Override
   public void onAutoFocus(boolean success, Camera2 camera) {
      if(!this.module.closed) {
         // State 3 leaves the focus mode unchanged; any other state sets mode 1 before the result
         // is reported.
         switch(this.module.state) {
         case 3:
            break;
         default:
            this.module.updateFocusMode(1);
         }

         this.module.focusController.onAutoFocusComplete(success, this.module.photoUi.isShutterPressed());
      }

   }
}
