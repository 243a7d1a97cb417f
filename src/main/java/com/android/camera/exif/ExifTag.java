package com.android.camera.exif;

/**
 * One EXIF tag and its value (a String, an Integer or an ExifRational), made by ExifData.buildTag.
 */
public class ExifTag {
	final String name;
	final Object value;

	ExifTag(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
