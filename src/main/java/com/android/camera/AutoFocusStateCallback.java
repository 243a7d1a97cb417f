/*
 * Forwards autofocus movement to the photo module's focus controller, passing the moving flag as
 * the focus-lock state.
 */
package com.android.camera;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
final class AutoFocusStateCallback implements AutoFocusMoveCallback {
   final PhotoModule module;

   AutoFocusStateCallback(PhotoModule module) {
      this.module = module;
   }

   @Override
   public void onAutoFocusMoving(boolean moving, Camera2 camera) {
      this.module.focusController.setFocusLocked(moving);
   }
}
