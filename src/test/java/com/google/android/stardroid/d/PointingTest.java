/*
 * Follows a rotation-vector event from the shadow sensor manager to the per-frame listener. h
 * turns the event into a rotation matrix for d, d's listener (installed by am) switches rendering
 * on in scene n, and n's main-looper frames run the renderer's updates, where am reports direction
 * and roll into seen. Pausing h clears d's orientation, which stops the frames. The sensor is
 * added to the shadow manager before h is enabled, because enabling looks up the default
 * rotation-vector sensor.
 */
package com.google.android.stardroid.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.google.android.stardroid.b.d;
import com.google.android.stardroid.b.h;
import com.google.android.stardroid.units.Point3;
import com.google.android.stardroid.units.SphericalCoord;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PointingTest {
  private final ArrayList<float[]> seen = new ArrayList<>();
  private SensorManager sensorManager;
  private Sensor rotation;

  /** A phone tilted up by tilt degrees from lying face up, then turned by turn degrees on its face. */
  private void send(double tilt, double turn) {
    // Quaternion components use half angles.
    double t = Math.toRadians(tilt) / 2, r = Math.toRadians(turn) / 2;
    // The values are the product of a rotation by tilt about x and one by turn about z, laid out
    // x, y, z, w as rotation-vector values.
    float[] q = {(float) (Math.sin(t) * Math.cos(r)), (float) (-Math.sin(t) * Math.sin(r)),
        (float) (Math.cos(t) * Math.sin(r)), (float) (Math.cos(t) * Math.cos(r))};
    shadowOf(sensorManager).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(rotation).setValues(q).build());
  }

  private int framesDuring(long ms) {
    int before = seen.size();
    // Advances the looper clock; frames are posted every 16 ms, so 100 ms gives about 100 / 16 ≈
    // 6, and the test asks for at least 5.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    return seen.size() - before;
  }

  @Test
  public void tiltingPhoneReachesListenerEachFrameUntilPaused() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    sensorManager = activity.getSystemService(SensorManager.class);
    rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    shadowOf(sensorManager).addSensor(rotation);
    GLSurfaceView view = new GLSurfaceView(activity);
    as renderer = new as(activity.getResources());
    view.setRenderer(renderer);
    activity.setContentView(view);
    // Created after the view became the content view, so the scene can find it attached to a
    // window.
    n scene = new n(renderer, view);
    d source = new d(130f);
    scene.a(new am(source, scene, (x, y, z, roll) -> seen.add(new float[] {x, y, z, roll})));
    h sensors = h.a(activity);
    sensors.a(source);
    // Enabling registers with the sensor, but with no event yet d has no orientation and rendering
    // stays off, hence no frames.
    sensors.a(true);
    assertEquals(0, framesDuring(100));

    // Tilting up from face down to the horizon due north (longitude 90), then turning a quarter
    // counterclockwise: the direction is the trail's frame (Point3), the roll in degrees.
    float[][] poses = {{30, 0}, {60, 0}, {90, 0}, {90, 90}, {120, -180}};
    for (float[] pose : poses) {
      send(pose[0], pose[1]);
      assertTrue(framesDuring(100) >= 5);
      float[] last = seen.get(seen.size() - 1);
      // Tilt 30 gives latitude 30 − 90 = −60 at longitude 90.
      Point3 expected = Point3.fromSpherical(new SphericalCoord(90, pose[0] - 90));
      assertEquals(expected.x, last[0], 1e-4f);
      assertEquals(expected.y, last[1], 1e-4f);
      assertEquals(expected.z, last[2], 1e-4f);
      // The double modulo keeps the Java remainder non-negative; a turn of −180 expects roll 180
      // or −180, and both give 0.
      assertEquals(0, ((-pose[1] - last[3]) % 360 + 360) % 360, 1e-2f);
    }

    // Pausing unregisters and clears the orientation, so the event sent next never arrives and no
    // frames run in 500 ms.
    sensors.b();
    send(45, 0);
    assertEquals(0, framesDuring(500));
    sensors.a();
    send(45, 0);
    assertTrue(framesDuring(100) >= 5);
  }
}
