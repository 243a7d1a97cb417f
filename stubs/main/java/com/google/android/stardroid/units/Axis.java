// Stand-in for the bundled sky-view library's axis: a direction, kept at unit length when made.
package com.google.android.stardroid.units;

public class Axis extends Point3 {
  public Axis(float x, float y, float z) {
    super(x, y, z);
    float length = (float) Math.sqrt(x * x + y * y + z * z);
    if (length > 0) set(x / length, y / length, z / length);
  }
}
