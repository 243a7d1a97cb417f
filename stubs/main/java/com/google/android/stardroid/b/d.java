// Stand-in for the bundled sky-view library's pointing model (kept under its short name): the image
// source that the device orientation moves. It starts at longitude 0, latitude 0, upright.
package com.google.android.stardroid.b;

import com.google.android.stardroid.imagery.ImageSource;
import com.google.android.stardroid.units.Axis;
import com.google.android.stardroid.units.Point3;

public class d implements ImageSource {
  private final Point3 direction = new Point3(1, 0, 0);
  private final Axis up = new Axis(0, 0, 1);
  private float fieldOfView;
  private int rotation;
  private float roll;
  private boolean known;
  private Runnable listener;

  public d(float fieldOfView) {
    this.fieldOfView = fieldOfView;
  }

  public void setFieldOfView(float degrees) {
    fieldOfView = degrees;
  }

  public float getFieldOfView() {
    return fieldOfView;
  }

  public void setDisplayRotation(int rotation) {
    this.rotation = rotation & 3;
  }

  public void setDeviceOrientation(float[] m) {
    known = m != null;
    if (known) {
      // World = m * device. The camera looks along the device's -z, its top is the device's +y.
      float dx = -m[2], dy = -m[5], dz = -m[8];
      direction.set(dx, dy, dz);
      float tx = m[1], ty = m[4], tz = m[7];
      // The sky's up seen along the view, (0, 0, 1) less its part along the view.
      float rx = -dz * dx, ry = -dz * dy, rz = 1 - dz * dz;
      double cos = rx * tx + ry * ty + rz * tz;
      double sin = (ry * tz - rz * ty) * dx + (rz * tx - rx * tz) * dy + (rx * ty - ry * tx) * dz;
      roll = (float) Math.toDegrees(Math.atan2(sin, cos));
      // The device axis that is the screen's up: +y, +x, -y, -x for rotations 0 to 3.
      int sx = rotation == 1 ? 1 : rotation == 3 ? -1 : 0;
      int sy = rotation == 0 ? 1 : rotation == 2 ? -1 : 0;
      up.set(m[0] * sx + m[1] * sy, m[3] * sx + m[4] * sy, m[6] * sx + m[7] * sy);
    }
    if (listener != null) {
      listener.run();
    }
  }

  public boolean hasOrientation() {
    return known;
  }

  public Point3 getDirection() {
    return direction;
  }

  public Axis getUp() {
    return up;
  }

  public float getRoll() {
    return roll;
  }

  public void setListener(Runnable listener) {
    this.listener = listener;
  }
}
