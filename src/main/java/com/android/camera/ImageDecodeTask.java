package com.android.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;

import com.android.camera.util.CameraUtil;

/**
 * Decodes a JPEG off the UI thread and adds it to the module's frames, then updates the panel
 * views on the UI thread.
 */
class ImageDecodeTask extends AsyncTask<Void, Void, Void> {
   final PhotoSphereModule module;
   private final byte[] jpegData;
   private boolean flag;
   private int sampleScale;
   private int rotation;
   private boolean mirror;

   public ImageDecodeTask(PhotoSphereModule module, byte[] jpegData, int rotation, boolean mirror, boolean flag, int sampleScale) {
      this.module = module;
      this.jpegData = jpegData;
      this.rotation = rotation;
      this.mirror = mirror;
      this.flag = flag;
      this.sampleScale = sampleScale;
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
      if((float)this.sampleScale / 10000.0F <= 1.0F) {
         sampleSize = 1;
      } else {
         // Example: sampleScale 90000 gives ratio 9, sqrt 3, rounds to 3, made even as 4. With
         // sampleScale 50000, sqrt(5)+0.5 = 2.74, which truncates to 2. A ratio of 1 or less gives
         // 1.
         sampleSize = (int)(Math.sqrt((double)((float)this.sampleScale / 10000.0F)) + 0.5D);
         if(sampleSize % 2 != 0) {
            ++sampleSize;
         }
      }

      Bitmap b = CameraUtil.decodeSampled(this.jpegData, sampleSize);
      if(this.rotation != 0 || this.mirror) {
         Matrix m = new Matrix();
         m.preRotate((float)this.rotation);
         // createBitmap returns a rotated copy; for 90 or 270 degrees its width and height are
         // swapped.
         b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
      }

      this.module.frames.addFrame(b, this.flag);
      return null;
   }

   protected void applyResult(Void aVoid) {
      // The frame count after this add picks which views show. One frame resets the state and
      // hides viewHolder, two frames show the panel, and more frames only show the overlay.
      int numFrames = this.module.frames.getFrames().size();
      if(numFrames == 1) {
         if(this.module.firstFrame) {
            this.module.firstView.setVisibility(View.INVISIBLE);
            this.module.secondView.setVisibility(View.VISIBLE);
         } else {
            this.module.secondView.setVisibility(View.INVISIBLE);
         }

         this.module.thirdView.setVisibility(View.INVISIBLE);
         this.module.restoreState();
         this.module.setUiEnabled(false);
         CameraUtil.hideView(this.module.viewHolder);
      } else if(numFrames == 2) {
         this.module.panelView.setVisibility(View.VISIBLE);
         if(this.module.firstFrame) {
            this.module.secondView.setVisibility(View.INVISIBLE);
         }
      }

      this.module.overlay.show();
      // busy is cleared last, after the overlay is shown again.
      this.module.busy = false;
   }
}
