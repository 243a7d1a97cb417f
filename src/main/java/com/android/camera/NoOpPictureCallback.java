/*
 * Picture callback that discards the JPEG data it receives and does nothing else.
 */
package com.android.camera;

final class NoOpPictureCallback implements PictureCallback {
   final PhotoModule module;

   NoOpPictureCallback(PhotoModule module) {
      this.module = module;
   }

   @Override
   public void onPictureTaken(byte[] jpegData, Camera2 camera) {
   }
}
