/*
 * Background task that reads the failed rows from the store. On the main thread it adds those not
 * already queued to the service's pending list, and when a listener is set it reports each pending
 * request as finished with an error and each tracked uri as added, both with the last flag false.
 */
package com.android.camera.processing;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Loads the stored failed requests into the service, then reports them and every tracked uri to
 * the listener again.
 */
class ResumeTask extends AsyncTask<Void, Void, ArrayList<ProcessingRequest>> {
	private final ProcessingService service;

	ResumeTask(ProcessingService service) {
		this.service = service;
	}

	@Override
	protected ArrayList<ProcessingRequest> doInBackground(Void... params) {
		return service.store.loadRequests(true);
	}

	@Override
	protected void onPostExecute(ArrayList<ProcessingRequest> failed) {
		synchronized (service.pendingRequests) {
			for (ProcessingRequest request : failed) {
				// Skips a request whose uri the service reports as queued.
				if (!service.isQueued(request.uri)) {
					service.pendingRequests.add(request);
				}
			}
			if (service.listener != null) {
				for (int i = 0; i < service.pendingRequests.size(); ++i) {
					ProcessingRequest request = service.pendingRequests.get(i);
					service.listener.onProcessingFinished(request.title, request.uri, true, false);
				}
				// progressByUri is locked while pendingRequests is still held, and titles here
				// come from the uri's encoded path, not from a stored title.
				synchronized (service.progressByUri) {
					for (Uri uri : service.progressByUri.keySet()) {
						service.listener.onProcessingAdded(uri.getEncodedPath(), uri, false);
					}
				}
			}
		}
	}
}
