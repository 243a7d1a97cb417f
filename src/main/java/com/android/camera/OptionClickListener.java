package com.android.camera;

import android.view.View;

class OptionClickListener implements View.OnClickListener {
   final PhotoSphereModule module;

   OptionClickListener(PhotoSphereModule module) {
      this.module = module;
   }

   @Override
   public void onClick(View v) {
      // Clicking the menu button reopens the settings popup; the clicked view is ignored.
      this.module.openMenu();
   }
}
