// Stand-in for the bundled sky-view library's spherical coordinate: longitude and latitude in degrees.
package com.google.android.stardroid.units;

public class SphericalCoord {
  public float lon;
  public float lat;

  public SphericalCoord(float lon, float lat) {
    this.lon = lon;
    this.lat = lat;
  }

  /** Direction of a point (of any length): longitude in [0, 360), latitude in [-90, 90]. */
  public static SphericalCoord fromPoint(Point3 p) {
    double length = Math.sqrt((double) p.x * p.x + (double) p.y * p.y + (double) p.z * p.z);
    double sin = length == 0 ? 0 : Math.max(-1, Math.min(1, p.z / length));
    float lon = (float) Math.toDegrees(Math.atan2(p.y, p.x));
    if (lon < 0) lon += 360f;
    if (lon >= 360f) lon -= 360f;
    return new SphericalCoord(lon, (float) Math.toDegrees(Math.asin(sin)));
  }
}
