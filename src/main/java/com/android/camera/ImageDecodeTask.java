package com.android.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;

import com.android.camera.util.CameraUtil;

/**
 * Decodes a JPEG off the UI thread and places it on the trail at the selected target, then updates
 * the capture views on the UI thread.
 */
class ImageDecodeTask extends AsyncTask<Void, Void, Void> {
   final PhotoSphereModule module;
   private final byte[] jpegData;
   private boolean reversed;
   private int pixelCount;
   private int rotation;
   private boolean mirror;

   public ImageDecodeTask(PhotoSphereModule module, byte[] jpegData, int rotation, boolean mirror, boolean reversed, int pixelCount) {
      this.module = module;
      this.jpegData = jpegData;
      this.rotation = rotation;
      this.mirror = mirror;
      this.reversed = reversed;
      this.pixelCount = pixelCount;
   }

   @Override
   protected Void doInBackground(Void... params) {
      return this.decodeImage(params);
   }

   @Override
   protected void onPostExecute(Void aVoid) {
      this.applyResult(aVoid);
   }

   protected Void decodeImage(Void... params) {
      // Even sample size derived from the ratio to 10000 pixels
      int sampleSize;
      if((float)this.pixelCount / 10000.0F <= 1.0F) {
         sampleSize = 1;
      } else {
         // Example: pixelCount 90000 gives ratio 9, sqrt 3, rounds to 3, made even as 4. With
         // pixelCount 50000, sqrt(5)+0.5 = 2.74, which truncates to 2. A ratio of 1 or less gives
         // 1.
         sampleSize = (int)(Math.sqrt((double)((float)this.pixelCount / 10000.0F)) + 0.5D);
         if(sampleSize % 2 != 0) {
            ++sampleSize;
         }
      }

      Bitmap b = CameraUtil.decodeSampled(this.jpegData, sampleSize);
      if(this.rotation != 0 || this.mirror) {
         Matrix m = new Matrix();
         m.preRotate((float)this.rotation);
         // A mirrored frame is then flipped horizontally, as its preview shows it.
         m.postScale(this.mirror ? -1.0F : 1.0F, 1.0F);
         // createBitmap returns a rotated (and flipped) copy; for 90 or 270 degrees its width and
         // height are swapped.
         b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
      }

      this.module.trailLayer.updateTexture(b, this.reversed);
      return null;
   }

   protected void applyResult(Void aVoid) {
      // The frame count after this add picks which views show. One frame hides the shutter (or
      // the label) and the module switcher, two frames show the stop button, and every frame
      // shows the retake button.
      int numFrames = this.module.trailLayer.getSelected().size();
      if(numFrames == 1) {
         if(this.module.hasShutterButton) {
            this.module.shutterButton.setVisibility(View.INVISIBLE);
            this.module.labelView.setVisibility(View.VISIBLE);
         } else {
            this.module.labelView.setVisibility(View.INVISIBLE);
         }

         this.module.stopButton.setVisibility(View.INVISIBLE);
         this.module.showControls();
         this.module.setActivityControlsEnabled(false);
         this.module.hideModuleSwitcher();
      } else if(numFrames == 2) {
         this.module.stopButton.setVisibility(View.VISIBLE);
         if(this.module.hasShutterButton) {
            this.module.labelView.setVisibility(View.INVISIBLE);
         }
      }

      this.module.doneButton.setVisibility(View.VISIBLE);
      // The selection lock is cleared last, after the retake button is shown again.
      this.module.selectionLocked = false;
   }
}
