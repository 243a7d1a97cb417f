/*
 * Static helpers used across the camera code: picture naming with a per-second counter, a view
 * fade-out, file writing and sampled JPEG decoding, toasts and dialogs, feature checks on
 * Camera.Parameters, and the matrix and rounding that map driver areas onto the preview. Only
 * createJpegName keeps state, in two static fields, and it is synchronized so that every thread
 * shares one counter.
 */
package com.android.camera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import com.neaststudios.procapture.full.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CameraUtil {
    /**
     * SimpleDateFormat is not thread-safe, and its only use is inside the synchronized
     * createJpegName.
     */
    private static final SimpleDateFormat JPEG_NAME_FORMAT = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US);
    /**
     * Holds the second of the last name handed out, and how many later names reused that second;
     * -1 means no name yet.
     */
    private static long lastNameSecond = -1;
    private static int sameSecondCount;

    /**
     * Pictures taken within the same second get _1, _2 ... after the first one's name.
     */
    public static synchronized String createJpegName(long dateTaken) {
        String name = JPEG_NAME_FORMAT.format(new Date(dateTaken));
        // For example, dateTaken 5000 and 5900 both give second 5, so the second call returns the
        // same formatted name with _1 appended, and a third call gives _2.
        long second = dateTaken / 1000;
        if (second == lastNameSecond) {
            sameSecondCount++;
            return name + "_" + sameSecondCount;
        }
        // A new second resets the counter, so the first picture of each second gets no suffix.
        lastNameSecond = second;
        sameSecondCount = 0;
        return name;
    }

    public static void fadeOut(View view) {
        // Null or already hidden views are left alone, so a second call does not restart the fade.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(400);
        view.startAnimation(animation);
        // The view is hidden right away, but the parent still draws a view whose animation is
        // running, so the fade is seen; INVISIBLE keeps the view's layout space.
        view.setVisibility(View.INVISIBLE);
    }

    public static void writeFile(String path, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e("CAM_Util", "Cannot write " + path, e);
        }
    }

    public static Bitmap decodeSampled(byte[] jpeg, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 4 decodes a 4000x3000 JPEG to about 1000x750.
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showError(Activity activity, int message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.dialog_ok, null).show();
    }

    /**
     * The scene modes whose pictures are processed by the app itself.
     */
    public static boolean isProcaptureMode(String sceneMode) {
        // Putting the literal first means a null scene mode gives false.
        return "noise_procapture".equals(sceneMode) || "night_procapture".equals(sceneMode);
    }

    public static void openRateApp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static boolean isSupported(String value, List<String> supported) {
        // A null list counts as not supported.
        return supported != null && supported.contains(value);
    }

    public static boolean isFocusAreaSupported(Camera.Parameters params) {
        // Focus areas need both an area count above zero and support for the "auto" focus mode.
        return params.getMaxNumFocusAreas() > 0 && isSupported("auto", params.getSupportedFocusModes());
    }

    public static boolean isMeteringAreaSupported(Camera.Parameters params) {
        return params.getMaxNumMeteringAreas() > 0;
    }

    public static boolean isAutoExposureLockSupported(Camera.Parameters params) {
        return params.isAutoExposureLockSupported();
    }

    public static boolean isAutoWhiteBalanceLockSupported(Camera.Parameters params) {
        return params.isAutoWhiteBalanceLockSupported();
    }

    /**
     * Maps the camera driver's area coordinates (-1000 to 1000) onto a view of the given size.
     */
    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, int viewWidth, int viewHeight) {
        // The order of steps matters: mirror across x when asked, rotate by the display
        // orientation, scale the 2000-unit range to the view, then move the origin from the centre
        // to the top-left. With no mirror, orientation 0 and a 1000x500 view, the driver point
        // (1000, -1000) becomes (500, -250) and then (1000, 0), the top-right corner.
        matrix.setScale(mirror ? -1 : 1, 1);
        matrix.postRotate(displayOrientation);
        matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
    }

    public static int clamp(int x, int min, int max) {
        return x > max ? max : x < min ? min : x;
    }

    public static void rectFToRect(RectF rectF, Rect rect) {
        // Math.round rounds halves up, so -0.5 becomes 0 and 0.5 becomes 1.
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }
}
