/*
 * Holds the single open camera device and adapts the platform camera calls to the app's callback
 * types, each callback receiving the Camera2 it was started on rather than the platform Camera.
 * open stores the device that the preview, focus and picture methods then use, so they need a
 * successful open first and must not run after release. Failures to open go to the caller's
 * handler as a message instead of an exception.
 */
package com.android.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.camera.util.CameraUtil;

import java.io.IOException;

/**
 * Opens the camera and runs its calls for a module; every callback comes back on the main
 * thread with the {@link Camera2} it concerns.
 */
public class CameraManager {
    private static final String TAG = "CAM_CameraManager";
    /**
     * Main-looper handler given to the focus-move reports.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * null before open and after release.
     */
    private Camera2 device;

    /**
     * The first camera facing back, or -1 when the device has none.
     */
    public static int findBackCamera() {
        // One info object is refilled for each id.
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the lowest back-facing id; e.g. with id 0 front and id 1 back, the result is 1.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /**
     * null when the camera cannot be opened; the handler then gets message 10 when a policy
     * disabled the camera, 9 otherwise.
     */
    public Camera2 open(int cameraId, Handler errors) {
        try {
            device = new Camera2(Camera.open(cameraId));
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot open camera " + cameraId, e);
            // SecurityException extends RuntimeException, so this catch also sees it and picks
            // message 10.
            errors.sendEmptyMessage(e instanceof SecurityException ? 10 : 9);
            return null;
        }
        return device;
    }

    public Camera2 getDevice() {
        return device;
    }

    public void release() {
        if (device != null) {
            device.camera.release();
            // Cleared so a second release does nothing.
            device = null;
        }
    }

    public void startPreview(SurfaceTexture surface) {
        try {
            device.camera.setPreviewTexture(surface);
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so the preview is not started.
            throw new RuntimeException("Cannot show the preview", e);
        }
        device.camera.startPreview();
    }

    public void stopPreview() {
        device.camera.stopPreview();
    }

    public void autoFocus(final AutoFocusCallback callback) {
        // Taken now so the callback reports the camera focus started on, even if device changes
        // later.
        final Camera2 camera = device;
        camera.camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera unused) {
                callback.onAutoFocus(success, camera);
            }
        });
    }

    /**
     * Hands the focus manager's mode and areas to the camera.
     */
    public void applyFocus(Camera.Parameters parameters, FocusManager focus) {
        parameters.setFocusMode(focus.getFocusMode());
        // Areas go in only when the camera supports them; the focus mode is always set.
        if (CameraUtil.isFocusAreaSupported(parameters)) {
            parameters.setFocusAreas(focus.getFocusAreas());
        }
        if (CameraUtil.isMeteringAreaSupported(parameters)) {
            parameters.setMeteringAreas(focus.getMeteringAreas());
        }
        device.setParameters(parameters);
    }

    public void cancelFocus() {
        device.camera.cancelAutoFocus();
    }

    /**
     * A null callback stops the focus-move reports.
     */
    public void setAutoFocusMoveCallback(Camera2 camera, AutoFocusMoveCallback callback) {
        // The platform callback is built by AutoFocusMoveHandler from the main handler, camera and
        // callback.
        camera.camera.setAutoFocusMoveCallback(AutoFocusMoveHandler.create(handler, camera, callback));
    }

    /**
     * Asks for the next preview frame only.
     */
    public void requestPreview(final PreviewFrameListener listener) {
        // Same capture of the current device as in autoFocus.
        final Camera2 camera = device;
        camera.camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera unused) {
                listener.onPreviewFrame(data, camera);
            }
        });
    }

    public void takePicture(final Camera2 camera, final ShutterCallback shutter, PictureCallback raw,
                            PictureCallback postview, PictureCallback jpeg) {
        camera.camera.takePicture(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
                shutter.onShutter(camera);
            }
        }, wrap(camera, raw), wrap(camera, postview), wrap(camera, jpeg));
    }

    /**
     * Adapter that drops the platform Camera argument and passes the Camera2 instead.
     */
    private static Camera.PictureCallback wrap(final Camera2 camera, final PictureCallback callback) {
        return new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera unused) {
                callback.onPictureTaken(data, camera);
            }
        };
    }
}
