/*
 * Hosts one capture module at a time in the root view and forwards lifecycle, menu and processing
 * events to it. onCreate builds the saver, binds the processing service and selects the photo
 * module before any onResume, so currentModule is set before the lifecycle methods use it.
 * Switching destroys the old module, clears the root and initializes the new one, resuming it only
 * while the activity is resumed. Once bound, the service reports progress back here, which drives
 * the progress bar and hands finished results to the current module.
 */
package com.android.camera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.android.camera.processing.BinderHolder;
import com.android.camera.processing.ProcessingService;
import com.android.camera.ui.CameraRootView;
import com.android.camera.ui.ModuleSwitcher;
import com.android.camera.util.CameraUtil;
import com.android.camera.util.MediaNotifier;
import com.neaststudios.procapture.full.R;

import java.io.File;

/**
 * The launcher activity. It holds the current capture module, switches modules through the
 * module switcher (index 0 photo; 2, 3 and 4 the panorama modes 1, 2 and 3), and binds the
 * processing service, whose progress it shows.
 */
public class CameraActivity extends Activity implements ModuleSwitcher.ModuleSwitchListener, ProcessingListener,
        ServiceConnection {
    /**
     * Below 50,000,000 usable bytes in the temporary folder, the low-space toast shows.
     */
    private static final long LOW_STORAGE_BYTES = 50000000L;

    private final CameraManager cameraManager = new CameraManager();
    private CameraRootView root;
    private ProgressBar progress;
    private CameraModule currentModule;
    /**
     * -1 matches no index, so the first onModuleSelected(0) is never skipped.
     */
    private int moduleIndex = -1;
    private boolean resumed;
    private ImageSaver saver;
    private ProcessingService processor;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.camera_activity);
        root = (CameraRootView) findViewById(R.id.camera_root);
        progress = (ProgressBar) findViewById(R.id.processing_progress);
        saver = new ImageSaver(this);
        bindService(new Intent(this, ProcessingService.class), this, BIND_AUTO_CREATE);
        // Must run before onResume, which calls onResume on currentModule without a null check.
        onModuleSelected(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        currentModule.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        currentModule.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // processor stays null if the service never connected; detaching stops it calling back
        // into a destroyed activity.
        if (processor != null) {
            processor.setListener(null);
            processor.setActivity(null);
        }
        unbindService(this);
        currentModule.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onModuleSelected(int index) {
        // Reselecting the current index is ignored, keeping the running module as it is.
        if (index == moduleIndex) {
            return;
        }
        if (currentModule != null) {
            // A module is paused only if it was resumed, matching the activity's own state.
            if (resumed) {
                currentModule.onPause();
            }
            currentModule.onDestroy();
        }
        // The old module's views go before the new module is given the empty root.
        root.removeAllViews();
        moduleIndex = index;
        // Index 0 gives the photo module; any other index n gives panorama mode n - 1, e.g. index
        // 3 gives PanoramaModule(2).
        currentModule = index == 0 ? new PhotoModule() : new PanoramaModule(index - 1);
        currentModule.init(this, root);
        if (resumed) {
            currentModule.onResume();
        }
    }

    public CameraModule getCurrentModule() {
        return currentModule;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public ImageSaver getSaver() {
        return saver;
    }

    /**
     * null until the processing service is bound.
     */
    public ProcessingService getProcessor() {
        return processor;
    }

    /**
     * Keeps the screen on for two minutes from now; the module's handler clears the flag then
     * (message 3).
     */
    public void keepScreenOn(Handler handler) {
        // Dropping a pending message 3 first restarts the timer instead of letting an older one
        // clear the flag early; 2 * 60 * 1000 = 120,000 ms.
        handler.removeMessages(3);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.sendEmptyMessageDelayed(3, 2 * 60 * 1000);
    }

    /**
     * The controls that leave the current capture: the module switcher and the menu.
     */
    public void setControlsEnabled(boolean enabled) {
        // A control not in the current module's layout is skipped.
        for (int id : new int[] {R.id.camera_switcher, R.id.menu}) {
            View control = root.findViewById(id);
            if (control != null) {
                control.setEnabled(enabled);
            }
        }
    }

    public void closeMenu() {
        currentModule.closeMenu();
    }

    public void onPopupDismissed(boolean topPopupOnly) {
        currentModule.onPopupDismissed(topPopupOnly);
    }

    public void onPictureFinished() {
        // Re-enables the switcher and menu, then checks free space for the next picture.
        setControlsEnabled(true);
        updateStorageHint();
    }

    public void onMediaSaved(Uri uri) {
        MediaNotifier.notifyNewImage(this, uri);
    }

    public void updateStorageHint() {
        File folder = new File(ImageSaver.getTempDirectory());
        // No warning when the folder does not exist yet; e.g. 40,000,000 usable bytes is below the
        // limit and shows the toast.
        if (folder.exists() && folder.getUsableSpace() < LOW_STORAGE_BYTES) {
            CameraUtil.showToast(this, R.string.not_enough_space);
        }
    }

    /**
     * The open camera's picture size, as "width x height".
     */
    public String getResolutionInfo() {
        Camera2 device = cameraManager.getDevice();
        // With no open camera the caller gets an empty string.
        if (device == null) {
            return "";
        }
        Camera.Size size = device.getPictureSize();
        // e.g. a 4000 by 3000 picture size gives "4000 x 3000".
        return size.width + " x " + size.height;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a BinderHolder, or the cast throws ClassCastException.
        processor = ((BinderHolder) binder).getService();
        processor.setActivity(this);
        processor.setListener(this);
        processor.resume();
        // Requests cut off when the service last stopped go on; leftover temporary files go.
        processor.startScan();
        processor.queueRequest();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // getProcessor callers see null from here until the next connection.
        processor = null;
    }

    @Override
    public void onProcessingAdded(String title, Uri uri, boolean isNew) {
        // Each new request starts the bar from zero.
        progress.setProgress(0);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(String title, Uri uri, int percent) {
        progress.setProgress(percent);
    }

    @Override
    public void onProcessingFinished(String title, Uri uri, boolean hasError, boolean unused) {
        // The bar hides once a request finishes, with or without error, and the module gets the
        // outcome.
        progress.setVisibility(View.GONE);
        currentModule.onProcessingFinished(uri, hasError);
    }
}
