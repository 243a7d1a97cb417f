package com.android.camera.util;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

public class MediaNotifier {
	/**
	 * Tells other apps that a new picture is at uri.
	 */
	public static void notifyNewImage(Context context, Uri uri) {
		context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, uri));
	}
}
