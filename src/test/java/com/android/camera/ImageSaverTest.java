/*
 * Saves a small JPEG through ImageSaver with a location, an orientation and an edited EXIF block.
 * It then checks that both callbacks got the same content Uri and that the file on disk carries
 * the EXIF brightness tag. It also checks that the media row holds the path, the date taken, the
 * orientation, the latitude and the file's byte size.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import com.android.camera.exif.ExifData;
import com.android.camera.exif.ExifRational;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {
	@Test
	public void galleryPictureGetsItsRowThenItsFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 40x30 bitmap yields a real JPEG for the EXIF parser and the saver to work on.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		ExifData exif = JpegExifParser.parse(jpeg.toByteArray());
		// The added brightness tag shows whether the saver wrote this EXIF block into the file.
		exif.setTag(exif.buildTag(ExifData.TAG_BRIGHTNESS, new ExifRational(5, 1)));
		Location location = new Location("gps");
		location.setLatitude(48.5);
		final Uri[] uris = new Uri[2];
		// The date taken of 5000 and the orientation of 90 are the values that the row is checked
		// against later.
		new ImageSaver(app).saveImage(jpeg.toByteArray(), "IMG_1", 5000, location, 40, 30, 90, exif,
				uri -> uris[0] = uri, uri -> uris[1] = uri);
		// The save is flushed and the main looper idled before the Uris the callbacks set are
		// read.
		ImageSaver.flush();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(uris[0] != null && uris[0].equals(uris[1]));
		String path = ImageSaver.getDirectory() + "/IMG_1.jpg";
		assertEquals("5/1", new ExifInterface(path).getAttribute(ExifInterface.TAG_BRIGHTNESS_VALUE));
		Cursor row = app.getContentResolver().query(uris[0],
				new String[] {"_data", "datetaken", "orientation", "latitude", "_size"}, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(path, row.getString(0));
		assertEquals(5000, row.getLong(1));
		assertEquals(90, row.getInt(2));
		assertEquals(48.5, row.getDouble(3), 0);
		// The row's size must equal the length of the file as written, with the EXIF included.
		assertEquals(new java.io.File(path).length(), row.getLong(4));
		row.close();
	}
}
