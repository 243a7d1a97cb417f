/*
 * Dispatches numbered messages to photo module actions: capture, autofocus, countdown, camera
 * release, capture completion and preview readiness. Two further codes record a camera error or a
 * disabled camera and show a toast for each.
 */
package com.android.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.android.camera.util.CameraUtil;
import com.neaststudios.procapture.full.R;

class ModuleMessageHandler extends Handler {
   final PhotoModule module;

   public ModuleMessageHandler(PhotoModule module) {
      // Bound to the main looper, so every action below runs on the UI thread whichever thread
      // sends the message.
      super(Looper.getMainLooper());
      this.module = module;
   }

   @Override
   public void handleMessage(Message msg) {
      // Code 7, like any other code not listed, has no case and is ignored.
      switch(msg.what) {
      case 1:
         this.module.startCapture();
         break;
      case 2:
         this.module.startAutoFocus();
         break;
      case 3:
         // Clearing FLAG_KEEP_SCREEN_ON lets the screen time out again.
         this.module.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
         break;
      case 4:
         // The countdown is started with 0 as its argument.
         this.module.startCountdown(0);
         break;
      case 5:
         this.module.releaseCamera();
         break;
      case 6:
         this.module.onCaptureDone();
         break;
      case 8:
         this.module.onPreviewReady();
         break;
      case 9:
         this.module.cameraError = true;
         CameraUtil.showToast(this.module.activity, R.string.cannot_connect_camera);
         break;
      case 10:
         this.module.cameraDisabled = true;
         CameraUtil.showToast(this.module.activity, R.string.camera_disabled);
      }

   }
}
