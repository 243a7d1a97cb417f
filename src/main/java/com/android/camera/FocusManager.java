/*
 * Tracks the autofocus cycle for touch focus and shutter presses, and turns it into calls on a
 * camera host and a focus-indicator UI. startFocusAt maps touch points through an inverted preview
 * matrix into single focus and metering areas, which callers read back through the getters.
 * resolveFocusMode picks the mode to apply. Host events and onShutterPressed move focusState
 * between UNLOCKED, LOCKING, LOCKED, SUCCESS and UNLOCKING, and a shutter press during LOCKING
 * defers capture until the focus result arrives. startFocusAt, onShutterPressed, onFocusStart and
 * onFocusMoving do nothing until setPreviewSize supplies a nonzero size.
 */
package com.android.camera;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.camera.util.CameraUtil;

import java.util.ArrayList;
import java.util.List;

public class FocusManager {
    /**
     * Message code shared with FocusHandler. When delivered, it triggers cancelAutoFocus, which
     * restores the centred idle focus area.
     */
    static final int RESET_TOUCH_FOCUS = 0;
    private static final String CAM_FOCUS_MANAGER_TAG = "CAM_FocusManager";
    /**
     * Delay in milliseconds before a finished touch focus is reset.
     */
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;

    /**
     * Current step of the autofocus cycle; only the five FOCUS_INTERNAL_STATE values below are
     * ever stored.
     */
    private int focusState = FOCUS_INTERNAL_STATE_UNLOCKED;

    /**
     * True when no touch focus is active; startFocusAt clears it and resetTouchFocus sets it
     * again. While it is false and focus areas are supported, resolveFocusMode forces "auto".
     */
    private boolean focusIdle;

    /**
     * Remembers the last setFocusLocked value, so a repeated lock request does not restart the
     * indicator.
     */
    private boolean focusLocked;

    /**
     * Delivers the delayed RESET_TOUCH_FOCUS message on the looper given to the constructor.
     */
    private Handler handler;

    /**
     * Single-entry Camera.Area lists built lazily and updated in place, so a list already handed
     * out by a getter changes with later taps.
     */
    private List meteringAreas;
    private List focusAreas;
    private String[] supportedFocusModes;
    private Camera.Parameters cameraParameters;
    FocusHost callback;

    private boolean focusSupported;
    private boolean meteringSupported;
    private boolean continuousSupported;

    /**
     * Set by startContinuousFocus and cleared by stopContinuousFocus, each alongside a host
     * cancelFocus call; setContinuousPaused changes it without any host call.
     */
    private boolean continuousPaused;

    /**
     * Inverse of the matrix built by CameraUtil.prepareMatrix; it maps preview-pixel tap squares
     * into the coordinates stored in the areas.
     */
    private Matrix previewMatrix;
    private int displayOrientation;
    private boolean mirror;
    private int previewWidth;
    private int previewHeight;
    /**
     * When non-null, resolveFocusMode returns it before applying any other rule.
     */
    private String overrideFocusMode;
    /**
     * Last mode chosen by resolveFocusMode; updateFocusUi reads it to treat "continuous-picture"
     * specially.
     */
    private String focusMode;
    /**
     * Becomes true the first time updateMatrix sees a nonzero preview size, and is never cleared
     * here.
     */
    private boolean initialized;
    private CameraPreferences preferences;

    private FocusCallback focusCallback;

    /**
     * These values are only compared for equality, so their numeric order carries no meaning.
     */
    private static final int FOCUS_INTERNAL_STATE_UNLOCKED = 0;
    private static final int FOCUS_INTERNAL_STATE_LOCKING = 1;
    private static final int FOCUS_INTERNAL_STATE_LOCKED = 2;
    private static final int FOCUS_INTERNAL_STATE_UNLOCKING = 4;
    private static final int FOCUS_INTERNAL_STATE_SUCCESS = 3;

