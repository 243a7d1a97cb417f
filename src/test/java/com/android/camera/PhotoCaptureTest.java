/*
 * Exercises the photo module through CameraHost. A shutter touch must save a timestamped JPEG with
 * EXIF, send a broadcast and set the thumbnail. A tap must move focus there and later back to the
 * centre. The menu's help, settings, rating, self-timer and camera-switch entries are each tried,
 * and so is the screen with no camera. gallery() and menuList() are shared with PhotoModesTest:
 * one lists the save directory and the other reads the newest popup's setting list.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.app.HelpActivity;
import com.neaststudios.procapture.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureTest {
    private CameraActivity activity;

    /**
     * Starts on the launcher's default module, which the cast takes to be PhotoModule.
     */
    private PhotoModule open(int cameras) {
        activity = CameraHost.start(CameraHost.launcher(), cameras);
        return (PhotoModule) activity.getCurrentModule();
    }

    static File[] gallery() {
        // listFiles() returns null when the directory does not exist yet; that becomes an empty
        // array so callers can always read length.
        File[] files = new File(ImageSaver.getDirectory()).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Looked up again on every use, because choosing a row can open a new popup that replaces the
     * latest one.
     */
    static ListView menuList() {
        return (ListView) PanoramaCaptureTest.latestPopup().getContentView().findViewById(R.id.settingList);
    }

    @Test
    public void shutterSavesATimestampedJpegWithExifAndShowsItAsTheThumbnail() throws Exception {
        PhotoModule photo = open(1);
        // Idling 500 ms lets preview frames arrive so that a brightness value exists.
        CameraHost.idle(500);
        // Preview frames were analysed into a brightness for the EXIF.
        assertTrue(photo.photoUi.getValue(PhotoScreen.KEY_BRIGHTNESS) > 0);
        // Truncated to the whole second because the file name holds seconds only: 12:00:05.730
        // becomes 12:00:05.000, so a picture named for 12:00:05 still counts as taken afterwards.
        long before = System.currentTimeMillis() / 1000 * 1000;

        CameraHost.touch(activity, R.id.shutter_button, 60);
        CameraHost.idle(200);
        File[] saved = gallery();
        assertEquals(1, saved.length);
        // Parsing the name with its IMG_yyyyMMdd_HHmmss pattern recovers the capture time in
        // milliseconds.
        long taken = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'", Locale.US).parse(saved[0].getName()).getTime();
        assertTrue(saved[0].getName(), taken >= before && taken <= System.currentTimeMillis());
        ExifInterface exif = new ExifInterface(saved[0].getPath());
        assertEquals("M", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertNotNull(exif.getAttribute(ExifInterface.TAG_BRIGHTNESS_VALUE));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "android.hardware.action.NEW_PICTURE".equals(i.getAction())));
        assertNotNull(((ImageView) activity.findViewById(R.id.preview_thumb)).getDrawable());
        // The shutter is enabled again once the save has finished.
        assertTrue(activity.findViewById(R.id.shutter_button).isEnabled());
    }

    @Test
    public void tapFocusesThereThenReturnsToTheCentreAfterThreeSeconds() {
        PhotoModule photo = open(1);
        View overlay = activity.findViewById(R.id.render_overlay);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (100, 200), 50 ms apart, make a tap at that point.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
        View indicator = activity.findViewById(R.id.focus_indicator);
        // The indicator's centre, its translation plus half its width, lands on x = 100 within one
        // pixel.
        assertEquals(100, indicator.getTranslationX() + indicator.getWidth() / 2f, 1f);
        assertEquals(1, photo.cameraDevice.getParameters().getFocusAreas().size());
        // Idling lets the autofocus callback run.
        CameraHost.idle(100);
        // The camera's autofocus answered: the indicator shows success.
        assertEquals(0xFF00FF00, ((ColorDrawable) indicator.getBackground()).getColor());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        CameraHost.idle(3000);
        // Focus areas use Camera.Area's space from -1000 to 1000, so an area at the centre has
        // centerX 0, as checked below.
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        // The camera focuses on the centre again.
        assertEquals(0, photo.cameraDevice.getParameters().getFocusAreas().get(0).rect.centerX(), 1);
    }

    @Test
    public void photoMenuEntriesDoWhatTheyName() {
        // Two cameras, so the switch entry has another camera to open.
        open(2);
        CameraHost.click(activity, R.id.menu);
        assertEquals(6, menuList().getCount());
        // Row 5 opens help page 1; building HelpActivity from that same intent then checks that
        // the shown text is help_pages[1].
        menuList().performItemClick(null, 5, 0);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, help.getIntExtra("extra_help_page", -1));
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The text view is the first child of the content frame's first child.
        View text = ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(activity.getResources().getStringArray(R.array.help_pages)[1], ((TextView) text).getText().toString());
        // Row 3 opens SettingsActivity, whose screen holds seven preferences; row 4 opens the
        // store page and turns the rate prompt off.
        menuList().performItemClick(null, 3, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, Robolectric.buildActivity(SettingsActivity.class).setup().get().getPreferenceScreen().getPreferenceCount());
        menuList().performItemClick(null, 4, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_rate_prompt_show_key", true));

        // The self-timer popup: a delay and the timer sound.
        menuList().performItemClick(null, 1, 0);
        // Row 1 opens the self-timer popup, and row 1 of that popup stores "3"; the checkbox then
        // turns the sound "off".
        menuList().performItemClick(null, 1, 0);
        ((CheckBox) PanoramaCaptureTest.latestPopup().getContentView().findViewById(R.id.timer_sound)).performClick();
        CameraPreferences preferences = new CameraPreferences(activity);
        assertEquals("3", preferences.getString("pref_camera_timer_key", null));
        assertEquals("off", preferences.getString("pref_camera_timer_sound_key", null));

        // Switch camera reopens the module on the next camera.
        PanoramaCaptureTest.latestPopup().dismiss();
        // The popup is dismissed and the looper idled before the menu is opened again.
        CameraHost.idle(0);
        CameraHost.click(activity, R.id.menu);
        menuList().performItemClick(null, 2, 0);
        CameraHost.idle(100);
        // With two cameras the switch opens camera id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void withoutACameraThePhotoScreenToastsAndThePhotoSphereAsksForTheBackCamera() {
        open(0);
        // With zero cameras the photo screen shows the cannot-connect toast, and switching to
        // module 4 shows the missing back camera dialog.
        assertEquals(activity.getString(R.string.cannot_connect_camera), ShadowToast.getTextOfLatestToast());
        CameraHost.switchTo(activity, 4);
        CameraHost.idle(100);
        assertEquals(activity.getString(R.string.back_camera_missing_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
