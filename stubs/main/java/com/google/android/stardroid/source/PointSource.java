// Stand-in for the bundled sky-view library's point source; also the key of the point renderer.
package com.google.android.stardroid.source;

import com.google.android.stardroid.units.Point3;

public interface PointSource {
  /** The source's own position: changing it moves the source. */
  Point3 getPosition();
}
