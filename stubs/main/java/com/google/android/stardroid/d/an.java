// Stand-in for the bundled sky-view library's pointing listener (kept under its short name).
package com.google.android.stardroid.d;

public interface an {
  /** Each frame: the view direction (unit vector in the sky frame of units.Point3), roll in degrees. */
  void a(float x, float y, float z, float roll);
}
