/*
 * Shutter callback whose onShutter does nothing. It is passed to takePicture when
 * PictureSaveCallback takes a repeat shot.
 */
package com.android.camera;

final class NoOpCallback implements ShutterCallback {
   final PhotoModule module;
   private boolean enabled;

   public NoOpCallback(PhotoModule module, boolean enabled) {
      this.module = module;
      this.enabled = enabled;
   }

   @Override
   public void onShutter(Camera2 camera) {
   }
}
