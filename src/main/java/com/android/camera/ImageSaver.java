package com.android.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.android.camera.exif.ExifData;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes pictures off the UI thread, one after another: temporary ones (kept for processing)
 * under DCIM/.procapture, gallery ones under DCIM/Camera with a MediaStore row.
 */
public class ImageSaver {
	private static final String TAG = "ImageSaver";
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final ContentResolver resolver;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageSaver(Context context) {
		resolver = context.getContentResolver();
	}

	private static String getDcim() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
	}

	public static String getTempDirectory() {
		return getDcim() + "/.procapture";
	}

	/**
	 * The gallery folder.
	 */
	public static String getDirectory() {
		return getDcim() + "/Camera";
	}

	public static String generateFilePath(String title) {
		return getTempDirectory() + "/" + title + ".jpg";
	}

	/**
	 * Saves a temporary picture at generateFilePath(title).
	 */
	public void saveImage(final byte[] jpeg, final String title, final ExifData exif) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				write(jpeg, generateFilePath(title), exif);
			}
		});
	}

	/**
	 * Saves a gallery picture. processingCallback hears its uri once the MediaStore row exists,
	 * doneCallback once the file is written (null if it could not be).
	 */
	public void saveImage(final byte[] jpeg, final String title, final long date, final Location loc,
			final int width, final int height, final int orientation, final ExifData exif,
			final UriListener processingCallback, final UriListener doneCallback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String path = getDirectory() + "/" + title + ".jpg";
				ContentValues values = imageValues(title, date, width, height, orientation);
				if (loc != null) {
					values.put(ImageColumns.LATITUDE, loc.getLatitude());
					values.put(ImageColumns.LONGITUDE, loc.getLongitude());
				}
				Uri uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
				post(processingCallback, uri);
				boolean written = write(jpeg, path, exif);
				if (written && uri != null) {
					ContentValues file = new ContentValues();
					file.put(ImageColumns.DATA, path);
					file.put(ImageColumns.SIZE, new File(path).length());
					resolver.update(uri, file, null, null);
				}
				post(doneCallback, written ? uri : null);
			}
		});
	}

	private void post(final UriListener listener, final Uri uri) {
		if (listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onUriAvailable(uri);
				}
			});
		}
	}

	/**
	 * Saves a processed picture as directory/title.jpg (the gallery folder when directory is
	 * null) and points the row at uri (at sourceUri when uri is null; a new row when both are) to
	 * it. Returns the row, or null when the file could not be written.
	 */
	public static Uri addImage(ContentResolver cr, Uri sourceUri, String title, String directory,
			long dateTaken, Uri uri, ExifData exif, byte[] jpeg, int width, int height, int orientation) {
		String path = (directory == null ? getDirectory() : directory) + "/" + title + ".jpg";
		if (!write(jpeg, path, exif)) {
			return null;
		}
		ContentValues values = imageValues(title, dateTaken, width, height, orientation);
		values.put(ImageColumns.SIZE, new File(path).length());
		values.put(ImageColumns.DATA, path);
		Uri row = uri != null ? uri : sourceUri;
		if (row == null) {
			return cr.insert(Media.EXTERNAL_CONTENT_URI, values);
		}
		cr.update(row, values, null, null);
		return row;
	}

	private static ContentValues imageValues(String title, long date, int width, int height,
			int orientation) {
		ContentValues values = new ContentValues();
		values.put(ImageColumns.TITLE, title);
		values.put(ImageColumns.DISPLAY_NAME, title + ".jpg");
		values.put(ImageColumns.DATE_TAKEN, date);
		values.put(ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(ImageColumns.ORIENTATION, orientation);
		values.put(ImageColumns.WIDTH, width);
		values.put(ImageColumns.HEIGHT, height);
		return values;
	}

	private static boolean write(byte[] jpeg, String path, ExifData exif) {
		new File(path).getParentFile().mkdirs();
		try {
			exif.write(jpeg, path);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Cannot write " + path, e);
			return false;
		}
	}

	public static void renameFile(String from, String to) {
		File target = new File(to);
		target.getParentFile().mkdirs();
		if (!new File(from).renameTo(target)) {
			Log.e(TAG, "Cannot move " + from + " to " + to);
		}
	}

	/**
	 * Waits until the saves queued so far are on disk.
	 */
	public static void flush() {
		try {
			executor.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get();
		} catch (Exception e) {
			Log.e(TAG, "Flush interrupted", e);
		}
	}
}
