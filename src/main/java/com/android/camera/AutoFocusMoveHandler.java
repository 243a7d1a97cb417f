/*
 * Adapts the platform autofocus-move callback to the app's own AutoFocusMoveCallback. Each move
 * event is posted to a Handler as a runnable that carries this object and the start flag.
 * Instances come only from create, which refuses null arguments.
 */
package com.android.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class AutoFocusMoveHandler implements Camera.AutoFocusMoveCallback {
   private final Handler handler;
   final Camera2 camera;
   final AutoFocusMoveCallback moveCallback;

   /**
    * Returns null unless the handler, camera and callback are non-null, so callers must check the
    * result before use.
    */
   public static AutoFocusMoveHandler create(Handler handler, Camera2 camera, AutoFocusMoveCallback moveCallback) {
      return handler != null && camera != null && moveCallback != null?new AutoFocusMoveHandler(handler, camera, moveCallback):null;
   }

   private AutoFocusMoveHandler(Handler handler, Camera2 camera, AutoFocusMoveCallback moveCallback) {
      this.handler = handler;
      this.camera = camera;
      this.moveCallback = moveCallback;
   }

   @Override
   public void onAutoFocusMoving(boolean start, Camera camera) {
      // Posting moves the work onto the handler's looper thread. The platform Camera argument is
      // ignored, and the runnable reaches the stored Camera2 and callback through this object.
      this.handler.post(new AutoFocusMoveRunnable(this, start));
   }
}
