/*
 * Handles each JPEG the camera delivers to the photo module. Unless the module is closed, it first
 * decides whether to shoot again: noSave, or a pending noise or night retry, takes another
 * picture, and otherwise startCapture is called. It then reads the EXIF orientation, pairs the
 * data with the oldest queued name, and hands it to the activity's saver. The saver either saves
 * it at once and advances the module's stage, or receives processing and done callbacks. One-shot
 * mode instead keeps the JPEG for review or finishing.
 */
package com.android.camera;

import android.hardware.Camera;
import android.location.Location;
import android.util.Log;

import com.android.camera.exif.ExifData;
import com.android.camera.exif.ExifRational;
import com.android.camera.exif.ExifTag;
import com.android.camera.util.CameraUtil;

final class PictureSaveCallback implements PictureCallback {
   final PhotoModule module;
   /**
    * Passed to every save and copied into the callback of any repeat shot.
    */
   Location location;

   public PictureSaveCallback(PhotoModule module, Location loc) {
      this.module = module;
      this.location = loc;
   }

   @Override
   public void onPictureTaken(byte[] jpegData, Camera2 camera) {
      // The UI is locked first, even when the module turns out to be closed.
      this.module.photoUi.setLocked(true);
      if(!this.module.closed) {
         if(this.module.oneShot) {
            this.module.stopOneShot();
         }

         this.module.focusController.updateFocusUi();
         if(!this.module.oneShot) {
            // Noise and night modes take two shots before processing
            if(this.module.sceneMode.equals("noise_procapture") || this.module.sceneMode.equals("night_procapture")) {
               ++this.module.noiseCount;
               // Example: the first JPEG makes noiseCount 1 and sets noiseRetry, so another shot
               // follows. The second makes it 2 and clears noiseRetry.
               if(this.module.noiseCount < 2) {
                  this.module.noiseRetry = true;
               } else {
                  this.module.noiseRetry = false;
               }
            }

            // The else branch sets IDLE, cancels focus and fires a new takePicture with a fresh
            // callback that carries the same location.
            if(!this.module.noSave && !this.module.noiseRetry) {
               this.module.startCapture();
            } else {
               this.module.state = PhotoModule.IDLE;
               this.module.cameraManager.cancelFocus();
               // Queuing a name before each takePicture keeps names and JPEGs paired one to one
               // when pollEntry runs below.
               this.module.nameQueue.addEntry(System.currentTimeMillis());
               this.module.photoUi.setLocked(false);
               this.module.cameraManager.takePicture(this.module.cameraDevice, new NoOpCallback(this.module, false), this.module.rawCallback, this.module.postviewCallback, new PictureSaveCallback(this.module, this.location));
            }
         }

         // EXIF is parsed for every JPEG of an open module, one-shot included, to get its
         // orientation.
         ExifData exif = JpegExifParser.parse(jpegData);
         int orientation = JpegExifParser.getOrientation(exif);
         if(!this.module.oneShot) {
            Camera.Size size = this.module.parameters.getPictureSize();
            int width;
            int height;
            // Swaps the dimensions when device and EXIF rotation add up to an odd multiple of 90.
            // Example: 90 plus 0 gives 90, so 4000x3000 is recorded as 3000x4000. 90 plus 270
            // gives 360 and keeps 4000x3000.
            if((this.module.orientation + orientation) % 180 == 0) {
               width = size.width;
               height = size.height;
            } else {
               width = size.height;
               height = size.width;
            }

            // Takes the oldest queued name. An empty queue leaves name null and date -1, so the
            // JPEG is logged as unbalanced and not saved.
            NameTimestampPair pair = this.module.nameQueue.pollEntry();
            String name = pair == null?null:pair.name;
            long date = pair == null?-1L:pair.timestamp;
            if(this.module.debugData != null) {
               this.module.saveDebugData(jpegData);
               // Debug data is written first, then the file name gets a DEBUG_ prefix.
               if(name != null) {
                  name = "DEBUG_" + name;
               }
            }

            if(name == null) {
               Log.e("CAM_PhotoModule", "Unbalanced name/data pair");
            } else {
               // A queued timestamp of -1 is replaced by the module's fallbackTime.
               if(date == -1L) {
                  date = this.module.fallbackTime;
               }

               // A non-negative brightness is written into the EXIF as the rational brightness/1,
               // together with a make tag.
               if(this.module.brightness >= 0) {
                  ExifTag makerTag = exif.buildTag(ExifData.TAG_MAKE, "M");
                  ExifTag brightnessTag = exif.buildTag(ExifData.TAG_BRIGHTNESS, new ExifRational(this.module.brightness, 1L));
                  exif.setTag(makerTag);
                  exif.setTag(brightnessTag);
               }

               // Modes other than noise and night either save at once and start stage 5, or pass
               // date, location, size and orientation to the saver along with the processing and
               // done callbacks.
               if(!this.module.sceneMode.equals("noise_procapture") && !this.module.sceneMode.equals("night_procapture")) {
                  if(this.module.saveImmediately) {
                     this.module.activity.getSaver().saveImage(jpegData, name, exif);
                     this.module.lastExifOrientation = orientation;
                     this.module.lastLocation = this.location;
                     this.module.lastOrientation = this.module.deviceOrientation;
                     this.module.savedRequests.add(ImageSaver.generateFilePath(name));
                     this.module.stage = 5;
                     this.module.startStage();
                  } else {
                     this.module.activity.getSaver().saveImage(jpegData, name, date, this.location, width, height, orientation, exif, this.module.processingCallback, this.module.doneCallback);
                  }
               } else {
                  // Noise and night JPEGs are always saved at once. Only after the second shot is
                  // the count reset and stage 4 started.
                  this.module.activity.getSaver().saveImage(jpegData, name, exif);
                  this.module.lastExifOrientation = orientation;
                  this.module.lastLocation = this.location;
                  this.module.lastOrientation = this.module.deviceOrientation;
                  this.module.savedRequests.add(ImageSaver.generateFilePath(name));
                  if(this.module.noiseCount >= 2) {
                     this.module.noiseCount = 0;
                     this.module.stage = 4;
                     this.module.startStage();
                  }
               }
            }

            // A thumbnail is shown only when saving is on, not immediate, and the scene is not a
            // procapture mode according to CameraUtil.
            if(!this.module.noSave && !this.module.saveImmediately && !CameraUtil.isProcaptureMode(this.module.sceneMode)) {
               this.module.photoUi.showThumbnail(jpegData, orientation, this.module.deviceOrientation);
            }
         } else {
            // One-shot mode keeps the last JPEG; once finished, it completes the capture instead
            // of showing it for review.
            this.module.lastJpeg = jpegData;
            if(!this.module.finished) {
               this.module.photoUi.showReview(jpegData, orientation, this.module.deviceOrientation);
            } else {
               this.module.finishCapture();
            }
         }

         // Runs for every JPEG of an open module, one-shot or not.
         this.module.activity.onPictureFinished();
      }

   }
}
