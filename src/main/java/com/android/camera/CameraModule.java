package com.android.camera;

import android.net.Uri;
import android.view.View;

/**
 * A capture mode that CameraActivity switches to: the photo module or a panorama module.
 */
public interface CameraModule {
    void init(CameraActivity activity, View root);

    void onResume();

    void onPause();

    /**
     * The module is left for another one or the activity ends.
     */
    void onDestroy();

    void onCaptureCancelled();

    /**
     * Closes the module's open settings popup, if any.
     */
    void closeMenu();

    void onPopupDismissed(boolean topPopupOnly);

    void onProcessingFinished(Uri uri, boolean hasError);
}
