/*
 * Checks start-up and module switching end to end under Robolectric. A launcher start with one
 * camera lands on the photo module with the shutter shown. Switching to module 3 shows the sky
 * renderer and leaves the panorama module unreleased. Switching back to 0 releases that module,
 * reopens camera 0 and shows the photo thumbnail.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.neaststudios.procapture.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensThePhotoScreenAndTheSwitcherChangesModules() {
        CameraActivity activity = CameraHost.start(CameraHost.launcher(), 1);
        assertTrue(activity.getCurrentModule() instanceof PhotoModule);
        assertTrue(CameraHost.shown(activity, R.id.shutter_button));
        assertEquals("Photo", ((TextView) activity.findViewById(R.id.camera_switcher)).getText().toString());

        // Index 3 is the switcher's second panorama mode, which the switcher titles "Wide
        // panorama".
        CameraHost.switchTo(activity, 3);
        PanoramaModule panorama = (PanoramaModule) activity.getCurrentModule();
        assertTrue(CameraHost.shown(activity, R.id.skyrenderer_view) && CameraHost.shown(activity, R.id.shutter_button));
        assertFalse(panorama.released);
        assertEquals("Wide panorama", ((TextView) activity.findViewById(R.id.camera_switcher)).getText().toString());

        CameraHost.switchTo(activity, 0);
        assertTrue(panorama.released);
        assertTrue(activity.getCurrentModule() instanceof PhotoModule);
        // Only one camera was added, so reopening must use id 0, the back camera.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(CameraHost.shown(activity, R.id.preview_thumb) && !CameraHost.shown(activity, R.id.skyrenderer_view));
    }
}