    public FocusManager(CameraPreferences preferences,
                        String[] supportedFocusModes,
                        Camera.Parameters cameraParameters,
                        FocusHost callback,
                        boolean mirror,
                        Looper looper,
                        CameraUi focusCallback) {
        handler = new FocusHandler(this, looper);
        previewMatrix = new Matrix();
        this.preferences = preferences;
        this.supportedFocusModes = supportedFocusModes;
        setParameters(cameraParameters);
        this.callback = callback;
        // setMirror runs updateMatrix, but the preview size is still zero at this point. The
        // matrix stays unbuilt and initialized stays false until setPreviewSize is called.
        setMirror(mirror);
        focusIdle = true;
        this.focusCallback = focusCallback;
    }

    public void setParameters(Camera.Parameters cameraParameters) {
        // A null argument keeps the previous parameters and support flags; a null passed to the
        // constructor leaves all three flags false.
        if(cameraParameters != null) {
            this.cameraParameters = cameraParameters;
            this.focusSupported = CameraUtil.isFocusAreaSupported(cameraParameters);
            this.meteringSupported = CameraUtil.isMeteringAreaSupported(cameraParameters);
            this.continuousSupported = CameraUtil.isAutoExposureLockSupported(this.cameraParameters) || CameraUtil.isAutoWhiteBalanceLockSupported(this.cameraParameters);
        }
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        // Rebuilds the matrix only when the size actually changes.
        if (this.previewWidth != previewWidth || this.previewHeight != previewHeight) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            updateMatrix();
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        updateMatrix();
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        updateMatrix();
    }

    private void updateMatrix() {
        // Skipped until both dimensions are nonzero; the first successful pass is what sets
        // initialized.
        if(this.previewWidth != 0 && this.previewHeight != 0) {
            Matrix matrix = new Matrix();
            CameraUtil.prepareMatrix(matrix, this.mirror, this.displayOrientation, this.previewWidth, this.previewHeight);
            // TODO should we check invert results here?
            matrix.invert(this.previewMatrix);
            this.initialized = true;
        }
    }

    private void startContinuousFocus() {
        // Acts only on the first request after a stop, so the host cancelFocus call is not
        // repeated.
        if(continuousSupported && !continuousPaused) {
            continuousPaused = true;
            callback.cancelFocus();
        }
    }

    private void stopContinuousFocus() {
        // Left alone while a shutter press waits in LOCKED, so that pending capture is not
        // disturbed.
        if(continuousSupported && continuousPaused && focusState != FOCUS_INTERNAL_STATE_LOCKED) {
            continuousPaused = false;
            callback.cancelFocus();
        }
    }

    public void onFocusStart() {
        if(initialized) {
            boolean started = false;
            // In an auto-capable mode a new autofocus starts unless a result (success or failure)
            // is already held; otherwise continuous focus is started instead.
            if ((isAutoFocusMode() && focusState != FOCUS_INTERNAL_STATE_SUCCESS) && focusState != FOCUS_INTERNAL_STATE_UNLOCKING) {
                startAutoFocus();
                started = true;
            }

            if (!started)
                startContinuousFocus();
        }
    }

    public void onFocusMoving() {
        if(initialized) {
            // A running or finished autofocus is dropped when focus starts moving. LOCKED is
            // excluded, so a waiting shutter press still receives its result.
            if (isAutoFocusMode() && (focusState == FOCUS_INTERNAL_STATE_LOCKING || focusState == FOCUS_INTERNAL_STATE_SUCCESS || focusState == FOCUS_INTERNAL_STATE_UNLOCKING))
                cancelAutoFocus();

            stopContinuousFocus();
        }
    }

