package com.android.camera;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

class SettingsPopupWindow extends PopupWindow {
   final PhotoSphereModule module;

   public SettingsPopupWindow(PhotoSphereModule module, View contentView) {
      // -2 is WRAP_CONTENT for both dimensions; 17 below is Gravity.CENTER.
      super(-2, -2);
      this.module = module;
      // A background drawable is set so that outside touches can dismiss the popup.
      this.setBackgroundDrawable(new ColorDrawable(0));
      this.setOutsideTouchable(true);
      this.setFocusable(true);
      contentView.setVisibility(View.VISIBLE);
      this.setContentView(contentView);
      this.showAtLocation(module.rootView, 17, 0, 0);
   }

   public void dismissPopup(boolean controlState) {
      super.dismiss();
      this.module.clearSettingsPopup();
      this.module.showControls();
      this.module.setIndicatorsVisible(controlState);
      this.module.activity.onPopupDismissed(false);
   }

   @Override
   public void dismiss() {
      this.dismissPopup(true);
   }
}
