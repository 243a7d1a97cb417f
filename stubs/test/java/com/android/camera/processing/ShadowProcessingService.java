package com.android.camera.processing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the native library "native" (ProcessingService's Stitch, Crop and ImgAverage),
 * which cannot be had: a Robolectric shadow doing the work plainly with android.graphics.
 * Registered in src/test/resources/robolectric.properties; System.loadLibrary is then a no-op.
 */
@Implements(ProcessingService.class)
public class ShadowProcessingService extends ShadowService {
	/**
	 * Places each frame by its offsets ([lon1, lat1, ..., frame width, frame height] in degrees)
	 * on one canvas that just holds them all, north up, of at most bufferType megapixels.
	 */
	@Implementation
	protected static byte[] Stitch(String[] files, float[] offsets, int[] exposureLevels, int numOfFiles,
			float overlap, int stitchMode, int bufferType, boolean cropping, int exposure,
			ProcessingService.ProcessingTask observer) {
		float frameWidth = offsets[offsets.length - 2];
		float frameHeight = offsets[offsets.length - 1];
		float minLon = Float.MAX_VALUE, maxLon = -Float.MAX_VALUE;
		float minLat = Float.MAX_VALUE, maxLat = -Float.MAX_VALUE;
		for (int i = 0; i < numOfFiles; ++i) {
			minLon = Math.min(minLon, offsets[2 * i]);
			maxLon = Math.max(maxLon, offsets[2 * i]);
			minLat = Math.min(minLat, offsets[2 * i + 1]);
			maxLat = Math.max(maxLat, offsets[2 * i + 1]);
		}
		float spanX = maxLon - minLon + frameWidth;
		float spanY = maxLat - minLat + frameHeight;
		Canvas canvas = null;
		Bitmap out = null;
		float scale = 0;
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		for (int i = 0; i < numOfFiles; ++i) {
			Bitmap frame = BitmapFactory.decodeFile(files[i]);
			if (frame == null) {
				return null;
			}
			if (out == null) {
				// pixels per degree, from the first frame, fewer if the canvas would pass the megapixels
				scale = Math.min(frame.getWidth() / frameWidth, (float) Math.sqrt(bufferType * 1e6 / (spanX * spanY)));
				out = Bitmap.createBitmap((int) (spanX * scale), (int) (spanY * scale), Bitmap.Config.ARGB_8888);
				canvas = new Canvas(out);
			}
			float left = (offsets[2 * i] - minLon) * scale;
			float top = (maxLat - offsets[2 * i + 1]) * scale;
			canvas.drawBitmap(frame, null, new RectF(left, top, left + frameWidth * scale, top + frameHeight * scale), paint);
			frame.recycle();
			observer.incProgress(100.0f / numOfFiles);
		}
		return out == null ? null : jpeg(out);
	}

	/**
	 * Crops the middle of the picture to width / height = ratio.
	 */
	@Implementation
	protected static byte[] Crop(String imageFileName, float ratio, int bufferType, boolean cropping,
			ProcessingService.ProcessingTask observer) {
		Bitmap image = BitmapFactory.decodeFile(imageFileName);
		if (image == null || ratio <= 0) {
			return null;
		}
		observer.incProgress(50);
		int width = Math.min(image.getWidth(), Math.round(image.getHeight() * ratio));
		int height = Math.min(image.getHeight(), Math.round(image.getWidth() / ratio));
		byte[] result = jpeg(Bitmap.createBitmap(image, (image.getWidth() - width) / 2,
				(image.getHeight() - height) / 2, width, height));
		observer.incProgress(50);
		return result;
	}

	/**
	 * The pixel mean of the bright and the dark frame (the dark one scaled to the bright one's size).
	 */
	@Implementation
	protected static byte[] ImgAverage(String brightFileName, String darkFileName, float shift2DarkEV,
			int bufferType, ProcessingService.ProcessingTask observer) {
		Bitmap bright = BitmapFactory.decodeFile(brightFileName);
		Bitmap dark = BitmapFactory.decodeFile(darkFileName);
		if (bright == null || dark == null) {
			return null;
		}
		observer.incProgress(50);
		Bitmap out = bright.copy(Bitmap.Config.ARGB_8888, true);
		Paint half = new Paint(Paint.FILTER_BITMAP_FLAG);
		half.setAlpha(128);
		new Canvas(out).drawBitmap(dark, null, new RectF(0, 0, out.getWidth(), out.getHeight()), half);
		byte[] result = jpeg(out);
		observer.incProgress(50);
		return result;
	}

	private static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
