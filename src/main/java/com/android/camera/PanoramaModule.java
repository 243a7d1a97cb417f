package com.android.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.android.camera.processing.ProcessingRequest;
import com.android.camera.util.CameraUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Panorama and photo-sphere capture (modes 1, 2 and 3) with PhotoSphereModule as its screen. With
 * focus locked, each target the screen selects takes a picture; the frames are placed on the
 * trail, and stop hands them to the processing service.
 */
public class PanoramaModule implements CameraModule, PanoramaController, FocusHost, SettingsListener {
    /** The camera's states, kept in focusState: preview stopped, idle, focusing, taking a picture. */
    static final int PREVIEW_STOPPED = 0;
    static final int IDLE = 1;
    static final int FOCUSING = 2;
    static final int SNAPSHOT_IN_PROGRESS = 3;

    private final int mode;
    CameraActivity activity;
    PhotoSphereModule module;
    FocusManager focusManager;
    private CameraManager cameraManager;
    Camera2 cameraDevice;
    private Camera.Parameters parameters;
    private CameraPreferences preferences;
    private PreferenceGroup preferenceGroup;
    PanoramaHandler handler;
    private int cameraId = -1;
    private String lastResultPath;

    boolean released = true;
    boolean cameraUnavailable;
    boolean cameraDisabled;
    int focusState = PREVIEW_STOPPED;
    long autoFocusTime;
    long autoFocusStartTime;
    long captureStartTime;
    long shutterTime;
    long shutterLag;
    long rawTime;
    long postViewTime;
    long jpegCallbackTime;
    long jpegCallbackFinishTime;
    long shutterToPictureDisplayedTime;
    long pictureDisplayedToJpegTime;

    final TimestampQueue nameQueue = new TimestampQueue();
    /** Where the starting intent asks for the debug copy of each picture, or null. */
    String debugOutput;
    int pictureIndex = -1;
    int jpegOrientation;
    Location location;
    boolean pendingSave;
    /** The saved frames' paths, one per selected target. */
    final ArrayList<String> framePaths = new ArrayList<String>();
    boolean mirrored;
    int displayRotation;

    public PanoramaModule(int mode) {
        this.mode = mode;
    }

    @Override
    public void init(CameraActivity activity, View root) {
        this.activity = activity;
        cameraManager = activity.getCameraManager();
        handler = new PanoramaHandler(this);
        preferences = new CameraPreferences(activity);
        preferenceGroup = new PreferenceGroup(activity);
        debugOutput = activity.getIntent().getStringExtra(PhotoModule.EXTRA_DEBUG_OUTPUT);
        module = new PhotoSphereModule(activity, this, root, mode);
        module.setupMenu(preferenceGroup, preferences, parameters, this);
        module.initReviewControls();
        module.setDisplayChangeListener();
        if (mode == 3) {
            module.showPhotoSphereInstructions();
        }
    }

    @Override
    public void onResume() {
        readDisplayRotation();
        module.setupCaptureControls();
        activity.keepScreenOn(handler);
        handler.sendEmptyMessage(6);
    }

    @Override
    public void onPause() {
        handler.removeMessages(6);
        module.pause();
        closePreview();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        module.clearDisplayListener();
    }

    /**
     * Opens the back camera (message 6); a device without one gets the missing-camera dialog.
     */
    void openPreview() {
        if (cameraId < 0) {
            cameraId = CameraManager.findBackCamera();
        }
        if (cameraId < 0) {
            module.showMissingCameraDialog();
            return;
        }
        cameraDevice = cameraManager.open(cameraId, handler);
        if (cameraDevice == null) {
            return;
        }
        released = false;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        mirrored = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        parameters = cameraDevice.getParameters();
        focusManager = new FocusManager(preferences, new String[] {"auto"}, parameters, this, mirrored, Looper.getMainLooper(), module);
        focusManager.setPreviewSize((int) module.previewWidth, (int) module.previewHeight);
        cameraManager.setAutoFocusMoveCallback(cameraDevice, new PanoramaAutoFocusMoveListener(this));
        Camera.Size size = parameters.getPictureSize();
        module.setFieldOfView((float) size.width / size.height, parameters.getHorizontalViewAngle(), parameters.getVerticalViewAngle());
        cancelFocus();
        refreshPreview();
    }

    /**
     * Stops the preview and releases the camera (message 8 when the preview surface goes).
     */
    void closePreview() {
        if (!released) {
            released = true;
            focusManager.onPreviewStopped();
            cameraManager.release();
            cameraDevice = null;
            setCameraState(PREVIEW_STOPPED);
        }
    }

    /**
     * Starts the preview on the screen's surface, also after each picture; focus is locked once
     * the first autofocus after opening ends.
     */
    void refreshPreview() {
        if (released || module.getSurfaceTexture() == null) {
            return;
        }
        cameraManager.startPreview(module.getSurfaceTexture());
        setCameraState(IDLE);
        if (!isFocusLocked()) {
            focusManager.onFocusStart();
        }
    }

    /**
     * Applies the settings and starts the preview again (message 2).
     */
    void restartPreview() {
        if (released) {
            return;
        }
        cameraManager.stopPreview();
        cancelFocus();
        module.onParametersChanged(parameters);
        refreshPreview();
    }

    void setCameraState(int state) {
        focusState = state;
    }

    /**
     * 0 (message 4) returns the screen and the capture to their start state.
     */
    void setState(int state) {
        if (state == 0) {
            framePaths.clear();
            pictureIndex = -1;
            module.resetTargets();
            resetFocus();
        }
    }

