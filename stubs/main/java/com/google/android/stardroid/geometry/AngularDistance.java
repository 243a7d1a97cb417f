// Stand-in for the bundled sky-view library's angular distance between two sources.
package com.google.android.stardroid.geometry;

import com.google.android.stardroid.source.PointSource;
import com.google.android.stardroid.units.Point3;

public class AngularDistance {
  /** The angle in degrees between the two sources' directions, 0 to 180. */
  public static double between(PointSource first, PointSource second) {
    Point3 a = first.getPosition();
    Point3 b = second.getPosition();
    double cx = (double) a.y * b.z - (double) a.z * b.y;
    double cy = (double) a.z * b.x - (double) a.x * b.z;
    double cz = (double) a.x * b.y - (double) a.y * b.x;
    double dot = (double) a.x * b.x + (double) a.y * b.y + (double) a.z * b.z;
    return Math.toDegrees(Math.atan2(Math.sqrt(cx * cx + cy * cy + cz * cz), dot));
  }
}
