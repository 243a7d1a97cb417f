// Stand-in for the bundled sky-view library's pointing update (kept under its short name): run once
// a frame by the scene, it hands the image source's direction and roll to the listener. It also lets
// the scene render only while the source has an orientation (its sensors are on).
package com.google.android.stardroid.d;

import com.google.android.stardroid.imagery.ImageSource;
import com.google.android.stardroid.units.Point3;

public class am implements Runnable {
  private final ImageSource source;
  private final an listener;

  public am(final ImageSource source, final n scene, an listener) {
    this.source = source;
    this.listener = listener;
    source.setListener(new Runnable() {
      public void run() {
        scene.setRendering(source.hasOrientation());
      }
    });
  }

  public void run() {
    if (source.hasOrientation()) {
      Point3 direction = source.getDirection();
      listener.a(direction.x, direction.y, direction.z, source.getRoll());
    }
  }
}
