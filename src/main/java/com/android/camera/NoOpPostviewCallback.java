/*
 * Postview callback for the photo module that does nothing with the picture data it receives.
 */
package com.android.camera;

final class NoOpPostviewCallback implements PictureCallback {
   final PhotoModule module;

   NoOpPostviewCallback(PhotoModule module) {
      this.module = module;
   }

   @Override
   public void onPictureTaken(byte[] jpegData, Camera2 camera) {
   }
}
