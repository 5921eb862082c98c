/*
 * Downloads queued remote files one at a time into local storage, resuming partial transfers, and
 * reports progress through a notification and broadcasts. A path enters through addTaskWithPath, a
 * network change or a delayed handler message, all of which lead to initiate(). initiate() takes
 * the next NEW path from the download database, acquires wake and Wi-Fi locks, marks the path
 * STARTED and runs a DownloadTask. The task POSTs credentials and the path with a Range header,
 * appends the body to a temporary file and renames it when complete, then calls onSuccess or
 * onFailure. Those callbacks release the locks, record the status and schedule the next
 * initiate(). downloadTaskMap, the running flags and mNotificationHelper are the state shared
 * between the service and the task.
 */
package com.dordero.android.idrivesync.download;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

import com.dordero.android.idrivesync.MyFilesListing;
import com.dordero.android.idrivesync.MyUploadQueue;
import com.dordero.android.idrivesync.R;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.MediaScannerWrapper;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class DownloadService extends Service {

	/**
	 * Status values are written both to the database and to the map entities: NEW when queued or
	 * after a failure, STARTED when a task launches, FINISHED on success.
	 */
	public static final String NEW = "new" ;
	public static final String STARTED = "started" ;
	public static final String FINISHED = "finished" ;
	
	/**
	 * getDownloadStatusForPath returns this for a path that has no map entry.
	 */
	public static final String NOT_IN_QUEUE = "not in queue";
	
	private PowerManager.WakeLock _wakeLock;
	private WifiManager.WifiLock _wifiLock;	
	private PowerManager _powerManagement;
	
	/**
	 * Keyed by the remote full path, each entity holds the status and percent that
	 * getDownloadStatusForPath and getProgressForPath report to clients.
	 */
	ConcurrentHashMap<String,DownloadEntity> downloadTaskMap = new ConcurrentHashMap<String,DownloadEntity>(); 
	
	/**
	 * An empty string means nothing is running; removeTaskWithPath compares against this to decide
	 * whether to abort the live transfer.
	 */
	String runningTaskPath = "";
	
	private DownloadTask downloadTask;
	/**
	 * Kept as fields so that removeTaskWithPath can abort the request from outside the task while
	 * the background thread is blocked reading.
	 */
	private HttpClient httpclient = null;
	HttpPost httppost = null;
	
	/**
	 * Guard checked first in initiate so that only one DownloadTask runs at a time; it is set just
	 * before launch and cleared in onSuccess, onFailure and removeTaskWithPath.
	 */
	boolean isSomeAsyncTaskRunning = false ;
	
	/**
	 * Milliseconds, so every completion, failure, add or remove waits 3 s before the next download
	 * is attempted.
	 */
	int DELAY_INTERVAL = 3000;
	
	/**
	 * Message what 0 is the "try the next download" signal; removeTaskWithPath drops pending ones
	 * with removeMessages(0).
	 */
	private Handler viewHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initiate();
		}

	} ;
	
	/**
	 * initiate refuses to start while shouldPause is set or the network receiver has reported
	 * offline.
	 */
	private boolean shouldPause = false;
	private boolean isInternetAvailable = true ;
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Bound clients receive a DownloadBinder built around this instance, which gives them
		// access to the public queue methods.
		return new DownloadBinder<>(this);
	}

	@Override
	public void onCreate() {		
		super.onCreate();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
    /**
     * Acquires the locks before each transfer. The wake lock is created once and reused, while a
     * new Wi-Fi lock is created on every call; _keepOnStop is the matching release.
     */
    private void _keepOnStart()
    {
    	if (_powerManagement == null)
    		_powerManagement = (PowerManager) getSystemService(Context.POWER_SERVICE);    		
    	
    	if (_wakeLock == null)
    		_wakeLock = _powerManagement.newWakeLock(
    						PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "0 Backup power lock");
    	
    	_wakeLock.acquire();
    	
    	// The Wi-Fi lock keeps the radio up during the transfer; it is skipped when no WifiManager
    	// is available.
    	final WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    	if ( wifiManager != null )
    	{
    		_wifiLock = wifiManager.createWifiLock("0 Backup wifi lock");
    		_wifiLock.acquire();
    	}
    }
    
	/**
	 * Each release is guarded by isHeld, so it can run even when nothing was acquired.
	 */
	private void _keepOnStop()
	{
		if (_wifiLock != null && _wifiLock.isHeld())
		{
			_wifiLock.release();
		}
		if (_wakeLock != null && _wakeLock.isHeld())
		{
			_wakeLock.release();
		}
	}
	
	/**
	 * Runs on the main thread from onPostExecute. The running flags are cleared before the next
	 * initiate is scheduled, otherwise that initiate would return early and the queue would stall.
	 */
	public void onSuccess(String updateString, String path){

		_keepOnStop();
    	
		isSomeAsyncTaskRunning = false ;
		runningTaskPath = "" ;

		updateStatus(path, FINISHED) ;
		Utility.removeFileFromDownload(getApplicationContext(), path);
		
		if(downloadTaskMap.containsKey(path)) {
			downloadTaskMap.remove(path);
		}
		
		// The count is taken after the file is dropped from the download list. If three files were
		// pending and the finished one is no longer counted, count is 2, startCount goes from 0 to
		// 1, and a recomputed total stays 1 + 2 = 3; a count of 0 switches to the final
		// notification.
		if(getTotalCountFromDB() == 0) {
			mNotificationHelper.completed();
		} else {
			mNotificationHelper.incrementCount();
		}
		
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);
			
	}

	/**
	 * The status reverts to NEW and the entity stays in the map, so the same path can be picked
	 * again. A broadcast progress of -1 tells listeners the attempt failed.
	 */
	public void onFailure(String exception, String path){
		
		
		_keepOnStop();
    	
		isSomeAsyncTaskRunning = false ;
		runningTaskPath = "" ;
		updateStatus(path, NEW) ;
		sendBroadCast(path, -1);
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL) ;
						
	}
	
	
	/**
	 * A path that is already present keeps its current status and progress. Scheduling is
	 * unconditional, and initiate simply returns if a download is already running.
	 */
	public void addTaskWithPath( String strFilePath) {
		
		if(!downloadTaskMap.containsKey(strFilePath)) {
			DownloadEntity entity = new DownloadEntity( 0, NEW);
			downloadTaskMap.put(strFilePath, entity);
		}
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL) ;
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private synchronized void initiate(){	
		
		if(isSomeAsyncTaskRunning || shouldPause || !isInternetAvailable){
			return ;
		}
		String strfullPath = Utility.getNextDownloadPathForDownload(getApplicationContext(), NEW);
		if ( strfullPath == null) strfullPath = Utility.getNextDownloadPathForDownload(getApplicationContext(), NEW);
		if(strfullPath != null){
    		// The notification is created on the first download of a batch and discarded at the
    		// end of the queue, so a later batch starts with fresh counts.
    		if(mNotificationHelper == null) {
    			mNotificationHelper = new NotificationHelper();
    			mNotificationHelper.createNotification();
    		}

			// These locks are released by whichever of onSuccess, onFailure or removeTaskWithPath
			// ends the transfer.
			_keepOnStart();
			DownloadEntity entity = downloadTaskMap.get(strfullPath);
			if(entity == null) {
				downloadTaskMap.put(strfullPath, new DownloadEntity(0, ""));
			}
			runningTaskPath = strfullPath ;
			isSomeAsyncTaskRunning = true ;
			downloadTask = null ;
			downloadTask = new DownloadTask(getApplicationContext(),strfullPath,"");
			updateStatus(strfullPath, STARTED) ;
			// From API 14 on, AsyncTask.execute is serial, so the thread-pool executor keeps this
			// transfer from waiting behind other AsyncTasks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				downloadTask.execute();
			}
		} else {
			// Nothing is left with status NEW, so the helper is dropped and the service stops
			// itself.
			mNotificationHelper = null;
			stopSelf();
		}
	}
	
	/**
	 * The database is always written; the map mirrors the status only for paths still tracked.
	 */
	void updateStatus(String path, String status) {
		Utility.updateStatusDownloadInfo(path, status, getApplicationContext());
		if(downloadTaskMap.containsKey(path)) {
			DownloadEntity entity = downloadTaskMap.get(path);
			entity.setStatus(status);
		}
	}
	
	/**
	 * Only the in-memory entry is removed here; the database row is left as it is.
	 */
	void removeFromQueue(String path) {
		if(downloadTaskMap.containsKey(path)) {
			downloadTaskMap.remove(path) ;
			downloadTask = null ;
		}
	}
	
	/**
	 * Posts a single notification under Constants.RESTORE_START_ID and replaces it on every
	 * update. startCount counts files finished in the current batch, and totalCount is startCount
	 * plus the pending count from the database.
	 */
	public class NotificationHelper
	{
	    private NotificationManager mNotificationManager;
		private Notification mNotification;
	    private RemoteViews contentView;
	    private int NOTIFICATION_ID = Constants.RESTORE_START_ID;
	    
	    public int startCount;
	    public int totalCount;
	    
	    void incrementCount() { 
	    	startCount += 1;
	    }
	    
	    void initialize() {
	    	startCount = 0;
	    }
	    
	    /**
	     * setTotalCountFromDB writes through the outer mNotificationHelper field. initiate assigns
	     * that field before calling createNotification, so the value returned belongs to this
	     * instance.
	     */
	    Integer getTotalCount ()
	    {
	    	setTotalCountFromDB();
	    	return totalCount;
	    }
	    
	    /* SHOW when START: "Downloading file 1 of 15" */
	    private void createNotification()
	    {
	        // get the notification manager
	        mNotificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	        // For example, with startCount 0 and four files pending, this reads "Downloading file
	        // 1 of 4".
	        CharSequence tickerText = "Downloading file " + (startCount + 1) + " of " + getTotalCount();
	        long when = System.currentTimeMillis();
	        NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext())  ;
	    	
	        mNotification.setSmallIcon(R.drawable.notification_icon_new);
	        mNotification.setContentTitle("IDriveSync");
	        mNotification.setContentText(tickerText);
	        mNotification.setTicker (tickerText);
	        mNotification.setWhen(when);
	        mNotification.setProgress (100, 0, false);
	        mNotification.setOnlyAlertOnce(true);
		    Intent resultIntent =
		    	new Intent(getApplicationContext(), MyFilesListing.class);
			// Tapping opens MyFilesListing with its parent activities on the back stack. If
			// resolving the parents throws, the stack trace is printed and the intent is added
			// alone.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
			try{
			    stackBuilder.addParentStack(MyFilesListing.class);
			}catch (Exception e) {
				e.printStackTrace();
			}
		    stackBuilder.addNextIntent(resultIntent);
		    PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		    mNotification.setContentIntent(resultPendingIntent);
		    // Reusing one ID makes each notify replace the previous notification instead of
		    // stacking new ones.
		    mNotificationManager.notify(new Integer(Constants.RESTORE_START_ID), mNotification.build());
	    }
	    
	    /**
	     * Uses the cached totalCount without querying the database. The percent uses long division
	     * before rounding, so 555 of 1000 gives 55500 / 1000 = 55. The notification is reposted
	     * only when the percent differs from the last one posted.
	     */
	    public void progressUpdate(long progressAmount, long fullAmount ) {
	    	
	        CharSequence tickerText =  "Downloading file " + (startCount + 1) + " of " + totalCount;
	        long when = System.currentTimeMillis();
	        String transfer;
	        if(progressAmount > fullAmount) {
	        	 transfer = calculateTransfer(fullAmount);
	        } 
	        else {
	        	transfer = calculateTransfer(progressAmount);
	        }
	        transfer = calculateTransfer(fullAmount);
	        int percent =  (int)Math.round(progressAmount * 100 / fullAmount);
	        
	        NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext()); 
	        if(percent != last) {
	        	
		        mNotification.setSmallIcon(R.drawable.notification_icon_new);
		        mNotification.setContentTitle("IDriveSync");
		        mNotification.setContentText(tickerText);
		        mNotification.setProgress (100, percent, false);
		        mNotification.setOnlyAlertOnce(true);
			    Intent resultIntent =
			    	new Intent(getApplicationContext(), MyFilesListing.class);
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
				try{
				    stackBuilder.addParentStack(MyFilesListing.class);
				}catch (Exception e) {
					e.printStackTrace();
				}
			    stackBuilder.addNextIntent(resultIntent);
			    PendingIntent resultPendingIntent =
			        stackBuilder.getPendingIntent(
			            0,
			            PendingIntent.FLAG_UPDATE_CURRENT
			        );
			    mNotification.setContentIntent(resultPendingIntent);
			    mNotificationManager.notify(new Integer(Constants.RESTORE_START_ID), mNotification.build());

	        	last = percent;
	        }
	    }
	   
	    
	    /**
	     * Picks the unit by size and keeps one decimal through roundFloat; for example, 1536 bytes
	     * gives 1536 / 1024 = 1.5 and "1.5KB", and 700 bytes gives "700.0B".
	     */
	    private  String calculateTransfer ( Long bytes)
		{
			String sSize = "";
			
			if ( bytes > 1048575L )
			{
				Float floatTransfer =  bytes.floatValue() / 1048575F;
				Float roundValue = roundFloat(floatTransfer);
				sSize = roundValue + "MB" ;
			}
				
			else if ( bytes > 1023L )
			{
				Float floatTransfer =  bytes.floatValue() / 1024;
				sSize = roundFloat(floatTransfer) + "KB" ;
			}
			else
			{
				Float floatTransfer =  bytes.floatValue() ;
				sSize = roundFloat(floatTransfer) + "B" ;
			}
			
			return sSize ;
		}
	    
	    /**
	     * Rounds to one decimal place: 1.26 × 10 = 12.6, rounds to 13, and 13 / 10 = 1.3.
	     */
	    public Float roundFloat(Float fl){
	        float p = (float)Math.pow(10,1);
	        Float returnFloat =  Float.valueOf(fl*p);
	        returnFloat = Float.valueOf((float)Math.round(returnFloat));
	        fl = returnFloat/p;
	        return fl;
	      }
	    
	    /**
	     * The last percent posted; progressUpdate compares against it to skip redundant
	     * notifications.
	     */
	    public int last = 0;
	    
	    /**
	     * Refreshes the "file N of M" text without a progress bar, recomputing the total from the
	     * database.
	     */
	    public void totalRequestUpdate() {
	    	
	    	 CharSequence tickerText = "Downloading file " + (startCount + 1) + " of " + getTotalCount();
	        
	        NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext())  ;
	    	
	        mNotification.setSmallIcon(R.drawable.notification_icon_new);
	        mNotification.setContentTitle("IDriveSync");
	        mNotification.setContentText(tickerText);
	        mNotification.setOnlyAlertOnce(true);
	        Intent resultIntent =
	    	new Intent(getApplicationContext(), MyFilesListing.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
			try{
			    stackBuilder.addParentStack(MyFilesListing.class);
			}catch (Exception e) {
				e.printStackTrace();
			}
		    stackBuilder.addNextIntent(resultIntent);
		    PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		    mNotification.setContentIntent(resultPendingIntent);
	        mNotificationManager.notify(new Integer(Constants.RESTORE_START_ID), mNotification.build());
	    }
	    
	    private void showNotificationWhenDownloadFinished () {	     
		 	// Both numbers come from totalCount, so a batch whose total was five reads "Downloaded
		 	// 5 of 5 files".
		 	CharSequence tickerText = "Downloaded " + mNotificationHelper.totalCount + " of " + mNotificationHelper.totalCount + " files";
	        long when = System.currentTimeMillis();
	        NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext())  ;
        	
	        mNotification.setSmallIcon(R.drawable.notification_icon_new);
	        mNotification.setContentTitle("IDriveSync");
	        mNotification.setContentText(tickerText);
	        mNotification.setTicker (tickerText);
	        mNotification.setWhen(when);
	        mNotification.setOnlyAlertOnce(true);
		    Intent resultIntent =
		    	new Intent(getApplicationContext(), MyFilesListing.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
			try{
			    stackBuilder.addParentStack(MyUploadQueue.class);
			}catch (Exception e) {
				e.printStackTrace();
			}
		    stackBuilder.addNextIntent(resultIntent);
		    PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		    mNotification.setContentIntent(resultPendingIntent);
	        
	        mNotificationManager.notify(new Integer(Constants.RESTORE_START_ID), mNotification.build());
	    }
	    
	    /**
	     * Cancels the progress notification, posts the summary under the same ID, and resets
	     * startCount so the next batch counts from 1.
	     */
	    public void completed() {
	    	mNotificationManager.cancel(NOTIFICATION_ID);
	    	showNotificationWhenDownloadFinished();
	    	mNotificationHelper.initialize();
	    }
	}
	
	
    /**
     * Null until the first download of a batch starts, and set back to null when initiate finds
     * the queue empty.
     */
    private NotificationHelper mNotificationHelper = null;
	/**
	 * One task per file. doInBackground runs the transfer on a worker thread, while progress
	 * updates and completion run on the main thread and call back into the service.
	 */
	public class DownloadTask extends AsyncTask<Void, Long, Void>
	{

		private Integer progress;
		private boolean completed;
		private String fullPath;

		private String status;
		
		private String strResult = "";
		private String strDeleteFile = "";
		/**
		 * This suffix is added to the file name to form the temp file name in the destination
		 * directory. The temp file's size is the resume point.
		 */
		private final String TEMP_FILENAME = "favtempfile.file";
		/**
		 * The local destination directory resolved from the remote path.
		 */
		private String strDownloadPath = "";
		private String strRestoreStatus;
		private String fileName;
		private String parentPath;
	    private Long contentLength;
	    private String version;
	    Context myCon;
		/**
		 * Minimum step in percent before progress is published: a rise from 10 to 12 is skipped,
		 * while 13 or any value of 100 is published.
		 */
		int DIFF = 2;
		
		


		/**
		 * Splits the remote path into a name and a parent. "/Photos/a.jpg" gives "a.jpg" and
		 * "/Photos", and "/a.jpg" gives an empty parent that becomes "/". The path must contain a
		 * slash before the name, otherwise substring(0, -1) throws.
		 */
		public DownloadTask(Context context, String strfullPath, String version)
		{
			myCon = context;
			
			String strFileName = strfullPath.substring(strfullPath.lastIndexOf("/")+1);
			String strParentPath = strfullPath.substring(0,strfullPath.lastIndexOf(strFileName)-1);
			
			strDownloadPath = Utility.getDownloadDestinationPath(getApplicationContext(), strfullPath) ;
			
			if(strParentPath.equals("")) {
				strParentPath = "/";
			}
			
			parentPath = strParentPath;
			
			fileName = strFileName;
			
			this.version = version;
			this.fullPath = strfullPath;
			this.progress = 0;
			
			setMyStatus("notStarted");
		}
		
		public String getResult(){
			return strResult;
		}
		
		/**
		 * Points at the temporary file during a transfer and at the final file after the rename.
		 */
		private String getDownloadedPath(){
			return strDeleteFile ;
		}
		@Override
		protected void onPreExecute()
		{
			this.setCompleted(false);
			this.setMyStatus("started");
		}
		
		
		
		@Override
		protected Void doInBackground(Void... arg0)
		{				
			// The result string is kept in a field because onPostExecute decides success or
			// failure from it.
			strResult = getFileFromServer(fileName, parentPath, fullPath, version, strDownloadPath);
			return null;
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
        protected void onCancelled(Void result) {
            super.onCancelled(result);
            deleteTemporaryFile();
	    }
		private void deleteTemporaryFile(){
			if(strDeleteFile != null){
				File f = new File(strDeleteFile);
				if(f.exists()){
					f.delete();
				}
			}
		}

		/**
		 * Only a case-insensitive "SUCCESS" counts as success. Any other string, including the
		 * error messages built in getFileFromServer, goes to onFailure.
		 */
		@Override
	    protected void onPostExecute(Void unused)
	    {
			if ( strResult.equalsIgnoreCase("SUCCESS") )
			{
				Utility.updateStatusDownloadInfo(fullPath, FINISHED, myCon) ;
		        onSuccess(strResult, fullPath);
			}
	        else
	        	onFailure(strResult, fullPath);
			
			
			this.setCompleted(true);
			this.setMyStatus("completed");
	    }
		
		/**
		 * This variant sets only the task's own flags; the service state is reset by the caller
		 * that cancelled the task.
		 */
		@Override
		protected void onCancelled()
		{
			this.setMyStatus("cancelled");
			this.setCompleted(true);
			
			super.onCancelled();
		}
		@Override
		protected void onProgressUpdate(Long... values)
	    {
			// contentLength already includes the resume offset, so the percentage covers the whole
			// file. For example, resuming at 400000 with 600000 bytes left gives contentLength
			// 1000000, and 700000 transferred shows 70. An unknown length shows no progress.
			if (contentLength <= 0)
				return;
			Integer curr = (int)(values[0] * 100/ contentLength);
			
			// Reaching 100 marks the path FINISHED before onPostExecute runs. The broadcast of 100
			// also makes sendBroadCast show the completion toast.
			if((curr - progress > DIFF) || (curr >= 100)) {
				setProgress(fullPath, curr);
				if(curr ==100) {
					this.setMyStatus("completed");
					updateStatus(fullPath, FINISHED);
				}
				sendBroadCast(fullPath, curr);
				mNotificationHelper.progressUpdate(values[0], contentLength);
			}
				
	    	
	        super.onProgressUpdate(values);
	    }


		/**
		 * Returns "SUCCESS", "ERROR" for cancellation or an unexpected failure, or a user-facing
		 * message. It resolves credentials, prepares the destination, resumes from any temporary
		 * file, streams the body, renames the result and triggers a media scan.
		 */
		private String getFileFromServer(String strFileName, String parentPath,
				String fullPath, String strFileVersion, String strDestinationPath)
		{
			InputStream		in 			= null;
			FileOutputStream fos 		= null ;
			String 			strURL				="";
			Environment.getExternalStorageDirectory();
			String 			strUsername			="";
			String 			strPassword				="";
			String 			strEvsServerName				="";
			
			// Workspace paths use the sub-account keys and all other paths use the main account
			// keys; missing keys default to an empty string.
			SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
	    	boolean isworkspace =  Utility.isDownloadforworkspace(getApplicationContext(), fullPath);
	    	if ( isworkspace) {
	    		strUsername = settings.getString("subusername", strUsername);
			    strPassword = settings.getString("subpassword",strPassword);
			    strEvsServerName = settings.getString("subserveraddress",strEvsServerName);
	    	} else{
	    		strUsername = settings.getString("username", strUsername);
			    strPassword = settings.getString("password",strPassword);
			    strEvsServerName = settings.getString("servername",strEvsServerName);
	    	}
			// An optional stored key is decrypted. An absent key, or a null result from
			// decryption, ends up as an empty string.
			String strEncPass = settings.getString("encpassword", "");
			if(strEncPass != null && !strEncPass.equals("")){
			    strEncPass = Utility.getDecryptedPvtKey(getApplicationContext(),strEncPass);			    				
		    }else {
		    	strEncPass = "";
		    }
			
			if(strEncPass == null)
				strEncPass = "";
			
		    strURL	= "https://" + strEvsServerName + "/evs/downloadFile";
			
		    // Ensures a trailing slash so the directory and the file name join correctly.
		    String p = "";
		    if(strDestinationPath.endsWith("/")){
		    	p = strDestinationPath;
		    }else{
		    	p = strDestinationPath + "/";
		    }
		    File 			dir 			= new File(Utility.modifiedStringForLinuxSystem(p));
			if ( !dir.exists() ) dir.mkdirs();				
	
			File f = new File(dir + "/" + Utility.modifiedStringForLinuxSystem(strFileName));
			// A complete file already at the target name is deleted first so that the final rename
			// can put the new download there.
			if ( f != null && f.exists() && f.canRead()){
				f.delete();
			}
			try
			{
				// A value of 0 requests the whole file.
				Long rangeStart = new Long(0l);
				try
				{
					HashMap<String,String> fileDetails  = Utility.getFileDetails (strFileName,parentPath, myCon);
					String strFileLastModifiedTime =null;
					String strFileHasThumbnail =null;
					
					if ( fileDetails != null )
					{
						strFileLastModifiedTime = fileDetails.get("lastmodifieddate");
						strFileHasThumbnail = fileDetails.get("hasthumbnail");
					}
					
					// resume from a partially downloaded temporary file
					String strTempPath = dir + "/" + Utility.modifiedStringForLinuxSystem(strFileName) + "." + TEMP_FILENAME;
					// The temporary file's size becomes the Range start; a 400000-byte temporary
					// file leads to "bytes=400000-".
					File f1 = new File(strTempPath);
					if ( f1 != null && f1.exists()){
						rangeStart = Long.parseLong(Utility.getFileSize(strTempPath));
					}
				
					in = OpenHttpConnectionForFileDownload(strURL, strUsername, strPassword, fullPath , strFileVersion,strEncPass,rangeStart,"");
					
					BufferedInputStream bis = new BufferedInputStream(in);
										
					// The RESTORE_STATUS header is an empty string when absent; any value other
					// than "ERROR" means the body is file content.
					if ( !this.strRestoreStatus.equalsIgnoreCase("ERROR") )
					{
						if(isCancelled()){
							in.close();	
							bis.close();
							fos.close();
							return "ERROR";
						}
						try
						{
							// Append mode lets the resumed bytes follow those already on disk. If
							// the temporary file can't be opened, a fallback name with the
							// original extension is opened without append.
							strDeleteFile = strTempPath;
							fos = new FileOutputStream(strDeleteFile,true);
						}
						catch (Exception e)
						{
							String exten = strFileName.substring(strFileName.lastIndexOf(".")+1);
							strDeleteFile = dir + "/" + "sdsdsdf." + exten;
							fos = new FileOutputStream(strDeleteFile );
						}

						byte[] buffer = new byte[8192];
						int bytesRead = 0;
						// Starting at rangeStart makes the published progress cover the whole file
						// rather than only this request.
						Long transferred =  new Long(rangeStart);
						while ((bytesRead = bis.read(buffer)) > 0)
						{
							transferred +=bytesRead;
							
							fos.write(buffer, 0, bytesRead);
	                        publishProgress(transferred);
							// Cancellation is checked after every 8 KB chunk, so an abort takes
							// effect within one buffer.
							if ( isCancelled() )
							{
								in.close();
								bis.close();
								fos.close();
								return "ERROR";
							}
						}
						
						in.close();
						in = null;
						bis.close();
						bis = null;
						fos.close();
						fos = null;
						
						// After the rename, strDeleteFile names the finished file, which
						// doMediaScan relies on.
						File myFile = new File(strDeleteFile);
						strDeleteFile = dir + "/" + Utility.modifiedStringForLinuxSystem(strFileName);
						File newFile = new File(strDeleteFile);
						myFile.renameTo(newFile);
						
						// With camera upload enabled, only files under DCIM are scanned; otherwise
						// every download is offered to doMediaScan.
						if(Utility.isCameraUploadEnabled(getApplicationContext())){
							if(strDeleteFile.startsWith(Environment.getExternalStorageDirectory() + "/DCIM")){
								doMediaScan(strFileName);
							}
						}else{
							doMediaScan(strFileName);					
						}
						
						strResult = "SUCCESS";
					}
					else
					{
						{
	
							// The error body is read in full and parsed. An empty body becomes
							// "Server not responding", the credential error is reworded, and any
							// other parsed message is passed through as is.
							byte[] buffer = new byte[8192];
							int len1 = 0;
							ByteArrayOutputStream bout = new ByteArrayOutputStream();
							while ((len1 = in.read(buffer)) >= 0)
							{
								bout.write(buffer, 0, len1);
							}
							byte[] data = bout.toByteArray();
		
							String strStatus = new String(data,"UTF-8");
	
							if (strStatus.trim().equals(""))
								strResult = "Server not responding";
							
							else
							{
								XMLParser objParser = new XMLParser(8);
								objParser.parseDocument(strStatus);
								if(objParser.getErrorMessage().equalsIgnoreCase("invalid username or password")){
									strResult = "Enter a valid email address or password to access your account";
		                		}else{
								strResult = objParser.getErrorMessage();
		                		}
								
							}
							
						}
						
						in.close();
						in = null;
					}
				}
				catch (MalformedURLException e)
				{
					// MalformedURLException, ProtocolException and FileNotFoundException are all
					// IOException subclasses, so they must be caught before the IOException clause
					// to get their own messages.
					strResult = "No internet Connection";
				}
				catch (ProtocolException e)
				{
					strResult = "No internet Connection";
				}
				catch (FileNotFoundException e)
				{
					strResult = "Unable to download the file";
				}				
				catch (IOException e)
				{
					strResult = "No internet Connection";
				}
				catch (Exception ex)
				{
					strResult = "No internet Connection";
				}
				finally
				{
					// Closing is best-effort; exceptions from already-closed or null streams are
					// ignored.
					try
					{
						in.close();
						fos.close();
					}
					catch (Exception e)
					{}
				}
				
				return strResult; 
			}
			catch (Exception e)
			{
					// Anything that escapes the inner handling becomes a plain failure result.
					return "ERROR";
			}
		}
		
		/**
		 * The MIME type is looked up from the extension, and only images and videos are scanned.
		 * Call this only after strDeleteFile has been set to the final path.
		 */
		void doMediaScan(String strFileName){
			String strMimeType  = Utility.getMimeTypeFromExtension(strFileName);
			
			MediaScannerWrapper mediaScanner = null ;
			
			if(strMimeType.indexOf("image")!=-1)
			{
				mediaScanner = new MediaScannerWrapper(
	        			getApplicationContext(), strDeleteFile, null);
				mediaScanner.scan();
			}
			else if(strMimeType.indexOf("video")!=-1)
			{
				mediaScanner = new MediaScannerWrapper(
						getApplicationContext(), strDeleteFile, null);
				mediaScanner.scan();
			}
		}
		
		/**
		 * Builds a new HTTPS client per request and stores it in the service fields so that it can
		 * be aborted. An empty range_End sends an open-ended Range such as "bytes=400000-".
		 */
		private InputStream OpenHttpConnectionForFileDownload(String strURL,String username, String password,
				String strFilePath, String strFileVersion, String strEncPass, Long range_Start, String range_End)
				throws IOException
		{
			HttpResponse			response		= null;
			InputStream in = null ;
			
						
			in = null;
			httpclient = null ;
			httpclient  = HttpUtils.getNewHttpsClient();
			httppost	= new HttpPost(strURL);
			
			httppost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			httppost.addHeader("Range", "bytes=" + range_Start + "-" + range_End);
			try
			{
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("uid", username));
				nameValuePairs.add(new BasicNameValuePair("pwd", password));
				nameValuePairs.add(new BasicNameValuePair("p", strFilePath));
				if(strEncPass!=null || !strEncPass.equals(""))
					nameValuePairs.add(new BasicNameValuePair("pvtkey",strEncPass));
				nameValuePairs.add(new BasicNameValuePair("version",strFileVersion));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// Execute HTTP Post Request
				response = httpclient.execute(httppost);
				
				// Only the first RESTORE_STATUS header is used; getFileFromServer reads this to
				// tell a file body from an error body.
				Header[] headers = response.getHeaders("RESTORE_STATUS");
				if(headers != null && headers.length > 0)
				{
					strRestoreStatus = headers[0].getValue();
				}
				
				if(strRestoreStatus == null)
				{
					strRestoreStatus = "";
				}
				
				HttpEntity resEntity = response.getEntity();
				// here retrieve the entity length
				if (resEntity.getContentLength() < 0)
					contentLength = -1L;
				else if ( range_Start == 0 )
				{
					contentLength = resEntity.getContentLength();
				}
				else
				{
					contentLength = resEntity.getContentLength() + range_Start;
				}
				in = resEntity.getContent();
				
				return in;
			}
			catch (ClientProtocolException e)
			{
				// Both failure types are rethrown as a plain IOException, which the caller maps to
				// "No internet Connection".
				throw new IOException("No internet Connection");

			}
			catch (IOException e)
			{
				throw new IOException("No internet Connection");
			}
			
		}
		
		/**
		 * Updates the map entry if the path is still queued, and always updates the task's last
		 * published percent that the DIFF check compares against.
		 */
		public void setProgress(String fullPath, Integer progress)
		{
			DownloadEntity entity =  downloadTaskMap.get(fullPath);
			if(entity != null) {
				entity.setProgress(progress);
			}
			this.progress = progress;
		}
		
		public Integer getProgress()
		{
			return this.progress;
		}
		
		public void setCompleted (boolean completed){
			this.completed = completed;
		}
		
		public boolean isCompleted(){
			return this.completed;
		}
		public void setMyStatus(String status){
			this.status = status;
		}
		
		public String getMyStatus(){
			return this.status;
		}
		
	};
	
	
	
	
	/**
	 * Empties only the in-memory map; the database queue and any running task are untouched.
	 */
	public void clear(){
		try{
			downloadTaskMap.clear();
		}catch(Exception e){
			
		}
	}
	
	private NetworkChangeReceiver networkChangeReceiver;
	private IntentFilter networkIntentFilter;
	
	/**
	 * Clears the pause flag and retries at once without the usual delay.
	 */
	Handler newHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){
			shouldPause = false  ;
			initiate();
		}
	};
	
	/**
	 * Going offline only sets a flag, so a running transfer continues but initiate starts nothing
	 * new. Coming back online retries immediately.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if(Utility.isOnline(getApplicationContext())){
				startDownload();
			}else{
				stopDownload();
			}
			
		}
		
	}
	private void startDownload(){
		isInternetAvailable = true ;
		initiate();
    
	}
	
	private void stopDownload() {
		isInternetAvailable  = false ;
	}
	
	/**
	 * Cancelling an AsyncTask makes onCancelled run instead of onPostExecute, so onSuccess and
	 * onFailure never fire for it. That is why the running flags and locks are reset here.
	 * Aborting the POST and shutting down the connection manager unblocks the background read.
	 */
	public void removeTaskWithPath(String path) {
	
		if(isSomeAsyncTaskRunning )
		{
			if(runningTaskPath.equals(path) ) {
				try{
					
					if(httppost!= null)
						httppost.abort();
						if(httpclient != null)
						httpclient.getConnectionManager().shutdown();
					}
					catch (Exception e) {
						
					}
					
					runningTaskPath = "";
					isSomeAsyncTaskRunning = false ;
					_keepOnStop();
					if(downloadTask!= null){
						downloadTask.cancel(true);
						// Drops any pending retry so that the single rescheduled message below is
						// the only one.
						viewHandler.removeMessages(0);
					}
				}
			}
		removeFromQueue(path);
			
		// The running state is cleared above only when the removed path was the running one.
		
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);
	}
	/**
	 * Must be paired with unregisterMyReceivers; unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	void registerMyReceivers(){
		networkIntentFilter = new IntentFilter();
    	networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    	networkIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
    	networkChangeReceiver = new NetworkChangeReceiver();
    	registerReceiver(networkChangeReceiver, networkIntentFilter);
	}
	
	 void unregisterMyReceivers(){
		 unregisterReceiver(networkChangeReceiver);
	 }
	
	public String getDownloadStatusForPath ( String fullPath ) {
		
		DownloadEntity entity =  downloadTaskMap.get(fullPath);
		if(entity == null){
			return NOT_IN_QUEUE;
		}
		return entity.getStatus() ;
	}
	
	/**
	 * Takes the pending count from the database, falls back to the map size on SQLException, and
	 * always closes the database.
	 */
	int getTotalCountFromDB() {
		int count = 0;
		DownloadInfoDB log = new DownloadInfoDB(this.getApplicationContext());
		try{
			log.open();
			count = log.getTotalFileForDownload();
		}catch(SQLException e){
			e.printStackTrace();
			count = downloadTaskMap.size();
		}finally {
			log.close();
		}
		return count;
	}
	
	/**
	 * For example, with 2 files finished and 3 pending, the total becomes 5.
	 */
	void setTotalCountFromDB() {
		int count = getTotalCountFromDB();
		if(mNotificationHelper != null)
			mNotificationHelper.totalCount = mNotificationHelper.startCount + count;
	}
	
	/**
	 * Returns the percent as a string, and "0" for a path that is not tracked.
	 */
	public String getProgressForPath( String fullPath){
		
		DownloadEntity entity =  downloadTaskMap.get(fullPath);
		
		if(entity == null){
			return "0";
		}
	 return ""+entity.getProgress();
	}
	
	
	/**
	 * A path that is no longer in the map is always reported with progress -1. A progress of 100
	 * also shows a toast naming the part of the path after its last slash.
	 */
	void sendBroadCast(String path, int progress){
		
		DownloadEntity entity =  downloadTaskMap.get(path);
		if(entity == null){ 
			Intent broaddcastIntent = new Intent();
			broaddcastIntent.setAction("com.dordero.android.idrivesync.DOWNLOADSD_PROGRESS");
			broaddcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			broaddcastIntent.putExtra("path", path);
			broaddcastIntent.putExtra("progress", -1);
			
			
			sendBroadcast(broaddcastIntent);
		}else {
			Intent broaddcastIntent = new Intent();
			broaddcastIntent.setAction("com.dordero.android.idrivesync.DOWNLOADSD_PROGRESS");
			broaddcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			broaddcastIntent.putExtra("path", path);
			broaddcastIntent.putExtra("progress", progress);
			
			
			sendBroadcast(broaddcastIntent);

		}
		
		if(progress == 100)
		{	
			String strFileName = path.substring(path.lastIndexOf("/")+1);
			Utility.showToast(getApplicationContext(), strFileName + " downloaded successfully");
		}
	}
}
