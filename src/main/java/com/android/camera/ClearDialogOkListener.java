/*
 * Dialog button listener that clears the sphere module's dialog reference and ignores the dialog
 * and button index.
 */
package com.android.camera;

import android.content.DialogInterface;

class ClearDialogOkListener implements DialogInterface.OnClickListener {
   final PhotoSphereModule module;

   ClearDialogOkListener(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int i) {
      this.module.dialog = null;
   }
}
