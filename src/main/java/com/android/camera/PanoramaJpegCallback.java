/*
 * Handles each finished panorama JPEG. It re-enables the shutter. If the module is not released,
 * it records timings, refreshes the focus UI and preview, reads the EXIF orientation and takes the
 * next queued name. It then saves the image with its EXIF and hands the bytes to decodeImage. The
 * location given at construction goes to the module with each saved frame.
 */
package com.android.camera;

import android.hardware.Camera;
import android.location.Location;
import android.util.Log;

import com.android.camera.exif.ExifData;
import com.android.camera.exif.ExifTag;
import com.android.camera.exif.ExifRational;

final class PanoramaJpegCallback implements PictureCallback {
    final PanoramaModule panorama;
    Location location;

    public PanoramaJpegCallback(PanoramaModule panoramamodule, Location location1)
    {
        super();
        panorama = panoramamodule;
        location = location1;
    }

    @Override
    public void onPictureTaken(byte jpeg[], Camera2 camera)
    {
        // Runs before the released check, so the shutter comes back even then.
        panorama.module.setShutterEnabled(true);
        if (!panorama.released)
        {
            panorama.jpegCallbackTime = System.currentTimeMillis();
            // The post-view time is preferred as the moment the picture showed, and the raw time
            // is used otherwise; e.g. shutter 1000, post-view 1200 and JPEG 1500 give 200 and 300
            // ms.
            if (panorama.postViewTime != 0L)
            {
                panorama.shutterToPictureDisplayedTime = panorama.postViewTime - panorama.shutterTime;
                panorama.pictureDisplayedToJpegTime = panorama.jpegCallbackTime - panorama.postViewTime;
            } else
            {
                panorama.shutterToPictureDisplayedTime = panorama.rawTime - panorama.shutterTime;
                panorama.pictureDisplayedToJpegTime = panorama.jpegCallbackTime - panorama.rawTime;
            }
            Log.v("CAM_PanoramaModule", (new StringBuilder()).append("mPictureDisplayedToJpegCallbackTime = ").append(panorama.pictureDisplayedToJpegTime).append("ms").toString());
            panorama.focusManager.updateFocusUi();
            panorama.refreshPreview();
            ExifData exif = JpegExifParser.parse(jpeg);
            int orientation = JpegExifParser.getOrientation(exif);
            Camera.Size size = panorama.cameraDevice.getPictureSize();
            int width;
            int height;
            TimestampEntry timestampentry;
            String name;
            long l;
            // Swaps the sides when display rotation plus orientation is not a multiple of 180;
            // e.g. 90 + 0 turns 4000x3000 into 3000x4000. The product passed to decodeImage is the
            // same either way.
            if ((panorama.displayRotation + orientation) % 180 == 0)
            {
                width = size.width;
                height = size.height;
            } else
            {
                width = size.height;
                height = size.width;
            }
            // Takes one name per JPEG, oldest first. An empty queue leaves name null, so nothing
            // is saved.
            timestampentry = panorama.nameQueue.poll();
            if (timestampentry == null)
            {
                name = null;
            } else
            {
                name = timestampentry.name;
            }
            if (timestampentry == null)
            {
                l = -1L;
            } else
            {
                l = timestampentry.timestamp;
            }
            // With a debug output the plain JPEG is also saved, and the queued name gets a DEBUG_
            // prefix.
            if (panorama.debugOutput != null)
            {
                panorama.savePlainJpeg(jpeg);
                if (name != null)
                {
                    name = (new StringBuilder()).append("DEBUG_").append(name).toString();
                }
            }
            if (null == name)
            {
                Log.e("CAM_PanoramaModule", "Unbalanced name/data pair");
            } else
            {
                // Falls back to captureStartTime when the entry itself holds -1.
                if (-1L == l)
                {
                    l = panorama.captureStartTime;
                }
                // A non-negative pictureIndex goes into the GPS image direction tag as index/1
                // with reference M; e.g. 3 becomes 3/1.
                if (panorama.pictureIndex >= 0)
                {
                    ExifTag directionRefTag = exif.buildTag(ExifData.TAG_GPS_IMG_DIRECTION_REF, "M");
                    ExifTag directionTag = exif.buildTag(ExifData.TAG_GPS_IMG_DIRECTION, new ExifRational(panorama.pictureIndex, 1L));
                    exif.setTag(directionRefTag);
                    exif.setTag(directionTag);
                }
                panorama.activity.getSaver().saveImage(jpeg, name, exif);
                panorama.jpegOrientation = orientation;
                panorama.location = location;
                panorama.pendingSave = false;
                // Adds one path per saved JPEG, built from the same name that was given to the
                // saver.
                panorama.framePaths.add(ImageSaver.generateFilePath(name));
                panorama.module.decodeImage(jpeg, orientation, panorama.mirrored, panorama.displayRotation % 180 == 0, width * height);
            }
            panorama.activity.updateStorageHint();
            long now = System.currentTimeMillis();
            panorama.jpegCallbackFinishTime = now - panorama.jpegCallbackTime;
            Log.v("CAM_PanoramaModule", (new StringBuilder()).append("mJpegCallbackFinishTime = ").append(panorama.jpegCallbackFinishTime).append("ms").toString());
            // Set back to 0 once this JPEG is fully handled.
            panorama.jpegCallbackTime = 0L;
        }
    }
}
