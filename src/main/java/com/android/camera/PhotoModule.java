/*
 * Runs still-photo capture on one camera: it opens the camera on resume and releases it on pause,
 * starts the preview once the screen's surface exists, and takes pictures from the shutter, a tap
 * or a self-timer. Settings and the starting intent choose the capture mode, such as a burst while
 * the shutter is held, pictures gathered into one processing request, or one picture returned to
 * the calling app. Work moves between this class, its screen (PhotoScreen), the focus manager and
 * a message handler, and much of it is driven by numbered messages. The shared `state` field keeps
 * focus and capture from overlapping.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.camera.processing.ProcessingRequest;
import com.android.camera.util.CameraUtil;
import com.neaststudios.procapture.full.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Photo capture: the preview, focus, the picture and its save, and the capture modes that the
 * settings and the starting intent choose (burst, self-timer, noise and night pairs, save then
 * crop, one picture for another app, a debug copy).
 */
public class PhotoModule implements CameraModule, FocusHost, ShutterButton.OnShutterButtonListener, SettingsListener {
    private static final String TAG = "CAM_PhotoModule";
    /** The camera's states: preview stopped, idle, focusing, taking a picture. */
    static final int PREVIEW_STOPPED = 0;
    static final int IDLE = 1;
    static final int FOCUSING = 2;
    static final int SNAPSHOT_IN_PROGRESS = 3;
    /** Where the starting intent asks for the debug copy of each picture. */
    static final String EXTRA_DEBUG_OUTPUT = "extra_debug_output";
    /**
     * Focus modes handed to the focus manager; when it picks continuous-picture, startCapture also
     * registers an autofocus-move callback.
     */
    private static final String[] DEFAULT_FOCUS_MODES = {"continuous-picture", "auto"};

    CameraActivity activity;
    PhotoScreen photoUi;
    FocusManager focusController;
    CameraManager cameraManager;
    Camera2 cameraDevice;
    Camera.Parameters parameters;
    Camera.Size previewSize;
    private CameraPreferences preferences;
    private PhotoMenuController menuController;
    ModuleMessageHandler handler;
    private OrientationEventListener orientationListener;
    private int cameraId;
    private int cameraOrientation;

    final NameDataQueue nameQueue = new NameDataQueue();
    final PictureCallback rawCallback = new NoOpPictureCallback(this);
    final PictureCallback postviewCallback = new NoOpPostviewCallback(this);
    final PreviewFrameListener previewCallback = new PreviewFrameCallback(this);
    /** Told once a picture's gallery entry exists: the screen takes pictures again. */
    final UriListener processingCallback = new UriListener() {
        @Override
        public void onUriAvailable(Uri uri) {
            photoUi.setLocked(false);
        }
    };
    final UriListener doneCallback = new SaveUriCallback(this);

    /**
     * Both flags start true, so releaseCamera does nothing until onResume has opened a camera, and
     * preview-ready events are ignored before the first resume.
     */
    int state = PREVIEW_STOPPED;
    boolean closed = true;
    boolean released = true;
    boolean previewActive;
    boolean cameraError;
    boolean cameraDisabled;
    boolean encoding;
    /**
     * Set while a preview frame is requested and not yet analysed, so startCapture never has a
     * second request in flight.
     */
    boolean waitingForPreview;
    int frameCount;
    /**
     * One row of 256 values, the same shape as the histogram that PhotoScreen.addFrame copies and
     * getValue averages.
     */
    final float[][] frameBuffer = new float[1][256];

