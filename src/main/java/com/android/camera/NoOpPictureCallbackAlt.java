package com.android.camera;

final class NoOpPictureCallbackAlt implements PictureCallback {
   final PhotoModule module;

   NoOpPictureCallbackAlt(PhotoModule module) {
      this.module = module;
   }

   @Override
   public void onPictureTaken(byte[] jpegData, Camera2 camera) {
   }
}
