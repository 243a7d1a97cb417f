/*
 * Cancel listener that clears the sphere module's dialog reference when the dialog is cancelled,
 * such as by a back press.
 */
package com.android.camera;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
   final PhotoSphereModule module;

   DialogCancelListener(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
      this.module.dialog = null;
   }
}
