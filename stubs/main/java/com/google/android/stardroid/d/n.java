// Stand-in for the bundled sky-view library's scene over a GLSurfaceView (kept under its short name).
// No GL thread renders here, so the scene draws the renderer's frames itself on the main looper, one
// every FRAME_MS, while the view is attached to a window and rendering is on. Rendering follows the
// image source (see am): on while its sensors are on, off once they pause. Tasks posted to the scene
// run on the main looper.
package com.google.android.stardroid.d;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.stardroid.renderer.Scene;
import com.google.android.stardroid.renderer.events.SkyEvent;
import com.google.android.stardroid.renderer.events.Task;

public class n extends Scene {
  static final long FRAME_MS = 16;
  private final as renderer;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean attached;
  private boolean rendering;
  private boolean scheduled;
  private final Runnable frame = new Runnable() {
    public void run() {
      scheduled = false;
      if (attached && rendering) {
        renderer.onDrawFrame(null);
        schedule();
      }
    }
  };

  public n(as renderer, GLSurfaceView view) {
    this.renderer = renderer;
    attached = view.isAttachedToWindow();
    view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      public void onViewAttachedToWindow(View v) {
        attached = true;
        schedule();
      }

      public void onViewDetachedFromWindow(View v) {
        attached = false;
        schedule();
      }
    });
  }

  /** Registers a per-frame update. */
  public void a(Runnable update) {
    renderer.addUpdate(update);
  }

  void setRendering(boolean on) {
    rendering = on;
    schedule();
  }

  private void schedule() {
    if (attached && rendering && !scheduled) {
      scheduled = true;
      handler.postDelayed(frame, FRAME_MS);
    } else if (!(attached && rendering) && scheduled) {
      scheduled = false;
      handler.removeCallbacks(frame);
    }
  }

  @Override
  public void postEvent(SkyEvent event) {
    if (event instanceof Task) {
      handler.post((Task) event);
    }
  }
}
