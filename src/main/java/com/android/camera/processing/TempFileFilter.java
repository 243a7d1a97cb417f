package com.android.camera.processing;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;

/**
 * Accepts the temporary files that no request waiting to be processed still needs.
 */
class TempFileFilter implements FileFilter {
	private final HashSet<String> needed = new HashSet<String>();

	TempFileFilter(ProcessingService.ProcessingTask task) {
		for (ProcessingRequest request : task.service.store.loadRequests(false)) {
			for (String path : request.paths) {
				needed.add(new File(path).getAbsolutePath());
			}
		}
	}

	@Override
	public boolean accept(File file) {
		return !needed.contains(file.getAbsolutePath());
	}
}
