/*
 * Runs image-processing requests one at a time on background AsyncTasks while tracking progress
 * per URI, telling a listener and showing a foreground notification. queueRequest adds a request
 * and starts the service. onStartCommand goes foreground and calls processNext. Each
 * ProcessingTask's onPostExecute calls finishRequest and then processNext again, until an empty
 * queue stops the service. progressByUri and pendingRequests are shared between threads and locked
 * on themselves. The native Stitch, Crop and ImgAverage methods do the pixel work and receive the
 * running task as their observer argument.
 */
package com.android.camera.processing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Process;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.android.camera.CameraActivity;
import com.android.camera.ImageSaver;
import com.android.camera.JpegExifParser;
import com.android.camera.ProcessingListener;
import com.android.camera.exif.ExifData;
import com.android.camera.util.ApiHelper;
import com.android.camera.util.MediaNotifier;
import com.android.camera.util.XmpWriter;
import com.neaststudios.procapture.full.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class ProcessingService extends Service{
	/**
	 * One id serves the foreground notification, every progress update and the cancel in
	 * onPostExecute.
	 */
	int notificationId = 1234;
	private int stitchNotificationId = 2345;
	@SuppressWarnings("unused")
	private int cropNotificationId = 3456;
	NotificationManager notificationManager = null;
	private Notification.Builder notificationBuilder = null;
	private boolean paused = false;
	/**
	 * FIFO of work; only processNext takes from it, one request per finished task.
	 */
	Queue <ProcessingRequest>requestQueue = new LinkedList<ProcessingRequest>();
	private boolean processing = false;
	private final IBinder binder = new BinderHolder(this);
	/**
	 * A URI is a key only while its image is in progress; getProgress reports -1 for any URI
	 * missing from the map.
	 */
	HashMap<Uri, Integer> progressByUri;
	ProcessingListener listener;
	/**
	 * Holds requests that failed, so updateListener can report them to a listener that attaches
	 * later.
	 */
	ArrayList<ProcessingRequest> pendingRequests;
	private boolean resumed = false;
	long startTime;
	private CameraActivity activity;
	ProcessingStore store;
	
	static {
		 // Runs once when the class loads, so the native methods are linked before any task can
		 // call them.
		 System.loadLibrary("native");
	}
	
	
	public void setActivity(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCreate () {
		// The store and both collections are created here, so they are null until the service has
		// been created.
		store = new ProcessingStore(this);
		progressByUri = new HashMap<Uri, Integer>();
		pendingRequests = new ArrayList<ProcessingRequest>();
	}

	public int getProgress(Uri uri) {
		synchronized(progressByUri) {
			Integer p = progressByUri.get(uri);
			return (p == null) ? -1 : p;
		}
	}

	/**
	 * Linear scan comparing each failed request's uri with equals; true means the URI is in the
	 * failed list.
	 */
	public boolean isQueued(Uri saveUri) {
		synchronized(pendingRequests) {
			for (int i = 0 ; i < pendingRequests.size() ; ++i) {
				ProcessingRequest request = pendingRequests.get(i);
				if (request.uri.equals(saveUri)) {
					return true;
				}
			}
			
			return false;
		}
	}

	public void runUriProgress(Uri uri, boolean notifyListener) {
		(new UriProgressTask(this, uri, notifyListener)).execute();
	}

	/**
	 * A URI that is already tracked keeps its current progress rather than going back to 0, but
	 * the listener is still told it was added.
	 */
	public void addUri(String title, Uri uri) {
		if (uri != null) {
			synchronized(progressByUri) {
				if ( !progressByUri.containsKey(uri)) {
					progressByUri.put(uri, 0);
				}
				
				if (listener != null) {
					listener.onProcessingAdded(title, uri, true);
				}
			}	
		}
	}

	/**
	 * Does nothing for URIs that were never added. A failed request is recorded once, because
	 * contains checks for it first. Only a success is announced to the media system.
	 */
	public void finishRequest(String title, Uri uri, ProcessingRequest request, boolean hasError) {
		if (uri != null) {
			synchronized(this.progressByUri) {
				Integer p = progressByUri.get(uri);
				if (p == null) {
					return;
				}
			}
			
			progressByUri.remove(uri);
			
			if (hasError) {
				synchronized(pendingRequests) {
					if ( !pendingRequests.contains(request)) {
						pendingRequests.add(request);
					}
				}
			}
			
			if (listener != null) {
				listener.onProcessingFinished(title, uri, hasError, false);
			}
			
			if (!hasError) {
				MediaNotifier.notifyNewImage(this, uri);
			}
		}
	}

	/**
	 * Updates only URIs that addUri registered; an unknown URI is ignored and the listener is not
	 * called.
	 */
	public void setProgress(String title, Uri saveUri, int p) {
		if (saveUri != null) {
			
			synchronized(this.progressByUri) {
				Integer the_p = this.progressByUri.get(saveUri);

		        if (the_p == null) {
			        return;
		        }
	        }

            progressByUri.put( saveUri, p);
            
            if ((this.listener) != null) {
		        this.listener.onProgressChanged(title, saveUri, p);
            }	
        }
    }

    public void setListener( ProcessingListener listener) {
    	this.listener = listener;
    }

// -----------------------------------------------------------------------------
    // processing operations
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later start commands that arrive while a chain is running do nothing here; queued
		// requests are picked up by the processNext chain.
		if (!this.processing) {
			this.processing = true;
			resumed = true;
			this.resumed = false;
			notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			// Clears leftover notifications before the foreground one is posted.
			notificationManager.cancelAll();
			
			notificationBuilder = new Notification.Builder(this)
	                  .setSmallIcon(R.drawable.ic_switch_camera)
	                  .setContentTitle(this.getString(R.string.progress_processing));
			
			// HAS_NOTIFICATION_BUILD picks build() or the older getNotification() to create the
			// same notification.
			if (ApiHelper.HAS_NOTIFICATION_BUILD) {
				startForeground(notificationId, notificationBuilder.build());
			} else {
				startForeground(notificationId, notificationBuilder.getNotification());
			}
			
			processNext();
		}
		return Service.START_STICKY;
	}
	
// -----------------------------------------------------------------------------
    // request operations
    
	public void queueRequest() {
		// Type 0 is the temporary-file cleanup request handled in doInBackground. dateTaken is set
		// to the current time.
		ProcessingRequest newRequest = new ProcessingRequest();
		newRequest.requestType = 0;
		newRequest.dateTaken = System.currentTimeMillis();
		this.requestQueue.add(newRequest);
		
		Intent intent = new Intent(this, ProcessingService.class);
    	// startService calls onStartCommand, which begins processing only if no chain is already
    	// running.
    	this.startService(intent);	    	
	}
	
	public void runSaveTask(ProcessingRequest request) {
		(new SaveRequestTask(this, request)).execute();	
	}

	/**
	 * When idle, records startTime and runs ResumeTask. Otherwise it replays the current state to
	 * the listener: each failed request as finished with an error, and each in-progress URI as
	 * added, with its encoded path used as the title.
	 */
	private void updateListener() {
		if (!processing) {
			startTime = System.currentTimeMillis();
			(new ResumeTask(this)).execute();
		} else {
			if (listener != null) {
			for (int i = 0 ; i < pendingRequests.size() ; ++i) {
			 	ProcessingRequest request = pendingRequests.get(i);
			    	listener.onProcessingFinished(request.title, request.uri, true, false);
			}
			for (Uri uri : progressByUri.keySet()) {
			        listener.onProcessingAdded(uri.getEncodedPath(), uri, false);
	            	}
		}
		}
	}
	
// -----------------------------------------------------------------------------
    // processing and cleanup 
    
	
	public void startFailedCleanup() {
		(new FailedCleanupTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void startScan() {
		(new ScanTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Called once by onStartCommand and then by each task when it ends. An empty queue clears
	 * processing, so the next start command begins a new chain. A service-level pause is passed on
	 * to the new task before it starts.
	 */
	final void processNext() {
    	ProcessingRequest nextRequest = this.requestQueue.poll();

        if (nextRequest == null) {
            this.processing = false;
            this.stopSelf();
            this.stopForeground(true);
        } else {
            ProcessingTask task = new ProcessingTask(this, nextRequest);
            if (this.paused) {
            	task.pause();
            } 
            
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}
	
	/**
	 * The listener is refreshed only after setActivity has given the service an activity.
	 */
	public void resume() {
		resumed = true;
	 	if (this.activity != null) {
	 		updateListener();
        }
    }

	
// -----------------------------------------------------------------------------
    // notification updates
    
	public void updateNotificationProgress(int max, int progress) {
		// Also sets the progress value as the notification's number.
		notificationBuilder.setProgress(max, progress, false);
		notificationBuilder.setNumber(progress);
		    
		if (ApiHelper.HAS_NOTIFICATION_BUILD) {	
			notificationManager.notify(this.notificationId, notificationBuilder.build());
		} else {
			 notificationManager.notify(this.notificationId, notificationBuilder.getNotification());
		}
	}
	
// -----------------------------------------------------------------------------
    // util
    
	private boolean fileExists(String arg) {
		File file = new File(arg);
	    return file.exists();
	}
    
    /**
     * Stops at the first missing path; an empty list gives true, which is why the caller checks
     * the size separately.
     */
    boolean allFilesExist(ArrayList<String> paths) {
        boolean filesExist = true;
        
        for (int i= 0 ; i < paths.size() ; ++i){
        	 if (!this.fileExists(paths.get(i))) {
                 filesExist = false;
                 break;
             }
        }
         
         return filesExist;
    }
	
// -----------------------------------------------------------------------------
    // image processing
	
	
	public static native byte[] Stitch(
			String[] file_list,
			float[] posTransforms,
			int[] exposureLevels,
			int numOfFiles,
			float overlap,
			int stitchMode, 
			int bufferType,
			boolean cropping,
			int exposure,
			ProcessingTask observer);

	/**
	 * Returns the encoded result image; a null or empty array counts as failure in doInBackground.
	 */
	public static native byte[] Crop(
			String imageFileName,
			float ratio,
			int bufferType,
			boolean cropping,
			ProcessingTask observer);

	public static native byte[] ImgAverage(
			String brightFileName, 
			String darkFileName,
			float shift2DarkEV,
			int bufferType,
			ProcessingTask observer);

	/**
	 * Handles one request. The Boolean result is hasError, which onPostExecute passes to
	 * finishRequest.
	 */
	static class ProcessingTask extends AsyncTask<Void, Integer, Boolean> {
		final ProcessingService service;
		ProcessingRequest request;
		private float progress;
		private Object lock = new Object();
	    /**
	     * volatile so that a pause set from another thread is seen by the background thread's
	     * check.
	     */
	    private volatile boolean paused = false;
    
	    public ProcessingTask(ProcessingService service, ProcessingRequest request) {
			this.service = service;
			this.request = request;
			progress = 0;
		}
	
		@Override
		protected void onPreExecute() {
			System.gc();
		
			// Resets the notification bar to 0 of 100 before work starts.
			service.updateNotificationProgress(100, 0);
		}
	
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean hasError = false;
		
			Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		
			// Blocks here, before any work, if pause was called beforehand.
			this.awaitResume();
		
			// type 0: delete the leftover temporary files
			if (request.requestType == 0) {
				String dir = ImageSaver.getTempDirectory();
				File file = new File(dir);
				File[] list = file.listFiles(new TempFileFilter(this));
			
				if (list != null && list.length != 0) {
					// Spreads 100 evenly over the entries, e.g. 4 files give 25 each. Directories
					// are skipped without adding their share, so the bar can end below 100.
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
				float overlap = 0.4f;
			
				// An empty or incomplete path list leaves imgByte null, which is then handled as a
				// failure.
				if (request.paths.size() == 0 || !this.service.allFilesExist(request.paths)) { 	
				} else {
					String[] stringPaths = new String[request.paths.size()];
					stringPaths = request.paths.toArray(stringPaths);
				
					// Types 1 to 3 stitch, with requestType passed as the stitch mode. Type 4
					// averages the first two paths. Any other type crops the first path.
					if (request.requestType == 1 || request.requestType == 2 || request.requestType == 3) {
						imgByte = ProcessingService.Stitch(
							stringPaths, 
							request.offsets, 
							request.sizes,
							request.paths.size(), 
							overlap,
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
					// inJustDecodeBounds fills only outWidth and outHeight, so the pixels are
					// never decoded.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length, options);
					int width = options.outWidth;
					int height = options.outHeight;
					// EXIF is taken from the first source file. Its size tags are replaced with
					// the output's size and its orientation is set to 0.
					ExifData exif = JpegExifParser.parse(request.paths.get(0));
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
				
					// For type 3, offsets holds (yaw, pitch) pairs in degrees, followed by a last
					// pair with the frame width and height. The loop stops before that last pair
					// and counts only frames whose yaw is not negative.
					if (request.requestType == 3) {
				        float maxYaw = Float.MIN_VALUE;
				        float minYaw = Float.MAX_VALUE;
				        float maxPitch = -Float.MAX_VALUE;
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
			        
				        float halfFrameWidth = request.offsets[request.offsets.length - 2] / 2.0f;
	 		        	float halfFrameHeight = request.offsets[request.offsets.length - 1] / 2.0f;

	 		        	float minXCroppedLimit = minYaw - halfFrameWidth;
	 		        	float maxYCroppedLimit = maxPitch + halfFrameHeight;
	 		        	float maxXCroppedLimit = maxYaw + halfFrameWidth;
	 		        	float minYCroppedLimit = minPitch - halfFrameHeight;

	 		        	float croppedValuesWidth = (maxXCroppedLimit - minXCroppedLimit);
	 		        	float croppedValuesHeight = (maxYCroppedLimit - minYCroppedLimit);
 		        	
				        // Pixels per degree scaled to the full sphere. Example: width 3000 over a
				        // 120-degree span gives 25 px/degree and a totalWidth of 9000; height 1500
				        // over 60 degrees gives a totalHeight of 4500.
				        int totalWidth = (int) (width / croppedValuesWidth * 360.0f);
				        int totalHeight = (int) (height / croppedValuesHeight * 180.0f);

				        // Offsets inside the full sphere. Example at 25 px/degree: minX 30 gives a
				        // left edge of 750, and maxY 45 gives a top of (90 - 45) * 25 = 1125.
				        int croppedWidthStartPosition = (int) (width / croppedValuesWidth * minXCroppedLimit);
				        int croppedHeightStartPosition = (int) (height / croppedValuesHeight * (90.0f - maxYCroppedLimit));
				        // Heading is the middle of the cropped yaw span, kept at 0 or above and
				        // wrapped at 360. Example: minX 30 and a width of 120 give 90.
				        double poseHeadingDegrees = Math.max(0, minXCroppedLimit + (croppedValuesWidth / 2.0f)) % 360;

				        XMPMeta xmpMeta = XMPMetaFactory.create();
			        
				        // If XMPException is thrown, the image stays saved without this metadata.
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
					        // Registers the GPano prefix so the properties below are written under
					        // that namespace.
					        XMPMetaFactory.getSchemaRegistry().registerNamespace(GOOGLE_PHOTOSPHERE_NAMESPACE, "GPano");
				        
					        xmpMeta.setPropertyBoolean(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_USE_PANORAMA_VIEWER, true);
					        xmpMeta.setProperty(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_PROJECTION_TYPE, "equirectangular");
					        xmpMeta.setPropertyInteger(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_CROPPED_AREA_IMAGE_HEIGHT_PIXELS, height);
					        xmpMeta.setPropertyInteger(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_CROPPED_AREA_IMAGE_WIDTH_PIXELS, width);
					        xmpMeta.setPropertyInteger(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_FULL_PANO_HEIGHT_PIXELS, totalHeight);
					        xmpMeta.setPropertyInteger(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_FULL_PANO_WIDTH_PIXELS, totalWidth);
					        xmpMeta.setPropertyInteger(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_CROPPED_AREA_TOP_PIXELS, croppedHeightStartPosition);
					        xmpMeta.setPropertyInteger(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_CROPPED_AREA_LEFT_PIXELS, croppedWidthStartPosition);
					        // The heading is cut to whole degrees before it is stored as a double.
					        xmpMeta.setPropertyDouble(GOOGLE_PHOTOSPHERE_NAMESPACE, KEY_POSE_HEADING_DEGREES, (double) (int) poseHeadingDegrees);
					        XmpWriter.writeXmp(request.title, xmpMeta);
				        } catch (XMPException e) {
				        }
					}
				
					// The store entry for the title is updated with false whether the result
					// succeeded or failed.
					service.store.updateEntry(request.title, false);
				
					// The source files are deleted only after the image has been saved.
					for (int i = 0 ; i < request.paths.size() ; ++i) {
						new File(request.paths.get(i)).delete();
					}
				} else {
					hasError = true;
					service.store.updateEntry(request.title, false);
				
					for (int i = 0 ; i < request.paths.size() ; ++i) {
						String path = request.paths.get(i);
						// Moves each source into the failed subfolder by rewriting its path; a
						// path without "/.procapture/" stays the same. The request then points at
						// the moved files, so saveRequest keeps it usable.
						String failedPath = path.replace("/.procapture/", "/.procapture/failed/");
						ImageSaver.renameFile(path, failedPath);
						request.paths.set(i, failedPath);
					}
				
					service.store.saveRequest(request, true);
				}
			}

			return hasError;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Caps float drift, e.g. three additions of 33.333 can go slightly past 100.
			if (this.progress > 100) {	
				this.progress = 100;
			}
		
			service.updateNotificationProgress(100, (int) this.progress);
			service.setProgress(request.title, request.uri, (int) this.progress);
		}
	
		@Override
		protected void onPostExecute(Boolean result) {
	        // Cleanup requests (type 0) never go through finishRequest because addUri never
	        // registered them.
	        service.notificationManager.cancel(service.notificationId);
               
	        if (request.requestType != 0) {
	        	service.finishRequest(request.title, request.uri, request, result);
	        }
        
	        service.processNext();
		}
	
		/**
		 * May run on the background thread. publishProgress sends the update to the UI thread,
		 * where onProgressUpdate reads the field and ignores the values passed.
		 */
		public void incProgress(float inc) {
			progress += inc;
			this.publishProgress();
		}
	
	    /**
	     * Checks the flag once and waits on lock until another thread calls notify on it; an
	     * interrupt is printed and the task goes on.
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
    
	    /**
	     * Only sets the flag; it has an effect only if set before doInBackground reaches
	     * awaitResume.
	     */
	    public void pause() {
	        paused = true;
	    }
	}
}
