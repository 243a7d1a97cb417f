// Stand-in for the bundled sky-view library's OpenGL renderer (kept under its short name). Nothing is
// drawn (no GL here): each frame it runs the scene's per-frame updates, in the order registered.
package com.google.android.stardroid.d;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class as implements GLSurfaceView.Renderer {
  private final Resources resources;
  private final ArrayList updates = new ArrayList();

  public as(Resources resources) {
    this.resources = resources;
  }

  synchronized void addUpdate(Runnable update) {
    updates.add(update);
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
  }

  public void onSurfaceChanged(GL10 gl, int width, int height) {
  }

  public synchronized void onDrawFrame(GL10 gl) {
    for (Object update : updates) {
      ((Runnable) update).run();
    }
  }
}
