package com.android.camera.processing;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Finds the stored requests that were handed in but never finished (the service stopped before
 * them) and hands them in again. Requests whose uri is still tracked are being processed.
 */
class ScanTask extends AsyncTask<Void, Void, ArrayList<ProcessingRequest>> {
	private final ProcessingService service;

	ScanTask(ProcessingService service) {
		this.service = service;
	}

	@Override
	protected ArrayList<ProcessingRequest> doInBackground(Void... params) {
		return service.store.loadRequests(false);
	}

	@Override
	protected void onPostExecute(ArrayList<ProcessingRequest> requests) {
		for (ProcessingRequest request : requests) {
			if (service.getProgress(request.uri) == -1) {
				service.runSaveTask(request);
			}
		}
	}
}
