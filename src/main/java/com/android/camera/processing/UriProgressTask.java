package com.android.camera.processing;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.camera.ProcessingListener;

/**
 * Tells the listener where one uri stands: added with its progress while it is tracked, finished
 * with an error when it failed. notifyListener is handed on as the listener's flag.
 */
class UriProgressTask extends AsyncTask<Void, Void, Integer> {
	private final ProcessingService service;
	private final Uri uri;
	private final boolean notifyListener;

	UriProgressTask(ProcessingService service, Uri uri, boolean notifyListener) {
		this.service = service;
		this.uri = uri;
		this.notifyListener = notifyListener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return service.getProgress(uri);
	}

	@Override
	protected void onPostExecute(Integer progress) {
		ProcessingListener listener = service.listener;
		if (listener == null) {
			return;
		}
		String title = uri.getEncodedPath();
		if (progress >= 0) {
			listener.onProcessingAdded(title, uri, notifyListener);
			listener.onProgressChanged(title, uri, progress);
		} else if (service.isQueued(uri)) {
			listener.onProcessingFinished(title, uri, true, notifyListener);
		}
	}
}
