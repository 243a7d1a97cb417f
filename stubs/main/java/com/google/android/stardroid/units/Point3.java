// Stand-in for the bundled sky-view library's 3-vector. The sky frame: x towards longitude 0 on the
// horizon, y towards longitude 90, z up (latitude 90); here that is east, north, up.
package com.google.android.stardroid.units;

public class Point3 {
  public float x;
  public float y;
  public float z;

  public Point3(float x, float y, float z) {
    set(x, y, z);
  }

  public static Point3 fromSpherical(SphericalCoord coord) {
    Point3 point = new Point3(0, 0, 0);
    point.setFromSpherical(coord);
    return point;
  }

  public void set(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /** Becomes the unit vector at the coordinate's longitude and latitude (degrees). */
  public void setFromSpherical(SphericalCoord coord) {
    double lon = Math.toRadians(coord.lon);
    double lat = Math.toRadians(coord.lat);
    set((float) (Math.cos(lat) * Math.cos(lon)), (float) (Math.cos(lat) * Math.sin(lon)),
        (float) Math.sin(lat));
  }
}
