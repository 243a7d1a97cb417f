/*
 * Dialog button listener that only drops the sphere module's dialog reference, whichever button or
 * dialog fired it.
 */
package com.android.camera;

import android.content.DialogInterface;

class ClearDialogClickListener implements DialogInterface.OnClickListener {
   final PhotoSphereModule module;

   ClearDialogClickListener(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int i) {
      this.module.dialog = null;
   }
}
