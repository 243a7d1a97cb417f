// Stand-in for the bundled sky-view library's sphere vertex: a coloured point at a longitude and
// latitude (degrees) on the unit sphere.
package com.google.android.stardroid.source.primitives;

import com.google.android.stardroid.source.PointSource;
import com.google.android.stardroid.units.Point3;
import com.google.android.stardroid.units.SphericalCoord;

public class SphereVertex implements PointSource {
  private final Point3 position;
  public final int color;
  public final int size;

  public SphereVertex(float lon, float lat, int color, int size) {
    this.position = Point3.fromSpherical(new SphericalCoord(lon, lat));
    this.color = color;
    this.size = size;
  }

  public Point3 getPosition() {
    return position;
  }
}
