// Stand-in for the bundled sky-view library's orientation sensor source (kept under its short name):
// it listens to the rotation vector sensor, or to the accelerometer and magnetic field sensor when
// there is none, and hands the device orientation to the attached image source. It listens while
// enabled (a(true)) and not paused (b(); a() resumes); when it stops, the source's orientation is
// cleared. Events arrive on the main looper.
package com.google.android.stardroid.b;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.stardroid.imagery.ImageSource;

public class h implements SensorEventListener {
  private final SensorManager sensors;
  private final float[] matrix = new float[9];
  private float[] gravity;
  private float[] field;
  private ImageSource source;
  private boolean enabled;
  private boolean paused;

  private h(Context context) {
    sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }

  public static h a(Context context) {
    return new h(context);
  }

  /** Attaches the image source the orientation goes to. */
  public void a(ImageSource source) {
    this.source = source;
  }

  public void a(boolean enabled) {
    this.enabled = enabled;
    listen();
  }

  /** Resumes. */
  public void a() {
    paused = false;
    listen();
  }

  /** Pauses. */
  public void b() {
    paused = true;
    listen();
  }

  private void listen() {
    sensors.unregisterListener(this);
    gravity = null;
    field = null;
    if (enabled && !paused) {
      Sensor rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
      if (rotation != null) {
        sensors.registerListener(this, rotation, SensorManager.SENSOR_DELAY_GAME);
      } else {
        register(Sensor.TYPE_ACCELEROMETER);
        register(Sensor.TYPE_MAGNETIC_FIELD);
      }
    } else if (source != null && source.hasOrientation()) {
      source.setDeviceOrientation(null);
    }
  }

  private void register(int type) {
    Sensor sensor = sensors.getDefaultSensor(type);
    if (sensor != null) {
      sensors.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }
  }

  public void onSensorChanged(SensorEvent event) {
    int type = event.sensor.getType();
    if (type == Sensor.TYPE_ROTATION_VECTOR) {
      SensorManager.getRotationMatrixFromVector(matrix, event.values);
    } else {
      if (type == Sensor.TYPE_ACCELEROMETER) {
        gravity = event.values.clone();
      } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
        field = event.values.clone();
      }
      if (gravity == null || field == null
          || !SensorManager.getRotationMatrix(matrix, null, gravity, field)) {
        return;
      }
    }
    if (source != null) {
      source.setDeviceOrientation(matrix);
    }
  }

  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
