package com.android.camera.processing;

import android.os.Binder;

/**
 * What ProcessingService hands to the clients that bind it.
 */
public class BinderHolder extends Binder {
	private final ProcessingService service;

	BinderHolder(ProcessingService service) {
		this.service = service;
	}

	public ProcessingService getService() {
		return service;
	}
}
