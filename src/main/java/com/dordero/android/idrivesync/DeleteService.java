/*
 * Runs remote file deletions one at a time on a private worker thread. Each start intent carries a
 * parcel with file details and a list of paths. The paths are posted to the account's server, and
 * the ones the server confirms are removed from three local databases. onStart queues each intent
 * to ServiceHandler, whose onHandleIntent holds wake and Wi-Fi locks, launches DeleteTask and
 * blocks until that task's main-thread callback sets its completed flag. Credentials, the request
 * count, the confirmed paths and the last server response are fields shared by the worker thread,
 * the task's background thread and the main thread.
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.FavInfoDB;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.SearchInfoDB;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Started service whose binding returns null; it queues work like an intent queue, with its own
 * HandlerThread and a handler on its looper.
 */
public class DeleteService extends Service {

	/**
	 * Filled from entries 0, 1, 4 and 5 of the incoming details array; of these only the name is
	 * sent back in the broadcast.
	 */
	private String selectedImagePath = "", selectedImageName = "",
			selectedImageMime = "", selectedImageSize = "";

	/**
	 * Written in onCreate on the main thread and quit in onDestroy; volatile so the worker thread
	 * sees the write.
	 */
	private volatile Looper mServiceLooper;

	private String strPassword = "", strUsername = "";
	private String strResultData;
	private String strErrorMessage = "";
	private XMLParser parser = null;
	private SharedPreferences settings = null;
	/**
	 * Last parsed server response: deleteFileFolder sets it on the task thread, and
	 * deleteFileFromServer returns it to the worker.
	 */
	private String strResponse = "";
	/**
	 * Start id of the most recent onStart, kept as text and parsed in onHandleIntent. After starts
	 * with ids 1, 2 and 3 it holds "3", so only the request that raises the counter to 3
	 * broadcasts.
	 */
	private String strTotalRequest = "";
	/**
	 * Number of delete intents handled so far, compared with strTotalRequest to detect the last
	 * queued request; intents with any other operation type never increase it.
	 */
	private int uploadRequestRunning = 0;
	private String selectedDrivePath;
	private String selectedDriveName;
	private ParcelList pList = null;
	private String operationType;
	private ArrayList<Object> fileList = null;
	private int nUploadCount = 0;
	private String strResult = "";

	// Acquire a reference to the system Power Manager
	PowerManager _powerManagement = null;

	// define the lock types
	PowerManager.WakeLock _wakeLock = null;
	WifiManager.WifiLock _wifiLock = null;

	HandlerThread thread = null;
	/**
	 * Set by onDestroy and checked before contacting the server and before broadcasting.
	 */
	boolean canceled = false;

	private String strEncKey = "";

	private Hashtable<String, String> tempTableData;

	private String strServerName;

	/**
	 * Paths the server reported as deleted; deleteFileFolder fills it and onHandleIntent reads it
	 * after the task completes. It is recreated for every intent.
	 */
	private ArrayList<String> fileToDelete;

	/**
	 * When true, credentials come from the subusername, subpassword and subserveraddress
	 * preferences instead of the main account keys.
	 */
	private boolean isfromworkspace = false;

	private volatile ServiceHandler mServiceHandler;
	Messenger messenger;
	private DeleteTask deleteTask;

	// Used to name the worker thread
	private String mName;

	/**
	 * Leaves mName null, so the worker thread is named "IntentService[null]".
	 */
	public DeleteService() {

	}

	public DeleteService(String name) {
		super();

		mName = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Forces AsyncTask's class to load here on the main thread, before DeleteTask is first
			// executed from the worker thread.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Start up the thread running the service. Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.
		thread = new HandlerThread("IntentService[" + mName + "]");
		thread.start();

		// getLooper waits until the started thread has prepared its looper, so the thread must be
		// started first.
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		// Reset so a new instance starts counting requests from zero.
		strTotalRequest = "";
		uploadRequestRunning = 0;

		canceled = false;

	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);

