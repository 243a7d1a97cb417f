package com.android.camera.exif;

import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The EXIF of one JPEG, read through android.media.ExifInterface, plus the tags set on it. write()
 * gives another JPEG this EXIF (the source's EXIF segment, then the set tags).
 */
public class ExifData {
	private static final String TAG = "ExifData";

	public static final String TAG_MAKE = ExifInterface.TAG_MAKE;
	public static final String TAG_BRIGHTNESS = ExifInterface.TAG_BRIGHTNESS_VALUE;
	public static final String TAG_GPS_IMG_DIRECTION_REF = ExifInterface.TAG_GPS_IMG_DIRECTION_REF;
	public static final String TAG_GPS_IMG_DIRECTION = ExifInterface.TAG_GPS_IMG_DIRECTION;
	public static final String TAG_PIXEL_X_DIMENSION = ExifInterface.TAG_PIXEL_X_DIMENSION;
	public static final String TAG_PIXEL_Y_DIMENSION = ExifInterface.TAG_PIXEL_Y_DIMENSION;
	public static final String TAG_IMAGE_WIDTH = ExifInterface.TAG_IMAGE_WIDTH;
	public static final String TAG_IMAGE_HEIGHT = ExifInterface.TAG_IMAGE_LENGTH;
	public static final String TAG_ORIENTATION = ExifInterface.TAG_ORIENTATION;

	private final String path;
	private final byte[] segment;
	private ExifInterface source;
	private final Map<String, String> tags = new LinkedHashMap<String, String>();

	/**
	 * path is the file jpeg was read from, or null.
	 */
	public ExifData(byte[] jpeg, String path) {
		this.path = path;
		this.segment = exifSegment(jpeg);
		try {
			source = new ExifInterface(new ByteArrayInputStream(jpeg));
		} catch (IOException e) {
			Log.w(TAG, "No EXIF", e);
		}
	}

	public ExifTag buildTag(String tag, Object value) {
		return new ExifTag(tag, value);
	}

	public void setTag(ExifTag tag) {
		setTag(tag.name, tag.value);
	}

	public void setTag(String tag, Object value) {
		tags.put(tag, String.valueOf(value));
	}

	public int getAttributeInt(String tag, int defaultValue) {
		String value = tags.get(tag);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return source == null ? defaultValue : source.getAttributeInt(tag, defaultValue);
	}

	/**
	 * Saves the tags set so far into the file this EXIF was read from, if it was read from one.
	 */
	public void commit() {
		if (path != null) {
			try {
				saveTags(path);
			} catch (IOException e) {
				Log.e(TAG, "Cannot save EXIF to " + path, e);
			}
		}
	}

	/**
	 * Writes jpeg to path with this EXIF: the source's EXIF segment when jpeg has none of its own,
	 * then the tags set.
	 */
	public void write(byte[] jpeg, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			if (segment != null && exifSegment(jpeg) == null) {
				out.write(jpeg, 0, 2);
				out.write(segment);
				out.write(jpeg, 2, jpeg.length - 2);
			} else {
				out.write(jpeg);
			}
		} finally {
			out.close();
		}
		if (!tags.isEmpty()) {
			saveTags(path);
		}
	}

	private void saveTags(String path) throws IOException {
		ExifInterface exif = new ExifInterface(path);
		for (Map.Entry<String, String> tag : tags.entrySet()) {
			exif.setAttribute(tag.getKey(), tag.getValue());
		}
		exif.saveAttributes();
	}

	/**
	 * The APP1 "Exif" segment of jpeg, marker included, or null.
	 */
	private static byte[] exifSegment(byte[] jpeg) {
		int pos = 2;
		while (pos + 10 <= jpeg.length && (jpeg[pos] & 0xff) == 0xff) {
			int marker = jpeg[pos + 1] & 0xff;
			int end = pos + 2 + (((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff));
			if (marker == 0xda || end > jpeg.length) {
				break;
			}
			if (marker == 0xe1 && jpeg[pos + 4] == 'E' && jpeg[pos + 5] == 'x' && jpeg[pos + 6] == 'i'
					&& jpeg[pos + 7] == 'f' && jpeg[pos + 8] == 0 && jpeg[pos + 9] == 0) {
				return Arrays.copyOfRange(jpeg, pos, end);
			}
			pos = end;
		}
		return null;
	}
}
