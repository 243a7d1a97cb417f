/*
 * SQLite store of processing requests, one row per title in a single table. saveRequest writes a
 * request with its list and array fields flattened to text, updateEntry marks a finished request
 * failed or deletes it, deleteFailed drops all failed rows, and loadRequests rebuilds the requests
 * of one failure state in date order. Each method runs its statement right away on the helper's
 * database; the shown tasks call them from doInBackground.
 */
package com.android.camera.processing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Keeps the requests that are queued and not yet done, and the ones that failed, across restarts.
 * One row per title.
 */
class ProcessingStore extends SQLiteOpenHelper {
	private static final String TABLE = "requests";

	ProcessingStore(Context context) {
		// Database file processing.db at schema version 1, with no cursor factory.
		super(context, "processing.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// title is the primary key, which is what lets saveRequest replace a row of the same
		// title; failed holds 1 or 0.
		db.execSQL("CREATE TABLE " + TABLE + " (title TEXT PRIMARY KEY, type INTEGER, date INTEGER,"
				+ " paths TEXT, uri TEXT, source TEXT, directory TEXT, offsets TEXT, sizes TEXT,"
				+ " option INTEGER, crop INTEGER, orientation INTEGER, ratio REAL, failed INTEGER)");
	}

	/**
	 * Empty; with version 1 as the only schema version, SQLite has no older version to upgrade
	 * from.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores the request, replacing an earlier entry of the same title.
	 */
	void saveRequest(ProcessingRequest request, boolean failed) {
		ContentValues values = new ContentValues();
		values.put("title", request.title);
		values.put("type", request.requestType);
		values.put("date", request.dateTaken);
		// Paths are joined one per line and split back on newlines by loadRequests; an empty list
		// is stored as an empty string.
		values.put("paths", TextUtils.join("\n", request.paths));
		values.put("uri", request.uri == null ? null : request.uri.toString());
		values.put("source", request.sourceUri == null ? null : request.sourceUri.toString());
		values.put("directory", request.directory);
		StringBuilder offsets = new StringBuilder();
		// Values are space-separated in float text form, e.g. {1.5, 2.0} becomes "1.5 2.0".
		for (int i = 0; request.offsets != null && i < request.offsets.length; ++i) {
			offsets.append(i == 0 ? "" : " ").append(request.offsets[i]);
		}
		// A null array is stored as null, not an empty string, so loading can tell a missing array
		// from an empty one.
		values.put("offsets", request.offsets == null ? null : offsets.toString());
		StringBuilder sizes = new StringBuilder();
		for (int i = 0; request.sizes != null && i < request.sizes.length; ++i) {
			sizes.append(i == 0 ? "" : " ").append(request.sizes[i]);
		}
		values.put("sizes", request.sizes == null ? null : sizes.toString());
		values.put("option", request.option);
		// Booleans are stored as 1 or 0 and read back by comparing with 0.
		values.put("crop", request.autoCrop ? 1 : 0);
		values.put("orientation", request.orientation);
		values.put("ratio", request.ratio);
		values.put("failed", failed ? 1 : 0);
		// CONFLICT_REPLACE replaces any existing row with the same title, so saving a request
		// again also resets its failed flag to the value passed.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Ends the entry of a finished request: a failed one stays, marked failed; any other is dropped.
	 */
	void updateEntry(String title, boolean failed) {
		// A failed request keeps all its stored fields, so ResumeTask can load it again; only the
		// flag changes.
		if (failed) {
			ContentValues values = new ContentValues();
			values.put("failed", 1);
			getWritableDatabase().update(TABLE, values, "title = ?", new String[] {title});
		} else {
			// Any other finished request loses its row; when no row has this title, both branches
			// change nothing.
			getWritableDatabase().delete(TABLE, "title = ?", new String[] {title});
		}
	}

	void deleteFailed() {
		// Removes every failed row in one statement; rows with failed 0 stay.
		getWritableDatabase().delete(TABLE, "failed = ?", new String[] {"1"});
	}

	/**
	 * The failed requests, or the ones still waiting to be done.
	 */
	ArrayList<ProcessingRequest> loadRequests(boolean failed) {
		ArrayList<ProcessingRequest> requests = new ArrayList<ProcessingRequest>();
		// Filters on the failed flag passed as the text "1" or "0" and orders by date taken,
		// oldest first.
		Cursor c = getReadableDatabase().query(TABLE, null, "failed = ?",
				new String[] {failed ? "1" : "0"}, null, null, "date");
		try {
			while (c.moveToNext()) {
				ProcessingRequest r = new ProcessingRequest();
				r.title = c.getString(c.getColumnIndexOrThrow("title"));
				r.requestType = c.getInt(c.getColumnIndexOrThrow("type"));
				r.dateTaken = c.getLong(c.getColumnIndexOrThrow("date"));
				String paths = c.getString(c.getColumnIndexOrThrow("paths"));
				// An empty or null paths column gives an empty list, since splitting an empty
				// string would yield one empty path.
				for (String path : TextUtils.isEmpty(paths) ? new String[0] : paths.split("\n")) {
					r.paths.add(path);
				}
				String uri = c.getString(c.getColumnIndexOrThrow("uri"));
				r.uri = uri == null ? null : Uri.parse(uri);
				String source = c.getString(c.getColumnIndexOrThrow("source"));
				r.sourceUri = source == null ? null : Uri.parse(source);
				r.directory = c.getString(c.getColumnIndexOrThrow("directory"));
				String offsets = c.getString(c.getColumnIndexOrThrow("offsets"));
				// A null column leaves r.offsets null and an empty string gives a zero-length
				// array, mirroring how saveRequest wrote them; sizes below are read the same way.
				if (offsets != null) {
					String[] parts = offsets.isEmpty() ? new String[0] : offsets.split(" ");
					r.offsets = new float[parts.length];
					for (int i = 0; i < parts.length; ++i) {
						r.offsets[i] = Float.parseFloat(parts[i]);
					}
				}
				String sizes = c.getString(c.getColumnIndexOrThrow("sizes"));
				if (sizes != null) {
					String[] parts = sizes.isEmpty() ? new String[0] : sizes.split(" ");
					r.sizes = new int[parts.length];
					for (int i = 0; i < parts.length; ++i) {
						r.sizes[i] = Integer.parseInt(parts[i]);
					}
				}
				r.option = c.getInt(c.getColumnIndexOrThrow("option"));
				r.autoCrop = c.getInt(c.getColumnIndexOrThrow("crop")) != 0;
				r.orientation = c.getInt(c.getColumnIndexOrThrow("orientation"));
				r.ratio = c.getFloat(c.getColumnIndexOrThrow("ratio"));
				requests.add(r);
			}
		} finally {
			c.close();
		}
		return requests;
	}
}
