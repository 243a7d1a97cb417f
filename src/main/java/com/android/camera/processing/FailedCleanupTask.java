/*
 * Background task that deletes each file in the failed folder under the temp directory and the
 * store's failed rows, then empties the service's pending list on the main thread.
 */
package com.android.camera.processing;

import android.os.AsyncTask;

import com.android.camera.ImageSaver;

import java.io.File;

/**
 * Gives up the failed requests: deletes their files under failed/ and their stored entries.
 */
class FailedCleanupTask extends AsyncTask<Void, Void, Void> {
	private final ProcessingService service;

	FailedCleanupTask(ProcessingService service) {
		this.service = service;
	}

	@Override
	protected Void doInBackground(Void... params) {
		File[] files = new File(ImageSaver.getTempDirectory(), "failed").listFiles();
		// listFiles gives null when the folder is missing or unreadable, and the null check then
		// skips the loop.
		for (int i = 0; files != null && i < files.length; ++i) {
			files[i].delete();
		}
		service.store.deleteFailed();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Locks the same list that ResumeTask fills under this lock, so the clear can't interleave
		// with it.
		synchronized (service.pendingRequests) {
			service.pendingRequests.clear();
		}
	}
}
