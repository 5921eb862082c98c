/*
 * Runs as an Android service that uploads queued files one at a time to a server over HTTPS,
 * resuming a partly uploaded file when the server still holds its bytes. Each upload starts in
 * initiate(), which picks the next path from Utility, takes wake and wifi locks and runs an
 * UploadAsyncTask. The task fetches or reuses an upload ID, then PUTs the remaining bytes or falls
 * back to a multipart POST, and its onPostExecute reads the XML reply and calls onSuccess or
 * onFailure. Those release the locks and post a delayed handler message that calls initiate()
 * again. Broadcast receivers flip the network and battery gates that initiate() checks, and the
 * shared HTTP client and request fields let the main thread abort a request that is in flight.
 */
package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.CustomFileEntity;
import com.dordero.android.idrivesync.util.GetMd5FromThumbnail;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.NotificationClickReceiver;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.UploadEntity;
import com.dordero.android.idrivesync.util.UploadInfoDB;
import com.dordero.android.idrivesync.util.UploadStatus;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class UploadService extends Service {

	/**
	 * Texts for the paused-upload notifications built by showNotificationWhenNoNetwork and
	 * showNotificationWhenBatteryLow.
	 */
	final String PAUSE_REASON_NETWORK = "Internet connection not available.";
	final String PAUSE_UPLOAD = "Upload Paused.";
	final String PAUSE_REASON_BATTERY = "Low Battery. Charge to continue.";
	private UploadAsyncTask uploadTask;
	private String selectedImageLmd = "";
	/**
	 * Set true by initiate() when it starts a task, and cleared by onSuccess, onFailure, removal
	 * and the abort paths. While it is true, initiate() starts nothing new, so this flow runs only
	 * one upload at a time.
	 */
	boolean isSomeAsyncTaskRunning = false;
	public static final String STARTED = "started";
	public static final String FINISHED = "finished";
	public static final String FAILED = "failed";
	public static final String NEW = "new";
	public static final String NOT_IN_QUEUE = "not in queue";
    /**
     * Milliseconds that viewHandler waits before calling initiate() again after an upload ends,
     * fails or is removed.
     */
    int DELAY_INTERVAL = 3000;
	
	/**
	 * use file path as the key for map
	 */
	ConcurrentHashMap<String, UploadEntity> uploadTaskMap = new ConcurrentHashMap<String, UploadEntity>();
	/**
	 * Path of the upload in progress, or "" when none is running. It is compared with equals(), so
	 * it must never be null.
	 */
	String runningTaskPath = "";
	private SharedPreferences settings;
	
	private NotificationHelper mNotificationHelper = null;

	private boolean shouldPause = false;

	/**
	 * Cleared by NetworkChangeReceiver when Utility reports no connection. initiate() starts
	 * nothing while it is false.
	 */
	private boolean isInternetAvailable = true;
	
	private NetworkChangeReceiver networkChangeReceiver;

	private IntentFilter networkIntentFilter;
	
	private UploadCountReceiver uploadCountReceiver;

	private IntentFilter uploadIntentFilter;
	
	private BatteryChangeReceiver batteryChangeReceiver;

	private IntentFilter batteryIntentFilter;
	
	/**
	 * Total shown as "of N" in the progress notification. It is re-read from Utility in initiate()
	 * and whenever UploadCountReceiver fires.
	 */
	int totalCount = 0;
	
	/**
	 * The argument only decides whether to update. The displayed total comes from the totalCount
	 * field. uploadFileCount is raised from 0 to 1 so the text never reads "Uploading file 0 of
	 * N". The helper is created on first use and refreshed after that.
	 */
	public void updateNotification(int totalcount){
		/* Update the total count that has to be uploaded */
		if(totalcount > 0){
			if (uploadFileCount == 0) {
				uploadFileCount++;
			}
			if (mNotificationHelper == null) {

				mNotificationHelper = new NotificationHelper(
						getApplicationContext());
				mNotificationHelper.createNotification(uploadFileCount, totalCount);

			} else {
				mNotificationHelper.totalRequestUpdate(uploadFileCount, totalCount);
			}
		}
	}
	
	/**
	 * A path already in the map keeps its status and progress, so adding the same file twice does
	 * not reset it. Every call posts another delayed initiate(), and the running flag stops these
	 * from starting a second upload.
	 */
	public void addTaskWithPath(String strFilePath) {

		
		if(!uploadTaskMap.containsKey(strFilePath)){

			UploadEntity entity = new UploadEntity(0, NEW);
			uploadTaskMap.put(strFilePath, entity);
		}
		
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);

	}

	public void removeTaskWithPath(String path) {
		// The request is aborted only when the removed path is the file uploading right now. Any
		// other path is just marked and dropped from the map.
		if (isSomeAsyncTaskRunning && runningTaskPath.equals(path)) {

			/*
			 * Cancels the request
			 */
			if (uploadTask != null) {
				
				try {
					// Aborting the POST and shutting down the connection manager makes the
					// blocking execute() on the background thread fail. Errors are ignored because
					// the request may already have finished.
					if(postRequest != null){
						postRequest.abort();
					}
					if(httpClient != null){
						httpClient.getConnectionManager().shutdown();
					}
				} catch (Exception e) {
				}
				runningTaskPath = "";
				isSomeAsyncTaskRunning = false;
				// After the task is cancelled, onPostExecute is not delivered. The locks are then
				// released, and pending handler messages are removed so the delayed message posted
				// below is the only one left.
				uploadTask.cancel(true);
				_keepOnStop();
				viewHandler.removeMessages(0);

			}
		}
		// This must run before removeFromQueue, because updateStatus only changes entries that are
		// still in the map. Once the entry is gone, getDownloadStatusForPath reports NOT_IN_QUEUE
		// anyway.
		updateStatus(path, NOT_IN_QUEUE);
		
		// Keeps the notification's file index from going below zero when more files are removed
		// than were counted.
		if(uploadFileCount > 0){
			uploadFileCount--;
		}

		removeFromQueue(path);
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);

	}

	/**
	 * Does nothing when the path is not tracked.
	 */
	void removeFromQueue(String path) {
		if (uploadTaskMap.containsKey(path)) {
			uploadTaskMap.remove(path);
		}

		
	}

	/**
	 * Untracked paths, including ones already finished and removed, report NOT_IN_QUEUE instead of
	 * null.
	 */
	public String getDownloadStatusForPath(String fullPath) {
		UploadEntity entity = uploadTaskMap.get(fullPath);

		if(entity == null){
			return NOT_IN_QUEUE;
		}else{
			return entity.getStatus();
		}
		
	}
	
	/**
	 * Progress is returned as text, and "0" for a path that is not in the map.
	 */
	public String getProgressForPath(String fullPath){
		
		
		UploadEntity entity = (UploadEntity) uploadTaskMap.get(fullPath);

		if(entity == null){
			return "0";
		}else{
			return ""+entity.getProgress();
		}
		
		
	}

	public String getUploadingFile() {
		return runningTaskPath;
	}

	/**
	 * Clears only the in-memory tracking. A task that is running, the locks and the upload rows
	 * kept by Utility are left as they are.
	 */
	public void clear() {

		/*
		 * clear from local memory
		 */
		try {

			uploadTaskMap.clear();

		} catch (Exception e) {

		}
	}

	/***
	 * 
	 * Starts Uploading
	 */
	private void startUploadForBattery() {
		// Runs on every battery broadcast that is plugged in or at 20% or more, so initiate() is
		// called often. The running flag inside it keeps these repeated calls from starting a
		// second upload.
		cancelNotificationWhenBarryLow();
		
		isBatteryEnough = true;
		initiate();
	}
	
	/**
	 * Stop upload when battery is low
	 */
	private void stopUploadForBattery() {
		// The pause notification is shown only when Utility counts files for the "0" argument. The
		// progress notification is then removed. initiate() runs with the battery gate closed, and
		// since its cleanup branch reacts only to network loss, it changes nothing here.
		if(Utility.getFileCountForUpload(this, "0")>0){
			showNotificationWhenBatteryLow();
			cancelNotificationComplete();
		}
		isBatteryEnough = false;
		stopCurrentUploadByAborting();
		initiate();
	}
	
	/**
	 * Unlike removeTaskWithPath, this also aborts the PUT request. It leaves the map entry, its
	 * status and any pending handler messages alone.
	 */
	void stopCurrentUploadByAborting()
	{
		/*
		 * Cancels the request
		 */
		if (uploadTask != null) {
			
			try {
				if(putRequest != null){
					putRequest.abort();
				}
				if(postRequest != null){
					postRequest.abort();
				}
				if(httpClient != null){
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
			}
			runningTaskPath = "";
			isSomeAsyncTaskRunning = false;
			uploadTask.cancel(true);
			_keepOnStop();

		}
	}

	/***
	 * 
	 * Starts uploading
	 */
	private void startUploadForNetwork() {
		
		// Removes the no-network notification before reopening the gate. initiate() can then start
		// the next file at once.
		cancelNotificationWhenNoNetwork();
		
		isInternetAvailable = true;
		initiate();
	}



	/**
	 * Stop upload when network connection is lost 
	 */
	private void stopUploadForNetwork() {
		// Leaves isSomeAsyncTaskRunning set on purpose. initiate() then sees a task running with
		// the network gate closed, cancels it and writes the file's row back so it is retried.
		if(Utility.getFileCountForUpload(this, "0")>0){
			showNotificationWhenNoNetwork();
			cancelNotificationComplete();
		}
		isInternetAvailable = false;
		initiate();
	}

	/**
	 * Any connectivity broadcast is checked again through Utility.isOnline, whatever change it
	 * reports.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context arg0, final Intent arg1) {

			if (Utility.isOnline(getApplicationContext())) {
				startUploadForNetwork();
			} else {
				stopUploadForNetwork();

			}
		}
	}

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering this receiver in onCreate
	 * delivers the current battery state at once and sets isBatteryEnough before any upload
	 * starts.
	 */
	private class BatteryChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context arg0, final Intent intent) {
			batteryCheck(intent);
		}
	}
	
	/**
	 * Only refreshes totalCount. The notification shows the new total on its next update.
	 */
	public class UploadCountReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.idrivesync.update.uploadcount";

		@Override
		public void onReceive(final Context context, final Intent intent) {
			totalCount = Utility.getUploadCount(getApplicationContext());
		}
	}

	/**
	 * Called once from onCreate and matched by unregisterMyReceivers in onDestroy. All three
	 * receivers are registered on the service context with the default category.
	 */
	void registerMyReceivers() {
		// Network Change Receiver
		networkIntentFilter = new IntentFilter();
		networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		networkChangeReceiver = new NetworkChangeReceiver();
		registerReceiver(networkChangeReceiver, networkIntentFilter);

		// Upload Count Change Receiver
		uploadIntentFilter = new IntentFilter();
		uploadIntentFilter.addAction(UploadCountReceiver.ACTION_RESP);
		uploadIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		uploadCountReceiver = new UploadCountReceiver();
		registerReceiver(uploadCountReceiver, uploadIntentFilter);

		// Battery Change Receiver
		batteryIntentFilter = new IntentFilter();
		batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		batteryIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		batteryChangeReceiver = new BatteryChangeReceiver();
		registerReceiver(batteryChangeReceiver, batteryIntentFilter);

	}

	/**
	 * Unregisters the same three instances that registerMyReceivers stored. It relies on onCreate
	 * having run first.
	 */
	void unregisterMyReceivers() {
		unregisterReceiver(networkChangeReceiver);
		unregisterReceiver(uploadCountReceiver);
		unregisterReceiver(batteryChangeReceiver);
	}

	/***
	 * It provides entry point to initiate upload flow
	 */
	private Handler viewHandler = new Handler(){

		// Every message uses what 0, and its content is ignored. Each delivery simply calls
		// initiate() on the main thread, and removeMessages(0) cancels all pending retries at
		// once.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initiate();
		}
	};
	/**
	 * The "file N" index in the progress notification. initiate() recomputes it as the number of
	 * files Utility lists for "1", plus one.
	 */
	private int uploadFileCount = 0;
	private String TAG = this.getClass().getCanonicalName();

	/**
	 * Called from receivers, handler messages and task callbacks. When idle with all gates open,
	 * it starts the next file if one exists and the quota flag is not set. Otherwise it either
	 * finishes the service or refreshes the notification. When a gate is closed and the network is
	 * gone, it cancels the running upload and resets its row.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private synchronized void initiate() {

		try {

			// shouldPause is never set to true in this class, so only the network and battery
			// flags pause uploads.
			if (!isSomeAsyncTaskRunning && !shouldPause && isInternetAvailable && isBatteryEnough) {
				String path = Utility.getNextUploadFilePath(getApplicationContext());
				SharedPreferences settings = getSharedPreferences(
						"IDriveSyncPrefFile", Context.MODE_PRIVATE);
				String strQuotaFull = settings.getString("isquotafull", "false");
				totalCount = Utility.getUploadCount(getApplicationContext());
				if (path != null
						&& (strQuotaFull.equalsIgnoreCase("false"))) {
					// For example, three files listed for "1" give uploadFileCount 4, shown as
					// "Uploading file 4 of totalCount".
					if (Utility.getFilesForUpload(getApplicationContext(), "1") != null) {
						uploadFileCount = Utility.getFilesForUpload(getApplicationContext(), "1").size();
					}
					uploadFileCount ++;
					// The locks taken here are released by _keepOnStop on every path that ends the
					// upload.
					_keepOnStart();
					UploadEntity entity = (UploadEntity) uploadTaskMap
							.get(path);
					if (entity == null) {

						uploadTaskMap.put(path,
								new UploadEntity(0, NEW));
					}
					// runningTaskPath and the flag are set before the task starts, so a removal or
					// battery abort during the upload can find and stop it.
					runningTaskPath = path;
					isSomeAsyncTaskRunning = true;
					
					if (uploadTask != null) {
						uploadTask.cancel(true);
					}
					uploadTask = null;
					if (mNotificationHelper == null) {

						mNotificationHelper = new NotificationHelper(
								getApplicationContext());
						mNotificationHelper.createNotification(uploadFileCount, totalCount);

					} else {
						mNotificationHelper.totalRequestUpdate(uploadFileCount, totalCount);
					}
					uploadTask = new UploadAsyncTask();
					updateStatus(path, STARTED);
					// From Honeycomb onward, plain execute() runs AsyncTasks one after another on
					// a single shared thread. The thread pool keeps this long upload from blocking
					// other tasks, such as SendNotificationTask.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

						uploadTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
									path);
					}else{
						
						uploadTask.execute(path);
					}

				}else {
					
					// Reached when there is no next path or the quota flag is set. With nothing
					// left to upload, the finished notification replaces the progress one and the
					// service stops. Otherwise the progress notification is just refreshed, unless
					// the quota flag is set.
					if (Utility.getTotalUploadFilePath(
									getApplicationContext()) <= 0) {
						if (mNotificationHelper != null) {
							mNotificationHelper.completed();
							showNotificationWhenUploadFinished(uploadFileCount, totalCount);
							mNotificationHelper = null;
						}
						// stopSelf leads to onDestroy, which unregisters the receivers.
						stopSelf();
					} else if (strQuotaFull.equalsIgnoreCase("false")) {

						if (mNotificationHelper == null) {

							mNotificationHelper = new NotificationHelper(
									getApplicationContext());
							mNotificationHelper.createNotification(uploadFileCount, totalCount);

						} else {
							mNotificationHelper
									.totalRequestUpdate(uploadFileCount, totalCount);
						}
					}
				}

			} else {

				/* if need to abort current request if network is not available */
				if (isSomeAsyncTaskRunning) {
					if(!isInternetAvailable){
						
						// The row is written back with "0", today's date and the upload path
						// already stored for it, so Utility offers the same file again once the
						// network returns.
						if (uploadTask != null && !runningTaskPath.equals("")) {
							uploadTask.cancel(true);
							viewHandler.removeMessages(0);
							HashMap<String, String> fileDetails = Utility.getFileDetailsForUpload(getApplicationContext(), runningTaskPath, "0");
							Utility.UpdateFileDetailsInUploadTable(getApplicationContext(), runningTaskPath,
									"0",
									Utility.now("yyyy-MM-dd"), fileDetails.get("uploadpath"));
						}
						_keepOnStop();
						isSomeAsyncTaskRunning = false;
						runningTaskPath = "";
						// The retry comes back here only while a task is marked running, which it
						// no longer is. After this, only the network receiver restarts uploads.
						viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);
					}
						
				}
			}

		} catch (Exception e) {
			// Any failure inside initiate() is logged and retried after DELAY_INTERVAL.
			e.printStackTrace();
			
			viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);
		}

	}

	/**
	 * Untracked paths are ignored, so no entry is created here.
	 */
	void updateStatus(String path, String status) {

		if (uploadTaskMap.containsKey(path)) {

			UploadEntity entity = (UploadEntity) uploadTaskMap.get(path);
			entity.setStatus(status);
		}

	}

	/**
	 * The FINISHED status comes from onProgressUpdate at 100%, not from here. The running state is
	 * cleared before the broadcast so the next initiate() can start.
	 */
	public void onSuccess(String updateString, String path) {

		_keepOnStop();
		isSomeAsyncTaskRunning = false;
		runningTaskPath = "";
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);
		sendbroadcast("SUCCESS",path);

	}
	
	/**
	 * Reads the file's row from Utility with "1", after sendBroadCastForProgressUpdate has stored
	 * it that way. It sends an UPLOAD_PROCESSED broadcast with name, size, path, capture date and
	 * the last lmd from the server, then starts a SendNotificationTask.
	 */
	private void sendbroadcast(String strResult,String path) {
		
		/*Get the file capture date for the selected file*/
		String capDate = Utility.getMetaDataforImage(getApplicationContext(), path);
		
		/*Get the file properties of the selected file*/
		String selectedImageName = "";
		String selectedUpldPath = "";
		String strfilesize = "",strfromworkspace = "";
		HashMap<String, String> fileDetails = Utility.getFileDetailsForUpload(getApplicationContext(), path, "1");
		if (fileDetails != null) {
			selectedImageName = fileDetails
					.get("filename");
			selectedUpldPath = fileDetails.get("uploadpath");
			strfilesize = fileDetails.get("filesize");
			String s = fileDetails.get("fileornt");
			strfromworkspace = fileDetails.get("isfromworkspace");
		}
		
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.dordero.idrivesync.intent.action.UPLOAD_PROCESSED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("uploadresult", strResult);
		broadcastIntent.putExtra("uploadfilepath", selectedUpldPath);
		broadcastIntent.putExtra("uploadfilename", selectedImageName);
		broadcastIntent.putExtra("uploadfilesize", strfilesize);
		broadcastIntent.putExtra("uploadfilelmd", selectedImageLmd);
		broadcastIntent.putExtra("capDate", capDate);
		broadcastIntent.putExtra("isfromworkspace", strfromworkspace);
		sendBroadcast(broadcastIntent);
		/*Send to the notification center*/
		SendNotificationTask task = new SendNotificationTask(getApplicationContext());
		// Joins the folder and the file name with exactly one slash. "/Photos" and "a.jpg" give
		// "/Photos/a.jpg", and "/Photos/" gives the same.
		String path1 = (selectedDrivePath
				.endsWith("/")) ? (selectedDrivePath + selectedImageName)
				: (selectedDrivePath + "/" + selectedImageName);
		task.execute(new String[] { "1001", path1,
		        "1" });
	}

	/**
	 * Marks the entry FAILED, releases the locks and writes the row back with "0" and today's
	 * date, so Utility offers the file again later.
	 */
	public void onFailure(String exception, String path, String ErrorMessage) {

		_keepOnStop();
		isSomeAsyncTaskRunning = false;
		runningTaskPath = "";
		updateStatus(path, FAILED);
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);
		Utility.UpdateFileDetailsInUploadTable(getApplicationContext(), path, "0", Utility.now(
				"yyyy-MM-dd"), selectedDrivePath);
	}
	

	private PowerManager _powerManagement;
	private PowerManager.WakeLock _wakeLock;
	private WifiManager.WifiLock _wifiLock;
	String selectedDrivePath = "";
	/**
	 * The HTTP client and both requests are kept in fields and rebuilt by each uploadFiletoServer
	 * call, so the main thread can abort them.
	 */
	private HttpClient httpClient = null;
	private HttpPost postRequest = null;
	private HttpPut putRequest = null;
	/**
	 * Set by sendFileToServer. It picks the sub-account server in checkUploadedSize and the path
	 * rewrite in sendBroadCastForProgressUpdate.
	 */
	private boolean isfromworkspace = false;

	/**
	 * The wake lock is created once and reused. A new wifi lock is created on every call, and the
	 * field keeps the newest one.
	 */
	private void _keepOnStart() {
		if (_powerManagement == null) {
			_powerManagement = (PowerManager) getSystemService(POWER_SERVICE);
		}
		if (_wakeLock == null) {
			_wakeLock = _powerManagement.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "0 Backup power lock");
		}
		_wakeLock.acquire();

		/*
		 * WIFI LOCK
		 */
		WifiManager wm = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			_wifiLock = wm.createWifiLock("0 Backup wifi lock");
			_wifiLock.acquire();
		}
	}

	/**
	 * The isHeld checks keep release() from throwing when this runs on more than one path for the
	 * same upload, or before any lock was taken.
	 */
	private void _keepOnStop() {
		if (_wifiLock != null) {
			if (_wifiLock.isHeld())
				_wifiLock.release();
		}
		if (_wakeLock != null) {
			if (_wakeLock.isHeld())
				_wakeLock.release();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// These preferences are read later by onPostExecute, checkUploadedSize and getUploadID.
		// Registering receivers here also triggers the first battery check.
		settings = getSharedPreferences(
				"IDriveSyncPrefFile", Context.MODE_PRIVATE);
		registerMyReceivers();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterMyReceivers();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Every bind creates a new UploadBinder that wraps this service instance.
		IBinder myBinder = new UploadBinder<>(this);
		return myBinder;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * One instance uploads one file. doInBackground does all the network work, and onPostExecute
	 * on the main thread reads the reply and updates the service's state.
	 */
	public class UploadAsyncTask extends AsyncTask<String, Integer, Void> {
		/**
		 * Raw reply text, or "fail" from uploadFiletoServer. It stays null when sendFileToServer
		 * throws.
		 */
		public String strResult = null;
		private long contentLength = 0;

		public String getMyUploadID() {
			return myUploadID;
		}
		
		public String getMyUploadAuth() {
			return myUploadAuth;
		}
		
		private String path = "";
		int DIFF = 5;
		String myUploadID;
		String myUploadAuth;
		private Integer progress = 0;
		String strImageName;
		String checkSum;
		boolean isCameraUpload = false;
		Random random = new Random();
		/**
		 * Set by checkUploadedSize to the byte count the server already has. That count becomes
		 * the start of the PUT Range.
		 */
		Long number_uploaded_bytes;
		Long total_bytes;

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The path comes only from initiate(), which always passes exactly one argument.
				path = params[0];

				strResult = sendFileToServer(path);


			} catch (IOException e) {
				// strResult stays null and is handled in onPostExecute
			} catch (Exception e) {
				// strResult stays null and is handled in onPostExecute
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			XMLParser parser = new XMLParser(16);
			parser.parseDocument(strResult);

			String strResponse = parser.getResponse();
			String strErrorMessage = parser.getErrorMessage();
			// Branches on the parsed response. An empty response fails. "fail" may set the quota
			// flag. "ERROR" is split by message into account, maintenance, already-exists or other
			// cases. "SUCCESS" records lmd and the camera-upload data. Any other value skips
			// straight to removeTaskWithPath.
			if (strResponse.trim().equals("")) {
				onFailure(strResult, path, "");
			} else if (strResponse.trim().equalsIgnoreCase("fail")) {
				if (strErrorMessage != null
						&& strErrorMessage
								.trim()
								.equalsIgnoreCase(
										"File could not be transferred. Used quota reached the limit.")) {
					// stop all upload to continue
					SharedPreferences.Editor editor = settings.edit();
					// Once isquotafull is "true", initiate() starts no more uploads until the
					// preference is changed elsewhere.
					editor.putString("isquotafull", "true");
					editor.commit();
					sendBroadCastForProgressUpdate(
									path,
									100,
									"Your account has exceeded the quota. Upgrade to continue with your backup operations.",
									selectedDrivePath);
					
					if (mNotificationHelper != null) {
						mNotificationHelper.completed();
						mNotificationHelper = null;
					}
					// stopSelf does not end this method: onFailure still runs next, resetting the
					// row to "0" and posting a retry.
					stopSelf();
				}else if(strErrorMessage == null || strErrorMessage.equals("")){
					strErrorMessage = "Your file(s) could not be uploaded. Try again later";
				}
				onFailure(strResult, path, strErrorMessage);

			} else if (strResponse.trim().equalsIgnoreCase("ERROR")) {

				strErrorMessage = parser.getErrorMessage();
				if (strErrorMessage == null)
					strErrorMessage = "";
				if (strErrorMessage.equalsIgnoreCase("invalid username or password")
						|| strErrorMessage.equalsIgnoreCase("INVALID PASSWORD")) {

					// Wrong credentials or a canceled account wipe stored data through Utility
					// before failing the file.
					Utility.deleteAlldata(getApplicationContext());

					Utility.showToast(
									getApplicationContext(),
									"Enter a valid email address or password to access your account");
					onFailure(strResult, path, "");
				} else if (strErrorMessage.equalsIgnoreCase("you are trying to access a canceled account.")) {
					Utility.deleteAlldata(getApplicationContext());
					Utility.showToast(getApplicationContext(),
									"Enter a valid email address or password to access your account");
					onFailure(strResult, path,"");
				} else if(strErrorMessage.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
					// Neither onSuccess nor onFailure is called here. The wake and wifi locks are
					// released, and the row status is not rewritten.
					_keepOnStop();
					Toast.makeText(
							getApplicationContext(),
							"Your account is temporarily unavailable due to maintenance."
									+ " We regret any inconvenience caused.",
							Toast.LENGTH_SHORT).show();
				} 
				else if(strErrorMessage.equalsIgnoreCase("FILE ALREADY EXISTS")) {
					// A file the server already has is treated as uploaded: the row is stored with
					// "1" and onSuccess runs.
					sendBroadCastForProgressUpdate(path, 100, "SUCCESS",selectedDrivePath);
					onSuccess(strResult, path);
					if(isCameraUpload){
						Utility.updateCameraUploadDb(checkSum, FINISHED,path,getApplicationContext());
					}
				} else {
					onFailure(strResult, path,"");
				}
			} else if (strResponse.trim().equalsIgnoreCase("SUCCESS")) {
				// The lmd comes from the second item in the parser's list, while upload-ID and
				// size replies read the first.
				Hashtable<String, String> object = (Hashtable<String, String>) parser.getTotalList().get(1);
				selectedImageLmd = object.get("lmd");
				sendBroadCastForProgressUpdate(path, 100, "SUCCESS",selectedDrivePath);
				onSuccess(strResult, path);
				// Clears the stored resume record so the next file does not reuse this upload ID.
				Utility.removeFileResumableNormalUpload(getApplicationContext());
				if(isCameraUpload) {
					
					String capDate = Utility.getMetaDataforImage(getApplicationContext(),path);
					// When the image has no capture date, or Utility returns "0", the server's lmd
					// is used instead.
					if(capDate == null || capDate.equals("0")) {
						capDate = selectedImageLmd;
					}
					Utility.updateCameraUploadDb(checkSum, FINISHED,path,getApplicationContext());
					updateMobileUploadGallery(getFileNameFromPath(path),selectedImageLmd,capDate);
				}
			}
			// Runs for every outcome. After onSuccess or onFailure, runningTaskPath is "", so it
			// only marks, counts down, removes the entry and posts a retry. In the maintenance
			// branch the path still matches, so it also shuts down the client, resets the flags,
			// releases the locks and clears pending messages.
			removeTaskWithPath(path);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			updateStatus(path, STARTED);

		}
		
		/**
		 * With no slash, lastIndexOf gives -1 and the whole string is returned.
		 */
		String getFileNameFromPath(String path) {
			String photoName = path.substring(path.lastIndexOf("/") + 1);
			return photoName;
		}

		/**
		 * Sends the camera upload progress action. The name, lmd and capture date extras are added
		 * only when the name is non-null.
		 */
		void updateMobileUploadGallery(String filename, String lmd, String capDate) {

			Intent myIntent = new Intent();
			myIntent.setAction("com.dordero.android.idrivesync.camerauploadprogress");
			myIntent.addCategory(Intent.CATEGORY_DEFAULT);
			if (filename != null) {
				myIntent.putExtra("fileName", filename);
				myIntent.putExtra("lmd", lmd);
				myIntent.putExtra("capDate", capDate);
			}
			sendBroadcast(myIntent);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
			// Values of 0 or below are shown as 1, and values from 1 to 99 pass through. At 100 or
			// more the value is stored, and the status becomes FINISHED only at exactly 100. For
			// example, 0 becomes 1, and 100 marks the file FINISHED.
			Integer progress = values[0];

			if (progress > 0 && progress < 100) {
				setProgress(path, progress);
				sendBroadCastForProgressUpdate(path, progress, "", "");
			} else if (progress <= 0 && progress < 100) {
				setProgress(path, 1);
				sendBroadCastForProgressUpdate(path, 1, "", "");
			} else {
				setProgress(path, progress);
				if (progress == 100) {
					updateStatus(path, FINISHED);
				}
				sendBroadCastForProgressUpdate(path, progress, "", "");
			}
			super.onProgressUpdate(values);
		}

		/**
		 * Also records the value in the task's own progress field, even when the path is no longer
		 * in the map.
		 */
		public void setProgress(String fullPath, Integer progress) {

			UploadEntity entity = uploadTaskMap.get(fullPath);
			if (entity != null) {
				
				entity.setProgress(progress);
			}
			
			this.progress = progress;
		}


		private String sendFileToServer(String path) throws IOException,
				Exception {

			String response = null;
			// selectedDrivePath is cleared first, so a file with no row leaves it empty and
			// returns a null response.
			selectedDrivePath = "";
			SharedPreferences settings;
			settings = getSharedPreferences("IDriveSyncPrefFile",Context.MODE_PRIVATE);

			String serverName = "",postURL = "",putURL = "";
			serverName = "";
			String username = "";
			String password = "";
			String encKey = "";
			serverName = settings.getString("servername", serverName);
			username = settings.getString("username", username);
			password = settings.getString("password", password);
			encKey = settings.getString("encpassword", encKey);
			// The stored key is decrypted through Utility only when it is present. An empty key
			// stays empty and is not sent.
			if (encKey != null && !encKey.equals("")) {
				encKey = Utility.getDecryptedPvtKey(getApplicationContext(),
						encKey);
			}
			postURL = "https://" + serverName + "/evs/uploadFile";
			putURL = "https://" + serverName + "/evs/put";
			HashMap<String, String> fileDetails = Utility.getFileDetailsForUpload(getApplicationContext(), path, "0");
			if (fileDetails != null) {
				strImageName = fileDetails
						.get("filename");
				// The name is URL-encoded once here and passed on as strImageName, which makes its
				// way into the Camera_upload File_path header.
				strImageName = URLEncoder.encode(strImageName, "UTF-8");
				selectedDrivePath = fileDetails.get("uploadpath");
				String strfilesize = fileDetails.get("filesize");
				String fornt = fileDetails.get("fileornt");
				String strisfromworkspace = fileDetails.get("isfromworkspace");
				// Any value other than "no" switches to the sub-account server and credentials,
				// but keeps the main account's key. A missing value throws, and strResult stays
				// null.
				if(strisfromworkspace.equals("no")){
					isfromworkspace = false;
					response = uploadFiletoServer(postURL,putURL, selectedDrivePath, path,
							strfilesize, strImageName, username, password, encKey, fornt,strisfromworkspace);
				}else{
					isfromworkspace = true;
					serverName = settings.getString("subserveraddress", "");
					username = settings.getString("subusername", "");
					password = settings.getString("subpassword", "");
					postURL = "https://" + serverName + "/evs/uploadFile";
					putURL = "https://" + serverName + "/evs/put";
					response = uploadFiletoServer(postURL,putURL,selectedDrivePath, path,
							strfilesize, strImageName, username, password,encKey,fornt,strisfromworkspace);
				}

			}
			return response;
		}


		/**
		 * Looks up the file by its exact DATA path in MediaStore images, then in videos if images
		 * return nothing. It passes the row ID, the type and the modified date to
		 * GetMd5FromThumbnail. Any failure there yields null.
		 */
		String getCheckSum(String filePath) {
			String mimeType = null;
			String selection = MediaStore.Images.Media.DATA + "=" + DatabaseUtils.sqlEscapeString(filePath);

			Cursor mediaCursor = null;
			Long _lmd = null;
			String[] mediaColumns = { MediaStore.Images.Media._ID,
					MediaStore.Images.ImageColumns.DATE_MODIFIED };

			mediaCursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaColumns, selection,
					null, null);
			String _ID = null;
			if (mediaCursor != null &&  mediaCursor.getCount() > 0) {
				mediaCursor.moveToFirst();
				_ID = mediaCursor.getString(0);
				mimeType = "image";
				_lmd = Long.valueOf(mediaCursor.getLong(1));

			} else {
				if (mediaCursor != null) {
					mediaCursor.close();
				}
				mediaCursor = null;
			}

			// mediaCursor is null only when the image query found no row, so the video query runs
			// only for files that are not images.
			if (mediaCursor == null) {
				mediaColumns = new String[] {MediaStore.Video.VideoColumns._ID,
						MediaStore.Video.VideoColumns.DATE_MODIFIED };

				mediaCursor = getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, selection,
						null, null);

				if (mediaCursor != null &&  mediaCursor.getCount() > 0) {
					mediaCursor.moveToFirst();
					_ID = mediaCursor.getString(0);
					mimeType = "video";
					_lmd = Long.valueOf(mediaCursor.getLong(1));

				} 
			}
			if (mediaCursor != null) {
				mediaCursor.close();
			}
			String checkSum = null;

			try {
				checkSum = GetMd5FromThumbnail
						.getMD5(getApplicationContext(), filePath, _ID, mimeType,_lmd);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return checkSum;
		}

		/**
		 * Camera uploads also get the User, Camera_upload, Photo_MD5 and File_path headers.
		 * contentLength is taken from the whole multipart body before execute(), so the listener's
		 * byte count maps onto it. Reply lines are appended to the caller's builder with no
		 * separators.
		 */
		void makeMultipartRequest(boolean isCamUpload, File file,
				String username, String password, String encKey,
				String creationDateforImage, String fornt,
				String strfilesize, String strImageName, StringBuilder s, String isworkspace)
				throws IllegalStateException, IOException {
			if (isCamUpload) {
				postRequest.addHeader("User", username);
				postRequest.addHeader("Camera_upload", "Yes");
				postRequest.addHeader("Photo_MD5", checkSum);
				postRequest.addHeader("File_path", selectedDrivePath + "/"+strImageName);
			}
			FileBody bin = new FileBody(file);
			

			CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE,
					new CustomMultiPartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							// For example, 524288 bytes sent of a 2097152-byte body publishes 25.
							publishProgress((int) ((num / (float) contentLength) * 100));
						}
					});
			reqEntity.addPart("uid",
					new StringBody(username, Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("pwd",
					new StringBody(password, Charset.forName(HTTP.UTF_8)));
			if (encKey != null && !encKey.equals("")) {
				reqEntity.addPart("pvtkey",
						new StringBody(encKey, Charset.forName(HTTP.UTF_8)));
			}
			reqEntity.addPart("p", new StringBody(selectedDrivePath, Charset.forName(HTTP.UTF_8)));
			reqEntity.addPart("ornt",
					new StringBody(fornt, Charset.forName(HTTP.UTF_8)));
			if (creationDateforImage != null) {
				reqEntity.addPart("capture_time",
						new StringBody(creationDateforImage, Charset
								.forName(HTTP.UTF_8)));
			}
			reqEntity.addPart("file_size", new StringBody(
					strfilesize, Charset.forName(HTTP.UTF_8)));

			reqEntity.addPart("data", bin);

			contentLength = reqEntity.getContentLength();
			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String sResponse;

			while ((sResponse = reader.readLine()) != null) {
				s = s.append(sResponse);
			}

		}

		/**
		 * Builds a new HTTPS client and both requests on each call. A folder equal to "/Out of
		 * Box/Mobile Uploads", ignoring case, marks a camera upload and computes its checksum. It
		 * tries a stored upload ID, then a fresh one, then multipart. It returns "fail" for a
		 * missing file or any exception, and the client is always shut down afterwards.
		 */
		public String uploadFiletoServer(String postUrl, String putURL,
				String selectedDrivePath, String strfilepath,
				String strfilesize, String strImageName, String username,
				String password, String encKey, String fornt, String strfromworkspace) {

			httpClient = null;
			httpClient = HttpUtils.getNewHttpsClient();


			postRequest = new HttpPost(postUrl);

			putRequest = new HttpPut(putURL);

			if (selectedDrivePath
					.equalsIgnoreCase("/Out of Box/Mobile Uploads")) {
				isCameraUpload = true;
				checkSum = getCheckSum(strfilepath);
			}

			File file = new File(strfilepath);

			StringBuilder s = new StringBuilder();

			try {
				if (file.exists()) {
					String strImageName1 = strfilepath.substring(strfilepath
							.lastIndexOf("/") + 1);

					String creationDateforImage = Utility.getMetaDataforImage(
							getApplicationContext(), strfilepath);

					/*
					 * First, look for a stored upload ID to resume.
					 */
					Log.d("Regular Upload", strfilepath);
					// uploadStatus was just set to null, so the DB lookup always runs first. The
					// stored resume record is tried only when the DB has no ID.
					UploadStatus uploadStatus = null;
					// Try the upload ID stored in the DB.
					if (uploadStatus == null || uploadStatus.uploadID == null) {
						uploadStatus = getUploadIDFromDbNotEqualStatus(
								strfilepath, "1");
					}
					// Otherwise, try the stored resumable upload.
					if (uploadStatus == null || uploadStatus.uploadID == null) {
						uploadStatus = Utility.isThisFileResumableNormalUpload(getApplicationContext(), strfilepath);

					}


					// Otherwise, ask for a new Upload ID.
					if (uploadStatus != null && uploadStatus.uploadID != null) {
						Log.d("Regular Upload", "Resume");
						myUploadID = uploadStatus.uploadID;
						myUploadAuth = uploadStatus.uploadAuth;
						progress = uploadStatus.progress;

						// Check the remote uploaded size if we have a resumed upload.
						String uploadIdResponse = checkUploadedSize();

						// "SUCCESS" means part of the file is on the server, so only the rest is
						// PUT. An empty result means the server has all of it.
						// Any other text, including a rejected ID, means the whole file is
						// re-sent.
						if (uploadIdResponse.equalsIgnoreCase("SUCCESS")) {
							// Upload a part of the file if we have a resumed
							// upload.
							makeHttpPutRequestUsingClient(putURL,
									number_uploaded_bytes, file, s);
						} else if (!uploadIdResponse.trim().equalsIgnoreCase("")) {
							// Fall back to a normal multipart upload.
							makeMultipartRequest(isCameraUpload, file, username,
									password, encKey, creationDateforImage, fornt,
									strfilesize, strImageName1, s, strfromworkspace);
						} else {
							// The server already holds every byte, so Utility builds a reply from
							// the size and name, and onPostExecute treats it like a server answer.
							s = new StringBuilder(Utility.generateFakeResponse(strfilesize,
									strImageName1));
						}
					} else {
						Log.d("Regular Upload", "Not Resume");

						// For wrong credentials or an existing file, getUploadID has already
						// copied the server's XML into s. That is why those cases below send
						// nothing more.
						String uploadIdResponse = getUploadID(checkSum,
								isCameraUpload, strfilesize,
								creationDateforImage, strfilepath,
								selectedDrivePath, strImageName1, fornt, s, strfromworkspace);
						if (uploadIdResponse.equalsIgnoreCase("SUCCESS")) {
							// Upload the whole file through HTTP Put.
							number_uploaded_bytes = 0L;

							
							makeHttpPutRequestUsingClient(putURL,
									number_uploaded_bytes, file, s);


						} else if (uploadIdResponse.equalsIgnoreCase("invalid username or password")
								|| uploadIdResponse.equalsIgnoreCase("INVALID PASSWORD")
								|| uploadIdResponse.equalsIgnoreCase("FILE ALREADY EXISTS")) {
							// The server response is already in s.
						} else {
							// Normal upload if we fail to get the upload ID.
							makeMultipartRequest(isCameraUpload, file, username,
									password, encKey, creationDateforImage, fornt,
									strfilesize, strImageName1, s, strfromworkspace);
						}
					}

				} else {
					s = new StringBuilder("fail");
				}
			} catch (Exception e) {
				s = new StringBuilder("fail");
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return s.toString();

		}
		
		private void makeHttpPutRequestUsingClient(String urlStr,
				Long uploadedBytes, File file, StringBuilder s) throws IOException {
			
			// The PUT is matched to the upload by the upload_id and auth headers. The Range header
			// is added only when resuming past byte 0.
			putRequest.addHeader("upload_id", myUploadID);
			putRequest.addHeader("auth", myUploadAuth);
			if (uploadedBytes != 0) {
				putRequest.addHeader("Range", "bytes=" + uploadedBytes + "-");
			}
			

			CustomFileEntity reqEntity = new CustomFileEntity(file, uploadedBytes,
					"binary/octet-stream",
					new CustomFileEntity.ProgressListener() {

						@Override
						public void transferred(long num) {
							publishProgress((int) ((num / (float) contentLength) * 100));
						}
					});
			
			// contentLength counts the whole file, not just the part being sent. For example, a
			// 6000000-byte remaining entity after 4000000 uploaded bytes gives 10000000.
			contentLength = reqEntity.getContentLength()+uploadedBytes;
			
			putRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(putRequest);

			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String sResponse;
			while ((sResponse = reader.readLine()) != null) {
				s = s.append(sResponse);
			}

			System.out.println("Response: " + s);

		}

		// Requests a new upload ID from the server.
		private InputStream OpenHttpConnectionForUploadID(String strURL,
				String username, String password, String checkSum,
				boolean isCameraUpload, String file_size, String metaData,
				String pathToUpload, String fileName, String orientation,
				String strEncKey) throws IOException {
			// Sends the file's details as a URL-encoded form. MD5 and camera fields are added only
			// for camera uploads, pvtkey only for a non-empty key, and capture_time is sent empty
			// when there is none. Network and protocol errors are rethrown as IOException "No
			// internet Connection". The caller reads and closes the stream.
			InputStream in = null;
			HttpClient httpclient = HttpUtils.getNewHttpsClient();
			HttpPost httppost = new HttpPost(strURL);
			try {
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("uid", username));
				nameValuePairs.add(new BasicNameValuePair("pwd", password));
				nameValuePairs.add(new BasicNameValuePair("p", pathToUpload));
				nameValuePairs.add(new BasicNameValuePair("file_name", fileName));
				nameValuePairs.add(new BasicNameValuePair("file_size", file_size));
				nameValuePairs.add(new BasicNameValuePair("ornt", orientation));
				if (isCameraUpload) {
					nameValuePairs.add(new BasicNameValuePair("Photo_MD5",
							checkSum));
					nameValuePairs.add(new BasicNameValuePair("Camera_upload",
							"Yes"));
				}
				if (strEncKey.length() > 0) {
					nameValuePairs.add(new BasicNameValuePair(
							"pvtkey", strEncKey));
				}
				if (metaData == null) {
					metaData = "";
				}
				nameValuePairs.add(new BasicNameValuePair(
						"capture_time", metaData));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				in = entity.getContent();

			}  catch (ClientProtocolException e) {
				throw new IOException("No internet Connection");
			} catch (IOException e) {
			throw new IOException("No internet Connection");
			}
			return in;
		}

		private InputStream OpenHttpConnectionForCheckingUploadSize(
				String strURL) throws IOException {
			InputStream in = null;
			HttpClient httpclient = HttpUtils.getNewHttpsClient();
			HttpPost httppost = new HttpPost(strURL);
			try {
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The size query is keyed only by the upload ID and auth already loaded into this
				// task.
				nameValuePairs.add(new BasicNameValuePair("upload_id", myUploadID));
				nameValuePairs.add(new BasicNameValuePair("auth", myUploadAuth));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				in = entity.getContent();

			}  catch (ClientProtocolException e) {
				throw new IOException("No internet Connection");
			} catch (IOException e) {
				throw new IOException("No internet Connection");
			}
			return in;
		}
		
		/**
		 * Result codes: "SUCCESS" when the upload is partial, "" when the server has every byte,
		 * "ERROR" when it returns ERROR, "Server not responding" for an empty or unknown reply, and
		 * "No internet Connection" on any exception.
		 */
		private String checkUploadedSize() {

			InputStream in = null;
			ByteArrayOutputStream bout = null;
			String strUsername = "";
			String strPassword = "";
			String serverName = "";

			strUsername = settings.getString("username",strUsername);
			strPassword = settings.getString("password",strPassword);
			serverName = isfromworkspace ? settings.getString("subserveraddress", "")
					: settings.getString("servername",serverName);

			String strURL = "";
			// The host follows isfromworkspace, so a sub-account upload is checked on the
			// sub-account server.
			strURL = "https://" + serverName + "/evs/checkUploadedSize";

			String strResponse = null;
			try {

				in = OpenHttpConnectionForCheckingUploadSize(strURL);
				bout = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len = 0;
				// Reads the whole reply body before parsing, in chunks of 8192 bytes.
				while ((len = in.read(buffer)) >= 0) {
					bout.write(buffer, 0, len);
				}
				byte[] data = bout.toByteArray();
				String strStatus = new String(data, "UTF-8");
				if (strStatus.trim().equals("")) {
					strResponse = "Server not responding";
				} else {
					XMLParser parser = new XMLParser(8);
					parser.parseDocument(strStatus);

					String strResponse1 = parser.getResponse();
					
					if (strResponse1.equalsIgnoreCase("SUCCESS")) {
						
						@SuppressWarnings("unchecked")
						Hashtable<String, String> uploadedFileDetails = (Hashtable<String, String>) parser
								.getTotalList().get(0);


						number_uploaded_bytes = Long
								.parseLong(uploadedFileDetails
										.get("uploaded_file_size"));
						total_bytes = Long.parseLong(uploadedFileDetails
								.get("actual_file_size"));
						
						
						// For example, 4000000 of 10000000 bytes returns "SUCCESS" and resumes at
						// byte 4000000. 10000000 of 10000000 returns "", and no data is sent.
						if(number_uploaded_bytes.longValue() == total_bytes.longValue())
						{
							strResponse = "";
						}
						else
						{
							strResponse = "SUCCESS";
						}
					}
					else if(strResponse1.equalsIgnoreCase("ERROR")) {

						
						strResponse = strResponse1;
					} 
					
					else {
						strResponse = "Server not responding";
					}
					
				}
			} catch (IOException e) {
				strResponse = "No internet Connection";
			} catch (Exception e) {
				strResponse = "No internet Connection";
			} finally {
				// Closing errors are ignored, including the one from a null stream when the
				// connection never opened.
				try {
					in.close();
					bout.close();
				} catch (Exception e2) {
				}
			}
			return strResponse;
		}

		/**
		 * The account, key and server follow isworkspace, as in sendFileToServer. On success the
		 * ID and auth are stored both in UploadInfoDB and as the resume record, so a retry can
		 * skip this request. On error the server's message is returned.
		 */
		private String getUploadID(String checkSum, boolean isCameraUpload,
				String file_size, String metaData, String filePath,
				String pathToUpload, String fileName, String orientation,
				StringBuilder s, String isworkspace) {
			InputStream in = null;
			ByteArrayOutputStream bout = null;
			String strUsername = "";
			String strPassword = "";
			String strEncKey = "";
			String serverName = "";
			String strURL = "";
			if(isworkspace.equalsIgnoreCase("no")){
				strUsername = settings.getString("username",
						strUsername);
				strPassword = settings.getString("password",
						strPassword);
				strEncKey = settings.getString("encpassword", strEncKey);
				if (strEncKey != null && !strEncKey.equals("")) {
					strEncKey = Utility.getDecryptedPvtKey(
							getApplicationContext(), strEncKey);
				}
				serverName = settings.getString("servername",
						serverName);
				strURL = "https://" + serverName + "/evs/getUploadID";
			}else{
				strUsername = settings.getString("subusername",
						"");
				strPassword = settings.getString("subpassword",
						"");
				strEncKey = settings.getString("encpassword", strEncKey);
				if (strEncKey != null && !strEncKey.equals("")) {
					strEncKey = Utility.getDecryptedPvtKey(
							getApplicationContext(), strEncKey);
				}
				serverName = settings.getString("subserveraddress",
						"");
				strURL = "https://" + serverName + "/evs/getUploadID";
			}

			String strResponse = null;
			try {

				in = OpenHttpConnectionForUploadID(strURL, strUsername,
						strPassword, checkSum, isCameraUpload, file_size,
						metaData, pathToUpload, fileName, orientation,
						strEncKey);
				bout = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len = 0;
				while ((len = in.read(buffer)) >= 0) {
					bout.write(buffer, 0, len);
				}
				byte[] data = bout.toByteArray();
				String strStatus = new String(data, "UTF-8");
				if (strStatus.trim().equals("")) {
					strResponse = "Server not responding";
				} else {
					XMLParser parser = new XMLParser(8);
					parser.parseDocument(strStatus);

					String strResponse1 = parser.getResponse();
					if (strResponse1.equalsIgnoreCase("SUCCESS")) {
						@SuppressWarnings("unchecked")
						ArrayList<Object> totalList = parser.getTotalList();

						@SuppressWarnings("unchecked")
						Hashtable<String, String> tempUploadID = (Hashtable<String, String>) totalList
								.get(0);
						myUploadID = tempUploadID
								.get("upload_id");
						myUploadAuth = tempUploadID
								.get("auth");

						// Saving the ID before the PUT starts is what lets a later attempt find it
						// through getUploadIDFromDbNotEqualStatus.
						updateUploadIDInDb(filePath, myUploadID, myUploadAuth);
						// Remember the upload ID so the upload can be resumed.
						Utility.setFileResumableNormalUpload(
								getApplicationContext(), filePath,
								myUploadAuth, myUploadID);

						strResponse = "SUCCESS";
					} else {
						// A null error message throws on equalsIgnoreCase. The catch below then
						// reports "No internet Connection", which sends uploadFiletoServer to the
						// multipart upload.
						strResponse = parser.getErrorMessage();
						if (strResponse.equalsIgnoreCase("invalid username or password")
								|| strResponse.equalsIgnoreCase("INVALID PASSWORD")
								|| strResponse.equalsIgnoreCase("FILE ALREADY EXISTS")) {

							s.append(strStatus);
						}
					}
				}
			} catch (IOException e) {
				strResponse = "No internet Connection";
			} catch (Exception e) {
				strResponse = "No internet Connection";
			} finally {
				try {
					in.close();
					bout.close();
				} catch (Exception e2) {
				}
			}
			return strResponse;
		}
	}

	UploadStatus getUploadIDFromDbNotEqualStatus(String filePath, String status) {

		UploadStatus uploadStatus = null;
		

		// Opens and closes UploadInfoDB for a single lookup. It returns the stored ID for a row
		// whose status is not the given value, and null on any exception.
		try {
			UploadInfoDB uploadInfoDb = new UploadInfoDB(getApplicationContext());
			uploadInfoDb.open();
			uploadStatus = uploadInfoDb.getUploadIdForFilePath(filePath, status);
			uploadInfoDb.close();
		} catch (Exception e) {
			e.printStackTrace();
			uploadStatus = null;
		}

		if (uploadStatus == null) {
			Log.d("Upload Status", "NULL");
		} else {
			if (uploadStatus.uploadAuth != null) {
				Log.d("Upload Auth", "SET");
			} else {
				Log.d("Upload Auth", "NULL");
			}

			if (uploadStatus.uploadID != null) {
				Log.d("Upload ID", uploadStatus.uploadID);
			} else {
				Log.d("Upload ID", "NULL");
			}
		}
		return uploadStatus;
	}
	
	// Stores the upload ID and auth for the file in the SQLite DB.
	int updateUploadIDInDb(String filePath, String uploadID, String uploadAuth) {
		// Returns the number of rows updateRow changed, and 0 on any exception.
		int rows = 0;
		UploadInfoDB uploadInfoDb;
		try {
			uploadInfoDb = new UploadInfoDB(getApplicationContext());
			uploadInfoDb.open();
			ContentValues cV = new ContentValues();
			cV.put("uploadid", uploadID);
			cV.put("uploadauth", uploadAuth);
			rows = uploadInfoDb.updateRow(filePath,cV);

			uploadInfoDb.close();
		} catch (Exception e) {
			e.printStackTrace();
			rows = 0;
		}

		return rows;
	}

	void sendBroadCastForProgressUpdate(String fullPath, int progress, String result, String strUplPath) {

		String creationDateforImage = Utility.getMetaDataforImage(
				getApplicationContext(), fullPath);
		// Only a SUCCESS with a non-empty path stores the row with "1". Sub-account uploads are
		// stored under the sub-account root: "team" with "/" gives "/team", and with "/docs" gives
		// "/team/docs".
		if(strUplPath != null && !strUplPath.equals("") && result.equalsIgnoreCase("SUCCESS")){
			if(isfromworkspace){
				String strUploadPath = strUplPath;
				SharedPreferences settings = getApplicationContext().getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
				String subacct_name = settings.getString("subrootfoldername", "");
				String newPath = "";
				if(strUploadPath.equals("/")){
					newPath = strUploadPath + subacct_name;
				}else{
					newPath = "/" + subacct_name + strUploadPath;
				}
				/*Store the sub account upload path for the file*/
				Utility.UpdateFileDetailsInUploadTable(getApplicationContext(), fullPath, "1",
						Utility.now("yyyy-MM-dd"), newPath);
			}else{
				Utility.UpdateFileDetailsInUploadTable(getApplicationContext(), fullPath, "1",
						Utility.now("yyyy-MM-dd"), strUplPath);
			}
		}
		Intent uploadProgressIntent = new Intent(
				"com.dordero.android.idrivesync.MyUploadQueue");
		uploadProgressIntent.putExtra("path", fullPath);
		uploadProgressIntent.putExtra("progress", progress);
		uploadProgressIntent.putExtra("uploadresult", result);
		uploadProgressIntent.putExtra("uploadpath", strUplPath);
		uploadProgressIntent.putExtra("capDate", creationDateforImage);
		// Sent as an ordered broadcast with no required permission, for every progress step as
		// well as the final result.
		sendOrderedBroadcast(uploadProgressIntent, null);
	}

	/**
	 * Posts the progress notification under Constants.UPLOAD_START_ID. Both posting methods
	 * rebuild it from scratch under the same ID, so each post replaces the last one. Tapping it
	 * opens MyUploadQueue on top of its parent stack.
	 */
	public class NotificationHelper
	{
		private Notification mNotification;
		private NotificationManager mNotificationManager;
		private String globalStartFile;
		private String globalEndFile;

		public int last=0;

		private RemoteViews contentView;

		private Context mContext;

		private int uploadNotificationLayout;

		public NotificationHelper(Context context)
		{
			// store a reference to the context
			mContext = context;


			if(Build.VERSION.SDK_INT >= 14)
			{
				uploadNotificationLayout = R.layout.upload_notification_ics;
			}
			else
			{
				uploadNotificationLayout = R.layout.upload_notification;
			}
		}

		// shows the upload progress notification
		public void createNotification(int startFile, int EndFile)
		{
			
				CharSequence notificationText = "Uploading file "+startFile+" of "+EndFile;
				long when = System.currentTimeMillis();

				mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

				
				NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext());

				mNotification.setSmallIcon(R.drawable.notification_icon_new);

				mNotification.setContentTitle("CloudDock");
				mNotification.setContentText("Uploading file "+startFile+" of "+EndFile);
				mNotification.setTicker(notificationText);
				mNotification.setWhen(when);
				// Later posts under the same ID update the text without alerting again.
				mNotification.setOnlyAlertOnce(true);
				
				Intent resultIntent = new Intent(mContext, MyUploadQueue.class);
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
		        
		        
		        try {
		        	// A failure while adding the parent stack is only logged, and the intent is
		        	// still added.
		        	stackBuilder.addParentStack(MyUploadQueue.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
		        stackBuilder.addNextIntent(resultIntent);
		        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
		                0,
		                PendingIntent.FLAG_UPDATE_CURRENT
		            );
		        mNotification.setContentIntent(resultPendingIntent);
				mNotificationManager.notify(Constants.UPLOAD_START_ID, mNotification.build());
		}
		
		/*This method would be used to update for different total requests*/
		public void totalRequestUpdate(int comleted, int totalrequest){
			mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext());
			mNotification.setSmallIcon(R.drawable.notification_icon_new);
			mNotification.setContentTitle("CloudDock");
			mNotification.setContentText("Uploading file "+comleted+" of "+totalrequest);
			mNotification.setOnlyAlertOnce(true);
			
			Intent resultIntent = new Intent(mContext, MyUploadQueue.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
	        
	        
	        try {
	        	stackBuilder.addParentStack(MyUploadQueue.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
	        stackBuilder.addNextIntent(resultIntent);
	        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
	                0,
	                PendingIntent.FLAG_UPDATE_CURRENT
	            );
	        mNotification.setContentIntent(resultPendingIntent);
			mNotificationManager.notify(Constants.UPLOAD_START_ID, mNotification.build());
		}

		// cancels a progress notification (removing it)
		public void completed()
		{

			mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels only the progress notification. The pause and finished notifications use
			// other IDs.
			mNotificationManager.cancel(Constants.UPLOAD_START_ID);

		}
	}

	void batteryCheck(Intent intent) {
		try {
			// A plug value of 0 means the device runs on battery. Missing extras fall back to plug
			// 0, level 0 and scale 100, which reads as 0% and pauses uploads.
			int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
					0);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (chargePlug == 0) {
				if ((shouldPauseUploadForBattery(level, scale))) {
					stopUploadForBattery();
				} else {
					startUploadForBattery();
				}
			} else {
				startUploadForBattery();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gates initiate() together with isInternetAvailable. It is set only by the battery start and
	 * stop methods.
	 */
	boolean isBatteryEnough = true;
	boolean shouldPauseUploadForBattery(int level, int scale) {
		boolean shouldPause = false;
		// Integer percentage: level 19 of 100 gives 19 and pauses, while level 40 of 200 gives 20
		// and continues. A scale of 0 throws, and batteryCheck logs and ignores it.
		int percentage = (level * 100) / scale;
		if (percentage < 20) {
			shouldPause = true;
		}
		return shouldPause;

	}
	
	private void cancelNotificationWhenNoNetwork() {

		NotificationManager mNotificationManager = (NotificationManager) getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancels only the no-network notification, which uses its own ID apart from progress and
		// battery.
		mNotificationManager.cancel(Constants.UPLOAD_NETWORK_ID);
	}

	private void showNotificationWhenNoNetwork() {
		NotificationManager mNotificationManager = (NotificationManager) getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence contentTitle = PAUSE_UPLOAD;
		int icon = R.drawable.notification_icon_new;
		CharSequence tickerText = PAUSE_REASON_NETWORK;
		long when = System.currentTimeMillis();
		// Tapping sends a broadcast to the class from getClassForIntent, using the action from the
		// upload_broadcast resource. setAutoCancel removes the notification once tapped.
		Intent notificationIntent = new Intent(getApplicationContext(), getClassForIntent());
		notificationIntent.setAction(getResources().getString(R.string.upload_broadcast));
		notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// 67108864 is PendingIntent.FLAG_IMMUTABLE
		PendingIntent contentIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
				notificationIntent, 67108864);      
        if(contentIntent == null)
        {
          Log.d(TAG, "null");
        }

		Notification mNotification = new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(icon).setTicker(tickerText).setWhen(when).setAutoCancel(true)
				.setContentTitle(contentTitle).setContentText(tickerText)
				.setContentIntent(contentIntent).getNotification();
		mNotificationManager.notify(Constants.UPLOAD_NETWORK_ID, mNotification);
	}

	private void cancelNotificationComplete() {

		NotificationManager mNotificationManager = (NotificationManager) getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The progress notification is removed while uploads are paused. initiate() posts it again
		// when the next file starts.
		mNotificationManager.cancel(Constants.UPLOAD_START_ID);
	}
	
	private void cancelNotificationWhenBarryLow() {
		NotificationManager mNotificationManager = (NotificationManager) getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNotificationManager.cancel(Constants.UPLOAD_BATTERY_ID);
	}

	private void showNotificationWhenBatteryLow() {
		NotificationManager mNotificationManager = (NotificationManager) getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence contentTitle = PAUSE_UPLOAD;
		int icon = R.drawable.notification_icon_new;
		CharSequence tickerText = PAUSE_REASON_BATTERY;
		long when = System.currentTimeMillis();
		// Built the same way as the network notification, but with the battery text and
		// UPLOAD_BATTERY_ID, so both can show at once.
		Intent notificationIntent = new Intent(getApplicationContext(), getClassForIntent());
		notificationIntent.setAction(getResources().getString(R.string.upload_broadcast));
		notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// 67108864 is PendingIntent.FLAG_IMMUTABLE
		PendingIntent contentIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
				notificationIntent, 67108864);      
        if(contentIntent == null)
        {
          Log.d(TAG, "null");
        }

		Notification mNotification = new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(icon).setTicker(tickerText).setWhen(when).setAutoCancel(true)
				.setContentTitle(contentTitle).setContentText(tickerText)
				.setContentIntent(contentIntent).getNotification();
		mNotificationManager.notify(Constants.UPLOAD_BATTERY_ID, mNotification);
	}
	
	private void showNotificationWhenUploadFinished(int nuploadinprogress, int nTotalRequest) {
		// The "Uploaded" count is the number of files Utility lists for "1", with null treated as
		// none. For example, 7 listed files with a total of 9 read "Uploaded 7 of 9 files".
		ArrayList<String> listUploadedList = Utility.getFilesForUpload(getApplicationContext(), "1");
		if(listUploadedList == null){
			listUploadedList = new ArrayList<String>();
		}
		CharSequence notificationText = "Uploaded "+(listUploadedList.size())+" of "+nTotalRequest+" files";
		long when = System.currentTimeMillis();

		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);


		NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext());
		mNotification.setSmallIcon(R.drawable.notification_icon_new);

		mNotification.setContentTitle("CloudDock");
		mNotification.setContentText(notificationText);
		mNotification.setTicker(notificationText);
		mNotification.setWhen(when);
		mNotification.setOnlyAlertOnce(true);
		
		Intent resultIntent = new Intent(getApplicationContext(), MyUploadQueue.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        
        
        try {
        	stackBuilder.addParentStack(MyUploadQueue.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
            );
        mNotification.setContentIntent(resultPendingIntent);
		// Posted under UPLOAD_COMPLETE_ID, so it stays after completed() cancels the progress
		// notification.
		mNotificationManager.notify(Constants.UPLOAD_COMPLETE_ID, mNotification.build());
	}

	Class<?> getClassForIntent() {

		// The broadcast receiver targeted by taps on both pause notifications.
		return NotificationClickReceiver.class;
	}
}
