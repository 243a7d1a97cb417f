/*
 * Click listener that closes the activity's menu through the sphere module, whatever view was
 * clicked.
 */
package com.android.camera;

import android.view.View;

class ControlClickListener implements View.OnClickListener {
   final PhotoSphereModule module;

   ControlClickListener(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void onClick(View v) {
      this.module.activity.closeMenu();
   }
}