    String sceneMode = "auto";
    int noiseCount;
    boolean noiseRetry;
    boolean noSave;
    boolean saveImmediately;
    private float cropRatio;
    String debugData;
    /**
     * -1 until a picture is taken; it then holds the screen's brightness reading, which is -1
     * again when no frame has been analysed.
     */
    int brightness = -1;
    /**
     * Time of the last capture, in milliseconds: it names the queued entry and becomes the
     * processing request's dateTaken.
     */
    long fallbackTime;
    /** Rotation of the picture, and of the device, in degrees. */
    int orientation;
    int deviceOrientation;
    int lastExifOrientation;
    Location lastLocation;
    int lastOrientation;
    final ArrayList<String> savedRequests = new ArrayList<String>();
    final ArrayList<ProcessingRequest> pendingRequests = new ArrayList<ProcessingRequest>();
    /**
     * Which processing request startStage builds: 4 for the noise or night pair, 5 for save then
     * crop, and 0 after a request is built.
     */
    int stage;
    private String lastResultPath;
    private int timerRemaining;

    boolean oneShot;
    boolean finished;
    byte[] lastJpeg;

    @Override
    public void init(CameraActivity activity, View root) {
        this.activity = activity;
        cameraManager = activity.getCameraManager();
        handler = new ModuleMessageHandler(this);
        preferences = new CameraPreferences(activity);
        activity.getLayoutInflater().inflate(R.layout.photo_module, (ViewGroup) root, true);
        photoUi = new PhotoScreen(activity, this, root);
        menuController = new PhotoMenuController(activity, photoUi, photoUi);
        menuController.initialize(new PreferenceGroup(activity));
        menuController.setListener(this);
        Intent intent = activity.getIntent();
        // Only an image-capture intent makes this a one-shot session; quick capture counts only
        // inside one.
        oneShot = MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
        finished = oneShot && intent.getBooleanExtra("android.intent.extra.quickCapture", false);
        debugData = intent.getStringExtra(EXTRA_DEBUG_OUTPUT);
        cameraId = CameraManager.findBackCamera();
        orientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees != ORIENTATION_UNKNOWN) {
                    // Rounds to the nearest quarter turn: 44 gives 89/90*90 = 0, 45 gives 90, and
                    // 350 gives 395/90*90 = 360, which % 360 turns into 0.
                    deviceOrientation = (degrees + 45) / 90 * 90 % 360;
                }
            }
        };
    }

    PhotoMenuController getMenuController() {
        return menuController;
    }

    @Override
    public void onResume() {
        closed = false;
        photoUi.onStart();
        photoUi.onResume();
        orientationListener.enable();
        activity.keepScreenOn(handler);
        // A negative id, such as when no back camera is found, falls back to camera 0.
        cameraDevice = cameraManager.open(Math.max(cameraId, 0), handler);
        if (cameraDevice == null) {
            // With no camera, released stays true and parameters are not read, so a later
            // releaseCamera does nothing.
            return;
        }
        released = false;
        parameters = cameraDevice.getParameters();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Math.max(cameraId, 0), info);
        cameraOrientation = info.orientation;
        focusController = new FocusManager(preferences, DEFAULT_FOCUS_MODES, parameters, this,
                info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, Looper.getMainLooper(), photoUi);
        applySettings();
        // The screen sends message 8 only when its surface becomes available; if it already
        // exists, message 1 is sent here instead.
        if (photoUi.isReady()) {
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onPause() {
        // Set first, so shutter, tap and preview-ready callbacks that arrive during teardown
        // return early.
        closed = true;
        resetTimer();
        noSave = false;
        photoUi.onPause();
        photoUi.onStop();
        orientationListener.disable();
        releaseCamera();
        // Drops any queued message 3 so that it doesn't reach a module whose camera is released.
        handler.removeMessages(3);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Looper.myQueue().addIdleHandler(new IdleTaskHandler(this));
    }

    @Override
    public void onDestroy() {
        photoUi.onDestroy();
    }

    /**
     * Reads the settings into the camera's parameters and the capture modes.
     */
    private void applySettings() {
        sceneMode = preferences.getString("pref_camera_scenemode_key", "auto");
        cropRatio = Float.parseFloat(preferences.getString("pref_camera_crop_ratio_key", "0"));
        // A positive crop ratio saves each picture right away, unless the scene is a procapture
        // mode; "0", the default, turns this off.
        saveImmediately = cropRatio > 0 && !CameraUtil.isProcaptureMode(sceneMode);
        previewSize = parameters.getPreviewSize();
        // Pushes the focus manager's settings into the parameters; this does nothing while the
        // camera is closed.
        cancelFocus();
    }

    void releaseCamera() {
        // Guarded so that repeated pauses, or a pause after a failed open, release the camera only
        // once.
        if (!released) {
            released = true;
            previewActive = false;
            if (focusController != null) {
                focusController.onPreviewStopped();
            }
            cameraManager.release();
            cameraDevice = null;
            state = PREVIEW_STOPPED;
        }
    }

    /**
     * The preview surface is ready (message 8 from the screen).
     */
    void onPreviewReady() {
        if (cameraDevice != null && !closed) {
            startCapture();
        }
    }

    /**
     * Starts the preview, ready for the next picture, and asks for the first preview frame to
     * analyse.
     */
    void startCapture() {
        // Needs both an open camera and the screen's surface; whichever comes second, message 1 or
        // message 8, retries the call.
        if (cameraDevice == null || !photoUi.isReady()) {
            return;
        }
        cameraManager.startPreview(photoUi.getSurfaceTexture());
        previewActive = true;
        setCameraState(IDLE);
        focusController.setPreviewSize(photoUi.getPreviewWidth(), photoUi.getPreviewHeight());
        // Puts the focus indicator back at the middle of the preview, such as 540,960 on a
        // 1080x1920 surface.
        photoUi.setCenter(photoUi.getPreviewWidth() / 2, photoUi.getPreviewHeight() / 2);
        focusController.resetTouchFocus();
        if ("continuous-picture".equals(focusController.getFocusMode())) {
            cameraManager.setAutoFocusMoveCallback(cameraDevice, new AutoFocusStateCallback(this));
        }
        photoUi.setLocked(false);
        // No new frame is requested while a picture is encoding or a request is still pending.
        if (!waitingForPreview && !encoding) {
            waitingForPreview = true;
            cameraManager.requestPreview(previewCallback);
        }
    }

    /**
     * Sets the camera state; a focus result returns it to idle unless a picture is being taken.
     */
    void setCameraState(int newState) {
        state = newState;
    }

    void startAutoFocus() {
        // Focus is never started over a picture in progress, because that would overwrite the
        // SNAPSHOT_IN_PROGRESS state.
        if (cameraDevice != null && state != SNAPSHOT_IN_PROGRESS) {
            setCameraState(FOCUSING);
            cameraManager.autoFocus(new FocusResultCallback(this));
        }
    }

    // FocusHost: what the focus manager asks of the camera.

    @Override
    public void autoFocus() {
        // Focus is queued as message 2 and not run here; cancelAutoFocus removes a queued one so
        // that it can't start after the cancel.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void cancelAutoFocus() {
        handler.removeMessages(2);
        if (cameraDevice != null) {
            cameraManager.cancelFocus();
        }
        cancelFocus();
        // A picture in progress keeps its state; otherwise the camera goes back to idle.
        if (state != SNAPSHOT_IN_PROGRESS) {
            setCameraState(IDLE);
        }
    }

    @Override
    public boolean takePicture() {
        return capture();
    }

    @Override
    public void cancelFocus() {
        if (cameraDevice != null) {
            cameraManager.applyFocus(parameters, focusController);
        }
    }

    /**
     * Takes a picture; false when the camera is closed or busy with one.
     */
    boolean capture() {
        // Refuses while the camera is closed, while a picture is already being taken, or before
        // the preview runs.
        if (cameraDevice == null || state == SNAPSHOT_IN_PROGRESS || !previewActive) {
            return false;
        }
        setCameraState(SNAPSHOT_IN_PROGRESS);
        fallbackTime = System.currentTimeMillis();
        brightness = photoUi.getValue(PhotoScreen.KEY_BRIGHTNESS);
        // The sensor's mounting angle plus the rounded device angle: a camera at 90 on a device at
        // 270 gives 360 % 360 = 0.
        orientation = (cameraOrientation + deviceOrientation) % 360;
        parameters.setRotation(orientation);
        cameraDevice.setParameters(parameters);
        nameQueue.addEntry(fallbackTime);
        activity.setControlsEnabled(false);
        activity.keepScreenOn(handler);
        cameraManager.takePicture(cameraDevice, new NoOpCallback(this, true), rawCallback, postviewCallback,
                new PictureSaveCallback(this, null));
        return true;
    }

    // The shutter: a press focuses (or starts a burst), a click takes the picture or starts the
    // self-timer.

    @Override
    public void onShutterButtonFocus(boolean pressed) {
        // Shutter presses are ignored while a menu popup or a review covers the screen.
        if (closed || cameraDevice == null || photoUi.isBusy()) {
            return;
        }
        if ("on".equals(preferences.getString("pref_camera_burst_key", "off"))) {
            // In burst mode, noSave follows the press: true while the button is held and false
            // once it is let go.
            noSave = pressed;
            if (pressed) {
                focusController.onShutterPressed();
            }
        } else if (pressed) {
            focusController.onFocusStart();
        }
    }

    @Override
    public void onShutterButtonClick() {
        if (closed || cameraDevice == null || photoUi.isBusy()
                || "on".equals(preferences.getString("pref_camera_burst_key", "off"))) {
            return;
        }
        // A click during a running countdown cancels it; the cancel is posted, so it runs after
        // this callback returns.
        if (timerRemaining > 0) {
            handler.post(new CancelCaptureRunnable(this));
            return;
        }
        int seconds = Integer.parseInt(preferences.getString("pref_camera_timer_key", "0"));
        if (seconds > 0) {
            startCountdown(seconds);
        } else {
            focusController.onShutterPressed();
        }
    }

    /**
     * A positive number starts a self-timer of that many seconds; 0 counts the running one down
     * by a second (message 4) and takes the picture when it ends.
     */
    void startCountdown(int seconds) {
        if (seconds > 0) {
            timerRemaining = seconds;
        } else {
            timerRemaining--;
        }
        // Starting at 3, the screen shows 3, 2 and 1, one second apart, and the shutter fires when
        // the fourth call brings the count to 0.
        if (timerRemaining <= 0) {
            resetTimer();
            focusController.onShutterPressed();
            return;
        }
        photoUi.showCountdown(timerRemaining, "on".equals(preferences.getString("pref_camera_timer_sound_key", "on")));
        handler.sendEmptyMessageDelayed(4, 1000);
    }

    void resetTimer() {
        // Removing the pending message 4 keeps a late tick from firing the shutter after a cancel
        // or a pause.
        handler.removeMessages(4);
        timerRemaining = 0;
        photoUi.showCountdown(0, false);
    }

    /**
     * Stops a running self-timer or burst.
     */
    void cancelCapture() {
        resetTimer();
        noSave = false;
    }

    void onSingleTapUp(View view, int x, int y) {
        if (closed || cameraDevice == null || photoUi.isBusy()) {
            return;
        }
        photoUi.showOverlay(view, x, y);
        focusController.startFocusAt(x, y);
    }

    // The capture modes that end in processing (stage 4: the noise or night pair, stage 5: save
    // then crop).

    /**
     * Hands the saved pictures over as one processing request; it waits in pendingRequests until
     * the gallery entry that the processed picture will replace has its Uri (SaveUriCallback).
     */
    void startStage() {
        // The newest saved path names the result: "/dir/IMG_1.jpg" gives the title "IMG_1".
        String path = savedRequests.get(savedRequests.size() - 1);
        String title = new File(path).getName().replace(".jpg", "");
        ProcessingRequest request = new ProcessingRequest();
        request.requestType = stage;
        // Copied before savedRequests is cleared, so the request keeps its paths.
        request.paths = new ArrayList<String>(savedRequests);
        request.title = title;
        request.dateTaken = fallbackTime;
        request.directory = ImageSaver.getDirectory();
        lastResultPath = request.directory + "/" + title + ".jpg";
        request.orientation = lastExifOrientation;
        // Stage 5 carries the crop ratio; the other stage carries 1 for the night scene and 0
        // otherwise.
        request.ratio = stage == 5 ? cropRatio : "night_procapture".equals(sceneMode) ? 1f : 0f;
        savedRequests.clear();
        pendingRequests.add(request);
        ImageSaver.flush();
        byte[] jpeg = readFile(path);
        Camera.Size size = parameters.getPictureSize();
        // Width and height are swapped when the two rotations add to a quarter turn: 90 + 0 swaps
        // them, while 90 + 90 = 180 keeps them.
        boolean turned = (orientation + lastExifOrientation) % 180 != 0;
        activity.getSaver().saveImage(jpeg, title, fallbackTime, lastLocation,
                turned ? size.height : size.width, turned ? size.width : size.height, lastExifOrientation,
                JpegExifParser.parse(jpeg), processingCallback, doneCallback);
        // Reset so that the next capture starts with no stage set.
        stage = 0;
    }

    private static byte[] readFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                // The buffer is sized from the file's length, and reads repeat until it is full,
                // because one read may return fewer bytes.
                byte[] data = new byte[(int) new File(path).length()];
                int read = 0;
                while (read < data.length) {
                    read += in.read(data, read, data.length - read);
                }
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A failed read is rethrown unchecked, with the path in the message.
            throw new RuntimeException("Cannot read " + path, e);
        }
    }

    void saveDebugData(byte[] jpeg) {
        CameraUtil.writeFile(debugData, jpeg);
    }

    // One picture for another app.

    /**
     * The picture is taken: the camera is released (message 5) while it is reviewed.
     */
    void stopOneShot() {
        previewActive = false;
        handler.sendEmptyMessage(5);
    }

    /**
     * Hands the kept picture back to the app that asked for it.
     */
    void finishCapture() {
        finished = true;
        Uri output = (Uri) activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With an output Uri from the caller, the full JPEG is written there; otherwise only a
        // downsampled bitmap goes back inline under the key "data".
        if (output != null) {
            try {
                OutputStream out = activity.getContentResolver().openOutputStream(output);
                try {
                    out.write(lastJpeg);
                } finally {
                    out.close();
                }
                activity.setResult(Activity.RESULT_OK);
            } catch (IOException e) {
                Log.e(TAG, "Cannot write the picture to " + output, e);
                // A failed write still ends the session through message 6, but reports the result
                // as cancelled.
                activity.setResult(Activity.RESULT_CANCELED);
            }
        } else {
            Bitmap thumbnail = CameraUtil.decodeSampled(lastJpeg, 8);
            activity.setResult(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", thumbnail));
        }
        handler.sendEmptyMessage(6);
    }

    void onCaptureDone() {
        activity.finish();
    }

    @Override
    public void onCaptureCancelled() {
        cancelCapture();
    }

    @Override
    public void closeMenu() {
        photoUi.dismissSettingsPopup(true);
    }

    @Override
    public void onPopupDismissed(boolean topPopupOnly) {
        menuController.showSettingPopup(topPopupOnly);
    }

    @Override
    public void onProcessingFinished(Uri uri, boolean hasError) {
        photoUi.setLocked(false);
        // A processed picture replaces the thumbnail only when processing succeeded and a request
        // has set its path.
        if (!hasError && lastResultPath != null) {
            photoUi.showThumbnail(lastResultPath);
        }
    }

    // SettingsListener: the menu's changes.

    @Override
    public void onSettingsChanged() {
        handler.post(new ModuleTaskRunnable(this));
        // The parameters exist only while a camera is open, so settings are applied to the camera
        // only then; the screen's labels always update.
        if (cameraDevice != null) {
            applySettings();
        }
        photoUi.update();
    }

    /**
     * Switches to the next camera.
     */
    @Override
    public void onCameraPickerClicked(int id) {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            onPause();
            // An explicit id wins; a negative one steps on and wraps, so with 3 cameras camera 2
            // is followed by camera 0.
            cameraId = id >= 0 ? id : (cameraId + 1) % count;
            onResume();
        }
    }
}
