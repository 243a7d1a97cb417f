/*
 * Runs the photo sphere capture screen: it inflates its layout into rootView, wires buttons to the
 * PanoramaController and builds a GL sky view whose layer manager holds a graticule, an image
 * layer and trailLayer. Orientation updates arrive in a(f, f1, f2, f3), which either shows a
 * rotate hint or matches the aim against trailLayer's available targets and selects them.
 * undoLastTarget and resetState then act on that selection. updatePreviewTransform scales the
 * camera preview from the view size, the aspect ratio and the field of view given to
 * setFieldOfView. setupMenu must run before openMenu, and initReviewControls before
 * updateThumbnail.
 */
package com.android.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.camera.ui.CameraControls;
import com.android.camera.ui.CameraRootView;
import com.android.camera.ui.DisplayChangeListener;
import com.android.camera.ui.ModuleSwitcher;
import com.android.camera.ui.PopupView;
import com.android.camera.ui.RenderOverlay;
import com.android.camera.ui.ReticleIndicatorView;
import com.android.camera.util.CameraUtil;
import com.google.android.stardroid.imagery.ImageSource;
import com.neaststudios.procapture.full.R;

import java.util.ArrayList;

public class PhotoSphereModule
    implements TextureView.SurfaceTextureListener, CameraUi, FocusCallback, SingleTapListener, DisplayChangeListener, com.google.android.stardroid.d.an
{

    /**
     * Mode 3 is the only one without a shutter button. Modes 1 and 2 set the switcher to index 2
     * and 3, and any other mode to 4. rootView is cast to ViewGroup for the inflate, and every
     * view lookup comes after that inflate.
     */
    public PhotoSphereModule(CameraActivity cameraactivity, PanoramaController panoramacontroller, View view, int i)
    {
        boolean flag = true;
        viewWidth = 0;
        viewHeight = 0;
        transform = null;
        // A 4:3 default that setFieldOfView replaces.
        aspectRatio = 1.3333334F;
        // While either field of view is zero, updatePreviewTransform divides by a fixed 2 instead
        // of a field-of-view ratio.
        fovWidth = 0.0F;
        fovHeight = 0.0F;
        stretchToFill = false;
        rotation = 0;
        layoutChangeListener = new PreviewLayoutListener(this);
        activity = cameraactivity;
        focusOverlay = panoramacontroller;
        rootView = view;
        mode = i;
        if (i == 3)
        {
            flag = false;
        }
        hasShutterButton = flag;
        activity.getLayoutInflater().inflate(R.layout.photosphere_module, (ViewGroup)rootView, true);
        renderOverlay = (RenderOverlay)rootView.findViewById(R.id.render_overlay);
        flashOverlay = rootView.findViewById(R.id.flash_overlay);
        reticleIndicator = (ReticleIndicatorView)rootView.findViewById(R.id.reticle_indicator);
        rotateCcwButton = (ImageView)rootView.findViewById(R.id.pano_rotate_ccw);
        rotateCwButton = (ImageView)rootView.findViewById(R.id.pano_rotate_cw);
        labelView = (TextView)rootView.findViewById(R.id.photosphere_label);
        previewTexture = (TextureView)rootView.findViewById(R.id.preview_content);
        previewTexture.setSurfaceTextureListener(this);
        previewTexture.addOnLayoutChangeListener(layoutChangeListener);
        initIndicators();
        shutterButton = (ShutterButton)rootView.findViewById(R.id.shutter_button);
        stopButton = (ShutterButton)rootView.findViewById(R.id.shutter_button_stop);
        moduleSwitcher = (ModuleSwitcher)rootView.findViewById(R.id.camera_switcher);
        if (mode == 1)
            moduleSwitcher.setCurrentIndex(2);
        else
        if (mode == 2)
            moduleSwitcher.setCurrentIndex(3);
        else
            moduleSwitcher.setCurrentIndex(4);
        moduleSwitcher.setSwitchListener(activity);
        menuButton = rootView.findViewById(R.id.menu);
        cameraControls = (CameraControls)rootView.findViewById(R.id.camera_controls);
        animator = new AnimationManager();
        // Must exist before initSkyView, which passes imageSource into the sky scene, the image
        // layer and skySource.
        imageSource = new com.google.android.stardroid.b.d(130F);
        initSkyView();
        // Sensors are enabled as soon as the module is built, before any resume.
        setSensorsEnabled(true);
    }

    private void initSkyView()
    {
        skyView = (GLSurfaceView)rootView.findViewById(R.id.skyrenderer_view);
        // Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
        skyView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        com.google.android.stardroid.d.as renderer = new com.google.android.stardroid.d.as(activity.getResources());
        skyView.setRenderer(renderer);
        scene = new com.google.android.stardroid.d.n(renderer, skyView);
        scene.a(new com.google.android.stardroid.d.am(imageSource, scene, this));
        // The first getLayerManager call also creates trailLayer, which most methods here depend
        // on.
        layerManager = getLayerManager(activity.getResources());
        layerManager.setScene(scene);
        skySource = com.google.android.stardroid.b.h.a(activity);
        skySource.a(imageSource);
    }

    /**
     * These helpers post to the UI thread only when the checked button's visibility differs from
     * the target value. This avoids a post on every sensor update.
     */
    private void hideCwHint()
    {
        if (rotateCwButton.getVisibility() != View.INVISIBLE)
            activity.runOnUiThread(new HideCwHintRunnable(this));
    }

    private void hideCcwHint()
    {
        if (rotateCcwButton.getVisibility() != View.INVISIBLE)
            activity.runOnUiThread(new HideCcwHintRunnable(this));
    }

    private void showCwHint()
    {
        if (rotateCwButton.getVisibility() != View.VISIBLE)
            activity.runOnUiThread(new ShowCwHintRunnable(this));
    }

    private void showCcwHint()
    {
        if (rotateCcwButton.getVisibility() != View.VISIBLE)
            activity.runOnUiThread(new ShowCcwHintRunnable(this));
    }

    /**
     * Matches (f, f1, f2) against the entries of trailLayer.getAvailable(). The first match while
     * trailLayer.getSelected() is empty starts a 500 ms hold. Later matches select immediately and lock
     * selection.
     */
    private void updateTargets(float f, float f1, float f2)
    {
        ArrayList arraylist = trailLayer.getAvailable();
        int i = 0;
        while (i < arraylist.size())
        {
            com.google.android.stardroid.source.PointSource source = (com.google.android.stardroid.source.PointSource)arraylist.get(i);
            // Each axis must be within 0.01; e.g. an aim x of 0.505 against a target at 0.5
            // matches, while 0.52 does not.
            if (!(Math.abs(f - source.getPosition().x) <= 0.01F) || !(Math.abs(f1 - source.getPosition().y) <= 0.01F) || !(Math.abs(f2 - source.getPosition().z) <= 0.01F))
            {
                i++;
                continue;
            }
            // The first target has to be held for 500 ms before it is selected.
            if (trailLayer.getSelected().size() == 0 && !pendingTarget)
            {
                pendingSince = System.currentTimeMillis();
                pendingTarget = true;
            } else
            if (!pendingTarget || System.currentTimeMillis() - pendingSince >= 500L)
            {
                pendingTarget = false;
                // selectionLocked makes a() and undoLastTarget do nothing until resetState clears
                // it.
                selectionLocked = true;
                trailLayer.selectSource(source);
                int size = trailLayer.getSelected().size();
                // The count is read here and handed to the UI-thread runnable by value.
                activity.runOnUiThread(new TargetSelectedRunnable(this, size));
            }
            // Only the first matching target counts per update.
            return;
        }
        // No target matched, so any running hold is dropped and the next match restarts the 500 ms
        // wait.
        pendingTarget = false;
    }

    /**
     * Acts only with focus locked, trailLayer.getAvailable() non-empty and selection not locked.
     */
    @Override
    public void a(float f, float f1, float f2, float f3)
    {
        if (focusOverlay.isFocusLocked() && !trailLayer.getAvailable().isEmpty() && !selectionLocked)
        {
            // E.g. f3 = -88 gives 88, which is within 4 of 90, so targets are matched; f3 = 45
            // falls outside every band and shows a rotate hint.
            float abs = Math.abs(f3);
            // Targets are only matched while the roll is near 0, 90 or 180 degrees.
            if (!(abs <= 4F) && !(Math.abs(abs - 90F) <= 4F) && !(Math.abs(abs - 180F) <= 4F))
            {
                // Leaving alignment cancels any hold in progress.
                pendingTarget = false;
                // instructionsPending is set only while aligned, so turning away clears it again.
                if (hasShutterButton && trailLayer.getSelected().size() == 0)
                    instructionsPending = false;
                // Which rotate hint shows depends on the display rotation (0 to 3 from
                // updateOrientation) and the sign or range of f3.
                if (rotation == 0 && f3 > 0.0F || rotation == 1 && f3 > -90F || rotation == 2 && f3 < 0.0F || rotation == 3 && f3 > 90F)
                {
                    hideCwHint();
                    showCcwHint();
                } else
                {
                    hideCcwHint();
                    showCwHint();
                }
            } else
            {
                hideCwHint();
                hideCcwHint();
                // With a shutter button and nothing in trailLayer.getSelected(), alignment only raises
                // instructionsPending, and no matching is done.
                if (hasShutterButton && trailLayer.getSelected().size() == 0)
                    instructionsPending = true;
                else
                    updateTargets(f, f1, f2);
            }
            // Runs on every accepted update, aligned or not, so the trail start follows the aim.
            trailLayer.moveStartPoint(f, f1, f2);
        }
    }

    /**
     * Builds the layer manager and trailLayer on the first call only. The method is synchronized
     * so two first calls cannot create two managers. Later calls return the same manager and
     * ignore the resources argument. trailLayer gets 0.4 and the module mode as given.
     */
    public synchronized com.google.android.stardroid.layers.LayerManager getLayerManager(Resources resources)
    {
        if (layerManager == null)
        {
            layerManager = new com.google.android.stardroid.layers.LayerManager();
            layerManager.addLayer(new com.google.android.stardroid.layers.GraticuleLayer(resources, 24, 19));
            layerManager.addLayer(new com.google.android.stardroid.layers.ImageLayer(imageSource, resources));
            trailLayer = new com.google.android.stardroid.layers.TrailLayer(resources, 0.4F, mode);
            layerManager.addLayer(trailLayer);
            layerManager.rebuildAll();
        }
        return layerManager;
    }

    /**
     * Resets trailLayer, then the module's own hold, lock and controls through resetState.
     */
    public void resetTargets()
    {
        trailLayer.reset();
        resetState();
    }

    public int[] getGroupIndices()
    {
        return trailLayer.getGroupIndices();
    }

    public float[] getTargetAzAlt()
    {
        return trailLayer.getVertices();
    }

    private void setSensorsEnabled(boolean flag)
    {
        skySource.a(flag);
    }

    /**
     * Sizes the preview for a picture of aspectRatio in an i by j view, divides the size by a
     * field-of-view factor and scales about the view centre. previewWidth and previewHeight keep
     * the result, and sizeChangeListener hears only of changes.
     */
    final void updatePreviewTransform(int i, int j)
    {
        transform = previewTexture.getTransform(transform);
        float width;
        float height;
        if (i > j)
        {
            // Landscape: start from whichever of the view size and the ratio-derived size is
            // larger, then fit unless stretching. E.g. 1600x900 at 4:3 gives 1600x1200 first; 1.33
            // is not above 1.78, so height becomes 900 and width 1200.
            width = Math.max(i, (int)((float)j * aspectRatio));
            height = Math.max(j, (int)((float)i / aspectRatio));
            if (!stretchToFill)
            {
                if (width / height > (float)i / j)
                {
                    width = i;
                    height = i / aspectRatio;
                } else
                {
                    height = j;
                    width = j * aspectRatio;
                }
            }
        } else
        {
            // Portrait applies the ratio to height instead; e.g. 900x1600 at 4:3 gives 1200x1600
            // first, then width 900 and height 1200.
            width = Math.max(i, (int)((float)j / aspectRatio));
            height = Math.max(j, (int)((float)i * aspectRatio));
            if (!stretchToFill)
            {
                if (height / width > (float)j / i)
                {
                    height = j;
                    width = j / aspectRatio;
                } else
                {
                    width = i;
                    height = i * aspectRatio;
                }
            }
        }
        boolean flag;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            flag = true;
        else
            flag = false;
        float f1;
        // Compares the sky view's 110 or 130 value with the camera's field of view; e.g. landscape
        // with fovHeight 55 gives 2, which halves the preview.
        if (fovWidth != 0.0F && fovHeight != 0.0F)
        {
            if (flag)
                f1 = 110F / fovHeight;
            else
                f1 = 130F / fovWidth;
        } else
        {
            f1 = 2.0F;
        }
        float scaledWidth = width / f1;
        float scaledHeight = height / f1;
        // The float comparison is exact, so any change is reported; the listener gets truncated
        // ints.
        if (previewWidth != scaledWidth || previewHeight != scaledHeight)
        {
            previewWidth = scaledWidth;
            previewHeight = scaledHeight;
            if (sizeChangeListener != null)
                sizeChangeListener.onSizeChanged((int)previewWidth, (int)previewHeight);
        }
        // The scale is relative to the view size; e.g. 1200x900 divided by 2 in a 1600x900 view
        // gives 0.375 by 0.5 about (800, 450).
        transform.setScale(scaledWidth / i, scaledHeight / j, (float)i / 2.0F, (float)j / 2.0F);
        previewTexture.setTransform(transform);
    }

    /**
     * f is the aspect ratio, and f1 and f2 are the horizontal and vertical field of view. A change
     * to either recomputes the transform and reports the new size to the controller, but only once
     * viewWidth and viewHeight are both non-zero. trailLayer gets the range only when the field of
     * view changes.
     */
    public void setFieldOfView(float f, float f1, float f2)
    {
        boolean flag;
        flag = false;
        if (fovWidth != f1 || fovHeight != f2)
        {
            fovWidth = f1;
            fovHeight = f2;
            trailLayer.setRange(f1, f2);
            flag = true;
        }
        if (aspectRatio != f)
        {
            aspectRatio = f;
            flag = true;
        }
        if (flag && viewWidth != 0 && viewHeight != 0)
        {
            updatePreviewTransform(viewWidth, viewHeight);
            focusOverlay.setPreviewSize((int)previewWidth, (int)previewHeight);
        }
    }

    /**
     * Stores the texture for getSurfaceTexture and tells the controller. The transform uses the
     * recorded view size, not the i and j given here, and is skipped while that size is zero.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfacetexture, int i, int j)
    {
        Log.v("PANO_UI", "SurfaceTexture ready.");
        surfaceTexture = surfacetexture;
        focusOverlay.onPreviewReady();
        if (viewWidth != 0 && viewHeight != 0)
            updatePreviewTransform(viewWidth, viewHeight);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfacetexture, int i, int j)
    {
    }

    /**
     * Returning true lets the TextureView release the texture; getSurfaceTexture returns null from
     * here on.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfacetexture)
    {
        surfaceTexture = null;
        focusOverlay.onPreviewDestroyed();
        Log.w("PANO_UI", "SurfaceTexture destroyed");
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfacetexture)
    {
    }

    public View getRootView()
    {
        return rootView;
    }

    private void initIndicators()
    {
        indicators = new MenuIndicators(activity, rootView.findViewById(R.id.on_screen_indicators));
    }

    /**
     * The menu controller and gesture handler are created on the first call only, so the listener
     * is taken from that call. Later calls only swap the preference group and reattach the render
     * overlay.
     */
    public void setupMenu(PreferenceGroup preferencegroup, CameraPreferences camerapreferences, Camera.Parameters parameters, SettingsListener menulistener)
    {
        if (menuController == null)
        {
            menuController = new PanoramaMenuController(activity, this, mode);
            menuController.setMenuListener(menulistener);
        }
        menuController.setPreferenceGroup(preferencegroup);
        if (gestureDetector == null)
        {
            gestureDetector = new GestureHandler(activity, this, null, null);
            renderOverlay.setGestures(gestureDetector);
        }
        gestureDetector.setRenderOverlay(renderOverlay);
        renderOverlay.requestLayout();
    }

    /**
     * Decoding is handed to a new ImageDecodeTask with the arguments unchanged.
     */
    public void decodeImage(byte[] jpegData, int rotation, boolean mirror, boolean reversed, int pixelCount)
    {
        (new ImageDecodeTask(this, jpegData, rotation, mirror, reversed, pixelCount)).execute();
    }

    /**
     * thumbnail is assigned only in initReviewControls, which has to run first.
     */
    public void updateThumbnail(Bitmap bitmap)
    {
        thumbnail.setImageBitmap(bitmap);
        animator.animateThumbnail(thumbnail);
    }

    /**
     * Cancels focus only while focusing. Needs menuController, which setupMenu creates.
     */
    final void openMenu()
    {
        if (focusOverlay.getFocusState() == PanoramaModule.FOCUSING)
            focusOverlay.cancelFocus();
        menuController.reopenPopup();
    }

    /**
     * Inflates the review controls into camera_controls and makes the done button a retake button.
     * menuButton is looked up again and gets its click listener only here.
     */
    public void initReviewControls()
    {
        thumbnail = (ImageView)rootView.findViewById(R.id.preview_thumb);
        thumbnail.setOnClickListener(new ControlClickListener(this));
        menuButton = rootView.findViewById(R.id.menu);
        menuButton.setOnClickListener(new OptionClickListener(this));
        ViewGroup viewgroup = (ViewGroup)rootView.findViewById(R.id.camera_controls);
        activity.getLayoutInflater().inflate(R.layout.review_module_control, viewgroup);
        doneButton = (ImageView)rootView.findViewById(R.id.btn_done);
        doneButton.setImageResource(R.drawable.ic_btn_shutter_retake);
        doneButton.setOnClickListener(new ConfirmClickListener(this));
    }

    public void hideControls()
    {
        cameraControls.setVisibility(View.INVISIBLE);
        moduleSwitcher.closePopup();
    }

    public void showControls()
    {
        cameraControls.setVisibility(View.VISIBLE);
    }

    public boolean areControlsVisible()
    {
        return cameraControls.getVisibility() == View.VISIBLE;
    }

    public void hideModuleSwitcher()
    {
        moduleSwitcher.closePopup();
        moduleSwitcher.setVisibility(View.INVISIBLE);
    }

    public void showModuleSwitcher()
    {
        moduleSwitcher.setVisibility(View.VISIBLE);
    }

    /**
     * Only modes with a shutter button wire it, while the stop button is wired in every mode. The
     * method ends with resume, so state is reset and the sky view resumed.
     */
    public void setupCaptureControls()
    {
        if (hasShutterButton)
        {
            shutterButton.setImageResource(R.drawable.btn_shutter_default);
            shutterButton.setOnShutterButtonListener(focusOverlay);
        }
        stopButton.setImageResource(R.drawable.btn_shutter_recording);
        stopButton.setOnShutterButtonListener(focusOverlay);
        resume();
    }

    /**
     * The parameters are not read; any change runs restart.
     */
    public void onParametersChanged(Camera.Parameters parameters)
    {
        restart();
    }

    public void showPhotoSphereInstructions()
    {
        // Kept in dialog so that pause can dismiss it.
        dialog = (new AlertDialog.Builder(activity)).setTitle(R.string.photosphere_instr_title).setMessage(R.string.photosphere_instr_prompt).setPositiveButton(R.string.dialog_ok, new ClearDialogOkListener(this)).setNeutralButton(R.string.pref_camera_help_title, new HelpDialogClickListener(this)).setOnCancelListener(new DialogCancelListener(this)).show();
    }

    public void showMissingCameraDialog()
    {
        dialog = (new AlertDialog.Builder(activity)).setTitle(R.string.back_camera_missing_title).setMessage(R.string.back_camera_missing_prompt).setPositiveButton(R.string.dialog_ok, new ClearDialogClickListener(this)).setOnCancelListener(new ResetDialogCancelListener(this)).show();
    }

    @Override
    public void onFocusSucceeded(boolean flag)
    {
    }

    @Override
    public void onFocusStarted()
    {
    }

    public void hideFlashOverlay()
    {
        animator.hideFlash(flashOverlay);
    }

    /**
     * Ignored until setupMenu creates the gesture handler.
     */
    public void setGesturesEnabled(boolean flag)
    {
        if (gestureDetector != null)
            gestureDetector.setEnabled(flag);
    }

    @Override
    public void onSingleTapUp(View view, int i, int j)
    {
        focusOverlay.showFocusAt(view, i, j);
    }

    public boolean isFocusUnlocked()
    {
        return !focusOverlay.isFocusLocked();
    }

    /**
     * Hiding sets the render overlay and indicators to GONE, but sets the camera controls only to
     * INVISIBLE through hideControls.
     */
    public void setOverlayVisible(boolean flag)
    {
        byte byte0;
        if (flag)
            showControls();
        else
            hideControls();
        if (gestureDetector != null)
            gestureDetector.setEnabled(flag);
        if (renderOverlay != null)
        {
            RenderOverlay renderoverlay = renderOverlay;
            if (flag)
                byte0 = View.VISIBLE;
            else
                byte0 = View.GONE;
            renderoverlay.setVisibility(byte0);
        }
        setIndicatorsVisible(flag);
    }

    public void dismissSettingsPopup(boolean flag)
    {
        if (settingsPopup != null)
            settingsPopup.dismissPopup(flag);
    }

    final void clearSettingsPopup()
    {
        settingsPopup = null;
    }

    /**
     * Only one popup is open at a time: an open one is dismissed before the new window takes its
     * place, and clearSettingsPopup drops the reference.
     */
    public void showSettingsPopup(PopupView popupview)
    {
        hideControls();
        if (settingsPopup != null)
            settingsPopup.dismissPopup(false);
        settingsPopup = new SettingsPopupWindow(this, popupview);
    }

    final void setIndicatorsVisible(boolean flag)
    {
        byte byte0 = View.VISIBLE;
        if (indicators != null)
        {
            MenuIndicators onscreenindicators = indicators;
            int i;
            if (flag)
                i = View.VISIBLE;
            else
                i = View.GONE;
            onscreenindicators.setVisibility(i);
        }
        if (menuButton != null)
        {
            View view = menuButton;
            if (!flag)
                byte0 = View.GONE;
            view.setVisibility(byte0);
        }
    }

    /**
     * Returns true only when a settings popup was open and is now dismissed; the switcher popup is
     * closed either way.
     */
    public boolean closeSettingsPopup()
    {
        moduleSwitcher.closePopup();
        if (settingsPopup != null)
        {
            dismissSettingsPopup(false);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Refused while selection is locked or trailLayer.getSelected() is empty. Removing the last entry resets
     * state and cancels the capture; leaving exactly one hides the stop button. Returns whether
     * anything was removed.
     */
    protected boolean undoLastTarget()
    {
        boolean flag = false;
        if (!selectionLocked)
        {
            int size = trailLayer.getSelected().size();
            if (size != 0)
            {
                trailLayer.undoSelection();
                // E.g. with 2 selected, undo leaves 1 and hides the stop button; with 1 selected,
                // it leaves 0 and cancels the capture.
                int remaining = size - 1;
                if (remaining == 0)
                {
                    resetState();
                    // The current module hears of the cancel after the UI is already reset.
                    activity.getCurrentModule().onCaptureCancelled();
                } else
                if (remaining == 1)
                {
                    stopButton.setVisibility(View.INVISIBLE);
                }
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Restores the idle capture layout: selection unlocked, hold cleared, preview and switcher
     * shown, done button faded, stop button hidden and activity controls enabled. With a shutter
     * button, the button is shown and the label hidden; in mode 3 the shutter is GONE and the
     * label shown.
     */
    protected void resetState()
    {
        selectionLocked = false;
        pendingTarget = false;
        previewTexture.setVisibility(View.VISIBLE);
        showModuleSwitcher();
        CameraUtil.fadeOut(doneButton);
        if (hasShutterButton)
        {
            instructionsPending = false;
            shutterButton.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.INVISIBLE);
        } else
        {
            shutterButton.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
        }
        stopButton.setVisibility(View.INVISIBLE);
        setIndicatorsVisible(true);
        setActivityControlsEnabled(true);
    }

    public void hideStopButton()
    {
        stopButton.setVisibility(View.INVISIBLE);
    }

    public void setDisplayOrientation(int i)
    {
    }

    public boolean isShutterPressed()
    {
        return shutterButton.isPressed();
    }

    public void setShutterEnabled(boolean flag)
    {
        if (shutterButton != null)
            shutterButton.setEnabled(flag);
    }

    public void setActivityControlsEnabled(boolean flag)
    {
        activity.setControlsEnabled(flag);
    }

    public SurfaceTexture getSurfaceTexture()
    {
        return surfaceTexture;
    }

    /**
     * Closes any settings popup and dialog, clears the trail, then pauses the sky renderer. dialog
     * is set to null whether or not it was showing.
     */
    public void pause()
    {
        closeSettingsPopup();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
        trailLayer.clearTrail();
        skySource.b();
        skyView.onPause();
    }

    public void resume()
    {
        resetState();
        skyView.onResume();
        skySource.a();
    }

    public void restart()
    {
        resume();
        trailLayer.requestRefresh();
    }

    /**
     * rootView has to be a CameraRootView for this cast.
     */
    public void setDisplayChangeListener()
    {
        ((CameraRootView)rootView).setDisplayChangeListener(this);
    }

    public void clearDisplayListener()
    {
        ((CameraRootView)rootView).removeDisplayChangeListener();
    }

    @Override
    public void clearFocus()
    {
    }

    @Override
    public void setFocusPosition(int i, int j)
    {
    }

    @Override
    public void onFocusLock(boolean flag)
    {
    }

    /**
     * The controls recheck their flipped layout before the controller is told.
     */
    @Override
    public void onDisplayChanged()
    {
        Log.d("PANO_UI", "Device flip detected.");
        cameraControls.checkLayoutFlip();
        focusOverlay.onDisplayFlipped();
    }

    /**
     * These are the same 110 and 130 values that updatePreviewTransform divides by the camera
     * field of view.
     */
    private float getFovForOrientation()
    {
        float f;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            f = 110F;
        else
            f = 130F;
        return f;
    }

    public void updateOrientation()
    {
        imageSource.setFieldOfView(getFovForOrientation());
        // rotation holds the display's Surface rotation constant, 0 to 3, which a() uses to choose
        // the rotate hint.
        rotation = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        imageSource.setDisplayRotation(rotation);
    }

    public boolean isInstructionsPending()
    {
        return instructionsPending;
    }

    public boolean isSelectionEmpty()
    {
        return trailLayer.getSelected().size() == 0;
    }

    public void selectCurrentTarget()
    {
        // Uses the first entry of trailLayer.getAvailable(). get(0) throws if that list is empty.
        trailLayer.selectSource((com.google.android.stardroid.source.PointSource)trailLayer.getAvailable().get(0));
        // Unlike updateTargets, this selects at once, with no hold and without setting
        // selectionLocked.
        reticleIndicator.reset();
        setActivityControlsEnabled(false);
    }

    private SizeChangeListener sizeChangeListener;
    private com.google.android.stardroid.b.h skySource;
    private com.google.android.stardroid.d.n scene;
    private GLSurfaceView skyView;
    private com.google.android.stardroid.layers.LayerManager layerManager;
    /**
     * Assigned inside getLayerManager rather than here; null until initSkyView runs.
     */
    com.google.android.stardroid.layers.TrailLayer trailLayer;
    boolean selectionLocked;
    /**
     * pendingTarget and pendingSince make up the 500 ms hold; pendingSince matters only while
     * pendingTarget is true.
     */
    private boolean pendingTarget;
    private long pendingSince;
    /**
     * Set while aligned with a shutter button and nothing selected; read through
     * isInstructionsPending.
     */
    private boolean instructionsPending;
    private GestureHandler gestureDetector;
    private SurfaceTexture surfaceTexture;
    private SettingsPopupWindow settingsPopup;
    ImageView doneButton;
    PanoramaMenuController menuController;
    AlertDialog dialog;
    private MenuIndicators indicators;
    /**
     * Preview size after the field-of-view divisor, kept as floats and truncated when reported.
     */
    float previewWidth;
    float previewHeight;
    private ImageView thumbnail;
    /**
     * Zero until set; setFieldOfView and onSurfaceTextureAvailable skip the transform while either
     * is zero.
     */
    int viewWidth;
    int viewHeight;
    private Matrix transform;
    private float aspectRatio;
    private float fovWidth;
    private float fovHeight;
    private boolean stretchToFill;
    private int rotation;
    private View.OnLayoutChangeListener layoutChangeListener;
    CameraActivity activity;
    PanoramaController focusOverlay;
    View rootView;
    private final int mode;
    /**
     * False only in mode 3.
     */
    final boolean hasShutterButton;
    private RenderOverlay renderOverlay;
    private View flashOverlay;
    ReticleIndicatorView reticleIndicator;
    ImageView rotateCcwButton;
    ImageView rotateCwButton;
    TextView labelView;
    TextureView previewTexture;
    ShutterButton shutterButton;
    ShutterButton stopButton;
    private ModuleSwitcher moduleSwitcher;
    private View menuButton;
    private CameraControls cameraControls;
    private final AnimationManager animator;
    private ImageSource imageSource;
}
