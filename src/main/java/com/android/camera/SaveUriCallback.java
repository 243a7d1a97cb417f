/*
 * Receives the URI of a saved image. With no pending processing request, the activity is told the
 * media is saved. Otherwise the oldest request takes the URI and is run by the processor.
 */
package com.android.camera;

import android.net.Uri;

import com.android.camera.processing.ProcessingRequest;

class SaveUriCallback implements UriListener {
   final PhotoModule module;

   SaveUriCallback(PhotoModule module) {
      this.module = module;
   }

   @Override
   public void onUriAvailable(Uri uri) {
      // A null URI is ignored entirely, leaving any pending requests queued.
      if(uri != null) {
         if(this.module.pendingRequests.isEmpty()) {
            this.module.activity.onMediaSaved(uri);
         } else {
            ProcessingRequest req = this.module.pendingRequests.remove(0);
            req.uri = uri;
            this.module.activity.getProcessor().runSaveTask(req);
            this.module.photoUi.updateThumbnail();
            this.module.photoUi.setLocked(true);
         }

      }
   }
}