		// Each start becomes one message, handled in arrival order on the worker thread; arg1
		// carries the start id for stopSelf.
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		// Overwritten by every start, so requests queued later raise the target that
		// onHandleIntent compares against.
		strTotalRequest = Integer.toString(startId);
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	// Custom Handler which handles the messages
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			onHandleIntent((Intent) msg.obj);
			// stopSelf(int) stops the service only if this is the latest start id, so intents
			// still queued keep it running.
			stopSelf(msg.arg1);
		}
	}

	@Override
	public void onDestroy() {

		// Cancelling the task makes it run onCancelled instead of onPostExecute, which sets
		// completed and lets a worker waiting in deleteFileFromServer continue.
		canceled = true;

		if (deleteTask != null)
			deleteTask.cancel(true);

		System.out.println("destroy called....");
		// Any exception from stopping the thread is ignored; quitting the looper ends the worker's
		// message loop.
		try {
			thread.stop();
		} catch (Exception e) {

		}
		stopSelf();

		mServiceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean stopService(Intent name) {

		System.out.println("stop service called");
		return super.stopService(name);
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * 
	 * @param intent
	 *            The value passed to {@link android.content.Context#startService(android.content.Intent)}
	 *            .
	 */
	public void onHandleIntent(Intent intent) {

		// Locks are taken per intent but released only after the last queued request, so the
		// device stays awake between requests.
		_keepOnStart();

		fileToDelete = new ArrayList<String>();
		pList = null;
		fileList = null;

		String[] strFileDetails;

		Bundle extras = intent.getExtras();

		fileList = new ArrayList<Object>();
		// The parcel's list must hold a String[] of at least seven details at index 0 and the
		// String[] of paths to delete at index 1; any other layout throws here or just below.
		pList = (ParcelList) extras.getParcelable("filelist");

		isfromworkspace = extras.getBoolean("isfromworkspace");

		fileList = pList.getList();

		strFileDetails = (String[]) fileList.get(0);

		String[] imageNameList = (String[]) fileList.get(1);

		selectedImagePath = strFileDetails[0];
		selectedImageName = strFileDetails[1];
		selectedDrivePath = strFileDetails[2];
		selectedDriveName = strFileDetails[3];
		selectedImageMime = strFileDetails[4];
		selectedImageSize = strFileDetails[5];
		// Index 6 selects the operation, and only "delete" (any letter case) is acted on.
		operationType = strFileDetails[6];

		System.out.println("path::::" + selectedDrivePath);
		System.out.println("Filename::::" + selectedDriveName);

		if (operationType.equalsIgnoreCase("delete")) {

			try {

				// Counted before the cancel check, so a cancelled request still counts toward
				// strTotalRequest.
				uploadRequestRunning++;
				if (!canceled) {

					// Blocks this worker until DeleteTask and its main-thread callback have both
					// finished.
					strResult = deleteFileFromServer(imageNameList);

					if (strResult.equalsIgnoreCase("SUCCESS")) {
						new SendNotificationTask(getApplicationContext())
								.execute(new String[] { "1004", "", "1" });

						nUploadCount++;

						int i = 0;

						while (true) {

							// Each confirmed path is split at its last slash. "/Photos/a.jpg"
							// gives folder "/Photos" and name "a.jpg", while "/a.jpg" gives an
							// empty folder, replaced by "/". A path with no slash makes the second
							// substring throw, and the catch skips that entry.
							if (i < fileToDelete.size()) {
								String filepath = "";
								String filename = "";
								try {

									filepath = fileToDelete.get(i);
									filename = filepath.substring(filepath
											.lastIndexOf("/") + 1);
									filepath = filepath.substring(0,
											filepath.lastIndexOf("/"));

									if (filepath.equalsIgnoreCase(""))
										filepath = "/";

									// Each helper catches its own errors, so a failure in one
									// database does not stop removal from the other two.
									deleteFileDataForDelete(filepath, filename);
									deleteFileDataForSearch(filepath, filename);
									deleteFileDataForFav(filepath, filename);
								}

								catch (Exception e) {

								}
							} else {
								break;
							}

							i++;
						}
					}
				}

			}

			catch (Exception e) {

				System.out.println("Error while Deleting:::" + e);

			}

			finally {

				// Only the request whose count equals the latest start id releases the locks and
				// broadcasts. After starts 1 and 2, the first request to finish sees 1 against 2
				// and does neither.
				if (uploadRequestRunning == Integer.parseInt(strTotalRequest)) {

					_keepOnStop();

					if (!canceled) {
						// The "uploadfilesize" extra carries the literal "delete", and "filenames"
						// lists only this last request's confirmed paths.
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.dordero.idrivesync.intent.action.DELETE_PROCESSED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						broadcastIntent.putExtra("uploadresult", strResult);

						broadcastIntent.putExtra("uploadfilepath",
								selectedDrivePath);
						broadcastIntent.putExtra("uploadfilename",
								selectedImageName);
						broadcastIntent.putExtra("uploadfilesize", "delete");

						broadcastIntent.putStringArrayListExtra("filenames",
								fileToDelete);
						sendBroadcast(broadcastIntent);
					}

				}
			}
		}
	}

	/**
	 * Removes the favourites entry for this folder and name; errors are printed, not thrown.
	 */
	private void deleteFileDataForFav(String filepath, String filename) {

		// Each helper opens its own connection and closes it in finally, even when open or delete
		// fails.
		FavInfoDB searchInfo = new FavInfoDB(getApplicationContext());

		try {
			searchInfo.open();

			searchInfo.deleteFileTableData(filepath, filename);

		} catch (Exception ex) {
			System.out.println("error sqllite db:::" + ex);
		} finally {
			searchInfo.close();
		}
	}

	/**
	 * Removes the stored file-listing entry for this folder and name, with the same open/close
	 * pattern.
	 */
	private void deleteFileDataForDelete(String strCommonPath,
			String selectedFile) {

		FileInfoDB fileinfo = new FileInfoDB(getApplicationContext());

		try {
			fileinfo.open();

			fileinfo.deleteFileTableData(strCommonPath, selectedFile);

		} catch (Exception ex) {
			System.out.println("error sqllite db:::" + ex);
		} finally {
			fileinfo.close();
		}

	}

	/**
	 * Removes the search-index entry for this folder and name, with the same open/close pattern.
	 */
	private void deleteFileDataForSearch(String strReferenceFolder,
			String delFileName) {
		SearchInfoDB searchInfo = new SearchInfoDB(getApplicationContext());

		try {
			searchInfo.open();

			searchInfo.deleteFileTableData(strReferenceFolder, delFileName);

		} catch (Exception ex) {
			System.out.println("error sqllite db:::" + ex);
		} finally {
			searchInfo.close();
		}
	}

	/**
	 * Loads credentials and the private key, runs DeleteTask, and spins until its completed flag
	 * turns true. The value returned is the strResponse field that deleteFileFolder set.
	 */
	private String deleteFileFromServer(String[] newfilename) {
		strErrorMessage = "";

		SharedPreferences settings = getSharedPreferences(
				"IDriveSyncPrefFile", 0);
		// A stored encrypted key is decrypted through Utility, and a null result becomes empty so
		// later equals checks and the pvtkey test work.
		strEncKey = settings.getString("encpassword", strEncKey);

		if (isfromworkspace) {
			strUsername = settings.getString("subusername", "");
			strPassword = settings.getString("subpassword", "");
			strServerName = settings.getString("subserveraddress", "");
		} else {
			strUsername = settings.getString("username", "");
			strPassword = settings.getString("password", "");
			strServerName = settings.getString("servername", "");
		}

		if (strEncKey != null && !strEncKey.equals("")) {
			strEncKey = Utility.getDecryptedPvtKey(getApplicationContext(),
					strEncKey);
		}
		if (strEncKey == null) {
			strEncKey = "";
		}

		strEncStatus = settings.getString("encstatus", strEncStatus);

		deleteTask = null;
		deleteTask = new DeleteTask();
		deleteTask.execute(newfilename);

		// Wait until the task reports completion
		while (!deleteTask.completed) {

		}

		// deleteTask is cleared only after the loop, because onTaskDeleteCompleted still reads
		// deleteTask until it sets completed.
		try {
			deleteTask = null;
			System.gc();

		} catch (Exception e) {

		}

		return strResponse;

	}

	/**
	 * Creates the partial wake lock and Wi-Fi lock once and acquires each only when not already
	 * held. Both are reference-counted by default, so repeated intents would otherwise stack
	 * acquisitions that a single release in _keepOnStop would not undo.
	 */
	private void _keepOnStart() {

		if (_powerManagement == null)
			_powerManagement = ((PowerManager) getSystemService(Context.POWER_SERVICE));

		if (_wakeLock == null)
			_wakeLock = _powerManagement.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.ON_AFTER_RELEASE,
					"0 Backup power lock");

		if (!_wakeLock.isHeld())
			_wakeLock.acquire();

		// If the Wi-Fi service is unavailable, only the wake lock is held.
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		if (wm != null) {

			if (_wifiLock == null)
				_wifiLock = wm.createWifiLock("0 Backup wifi lock");

			if (!_wifiLock.isHeld())
				_wifiLock.acquire();
		}

	}

	/**
	 * Releases whichever locks are held and does nothing for a lock never created or already
	 * released.
	 */
	private void _keepOnStop() {

		if (_wifiLock != null && _wifiLock.isHeld())
			_wifiLock.release();

		if (_wakeLock != null && _wakeLock.isHeld())
			_wakeLock.release();

	}

	/**
	 * Posts text such as "Deleted 2 of 3" from nUploadCount and strTotalRequest under a fixed id,
	 * so each call replaces the last; tapping it opens Signin.
	 */
	private void showNotification() {

		NotificationManager nm = (NotificationManager) getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification mNotification;

		CharSequence from = "IDrive Online";
		CharSequence message = "Deleted " + nUploadCount + " of "
				+ strTotalRequest;
		int icon = R.drawable.facebook_icon;
		CharSequence tickerText = "Deleted " + nUploadCount + " of "
				+ strTotalRequest;
		long when = System.currentTimeMillis();

		Intent notificationIntent = new Intent(getApplicationContext(),
				Signin.class);

		PendingIntent contentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, notificationIntent, 0);
		mNotification = new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(icon).setTicker(tickerText).setWhen(when).setAutoCancel(true)
				.setContentTitle(from).setContentText(message)
				.setContentIntent(contentIntent).getNotification();

		nm.notify(123455436, mNotification);

	}

	private String strEncStatus;

	/**
	 * Runs the HTTP delete off the worker thread and reports on the main thread; the worker waits
	 * on completed rather than on the task's return value.
	 */
	private class DeleteTask extends AsyncTask<String[], Void, Void> {

		/**
		 * Volatile so the worker thread spinning in deleteFileFromServer sees a write made on the
		 * main thread.
		 */
		private volatile boolean completed = false;

		private String strResult = "";

		public String getResult() {
			return strResult;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String[]... params) {
			// Keeps deleteFileFolder's response text; the same text is also left in the service's
			// strResponse.
			strResult = deleteFileFolder(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void browseFolder) {
			notifyActivityTaskCompleted();
		}

		@Override
		protected void onCancelled() {
			// Once the task is cancelled onPostExecute is skipped, so this is what releases the
			// waiting worker.
			completed = true;
		}

		void notifyActivityTaskCompleted() {

			onTaskDeleteCompleted();
		}
	}

	/**
	 * Runs on the main thread after the task. Unless the result is SUCCESS, it shows a toast
	 * chosen by strErrorMessage, and for credential or cancelled-account errors it also clears
	 * stored data through Utility.deleteAlldata.
	 */
	public void onTaskDeleteCompleted() {

		strResultData = deleteTask.getResult();

		if (strResultData.equalsIgnoreCase("SUCCESS")) {

		} else {
			// Empty when the server's response was something other than SUCCESS, FAIL or ERROR,
			// since only those failures and exceptions set a message.
			if (strErrorMessage.equals("")) {

				Toast.makeText(getApplicationContext(),

				"Unable to delete the file", Toast.LENGTH_SHORT).show();
			} else if (strErrorMessage
					.equalsIgnoreCase("invalid username or password")
					|| strErrorMessage.equalsIgnoreCase("invalid password")) {

				Utility.deleteAlldata(getApplicationContext());

				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();

			} else if (strErrorMessage
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());

				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			}

			else if (strErrorMessage
					.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {

				// This branch matches the maintenance text by case-sensitive indexOf, unlike the
				// case-insensitive comparisons above.
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else {

				Toast.makeText(getApplicationContext(), strErrorMessage,
						Toast.LENGTH_SHORT).show();
			}
		}

		// Set last: the worker clears deleteTask as soon as it sees this flag, so reading the
		// result first keeps deleteTask non-null here.
		deleteTask.completed = true;

	}

	/**
	 * Posts the paths and reads the whole reply as UTF-8 before parsing it. An empty reply sets
	 * "Server not responding" and returns an empty strResponse. Any exception sets
	 * "No internet Connection".
	 */
	private String deleteFileFolder(String[] delPath) {

		String strStatus = null;
		InputStream in = null;
		ByteArrayOutputStream bout = null;

		strErrorMessage = "";
		// Cleared so a request that fails before parsing returns an empty response.
		strResponse = "";

		SharedPreferences settings = getSharedPreferences(
				"IDriveSyncPrefFile", 0);
		strEncKey = settings.getString("encpassword", strEncKey);

		if (strEncKey != null && !strEncKey.equals("")) {
			strEncKey = Utility.getDecryptedPvtKey(getApplicationContext(),
					strEncKey);
		}
		if (strEncKey == null) {
			strEncKey = "";
		}

		if (isfromworkspace) {
			strUsername = settings.getString("subusername", "");
			strPassword = settings.getString("subpassword", "");
			strServerName = settings.getString("subserveraddress", "");
		} else {
			strUsername = settings.getString("username", "");
			strPassword = settings.getString("password", "");
			strServerName = settings.getString("servername", "");
		}

		// The configured server name is used as the host of an HTTPS request to /evs/deleteFile.
		String strURL = "https://" + strServerName + "/evs/deleteFile";

		try {

			in = OpenHttpConnectionForDeleteFile(strURL, strUsername,
					strPassword, delPath, strEncKey);
			bout = new ByteArrayOutputStream();

			// Reads the whole body in 8 KB chunks until read returns -1.
			byte[] buffer = new byte[8192]; // Adjust if you want
			int bytesRead;

			try {
				while ((bytesRead = in.read(buffer)) >= 0) {
					bout.write(buffer, 0, bytesRead);
				}

				byte[] data = bout.toByteArray();
				strStatus = new String(data, "UTF-8");

				if (strStatus.trim().equals("")) {
					strErrorMessage = "Server not responding";
					return strResponse;
				}
				parser = new XMLParser(8);

				parser.parseDocument(strStatus);

				strResponse = parser.getResponse();

				// FAIL or ERROR takes the parser's error message; any other response, SUCCESS
				// included, is scanned for per-path results.
				if (strResponse.equalsIgnoreCase("FAIL")
						|| strResponse.equalsIgnoreCase("ERROR")) {
					strErrorMessage = parser.getErrorMessage();
				} else {

					ArrayList<Object> listTotalData = new ArrayList<Object>();

					listTotalData = parser.getTotalList();

					// Entry 0 carries the overall message and ends the scan unless it is SUCCESS.
					// Each later entry is one path with its own result, and only successful paths
					// are kept. A missing key yields null and throws, which the catch reports as
					// "No internet Connection".
					for (int x = 0; x < listTotalData.size(); x++) {

						tempTableData = (Hashtable<String, String>) listTotalData
								.get(x);

						if (x == 0) {
							String mesg = tempTableData.get("message");
							if (!mesg.equalsIgnoreCase("SUCCESS"))
								break;
						} else {
							String result = tempTableData.get("result");

							if (result.equalsIgnoreCase("SUCCESS")) {
								String path = tempTableData.get("path");

								fileToDelete.add(path);
							}
						}

					}

				}

			} catch (IOException e) {
				strErrorMessage = "No internet Connection";

			} catch (Exception e) {

				strErrorMessage = "No internet Connection";
			} finally {
				// Close failures, including those from a null stream, are ignored; the outer
				// finally repeats the same closes.
				try {
					in.close();
					bout.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {

			strErrorMessage = "No internet Connection";
		} finally {
			try {
				in.close();
				bout.close();
			} catch (Exception e) {
			}

		}
		return strResponse;
	}

	/**
	 * Posts a URL-encoded UTF-8 form with uid, pwd, one repeated p field per path, and pvtkey only
	 * when a key is present. It uses the client from HttpUtils and returns the response body
	 * stream for the caller to read and close. Protocol and I/O failures are rethrown as
	 * IOException with the generic message.
	 */
	private InputStream OpenHttpConnectionForDeleteFile(String strURL,
			String username, String password, String[] pathToDel, String encKey)
			throws IOException {

		InputStream in = null;
		HttpResponse response;

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));

			for (int i = 0; i < pathToDel.length; i++) {
				nameValuePairs.add(new BasicNameValuePair("p", pathToDel[i]));
			}

			if (!encKey.equals("")) {
				nameValuePairs.add(new BasicNameValuePair("pvtkey", encKey));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));

			response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			in = entity.getContent();

		} catch (ClientProtocolException e) {

			throw new IOException("No internet Connection");

		} catch (IOException e) {

			throw new IOException("No internet Connection");

		}

		return in;
	}

	/**
	 * Wraps cancelling the notification with id 21 through completed.
	 */
	public class NotificationHelper {

		private Context mContext;
		private NotificationManager mNotificationManager;
		private int NOTIFICATION_ID = 21;

		public NotificationHelper(Context context) {
			mContext = context;

		}

		public void completed() {

			mNotificationManager.cancel(NOTIFICATION_ID);

		}
	}

}
