// Stand-in for the bundled sky-view library's image source: where the phone's camera view points in
// the sky frame (see units.Point3), which way is up on the screen, the roll and the field of view.
package com.google.android.stardroid.imagery;

import com.google.android.stardroid.units.Axis;
import com.google.android.stardroid.units.Point3;

public interface ImageSource {
  /** The sky view's field of view in degrees, along the screen's up. */
  void setFieldOfView(float degrees);

  float getFieldOfView();

  /** The display's rotation in quarter turns (Surface.ROTATION_0 to ROTATION_270). */
  void setDisplayRotation(int rotation);

  /**
   * The device's orientation as a 3x3 rotation matrix, row-major, from device axes to east, north,
   * up (as SensorManager gives it); null when none is known (sensors off). The listener hears each
   * call.
   */
  void setDeviceOrientation(float[] rotationMatrix);

  boolean hasOrientation();

  /** Unit vector out of the back of the phone; the same object every time, updated in place. */
  Point3 getDirection();

  /** Unit vector of the screen's up in the sky frame; the same object every time. */
  Axis getUp();

  /**
   * Degrees (-180 to 180) that the phone's top is turned about the view from the sky's up: 0
   * upright in portrait, -90 turned a quarter counterclockwise, 90 clockwise, 180 upside down.
   */
  float getRoll();

  void setListener(Runnable listener);
}
