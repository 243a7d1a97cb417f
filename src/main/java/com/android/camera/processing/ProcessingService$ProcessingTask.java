package com.android.camera.processing;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Process;

import com.a.a.c_2;
import com.android.camera.ImageSaver;
import com.android.camera.JpegExifParser;
import com.android.camera.exif.ExifData;
import com.android.camera.util.XmpWriter;

import java.io.File;

/**
 * Processes one request off the UI thread. The result is true when the request failed.
 */
class ProcessingService$ProcessingTask extends AsyncTask<Void, Integer, Boolean> {
	final ProcessingService service;
	ProcessingRequest request;
	private float progress;
	private Object lock = new Object();
    private volatile boolean paused = false;
    
    public ProcessingService$ProcessingTask(ProcessingService service, ProcessingRequest request) {
		this.service = service;
		this.request = request;
		progress = 0;
	}
	
	@Override
	protected void onPreExecute() {
		System.gc();
		
		service.updateNotificationProgress(100, 0);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean hasError = false;
		
		// Raised priority so the native work is not starved by background threads.
		Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		
		// If pause() was called before execute, the task blocks here before doing any work.
		this.awaitResume();
		
		// type 0: delete the leftover temporary files
		if (request.requestType == 0) {
			String dir = ImageSaver.getTempDirectory();
			File file = new File(dir);
			File[] list = file.listFiles(new TempFileFilter(this));
			
			if (list.length != 0) {
				// Each deleted file adds an equal share, for example 4 entries add 25 each.
				// Skipped directories add nothing, so the total can end below 100.
				float inc = 100.0f / list.length;
				for (File f : list) {
					if (f.isDirectory()) {
						continue;
					}
					
					f.delete();
					this.incProgress(inc);
				}
			}
		} else {
			byte[] imgByte = null;
			float unknownOverlapVal = 0.4f;
			
			// With no paths or a missing source file, imgByte stays null and is handled as a
			// failure below.
			if (request.paths.size() == 0 || !this.service.allFilesExist(request.paths)) { 	
			} else {
				String[] stringPaths = new String[request.paths.size()];
				stringPaths = (String[]) request.paths.toArray(stringPaths);
				
				// Types 1 to 3 stitch and pass the type as the stitch mode. Type 4 averages the
				// first two paths. Any other type crops the first path.
				if (request.requestType == 1 || request.requestType == 2 || request.requestType == 3) {
					imgByte = ProcessingService.Stitch(
						stringPaths, 
						request.offsets, 
						request.sizes,
						request.paths.size(), 
						unknownOverlapVal,
						request.requestType,
						request.option, 
						request.autoCrop,
						request.orientation,
						this);			
				} else if (request.requestType == 4) {
					imgByte = ProcessingService.ImgAverage(
						stringPaths[0], 
						stringPaths[1], 
						request.ratio,
						request.option, 
						this);
				} else {
					imgByte = ProcessingService.Crop(
						stringPaths[0], 
						request.ratio,
						request.option, 
						true, 
						this);
				}
			}
			
			boolean hasFailed = imgByte == null || imgByte.length == 0;
			
			if (!hasFailed) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Reads only the dimensions, without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, options);
				int width = options.outWidth;
				int height = options.outHeight;
				// EXIF is copied from the first source, with the sizes rewritten to the output
				// size.
				ExifData exif = JpegExifParser.parse((String) request.paths.get(0));
				exif.setTag(ExifData.TAG_PIXEL_X_DIMENSION, Integer.valueOf(width));		
	        	exif.setTag(ExifData.TAG_PIXEL_Y_DIMENSION, Integer.valueOf(height));
	        	exif.setTag(ExifData.TAG_IMAGE_WIDTH, Integer.valueOf(width));		
	        	exif.setTag(ExifData.TAG_IMAGE_HEIGHT, Integer.valueOf(height));
	        	exif.setTag(ExifData.TAG_ORIENTATION, Integer.valueOf(0));
	        	exif.commit();
				ImageSaver.addImage(
					service.getContentResolver(), 
					request.sourceUri, 
					request.title, 
					request.directory, 
					request.dateTaken, 
					request.uri, 
					exif, 
					imgByte, 
					width, 
					height, 
					0);
				
				// offsets holds yaw/pitch pairs, and its last two entries are the frame width and
				// height. The loop stops before that last pair, and pairs with negative yaw are
				// skipped.
				if (request.requestType == 3) {
			        float maxYaw = Float.MIN_VALUE;
			        float minYaw = Float.MAX_VALUE;
			        float maxPitch = Float.MIN_VALUE;
			        float minPitch = Float.MAX_VALUE;
			        
			        for (int i = 0; i < (request.offsets.length - 2) ; i += 2) {
			        	float yaw = request.offsets[i];
			        	if (yaw >= 0) {
			        		maxYaw = Math.max(maxYaw, yaw);
					        minYaw = Math.min(minYaw, yaw);
					        float pitch = request.offsets[i+1];
					        maxPitch = Math.max(maxPitch, pitch);
					        minPitch = Math.min(minPitch, pitch);
			        	}
			        }
			        
			        // Half a frame is added on each side. For example, yaw 0..90, pitch -10..10
			        // and a 60x40 frame give x from -30 to 120 (150) and y from -30 to 30 (60).
			        // With a 3000x1200 image this gives totalWidth 7200, totalHeight 3600, left
			        // -600, top 1200 and heading 45.
			        float averageWidth = request.offsets[request.offsets.length - 2] / 2.0f;
 		        	float averageHeight = request.offsets[request.offsets.length - 1] / 2.0f;

 		        	float minXCroppedLimit = minYaw - averageWidth;
 		        	float maxYCroppedLimit = maxPitch + averageHeight;
 		        	float maxXCroppedLimit = maxYaw + averageWidth;
 		        	float minYCroppedLimit = minPitch - averageHeight;

 		        	float croppedValuesWidth = (maxXCroppedLimit - minXCroppedLimit);
 		        	float croppedValuesHeight = (maxYCroppedLimit - minYCroppedLimit);
 		        	
			        int totalWidth = (int) (width / croppedValuesWidth * 360.0f);
			        int totalHeight = (int) (height / croppedValuesHeight * 180.0f);

			        int croppedWidthStartPosition = (int) (width / croppedValuesWidth * minXCroppedLimit);
			        int croppedHeightStartPosition = (int) (height / croppedValuesHeight * (90.0f - maxYCroppedLimit));
			        double poseHeadingDegrees = Math.max(0, minXCroppedLimit + (croppedValuesWidth / 2.0f));

			        com.a.a.d metaRaw4 = com.a.a.e.b();
			        
			        // If c_2 is thrown, the image stays saved without this metadata.
			        try {
			        	String KEY_USE_PANORAMA_VIEWER = "UsePanoramaViewer";
				        String KEY_PROJECTION_TYPE = "ProjectionType";
				        String KEY_CROPPED_AREA_IMAGE_HEIGHT_PIXELS = "CroppedAreaImageHeightPixels";
				        String KEY_CROPPED_AREA_IMAGE_WIDTH_PIXELS = "CroppedAreaImageWidthPixels";
				        String KEY_CROPPED_AREA_LEFT_PIXELS = "CroppedAreaLeftPixels";
				        String KEY_CROPPED_AREA_TOP_PIXELS = "CroppedAreaTopPixels";
				        String KEY_FULL_PANO_HEIGHT_PIXELS = "FullPanoHeightPixels";
				        String KEY_FULL_PANO_WIDTH_PIXELS = "FullPanoWidthPixels";
				        String KEY_POSE_HEADING_DEGREES = "PoseHeadingDegrees";
				        String GOOGLE_PHOTOSPHERE_NAMESPACE = "http://ns.google.com/photos/1.0/panorama/";
				        
				        metaRaw4.a(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_USE_PANORAMA_VIEWER, true);
				        metaRaw4.a(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_PROJECTION_TYPE, "equirectangular");
				        metaRaw4.a(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_CROPPED_AREA_IMAGE_HEIGHT_PIXELS, height);
				        metaRaw4.a(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_CROPPED_AREA_IMAGE_WIDTH_PIXELS, width);
				        metaRaw4.a(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_FULL_PANO_HEIGHT_PIXELS, totalHeight);
				        metaRaw4.a(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_FULL_PANO_WIDTH_PIXELS, totalWidth);
				        metaRaw4.a(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_CROPPED_AREA_TOP_PIXELS, croppedHeightStartPosition);
				        metaRaw4.a(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_CROPPED_AREA_LEFT_PIXELS, croppedWidthStartPosition);
				        metaRaw4.a(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_POSE_HEADING_DEGREES, (double) (int) poseHeadingDegrees);
				        XmpWriter.writeXmp(request.title, metaRaw4);
			        } catch (c_2 e) {
			        }
				}
				
				// Sources are deleted only after the result has been saved.
				service.store.updateEntry(request.title, false);
				
				for (int i = 0 ; i < request.paths.size() ; ++i) {
					new File((String) request.paths.get(i)).delete();
				}
			} else {
				// Sources are moved under failed/ and paths is updated, so the stored request
				// points to the moved files.
				hasError = true;
				service.store.updateEntry(request.title, false);
				
				for (int i = 0 ; i < request.paths.size() ; ++i) {
					String path = (String) request.paths.get(i);
					String saveDirectory = path.replace("/.procapture/", "/.procapture/failed/");
					ImageSaver.renameFile(path, saveDirectory);
					request.paths.set(i, saveDirectory);
				}
				
				service.store.saveRequest(request, true);
			}
		}

		return hasError;
	}
		
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Float shares can add up to slightly more than 100.
		if (this.progress > 100) {	
			this.progress = 100;
		}
		
		service.updateNotificationProgress(100, (int) this.progress);
		service.setProgress(request.title, request.uri, (int) this.progress);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
        service.notificationManager.cancel(service.notificationId);
               
        // Type 0 has no uri, so there is nothing to finish. processNext continues the chain either
        // way.
        if (request.requestType != 0) {
        	service.finishRequest(request.title, request.uri, request, result);
        }
        
        service.processNext();
	}
	
	public void incProgress(float inc) {
		progress += inc;
		// Sends no values, because onProgressUpdate reads the progress field directly.
		this.publishProgress();
	}
	
    /**
     * Waits once on lock while paused. An interrupt ends the wait and processing goes on.
     */
    private void awaitResume()
    {
        if (paused)
        {
            try {
                synchronized (lock) {
                    lock.wait();
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    public void pause() {
        paused = true;
    }
}
