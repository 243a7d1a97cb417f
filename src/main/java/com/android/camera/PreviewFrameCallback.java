/*
 * Receives preview frames for the photo module and sends one in five to a background
 * PreviewFrameTask, but only when the module is idle and not already encoding. Skipped frames
 * immediately request the next preview. waitingForPreview is cleared when a frame arrives and set
 * whenever another frame is requested, and PreviewFrameTask checks it before asking again.
 */
package com.android.camera;

import android.graphics.ImageFormat;
import android.util.Log;

class PreviewFrameCallback implements PreviewFrameListener {
   final PhotoModule module;

   PreviewFrameCallback(PhotoModule module) {
      this.module = module;
   }

   @Override
   public void onPreviewFrame(byte[] data, Camera2 camera) {
      this.module.waitingForPreview = false;
      if(!this.module.released && this.module.previewActive) {
         // Only every fifth frame is processed
         ++this.module.frameCount;
         // Counts run 1, 2, 3, 4, 0. Only a count of 4 passes the check below, which gives one
         // frame in five.
         if(this.module.frameCount > 4) {
            this.module.frameCount = 0;
         }

         if(this.module.frameCount < 4 || this.module.encoding || this.module.state != PhotoModule.IDLE) {
            this.module.waitingForPreview = true;
            this.module.cameraManager.requestPreview(this.module.previewCallback);
            return;
         }

         if(data == null) {
            return;
         }

         // ImageFormat.NV21 has 12 bits per pixel, so 640x480 needs 640*480*12/8 = 460800
         // bytes.
         int size = this.module.previewSize.width * this.module.previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
         // If the length differs from the NV21 size, the autofocus-move callback is cleared and no
         // further preview is requested from here.
         if(size != data.length) {
            Log.e("CAM_PhotoModule", "Mismatched size of buffer! Expected ");
            this.module.cameraManager.setAutoFocusMoveCallback(this.module.cameraDevice, null);
            return;
         }

         // Set here and cleared only when the task finishes, so frames are skipped while it runs.
         this.module.encoding = true;
         PreviewFrameTask task = new PreviewFrameTask(this.module, this.module.frameBuffer, this.module.previewSize);
         task.execute(new byte[][]{data});
      }

   }
}
