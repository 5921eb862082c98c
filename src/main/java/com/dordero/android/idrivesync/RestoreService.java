/*
 * Restores files from a remote server into folders on external storage, handling one queued
 * request at a time. onStart passes each start intent to a handler thread created in onCreate.
 * onHandleIntent reads the file details, holds wake and wifi locks, and runs a DownloadTask whose
 * background step posts a form to the server and streams the reply into a Photos, Videos or
 * Documents folder. The worker thread polls the task's completed flag before reading its result.
 * The shared counters restoreRequestRunning and totalRequest drive the progress text shown by
 * NotificationHelper and decide when locks are released and a summary notification is posted.
 */
package com.dordero.android.idrivesync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.MediaScannerWrapper;
import com.dordero.android.idrivesync.util.NotificationClickReceiver;
import com.dordero.android.idrivesync.util.ParcelList;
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
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class RestoreService extends Service {

	/**
	 * Looper of the worker HandlerThread; onDestroy quits it, which ends the thread once the
	 * current message returns.
	 */
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;
	private String selectedImagePath = "";
	private String selectedImageName = "";
	private HttpEntity entity;

	/**
	 * Supplies the numeric suffixes that keep downloaded file names from clashing with files
	 * already in the target folder.
	 */
	Random randomGenerator = new Random();

	private XMLParser parser = null;

	private SharedPreferences settings = null;

	/**
	 * Holds the most recent startId as a string; it is parsed and compared with
	 * restoreRequestRunning to detect the last queued request.
	 */
	private String totalRequest = "";

	private final static String ROOT = "/IDriveSync";
	private String selectedDriveName,selectedDrivePath;
	private String operationType;
	/**
	 * Incremented once for every handled intent, including null and non-restore ones, so it can
	 * reach totalRequest.
	 */
	private int restoreRequestRunning = 0;
	private ParcelList pList = null;
	private ArrayList<Object> fileList = null;
	/**
	 * Reported length of the response body currently being read; set by getFileFromServer and
	 * passed to progressUpdate.
	 */
	private long contentLength;
	/**
	 * Count of downloads that returned "SUCCESS" over the service's life; shown in the summary
	 * notification.
	 */
	private int nDownloadCount = 0;
	private DownloadTask downloadTask;
	private MediaScannerWrapper mediaScannerWrapper;
	
	private String checkMedia;
	
	private NotificationHelper mNotificationHelper = null;
	private String result = "";
	/**
	 * Value of the RESTORE_STATUS response header, set by OpenHttpConnectionForAccount; "ERROR"
	 * means the body is an XML error rather than file data.
	 */
	private String restoreStatus;

	PowerManager powerManager = null;

	PowerManager.WakeLock wakeLock = null;

	WifiManager.WifiLock wifiLock = null;

	HandlerThread thread = null;

	/**
	 * Set in onDestroy; stops further downloads from starting and suppresses the completion
	 * notifications.
	 */
	boolean canceled = false;

	Messenger messenger;

	/**
	 * mName only feeds the worker thread's name; with the no-argument constructor it stays null
	 * and the name contains "null".
	 */
	public RestoreService(String name) {
		mName = name;
	}

	public RestoreService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			// Loads AsyncTask from the main thread, where onCreate runs, so its static state is
			// set up there before a task is created from the worker thread.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		thread = new HandlerThread("IntentService[" + mName + "]");
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		// These counters live on the service instance, so they are reset each time the service is
		// created.
		totalRequest = "";
		restoreRequestRunning = 0;
		canceled = false;

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Message msg = mServiceHandler.obtainMessage();
		// The startId travels with the message so handleMessage can call stopSelf(startId), which
		// stops the service only when no newer start has arrived.
		msg.arg1 = startId;
		totalRequest = Integer.toString(startId);

		// A request queued while a download runs updates the "file n of m" text of the existing
		// progress notification.
		if (mNotificationHelper != null) {
			mNotificationHelper.totalRequestUpdate(Integer.toString(restoreRequestRunning), totalRequest);
		}

		msg.obj = intent;
		mServiceHandler.sendMessage(msg);

	}

	@Override
	public void onDestroy() {
		canceled = true;
		if (downloadTask != null) {
			downloadTask.cancel(true);
			// Marking the task completed lets the worker thread's polling loop in
			// getFileFromServerTask exit even if onPostExecute never runs.
			downloadTask.completed = true;
		}

		System.out.println("destroy called....");
		stopSelf();
		if (mNotificationHelper != null) {
			mNotificationHelper.completed();
			mNotificationHelper = null;
		}
		mServiceLooper.quit();
		releaseLocks();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Runs on the worker looper, so intents are handled one after another in arrival order.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			onHandleIntent((Intent) msg.obj);
			stopSelf(msg.arg1);
		}
	}

	@Override
	public boolean stopService(Intent name) {

		System.out.println("stop service called");
		return super.stopService(name);

	}

	/**
	 * A null intent does nothing but count toward restoreRequestRunning, so the end-of-batch check
	 * can still be reached.
	 */
	public void onHandleIntent(Intent intent) {
		if (intent == null) {
			restoreRequestRunning++;
			return;
		}
		acquireLocks();
		pList = null;
		fileList = null;
		
		String encValue = "";
		String encType = "";
		Bundle extras = intent.getExtras();
		fileList = new ArrayList<Object>();
		pList = (ParcelList) extras.getParcelable("filelist");
		fileList = pList.getList();
		// Only the first list entry is read; it is a String array whose indexes 0 to 6 hold the
		// path, name, drive path, drive name, encryption value, encryption type and operation.
		String strFileDetails[] = (String[]) fileList.get(0);
		selectedImagePath = strFileDetails[0];
		selectedImageName = strFileDetails[1];
		selectedDrivePath = strFileDetails[2];
		selectedDriveName = strFileDetails[3];
		encValue = strFileDetails[4];
		encType = strFileDetails[5];
		operationType = strFileDetails[6];
		
		System.out.println("path::::" + selectedDrivePath);
		System.out.println("Filename::::" + selectedDriveName);
		if (operationType.equalsIgnoreCase("restore")) {
			try {

				restoreRequestRunning++;
				
				if (!canceled) {
					if (mNotificationHelper == null) {
						// The first restore of a batch waits one second and then creates the
						// progress notification; later ones only update its counters.
						Thread.sleep(1000);
						mNotificationHelper = new NotificationHelper(getApplicationContext());
						mNotificationHelper.createNotification(Integer.toString(restoreRequestRunning), totalRequest);
					} else {
						mNotificationHelper.totalRequestUpdate(Integer.toString(restoreRequestRunning), totalRequest);
					}
					// Passes the name first and the path second, matching profile[0] and
					// profile[1] in DownloadTask.
					result = getFileFromServerTask(selectedImageName, selectedImagePath);
	
					if (result.equalsIgnoreCase("SUCCESS"))
						nDownloadCount++;
				}
			} catch (Exception e) {
				System.out.println("Error while uploading:::" + e);
			}
			finally {
				// Runs even when the download throws. Example: starts 1, 2 and 3 set totalRequest
				// to "3"; the third handled intent raises the counter to 3, releases the locks and
				// posts "Downloaded n of 3 files".
				if (restoreRequestRunning == Integer.parseInt(totalRequest)) {
					releaseLocks();
					if (!canceled) {
						mNotificationHelper.completed();
						mNotificationHelper = null;
						showNotification();
					}
				}
			}
			
		} else {
			// Other operations only advance the counter; they still close the batch when they are
			// last, but post the summary only if a progress notification exists.
			restoreRequestRunning++;
			if (restoreRequestRunning == Integer.parseInt(totalRequest)) {
				releaseLocks();
				if (!canceled && mNotificationHelper != null) {
					mNotificationHelper.completed();
					mNotificationHelper = null;
					showNotification();
				}
			}
		}
	}

	/**
	 * Requires the external storage state to be "mounted"; otherwise it returns a readable message
	 * without starting a task.
	 */
	private String getFileFromServerTask(String imagename, String imagepath) {

		checkMedia = checkExternalMedia();
		String result = "";
		if (checkMedia.equals("mounted")) {
			downloadTask = new DownloadTask(this);
			// Arguments map to name, path, version "1", encryption password "" and host id "0" in
			// getFileFromServer.
			downloadTask.execute(imagename, imagepath, "1", "", "0");
			// Wait for the download task to finish
			while (!downloadTask.completed) {
			}
			// Read only after the completed flag is set, either by onPostExecute or by onDestroy.
			result = downloadTask.getResult();
		} else {
			result = "Unable to access your data as your device has no SD card or your phone is connected to the computer.";
		}

		return result;
	}

	private void acquireLocks() {
		// Acquire a wake lock
		if (powerManager == null) {
			powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		}
		if (wakeLock == null) {
			// The wake lock is created once and reused. PARTIAL_WAKE_LOCK keeps the CPU running
			// during the transfer, and the added flags turn the screen on when it is acquired and
			// keep it on briefly after release.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "0 Backup power lock");
		}
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		final WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// A new wifi lock is created whenever none is held, so the lock from an earlier batch is
		// replaced rather than acquired again.
		if (wifiManager != null && (wifiLock == null || !wifiLock.isHeld())) {
			wifiLock = wifiManager.createWifiLock("0 Backup wifi lock");
			wifiLock.acquire();
		}
	}

	/**
	 * Each lock is checked with isHeld, so a second call, as from onHandleIntent and then
	 * onDestroy, releases nothing twice.
	 */
	private void releaseLocks() {

		// Release the wifi lock
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}

		// All done, release the power lock
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

	}

	/**
	 * Posts the summary under RESTORE_COMPLETE_ID, separate from the progress notification's id.
	 * It dismisses itself when tapped and opens MyFilesListing on top of that activity's parent
	 * stack.
	 */
	private void showNotification() {

		CharSequence tickerText;

		NotificationCompat.Builder mNotification;

		NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);

		tickerText = "Downloaded " + nDownloadCount + " of " + totalRequest + " files";

		// what time to show on the notification
		long when = System.currentTimeMillis();

		mNotification = new NotificationCompat.Builder(getApplicationContext());

		mNotification.setSmallIcon(R.drawable.notification_icon_new);
		mNotification.setContentTitle("IDriveSync");
		mNotification.setContentText(tickerText);
		mNotification.setTicker(tickerText);
		mNotification.setWhen(when);
		mNotification.setOnlyAlertOnce(true);
		mNotification.setAutoCancel(true);

		Intent resultIntent = new Intent(getApplicationContext(), MyFilesListing.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

		try {
			// If the parent stack cannot be resolved, the error is printed and the result intent
			// is still added.
			stackBuilder.addParentStack(MyFilesListing.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		stackBuilder.addNextIntent(resultIntent);

		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setContentIntent(resultPendingIntent);

		notificationManager.notify(new Integer(Constants.RESTORE_COMPLETE_ID).intValue(), mNotification.build());

	}

	private String mName;

	Class<?> getClassForIntent() {
		return NotificationClickReceiver.class;
	}

	/**
	 * Runs one download off the worker thread. The volatile completed flag is the only signal the
	 * polling worker thread waits on.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Void> {

		private volatile boolean completed = false;

		private RestoreService activity;

		private String result = "";

		private DownloadTask(RestoreService activity) {
			this.activity = activity;
		}

		public String getResult() {
			return result;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... profile) {

			// Stores the download outcome, "SUCCESS" or an error text, for getResult.
			result = getFileFromServer(profile[0], profile[1], profile[2],
					profile[3], profile[4]);

			return null;
		}

		/**
		 * Runs on the main thread after doInBackground returns; it sets the flag the worker thread
		 * is polling and reports to the service.
		 */
		@Override
		protected void onPostExecute(Void v) {
			completed = true;
			notifyActivityTaskCompleted();
		}

		/**
		 * Attaches a service to report to; if the task already finished, the report is sent at
		 * once.
		 */
		private void setActivity(RestoreService activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

		/** Notifies the activity that the task has completed. */
		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onDownloadTaskCompleted();
			}
		}

	}

	/**
	 * Called on the main thread from onPostExecute, so toasts can be shown. Credential and
	 * cancelled-account errors wipe stored data through Utility.deleteAlldata; a result containing
	 * the maintenance text only shows a toast; other failures are silent.
	 */
	private void onDownloadTaskCompleted() {
		String result = downloadTask.getResult();

		if (!result.equalsIgnoreCase("SUCCESS")) {
			if (result.equalsIgnoreCase("invalid username or password")
					|| result.equalsIgnoreCase("INVALID PASSWORD")) {
				// Handling invalid credentials case.....
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result.equalsIgnoreCase("you are trying to access a canceled account.")) {
				// Handling deleted account case.....
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns the raw storage state string, such as "mounted", which getFileFromServerTask
	 * compares.
	 */
	private String checkExternalMedia() {

		String state = Environment.getExternalStorageState();
		return state;
	}

	private String getFileFromServer(String strFileName, String strFilePath,
			String strFileVersion, String strEncPass, String strHostID) {
		InputStream in = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		String strStatus = "";
		String result = null;
		File dir = null;
		File root = Environment.getExternalStorageDirectory();
		String downloadFileName = "";
		String tmpPath = "";
		String thumb = null;
		String filePath = "";

		System.out.println("root external:::" + root);

		// Getting the thumbnail info for the corresponding file.....

		tmpPath = strFilePath.substring(0, strFilePath.lastIndexOf(strFileName) - 1);
		if (tmpPath.equalsIgnoreCase(""))
			tmpPath = "/";

		// Looks up cached listing details first and search details second; without a
		// "hasthumbnail" entry, the choice falls back to whether the extension is a photo or video
		// type.
		HashMap<String, String> fileDetails = Utility.getFileDetails(strFileName, tmpPath, getApplicationContext());
		if (fileDetails == null) {
			fileDetails = Utility.getFileDetailsFromSearch(strFileName, tmpPath, getApplicationContext());
		}
		if (fileDetails != null) {
			thumb = fileDetails.get("hasthumbnail");
		}

		if (thumb == null) {
			if (Utility.willThumbFormForPhoto(strFileName)
					|| Utility.willThumbFormForVideo(strFileName)) {
				thumb = "y";
			} else {
				thumb = "n";
			}
		}

		// Thumbnailed videos go to Videos with base name "Video", other thumbnailed files to
		// Photos with "Photo", and everything else to Documents under the name without its last
		// extension ("report.final.pdf" gives "report.final").
		if (thumb.equalsIgnoreCase("y")) {
			if (Utility.willThumbFormForVideo(strFileName)) {
				dir = new File(root.getAbsolutePath() + ROOT + "/Videos");
				downloadFileName = "Video";
			} else {
				dir = new File(root.getAbsolutePath() + ROOT + "/Photos");
				downloadFileName = "Photo";
			}
		} else {
			dir = new File(root.getAbsolutePath() + ROOT + "/Documents");
			int dotIndex = strFileName.lastIndexOf(".");
			if (dotIndex != -1) {
				downloadFileName = strFileName.substring(0, dotIndex);
			} else {
				downloadFileName = strFileName;
			}
		}

		if (!dir.exists()) {
			dir.mkdirs();
		}

		String strURL = "";
		String strEvsServerName = "";

		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);

		// Get EVS server name
		String strUsername = "";
		String strPassword = "";

		// Credentials and the server host come from shared preferences and are sent with every
		// download.
		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);
		strEvsServerName = settings.getString("servername",
				strEvsServerName);

		strURL = "https://" + strEvsServerName + "/evs/" + "downloadFile";

		try {
			in = OpenHttpConnectionForAccount(strURL, strUsername,
					strPassword, strFileName, strFilePath, "", strEncPass,
					strHostID);

			bis = new BufferedInputStream(in);

			// restoreStatus is set by the call above, so this check must follow
			// OpenHttpConnectionForAccount.
			if (!restoreStatus.equalsIgnoreCase("ERROR")) {

				String ext = strFileName.substring(strFileName
						.lastIndexOf(".") + 1);
				// Without a dot, lastIndexOf returns -1, so substring(0) returns the whole name
				// and "jpg" is used: "IMG1" saves as ".jpg".
				if (ext.equals(strFileName))
					ext = "jpg";
				/* Creating the file name to be downloaded. */
				try {
					// Photos and videos always get a random int suffix, which may be negative
					// ("Photo-123.jpg"). Documents keep their own name unless it exists; then a
					// suffix from 0 to 999 is tried until a name is free ("a417.txt").
					if (thumb.equalsIgnoreCase("y")) {
						filePath = dir + "/" + downloadFileName
								+ randomGenerator.nextInt() + "." + ext;
						while ((new File(filePath)).exists()) {
							filePath = dir + "/" + downloadFileName
									+ randomGenerator.nextInt() + "." + ext;
						}
					} else {
						filePath = dir + "/" + downloadFileName + "."
								+ ext;
						while ((new File(filePath)).exists()) {
							filePath = dir + "/" + downloadFileName
									+ randomGenerator.nextInt(1000) + "."
									+ ext;
						}
					}

					fos = new FileOutputStream(filePath);

				} catch (Exception e) {
					// If the chosen file cannot be opened, a fixed name with the same extension in
					// the same folder is used; a failure here leaves through the outer catch.
					ext = strFileName.substring(strFileName
							.lastIndexOf(".") + 1);
					filePath = "sdsdsdf." + ext;

					filePath = dir + "/" + filePath;
					fos = new FileOutputStream(filePath);
				}

				// HttpEntity reports a negative length when the server sends none.
				contentLength = entity.getContentLength();
				byte[] buffer = new byte[8192];
				long leng = 0;

				// Copies 8 KB chunks until read returns no bytes, refreshing the progress
				// notification after each chunk.
				while (true) {
					int count = bis.read(buffer);
					if (count <= 0)
						break;

					leng += count;
					fos.write(buffer, 0, count);

					if (mNotificationHelper != null)
						mNotificationHelper.progressUpdate(leng,
								contentLength);
				}
				// An empty body leaves no file behind: the created file is deleted and the
				// download counts as failed.
				if (leng == 0) {
					File f = new File(filePath);
					f.delete();
					result = "Unable to download the file";
				} else {
					result = "SUCCESS";

					// Let the media scanner pick up downloaded photos and videos
					if (thumb.equalsIgnoreCase("y")) {
						if (downloadFileName.equalsIgnoreCase("Video")) {
							mediaScannerWrapper = new MediaScannerWrapper(getApplicationContext(), filePath, null);
						} else {
							mediaScannerWrapper = new MediaScannerWrapper(getApplicationContext(), filePath, null);
						}
						mediaScannerWrapper.scan();
					}
				}
			} else {
				// On an error status, the whole body is read as UTF-8. Blank text becomes "Server
				// not responding"; otherwise the parsed error message is returned, which
				// onDownloadTaskCompleted matches against.
				java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				while (true) {
					final int len = in.read(buffer);

					if (len < 0) {
						break;
					}
					bout.write(buffer, 0, len);
				}

				byte[] data = bout.toByteArray();
				strStatus = new String(data, "UTF-8");

				if (strStatus.trim().equals("")) {
					result = "Server not responding";
				} else {
					parser = new XMLParser(8);
					parser.parseDocument(strStatus);
					result = parser.getErrorMessage();
				}
			}
		} catch (MalformedURLException e1) {
			result = "No internet Connection";
		} catch (ProtocolException e) {
			result = "No internet Connection";
		} catch (FileNotFoundException e) {
			result = "Unable to download the file";
		} catch (Exception e) {
			// OpenHttpConnectionForAccount rethrows its failures as IOException, which lands here;
			// with no output file yet this reads "No internet Connection", and after the file was
			// opened the partial file is deleted.
			if (fos != null) {
				new File(filePath).delete();
				result = "Unable to download the file";
			} else {
				result = "No internet Connection";
			}
		} finally {
			// All closes share one try whose exceptions are ignored, including those from streams
			// that were never opened.
			try {
				bis.close();
				fos.close();
				in.close();
			} catch (Exception exc1) {
				// donothing
			}

		}

		return result;
	}


	/* This function opens the http connection using username and password */
	private InputStream OpenHttpConnectionForAccount(String strURL,
			String username, String password, String strFileName,
			String strFilePath, String strFileVersion, String strEncPass,
			String strHostID) throws IOException {
		InputStream in = null;

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);

		httppost.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");

		if (strEncPass == null) {
			strEncPass = "";
		}

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			nameValuePairs.add(new BasicNameValuePair("p", strFilePath));

			// The private key is sent only when non-empty; the version is sent as given, and
			// getFileFromServer passes an empty string.
			if (!strEncPass.equals("")) {
				nameValuePairs.add(new BasicNameValuePair("pvtkey", strEncPass));
			}

			nameValuePairs.add(new BasicNameValuePair("version",
					strFileVersion));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Execute HTTP Post Request
			HttpResponse restoreResponse = httpclient.execute(httppost);
			Header[] restoreQuotaList = restoreResponse
					.getHeaders("RESTORE_STATUS");

			// A missing or null RESTORE_STATUS header becomes "", which the caller treats as a
			// file body.
			if (restoreQuotaList != null && restoreQuotaList.length > 0)
				restoreStatus = restoreQuotaList[0].getValue();
			else
				restoreStatus = "";

			if (restoreStatus == null)
				restoreStatus = "";

			entity = restoreResponse.getEntity();

			in = entity.getContent();
			return in;

		} catch (ClientProtocolException e) {
			// Both failures become an IOException with a fixed message, so callers cannot tell
			// them apart.
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
	}
	
	/**
	 * Owns the ongoing progress notification under RESTORE_START_ID. It keeps the "file n of m"
	 * counters for later progress text and remembers the last percentage so unchanged values are
	 * not posted again.
	 */
	public class NotificationHelper {

		private RemoteViews contentView;

		private Notification mNotification;

		private NotificationManager mNotificationManager;

		private int NOTIFICATION_ID = Constants.RESTORE_START_ID;

		private Context mContext;

		private String globalStartFile;

		private String globalEndFile;

		public int last = 0;

		public NotificationHelper(Context context) {
			mContext = context;

		}

		/**
		 * Must run before progressUpdate, totalRequestUpdate or completed, because it is the only
		 * place mNotificationManager is set.
		 */
		public void createNotification(String startFile, String EndFile) {

			globalStartFile = startFile;
			globalEndFile = EndFile;

			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

			CharSequence tickerText = "Downloading file " + startFile + " of " + EndFile;

			long when = System.currentTimeMillis();

			NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext());

			mNotification.setSmallIcon(R.drawable.notification_icon_new);
			mNotification.setContentTitle("IDriveSync");
			mNotification.setContentText(tickerText);
			mNotification.setTicker(tickerText);
			mNotification.setWhen(when);
			mNotification.setOnlyAlertOnce(true);
			mNotification.setProgress(100, 0, false);

			Intent resultIntent = new Intent(mContext, MyFilesListing.class);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

			try {
				stackBuilder.addParentStack(MyFilesListing.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setContentIntent(resultPendingIntent);

			mNotificationManager.notify(new Integer(Constants.RESTORE_START_ID).intValue(), mNotification.build());

		}

		public void progressUpdate(long downloaded, long contentLength) {

			CharSequence tickerText = "Downloading file " + globalStartFile + " of " + globalEndFile;

			long when = System.currentTimeMillis();

			// The progress text does not use the formatted sizes computed here and below.
			if (downloaded > contentLength) {
				calculateTransfer(contentLength);
			} else {
				calculateTransfer(downloaded);
			}

			String total = calculateTransfer(contentLength);

			// Integer division floors before Math.round: 3,000 of 8,000 bytes gives 300000 / 8000
			// = 37 percent.
			int percentageComplete = Math.round(100L * downloaded / contentLength);

			NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext());

			// A notification is posted only when the whole percentage changes, so a file yields at
			// most about 101 updates. last carries over to the next file, so a new file starting
			// at 0 after one ending at 100 posts at once.
			if (percentageComplete != last) {
				last = percentageComplete;
				mNotification.setSmallIcon(R.drawable.notification_icon_new);
				mNotification.setContentTitle("IDriveSync");
				mNotification.setContentText(tickerText);
				mNotification.setProgress(100, percentageComplete, false);

				Intent resultIntent = new Intent(mContext, MyFilesListing.class);

				TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

				try {
					stackBuilder.addParentStack(MyFilesListing.class);
				} catch (Exception e) {
					e.printStackTrace();
				}

				stackBuilder.addNextIntent(resultIntent);

				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification.setContentIntent(resultPendingIntent);
				
				mNotificationManager.notify(new Integer(Constants.RESTORE_START_ID).intValue(), mNotification.build());

			}

		}

		/* Formats a byte count as B, KB or MB */
		private String calculateTransfer(Long total) {
			String strSize = "";

			if (total > 1048575) {
				Float fltValue = ((float) total / 1048575);
				strSize = roundFloat(fltValue) + "MB";
			} else if (total > 1023) {
				Float fltValue = ((float) total / 1024);
				strSize = roundFloat(fltValue) + "KB";
			} else {
				Float fltValue = (float) total;
				strSize = roundFloat(fltValue) + "B";
			}

			return strSize;

		}

		/**
		 * Rounds to one decimal by shifting: 1.46 becomes 14.6, rounds to 15, and returns 1.5.
		 */
		public Float roundFloat(Float value) {
			int decimalPlaces = 1;
			float decimalShift = (float) Math.pow(10, decimalPlaces);
			value = value * decimalShift;
			float shiftedRoundedValue = (float) Math.round(value);
			float unshiftedNonRoundedValue = shiftedRoundedValue / decimalShift;

			return unshiftedNonRoundedValue;
		}

		/**
		 * Replaces the text with the new counts and no progress bar; progressUpdate later reuses
		 * the stored counts in its own text.
		 */
		public void totalRequestUpdate(String comleted, String totalrequest) {

			globalStartFile = comleted;
			globalEndFile = totalrequest;

			NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext());

			mNotification.setSmallIcon(R.drawable.notification_icon_new);
			mNotification.setContentTitle("IDriveSync");
			mNotification.setContentText("Downloading file " + comleted + " of " + totalrequest);

			Intent resultIntent = new Intent(mContext, MyFilesListing.class);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

			try {
				stackBuilder.addParentStack(MyFilesListing.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			stackBuilder.addNextIntent(resultIntent);

			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setContentIntent(resultPendingIntent);

			mNotificationManager.notify(new Integer(Constants.RESTORE_START_ID).intValue(), mNotification.build());

		}

		/**
		 * Removes the progress notification; the summary posted by showNotification uses a
		 * different id and stays.
		 */
		public void completed() {
			
			mNotificationManager.cancel(NOTIFICATION_ID);

		}

	}

}
