package com.android.camera.processing;

import android.net.Uri;

import java.util.ArrayList;

/**
 * One job for ProcessingService. requestType 0 deletes leftover temporary files, 1 to 3 stitch
 * the frames in paths, 4 averages a bright and a dark frame, and any other type crops paths[0]
 * to ratio. The result is saved as directory/title.jpg and replaces the image at uri.
 */
public class ProcessingRequest {
	public int requestType;
	public long dateTaken;
	public ArrayList<String> paths = new ArrayList<String>();
	public Uri uri;
	public Uri sourceUri;
	public String title;
	public String directory;
	// [lon1, lat1, lon2, lat2, ..., frame width, frame height] in degrees
	public float[] offsets;
	public int[] sizes;
	public int option;
	public boolean autoCrop;
	public int orientation;
	public float ratio;
}