    /**
     * Takes the picture of the selected target; false when the camera is closed or busy.
     */
    private boolean capture() {
        if (cameraDevice == null || focusState == SNAPSHOT_IN_PROGRESS) {
            return false;
        }
        // A retaken target replaces the frames of the targets undone since.
        int target = module.trailLayer.getSelected().size() - 1;
        while (framePaths.size() > Math.max(target, 0)) {
            framePaths.remove(framePaths.size() - 1);
        }
        setCameraState(SNAPSHOT_IN_PROGRESS);
        captureStartTime = System.currentTimeMillis();
        postViewTime = 0L;
        pendingSave = true;
        pictureIndex = target;
        nameQueue.add(captureStartTime);
        module.setShutterEnabled(false);
        cameraManager.takePicture(cameraDevice, new PanoramaShutterCallback(this, true), new PanoramaRawCallback(this),
                new PanoramaPostViewCallback(this), new PanoramaJpegCallback(this, location));
        return true;
    }

    /**
     * After the shutter: the flash shows on the screen.
     */
    void updateUi() {
        module.hideFlashOverlay();
    }

    void savePlainJpeg(byte[] jpeg) {
        CameraUtil.writeFile(debugOutput, jpeg);
    }

    /**
     * Hands the frames, their places on the trail and their groups to the processing service.
     */
    private void stop() {
        if (pendingSave || framePaths.size() < 2) {
            return;
        }
        ProcessingRequest request = new ProcessingRequest();
        request.requestType = mode;
        request.paths = new ArrayList<String>(framePaths.subList(0, module.trailLayer.getSelected().size()));
        request.offsets = module.getTargetAzAlt();
        request.sizes = module.getGroupIndices();
        request.dateTaken = System.currentTimeMillis();
        request.title = CameraUtil.createJpegName(request.dateTaken);
        request.directory = ImageSaver.getDirectory();
        request.option = Integer.parseInt(preferences.getString("pref_max_pano_resolution_key", "8"));
        request.autoCrop = true;
        request.orientation = jpegOrientation;
        lastResultPath = request.directory + "/" + request.title + ".jpg";
        activity.getProcessor().runSaveTask(request);
        handler.sendEmptyMessage(4);
    }

    /**
     * Locked once the autofocus has ended, and for as long as a capture has frames.
     */
    @Override
    public boolean isFocusLocked() {
        return focusManager != null && (focusManager.isFocusCompleted() || !framePaths.isEmpty());
    }

    /**
     * Focus starts once the preview has its size.
     */
    @Override
    public void setPreviewSize(int width, int height) {
        if (focusManager != null) {
            focusManager.setPreviewSize(width, height);
            if (focusState == IDLE && !isFocusLocked()) {
                focusManager.onFocusStart();
            }
        }
    }

    @Override
    public void showFocusAt(View view, int x, int y) {
        if (focusManager != null && framePaths.isEmpty()) {
            focusManager.startFocusAt(x, y);
        }
    }

    /**
     * A target is selected: its picture is taken once focus allows.
     */
    @Override
    public void startFocus() {
        focusManager.onShutterPressed();
    }

    @Override
    public void clearFocus() {
        focusManager.resetTouchFocus();
    }

    @Override
    public int getFocusState() {
        return focusState;
    }

    /**
     * The display flipped: the screen and the frames take the new rotation.
     */
    @Override
    public void onDisplayFlipped() {
        readDisplayRotation();
    }

    private void readDisplayRotation() {
        displayRotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
        module.updateOrientation();
    }

    /**
     * Focus starts again from the centre, to be locked anew.
     */
    @Override
    public void resetFocus() {
        if (focusManager != null) {
            focusManager.resetFocus();
            focusManager.onFocusStart();
        }
    }

    @Override
    public void hideFocus() {
        focusManager.onPreviewStopped();
    }

    @Override
    public void onPreviewReady() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onPreviewDestroyed() {
        handler.sendEmptyMessage(8);
    }

    /**
     * A press focuses again when focus is not locked.
     */
    @Override
    public void onShutterButtonFocus(boolean pressed) {
        if (pressed && focusManager != null) {
            focusManager.onFocusStart();
        }
    }

    /**
     * Before the first frame the shutter takes the target where the phone points; after it, the
     * only button left is stop.
     */
    @Override
    public void onShutterButtonClick() {
        if (!module.isSelectionEmpty()) {
            stop();
        } else if (module.isInstructionsPending()) {
            module.selectCurrentTarget();
            startFocus();
        }
    }

    // FocusHost: what the focus manager asks of the camera.

    @Override
    public void autoFocus() {
        autoFocusStartTime = System.currentTimeMillis();
        setCameraState(FOCUSING);
        cameraManager.autoFocus(new PanoramaAutoFocusListener(this));
    }

    @Override
    public void cancelAutoFocus() {
        if (cameraDevice != null) {
            cameraManager.cancelFocus();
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
            cameraManager.applyFocus(parameters, focusManager);
        }
    }

    // CameraModule

    @Override
    public void onCaptureCancelled() {
        handler.sendEmptyMessage(4);
    }

    @Override
    public void closeMenu() {
        module.closeSettingsPopup();
    }

    @Override
    public void onPopupDismissed(boolean topPopupOnly) {
        if (module.menuController != null) {
            module.menuController.showSettingPopup(topPopupOnly);
        }
    }

    /**
     * The processed panorama becomes the thumbnail.
     */
    @Override
    public void onProcessingFinished(Uri uri, boolean hasError) {
        if (!hasError && lastResultPath != null && new File(lastResultPath).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            module.updateThumbnail(BitmapFactory.decodeFile(lastResultPath, options));
        }
    }

    // SettingsListener: the panorama menu's changes.

    @Override
    public void onSettingsChanged() {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onCameraPickerClicked(int id) {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            closePreview();
            cameraId = id >= 0 ? id : (cameraId + 1) % count;
            handler.sendEmptyMessage(6);
        }
    }
}
