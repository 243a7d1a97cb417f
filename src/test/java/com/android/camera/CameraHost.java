/*
 * Test helper of static methods. start prepares fake cameras, a rotation-vector sensor and a bound
 * processing service before building CameraActivity. The later calls drive the activity by clicks,
 * touches, module switches and sensor events, each followed by idle so that queued main-thread
 * work and image saving run. service and rotation are static fields set by start, so start must
 * run first in each test, before point or runStartedServices.
 */
package com.android.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.camera.processing.ProcessingService;
import com.neaststudios.procapture.full.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * Plays the parts of the phone and of Android that Robolectric leaves to a test: the cameras, the
 * binding and starting of the processing service, the orientation sensor, and time passing.
 */
final class CameraHost {
    /**
     * Set by start; runStartedServices feeds started intents to this same service instance.
     */
    static ServiceController<ProcessingService> service;
    private static Sensor rotation;

    /**
     * Starts the app from the launcher on a phone with the given cameras (the first faces back).
     */
    static CameraActivity start(Intent intent, int cameras) {
        // The background work of AsyncTasks then runs at once on the calling thread instead of on
        // a thread pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (int i = 0; i < cameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera 0 faces back and every later camera faces front, so cameras = 1 gives a phone
            // with only a back camera.
            info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(i, info);
        }
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Kept so that point can address its events to this sensor.
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        service = Robolectric.buildService(ProcessingService.class).create();
        // Binding to the service then hands the activity this controller's binder, so the activity
        // and the test work with one service object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProcessingService.class), service.get().onBind(null));
        // setup runs the activity from create through resume until it is visible.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // 500 ms of fake time lets delayed start-up work run before the test looks.
        idle(500);
        return activity;
    }

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    static void idle(long ms) {
        // Flushing both before and after the clock moves also covers saves queued by main-thread
        // tasks that ran in between; the final idle runs whatever the second flush posted.
        ImageSaver.flush();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        ImageSaver.flush();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Chooses a module in the module switcher's list.
     */
    static void switchTo(Activity activity, int index) {
        activity.findViewById(R.id.camera_switcher).performClick();
        // The click has just built a fresh popup, so the latest popup is this one. The item with
        // the module index as its id is picked, matching the ids that ModuleSwitcher gives.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(index, 0);
        idle(500);
    }

    /**
     * A finger on the view for the given time, then lifted.
     */
    static void touch(Activity activity, int id, long ms) {
        View view = activity.findViewById(id);
        // Down and up share one down time, as one gesture. The up's event time is taken after
        // idling, so the press lasts ms of fake time; touch(activity, id, 800) gives an 800 ms
        // press.
        long down = SystemClock.uptimeMillis();
        // The coordinates (10, 10) are relative to the view's own top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(ms);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle(100);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(100);
    }

    /**
     * Android starts the services that the app asked to start.
     */
    static void runStartedServices() {
        Intent intent;
        // Each start request the app made is run in order through the static service controller
        // with flags 0 and startId 1. The loop also picks up starts that earlier commands queue.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
            idle(100);
        }
    }

    /**
     * The phone's camera points at the longitude and latitude (degrees; longitude 90 is north),
     * turned by roll degrees on its face, for the given time.
     */
    static void point(float longitude, float latitude, float roll, long ms) {
        // The pose is built as quaternions (x, y, z, w): yaw about z by longitude - 90, tilt about
        // x by latitude + 90, and roll about z. Because q = yaw·tilt·turn, roll acts first on
        // device axes. With longitude 90 and latitude 0, yaw is the identity, and the 90-degree
        // tilt turns the device's -z axis, where the back camera looks, onto the world's y axis,
        // which is north.
        double[] yaw = axis(0, 0, 1, longitude - 90);
        double[] tilt = axis(1, 0, 0, latitude + 90);
        double[] turn = axis(0, 0, 1, -roll);
        double[] q = times(times(yaw, tilt), turn);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(rotation)
                        .setValues(new float[] {(float) q[0], (float) q[1], (float) q[2], (float) q[3]}).build());
        // Holds the pose for ms of fake time so that sensor-driven work can run.
        idle(ms);
    }

    private static double[] axis(double x, double y, double z, double degrees) {
        // Half the angle is used. A 90-degree turn gives half = pi/4, so the quaternion about z is
        // about (0, 0, 0.707, 0.707).
        double half = Math.toRadians(degrees) / 2;
        return new double[] {x * Math.sin(half), y * Math.sin(half), z * Math.sin(half), Math.cos(half)};
    }

    private static double[] times(double[] a, double[] b) {
        // Hamilton product a·b with w last. Applied to a vector, the composed rotation turns it by
        // b first and then by a.
        return new double[] {
            a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
            a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
            a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
            a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]};
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view counts as not shown. isShown also needs every ancestor visible and the
        // view attached.
        return view != null && view.isShown();
    }
}
