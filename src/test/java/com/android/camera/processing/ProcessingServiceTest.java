/*
 * Runs ProcessingService end to end under Robolectric with real JPEG files. Each test writes
 * frames through ImageSaver, builds a ProcessingRequest over their paths and hands it to
 * runSaveTask. It waits until the service's requestQueue reaches the expected size, and only then
 * starts the service's command, so queuing always precedes startCommand. The listener turns every
 * callback into a string in events, and the tests poll that list for a "finished <title>" entry.
 * The assertions then read the saved output, its EXIF, XMP and media row, what became of the
 * source frames, and what the service's store still holds.
 */
package com.android.camera.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.android.camera.CameraActivity;
import com.android.camera.ImageSaver;
import com.android.camera.JpegExifParser;
import com.android.camera.ProcessingListener;
import com.android.camera.exif.ExifData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProcessingServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled from the listener, possibly while runUntil polls; the tests match entries by exact
	 * text or by the "finished <title>" prefix, and the replay test clears it so the replayed
	 * result is the only finish seen.
	 */
	private final List<String> events = new ArrayList<String>();
	private ServiceController<ProcessingService> controller;
	private ProcessingService service;

	/**
	 * Only added and finished carry the title; progress records just the number, so a progress
	 * entry cannot be tied to a request.
	 */
	private final ProcessingListener listener = new ProcessingListener() {
		public void onProcessingAdded(String title, Uri uri, boolean isNew) {
			events.add("added " + title);
		}

		public void onProgressChanged(String title, Uri uri, int progress) {
			events.add("progress " + progress);
		}

		public void onProcessingFinished(String title, Uri uri, boolean hasError, boolean isNew) {
			events.add("finished " + title + " " + hasError);
		}
	};

	@Before
	public void setUp() {
		// create() runs only onCreate; the command is started later in process, which leaves room
		// to set the listener and queue requests first.
		controller = Robolectric.buildService(ProcessingService.class).create();
		service = controller.get();
		service.setListener(listener);
	}

	/** A temporary picture saved the way the camera saves one, with Make and orientation 90. */
	private String frame(String title, int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		// Parsing the compressed bytes back gives ExifData with the encoder's own tags, which Make
		// and orientation are then added to.
		ExifData exif = JpegExifParser.parse(out.toByteArray());
		exif.setTag(ExifData.TAG_MAKE, "TestMake");
		exif.setTag(ExifData.TAG_ORIENTATION, 6);
		new ImageSaver(app).saveImage(out.toByteArray(), title, exif);
		// Relies on saveImage writing to exactly the path that generateFilePath gives for the same
		// title.
		return ImageSaver.generateFilePath(title);
	}

	/**
	 * Polls done, and between checks idles the main looper so posted callbacks run and sleeps 5 ms
	 * so worker threads can progress; a condition already true returns without idling, and after
	 * 30 s the assertion fails with "timed out".
	 */
	private void runUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	private void process(final ProcessingRequest request, final int queued) throws Exception {
		service.runSaveTask(request);
		// queued is the size the queue must reach: 1 for a lone request, 2 when queueRequest was
		// called before.
		runUntil(() -> service.requestQueue.size() == queued);
		controller.startCommand(0, 1);
		// Any finished entry for the title ends the wait, whether hasError is true or false.
		runUntil(() -> events.stream().anyMatch(e -> e.startsWith("finished " + request.title)));
	}

	/**
	 * dateTaken is fixed at 1000 and paths keep argument order, so paths.get(0) is the first frame
	 * given.
	 */
	private ProcessingRequest request(int type, String title, String... paths) {
		ProcessingRequest request = new ProcessingRequest();
		request.requestType = type;
		request.title = title;
		request.dateTaken = 1000;
		for (String path : paths) {
			request.paths.add(path);
		}
		return request;
	}

	@Test
	public void photoSphereIsStitchedWithExifAndXmp() throws Exception {
		ProcessingRequest request = request(3, "PANO_1",
				frame("f1", Color.RED, 160, 120), frame("f2", Color.GREEN, 160, 120), frame("f3", Color.BLUE, 160, 120));
		request.offsets = new float[] {0, 0, 40, 0, 80, 0, 60, 45};
		request.sizes = new int[] {0, 1, 2, -1};
		request.option = 8;
		request.directory = ImageSaver.getDirectory();
		process(request, 1);

		assertTrue(events.toString(), events.contains("added PANO_1") && events.contains("finished PANO_1 false"));
		assertTrue(events.stream().anyMatch(e -> e.startsWith("progress ")));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		String path = ImageSaver.getDirectory() + "/PANO_1.jpg";
		Bitmap result = BitmapFactory.decodeFile(path);
		// 140 by 45 degrees at 160 / 60 pixels a degree
		assertEquals(373, result.getWidth());
		// The height follows the same scale: 45 degrees × 160 / 60 pixels a degree = 120.
		assertEquals(120, result.getHeight());
		// Red near the left edge and blue near the right show the first and third frames placed
		// left to right.
		assertTrue(Color.red(result.getPixel(20, 60)) > 200 && Color.blue(result.getPixel(350, 60)) > 200);
		ExifInterface exif = new ExifInterface(path);
		// The default -1 would mean no tag, so 0 means the tag is written as 0 rather than copied
		// from the frames' 6.
		assertEquals(0, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
		assertEquals(373, exif.getAttributeInt(ExifInterface.TAG_PIXEL_X_DIMENSION, -1));
		assertEquals("TestMake", exif.getAttribute(ExifInterface.TAG_MAKE));

		// ISO-8859-1 maps each byte to one char, so indexOf works on the raw JPEG; 12 is the
		// length of "</x:xmpmeta>".
		String data = new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1");
		String packet = data.substring(data.indexOf("<x:xmpmeta"), data.indexOf("</x:xmpmeta>") + 12);
		XMPMeta xmp = XMPMetaFactory.parseFromString(packet);
		String ns = "http://ns.google.com/photos/1.0/panorama/";
		assertEquals("equirectangular", xmp.getPropertyString(ns, "ProjectionType"));
		// Integer arithmetic: 373 × 360 = 134280, / 140 = 959, the width a full circle would take
		// at this scale.
		assertEquals(373 * 360 / 140, (int) xmp.getPropertyInteger(ns, "FullPanoWidthPixels"));
		assertEquals(40, xmp.getPropertyDouble(ns, "PoseHeadingDegrees").intValue());

		for (String source : request.paths) {
			assertFalse(new File(source).exists());
		}
		assertTrue(service.store.loadRequests(false).isEmpty());
		// The request never set uri, so the test expects the service to have filled it with the
		// new media row.
		Cursor row = app.getContentResolver().query(request.uri, new String[] {"_data", "width"}, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(path, row.getString(0));
		assertEquals(373, row.getInt(1));
	}

	@Test
	public void cleanupKeepsQueuedFramesAndPairIsAveraged() throws Exception {
		String bright = frame("b", Color.rgb(200, 200, 200), 64, 48);
		String dark = frame("d", Color.rgb(100, 100, 100), 64, 48);
		// The leftover placed in the temp directory must be gone afterwards, while the two queued
		// frames still get processed.
		ImageSaver.flush();
		File leftover = new File(ImageSaver.getTempDirectory(), "old.jpg");
		new FileOutputStream(leftover).close();
		ProcessingRequest pair = request(4, "NOISE_1", bright, dark);
		pair.uri = Uri.parse("content://media/external/images/media/7");
		service.queueRequest();
		process(pair, 2);

		assertFalse(leftover.exists());
		assertTrue(events.toString(), events.contains("finished NOISE_1 false"));
		Bitmap result = BitmapFactory.decodeFile(ImageSaver.getDirectory() + "/NOISE_1.jpg");
		// The mean of 200 and 100 is 150; 4 allows for JPEG loss.
		assertEquals(150, Color.green(result.getPixel(32, 24)), 4);
	}

	@Test
	public void failedRequestIsKeptReplayedAndCleanedUp() throws Exception {
		String first = frame("a", Color.WHITE, 64, 48);
		// Nothing is ever saved under "missing", so the second path does not exist and the request
		// must finish with an error.
		ProcessingRequest request = request(4, "FAIL_1", first, ImageSaver.generateFilePath("missing"));
		request.uri = Uri.parse("content://media/external/images/media/8");
		process(request, 1);

		assertTrue(events.toString(), events.contains("finished FAIL_1 true"));
		// On failure the frame that did exist is moved under failed/ in the temp directory with
		// its name kept, and the kept request points at the new path.
		final File moved = new File(ImageSaver.getTempDirectory() + "/failed/a.jpg");
		assertTrue(moved.exists() && !new File(first).exists());
		assertEquals(moved.getPath(), service.store.loadRequests(true).get(0).paths.get(0));

		events.clear();
		// A fresh service over the same storage; resume with an activity replays the kept failed
		// request, which fails again.
		final ProcessingService restarted = Robolectric.buildService(ProcessingService.class).create().get();
		restarted.setListener(listener);
		restarted.setActivity(Robolectric.buildActivity(CameraActivity.class).get());
		restarted.resume();
		runUntil(() -> events.contains("finished FAIL_1 true"));

		restarted.startFailedCleanup();
		// Cleanup runs asynchronously, so the test waits for both the moved file and the pending
		// list to go before checking the store.
		runUntil(() -> !moved.exists() && restarted.pendingRequests.isEmpty());
		assertTrue(restarted.store.loadRequests(true).isEmpty());
	}
}
