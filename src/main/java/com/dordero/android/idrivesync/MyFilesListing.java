package com.dordero.android.idrivesync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.android.Facebook;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.util.CameraUploadInterface;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.FileListAdapter;
import com.dordero.android.idrivesync.util.FolderTask;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.MyFacebook;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.RenameTask;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.view.ClearableEditText;
import com.dordero.android.idrivesync.view.CustomMenu;
import java.util.HashMap;

/*
 * Activity that lists the user's files and folders and handles its menus,
 * receivers and file actions.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyFilesListing extends IDriveSyncActivity implements AdapterView.OnItemClickListener,
		DialogInterface.OnCancelListener, DownloadInterface, RenameInterface, DeleteInterface, CheckVersionInterface,
		FbShareTaskInterface, Facebook.DialogListener, LinkInterface, MoveInterface, MultipleDeleteInterFace,
		GetTokenInterface, QuickAction.OnActionItemClickListener, NewMultipleShareTask.MultipleShareInterface,
		TwitterAuthenticateTask.TwitterAuthenticateTaskInterface, TweetTask.TweetTaskInterface,
		GetQuotaTask.GetQuotaTaskInterface, ICustomOptionsMenuObserver {
	private IntentFilter progressfilter;
	ServiceInterface myServiceInterface;
	private IntentFilter filter;
	private ResponseReceiver receiver;
	private IntentFilter cameraFilter;
	CameraUploadInterface cameraUploadInterface;
	private IntentFilter downloadProgressFilter;
	private DownloadProgressReceiver downloadProgressReceiver;
	private CameraUploadProgressReceiver cameraReceiver;
	private ProgressReceiver progressReceiver;
	private RelativeLayout fullLayout;
	ClearableEditText enckey;
	private Display display;
	private int width;
	/**
	 * Static, so every instance of this activity shares one map; each onCreate replaces it with an
	 * empty map, which drops selections made in an earlier listing.
	 */
	public static HashMap<String, String> checkBoxMapData;
	FileInfoDB fileDb;
	Cursor listCursor;
	private String strSelectedDrivePath = "";
	private String strSelectedDriveName = "";
	ListView listView;

	public FileListAdapter myListAdapter;
	boolean isLoading = false;
	Context context;
	private IntentFilter uploadFilter;
	private MobileUploadReceiver mobileUploadReceiver;
	View specialBar;
	View editBar;
	View moveBar;
	String pathFromSearch;
	/**
	 * makeRootRefresh acts only while this is true and clears it, so each time it is set allows
	 * one root reload.
	 */
	boolean moveTaskToBackCalled = false;
	private String isFromSearch;
	private boolean isfromworkspace = false;
	private String cancel_upload;
	private String fileToSendAsPvtMesg;
	private String link;
	private ClearableEditText folderText;
	private ImageView imgBrand;
	TextView textHeader;
	TextView editHeader;
	TextView textMiddle;
	ProgressBar titleProgressBar;
	Menu menu;
	private QuickAction quickAction;
	private String oldFileName;
	private String renameFileType;
	RenameTask renameTask;

	private CustomMenu m_customOptionsMenu = null;
	private LinearLayout m_customOptionMenuContainerLL = null;
	Boolean isToCheckHardareMenu = null;
	private View bottomBar = null;
	private TextView bottomBarTextView = null;
	private ProgressBar bottomProgressBar = null;
	/**
	 * True only between binding the camera upload service in onResume and unbinding it in onPause,
	 * so onPause never unbinds the connection twice.
	 */
	boolean isBind = false;
	String strSubaccountName = "";
	private String strErrorMessage = "";
	private View footerView = null;
	private String newfolderName = "";
	private FolderTask folderTask = null;
	private TextView countView = null;
	ListFilesTask listFilesTask;
	/**
	 * onCreate registers downloadProgressReceiver only when this is true, and onDestroy
	 * unregisters it under the same test, so the value must not change in between.
	 */
	boolean shouldShowProgressForDownload = false;
	boolean isMenuVisible;

	/**
	 * Each broadcast reloads the sort order; the intent's contents are not read.
	 */
	class MobileUploadReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.idrivesync.mobileupload.outofbox";

		@Override
		public void onReceive(Context context, Intent intent) {
			getOrders();
		}
	}

	/**
	 * Each camera upload progress broadcast redraws the bottom bar.
	 */
	class CameraUploadProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			updateProgressOfBottomBar();
		}
	}

	/**
	 * Does nothing unless the Facebook session is valid; with no permissions the dialog opens with
	 * empty params, without name or link.
	 */
	void launchPrivateMessageDialog() {
		Facebook mFb = MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID");
		if (mFb.isSessionValid()) {
			Bundle params = new Bundle();
			if (Constants.permissions.length > 0) {
				params.putString("scope", TextUtils.join(",", Constants.permissions));
				String array[] = { "signed_request", "token" };
				params.putString("response_type", TextUtils.join(",", array));
				params.putString("name", fileToSendAsPvtMesg + " - IDriveSync");
				params.putString("link", link);
			}
			MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").dialog(MyFilesListing.this,
					"fbconnect://success", params, this);
		}
	}

	/**
	 * The link task runs when the device is linked but the "islinked" preference is not "y" (any
	 * case); a missing preference counts as not linked.
	 */
	void linkCheck() {
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
		if (!settings.getString("islinked", "").equalsIgnoreCase("y") && IDriveSyncApplication.isDeviceLinked()) {
			Utility.runLinkTask(this);
		}
	}

	@Override
	protected void onResume() {
		linkCheck();
		if (myServiceInterface == null) {
			Intent myIntent = new Intent(getApplicationContext(), FavService.class);
			bindService(myIntent, conn, Context.BIND_AUTO_CREATE);
		}

		if (Utility.isCameraUploadEnabled(this)) {
			Utility.launchCameraUploadServiceIfNotRunning(getApplicationContext());
			isBind = true;
			Intent service = new Intent(this, CameraUploadService.class);
			// Flag 0 does not create the service, so the launch call above must run first for the
			// bind to connect.
			bindService(service, camerUploadServiceConnection, 0);
			// The bar stays hidden until cameraUploadInterface is non-null.
			bottomBar.setVisibility(View.GONE);
			if (cameraUploadInterface != null) {
				bottomBar.setVisibility(View.VISIBLE);
			}
		} else {
			bottomBar.setVisibility(View.GONE);
		}

		updateProgressOfBottomBar();
		// Any exception from the reload is dropped so that super.onResume() is still reached.
		try {
			if (IDriveSyncApplication.isDeviceLinked()) {
				getOrders();
				makeRootRefresh();
			}

		} catch (Exception e) {

		}
		super.onResume();
	}

	/**
	 * Reloads only at the root, only when no load is running, and only once per
	 * moveTaskToBackCalled; the list is hidden until the task finishes.
	 */
	void makeRootRefresh() {
		if (!isLoading && strSelectedDrivePath.equalsIgnoreCase("/") && moveTaskToBackCalled) {
			moveTaskToBackCalled = false;
			isLoading = true;
			listView.setVisibility(View.INVISIBLE);
			textMiddle.setText("Loading...");
			titleProgressBar.setVisibility(View.VISIBLE);

			listFilesTask = new ListFilesTask(MyFilesListing.this);
			listFilesTask.executePlus();
		}

	}

	/**
	 * The camera service is unbound only while camera upload is enabled and a bind is recorded in
	 * isBind.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (Utility.isCameraUploadEnabled(this)) {
			if (isBind) {
				unbindService(camerUploadServiceConnection);

				isBind = false;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(progressReceiver);
		unregisterReceiver(mobileUploadReceiver);
		unregisterReceiver(cameraReceiver);

		if (shouldShowProgressForDownload) {
			unregisterReceiver(downloadProgressReceiver);
		}
		unbindService(conn);
		if (listCursor != null) {
			listCursor.close();
		}
		if (fileDb != null) {
			fileDb.close();
		}
	}

	/**
	 * FavService is bound before super.onCreate when it is not already running.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		if (!Utility
				.isMyServiceRunning(getApplicationContext(), FavService.class.getName())) {
			Intent myIntent = new Intent(getApplicationContext(), FavService.class);
			bindService(myIntent, conn, Context.BIND_AUTO_CREATE);
		}
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState, this.getClass().getName());

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		// Takes the shorter side in landscape, so width holds the portrait width: a 1280x720
		// display held sideways gives width = 720.
		if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = display.getHeight();
		} else {
			width = display.getWidth();
		}
		if (Utility.isTabletDevice(this)) {
			// Window features must be requested before setContentView, so this order cannot
			// change.
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			ActionBar mActionBar = getActionBar();
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);
			setContentView(R.layout.filelist);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.filelist1);
			String strMenufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;

			if (Build.VERSION.SDK_INT >= 11) {
				isToCheckHardareMenu = ViewConfiguration.get(this).hasPermanentMenuKey();

				// The custom options menu is built only on HTC devices that have no hardware menu
				// key.
				if (strMenufacturer.equalsIgnoreCase("HTC")
						&& !isToCheckHardareMenu) {
					m_customOptionMenuContainerLL = (LinearLayout) findViewById(R.id.customOptionsMenuContainerLL);
					m_customOptionsMenu = new CustomMenu(this, m_customOptionMenuContainerLL, this);

				}
			}

		}

		checkBoxMapData = new HashMap<String, String>();
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			strSelectedDrivePath = extras.getString("drivepath");
			strSelectedDriveName = extras.getString("drivename");
			isFromSearch = extras.getString("category");
			// Search results arrive with the same "drivepath" extra, so both fields start equal.
			pathFromSearch = extras.getString("drivepath");
			cancel_upload = extras.getString("uploadcancel");
			isfromworkspace = extras.getBoolean("isfromworkspace");
			strSubaccountName = extras.getString("subaccountname");
		}

		// An upload is cancelled only when the extra is "yes" in any case; a missing extra is
		// skipped.
		if (cancel_upload != null) {
			if (cancel_upload.equalsIgnoreCase("yes")) {
				cancelUpload();

			}

		}
		fullLayout = (RelativeLayout) findViewById(R.id.full_layout);

		// A missing or empty path means the root "/", and a missing or empty name shows as
		// "Files".
		if (strSelectedDrivePath == null || strSelectedDrivePath.equalsIgnoreCase("")) {
			strSelectedDrivePath = "/";
		}
		if (null == strSelectedDriveName || strSelectedDriveName.equalsIgnoreCase("")) {
			strSelectedDriveName = "Files";
		}
		// The bars are looked up only once, and both start hidden.
		if (moveBar == null) {
			specialBar = findViewById(R.id.move_bar);
			moveBar = specialBar.findViewById(R.id.move_table);
			moveBar.setVisibility(View.GONE);
			editBar = specialBar.findViewById(R.id.edit_table);
			editBar.setVisibility(View.GONE);

		}
		context = this;
		listView = (ListView) findViewById(R.id.mylistview);
		imgBrand = (ImageView) findViewById(R.id.id_brandname);
		footerView = getLayoutInflater().inflate(R.layout.footerforfilelist, null);
		footerView.setClickable(false);
		listView.setOnItemClickListener(this);
		textHeader = (TextView) findViewById(R.id.id_header_filelist);
		editHeader = (TextView) findViewById(R.id.id_editHeader);
		textMiddle = (TextView) findViewById(R.id.empty);
		titleProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
		bottomBar = (View) findViewById(R.id.bottom_progress_bar);
		bottomBarTextView = (TextView) bottomBar.findViewById(R.id.progressText);
		bottomProgressBar = (ProgressBar) bottomBar.findViewById(R.id.progressBar);

		bottomBar.setOnClickListener(bottomBarOnClickListener);
		bottomBar.setVisibility(View.GONE);

		// Folders under the four category roots show a modified name in the header.
		if (strSelectedDrivePath.startsWith("/Videos") || strSelectedDrivePath.startsWith("/Documents")
				|| strSelectedDrivePath.startsWith("/Photos") || strSelectedDrivePath.startsWith("/Music")) {
			textHeader.setText(Utility.truncateText(Utility.getModifiedName(strSelectedDriveName)));
		} else {
			textHeader.setText(Utility.truncateText(strSelectedDriveName));
		}
		fileDb = new FileInfoDB(getApplicationContext());

		// open() is tried up to three times; the third failure is not caught and ends onCreate.
		try {
			fileDb.open();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				fileDb.open();
			} catch (SQLException e1) {
				e1.printStackTrace();
				fileDb.open();
			}
		}

		listCursor = fileDb.getAllFiles("0", strSelectedDrivePath, isfromworkspace);
		myListAdapter = new FileListAdapter(this, listCursor);

		// The footer is added before setAdapter, which older ListView versions require for header
		// and footer views.
		listView.addFooterView(footerView);
		listView.setAdapter(myListAdapter);
		// On phones, the root outside a workspace shows the brand image in place of the text
		// header.
		if (!Utility.isTabletDevice(this)) {
			if ((strSelectedDrivePath.equals("/")) && !isfromworkspace) {
				imgBrand.setVisibility(View.VISIBLE);
				textHeader.setVisibility(View.INVISIBLE);
			} else {
				imgBrand.setVisibility(View.INVISIBLE);
				textHeader.setVisibility(View.VISIBLE);
			}
		}

		registerForContextMenu(listView);

		countView = (TextView) footerView.findViewById(R.id.id_count);
		countView.setVisibility(View.GONE);

		// A null or empty cursor means nothing is stored for this path yet, so the listing is
		// fetched with ListFilesTask; otherwise the stored rows are shown at once.
		if (listCursor == null || listCursor.getCount() <= 0) {
			countView.setVisibility(View.GONE);

			isLoading = true;
			textMiddle.setText("Loading...");
			titleProgressBar.setVisibility(View.VISIBLE);

			listFilesTask = new ListFilesTask(this);
			listFilesTask.executePlus();

		} else {
			titleProgressBar.setVisibility(View.INVISIBLE);
			countView.setVisibility(View.VISIBLE);
			getOrders();

			// Reads the counts from the local database, for example "3 Folder(s) , 5 File(s)".
			countView.setText(String.valueOf(fileDb.getFolderCount(strSelectedDrivePath, "0",
					isfromworkspace))
					+ " Folder(s) , "
					+ fileDb.getFileCount(strSelectedDrivePath, "1", isfromworkspace)
					+ " File(s)");
		}

		// These receivers stay registered until onDestroy, so they keep firing while the activity
		// is paused.
		filter = new IntentFilter("com.dordero.idrivesync.intent.action.UPLOAD_PROCESSED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		registerReceiver(receiver, filter);

		progressfilter = new IntentFilter("com.dordero.intent.action.DOWNLOAD_PROGRESS");
		progressfilter.addCategory(Intent.CATEGORY_DEFAULT);
		progressReceiver = new ProgressReceiver();
		registerReceiver(progressReceiver, progressfilter);

		uploadFilter = new IntentFilter(MobileUploadReceiver.ACTION_RESP);
		uploadFilter.addCategory(Intent.CATEGORY_DEFAULT);
		mobileUploadReceiver = new MobileUploadReceiver();
		registerReceiver(mobileUploadReceiver, uploadFilter);
		cameraFilter = new IntentFilter("com.dordero.android.idrivesync.camerauploadprogress");
		cameraFilter.addCategory(Intent.CATEGORY_DEFAULT);
		cameraReceiver = new CameraUploadProgressReceiver();
		registerReceiver(cameraReceiver, cameraFilter);

		if (shouldShowProgressForDownload) {
			downloadProgressFilter = new IntentFilter("com.dordero.android.idrivesync.DOWNLOADSD_PROGRESS");
			downloadProgressFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadProgressReceiver = new DownloadProgressReceiver();
			registerReceiver(downloadProgressReceiver, downloadProgressFilter);
		}

		// UploadService is started only when it is not already running and at least one file is
		// queued.
		if (!Utility.isMyServiceRunning(this, UploadService.class.getName())) {
			int fileLength = Utility.getFileCountForUpload(getApplicationContext(), "0");

			if (fileLength > 0) {
				Intent intentUpload = new Intent(this, UploadService.class);
				startService(intentUpload);
			}

		}
		if (Utility.isCameraUploadEnabled(this)) {
			Utility.launchCameraUploadServiceIfNotRunning(this);

		}
	}

	/**
	 * Dismisses the quick action popup on rotation, and on phones closes an open options menu on
	 * API 14 and later.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (quickAction != null) {
			quickAction.dismiss();
		}

		if (menu != null && !Utility.isTabletDevice(this)) {
			if (isMenuVisible) {
				if (Build.VERSION.SDK_INT >= 14) {
					menu.close();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Dialog 14 is shown while external storage is not mounted and removed once it is.
		if (!Utility.checkExternalMedia().equalsIgnoreCase("mounted")) {
			showDialog(14);
		} else {
			removeDialog(14);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Steps run in order: offline, blank name, forbidden characters, then a duplicate name in the
	 * local database; only when all pass is dialog 7 removed and FolderTask started. folderText
	 * must already exist.
	 */
	void createNewFolder() {
		if (Utility.isOnline(getApplicationContext())) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(folderText.getApplicationWindowToken(), 0);
			newfolderName = folderText.getText().toString().trim();
			strErrorMessage = "";
			if (newfolderName.trim().equals("") || (newfolderName.trim().length() <= 0)) {
				folderText.setText("");
				Toast.makeText(getApplicationContext(), "Folder name cannot be blank", Toast.LENGTH_SHORT)
						.show();
			} else if (Utility.checkSpecialCharacters(newfolderName)) {
				folderText.setText("");
				Toast.makeText(getApplicationContext(),
						"File / Folder name cannot contain characters < > ` / ? | : * \" .", Toast.LENGTH_SHORT)
						.show();
			} else {
				folderText.setText("");
				// The duplicate check uses its own FileInfoDB instance, opened and closed around
				// the one query.
				FileInfoDB db = new FileInfoDB(getApplicationContext());
				db.open();
				boolean exist = db.isDirectoryPresent(strSelectedDrivePath, newfolderName, isfromworkspace);
				db.close();
				if (!exist) {
					removeDialog(7);
					folderTask = new FolderTask(getApplicationContext(), folderInterface, isfromworkspace);
					folderTask.execute(strSelectedDrivePath, newfolderName);
				} else {
					Utility.showToast(getApplicationContext(), "Folder already exists");
				}
			}
		} else {
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}
	}

	/**
	 * oldFileName, renameFileType and enckey must be set before this runs. Dialog 1 is removed
	 * only when RenameTask starts.
	 */
	void renameFileFolder() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(enckey.getApplicationWindowToken(), 0);
		String newFileName = enckey.getText().toString().trim();

		strErrorMessage = "";
		if (newFileName.equals("") || (newFileName.length() <= 0)) {
			Toast.makeText(getApplicationContext(), "File / Folder name cannot be blank", Toast.LENGTH_SHORT).show();
		} else if (oldFileName.equals(newFileName)) {
			Toast.makeText(getApplicationContext(), "File / Folder already exists.",
					Toast.LENGTH_SHORT).show();
		} else if (Utility.checkSpecialCharacters(newFileName)) {
			Toast.makeText(getApplicationContext(),
					"File / Folder name cannot contain characters < > ` / ? | : * \" .", Toast.LENGTH_SHORT)
					.show();
		} else {
			removeDialog(1);
			renameTask = new RenameTask(getApplicationContext(), MyFilesListing.this, isfromworkspace);
			renameTask.execute(oldFileName, newFileName, strSelectedDrivePath, renameFileType);
		}

	}

}
