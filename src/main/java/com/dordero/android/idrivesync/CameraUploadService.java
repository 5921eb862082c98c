/*
 * Uploads the photos and videos found under the external storage DCIM folder to a remote server,
 * keeping one row per file in a local table keyed by an MD5 checksum and a status. On creation it
 * downloads the server's list of already-uploaded checksums and records them as finished, then
 * scans the media store to rebuild the upload queue. A chain of delayed Handler messages on the
 * main thread picks one queued file at a time and starts an AsyncTask that resumes a ranged PUT,
 * starts a new PUT, or falls back to a multipart POST. Storage, network, battery and preference
 * listeners share a pause flag and reason that gate every attempt. Progress reaches other
 * components through broadcasts, one status-bar notification and a bound interface.
 */
package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.dordero.android.idrivesync.cursorloader.SortCursor;
import com.dordero.android.idrivesync.util.CameraUploadInsertHelper;
import com.dordero.android.idrivesync.util.CameraUploadInterface;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.CustomFileEntity;
import com.dordero.android.idrivesync.util.GetMd5FromThumbnail;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.NotificationClickReceiver;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.UploadStatus;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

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

/**
 * The API-level marker lets lint accept executeOnExecutor and THREAD_POOL_EXECUTOR; both are only
 * reached behind SDK_INT >= 14 checks, and older devices fall back to execute().
 */
@TargetApi(11)
public class CameraUploadService extends Service{
	private BatteryChangeReceiver batteryChangeReceiver;
	private IntentFilter batteryIntentFilter;
	private IntentFilter sdcardIntentFilter;
	private IntentFilter networkIntentFilter;
	private IntentFilter mediaIntentFilter;
	private PowerManager _powerManagement;
	private PowerManager.WakeLock _wakeLock;
	private WifiManager.WifiLock _wifiLock;
	private NetworkChangeReceiver networkChangeReceiver;
	private SDStateChangeReceiver stateChangeReceiver;
	
	/**
	 * Both sort orders ask for oldest first by date taken; getImageVideoListForCamera merges the
	 * two scans by DATE_TAKEN and then reverses the resulting list.
	 */
	public static final String DEFAULT_IMAGE_SORT_ORDER = "datetaken ASC";
	public static final String DEFAULT_VIDEO_SORT_ORDER = "datetaken ASC";
	/**
	 * getCurrentStatus returns this text whenever fetchInProgress is true, whether the MD5
	 * download or a media rescan set it.
	 */
	static final String PROCESSING = "Processing...";
	/**
	 * Evaluated once when the class loads and used as a LIKE prefix, so files in any subfolder
	 * below this path are picked up by the camera scans.
	 */
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString()+ "/DCIM";
	/**
	 * The pause texts double as state: NotificationHelper compares content against
	 * MOBILE_UPLOAD_FINISHED and PAUSE_REASON_BATTERY with equalsIgnoreCase, so editing their
	 * wording changes which notifications get a ticker and which broadcast action a tap sends.
	 */
	final String PAUSE_REASON_NETWORK = "Internet connection not available.";
	final String PAUSE_REASON_NO_WIFI = "Wi-Fi network not available.";
	final String PAUSE_REASON_SDCARD = "No SD Card found.";
	final String PAUSE_REASON_BATTERY = "Low Battery. Charge to continue.";
	final String MOBILE_UPLOAD_FINISHED = "Mobile upload is complete.";
	final String MOBILE_UPLOAD_UPTO_DATE = "Mobile upload is upto date.";
	final String MOBILE_UPLOAD_PAUSED = "Mobile upload paused.";
	/**
	 * Server folder for every upload; it is sent with a trailing slash when the MD5 list is
	 * requested, prefixed to names of finished rows, sent as the p field, and used as the parent
	 * in the local file listing.
	 */
	final String UPLOAD_PATH = "/Out of Box/Mobile Uploads";
	
	
	//string file status
	public static final String PENDING = "pending";
	/**
	 * A row becomes PENDING when fetch first sees its checksum, STARTED when initiateUpload picks
	 * the file, and FINISHED after a successful upload or when the server's MD5 list includes it.
	 */
	public static final String STARTED = "started";
	public static final String FINISHED = "finished";
	
	/**
	 * sqlEscapeString wraps the value in single quotes, giving the where clause status =
	 * 'finished'; it is applied before the MD5 list is re-inserted and again in onDestroy.
	 */
	final String delSelectedFinished = "status = " + DatabaseUtils.sqlEscapeString(FINISHED);
	
	/**
	 * The observer is registered on both URIs with notifyForDescendants true, so a change to any
	 * single media row also triggers a rescan.
	 */
	Uri IMAGE_QUERY_URI = Images.Media.EXTERNAL_CONTENT_URI;
	Uri VIDEO_QUERY_URI = Video.Media.EXTERNAL_CONTENT_URI;
	
	/**
	 * Every re-post to the three working handlers waits this many milliseconds, which lets bursts
	 * of events collapse into one run.
	 */
	int DELAY = 1000;
	
	Random random = new Random();
	
	HttpConTask httpConTask;
	/**
	 * Reset to zero by fetchHandler after each scan and incremented by increaseUploadCount only
	 * while no fetch is running.
	 */
	int uploadCount;
	/**
	 * Holds absolute file paths; created as a synchronized list in onCreate because the fetch
	 * worker, the completion thread and binder calls all touch it.
	 */
	List<String> filesToUpload;
	/**
	 * Maps a file path to the upload ID, auth value and progress of an attempt that did not
	 * finish, so the next attempt for that path can resume; entries live only as long as this
	 * service instance.
	 */
	Hashtable<String, UploadStatus> failedFiles;
	public CameraUploadDB cameraInfo;
	ContentResolver contentResolver;
	/**
	 * Null while uploads may run; each check and receiver overwrites it, so the most recent check
	 * decides the text shown to the user.
	 */
	String pauseReason;
	NotificationHelper mNotificationHelper;
	String fileToBeUploaded;
	String fileToBeUploadedID;
	String fileToBeUploadedMimetype;
	/**
	 * Percentage from 0 to 100 written by sendProgressBroadcast, restored from saved UploadStatus
	 * when resuming, and reset to 0 by UploadTaskComplete after every task.
	 */
	int progress;
	
	
	MediaScanReceiver mediaScanReceiver;
	
	/**
	 * Main upload tick: each message runs one initiateUpload on the thread that created the
	 * service. Many places post message 0 with DELAY; removing the still-pending copies here
	 * collapses a burst of posts into a single run.
	 */
	Handler mediaHandler = new Handler() {
	    @Override
	    public void handleMessage(android.os.Message msg) {	    	
	    	// Nothing is re-posted on this path, so the tick chain stops after destruction or
	    	// logout until something posts again.
	    	if(onDestroyCalled || Utility.isLogin(getApplicationContext()) == false ) {
	    		return;
	    	}	    	
	    	this.removeMessages(0);
	    	initiateUpload();
    	}
	};
	
	/**
	 * Debounces MediaObserver changes and the end of the MD5 download into one fetch call; fetch
	 * itself returns at once if a scan is already running.
	 */
	Handler fetchCallHandler = new Handler() {
	    @Override
	    public void handleMessage(android.os.Message msg) {	
	    	if(onDestroyCalled || Utility.isLogin(getApplicationContext()) == false ) {
	    		return;
	    	}	    	
	    	this.removeMessages(0);
	    	fetch();
    	}
	};
	
	/**
	 * Posted by the fetch worker when its scan ends. Clearing fetchInProgress here, on the main
	 * thread, is what re-opens initiateUpload, and the file lookup runs on a new thread because it
	 * queries the media store.
	 */
	Handler fetchHandler = new Handler() {
	    @Override
	    public void handleMessage(android.os.Message msg) {
	    	if(onDestroyCalled || Utility.isLogin(getApplicationContext()) == false ) {
	    		return;
	    	}	
	    	uploadCount = 0;
	    	this.removeMessages(0);
	    	fetchInProgress = false;
	    	Thread myThread = new Thread(new FindFileToUploadRunnable());
		    myThread.start();	    	
    	}
	};
	
