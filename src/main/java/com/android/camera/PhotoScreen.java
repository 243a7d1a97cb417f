/*
 * Shows the photo module's controls and reports to it: the preview TextureView stores its surface
 * and size and sends the module message 8 when the surface becomes available, and clears the
 * surface when it is destroyed, so isReady tracks it. The shutter's presses and clicks, taps and
 * the done button go back to PhotoModule, and the module in turn calls this screen to move the
 * focus indicator, show countdowns, thumbnails and reviews, and lock the shutter. Open popups and
 * a visible review make isBusy true, which the module checks before it acts on input. The
 * histogram of the last analysed preview frame is kept here and read back through getValue.
 */
package com.android.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.camera.ui.ModuleSwitcher;
import com.android.camera.ui.PopupView;
import com.android.camera.ui.RenderOverlay;
import com.android.camera.ui.SettingsGroup;
import com.android.camera.util.CameraUtil;
import com.neaststudios.procapture.full.R;

import java.io.File;

/**
 * The photo module's screen: the preview, the focus indicator, the self-timer's countdown, the
 * thumbnail, the review of a picture taken for another app, and the menu's popups.
 */
public class PhotoScreen implements PhotoUi, CameraUi, PopupHost, SettingsGroup, SingleTapListener,
        TextureView.SurfaceTextureListener {
    /** getValue's key for the mean brightness (0 to 255) of the last analysed preview frame. */
    static final int KEY_BRIGHTNESS = 0;
    /**
     * The indicator's fill shows focus progress: white while focusing, green on success and red on
     * a failed lock.
     */
    private static final int FOCUSING_COLOR = Color.WHITE;
    private static final int FOCUSED_COLOR = Color.GREEN;
    private static final int FAILED_COLOR = Color.RED;

    private final CameraActivity activity;
    private final PhotoModule module;
    private final View root;
    private final TextureView preview;
    private final ImageView reviewImage;
    private final View focusIndicator;
    private final TextView countdown;
    private final MenuIndicators indicators;
    private final ShutterButton shutterButton;
    private final ImageView thumbnail;
    private final ImageView doneButton;
    private final GestureHandler gestures;
    private final AnimationManager animator = new AnimationManager();
    private SurfaceTexture surface;
    private int previewWidth;
    private int previewHeight;
    private PopupWindow popup;
    /**
     * True from the moment a picture's save begins until its Uri or processing result arrives;
     * while it is set, setEnabled can't turn the shutter back on.
     */
    private boolean locked;
    private boolean menuOpen;
    /**
     * A copy of the newest preview frame's histogram; it stays null until the first frame, so
     * getValue returns -1 until then.
     */
    private float[] histogram;

    PhotoScreen(CameraActivity activity, final PhotoModule module, View root) {
        this.activity = activity;
        this.module = module;
        this.root = root;
        preview = (TextureView) root.findViewById(R.id.preview_content);
        preview.setSurfaceTextureListener(this);
        reviewImage = (ImageView) root.findViewById(R.id.review_image);
        focusIndicator = root.findViewById(R.id.focus_indicator);
        countdown = (TextView) root.findViewById(R.id.countdown);
        indicators = new MenuIndicators(activity, root.findViewById(R.id.on_screen_indicators));
        shutterButton = (ShutterButton) root.findViewById(R.id.shutter_button);
        shutterButton.setOnShutterButtonListener(module);
        thumbnail = (ImageView) root.findViewById(R.id.preview_thumb);
        ModuleSwitcher switcher = (ModuleSwitcher) root.findViewById(R.id.camera_switcher);
        switcher.setCurrentIndex(0);
        switcher.setSwitchListener(activity);
        root.findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                module.getMenuController().showMoreSettings();
            }
        });
        // The review controls are added to the camera controls here, so the done button that ends
        // a one-shot capture exists before any picture is taken.
        activity.getLayoutInflater().inflate(R.layout.review_module_control, (ViewGroup) root.findViewById(R.id.camera_controls));
        doneButton = (ImageView) root.findViewById(R.id.btn_done);
        doneButton.setImageResource(R.drawable.ic_btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                module.finishCapture();
            }
        });
        RenderOverlay overlay = (RenderOverlay) root.findViewById(R.id.render_overlay);
        gestures = new GestureHandler(activity, this, null, null);
        gestures.setRenderOverlay(overlay);
        overlay.setGestures(gestures);
        update();
    }

    SurfaceTexture getSurfaceTexture() {
        return surface;
    }

    int getPreviewWidth() {
        return previewWidth;
    }

    int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * 0 hides the countdown.
     */
    void showCountdown(int seconds, boolean sound) {
        countdown.setText(String.valueOf(seconds));
        // INVISIBLE keeps the countdown's space in the layout; the key click plays only for a
        // visible number.
        countdown.setVisibility(seconds > 0 ? View.VISIBLE : View.INVISIBLE);
        if (seconds > 0 && sound) {
            ((AudioManager) activity.getSystemService(android.content.Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    private void placeFocusIndicator(int x, int y) {
        // Shifts by half the indicator's size to centre it on the point: a 100-pixel-wide
        // indicator at x = 540 moves to 490.
        focusIndicator.setTranslationX(x - focusIndicator.getWidth() / 2f);
        focusIndicator.setTranslationY(y - focusIndicator.getHeight() / 2f);
    }

    private void showFocusState(int color) {
        focusIndicator.setBackgroundColor(color);
        focusIndicator.setVisibility(View.VISIBLE);
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        // No rotation returns the same bitmap; otherwise a filtered, rotated copy is made.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // PhotoUi

    @Override
    public void setCenter(int x, int y) {
        placeFocusIndicator(x, y);
    }

    @Override
    public void showOverlay(View view, int x, int y) {
        placeFocusIndicator(x, y);
        focusIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public int getValue(int key) {
        // An unknown key and a missing frame both give -1.
        if (key != KEY_BRIGHTNESS || histogram == null) {
            return -1;
        }
        float mean = 0;
        // Each bin's index is weighted by its share: with half the weight at 100 and half at 200,
        // the mean is 150, provided the weights add up to 1.
        for (int i = 0; i < histogram.length; i++) {
            mean += i * histogram[i];
        }
        return Math.round(mean);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // A lock set by setLocked wins over enable, so resuming doesn't free a shutter that is
        // waiting for a save.
        shutterButton.setEnabled(enabled && !locked);
        gestures.setEnabled(enabled);
    }

    @Override
    public boolean isReady() {
        return surface != null;
    }

    /**
     * A menu popup or a picture under review keeps the shutter and taps from acting.
     */
    @Override
    public boolean isBusy() {
        // A visible review counts as busy, so after showReview only the done button acts.
        return menuOpen || reviewImage.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onStart() {
        indicators.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        focusIndicator.setVisibility(View.INVISIBLE);
        showCountdown(0, false);
    }

    /**
     * The shutter's description names the capture modes that the settings turned on.
     */
    @Override
    public void update() {
        // The preferences are read again on each call, so the description follows the menu's
        // latest values.
        CameraPreferences preferences = new CameraPreferences(activity);
        shutterButton.setContentDescription(activity.getString(R.string.shutter_description,
                preferences.getString("pref_camera_burst_key", "off"), preferences.getString("pref_camera_timer_key", "0")));
    }

    @Override
    public void onResume() {
        setEnabled(true);
    }

    @Override
    public void onPause() {
        // Closes any popup on pause; its dismiss listener clears menuOpen.
        dismissSettingsPopup(false);
        setEnabled(false);
    }

    @Override
    public void onDestroy() {
        thumbnail.setImageDrawable(null);
        reviewImage.setImageDrawable(null);
    }

    // UiCallbacks

    @Override
    public boolean isShutterPressed() {
        return shutterButton.isPressed();
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
        shutterButton.setEnabled(!locked);
    }

    /**
     * The picture just taken becomes the thumbnail.
     */
    @Override
    public void showThumbnail(byte[] jpeg, int orientation, int deviceOrientation) {
        // The JPEG is decoded at a reduced size for the small view, then rotated by the picture's
        // orientation.
        thumbnail.setImageBitmap(rotate(CameraUtil.decodeSampled(jpeg, 8), orientation));
        animator.animateThumbnail(thumbnail);
    }

    @Override
    public void showReview(byte[] jpeg, int orientation, int deviceOrientation) {
        // The review uses a lighter reduction than the thumbnail, and swaps the shutter for the
        // done button.
        reviewImage.setImageBitmap(rotate(CameraUtil.decodeSampled(jpeg, 2), orientation));
        reviewImage.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.VISIBLE);
        shutterButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void addFrame(float[][] frames) {
        // Only the first row is copied, so later changes to the caller's buffer don't change the
        // stored reading.
        histogram = frames[0].clone();
    }

    /**
     * Shows the newest picture waiting for processing.
     */
    @Override
    public void updateThumbnail() {
        File[] files = new File(ImageSaver.getTempDirectory()).listFiles();
        File newest = null;
        // listFiles gives null when the directory can't be read, and the loop is then skipped;
        // with equal times, the file later in the listing wins because of >=.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && (newest == null || files[i].lastModified() >= newest.lastModified())) {
                newest = files[i];
            }
        }
        if (newest != null) {
            showThumbnail(newest.getPath());
        }
    }

    /**
     * Shows the picture at path, such as a processed one, as the thumbnail.
     */
    void showThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one-eighth of each side: 4000x3000 becomes 500x375.
        options.inSampleSize = 8;
        thumbnail.setImageBitmap(BitmapFactory.decodeFile(path, options));
        animator.animateThumbnail(thumbnail);
    }

    // CameraUi and PopupHost: the menu's popups and the focus indicator.

    @Override
    public void showSettingsPopup(PopupView popupView) {
        showPopup(popupView);
    }

    @Override
    public void dismissSettingsPopup(boolean restoreControls) {
        // Only the current window is closed; restoreControls is not used.
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public void setMenuOpen(boolean open) {
        menuOpen = open;
    }

    /**
     * The new popup replaces any open one; dismissing it (also by a touch outside) closes the menu.
     */
    @Override
    public void showPopup(PopupView popupView) {
        // The old window's listener clears menuOpen while it is dismissed, so menuOpen is set to
        // true only after that.
        dismissSettingsPopup(false);
        menuOpen = true;
        final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches plus a background make a tap outside dismiss the popup.
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // A window that was replaced doesn't clear the state of the newer one; the
                // activity is told of every dismiss.
                if (popup == window) {
                    popup = null;
                    menuOpen = false;
                }
                activity.onPopupDismissed(false);
            }
        });
        popup = window;
        window.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    @Override
    public void clearFocus() {
        // Recentres the indicator on the preview before hiding it, so the next one shown without a
        // position starts in the middle.
        placeFocusIndicator(previewWidth / 2, previewHeight / 2);
        focusIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setFocusPosition(int x, int y) {
        placeFocusIndicator(x, y);
        showFocusState(FOCUSING_COLOR);
    }

    @Override
    public void onFocusSucceeded(boolean showRing) {
        showFocusState(FOCUSED_COLOR);
    }

    @Override
    public void onFocusStarted() {
        showFocusState(FOCUSING_COLOR);
    }

    @Override
    public void onFocusLock(boolean success) {
        showFocusState(success ? FOCUSED_COLOR : FAILED_COLOR);
    }

    // Taps and the preview surface.

    @Override
    public void onSingleTapUp(View view, int x, int y) {
        module.onSingleTapUp(view, x, y);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = surfaceTexture;
        previewWidth = width;
        previewHeight = height;
        // Message 8 reaches PhotoModule.onPreviewReady, which starts the preview once a camera is
        // open.
        module.handler.sendEmptyMessage(8);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        previewWidth = width;
        // Only the stored size changes; the focus manager keeps the size it was given at the last
        // startCapture.
        previewHeight = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surface = null;
        // Returning true lets the TextureView release the surface; clearing the field makes
        // isReady false, so startCapture waits for a new surface.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
