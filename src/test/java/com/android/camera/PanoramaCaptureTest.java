/*
 * Drives the panorama and photo sphere modules through CameraHost, which starts the activity with
 * a given number of cameras and switches modules; pointing calls, clicks and idles then stand in
 * for the phone's movement and the passing of time. One test follows a photo sphere from its first
 * placed frame, through an undo and a stop, into the queued ProcessingRequest. It then runs the
 * processing and checks the stitched JPEG and its XMP. Other tests check the shutter-started
 * panorama, the front camera's mirrored frame on the trail, and the panorama menu's entries and
 * help pages. The activity field holds whatever the latest openPanorama call started.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.android.camera.app.HelpActivity;
import com.android.camera.processing.ProcessingRequest;
import com.android.camera.ui.PanoResolutionPopup;
import com.google.android.stardroid.renderer.Scene;
import com.google.android.stardroid.renderer.SourceRenderer;
import com.google.android.stardroid.source.LineSource;
import com.google.android.stardroid.source.PointSource;
import com.google.android.stardroid.source.Shape;
import com.google.android.stardroid.source.primitives.ImageQuad;
import com.google.android.stardroid.units.SphericalCoord;
import com.neaststudios.procapture.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanoramaCaptureTest {
    private CameraActivity activity;

    /**
     * Starts the activity with the given camera count and switches to module index. The cast must
     * hold even with zero cameras, which panoramaMenuOpensWithoutABackCamera relies on.
     */
    private PanoramaModule openPanorama(int index, int cameras) {
        activity = CameraHost.start(CameraHost.launcher(), cameras);
        CameraHost.switchTo(activity, index);
        return (PanoramaModule) activity.getCurrentModule();
    }

    /** Points at the first candidate the trail offers, level, until its frame is placed. */
    private void takeNextTarget(PanoramaModule pano) {
        // The trail must offer at least one candidate, or get(0) throws. The candidate's direction
        // is turned into a longitude and latitude for the pointing call.
        SphericalCoord target = SphericalCoord.fromPoint(((PointSource) pano.module.trailLayer.getAvailable().get(0)).getPosition());
        CameraHost.point(target.lon, target.lat, 0, 200);
    }

    @Test
    public void photoSphereTakesTargetsUndoesAndStopsIntoProcessing() throws Exception {
        // Module index 4 with one camera; entering it shows the instructions dialog that is read
        // on the next line.
        PanoramaModule pano = openPanorama(4, 1);
        AlertDialog instructions = ShadowAlertDialog.getLatestAlertDialog();
        instructions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraHost.idle(0);
        // Once the instructions are accepted and the looper idled, they are gone, and this screen
        // has no shutter button: frames are taken by aiming.
        assertFalse(instructions.isShowing());
        assertFalse(CameraHost.shown(activity, R.id.shutter_button));
        // The smallest panorama resolution, 4 megapixels, is chosen in the menu.
        CameraHost.click(activity, R.id.menu);
        ((ListView) latestPopup().getContentView().findViewById(R.id.settingList)).performItemClick(null, 0, 0);
        ((ListView) latestPopup().getContentView().findViewById(R.id.settingList)).performItemClick(null, 0, 0);

        // The sky view: the scene's line renderer holds the graticule; focus is locked.
        Scene scene = ReflectionHelpers.getField(pano.module, "scene");
        // Counts the sources of the renderer whose source type is LineSource; if several renderers
        // matched, the last one would win. The exact count pins down the graticule that the sky
        // view draws.
        int lines = 0;
        for (Object renderer : scene.getRenderers()) {
            if (((SourceRenderer) renderer).getSourceType() == LineSource.class) {
                lines = ((SourceRenderer) renderer).getSources().size();
            }
        }
        assertEquals(43, lines);
        assertTrue(pano.isFocusLocked());

        // A tilted phone raises a rotate hint and takes nothing.
        CameraHost.point(30, 0.01f, 30, 200);
        // With a non-zero third argument only the hint appears; the empty selection shows that no
        // frame was placed.
        assertTrue(CameraHost.shown(activity, R.id.pano_rotate_ccw));
        assertTrue(pano.module.trailLayer.getSelected().isEmpty());

        // Held level on the start point (which follows the phone around the equator) for 500 ms
        // of the wall clock that the screen reads.
        long holdStart = System.currentTimeMillis();
        // Pointed at the same spot, this time level. The simulated 300 ms of this call is not the
        // clock the hold timer reads.
        CameraHost.point(30, 0.01f, 0, 300);
        // On a slow machine more than 500 ms of real time can pass during the call, and the frame
        // may already be placed, so the empty-selection check runs only when less time has passed.
        if (System.currentTimeMillis() - holdStart < 500) {
            assertTrue(pano.module.trailLayer.getSelected().isEmpty());
        }
        // The start point sits at longitude 30, the direction just pointed at.
        assertEquals(30f, SphericalCoord.fromPoint(((PointSource) pano.module.trailLayer.getAvailable().get(0)).getPosition()).lon, 0.01f);
        // The hold needs real time to pass: sleeping 500 ms puts the wall clock past the threshold
        // before the next pointing call.
        Thread.sleep(500);
        CameraHost.point(30, 0.01f, 0, 400);
        assertFalse(CameraHost.shown(activity, R.id.pano_rotate_ccw));
        // One frame is recorded and on disk, one target is selected, and new candidates are
        // offered for the next frame.
        assertEquals(1, pano.framePaths.size());
        assertTrue(new File(pano.framePaths.get(0)).exists());
        assertEquals(1, pano.module.trailLayer.getSelected().size());
        assertFalse(pano.module.trailLayer.getAvailable().isEmpty());
        // After one frame only Retake shows; Stop appears only once a second frame is placed, as
        // the next checks show.
        assertTrue(CameraHost.shown(activity, R.id.btn_done));
        assertFalse(CameraHost.shown(activity, R.id.shutter_button_stop));

        takeNextTarget(pano);
        assertEquals(2, pano.framePaths.size());
        assertTrue(CameraHost.shown(activity, R.id.shutter_button_stop));

        // Retake undoes the last target (the phone turned away, so it is not taken again at once);
        // the next target replaces its frame.
        CameraHost.point(0, 45, 30, 100);
        // Retake removes the newest target: the selection drops from two to one, and Stop hides
        // again because only one frame is left.
        CameraHost.click(activity, R.id.btn_done);
        assertEquals(1, pano.module.trailLayer.getSelected().size());
        assertFalse(CameraHost.shown(activity, R.id.shutter_button_stop));
        takeNextTarget(pano);
        takeNextTarget(pano);
        takeNextTarget(pano);
        // The one kept frame plus three new targets gives four frame paths.
        assertEquals(4, pano.framePaths.size());
        // Copied here because stop empties framePaths, as checked after the stop; the vertices and
        // group indices are read before the stop so that the request can be compared with them.
        List frames = new java.util.ArrayList(pano.framePaths);
        float[] vertices = pano.module.getTargetAzAlt();
        int[] groups = pano.module.getGroupIndices();
        // The group index array ends in -1, and the request must carry the same array.
        assertEquals(-1, groups[groups.length - 1]);

        CameraHost.click(activity, R.id.shutter_button_stop);
        // Stop queues the request on the bound service, and queued() returns the newest entry.
        ProcessingRequest request = PhotoModesTest.queued();
        assertEquals(3, request.requestType);
        assertEquals(frames, request.paths);
        // The offsets are the target vertices, checked by their length and by the element at index
        // 2.
        assertEquals(vertices.length, request.offsets.length);
        assertEquals(vertices[2], request.offsets[2], 0f);
        assertEquals(java.util.Arrays.toString(groups), java.util.Arrays.toString(request.sizes));
        // The screen is back at its start.
        assertTrue(pano.module.trailLayer.getSelected().isEmpty());
        assertTrue(pano.framePaths.isEmpty());

        // Runs the started processing service, which writes title.jpg into the request's
        // directory.
        CameraHost.runStartedServices();
        File result = new File(request.directory, request.title + ".jpg");
        // The frames on both sides of longitude 0 lie side by side, 132 by 74.88 degrees (354 to 66,
        // 0 to 28, and a frame), in at most the 4 megapixels chosen; the XMP agrees with them.
        Bitmap picture = BitmapFactory.decodeFile(result.getPath());
        int pixels = picture.getWidth() * picture.getHeight();
        // Width over height must equal 132 / 74.88 ≈ 1.763 within 0.01. The pixel count must stay
        // at or below the 4,000,000 chosen while above 3,900,000, so the limit is neither passed
        // nor far undershot.
        assertEquals(132 / 74.88f, picture.getWidth() / (float) picture.getHeight(), 0.01f);
        assertTrue(pixels + " pixels", pixels > 3900000 && pixels <= 4000000);
        // ISO-8859-1 maps every byte to one char, so the binary JPEG reads without loss and the
        // XMP packet can be cut out by string offsets; 12 is the length of the closing tag.
        String data = new String(Files.readAllBytes(result.toPath()), "ISO-8859-1");
        XMPMeta xmp = XMPMetaFactory.parseFromString(data.substring(data.indexOf("<x:xmpmeta"), data.indexOf("</x:xmpmeta>") + 12));
        String ns = "http://ns.google.com/photos/1.0/panorama/";
        // The full width scales the picture's 132 degrees up to 360 in integer arithmetic, with 2
        // pixels of tolerance; a width of 2655 gives 955800 / 132 = 7240.
        assertEquals(picture.getWidth() * 360 / 132, xmp.getPropertyInteger(ns, "FullPanoWidthPixels"), 2);
        // The heading is the longitude 30 where the capture began.
        assertEquals(30, xmp.getPropertyDouble(ns, "PoseHeadingDegrees"), 1);
        // The frames fed to processing are deleted once the result is written.
        assertFalse(new File((String) frames.get(0)).exists());
    }

    @Test
    public void panoramaStartsFromTheShutterAndUndoingTheLastTargetCancels() {
        // Module index 2 shows a shutter, unlike the photo sphere; the capture starts when the
        // shutter is clicked while pointing at longitude 200 and latitude 10.
        PanoramaModule pano = openPanorama(2, 1);
        assertTrue(CameraHost.shown(activity, R.id.shutter_button));
        CameraHost.point(200, 10, 0, 100);
        CameraHost.click(activity, R.id.shutter_button);
        CameraHost.idle(200);
        assertEquals(1, pano.framePaths.size());
        assertFalse(CameraHost.shown(activity, R.id.shutter_button));
        // Mode 1 keeps one ring: the candidates share the first target's latitude.
        for (Object candidate : pano.module.trailLayer.getAvailable()) {
            assertEquals(10f, SphericalCoord.fromPoint(((PointSource) candidate).getPosition()).lat, 0.01f);
        }

        // Retake with a single frame cancels the whole capture: no frames remain and the shutter
        // returns.
        CameraHost.click(activity, R.id.btn_done);
        CameraHost.idle(100);
        assertTrue(pano.framePaths.isEmpty());
        assertTrue(CameraHost.shown(activity, R.id.shutter_button));

        // Three frames, the last retaken: stop hands on the two that stand on the trail.
        CameraHost.click(activity, R.id.shutter_button);
        takeNextTarget(pano);
        takeNextTarget(pano);
        // Only the first two paths are expected after the third frame is retaken; they are copied
        // before the retake changes the list.
        List frames = new java.util.ArrayList(pano.framePaths.subList(0, 2));
        // The phone is turned away first so that the undone target is not taken again at once.
        CameraHost.point(0, 45, 30, 100);
        CameraHost.click(activity, R.id.btn_done);
        CameraHost.click(activity, R.id.shutter_button_stop);
        assertEquals(frames, PhotoModesTest.queued().paths);
    }

    @Test
    public void panoramaCapturesAfterSwitchCamera() {
        // Two cameras, so row 1 of the menu can move to the front camera; idling 500 ms lets the
        // module reopen on it before mirrored is read.
        PanoramaModule pano = openPanorama(2, 2);
        CameraHost.click(activity, R.id.menu);
        ((ListView) latestPopup().getContentView().findViewById(R.id.settingList)).performItemClick(null, 1, 0);
        CameraHost.idle(500);
        assertTrue(pano.mirrored);
        CameraHost.point(200, 10, 0, 100);
        // A 300 ms touch on the shutter places the first frame.
        CameraHost.touch(activity, R.id.shutter_button, 300);
        assertEquals(1, pano.framePaths.size());
        // The front camera's frame lies on the sky mirrored, as its preview shows: the picture's
        // black left quarter is on the right.
        Shape trail = ReflectionHelpers.getField(pano.module.trailLayer, "trail");
        // The trail's first image quad holds the bitmap of the placed frame.
        Bitmap frame = ((ImageQuad) trail.getImageQuads().get(0)).bitmap;
        int left = frame.getPixel(0, 0);
        int right = frame.getPixel(frame.getWidth() - 1, 0);
        // Bright means a channel sum above 200 and dark means one below 60, which puts the black
        // quarter at the right edge instead of the left.
        assertTrue(Color.red(left) + Color.green(left) + Color.blue(left) > 200);
        assertTrue(Color.red(right) + Color.green(right) + Color.blue(right) < 60);
    }

    @Test
    public void panoramaMenuOpensWithoutABackCamera() {
        // No camera at all: after the dialog that appears is accepted, the menu must still open,
        // with six rows.
        openPanorama(2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraHost.click(activity, R.id.menu);
        assertEquals(6, ((ListView) latestPopup().getContentView().findViewById(R.id.settingList)).getCount());
    }

    @Test
    public void panoramaMenuOpensItsEntries() {
        openPanorama(4, 1);
        // The instructions' neutral button opens HelpActivity at page 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        CameraHost.idle(0);
        // getNextStartedActivity removes the intent it returns, so each later call reads the next
        // activity started.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(0, help.getIntExtra("extra_help_page", -1));

        CameraHost.click(activity, R.id.menu);
        ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.settingList);
        // Five rows here; row 4 opens help page 5 and row 3 opens help page 6.
        assertEquals(5, list.getCount());
        list.performItemClick(null, 4, 0);
        assertEquals(5, shadowOf(activity).getNextStartedActivity().getIntExtra("extra_help_page", -1));
        list.performItemClick(null, 3, 0);
        assertEquals(6, shadowOf(activity).getNextStartedActivity().getIntExtra("extra_help_page", -1));

        CameraHost.click(activity, R.id.menu);
        ((ListView) latestPopup().getContentView().findViewById(R.id.settingList)).performItemClick(null, 0, 0);
        // Row 0 replaces the popup with the resolution chooser, whose title shows a size
        // containing an 'x'.
        View resolution = latestPopup().getContentView();
        assertTrue(resolution instanceof PanoResolutionPopup);
        assertTrue(((TextView) resolution.findViewById(R.id.title)).getText().toString().contains("x"));
        ((ListView) resolution.findViewById(R.id.settingList)).performItemClick(null, 2, 0);
        // Row 2 of the chooser stores "16" under the maximum panorama resolution key.
        assertEquals("16", new CameraPreferences(activity).getString("pref_max_pano_resolution_key", null));
    }

    /**
     * The most recent popup window the application showed; the photo tests reuse it too.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
