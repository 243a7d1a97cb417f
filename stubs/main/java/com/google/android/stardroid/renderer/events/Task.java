// Stand-in for the bundled sky-view library's task event: a scene event that the scene runs.
package com.google.android.stardroid.renderer.events;

public abstract class Task extends SkyEvent implements Runnable {
  public abstract void run();
}
