/*
 * Cancel listener that clears the sphere module's dialog reference whenever its dialog is
 * cancelled.
 */
package com.android.camera;

import android.content.DialogInterface;

class ResetDialogCancelListener implements DialogInterface.OnCancelListener {
   final PhotoSphereModule module;

   ResetDialogCancelListener(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.module.dialog = null;
   }
}
