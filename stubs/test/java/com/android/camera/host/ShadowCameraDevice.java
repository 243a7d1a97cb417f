package com.android.camera.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the camera device (host side, Robolectric shadow of android.hardware.Camera). On
 * top of Robolectric's camera it answers autofocus, delivers NV21 preview frames of the preview
 * size while previewing (one every 33 ms, for one-shot callbacks) and takes real JPEG pictures of
 * the picture size, each a plain colour of its own with its left quarter black, 100 ms after they
 * are asked for. It reports view angles and focus areas as a phone's back camera does, and
 * refuses a camera it does not have. Callbacks come on the main looper.
 */
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    @RealObject
    private Camera camera;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int pictures;

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("horizontal-view-angle") == null) {
            parameters.set("horizontal-view-angle", "60");
            parameters.set("vertical-view-angle", "46.8");
            parameters.set("max-num-focus-areas", "1");
            parameters.set("max-num-metering-areas", "1");
            parameters.set("focus-mode-values", "auto,continuous-picture,infinity,macro");
            super.setParameters(parameters);
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void autoFocus(final Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onAutoFocus(true, camera);
            }
        });
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        final byte[] picture = picture();
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopPreview();
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, camera);
                }
                if (postview != null) {
                    postview.onPictureTaken(null, camera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(picture, camera);
                }
            }
        }, 100);
    }

    /**
     * Throws as a phone does for a camera it does not have.
     */
    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId >= Camera.getNumberOfCameras()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    /**
     * The callback gets the next frame of the preview, whenever the preview runs again.
     */
    @Implementation
    @Override
    protected void setOneShotPreviewCallback(final Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isReleased()) {
                    return;
                }
                if (isPreviewing()) {
                    callback.onPreviewFrame(previewFrame(), camera);
                } else {
                    main.postDelayed(this, 33);
                }
            }
        }, 33);
    }

    private byte[] picture() {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.HSVToColor(new float[] {pictures++ * 47 % 360, 0.6f, 0.8f}));
        new Canvas(bitmap).drawRect(0, 0, size.width / 4, size.height, new Paint());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Luma rises from the top row to the bottom one; chroma is neutral.
     */
    private byte[] previewFrame() {
        Camera.Size size = getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            java.util.Arrays.fill(frame, y * size.width, (y + 1) * size.width, (byte) (y * 255 / size.height));
        }
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        return frame;
    }
}