    public void onShutterPressed() {
        if(initialized) {
            // In LOCKING the press only moves the state to LOCKED, and onAutoFocusComplete takes
            // the picture later. In UNLOCKED it captures at once, and in LOCKED a repeated press
            // does nothing. Outside auto-capable modes, or once a result is held, it captures
            // immediately.
            if(isAutoFocusMode() && focusState != FOCUS_INTERNAL_STATE_SUCCESS && focusState != FOCUS_INTERNAL_STATE_UNLOCKING) {
                if(focusState == FOCUS_INTERNAL_STATE_LOCKING)
                    focusState = FOCUS_INTERNAL_STATE_LOCKED;
                else if (focusState == FOCUS_INTERNAL_STATE_UNLOCKED)
                    capture();
            } else {
                capture();
            }
        }
    }

    public void onAutoFocusComplete(boolean success, boolean restart) {
        // LOCKED means the shutter is waiting on this result. After the UI update, capture
        // may return the state to UNLOCKED.
        if(focusState == FOCUS_INTERNAL_STATE_LOCKED) {
            // A failed focus still goes on to capture; only the held state and the indicator
            // differ.
            if(success) {
                focusState = FOCUS_INTERNAL_STATE_SUCCESS;
            } else {
                focusState = FOCUS_INTERNAL_STATE_UNLOCKING;
            }

            updateFocusUi();
            capture();
        } else if(focusState == FOCUS_INTERNAL_STATE_LOCKING) {
            if(success)
                focusState = FOCUS_INTERNAL_STATE_SUCCESS;
            else
                focusState = FOCUS_INTERNAL_STATE_UNLOCKING;

            updateFocusUi();

            // An idle, centred autofocus schedules no reset.
            if(!focusIdle) {
                // a touch focus falls back to the idle state after a delay
                handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
            }

            // When restart is true, startContinuousFocus runs, which acts only if continuous focus
            // is supported and not already paused.
            if(restart)
                startContinuousFocus();

        } else if(focusState == FOCUS_INTERNAL_STATE_UNLOCKED) {
            /* nothing to do */
        }
    }

    public void setFocusLocked(boolean locked) {
        // Ignored while any autofocus is running or holding a result. Unlocking reports success
        // with the ring shown on every call, even when already unlocked.
        if(initialized && focusState == FOCUS_INTERNAL_STATE_UNLOCKED) {
            if (locked && !focusLocked)
                focusCallback.onFocusStarted();
            else if(!locked)
                focusCallback.onFocusSucceeded(true);

            focusLocked = locked;
        }
    }

