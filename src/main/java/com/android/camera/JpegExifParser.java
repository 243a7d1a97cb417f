package com.android.camera;

import android.media.ExifInterface;

import com.android.camera.exif.ExifData;

import java.io.IOException;
import java.io.RandomAccessFile;

public class JpegExifParser {
	public static ExifData parse(byte[] jpeg) {
		return new ExifData(jpeg, null);
	}

	/**
	 * An unreadable file gives an ExifData with no tags; commit() then writes to that path.
	 */
	public static ExifData parse(String path) {
		byte[] jpeg;
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			jpeg = new byte[(int) file.length()];
			file.readFully(jpeg);
			file.close();
		} catch (IOException e) {
			jpeg = new byte[0];
		}
		return new ExifData(jpeg, path);
	}

	/**
	 * The clockwise rotation, in degrees, that the EXIF orientation asks for.
	 */
	public static int getOrientation(ExifData exif) {
		switch (exif.getAttributeInt(ExifData.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}
}
