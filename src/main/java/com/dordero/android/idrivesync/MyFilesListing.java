/*
 * Shows the files and folders of one remote folder and lets the user open, download, export,
 * rename, delete, move or copy, share and mark them for offline view. The rows come from the local
 * FileInfoDB through a cursor. ListFilesTask refreshes them on a worker thread:
 * getDataFromServerForFiles posts the folder to the server and hands the XML reply to XMLParser,
 * and onListFilesTaskCompleted then re-reads the cursor through getOrders. Each user action starts
 * a background task that reports back through one of the implemented interfaces; the callback
 * removes its progress dialog, updates the local tables and re-reads the list. Moving into or out
 * of a subfolder reuses this one activity: goToFilesScreen swaps strSelectedDrivePath and the
 * cursor, and the back key climbs one level through extraLogic. Receivers for upload results,
 * download progress and camera-upload progress are registered in onCreate and unregistered in
 * onDestroy.
 */
package com.dordero.android.idrivesync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Display;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dordero.android.idrivesync.download.BrowseSDcardActivity;
import com.dordero.android.idrivesync.linkedIn.LinkedInUploader;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.twitter.TwitterDialogTextWatcher;
import com.dordero.android.idrivesync.twitter.TwitterWebview;
import com.dordero.android.idrivesync.util.ActionItem;
import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.CacheInfoDb;
import com.dordero.android.idrivesync.util.CameraUploadInterface;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.CheckVersionTask;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DeleteTask;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.DownloadTask;
import com.dordero.android.idrivesync.util.EmailInterface;
import com.dordero.android.idrivesync.util.FbPostDialog;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.FileInfo;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.FileListAdapter;
import com.dordero.android.idrivesync.util.FolderInterface;
import com.dordero.android.idrivesync.util.FolderTask;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.GetTokenTask;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MD5;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MoveTask;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.MultipleDeleteTask;
import com.dordero.android.idrivesync.util.MultipleFbShareTask;
import com.dordero.android.idrivesync.util.MyFacebook;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.PublicLinkTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.RenameTask;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.ShareInfo;
import com.dordero.android.idrivesync.util.StoreEncKeyTask;
import com.dordero.android.idrivesync.util.UnshareTask;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.WorkspaceInfoDB;
import com.dordero.android.idrivesync.util.XMLParser;
import com.dordero.android.idrivesync.view.ClearableEditText;
import com.dordero.android.idrivesync.view.CustomMenu;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
 * Activity that lists the user's files and folders and handles its menus,
 * receivers and file actions.
 *
 * Screen that lists the user's files and builds every dialog it shows from an int id through
 * onCreateDialog. The platform caches each dialog after its first showDialog until removeDialog is
 * called for that id. A dialog whose text comes from a field therefore keeps the value it had when
 * it was built.
 *
 * File listing screen: opens folders and files, and in edit mode it tracks the checked items and
 * updates the edit bar to match.
 *
 * Activity listing the files of one drive folder. A long-press context menu and the quick-action
 * popups both lead to export, copy/move, delete, rename, share (mail, Facebook, Twitter, LinkedIn,
 * public link) and the offline-view toggle.
 *
 * This class is used for displaying the main files view within the application.
 *
 * Lists the files of one remote folder and reacts to the results of the download, delete, rename,
 * version-check and share tasks it starts. Dialog ids used here: 4 rename, 5 delete, 10 download,
 * 11 version check, 17 token request.
 *
 * This class will show the list of files and folders
 * which are present in user's id.
 */
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyFilesListing extends IDriveSyncActivity implements AdapterView.OnItemClickListener,
		DialogInterface.OnCancelListener, DownloadInterface, RenameInterface, DeleteInterface, CheckVersionInterface,
		FbShareTaskInterface, Facebook.DialogListener, LinkInterface, MoveInterface, MultipleDeleteInterFace,
		GetTokenInterface, QuickAction.OnActionItemClickListener, NewMultipleShareTask.MultipleShareInterface,
		TwitterAuthenticateTask.TwitterAuthenticateTaskInterface, TweetTask.TweetTaskInterface,
		GetQuotaTask.GetQuotaTaskInterface, ICustomOptionsMenuObserver {
	private IntentFilter progressfilter;
	/**
	 * Binder to FavService, which handles offline downloads. It is null until onServiceConnected
	 * runs and after a disconnect, and every call made on it in this class sits inside a try block
	 * for that reason.
	 */
	ServiceInterface myServiceInterface;
	private IntentFilter filter;
	private ResponseReceiver receiver;
	private IntentFilter cameraFilter;
	/**
	 * Binder to CameraUploadService. While it is null, updateProgressOfBottomBar leaves the bottom
	 * bar alone and the bar's click handler does nothing.
	 */
	CameraUploadInterface cameraUploadInterface;
	private IntentFilter downloadProgressFilter;
	private DownloadProgressReceiver downloadProgressReceiver;
	private CameraUploadProgressReceiver cameraReceiver;
	private ProgressReceiver progressReceiver;
	private RelativeLayout fullLayout;
	/**
	 * Text field of the rename dialog (id 1). It is replaced each time that dialog is built, and
	 * renameFileFolder reads the new name from it.
	 */
	ClearableEditText enckey;
	private Display display;
	/**
	 * Short side of the screen as measured in onCreate: the display height in landscape, the width
	 * otherwise. For an 800x480 panel it holds 480 in both orientations. showQuickAction later
	 * overwrites it with the current width.
	 */
	private int width;
	/**
	 * Static, so every instance of this activity shares one map; each onCreate replaces it with an
	 * empty map, which drops selections made in an earlier listing.
	 *
	 * The map is static, so all instances share it. It is keyed by the same paths as the adapter's
	 * checkBoxMap and cleared with it in toggleMode.
	 *
	 * Static, so it is shared by every instance. It maps full path to the comma-joined properties
	 * of the checked item.
	 */
	public static HashMap<String, String> checkBoxMapData;
	/**
	 * Opened once in onCreate and closed in onDestroy. getOrders, goToFilesScreen and the task
	 * callbacks all read the listing and the folder and file counts from this one instance.
	 */
	FileInfoDB fileDb;
	/**
	 * Cursor over the rows of the folder on screen. goToFilesScreen closes the old cursor before
	 * it replaces it; the other callers hand the new cursor to the adapter through changeCursor.
	 */
	Cursor listCursor;
	/**
	 * Empty until a folder is chosen; "/" is the root, and any path starting with "/Out of Box"
	 * restricts editing actions.
	 *
	 * Starts as "", so the path joins above yield "/name" before a folder is set.
	 *
	 * "/" is the root. extraLogic expects strSelectedDriveName to be the last segment of this
	 * path.
	 *
	 * Folder shown by this screen; it is the prefix of the thumbnail MD5 keys and of the
	 * temp cache directory, so both must be built from the same value.
	 */
	private String strSelectedDrivePath = "";
	/**
	 * Last segment of strSelectedDrivePath, shown in the header. onCreate and goToFilesScreen set
	 * it to "Files" when no name is given.
	 */
	private String strSelectedDriveName = "";
	ListView listView;

	/**
	 * Adapter over listCursor. It holds the edit or non-edit mode and checkBoxMap, which maps the
	 * full path of each checked row to "folder" or "file".
	 */
	public FileListAdapter myListAdapter;
	/**
	 * True while a ListFilesTask runs. getOrders does nothing while it is set, and the refresh
	 * paths check it so that a second listing task is not started on top of the first.
	 */
	boolean isLoading = false;
	Context context;
	private IntentFilter uploadFilter;
	private MobileUploadReceiver mobileUploadReceiver;
	/**
	 * Container of the edit bar and the move bar. refreshSpecialMenu stores its ViewHolder of
	 * edit-bar buttons as this view's tag.
	 */
	View specialBar;
	View editBar;
	View moveBar;
	/**
	 * Folder the screen was opened on, taken from the same extra as the drive path. When a search
	 * opened the screen, back from this folder closes the screen instead of climbing higher.
	 */
	String pathFromSearch;
	/**
	 * Set when back at the root sends the task to the background. The next onResume sees it
	 * through makeRootRefresh and fetches the root again, once.
	 */
	boolean moveTaskToBackCalled = false;
	/**
	 * The "category" extra. When it is null, back at the root sends the task to the background;
	 * otherwise back closes the screen.
	 */
	private String isFromSearch;
	/**
	 * True while a workspace is listed. onItemClick recomputes it for every tapped row, and it
	 * chooses which tables, credentials and menu items the tasks and menus use.
	 */
	private boolean isfromworkspace = false;
	private String cancel_upload;
	/**
	 * Name of the item being shared. getPublicLink copies it from filenamePvt, and the Facebook
	 * message and wall-post dialogs use it as the title.
	 */
	private String fileToSendAsPvtMesg;
	/**
	 * Public link returned by the last PublicLinkTask. onLinkTaskCompleted stores it before it
	 * branches, so the tweet text, the Facebook dialogs and the clipboard all use this value.
	 */
	private String link;
	private ClearableEditText folderText;
	/**
	 * Brand image shown instead of the text header at the root of the user's own files on phones.
	 * toggleMode and goToFilesScreen switch between the two.
	 */
	private ImageView imgBrand;
	TextView textHeader;
	TextView editHeader;
	TextView textMiddle;
	ProgressBar titleProgressBar;
	/**
	 * Last menu passed to onPrepareOptionsMenu. onConfigurationChanged uses it to close a menu
	 * that is open on a phone.
	 */
	Menu menu;
	// Quick Action
	private QuickAction quickAction;
	/**
	 * Name of the item being renamed or deleted. rename() and delete() set it before their dialogs
	 * are built, and the delete handlers and UnshareTask read it later.
	 */
	private String oldFileName;
	private String renameFileType;
	RenameTask renameTask;

	/**
	 * Custom option bar. onCreate builds it only for HTC phones without a permanent menu key on
	 * API 11 and later; on other devices it stays null and cancelMove skips it.
	 */
	private CustomMenu m_customOptionsMenu = null;
	private LinearLayout m_customOptionMenuContainerLL = null;
	/**
	 * Result of hasPermanentMenuKey. It stays null on tablets and below API 11.
	 */
	Boolean isToCheckHardareMenu = null;
	/**
	 * Camera-upload status strip at the bottom of the screen. It shows only while camera upload is
	 * enabled, the service is bound and the reported status does not start with "0".
	 */
	private View bottomBar = null;
	private TextView bottomBarTextView = null;
	private ProgressBar bottomProgressBar = null;
	/**
	 * True from binding the camera-upload service in onResume until onPause unbinds it. The flag
	 * keeps onPause from unbinding a connection that is not bound.
	 */
	boolean isBind = false;
	/**
	 * Subaccount whose workspace details getDataFromServerForFiles looks up when it lists a
	 * workspace folder.
	 */
	String strSubaccountName = "";
	private String strErrorMessage = "";
	private View footerView = null;
	private String newfolderName = "";
	private FolderTask folderTask = null;
	/**
	 * Footer text with the folder and file counts. It is hidden while the folder is empty or
	 * loading.
	 */
	private TextView countView = null;
	/**
	 * Last started listing task. onKeyDown cancels it and detaches it from the activity so that
	 * its completion does not touch the screen.
	 */
	ListFilesTask listFilesTask;
	/**
	 * Gates both registering and unregistering DownloadProgressReceiver, so onCreate and onDestroy
	 * stay paired.
	 */
	boolean shouldShowProgressForDownload = false;
	/**
	 * Set when the menu key is pressed and cleared in onOptionsMenuClosed. onConfigurationChanged
	 * reads it to close an open menu on phones.
	 */
	boolean isMenuVisible;

	/**
	 * Connection to FavService. It is bound in onCreate and in onResume and unbound in onDestroy,
	 * and its callbacks only store or clear the binder.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			myServiceInterface = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the raw binder in the AIDL proxy used for the offline download
			// calls.
			myServiceInterface = ServiceInterface.Stub.asInterface(service);
		}
	};

	/**
	 * Bound with flags 0 in onResume, so the bind does not create the service;
	 * launchCameraUploadServiceIfNotRunning starts it first. Once the binder arrives, the bottom
	 * bar is refreshed immediately.
	 */
	ServiceConnection camerUploadServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cameraUploadInterface = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cameraUploadInterface = CameraUploadInterface.Stub.asInterface(service);
			updateProgressOfBottomBar();
		}
	};

	/**
	 * Opens CameraUploadProgressDialog for the file being uploaded, passing its name, id, MIME
	 * type and progress as read from the service. Nothing happens while the service is unbound or
	 * the bar still reads "Processing...", and errors from the remote calls are swallowed.
	 */
	View.OnClickListener bottomBarOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (cameraUploadInterface != null && !bottomBarTextView.getText().equals("Processing...")) {
					Intent myIntent = new Intent(MyFilesListing.this, CameraUploadProgressDialog.class);
					myIntent.putExtra("fileName", cameraUploadInterface.getUploadFileName());
					myIntent.putExtra("_id", cameraUploadInterface.getUploadFileID());
					myIntent.putExtra("mimetype", cameraUploadInterface.getUploadFileMimeType());
					myIntent.putExtra("progress", cameraUploadInterface.getUploadProgress());
					startActivity(myIntent);
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Re-reads the listing from the database whenever the mobile-upload broadcast arrives, so
	 * files added under "Out of Box" appear.
	 */
	class MobileUploadReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.idrivesync.mobileupload.outofbox";

		@Override
		public void onReceive(Context context, Intent intent) {
			getOrders();
		}
	}

	/**
	 * Refreshes the bottom bar on each camera-upload progress broadcast. The bar text comes from
	 * the bound service, not from the intent's extras.
	 */
	class CameraUploadProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle bundle = intent.getExtras();
			updateProgressOfBottomBar();
		}
	}

	/**
	 * Opens the Facebook send dialog with the item's name and its public link, and only when the
	 * session is valid. The dialog parameters are filled only when at least one permission is
	 * configured.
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
			// The dialog reports to onComplete too, which must not take it for a sign-in.
			sendPrivateMessage = false;
			MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").dialog(MyFilesListing.this,
					"fbconnect://success", params, this);
		}
	}

	/**
	 * Starts the link task once the device counts as linked but the "islinked" preference has not
	 * yet been set to "y".
	 */
	void linkCheck() {
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
		if (!settings.getString("islinked", "").equalsIgnoreCase("y") && IDriveSyncApplication.isDeviceLinked()) {
			Utility.runLinkTask(this);
		}
	}

	/**
	 * Rebinds FavService if the binder was lost and binds the camera-upload service when that
	 * feature is enabled. For a linked device it then re-reads the list and, after a return from
	 * the background, fetches the root again.
	 */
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
			bindService(service, camerUploadServiceConnection, 0);
			// The bar is hidden first and shown only when the binder already exists. bindService
			// returns before onServiceConnected runs, so the first display usually comes from that
			// callback.
			bottomBar.setVisibility(View.GONE);
			if (cameraUploadInterface != null) {
				bottomBar.setVisibility(View.VISIBLE);
			}
		} else {
			bottomBar.setVisibility(View.GONE);
		}

		updateProgressOfBottomBar();
		// Any failure while reloading is swallowed, and super.onResume still runs afterwards.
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
	 * Fetches the root again only when the screen shows "/", nothing is loading and back
	 * previously sent the task to the background. The flag is cleared first so that the fetch
	 * happens once per return.
	 */
	void makeRootRefresh() {
		if (!isLoading && strSelectedDrivePath.equalsIgnoreCase("/") && moveTaskToBackCalled) {
			moveTaskToBackCalled = false;
			isLoading = true;
			// The list stays hidden until onListFilesTaskCompleted shows it again.
			listView.setVisibility(View.INVISIBLE);
			textMiddle.setText("Loading...");
			titleProgressBar.setVisibility(View.VISIBLE);

			listFilesTask = new ListFilesTask(MyFilesListing.this);
			listFilesTask.executePlus();
		}

	}

	/**
	 * Unbinds the camera-upload service only when it was enabled and bound. onResume binds it
	 * again.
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

	/**
	 * Unregisters the four receivers that onCreate always registers, plus the download receiver
	 * under the same flag. It then unbinds FavService and closes the cursor and the database.
	 */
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
	 * Builds the screen. It binds FavService, chooses the tablet or phone layout, reads the folder
	 * from the intent extras, opens the database and shows the cached rows, and fetches the folder
	 * from the server when the cache has none. It then registers the receivers and starts the
	 * upload and camera-upload services when there is work for them.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The bind is made here only when FavService is not already running; otherwise onResume
		// binds once the binder is missing.
		if (!Utility
				.isMyServiceRunning(getApplicationContext(), FavService.class.getName())) {
			Intent myIntent = new Intent(getApplicationContext(), FavService.class);
			bindService(myIntent, conn, Context.BIND_AUTO_CREATE);
		}
		// Zero animations, so opening this screen shows no transition.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState, this.getClass().getName());

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		// Landscape swaps the axes, so reading the height there gives the same short side as the
		// width does in portrait.
		if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = display.getHeight();
		} else {
			width = display.getWidth();
		}
		// Window features must be requested before setContentView, which is why each branch calls
		// requestWindowFeature first. Tablets get an action bar with the logo; phones get no title
		// bar.
		if (Utility.isTabletDevice(this)) {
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

				// Only HTC devices without a hardware menu key get the on-screen custom menu bar.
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
			// pathFromSearch takes the same extra, which keeps the folder the screen was opened
			// on.
			strSelectedDrivePath = extras.getString("drivepath");
			strSelectedDriveName = extras.getString("drivename");
			isFromSearch = extras.getString("category");
			pathFromSearch = extras.getString("drivepath");
			cancel_upload = extras.getString("uploadcancel");
			isfromworkspace = extras.getBoolean("isfromworkspace");
			strSubaccountName = extras.getString("subaccountname");
		}

		// The "uploadcancel" extra set to "yes" stops the upload service and clears its
		// notification before the screen is built.
		if (cancel_upload != null) {
			if (cancel_upload.equalsIgnoreCase("yes")) {
				cancelUpload();

			}

		}
		fullLayout = (RelativeLayout) findViewById(R.id.full_layout);

		// Missing extras default to the root "/" and the name "Files".
		if (strSelectedDrivePath == null || strSelectedDrivePath.equalsIgnoreCase("")) {
			strSelectedDrivePath = "/";
		}
		if (null == strSelectedDriveName || strSelectedDriveName.equalsIgnoreCase("")) {
			strSelectedDriveName = "Files";
		}
		// The bars are looked up once. Both start hidden; toggleMode and refreshSpecialMenu show
		// them later.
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

		// Under the four media folders the header shows the name after getModifiedName; under any
		// other folder it shows the plain name. Both are passed through truncateText.
		if (strSelectedDrivePath.startsWith("/Videos") || strSelectedDrivePath.startsWith("/Documents")
				|| strSelectedDrivePath.startsWith("/Photos") || strSelectedDrivePath.startsWith("/Music")) {
			textHeader.setText(Utility.truncateText(Utility.getModifiedName(strSelectedDriveName)));
		} else {
			textHeader.setText(Utility.truncateText(strSelectedDriveName));
		}
		fileDb = new FileInfoDB(getApplicationContext());

		// A failed open is tried twice more. A third failure is not caught and leaves onCreate.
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

		// The footer is added before setAdapter because older platform versions accept
		// addFooterView only before an adapter is set.
		listView.addFooterView(footerView);
		listView.setAdapter(myListAdapter);
		// On phones, the root of the user's own files shows the brand image in place of the folder
		// name.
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

		// An empty cache starts a server fetch, with "Loading..." and the title spinner shown
		// until it finishes; cached rows are shown at once along with their counts.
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

			// With 3 folders and 12 files, for example, the footer reads "3 Folder(s) , 12
			// File(s)".
			countView.setText(String.valueOf(fileDb.getFolderCount(strSelectedDrivePath, "0",
					isfromworkspace))
					+ " Folder(s) , "
					+ fileDb.getFileCount(strSelectedDrivePath, "1", isfromworkspace)
					+ " File(s)");
		}

		// Four receivers are registered for the life of the activity: upload results, download
		// progress, the mobile-upload event and camera-upload progress. onDestroy unregisters each
		// of them.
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

		// UploadService starts only when it is not running and at least one file is queued for
		// upload.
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
	 * The quick-action popup is anchored to a row view, so it is dismissed on rotation. On phones,
	 * an open options menu is closed on API 14 and later.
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

	/**
	 * Shows the storage alert (dialog 14) while external storage is not mounted. Otherwise the
	 * dialog is removed, so a later alert is built fresh.
	 */
	@Override
	protected void onStart() {
		super.onStart();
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
	 * Validates the name typed in dialog 7 and starts a FolderTask for it. A blank name, a name
	 * with special characters, or a name already present in this folder's cached rows is refused
	 * with a toast, and the dialog stays open. The field is cleared in each case.
	 */
	void createNewFolder() {
		if (Utility.isOnline(getApplicationContext())) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(folderText.getApplicationWindowToken(), 0);
			newfolderName = folderText.getText().toString().trim();
			strErrorMessage = "";
			// The name was already trimmed, so this check catches input made only of spaces.
			if (newfolderName.trim().equals("") || (newfolderName.trim().length() <= 0)) {
				folderText.setText("");
				Toast.makeText(getApplicationContext(), "Folder name cannot be blank", Toast.LENGTH_SHORT)
						.show();
			} else if (Utility.checkSpecialCharacters(newfolderName)) {
				// The field is cleared before the toast, so the user retypes the whole name.
				folderText.setText("");
				Toast.makeText(getApplicationContext(),
						"File / Folder name cannot contain characters < > ` / ? | : * \" .", Toast.LENGTH_SHORT)
						.show();
			} else {
				folderText.setText("");
				// The duplicate check uses a separate database handle and looks only at the local
				// cache of this folder, not at the server.
				FileInfoDB db = new FileInfoDB(getApplicationContext());
				db.open();
				boolean exist = db.isDirectoryPresent(strSelectedDrivePath, newfolderName, isfromworkspace);
				db.close();
				if (!exist) {
					removeDialog(7);
					// The task reports through folderInterface; the dialog is removed only now,
					// once the name has passed every check.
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
	 * Callbacks of FolderTask. While the task runs they show dialog 0 and the title spinner. On
	 * success they insert a row for the new folder into the local table, so the folder shows
	 * without a new fetch from the server.
	 */
	FolderInterface folderInterface = new FolderInterface() {

		@Override
		public void showProgressForFolderTask() {
			showDialog(0);
			titleProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTaskFolderCompleted() {
			removeDialog(0);
			titleProgressBar.setVisibility(View.INVISIBLE);
			// getResult is null when the server gave no reply, "SUCCESS" on success, and any other
			// value is an error whose text comes from getErrorMessage.
			String result = folderTask.getResult();
			if ("SUCCESS".equalsIgnoreCase(result)) {
				new SendNotificationTask(getApplicationContext()).execute("1008", "", "1");
				String lmd = folderTask.getLmd();
				// When the server gave no modification date, today's date in yyyy-MM-dd form is
				// used.
				if (lmd == null) {
					lmd = Utility.now("yyyy-MM-dd");
				}
				// The 21 positional values must follow the column order that insertDataToFileInfo
				// expects, the same layout ResponseReceiver uses for uploads. Index 7 is the
				// parent folder, indexes 10, 11 and 19 hold the date, and index 20 is the
				// workspace flag "yes" or "no".
				ArrayList<String> listData = new ArrayList<String>();
				listData.add(0, folderTask.getNewFolderName());
				listData.add(1, "0");
				listData.add(2, "0");
				listData.add(3, "0");
				listData.add(4, "0");
				listData.add(5, "0");
				listData.add(6, "0");
				listData.add(7, strSelectedDrivePath);
				listData.add(8, "0");
				listData.add(9, "0");
				listData.add(10, lmd);
				listData.add(11, lmd);
				listData.add(12, "N");
				listData.add(13, "0");
				listData.add(14, "0");
				listData.add(15, "0");
				listData.add(16, "noname");
				listData.add(17, "nocache");
				listData.add(18, "0");
				listData.add(19, lmd);
				listData.add(20, isfromworkspace ? "yes" : "no");
				Utility.insertDataToFileInfo(listData, getApplicationContext());
				getOrders();
			} else if (result == null) {
				Utility.showToast(getApplicationContext(), "Server not responding");
			} else if (folderTask.getErrorMessage().indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else {
				Utility.showToast(getApplicationContext(), folderTask.getErrorMessage());
			}
		}
	};

	/**
	 * Validates the name typed in dialog 1 and starts RenameTask with the old name, the new name,
	 * the folder and the item type. A blank name, an unchanged name or special characters raise a
	 * toast and keep the dialog open. The dialog is removed only when the task starts.
	 */
	void renameFileFolder() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(enckey.getApplicationWindowToken(), 0);
		String newFileName = enckey.getText().toString().trim();

		strErrorMessage = "";
		if (newFileName.equals("") || (newFileName.length() <= 0)) {
			Toast.makeText(getApplicationContext(), "File / Folder name cannot be blank", Toast.LENGTH_SHORT).show();
		} else if (oldFileName.equals(newFileName)) {
			// The same name is refused with the "already exists" message, so no request is sent
			// for a rename that changes nothing.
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

	/**
	 * Type of the item being acted on: "0" for a folder, "1" for a file. The click and menu
	 * handlers set it, and the delete and unshare tasks receive it.
	 */
	private String resType;
	/**
	 * showQuickAction sets it to 2 when it adds a More item for a folder, and to 0 otherwise.
	 * Dialog 20 offers Export only when it is 0, so a folder's More menu lists just Rename and
	 * Delete.
	 */
	int nDispCount;

	/**
	 * Last ProgressDialog built by onCreateDialog. Every progress case overwrites it.
	 */
	private ProgressDialog progressDialog;

	/**
	 * OK and cancel buttons of whichever custom dialog was built last. Each of dialogs 1, 7, 23
	 * and 26 reassigns them.
	 */
	private Button newFolderOKButton, newFolderCancelButton;

	DeleteTask deleteTask;

	/**
	 * Progress bar inside dialog 10. It is null until that dialog has been built, which is why
	 * setProgress checks it.
	 */
	private ProgressBar progressBar;
	DownloadTask downloadTask;

	private MultipleDeleteTask multipleDeleteTask;

	/**
	 * Full paths of the checked items. multipleDelete fills it, and dialogs 15 and 33 pass it to
	 * MultipleDeleteTask.
	 */
	public String[] filePaths;

	private EditText enckeyTweet;

	/**
	 * Shown in the download dialog, read only when dialog 10 is built.
	 *
	 * Name of the file whose download was last started, set just before each DownloadTask
	 * runs.
	 */
	String fileToBeDownloaded = "";
	/**
	 * Message view of the storage alert, dialog 14.
	 */
	TextView alertView;

	/**
	 * Root view of dialog 26. store() uses it to get the window token for hiding the keyboard.
	 */
	View layout;
	/**
	 * Last AlertDialog built by onCreateDialog. onKeyDown checks only that it is not null before
	 * it removes dialog 20.
	 */
	private AlertDialog myStatusDialog = null;
	/**
	 * Address opened by the Upgrade button of dialog 21. login() replaces it with the
	 * "upgrade_url" from a successful login reply, and that happens on LoginTask's worker thread.
	 */
	private String upgradeurl = "https://www.upgrade-portal.example"; // also given as "https://www.cloudapp.example" in a duplicate declaration
	/** true while a downloaded file is to be exported instead of opened */
	private boolean exportMode = false;

	/**
	 * Builds each dialog the first time its id is shown; removeDialog discards it so that the next
	 * show builds it again. Custom layouts are inflated here, and their buttons call back into
	 * this activity. Ids without a case fall through to the platform default.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0: { // loading progress
			// The progress dialogs can be cancelled with back but not by a touch outside them.
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			return progressDialog;
		}

		case 1: { // rename dialog

			// OK and the keyboard's Done action both run renameFileFolder, which removes the
			// dialog only when the name is accepted.
			View.OnClickListener oml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					renameFileFolder();

				}

			};

			View.OnClickListener ocml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					removeDialog(1);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.customrename,
					(ViewGroup) findViewById(R.id.enclayout));

			enckey = (ClearableEditText) layout.findViewById(R.id.enckeyval);
			// The old name is filled in only when the dialog is built. The Cancel button calls
			// removeDialog(1), and rename() removes it before each show, so the next rename picks
			// up the new oldFileName.
			enckey.setText(oldFileName);

			// The Done action or an Enter key-down submits the name. The event is null when the
			// soft keyboard's action button fires, so in that case only the action id is checked.
			enckey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (event != null) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event.getAction() == KeyEvent.ACTION_DOWN && event
										.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							renameFileFolder();
							return true;
						}
					} else {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							renameFileFolder();
							return true;
						}
					}
					return false;
				}
			});

			newFolderOKButton = (Button) layout.findViewById(R.id.newfolder_ok);

			newFolderCancelButton = (Button) layout
					.findViewById(R.id.newfolder_cancel);

			newFolderOKButton.setOnClickListener(oml);
			newFolderCancelButton.setOnClickListener(ocml);

			// setView with zero spacing lets the custom layout fill the dialog, with the OK and
			// Cancel buttons taken from the layout.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();
			myStatusDialog.setView(layout, 0, 0, 0, 0);

			return myStatusDialog;

		}

		// Confirmation for one item. OK starts DeleteTask with resType, oldFileName and the
		// current folder, which delete() stored before showing the dialog; the task then shows
		// dialog 5 through showProgressForDeleteTask.
		case 2: { // delete confirmation

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Offline, only a toast appears and the confirmation stays cached for the next
					// show.
					if (Utility.isOnline(getApplicationContext())) {

						deleteTask = new DeleteTask(getApplicationContext(),
								MyFilesListing.this, isfromworkspace);
						deleteTask.execute(resType, oldFileName,
								strSelectedDrivePath);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(2);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			if (resType.equals("0")) {
				tv.setText("Are you sure you want to delete this file/folder?");
			} else {
				tv.setText("Are you sure you want to delete this file/folder?");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		case 4: { // rename progress
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Renaming is in progress...");
			return progressDialog;
		}
		case 5: { // delete progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setMessage("Deletion is in progress...");

			return progressDialog;

		}
		case 6: { // generic progress
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Processing...");
			return progressDialog;
		}
		// New-folder dialog. The typed name is cleared on Cancel, on a back-key cancel and after
		// each OK, so the next show starts empty.
		case 7: { // new folder dialog
			newfolderName = "";
			View.OnClickListener oml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					createNewFolder();

				}

			};

			View.OnClickListener ocml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					folderText.setText("");
					removeDialog(7);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.customfolder,
					(ViewGroup) findViewById(R.id.enclayout));

			folderText = (ClearableEditText) layout
					.findViewById(R.id.folderval);
			folderText.setText("");
			folderText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (event != null) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event.getAction() == KeyEvent.ACTION_DOWN && event
										.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							createNewFolder();

							return true;
						}
					} else {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							createNewFolder();
							return true;
						}
					}
					return false;
				}
			});

			newFolderOKButton = (Button) layout.findViewById(R.id.newfolder_ok);

			newFolderCancelButton = (Button) layout
					.findViewById(R.id.newfolder_cancel);

			newFolderOKButton.setOnClickListener(oml);
			newFolderCancelButton.setOnClickListener(ocml);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();
			// Cancelling with back clears the text too, because this dialog is reused from the
			// cache.
			myStatusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					folderText.setText("");

				}
			});
			myStatusDialog.setView(layout, 0, 0, 0, 0);

			return myStatusDialog;

		}
		// Download dialog with a cancel button. The button discards the dialog, cancels
		// downloadTask and detaches it from the activity. It also leaves export mode, so a later
		// download opens its file instead of exporting it.
		case 10: { // download progress with cancel button

			View.OnClickListener ocml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(10);

					downloadTask.cancel(true);
					downloadTask.setActivity(null);
					exportMode = false;
				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.download_dialog,
					(ViewGroup) findViewById(R.id.relativelayout1));

			progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
			progressBar.setProgress(0);

			ImageButton button = (ImageButton) layout
					.findViewById(R.id.button1);

			button.setOnClickListener(ocml);

			TextView textView = (TextView) layout.findViewById(R.id.textView1);
			textView.setText(fileToBeDownloaded);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			// Cancelling with back goes to onCancel(DialogInterface), which stops the download the
			// same way the button does.
			myStatusDialog.setOnCancelListener(this);
			// Swallows the first press of the search key so that a search cannot open over the
			// download.
			myStatusDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0) {

						return true;

					} else {

						return false;
					}

				}
			});
			myStatusDialog.setInverseBackgroundForced(true);
			return (myStatusDialog);

		}
		// Progress shown by showProgressForVersionCheck. Back cancels it through onCancel, which
		// also stops the version task.
		case 11: { // export download progress
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Processing...");

			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0) {

						return true;

					} else {

						return false;
					}

				}
			});

			progressDialog.setOnCancelListener(this);

			return progressDialog;
		}
		case 12: { // Facebook wall post progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setMessage("Posting on your wall...");

			return progressDialog;

		}
		case 13: { // move progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setMessage("Moving...");

			return progressDialog;

		}
		// Storage alert shown by onStart. OK discards it, so onStart can show it again later.
		case 14: { // SD card alert

			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(14);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.sdcard_alert,
					(ViewGroup) findViewById(R.id.enclayout));

			alertView = (TextView) layout.findViewById(R.id.alert);
			alertView
					.setText("IDriveSync might not work appropriately as no SD card was found, or your phone is connected to a computer");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", ocml);
			myStatusDialog = builder.create();

			myStatusDialog.setView(layout, 0, 0, 0, 0);

			return myStatusDialog;

		}

		// Multiple-delete confirmation. OK shows dialog 5 and then runs MultipleDeleteTask over
		// filePaths, which multipleDelete filled just before showing this dialog.
		case 15: { // multiple delete confirmation

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (Utility.isOnline(getApplicationContext())) {
						showDialog(5);
						multipleDeleteTask = new MultipleDeleteTask(
								getApplicationContext(), MyFilesListing.this,
								isfromworkspace);
						multipleDeleteTask.execute(filePaths);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(15);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("Are you sure you want to delete the selected items?");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}

		// Cancel-upload confirmation. OK stops the upload service and clears its notification;
		// Cancel does nothing, and the dialog stays cached.
		case 16: { // cancel upload confirmation

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					cancelUpload();

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("Are you sure you want to cancel this upload?");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		// Shown while GetTokenTask prepares a stream. streamingFile removes it.
		case 17: { // streaming preparation progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Preparing file for streaming...");
			return progressDialog;

		}
		// Upload submenu. Only the layout is set here, and each submenu method removes the dialog
		// after it starts its picker.
		case 18: { // small context menu

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.small_context_menu,
					(ViewGroup) findViewById(R.id.enclayout));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(true);

			return myStatusDialog;

		}
		// Share chooser. The position of the tapped entry picks the handler, so the order of items
		// must match the cases: 0 mail link, 1 own wall, 2 tweet, 3 copy link, 4 LinkedIn. Each
		// handler removes dialog 19 itself.
		case 19: { // share menu

			final CharSequence[] items = { "Share Link", "Post on Facebook",
					"Tweet", "Copy Link", "Share with LinkedIn" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Share");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						emailLink(null);
						break;
					case 1:
						postOnWall(null);
						break;
					case 2:
						twtMesg(null);
						break;
					case 3:
						copyPublicLink(null);
						break;
					case 4:
						shareLinkedIn();
						break;
					case 5:
						postOnFriendWall(null);
						break;

					}

				}
			});
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(true);

			return myStatusDialog;

		}
		// Item menu behind the More quick action. Its entries are fixed when the dialog is built;
		// cancelling removes it, and so does each entry's handler, so the next show rebuilds it
		// from the current nDispCount.
		case 20: { // rename/delete/export menu

			CharSequence[] items = null;
			if (nDispCount == 0) {
				items = new CharSequence[] { "Rename", "Delete", "Export" };
			} else {
				items = new CharSequence[] { "Rename", "Delete" };
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						rename(null);
						break;
					case 1:
						delete(null);
						break;
					case 2:
						export(null);
						break;

					}

				}
			});

			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(true);
			myStatusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					MyFilesListing.this.removeDialog(20);

				}
			});

			return myStatusDialog;

		}
		// Quota-exceeded notice. Upgrade opens upgradeurl in a browser; Cancel discards the
		// dialog.
		case 21: { // quota exceeded

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(upgradeurl)));

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(21);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("Your account has exceeded the quota. Upgrade to continue with your backup operations.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("Upgrade", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		case 22: { // quota check progress
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Checking quota...");
			return progressDialog;

		}

		// Tweet composer. The text is filled with the current link when the dialog is built, and
		// TwitterDialogTextWatcher receives the OK button so it can track the typed text.
		case 23: { // tweet compose dialog

			View.OnClickListener oml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					tweet();

				}

			};
			View.OnClickListener ocml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					removeDialog(23);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.twitter_tweet_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			enckeyTweet = (EditText) layout.findViewById(R.id.enckeyval);
			// The link is read here once, so tweet() removes this dialog to make the next share
			// pick up a new link.
			enckeyTweet
					.setText("check this out \n" + link);

			enckeyTweet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (event != null) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event.getAction() == KeyEvent.ACTION_DOWN && event
										.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							tweet();
							return true;
						}
					} else {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							tweet();
							return true;
						}
					}
					return false;
				}
			});

			newFolderOKButton = (Button) layout.findViewById(R.id.newfolder_ok);

			newFolderCancelButton = (Button) layout
					.findViewById(R.id.newfolder_cancel);

			newFolderOKButton.setOnClickListener(oml);
			newFolderCancelButton.setOnClickListener(ocml);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			enckeyTweet.addTextChangedListener(new TwitterDialogTextWatcher(
					newFolderOKButton));

			myStatusDialog = builder.create();
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);

			return myStatusDialog;

		}
		case 24: { // tweeting progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Tweeting...");
			return progressDialog;

		}
		case 25: { // twitter status check progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Checking with twitter...");
			return progressDialog;

		}
		// Asks for the private encryption key to be stored. OK runs store(); Cancel discards the
		// dialog.
		case 26: { // store dialog; keeps its view in the layout field

			View.OnClickListener oml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					store();

				}

			};
			View.OnClickListener ocml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					removeDialog(26);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.storeenc, null);

			newFolderOKButton = (Button) layout
					.findViewById(R.id.positiveButton);

			newFolderCancelButton = (Button) layout
					.findViewById(R.id.negativeButton);

			newFolderOKButton.setOnClickListener(oml);
			newFolderCancelButton.setOnClickListener(ocml);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);

			return myStatusDialog;

		}
		// Offered when every row of a subfolder is selected for sharing. The message is
		// Constants.PREFIX followed by the folder name and "' instead.", and OK shares the current
		// folder itself through the mail export.
		case 27: { // share root folder confirmation

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(27);
					shareRootFolder(strSelectedDrivePath, "folder");
				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(27);
				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText(Constants.PREFIX
					+ strSelectedDriveName + "' instead.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		// Notice that the whole account cannot be shared at once.
		case 29: { // whole account cannot be shared

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.message, null);

			TextView textV = (TextView) layout.findViewById(R.id.content);
			textV.setText("Entire account files/folders cannot be shared at once.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", oml);
			myStatusDialog = builder.create();

			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);

			return myStatusDialog;

		}

		// Notice that too many items were selected for sharing. OK discards the dialog.
		case 28: { // share limit info

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					removeDialog(28);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.message, null);

			TextView textV = (TextView) layout.findViewById(R.id.content);
			textV.setText(Constants.ERROR_CANNOT_SHARE_LIMIT);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", oml);
			myStatusDialog = builder.create();

			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);

			return myStatusDialog;

		}
		// Sort chooser, built by showDialogWithRadioButtons.
		case 30: { // radio button dialog

			return showDialogWithRadioButtons();

		}
		// Same delete handler as dialog 2, with a warning that the folder is a workspace. delete()
		// shows it for a folder whose shared flag is "B" or "W".
		case 31: { // workspace delete confirmation

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (Utility.isOnline(getApplicationContext())) {

						deleteTask = new DeleteTask(getApplicationContext(),
								MyFilesListing.this, isfromworkspace);
						deleteTask.execute(resType, oldFileName,
								strSelectedDrivePath);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(31);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("You are about to delete a folder that is a WorkSpace. If you delete this folder, all members of this WorkSpace will no longer be able to access its contents.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("Delete", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		// Same delete handler as dialog 2, shown by delete() for a folder that contains
		// workspaces.
		case 32: { // workspace delete confirmation from the item menu

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (Utility.isOnline(getApplicationContext())) {

						deleteTask = new DeleteTask(getApplicationContext(),
								MyFilesListing.this, isfromworkspace);
						deleteTask.execute(resType, oldFileName,
								strSelectedDrivePath);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(32);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("You are about to delete a folder that is a WorkSpace. If you delete this folder, all members of this WorkSpace will no longer be able to access its contents.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("Delete", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		// Multiple-delete confirmation used when multipleDelete finds a workspace, or a folder
		// holding one, among the checked items.
		case 33: { // workspace multiple delete confirmation

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (Utility.isOnline(getApplicationContext())) {
						showDialog(5);
						multipleDeleteTask = new MultipleDeleteTask(
								getApplicationContext(), MyFilesListing.this,
								isfromworkspace);
						multipleDeleteTask.execute(filePaths);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(33);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("You are about to delete a folder that is a WorkSpace. If you delete this folder, all members of this WorkSpace will no longer be able to access its contents.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("Delete", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}

		// Warns that a workspace moved into a workspace is unshared. OK starts the move through
		// runMoveTask(true).
		case 34: { // moving a workspace into another workspace

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (Utility.isOnline(getApplicationContext())) {
						runMoveTask(true);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(2);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("A WorkSpace cannot be moved inside another WorkSpace. If you continue, the WorkSpace you are attempting to move will be unshared. Do you want to continue?");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		// Warns that moving a folder that holds workspaces into a workspace unshares them. OK
		// starts the move through runMoveTask(true).
		case 35: { // moving a folder that contains workspaces

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (Utility.isOnline(getApplicationContext())) {
						runMoveTask(true);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(2);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("Selected Folder contains one or more WorkSpaces. Moving it will unshare the WorkSpace(s) with members. Do you want to continue?");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}

		}
		return super.onCreateDialog(id);
	}

	// settings
	private SharedPreferences settings;

	private StoreEncKeyTask storeEncTask;
	/**
	 * "true" when the key was missing during a multi-item share, "false" for a single link. It
	 * decides which task runs again after store() succeeds.
	 */
	String isMultiple;
	private TweetTask tweetTask;

	/**
	 * Selects the move menu in onCreateOptionsMenu and makes onItemClick refuse "Out of Box" as a
	 * paste target.
	 */
	boolean isActivityInMoveMode;

	/**
	 * Last context-menu row. When getMenuInfo returns null, onContextItemSelected reuses this
	 * value.
	 */
	Integer position;

	/**
	 * Sends the stored private encryption key to the server with StoreEncKeyTask, with dialog 6
	 * shown while it runs. The completion callback then retries the share that failed because no
	 * key was stored.
	 */
	protected void store() {
		String toStoreEncKey = Utility
				.getPrivateEncKey(getApplicationContext());

		// TextUtils.isEmpty treats null and "" alike, so a missing key gives the same toast as a
		// blank one.
		if (TextUtils.isEmpty(toStoreEncKey)) {
			Utility.showToast(getApplicationContext(),
					"Encryption Key field cannot be blank");
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the dialog's window token before the dialog is
			// removed.
			imm.hideSoftInputFromWindow(layout.getApplicationWindowToken(), 0);
			removeDialog(26);
			showDialog(6);
			storeEncTask = new StoreEncKeyTask(getApplicationContext(),storeEncKeyTaskInterface);
			storeEncTask.execute(new String[] { toStoreEncKey, isMultiple });
		}
	}

	/**
	 * On success this reruns the share that asked for the key: a new NewMultipleShareTask for
	 * several items, or a new PublicLinkTask built with the params of the previous one. A task
	 * cannot simply be executed again, because an AsyncTask runs only once.
	 */
	StoreEncKeyTask.StoreEncKeyTaskInterface storeEncKeyTaskInterface = new StoreEncKeyTask.StoreEncKeyTaskInterface() {

		@Override
		public void onStoreEncKeyTaskCompleted(String isMultiple) {
			removeDialog(6);
			String result = storeEncTask.getResult();
			if (result.equalsIgnoreCase("SUCCESS")) {
				// Dialog 0 for Facebook posts and 6 for everything else, which matches the pair of
				// dialogs that onLinkTaskCompleted removes.
				if (postOnFriends || postOnOwnWall) {
					showDialog(0);
				} else {
					showDialog(6);
				}
				if (isMultiple.equalsIgnoreCase("true")) {
					multipleShareTask = new NewMultipleShareTask(MyFilesListing.this, getApplicationContext());
					multipleShareTask.execute();
				} else {
					String[] params = linkTask.getParams();
					linkTask = new PublicLinkTask(getApplicationContext(), MyFilesListing.this);
					linkTask.setParams(params);
					linkTask.execute();
				}
			} else if (result.toLowerCase().indexOf("invalid username or password") != -1
					|| result.equalsIgnoreCase("INVALID PASSWORD")
					|| result.equalsIgnoreCase("you are trying to access a canceled account.")) {
				// Rejected credentials or a cancelled account wipe all local data before the toast
				// asks the user to sign in again.
				Utility.deleteAlldata(getApplicationContext());
				Utility.showToast(getApplicationContext(),
						"Enter a valid email address or password to access your account");
			} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else if (result.equalsIgnoreCase("ENCRYPTION VALIDATION FAILED")) {
				Utility.showToast(getApplicationContext(), "Encryption Key is invalid");
			} else {
				Utility.showToast(getApplicationContext(), result);
			}
		}
	};

	void showStoreEncDialog() {
		showDialog(26);
	}

	/**
	 * Last tweet text. onTweetTaskCompleted quotes it when the server reports a duplicate.
	 */
	String toTweet=null;

	/**
	 * Sends the text typed in dialog 23. A space followed by a line break becomes one space, so
	 * "check this out \nLINK" is sent as "check this out LINK". Text that is empty after trimming
	 * does nothing, and the dialog stays open.
	 */
	private void tweet() {

		toTweet = enckeyTweet.getEditableText().toString();
		toTweet = toTweet.replace(" \n", " ");
		if (toTweet.trim().length() > 0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					enckeyTweet.getApplicationWindowToken(), 0);
			removeDialog(23);
			showDialog(24);

			tweetTask = new TweetTask(this, this);
			tweetTask.execute(new String[] { toTweet });
		}

	}

	/**
	 * Stops MyCustomService and cancels its upload-start notification.
	 */
	protected void cancelUpload() {
		Intent intentUpload = new Intent(getApplicationContext(),
				MyCustomService.class);
		stopService(intentUpload);
		cancelSuccessNotifications();
	}

	/**
	 * Cancels the notification with Constants.UPLOAD_START_ID; an error while cancelling is
	 * ignored.
	 */
	public void cancelSuccessNotifications() {
		NotificationManager notiMan = (NotificationManager) getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			notiMan.cancel(Constants.UPLOAD_START_ID.intValue());
		} catch (Exception e) {
			System.out.println();
		}

	}

	/**
	 * Chooses the menu resource by mode. Outside edit mode it inflates the move menu or the
	 * listing menu, the holo version on API 11 and later; in edit mode it inflates the
	 * multiple-selection menu. Phones in move or edit mode get no options menu and false is
	 * returned, because they use the on-screen bars instead.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		if (myListAdapter.getMode() == Constants.NON_EDIT_MODE) {
			if (isActivityInMoveMode) {
				boolean isTab = Utility.isTabletDevice(this);
				if (!isTab) {
					return result;
				}
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.movemenu, menu);

			} else {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.holo_listmenu, menu);
				} else {
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.listmenu, menu);
				}
			}
		} else {
			boolean isTab = Utility.isTabletDevice(this);
			if (!isTab) {
				return result;
			}
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.multipleoptions, menu);
		}
		// setMenuBackground installs its inflater factory only on the first call.
		setMenuBackground();
		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * Rebuilds the menu each time it is prepared by clearing it and calling onCreateOptionsMenu,
	 * then shows, hides or disables items by the listing state, the folder and the workspace
	 * preferences. Tablets hide the items that phones only disable.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (onCreateOptionsMenu(menu)) {
			if (myListAdapter.getMode() == Constants.NON_EDIT_MODE) {
				if (isActivityInMoveMode) {
					// do nothing
				} else {

					//allow thumbnail if the gallery is enabled for this folder
					boolean enableThumbnail = false;
					// The gallery item is enabled only when this folder's rows allow it. An error
					// leaves it off, and both branches make the same query.
					try {
						FileInfoDB db = new FileInfoDB(getApplicationContext());
						db.open();
						if (isfromworkspace) {
							enableThumbnail = db.isGalleryEnabled(							"0", strSelectedDrivePath, "Y", isfromworkspace);
						} else {
							enableThumbnail = db.isGalleryEnabled("0",
									strSelectedDrivePath, "Y", isfromworkspace);
						}
						db.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					MenuItem menuItemThumbnail = menu
							.findItem(R.id.menu_thumbnail);
					MenuItem menuItemEdit = menu.findItem(R.id.menu_edit);
					MenuItem menuItemSort = menu.findItem(R.id.menu_sort);
					MenuItem menuItemNewFolder = menu
							.findItem(R.id.menu_newFolder);
					MenuItem menuItemUpload = menu.findItem(R.id.menu_upload);
					MenuItem menuItemShowWorkspace = menu
							.findItem(R.id.menu_workspace);
					MenuItem menuItemFav = menu.findItem(R.id.menu_fav);
					// A hidden list means a fetch is running, so editing is turned off.
					if (listView.getVisibility() == View.VISIBLE) // if there
																	// is file
																	// listing
																	// visible
					{
						// With no cursor yet, both edit and thumbnail are disabled. In a
						// workspace, favourites and the workspace list are hidden, and new folder
						// and upload are hidden too unless "substatus" is "2" or "subpermission"
						// is not "0".
						if (listCursor == null) // first time there is no data
												// in cursor
						{
							menuItemEdit.setEnabled(false);
							menuItemThumbnail.setEnabled(false);
							if (Utility.isTabletDevice(this)) {
								menuItemEdit.setVisible(false);
								menuItemThumbnail.setVisible(false);
								if (isfromworkspace) {
									menuItemFav.setVisible(false);
									menuItemShowWorkspace.setVisible(false);
									SharedPreferences pref = context
											.getSharedPreferences(
													"IDriveSyncPrefFile", 0);
									String status = pref.getString("substatus", "");
									if (status.equalsIgnoreCase("2")) {

									} else {
										String permission = pref.getString(
												"subpermission", "");
										if (permission.equalsIgnoreCase("0")) {
											menuItemNewFolder.setVisible(false);
											menuItemUpload.setVisible(false);
										}
									}
								}
							}
							if (isfromworkspace) {
								menuItemFav.setVisible(false);
								menuItemShowWorkspace.setVisible(false);
								SharedPreferences pref = context
										.getSharedPreferences("IDriveSyncPrefFile", 0);
								String status = pref.getString("substatus", "");
								if (status.equalsIgnoreCase("2")) {

								} else {
									String permission = pref.getString(
											"subpermission", "");
									if (permission.equalsIgnoreCase("0")) {
										menuItemNewFolder.setVisible(false);
										menuItemUpload.setVisible(false);
									}
								}
							}
						} else {
							// Edit is allowed only when the folder has rows.
							if (listCursor.getCount() > 0) // if data is
															// present
							{
								menuItemEdit.setEnabled(true); // enable edit
								menuItemEdit.setVisible(true);
							} else // if data is empty
							{
								menuItemEdit.setEnabled(false); // disable edit
								if (Utility.isTabletDevice(this)) {
									menuItemEdit.setVisible(false);
									if (isfromworkspace) {
										menuItemFav.setVisible(false);
										menuItemShowWorkspace.setVisible(false);
										SharedPreferences pref = context
												.getSharedPreferences("IDriveSyncPrefFile",
														0);
										String status = pref.getString(
												"substatus", "");
										// While the folder still shows "Loading...", a workspace
										// hides new folder and upload whatever its permission.
										if (textMiddle.getText().equals("Loading...")) {
											menuItemNewFolder.setVisible(false);
											menuItemUpload.setVisible(false);
										} else {
											if (status.equalsIgnoreCase("2")) {

											} else {
												String permission = pref.getString(
														"subpermission", "");
												if (permission.equalsIgnoreCase("0")) {
													menuItemNewFolder.setVisible(false);
													menuItemUpload.setVisible(false);
												}
											}
										}
									}
								}
								if (isfromworkspace) {
									menuItemFav.setVisible(false);
									menuItemShowWorkspace.setVisible(false);
									SharedPreferences pref = context
											.getSharedPreferences("IDriveSyncPrefFile", 0);
									String status = pref.getString("substatus", "");
									if (textMiddle.getText().equals("Loading...")) {
										menuItemNewFolder.setVisible(false);
										menuItemUpload.setVisible(false);
									} else {
										if (status.equalsIgnoreCase("2")) {

										} else {
											String permission = pref.getString(
													"subpermission", "");
											if (permission.equalsIgnoreCase("0")) {
												menuItemNewFolder.setVisible(false);
												menuItemUpload.setVisible(false);
											}
										}
									}
								}
							}
						}
					} else {
						// The list is hidden, so editing is off; a workspace also loses
						// favourites, the workspace list, new folder and upload.
						menuItemEdit.setEnabled(false); // disable edit
						if (Utility.isTabletDevice(this)) {
							menuItemEdit.setVisible(false);
							if (isfromworkspace) {
								menuItemFav.setVisible(false);
								menuItemShowWorkspace.setVisible(false);
								menuItemNewFolder.setVisible(false);
								menuItemUpload.setVisible(false);
							}
						}
						if (isfromworkspace) {
							menuItemFav.setVisible(false);
							menuItemShowWorkspace.setVisible(false);
							menuItemNewFolder.setVisible(false);
							menuItemUpload.setVisible(false);
						}
					}
					// check for enabling thumbnail
					if (listView.getVisibility() == View.VISIBLE) {
						menuItemThumbnail.setEnabled(enableThumbnail);
						if (enableThumbnail == false) {
							if (Utility.isTabletDevice(this)) {
								menuItemThumbnail.setVisible(false);
							}
						}
					} else {
						menuItemThumbnail.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							menuItemThumbnail.setVisible(false);
						}

					}

					// Nothing can be created or uploaded under "Out of Box".
					if (strSelectedDrivePath.startsWith("/Out of Box")) {
						menuItemNewFolder.setEnabled(false);
						menuItemUpload.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							menuItemNewFolder.setVisible(false);
							menuItemUpload.setVisible(false);
						}
					}

					// The sort item's icon follows the stored sort order.
					String sortTech = Utility.getSortTechnique(getApplicationContext());
					if (sortTech
							.equalsIgnoreCase("SORTA2Z")) {
						menuItemSort.setIcon(R.drawable.menu_sort_lmd);
					} else {
						menuItemSort.setIcon(R.drawable.menu_sort);
					}
					if (isfromworkspace) {
						menuItemFav.setVisible(false);
						menuItemShowWorkspace.setVisible(false);
						SharedPreferences pref = context
								.getSharedPreferences("IDriveSyncPrefFile", 0);
						String status = pref.getString("substatus", "");
						if (status.equalsIgnoreCase("2")) {

						} else {
							String permission = pref
									.getString("subpermission", "");
							if (permission.equalsIgnoreCase("0")) {
								menuItemNewFolder.setVisible(false);
								menuItemUpload.setVisible(false);
							}
						}
					}
				}
			} else // multiple selection mode
			{
				// Multiple-selection menu. Under "Out of Box", move and delete are off. With
				// nothing checked, every action is off. In a workspace, copy takes the place of
				// move and share is hidden, and delete is hidden when "substatus" is not "2" and
				// "subpermission" is "0".
				MenuItem menuItemShare = menu.findItem(R.id.menu_email);
				MenuItem menuItemMove = menu.findItem(R.id.menu_move);
				MenuItem menuItemCopy = menu.findItem(R.id.menu_copy);
				MenuItem menuItemDelete = menu.findItem(R.id.menu_delete);
				// disable move and delete inside out of box
				if (strSelectedDrivePath.startsWith("/Out of Box")) {
					menuItemMove.setEnabled(false);
					menuItemDelete.setEnabled(false);
					if (Utility.isTabletDevice(this)) {
						menuItemDelete.setVisible(false);
						menuItemMove.setVisible(false);
						menuItemCopy.setVisible(false);
					}
				} else {
					if (myListAdapter.checkBoxMap.size() < 1) {
						menuItemMove.setEnabled(false);
						menuItemDelete.setEnabled(false);
						menuItemShare.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							menuItemDelete.setVisible(false);
							menuItemMove.setVisible(false);
							menuItemShare.setVisible(false);
							menuItemCopy.setVisible(false);
						}

					}
					else {
						menuItemDelete.setVisible(true);
						menuItemDelete.setEnabled(true);
						if (isfromworkspace) {
							menuItemMove.setVisible(false);
							menuItemMove.setEnabled(false);
							menuItemCopy.setVisible(true);
							menuItemCopy.setEnabled(true);
							menuItemShare.setVisible(false);
							menuItemShare.setEnabled(false);
							SharedPreferences pref = context
									.getSharedPreferences("IDriveSyncPrefFile", 0);
							String status = pref.getString("substatus", "");
							if (status.equalsIgnoreCase("2")) {

							} else {
								String permission = pref.getString(
										"subpermission", "");
								if (permission.equalsIgnoreCase("0")) {
									menuItemDelete.setVisible(false);
									menuItemDelete.setEnabled(false);
								}
							}
						} else {
							menuItemMove.setVisible(true);
							menuItemMove.setEnabled(true);
							menuItemCopy.setVisible(false);
							menuItemCopy.setEnabled(false);
							menuItemShare.setVisible(true);
							menuItemShare.setEnabled(true);
							menuItemDelete.setVisible(true);
							menuItemDelete.setEnabled(true);
						}
					}

				}
			}

		}
		// The menu is kept so that onConfigurationChanged can close it.
		this.menu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Long-press menu for one row, shown only outside edit mode. It reads the row's name, type and
	 * shared flag, inflates context_filelist, and then hides, shows or disables items by type,
	 * folder, workspace state and the workspace preferences.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (myListAdapter.getMode() == Constants.NON_EDIT_MODE) {
			boolean showMenu = true;
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int position = acmi.position;
			// The position can be the footer row, for which the adapter returns null, and then no
			// menu is built.
			Cursor cursorData = (Cursor) listView.getItemAtPosition(position);
			if (cursorData != null) {
				MenuInflater inflater = getMenuInflater();

				inflater.inflate(R.menu.context_filelist, menu);

				// get the menu name
				int columnIndex = cursorData.getColumnIndex("filename");
				String menuName = cursorData.getString(columnIndex);

				// get the folder or file type
				columnIndex = cursorData.getColumnIndex("filetype");
				String fileType = cursorData.getString(columnIndex);
				columnIndex = cursorData.getColumnIndex("shared");
				String strshare = cursorData.getString(columnIndex);

				if (Utility.isTabletDevice(this)) {
					menu.setHeaderTitle(menuName);
				} else {
					menu.setHeaderTitle(Utility.truncateText(menuName));
				}
				menu.setHeaderIcon(R.drawable.more);
				MenuItem menuItemMove = menu.findItem(R.id.id_move);
				MenuItem menuItemCopy = menu.findItem(R.id.id_copy);
				MenuItem menuItemRename = menu.findItem(R.id.id_rename);
				MenuItem menuItemDelete = menu.findItem(R.id.id_delete);
				MenuItem menuItemFav = menu.findItem(R.id.id_fav);
				MenuItem menuItemExport = menu.findItem(R.id.id_export);
				MenuItem menuItemShare = menu.findItem(R.id.id_share);
				MenuItem menuItemCreateWorkspace = menu
						.findItem(R.id.id_create_workspace);
				// The create-workspace item is hidden while a private encryption key is set.
				String encryptkey = Utility.getPrivateEncKey(context);
				if (encryptkey != null) {
					if (!encryptkey.equals("")) {
						menuItemCreateWorkspace.setVisible(false);
					}
				}

				// For an already shared folder ("B" or "W") the item reads "Manage WorkSpace".
				// onContextItemSelected passes this title to CreateWorkspaceDialog as the request.
				if (strshare.equals("B") || strshare.equals("W")) {
					menuItemCreateWorkspace.setTitle("Manage WorkSpace");
				}

				if (fileType.equalsIgnoreCase("0"))// if folder
				{
					// disable favourite and export for folders
					menuItemFav.setEnabled(false);
					menuItemExport.setEnabled(false);
					menuItemFav.setVisible(false);
					menuItemExport.setVisible(false);
					// Inside "Out of Box" a folder cannot be renamed, deleted or moved. In a
					// workspace, copy is shown disabled.
					if (strSelectedDrivePath
							.startsWith("/Out of Box")) {
						menuItemRename.setEnabled(false);
						menuItemDelete.setEnabled(false);
						if (isfromworkspace) {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(false);
							menuItemCopy.setVisible(true);
							menuItemCopy.setEnabled(false);
							SharedPreferences pref = context
									.getSharedPreferences(
											"IDriveSyncPrefFile", 0);
							String status = pref.getString("substatus",
									"");
							if (status.equalsIgnoreCase("2")) {

							} else {
								menuItemShare.setEnabled(false);
								menuItemShare.setVisible(false);
								String permission = pref.getString(
										"subpermission", "");
								if (permission.equalsIgnoreCase("0")) {
									menuItemRename.setVisible(false);
									menuItemDelete.setVisible(false);
								}
							}
						} else {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(true);
							menuItemCopy.setVisible(false);
							menuItemCopy.setEnabled(false);
						}
						menuItemCreateWorkspace.setVisible(false);
					} else if (strSelectedDrivePath.equalsIgnoreCase("/")) {
						// The "Out of Box" folder at the root gets no menu at all: showMenu turns
						// false, and the built menu is cleared.
						if (menuName.equals("Out of Box")) {
							menuItemRename.setEnabled(false);
							menuItemDelete.setEnabled(false);
							menuItemCreateWorkspace.setVisible(false);
							showMenu = false;
							if (isfromworkspace) {
								menuItemMove.setEnabled(false);
								menuItemMove.setVisible(false);
								menuItemCopy.setVisible(true);
								menuItemCopy.setEnabled(false);
								SharedPreferences pref = context
										.getSharedPreferences(
												"IDriveSyncPrefFile", 0);
								String status = pref.getString("substatus",
										"");
								if (status.equalsIgnoreCase("2")) {

								} else {
									menuItemShare.setEnabled(false);
									menuItemShare.setVisible(false);
									String permission = pref.getString(
											"subpermission", "");
									if (permission.equalsIgnoreCase("0")) {
										menuItemRename.setVisible(false);
										menuItemDelete.setVisible(false);
									}
								}
							} else {
								menuItemMove.setEnabled(false);
								menuItemMove.setVisible(true);
								menuItemCopy.setVisible(false);
								menuItemCopy.setEnabled(false);
							}
						} else {
							if (isfromworkspace) {
								menuItemMove.setEnabled(false);
								menuItemMove.setVisible(false);
								menuItemCopy.setVisible(true);
								menuItemCopy.setEnabled(true);
								menuItemCreateWorkspace.setVisible(false);
								SharedPreferences pref = context
										.getSharedPreferences(
												"IDriveSyncPrefFile", 0);
								String status = pref.getString("substatus",
										"");
								if (status.equalsIgnoreCase("2")) {

								} else {
									menuItemShare.setEnabled(false);
									menuItemShare.setVisible(false);
									String permission = pref.getString(
											"subpermission", "");
									if (permission.equalsIgnoreCase("0")) {
										menuItemRename.setVisible(false);
										menuItemDelete.setVisible(false);
									}
								}
							} else {
								menuItemMove.setEnabled(true);
								menuItemMove.setVisible(true);
								menuItemCopy.setVisible(false);
								menuItemCopy.setEnabled(false);
							}
						}
					} else {
						if (isfromworkspace) {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(false);
							menuItemCopy.setVisible(true);
							menuItemCopy.setEnabled(true);
							menuItemCreateWorkspace.setVisible(false);
							SharedPreferences pref = context
									.getSharedPreferences("IDriveSyncPrefFile", 0);
							String status = pref.getString("substatus", "");
							if (status.equalsIgnoreCase("2")) {

							} else {
								menuItemShare.setEnabled(false);
								menuItemShare.setVisible(false);
								String permission = pref.getString(
										"subpermission", "");
								if (permission.equalsIgnoreCase("0")) {
									menuItemRename.setVisible(false);
									menuItemDelete.setVisible(false);
								}
							}
						} else {
							menuItemMove.setEnabled(true);
							menuItemMove.setVisible(true);
							menuItemCopy.setVisible(false);
							menuItemCopy.setEnabled(false);
						}
					}
				} else // if it is a file
				{
					// Files never offer workspace creation; the offline item is titled by whether
					// the file is already offline.
					menuItemCreateWorkspace.setVisible(false);
					if (strSelectedDrivePath.startsWith("/Out of Box")) {
						menuItemRename.setEnabled(false);
						menuItemDelete.setEnabled(false);
						menuItemMove.setEnabled(false);
						menuItemCopy.setVisible(false);
						if (isfromworkspace) {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(false);
							menuItemCopy.setVisible(true);
							menuItemCopy.setEnabled(false);
							SharedPreferences pref = context
									.getSharedPreferences(
											"IDriveSyncPrefFile", 0);
							String status = pref.getString("substatus",
									"");
							if (status.equalsIgnoreCase("2")) {

							} else {
								menuItemFav.setEnabled(false);
								menuItemFav.setVisible(false);
								menuItemShare.setEnabled(false);
								menuItemShare.setVisible(false);
								String permission = pref.getString(
										"subpermission", "");
								if (permission.equalsIgnoreCase("0")) {
									menuItemRename.setVisible(false);
									menuItemDelete.setVisible(false);
								}
							}
						} else {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(true);
							menuItemCopy.setVisible(false);
							menuItemCopy.setEnabled(false);
						}
					} else {
						if (isfromworkspace) {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(false);
							menuItemCopy.setVisible(true);
							menuItemCopy.setEnabled(true);
							menuItemCreateWorkspace.setVisible(false);
							SharedPreferences pref = context
									.getSharedPreferences("IDriveSyncPrefFile", 0);
							String status = pref.getString("substatus", "");
							if (status.equalsIgnoreCase("2")) {

							} else {
								menuItemFav.setEnabled(false);
								menuItemFav.setVisible(false);
								menuItemShare.setEnabled(false);
								menuItemShare.setVisible(false);
								String permission = pref.getString(
										"subpermission", "");
								if (permission.equalsIgnoreCase("0")) {
									menuItemRename.setVisible(false);
									menuItemDelete.setVisible(false);
								}
							}
						} else {
							menuItemMove.setEnabled(true);
							menuItemMove.setVisible(true);
							menuItemCopy.setVisible(false);
							menuItemCopy.setEnabled(false);
						}
					}
					// check if the favourite is true or false
					if (Utility.getValFavTable(menuName, strSelectedDrivePath,
							getApplicationContext())) {
						// The title shows which way the offline toggle in onContextItemSelected
						// will go.
						menuItemFav.setTitle("Remove from Offline View");
					} else {
						menuItemFav.setTitle("Mark for Offline View");
					}
				}
				if (showMenu == false) {
					menu.clear();
				}
				if (showMenu) {
					super.onCreateContextMenu(menu, v, menuInfo);
				}
			}
		}
	}

	/**
	 * Edit-bar handler: enters multiple-selection mode.
	 */
	public void editMenuOption(View view) {
		toggleMode(Constants.EDIT_MODE);

	}

	/**
	 * Opens the upload queue, or the quota check when the quota is full.
	 */
	public void uploadSelected(View view) {
		uploadMenuOptionSelected();
	}

	/**
	 * Opens the gallery for the current folder.
	 */
	public void thumbnailOptionSelected(View view) {
		goToGallery();
	}

	// refresh Filelist
	public void refreshOptionSelected(View view) {
		// Skipped while a listing fetch runs, so that only one runs at a time.
		if (!isLoading) {
			refreshFileList();
		}
	}

	/**
	 * Opens the sort chooser, dialog 30.
	 */
	public void sortOptionSelected(View view) {
		showDialog(30);
	}

	public void accinfoSelected(View view) {
		goToAccInfoScreen();
	}

	public void helpOptionSelected(View view) {
		showHelp();
	}

	MoveTask moveTask;
	NewMultipleShareTask multipleShareTask;
	/**
	 * View of an in-place location chooser. onKeyDown calls hideMoveUI while it is not null.
	 */
	View chooseLocation;
	/**
	 * Type and name of the item that the quick action or the share chooser acts on. A name of
	 * "multiple" marks a share of several checked items, for which emailLink keeps the list that
	 * sendDataForShare filled.
	 */
	String quickActionFileType;
	String quickActionFileName;
	/**
	 * Full path of the item being posted to Facebook, or "multiple".
	 */
	private String shareFilePath;


	private GetQuotaTask getQuotaTask;

	/**
	 * Static, so it is shared across instances. uploadMenuOptionSelected passes it to the upload
	 * queue as "uploadPath".
	 */
	public static String uplaodpath;
	/**
	 * Result intent of ExportActivity. Its component names the app the file or mail goes to, and
	 * onDownloadTaskCompleted and onMultipleShareTaskCompleted send to it.
	 */
	private Intent imageReturnedIntent;

	/**
	 * Set by delete() and multipleDelete() when the target is a workspace, or a folder that
	 * contains one. The delete callbacks then run UnshareTask.
	 */
	private boolean isworkspace = false;
	private boolean isContainsworkspace = false;
	/**
	 * True when any item queued for moving has the shared flag "W" or "B". move_final reads it to
	 * choose dialog 34.
	 */
	boolean bSourceFolderisWorkspace = false;

	/**
	 * Checked flags for the two sort rows. showDialogWithRadioButtons points mainSet at set1 for A
	 * to Z and at set2 otherwise, and SortListAdapter reads it when it draws each row.
	 */
	boolean[] mainSet = null;
	boolean[] set1 = { true, false };
	boolean[] set2 = { false, true };
	SortListAdapter sortListAdapter = new SortListAdapter();
	/**
	 * Item 0 selects A to Z and item 1 newest first, in the order of the set array; the list is
	 * re-read in the new order.
	 */
	DialogInterface.OnClickListener radioDialogOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Utility.setSortTechnique(getApplicationContext(), which == 0 ? Constants.SORT_AZ : Constants.SORT_LATEST);
			removeDialog(30);
			getOrders();
		}
	};
	/**
	 * Folder the move or copy starts from. In a workspace it is the path followed by the drive
	 * name; MoveDialog receives it.
	 */
	String sourceFolder;


	/**
	 * Opens the upload queue for this folder unless the "isquotafull" preference is "true". In
	 * that case GetQuotaTask checks the quota again, and onQuotaTaskCompleted carries on from
	 * there. It returns true only when the queue was opened.
	 */
	private Boolean uploadMenuOptionSelected(){
		Boolean uploaded;
		// The offline toast is only a warning; the method goes on either way.
		if (!Utility.isOnline(this.getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					"No internet Connection", Toast.LENGTH_SHORT)
					.show();
		}
		// onQuotaTaskCompleted reads the quota from the preferences handle set here, so this
		// assignment must come before the task starts.
		settings = this.getSharedPreferences("IDriveSyncPrefFile", 0);
		if (!settings.getString("isquotafull", "false")
				.equalsIgnoreCase("true")) {
			SharedPreferences.Editor ed = settings.edit();
			ed.putString("showPasscode", "");
			ed.commit();

			Intent upload_list = new Intent(
					getApplicationContext(),
					MyUploadQueue.class);
			upload_list.putExtra(
					"drivepath",
					strSelectedDrivePath);
			upload_list.putExtra(
					"drivename",
					strSelectedDriveName);

			upload_list.putExtra(
					"isfromworkspace",
					isfromworkspace);

			upload_list.putExtra("uploadPath",
					uplaodpath);

			startActivity(upload_list);
			uploaded = true;
		} else {

			getQuotaTask = new GetQuotaTask(
					getApplicationContext(),
					MyFilesListing.this);
			// On API 14 and later the task runs on the thread pool, so it is not queued behind
			// other tasks on the default serial executor.
			if (android.os.Build.VERSION.SDK_INT >= 14)
				getQuotaTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[] {});
			else
				getQuotaTask.execute(new Void[] {});
			uploaded = false;
		}
		return uploaded;
	}
	
	/**
	 * Maps menu items to actions. Both copy and move go through moveAnother; the move screen tells
	 * them apart using the workspace flag.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_accinfo:

			goToAccInfoScreen();
			break;

		case R.id.menu_help:

			showHelp();
			break;

		case R.id.menu_workspace:
			showWorkspaceList();
			break;
			
		case R.id.menu_thumbnail:

			goToGallery();
			break;

		case R.id.menu_newFolder:
			showDialog(7);
			break;

		case R.id.menu_refresh:
			if (!isLoading)
				refreshFileList();
			break;

		case R.id.menu_edit:
			toggleMode(Constants.EDIT_MODE);
			break;

		case R.id.menu_upload:
			uploadMenuOptionSelected();

			break;

		case R.id.menu_fav:

			goToFavScreen();

			break;
		case R.id.menu_search:

			onSearchRequested();
			break;

		case R.id.menu_sort:
			showDialog(30);
			break;

		case R.id.menu_move_final:
			move_final(null);
			break;

		case R.id.menu_cancel:
			cancelMove(null);

			break;

		case R.id.menu_email:
			sendDataForShare(null);
			break;

		case R.id.menu_move:
			moveAnother(null);

			break;

		case R.id.menu_copy:
			moveAnother(null);

			break;

		case R.id.menu_delete:
			deleteAnother(null);

			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the sort chooser. The rows read mainSet when they are drawn, so it is assigned before
	 * the adapter is attached.
	 */
	Dialog showDialogWithRadioButtons() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// the checked entry follows the current sort order
		if (Utility.getSortTechnique(getApplicationContext()).equalsIgnoreCase("SORTA2Z")) {
			mainSet = set1;
		} else {
			mainSet = set2;
		}
		builder.setAdapter(sortListAdapter, radioDialogOnClickListener);
		AlertDialog dialog = builder.create();
		return dialog;
	}

	public void newFolder(View v) {
		showDialog(7);
	}

	/**
	 * Upload submenu entries open a picker for their media type and then remove dialog 18.
	 */
	public void submenuImages(View v) {
		Intent gallery_sdcard = new Intent(this,
				LoadImagesFromSDCardActivity.class);
		gallery_sdcard.putExtra("type", "image");
		startActivity(gallery_sdcard);
		removeUploadSubMenu();

	}

	public void submenuVideos(View v) {
		Intent gallery_sdcard = new Intent(this,
				LoadImagesFromSDCardActivity.class);
		gallery_sdcard.putExtra("type", "video");
		startActivity(gallery_sdcard);
		removeUploadSubMenu();
	}

	/**
	 * The chosen audio returns through onActivityResult with request code 3000.
	 */
	public void submenuAudio(View v) {
		Intent intent = new Intent();
		intent.setType("audio/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Audio"),
				3000);

		removeUploadSubMenu();
	}

	public void submenuOther(View v) {
		Intent otherfiles_sdcard = new Intent(this, GetListViewActivity.class);
		startActivity(otherfiles_sdcard);
		removeUploadSubMenu();
	}

	@SuppressWarnings("deprecation")
	private void showUploadSubMenu() {
		showDialog(18);
	}

	@SuppressWarnings("deprecation")
	private void removeUploadSubMenu() {
		removeDialog(18);
	}

	/**
	 * Confirms a move into the current folder. The same folder as the source is refused. A
	 * workspace moved into a workspace first asks through dialog 34, and a folder holding
	 * workspaces moved into one asks through dialog 35. Otherwise MoveTask starts with dialog 13
	 * shown.
	 */
	public void move_final(View v) {

		final boolean isSelectedfolderWorkspace;

		// The current folder's parent path and name identify it in the workspace table.
		isSelectedfolderWorkspace = Utility
				.isFolderWorkspace(
						getApplicationContext(),
						Utility.getReferencePathFromPath(strSelectedDrivePath),
						Utility.getNameFromPath(strSelectedDrivePath));

		boolean isSourcefolderworkspace = bSourceFolderisWorkspace ? true
				: false;
		// Looks in the workspace table for any workspace under the source folder.
		boolean isSourcefolderhasworkspace = Utility.isPathExistinWorkspaceDB(
				getApplicationContext(), sourceFolder);

		if (sourceFolder.equalsIgnoreCase(strSelectedDrivePath)) {

			Utility.showToast(this.getApplicationContext(),
					"Source and destination folder is same");
		}

		else if (isSelectedfolderWorkspace && isSourcefolderworkspace) {
			showDialog(34);
		}

		else if (isSelectedfolderWorkspace && isSourcefolderhasworkspace) {
			showDialog(35);
		} else {
			isActivityInMoveMode = false;
			showDialog(13);
			moveTask = new MoveTask(getApplicationContext(), this, isfromworkspace,
					isSelectedfolderWorkspace);
			moveTask.execute(strSelectedDrivePath);
			refreshMenu();
		}
	}

	/**
	 * Starts the same move as the last branch of move_final, but does not refresh the menu.
	 */
	void runMoveTask(boolean isSelectedfolderWorkspace) {
		showDialog(13);
		moveTask = new MoveTask(getApplicationContext(), this, isfromworkspace,
				isSelectedfolderWorkspace);
		moveTask.execute(strSelectedDrivePath);
	}

	/**
	 * Leaves move mode: the custom bar comes back, the move bar hides, the pending move list is
	 * dropped, and the adapter returns to normal mode.
	 */
	public void cancelMove(View v) {
		isActivityInMoveMode = false;
		if (m_customOptionsMenu != null) {
			m_customOptionsMenu.showCustomBar();
		}

		if (moveBar != null) {
			moveBar.setVisibility(View.GONE);
		}
		ArrayListContainer.setFilesForMove(null);
		toggleMode(Constants.NON_EDIT_MODE);

	}

	/**
	 * Checks the selection before a multiple delete. An empty selection, anything inside "Out of
	 * Box", or the "Out of Box" folder itself is refused with a toast.
	 */
	public void deleteAnother(View v) {

		removeDialog(15);
		if (myListAdapter.checkBoxMap.size() > 0) {
			if (strSelectedDrivePath.startsWith("/Out of Box")) {
				Utility.showToast(this.getApplicationContext(),
						"You cannot delete file(s)/folder(s) inside \"Out of Box\" folder");
			} else if (myListAdapter.checkBoxMap.containsKey("/Out of Box")) {
				Utility.showToast(this.getApplicationContext(),
						"You cannot delete \"Out of Box\" folder");

			} else {
				multipleDelete();
			}
		} else {
			Utility.showToast(getApplicationContext(), "Select items to delete");
		}

	}

	/**
	 * Copies the checked paths into filePaths and checks their stored properties to choose between
	 * the plain confirmation (15) and the workspace confirmation (33).
	 */
	void multipleDelete() {
		Set<String> keys = myListAdapter.checkBoxMap.keySet();
		Iterator<String> iterate = keys.iterator();
		filePaths = new String[keys.size()];
		int counter = 0;

		isworkspace = false;
		isContainsworkspace = false;

		while (iterate.hasNext()) {
			String key = iterate.next();
			filePaths[counter] = key;
			counter += 1;
			// The properties are "type,name,shared,isworkspace", so index 0 is the type and index
			// 2 the shared flag; for example, "0,Docs,W,no" marks a workspace folder. Files (type
			// "1") are skipped, and once a workspace is found the remaining items are not checked.
			String valArray[] = checkBoxMapData.get(key).split(",");
			if (!isworkspace && !valArray[0].equals("1")) {

				if (valArray[2].equalsIgnoreCase("B")
						|| valArray[2].equalsIgnoreCase("W")) {
					isworkspace = true;
				} else if (Utility.isPathExistinWorkspaceDB(context, key)) {
					isContainsworkspace = true;
				}
			}
		}

		if (!isworkspace && !isContainsworkspace)
			showDialog(15);
		else
			showDialog(33);

	}

	/**
	 * Queues the checked items for moving or copying. Each item's details are read from the local
	 * table and added to the shared move list, any workspace among them is noted, and then edit
	 * mode ends and MoveDialog opens.
	 */
	public void moveAnother(View v) {
		if (myListAdapter.checkBoxMap.size() > 0) {

			bSourceFolderisWorkspace = false;
			if (strSelectedDrivePath.startsWith("/Out of Box")) {
				Utility.showToast(this.getApplicationContext(),
						"You cannot move file(s)/folder(s) inside \"Out of Box\" folder");

			} else if (myListAdapter.checkBoxMap.containsKey("/Out of Box")) {
				Utility.showToast(this.getApplicationContext(),
						"You cannot move \"Out of Box\" folder");

			} else {
				
				if (isfromworkspace)
					sourceFolder = strSelectedDrivePath + strSelectedDriveName;
				else
					sourceFolder = strSelectedDrivePath;

				ArrayListContainer.setFilesForMove(null);
				Set<String> keys = myListAdapter.checkBoxMap.keySet();
				Iterator<String> iterator = keys.iterator();
				bSourceFolderisWorkspace = false;
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					// The key "/Docs/a.pdf" splits into the name "a.pdf" and the parent "/Docs". A
					// root item "/a.pdf" gives an empty parent, which the next step turns into
					// "/".
					int indexOf = key.lastIndexOf("/");
					String filename = key.substring(indexOf + 1);
					String refFolder = key.substring(0, indexOf);

					if (refFolder.equalsIgnoreCase(""))
						refFolder = "/";
					
					HashMap<String, String> hashmap = Utility.getFileDetails(
							filename, refFolder, getApplicationContext());
					if (!bSourceFolderisWorkspace) {
						if (hashmap.get("shared").equalsIgnoreCase("w")
								|| hashmap.get("shared").equalsIgnoreCase("B"))
							bSourceFolderisWorkspace = true;
					}
					ArrayListContainer.getFilesForMove().add(hashmap);
				}
				// Leaving edit mode clears checkBoxMap, so it happens only after the loop has read
				// it.
				toggleMode(Constants.NON_EDIT_MODE);
				showMoveUI("0");
			}
		} else {
			Utility.showToast(getApplicationContext(), "Select items to move");
		}
	}

	boolean isMoveUIVisible;

	void showMoveUI(String fileType) {
		Intent myIntent = new Intent(MyFilesListing.this, MoveDialog.class);
		myIntent.putExtra("sourceFolder", sourceFolder);
		myIntent.putExtra("isfromworkspace", isfromworkspace);
		myIntent.putExtra("fileType", fileType);
		startActivity(myIntent);
	}

	void hideMoveUI() {
		Animation slideOut = AnimationUtils.loadAnimation(
				getApplicationContext(),
				R.anim.slide_out_bottom);
		slideOut.setFillAfter(true);
		chooseLocation.startAnimation(slideOut);
		fullLayout.removeView(chooseLocation);
		chooseLocation = null;
		isMoveUIVisible = false;
	}

	/**
	 * Shares the checked items. Above SHARE_MAX_LIMIT, dialog 28 explains the limit, except that
	 * selecting every row of a subfolder offers dialog 27 to share that folder instead. Otherwise
	 * each checked path goes into the share list and the share chooser opens.
	 */
	public void sendDataForShare(View v) {
		if (myListAdapter.checkBoxMap.size() > 0) {
			if (myListAdapter.checkBoxMap.size() > Constants.SHARE_MAX_LIMIT) {
				if (strSelectedDrivePath.equalsIgnoreCase("/")) {
					if (myListAdapter.checkBoxMap.size() == myListAdapter
							.getCount()) {
						showDialog(28);
					} else {
						showDialog(28);
					}
				} else {
					if (myListAdapter.checkBoxMap.size() == myListAdapter
							.getCount()) {
						showDialog(27);
					} else {
						showDialog(28);
					}
				}
				return;
			}
			ArrayListContainer.setFilesForShare(null);
			Set<String> keys = myListAdapter.checkBoxMap.keySet();
			Iterator<String> iterator = keys.iterator();

			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String value = (String) myListAdapter.checkBoxMap.get(key);
				ArrayListContainer.getFilesForShare().add(
						new ShareInfo(key, value));
			}

			// With one item, the name is taken from its path ("/Docs/a.pdf" gives "a.pdf") and the
			// type from its "folder" or "file" mark. With several, the name and path are
			// "multiple" and the type is "0".
			if (myListAdapter.checkBoxMap.size() == 1) {
				keys = myListAdapter.checkBoxMap.keySet();
				iterator = keys.iterator();

				String key = null;
				String value = null;

				while (iterator.hasNext()) {
					key = (String) iterator.next();
					value = (String) myListAdapter.checkBoxMap.get(key);
				}
				quickActionFileName = key.substring(key.lastIndexOf("/") + 1);

				if (value.equals("folder"))
					quickActionFileType = "0";
				else
					quickActionFileType = "1";

			} else {
				quickActionFileType = "0";
				quickActionFileName = "multiple";
				shareFilePath = "multiple";
			}
			// Clearing every share target means only the branch picked in the chooser decides
			// where the link goes.
			sendPrivateMessage = false;
			openMailIntent = false;
			postOnFriends = false;
			postOnOwnWall = false;
			postOnTwitter = false;
			showShareContextMenu();
		} else {
			Utility.showToast(getApplicationContext(), "Select items to share");
		}
	}

	/**
	 * Pending share target. onComplete, getPublicLink and onLinkTaskCompleted test these flags in
	 * a fixed order, so each action clears them all before it sets its own.
	 */
	boolean sendPrivateMessage;
 boolean openMailIntent;
	boolean postOnFriends;
	boolean postOnOwnWall;
	boolean postOnTwitter;

	/**
	 * Puts the whole folder into the share list and opens ExportActivity in mail mode. The result
	 * returns with request code 4000, where openMailIntent routes it to NewMultipleShareTask.
	 */
	private void shareRootFolder(String path, String filetype) {
		ArrayListContainer.setFilesForShare(null);
		ArrayListContainer.getFilesForShare().add(new ShareInfo(path, filetype));
		openMailIntent = true;
		Intent shareIntent = new Intent(getApplicationContext(), ExportActivity.class);
		shareIntent.putExtra("mail", "yes");
		shareIntent.putExtra("share", "yes");

		startActivityForResult(shareIntent, 4000);
	}

	/**
	 * Switches between edit mode and normal mode. The headers, the brand image and the edit bar
	 * follow the mode. Both selection maps are cleared in either direction, so a mode change never
	 * keeps old checks, and then the list redraws and the menu is rebuilt.
	 */
	private void toggleMode(int mode) {

		if (mode == Constants.NON_EDIT_MODE) {

			editHeader.setVisibility(View.INVISIBLE);
			if (strSelectedDrivePath.equals("/") && !isfromworkspace) {
				if (imgBrand != null) {
					imgBrand.setVisibility(View.VISIBLE);
					textHeader.setVisibility(View.INVISIBLE);
				} else {
					textHeader.setVisibility(View.VISIBLE);
				}

			} else {
				if (imgBrand != null)
					imgBrand.setVisibility(View.INVISIBLE);

				textHeader.setVisibility(View.VISIBLE);
			}
			if (editBar != null && !Utility.isTabletDevice(this)) {
				editBar.setVisibility(View.GONE);
			}

			// Leaving edit mode while a move is pending brings the move bar back on phones.
			if (isActivityInMoveMode && moveBar != null) {

				if (!Utility.isTabletDevice(this)) {
					moveBar.setVisibility(View.VISIBLE);

				}
			}

		} else {
			if (editBar != null && !Utility.isTabletDevice(this)) {
				editBar.setVisibility(View.VISIBLE);
				refreshSpecialMenu();
			}
			editHeader.setVisibility(View.VISIBLE);
			if (imgBrand != null)
				imgBrand.setVisibility(View.INVISIBLE);
			textHeader.setVisibility(View.INVISIBLE);
		}
		myListAdapter.checkBoxMap.clear();
		checkBoxMapData.clear();
		myListAdapter.setMode(mode);
		myListAdapter.notifyDataSetChanged();
		refreshMenu();

	}

	/**
	 * invalidateOptionsMenu exists from API 11. On older systems the menu is rebuilt the next time
	 * it opens, because onPrepareOptionsMenu clears it.
	 */
	void refreshMenu() {
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			invalidateOptionsMenu();
		}
	}

	private void goToFavScreen() {
		Intent myIntent = new Intent(MyFilesListing.this, FavListing.class);
		startActivity(myIntent);
	}

	private void showWorkspaceList() {
		Intent myIntent = new Intent(MyFilesListing.this, MyWorkspaceListing.class);
		startActivity(myIntent);
	}

	/**
	 * Request 3000 (picked audio) opens the upload dialog for that file. Request 4000 with result
	 * 123 comes from ExportActivity: a mail share runs NewMultipleShareTask, and an export sends
	 * the file to the chosen app. Request 10000 with result 10001 is a finished Twitter sign-in
	 * and requests the link.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
		case 3000:

			if (resultCode == RESULT_OK) {
				// getPath resolves the content URI to a file path through MediaStore.
				Uri selectedImage = imageReturnedIntent.getData();
				String selectedImagePath = getPath(selectedImage);
				String selectedImageName = selectedImagePath
						.substring(selectedImagePath.lastIndexOf("/") + 1);
				String selectedImageMime = Utility
						.getMimeTypeFromExtension(selectedImageName);
				String selectedImageSize = Utility
						.getFileSize(selectedImagePath);

				String strFolderName = "";
				String strCommonPath = "";

				if (selectedImageMime == null) {
					selectedImageMime = "";
				}
				// Audio files are given the root "/" as their common path.
				if (selectedImageMime.indexOf("audio") != -1) {
					strFolderName = "";
					strCommonPath = "/";
				}

				String[] uploadArray = new String[8];
				uploadArray[0] = selectedImagePath;
				uploadArray[1] = selectedImageName;
				uploadArray[2] = strCommonPath;
				uploadArray[3] = strFolderName;
				uploadArray[4] = selectedImageMime;
				uploadArray[5] = selectedImageSize;
				uploadArray[6] = "upload";
				uploadArray[7] = "0";

				ArrayList<Object> listArray = new ArrayList<Object>();
				listArray.add(uploadArray);
				Bundle b = new Bundle();
				ParcelList pList = new ParcelList();
				pList.setList(listArray);
				b.putParcelable("filelist", pList);

				Intent myIntent = new Intent(MyFilesListing.this,
						MyUploadDialog.class);
				Bundle bund = new Bundle();
				ArrayList<String> list = new ArrayList<String>();
				list.add(selectedImagePath);
				ParcelList pList1 = new ParcelList();
				pList1.setList(list);
				bund.putParcelable("filelist", pList1);
				myIntent.putExtras(bund);
				myIntent.putExtra("btn_type", "create_but");
				startActivity(myIntent);

			}

			break;

		case 4000:
			if (resultCode == 123) {
				if (openMailIntent) {
					this.imageReturnedIntent = imageReturnedIntent;
					// Removing dialog 6 before showing it gives a freshly built dialog. Any
					// earlier share task is cancelled and detached so that its result is ignored.
					removeDialog(6);
					showDialog(6);
					if (multipleShareTask != null) {
						multipleShareTask.cancel(true);
						multipleShareTask.setActivity(null);
					}
					multipleShareTask = new NewMultipleShareTask(this,
							getApplicationContext());
					multipleShareTask.execute(new String[0]);
				} else {

					this.imageReturnedIntent = imageReturnedIntent;
					String packageName = imageReturnedIntent.getComponent()
							.getPackageName();
					// Choosing the app's own SD-card target opens the SD-card browser instead of
					// sending the file.
					if (packageName.equalsIgnoreCase("com.dordero.android.idrivesync.sdcard")) {
						showSDCardDialog(strSelectedDrivePath,
								fileToBeDownloaded,isfromworkspace);
					} else {

						// A cached local copy is attached at once. Otherwise the file is
						// downloaded first, and onDownloadTaskCompleted attaches it because
						// exportMode is set.
						File f = Utility.doesFileExist(
								getApplicationContext(), strSelectedDrivePath,
								fileToBeDownloaded, isfromworkspace);
						if (f != null) {

							Uri fileUri = Uri.fromFile(f);
							imageReturnedIntent.putExtra(
									Intent.EXTRA_STREAM, fileUri);
							startActivity(imageReturnedIntent);
						} else {

							if (Utility.isOnline(getApplicationContext())) {
								exportMode = true;
								downloadTask = new DownloadTask(
										MyFilesListing.this, this,
										false,isfromworkspace);

								// The remote path joins without doubling the slash: "/" and
								// "a.pdf" give "/a.pdf", while "/Docs" and "a.pdf" give
								// "/Docs/a.pdf".
								if (strSelectedDrivePath
										.endsWith("/")) {
									downloadTask
											.execute(
													fileToBeDownloaded,
													strSelectedDrivePath
															+ fileToBeDownloaded);
								} else {
									downloadTask
											.execute(
													fileToBeDownloaded,
													strSelectedDrivePath
															+ "/"
															+ fileToBeDownloaded);
								}
							} else {
								Utility.showToast(
										getApplicationContext(),
										"No internet Connection");

							}

						}

					}
				}
			}

			break;
		case 10000:
			if (resultCode == 10001) {
				getPublicLink();
			}
			break;

		}
	}

    private String checkMedia;

    ViewHolder editModeHolder;

    /**
     * Starts SaveToSDcardService with one "restore" entry for fileToBeDownloaded in the current
     * folder. Offline, or with storage not mounted, only a toast is shown.
     */
    public void saveImage(View view) {

        if (Utility.isOnline(getApplicationContext())) {

            checkMedia = Utility.checkExternalMedia();

            if (checkMedia.equals("mounted")) {

                // Seven fields in the order the service reads them: full path, name, folder, an
                // empty field, category, "0", action.
                String[] uploadArray = new String[7];

                String imagepath;
                if (strSelectedDrivePath.endsWith("/")) {
                    imagepath = strSelectedDrivePath + fileToBeDownloaded;
                } else {
                    imagepath = strSelectedDrivePath + "/" + fileToBeDownloaded;
                }

                uploadArray[0] = imagepath;

                uploadArray[1] = fileToBeDownloaded;            // to get file name

                uploadArray[2] = strSelectedDrivePath;
                uploadArray[3] = "";
                uploadArray[4] = "photos";          //category
                uploadArray[5] = "0";
                uploadArray[6] = "restore";          //action

                ArrayList<Object> listArray = new ArrayList<Object>();

                listArray.add(uploadArray);

                Bundle b = new Bundle();

                ParcelList pList = new ParcelList();

                pList.setList(listArray);

                b.putParcelable("filelist", pList);

                Intent intentUpload = new Intent(getApplicationContext(), SaveToSDcardService.class);

                intentUpload.putExtras(b);

                intentUpload.putExtra("uploadfilecount", Integer.toString(listArray.size()));

                startService(intentUpload);

                Toast.makeText(getApplicationContext(), "Saving to SD Card...", Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(getApplicationContext(), "Unable to access your data as your device has no SD card or your phone is connected to the computer.", Toast.LENGTH_SHORT).show();

            }

        } else {

            Utility.showToast(getApplicationContext(), "No internet Connection");
        }
    }

    /**
     * Returns the file path for a content URI from the first row of a MediaStore query on its DATA
     * column.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    private void showHelp() {
        Intent help = new Intent(MyFilesListing.this, MyHelpActivity.class);
        startActivity(help);
    }

    /**
     * Opens MyGallery for the current folder. The "Mobile Uploads" folder is flagged as the phone
     * folder, and every other folder gets the "filelist" category.
     */
    private void goToGallery() {
        if (Utility.checkExternalMedia().equals("mounted")) {

            Intent myIntent = new Intent(MyFilesListing.this, MyGallery.class);

            Bundle extras = new Bundle();

            extras.putString("filepath", strSelectedDrivePath);
            if (strSelectedDrivePath.equalsIgnoreCase("/Out of Box/Mobile Uploads")) {
                extras.putBoolean("ismyphone", true);
                extras.putBoolean("isPhoneFolder", true);
                extras.putString("category", "Mobile Uploads");

            } else {
                extras.putBoolean("ismyphone", true);
                extras.putBoolean("isPhoneFolder", false);
                extras.putString("category", "filelist");
            }

            extras.putBoolean("isfromworkspace", isfromworkspace);

            myIntent.putExtras(extras);

            startActivity(myIntent);

        } else {
            Utility.showToast(getApplicationContext(),
                    "Unable to access your data as your device has no SD card or your phone is connected to the computer.");
        }
    }


    /**
     * Opens MyGallery on the given path as the Mobile Uploads phone folder. goToFilesScreen uses
     * it in place of a normal listing.
     */
    private void goToGallery(String strpath) {
        if (Utility.checkExternalMedia().equals("mounted")) {

            Intent myIntent = new Intent(MyFilesListing.this, MyGallery.class);

            Bundle extras = new Bundle();

            extras.putString("filepath", strpath);

            extras.putBoolean("ismyphone", true);
            extras.putBoolean("isPhoneFolder", true);
            extras.putString("category", "Mobile Uploads");

            myIntent.putExtras(extras);

            startActivity(myIntent);

        } else {
            Utility.showToast(getApplicationContext(),
                    "Unable to access your data as your device has no SD card or your phone is connected to the computer.");
        }
    }


    /**
     * In normal mode, a folder tap opens the folder on this screen and a file tap opens the file.
     * In edit mode, the tap toggles the row's checkbox in both selection maps and then refreshes
     * the edit bar and the menu.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        String fullPath;
        Cursor item = (Cursor) listView.getItemAtPosition(position);
        if (item != null) {
            int index = item.getColumnIndex("filename");
            String filename = item.getString(index);
            index = item.getColumnIndex("filetype");
            String filetype = item.getString(index);
            index = item.getColumnIndex("lastmodifieddate");
            String lmd = item.getString(index);
            index = item.getColumnIndex("hasthumbnail");
            String thumb = item.getString(index);
            index = item.getColumnIndex("version");
            String version = item.getString(index);
            index = item.getColumnIndex("shared");
            String isShare = item.getString(index);
            index = item.getColumnIndex("isworkspace");
            String isFromWrkspc = item.getString(index);
            if (strSelectedDrivePath.endsWith("/")) {
                fullPath = strSelectedDrivePath + filename;
            } else {
                fullPath = strSelectedDrivePath + "/" + filename;
            }

            // The workspace flag is recomputed from the tapped item, so it follows every item the
            // user opens.
            isfromworkspace = Utility.ispathForWorkspace(getApplicationContext(), strSelectedDrivePath, filename);
            resType = filetype;

            if (isfromworkspace) {
                // uplaodpath is static and holds the path of the last clicked workspace item, e.g.
                // "/ws/Docs" after a click on "Docs" in "/ws".
                uplaodpath = fullPath;

            }

            if (myListAdapter.getMode() == Constants.NON_EDIT_MODE) {
                if (filetype.equals("0")) {
                    // While moving, "Out of Box" cannot be entered as a paste target.
                    if (isActivityInMoveMode) {
                        if (fullPath.equals("/Out of Box")) {
                            Utility.showToast(getApplicationContext(), "You cannot paste file(s)/folder(s) inside \"Out of Box\" folder");
                        } else {
                            goToFilesScreen(true, filename, fullPath);
                        }
                    } else {
                        goToFilesScreen(true, filename, fullPath);
                    }
                } else {

                    goToViewScreen(filename, fullPath, "0", lmd, thumb, version);

                }
            } else {

                CheckBox checkBox = (CheckBox) view
                        .findViewById(R.id.id_checkBox);

                // A second tap on a checked row unchecks it and drops it from both maps.
                if (myListAdapter.checkBoxMap.containsKey(fullPath)) {
                    checkBox.setChecked(false);
                    myListAdapter.checkBoxMap.remove(fullPath);
                    checkBoxMapData.remove(fullPath);

                } else {
                    checkBox.setChecked(true);
                    if (filetype.equals("0")) {
                        // The properties string is the row's type, name, shared flag and workspace
                        // flag joined by commas, in the order that multipleDelete splits them
                        // back.
                        String properties = filetype + ","
                                + filename + "," + isShare
                                + "," + isFromWrkspc;

                        myListAdapter.checkBoxMap.put(fullPath,
                                "folder");
                        checkBoxMapData.put(fullPath, properties);

                    } else {
                        String properties = filetype + ","
                                + filename + "," + isShare
                                + "," + isFromWrkspc;

                        myListAdapter.checkBoxMap.put(fullPath,
                                "file");
                        checkBoxMapData.put(fullPath, properties);
                    }

                }

                refreshSpecialMenu();
                refreshMenu();

            }
        }
    }




    /**
     * Phones only: enables and shows the edit-bar buttons to match the selection. With nothing
     * checked, delete and share are off. In a workspace, copy replaces move, share needs
     * "substatus" "2", and delete is hidden when "subpermission" is "0".
     */
    void refreshSpecialMenu() {
        if (!Utility.isTabletDevice(this)) {
            if (editBar != null) {
                // The buttons are looked up once and kept as the tag of specialBar; later calls
                // read them back from the tag.
                if (editModeHolder == null) {
                    editModeHolder = new ViewHolder();
                    editModeHolder.delete = (LinearLayout) editBar
                            .findViewById(R.id.id_delete);
                    editModeHolder.move = (LinearLayout) editBar
                            .findViewById(R.id.id_move);
                    editModeHolder.share = (LinearLayout) editBar
                            .findViewById(R.id.id_share);
                    editModeHolder.copy = (LinearLayout) editBar
                            .findViewById(R.id.id_copy);
                    specialBar.setTag(editModeHolder);
                } else {
                    editModeHolder = (ViewHolder) specialBar.getTag();
                }

                if (myListAdapter.checkBoxMap.size() < 1) {
                    editModeHolder.delete.setEnabled(false);
                    editModeHolder.share.setEnabled(false);
                    if (isfromworkspace) {
                        editModeHolder.move.setVisibility(View.GONE);
                        editModeHolder.copy.setEnabled(false);
                        editModeHolder.copy.setVisibility(View.VISIBLE);
                        SharedPreferences settings = context.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);

                        String substatus = settings.getString("substatus", "");
                        if (!substatus.equalsIgnoreCase("2")) {
                            editModeHolder.share.setVisibility(View.GONE);
                        }
                    } else {
                        editModeHolder.share.setVisibility(View.VISIBLE);
                        editModeHolder.copy.setVisibility(View.GONE);
                        editModeHolder.move.setVisibility(View.VISIBLE);
                        editModeHolder.move.setEnabled(false);
                    }
                } else {
                    editModeHolder.delete.setEnabled(true);
                    editModeHolder.move.setEnabled(true);
                    editModeHolder.share.setEnabled(true);


                    if (isfromworkspace) {
                        editModeHolder.move.setVisibility(View.GONE);
                        editModeHolder.copy.setVisibility(View.VISIBLE);
                        editModeHolder.copy.setEnabled(true);
                        SharedPreferences settings = context.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);

                        String substatus = settings.getString("substatus", "");

                        if (!substatus.equalsIgnoreCase("2")) {
                            editModeHolder.share.setVisibility(View.GONE);
                            String strpermisson = settings.getString("subpermission", "");

                            if (strpermisson.equalsIgnoreCase("0")) {
                                editModeHolder.delete.setVisibility(View.GONE);
                            } else {
                                editModeHolder.delete.setVisibility(View.VISIBLE);
                                editModeHolder.delete.setEnabled(true);
                            }
                        } else {
                            editModeHolder.share.setVisibility(View.VISIBLE);
                            editModeHolder.delete.setVisibility(View.VISIBLE);
                            editModeHolder.delete.setEnabled(true);

                        }
                    } else {
                        editModeHolder.share.setVisibility(View.VISIBLE);
                        editModeHolder.copy.setVisibility(View.GONE);
                        editModeHolder.move.setVisibility(View.VISIBLE);
                        editModeHolder.move.setEnabled(true);
                        editModeHolder.delete.setVisibility(View.VISIBLE);
                        editModeHolder.delete.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Holds the action views of the edit bar; kept as the tag of the special bar.
     */

    private static class ViewHolder {
        LinearLayout delete;
        LinearLayout move;
        LinearLayout share;
        LinearLayout copy;
    }

	/**
	 * Item held for the pending Facebook or Twitter share. getPublicLink builds the link request
	 * from these fields once sign-in succeeds.
	 */
	private String fileTypePvt;
	private String filenamePvt;
	private String referenceFolderPvt;
	TwitterAuthenticateTask task;
	/**
	 * Shared flag and full path of the quick-action item; delete(View) passes them on to delete().
	 */
	String quickActionShareType;
	String quickActionFilePath;
	PublicLinkTask linkTask;
	
	 /**
	  * Reads the long-pressed row and runs the chosen action on it. The full path joins the folder
	  * and the name without doubling the slash: "/Docs" and "a.pdf" give "/Docs/a.pdf", while "/"
	  * and "a.pdf" give "/a.pdf".
	  */
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
		 
		 // All share flags are cleared first so a flag left from an earlier action cannot steer
		 // the later Facebook or Twitter callback. Each branch then sets only its own flag. The
		 // share list is emptied too, so the link tasks take this item, not an earlier selection.
		 sendPrivateMessage = false;
		 openMailIntent = false;
		 postOnFriends = false;
		 postOnOwnWall = false;
		 postOnTwitter = false;
		 ArrayListContainer.setFilesForShare(null);
		 
		 ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
			AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			// getMenuInfo can be null, and then the position from the previous long-press is used.
			if (adapterInfo != null) {
				position = adapterInfo.position;
			}
			Cursor itemCursor = (Cursor) listView
					.getItemAtPosition(position);
			int filenameIndex = itemCursor
					.getColumnIndex("filename");
			String filename = itemCursor
					.getString(filenameIndex);
			int typeIndex = itemCursor
					.getColumnIndex("filetype");
			String filetype = itemCursor
					.getString(typeIndex);
			
			int lmdIndex = itemCursor.getColumnIndex("lastmodifieddate");
			String lmd = itemCursor.getString(lmdIndex);
			
			int thumbIndex = itemCursor.getColumnIndex("hasthumbnail");
			String thumb = itemCursor.getString(thumbIndex);
			
			int sizeIndex = itemCursor.getColumnIndex("contentlength");
			String contentLength = itemCursor.getString(sizeIndex);
			
			int versionIndex = itemCursor.getColumnIndex("version");
			String version = itemCursor.getString(versionIndex);
			
			int shareIndex = itemCursor.getColumnIndex("shared");
			String strshare = itemCursor.getString(shareIndex);
			
			resType = filetype;
			
			String fullPath = "";
			if(strSelectedDrivePath .endsWith("/")){
				fullPath = strSelectedDrivePath +filename; 
			}else{
				fullPath = strSelectedDrivePath +"/"+filename;
			}
		switch (item.getItemId()) {
		case R.id.id_export:
			String checkMedia = Utility.checkExternalMedia();
			if(checkMedia.equals("mounted")){
				// The file name is kept so that the 4000 result can download or attach this file.
				fileToBeDownloaded = filename;
				Intent intent1 = new Intent(this, ExportActivity.class);
				String mimetype = Utility.getMimeTypeFromExtension(fileToBeDownloaded);
				if(mimetype != null) {
					intent1.putExtra("mimetype", mimetype);
				}
				startActivityForResult(intent1,4000);
			}else{
				Utility.showToast(getApplicationContext(), "Unable to access your data as your device has no SD card or your phone is connected to the computer.");
			}
			break;
		// Copy and move both open MoveDialog with this one item, but copy always passes type "0".
		case R.id.id_copy:
			//copy
			if (isfromworkspace){
				sourceFolder = strSelectedDrivePath+strSelectedDriveName;
			}else{
				sourceFolder = strSelectedDrivePath;	
			}
			ArrayListContainer.setFilesForMove(null);
			HashMap<String,String> fileDetails = Utility.getFileDetails(filename, strSelectedDrivePath, getApplicationContext());
			ArrayListContainer.getFilesForMove().add(fileDetails);
			toggleMode(Constants.NON_EDIT_MODE);
			showMoveUI("0");
			break;
		case R.id.id_move:
			if (isfromworkspace){
				sourceFolder = strSelectedDrivePath+strSelectedDriveName;
			}else{
				sourceFolder = strSelectedDrivePath;	
			}
			ArrayListContainer.setFilesForMove(null);
			fileDetails = Utility.getFileDetails(filename, strSelectedDrivePath, getApplicationContext());
			ArrayListContainer.getFilesForMove().add(fileDetails);
			toggleMode(Constants.NON_EDIT_MODE);
			showMoveUI(filetype);
			break;
		case R.id.id_delete:
			delete(filename, filetype, strshare, fullPath);
			break;
		case R.id.id_create_workspace:
			Intent i = new Intent(this, CreateWorkspaceDialog.class);
			i.putExtra("FolderName", filename);
			i.putExtra("isShare", strshare);
			i.putExtra("request", item.getTitle().toString());
			i.putExtra("fullPath", fullPath);
			startActivity(i);
			break;
		
		// Shares this one item by mail. The result returns as 4000, where openMailIntent routes it
		// to NewMultipleShareTask.
		case R.id.id_email:
			openMailIntent = true;
			ArrayListContainer.setFilesForShare(null);
			ArrayListContainer.getFilesForShare().add(new ShareInfo(fullPath,filetype));
			Intent intent = new Intent(getApplicationContext(),	ExportActivity.class);
			intent.putExtra("mail", "yes");
			intent.putExtra("share", "yes");
			startActivityForResult(intent, 4000);
			break;
		// Signs in to Facebook and records the item. onComplete then requests the public link, and
		// onLinkTaskCompleted opens the wall-post dialog.
		case R.id.id_post_on_my_wall:
			postOnOwnWall = true;
			if (filetype.equals("0")) {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath + filename;
					shareFileType = "folder";
				} else {
					shareFilePath = strSelectedDrivePath + "/" + filename;
					shareFileType = "folder";
				}
			} else {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath + filename;
					shareFileType = "file";
				} else {

					shareFilePath = strSelectedDrivePath + "/" + filename;
					shareFileType = "file";
				}
			}
			if (Utility.isOnline(getApplicationContext())) {
				MyFacebook
						.getFacebookObj("YOUR_FACEBOOK_APP_ID")
						.authorize(this,
								Constants.permissions, this);
				referenceFolderPvt = strSelectedDrivePath;
				filenamePvt = filename;
				fileTypePvt = filetype;
			} else {
				Utility.showToast(getApplicationContext(), "No internet Connection");
			}
			break;
		case R.id.id_post:
			postOnFriends = true;
			if (filetype.equals("0")) {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath + filename;
					shareFileType = "folder";
				} else {
					shareFilePath = strSelectedDrivePath + "/" + filename;
					shareFileType = "folder";
				}
			} else {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath + filename;
					shareFileType = "file";
				} else {

					shareFilePath = strSelectedDrivePath + "/" + filename;
					shareFileType = "file";
				}
			}
			if (Utility.isOnline(getApplicationContext())){
			MyFacebook
					.getFacebookObj("YOUR_FACEBOOK_APP_ID")
					.authorize(this,
							Constants.permissions, this);
			referenceFolderPvt = strSelectedDrivePath;
			filenamePvt = filename;
			fileTypePvt = filetype;
			} else {
				Utility.showToast(getApplicationContext(), "No internet Connection");
			}
			break;
		case R.id.id_privatemesg:
			if(Utility.isOnline(getApplicationContext())){
			sendPrivateMessage = true;
			MyFacebook
					.getFacebookObj("YOUR_FACEBOOK_APP_ID")
					.authorize(this,
							Constants.permissions, this);
			referenceFolderPvt = strSelectedDrivePath;
			filenamePvt = filename;
			fileTypePvt = filetype;
			} else {
				Utility.showToast(getApplicationContext(), "No internet Connection");
			}
			break;
		// Records the item and starts the Twitter sign-in. A finished sign-in comes back through
		// onActivityResult as 10000 with 10001 and requests the link.
		case R.id.id_tweet:
			postOnTwitter = true;
			referenceFolderPvt = strSelectedDrivePath;
			filenamePvt = filename;
			fileTypePvt = filetype;
			authenticateWithTwitter();
			break;
			
		case R.id.id_copy_link:
			// dialog shown while the public link task runs
			showDialog(6);
			linkTask = new PublicLinkTask(this, this);
			if (strSelectedDrivePath.endsWith("/")) {
				linkTask.execute(strSelectedDrivePath + filename,
						filetype);
			} else {
				linkTask.execute(strSelectedDrivePath + "/" + filename,
						filetype);
			}
			break;
		case R.id.id_linkedin:
				quickActionFileName = filename;
				quickActionFileType = filetype;
				shareLinkedIn();
				break;
		case R.id.id_rename:
			rename(filename, filetype);
			break;
		
		// Offline toggle, for files only. An offline file has its service download removed and its
		// offline and cache rows cleared. Otherwise a local copy is recorded as "finished", or the
		// service is asked to download it and the row is recorded as "new".
		case R.id.id_fav:
			try{
				if(filetype.equals("1")){
					if(Utility.getValFavTable(filename, strSelectedDrivePath, getApplicationContext())){
						if (strSelectedDrivePath.endsWith("/")) {
							myServiceInterface.remove(strSelectedDrivePath + filename);	
						} else {
							myServiceInterface.remove(strSelectedDrivePath+"/"+ filename);	
						}
						Utility.deleteFileDataForFav(strSelectedDrivePath, filename, getApplicationContext(),isfromworkspace);
						Toast.makeText(getApplicationContext(), "File removed from Offline View", Toast.LENGTH_LONG).show();
						Utility.updateCacheDb(strSelectedDrivePath, filename, "0",getApplicationContext(),isfromworkspace);
					}else{
						if (Utility.doesFileExist(getApplicationContext(),strSelectedDrivePath,filename,isfromworkspace) != null){
							// Ten positional values in the order insertDataToFavInfo expects:
							// name, folder, size, date, thumbnail flag, two "1" values, status,
							// version and "no".
							String[] strarray = {filename,strSelectedDrivePath,contentLength,lmd,thumb,"1","1","finished",version,"no"};
							Utility.insertDataToFavInfo(strarray, getApplicationContext());
							Utility.updateCacheDb(strSelectedDrivePath, filename, "1",getApplicationContext(),isfromworkspace);
						} else{
							myServiceInterface.add(strSelectedDrivePath, filename);
							String[] strarray = {filename,strSelectedDrivePath,contentLength,lmd,thumb,"1","1","new",version,"no"};
							Utility.insertDataToFavInfo(strarray, getApplicationContext());
						}
						
						Toast.makeText(getApplicationContext(), "File added to Offline View", Toast.LENGTH_LONG).show();
					}
					getOrders();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	 /**
	  * A stored "user_token" skips the sign-in and goes straight to the link. Otherwise
	  * TwitterAuthenticateTask fetches the sign-in page, and openTwitterWebview shows it while
	  * dialog 25 waits.
	  */
	 void authenticateWithTwitter() {
		 
		 settings = getSharedPreferences("IDriveSyncPrefFile",	Activity.MODE_PRIVATE);
		if(settings.contains("user_token")) {
				// already authenticated: report success as if the web view had returned
				onActivityResult(10000, 10001, null);	
			}else {
					showDialog(25);
					task = new TwitterAuthenticateTask(this.getApplicationContext(), this);
					task.execute();
				}
		
	}

	/**
	 * Shows the sign-in page. The result returns as request 10000 with result 10001 on success.
	 */
	@Override
	public void openTwitterWebview(String url) {
	
		removeDialog(25);
		Intent myIntent = new Intent(this, TwitterWebview.class);
		 myIntent.putExtra("url", url);
		 startActivityForResult(myIntent, 10000);
	}

	/**
	 * Share-chooser handler: gets a public link for the quick-action item, and onLinkTaskCompleted
	 * copies it to the clipboard because no share target is pending.
	 */
	public void copyPublicLink(View v){
		removeDialog(19);
		showDialog(6);
		
		linkTask = new PublicLinkTask(this, this);
		if (strSelectedDrivePath.endsWith("/")) {
			linkTask.execute(strSelectedDrivePath + quickActionFileName,
					quickActionFileType);
		} else {
			linkTask.execute(strSelectedDrivePath + "/" + quickActionFileName,
					quickActionFileType);
		}
	}
	
	/**
	 * Share-chooser handler: mails the link. For a single item the share list is reset to it; for
	 * "multiple" the list that sendDataForShare filled is kept.
	 */
	public void emailLink(View v){
		removeDialog(19);
		openMailIntent = true;
			String fullPath = "";
			if (quickActionFileType != null
					&& !quickActionFileName.equalsIgnoreCase("multiple")) {
				
				if (strSelectedDrivePath.endsWith("/")) {
					fullPath = strSelectedDrivePath + quickActionFileName;
				} else {
					fullPath = strSelectedDrivePath + "/" + quickActionFileName;
				}
				ArrayListContainer.setFilesForShare(null);
				ArrayListContainer.getFilesForShare().add(
						new ShareInfo(fullPath, quickActionFileType));
		}
			Intent intent = new Intent(getApplicationContext(),	ExportActivity.class);
			intent.putExtra("mail", "yes");
			intent.putExtra("share", "yes");
			startActivityForResult(intent, 4000);
	}

	/**
	 * Share-chooser handler: posts to the user's own wall. The path and type are set only for a
	 * single item; the Facebook sign-in then leads through onComplete to the link.
	 */
	public void postOnWall(View v){
		removeDialog(19);
		postOnOwnWall = true;
		if (quickActionFileType != null
				&& !quickActionFileName.equalsIgnoreCase("multiple")) {
			if (quickActionFileType.equals("0")) {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath
							+ quickActionFileName;
					shareFileType = "folder";
				} else {
					shareFilePath = strSelectedDrivePath + "/"
							+ quickActionFileName;
					shareFileType = "folder";
				}
			} else {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath
							+ quickActionFileName;
					shareFileType = "file";
				} else {

					shareFilePath = strSelectedDrivePath + "/"
							+ quickActionFileName;
					shareFileType = "file";
				}
		}
	}
		if (Utility.isOnline(getApplicationContext())) {
			MyFacebook
					.getFacebookObj("YOUR_FACEBOOK_APP_ID")
					.authorize(this,
							Constants.permissions, this);
			referenceFolderPvt = strSelectedDrivePath;
			filenamePvt = quickActionFileName;
			fileTypePvt = quickActionFileType;
		} else {
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}
	}

	/**
	 * Share-chooser handler: posts to a friend's wall. onLinkTaskCompleted then opens
	 * FbFriendShareActivity with the path, type, name and link.
	 */
	public void postOnFriendWall(View v){
		removeDialog(19);
		postOnFriends = true;
		if (quickActionFileType.equals("0")) {
			if (strSelectedDrivePath.endsWith("/")) {
				shareFilePath = strSelectedDrivePath
						+ quickActionFileName;
				shareFileType = "folder";
			} else {
				shareFilePath = strSelectedDrivePath + "/"
						+ quickActionFileName;
				shareFileType = "folder";
			}
		} else {
			if (strSelectedDrivePath.endsWith("/")) {
				shareFilePath = strSelectedDrivePath
						+ quickActionFileName;
				shareFileType = "file";
			} else {

				shareFilePath = strSelectedDrivePath + "/"
						+ quickActionFileName;
				shareFileType = "file";
			}
	}
	if (Utility.isOnline(getApplicationContext())){
		MyFacebook
				.getFacebookObj("YOUR_FACEBOOK_APP_ID")
				.authorize(this,
						Constants.permissions, this);
		referenceFolderPvt = strSelectedDrivePath;
		filenamePvt = quickActionFileName;
		fileTypePvt = quickActionFileType;
		} else {
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}
	}

	/**
	 * Sends the link as a Facebook private message once sign-in succeeds.
	 */
	public void pvtMesg(View v){
		removeDialog(19);
		if(Utility.isOnline(getApplicationContext())){
		sendPrivateMessage = true;
		MyFacebook
				.getFacebookObj("YOUR_FACEBOOK_APP_ID")
				.authorize(this,
						Constants.permissions, this);
		referenceFolderPvt = strSelectedDrivePath;
		filenamePvt = quickActionFileName;
		fileTypePvt = quickActionFileType;
		} else {
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}
	}

	/**
	 * Share-chooser handler: tweets the link of the quick-action item.
	 */
	public void twtMesg(View v){
		removeDialog(19);
		postOnTwitter = true;
		referenceFolderPvt = strSelectedDrivePath;
		filenamePvt = quickActionFileName;
		fileTypePvt = quickActionFileType;
		authenticateWithTwitter();
	}

	/**
	 * Opens LinkedInUploader with the folder, name and type as a string array extra.
	 */
	private void shareLinkedIn(){
		removeDialog(19);
		Intent l_linkedInUploaderIntent = new Intent(this, LinkedInUploader.class);
		String[] l_intentData = new String[]{strSelectedDrivePath, quickActionFileName, quickActionFileType};
		l_linkedInUploaderIntent.putExtra("linked_in_uploader_tag", l_intentData);
		startActivity(l_linkedInUploaderIntent);
	}
	
	/**
	 * More-menu handlers remove dialog 20 first, so that the menu is rebuilt for the next item.
	 */
	public void rename(View v){
		removeDialog(20);
		rename(quickActionFileName, quickActionFileType);
	}

	public void delete(View v){
		removeDialog(20);
		delete(quickActionFileName, quickActionFileType, quickActionShareType, quickActionFilePath);
	}

	/**
	 * Queues the quick-action item for moving, or for copying in a workspace, and opens MoveDialog
	 * with its type.
	 */
	public void move(View v, String fileType){
		removeDialog(20);
		if (isfromworkspace){
			sourceFolder = strSelectedDrivePath+strSelectedDriveName;
		}else{
			sourceFolder = strSelectedDrivePath;	
		}
		ArrayListContainer.setFilesForMove(null);
		HashMap<String,String> fileDetails = Utility.getFileDetails(quickActionFileName, strSelectedDrivePath, getApplicationContext());
		ArrayListContainer.getFilesForMove().add(fileDetails);
		toggleMode(Constants.NON_EDIT_MODE);
		showMoveUI(fileType);
	}

	// small quick action menu (rename, delete, move, export)
	void showSmallContextMenu(){
		showDialog(20);
	}
	
	
	// quick action share menu
	void showShareContextMenu(){
		showDialog(19);
		
	}
	
	/**
	 * Exports the quick-action item when storage is mounted. ExportActivity receives the file's
	 * MIME type when one is known, and the result returns as 4000.
	 */
	public void export(View v){
		removeDialog(20);
		String checkMedia = Utility.checkExternalMedia();
		if(checkMedia.equals("mounted")){
			fileToBeDownloaded = quickActionFileName;
			Intent intent1 = new Intent(this, ExportActivity.class);
			String mimetype = Utility.getMimeTypeFromExtension(fileToBeDownloaded);
			if(mimetype != null) {
				intent1.putExtra("mimetype", mimetype);
			}
			startActivityForResult(intent1,4000);
		}else{
			Utility.showToast(getApplicationContext(), "Unable to access your data as your device has no SD card or your phone is connected to the computer.");
		}
	}

	/**
	 * "file" or "folder" for the item being posted to Facebook.
	 */
	private String shareFileType;
	/**
	 * Static. It holds the subaccounts of the workspace being deleted, and UnshareTask receives
	 * them after the delete succeeds.
	 */
	static String[] subacc;
    private XMLParser xmlParser;
	
	/**
	 * Handles a tap in the quick-action popup. The action id is the first argument each ActionItem
	 * was built with in showQuickAction: 0 share, 1 offline, 2 rename, 3 delete, 4 export, 5 more,
	 * 6 move or copy, 7 workspace.
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId, View v) {
		String fullPath = source.getFullPath();
		String filename = fullPath
				.substring(fullPath.lastIndexOf("/") + 1);
		String filetype = source.getFileType();
		String contentLength = source.getFileContentLength();
		String lmd = source.getFileLMD();
		String thumb = source.getFileThumb();
		String version = source.getFileVersion();
		String share = source.getFileShare();
		String requestType = source.getRequestType();
		// These fields carry the item into the share chooser and the More menu, which run after
		// this method returns.
		quickActionFileName = filename;
		quickActionFileType = filetype;		
		quickActionShareType = share;
		quickActionFilePath = fullPath;

		// Share-target flags and the share list are cleared on every action so that a choice from
		// an earlier action does not carry over.
		this.sendPrivateMessage = false;
		this.openMailIntent = false;
		this.postOnFriends = false;
		this.postOnOwnWall = false;
		this.postOnTwitter = false;
		ArrayListContainer.setFilesForShare(null);
		resType = filetype;
		switch (actionId) {
		case 0:
			showShareContextMenu(); 
			break;
		case 1: // toggles the file in the Offline View
			ImageView imgView=(ImageView)v.findViewById(R.id.iv_icon);
			try {				
				if (filetype.equals("1")) {
					if(Utility.getValFavTable(filename, strSelectedDrivePath, getApplicationContext()))
					{
						if(strSelectedDrivePath.endsWith("/"))
						{
							myServiceInterface.remove(strSelectedDrivePath+filename); 
						}	
						else
						{
							myServiceInterface.remove(strSelectedDrivePath + "/" + filename);
						}
						
						Utility.deleteFileDataForFav(strSelectedDrivePath, filename, getApplicationContext(),isfromworkspace);
						Toast.makeText(getApplicationContext(),"File removed from Offline View",Toast.LENGTH_LONG).show();
						Utility.updateCacheDb(strSelectedDrivePath, filename, "0",getApplicationContext(), isfromworkspace);
						// The star icon in the popup switches to match the new offline state.
						imgView.setImageResource(R.drawable.star_quick);
					}
					else
					{
						File f=Utility.doesFileExist(getApplicationContext(), strSelectedDrivePath, filename, isfromworkspace);
						if(f==null)
						{
							myServiceInterface.add(strSelectedDrivePath,filename);
							Utility.insertDataToFavInfo(new String [] {filename,strSelectedDrivePath,contentLength,lmd,thumb,"1","1","new",version,"no"},getApplicationContext());
						}
						else
						{
							Utility.insertDataToFavInfo(new String [] {filename,strSelectedDrivePath,contentLength,lmd,thumb,"1","1","finished",version,"no"},getApplicationContext());
							Utility.updateCacheDb(strSelectedDrivePath, filename,"1", getApplicationContext(), isfromworkspace);
						}						
						Toast.makeText(getApplicationContext(),"File added to Offline View",Toast.LENGTH_LONG).show();
						imgView.setImageResource(R.drawable.starred_quick);
					}
					getOrders();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		 			
			break;
		case 2:
			rename(filename, filetype);
			break;
		case 3:
			delete(filename, filetype, share, fullPath);
			break;
		case 4:
			export(null);
			break;
		case 5:
			showSmallContextMenu();
			break;
		case 6:
			move(null, filetype); 
			break;
		case 7:
			// The request type is "Create Workspace" or "Manage Workspace", set by showQuickAction
			// from the shared flag.
			Intent i = new Intent(this, CreateWorkspaceDialog.class);
			i.putExtra("FolderName", filename);
			i.putExtra("isShare", share);
			i.putExtra("request", requestType);
			i.putExtra("fullPath", fullPath);
			startActivity(i);
			break;
		}
	}

	/**
	 * Opens ContactShareActivity with the path and "file" for type "1", or "folder" for any other
	 * type.
	 */
	private void showContactList(String filePath, String fileType) {
		Intent myIntent = new Intent(this, ContactShareActivity.class);
		Bundle extra = new Bundle();
		extra.putString("filepath", filePath);
		if (fileType.equals("1")) {
			extra.putString("filetype", "file");
		} else {
			extra.putString("filetype", "folder");
		}
		myIntent.putExtras(extra);
		startActivity(myIntent);
	}

	private void rename(String oldFileName, String renameFileType) {
		this.oldFileName = oldFileName;
		this.renameFileType = renameFileType;
		removeDialog(1);
		showDialog(1);
	}
	
	/**
	 * Chooses the delete confirmation. In a workspace, and for every file, it is dialog 2. A
	 * shared folder ("B" or "W") gets dialog 31, and a folder containing workspaces gets dialog
	 * 32; both first load their subaccounts into subacc.
	 */
	private void delete(String oldFileName, String resType, String share,String path) {
		this.oldFileName = oldFileName;
		this.resType = resType;
		isworkspace = false;
		isContainsworkspace = false;
				
		if(isfromworkspace)
		{
			showDialog(2);
		}	
		else {
			
			if (resType.equals("1")) {
				showDialog(2);
			} else {
				if (share.equalsIgnoreCase("B")
						|| share.equalsIgnoreCase("W")) {// if share is B or W it
															// should get the
															// Sub accounts
					isworkspace = true;
					subacc = Utility.getSubAccWorkspaceDB(context, path);
					showDialog(31); // This Dialog is For deleting workspace
									// related to logged user.
				} else {

					if (Utility.isPathExistinWorkspaceDB(context, path)) {
						isContainsworkspace = true;
						subacc = Utility.getSubAccWorkspaceDB(context, path);
						showDialog(32); // This Dialog is For deleting a folder
										// that contains workspaces.
					} else {
						showDialog(2); // This Dialog is to delete folders and
										// files.
					}
				}
			}
		}		
	}
	
	
	private void goToAccInfoScreen() {
		Intent myIntent = new Intent(getApplicationContext(), Settings.class);
		startActivity(myIntent);
	}

	/**
	 * Shows another folder on this same screen. "/Out of Box/Mobile Uploads" opens the gallery
	 * instead. Otherwise the path and name are reset, a new adapter is made over the cached rows,
	 * and the server is queried when the cache is empty or when moving forward; going back shows
	 * the cache only.
	 */
	private void goToFilesScreen(boolean isForward, String itemName,
			String itemPath) {
		if (itemPath.equals("/Out of Box/Mobile Uploads")) {
			goToGallery(itemPath);
		} else {
			countView.setVisibility(View.GONE);
			strSelectedDrivePath = itemPath;
			strSelectedDriveName = itemName;
			if (strSelectedDrivePath == null
					|| strSelectedDrivePath.equalsIgnoreCase(""))
				strSelectedDrivePath = "/";

			if (strSelectedDriveName == null
					|| strSelectedDriveName.equalsIgnoreCase(""))
				strSelectedDriveName = "Files";

			// A trailing slash is trimmed, so "/Docs/" becomes "/Docs", while "/" is kept because
			// its length is 1.
			if (strSelectedDrivePath.length() > 1
					&& strSelectedDrivePath.endsWith("/"))
				strSelectedDrivePath = strSelectedDrivePath.substring(0,
						strSelectedDrivePath.lastIndexOf("/"));

			listView = (ListView) findViewById(R.id.mylistview);
			listView.setOnItemClickListener(this);
			textHeader = (TextView) findViewById(R.id.id_header_filelist);
			textMiddle = (TextView) findViewById(R.id.empty);
			titleProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
			footerView = getLayoutInflater().inflate(R.layout.footerforlist,
					null);
			titleProgressBar.setVisibility(View.INVISIBLE);
			if (strSelectedDrivePath.startsWith("/Videos")
					|| strSelectedDrivePath.startsWith("/Documents")
					|| strSelectedDrivePath.startsWith("/Photos")
					|| strSelectedDrivePath.startsWith("/Music")) {
				textHeader.setText((Utility.truncateText(Utility
						.getModifiedName(strSelectedDriveName))));
			} else {
				textHeader.setText((Utility.truncateText(strSelectedDriveName)));
			}
			if (!Utility.isTabletDevice(this)) {
				if (strSelectedDrivePath.equals("/") && isfromworkspace == false) {
					imgBrand.setVisibility(View.VISIBLE);
					textHeader.setVisibility(View.INVISIBLE);
				} else {
					imgBrand.setVisibility(View.INVISIBLE);
					textHeader.setVisibility(View.VISIBLE);
				}
			}
			// The old cursor is closed here because it is replaced by a new adapter rather than
			// through changeCursor.
			if (listCursor != null) {
				listCursor.close();
			}
			listCursor = fileDb.getAllFiles("0", strSelectedDrivePath, isfromworkspace);
			myListAdapter = new FileListAdapter(this, listCursor);
			listView.setAdapter(myListAdapter);
			registerForContextMenu(listView);
			if (listCursor.getCount() <= 0) {
				isLoading = true;
				textMiddle.setText("Loading...");
				listView.setVisibility(View.INVISIBLE);
				listFilesTask = new ListFilesTask(this);
				listFilesTask.executePlus();
			} else if (isForward) {
				// Going forward always fetches again, even when cached rows exist.
				isLoading = true;
				listView.setVisibility(View.INVISIBLE);
				textMiddle.setText("Loading...");
				listFilesTask = new ListFilesTask(this);
				listFilesTask.executePlus();
			} else {
				// Going back shows the cached rows at once, with no fetch.
				listView.setVisibility(View.VISIBLE);
				textMiddle.setText("");
				getOrders();
			}
		}
	}

	/**
	 * Deletes the cached files of this folder on disk and its rows in the database, then fetches
	 * the folder again. The list stays hidden until onListFilesTaskCompleted.
	 */
	private void refreshFileList() {
		isLoading = true;
		if (myListAdapter.getCount() < 1)
			textMiddle.setText("Loading...");
		deleteCacheFiles();
		deleteFilesFromDb();
		listView.setVisibility(View.INVISIBLE);
		listFilesTask = new ListFilesTask(this);
		listFilesTask.executePlus();
	}

	/**
	 * Runs on ListFilesTask's worker thread. It refreshes the workspace list at the root, finds
	 * the server (fetching its address when none is stored), picks the user's or the subaccount's
	 * credentials, posts the folder to the server and lets XMLParser store the reply. It returns
	 * "SUCCESS", the server's error text, "Server not responding", or "No internet Connection" for
	 * any exception.
	 */
	private String getDataFromServerForFiles(String path) {
		if(strSelectedDrivePath.equals("/") && !isfromworkspace)
		{
			getWorkSpacesList();
		}
		String subacct_username="";
		String subacct_password="";
		String subacct_serveraddress = "";
		HashMap<String, String> workspaceMap = null;
		InputStream in = null;
		SharedPreferences settings = getSharedPreferences(
				"IDriveSyncPrefFile", 0);
		String serverName = "", username = "", password = "", encKey = "";
		String strDrivePath = path;
		serverName = settings.getString("servername", serverName);
		username = settings.getString("username", username);
		password = settings.getString("password", password);

		encKey = settings.getString("encpassword", encKey);
		// The stored key is decrypted before it is sent as "pvtkey".
		if (encKey != null && !encKey.equals(""))
			encKey = Utility.getDecryptedPvtKey(getApplicationContext(), encKey);

		if (serverName.equalsIgnoreCase("")) {
			String response = getServerAddress(username, password);
			if (response.equalsIgnoreCase("SUCCESS"))
				serverName = settings.getString("servername", serverName);
			else {
				return "Server not responding";
			}
		}

		// For a workspace, the subaccount's credentials and server are looked up and stored, and
		// the listing request then uses them instead of the user's.
		if(isfromworkspace)
		{
			 workspaceMap = Utility.getWorkSpaceDetails(getApplicationContext(),strSubaccountName);
			
				 	if(workspaceMap!=null && workspaceMap.size()>0)
					 {  
						 subacct_username = workspaceMap.get("subaccount");
						 subacct_password = workspaceMap.get("subacctpass");
						 subacct_serveraddress = getServerAddressForSubaccount(subacct_username,subacct_password);
						 if ("FAIL".equals(subacct_serveraddress))
							 return "Server not responding";
						 String subacct_status = workspaceMap.get("status");
						 String subacct_permission = workspaceMap.get("permission");
						 String subacct_root_file_name = workspaceMap.get("displayname");
						 Utility.storeSubAccountDetailsForWorkspace(getApplicationContext(), subacct_username, subacct_password, subacct_serveraddress,subacct_status, subacct_permission, subacct_root_file_name);
					 }		 
		}	
		
		String strUrl="";
		if(subacct_serveraddress.equals(""))
		strUrl = "https://" + serverName + "/evs/browseFolder";
		else
			strUrl = "https://" + subacct_serveraddress+ "/evs/browseFolder";

		String serverResponse = "No internet Connection";
		ByteArrayOutputStream output = null;

		// The server receives the folder with a trailing slash ("/Docs" becomes "/Docs/"), while
		// strDrivePath keeps the original form for the database.
		if (!path.endsWith("/"))
			path = path + "/";

		try {
			if(isfromworkspace)
				//Lists the workspace folder with the sub-account's credentials
					in = OpenHttpConnectionEvsListing(strUrl, subacct_username, subacct_password,
					encKey, path);
				else
					//Lists files and folders of the logged-in user
					in = OpenHttpConnectionEvsListing(strUrl, username, password,
					encKey, path);
			output = new ByteArrayOutputStream();

			byte[] byteArray = null;

			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) >= 0) {
					output.write(buffer, 0, count);
				}
				byteArray = output.toByteArray();
				serverResponse = new String(byteArray, "UTF-8");
				if (serverResponse.trim().equals(""))
					return "Server not responding";
				try {
					// The folder's old rows are deleted only when the reply contains a SUCCESS
					// message, and before parsing, so a failed request keeps the cache. An error
					// during that check also deletes them.
					if (serverResponse.contains("message=\"SUCCESS\"")) {
						FileInfoDB fileInfoDB = new FileInfoDB(
								this.getApplicationContext());
						fileInfoDB.open();
						fileInfoDB.deleteFileTable("0", strDrivePath,
								isfromworkspace);
						fileInfoDB.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					FileInfoDB fileInfoDB = new FileInfoDB(
							this.getApplicationContext());
					fileInfoDB.open();
					fileInfoDB.deleteFileTable("0", strDrivePath, isfromworkspace);
					fileInfoDB.close();
				}
				
				XMLParser xmlParser = new XMLParser(8);
				xmlParser.parseDocument(serverResponse, this.getApplicationContext(), strDrivePath, isfromworkspace);
				try {
					// Errors while pushing the remaining parsed rows are ignored; the result still
					// comes from the parser's response.
					xmlParser.pushRemainingOperations();
				} catch (Exception e) {

				}
				String response = xmlParser.getResponse();
				if (response.equalsIgnoreCase("SUCCESS"))
					serverResponse = "SUCCESS";
				else
					serverResponse = xmlParser.getErrorMessage();
			}

			catch (Exception e) {
				System.out.println("Exception:" + e);
				serverResponse = "No internet Connection";
			}

		} catch (IOException io) {
			System.out.println("Exception:" + io);
			serverResponse = "No internet Connection";
		} catch (Exception e) {
			System.out.println("Exception:" + e);
			serverResponse = "No internet Connection";
		} finally {
			// in or output can be null when the request failed, so the close errors are swallowed.
			try {
				in.close();
				output.close();
			} catch (Exception ignored) {
			}
		}
		return serverResponse;
	}
	
	/**
	 * Returns the "webApiServer" value from the first result row, or "FAIL" when the server
	 * reports an error, the connection, the reading or the parsing fails or the reply is blank.
	 * On success with no rows, it returns an empty string.
	 */
	private String getServerAddressForSubaccount(String username, String password) {
		
		InputStream in = null;
		String strUrl = "https://" + "api.cloudfiles.example" + "/evs/getServerAddress";
		String serverResponse = "FAIL";
		ByteArrayOutputStream output = null;
		try {
			in = OpenHttpConnectionForServerAddress(strUrl, username, password);
			output = new ByteArrayOutputStream();
			byte[] byteArray = null;
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) >= 0) {
					output.write(buffer, 0, count);
				}
				byteArray = output.toByteArray();
				serverResponse = new String(byteArray, "UTF-8");
				if (serverResponse.trim().equals(""))
					return "FAIL";
				String serverName = "";
				XMLParser xmlParser = new XMLParser(8);
				xmlParser.parseDocument(serverResponse);
				String response = xmlParser.getResponse();
				if (response.equalsIgnoreCase("SUCCESS")) {
					Hashtable<String, String> tempTableData = null;
					ArrayList<Object> totalList;

					// The first result row holds the server address; with no rows the method
					// returns an empty string.
					totalList = xmlParser.getTotalList();
					if (totalList != null) {
						if (totalList.size() > 0) {
							tempTableData = (Hashtable<String, String>) totalList
									.get(0);
							serverName = (String) tempTableData.get("webApiServer");
						}
					}
					serverResponse = serverName;
				} else
					return "FAIL";
			} catch (Exception e) {
				System.out.println("Exception:" + e);
				return "FAIL";
			} 

		} catch (IOException io) {
			System.out.println("Exception:" + io);
			return "FAIL";
		} catch (Exception e) {
			System.out.println("Exception:" + e);
			return "FAIL";
		} finally {
			try {
				in.close();
				output.close();
			} catch (Exception ignored) {
			}
		}
		return serverResponse;
	}

	/**
	 * Method to get Server Address. Sends a request for it and stores the
	 * returned server name in the preferences.
	 */
	private String getServerAddress(String strUserName, String server_proxy) {
		String strReturn = null;
		InputStream in = null;
		ByteArrayOutputStream os = null;
		String strUrl = null;
		strUrl = "https://api.filesync.example/evs/getServerAddress";

		try {
			in = OpenHttpConnectionForServerAddress(strUrl, strUserName,
					server_proxy);
			os = new ByteArrayOutputStream();
			int len = -1;
			byte[] buff = new byte[8192];
			while ((len = in.read(buff)) >= 0) {
				os.write(buff, 0, len);
			}
			byte[] arr = os.toByteArray();
			String strStatus = new String(arr, "UTF-8");
			if (strStatus.trim().equals("")) {
				strReturn = "Server not responding";
			} else {
				XMLParser xmlParser = new XMLParser(8);
				xmlParser.parseDocument(strStatus);
				String __response = xmlParser.getResponse();
				if (__response.equalsIgnoreCase("SUCCESS")) {
					ArrayList<Object> arrList = xmlParser.getTotalList();
					if (arrList != null && arrList.size() > 0) {
						Hashtable<String, String> subhash = (Hashtable<String, String>) arrList
								.get(0);
						String serverName = subhash.get("webApiServer");
						// The server name is stored only when the reply contains one, but
						// "SUCCESS" is returned either way.
						if (serverName != null) {
							SharedPreferences sharedPref = getSharedPreferences(
									"IDriveSyncPrefFile", MODE_PRIVATE);
							SharedPreferences.Editor edit = sharedPref.edit();
							edit.putString("servername", serverName);
							edit.commit();
						}
					}
					strReturn = "SUCCESS";

				} else {
					strReturn = xmlParser.getErrorMessage();
				}

			}
		} catch (IOException ie) {
			System.out.println("Exception:" + ie);
			strReturn = "No internet Connection";
		} catch (Exception e) {

			System.out.println("Exception:" + e);
			strReturn = "No internet Connection";
		} finally {
			try {
				in.close();
				os.close();
			} catch (Exception e) {
			}
		}
		return strReturn;
	}

	/**
	 * Posts the user id and password as a UTF-8 form and returns the reply stream. Protocol and
	 * I/O failures both become an IOException with the text "No internet Connection", which
	 * callers turn into that message.
	 */
	private InputStream OpenHttpConnectionForServerAddress(String url,
			String strUserName, String server_proxy) throws IOException {
		InputStream in = null;
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", strUserName));
			nameValuePairs.add(new BasicNameValuePair("pwd", server_proxy));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity entity = httpresponse.getEntity();
			in = entity.getContent();

		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}

		return in;
	}

	/**
	 * Called when the list files task finishes; reports errors and reloads
	 * the list
	 */
	public void onListFilesTaskCompleted() {
		// isLoading is cleared before getOrders runs, because getOrders does nothing while it is
		// set.
		isLoading = false;
		textMiddle.setText("");
		titleProgressBar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		try {
			String result = listFilesTask.getResult();
			if (result.equalsIgnoreCase("SUCCESS")) {

			} else if (result.equalsIgnoreCase("invalid username or password")
					|| result.equalsIgnoreCase("INVALID PASSWORD")) {
				// Rejected credentials wipe all local data before the sign-in message.
				Utility.deleteAlldata(getApplicationContext());
				Utility.showToast(getApplicationContext(),
						"Enter a valid email address or password to access your account");
			} else if (result
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());
				Utility.showToast(getApplicationContext(),
						"Enter a valid email address or password to access your account");
			} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();

			}

			else if (!(result.trim().equalsIgnoreCase("" ))
					&& !(result.equalsIgnoreCase("NO RECORDS"))) {
				// An empty result and "NO RECORDS" stay silent; any other text is shown as a
				// toast.
				Utility.showToast(getApplicationContext(), result);
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
		getOrders();
	}

	/**
	 * Get the orders from the database and load it into the listview
	 */
	private void getOrders() {
		try {

			// Skipped while a fetch runs, so the cached rows are not shown half-replaced.
			if (isLoading == false) {

				listView.setVisibility(View.VISIBLE);
				listCursor = fileDb.getAllFiles("0", strSelectedDrivePath,
						isfromworkspace);
				// The new cursor goes to the adapter, and the counts in the footer are read again
				// from the database.
				myListAdapter.changeCursor(listCursor);
				myListAdapter.notifyDataSetChanged();
				if (listCursor.getCount() > 0) {
					textMiddle.setText("");
					countView.setVisibility(View.VISIBLE);
				} else {
					if (isLoading) {
						textMiddle.setText("Loading...");
					} else {
						textMiddle.setText(R.string.no_files);
					}
					countView.setVisibility(View.GONE);
				}
				if (myListAdapter.getCount() < 1) {
					if (isLoading) {
						textMiddle.setText("Loading...");
					} else {
						textMiddle.setText(R.string.no_files);
					}
					countView.setVisibility(View.GONE);
				} else {
					textMiddle.setText("");
					countView.setVisibility(View.VISIBLE);
				}
				countView.setText(fileDb.getFolderCount(strSelectedDrivePath,
						"0", isfromworkspace)
						+ " Folder(s) , "
						+ fileDb.getFileCount(strSelectedDrivePath, "1",
								isfromworkspace) + " File(s)");

				// The thumbnail list is rebuilt from the new rows, so that pager positions match
				// what is on screen.
				getThumbDetails();
				refreshMenu();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open Http connection for list Files.
	 */
	private InputStream OpenHttpConnectionEvsListing(String strURL,
			String strUserName, String server_proxy, String strPrivateKey,
			String strFilePath) throws IOException {
		InputStream in = null;
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", strUserName));
			nameValuePairs.add(new BasicNameValuePair("pwd", server_proxy));
			// The private key is added only when one is set.
			if (strPrivateKey != null && !strPrivateKey.equals("")) {
				nameValuePairs.add(new BasicNameValuePair("pvtkey",
						strPrivateKey));
			}
			nameValuePairs.add(new BasicNameValuePair("p", strFilePath));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity entity = httpresponse.getEntity();
			in = entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}

		return in;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		isMenuVisible = false;
	}

	/**
	 * Back leaves edit mode first. Otherwise it removes the More menu, closes the move chooser,
	 * cancels any running listing or folder task, and then leaves at the root or climbs one folder
	 * through extraLogic. From a search it closes once the starting folder is reached.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (myListAdapter.getMode() == Constants.EDIT_MODE) {
				toggleMode(Constants.NON_EDIT_MODE);
			} else {
				if (myStatusDialog != null) {
					removeDialog(20);
				}
				if (chooseLocation != null) {
					hideMoveUI();
					return true;
				}
				// At a workspace root the workspace rows are removed and the screen finishes.
				if (isfromworkspace) {
					if (strSelectedDrivePath
							.equalsIgnoreCase("/")) {
						Utility.removeWorkspaceListingFromFileDB(getApplicationContext());
						finish();
					}
				}
				if (listFilesTask != null) {
					isLoading = false;
					listFilesTask.cancel(true);
					listFilesTask.setActivity(null);
				}
				if (folderTask != null) {
					folderTask.cancel(true);
					folderTask.setActivity(null);
				}
				// At the root of the user's own files the task goes to the background and the
				// screen stays; moveTaskToBackCalled makes onResume fetch the root on return.
				if (strSelectedDrivePath.equalsIgnoreCase("/")) {
					if (isFromSearch == null && !isfromworkspace) {
						this.moveTaskToBackCalled = true;
						moveTaskToBack(true);
						isfromworkspace = false;
					} else {
						finish();
						isfromworkspace = false;
					}
				} else {
					if (isFromSearch == null) {
						extraLogic();
					} else if (pathFromSearch
							.equalsIgnoreCase(strSelectedDrivePath)) {
						finish();
					} else {
						extraLogic();
					}
				}

			}
			return true;
		// The menu key records that the menu is opening and, with no break, falls through so the
		// platform still handles the key.
		case KeyEvent.KEYCODE_MENU:
			if (!isMenuVisible) {
				isMenuVisible = true;
			}
		default:
			return super.onKeyDown(keyCode, event);

		}

	}

	/**
	 * Moves to the parent folder by cutting the current name off the path. "/Docs/Work" becomes
	 * "/Docs/Work/", then "/Docs/", and the name becomes "Docs"; goToFilesScreen then trims the
	 * path to "/Docs". "/Docs" gives "/" with an empty name outside a workspace, which later shows
	 * as "Files".
	 */
	void extraLogic() {
		if (!strSelectedDrivePath.endsWith("/"))
			strSelectedDrivePath = strSelectedDrivePath + "/";

		strSelectedDrivePath = strSelectedDrivePath.substring(0,
				strSelectedDrivePath.lastIndexOf(strSelectedDriveName));

		System.out.println("goback strselectedpath" + strSelectedDrivePath);

		if (strSelectedDrivePath.equalsIgnoreCase("/")
				|| strSelectedDrivePath.equalsIgnoreCase("")) {
			// At the top of a workspace the name comes from the "subrootfoldername" preference.
			if (isfromworkspace) {
				strSelectedDrivePath = "/";
				SharedPreferences sharedPref = getSharedPreferences(
						"IDriveSyncPrefFile", Context.MODE_PRIVATE);
				strSelectedDriveName = sharedPref.getString("subrootfoldername",
						"");

			} else {
				strSelectedDrivePath = "/";
				strSelectedDriveName = "";
			}
		} else {
			strSelectedDriveName = strSelectedDrivePath.substring(0,
					strSelectedDrivePath.lastIndexOf("/"));
			strSelectedDriveName = strSelectedDriveName.substring(
					strSelectedDriveName.lastIndexOf("/") + 1,
					strSelectedDriveName.length());
		}
		goToFilesScreen(false, strSelectedDriveName, strSelectedDrivePath);
	}

	/**
	 * LayoutInflater accepts one factory, so this flag keeps setMenuBackground from setting it a
	 * second time.
	 */
	private boolean flag;

	/**
	 * Installs an inflater factory that restyles the old icon-menu item views with the menu
	 * background, white text and a sans-serif font. The styling is posted to a Handler, so it runs
	 * after the view has been returned and set up.
	 */
	private void setMenuBackground() {

		if (!flag) {
			flag = true;

			getLayoutInflater().setFactory(new LayoutInflater.Factory() {

				public View onCreateView(final String name, Context context,
						final AttributeSet attrs) {

					if (name
							.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
						try {
							LayoutInflater f = getLayoutInflater();
							final View[] view = new View[1];

							{

								try {

									view[0] = f.createView(name, null, attrs);
								} catch (InflateException ex) {
									// When createView fails, chaneDeafultMenu builds the view
									// through a full inflate.
									chaneDeafultMenu(name, attrs, f, view);
								}

							}

							new Handler().post(new Runnable() {
								public void run() {
									view[0].setBackgroundResource(R.drawable.menubackground);
									((TextView) view[0]).setTextColor(Color.WHITE);
									((TextView) view[0])
											.setTypeface(Typeface.SANS_SERIF);

								}
							});

							return view[0];
						} catch (InflateException e) {

						} catch (ClassNotFoundException e) {

						}

					}

					return null;

				}

			});
		}
	}

	/**
	 * Fallback that creates the view inside LayoutInflater.inflate. The dummy parser's next()
	 * builds the view into view[0] and then throws to stop inflation. inflate reports that as an
	 * InflateException, which is swallowed.
	 */
	static void chaneDeafultMenu(final String name, final AttributeSet attrs,
			final LayoutInflater f, final View[] view) {
		try {
			f.inflate(new XmlPullParser() {

				public void setInput(Reader in) throws XmlPullParserException {

				}

				public void setInput(InputStream inputStream, String inputEncoding)
						throws XmlPullParserException {

				}

				public void setFeature(String name, boolean state)
						throws XmlPullParserException {

				}

				public void setProperty(String name, Object value)
						throws XmlPullParserException {

				}

				public void require(int type, String namespace, String name)
						throws XmlPullParserException, IOException {

				}

				public String nextText() throws XmlPullParserException,
						IOException {
					return null;
				}

				public int nextTag() throws XmlPullParserException, IOException {
					return 0;
				}

				public int nextToken() throws XmlPullParserException,
						IOException {
					return 0;
				}

				public boolean isWhitespace() throws XmlPullParserException {
					return false;
				}

				public boolean isEmptyElementTag() throws XmlPullParserException {
					return false;
				}

				public boolean isAttributeDefault(int arg0) {
					return false;
				}

				public String getText() {
					return null;
				}

				public char[] getTextCharacters(int[] holderForStartAndLength) {
					return null;
				}

				public String getPrefix() {
					return null;
				}

				public String getPositionDescription() {
					return null;
				}

				public Object getProperty(String name) {
					return null;
				}

				public String getNamespaceUri(int pos)
						throws XmlPullParserException {
					return null;
				}

				public String getNamespacePrefix(int pos)
						throws XmlPullParserException {
					return null;
				}

				public int getNamespaceCount(int depth)
						throws XmlPullParserException {
					return 0;
				}

				public String getNamespace(String prefix) {
					return null;
				}

				public String getName() {
					return null;
				}

				public String getNamespace() {
					return null;
				}

				public int getLineNumber() {
					return 0;
				}

				public String getInputEncoding() {
					return null;
				}

				public int getEventType() throws XmlPullParserException {
					return 0;
				}

				public int getDepth() {
					return 0;
				}

				public int getColumnNumber() {
					return 0;
				}

				public String getAttributeValue(String namespace, String name) {
					return null;
				}

				public String getAttributeValue(int index) {
					return null;
				}

				public String getAttributeType(int index) {
					return null;
				}

				public String getAttributePrefix(int arg0) {
					return null;
				}

				public String getAttributeNamespace(int arg0) {
					return null;
				}

				public String getAttributeName(int index) {
					return null;
				}

				public int getAttributeCount() {
					return 0;
				}

				public boolean getFeature(String name) {
					return false;
				}

				public void defineEntityReplacementText(String entityName,
						String replacementText) throws XmlPullParserException {

				}

				// Creates the view on the first pull, then aborts the inflation
				@Override
				public int next() throws XmlPullParserException, IOException {
					try {
						view[0] = f.createView(name, null, attrs);
					} catch (InflateException e1) {

					} catch (ClassNotFoundException e1) {

					}
					throw new XmlPullParserException("exit");

				}
			}, null, false);
		} catch (InflateException e1) {

		}
	}

	/**
	 * Closes dialog 4. On success the cached file, the offline entry and any running download
	 * follow the new name before the list is read again. Each failure text maps to a toast, and
	 * rejected credentials wipe all data.
	 */
	@Override
	public void onTaskRenameCompleted() {
		removeDialog(4);
		titleProgressBar.setVisibility(View.INVISIBLE);
		String strResultData = renameTask.getResult();
		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			new SendNotificationTask(getApplicationContext()).execute(
					"1006", "", "1");
			Utility.changeFileFromCacheForRename(getApplicationContext(),
					strSelectedDrivePath, renameTask.getOldName(),
					renameTask.getNewName());
			Utility.updateFavDataForRename(getApplicationContext(),
					renameTask.getNewName(), renameTask.getOldName(),
					strSelectedDrivePath, strSelectedDrivePath, isfromworkspace);
			try {
				myServiceInterface.pauseDownloadForRename(
						renameTask.getOldPath(), renameTask.getNewPath());
			} catch (Exception ec) {
				ec.printStackTrace();
			}
			getOrders();
			getThumbDetails();
			Toast.makeText(getApplicationContext(),
					"File / Folder renamed successfully", Toast.LENGTH_SHORT)
					.show();

		} else if (strResultData.equals("")) {
			Toast.makeText(getApplicationContext(),
					"Unable to rename the file", Toast.LENGTH_SHORT).show();
		} else if (strResultData.toLowerCase().indexOf(
				"invalid username or password") != -1
				|| strResultData
						.equalsIgnoreCase("INVALID PASSWORD")) {
			Utility.deleteAlldata(getApplicationContext());
			Utility.showToast(getApplicationContext(),
					"Enter a valid email address or password to access your account");
		} else if (strResultData
				.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Utility.showToast(getApplicationContext(),
					"Enter a valid email address or password to access your account");
		} else if (strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(
					getApplicationContext(),
					"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
					Toast.LENGTH_SHORT).show();

		}

		else {
			Toast.makeText(getApplicationContext(), strResultData,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	UnshareTask unshareTask;
	
	private GetTokenTask getTokenTask;
	
	private CheckVersionTask versionTask;
	
	   /**
	    * Local copy found by goToViewScreen. When the version check reports no change,
	    * onTaskVersionCheckCompleted opens this file.
	    */
	   File toBeDisplayed;
			
			private File root;

		/**
		 * Closes dialog 5. On success it removes the item from the file, cache and offline tables
		 * and the cached file on disk, stops its download and reads the list again. For a
		 * workspace, or a folder holding one, UnshareTask then runs with the subaccounts that
		 * delete() gathered.
		 */
		@Override
		public void onTaskDeleteCompleted() {
			
			removeDialog(5);

			
			titleProgressBar.setVisibility(View.INVISIBLE);
				
			String strResultData = deleteTask.getResult();

			String delFileName = deleteTask.getFileName();

			

			if (strResultData.equalsIgnoreCase("SUCCESS")) {

				new SendNotificationTask(getApplicationContext()).execute(new String[]{"1004","","1"});
			

				Utility.deleteFileDataForDelete(getApplicationContext(),
						strSelectedDrivePath, delFileName, isfromworkspace);

				Utility.deleteCacheDataForDelete(getApplicationContext(),
						strSelectedDrivePath, delFileName, isfromworkspace);

				Utility.deleteFileDataForFav(strSelectedDrivePath,
						delFileName, getApplicationContext(), isfromworkspace);

				Utility.deleteFileFromCache(getApplicationContext(),
						strSelectedDrivePath, delFileName, isfromworkspace);

				// The type is read from the task, so the toast says folder or file correctly even
				// if resType has changed since.
				String delFileType = deleteTask.getFileType();
				
				try {
					
					myServiceInterface.pauseDownloadForDelete(deleteTask.getFullPath());
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				
				
				getOrders();

				if (delFileType.equals("0")) {
					
					Toast.makeText(
							getApplicationContext(),
							"Folder deleted successfully",
							Toast.LENGTH_SHORT).show();

				} else
					Toast.makeText(
							getApplicationContext(),
							"File deleted successfully",
							Toast.LENGTH_SHORT).show();
				
				
				
				if(isworkspace || isContainsworkspace){
				
				
				unshareTask = new UnshareTask(getApplicationContext(),subacc);
				
				unshareTask.execute(new String[]{resType,oldFileName,strSelectedDrivePath});
				
				}
				
				
				

			} else if (strResultData.equals("")) {
				Toast.makeText(
						getApplicationContext(),
						"Unable to delete the file",
						Toast.LENGTH_SHORT).show();
			} else if (((strResultData.toLowerCase().indexOf(
					"invalid username or password") != -1) || (strResultData
					.equalsIgnoreCase("INVALID PASSWORD")))) {

				Utility.deleteAlldata(getApplicationContext());

				Utility.showToast(
						getApplicationContext(),
						"Enter a valid email address or password to access your account");

			} else if (strResultData
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());

				Utility.showToast(
						getApplicationContext(),
						"Enter a valid email address or password to access your account");

			} else if (strErrorMessage.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else if (strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else {

				if (!strResultData.equalsIgnoreCase("")) {
					Toast.makeText(getApplicationContext(), strResultData,
							Toast.LENGTH_SHORT).show();
				}

			}

		}
		
		
		/**
		 * Rebuilds the shared thumbnail list from this folder's rows flagged for thumbnails. Each
		 * entry's key is MD5.md5 of folder, name and date joined in that order, and goToViewScreen
		 * builds its lookup key the same way to find an image's pager position.
		 */
		void getThumbDetails(){
			
			Cursor c = null;
			
			if(isfromworkspace){
				
				c = fileDb.getThumbnail(strSelectedDrivePath, "yes");
				
				
			}else{
				
				c = fileDb.getThumbnail(strSelectedDrivePath, "no");
				
			}
			
			
			ArrayListContainer.setFilesWithThumb(null);
			
			if(c != null && c.getCount() > 0){
				
				c.moveToFirst();
				
				do{ 
					
					int columnIndex = c.getColumnIndex("filename");
					String imgName = c.getString(columnIndex);
					
					int lmdIndex = c.getColumnIndex("lastmodifieddate");
					String lmdDate = c.getString(lmdIndex);
					
					String md5 = MD5.md5(strSelectedDrivePath + imgName + lmdDate);
					
					FileInfo fileInfo = new FileInfo(imgName, strSelectedDrivePath, md5);
					
					ArrayListContainer.getFilesWithThumb().add(fileInfo);
					
				}
				
				while(c.moveToNext());
				
			}
			
			
			// The cursor can be null, and the close error is then swallowed.
			try{
				
				c.close();
				
			}catch(Exception e){
				
				e.printStackTrace();
				
			}
			
			
			
		}
		

		/**
		 * Opens a readable local file in a viewer picked by the MIME type of its extension;
		 * "Report.PDF" is looked up as "pdf". With no known type or no viewer, a toast asks for an
		 * app to be installed.
		 */
		void openFile(File f, String strFileName) {

			if (f != null) {
				if ((f.exists())
						&& ((f.canRead()))) {
					String extension = strFileName.substring(strFileName
							.lastIndexOf(".") + 1);
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					String mimeType = mimeTypeMap
							.getMimeTypeFromExtension(extension.toLowerCase());
					if (mimeType == null) {
						
						Toast toast = Toast.makeText(
								getApplicationContext(),
								"Install required app to view this file",
								Toast.LENGTH_SHORT);

						toast.show();
					} else {
						Uri path = Uri.fromFile(f);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, mimeType);
						
							
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
						
						
						try {
							startActivity(intent);
						} catch (android.content.ActivityNotFoundException anfe) {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									"Install required app to view this file",
									Toast.LENGTH_SHORT);
							toast.show();
						} catch (Exception m) {
							Toast toast = Toast.makeText(
									getApplicationContext(),
									"Install required app to view this file",
									Toast.LENGTH_SHORT);
							toast.show();
						}

					}

				}
			}
		}
		
		/** Opens the given file: thumbnailed images in the pager, other files
        * from the local copy after a version check or after downloading them.
        */

		private void goToViewScreen(String strFileName, String strFilePath,
				String strHostID, String lmd, String thumb, String version) {

			if (Utility.checkExternalMedia().equals("mounted")) {
				
				
				// Thumbnailed images open in the pager at their index in the thumbnail list. When
				// the image is not in that list, nothing opens.
				if(thumb.equalsIgnoreCase("y")){
					
					
					FileInfo fileinfo = new FileInfo(strFileName, strSelectedDrivePath, MD5.md5(strSelectedDrivePath + strFileName+lmd));
					
					
					int filePos = ArrayListContainer.getFilesWithThumb().indexOf(fileinfo);
					
					if(filePos != -1){
						Intent fullViewIntent = new Intent(this,
								ViewPagerActivity.class);
						fullViewIntent.putExtra("imgposition", filePos);
						fullViewIntent.putExtra("category", "filelist");

						fullViewIntent.putExtra("isfromworkspace", isfromworkspace);
						fullViewIntent.putExtra("path", strSelectedDrivePath);
						
						
						fullViewIntent.putExtra("fileName", strSelectedDriveName);
						
						

						startActivity(fullViewIntent);
					}
				
				}
				
				else if (Utility.getMimeTypeFromExtension(strFileName).indexOf(
						"audio") != -1) {

					// Audio with a readable local copy first checks its version. Otherwise the
					// server prepares a stream token while dialog 17 shows, and streamingFile
					// plays it.
					toBeDisplayed = Utility.doesFileExist(
							getApplicationContext(), strSelectedDrivePath,
							strFileName, isfromworkspace);

					if ((toBeDisplayed != null) && toBeDisplayed.exists() && toBeDisplayed.canRead()) {
						versionTask = new CheckVersionTask(
								getApplicationContext(), this, isfromworkspace);
						versionTask.execute(new String[] { version,
								strSelectedDrivePath, strFileName });

					} else {

						showDialog(17);
						
						getTokenTask = new GetTokenTask(getApplicationContext(), this,isfromworkspace);
						
						getTokenTask.execute(new String[]{strFilePath,"audio",thumb});
						
					}

				} else {
					// Other files with a readable local copy are version-checked before they open;
					// without one, the file is downloaded and opened by onDownloadTaskCompleted.
					toBeDisplayed = Utility.doesFileExist(
							getApplicationContext(), strSelectedDrivePath,
							strFileName, isfromworkspace);

					if ((toBeDisplayed != null) && toBeDisplayed.exists() && toBeDisplayed.canRead()) {
						versionTask = new CheckVersionTask(
								getApplicationContext(), this, isfromworkspace);
						versionTask.execute(new String[] { version,
								strSelectedDrivePath, strFileName });
					} else {
						downloadTask = new DownloadTask(this,
								this, false, isfromworkspace);

						fileToBeDownloaded = strFileName;
						downloadTask.execute(new String[] { strFileName,
								strFilePath });
					}

				}
			} else {

				Utility.showToast(
						getApplicationContext(),
						"Unable to access your data as your device has no SD card or your phone is connected to the computer.");
			}

		}
		

		private void showSearchBox() {

			Intent searchIntent = new Intent(this, MySearchListing.class);
			
			startActivity(searchIntent);

		}
		

		/**
		 * Closes dialog 10. In export mode the cached copy is attached to the app chosen in
		 * ExportActivity and exportMode is reset. Otherwise the downloaded file opens in a viewer
		 * picked by the MIME type of its extension.
		 */
		@Override
		public void onDownloadTaskCompleted() {

			strErrorMessage = "";

			String strResult = downloadTask.getResult();
			String strFileName = downloadTask.getFileName();
			
			String strDownloadFilePath = downloadTask.getDownloadedPath();

			titleProgressBar.setVisibility(View.INVISIBLE);
			removeDialog(10);

			if (strResult.equalsIgnoreCase("SUCCESS")) {
				if (exportMode) {

					
					File f = Utility.doesFileExist(getApplicationContext(),
							strSelectedDrivePath, strFileName, isfromworkspace);

					if (f != null) {
						Uri fileUri = Uri.fromFile(f);

						imageReturnedIntent.putExtra(Intent.EXTRA_STREAM,
								fileUri);

						startActivity(imageReturnedIntent);

					}

					exportMode = false;
				} else {

					String extension = strFileName.substring(strFileName
							.lastIndexOf(".") + 1);
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					String mimeType = mimeTypeMap
							.getMimeTypeFromExtension(extension.toLowerCase());
					if (mimeType == null) {

						Toast toast = Toast.makeText(
								getApplicationContext(),
								"Install required app to view this file",
								Toast.LENGTH_SHORT);

						toast.show();
					} else {

						File f = new File(strDownloadFilePath);
						Uri path = Uri.fromFile(f);
						
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, mimeType);

						
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						

						try {
							

							startActivity(intent);
						
						
						} catch (android.content.ActivityNotFoundException anfe) {

							Toast.makeText(
									getApplicationContext(),
									"Install required app to view this file",
									Toast.LENGTH_SHORT).show();


						} catch (Exception m) {
							
							Toast.makeText(
									getApplicationContext(),
									"Install required app to view this file",
									Toast.LENGTH_SHORT).show();

						}

					}
				}

			}

			else if (((strResult.toLowerCase().indexOf(
					"invalid username or password") != -1) || (strResult
					.equalsIgnoreCase("INVALID PASSWORD")))) {

				Utility.deleteAlldata(getApplicationContext());

				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();

			} else if (strResult.equalsIgnoreCase("you are trying to access a canceled account.")) {

				Utility.deleteAlldata(getApplicationContext());

				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();

				

			} else if (strResult.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {

				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();

			} else {
				Toast toast = Toast.makeText(
						getApplicationContext(),
						"Unable to download the file",
						Toast.LENGTH_SHORT);
				toast.show();

			}

		}

		
		/**
		  * Deletes the cached copies of the selected folder's files
		  */
		 
		 void deleteCacheFiles(){
			 
			 // Cached files live at
			 // "<storage>/Android/data/<package>/files/temp<folder>/<name>/<name>", so the folder
			 // "/Docs" and the file "a.pdf" give ".../files/temp/Docs/a.pdf/a.pdf". The folder's
			 // cache rows are cleared only when some were found.
			 int columnIndex = 0;
			 
			 
			 CacheInfoDb cacheDb = new CacheInfoDb(getApplicationContext());
				
			 try{
				 
		    	 cacheDb.open();
		    	 
		    	 Cursor allFiles = cacheDb.getFilesToDelete(strSelectedDrivePath);
		    	
		    	 root = Environment.getExternalStorageDirectory();
				 
				 String dir = root.getAbsolutePath() + "/" + "Android/data" + "/" + getApplication().getPackageName() + "/files/temp" + strSelectedDrivePath;
				 
		    	 
		    	 if(allFiles != null){
		    		 
		    		  if(allFiles.getCount()>0){
		    			  
		    			  allFiles.moveToFirst();
		    			  
		    			  do{
		    				  
		    				  columnIndex = allFiles.getColumnIndex("filename");
		    					
		    					String filename = allFiles.getString(columnIndex);
		    					
		    					File f = new File(dir + "/" + filename + "/" + filename );
		    					
		    					if(f.exists()){
		    						
		    						f.delete();
		    					}
		    					
		    			  }
		    			  
		    			  
		    			  while(allFiles.moveToNext());
		    			  
		    			  cacheDb.deleteFileTable(strSelectedDrivePath);
		    			 
		    		  }
		    		  
		    		  allFiles.close();
		    		  
		    	 }
		    	 
			 }catch(Exception e){
				 
				 e.printStackTrace();
				 
			 }finally{
				 
				 cacheDb.close();
				 
				 
			 }
			 
		 }
		
	
	/**
	 * Opens the Facebook friend picker with the path, type, name and link; offline, it only shows
	 * a toast.
	 */
	private void  showFacebookFriendList(String path,String fileType,String fileName,String fileLink){
		
		if(Utility.isOnline(getApplicationContext())){
			
			
			Intent myIntent = new Intent();
			myIntent.setClass(MyFilesListing.this,FbFriendShareActivity.class);
			Bundle extras = new Bundle();
			extras.putString("filepath",path);
			extras.putString("filetype",fileType);
			extras.putString("fileName",fileName);
			extras.putString("fileLink",fileLink);
			myIntent.putExtras(extras);
			
			
			startActivity(myIntent);
			
		}else{
			
			Utility.showToast(getApplicationContext(), "No internet Connection");
			
		}
		
	}
		
		
		/**
		 * Cancel listener of dialogs 10 and 11. It cancels and detaches whichever of the download
		 * and version tasks exist, and the download cancel also leaves export mode.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {

			
			if (downloadTask != null) {
				removeDialog(10);
				downloadTask.cancel(true);
				downloadTask.setActivity(null);

				exportMode = false;
			}
			if (versionTask != null) {
				removeDialog(11);
				versionTask.cancel(true);
				versionTask.setActivity(null);
			}

		}
		
		
		/**
		 * Deletes this folder's rows and shows the now empty cursor; the count footer stays hidden
		 * until getOrders runs.
		 */
		void deleteFilesFromDb() {

			FileInfoDB fileInfoDB = new FileInfoDB(getApplicationContext());

			fileInfoDB.open();

			fileInfoDB.deleteFileTable("0", strSelectedDrivePath, isfromworkspace);

			fileInfoDB.close();

			listCursor = fileDb.getAllFiles("0", strSelectedDrivePath, isfromworkspace);

			myListAdapter.changeCursor(listCursor);

			myListAdapter.notifyDataSetChanged();

			countView.setVisibility(View.GONE);

		}

		
		void deleteFilesFromWorkspaceDb() {

			WorkspaceInfoDB wsInfoDB = new WorkspaceInfoDB(
					getApplicationContext());

			wsInfoDB.open();

			wsInfoDB.close();

		}
		

		/**
		 * Shows the download dialog, which reads fileToBeDownloaded only when it is built.
		 */
		@Override
		public void showMyDialog() {
			showDialog(10);

		}

		
		/**
		 * Called by the download task; the check covers the time before dialog 10 has been built.
		 */
		@Override
		public void setProgress(Integer progress) {
			
			if(progressBar != null)
			    progressBar.setProgress(progress);
			
		}
		
		
		@Override
		public void showProgressForRenameTask() {
			
			showDialog(4);
			
			titleProgressBar.setVisibility(View.VISIBLE);
			
			
		}


		/**
		 * Returns "not connected" when the binder is missing or the remote call fails.
		 */
		public String getDownloadStatus(String fullPath){
			
			String st = "not connected";
			
			try{
			 
			 st = myServiceInterface.getDownloadStatus(fullPath);
			
			}catch(Exception e){}
			
			return st;
	 }
		 
		/**
		 * Returns "0" when the binder is missing or the remote call fails.
		 */
		public String getProgress(String fullPath){
			 
			 String st = "0";
			 
			 try{
			
			  st = myServiceInterface.getProgress(fullPath);
			 
			 }catch(Exception e){}
			 
			 return st;
			 
		 }
		
		
		@Override
		public void showProgressForDeleteTask(){
			
			showDialog(5);
			
			titleProgressBar.setVisibility(View.VISIBLE);
			
			
		}
		
		
		@Override
		public void showProgressForVersionCheck() {
		
			showDialog(11);			
			
		}
		
		

		/**
		 * When the server reports a new version, the cached copy is dropped and the file is
		 * downloaded again; an offline file is also queued again in the offline list. The file row
		 * then gets the new version. With no change, the local copy opens.
		 */
		@Override
		public void onTaskVersionCheckCompleted() {
			
			
			removeDialog(11);
			
			
			if (versionTask.getResult().equalsIgnoreCase("Version Changed")) {

				Utility.deleteFileFromCache(getApplicationContext(), versionTask.getReferenceFolder(), versionTask.getFilename(), isfromworkspace);
				
				// A favorite file gets its favorite entry renewed and the new version downloaded
				
				if(Utility.getValFavTable(versionTask.getFilename(), versionTask.getReferenceFolder(), getApplicationContext())){
					
					try {
						
						myServiceInterface.remove(versionTask.getFullPath());
						
						Utility.deleteFileDataForFav(versionTask.getReferenceFolder(), versionTask.getFilename(), getApplicationContext(), isfromworkspace);
						Utility.deleteCacheDataForDelete(getApplicationContext(), versionTask.getReferenceFolder(), versionTask.getFilename(), isfromworkspace);
						

						myServiceInterface.add(versionTask.getReferenceFolder(), 
								versionTask.getFilename());
						
						Utility.insertDataToFavInfo(new String[] {versionTask.getFilename(),versionTask.getReferenceFolder(),versionTask.getContentLength(), versionTask.getLMD(), versionTask.getThumb(),"1","1","new",versionTask.getNewVersion(),"no"},getApplicationContext());

					} catch (Exception e) {
						
						e.printStackTrace();
						
					}

					
					// The third DownloadTask argument is true only here, for a file that is kept
					// offline.
					downloadTask = new DownloadTask(this,this, true, isfromworkspace);

					fileToBeDownloaded = versionTask.getFilename();
					downloadTask.execute(new String[] {
							versionTask.getFilename(), versionTask.getFullPath() });
					
				} else {

					Utility.deleteCacheDataForDelete(getApplicationContext(), versionTask.getReferenceFolder(), versionTask.getFilename(), isfromworkspace);
					downloadTask = new DownloadTask(this,this, false, isfromworkspace);
					fileToBeDownloaded = versionTask.getFilename();
					downloadTask.execute(new String[] {
							versionTask.getFilename(), versionTask.getFullPath() });
					
				}

				Utility.updateFileDb(getApplicationContext(), versionTask
						.getFilename(), versionTask.getReferenceFolder(),
						versionTask.getContentLength(), versionTask.getLMD(),
						versionTask.getThumb(), versionTask.getNewVersion());

				listCursor = fileDb.getAllFiles("0", strSelectedDrivePath, isfromworkspace);

				myListAdapter.changeCursor(listCursor);
				myListAdapter.notifyDataSetChanged();
				
			} else {

				String mimeType = Utility.getMimeTypeFromExtension(versionTask
						.getFilename());

				if (mimeType == null) {

					Toast toast = Toast.makeText(getApplicationContext(),
							"Install required app to view this file",
							Toast.LENGTH_SHORT);
					toast.show();

				} else {

					// toBeDisplayed still holds the copy that goToViewScreen found before it
					// started the version check.
					Uri path = Uri.fromFile(toBeDisplayed);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, mimeType);

					
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(getApplicationContext(),
								"Install required app to view this file",
								Toast.LENGTH_SHORT).show();
					}

					catch (Exception m) {

						Toast toast = Toast
								.makeText(
										getApplicationContext(),
										"Install required app to view this file",
										Toast.LENGTH_SHORT);
						toast.show();
					}

				}

			}
			
		}

	/**
	 * Read by onFbShareTaskCompleted for the result of a Facebook post.
	 */
	MultipleFbShareTask shareTask;

	/**
	 * Closes dialog 12 and reports the Facebook post. Missing permission, a daily limit or a lost
	 * Facebook login close the screen, and the lost login also signs out of Facebook. The toasts
	 * use the application context, so they still show after finish.
	 */
	public void onFbShareTaskCompleted() {
		removeDialog(12);
		String result = shareTask.getResult();
		if (result.equalsIgnoreCase("SUCCESS")) {
			if (shareFileType.equalsIgnoreCase("file")) {
				Utility.showToast(getApplicationContext(), "Link has been posted on Facebook");
			} else{
				Utility.showToast(getApplicationContext(), "Link has been posted on Facebook");
			}
		}else if(result.toLowerCase().indexOf("invalid username or password") != -1 || result.equalsIgnoreCase("INVALID PASSWORD")){
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", Toast.LENGTH_SHORT).show();
		}else if (result.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", Toast.LENGTH_SHORT).show();
		} else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
		}else if(result.equalsIgnoreCase("(#200) The user hasn't authorized the application to perform this action")){
			finish();
			Toast.makeText(getApplicationContext(), "You must allow 'Post on your behalf' permission to post on facebook", Toast.LENGTH_SHORT).show();

		}else if(result.indexOf("#341") != -1){
			finish();
			Toast.makeText(getApplicationContext(), "Unable to share! One-Day limit reached. Try later", Toast.LENGTH_SHORT).show();
		} else if(result.equalsIgnoreCase("Not logged into facebook")){
			Utility.fbLogout(MyFilesListing.this);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
		}

	}

	void launchFbShareDialog(){
		new FbPostDialog(MyFilesListing.this, fileToSendAsPvtMesg, shareFileType, link, shareFilePath, null).show();

	}


	/**
	 * Result of the Facebook sign-in or dialog. With a valid session and a pending Facebook share
	 * it requests the public link; an invalid session goes to onFacebookError.
	 */
	@Override
	public void onComplete(Bundle values) {
		Facebook facebook = MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID");
		if (facebook.isSessionValid()) {
			if(sendPrivateMessage){
				getPublicLink();
			} else if (postOnFriends) {
				getPublicLink();
			} else if (postOnOwnWall) {
				getPublicLink();
			}


		} else {
			onFacebookError(new FacebookError("Failed to receive access token."));
		}
	}

	/**
	 * Requests the public link for the item captured in the Pvt fields. Dialog 0 shows for wall
	 * posts and dialog 6 otherwise, matching the dialogs onLinkTaskCompleted removes. The path
	 * joins as "/Docs" and "a.pdf" into "/Docs/a.pdf".
	 */
	void getPublicLink() {
		if (!postOnFriends && !postOnOwnWall) {
			showDialog(6);
		} else {
			showDialog(0);
		}

		fileToSendAsPvtMesg = filenamePvt;
		linkTask = new PublicLinkTask(this, this);
		if (referenceFolderPvt.endsWith("/")) {
			linkTask.execute(new String[] { referenceFolderPvt + filenamePvt, fileTypePvt });
		} else {
			linkTask.execute(new String[] { referenceFolderPvt + "/" + filenamePvt, fileTypePvt });
		}

	}

	/**
	 * Routes a new link by the pending target, in order: private message, friend wall, own wall,
	 * tweet, and otherwise copying it to the clipboard. When the server reports that no key is
	 * stored, dialog 26 asks for it, and store() later runs the link task again.
	 */
	@Override
	public void onLinkTaskCompleted() {
		// Both dialogs are removed because either could be showing, depending on the share target.
		removeDialog(6);
		removeDialog(0);
		String result = linkTask.getResult();
		link = linkTask.getLink();
		if (result.equalsIgnoreCase("SUCCESS")) {
			if (sendPrivateMessage) {
				launchPrivateMessageDialog();
			} else if (postOnFriends) {
				showFacebookFriendList(shareFilePath, shareFileType, fileToSendAsPvtMesg, link);
			} else if (postOnOwnWall) {
				launchFbShareDialog();
			} else if (postOnTwitter) {
				showDialog(23);
			} else {
				copyLink(link);
				Utility.showToast(getApplicationContext(), "Link is ready to be shared");
			}
		} else if (result.toLowerCase().indexOf("invalid username or password") != -1
				|| result.equalsIgnoreCase("INVALID PASSWORD")
				|| result.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Utility.showToast(getApplicationContext(),
					"Enter a valid email address or password to access your account");
		} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(),
					"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
					Toast.LENGTH_SHORT).show();
		} else if (result.equalsIgnoreCase("Encryption Key Not Stored")) {
			isMultiple = "false";
			showStoreEncDialog();
		} else {
			Utility.showToast(getApplicationContext(), result);
		}
	}

	/**
	 * ClipboardManager with ClipData exists from API 11; older systems use the text clipboard.
	 */
	@Override
	public void copyLink(String strLink) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("link", strLink);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboard.setText(strLink);
		}
	}

	@Override
	public void onFacebookError(FacebookError e) {

	}

	@Override
	public void onError(DialogError e) {

	}

	@Override
	public void onCancel() {

	}


	/**
	 * Closes dialog 13 and applies the move. Outside workspaces, detail row i is matched to entry
	 * i of the move list, so the task must report the items in the order they were queued. Each
	 * success moves the file, cache, offline and download records to the new path. In a workspace
	 * the server message is shown and the screen closes.
	 */
	@Override
	public void onMoveTaskCompleted() {
		isActivityInMoveMode = false;
		if (moveBar != null) {
			moveBar.setVisibility(View.GONE);
		}
		String strResultData = moveTask.getResult();

		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			if(!isfromworkspace)
			{
				new SendNotificationTask(getApplicationContext()).execute(new String[] { "1004", "", "1" });
				String destinationPath = moveTask.getDestinationPath();
				ArrayList<Hashtable<String, String>> details = moveTask.getDetails();
				int no_of_success = 0;
				for (int i = 0; i < details.size(); i++) {
					String result = (String) details.get(i).get("result");
					if (result.equalsIgnoreCase("SUCCESS")) {
						no_of_success++;
						HashMap<String, String> map = (HashMap<String, String>) ArrayListContainer.getFilesForMove().get(i);
						String parentFolder = map.get("referencefolder");
						String fileName = map.get("filename");

						// With parent "/a", destination "/b" and the name "x.txt", the old path is
						// "/a/x.txt" and the new path "/b/x.txt".
						String newFullPath;
						if (destinationPath.endsWith("/")) {
							newFullPath = destinationPath + fileName;
						} else {
							newFullPath = destinationPath + "/" + fileName;
						}

						String oldFullPath;
						if (parentFolder.endsWith("/")) {
							oldFullPath = parentFolder + fileName;
						} else {
							oldFullPath = parentFolder + "/" + fileName;
						}

						Utility.updateCacheDataForRename(getApplicationContext(), fileName, fileName, parentFolder, destinationPath, isfromworkspace);

						Utility.updateFileDataForRename(getApplicationContext(), fileName, fileName, parentFolder, destinationPath, isfromworkspace);

						Utility.changeFileFromCacheForMove(getApplicationContext(), oldFullPath, newFullPath, fileName, isfromworkspace);

						Utility.updateFavDataForRename(getApplicationContext(),fileName,fileName, parentFolder, destinationPath, isfromworkspace);

						String filename = newFullPath.substring(newFullPath.lastIndexOf("/") + 1);
						// The parent is cut from the new path: "/b/x.txt" gives "/b", and a root
						// path "/x.txt" gives "", which becomes "/".
						String parent = newFullPath.substring(0, newFullPath.lastIndexOf(filename) - 1);
						// an empty parent means the item is in the root folder
						if (parent == null || parent.equals("")) {
							parent = "/";
						}
						String share = Utility.isFolderShared(getApplicationContext(), parent, filename);
						// A moved item's shared flag changes from "B" to "P" and from "W" to "-".
						if (share.equalsIgnoreCase("B")) {
							Utility.updateFileDataForWorkspace(parent, filename, getApplicationContext(), "P");
						} else if (share.equalsIgnoreCase("W")) {
							Utility.updateFileDataForWorkspace(parent, filename, getApplicationContext(), "-");
						} 


						try {
							myServiceInterface.pauseDownloadForRename(oldFullPath, newFullPath);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
				// One or more successes count as moved; with none, a failure toast appears and the
				// list is not read again.
				if (no_of_success > 0) {
					Utility.showToast(getApplicationContext(),
							"Selected items have been moved");
					getOrders();
				} else {
					Utility.showToast(getApplicationContext(), "Unable to move file(s) / folder(s)");	
				}
			}
			else
			{
				String result = moveTask.getDetails().get(0).get("desc");
				Utility.showLongToast(getApplicationContext(), result);
				getOrders();
				finish();
			}

		} else if (strResultData.toLowerCase().indexOf("invalid username or password") != -1 || strResultData.equalsIgnoreCase("INVALID PASSWORD")) {
			Utility.deleteAlldata(getApplicationContext());
			Utility.showToast(getApplicationContext(), "Enter a valid email address or password to access your account");
		} else if (strResultData.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Utility.showToast(getApplicationContext(), "Enter a valid email address or password to access your account");
		}  else if(strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
		}else if (!strResultData.equalsIgnoreCase("")) {

			Toast.makeText(getApplicationContext(), strResultData, Toast.LENGTH_SHORT).show();
		}
		removeDialog(13);
	}


	/**
	 * Closes dialog 5. On success each deleted path is removed from the file, cache and offline
	 * tables and its download stopped, using only the name after the last slash with the current
	 * folder. Workspaces are unshared before the selection maps are cleared, because that loop
	 * reads checkBoxMapData.
	 */
	@Override
	public void onTaskMultipleDeleteCompleted(ArrayList<String> fileToDelete) {

		removeDialog(5);
		String strResultData = multipleDeleteTask.getResult();
		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			for (String fullPath : fileToDelete) {
				int lastIndexOfSlash = fullPath.lastIndexOf("/");
				String delFileName = fullPath.substring(lastIndexOfSlash + 1);
				Utility.deleteFileDataForDelete(getApplicationContext(), strSelectedDrivePath, delFileName, isfromworkspace);
				Utility.deleteCacheDataForDelete(getApplicationContext(), strSelectedDrivePath, delFileName, isfromworkspace);


				Utility.deleteFileDataForFav(strSelectedDrivePath, delFileName, getApplicationContext(), isfromworkspace);

				Utility.deleteFileFromCache(getApplicationContext(), strSelectedDrivePath, delFileName, isfromworkspace);

				try {
					myServiceInterface.pauseDownloadForDelete(fullPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(isworkspace||isContainsworkspace)
			{
				for (String name : checkBoxMapData.keySet())
				{
					subacc = Utility.getSubAccWorkspaceDB(context, name);
					unshareTask = new UnshareTask(getApplicationContext(),subacc);
					unshareTask.execute(resType, oldFileName, strSelectedDrivePath);  
				}

			}
			myListAdapter.checkBoxMap.clear();
			checkBoxMapData.clear();
			try {
				listCursor = fileDb.getAllFiles("0", strSelectedDrivePath,isfromworkspace);
				myListAdapter.changeCursor(listCursor);
				myListAdapter.notifyDataSetChanged();
				// When the folder is now empty, edit mode ends.
				if(listCursor.getCount()<=0)
				{
					toggleMode(Constants.NON_EDIT_MODE);
				}
			}
			catch (Exception e) {
			}

			getOrders();
			Toast.makeText(getApplicationContext(), "Selected items have been deleted", Toast.LENGTH_SHORT).show();
			new SendNotificationTask(getApplicationContext()).execute(new String[]{"1004", "", "1"});
		} else if (strResultData.equals("")) {
			Toast.makeText(getApplicationContext(), "Unable to delete the file", Toast.LENGTH_SHORT).show();
		} else if (strResultData.toLowerCase().indexOf("invalid username or password") != -1 || strResultData.equalsIgnoreCase("INVALID PASSWORD")) {
			Utility.deleteAlldata(getApplicationContext());
			Utility.showToast(getApplicationContext(), "Enter a valid email address or password to access your account");
		} else if (strResultData.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Utility.showToast(getApplicationContext(), "Enter a valid email address or password to access your account");
		}else if(strErrorMessage.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
		}else if(strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
		}else if(!strResultData.equalsIgnoreCase(""))
		{
			Toast.makeText(getApplicationContext(), strResultData, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void streamingFile(String result,String mime ,String token, String fileName, String thumb) {
		removeDialog(17);
		if (result.equalsIgnoreCase("SUCCESS")) {

			SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
			String strEvsServerName = "";

			if(isfromworkspace)
			{
				strEvsServerName = settings.getString("subserveraddress",  "");
			}
			else
			{
				strEvsServerName = settings.getString("servername",  strEvsServerName);
			}

			String extension = fileName.substring(fileName.lastIndexOf(".")+1);
			try {
				fileName = URLEncoder.encode(fileName,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			String url = "http://"+strEvsServerName+"/evs/datafiles/"+ fileName +"?token="+token;
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());

			Intent intent = new Intent(Intent.ACTION_VIEW);
			if(mime.equalsIgnoreCase("audio")) {
				Uri path = Uri.parse(url);
				intent.setDataAndType(path, mimeTypeFromExtension);
			}else {

				if(thumb.equalsIgnoreCase("y")) {
					url = url+"&mp4_stream=yes";
				}
				Uri path = Uri.parse(url);
				intent.setDataAndType(path, "video/*");
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			try {
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

				if (list.size() > 0) {
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "Install required app to view this file", Toast.LENGTH_SHORT).show();
				}
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), "Install required app to view this file", Toast.LENGTH_SHORT).show();
			}

			catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Install required app to view this file", Toast.LENGTH_SHORT).show();
			}
		}else if(result.toLowerCase().indexOf("invalid username or password") != -1 || result.equalsIgnoreCase("INVALID PASSWORD")){
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account",Toast.LENGTH_SHORT).show();
		}else if (result.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account",Toast.LENGTH_SHORT).show();
		} else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
		}
	}

	void launchAudioPlayer(String dataSource){
		Intent myIntent = new Intent(MyFilesListing.this, AudioPlayer.class);
		myIntent.putExtra("audioFileName", dataSource);
		startActivity(myIntent);
	}

	void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textHeader.getApplicationWindowToken(), 0);
	}



	/**
	 * Starts search with the workspace flag as app data; while a move chooser is visible it
	 * returns false and no search starts.
	 */
	@Override
	public boolean onSearchRequested() {

		if(!isMoveUIVisible) {

			hideKeyboard();
			Bundle bun = new Bundle();
			bun.putBoolean("isfromworkspace", isfromworkspace);
			startSearch("", false, bun, false);
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Quota values read from the preferences after a successful GetQuotaTask, then passed to
	 * isAccountUpgraded.
	 */
	private String totalQuota = "";
	private String usedQuota = "";
	private LoginTask loginTask;
	

	/**
	 * Builds the quick-action popup for the row whose position is stored as the tapped view's
	 * content description. The items depend on folder or file, the "Out of Box" area, orientation,
	 * tablet, a stored private key and the workspace preferences. Their ids are what
	 * onItemClick(QuickAction...) switches on.
	 */
	public void showQuickAction(View v) {

		nDispCount = 0;
        String encryptkey = Utility.getPrivateEncKey(context);
        // The content description holds the row position as text, so "3" selects the fourth row.
        Integer position = Integer.parseInt((String) v.getContentDescription());
        Cursor itemAtPosition = (Cursor) listView.getItemAtPosition(position);
        // A null row, such as the footer, shows no popup.
        if (itemAtPosition == null) {
            return;
        }
        int filenameIndex = itemAtPosition.getColumnIndex("filename");
        String filename = itemAtPosition.getString(filenameIndex);
        filenameIndex = itemAtPosition.getColumnIndex("filetype");
        String type = itemAtPosition.getString(filenameIndex);
        int lmdIndex = itemAtPosition.getColumnIndex("lastmodifieddate");
        String lmd = itemAtPosition.getString(lmdIndex);
        int thumbIndex = itemAtPosition.getColumnIndex("hasthumbnail");
        String thumb = itemAtPosition.getString(thumbIndex);
        int sizeIndex = itemAtPosition.getColumnIndex("contentlength");
        String contentLength = itemAtPosition.getString(sizeIndex);
        int versionIndex = itemAtPosition.getColumnIndex("version");
        String version = itemAtPosition.getString(versionIndex);
        int shareIndex = itemAtPosition.getColumnIndex("shared");
        String strshare = itemAtPosition.getString(shareIndex);

        String fullPath = "";
        if (strSelectedDrivePath.endsWith("/")) {
            fullPath = strSelectedDrivePath + filename;
        } else {
            fullPath = strSelectedDrivePath + "/" + filename;
        }
        quickAction = new QuickAction(this, 0);
        quickAction.setFullPath(fullPath);
        quickAction.setFileVersion(version);
        quickAction.setFileContentLength(contentLength);
        quickAction.setFileThumb(thumb);
        quickAction.setFileLMD(lmd);
        quickAction.setFileShare(strshare);
        quickAction.getContentView().setFocusableInTouchMode(true);
        // The menu key closes the popup.
        quickAction.getContentView().setOnKeyListener(
                new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode,
                            KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_MENU
                                && event.getRepeatCount() == 0
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            quickAction.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

        // Workspace
        ActionItem wrkspace;
        // For a folder that is already shared ("B" or "W"), the workspace item reads "Manage" and
        // the request type becomes "Manage Workspace".
        if (strshare.equalsIgnoreCase("B")
                || strshare.equalsIgnoreCase("W")) {
            wrkspace = new ActionItem(7, "Manage", getResources()
                    .getDrawable(R.drawable.create_wp_icon));
            quickAction.setRequestType("Manage Workspace");
        } else {
            wrkspace = new ActionItem(7, "Create", getResources()
                    .getDrawable(R.drawable.create_wp_icon));
            quickAction.setRequestType("Create Workspace");
        }

        ActionItem share = new ActionItem(0, "Share",
                getResources().getDrawable(R.drawable.share_quick));
        ActionItem favorites = new ActionItem(1, "Offline",
                getResources().getDrawable(R.drawable.star_quick));
 
        ActionItem rename = new ActionItem(2, "Rename",
                getResources().getDrawable(R.drawable.rename_quick));
        ActionItem delete = new ActionItem(3, "Delete",
                getResources().getDrawable(R.drawable.delete_quick));
        ActionItem export = new ActionItem(4, "Export",
                getResources().getDrawable(R.drawable.export_quick));
        ActionItem more = new ActionItem(5, "More", getResources()
                .getDrawable(R.drawable.more_quick));
        // In a workspace, id 6 is labelled Copy; it still goes to move(), which passes the
        // workspace flag on to MoveDialog.
        ActionItem move;

        if (isfromworkspace) {
            move = new ActionItem(6, "Copy", getResources().getDrawable(
                    R.drawable.copy_icon));
        } else {
            move = new ActionItem(6, "Move", getResources().getDrawable(
                    R.drawable.move_quick));
        }

        quickAction.setOnActionItemClickListener(MyFilesListing.this);
        quickAction.setFileType(type);
        // For folder
        if (type.equalsIgnoreCase("0")) {
            // Inside "Out of Box", a folder offers only Share, and the "Out of Box" folder at the
            // root offers nothing.
            if (strSelectedDrivePath.startsWith("/Out of Box")) {
                quickAction.addActionItem(share);
            }
            else if (strSelectedDrivePath.equalsIgnoreCase("/")
                    && filename.equals("Out of Box")) {
                // no actions for the "Out of Box" folder at the root
            } else {

                int orientation = getApplicationContext().getResources()
                        .getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // With a private key set, a landscape folder offers move, rename and delete,
                    // but no share or workspace.
                    if (encryptkey != null && !encryptkey.equals("")) {
                        quickAction.addActionItem(move);
                        quickAction.addActionItem(rename);
                        quickAction.addActionItem(delete);
                    } else if (isfromworkspace) {
                        // In a workspace, "substatus" "2" offers share, move and More; otherwise a
                        // "subpermission" other than "0" offers rename, delete and move, and "0"
                        // offers move only.
                        SharedPreferences settings = context
                                .getSharedPreferences("IDriveSyncPrefFile",
                                        Context.MODE_PRIVATE);
                        String status = settings.getString("substatus", "");
                        String permission = settings.getString(
                                "subpermission", "");
                        if (status.equalsIgnoreCase("2")) {

                            quickAction.addActionItem(share);
                            quickAction.addActionItem(move);
                            quickAction.addActionItem(more);
                            nDispCount = 2;
                        } else if (!permission.equalsIgnoreCase("0")) {
                            quickAction.addActionItem(rename);
                            quickAction.addActionItem(delete);
                            quickAction.addActionItem(move);
                        } else {
                            quickAction.addActionItem(move);
                        }
                    } else {
                        quickAction.addActionItem(wrkspace);
                        quickAction.addActionItem(share);
                        quickAction.addActionItem(move);
                        quickAction.addActionItem(more);
                        nDispCount = 2;

                    }
                } else {
                    if (encryptkey != null && !encryptkey.equals("")) {
                        quickAction.addActionItem(share);
                        quickAction.addActionItem(move);
                        quickAction.addActionItem(more);
                        nDispCount = 2;
                    } else if (isfromworkspace) {
                        SharedPreferences settings = context
                                .getSharedPreferences("IDriveSyncPrefFile",
                                        Context.MODE_PRIVATE);
                        String status = settings.getString("substatus", "");
                        String permission = settings.getString(
                                "subpermission", "");
                        if (status.equalsIgnoreCase("2")) {
                            quickAction.addActionItem(share);
                            quickAction.addActionItem(move);
                            quickAction.addActionItem(more);
                            nDispCount = 2;
                        } else if (!permission.equalsIgnoreCase("0")) {
                            quickAction.addActionItem(rename);
                            quickAction.addActionItem(delete);
                            quickAction.addActionItem(move);
                        } else {
                            quickAction.addActionItem(move);
                        }
                    } else {
                        quickAction.addActionItem(wrkspace);
                        quickAction.addActionItem(share);
                        quickAction.addActionItem(move);
                        quickAction.addActionItem(more);
                        nDispCount = 2;
                    }
                }
            }

        }
        // Quick Action Menu for files
        else {
            ActionItem fav;
            boolean checkValue = Utility.getValFavTable(filename,
                    strSelectedDrivePath, getApplicationContext());
            if (checkValue)
                fav = new ActionItem(1, "Offline", getResources()
                        .getDrawable(R.drawable.starred_quick));
            else
                fav = new ActionItem(1, "Offline", getResources()
                        .getDrawable(R.drawable.star_quick));

            if (strSelectedDrivePath.startsWith("/Out of Box")) {
            	 	quickAction.addActionItem(export);
            } else {
                int orientation = getApplicationContext().getResources()
                        .getConfiguration().orientation;

                // width is overwritten with the current display width for files.
                width = display.getWidth();
                // if Orientation is Landscape
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // opened from a workspace
                    if (isfromworkspace) {
                        SharedPreferences settings = context
                                .getSharedPreferences("IDriveSyncPrefFile",
                                        Context.MODE_PRIVATE);
                        String status = settings.getString("substatus", "");
                        String permission = settings.getString(
                                "subpermission", "");
                        if (status.equalsIgnoreCase("2")) {
                            quickAction.addActionItem(fav);
                            quickAction.addActionItem(share);
                            quickAction.addActionItem(rename);
                            quickAction.addActionItem(delete);
                            quickAction.addActionItem(export);
                            quickAction.addActionItem(move);
                        }

                        else if (!permission.equalsIgnoreCase("0")) {

                            quickAction.addActionItem(rename);
                            quickAction.addActionItem(delete);
                            quickAction.addActionItem(move);
                            quickAction.addActionItem(export);
                        }

                        else {

                            quickAction.addActionItem(move);
                            quickAction.addActionItem(export);
                        }

                    }

                    // not opened from a workspace

                    else {
                        // In landscape, files outside a workspace get every item directly, so they
                        // need no More entry.
                        quickAction.addActionItem(fav);
                        quickAction.addActionItem(share);
                        quickAction.addActionItem(move);
                        quickAction.addActionItem(rename);
                        quickAction.addActionItem(export);
                        quickAction.addActionItem(delete);
                    }

                    // For the devices Other than Landscape

                } else {
                    if (Utility.isTabletDevice(this)) {
                        if (isfromworkspace) {
                            SharedPreferences settings = context
                                    .getSharedPreferences("IDriveSyncPrefFile",
                                            Context.MODE_PRIVATE);
                            String status = settings.getString("substatus", "");
                            String permission = settings.getString(
                                    "subpermission", "");
                            if (status.equalsIgnoreCase("2")) {
                                quickAction.addActionItem(fav);
                                quickAction.addActionItem(share);
                                quickAction.addActionItem(move);
                                quickAction.addActionItem(more);
                            }

                            else if (!permission.equalsIgnoreCase("0")) {

                                quickAction.addActionItem(rename);
                                quickAction.addActionItem(delete);
                                quickAction.addActionItem(move);
                                quickAction.addActionItem(export);
                            }

                            else {

                                quickAction.addActionItem(move);
                                quickAction.addActionItem(export);
                            }

                        }
                        // not opened from a workspace

                        else {
                            quickAction.addActionItem(fav);
                            quickAction.addActionItem(share);
                            quickAction.addActionItem(move);
                            quickAction.addActionItem(more);
                        }

                    } else {
                        if (isfromworkspace) {
                            SharedPreferences settings = context
                                    .getSharedPreferences("IDriveSyncPrefFile",
                                            Context.MODE_PRIVATE);
                            String status = settings.getString("substatus", "");
                            String permission = settings.getString(
                                    "subpermission", "");
                            if (status.equalsIgnoreCase("2")) {
                                quickAction.addActionItem(fav);
                                quickAction.addActionItem(share);
                                quickAction.addActionItem(move);
                                quickAction.addActionItem(more);
                            }

                            else if (!permission.equalsIgnoreCase("0")) {

                                quickAction.addActionItem(rename);
                                quickAction.addActionItem(delete);
                                quickAction.addActionItem(move);
                                quickAction.addActionItem(export);
                            }

                            else {

                                quickAction.addActionItem(move);
                                quickAction.addActionItem(export);
                            }

                        }
                        // not opened from a workspace

                        else {
                            quickAction.addActionItem(fav);
                            quickAction.addActionItem(share);
                            quickAction.addActionItem(move);
                            quickAction.addActionItem(more);
                        }
                    }

                }
            }
        }

        // The popup is anchored to the tapped view, which then takes focus.
        quickAction.show(v);
        v.requestFocus();
    
	}
	

	/**
	 * Closes dialog 6. On success the mail app chosen in ExportActivity opens with the share. A
	 * missing stored key opens dialog 26 with isMultiple "true", so store() runs the multi-item
	 * share again. A null result does nothing.
	 */
	@Override
	public void onMultipleShareTaskCompleted() {
		removeDialog(6);
		String result = multipleShareTask.getResult();
		if (result != null) {
			if (result.equalsIgnoreCase("SUCCESS")) {
				EmailInterface.openMailIntentForShare(
						imageReturnedIntent.getComponent(), this);
			}

			else if (result.toLowerCase().indexOf("invalid username or password") != -1
					|| result.equalsIgnoreCase("INVALID PASSWORD")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();

			} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else if (result
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result
					.equalsIgnoreCase("Encryption Key Not Stored")) {
				isMultiple = "true";
				showStoreEncDialog();
			} else {
				// Any other result text is reported as a lost connection.
				Utility.showToast(getApplicationContext(),
						"No internet Connection");

			}

		}

	}

	/**
	 * Posts the username, password and access_token "Y" as a UTF-8 form and returns the reply
	 * stream; request failures become "No internet Connection".
	 */
	private InputStream OpenHttpConnectionForAccount(String strURL,
			String username, String password) throws IOException {
		InputStream inputStream = null;

		HttpClient httpclient = HttpUtils.getNewHttpsClient();

		HttpPost httppost = new HttpPost(strURL);
		httppost.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");

		HttpResponse response = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs
					.add(new BasicNameValuePair("access_token", "Y"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					org.apache.http.protocol.HTTP.UTF_8));
			response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			inputStream = entity.getContent();

		} catch (ClientProtocolException e) {
			inputStream = null;
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			inputStream = null;
			throw new IOException("No internet Connection");

		}
		return inputStream;
	}

	private JSONObject jsonObject;

	/**
	 * Runs on LoginTask's worker thread. It returns "SUCCESS" when the JSON "error" field is
	 * "FALSE", after taking the upgrade URL when present, and otherwise the "desc" text. Malformed
	 * JSON gives "Server not responding", and any other exception "No internet Connection".
	 */
	private String login(String username, String password) {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strStatus;
		String result = null;
		String strURL = "https://mobile.cloudapp.example/login";

		try {
			in = OpenHttpConnectionForAccount(strURL, username, password);

			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];

			while (true) {
				int len = in.read(buffer);
				if (len < 0) {
					break;
				}
				bout.write(buffer, 0, len);
			}

			byte[] data = bout.toByteArray();

			// The reply is decoded with the platform default charset.
			strStatus = new String(data);

			if (strStatus.trim().equals(""))
				result = "Server not responding";
			else {
				jsonObject = new JSONObject(strStatus);

				String errorResult = jsonObject.getString("error");

				if (errorResult.equalsIgnoreCase("FALSE")) {

					try {
						upgradeurl = jsonObject.getString("upgrade_url");

					} catch (Exception e) {
						e.printStackTrace();
					}

					result = "SUCCESS";

				}

				else {

					result = jsonObject.getString("desc");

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

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Closes dialog 22 and shows the quota notice, dialog 21, whatever the login result. Only
	 * upgradeurl may have changed.
	 */
	public void onLoginTaskCompleted() {
		removeDialog(22);
		String loginTaskResult = loginTask.getResult();
		if (loginTaskResult != null) {
			if (loginTaskResult.equalsIgnoreCase("SUCCESS")) {
				showDialog(21);
			} else {
				showDialog(21);
			}
		} else {
			showDialog(21);

		}

	}

	/**
	 * Reads the quota through the preferences handle that uploadMenuOptionSelected set before
	 * starting GetQuotaTask. A successful check goes to ForFullQuota; a rejected user wipes all
	 * data.
	 */
	@Override
	public void onQuotaTaskCompleted() {
		String result = getQuotaTask.getResult();

		if (result != null
				&& result.equalsIgnoreCase("SUCCESS")) {
			totalQuota = settings.getString("totalquota", totalQuota);

			usedQuota = settings.getString("usedquota", usedQuota);

			ForFullQuota();

		} else if (result != null
				&& (result.toLowerCase().indexOf("invalid username or password") != -1
				|| result
						.equalsIgnoreCase("INVALID PASSWORD")
				|| result.equalsIgnoreCase("INVALID USER"))) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(
					getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();

		}

		else if (result != null
				&& result
						.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(
					getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();
		}

		else if (result != null && result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(),
					"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (result != null && !result.equals("")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * If the plan was not upgraded, it logs in again to pick up the upgrade URL, and the login
	 * callback shows dialog 21. If it was, "isquotafull" becomes "false", so the next upload opens
	 * the queue.
	 */
	private void ForFullQuota() {
		boolean isPlanUpgraded = Utility.isAccountUpgraded(
				getApplicationContext(), usedQuota, totalQuota);
		if (!isPlanUpgraded) {
			String strUsername = null;
			String strPassword = null;

			settings = getSharedPreferences("IDriveSyncPrefFile",
					Context.MODE_PRIVATE);
			strUsername = settings.getString("username", strUsername);

			strPassword = settings.getString("password", strPassword);

			loginTask = new LoginTask(this);
			loginTask.execute(strUsername, strPassword);

		}

		else {
			settings = getSharedPreferences("IDriveSyncPrefFile",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("isquotafull", "false");
			editor.commit();
		}

	}

	/**
	 * Runs login() off the main thread with dialog 22 shown. The dialog is shown in onPreExecute,
	 * which runs before doInBackground.
	 */
	private class LoginTask extends AsyncTask<String, Void, Void> {

		private boolean completed;
		private String strResult = null;
		Activity activity;

		LoginTask(MyFilesListing oActivity) {
			this.activity = oActivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog(22);
			completed = false;
		}

		@Override
		protected Void doInBackground(String... params) {
			strResult = login(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			completed = true;
			// A detached task skips the callback.
			if (this.activity != null)
				((MyFilesListing) this.activity).onLoginTaskCompleted();
		}

		public String getResult() {
			return strResult;
		}

		public void setActivity(Activity activity) {
			this.activity = activity;
		}

	}

	/**
	 *
	 * This AsyncTask is getList of files and folders from server
	 * This showing progress within the app title bar
	 *
	 */
	private class ListFilesTask extends AsyncTask<Void, Void, Void> {

		private String result;
		private MyFilesListing activity;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute uses the activity, so the task must be created with a non-null one.
			activity.textMiddle.setText("Loading...");
			activity.titleProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// The folder path is read when the worker runs, not when the task was created.
			result = getDataFromServerForFiles(strSelectedDrivePath);
			return null;
		}

		public ListFilesTask(MyFilesListing activity) {
			this.activity = activity;
		}

		public void setActivity(MyFilesListing activity) {
			this.activity = activity;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (activity != null) {
				activity.onListFilesTaskCompleted();
			}
		}

		public String getResult() {
			return result;
		}
		
		/**
		 * Rebuilds the menu before starting. Every caller sets isLoading first, so the rebuilt
		 * menu reflects the loading state.
		 */
		public AsyncTask<Void, Void, Void> executePlus(Void... params){
				refreshMenu();
				return super.execute(params);
		}
	}

	/**
	 * On a successful upload broadcast, inserts a row for the new file unless one exists, and
	 * reads the list again when the file went into the folder on screen.
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.idrivesync.intent.action.UPLOAD_PROCESSED";

		@Override
		public void onReceive(Context context, Intent intent) {

			String lmd = intent.getStringExtra("uploadfilelmd");
			String result = intent.getStringExtra("uploadresult");
			String strPath = intent.getStringExtra("uploadfilepath");
			String strname = intent.getStringExtra("uploadfilename");
			String strsize = intent.getStringExtra("uploadfilesize");
			String strCaptureDate = intent.getStringExtra("capDate");
			String strWorkspace = intent.getStringExtra("isfromworkspace");

			// A capture date starting with "Dt:" keeps the ten characters after that prefix. A
			// missing date or "0" falls back to the modification date.
			if (strCaptureDate != null && strCaptureDate.startsWith("Dt:")) {
				strCaptureDate = strCaptureDate.substring(3, 13);
			}
			String strMime = Utility.getMimeTypeFromExtension(strname);
			
			
			if (strCaptureDate == null || strCaptureDate.equals("0")) {
				strCaptureDate = lmd;
			}
			if (strMime == null) {

				strMime = "";
			}
			if (result.equalsIgnoreCase("SUCCESS")) {

				// prepare to import into database
				ArrayList<String> uploadlistData = new ArrayList<String>();
				// Same 21-value layout as the folder insert in folderInterface, here with type
				// "1", the size at index 3 and the upload's folder at index 7.
				uploadlistData.add(0, strname);
				uploadlistData.add(1, "1");
				uploadlistData.add(2, "0");
				uploadlistData.add(3, strsize);
				uploadlistData.add(4, "0");
				uploadlistData.add(5, "0");
				uploadlistData.add(6, "1");
				uploadlistData.add(7, strPath);
				uploadlistData.add(8, "0");
				uploadlistData.add(9, "0");
				uploadlistData.add(10, lmd);
				uploadlistData.add(11, lmd);
				// The thumbnail flag is "Y" for image MIME types and for names that
				// willThumbFormForPhoto accepts.
				if (strMime.indexOf("image") != -1
						|| Utility.willThumbFormForPhoto(strname)) {
					uploadlistData.add(12, "Y");// thmb
				} else {
					uploadlistData.add(12, "N");
				}

				uploadlistData.add(13, "0");
				uploadlistData.add(14, "0");
				uploadlistData.add(15, "0");
				uploadlistData.add(16, "noname");
				uploadlistData.add(17, "nocache");
				uploadlistData.add(18, "0");
				uploadlistData.add(19, strCaptureDate);
				if (strWorkspace.equalsIgnoreCase("yes")) {
					uploadlistData.add(20, "yes");
				} else {
					uploadlistData.add(20, "no");
				}

				if (!Utility.checkFileExists(getApplicationContext(),
						strPath, strname)) {

					Utility.insertDataToFileInfo(uploadlistData,
							getApplicationContext());
				}

				if (strSelectedDrivePath.equalsIgnoreCase(strPath)) {
					getOrders();
				}
			}
		}
	}

	/**
	 * Finds the visible row whose content description equals the path. Mid-download it writes "N%
	 * downloaded"; at 100 or -1 it restores the date from the database. A path that is not on
	 * screen leaves v null, and the exception that follows is swallowed with no change.
	 */
	private class DownloadProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String path = intent.getStringExtra("path");
				Integer progress = intent.getIntExtra("progress", 0);

				View v = null;

				for (int i = 0; i < listView.getChildCount(); i++) {
					v = listView.getChildAt(i);

					if (v.getContentDescription().equals(path)) {
						break;
					}

					v = null;
				}

				TextView someText = (TextView) v.findViewById(R.id.lmd);

				if ((progress != 100) && (progress != -1)) {
					someText.setText(progress + "% downloaded");
					return;
				}

				String filename = path.substring(path.lastIndexOf("/") + 1);

				// "/Docs/a.pdf" gives the parent "/Docs"; "/a.pdf" gives "", which becomes "/".
				String parent = path.substring(0,
						(path.lastIndexOf(filename) - 1));

				if (parent.equals("")) {
					parent = "/";
				}

				HashMap<String, String> fileDetails = Utility.getFileDetails(
						filename, parent, getApplicationContext());

				if ((fileDetails != null)
						&& (fileDetails.get("lastmodifieddate") != null)) {
					someText.setText((CharSequence) fileDetails
							.get("lastmodifieddate"));
				}

				myListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same row update as DownloadProgressReceiver, for the offline-download progress broadcast.
	 * After the date is restored it returns without redrawing the list.
	 */
	private class ProgressReceiver extends BroadcastReceiver {

		public static final String ACTION_RESP = "com.dordero.intent.action.DOWNLOAD_PROGRESS";

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String path = intent.getStringExtra("path");
				Integer progress = intent.getIntExtra("progress", 0);

				View v = null;

				for (int i = 0; i < listView.getChildCount(); i++) {
					v = listView.getChildAt(i);

					if (v.getContentDescription().equals(path)) {
						break;
					}

					v = null;
				}

				TextView someText = (TextView) v.findViewById(R.id.lmd);

				if ((progress != 100) && (progress != -1)) {
					someText.setText(progress + "% downloaded");
					return;
				}

				String filename = path.substring(path.lastIndexOf("/") + 1);

				String parent = path.substring(0,
						(path.lastIndexOf(filename) - 1));

				if (parent.equals("")) {
					parent = "/";
				}

				HashMap<String, String> fileDetails = Utility.getFileDetails(
						filename, parent, getApplicationContext());

				if ((fileDetails != null)
						&& (fileDetails.get("lastmodifieddate") != null)) {
					someText.setText((CharSequence) fileDetails
							.get("lastmodifieddate"));
					return;
				}

				myListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Closes dialog 24. "Authenticate" starts the Twitter sign-in again and "retweet" reports a
	 * duplicate quoting toTweet. Any other text is shown only while online.
	 */
	@Override
	public void onTweetTaskCompleted() {

		removeDialog(24);

		String result = tweetTask.getResult();

		if (result != null) {

			if ((result).equalsIgnoreCase("SUCCESS")) {

				Utility.showToast(getApplicationContext(),
						"Link has been posted on Twitter");
			}

			else if ((result).equalsIgnoreCase("Authenticate")) {
				authenticateWithTwitter();
			}

			else if ((result).equalsIgnoreCase("retweet")) {
				Utility.showLongToast(getApplicationContext(), "The tweet \""+toTweet+"\" is a duplicate and cannot be sent");
			}

			else {

				if (Utility.isOnline(getApplicationContext())) {
					Utility.showToast(getApplicationContext(), result);
				}

				else {
					Utility.showToast(getApplicationContext(),
							"No internet Connection");
				}
			}
		}
	}

	/**
	 * With camera upload enabled and the service bound, it shows the service's status text, and a
	 * status starting with "0" hides the bar. With camera upload disabled, the bar is hidden.
	 */
	void updateProgressOfBottomBar(){
		if(Utility.isCameraUploadEnabled(this)){
			if(cameraUploadInterface != null){
				bottomBar.setVisibility(View.VISIBLE);
				try {
					String content = cameraUploadInterface.getCurrentStatus();
					if(content!=null){
						if(content.startsWith("0")){
							bottomBar.setVisibility(View.GONE);
						}else{
							bottomBarTextView.setText(content);
							bottomProgressBar.setVisibility(View.VISIBLE);
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}else{
			bottomBarTextView.setText("Mobile Upload not enabled");
			bottomProgressBar.setVisibility(View.INVISIBLE);
			bottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Labels of the two sort rows, in the order radioDialogOnClickListener maps to A to Z and
	 * newest first.
	 */
	CharSequence[] set = { "A - Z", "Newest - Oldest" };

	/**
	 * List adapter for the two checked rows of the sort chooser. Its layout depends on tablet and
	 * API level.
	 */
	class SortListAdapter implements ListAdapter{
		int getLayoutID(){
			return Utility.isTabletDevice(MyFilesListing.this)
					?R.layout.select_dialog_multichoice_holo_honeycomb

					:(Build.VERSION.SDK_INT>=14)
					 ? R.layout.select_dialog_multichoice_holo_ics
					: android.R.layout.select_dialog_multichoice;
		}
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public int getCount() {
			return set.length;
		}

		@Override
		public Object getItem(int position) {
			return set[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row has its own view type, and the type count equals the row count, so a recycled
		 * view always belongs to the same row.
		 */
		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(getLayoutID(), null);
			}
			CheckedTextView checkTextView = (CheckedTextView)convertView;
			// mainSet decides which row shows as checked.
			checkTextView.setChecked(mainSet[position]);
			checkTextView.setText(set[position]);
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return getCount();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

	}

	/**
	 * Callbacks of the custom option bar built on HTC phones; each maps to the same action as the
	 * matching menu item.
	 */
	@Override
	public void customSearchOptionSelected() {
		onSearchRequested();
	}

	@Override
	public void customSortOptionSelected() {
		sortOptionSelected(null);
	}

	@Override
	public void customSsettingsOptionSelected() {
		goToAccInfoScreen();
	}

	@Override
	public void customHelpOptionSelected() {
		showHelp();
	}

	@Override
	public void customOfflineOptionSelected() {
		goToFavScreen();
	}

	@Override
	public void customEditOptionSelected() {
		toggleMode(Constants.EDIT_MODE);
	}

	/**
	 * Opens BrowseSDcardActivity with one entry: name, folder, version (empty when unknown),
	 * "new", the full path, and "yes" or "no" for workspace. Here selectedImagePath is the folder
	 * and selectedImageName the file.
	 */
	private void showSDCardDialog(String selectedImagePath, String selectedImageName, boolean isworkspace) {

		ArrayList<ArrayList<String>> listFilePath = new ArrayList<ArrayList<String>>();
		Intent sdcardIntent = new Intent(MyFilesListing.this, BrowseSDcardActivity.class);


		String selectedImageVersion = "";
		// Get file information before uploading
		HashMap<String, String> fileDetails = Utility.getFileDetails(selectedImageName, selectedImagePath, MyFilesListing.this);

		if (fileDetails != null) {
			selectedImageVersion = fileDetails.get("version");
		}

		if(selectedImageVersion==null){
			selectedImageVersion ="";
		}
		String selectedImageStatus = "new";
		String selectedImagesrcPath="";

		// "/" and "a.pdf" join as "/a.pdf"; "/Docs" and "a.pdf" join as "/Docs/a.pdf".
		if (selectedImagePath.endsWith("/")) {
			selectedImagesrcPath = selectedImagePath + selectedImageName;
		} else {
			selectedImagesrcPath = selectedImagePath + "/" + selectedImageName;
		}

		ArrayList<String> listData = new ArrayList<String>();
		listData.add(0, selectedImageName);
		listData.add(1, selectedImagePath);
		listData.add(2, selectedImageVersion);
		listData.add(3, selectedImageStatus);
		listData.add(4, selectedImagesrcPath);
		if(isworkspace==true){
			listData.add(5, "yes");
		}else{
			listData.add(5, "no");
		}


		listFilePath.add(listData);
		ParcelList listParcel = new ParcelList();
		listParcel.setList(listFilePath);

		sdcardIntent.putExtra("filelist",listParcel);
		startActivity(sdcardIntent);
	}

	// Fetches the workspace list from the server and stores it in the local database
	private String getWorkSpacesList() {
		InputStream in = null;
		ByteArrayOutputStream bout=null;
		String strResponse = "";
		SharedPreferences settings = getSharedPreferences(
				"IDriveSyncPrefFile", MODE_PRIVATE);
		String serverName = "";
		String username = "";
		String password = "";
		String encKey = "";
		// The same credentials and decrypted key as the folder listing, and the same lookup of a
		// missing server address.
		serverName = settings.getString("servername", serverName);
		username = settings.getString("username", username);
		password = settings.getString("password", password);
		encKey = settings.getString("encpassword", encKey);
		if ((encKey != null) && (!encKey.equals(""))) {
			encKey = Utility.getDecryptedPvtKey(getApplicationContext(),
					encKey);
		}

		if (serverName.equalsIgnoreCase("")) {

			String response = getServerAddress(username, password);

			if (response.equalsIgnoreCase("SUCCESS")) {
				serverName = settings.getString("servername", serverName);
			} else {
				return "Server not responding";
			}
		}
		String strURL = "https://mobile.filesync.example/workspacesapp/getStatus";
		try {
			in = OpenHttpConnectionEvsListing(strURL, username, password,encKey);
			   
			bout= new ByteArrayOutputStream();
			byte[] buffer=new byte[8192];
			
			int len=0;
			while((len=in.read(buffer))>=0)
			{
				bout.write(buffer, 0, len);
			}
			byte[] data= bout.toByteArray();
			
			  String strStatus=new String(data,"UTF-8");
	          if (strStatus.trim().equals("")) {
	            return "Server not responding";
	          } else {
	        	// The stored workspace list is deleted and refilled only when "error" is false; a
	        	// server error returns its "desc" text and keeps the old list.
	        	JSONObject jObject=new JSONObject(strStatus);
	        	boolean bError=jObject.getBoolean("error");
	            if (bError) {
	              String descString = jObject.getString("desc");
	              return descString;
	            } else {
	              strResponse = "SUCCESS";
	              Utility.deleteWorkSpace(getApplicationContext());
	              
	              JSONArray workspaceArray=jObject.getJSONArray("workspaces");
	              
	              for(int i=0;i<workspaceArray.length();i++)
	              {
	            	  // A row that cannot be read as a JSON object is passed on as null.
	            	  JSONObject workspaceObject=null; 
	            	  try
        			  {
	            		  workspaceObject=workspaceArray.getJSONObject(i);
        			  } catch (Exception e) {
        				e.printStackTrace();
        			  }
	            	  
	            	  Utility.addWorkspacestoDB(workspaceObject, getApplicationContext());
	              }
	            }
	          }
	        } catch (IOException e1) {
	        	System.out.println("Exception:"+e1.toString());
        	return "No internet Connection";
		} catch (Exception e) {
			System.out.println("Exception:"+e.toString());
			return "No internet Connection";
		} finally
		{
			try
			{
				in.close();
				bout.close();
			}
			catch(Exception ex)
			{}
		}
		return strResponse;

	}

  
	/**
	 * Posts username, password and, when set, the decrypted private key as a UTF-8 form, and
	 * returns the reply stream. Both failure kinds become an IOException with the text "No
	 * internet Connection".
	 */
	private InputStream OpenHttpConnectionEvsListing(String strURL,
			String username, String password,String encKey) throws IOException {
		HttpClient httpclient=HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    	
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			if ((encKey != null) && (!encKey.equals("")))
			{
				nameValuePairs.add(new BasicNameValuePair("pvtkey", encKey));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();

			return entity.getContent();

		} catch(ClientProtocolException e) { throw new IOException("No internet Connection"); } catch (IOException e) { throw new IOException("No internet Connection"); }
	}
}
