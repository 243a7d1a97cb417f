/*
 * Analyses one preview frame into the module's shared float buffer on a background thread. Back on
 * the UI thread, it passes the buffer to the photo UI and requests the next preview. Both steps
 * check previewActive, so a preview stopped mid-task adds no frame. encoding is cleared on every
 * completion.
 */
package com.android.camera;

import android.hardware.Camera;
import android.os.AsyncTask;

import com.android.camera.util.FrameAnalyzer;

class PreviewFrameTask extends AsyncTask<byte[], Void, Boolean> {
   final PhotoModule module;
   private float[][] frames;
   private Camera.Size previewSize;

   public PreviewFrameTask(PhotoModule module, float[][] frames, Camera.Size previewSize) {
      this.module = module;
      this.frames = frames;
      this.previewSize = previewSize;
   }

   @Override
   protected Boolean doInBackground(byte[]... params) {
      return this.encodeFrame(params);
   }

   @Override
   protected void onPostExecute(Boolean aBoolean) {
      this.onFrameEncoded(aBoolean);
   }

   protected Boolean encodeFrame(byte[]... params) {
      byte[] data = params[0];
      Boolean result;
      if(!this.module.released && this.module.previewActive) {
         // Writes into the shared frames array that is later handed to addFrame, so the encoding
         // flag keeps a second task from starting meanwhile.
         FrameAnalyzer.analyze(this.frames, data, this.previewSize.width, this.previewSize.height);
         result = true;
      } else {
         result = false;
      }
      return result;
   }

   protected void onFrameEncoded(Boolean aBoolean) {
      if(!this.module.previewActive) {
         this.module.encoding = false;
      } else {
         if(aBoolean.booleanValue()) {
            this.module.photoUi.addFrame(this.frames);
         }

         this.module.encoding = false;
         // Requests the next preview only if no request is already outstanding, so a request made
         // by the callback is not doubled.
         if(!this.module.released && !this.module.waitingForPreview) {
            this.module.waitingForPreview = true;
            this.module.cameraManager.requestPreview(this.module.previewCallback);
         }

      }
   }
}
