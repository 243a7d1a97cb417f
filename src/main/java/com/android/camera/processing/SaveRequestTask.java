package com.android.camera.processing;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.android.camera.ImageSaver;

/**
 * Hands a request to the service: waits until its source pictures are on disk, stores it, gives
 * it a gallery entry (its file comes with the result) when it has no uri yet, then tracks its uri, queues it and starts the
 * service.
 */
class SaveRequestTask extends AsyncTask<Void, Void, Void> {
	private final ProcessingService service;
	private final ProcessingRequest request;

	SaveRequestTask(ProcessingService service, ProcessingRequest request) {
		this.service = service;
		this.request = request;
	}

	@Override
	protected Void doInBackground(Void... params) {
		ImageSaver.flush();
		if (request.uri == null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.TITLE, request.title);
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, request.title + ".jpg");
			values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, request.dateTaken);
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
			request.uri = service.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		service.store.saveRequest(request, false);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		service.addUri(request.title, request.uri);
		service.requestQueue.add(request);
		service.startService(new Intent(service, ProcessingService.class));
	}
}