	Handler checkSumHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    }
	};
	
	/**
	 * Projection for looking up a single queued path; only the image list has ORIENTATION, so
	 * orientation is read just for images.
	 */
	String[] imageColumns = { 
			MediaStore.Images.Media.ORIENTATION,
			MediaStore.Images.Media.LATITUDE,
			MediaStore.Images.Media.LONGITUDE,
			MediaStore.Images.Media.SIZE,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.DATE_ADDED,
			MediaStore.Images.Media.DATE_TAKEN,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media._ID
	};
	
	/**
	 * DISPLAY_NAME and DATE_TAKEN are read from video rows through the Images constants, which
	 * works because both tables use the same column names.
	 */
	String[] videoColumns = { 
			MediaStore.Video.Media.LATITUDE,
			MediaStore.Video.Media.LONGITUDE,
			MediaStore.Video.Media.SIZE,
			MediaStore.Video.Media.DISPLAY_NAME,
			MediaStore.Video.Media.DATE_ADDED,
			MediaStore.Video.Media.DATE_TAKEN,
			MediaStore.Video.Media.DATA,
			MediaStore.Video.Media._ID
	};
	
	/**
	 * Used only for single-row lookups by path, where the order does not affect the result.
	 */
	String IMAGE_SORT_ORDER = MediaStore.Images.Media.DATE_ADDED;
	String VIDEO_SORT_ORDER = MediaStore.Video.Media.DATE_ADDED;
	
	
	/**
	 * Both create methods post under the same notification ID and both cancel methods cancel that
	 * ID, so a progress notification and a pause or finished notification replace each other.
	 */
	public class NotificationHelper {
        
        int icon;
        private NotificationManager mNotificationManager;

        public NotificationHelper() {            
        	icon = R.drawable.notification_icon_new;
        	mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
                
        /**
         * Builds the ongoing upload notification, which stays until replaced or cancelled because
         * auto-cancel is not set.
         */
        public void createProgressNotification(String content) {        	
            NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext());
            CharSequence contentTitle = "IDriveSync";
            long when = System.currentTimeMillis();

            // getUploadText returns "0 left" for an empty queue, so any content starting with "0"
            // is swapped for the finished message; "Mobile Uploads 3 left" passes through
            // unchanged.
            if(content.startsWith("0")) {
            	content = MOBILE_UPLOAD_FINISHED;
            }
            String tickerText = content;
            mNotification.setSmallIcon(R.drawable.notification_icon_new);
            mNotification.setContentTitle(contentTitle);
            mNotification.setContentText(content);
            mNotification.setOnlyAlertOnce(true);
            
            // Only the finished and low-battery texts get a ticker; plain count updates change
            // silently.
            if((tickerText.equalsIgnoreCase(MOBILE_UPLOAD_FINISHED)) || (tickerText.equalsIgnoreCase(PAUSE_REASON_BATTERY)) ) {
            	mNotification.setTicker(tickerText);
            	mNotification.setOnlyAlertOnce(true);
            }
            else {
            	mNotification.setTicker(null);
            }
            mNotification.setWhen(when);
            
            Intent notificationIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            // A finished notification sends the gallery action; any other text sends the upload
            // action and first saves the current file name, ID, mime type and progress to
            // settings, which must already be loaded, as onCreate ensures before any notification.
            if(tickerText.equalsIgnoreCase(MOBILE_UPLOAD_FINISHED)) {
            	notificationIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            	notificationIntent.setAction(getResources().getString(R.string.mobile_upload_gallery_broadcast));
            	notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);	
            }
            else {
            	notificationIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            	notificationIntent.setAction(getResources().getString(R.string.mobile_upload_broadcast));
            	notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            	
            	SharedPreferences.Editor edit = settings.edit();
				edit.putString("fileName",fileToBeUploaded);
				edit.putString("_id",fileToBeUploadedID);
				edit.putString("mimetype", fileToBeUploadedMimetype);
				edit.putString("progress",progress+"");
				edit.commit();
				
            }
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            PendingIntent contentIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, 0);
            mNotification.setContentIntent(contentIntent);
            
            // Worker and completion threads can still call in after onDestroy, so posting is
            // suppressed once the service is marked destroyed.
            if(!onDestroyCalled)
            	mNotificationManager.notify(new Integer(Constants.CAMERE_UPLOAD_START_ID).intValue(),mNotification.build());
        }
        
        /**
         * Used for pause reasons and the finished state: it is auto-cancelling, and for any text
         * other than the finished message the title becomes the paused text while the reason goes
         * in the body.
         */
        public void createSpecialNotification(String content) {
        	NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext());
        	CharSequence contentTitle = "IDriveSync";
            if(content.startsWith("0")) {
            	content = MOBILE_UPLOAD_FINISHED;
            }
            String tickerText = content;
            
            if(!tickerText.equalsIgnoreCase(MOBILE_UPLOAD_FINISHED)) {
            	contentTitle = MOBILE_UPLOAD_PAUSED; 
            }

            mNotification.setSmallIcon(R.drawable.notification_icon_new);
            mNotification.setContentTitle(contentTitle);
            mNotification.setContentText(content);
            mNotification.setAutoCancel(true);
            mNotification.setOnlyAlertOnce(true);
            
            Intent notificationIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            if(tickerText.equalsIgnoreCase(MOBILE_UPLOAD_FINISHED)) {
            	notificationIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            	notificationIntent.setAction(getResources().getString(R.string.mobile_upload_gallery_broadcast));
            	notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);	
            }
            else {
            	notificationIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            	notificationIntent.setAction(getResources().getString(R.string.mobile_upload_broadcast));
            	notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            	
            	SharedPreferences.Editor edit = settings.edit();
				edit.putString("fileName",fileToBeUploaded);
				edit.putString("_id",fileToBeUploadedID);
				edit.putString("mimetype", fileToBeUploadedMimetype);
				edit.putString("progress",progress+"");
				edit.commit();
				
            }
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            PendingIntent contentIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, 0);
            mNotification.setContentIntent(contentIntent);
            
            if(!onDestroyCalled)
            	mNotificationManager.notify(new Integer(Constants.CAMERE_UPLOAD_START_ID).intValue(),mNotification.build());
        }
        
        public void cancelProgressNotification() {
        	mNotificationManager.cancel(new Integer(Constants.CAMERE_UPLOAD_START_ID).intValue());
        }
        
        public void cancelSpecialNotification() {
        	mNotificationManager.cancel(new Integer(Constants.CAMERE_UPLOAD_START_ID).intValue());
        }
    }

	/**
	 * Each bind returns a new stub whose methods run on binder threads and read the service fields
	 * directly, without locking.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new CameraUploadInterface.Stub() {
			
			@Override
			public String getCurrentStatus() throws RemoteException {
				// While a download or scan runs it reports PROCESSING; when paused with files
				// queued it reports the reason, for example the low-battery text with 3 queued;
				// otherwise it reports the count, such as "0 left" when paused with nothing
				// queued.
				if(!fetchInProgress) {
					if(getPauseReason() != null ) {
						if(filesToUpload.size() > 0)
							return getPauseReason();
						else
							return getUploadText();
					}
					return getUploadText();
				}
				else
					return PROCESSING;
			}

			@Override
			public String getUploadFileName() throws RemoteException {				
				return fileToBeUploaded;
			}

			@Override
			public String getUploadFileID() throws RemoteException {
				return fileToBeUploadedID;
			}

			@Override
			public String getUploadFileMimeType() throws RemoteException {
				return fileToBeUploadedMimetype;
			}
			
			@Override
			public int getUploadProgress() throws RemoteException {
				return progress;
			}

			// Returns the media store _ID recorded for the path by the last camera scan, or "0"
			// when no scan has filled the table yet or the path is unknown.
			@Override
			public String getFileIDForPath(String path) throws RemoteException {
				if(pathTableForID == null)
					return "0";
				if(pathTableForID.containsKey(path))
					return pathTableForID.get(path);
				else
					return "0";
			}
		};
	}

	
	/**
	 * The "0 left" form for an empty queue is what NotificationHelper detects by its leading "0";
	 * a queue of 3 yields "Mobile Uploads 3 left".
	 */
	String getUploadText() {
		int size = filesToUpload.size();
		if(size == 0)
			return filesToUpload.size()+" left";			
		else
			return "Mobile Uploads "+filesToUpload.size()+" left";
	}
	
	public String getPauseReason() {
		return pauseReason;
	}
	
	/**
	 * The result is the decimal form of String.hashCode of the lowercased path, so it may be
	 * negative and paths that differ only in case give the same value.
	 */
	public static String getBucketId(String path) {
	    return String.valueOf(path.toLowerCase().hashCode());
	}
	
	//check sdcard availability
	void sdcardCheck() {
		// Checks storage state by string; "mounted" and "mounted_ro" match the platform's mounted
		// and read-only values, and read-only still counts as usable because uploading only reads
		// files.
		String externalMediaCheck = Utility.checkExternalMedia();
		if(!externalMediaCheck.equalsIgnoreCase("mounted") && !externalMediaCheck.equalsIgnoreCase("mounted_ro")) {
			pauseReason = PAUSE_REASON_SDCARD;
			pauseUpload = true;
			return;
		}
		// Success clears any reason an earlier check left, which is why initiateUpload returns
		// immediately after each check that pauses.
		pauseReason = null;
		pauseUpload = false;
	}
	
	/**
	 * With no active network getNetworkType returns null and the result is false, but networkCheck
	 * only gets here after Utility.isOnline has passed.
	 */
	boolean isCurrentlyUsingWifi() {
		Integer networkType = getNetworkType();
			
		if(networkType != null)
			return networkType.equals(ConnectivityManager.TYPE_WIFI);			
		else
			return false;		 
	}	
	
	/**
	 * Offline pauses with the network reason; online over a non-Wi-Fi network pauses unless the
	 * upload-method setting allows data; Wi-Fi always clears the pause.
	 */
	void networkCheck() {
		if(!Utility.isOnline(getApplicationContext())) {
			pauseReason = PAUSE_REASON_NETWORK;
			pauseUpload = true;
			return;
		}
		else if(!isCurrentlyUsingWifi()) {
			if(shouldUploadInDataPlan()) {
				pauseReason = null;
				pauseUpload = false;
				return;
			}
			else {
				pauseReason = PAUSE_REASON_NO_WIFI;
				pauseUpload = true;
				return;
			}				
		}
		else {
			pauseReason = null;
			pauseUpload = false;
			return;
		}
					
	}
	
	/**
	 * Integer arithmetic truncates: level 19 of 100 gives 19 and pauses; level 39 of 200 gives
	 * 3900 / 200 = 19 and pauses; level 40 of 200 gives 20 and does not. A scale of 0 throws
	 * ArithmeticException, which both callers catch.
	 */
	boolean shouldPauseUploadForBattery(int level, int scale) {
		int percentage = (level * 100) / scale;
		if(percentage < 20)
			return true;
		else
			return false;
	}
	/**
	 * Registering a null receiver for the sticky battery action returns the last battery intent
	 * without registering anything; EXTRA_PLUGGED of 0 means running on battery.
	 */
	void batteryCheck() {
		try {
			Intent batteryStatusIntent = registerReceiver(null,new
					  IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				int chargePlug = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				
				
				int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				
				if(chargePlug == 0) {
					if(shouldPauseUploadForBattery(level, scale)) {
						pauseReason = PAUSE_REASON_BATTERY;
						pauseUpload = true;
						return;
					}						
				}
				
				// Passing this check re-posts the upload tick, so while uploads are not paused
				// initiateUpload runs about once per DELAY even during a transfer, returning early
				// while a task is running.
				pauseReason = null;
				pauseUpload = false;
				mediaHandler.sendEmptyMessageDelayed(0, DELAY);
				return;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return;		
	}
		
	public Integer getNetworkType(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null)
        	return netInfo.getType();
        else
        	return null;
    }
	
	/**
	 * A substring match on the saved upload method: with the default empty value the result is
	 * false, so mobile data is not used unless the setting contains "data".
	 */
	boolean shouldUploadInDataPlan() {
		String type = settings.getString("cameraPhotoUploadMethod", "");
		if(type.contains("data"))
			return true;
		else
			return false;
		
	}
	/**
	 * The receivers are registered before filesToUpload exists, but their onReceive runs on the
	 * main thread after onCreate returns; the sticky battery and connectivity broadcasts are
	 * delivered soon after registration.
	 */
	public void onCreate() {
		
		super.onCreate();
		
		contentResolver = getContentResolver();
		mNotificationHelper = new NotificationHelper();		
		settings = this.getSharedPreferences("IDriveSyncPrefFile", 0);	
		
		registerPreferenceListener();
		registerMyReceivers();
		
		filesToUpload = Collections.synchronizedList(new ArrayList<String>());
		failedFiles = new Hashtable<String, UploadStatus>();
		
		
		contentResolver.registerContentObserver(IMAGE_QUERY_URI, true, mediaObserver);
		contentResolver.registerContentObserver(VIDEO_QUERY_URI, true, mediaObserver);
	    
		// The MD5 download starts before cameraInfo is opened; the background part never touches
		// cameraInfo, and its completion callback runs on the main thread after onCreate, by which
		// point the helper is open.
		populateCameraUploadDb();
		onDestroyCalled = false;
		cameraInfo = new CameraUploadDB(getApplicationContext());
		cameraInfo.open();
		
		Log.d("Mobile Upload", "started");
		
	}
	
	/**
	 * Setting fetchInProgress here blocks fetch and initiateUpload until the server's list is
	 * stored. On SDK 14 and later the task goes to the thread pool so it does not wait behind
	 * other AsyncTasks on the default serial executor.
	 */
	void populateCameraUploadDb() {
		fetchInProgress= true;
		getMd5Task = new GetMd5Task();
		if (Build.VERSION.SDK_INT >= 14) {
			getMd5Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        	getMd5Task.execute();
        }
	}
	
	/**
	 * Returns null both when the checksum has no row and when the query throws, so fetch treats a
	 * failing lookup like an unseen file.
	 */
	String getStatusForChecksum(String checkSum) {
		String status = null;
		try {
			status = cameraInfo.getStatusForChecksum(checkSum);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	String getFileToUploadNotFinished() {
		String filePath = null;
		try{
			filePath = cameraInfo.getFileToUploadNotFinished();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}
	
	/**
	 * Errors are printed and reported as 0 deleted rows; the count is only logged.
	 */
	int deleteNotStartedItemsFromDb() {
		int count = 0;
		try {
			count = cameraInfo.deleteNotStartedItemsFromDb();
		}catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(getClass().getName(), count+"");
		return count;
	}
	/**
	 * Checksums of non-finished rows whose file is gone are collected first and deleted after the
	 * cursor is closed; each delete matches by checksum, so every row sharing that checksum goes
	 * too. Returns the total number of rows removed.
	 */
	int deleteEntriesThatAreAbsolete() {
		int totalCount = 0;
		try{
			Cursor mCursor = cameraInfo.getFilesNotEqualsStatus(FINISHED);
			Vector<String> checkSumList = new Vector<String>();
			if(mCursor != null) {
				if (mCursor.moveToFirst()){
					do{					
						String path = mCursor.getString(mCursor.getColumnIndex("filePath"));
						String checkSum = mCursor.getString(mCursor.getColumnIndex("checksum"));
						File f = new File(path);
						if(!f.exists()) {
							checkSumList.add(checkSum);
						}					
					}while(mCursor.moveToNext());
				}
				mCursor.close();
			}
			for(String checkSum : checkSumList) {
				String selection = "checksum = " + DatabaseUtils.sqlEscapeString(checkSum);
				int count = cameraInfo.deleteFileTable(selection);
				totalCount = totalCount + count;
			}				
		}catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(getClass().getName(), totalCount+"");
		return totalCount;
	}
		
	GetMd5Task getMd5Task;
	/**
	 * Downloads the server's checksum list for the upload folder and records each entry as
	 * finished, so files already on the server are skipped by the next fetch.
	 */
	private class GetMd5Task extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			
			return getMd5();
		}
			
		private String getMd5() { 
			
		    InputStream in = null;
		    ByteArrayOutputStream bout = null;
			String strUsername = "";
			String strPassword = "";
			String strServerName = "";
			String strEncKey = "";
			
			// Credentials and server name come from the same preference file as settings, read
			// locally because this can run before other fields are ready.
			SharedPreferences settings = CameraUploadService.this.getSharedPreferences("IDriveSyncPrefFile", 0);
			strUsername = settings.getString("username", strUsername);
			strPassword = settings.getString("password", strPassword);
			strServerName = settings.getString("servername", strServerName);
			strEncKey = settings.getString("encpassword", strEncKey);
			
			// A stored private key is decrypted before sending; an empty value leaves the key
			// empty and it is then left out of the request.
			if(strEncKey != null && !strEncKey.equals("")) {
				strEncKey = Utility.getDecryptedPvtKey(getApplicationContext(), strEncKey);
			}
			
			String strURL="https://"+strServerName+"/evs/getMD5List";
			String strStatus=null;
			String strResponse = null;
			XMLParser xmlParser = null;			
			 
			try {
				in = OpenHttpConnectionForMd5List(strURL,strUsername,strPassword, UPLOAD_PATH+"/", strEncKey);
		        bout = new ByteArrayOutputStream();
		        int len = 0;
		        byte[] buffer = new byte[8192];
		        
		        while((len = in.read(buffer)) >= 0) {
		           bout.write(buffer, 0, len);
		        }
		        byte[] data = bout.toByteArray();
		        strStatus = new String(data, "UTF-8");
		        
		        // A blank body is reported as "Server not responding" and nothing in the table
		        // changes.
		        if(strStatus.trim().equals(""))
		        	strResponse = "Server not responding";
		        else {
		        	xmlParser = new XMLParser(8);
		        	xmlParser.parseDocument(strStatus);
		        	strResponse = xmlParser.getResponse();
		        	if(strResponse.equalsIgnoreCase("SUCCESS")) {
		        		//saving data into db
		        		Utility.deleteCameraUploadTable(getApplicationContext(), delSelectedFinished);
		        		ArrayList<Object> totalList = xmlParser.getTotalList();
		        		
		        		CameraUploadInsertHelper insertHelper = new CameraUploadInsertHelper(getApplicationContext());
		        		insertHelper.prepare();
		        		for(int i=0; i<totalList.size(); i++) {
		        			// The first entry of the parsed list is skipped and only later entries
		        			// are treated as file records.
		        			if(i==0) continue;
		        			@SuppressWarnings("unchecked")
							Hashtable<String, String> item = (Hashtable<String, String>) totalList.get(i);
		        			String md5 = item.get("md5");
		        			String name = item.get("name");
		        			
		        			// An insert that throws is ignored so the remaining entries are still
		        			// written before end() closes the batch.
		        			try {
		        				insertHelper.insertDataToCameraInfo(md5, FINISHED, UPLOAD_PATH+"/"+name);
		        			}catch (Exception e) {
		        			}
		        		}
		        		insertHelper.end();
		        		strResponse = "SUCCESS";
		        	}
		        	else {
		        		strResponse = "Server not responding";
		        	}
		        }
			}catch (IOException si) {
				 strResponse = "No internet Connection";
			}catch(Exception e){
				strResponse = "No internet Connection";
			}finally{
				try{
					in.close();
					bout.close();
				}
				catch(Exception ee){				
				}
			}
			
			return strResponse;  
		}
		
		/**
		 * Sends a form-encoded POST with account fields, the folder and an optional key, and
		 * returns the raw response stream, which the caller must close. Protocol and IO failures
		 * are both rethrown as IOException with the same message.
		 */
		private InputStream OpenHttpConnectionForMd5List(String strURL, String username,String password, String filePath, String encKey) throws IOException {
			 
			HttpClient httpclient = HttpUtils.getNewHttpsClient();
			HttpPost httppost = new HttpPost(strURL); 		
			try { 
				 // Add your data
				 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				 nameValuePairs.add(new BasicNameValuePair("uid", username));
				 nameValuePairs.add(new BasicNameValuePair("pwd", password));
				 nameValuePairs.add(new BasicNameValuePair("p", filePath));
				 if(encKey.length() > 0)
					 nameValuePairs.add(new BasicNameValuePair("pvtkey", encKey));
				 
				 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));                    
				 // Execute HTTP Post Request
				 HttpResponse httpResponse = httpclient.execute(httppost);	 
				 HttpEntity entity = httpResponse.getEntity();
				 return entity.getContent();				 
				   
			} catch (ClientProtocolException e) {
				throw new IOException("No internet Connection");
			} catch (IOException e) {
				throw new IOException("No internet Connection");
			}	 
			
		}
		
		/**
		 * The result string is ignored: success or failure alike releases the fetch gate and
		 * schedules a scan.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			onMd5TaskCompleted();
		}

	}
	
	/**
	 * Clears the gate before posting so the fetch run a DELAY later is not rejected by its own
	 * in-progress check.
	 */
	public void onMd5TaskCompleted() {		
		fetchInProgress = false;
		fetchCallHandler.sendEmptyMessageDelayed(0, DELAY);
	}
	
	/**
	 * True from populateCameraUploadDb until the MD5 task ends, and from fetch until fetchHandler
	 * runs; while set, initiateUpload returns early, getCurrentStatus reports PROCESSING and
	 * increaseUploadCount does nothing.
	 */
	boolean fetchInProgress = false;
	
	/**
	 * The flag is checked and set on the caller's thread before the worker starts. The worker
	 * rebuilds filesToUpload from the camera scan: PENDING, STARTED and unseen files are queued,
	 * and FINISHED files are skipped.
	 */
	void fetch() {
		if(fetchInProgress)
			return;
		
		fetchInProgress = true;
		Thread fetchAsync = new Thread(new Runnable() {
			
			@Override
			public void run() {
				fetchInProgress = true;
				
				// Besides the path list, the scan fills pathTableForID and pathTableForLMD, which
				// the checksum calls below depend on.
				ArrayList<String> listCameraPath = getImageVideoListForCamera();
				
				// The queue is empty for the rest of the scan; initiateUpload cannot pick from it
				// meanwhile because fetchInProgress is still set.
				filesToUpload.clear();
				
				String checkSum;
				String statusForChecksum;
				String filePath;
				
				// Pruning runs before the loop, so any row it removes whose file is still in the
				// camera folder is re-inserted below as PENDING.
				deleteNotStartedItemsFromDb();
				deleteEntriesThatAreAbsolete();
				
				CameraUploadInsertHelper insertHelper = new CameraUploadInsertHelper(getApplicationContext());
				insertHelper.prepare();
				// Stopping early on destroy still reaches insertHelper.end and the fetchHandler
				// post, which then returns because the service is marked destroyed.
				for (int i = 0; i < listCameraPath.size() && !onDestroyCalled; i++) {
					filePath = listCameraPath.get(i);
					try {
						// The checksum is built from the path together with the media ID, the mime
						// type derived from the extension and the modification time found by the
						// scan.
						checkSum = GetMd5FromThumbnail.getMD5(getApplicationContext(),
								filePath, pathTableForID.get(filePath),
								Utility.getMimeTypeFromExtension(filePath),
								pathTableForLMD.get(filePath));
						
						statusForChecksum = getStatusForChecksum(checkSum);
						
						if(statusForChecksum != null) {
							if(statusForChecksum.equalsIgnoreCase(PENDING)) {
								if(!filesToUpload.contains(filePath))
									filesToUpload.add(filePath);
							}
							else if(statusForChecksum.equalsIgnoreCase(STARTED)) {
								if(!filesToUpload.contains(filePath))
									filesToUpload.add(filePath);
							}
						
						}
						else {
							if(!filesToUpload.contains(filePath))
								filesToUpload.add(filePath);
							insertHelper.insertDataToCameraInfo(checkSum, PENDING, filePath);
						}
					} catch (Exception e) {

					}
				}
				insertHelper.end();
				
				// fetchInProgress stays true until this message is handled on the main thread.
				fetchHandler.sendEmptyMessageDelayed(0, DELAY);
			}
		});
		fetchAsync.start();
	}
	
	/**
	 * Finished rows are dropped on shutdown, so the next onCreate rebuilds them from the server's
	 * list. onDestroyCalled is set before pauseUpload so handlers and notifications triggered by
	 * the cancelled task do nothing.
	 */
	public void onDestroy() {		
		super.onDestroy();
		
		
		cameraInfo.close();
		
		Utility.deleteCameraUploadTable(getApplicationContext(), delSelectedFinished);
		unregisterPreferenceListener();
		unregisterMyReceivers();
		contentResolver.unregisterContentObserver(mediaObserver);
		onDestroyCalled = true;
		pauseUpload();
		Log.d("Mobile Upload", "ended");
	}
	
	SharedPreferences settings;
	/**
	 * Turning camera upload off or logging out stops the service; changing the upload method while
	 * enabled posts a tick so networkCheck applies the new choice. A change to the existing-photos
	 * option only checks the enabled flag and does not itself rescan.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener onChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.equals("isCameraUploadEnabled")) {
				boolean isEnabled = sharedPreferences
						.getBoolean(key, false);
				if (!isEnabled) {
					CameraUploadService.this.stopSelf();
					return;
				}
			}
			else if (key.equals("shouldUploadExisting")) {
				boolean isEnabled = sharedPreferences
						.getBoolean("isCameraUploadEnabled", false);
				if (!isEnabled) {
					CameraUploadService.this.stopSelf();
					return;
				}					
			}
			else if (key.equals("cameraPhotoUploadMethod")) {
				boolean isEnabled = sharedPreferences
						.getBoolean("isCameraUploadEnabled", false);
				
				if (!isEnabled) {
					CameraUploadService.this.stopSelf();
					return;					
				}
				else		 {
					mediaHandler.sendEmptyMessageDelayed(0, DELAY);
				}
			}
			else if (key.equals("username"))
				if(!Utility.isLogin(getApplicationContext())) {
					CameraUploadService.this.stopSelf();
					return;
				}
				
		}
	};
	
	void registerPreferenceListener() {
		settings.registerOnSharedPreferenceChangeListener(onChangeListener);
	}

	void unregisterPreferenceListener() {
		settings.unregisterOnSharedPreferenceChangeListener(onChangeListener);
	}
	
	/**
	 * Undoes registerMyReceivers; each receiver must still be registered, since unregistering one
	 * that is not throws IllegalArgumentException.
	 */
	void unregisterMyReceivers() {
		unregisterReceiver(stateChangeReceiver);
		unregisterReceiver(networkChangeReceiver);
		unregisterReceiver(batteryChangeReceiver);
		unregisterReceiver(mediaScanReceiver);
	}

	void registerMyReceivers() {
		
		sdcardIntentFilter = new IntentFilter();
		sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media mount broadcasts carry file URIs, so the filter needs the file scheme or none of
		// these actions would match.
		sdcardIntentFilter.addDataScheme("file");	
		sdcardIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);		
		
		stateChangeReceiver = new SDStateChangeReceiver();
		registerReceiver(stateChangeReceiver,sdcardIntentFilter);
		
		networkIntentFilter = new IntentFilter(); 
		networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		
		networkChangeReceiver = new NetworkChangeReceiver();
		registerReceiver(networkChangeReceiver,networkIntentFilter);
		
		batteryIntentFilter = new IntentFilter();
		batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		batteryIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		
		batteryChangeReceiver = new BatteryChangeReceiver();
		registerReceiver(batteryChangeReceiver,batteryIntentFilter);
		
		mediaIntentFilter = new IntentFilter(); 
		mediaIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		mediaIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		mediaIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		mediaIntentFilter.addDataScheme("content");
		
		mediaScanReceiver = new MediaScanReceiver();
		registerReceiver(mediaScanReceiver,mediaIntentFilter);
		
	}
	
	/**
	 * Checks run in a fixed order, storage, battery, then network, and each one resets
	 * pauseReason, so returning right after a failing check keeps its reason. Only one upload task
	 * may exist at a time, and nothing starts during a download or scan.
	 */
	private void initiateUpload() {
		sdcardCheck();
		if(pauseUpload)
			return;
		
		batteryCheck();
		if(pauseUpload)
			return;
		
		networkCheck();
		if(pauseUpload || isNewUploadTaskRunning || fetchInProgress)
			return;
		
		try {
			// The quota flag stops new uploads once the server has reported the quota as full.
			if(filesToUpload != null && filesToUpload.size() > 0 && !Utility.isQuotaExceded(getApplicationContext())) {
				String filePath = findFileToBeUploadedDetails();
				
				String selection = MediaStore.Images.Media.DATA   
						+ "="+DatabaseUtils.sqlEscapeString(filePath);
				
				String mimeType = null;
				Cursor mCursor = contentResolver.query(
						IMAGE_QUERY_URI, imageColumns, selection , null,
						IMAGE_SORT_ORDER);
				
				// The path is looked up first among images and then among videos; a path found in
				// neither leaves mCursor null and the file stays queued for the next tick.
				if (mCursor == null || mCursor.getCount() <= 0){
					if (mCursor != null) mCursor.close();
					mCursor = contentResolver.query(
							VIDEO_QUERY_URI, videoColumns, selection , null,
							VIDEO_SORT_ORDER);
					if (mCursor != null && mCursor.getCount() <= 0) {
						mCursor.close();
						mCursor = null;
					}
					
					if (mCursor == null || mCursor.getCount() <= 0) 
						mCursor = null;				
					else{
						mCursor.moveToFirst();
						mimeType = "video";
					}
				}
				else {
					mCursor.moveToFirst();
					mimeType = "image";
				}
				
				if(mCursor != null) {
					int orientation = 0;
					if(mimeType.equalsIgnoreCase("image"))
						orientation = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
					
					String imageName = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					// DATE_TAKEN is read as a string and passed along as the date parameter of
					// sendFileToServer.
					String fileCreationDate = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
					
					String imageId = pathTableForID.get(filePath);
					Long lmd = pathTableForLMD.get(filePath);
					if(imageId == null)
						imageId = "0";
					if(lmd == null)
						lmd = 0L;
					
					String checkSum = GetMd5FromThumbnail.getMD5(getApplicationContext(), filePath, imageId, mimeType, lmd);
					
					fileToBeUploaded = imageName;
					fileToBeUploadedID = imageId;
					fileToBeUploadedMimetype = mimeType;
					
					mCursor.close();
					
					// The row moves to STARTED before the task is launched, so a later fetch still
					// queues the file if this attempt never completes.
					updateStatusInDb(checkSum, STARTED);
					sendFileToServer(imageName, UPLOAD_PATH, orientation, filePath, checkSum, fileCreationDate, mimeType, imageId);
				}
				else {
					mediaHandler.sendEmptyMessageDelayed(0, DELAY);
				}
				// The broadcast without a file name only tells listeners to refresh; the
				// notification then reflects the current queue size.
				updateMobileUploadGallery(null, null);
				showMobileUploadNotification();
			}
			else {
				mediaHandler.sendEmptyMessageDelayed(0, DELAY);
				updateMobileUploadGallery(null, null);
			}
		}catch (Exception e) {
			mediaHandler.sendEmptyMessageDelayed(0, DELAY);
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the upload request and launches one HttpConTask. The display name is URL-encoded
	 * before use, so "IMG 1.jpg" becomes "IMG+1.jpg", and that encoded form is sent as the file
	 * name and in the File_path header.
	 */
	private void sendFileToServer(String strImageName, String path, int orientation, String filePath, String checkSum, String lmd, String mimeType, String id) throws IOException, Exception {
		String strServerName = "";
		String strUsername = "";
		String strPassword = "";
		String strEncKey = "";
		
		strServerName = settings.getString("servername", strServerName);
		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);
		strEncKey = settings.getString("encpassword", strEncKey);
		
		if(strEncKey != null && !strEncKey.equals("")) {
			strEncKey = Utility.getDecryptedPvtKey(getApplicationContext(), strEncKey);
		}
		
		String strURL = "https://"+strServerName+"/evs/uploadFile";
		String encodedName = URLEncoder.encode(strImageName, "UTF-8");
		
		// A second guard against overlapping uploads; the request is deferred to the next tick.
		if(isNewUploadTaskRunning) {
			mediaHandler.sendEmptyMessageDelayed(0, DELAY);
			return;
		}
		
		httpConTask = new HttpConTask(encodedName, mimeType, id, filePath);
		// doInBackground reads this array by position: 0 upload URL, 1 server folder, 2 encoded
		// name, 3 user, 4 password, 5 key, 6 orientation, 7 local path, 8 checksum, 9 date, 10
		// mime type, 11 media ID. Reordering it breaks the task.
		String[] params = {strURL, path, encodedName, strUsername, strPassword, strEncKey, orientation+"", filePath, checkSum, lmd, mimeType, id};
		if (Build.VERSION.SDK_INT >= 14) {
			httpConTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			httpConTask.execute(params);
		}
		// Set on the calling thread after launch and cleared only by UploadTaskComplete once the
		// task has finished or been cancelled.
		isNewUploadTaskRunning = true;
	}
	
	/**
	 * Uploads one file: doInBackground chooses between resuming, a new ranged upload and a
	 * multipart POST, and appends every server reply to s; onPostExecute parses s, updates local
	 * records and hands the outcome to UploadTaskComplete. pauseUpload reads the client and
	 * request fields from other threads to abort a transfer.
	 */
	public class HttpConTask extends AsyncTask<String, Long, Void>
	{
		private String  strResponse;
		private String myUploadID;
		private String myUploadAuth;
		private String strErrorMessage;
		private long contentLength;
		private String checkSum;
		private String selectedImageLmd;
		String orientation;
		String file_size;
		String pathToUpload;
		String fileName;
		String mimeType;
		String _id;
		
		HttpClient httpClient;
		HttpPost postRequest;
		HttpPut putRequest;
		StringBuilder s;
		
		private String filePath;
		Long number_uploaded_bytes;
		Long total_bytes;
		Long mysize = null;
		boolean isComplete = false;
		
		public HttpConTask(String fileName, String mimeType, String _id, String filePath) {
			this.fileName = fileName;
			this.mimeType = mimeType;
			this._id = _id;
			this.filePath = filePath;
		}
		
		/**
		 * s is created at the start of doInBackground and replaced with "fail" on errors, so
		 * onPostExecute always has text to parse.
		 */
		String getResult() {
			return s.toString();
		}
		public String getChecksum() {
			return checkSum;
		}
		public String getFileName() {
			return fileName;
		}
		public String getLMD() {
			return selectedImageLmd;
		}	
		
		public String getMyUploadID() {
			return myUploadID;
		}

		public String getMyUploadAuth() {
			return myUploadAuth;
		}

		/**
		 * Relies on pathToUpload, fileName and orientation, which doInBackground assigns first. A
		 * null capture time is sent as an empty field, and the key is sent only when non-empty.
		 */
		private InputStream OpenHttpConnectionForUploadID(String strURL, String username,String password, String checkSum, String file_size, String metaData, String strEncKey) throws IOException {
			 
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
				 nameValuePairs.add(new BasicNameValuePair("Photo_MD5", checkSum));
				 nameValuePairs.add(new BasicNameValuePair("Camera_upload", "Yes"));
				 
				 if(metaData == null)
					 metaData = "";
				 
				 
				 nameValuePairs.add(new BasicNameValuePair("capture_time", metaData));
				 if(strEncKey.length() > 0)
					 nameValuePairs.add(new BasicNameValuePair("pvtkey", strEncKey));
				 
				 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));                    
				 // Execute HTTP Post Request
				 HttpResponse httpResponse = httpclient.execute(httppost);
				 
				 HttpEntity entity = httpResponse.getEntity();
				 return entity.getContent();			 

			} catch (ClientProtocolException e) {
				throw new IOException("No internet Connection");
			} catch (IOException e) {
				throw new IOException("No internet Connection");
			}		
		} 
		
		/**
		 * Sends only the upload ID and auth, so myUploadID and myUploadAuth must be set before
		 * this is called, as the resume branch does.
		 */
		private InputStream OpenHttpConnectionForCheckingUploadSize(String strURL) throws IOException {
			 
			HttpClient httpclient = HttpUtils.getNewHttpsClient();
			
			
			HttpPost httppost = new HttpPost(strURL);		
			try { 
				 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				 nameValuePairs.add(new BasicNameValuePair("upload_id", myUploadID));
				 nameValuePairs.add(new BasicNameValuePair("auth", myUploadAuth));
				 
				 
				 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));                    
				 // Execute HTTP Post Request
				 HttpResponse httpResponse = httpclient.execute(httppost);
				 
				 HttpEntity entity = httpResponse.getEntity();
				 return entity.getContent();			 

			} catch (ClientProtocolException e) {
				throw new IOException("No internet Connection");
			} catch (IOException e) {
				throw new IOException("No internet Connection");
			}		
		} 

		/**
		 * Sends the whole file with account fields and metadata as form parts. Progress comes
		 * through publishProgress from the entity's listener, and contentLength is the full
		 * multipart length, form fields included, so percentages are measured against it. Reply
		 * lines are appended to s without separators.
		 */
		void makeMultipartPostRequest(String[] params, String creationDateforImage, File file) throws ClientProtocolException, IOException {
			postRequest.addHeader("User", params[3]);
			postRequest.addHeader("Camera_upload", "Yes");
			postRequest.addHeader("Photo_MD5", this.checkSum);
			postRequest.addHeader("File_path", pathToUpload+"/"+fileName);
			
			FileBody bin = new FileBody(file);
			CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
					new CustomMultiPartEntity.ProgressListener() {
						
						@Override
						public void transferred(long num) {
							publishProgress(num);						
						}
					});
			
            reqEntity.addPart("uid", new StringBody(params[3], Charset.forName("UTF-8")));
            reqEntity.addPart("pwd", new StringBody(params[4], Charset.forName("UTF-8")));
            if(params[5] != null && !params[5].equals(""))
            	reqEntity.addPart("pvtkey", new StringBody(params[5], Charset.forName("UTF-8")));
            
            reqEntity.addPart("p", new StringBody(pathToUpload, Charset.forName("UTF-8")));
            reqEntity.addPart("ornt", new StringBody(orientation, Charset.forName("UTF-8")));
            if(creationDateforImage != null)
            	reqEntity.addPart("capture_time", new StringBody(creationDateforImage, Charset.forName("UTF-8")));
            reqEntity.addPart("data", bin);
            
            contentLength  = reqEntity.getContentLength();
            postRequest.setEntity(reqEntity);
            
            // execute HTTP post request 
            HttpResponse response = httpClient.execute(postRequest);
            
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            
            String sResponse;            
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            
            System.out.println("Response: " + s);
            
            
		}		
		
		@Override
		protected Void doInBackground(String... params) {
			
			httpClient = null;
            postRequest = null;
            putRequest = null;
            
            
            httpClient = HttpUtils.getNewHttpsClient(60000);
            String postUrl = params[0];
    		
            orientation = params[6];			
    		filePath = params[7];
    		checkSum = params[8];
    		pathToUpload = params[1];
    		fileName = params[2];
    		mimeType = params[10];
    		_id = params[11];
    		
    		String strServerName = "";           
            strServerName = settings.getString("servername", strServerName);
            String putURL = "https://"+strServerName+"/evs/put";	
            
            postRequest = new HttpPost(postUrl);
            putRequest = new HttpPut(putURL);           
            
    		// A file deleted since it was queued ends the attempt as "fail"; UploadTaskComplete
    		// later sees it missing and removes it from the queue.
    		File file = new File(filePath);
    		
    		s = new StringBuilder();
			try {
				if(file.exists()){
					file_size =file.length()+"";
					String creationDateforImage = Utility.getMetaDataforImage(getApplicationContext(), filePath);
					Log.d("Mobile Upload", filePath);
					
					// Resume data is looked for in three places in turn: this service's
					// failedFiles, then the table row if not finished, then the resumable record
					// kept by Utility. The first with a non-null upload ID is used.
					UploadStatus uploadStatus = failedFiles.get(filePath); 
					
					
					if(uploadStatus == null || uploadStatus.uploadID == null) {
						uploadStatus = getUploadIDFromDbNotEqualStatus(checkSum, FINISHED);
					}
					
					if(uploadStatus == null || uploadStatus.uploadID == null)
						uploadStatus = Utility.isThisFileResumableCameraUpload(getApplicationContext(), filePath);
					
					// if file is resumable, check uploadid, uploadsize and start uploading
					if(uploadStatus != null && uploadStatus.uploadID != null) {
						Log.d("Mobile Upload","Resume");
						myUploadID = uploadStatus.uploadID;
						myUploadAuth = uploadStatus.uploadAuth;
						progress = uploadStatus.progress;
						// checkUploadedSize returns "SUCCESS" for a partial upload, so if the
						// server reports 3000 of 10000 bytes the PUT restarts with Range
						// bytes=3000-. Any other non-empty text sends the full file by multipart
						// POST; an empty result discards the upload ID and records a failure.
						String uploadIdResponse = checkUploadedSize();
						if(uploadIdResponse.equalsIgnoreCase("SUCCESS")) {
							
							makeHttpPutRequestUsingClient(putURL, number_uploaded_bytes, file);
							
						}
						else if(!uploadIdResponse.trim().equalsIgnoreCase(""))	{
							makeMultipartPostRequest(params, creationDateforImage, file);																
						} 
						else {							
							//delete uploadid and mark this attempt as failed
							removeUploadID(checkSum);
							s = new StringBuilder("fail");
						}								
					}
					else {
						//if file is not resumable, get uploadid and check for response
						Log.d("Mobile Upload","Not Resume");
						// A new upload ID starts a PUT from byte 0. For credential or
						// already-exists errors nothing else is sent, because getUploadID has
						// already appended the server reply to s for onPostExecute; any other
						// result falls back to a multipart POST.
						String uploadIdResponse = getUploadID(checkSum, file_size, creationDateforImage, filePath);
						if(uploadIdResponse.equalsIgnoreCase("SUCCESS")) {
							//start uploading via put...call http connection method but with byte range
							number_uploaded_bytes = (long) 0;						
							makeHttpPutRequestUsingClient(putURL, number_uploaded_bytes, file);							
						}
						else if(uploadIdResponse.equalsIgnoreCase("invalid username or password") || uploadIdResponse.equalsIgnoreCase("INVALID PASSWORD") || uploadIdResponse.equalsIgnoreCase("FILE ALREADY EXISTS")) {							
						}
						else {
							//multipart post
							makeMultipartPostRequest(params, creationDateforImage, file);							
						}
					}							
				}
				else{
					s = new StringBuilder("fail");
				}
			} catch (IOException e) {
				s = new StringBuilder("fail");
			}
			catch (Exception e) {
				s = new StringBuilder("fail");
			}
			
			
			return null;
		}
		
		
		
		/**
		 * Clears the upload ID from the table row, from Utility's resumable record, from
		 * failedFiles and from this task, so the next attempt must request a new ID.
		 */
		private void removeUploadID(String checkSum) {
			updateUploadIDInDb(checkSum, null, null);				
			Utility.removeFileResumableCameraUpload(getApplicationContext());
			failedFiles.remove(filePath);
			myUploadID = null;
			myUploadAuth = null;
		}

		/**
		 * Sends the file from uploadedBytes onward with the upload ID and auth as headers; Range
		 * is added only when resuming. contentLength is the entity length plus the offset, so a
		 * file resumed at byte 3000 with 7000 bytes left gives 10000, and onProgressUpdate divides
		 * reported values by it.
		 */
		private void makeHttpPutRequestUsingClient(String urlStr, Long uploadedBytes, File file) throws IOException {
			
			putRequest.addHeader("upload_id", myUploadID);
			putRequest.addHeader("auth", myUploadAuth);
			
			if(uploadedBytes != 0)
				putRequest.addHeader("Range", "bytes="+uploadedBytes+"-");
			
			
			CustomFileEntity reqEntity = new CustomFileEntity(file, uploadedBytes, "binary/octet-stream", 
					new CustomFileEntity.ProgressListener() {
						
						@Override
						public void transferred(long num) {
							publishProgress(num);
							
						}
					});
			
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
		
		private void makeHttpPutRequest(String urlStr, Long uploadedBytes, String filePath) throws IOException {
			
			FileInputStream is = new FileInputStream(filePath);
			File f = new File(filePath);
			contentLength = f.length();
			
			HttpsURLConnection connection = (HttpsURLConnection)new URL(urlStr).openConnection();
			connection.setRequestMethod("PUT");
			connection.setRequestProperty("content-type", "binary/octet-stream");
			connection.setRequestProperty("upload_id", myUploadID);
			connection.setRequestProperty("auth", myUploadAuth);
			
			if(uploadedBytes != 0) {
				is.skip(uploadedBytes.intValue());
				connection.setRequestProperty("Range", "bytes="+uploadedBytes+"-");
			}
			
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.connect();
			
			OutputStream output = connection.getOutputStream();			
			
			BufferedOutputStream wr = new BufferedOutputStream(output, 8 * 1024);
			
			int BUFFER_SIZE = 4096;
	        byte[] buffer = new byte[BUFFER_SIZE];

	        // Stream the file content into the connection, reporting progress
			int bytes_read = 0;
			long new_uploaded_bytes = uploadedBytes;
			while((bytes_read = is.read(buffer)) != -1) {
				new_uploaded_bytes+=bytes_read;
				publishProgress(new_uploaded_bytes);
				wr.write(buffer,0,bytes_read);
			}
			wr.flush();
			wr.close();
			
			InputStream in = connection.getInputStream();
	        ByteArrayOutputStream bout = new ByteArrayOutputStream();
	        int len = 0;
	        byte[] newBuffer = new byte[8192];
	        
	        while((len = in.read(newBuffer)) >= 0) {
	           bout.write(newBuffer, 0, len);
	        }
			
	        byte[] data = bout.toByteArray();
	        String strStatus = new String(data, "UTF-8");
				
			s.append(strStatus);
			System.out.println("Response: " + s);
		}
		/**
		 * Returns "SUCCESS" with number_uploaded_bytes and total_bytes set when the server holds
		 * part of the file; returns "" when the sizes match, when the total is 0 or when the
		 * server says ERROR; network or parse failures return "No internet Connection". For
		 * example 10000 of 10000 bytes gives "".
		 */
		private String checkUploadedSize() {
			
		    InputStream in = null;
		    ByteArrayOutputStream bout = null;
			
			String strUsername = "";
			String strPassword = "";
			String strServerName = "";
			String strResponse = null;
			String strStatus = null;
			
			strUsername = settings.getString("username", strUsername);
			strPassword = settings.getString("password", strPassword);			 			 
			
			strServerName = settings.getString("servername", strServerName);
			 
			String strURL="https://"+strServerName+"/evs/checkUploadedSize";
			
			XMLParser xmlParser = null;
			 
			try {
				 in = OpenHttpConnectionForCheckingUploadSize(strURL);
				 
				 
				 bout = new ByteArrayOutputStream();
	        	    int len = 0;
	        	    byte[] buffer = new byte[8192];
	        	    
	        	    while((len = in.read(buffer)) >= 0) {
	        	       bout.write(buffer, 0, len);
	        	    }
				 
					byte[] data = bout.toByteArray();
			        strStatus = new String(data, "UTF-8");
			        
			        if(strStatus.trim().equals(""))
			        	strResponse = "Server not responding";
			        else {
			        	xmlParser = new XMLParser(8);
			        	xmlParser.parseDocument(strStatus);
			        	String response = xmlParser.getResponse();
			        	
			        	if(response.equalsIgnoreCase("SUCCESS")) {
			        		@SuppressWarnings("unchecked")
							Hashtable<String,String> hash = (Hashtable<String, String>) xmlParser.getTotalList().get(0);			        		
			        		
		        			number_uploaded_bytes = Long.parseLong(hash.get("uploaded_file_size"));
		        			total_bytes = Long.parseLong(hash.get("actual_file_size"));
		        			
		        			if(number_uploaded_bytes.longValue() == total_bytes.longValue() || total_bytes == 0)
		        				return "";
		        			strResponse = "SUCCESS";
		        		}
			        	else if(response.equalsIgnoreCase("ERROR")) {
			        		return "";
			        	}
			        	else {
			        		strResponse = "Server not responding";
			        	}
			         }
			        
			}catch (IOException si) {
				 strResponse = "No internet Connection";
			}catch(Exception e){
				strResponse = "No internet Connection";
			}finally{
				try{
					in.close();
					bout.close();
				}
				catch(Exception ee){				
				}
			}
			
			return strResponse;  
		}
		
		/**
		 * On SUCCESS the new upload ID and auth are stored in the table row, in Utility's
		 * resumable record and in this task. On failure the server's error message is returned,
		 * and for credential and already-exists errors the raw reply is also appended to s. The
		 * result defaults to "No internet Connection".
		 */
		private String getUploadID(String checkSum, String file_size, String metaData, String filePath) {
			
		    InputStream in = null;
		    ByteArrayOutputStream bout = null;
			
			String strUsername = "";
			String strPassword = "";
			String strServerName = "";
			String strResponse = "No internet Connection";
			String strStatus = null;
			
			strUsername = settings.getString("username", strUsername);
			strPassword = settings.getString("password", strPassword);

			String strEncKey = "";
			strEncKey = settings.getString("encpassword", strEncKey);
			
			if(strEncKey != null && !strEncKey.equals("")) {
				strEncKey = Utility.getDecryptedPvtKey(getApplicationContext(), strEncKey);
			}
			
			strServerName = settings.getString("servername", strServerName);
			 
			String strURL="https://"+strServerName+"/evs/getUploadID";
			XMLParser xmlParser = null;			
			
			try {
				 in = OpenHttpConnectionForUploadID(strURL,strUsername,strPassword, checkSum, file_size, metaData, strEncKey);
				 
				 bout = new ByteArrayOutputStream();
	        	    int len = 0;
	        	    byte[] buffer = new byte[8192];
	        	    
	        	    while((len = in.read(buffer)) >= 0) {
	        	       bout.write(buffer, 0, len);
	        	    }
				 
					byte[] data = bout.toByteArray();
			        strStatus = new String(data, "UTF-8");
			        
			        if(strStatus.trim().equals(""))
			        	strResponse = "Server not responding";
			        else {
			        	xmlParser = new XMLParser(8);
			        	xmlParser.parseDocument(strStatus);
			        	String response = xmlParser.getResponse();
			        	if(response.equalsIgnoreCase("SUCCESS")) {
			        		
			        		ArrayList<Object> totalList = xmlParser.getTotalList();			        		
			        		@SuppressWarnings("unchecked")
							Hashtable<String,String> hash = (Hashtable<String, String>) totalList.get(0);
			        		myUploadID = hash.get("upload_id");
			        		myUploadAuth = hash.get("auth");
			        		updateUploadIDInDb(checkSum, myUploadID, myUploadAuth);			        		
			        		Utility.setFileResumableCameraUpload(getApplicationContext(), filePath, myUploadAuth, myUploadID);
			        		
			        		strResponse = "SUCCESS";
			        	}
			        	else {
			        		strResponse = xmlParser.getErrorMessage();
			        		if(strResponse.equalsIgnoreCase("invalid username or password") || strResponse.equalsIgnoreCase("INVALID PASSWORD") || strResponse.equalsIgnoreCase("FILE ALREADY EXISTS")) {
			        			s.append(strStatus);
			        		}
			        	}
			         }
			        
			}catch (IOException si) {
				 strResponse = "No internet Connection";
			}catch(Exception e){
				strResponse = "No internet Connection";
			}finally{
				try{
					in.close();
					bout.close();
				}
				catch(Exception ee){				
				}
			}
			
			return strResponse;  
		}
		
		
		
		/**
		 * Null until onPostExecute runs and reset to null by onCancelled; UploadTaskComplete
		 * treats null as a failed attempt.
		 */
		public String getResponse() {
			return strResponse;
		}
		
		/**
		 * Runs on the launching thread before the transfer: a file with a saved failed attempt
		 * starts its progress broadcast at the saved percentage, for example 40 of 100, otherwise
		 * at 0.
		 */
		@Override
        protected void onPreExecute() {
			super.onPreExecute();
			if(!failedFiles.containsKey(filePath))
				sendProgressBroadcast(0L, 100L, fileName, mimeType, _id);
			else 
				sendProgressBroadcast((long) failedFiles.get(filePath).progress, 100L, fileName, mimeType, _id);
        }

        @Override 
        protected void onPostExecute(Void result) {
             
        	super.onPostExecute(result);
            XMLParser xmlParser = new XMLParser(8);
            xmlParser.parseDocument(getResult());			
			strResponse = xmlParser.getResponse();			 
			
			
			
			// An empty parsed response sets an error message but leaves strResponse empty, which
			// UploadTaskComplete treats as a failure and keeps the resume data.
			if(strResponse.trim().equals("")) {
				strErrorMessage = "No internet Connection";
			}
			else if(strResponse.trim().equalsIgnoreCase("SUCCESS"))	{	 					
				@SuppressWarnings("unchecked")
				Hashtable<String,String> object = (Hashtable<String, String>) xmlParser.getTotalList().get(1);				
				String status  = object.get("message");
				
				if(status.equalsIgnoreCase("SUCCESS"))	{
					
					String creationDateforImage = Utility.getMetaDataforImage(getApplicationContext(), filePath);
					selectedImageLmd = object.get("lmd");
				
					String strsize = object.get("filesize");
					String strname = object.get("filename");
					
					// A capture time with the "Dt:" prefix is cut to the ten characters that
					// follow it; a value of "0" falls back to the server's modification time.
					if(creationDateforImage.startsWith("Dt:"))
						creationDateforImage = creationDateforImage.substring(3, 13);
					
					if(creationDateforImage == null || creationDateforImage.equals("0"))
						creationDateforImage = selectedImageLmd;
					
					
					// Makes sure the top-level folder has a row in the local file listing before
					// the uploaded file is added, and broadcasts a listing refresh when it had to
					// be created.
					if(!Utility.checkFileExists(getApplicationContext(), "/", "Out of Box")){
						ArrayList<String> uploadlistData = new ArrayList<String>();
						uploadlistData.add(0, "Out of Box");
						uploadlistData.add(1, "0");
						uploadlistData.add(2, "0");
						uploadlistData.add(3,"0");
						uploadlistData.add(4,"0");
						uploadlistData.add(5,"0");
						uploadlistData.add(6,"0");
						uploadlistData.add(7,"/");
						uploadlistData.add(8,"0");
						uploadlistData.add(9,"0");
						uploadlistData.add(10, Utility.now("yyyy-MM-dd"));
						uploadlistData.add(11, Utility.now("yyyy-MM-dd"));
						uploadlistData.add(12, "N");
						uploadlistData.add(13,"0");
						uploadlistData.add(14,"0");
						uploadlistData.add(15,"0");
						uploadlistData.add(16,"noname");
						uploadlistData.add(17,"nocache");
						uploadlistData.add(18,"1");
						uploadlistData.add(19,creationDateforImage);
						uploadlistData.add(20, "no");
						
						
						Utility.insertDataToFileInfo(uploadlistData, getApplicationContext());
						updateFileListing();
					}
					
					if (!Utility.checkFileExists(getApplicationContext(), UPLOAD_PATH, strname)) {
						ArrayList<String> uploadlistData = new ArrayList<String>();

						uploadlistData.add(0,
								strname);
						uploadlistData.add(1, "1");
						uploadlistData.add(2, "0");
						uploadlistData.add(3, strsize);
						uploadlistData.add(4, "0");
						uploadlistData.add(5, "0");
						uploadlistData.add(6, "1");
						uploadlistData.add(7, UPLOAD_PATH);
						uploadlistData.add(8, "0");
						uploadlistData.add(9, "0");
						uploadlistData.add(10, selectedImageLmd);
						uploadlistData.add(11, selectedImageLmd);
						// Column 12 gets "N" for videos and "Y" for everything else.
						if (mimeType.contains("video"))
							uploadlistData.add(12, "N");
						else
							uploadlistData.add(12, "Y");
						uploadlistData.add(13, "0");
						uploadlistData.add(14, "0");
						uploadlistData.add(15, "0");
						uploadlistData.add(16, "noname");
						uploadlistData.add(17, "nocache");
						uploadlistData.add(18, "0");
						uploadlistData.add(19,creationDateforImage);
						uploadlistData.add(20, "no");

						Utility.insertDataToFileInfo(uploadlistData,
								getApplicationContext());
						
					}
					
					// UPLOAD_PATH has no trailing slash, so this always takes the second branch
					// and yields UPLOAD_PATH + "/" + name.
					String							
					strContent =  UPLOAD_PATH.endsWith("/") ? UPLOAD_PATH+strname:UPLOAD_PATH+"/"+strname;									
					new SendNotificationTask(getApplicationContext()).execute("1001",strContent,"1");
				}
				else {
					// Only a desc equal to the quota text sets isquotafull and sends the quota
					// broadcast, but strResponse becomes the quota text on every failure here, so
					// UploadTaskComplete neither marks the file done nor saves resume data.
					strErrorMessage = object.get("desc");
					if(strErrorMessage != null && strErrorMessage.trim().equalsIgnoreCase("File could not be transferred. Used quota reached the limit.")) {
						SharedPreferences.Editor editor = settings.edit();			
						editor.putString("isquotafull", "true");
						editor.commit();
						sendQuotaExceededBroadcast();
					}
				 	strResponse = "File could not be transferred. Used quota reached the limit.";
				}					
			}			 
			else if(strResponse.trim().equalsIgnoreCase("fail")) {
				strErrorMessage = "Your file(s) could not be uploaded. Try again later";
			}				
				
				else if(strResponse.trim().equalsIgnoreCase("ERROR")) {
					strErrorMessage = xmlParser.getErrorMessage();
					if(strErrorMessage.equalsIgnoreCase("invalid username or password") || strErrorMessage.equalsIgnoreCase("INVALID PASSWORD") ) {
						
						Utility.deleteAlldata(getApplicationContext());
						Utility.showToast(getApplicationContext(),"Enter a valid email address or password to access your account");
						 
					}
					else if( strErrorMessage.equalsIgnoreCase("you are trying to access a canceled account.")){
						Utility.deleteAlldata(getApplicationContext());
						Utility.showToast(getApplicationContext(),"Enter a valid email address or password to access your account");						
					}
					else if(strErrorMessage.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
						// The duration argument 0 is Toast.LENGTH_SHORT.
						Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", 0).show();
					}
					else if(strErrorMessage.equalsIgnoreCase("FILE ALREADY EXISTS")) {
						strResponse = strErrorMessage;
					}					
				}
			isComplete = true;
			onUploadTaskCompleted(filePath);
        }
        
        @Override 
        protected void onProgressUpdate(Long... values) {
        	super.onProgressUpdate(values);
        	// values[0] is the byte count from publishProgress, turned into a percentage against
        	// contentLength by sendProgressBroadcast.
        	sendProgressBroadcast(values[0], contentLength, fileName, mimeType, _id);
        }
        
        /**
         * Reached when pauseUpload cancels the task; the null response makes UploadTaskComplete
         * save the upload ID and progress so the file can resume later.
         */
        @Override
		protected void onCancelled() {
			super.onCancelled();
			strResponse = null;
			onUploadTaskCompleted(filePath);
		}
	        
	}
	
	
	
	/**
	 * Set in onCreate and onDestroy and checked by every handler and by notification posting to
	 * stop work after destruction.
	 */
	boolean onDestroyCalled;
	boolean isNewUploadTaskRunning = false;
	boolean pauseUpload = false;    
	
	/**
	 * Runs on its own thread after every task. It reads the finished task through httpConTask,
	 * which is safe to use here because sendFileToServer will not replace it while
	 * isNewUploadTaskRunning is still true. Success and already-existing files are marked done,
	 * the quota case is left queued as is, and anything else saves resume state.
	 */
	class UploadTaskComplete implements Runnable {
		String filePath;
		UploadTaskComplete(String filePath) {
			this.filePath = filePath;
		}
		
		@Override
		public void run() {
			try {
				String response = httpConTask.getResponse();
				
				
				if(response != null) {
					if(response.equalsIgnoreCase("SUCCESS") || response.equalsIgnoreCase("FILE ALREADY EXISTS")) {
						successCase(filePath);
					}
					else if(response.equalsIgnoreCase("File could not be transferred. Used quota reached the limit.")){
						
					}
					else {
						saveUploadState(filePath);
					}
				}
				else {					
					saveUploadState(filePath);
				}				
				// Calling pauseUpload here shuts down the finished task's HTTP client; the running
				// flag is cleared only afterwards so the next tick cannot start a task that this
				// cleanup would abort.
				progress = 0;
				pauseUpload();
				httpConTask = null;
				isNewUploadTaskRunning = false;
				mediaHandler.sendEmptyMessageDelayed(0, DELAY);
				showMobileUploadNotification();
			}catch(Exception e) {
				e.printStackTrace();
			}			
		}		
	}	
	
	/**
	 * Prefers the file the table reports as not finished when it is still queued, otherwise the
	 * first queued path. Display name, media ID and mime type go into the shared current-file
	 * fields; the path is returned even when the media store no longer has it.
	 */
	String findFileToBeUploadedDetails() {
		if(filesToUpload == null || filesToUpload.size() <= 0 )
        	return null;		
		
		String filePath = getFileToUploadNotFinished();		
		if(filePath == null || !filesToUpload.contains(filePath))
			filePath = filesToUpload.get(0);
		
		if(filePath == null)
			return null;
		
		String selection = MediaStore.Images.Media.DATA   
				+ "="+DatabaseUtils.sqlEscapeString(filePath);
		
		Cursor mCursor = null;
		String mimeType = null;
		mCursor = contentResolver.query(
				IMAGE_QUERY_URI, imageColumns, selection , null,
				IMAGE_SORT_ORDER);
	
		
		
		
		if (mCursor == null || mCursor.getCount() <= 0){

			if (mCursor != null) mCursor.close();
			mCursor= null;
			mCursor = contentResolver.query(
					VIDEO_QUERY_URI, videoColumns, selection , null,
					VIDEO_SORT_ORDER);
			if (mCursor != null && mCursor.getCount() <= 0) {
				mCursor.close();
				mCursor = null;
			}
			
			if (mCursor == null || mCursor.getCount() <= 0) 
				mCursor = null;				
			else{
				mCursor.moveToFirst();
				mimeType = "video";
			}
		}
		else {
			mCursor.moveToFirst();
			mimeType = "image";
		}
		
		if(mCursor != null){
			String imageName = mCursor
					.getString(mCursor
							.getColumnIndex(Video.Media.DISPLAY_NAME));
			
			String imageId = pathTableForID.get(filePath);
			if (imageId == null)
				imageId = "0";

			fileToBeUploaded = imageName;
			fileToBeUploadedID = imageId;
			fileToBeUploadedMimetype = mimeType;
			
			mCursor.close();
		}
		
		return filePath;		
	}
	
	/**
	 * Returns null when no row matches or the query throws; the logs show which part of the resume
	 * data is missing.
	 */
	UploadStatus getUploadIDFromDbNotEqualStatus(String checksum, String status) {
		UploadStatus uploadStatus = null;
		try{
			uploadStatus = cameraInfo.getUploadIdForChecksum(checksum, status);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		if(uploadStatus == null)
			Log.d("Upload Status", "NULL");
		else {
			if(uploadStatus.uploadAuth == null)
				Log.d("Upload Auth", "NULL");
			if(uploadStatus.uploadID == null)
				Log.d("Upload ID", "NULL");
		}
		
		return uploadStatus;
	}
	
	/**
	 * Passing null for both values clears the stored upload ID and auth, as removeUploadID does.
	 */
	int updateUploadIDInDb(String checkSum, String uploadid, String auth) {
		int updated = 0;
		try{
			ContentValues cV = new ContentValues();
			cV.put("uploadid", uploadid);
			cV.put("uploadauth", auth);
			updated = cameraInfo.updateRow(checkSum, cV);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}
	
	int updateStatusInDb(String checkSum, String status) {
		int updated = 0;
		try{
			ContentValues cV = new ContentValues();
			cV.put("status", status);
			updated = cameraInfo.updateRow(checkSum, cV);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return updated;
	}
	
	/**
	 * Runs after each scan so status queries have current-file details, then restarts the tick.
	 * When not paused a notification is posted only for a non-empty queue; when paused
	 * showMobileUploadNotification decides.
	 */
	class FindFileToUploadRunnable implements Runnable {
		@Override
		public void run() {
			findFileToBeUploadedDetails();	
			mediaHandler.sendEmptyMessageDelayed(0, DELAY);
			updateMobileUploadGallery(null, null);
			if(!pauseUpload) {
				if(filesToUpload.size() > 0) {
					showMobileUploadNotification();
				}
			}
			else {
				showMobileUploadNotification();
			}
		}	
	}
	
	/**
	 * Its Handler belongs to the main thread, so change callbacks arrive there and only post a
	 * delayed fetch, which fetchCallHandler debounces.
	 */
	MediaObserver mediaObserver = new MediaObserver(new Handler());
	
	private class MediaObserver extends ContentObserver {

		public MediaObserver(Handler handler) {
			super(handler);
		}
		
		public void onChange(boolean selfChange) {
		     super.onChange(selfChange);
		     
		     fetchCallHandler.sendEmptyMessageDelayed(0, DELAY);
		}	   
	}
	
	boolean isFileWithCheckSumAlreadyUploaded(String checkSum) {
		
		boolean isFilePresent = false;
		
		try{
			isFilePresent = cameraInfo.ifFileWithChecksumPresent(checkSum);
		}catch (Exception e) {
			return false;
		}
		
		if(!isFilePresent) {
			return false;
		}
		else{
			return true;
		}		
	}
	
	/**
	 * Called from onPostExecute and onCancelled on the main thread; the bookkeeping and database
	 * updates run on a new thread.
	 */
	void onUploadTaskCompleted(String filePath) {
		Thread myThread = new Thread(new UploadTaskComplete(filePath));
		myThread.start();
	}
	
	/**
	 * isFirstCase suppresses the finished notification the first time the queue is seen empty, so
	 * a start with nothing to upload posts nothing; any non-empty queue clears it. When paused,
	 * the reason is shown only if files are waiting.
	 */
	void showMobileUploadNotification() {
		if(!pauseUpload) {
			if(filesToUpload.size() == 0) {
				if(!isFirstCase) {
					mNotificationHelper.createSpecialNotification(getUploadText());
				}
				else
					isFirstCase = false;
			}
			else {
				isFirstCase = false;
				mNotificationHelper.createProgressNotification(getUploadText());
			}
		}
		else if(filesToUpload.size() != 0) {
			mNotificationHelper.createSpecialNotification(pauseReason);
		}
	}
	
	
	boolean isFirstCase = true;
	
	/**
	 * Takes the checksum, name and time from httpConTask, so it only works while that reference is
	 * set. Removing the path from both the queue and failedFiles keeps it from being picked again
	 * in this run.
	 */
	void successCase(String filePath) {
		Utility.removeFileResumableCameraUpload(getApplicationContext());
		Utility.setFirstCameraUploadDone(getApplicationContext());
		filesToUpload.remove(filePath);
		failedFiles.remove(filePath);
		updateCameraUploadDb(httpConTask.getChecksum(), FINISHED, getApplicationContext());
		
		increaseUploadCount();
		
		updateMobileUploadGallery(httpConTask.getFileName(),httpConTask.getLMD());
		updateStatusInDb(httpConTask.getChecksum(), FINISHED);
	}
	
	/**
	 * A file that no longer exists is handled as a success so it leaves the queue; otherwise the
	 * task's upload ID, auth and the current progress are kept under its path for resuming.
	 */
	void saveUploadState(String filePath) {
		try {
			File f = new File(filePath);
			if(!f.exists()) {
				successCase(filePath);
			}
			else {
				UploadStatus uploadStatus = new UploadStatus();
				uploadStatus.uploadID = httpConTask.getMyUploadID();
				uploadStatus.uploadAuth = httpConTask.getMyUploadAuth();
				uploadStatus.progress = progress;
				failedFiles.put(filePath, uploadStatus);			
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The action strings in these broadcast helpers are the only link to their receivers; changing
	 * one silences that listener.
	 */
	public void sendQuotaExceededBroadcast() {
		Intent myIntent = new Intent();
		myIntent.setAction("com.dordero.android.idrivesync.quotaexceeded");
		myIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(myIntent);
	}
	
	/**
	 * Without a file name this is a plain refresh signal; after a success it also carries the
	 * uploaded name and its server modification time.
	 */
	void updateMobileUploadGallery(String filename, String lmd) {
		Intent myIntent = new Intent();
		myIntent.setAction("com.dordero.android.idrivesync.camerauploadprogress");
		myIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if(filename != null){
			myIntent.putExtra("fileName",filename);
			myIntent.putExtra("lmd",lmd);
		}
		sendBroadcast(myIntent);
	}
	
	void updateFileListing() {
		Intent myIntent = new Intent();
		myIntent.setAction("com.dordero.idrivesync.mobileupload.outofbox");
		myIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		sendBroadcast(myIntent);
	} 
	
	
	
	void increaseUploadCount() {		
		
		if(fetchInProgress)
			return;
		uploadCount++;
	}
	
	void updateCameraUploadDb(String checkSum, String status, Context mycon) {
		try {
			ContentValues cV = new ContentValues();
			cV.put("status", status);
			cameraInfo.updateRow(checkSum, cV);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    
    /**
     * Makes the same decisions as networkCheck but acts on them: allowed connections clear the
     * pause and post a tick, and losing Wi-Fi without data permission also aborts the running
     * upload. Going offline only sets the pause and does not call pauseUpload.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Utility.isOnline(getApplicationContext())) {
				if(!isCurrentlyUsingWifi()) {
					if(shouldUploadInDataPlan()) {
						pauseReason = null;
						pauseUpload = false;
						mediaHandler.sendEmptyMessageDelayed(0, DELAY);
						mNotificationHelper.cancelSpecialNotification();
						
					}
					else {
						pauseReason = PAUSE_REASON_NO_WIFI;
						pauseUpload = true;
						pauseUpload();
						if(filesToUpload.size() > 0)
							mNotificationHelper.createSpecialNotification(PAUSE_REASON_NO_WIFI);						
					}					
				}
				else {
					pauseReason = null;
					pauseUpload = false;
					mediaHandler.sendEmptyMessageDelayed(0, DELAY);
					mNotificationHelper.cancelSpecialNotification();
				}		
			}
			else {
				pauseReason = PAUSE_REASON_NETWORK;
				pauseUpload = true;
				if(filesToUpload.size() > 0)
					mNotificationHelper.createSpecialNotification(PAUSE_REASON_NETWORK);
			}
			
			updateMobileUploadGallery(null, null);
		}		
	}
    
    /**
     * Unmounting aborts the running upload; mounting clears any pause reason, including one from
     * another check, and the next initiateUpload runs all checks again.
     */
    private class SDStateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String checkSDCard = Utility.checkExternalMedia();
			Log.d("SDCard", checkSDCard);
			if(!checkSDCard.equalsIgnoreCase("mounted") && !checkSDCard.equalsIgnoreCase("mounted_ro")) {
				pauseReason = PAUSE_REASON_SDCARD;
				pauseUpload = true;
				pauseUpload();
			}
			else {
				pauseReason = null;
				pauseUpload = false;
				mediaHandler.sendEmptyMessageDelayed(0, DELAY);
			}
			updateMobileUploadGallery(null, null);
		}		
	}
    
    
    /**
     * Handles the sticky battery broadcast on every level change: unplugged and under 20 percent
     * pauses, shows the reason when files are queued and aborts the transfer; anything else clears
     * the pause and posts a tick.
     */
    private class BatteryChangeReceiver extends BroadcastReceiver {
    	
    	@Override
		public void onReceive(Context context, Intent intent) {
    		try {
				int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				
				
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				
				if(chargePlug == 0) {
					if(shouldPauseUploadForBattery(level, scale)) {
						pauseReason = PAUSE_REASON_BATTERY;
						pauseUpload = true;
						if(filesToUpload.size() > 0)
							mNotificationHelper.createSpecialNotification(PAUSE_REASON_BATTERY);
						pauseUpload();
					}
					else {
						pauseReason = null;
						pauseUpload = false;
						mediaHandler.sendEmptyMessageDelayed(0, DELAY);
						mNotificationHelper.cancelSpecialNotification();
					}						
				}
				else {
					pauseReason = null;
					pauseUpload = false;
					mediaHandler.sendEmptyMessageDelayed(0, DELAY);
					mNotificationHelper.cancelSpecialNotification();
				}		
				updateMobileUploadGallery(null, null);
    		}catch (Exception e) {
				e.printStackTrace();
			}
    	}   
    }
        
    private class MediaScanReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
		}		
	}    
    
    /**
     * cancel(true) interrupts the worker, then both requests are aborted and the client's
     * connection manager is shut down so blocked network calls return. Exceptions are ignored, and
     * httpConTask is left for UploadTaskComplete to clear.
     */
    void pauseUpload() {
    	try{
    		if(httpConTask != null) {
				httpConTask.cancel(true); 
				if(httpConTask.postRequest != null)
					httpConTask.postRequest.abort();
				
				if(httpConTask.putRequest != null)
					httpConTask.putRequest.abort();
				
				if(httpConTask.httpClient != null)
					httpConTask.httpClient.getConnectionManager().shutdown();
    		}
    	}catch (Exception e) {
    		
		}    		    	
    }
    
    void sendProgressBroadcast(Long percentageComplete, Long total, String fileName, String mimeType, String _id) {    	
    	Intent myIntent = new Intent();
    	myIntent.setAction("com.dordero.idrivesync.cameraupload.progress1");
    	myIntent.addCategory(Intent.CATEGORY_DEFAULT);
    	
    	// The division is long division, so 3500 of 10000 gives 35 and 99 of 100 gives 99;
    	// Math.round only sees the truncated value. A total of 0 throws ArithmeticException.
    	int progress1 = Math.round(((percentageComplete * 100)/total));
    	
    	myIntent.putExtra("fileName", fileName);
		
		progress = progress1;
		
    	myIntent.putExtra("progress", progress1);
    	myIntent.putExtra("mimetype", mimeType);
    	myIntent.putExtra("imageid", _id);    	
    	
    	
    	sendBroadcast(myIntent);
    }
    
    private void _keepOnStart() {
    	if(_powerManagement == null)
    		_powerManagement = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	
    	if(_wakeLock == null)
    		_wakeLock = _powerManagement.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "0 Backup power lock");
    	_wakeLock.acquire();
    	
    	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	if(wifiManager != null) {
    		_wifiLock = wifiManager.createWifiLock("0 Backup wifi lock");
    		_wifiLock.acquire();
    	}
    }
    
    private void _keepOnStop() {
    	if(_wifiLock != null && _wifiLock.isHeld())
    		_wifiLock.release();
    	if(_wakeLock != null && _wakeLock.isHeld())
    		_wakeLock.release();
    }
    
    String calculateTransfer(Long total) {
    	
    	String size;
    	if(total > 1048575) {
    		Float fl = (float) total/1048575F;
    		size = roundFloat(fl)+"MB";
    	}
    	else if(total > 1023) {
    		Float fl = (float) total/(1024);
    		size = roundFloat(fl)+"KB";
    	}
    	else{
    		Float fl = (float) total;
    		size = roundFloat(fl)+"B";
    	}    	
    	return size;
    }
    
    public Float roundFloat(Float fl)
    {
        float p = (float)Math.pow(10,1);
        fl = fl * p;
        float tmp = Math.round(fl);
        return tmp/p;
    }
    
	/**
	 * Returns camera-folder image and video paths merged by date taken and then reversed. Column 1
	 * is DATA in both projections. Any exception returns whatever was collected so far, possibly
	 * an empty list.
	 */
	public ArrayList<String> getImageVideoListForCamera() {
		ArrayList<String> result = new ArrayList<String>();
		try{
			Cursor imagecursor = getCursorForCameraImages(getApplicationContext(),
					"camera");
			Cursor vdocursor = getCursorForCameraVideos(getApplicationContext(),
					"camera");
	
			Cursor[] listOfCursor = new Cursor[] { imagecursor, vdocursor };
	
			SortCursor mySortCursor = new SortCursor(listOfCursor,
					Images.ImageColumns.DATE_TAKEN);
	
			int nCount = 0;
			if (mySortCursor != null) {
				if (mySortCursor.getCount() > 0) {
					
					if (mySortCursor.moveToFirst()) {
						do {
							String strName = mySortCursor.getString(1);
							
							result.add(nCount, strName);
							nCount++;
						} while (mySortCursor.moveToNext());
					}
					
	
				}
				
				Collections.reverse(result);
				mySortCursor.close();
				imagecursor.close();
				vdocursor.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	String getStoredTime() {
		return settings.getString("UploadExistingStartTime", "0");
	}
	
	boolean shouldUploadExistingPhotos() {
		return settings.getBoolean("shouldUploadExisting", true);
	}
	
	
	
	/**
	 * When existing photos are not wanted, only rows added after the stored start time match;
	 * DATE_ADDED holds seconds. The stored value is appended unquoted, and with the default "0"
	 * every row passes.
	 */
	String modifySelection(String selection) {
		
		if(!shouldUploadExistingPhotos()) {
			selection = selection + " AND "+MediaStore.Images.Media.DATE_ADDED + " > " + getStoredTime();
		}
		return selection;
	}
	
	/**
	 * Path to media _ID and to DATE_MODIFIED, created lazily by the camera queries. This class
	 * only adds entries, and the tables are read from worker and binder threads.
	 */
	Hashtable<String, String> pathTableForID;
	Hashtable<String, Long> pathTableForLMD;
	
	/**
	 * The bucket argument is not used in the query. The cursor is returned open and already walked
	 * to its end while filling the path tables; getImageVideoListForCamera closes it.
	 */
	@SuppressWarnings("deprecation")
    public Cursor getCursorForCameraImages(Context ctx,
			String strBucketName) {
		String[] projection = { Images.ImageColumns._ID,
				Images.ImageColumns.DATA,
				Images.ImageColumns.DATE_TAKEN,
				Images.ImageColumns.DATE_MODIFIED };
		
		
		String selection = Images.ImageColumns.DATA + " LIKE " + DatabaseUtils.sqlEscapeString(CAMERA_IMAGE_BUCKET_NAME+"%");
		String sortByOrder = DEFAULT_IMAGE_SORT_ORDER;		
		selection = modifySelection(selection);
		
		Cursor cursor = ctx.getContentResolver().query(
				Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
				null, sortByOrder);
		
		if(pathTableForID == null)
			pathTableForID = new Hashtable<String, String>();
		if(pathTableForLMD == null)
			pathTableForLMD = new Hashtable<String, Long>();
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int pathColumn = cursor.getColumnIndexOrThrow(Images.Media.DATA);
					int idColumn = cursor.getColumnIndexOrThrow(Images.ImageColumns._ID);
					int lmdColumn = cursor.getColumnIndexOrThrow(Images.ImageColumns.DATE_MODIFIED);
					String path = cursor.getString(pathColumn);
					String id = cursor.getString(idColumn);
					Long lmd = cursor.getLong(lmdColumn);
					pathTableForID.put(path, id);
					pathTableForLMD.put(path, lmd);
				} while (cursor.moveToNext());
			}
		}
		return cursor;
	}
	
	/**
	 * Mirrors the image query for videos, filling the same path tables; DATE_ADDED in
	 * modifySelection uses the same column name in the video table.
	 */
	@SuppressWarnings("deprecation")
    public Cursor getCursorForCameraVideos(Context ctx,
			String strBucketName) {
		String[] projection = { Video.VideoColumns._ID,
				Video.VideoColumns.DATA, Video.VideoColumns.DATE_TAKEN,
				Video.VideoColumns.DATE_MODIFIED };
		
		String selection = Video.VideoColumns.DATA + " LIKE " + DatabaseUtils.sqlEscapeString(CAMERA_IMAGE_BUCKET_NAME+"%");
		String sortByOrder = DEFAULT_VIDEO_SORT_ORDER;
		
		selection = modifySelection(selection);
		
		
		Cursor cursor = ctx.getContentResolver().query(
				Video.Media.EXTERNAL_CONTENT_URI, projection, selection, null,
				sortByOrder);
		
		if(pathTableForID == null)
			pathTableForID = new Hashtable<String, String>();
		if(pathTableForLMD == null)
			pathTableForLMD = new Hashtable<String, Long>();
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int pathColumn = cursor.getColumnIndexOrThrow(Video.Media.DATA);
					int idColumn = cursor.getColumnIndexOrThrow(Video.VideoColumns._ID);
					int lmdColumn = cursor.getColumnIndexOrThrow(Video.VideoColumns.DATE_MODIFIED);
					String path = cursor.getString(pathColumn);
					String id = cursor.getString(idColumn);
					Long lmd = cursor.getLong(lmdColumn);
					pathTableForID.put(path, id);
					pathTableForLMD.put(path, lmd);
				} while (cursor.moveToNext());
			}
		}
		return cursor;
	}

}
