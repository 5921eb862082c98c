/*
 * Shows the upload in progress as a dialog-styled screen: the current file's name, thumbnail and
 * progress bar, above a list of files still pending, read from the local upload database. Live
 * state comes from broadcasts, registered while the window is attached, and from the bound upload
 * service, whose connect callback seeds the view through handleIntent. When Utility reports the
 * quota as exceeded, a quota task runs, and on success a background login fetches the upgrade
 * address. Dialog 22 shows while that login runs and dialog 21 offers the upgrade afterwards. The
 * database and cursor opened in onCreate stay open until onDestroy, and refreshList requeries that
 * same cursor.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.CameraUploadInterface;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraUploadProgressDialog extends IDriveSyncActivity implements
		GetQuotaTask.GetQuotaTaskInterface {

	/**
	 * The current upload as resolved by handleIntent, from the intent, saved preferences or the
	 * service.
	 */
	String _id;
	String fileName;
	String mimetype;
	/**
	 * Name of the file whose thumbnail is on screen; the progress receiver compares it with each
	 * broadcast to detect a new file.
	 */
	String bitmapFileName;
	TextView fileNameTextView, uploadQueueHeader;
	ImageView imageThumb, vdoIcon;
	/**
	 * Large thumbnail of the current file; generateBitmap recycles it before replacing it, and it
	 * is dropped on detach.
	 */
	Bitmap imgBM;
	ProgressBar progressBar;
	int progress;
	CameraUploadDB cameraUploadDB;
	/**
	 * Set only after a non-null cursor and adapter exist, so onDestroy can close both, and
	 * refreshList knows whether to requery or retry opening.
	 */
	boolean dbOpened = false;
	IntentFilter filter, quotafilter;
	CameraUploadProgressReceiver cameraReceiver;
	QuotaExceededReceiver quotaReceiver;
	UploadQueueAdapter uploadAdapter;
	Cursor mCursor;
	ListView uploadQueueList;
	LayoutInflater laInflater;
	IntentFilter progressfilter;
	CameraUploadProgressDialogReceiver progressReceiver;
	SharedPreferences settings;
	private AlertDialog myStatusDialog;
	/**
	 * Default target of the Upgrade button, overwritten by the upgrade_url a successful login
	 * returns.
	 */
	private String upgradeurl = "https://www.sync-service.example";
	/**
	 * Filled from preferences after a successful quota task and passed to
	 * Utility.isAccountUpgraded.
	 */
	private String totalQuota = "";
	private String totalspace = "";
	private String usedspace = "";
	private String usedQuota = "";

	/**
	 * Both tasks are kept so they can be cancelled and detached in onDetachedFromWindow; a new
	 * quota task replaces and cancels any earlier one.
	 */
	private GetQuotaTask getQuotaTask;
	private LoginTask loginTask;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getClass().getName());
		// Window features must be requested before setContentView, so this stays ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Phones get the custom theme and a locked portrait layout; tablets keep the defaults.
		if (!Utility.isTabletDevice(this)) {
			setTheme(R.style.MyTheme);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// setFinishOnTouchOutside exists from API 11; with it a touch outside the window closes
		// the screen.
		if (Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(true);
		}
		setContentView(R.layout.camera_upload_progress_dialog);
		fileNameTextView = (TextView) findViewById(R.id.fileName);
		uploadQueueHeader = (TextView) findViewById(R.id.fileName1);
		imageThumb = (ImageView) findViewById(R.id.imageThumb);
		vdoIcon = (ImageView) findViewById(R.id.vdoIcon);
		vdoIcon.setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		uploadQueueList = (ListView) findViewById(R.id.uploadqueue);
		// Needs uploadQueueList looked up first, since the adapter is set on it.
		openDbAndSetAdapter();
		laInflater = getLayoutInflater();
		settings = getSharedPreferences("IDriveSyncPrefFile", 0);

		// Only starts the service here; binding waits for onResume.
		if (Utility.isCameraUploadEnabled(this)) {
			Utility.launchCameraUploadServiceIfNotRunning(this);
		}
	}

	/**
	 * Creates the helper on the first call only, opens it and wraps the pending-files cursor in
	 * the adapter. On a null cursor or any exception dbOpened stays false, so a later refreshList
	 * tries again.
	 */
	void openDbAndSetAdapter() {
		try {
			// create the database helper only once
			if (cameraUploadDB == null) {
				cameraUploadDB = new CameraUploadDB(getApplicationContext());

			}
			cameraUploadDB.open();
			mCursor = cameraUploadDB
					.getFiles("pending");
			if (mCursor != null) {
				uploadAdapter = new UploadQueueAdapter(getApplicationContext(),
						mCursor);
				uploadQueueList.setAdapter(uploadAdapter);
				// Goes through the adapter's override, which also shows or hides the queue header.
				uploadAdapter.notifyDataSetChanged();
				dbOpened = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dbOpened implies mCursor is non-null, because it is set only after the null check in
		// openDbAndSetAdapter.
		if (dbOpened) {
			mCursor.close();
			cameraUploadDB.close();
			dbOpened = false;
		}
	}

	/**
	 * Tracks an outstanding bindService so onPause unbinds once per bind.
	 */
	boolean isBind = false;
	CameraUploadInterface cameraUploadInterface;
	/**
	 * On connect the binder is wrapped and handleIntent runs with dbRead true, so the service's
	 * values override the intent and preferences. On disconnect the interface is nulled, and
	 * updateProgress and handleIntent then skip it.
	 */
	ServiceConnection camerUploadServiceConnection = new ServiceConnection() {
		// Called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed
		public void onServiceDisconnected(ComponentName name) {
			cameraUploadInterface = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			cameraUploadInterface = CameraUploadInterface.Stub
					.asInterface(service);
			handleIntent(getIntent(), true);
			refreshList();

		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		progressfilter = new IntentFilter(
				CameraUploadProgressDialogReceiver.ACTION_RESP);
		progressfilter.addCategory(Intent.CATEGORY_DEFAULT);
		progressReceiver = new CameraUploadProgressDialogReceiver();
		registerReceiver(progressReceiver, progressfilter);

		filter = new IntentFilter("com.dordero.android.idrivesync.camerauploadprogress");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		cameraReceiver = new CameraUploadProgressReceiver();
		registerReceiver(cameraReceiver, filter);

		quotafilter = new IntentFilter(
				QuotaExceededReceiver.ACTION_RESP);
		quotafilter.addCategory(Intent.CATEGORY_DEFAULT);
		quotaReceiver = new QuotaExceededReceiver();
		registerReceiver(quotaReceiver, quotafilter);
	}

	/**
	 * Asks the service for its status string and closes the screen when it begins with "0";
	 * nothing happens while unbound.
	 */
	void updateProgress() {
		if (cameraUploadInterface != null) {
			try {
				String status = cameraUploadInterface.getCurrentStatus();
				if (status != null && status.startsWith("0")) {
					finish();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Clears the receivers and tasks so no callback touches this screen once its window is
		// gone.
		super.onDetachedFromWindow();
		unregisterReceiver(progressReceiver);
		unregisterReceiver(cameraReceiver);
		unregisterReceiver(quotaReceiver);
		imgBM = null;
		if (getQuotaTask != null) {
			getQuotaTask.cancel(true);
			getQuotaTask.setActivity(null);
		}
		// setActivity(null) makes LoginTask's onPostExecute skip its callback.
		if (loginTask != null) {
			loginTask.cancel(true);
			loginTask.setActivity(null);
		}

	}

	/**
	 * Carries extras progress, fileName, mimetype and imageid for the file being uploaded.
	 */
	public class CameraUploadProgressDialogReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.idrivesync.cameraupload.progress1";

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String filename;
				int progress;
				String mimeType;
				String imageID;
				progress = extras.getInt("progress", 0);
				filename = extras.getString("fileName");
				mimeType = extras
						.getString("mimetype");
				imageID = extras
						.getString("imageid");
				// Regenerates the thumbnail when there is none yet, no file is remembered, or the
				// file name changed; only a change of file also refreshes the list. In these
				// branches the bar is set outright, so it can move back, for example from 100 on
				// the old file to 5 on the new one.
				if (imgBM == null) {
					generateBitmap(imageThumb, mimeType, imageID,
							MediaStore.Images.Thumbnails.MINI_KIND);
					progressBar.setProgress(progress);
				} else if (bitmapFileName == null) {
					generateBitmap(imageThumb, mimeType, imageID,
							MediaStore.Images.Thumbnails.MINI_KIND);
					progressBar.setProgress(progress);
				} else if (!bitmapFileName.equals(filename)) {
					generateBitmap(imageThumb, mimeType, imageID,
							MediaStore.Images.Thumbnails.MINI_KIND);
					refreshList();
					progressBar.setProgress(progress);
				}
				bitmapFileName = filename;
				fileNameTextView.setText(filename);
				// For the same file the bar only moves forward: at 40, a broadcast of 35 leaves
				// 40, and one of 60 sets 60.
				if (progress > progressBar.getProgress()) {
					progressBar.setProgress(progress);
				}
				// Reapplies the bitmap that generateBitmap produced, unless it has been recycled.
				if (imgBM != null && !imgBM.isRecycled()) {
					imageThumb.setImageBitmap(imgBM);
				}
			}
			// Runs even when the broadcast has no extras.
			refreshList();
		}

	}

	/**
	 * Requeries the already open cursor, or retries opening when the first attempt failed.
	 */
	void refreshList() {
		if (dbOpened) {
			mCursor.requery();
			uploadAdapter.notifyDataSetChanged();
		} else {
			openDbAndSetAdapter();
		}

	}

	class CameraUploadProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateProgress();
		}
	}

	public class QuotaExceededReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.android.idrivesync.quotaexceeded";

		@Override
		public void onReceive(Context context, Intent intent) {
			doQuotaCheck();
		}
	}

	/**
	 * Resolves the upload in order: intent extras, then saved preferences with defaults "0",
	 * "image", "file_name" and progress "0", then, with dbRead and a bound service, service values
	 * for all four. If a service call throws partway, fields read before the failure keep the
	 * service values. Example: an intent with only fileName gets its progress from the "progress"
	 * preference, so "42" shows 42.
	 */
	void handleIntent(Intent intent, boolean dbRead) {
		fileName = intent.getStringExtra("fileName");
		_id = intent.getStringExtra("_id");
		mimetype = intent.getStringExtra("mimetype");
		Bundle extras = intent.getExtras();
		// The key check separates a real progress of 0 from a missing extra.
		if (extras != null
				&& extras.containsKey("progress")) {
			progress = intent.getIntExtra("progress", 0);
		} else {
			progress = Integer.parseInt(settings.getString(
					"progress", "0"));
		}
		if (progress == 100) {
			Log.d("Camera", progress + "");
		}
		if (mimetype == null) {
			mimetype = settings
					.getString("mimetype", "image");
		}
		if (_id == null) {
			_id = settings.getString("_id", "0");
		}
		if (fileName == null) {
			fileName = settings.getString("fileName",
					"file_name");
		}
		if (dbRead && cameraUploadInterface != null) {
			try {
				progress = cameraUploadInterface.getUploadProgress();
				fileName = cameraUploadInterface.getUploadFileName();
				mimetype = cameraUploadInterface.getUploadFileMimeType();
				_id = cameraUploadInterface.getUploadFileID();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		progressBar.setProgress(progress);
		fileNameTextView.setText(fileName);
		// With imgBM cleared, generateBitmap does not recycle the previous thumbnail; the
		// reference is just dropped.
		imgBM = null;

		generateBitmap(imageThumb, mimetype, _id,
				MediaStore.Images.Thumbnails.MINI_KIND);
		// Each time the view is seeded, the quota is checked again.
		doQuotaCheck();
	}

	/**
	 * Does nothing unless Utility reports the quota exceeded. On API 14+ the task runs on the
	 * thread pool, since plain execute there runs AsyncTasks one at a time; onQuotaTaskCompleted
	 * receives the result.
	 */
	void doQuotaCheck() {
		if (Utility.isQuotaExceded(getApplicationContext())) {
			if (getQuotaTask != null) {
				getQuotaTask.cancel(true);
				getQuotaTask.setActivity(null);
			}
			getQuotaTask = new GetQuotaTask(getApplicationContext(), this);
			if (Build.VERSION.SDK_INT >= 14) {
				getQuotaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				getQuotaTask.execute();
			}

		}
	}

	/**
	 * A null ID becomes "0". Mime types containing "video" use video thumbnails and show the video
	 * badge, all others use image thumbnails; when none exists, the default image is shown.
	 */
	void generateBitmap(ImageView img, String mimeType, String imageID,
			int thumbnailType) {
		if (imageID == null) {
			imageID = "0";
		}
		// Frees the old bitmap's pixels before the field is replaced.
		if (imgBM != null && !imgBM.isRecycled()) {
			imgBM.recycle();
		}
		if (mimeType != null && mimeType.indexOf("video") != -1) {
			imgBM = MediaStore.Video.Thumbnails.getThumbnail(
					getContentResolver(), Integer.parseInt(imageID),
					thumbnailType, null);
			vdoIcon.setVisibility(View.VISIBLE);
		} else {
			imgBM = MediaStore.Images.Thumbnails.getThumbnail(
					getContentResolver(), Integer.parseInt(imageID),
					thumbnailType, null);
			vdoIcon.setVisibility(View.INVISIBLE);
		}
		if (imgBM == null) {
			img.setImageResource(R.drawable.default_image);
		} else {
			img.setImageBitmap(imgBM);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// bindService with flags 0 does not create the service, so it is launched first; isBind is
		// set before binding so onPause can match it.
		if (Utility.isCameraUploadEnabled(this)) {
			Utility.launchCameraUploadServiceIfNotRunning(this
					.getApplicationContext());
			isBind = true;
			Intent i = new Intent(this, CameraUploadService.class);
			bindService(i, camerUploadServiceConnection, 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unbinds only when upload is still enabled and a bind was made.
		if (Utility.isCameraUploadEnabled(this) && isBind) {
			unbindService(camerUploadServiceConnection);
			isBind = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal;

		switch (keyCode) {
		// Back calls Utility's lock check with false, then finishes; every other key keeps the
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			IDriveSyncApplication.checkLock(false);
			finish();
			retVal = true;
			break;
		default:
			retVal = super.onKeyDown(keyCode, event);
			break;
		}
		return retVal;
	}

	// viewHolder class for registering view for ListView
	private static class ViewHolder {
		// imgView is an instance of ImageView class
		ImageView imgView;
		/**
		 * Filled with the last path segment of the row's file path.
		 */
		TextView fileName;
	}

	// Creating class of CursorAdapter
	class UploadQueueAdapter extends CursorAdapter {

		/**
		 * Rows are built entirely in the overridden getView, which never calls newView or
		 * bindView, so those two stay empty.
		 */
		public UploadQueueAdapter(Context myCon, Cursor mCursor) {
			super(myCon, mCursor);
		}

		/**
		 * Hides the queue header when no files are pending and shows it otherwise.
		 */
		private void getList() {

			if (getCount() == 0) {
				uploadQueueHeader.setVisibility(View.INVISIBLE);
			} else {
				uploadQueueHeader.setVisibility(View.VISIBLE);
			}

		}

		/**
		 * Every refresh path calls this, so the header tracks the row count.
		 */
		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
			getList();

		}

		/**
		 * "/sdcard/DCIM/IMG_1.jpg" gives "IMG_1.jpg"; a path with no slash gives lastIndexOf -1,
		 * plus 1 is 0, so the whole string.
		 */
		String getFileNameFromPath(String path) {
			return path.substring(path.lastIndexOf("/") + 1);
		}

		// overriding getView method
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder myViewHolder;
			String fileID;
			// A new row caches its two child views in a ViewHolder tag; a recycled row reuses them
			// without lookups.
			if (convertView == null) {
				myViewHolder = new ViewHolder();
				convertView = laInflater.inflate(R.layout.mobile_uploadlistitem,
						null);
				myViewHolder.imgView = (ImageView) convertView
						.findViewById(R.id.id_imgView);
				myViewHolder.fileName = (TextView) convertView
						.findViewById(R.id.file_name);

				convertView.setTag(myViewHolder);
			} else {
				myViewHolder = (ViewHolder) convertView.getTag();
			}
			// CursorAdapter.getItem moves the cursor to the position and returns it, so the column
			// reads below are for this row.
			Object obj = getItem(position);
			if (obj != null) {
				Cursor mInfo = (Cursor) obj;
				String filePath = mInfo.getString(mInfo
						.getColumnIndex("filePath"));
				try {
					// The service maps the path to a media ID. When unbound, the null interface
					// throws; that and any other failure fall back to ID "0" and relaunch the
					// service if upload is enabled.
					fileID = cameraUploadInterface.getFileIDForPath(filePath);
				} catch (Exception e) {
					fileID = "0";
					if (Utility.isCameraUploadEnabled(CameraUploadProgressDialog.this)) {
						Utility.launchCameraUploadServiceIfNotRunning(CameraUploadProgressDialog.this);
					}
					e.printStackTrace();
				}
				// try a video thumbnail first, then an image thumbnail, then the default image
				Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(
						getContentResolver(), Integer.parseInt(fileID),
						MediaStore.Video.Thumbnails.MICRO_KIND, null);
				if (thumb == null) {
					thumb = MediaStore.Images.Thumbnails.getThumbnail(
							getContentResolver(), Integer.parseInt(fileID),
							MediaStore.Images.Thumbnails.MICRO_KIND, null);
				}
				if (thumb == null) {
					thumb = BitmapFactory.decodeResource(getResources(),
							R.drawable.default_image);
				}
				myViewHolder.imgView.setImageBitmap(thumb);
				myViewHolder.fileName.setText(getFileNameFromPath(filePath));
			}
			return convertView;
		}

		@Override
		public void bindView(View arg0, Context arg1, Cursor arg2) {
		}

		@Override
		public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
			return null;
		}
	}// end of class

	/**
	 * Reacts to the quota task's result: SUCCESS loads the quota figures and checks for an
	 * upgrade. Credential errors and a cancelled account wipe local data and ask for new
	 * credentials. Maintenance gets its own notice, any other non-empty text is shown as is, and
	 * null or empty shows nothing.
	 */
	@Override
	public void onQuotaTaskCompleted() {
		String strResult = getQuotaTask.getResult();
		if (strResult != null && strResult.equalsIgnoreCase("SUCCESS")) {
			// Keeps the current field value when the preference is missing.
			totalQuota = settings.getString("totalquota",
					totalQuota);
			usedQuota = settings.getString("usedquota",
					usedQuota);
			ForFullQuota();
		} else if (strResult != null
				&& (strResult.toLowerCase().indexOf(
						"invalid username or password") != -1
				|| strResult
						.equalsIgnoreCase("INVALID PASSWORD")
				|| strResult
						.equalsIgnoreCase("INVALID USER"))) {
			// Invalid username or password
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();
		} else if (strResult != null
				&& strResult
						.equalsIgnoreCase("you are trying to access a canceled account.")) {
			// Canceled account
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();

		} else if (strResult != null && strResult
				.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(),
					"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
					Toast.LENGTH_SHORT).show();
		} else if (strResult != null && !strResult.equals("")) {
			Toast.makeText(getApplicationContext(), strResult,
					Toast.LENGTH_SHORT).show();
		}
	}

	// for fullQuota
	private void ForFullQuota() {
		// When not upgraded, logs in again in the background to fetch the upgrade address, with
		// stored credentials that may be null. Otherwise it stores the string "false" under
		// isquotafull.
		if (!Utility.isAccountUpgraded(getApplicationContext(), usedQuota,
				totalQuota)) {
			String strUsername = null;
			String strPassword = null;
			settings = getSharedPreferences("IDriveSyncPrefFile", 0);
			strUsername = settings.getString("username",
					strUsername);
			strPassword = settings.getString("password",
					strPassword);
			loginTask = new LoginTask(CameraUploadProgressDialog.this);
			loginTask.execute(strUsername, strPassword);
		} else {
			// Mode 0 and Context.MODE_PRIVATE are the same mode, so both branches open the same
			// file.
			settings = getSharedPreferences("IDriveSyncPrefFile",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("isquotafull", "false");
			// commit writes synchronously on the calling thread.
			editor.commit();

		}
	}

	/**
	 * POSTs username, password and access_token "Y" as a UTF-8 form and returns the raw body
	 * stream, which the caller closes. Protocol and I/O failures are both rethrown as one
	 * IOException, so login reports "No internet Connection" for either.
	 */
	private InputStream OpenHttpConnectionForAccount(String strURL,
			String username, String password) throws IOException {
		InputStream in = null;
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		httppost.addHeader(
				"Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(
					"username", username));
			nameValuePairs.add(new BasicNameValuePair(
					"password", password));
			nameValuePairs.add(new BasicNameValuePair(
					"access_token", "Y"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse l_response = httpclient.execute(httppost);
			HttpEntity l_httpEntity = l_response.getEntity();

			in = l_httpEntity.getContent();

		} catch (ClientProtocolException e) {

			throw new IOException("No internet Connection");

		} catch (IOException e) {

			throw new IOException("No internet Connection");

		}

		return in;

	}

	/**
	 * Reads the whole body, then maps it to a result. Blank gives "Server not responding". JSON
	 * whose error is "FALSE" gives "SUCCESS", also storing upgrade_url when present; any other
	 * error value gives the desc text, so {"error":"TRUE","desc":"INVALID USER"} yields "INVALID
	 * USER". Bad JSON or a missing key gives "Server not responding".
	 */
	private String login(String username, String password) {
		InputStream in = null;
		JSONObject jsonObject = null;
		ByteArrayOutputStream bout = null;
		String result = null;
		String strURL = "https://mobile.sync-service.example/login";

		try {
			in = OpenHttpConnectionForAccount(strURL, username, password);

			String strStatus = "";
			String strbuffer = "";
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			// read returns -1 only at end of stream; a 0-byte read just loops again.
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			// Decodes with the platform default charset.
			strbuffer = new String(data);
			strStatus = strbuffer;

			if (strStatus.trim().equals("")) {
				result = "Server not responding";
			} else {
				jsonObject = new JSONObject(strStatus);
				result = jsonObject
						.getString("error");
				if (result
						.equalsIgnoreCase("FALSE")) {
					try {
						upgradeurl = jsonObject
								.getString("upgrade_url");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					result = "SUCCESS";
				} else {
					result = jsonObject
							.getString("desc");
				}

			}
		} catch (JSONException e) {
			result = "Server not responding";
		} catch (IOException e) {
			System.out.println("Exception:" + e);
			result = "No internet Connection";
		} catch (Exception e) {
			System.out.println("Exception:" + e);
			result = "No internet Connection";
		} finally {
			try {
				in.close();
				bout.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return result;

	}

	// Login Async Task
	private class LoginTask extends AsyncTask<String, Void, Void> {
		private boolean completed;
		/**
		 * Cleared through setActivity on detach, so onPostExecute skips the callback.
		 */
		Activity activity;
		private String strResult;

		LoginTask(CameraUploadProgressDialog oActivity) {
			activity = oActivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (activity != null) {
				// Shows the "Checking quota..." dialog until onLoginTaskCompleted removes it.
				activity.showDialog(22);
			}
			completed = false;

		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread; params are username then password, as ForFullQuota passes
			// them.
			strResult = login(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			completed = true;
			if (activity != null) {
				((CameraUploadProgressDialog) activity).onLoginTaskCompleted();
			}
		}

		public String getResult() {

			return strResult;
		}

		public void setActivity(Activity activity) {
			this.activity = activity;
		}

	}

	// after async task
	public void onLoginTaskCompleted() {
		// removeDialog drops the managed dialog, so the next showDialog(22) builds a fresh one
		// through onCreateDialog.
		removeDialog(22);
		String strResult = loginTask.getResult();
		if (strResult != null
				&& strResult
						.equalsIgnoreCase("SUCCESS")) {
			// Either result leads to the upgrade dialog.
			showDialog(21);
		}
		else {
			showDialog(21);
		}

	}

	// Builds the quota upgrade dialog
	private void dialogwindow() {
		// Reads upgradeurl at click time, so an address stored by the latest login is opened with
		// ACTION_VIEW.
		DialogInterface.OnClickListener OkClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(upgradeurl)));

			}

		};
		// Creating an OnClickListener
		DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
			// Removing rather than dismissing makes the next showDialog(21) rebuild the dialog
			// with current text.
			public void onClick(DialogInterface dialog, int which) {
				removeDialog(21);

			}
		};
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog,
				(ViewGroup) findViewById(R.id.enclayout));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText("Your account has exceeded the quota. Upgrade to continue with your backup operations.");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		builder.setPositiveButton("Upgrade", OkClickListener);
		builder.setNegativeButton("Cancel", cancelClick);
		// Create the Alert using Alert Dialog Builder class
		myStatusDialog = builder.create();
		// Back can cancel it, but a touch outside cannot.
		myStatusDialog.setCancelable(true);
		myStatusDialog.setCanceledOnTouchOutside(false);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

		case 21:
			dialogwindow();
			dialog = myStatusDialog;
			break;
		case 22:
			progressDialog = new ProgressDialog(this);
			// No cancel listener is set, so cancelling hides this dialog without stopping
			// loginTask.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Checking quota...");
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
