package com.android.camera;

import android.net.Uri;

/**
 * Receives the Uri of a picture ImageSaver has saved.
 */
public interface UriListener {
	void onUriAvailable(Uri uri);
}
