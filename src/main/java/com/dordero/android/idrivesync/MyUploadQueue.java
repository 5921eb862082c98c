/*
 * Shows the upload queue as a list with two sections, files still uploading and files finished,
 * each fed by its own cursor loader over the upload table filtered on uploadstatus 0 or 1. On
 * every resume the activity binds to UploadService, starting it first if it is not running, and
 * once connected hands it every stored path still at status 0. A broadcast receiver registered
 * only while resumed turns progress reports into progress-bar updates on visible rows, writes
 * finished files back to the table as status 1, and forces both loaders to reload so rows move
 * between sections. Resume also decides whether to show the passcode lock screen from
 * shared-preference flags plus the checkLock and startActivityCalled fields, which the
 * startActivity overrides and onPause keep up to date. A quota-exceeded result opens a dialog
 * whose Upgrade button runs a background login that may replace the upgrade link, which is then
 * opened in a browser.
 */
package com.dordero.android.idrivesync;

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
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.IDriveSyncContentProvider;
import com.dordero.android.idrivesync.util.IDriveSyncFragmentActivity;
import com.dordero.android.idrivesync.util.PasscodeUtil;
import com.dordero.android.idrivesync.util.SeparatedListAdapter;
import com.dordero.android.idrivesync.util.UploadQueueAdapter;
import com.dordero.android.idrivesync.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyUploadQueue extends IDriveSyncFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Filled from the "drivename" extra and passed to both picker activities and the section
	 * adapter; being static, it is shared by every instance of this activity.
	 */
	public static String strSelectedDriveName = null;
	ListView uploadqueuelv;

	/**
	 * Combines the "Uploading" and "Finished" adapters; onLoadFinished removes a section when its
	 * cursor is empty and adds it back when rows return.
	 */
	SeparatedListAdapter listAdater;
	/**
	 * Stays null until onServiceConnected runs, so every method that uses it checks for null
	 * first.
	 */
	UploadService myUploadServiceHandle = null;
	private UploadQueueAdapter adapter = null;
	private UploadCompleteAdapter uploadCompleteadapter=null;
	/**
	 * Assigned in onCreateLoader for ids 0 and 1; onResume, the progress receiver and
	 * removeFileFromUploadList call forceLoad on them.
	 */
	private CursorLoader queueloader=null;
	private CursorLoader completeloader=null;


	private Button otherfiles_upload_button;
	private Button  photos_vidoes_upload_button;
	/**
	 * Lets doUnbindService unbind only after doBindService has run, since both onPause and the
	 * back key call it.
	 */
	private boolean mIsBound=false;
	/**
	 * Destination folder from the "drivepath" extra; forwarded to the picker activities and
	 * compared in onCreate to hide the other-files button.
	 */
	private String StrUploadPath = null;
	/**
	 * Passed as the loader selection; status 0 marks queued rows and 1 finished rows, matching the
	 * values the receiver writes through UpdateFileDetailsInUploadTable.
	 */
	private String rawUploadQueueQuery = "SELECT * FROM uploadinfo WHERE uploadstatus=0";
	/**
	 * Finished rows are sorted by file name without regard to case.
	 */
	private String rawUploadCompleteQuery = "SELECT * FROM uploadinfo WHERE uploadstatus=1 ORDER BY uploadfilename COLLATE NOCASE";
	private ImageView upload_logo_view;
	private TextView upload_text_view;
	/**
	 * Replaced by the "upgrade_url" field of a successful login response; onLoginTaskCompleted
	 * opens whichever value it holds.
	 */
	private String upgradeurl="https://www.sync-service.example";
	/**
	 * When true, the receiver stores finished files under a folder prefixed with the
	 * "subrootfoldername" preference.
	 */
	private boolean isfromworkspace = false;
	/**
	 * Built for dialog id 0 and shown while LoginTask runs.
	 */
	private ProgressDialog	progressDialog = null;
	private String uploadPath;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The parent's onCreate is given this class's name along with the saved state.
		super.onCreate(savedInstanceState,this.getClass().getName());
		// Reports creation to the application class; onResume reads isActivityCreated to choose
		// which lock-screen check to run.
		IDriveSyncApplication.activityCreated();
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uploadqueue);

		upload_logo_view = (ImageView) findViewById(R.id.upload_imageview);
		upload_text_view = (TextView) findViewById(R.id.upload_textview);

		// Both adapters start without a cursor; onLoadFinished supplies the cursors once the
		// loaders deliver.
		adapter = new UploadQueueAdapter(this,null);
		uploadCompleteadapter = new UploadCompleteAdapter(this,null);

		uploadqueuelv = (ListView)findViewById(R.id.upload_listview);

		// With no extras all paths stay null, so the other-files button stays visible and null
		// paths go to the pickers.
		Bundle b = getIntent().getExtras();
		if(b != null){
			StrUploadPath = b.getString("drivepath");
			strSelectedDriveName = b.getString("drivename");
			isfromworkspace = b.getBoolean("isfromworkspace");
			uploadPath=b.getString("uploadPath");
		}

		photos_vidoes_upload_button = (Button)findViewById(R.id.id_photo_video);
		otherfiles_upload_button = (Button)findViewById(R.id.otherfiles);

		photos_vidoes_upload_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent gallery_sdcard = new Intent(getApplicationContext(), LoadImagesFromSDCardActivity.class);
				gallery_sdcard.putExtra("type", "image");
				gallery_sdcard.putExtra("drivepath", StrUploadPath);
				gallery_sdcard.putExtra("drivename", strSelectedDriveName);
				gallery_sdcard.putExtra("isfromworkspace",isfromworkspace);
				startActivity(gallery_sdcard);
			}
		});

		otherfiles_upload_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent otherfiles_sdcard = new Intent(getApplicationContext(), GetListViewActivity.class);
				otherfiles_sdcard.putExtra("drivepath", StrUploadPath);
				otherfiles_sdcard.putExtra("drivename", strSelectedDriveName);
				otherfiles_sdcard.putExtra("isfromworkspace", isfromworkspace);
				startActivity(otherfiles_sdcard);

			}
		});

		// Only that one folder, matched ignoring case, hides the other-files button; the photo and
		// video button always stays.
		if(StrUploadPath!= null && StrUploadPath.equalsIgnoreCase("/Out of Box/Mobile Uploads")){
			otherfiles_upload_button.setVisibility(View.GONE);
		}

		listAdater = new SeparatedListAdapter(this,isfromworkspace,strSelectedDriveName,uploadPath);

		// Sections are added in this order, so the uploading rows show above the finished rows.
		listAdater.addSection("Uploading",adapter);
		listAdater.addSection("Finished",uploadCompleteadapter);

		uploadqueuelv.setAdapter(listAdater);
		// Loader id 0 serves the queue and id 1 the finished list; for a new id, initLoader calls
		// onCreateLoader, which assigns queueloader and completeloader.
		getSupportLoaderManager().initLoader(0, null, this);
		getSupportLoaderManager().initLoader(1, null, this);
		// Lets the first onResume skip forceLoad, since initLoader has already started both loads.
		onCreateCalled=true;

	}


	@Override
	protected void onResume()
	{

		// When the application class reports no activity created, the lock screen is shown only if
		// checkLock was armed and the "passcode" preference is "y"; otherwise checkLock is armed
		// for the next resume.
		if(!IDriveSyncApplication.isActivityCreated())
		{
			if(checkLock)
			{
				SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
				String strPassCodeChecked = settings.getString("passcode", "");
				if(strPassCodeChecked.equalsIgnoreCase("y"))
				{
					SharedPreferences.Editor edit = settings.edit();
					// Clears the pending-passcode flag before showing the lock screen, so the next
					// resume does not show it again.
					edit.putString("showPasscode","");	
					edit.commit();
					goToLockScreen();
				}
			}
			else
				checkLock=true;

		}
		else
		{
			SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);

			String showPasscode=settings.getString("showPasscode", "");	

			String strPassCodeChecked = settings.getString("passcode", "");

			// This path needs both the passcode setting and the pending "showPasscode" flag to be
			// "y", compared ignoring case.
			if(strPassCodeChecked.equalsIgnoreCase("y")&&showPasscode.equalsIgnoreCase("y"))
			{
				SharedPreferences.Editor edit = settings.edit();
				edit.putString("showPasscode","");	
				edit.commit();

				goToLockScreen();
			}
		}

		// Every resume except the first one after onCreate reloads both lists, picking up table
		// changes made while paused.
		if(!onCreateCalled){
			queueloader.forceLoad();
			completeloader.forceLoad();
		}
		else
			onCreateCalled=false;

		// Either branch ends in doBindService; the binding reaches onServiceConnected, which
		// queues pending files.
		boolean isUploadServiceRunning =    Utility.isMyServiceRunning(getApplicationContext(),"com.dordero.android.idrivesync.UploadService");
		if(isUploadServiceRunning)
		{
			doBindService();
		}
		else
		{
			startUploadService();
		}

		// Registered here and unregistered in onPause, so progress broadcasts reach only a resumed
		// activity; the action string must match what the sender uses.
		registerReceiver(mProgressReciever, new IntentFilter("com.dordero.android.idrivesync.MyUploadQueue"));
		IDriveSyncApplication.activityResumed(getApplicationContext(),getApplication().getClass().getName());
		// The parent's onResume runs last, after the lock check and service binding.
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			dialog = progressDialog;
			break;

		case 1:
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getUpgradeURL();
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// removeDialog drops the cached dialog, so the next showDialog(1) builds it
					// again through this method.
					removeDialog(1);
				}
			};
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.enclayout));

			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText("Your account has exceeded the quota. Upgrade to continue with your backup operations.");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("Upgrade", okListener);
			builder.setNegativeButton("Cancel",cancelListener);
			myStatusDialog = builder.create();
			// The back key can close the quota dialog, but a touch outside it cannot.
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			dialog = myStatusDialog;
			return dialog;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}


	private AlertDialog myStatusDialog;

	/**
	 * Each broadcast carries the file path, a progress value that defaults to 0, a result string
	 * and the destination folder of the upload.
	 */
	private BroadcastReceiver mProgressReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String newPath=null;
			try {
				String path = intent.getStringExtra("path");
				Integer progress = intent.getIntExtra("progress", 0);
				String result=intent.getStringExtra("uploadresult");
				String strUploadPath = intent.getStringExtra("uploadpath");

				// find the visible row showing this file
				int count = uploadqueuelv.getChildCount();
				View v = null;
				for(int i = 0; i <= count; i++)
				{
					try {

						v = uploadqueuelv.getChildAt(i);
						if(v.getContentDescription().equals(path))
						{
							break;
						}
						else
						{
							v = null;
						}



					}
					catch (Exception e) {
					}

				}

				int progressValue = progress;

				// A completed file with no visible row is still marked finished in the table,
				// status "1" with today's date, and both lists reload; control then falls through
				// to the result handling below.
				if(progressValue == 100 && v==null)
				{
					if(isfromworkspace){
						String subacct_name=getApplicationContext().getSharedPreferences("IDriveSyncPrefFile",MODE_PRIVATE).
								getString("subrootfoldername", "");
						// With subrootfoldername "team", an upload path "/" gives "/team" and
						// "/docs" gives "/team/docs".
						if(strUploadPath.equals("/"))
							newPath=	strUploadPath+subacct_name;
						else
							newPath="/" + subacct_name+strUploadPath;
						Utility.UpdateFileDetailsInUploadTable(getApplicationContext(),path,"1", Utility.now("yyyy-MM-dd"),newPath);
					}else{
						Utility.UpdateFileDetailsInUploadTable(getApplicationContext(),path,"1", Utility.now("yyyy-MM-dd"),strUploadPath);
					}

					queueloader.forceLoad();
					completeloader.forceLoad();
				}



				// bar stays null for files not on screen, so the progress calls below skip them.
				ProgressBar bar = v != null ? (ProgressBar)v.findViewById(R.id.id_upload_progress) : null;
				if(v != null) {
					// Once progress arrives for a visible row, its waiting label is hidden and its
					// progress bar shown.
					View waitTaskView = (TextView)v.findViewById(R.id.id_upload_wait);
					waitTaskView.setVisibility(View.GONE);
					bar.setVisibility(View.VISIBLE);
				}

				// Both 100 and -1 end a transfer; what happens next depends on the result string,
				// while any other value just moves the bar.
				if(progressValue == 100 || progressValue==-1)
				{
					// On success the row is saved as finished with its destination folder,
					// prefixed for workspace uploads as above, and both lists reload.
					if(result!=null&&result.equalsIgnoreCase("SUCCESS")){
						if(bar != null)
							bar.setProgress(100);
						if(isfromworkspace){
							String subacct_name=getApplicationContext().getSharedPreferences("IDriveSyncPrefFile",MODE_PRIVATE).
									getString("subrootfoldername", "");
							if(strUploadPath.equals("/"))
								newPath=	strUploadPath+subacct_name;
							else
								newPath="/" + subacct_name+strUploadPath;
							Utility.UpdateFileDetailsInUploadTable(getApplicationContext(),path,"1", Utility.now("yyyy-MM-dd"),newPath);
						}else{
							Utility.UpdateFileDetailsInUploadTable(getApplicationContext(),path,"1", Utility.now("yyyy-MM-dd"),strUploadPath);
						}

						queueloader.forceLoad();
						completeloader.forceLoad();

						return;
					}else if(result!=null&&result.equalsIgnoreCase("Your account has exceeded the quota. Upgrade to continue with your backup operations.")){
						Utility.UpdateFileDetailsInUploadTable(getApplicationContext(),path,"0", Utility.now("yyyy-MM-dd"),strUploadPath);
						queueloader.forceLoad();
						completeloader.forceLoad();
						showDialog(1);


						return;
					}else{
						if(bar != null)
							bar.setProgress(100);
						return;
					}
				}
				else
				{
					if(bar != null)
						bar.setProgress(progressValue);
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	};


	/**
	 * Bound in doBindService; on connect the binder is cast to UploadBinder to reach the service,
	 * and pending files are handed to it at once.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {

			myUploadServiceHandle = (UploadService) ((UploadBinder)service).getService();
			addFilesToUpload();
		}
		public void onServiceDisconnected(ComponentName className) {
		}
	};


	@Override
	protected void onPause() {
		// The receiver is unregistered here because onResume registers it again on every resume.
		super.onPause();

		unregisterReceiver(mProgressReciever);
		IDriveSyncApplication.activityPaused(getApplicationContext());
		// When no activity was launched from here, arming checkLock makes the next resume from
		// background run the passcode check.
		if(!startActivityCalled)
			checkLock=true;


		// The service is unbound on every pause; onResume binds again.
		doUnbindService();

	}


	void doBindService() {
		final Intent intent =  new Intent(getApplicationContext(),UploadService.class);
		// BIND_AUTO_CREATE creates the service if it does not exist while the binding is held.
		bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
		// Set right after the bind request so doUnbindService knows a connection is registered.
		mIsBound = true;
	}
	void doUnbindService() {
		if (mIsBound) {
			unbindService(serviceConnection);
			mIsBound = false;
		}
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		switch(id)
		{
		case 0:
			queueloader=new CursorLoader(getApplicationContext(), IDriveSyncContentProvider.JOIN_INFO_URI, null,
					rawUploadQueueQuery, null, null);
			return queueloader;

		case 1:
			completeloader=new CursorLoader(getApplicationContext(), IDriveSyncContentProvider.JOIN_INFO_URI, null,
					rawUploadCompleteQuery, null, null);
			return completeloader;
		default:
		}
		return null;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch(loader.getId())
		{
		case 0:


			if(cursor.getCount()>0){
				if(!listAdater.sections.containsKey("Uploading")){
					adapter = new UploadQueueAdapter(this,cursor);
					listAdater.addSection("Uploading",adapter);
					// The combined adapter is set on the ListView again after a section is added
					// or removed, so the list rebuilds its rows.
					uploadqueuelv.setAdapter(listAdater);
				}
				adapter.changeCursor(cursor);
			}else{
				if(listAdater.sections.containsKey("Uploading")){
					listAdater.removeSection("Uploading",adapter);
					uploadqueuelv.setAdapter(listAdater);
				}
			}  
			break;

		case 1:
			if(cursor.getCount()>0){
				if(!listAdater.sections.containsKey("Finished")){
					uploadCompleteadapter = new UploadCompleteAdapter(this,cursor);
					listAdater.addSection("Finished",uploadCompleteadapter);
					uploadqueuelv.setAdapter(listAdater);
				}
				uploadCompleteadapter.changeCursor(cursor);
			}else{
				if(listAdater.sections.containsKey("Finished")){
					listAdater.removeSection("Finished",uploadCompleteadapter);
					uploadqueuelv.setAdapter(listAdater);
				}
			}

			break;	
		}
		// The logo and empty-queue text show only when the combined adapter reports no items.
		if(listAdater.getCount()>0)	{
			upload_logo_view.setVisibility(View.GONE);
			upload_text_view.setVisibility(View.GONE);
		}
		else{
			upload_logo_view.setVisibility(View.VISIBLE);
			upload_text_view.setVisibility(View.VISIBLE);
		}
		listAdater.notifyDataSetChanged();
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The cursors are taken out of both adapters when their loader resets, so neither keeps
		// reading a cursor the loader has let go.
		switch(loader.getId())
		{
		case 0:
			adapter.changeCursor(null);
			break;

		case 1:
			uploadCompleteadapter.changeCursor(null);
			break;	
		}		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (keyCode)
		{
		// The back key reports to the application class and unbinds before the default back
		// handling; since mIsBound is then false, the unbind in onPause does nothing more.
		case KeyEvent.KEYCODE_BACK:
			IDriveSyncApplication.checkLock(false);
			IDriveSyncApplication.bootCompleted(false);
			doUnbindService();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 
	 * Starts the upload service
	 */
	private void startUploadService()
	{
		boolean isUploadServiceRunning =    Utility.isMyServiceRunning(getApplicationContext(),"com.dordero.android.idrivesync.UploadService");
		if(!isUploadServiceRunning)
		{
			Intent intentUpload = new Intent(getApplicationContext(), UploadService.class);
			getApplicationContext().startService(intentUpload);
			doBindService();
		}
		else
		{
			doBindService();
		}
	}






	/**
	 * add all files which are in db to upload to queue
	 */
	private void addFilesToUpload()
	{
		ArrayList<String> filePathList = Utility.getFilesForUpload(getApplicationContext(),"0");


		if(filePathList != null && filePathList.size()> 0 )
		{
			for(String strPath: filePathList)
			{
				if((myUploadServiceHandle == null) || strPath == null)
				{
					return;
				}
				myUploadServiceHandle.addTaskWithPath(strPath);
			}

		}



	}

	/**
	 * 
	 * @return : Currently uploading file path
	 */
	public String getUploadingFilePath()
	{
		// Returns null while no service is bound.
		return myUploadServiceHandle != null ? myUploadServiceHandle.getUploadingFile() : null;
	}

	/**
	 * 
	 * @return Currently uploading file progress
	 */
	public String getUploadProgress()
	{
		// Asks the service for the progress of the path that getUploadingFilePath reports.
		return myUploadServiceHandle != null ? myUploadServiceHandle.getProgressForPath(getUploadingFilePath()) : null;
	}

	/**
	 * 
	 * @return : status of the current file
	 */
	public String getUploadStatus()
	{
		return myUploadServiceHandle != null ? myUploadServiceHandle.getDownloadStatusForPath(getUploadingFilePath())  : null;
	}

	/**
	 * Remove the task from queue
	 */
	public void removeFileFromUploadList(final String path,int pos)
	{
		Utility.removeFileFromUpload(getApplicationContext(),path,pos);
		if(myUploadServiceHandle != null)
		{
			myUploadServiceHandle.removeTaskWithPath(path);
		}
		String s = "uploadfilepath="+DatabaseUtils.sqlEscapeString(path);
		queueloader.forceLoad();
	}




	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Set at the end of onCreate and cleared by the next onResume, which then skips its forced
	 * reload.
	 */
	boolean onCreateCalled;
	@Override
	protected void onNewIntent(Intent intent) {
		// check lock only if the passcode screen is pending
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		String showPasscode = settings.getString("showPasscode", "");
		if(showPasscode.equalsIgnoreCase("y"))
			checkLock=true;
		else
			checkLock=false;
	}


	/**
	 * Set by onPause and onNewIntent, cleared by both startActivity overrides; when true, a resume
	 * from background runs the passcode check.
	 */
	boolean checkLock = false;
	boolean startActivityCalled = false;
	/**
	 * Launches LockActivity only when its static shouldStart flag allows it and the passcode timer
	 * says so, then clears the flag so further resumes do not open it again.
	 */
	void goToLockScreen()
	{
		if(LockActivity.shouldStart && PasscodeUtil.showShowPasscodeAccordingToTimer(getApplicationContext()))
		{
			Intent myIntent = new Intent(this,LockActivity.class);
			// SINGLE_TOP reuses a lock screen already on top of the task instead of opening
			// another.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(myIntent);
			LockActivity.shouldStart = false;
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IDriveSyncApplication.activityDestroyed();
	}



	@Override
	public void startActivity(Intent intent) {
		checkLock=false;
		startActivityCalled = true;
		super.startActivity(intent);
	}

	public  boolean isStartActivityCalled()
	{
		return startActivityCalled;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		checkLock=false;
		startActivityCalled = true;
		super.startActivityForResult(intent, requestCode);
	}


	/**
	 * Posts username, password and access_token=Y as a UTF-8 form and returns the response body
	 * stream, which the caller must close; both failure types become an IOException saying there
	 * is no connection.
	 */
	private InputStream OpenHttpConnectionForAccount(String strURL, String username, String password) throws IOException {
		InputStream in = null;
		HttpClient httpclient=HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		httppost.addHeader("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("access_token", "Y"));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Execute HTTP Post Request

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			in = entity.getContent();
			return in;
		}
		catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
	}


	private String login(String username, String password)
	{
		InputStream in=null;

		String strURL= "https://mobile.sync-service.example/login";
		String strStatus = null;
		String result=null;



		ByteArrayOutputStream bout = null;
		try{
			in = OpenHttpConnectionForAccount(strURL, username, password);
			bout = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];

			while (true)
			{
				int len = in.read(buf);
				if (len < 0)
					break;
				bout.write(buf, 0, len);
			}
			byte ret[] = bout.toByteArray();
			strStatus = new String(ret);

			if(strStatus.trim().equals(""))
			{
				return "Server not responding";
			}
			else{
				JSONObject jsonObject=new JSONObject(strStatus);
				String errorStr=jsonObject.getString("error");
				// Only an "error" field equal to "FALSE", ignoring case, counts as success; a
				// missing "upgrade_url" is printed and upgradeurl keeps its previous value.
				if(errorStr.equalsIgnoreCase("FALSE"))
				{
					try{
						upgradeurl=jsonObject.getString("upgrade_url");
					}catch(Exception e){
						e.printStackTrace();
					}
					return "SUCCESS";
				}
				else
				{
					// For a failed login the server's "desc" text is returned as the message.
					result=jsonObject.getString("desc");
					return result;

				}

			}
		} 
		catch (JSONException e) {

			return "Server not responding";

		}
		catch(IOException e){
			return "No internet Connection";
		}catch(Exception e){
			return "No internet Connection";
		}

		finally
		{
			// Both streams are closed together, and any failure while closing is printed and
			// ignored.
			try{
				in.close();
				bout.close();}catch(Exception e){e.printStackTrace();}

		}
	}

	/**
	 * Runs login off the UI thread; onPreExecute and onPostExecute run on the UI thread, showing
	 * progress dialog 0 and then handing back to onLoginTaskCompleted.
	 */
	private class LoginTask extends AsyncTask<String, Void, Void> {
		private boolean completed;
		private String strResult;
		FragmentActivity activity;

		LoginTask(MyUploadQueue oActivity) {
			this.activity = oActivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			activity.showDialog(0);
			completed = false;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Expects the username then the password as its two parameters.
			strResult=login(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			completed = true;
			if (activity != null) {
				((MyUploadQueue) activity).onLoginTaskCompleted();
			}
		}

		public String getResult()
		{
			return strResult;
		}


		public void setActivity(FragmentActivity activity) {
			// Lets the result go to another activity instance; onPostExecute casts whatever is
			// stored to MyUploadQueue.
			this.activity = activity;
		}

	}

	LoginTask loginTask;
	/**
	 * Reads loginTask, so it must run only after getUpgradeURL has created and started that task.
	 */
	public void onLoginTaskCompleted() {

		// Closes the progress dialog shown in onPreExecute.
		removeDialog(0);
		String loginTaskResult = loginTask.getResult();
		// Either way the upgrade link opens in a browser; on failure it is the link already held,
		// the default unless an earlier login replaced it. Only on success does this activity also
		// finish.
		if(loginTaskResult!=null && loginTaskResult.equalsIgnoreCase("SUCCESS")){
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(upgradeurl)));
			finish();

		}
		else{
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(upgradeurl)));

		}		

	}
	private void getUpgradeURL()
	{
		String strUsername = null;
		String strPassword = null;
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", MODE_PRIVATE);
		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);

		loginTask= new LoginTask(MyUploadQueue.this);
		loginTask.execute(strUsername,
				strPassword);
	}

	//Menu creation
	@Override
	public boolean onCreateOptionsMenu(Menu menu){


		// Menu items come from the uploadmenu resource and are handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.uploadmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Account info and help are handled here; every item is still passed to the parent
		// afterwards.
		switch (item.getItemId())
		{
		case R.id.menu_accinfo:
			goToAccInfoScreen();

			break;
		case R.id.menu_help:
			showHelp();
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * This method is used to go to account info screen
	 */
	private void goToAccInfoScreen() {

		// Goes through the overridden startActivity, so returning from settings skips the passcode
		// check.
		Intent myIntent = new Intent(getApplicationContext(),Settings.class);
		startActivity(myIntent);

	}


	private void showHelp()
	{
		// Also launched through the overridden startActivity, so returning from help does not run
		// the lock check.
		Intent help = new Intent(this, MyHelpActivity.class);      
		startActivity(help);		
	}

	/**
	 * 
	 * Sets the background of the menu and text to white color
	 */
	private void setMenuBackground()
	{
		// Android allows a factory to be set only once per inflater; this one handles only the
		// icon menu item view and returns null for every other name, so those views are inflated
		// normally.
		getLayoutInflater().setFactory( new LayoutInflater.Factory() {
			@Override
			public View onCreateView( String name, final Context context, AttributeSet attrs ) {
				// A one-element array lets the anonymous classes below assign the view, since
				// captured locals must be final.
				final View[] view = {null};
				if ( name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView") )
				{ // Used for the icon menu
					try {
						LayoutInflater f = getLayoutInflater();
						try {
							// If direct creation throws InflateException, chaneDeafultMenu tries
							// again through a full inflate call and fills the same array slot.
							view[0] = f.createView( name, null, attrs );
						}
						catch( InflateException e ) {
							chaneDeafultMenu(name, attrs, f, view);
						}

						// Set the background and text color of the menu
						new Handler().post(new Runnable() {

							// Post in the message queue to make sure our new view has
							// been properly initialized        	
							public void run() {
								// The created view is then treated as a TextView for the color and
								// typeface changes.
								view[0].setBackgroundResource( R.drawable.menubackground);
								((TextView) view[0]).setTextColor(Color.WHITE);
								((TextView) view[0]).setTypeface(Typeface.SANS_SERIF);

							}
						} );
					} catch( ClassNotFoundException e ) {

					}
				}

				// May still be null when neither creation path produced a view.
				return view[0];

			}
		} );
	}


	/**
	 * Passes a stub parser to inflate; the inflater's first next() call builds the view with
	 * createView and then throws, which ends inflation with view[0] already set.
	 */
	static void chaneDeafultMenu(final String name, final AttributeSet attrs, final LayoutInflater inflater, final View[] view) {

		try{
			inflater.inflate( new XmlPullParser(){
				@Override
				public int next()
						throws XmlPullParserException, IOException {
					// Creates the view, then throws to stop the inflation
					try {
						// Any error from creating the view is ignored here, so view[0] may stay
						// null.
						view[0] = inflater.createView( name, null, attrs );
					} catch( InflateException e ) {

					} catch ( ClassNotFoundException e) {

					}
					// Throwing right after creation stops inflation; LayoutInflater turns this
					// into the InflateException caught at the end of the method.
					throw new XmlPullParserException( "exit" );
				}

				@Override
				public void defineEntityReplacementText(String entityName,
						String replacementText) throws XmlPullParserException {

				}
				// The remaining parser methods just return empty or default values to satisfy the
				// interface, because inflation is cut off at the first next() call.
				@Override
				public int getAttributeCount() {
					return 0;
				}
				@Override
				public String getAttributeName(int index) {
					return null;
				}
				@Override
				public String getAttributeNamespace(int index) {
					return null;
				}
				@Override
				public String getAttributePrefix(int index) {
					return null;
				}

				@Override
				public String getAttributeType(int index) {
					return null;
				}
				@Override
				public String getAttributeValue(int index) {
					return null;
				}
				@Override
				public String getAttributeValue(String namespace, String name) {
					return null;
				}
				@Override
				public int getColumnNumber() {
					return 0;
				}
				@Override
				public int getDepth() {
					return 0;
				}
				@Override
				public int getEventType() throws XmlPullParserException {
					return 0;
				}
				@Override
				public boolean getFeature(String name) {
					return false;
				}
				@Override
				public String getInputEncoding() {
					return null;
				}
				@Override
				public int getLineNumber() {
					return 0;
				}
				@Override
				public String getName() {
					return null;
				}
				@Override
				public String getNamespace() {
					return null;
				}
				@Override
				public String getNamespace(String prefix) {
					return null;
				}
				@Override
				public int getNamespaceCount(int depth)
						throws XmlPullParserException {
					return 0;
				}
				@Override
				public String getNamespacePrefix(int pos)
						throws XmlPullParserException {
					return null;
				}
				@Override
				public String getNamespaceUri(int pos)
						throws XmlPullParserException {
					return null;
				}
				@Override
				public String getPositionDescription() {
					return null;
				}
				@Override
				public String getPrefix() {
					return null;
				}
				@Override
				public Object getProperty(String name) {
					return null;
				}
				@Override
				public String getText() {
					return null;
				}
				@Override
				public char[] getTextCharacters(int[] holderForStartAndLength) {
					return null;
				}
				@Override
				public boolean isAttributeDefault(int index) {
					return false;
				}
				@Override
				public boolean isEmptyElementTag()
						throws XmlPullParserException {
					return false;
				}
				@Override
				public boolean isWhitespace() throws XmlPullParserException {
					return false;
				}
				@Override
				public int nextTag() throws XmlPullParserException, IOException {
					return 0;
				}
				@Override
				public String nextText() throws XmlPullParserException,
				IOException {
					return null;
				}
				@Override
				public int nextToken() throws XmlPullParserException,
				IOException {
					return 0;
				}
				@Override
				public void require(int type, String namespace, String name)
						throws XmlPullParserException, IOException {
				}
				@Override
				public void setFeature(String name, boolean state)
						throws XmlPullParserException {
				}
				@Override
				public void setProperty(String name, Object value)
						throws XmlPullParserException {
				}
				@Override
				public void setInput(Reader in) throws XmlPullParserException {
				}
				@Override
				public void setInput(InputStream inputStream, String inputEncoding)
						throws XmlPullParserException {
				}
			}, null, false );
		}
		catch( InflateException e ) {}
	}



}
