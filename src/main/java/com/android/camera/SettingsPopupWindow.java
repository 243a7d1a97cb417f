/*
 * Popup window that shows a settings view centred on the module's root view as soon as it is
 * built. On any dismissal it clears the module's popup, shows the controls, sets indicator
 * visibility and tells the activity.
 */
package com.android.camera;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

class SettingsPopupWindow extends PopupWindow {
   final PhotoSphereModule module;

   public SettingsPopupWindow(PhotoSphereModule module, View contentView) {
      super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      this.module = module;
      this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // Together with the transparent background, these let the window take focus and react to
      // outside touches.
      this.setOutsideTouchable(true);
      this.setFocusable(true);
      contentView.setVisibility(View.VISIBLE);
      this.setContentView(contentView);
      this.showAtLocation(module.rootView, Gravity.CENTER, 0, 0);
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
      // A plain dismiss leaves the indicators visible. Calling dismissPopup(false) hides them.
      this.dismissPopup(true);
   }
}
