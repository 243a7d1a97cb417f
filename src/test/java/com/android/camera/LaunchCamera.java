/*
 * Launches CameraActivity from the package's launch intent on a Robolectric device with one back
 * camera. When asked, it moves to another module through the switcher's popup menu. It then prints
 * the visible view tree to standard output and renders the window into a PNG. The camera info and
 * the processing service binding are registered before the activity is built, because both must be
 * in place when its setup runs. The main looper is idled after each step so that posted UI work
 * has finished before the views are read.
 */
package com.android.camera;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.camera.processing.ProcessingService;
import com.neaststudios.procapture.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does, on a phone with one back camera, and shows its screen:
 * `mvn -q test -Dtest=LaunchCamera [-Dmodule=4]`. The module switcher is used to go to another
 * module (2, 3, 4: the panorama modes) when asked. Prints the visible views and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class LaunchCamera {
    @Test
    public void start() throws Exception {
        // Camera id 0 is registered as back-facing and is the only camera the shadow reports, so
        // the app sees exactly one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The host binds the app's processing service, as Android does.
        ProcessingService service = Robolectric.buildService(ProcessingService.class).create().get();
        // Binding requests for ProcessingService's component get this instance's binder, so the
        // activity's bindService connects to the service built just above.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProcessingService.class), service.onBind(null));
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(CameraActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Reads the system property set by -Dmodule; the default 0 leaves the app on the module it
        // starts in.
        int module = Integer.getInteger("module", 0);
        if (module != 0) {
            activity.findViewById(R.id.camera_switcher).performClick();
            // The module number serves directly as the menu item id; a number that matches no item
            // performs nothing.
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(module, 0);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        View decor = activity.getWindow().getDecorView();
        print(decor, "");
        // The decor view must already have a size, because createBitmap throws on a zero width or
        // height.
        Bitmap drawn = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(drawn));
        // The preview clears its area (no camera picture is drawn here): shown over black.
        Bitmap screen = Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.BLACK);
        new Canvas(screen).drawBitmap(drawn, 0, 0, null);
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Prints one line per visible view, indented two spaces per level of depth, such as '
     * ImageView #shutter_button'. A view that is invisible or gone is skipped together with all of
     * its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up, which leaves out View.NO_ID (-1); a view without an id
        // prints no #name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
