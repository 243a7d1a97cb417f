package com.android.camera.processing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;

import com.android.camera.CameraActivity;
import com.android.camera.ProcessingListener;
import com.android.camera.util.ApiHelper;
import com.android.camera.util.MediaNotifier;
import com.neaststudios.procapture.full.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Foreground service that runs queued ProcessingRequests one after another: onStartCommand starts
 * the chain and each task's onPostExecute calls processNext, so at most one ProcessingTask from
 * this chain runs at a time.
 */
public class ProcessingService extends Service{
	int notificationId = 1234;
	private int stitchNotificationId = 2345;
	@SuppressWarnings("unused")
	private int cropNotificationId = 3456;
	NotificationManager notificationManager = null;
	private Notification.Builder notificationBuilder = null;
	private boolean paused = false;
	Queue <ProcessingRequest>requestQueue = new LinkedList<ProcessingRequest>();
	private boolean processing = false;
	private final IBinder binder = new BinderHolder(this);
	private HashMap progressByUri;
	ProcessingListener listener;
	ArrayList pendingRequests;
	private boolean resumed = false;
	long startTime;
	private CameraActivity activity;
	ProcessingStore store;
	
	static {
		 // Must load before any call to Stitch, Crop or ImgAverage, since those are native.
		 System.loadLibrary("native");
	}
	
	
	public void setActivity(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCreate () {
		store = new ProcessingStore(this);
		progressByUri = new HashMap<Uri, Integer>();
		pendingRequests = new ArrayList<ProcessingRequest>();
	}

	/**
	 * Returns -1 for a uri that is not tracked, so callers can tell "unknown" apart from "tracked
	 * at 0%".
	 */
	public int getProgress(Uri uri) {
		synchronized(progressByUri) {
			Integer p = (Integer) progressByUri.get(uri);
			return (p == null) ? -1 : p;
		}
	}

	public boolean isQueued(Uri saveUri) {
		synchronized(pendingRequests) {
			for (int i = 0 ; i < pendingRequests.size() ; ++i) {
				ProcessingRequest request = (ProcessingRequest) pendingRequests.get(i);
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
	 * Progress starts at 0 only on first registration, but the listener is notified on every call,
	 * including for a uri that is already tracked.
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
	 * A uri that is not tracked is ignored, so a second finish for the same uri does nothing. A
	 * failed request is kept once in pendingRequests so updateListener can report it again later.
	 * Only a successful result is announced to the media system.
	 */
	public void finishRequest(String title, Uri uri, ProcessingRequest request, boolean hasError) {
		if (uri != null) {
			synchronized(this.progressByUri) {
				Integer p = (Integer) progressByUri.get(uri);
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
	 * Only updates uris registered by addUri, so progress arriving after finishRequest has removed
	 * the uri does not bring it back.
	 */
	public void setProgress(String title, Uri saveUri, int p) {
		if (saveUri != null) {
			
			synchronized(this.progressByUri) {
				Integer the_p = (Integer) this.progressByUri.get(saveUri);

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
		// Starts the chain only when idle. A start while processing leaves the new request in
		// requestQueue, where processNext picks it up.
		if (!this.processing) {
			this.processing = true;
			resumed = true;
			this.resumed = false;
			notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			
			notificationBuilder = new Notification.Builder(this)
	                  .setSmallIcon(R.drawable.ic_switch_camera)
	                  .setContentTitle(this.getString(R.string.progress_processing));
			
			// build() is used where the platform has it, otherwise the older getNotification().
			if (ApiHelper.HAS_NOTIFICATION_BUILD) {
				startForeground(notificationId, notificationBuilder.build());
			} else {
				startForeground(notificationId, notificationBuilder.getNotification());
			}
			
			processNext();
		}
		// 1 is Service.START_STICKY.
		return 1;
	}
	
// -----------------------------------------------------------------------------
    // request operations
    
	public void queueRequest() {
		// Type 0 is the temp-file cleanup request and carries no paths or uri.
		ProcessingRequest newRequest = new ProcessingRequest();
		newRequest.requestType = 0;
		newRequest.dateTaken = System.currentTimeMillis();
		this.requestQueue.add(newRequest);
		
		Intent intent = new Intent(this, ProcessingService.class);
    	this.startService(intent);	    	
	}
	
	public void runSaveTask(ProcessingRequest request) {
		(new SaveRequestTask(this, request)).execute();	
	}

	/**
	 * When idle, schedules a ResumeTask. Otherwise it replays failed requests and every tracked
	 * uri to the listener, using the encoded path as the title.
	 */
	private void updateListener() {
		if (!processing) {
			startTime = System.currentTimeMillis();
			(new ResumeTask(this)).execute();
		} else {
			if (listener != null) {
			for (int i = 0 ; i < pendingRequests.size() ; ++i) {
			 	ProcessingRequest request = (ProcessingRequest) pendingRequests.get(i);
			    	listener.onProcessingFinished(request.title, request.uri, true, false);
			}
			for (Uri uri : (Set<Uri>) progressByUri.keySet()) {
			        listener.onProcessingAdded(uri.getEncodedPath(), uri, false);
	            	}
		}
		}
	}
	
// -----------------------------------------------------------------------------
    // processing and cleanup 
    
	
	public void startFailedCleanup() {
		(new ScanTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void startScan() {
		(new FailedCleanupTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * An empty queue ends processing and stops the service, and stopForeground(true) also removes
	 * the notification. The paused flag is applied before execute, so the task blocks in
	 * awaitResume.
	 */
	final void processNext() {
    	ProcessingRequest nextRequest = (ProcessingRequest) this.requestQueue.poll();

        if (nextRequest == null) {
            this.processing = false;
            this.stopSelf();
            this.stopForeground(true);
        } else {
            ProcessingService$ProcessingTask task = new ProcessingService$ProcessingTask(this, nextRequest);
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
	
	public void resume() {
		resumed = true;
	 	if (this.activity != null) {
	 		updateListener();
        }
    }

	
// -----------------------------------------------------------------------------
    // notification updates
    
	public void updateNotificationProgress(int img, int p) {
		notificationBuilder.setProgress(img, p, false);
		notificationBuilder.setNumber(p);
		    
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
     * Stops at the first missing file. An empty list yields true.
     */
    boolean allFilesExist(ArrayList paths) {
        boolean filesExist = true;
        
        for (int i= 0 ; i < paths.size() ; ++i){
        	 if (!this.fileExists((String) paths.get(i))) {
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
			ProcessingService$ProcessingTask observer);

	/**
	 * Native call. The caller treats a null or empty result as failure.
	 */
	public static native byte[] Crop(
			String imageFileName,
			float ratio,
			int bufferType,
			boolean cropping,
			ProcessingService$ProcessingTask observer);

	/**
	 * Native call. The first file is the bright one and the second the dark one.
	 */
	public static native byte[] ImgAverage(
			String brightFileName, 
			String darkFileName,
			float shift2DarkEV,
			int bufferType,
			ProcessingService$ProcessingTask observer);
}
