/*
 * Dialog button listener that clears the sphere module's dialog reference and then opens the help
 * screen through an explicit intent.
 */
package com.android.camera;

import android.content.DialogInterface;
import android.content.Intent;

import com.android.camera.app.HelpActivity;

class HelpDialogClickListener implements DialogInterface.OnClickListener {
   final PhotoSphereModule module;

   HelpDialogClickListener(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int i) {
      this.module.dialog = null;
      Intent intent = new Intent(this.module.activity, HelpActivity.class);
      // Opens help on page 0. The photo menu's help entry opens page 1.
      intent.putExtra("extra_help_page", 0);
      this.module.activity.startActivity(intent);
   }
}
