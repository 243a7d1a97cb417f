package com.android.camera;

import android.net.Uri;

/**
 * Hears how the requests handed to ProcessingService go. The last flag of onProcessingAdded is
 * true for a uri just handed in and false when the service reports it again.
 */
public interface ProcessingListener {
	void onProcessingAdded(String title, Uri uri, boolean isNew);

	void onProgressChanged(String title, Uri uri, int progress);

	void onProcessingFinished(String title, Uri uri, boolean hasError, boolean isNew);
}
