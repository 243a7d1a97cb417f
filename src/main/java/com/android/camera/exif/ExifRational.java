package com.android.camera.exif;

public class ExifRational {
	private final long numerator;
	private final long denominator;

	public ExifRational(long numerator, long denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	/**
	 * The "numerator/denominator" form ExifInterface takes for rational tags.
	 */
	@Override
	public String toString() {
		return numerator + "/" + denominator;
	}
}
