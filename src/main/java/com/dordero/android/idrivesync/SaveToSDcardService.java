/*
 * Downloads files named in start intents from the account's server to external storage, one
 * request at a time on a background handler thread, and shows the progress in a status-bar
 * notification. onStart queues each intent as a message for ServiceHandler, which calls
 * onHandleIntent and then stopSelf with that start id. For a restore request, onHandleIntent holds
 * wake and Wi-Fi locks, starts a DownloadTask and waits for it; the task calls getFileFromServer,
 * which posts the stored credentials, picks a target folder and file name, and streams the
 * response into the file while updating NotificationHelper. The counters, the notification helper,
 * strRestoreStatus and entity are fields shared across these steps. When the handled count reaches
 * the latest start id, the locks are released and a summary notification replaces the progress
 * one.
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

public class SaveToSDcardService extends Service {

	/**
	 * The first four fields are filled from indexes 0 to 3 of the file details in onHandleIntent.
	 */
	private String selectedImagePath="";
	private String selectedImageName="";
	private String selectedDrivePath,selectedDriveName;
	/**
	 * Supplies the random numbers appended to file names when the target name is already taken.
	 */
	Random randomGenerator = new Random();
	Messenger messenger;
	private XMLParser parser=null;
	private SharedPreferences settings = null;

	/**
	 * Latest start id as text, used as the total number of requests expected; onHandleIntent
	 * compares it with restoreRequestRunning to detect the last queued request.
	 */
	private String strTotalRequest="";
	/**
	 * Number of restore requests handled so far, counted before each download starts.
	 */
	private int restoreRequestRunning=0;

	private ParcelList pList=null;
	private ArrayList<Object> fileList = null;
	private String operationType;
	/**
	 * Number of downloads that returned SUCCESS, shown in the final summary.
	 */
	private int nDownloadCount=0;

	private NotificationHelper mNotificationHelper = null;

	private String strResult = "";
	private DownloadTask downloadTask;
	/**
	 * Response length as reported by the entity, used only for the progress percentage.
	 */
	private long contentLength;
	private String checkMedia;
	private MediaScannerWrapper mediaScannerWrapper;

	PowerManager _powerManagement = null;
	PowerManager.WakeLock _wakeLock = null; WifiManager.WifiLock _wifiLock =
	null;
	/**
	 * Folder under the external storage root that holds the Photos, Videos and Documents
	 * subfolders.
	 */
	private static final String ROOT = "/IDriveSync";
	/**
	 * Value of the RESTORE_STATUS response header, set by OpenHttpConnectionForAccount; when it is
	 * ERROR, getFileFromServer reads the body as an error document instead of file data.
	 */
	private String strRestoreStatus;
	/**
	 * Entity of the last response, kept so getFileFromServer can read its content length after the
	 * stream is opened.
	 */
	private HttpEntity entity;
	private String mName;
	private volatile ServiceHandler mServiceHandler;
	private volatile Looper mServiceLooper;
	HandlerThread thread = null;
	/**
	 * Set in onDestroy; once true, queued requests skip the download and no completion
	 * notification is posted.
	 */
	boolean canceled = false;
	private String encValue = "";
	private String encType = "";

	public SaveToSDcardService()
	{
	}

	/**
	 * mName is used only in the worker thread's name; with the no-argument constructor it stays
	 * null.
	 */
	public SaveToSDcardService(String name)
	{
		mName=name;
	}

	/**
	 * Runs each queued intent on the worker looper in arrival order; stopSelf with the message's
	 * start id stops the service only if no newer start has arrived since.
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
	public void onCreate()
	{
		super.onCreate();
		try
		{
			// Loads the AsyncTask class here on the main thread, before the worker thread creates
			// a DownloadTask.
			Class.forName("android.os.AsyncTask");
		}
		catch (ClassNotFoundException e)
		{
	          e.printStackTrace();
	    }
		thread = new HandlerThread("IntentService[" + mName + "]");
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		// Counters start from zero for each new service instance.
		strTotalRequest = "";
		restoreRequestRunning = 0;

		canceled = false;
	}

	@Override
	public void onStart(Intent intent, int startid)
	{
		// Each start is queued rather than handled here, so a long download never blocks the main
		// thread.
		super.onStart(intent, startid);
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startid;
		// The total grows as new starts arrive while a download runs; with one file saving and two
		// more queued, the text becomes "Saving file 1 of 3".
		strTotalRequest = Integer.toString(startid);

		if (mNotificationHelper != null)
		{
			mNotificationHelper.totalRequestUpdate(Integer.toString(restoreRequestRunning), strTotalRequest);
		}

		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy()
	{
		// The flag and the task cancellation together end the wait loop in getFileFromServerTask
		// and keep later queued requests from downloading.
		canceled = true;
		if (downloadTask!=null)
		{
			downloadTask.cancel(true);
		}

		System.out.println("destroy called....");
		stopSelf();

		if (mNotificationHelper != null)
		{
			mNotificationHelper.completed();
			mNotificationHelper = null;
		}

		_keepOnStop();
		// Quitting the looper lets the worker thread end after the message it is handling.
		mServiceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public boolean stopService(Intent name) {
		System.out.println("stop service called");
		return super.stopService(name);
	}

	/**
	 * Expects a "filelist" parcel whose first entry is a String array with path, name, drive path,
	 * drive name, version, host id and operation type at indexes 0 to 6; only that first entry is
	 * read, and only restore requests download anything.
	 */
	public void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		// Keeps the CPU and Wi-Fi awake during the transfer. The locks are released after the
		// last queued request, or when the service is destroyed.
		_keepOnStart();
		pList = null;
		fileList = null;
		Bundle extras = intent.getExtras();
		fileList = new ArrayList<Object>();
		pList = (ParcelList) extras.getParcelable("filelist");
		fileList = pList.getList();
		String[] strFileDetails = (String[]) fileList.get(0);
		selectedImagePath = strFileDetails[0];
		selectedImageName = strFileDetails[1];
		selectedDrivePath = strFileDetails[2];
		selectedDriveName = strFileDetails[3];
		String strFileVersion = strFileDetails[4];
		String strHostID = strFileDetails[5];
		operationType = strFileDetails[6];
		System.out.println("path::::"+selectedDrivePath);
		System.out.println("Filename::::"+selectedDriveName);
		if(operationType.equalsIgnoreCase("restore"))
		{
			try
			{
				restoreRequestRunning++;
				if(!canceled)
				{
					if(mNotificationHelper == null)
					{
						Thread.sleep(1000);
						mNotificationHelper = new NotificationHelper(getApplicationContext());
						mNotificationHelper.createNotification(Integer.toString(restoreRequestRunning),strTotalRequest);
					}
					else
					{
						mNotificationHelper.totalRequestUpdate(Integer.toString(restoreRequestRunning),strTotalRequest);
					}
					// Blocks the worker thread until the download task has finished or been
					// canceled.
					strResult = getFileFromServerTask(selectedImageName,selectedImagePath);
					if(strResult.equalsIgnoreCase("SUCCESS"))
						nDownloadCount++;
				}


			}
			catch(Exception ex)
			{
				System.out.println("Error while uploading:::" + ex);
			}
			finally
			{
				// Runs even after an error, so the last request always reaches this check; with
				// three starts queued, strTotalRequest is "3" and the third request releases the
				// locks and posts "Saved 2 of 3 files" if one download failed.
				if(restoreRequestRunning==Integer.parseInt(strTotalRequest))
				{
					_keepOnStop();
					if(!canceled)
					{
						mNotificationHelper.completed();
						mNotificationHelper = null;
						showNotification();
					}
				}
			}
		}
	}


	/**
	 * Downloads only when the storage state is "mounted"; the task gets the name, the path,
	 * version "1", an empty key and host id "0", and its result is either SUCCESS or a message for
	 * the user.
	 */
	private String getFileFromServerTask(String imagename, String imagepath) {
		checkMedia = checkExternalMedia();
		String result;
		if (checkMedia.equals("mounted")) {
				downloadTask = new DownloadTask(this);
				downloadTask.execute(new String[] { imagename, imagepath, "1" ,"","0"});
			// wait until the download task has finished
			while(!downloadTask.completed && !downloadTask.isCancelled())
			{
			}
			result = downloadTask.getResult();
		} else {
			result = "Unable to access your data as your device has no SD card or your phone is connected to the computer.";
		}
		return result;
	}

	/**
	 * The locks are created once and are not reference counted, so acquiring them for each request
	 * is undone by a single release in _keepOnStop.
	 */
	private void _keepOnStart()
	{
		if(_powerManagement==null)
			_powerManagement = (PowerManager)getSystemService(Context.POWER_SERVICE);
		if(_wakeLock==null)
		{
			_wakeLock = _powerManagement.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "0 Backup power lock");
			_wakeLock.setReferenceCounted(false);
		}
		_wakeLock.acquire();

		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			if (_wifiLock == null) {
				_wifiLock = wifi.createWifiLock("0 Backup wifi lock");
				_wifiLock.setReferenceCounted(false);
			}
			_wifiLock.acquire();
		}

	}

	/**
	 * Releases only locks that are held, so the call from onHandleIntent followed by the one from
	 * onDestroy does nothing the second time.
	 */
	private void _keepOnStop()
	{
		if((_wifiLock!=null)&&(_wifiLock.isHeld()))
			_wifiLock.release();

		if((_wakeLock!=null)&&(_wakeLock.isHeld()))
			_wakeLock.release();
	}
	/**
	 * Posts the summary under SDCARD_COMPLETE_ID, separate from the progress notification's id, so
	 * it remains after the progress one is canceled; tapping it opens MyFilesListing with its
	 * parent back stack and dismisses it.
	 */
	private void showNotification()
	{
		final int NOTIFICATION_ID = new Integer(Constants.SDCARD_COMPLETE_ID);
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getApplication().getSystemService(ns);
		CharSequence message = "Saved " + (nDownloadCount) + " of " + strTotalRequest + " files";
		CharSequence tickerText = "Saved " + (nDownloadCount) + " of " + strTotalRequest + " files";
		long when = System.currentTimeMillis();
		NotificationCompat.Builder mNotification;
		mNotification = new NotificationCompat.Builder(getApplicationContext());
		mNotification.setSmallIcon(R.drawable.notification_icon_new);
		mNotification.setContentTitle("IDriveSync");
		mNotification.setContentText(message);
		mNotification.setTicker(tickerText);
		mNotification.setWhen(when);
		mNotification.setOnlyAlertOnce(true);
		mNotification.setAutoCancel(true);
		Intent resultIntent = new Intent(getApplicationContext(),MyFilesListing.class);
		// to create intent with traversed backstack ..
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
		// Add the intent, which inflates the back stack
		try
		{
			// If the parent stack cannot be built, the error is printed and the listing screen is
			// still added alone.
			stackBuilder.addParentStack(MyFilesListing.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setContentIntent(resultPendingIntent);
		mNotificationManager.notify(new Integer(NOTIFICATION_ID), mNotification.build());
	}

	Class<?> getClassForIntent()
	{
		return NotificationClickReceiver.class;

	}

	/**
	 * AsyncTask to download a file from the server
	 */
	private class DownloadTask extends AsyncTask<String, Void, Void> {
		// Before the code of the heavy task
		protected void onPreExecute() {
		}

		/**
		 * Volatile because onPostExecute sets it while the worker thread reads it in the wait
		 * loop.
		 */
		private volatile boolean completed = false;
		private SaveToSDcardService activity;

		/**
		 * Holds the task's own result, separate from the service's field of the same name.
		 */
		private String strResult = "";

		/**
		 * Returns the result of the download
		 */
		public String getResult() {
			return strResult;
		}

		// The code to be executed in a background thread.
		protected Void doInBackground(String... params) {
			// Runs the whole download on the task's background thread and keeps the returned
			// message for getResult.
			strResult = getFileFromServer(
					params[0], params[1], params[2],params[3],params[4]);
			return null;
		} /* End of doInBackground */


		@Override
		protected void onPostExecute(Void result) {
			// Marked complete before notifying, so the waiting worker thread can return while the
			// result is handled.
			completed = true;
			notifyActivityTaskCompleted();
		}

		private DownloadTask(SaveToSDcardService sampleBackupService) {
			this.activity = sampleBackupService;
		}

		/**
		 * If the task finished before the service was attached, the completion is reported at
		 * once.
		 */
		private void setActivity(SaveToSDcardService sampleBackupService) {
			this.activity = sampleBackupService;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onDownloadTaskCompleted();
			}
		}
	}

	/**
	 * Called from onPostExecute; failed sign-in and canceled-account messages clear all stored
	 * data through Utility.deleteAlldata and ask the user to sign in again, a maintenance message
	 * is matched anywhere in the text, and SUCCESS or any other message shows nothing.
	 */
	private void onDownloadTaskCompleted() {
		String result = downloadTask.getResult();

		if (result.equalsIgnoreCase("SUCCESS")) {

		} else if (result.equalsIgnoreCase("invalid username or password")
				|| result.equalsIgnoreCase("INVALID PASSWORD")) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(
					 getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();
		} else if (result
				.equalsIgnoreCase("you are trying to access a canceled account.")) {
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

	/* Returns the state of the external storage */
	private String checkExternalMedia() {
		// Returns the storage state text that getFileFromServerTask compares with "mounted".
		return Environment.getExternalStorageState();
	}

	/**
	 * download a file from the server
	 */
	private String getFileFromServer(String strFileName,
			String strFilePath, String strFileVersion,String strEncPass,String strHostID) {
		InputStream in = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		String strResult = null;
		File root;
		File dir = null;
		String	downloadFileName;
		String strEncPassword = null;

		// A null key stays null here; OpenHttpConnectionForAccount turns it into an empty string.
		if(strEncPass!=null)
		{
			strEncPassword = strEncPass;
		}

			root = Environment.getExternalStorageDirectory();
			System.out.println("root external:::" + root);
			// Removes the slash and the file name from the end of the path; "/docs/a.txt" with
			// name "a.txt" gives "/docs", and "/a.txt" gives an empty string that becomes "/".
			String parentPath = strFilePath.substring(0,strFilePath.lastIndexOf(strFileName)-1);
			if(parentPath.equalsIgnoreCase(""))
				parentPath="/";
			String thumb=null;
			HashMap<String, String> map = null;

			// Cached file details are tried first and then search results; their "hasthumbnail"
			// value decides whether the file is treated as a photo or video.
			map = Utility.getFileDetails(strFileName, parentPath, getApplicationContext());
			if(map==null)
			{
				map = Utility.getFileDetailsFromSearch(strFileName, parentPath, getApplicationContext());
			}
			if(map!=null)
			{
				thumb = map.get("hasthumbnail");
			}

			// Without stored details, the extension checks in Utility decide instead.
			if(thumb==null)
			{
				if(Utility.willThumbFormForPhoto(strFileName)||Utility.willThumbFormForVideo(strFileName))
					thumb="y";
				else
					thumb="n";
			}

			// Photos and videos go to Photos or Videos with the base name "Photo" or "Video";
			// other files go to Documents and keep their name without the extension, so
			// "report.pdf" becomes "report".
			if(thumb.equalsIgnoreCase("y"))
			{
				if(Utility.willThumbFormForVideo(strFileName))
				{
					dir = new File(root.getAbsolutePath() + ROOT + "/" + "Videos");
					downloadFileName = "Video";
				}
				else
				{
					dir = new File(root.getAbsolutePath() + ROOT + "/" + "Photos");
					downloadFileName = "Photo";
				}

			}
			else
			{
				dir = new File(root.getAbsolutePath() + ROOT + "/" + "Documents");
				int index = strFileName.lastIndexOf(".");
				if(index != -1)
					downloadFileName = strFileName.substring(0,index);
				else
					downloadFileName = strFileName;
			}

			if (!dir.exists())
				dir.mkdirs(); // create folder if not present

			// HTTP POST call to server

			 String strEvsServerName = "";
			 // Credentials and server name come from the private preferences file and are empty
			 // when absent.
			 SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile",MODE_PRIVATE);
			 String strUsername = "";
			 String strPassword = "";

			 strUsername = settings.getString("username", strUsername);
			 strPassword = settings.getString("password", strPassword);
			 strEvsServerName = settings.getString("servername", strEvsServerName);

			 String strURL = "https://"+strEvsServerName+"/evs/downloadFile";
			// sending the request to the server. Errors while opening the
			// connection or the file are turned into a message for the user.
			try {
				in = OpenHttpConnectionForAccount(strURL,strUsername, strPassword, strFileName,
						strFilePath,"",strEncPassword,strHostID);
				bis = new BufferedInputStream(in);

				// Any status other than ERROR, including an empty one, is treated as file data.
				if(!(strRestoreStatus.equalsIgnoreCase("ERROR"))){

					String strDeleteFile;
					try{
						// The text after the last dot; with no dot the whole name comes back
						// unchanged and "jpg" is used, so "IMG_1" is saved with a .jpg extension.
						String ext=strFileName.substring(strFileName.lastIndexOf(".") + 1);
						if(ext.equals(strFileName))
						{
							ext="jpg";
						}

						// Media files always get a random number, which may be negative, and it is
						// redrawn until the name is unused; documents first try their plain name
						// and then add a number from 0 to 999.
						if(thumb.equalsIgnoreCase("y"))
						{
							strDeleteFile = dir + "/" + downloadFileName+ randomGenerator.nextInt() + "." + ext;
							File deleteFile = new File(strDeleteFile);
							while (deleteFile.exists()) {
								strDeleteFile = dir + "/" + downloadFileName+ randomGenerator.nextInt() + "."+ ext;
								deleteFile = new File(strDeleteFile);
							}
						}
						else
						{
							strDeleteFile = dir + "/"  + downloadFileName+ "." + ext;
							File deleteFile = new File(strDeleteFile);
							while (deleteFile.exists()) {
								strDeleteFile = dir + "/"+ downloadFileName+ randomGenerator.nextInt(1000) + "."+ ext;
								deleteFile = new File(strDeleteFile);
							}
						}
						fos = new FileOutputStream(strDeleteFile);
					}
					catch(Exception ex)
					{
						String ext=strFileName.substring(strFileName.lastIndexOf(".") + 1);
						String designatedName="sdsdsdf."+ext;
						strDeleteFile = dir + "/"
								+ designatedName;
						fos = new FileOutputStream(strDeleteFile);
					}

					// return the value in the input stream and write it in
					// the opened blank file in SD card
					long leng = 0L;

					contentLength = entity.getContentLength();
					byte[] buffer = new byte[8192];
					int len1 = 0;
					// Each 8192-byte chunk is written and then reported to the progress
					// notification.
					while ((len1 = bis.read(buffer)) > 0) {
						leng += len1;
						fos.write(buffer, 0, len1);
						if(mNotificationHelper != null)
						{
							mNotificationHelper.progressUpdate(leng, contentLength);
						}

					}

					// A response with no bytes leaves no empty file behind and counts as a failed
					// download.
					if(leng==0)
					{
						File deletFileWhereThereIsNoData = new File(strDeleteFile);
						deletFileWhereThereIsNoData.delete();
						strResult = "Unable to download the file"; 
					}
					else
					{
						strResult = "SUCCESS";

						// Saved photos and videos are passed to MediaScannerWrapper and scanned.
						if(thumb.equalsIgnoreCase("y"))
						{
							if(downloadFileName.equalsIgnoreCase("Video"))
							{
								mediaScannerWrapper = new MediaScannerWrapper(getApplicationContext(), strDeleteFile,null);
							}
							else
							{
								mediaScannerWrapper = new MediaScannerWrapper(getApplicationContext(), strDeleteFile,null);
							}
							mediaScannerWrapper.scan();
						}
					}
				}
				else{

					// The whole error body is read into memory and decoded as UTF-8; a blank body
					// gives "Server not responding", otherwise XMLParser extracts the message to
					// show.
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int len = 0;

					while ((len = in.read(buffer)) >= 0) {

						bout.write(buffer, 0, len);
					}

					byte[] data = bout.toByteArray();
					String strStatus = new String(data, "UTF-8");

					if(strStatus.trim().equals("")){
						strResult = "Server not responding"; 
					}else{
						parser = new XMLParser(8);
						parser.parseDocument(strStatus);
						strResult = parser.getErrorMessage();
					}
				}

			} catch (MalformedURLException mux) {
				// FileNotFoundException, which FileOutputStream throws when the file cannot be
				// created, gives "Unable to download the file"; every other exception, including
				// the IOException from OpenHttpConnectionForAccount, gives "No internet
				// Connection".
				strResult = "No internet Connection"; 
			} catch (ProtocolException px) {
				strResult = "No internet Connection"; 
			} catch (FileNotFoundException fx) {
				strResult = "Unable to download the file"; 
			} catch (Exception e) {
				strResult = "No internet Connection"; 

			} finally {
				// release all resources
				if (bis != null)
					try {
						bis.close();
						fos.close();
						in.close();
					} catch (Exception ex) {
					}

			}

		return strResult;
	}

	/**
	 * Posts the form fields uid, pwd, p, version and, when a key is given, pvtkey; it records the
	 * status header and the entity in fields and returns the body stream, which the caller must
	 * close. Client and I/O errors are rethrown as IOException with a connection message.
	 */
	private InputStream OpenHttpConnectionForAccount(String strURL,
			String username, String password, String strFileName,
			String strFilePath,String strFileVersion,String strEncPass,String strHostID)
	throws IOException {
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		httppost.addHeader("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");	

		try {

			if(strEncPass==null)
				strEncPass="";

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("uid", username));
				nameValuePairs.add(new BasicNameValuePair("pwd", password));
				nameValuePairs.add(new BasicNameValuePair("p", strFilePath));
				if(!(strEncPass.equals("")))
					nameValuePairs.add(new BasicNameValuePair("pvtkey", strEncPass));

				nameValuePairs.add(new BasicNameValuePair("version", strFileVersion));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				// Only the first RESTORE_STATUS header is used. If there is none, the field is
				// cleared.
				strRestoreStatus = "";
				Header[] headers = response.getHeaders("RESTORE_STATUS");

				if(headers!=null)
				{
					if (headers.length > 0) {
						strRestoreStatus = headers[0].getValue();
					}
				}

				// A header without a value would leave null here, which the caller's
				// equalsIgnoreCase call cannot handle.
				if(strRestoreStatus==null)
					strRestoreStatus="";

				entity = response.getEntity();

				return entity.getContent();

			
		} catch (ClientProtocolException cx) {
			throw new IOException("No internet Connection"); 
		} catch (IOException ex) {
			throw new IOException("No internet Connection"); 
		
		}

	}

	/**
	 * Shows one progress notification under SDCARD_START_ID; createNotification must be called
	 * first because it obtains the NotificationManager that the other methods use.
	 */
	public class NotificationHelper {
		private Context mContext;
		private NotificationManager mNotificationManager;
		private Notification mNotification;
		private RemoteViews contentView;
		private String globalStartFile;
		private String globalEndFile;
		private int NOTIFICATION_ID=Constants.SDCARD_START_ID;

		public NotificationHelper(Context context) {
			mContext = context;

		}

		/**
		 * Stores the file counters for later progress text and posts the notification with an
		 * empty progress bar out of 100.
		 */
		public void createNotification(String startFile,String EndFile) {
			// get the notification manager
			globalStartFile=startFile;
			globalEndFile=EndFile;
			String ns = Context.NOTIFICATION_SERVICE;

			mNotificationManager = (NotificationManager) mContext.getSystemService(ns);

			CharSequence message = "Saving file " + startFile + " of " + EndFile;
			// The text to show on the notification bar
			CharSequence tickerText = "Saving file " + startFile + " of " + EndFile;

			// when the notification is generated
			long when = System.currentTimeMillis();
			NotificationCompat.Builder mNotification;

			mNotification = new NotificationCompat.Builder(getApplicationContext());
			mNotification.setSmallIcon(R.drawable.notification_icon_new);
			mNotification.setContentTitle("IDriveSync");
			mNotification.setContentText(message);
			mNotification.setTicker(tickerText);
			mNotification.setWhen(when);
			mNotification.setOnlyAlertOnce(true);
			mNotification.setProgress(100, 0, false);
			Intent resultIntent = new Intent(mContext,MyFilesListing.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
			try
			{
				stackBuilder.addParentStack(MyFilesListing.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setContentIntent(resultPendingIntent);

			mNotificationManager.notify(new Integer(Constants.SDCARD_START_ID),mNotification.build());
		}

		/**
		 * Last percentage posted; a new notification is built only when the percentage changes, so
		 * a large file read in 8192-byte chunks triggers about one update per percent.
		 */
		public int last = 0;

		/**
		 * The first argument is the number of bytes written so far; 4096 of 10000 bytes gives
		 * 409600 / 10000 = 40, and the long division rounds down before Math.round.
		 */
		public void progressUpdate(long percentageComplete, long total) {
			String message = "Saving file " + globalStartFile + " of " + globalEndFile;
			// when the notification is generated
			long when = System.currentTimeMillis();
			if(percentageComplete > total)
			{
				String transferredUpload = calculateTransfer(total);
			}else{
				String transferredUpload = calculateTransfer(percentageComplete);
			}
			String transferred = calculateTransfer(total);
			long percentageCompleteUpdate = percentageComplete *100;
			int per = Math.round(percentageCompleteUpdate / total);

			NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext());
			if (per != last) {
				mNotification.setSmallIcon(R.drawable.notification_icon_new);
				mNotification.setContentTitle("IDriveSync");
				mNotification.setContentText(message);
				mNotification.setProgress(100, per, false);

				Intent resultIntent = new Intent(mContext,MyFilesListing.class);

				TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
				try
				{
					stackBuilder.addParentStack(MyFilesListing.class);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				stackBuilder.addNextIntent(resultIntent);

				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);

				mNotification.setContentIntent(resultPendingIntent);
				mNotificationManager.notify(new Integer(Constants.SDCARD_START_ID),mNotification.build());
				last = per;
			}
		}

		/**
		 * Formats a byte count with one decimal: 2048 gives "2.0KB", and 3000000 divided by
		 * 1048575 is about 2.861, giving "2.9MB".
		 */
		private String calculateTransfer(Long l){
			Float value = 0.0f;
			String str;
			if(l > 1048575L) {
				value =  ( float)l / 1048575.0f;
				value = roundFloat(value);

				str = value +"MB";

			} else if(l > 1023L) {
				value = (float)l/1024.0f;
				value = roundFloat(value);

				str = value +"KB";

			} else {
				value = (float)l;
				value = roundFloat(value);

				str =value+"B";
			}
			return str;

		}

		/**
		 * Rounds to one decimal by scaling by ten: 2.861 becomes 28.61, rounds to 29, and is
		 * divided back to 2.9.
		 */
		public Float roundFloat(Float value)
		{
			float f1 = value;
			float potens=(float) Math.pow(10, 1);
			float temp1=  f1*potens;
			Float temp2=new Float(temp1);

			int temp3=Math.round(temp2);

			f1 = temp3/potens;
			return f1;
		}

		/**
		 * Replaces the notification under the same id without a progress bar; the bar returns at
		 * the next progressUpdate whose percentage differs from last.
		 */
		public void totalRequestUpdate(String comleted, String  totalrequest)
		{
			globalStartFile=comleted;
			globalEndFile=totalrequest;
			NotificationCompat.Builder mNotification = new NotificationCompat.Builder(getApplicationContext());

			mNotification.setSmallIcon(R.drawable.notification_icon_new);
			mNotification.setContentTitle("IDriveSync");
			mNotification.setContentText("Saving file " + comleted + " of " + totalrequest);

			Intent resultIntent = new Intent(mContext,MyFilesListing.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
			try
			{
				stackBuilder.addParentStack(MyFilesListing.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent( 0, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.setContentIntent(resultPendingIntent);
			mNotificationManager.notify(new Integer(Constants.SDCARD_START_ID),mNotification.build());

		}
		/**
		 * Cancels only the progress notification; the summary from showNotification uses a
		 * different id.
		 */
		public void completed() {
			// remove the notification from the status bar
			mNotificationManager.cancel(NOTIFICATION_ID);
		}
	}
}
