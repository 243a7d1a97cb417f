/*
 * Interface for the photo screen's UI: centring and overlays, keyed values, enablement, readiness
 * and busy checks, and lifecycle hooks from start to destroy.
 */
package com.android.camera;

import android.view.View;

public interface PhotoUi extends UiCallbacks {
   void setCenter(int x, int y);

   void showOverlay(View view, int x, int y);

   int getValue(int key);

   void setEnabled(boolean enabled);

   boolean isReady();

   boolean isBusy();

   void onStart();

   void onStop();

   void update();

   void onResume();

   void onPause();

   void onDestroy();
}