    /**
     * Places the single focus area around the given point.
     * @param x
     * @param y
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addFocusArea(int x, int y) {
        // Created on first use with one area of weight 1; later calls only rewrite its Rect.
        if(focusAreas == null) {
            focusAreas = new ArrayList();
            focusAreas.add(new Camera.Area(new Rect(), 1));
        }

        calculateTapArea(x, y, 1f, ((Camera.Area) focusAreas.get(0)).rect);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void addMeteringArea(int x, int y) {
        if(meteringAreas == null) {
            meteringAreas = new ArrayList();
            meteringAreas.add(new Camera.Area(new Rect(), 1));
        }

        // Metering uses a square 1.5 times larger than the focus square; for a 1600x1200 preview
        // that is 300 px against 200 px.
        calculateTapArea(x, y, 1.5f, ((Camera.Area) meteringAreas.get(0)).rect);
    }

    private void clearMeteringAreas() {
        // Dropping the list makes getMeteringAreas return null, unlike the focus area, which is
        // re-centred instead.
        meteringAreas = null;
    }

    // start a touch focus
    public void startFocusAt(int x, int y) {
        // Taps are ignored while a shutter press waits in LOCKED.
        if(initialized && focusState != FOCUS_INTERNAL_STATE_LOCKED) {
            // Only a running or finished touch focus is cancelled here; an idle autofocus is not
            // cancelled before the new one starts.
            if(!focusIdle && (focusState == FOCUS_INTERNAL_STATE_LOCKING || focusState == FOCUS_INTERNAL_STATE_SUCCESS || focusState == FOCUS_INTERNAL_STATE_UNLOCKING))
                cancelAutoFocus();

            if(this.previewWidth != 0 && this.previewHeight != 0) {
                focusIdle = false;
                if(focusSupported)
                    addFocusArea(x, y);

                if(meteringSupported)
                    addMeteringArea(x, y);

                focusCallback.setFocusPosition(x, y);

                callback.cancelFocus();

                if(focusSupported)
                    startAutoFocus();
                else {
                    // Without focus-area support only metering moves. The indicator is updated and
                    // the reset rescheduled, and removeMessages keeps a single reset pending.
                    updateFocusUi();
                    handler.removeMessages(RESET_TOUCH_FOCUS);
                    handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
                }
            }
        }
    }

    public void onPreviewStopped() {
        // Only the state is cleared; the areas, the indicator and any pending reset are left as
        // they are.
        focusState = FOCUS_INTERNAL_STATE_UNLOCKED;
    }

    public void resetFocus() {
        focusState = FOCUS_INTERNAL_STATE_UNLOCKED;
        // resetTouchFocus marks focus idle before the redraw, so updateFocusUi sees UNLOCKED with
        // focusIdle and clears the indicator.
        resetTouchFocus();
        updateFocusUi();
    }

    public void onPause() {
        resetFocus();
    }

    private void startAutoFocus() {
        Log.v(CAM_FOCUS_MANAGER_TAG, "Start autofocus.");
        // The state becomes LOCKING after the host request, and any pending reset is removed so it
        // cannot cancel this new focus.
        callback.autoFocus();
        focusState = FOCUS_INTERNAL_STATE_LOCKING;
        updateFocusUi();
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Package-visible so that FocusHandler can call it for the delayed reset. It restores the
     * centred idle area, cancels on the host and returns the state to UNLOCKED.
     */
    final void cancelAutoFocus() {
        Log.v(CAM_FOCUS_MANAGER_TAG, "Cancel autofocus.");
        resetTouchFocus();
        callback.cancelAutoFocus();
        focusState = FOCUS_INTERNAL_STATE_UNLOCKED;

        updateFocusUi();
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    /**
     * Returns to the unlocked state when the host reports it.
     */
    private void capture() {
        // If the host reports false, the state and any pending reset are left untouched.
        if(callback.takePicture()) {
            focusState = FOCUS_INTERNAL_STATE_UNLOCKED;
            handler.removeMessages(RESET_TOUCH_FOCUS);
        }
    }

    public String getFocusMode() {
        // Resolves the mode afresh on each call, honouring the stored preference, and stores the
        // result in focusMode as a side effect.
        return resolveFocusMode(false);
    }

    /**
     * Example: no override, touch focus idle, no stored preference, supportedFocusModes
     * {"continuous-picture", "auto"} and a camera listing only "auto". The loop skips the first
     * entry and returns "auto".
     */
    public String resolveFocusMode(boolean ignorePreference) {
        List<String> supportedFocus = null;
        String currentFocusMode = null;
        if(overrideFocusMode != null)
            return overrideFocusMode;

        if(cameraParameters == null)
            return "auto";

        supportedFocus = cameraParameters.getSupportedFocusModes();

        if(focusSupported && !focusIdle)
            focusMode = "auto";
        else {
            currentFocusMode = null;
            if(!ignorePreference)
                currentFocusMode = preferences.getString("pref_camera_focusmode_key", null);

            // With no preference, the first entry of supportedFocusModes that the camera also
            // lists wins. If none matches, currentFocusMode stays null and the fallback below
            // applies.
            if(currentFocusMode == null)
                for(int i = 0; i < supportedFocusModes.length; i++) {
                    String item = supportedFocusModes[i];
                    if(CameraUtil.isSupported(item, supportedFocus)) {
                        currentFocusMode = item;
                        break;
                    }
                }

            focusMode = currentFocusMode;
        }
        // Final fallback is "auto" if the camera lists it, otherwise the camera's current focus
        // mode.
        if(!CameraUtil.isSupported(focusMode, supportedFocus)) {
            if(CameraUtil.isSupported("auto", cameraParameters.getSupportedFocusModes()))
                focusMode = "auto";
            else
                focusMode = cameraParameters.getFocusMode();
        }

        return focusMode;
    }

    public List getFocusAreas() {
        return focusAreas;
    }

    public List getMeteringAreas() {
        return meteringAreas;
    }

    public void updateFocusUi() {
        if(initialized) {
            if(focusState == FOCUS_INTERNAL_STATE_UNLOCKED) {
                // In UNLOCKED, an idle state clears the indicator, while a touch point with no
                // running focus is still shown as started.
                if (focusIdle)
                    focusCallback.clearFocus();
                else
                    focusCallback.onFocusStarted();
            } else if(focusState == FOCUS_INTERNAL_STATE_LOCKING || focusState == FOCUS_INTERNAL_STATE_LOCKED)
                focusCallback.onFocusStarted();
            else if("continuous-picture".equals(focusMode)) {
                // This check comes before SUCCESS and UNLOCKING, so in this mode a failed focus is
                // still drawn as success without the ring.
                focusCallback.onFocusSucceeded(false);
            } else if(focusState == FOCUS_INTERNAL_STATE_SUCCESS)
                focusCallback.onFocusSucceeded(false);
            else if(focusState == FOCUS_INTERNAL_STATE_UNLOCKING)
                focusCallback.onFocusLock(false);
        }
    }

    public void resetTouchFocus() {
        if(initialized) {
            focusCallback.clearFocus();

            // Re-centres the focus area; for example, a 1600x1200 preview gives the point (800,
            // 600).
            if(focusSupported)
                addFocusArea(previewWidth / 2, previewHeight / 2);

            if(meteringSupported)
                clearMeteringAreas();

            focusIdle = true;
        }
    }

    public boolean isFocusCompleted() {
        // True once an autofocus has reported either success or failure, until the state is reset.
        return focusState == FOCUS_INTERNAL_STATE_SUCCESS || focusState == FOCUS_INTERNAL_STATE_UNLOCKING;

    }

    public void removeFocusMessages() {
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    public void setFocusModeOverride(String focusMode) {
        overrideFocusMode = focusMode;
    }

    public void setContinuousPaused(boolean paused) {
        continuousPaused = paused;
    }

    public boolean isContinuousPaused() {
        return continuousPaused;
    }

    private int getFocusAreaSize() {
        // Example: 1600x1200 gives 200 px; integer division truncates, so 1000x750 gives 125.
        return Math.max(previewWidth, previewHeight) / 8;
    }

    private boolean isAutoFocusMode() {
        // Any mode other than the three fixed ones counts as auto-capable, continuous modes
        // included.
        String currentFocusMode = getFocusMode();

        return !(currentFocusMode.equals("infinity") ||
                 currentFocusMode.equals("fixed") ||
                 currentFocusMode.equals("edof"));
    }

    private void calculateTapArea(int x, int y, float factor, Rect rect) {
        // Example for a 1600x1200 preview with factor 1: size is 200, and a tap at (50, 700) gives
        // left -50 and top 600 before CameraUtil.clamp. The bounds are 0 to 1400 horizontally and
        // 0 to 1000 vertically. The square is then mapped through previewMatrix and written into
        // rect.
        int size = (int)((float)getFocusAreaSize() * factor);
        int left = CameraUtil.clamp(x - size/2, 0, this.previewWidth - size);
        int top = CameraUtil.clamp(y - size/2, 0, this.previewHeight - size);
        RectF rectF = new RectF((float)left, (float)top, (float)(left + size), (float)(top + size));
        this.previewMatrix.mapRect(rectF);
        CameraUtil.rectFToRect(rectF, rect);
    }
}
