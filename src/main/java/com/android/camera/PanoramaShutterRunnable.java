/*
 * Calls the panorama module's updateUi on behalf of PanoramaShutterCallback, reaching the module
 * through the callback's panorama field.
 */
package com.android.camera;

class PanoramaShutterRunnable implements Runnable {
    final PanoramaShutterCallback callback;

    PanoramaShutterRunnable(PanoramaShutterCallback panoramashuttercallback)
    {
        super();
        callback = panoramashuttercallback;
    }

    @Override
    public void run()
    {
        callback.panorama.updateUi();
    }
}
