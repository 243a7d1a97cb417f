/*
 * Covers the photo module's capture modes. These are burst and self-timer, the noise pair and the
 * crop ratio that become ProcessingRequests, the image capture intent with and without
 * confirmation, a debug copy, and preview frames that change size. Settings are written to the
 * default shared preferences before the activity starts, so the module reads them when it first
 * opens. queued(), which PanoramaCaptureTest also uses, reads the service's request queue.
 * CameraHost.runStartedServices then performs the processing whose output the tests decode.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.camera.processing.ProcessingRequest;
import com.neaststudios.procapture.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.Queue;

@RunWith(RobolectricTestRunner.class)
public class PhotoModesTest {
    private CameraActivity activity;

    private PhotoModule open(Intent intent, String... settings) {
        // Settings come as key and value pairs, so an odd count throws on the missing value.
        // commit() writes synchronously, so the values are stored before start.
        for (int i = 0; i < settings.length; i += 2) {
            PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                    .edit().putString(settings[i], settings[i + 1]).commit();
        }
        activity = CameraHost.start(intent, 1);
        return (PhotoModule) activity.getCurrentModule();
    }

    static ProcessingRequest queued() {
        ProcessingRequest last = null;
        // A Queue has no last-element accessor, so it is walked to its end; on an empty queue the
        // result is null.
        for (ProcessingRequest request : (Queue<ProcessingRequest>) ReflectionHelpers.getField(CameraHost.service.get(), "requestQueue")) {
            last = request;
        }
        return last;
    }

    @Test
    public void holdingTheShutterInBurstTakesPicturesUntilReleased() {
        open(CameraHost.launcher());
        CameraHost.click(activity, R.id.menu);
        // Row 0, then row 1 of the popup it opens, selects the burst setting before the popup is
        // dismissed.
        PhotoCaptureTest.menuList().performItemClick(null, 0, 0);
        PhotoCaptureTest.menuList().performItemClick(null, 1, 0);
        PanoramaCaptureTest.latestPopup().dismiss();
        // A 350 ms hold must give at least three pictures, and the set of names shows each has its
        // own name.
        CameraHost.touch(activity, R.id.shutter_button, 350);
        CameraHost.idle(200);
        File[] saved = PhotoCaptureTest.gallery();
        assertTrue(saved.length >= 3);
        HashSet<String> names = new HashSet<String>();
        for (File file : saved) {
            names.add(file.getName());
        }
        assertEquals(saved.length, names.size());
        // After the release, another 500 ms adds no file.
        int count = saved.length;
        CameraHost.idle(500);
        assertEquals(count, PhotoCaptureTest.gallery().length);
    }

    @Test
    public void selfTimerCountsDownThenTakesThePicture() {
        open(CameraHost.launcher(), "pref_camera_timer_key", "3");
        CameraHost.click(activity, R.id.shutter_button);
        TextView countdown = (TextView) activity.findViewById(R.id.countdown);
        // The countdown starts at 3 and drops by one each second; 1000 + 2200 ms passes the three
        // seconds with room to spare, after which the countdown hides and exactly one picture
        // exists.
        assertEquals("3", countdown.getText().toString());
        CameraHost.idle(1000);
        assertEquals("2", countdown.getText().toString());
        assertEquals(0, PhotoCaptureTest.gallery().length);
        CameraHost.idle(2200);
        assertFalse(countdown.isShown());
        assertEquals(1, PhotoCaptureTest.gallery().length);
    }

    @Test
    public void noisePairBecomesOneAveragedRequestAtItsGalleryEntry() {
        // The noise scene turns one shutter press into a single request with two picture paths.
        PhotoModule photo = open(CameraHost.launcher(), "pref_camera_scenemode_key", "noise_procapture");
        CameraHost.click(activity, R.id.shutter_button);
        CameraHost.idle(300);
        ProcessingRequest request = queued();
        assertEquals(4, request.requestType);
        assertEquals(2, request.paths.size());
        // The request already holds its gallery uri, and the module keeps no pending request.
        assertTrue(request.uri != null && photo.pendingRequests.isEmpty());
        // The screen stays locked while the pair is processed, which the activity shows.
        assertFalse(activity.findViewById(R.id.shutter_button).isEnabled());
        assertTrue(CameraHost.shown(activity, R.id.processing_progress));

        // Processing finishes: the progress view hides, no notification is left, the 1280-wide
        // result is written, the inputs are deleted and the shutter is enabled again.
        CameraHost.runStartedServices();
        assertFalse(CameraHost.shown(activity, R.id.processing_progress));
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        Bitmap result = BitmapFactory.decodeFile(new File(request.directory, request.title + ".jpg").getPath());
        assertEquals(1280, result.getWidth());
        assertFalse(new File(request.paths.get(0)).exists());
        assertTrue(activity.findViewById(R.id.shutter_button).isEnabled());
        // The thumbnail shows the averaged picture.
        BitmapFactory.Options sampled = new BitmapFactory.Options();
        // The thumbnail must equal the result decoded at one eighth per side, so a width of 1280
        // becomes 160.
        sampled.inSampleSize = 8;
        assertTrue(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview_thumb)).getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeFile(new File(request.directory, request.title + ".jpg").getPath(), sampled)));
    }

    @Test
    public void cropRatioSavesFirstThenProcessesStageFive() {
        // A crop ratio of "1" gives a request with ratio 1 and a square result.
        open(CameraHost.launcher(), "pref_camera_crop_ratio_key", "1");
        CameraHost.click(activity, R.id.shutter_button);
        CameraHost.idle(300);
        ProcessingRequest request = queued();
        assertEquals(5, request.requestType);
        assertEquals(1f, request.ratio, 0f);
        CameraHost.runStartedServices();
        Bitmap result = BitmapFactory.decodeFile(new File(request.directory, request.title + ".jpg").getPath());
        assertEquals(result.getWidth(), result.getHeight());
    }

    @Test
    public void imageCaptureIntentReviewsThePictureAndHandsItBack() throws Exception {
        // A file left from an earlier run is deleted, so the decode below reads only this run's
        // output.
        File output = new File("target", "handed-back.jpg");
        output.delete();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output.getAbsoluteFile()));
        open(capture);
        CameraHost.click(activity, R.id.shutter_button);
        CameraHost.idle(200);
        // The capture intent first shows the taken picture for confirmation and saves nothing to
        // the gallery.
        assertTrue(CameraHost.shown(activity, R.id.review_image));
        assertEquals(0, PhotoCaptureTest.gallery().length);
        // Done returns RESULT_OK, finishes the activity and writes the picture to EXTRA_OUTPUT.
        CameraHost.click(activity, R.id.btn_done);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(1280, BitmapFactory.decodeFile(output.getPath()).getWidth());
    }

    @Test
    public void quickCaptureHandsThePictureBackAtOnce() {
        // With quickCapture set, the activity finishes straight after the shot, and the result's
        // "data" extra holds a Bitmap.
        open(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("android.intent.extra.quickCapture", true));
        CameraHost.click(activity, R.id.shutter_button);
        CameraHost.idle(200);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getParcelableExtra("data") instanceof Bitmap);
    }

    @Test
    public void debugCopyIsWrittenWhereTheIntentAsks() throws Exception {
        File copy = new File("target", "debug-copy.jpg").getAbsoluteFile();
        // A copy left from an earlier run is deleted so that the decode reads this run's copy.
        copy.delete();
        open(new Intent(CameraHost.launcher()).putExtra(PhotoModule.EXTRA_DEBUG_OUTPUT, copy.getPath()));
        CameraHost.click(activity, R.id.shutter_button);
        CameraHost.idle(200);
        File[] saved = PhotoCaptureTest.gallery();
        // The gallery file is prefixed DEBUG_IMG_, and the copy at the path from the intent is
        // 1280 wide.
        assertTrue(saved[0].getName().startsWith("DEBUG_IMG_"));
        assertEquals(1280, BitmapFactory.decodeFile(copy.getPath()).getWidth());
    }

    @Test
    public void previewFramesOfAnotherSizeStopTheAnalysis() {
        PhotoModule photo = open(CameraHost.launcher());
        CameraHost.idle(500);
        assertTrue(photo.photoUi.getValue(PhotoScreen.KEY_BRIGHTNESS) > 0);
        Camera.Parameters parameters = photo.cameraDevice.getParameters();
        // A 320x240 preview size makes the arriving frames differ in size from the ones the
        // analysis began with.
        parameters.setPreviewSize(320, 240);
        photo.cameraDevice.setParameters(parameters);
        CameraHost.idle(1000);
        // Both values are sampled once the change has settled; another 100 ms must not raise the
        // count, which shows the analysis has stopped and is not waiting for a preview.
        int frames = photo.frameCount;
        boolean waiting = photo.waitingForPreview;
        CameraHost.idle(100);
        assertEquals(frames, photo.frameCount);
        assertFalse(waiting);
    }
}
