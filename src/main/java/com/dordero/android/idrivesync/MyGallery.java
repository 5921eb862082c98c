/*
 * Shows one folder's images as a selectable thumbnail grid for deleting, downloading and sharing.
 * A full load has two stages: ListFileTask stores the server's folder listing in the local file
 * table, then GetImageTask reads file, search or favourite rows into the shared ArrayListContainer
 * gallery list. onTaskCompleted turns that list into thumbnail URLs for the adapter chosen by
 * isPhoneFolder. The gallery list, the adapter's URL list and its checkBoxMap keys stay
 * index-aligned. Link sharing runs PublicLinkTask and routes the link by the pending-share flags,
 * while two broadcast receivers patch the grid as deletions finish and camera uploads progress.
 */
package com.dordero.android.idrivesync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.database.Cursor;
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
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dordero.android.idrivesync.download.BrowseSDcardActivity;
import com.dordero.android.idrivesync.linkedIn.LinkedInUploader;
import com.dordero.android.idrivesync.mobileupload.ImageAdapter_mob_upl;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.twitter.TwitterDialogTextWatcher;
import com.dordero.android.idrivesync.twitter.TwitterWebview;
import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.CameraUploadInterface;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.EmailInterface;
import com.dordero.android.idrivesync.util.FavInfoDB;
import com.dordero.android.idrivesync.util.FbPostDialog;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.FileInfo;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.ImageAdapter;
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
import com.dordero.android.idrivesync.util.SearchInfoDB;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.ShareInfo;
import com.dordero.android.idrivesync.util.StoreEncKeyTask;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;
import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Hosts the grid and receives the completion callbacks of the link, move, delete, Facebook share,
 * token and Twitter tasks it starts. Most callbacks first remove their progress dialog, then map
 * the task's result string to a UI action. Credential and cancelled-account failures wipe stored
 * account data through Utility.deleteAlldata before a toast is shown.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyGallery extends IDriveSyncActivity
		implements
			DialogInterface.OnCancelListener,
			FbShareTaskInterface,
			Facebook.DialogListener,
			LinkInterface,
			MoveInterface,
			MultipleDeleteInterFace, GetTokenInterface,
			TwitterAuthenticateTask.TwitterAuthenticateTaskInterface, TweetTask.TweetTaskInterface {

	private static final int SELECT_PHOTO = 1000;

	/**
	 * Dialog ids for showDialog and removeDialog. Each must be distinct and have a case in
	 * onCreateDialog, which builds the dialog the first time its id is shown and reuses it until
	 * removeDialog discards it.
	 */
	protected static final int PROGRESS = 0;

	private static final int DIALOG_STATUS = 1;

	private static final int DIALOG_DELETE_PROGRESS = 3;

	private static final int PROGRESS_LISTING = 4;

	private static final int DIALOG_MULTIPLE_DELETE = 5;

	private static final int DIALOG_PROCESSING = 6;

	private static final int DIALOG_PROGRESS_CANCELABLE = 11;

	private static final int DIALOG_FACEBOOK_POST = 12;

	private static final int MY_ACTIVITY_TASK_MOVE = 13;

	private static final int DIALOG_STREAMING = 17;

	private static final int DIALOG_SHARE_CONTEXT_MENU = 19;

	private static final int DIALOG_UPGRADE = 21;

	private static final int DIALOG_CHECKING_QUOTA = 22;

	private static final int DIALOG_TWEET = 23;

	private static final int PROGRESS_TWEET = 24;

	private static final int PROGRESS_TWITTER = 25;

	private static final int DIALOG_STORE_ENC_MANDATORY = 26;

	private static final int DIALOG_SHARE_MAX_LIMIT = 27;

	/**
	 * Request and result pair for ExportActivity. onActivityResult starts the multiple-share
	 * upload only when ExportActivity returns exactly RESULT_CODE_EXPORT and a mail share is
	 * pending.
	 */
	private static final int REQUEST_CODE_EXPORT = 4000;

	private static final int RESULT_CODE_EXPORT = 123;

	/**
	 * TwitterWebview is started with the request code. A result of TWITTER_WEBVIEW_RESPONSE leads
	 * to fetching the public link, and the tweet dialog follows once the link arrives.
	 */
	private static final int TWITTER_WEBVIEW_REQUEST = 10000;

	private static final int TWITTER_WEBVIEW_RESPONSE = 10001;

	/**
	 * Passed to every MyFacebook.getFacebookObj call, so authorize, session checks, dialogs and
	 * authorizeCallback are all requested with the same app id.
	 */
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Static, so it outlives a single instance; onCreate resets it to true. When it is false,
	 * ResponseReceiverForGallery drops the grid back to non-edit mode after a successful delete
	 * and then sets it true again.
	 */
	public static boolean shouldEditMode = true;

	boolean isActivityInMoveMode = false;

	String sourceFolder = "";

	/**
	 * Download-service handle used to pause downloads of moved or deleted paths. Those calls sit
	 * in try blocks, so any exception they raise is printed and the loop over files continues.
	 */
	ServiceInterface myServiceInterface;

	Context context;

	// which share action (private message, friends, own wall, twitter) is pending
	boolean sendPrivateMessage = false;
	/**
	 * The pending-share flags and openMailIntent are all cleared by shareSelected before the share
	 * menu opens. onComplete and onLinkTaskCompleted then test them in a fixed order, so the menu
	 * item chosen next alone decides the branch taken.
	 */
	boolean postOnFriends = false;
	boolean postOnOwnWall = false;
	boolean postOnTwitter = false;
	/**
	 * Progress dialogs created in onCreateDialog. Several ids reuse myProgressDialog, so it refers
	 * to whichever of those was built last.
	 */
	private ProgressDialog myProgressDialog = null;
	private ProgressDialog listingProgressDialog = null;

	private ProgressBar myProgressBar = null;
	private View bottomBar = null;
	private TextView bottomBarTextView = null;
	private ProgressBar bottomProgressBar = null;
	/**
	 * Kept so that the back key and onCancel can cancel the running load and detach it from this
	 * activity before finishing.
	 */
	private GetImageTask getImageTask = null;
	private ListFileTask fileTask = null;
	private String upgradeurl = "https://www.syncvendor.example";
	/**
	 * Account credentials read in onCreate from either the sub-account keys or the main account
	 * keys. They are URL-encoded into each thumbnail URL as uid and pwd.
	 */
	private String strPassword = "";
	private String strUsername = "";
	private SharedPreferences settings = null;
	private String strCommonPath = "";
	private String category = "";
	private String strResultData = "";
	/**
	 * Decrypted private key. When it is empty, no pvtkey parameter is added to thumbnail URLs.
	 */
	private String strEncPass = "";
	/**
	 * Thumbnail endpoint on the account's server, built once in onCreate; every grid URL is this
	 * endpoint plus a query string.
	 */
	private String strURL = "";
	private AlertDialog myStatusDialog = null;
	private String strServerName = "";
	private GridView gv;
	private TextView textEmpty = null;
	private TextView textHeader = null;
	/**
	 * isPhoneFolder picks the adapter: true uses imageAdaptermob and starts with ListFileTask,
	 * false uses imageAdapter and starts with GetImageTask. Only the chosen adapter is created, so
	 * every method branches on this flag before touching an adapter. isMyPhone only blanks the
	 * empty-list text.
	 */
	private boolean isMyPhone = false;
	private boolean isPhoneFolder = false;
	public ImageAdapter imageAdapter;
	public ImageAdapter_mob_upl imageAdaptermob;
	/**
	 * Set by refreshFileList so that onTaskCompleted calls notifyDataSetChanged on the adapter
	 * that is already attached.
	 */
	private boolean isrefresh = false;
	/**
	 * Capture dates for the phone-folder adapter, filled in getThumbnailList. Rows whose capture
	 * date is null or "0" add nothing, so this list can be shorter than the gallery list.
	 */
	ArrayList<Date> listCapDate = new ArrayList<Date>();
	/** State of the external storage */
	private String checkMedia;
	final String CATEGORY_MOBILE_UPLOADS = "Mobile Uploads";
	/**
	 * True when the gallery is opened for a workspace sub-account. It selects the sub* preference
	 * keys, passes workspace flags to database queries and thumbnail URLs, and applies the
	 * substatus and subpermission menu rules.
	 */
	private boolean isfromworkspace = false;
	private IntentFilter filter, cameraFilter;
	private ResponseReceiverForGallery receiver;
	private CameraUploadProgressReceiver cameraReceiver;
	CameraUploadInterface cameraUploadInterface;
	/**
	 * Base folder used to build share and link paths and to clear local records after a multiple
	 * delete. onCreate sets it to the gallery's own path.
	 */
	private String strSelectedDrivePath = "";
	private String strSelectedDriveName = "";
	private String strErrorMessage = "";
	private ProgressDialog progressDialog;
	private String strFolderName;
	private String oldFileName;
	private String renameFileType;

	/**
	 * Bound in onResume only while viewing Mobile Uploads with camera upload enabled. Once
	 * connected, the bottom bar shows the service's status. A disconnect nulls the handle, so the
	 * click listener and bar updates skip the service.
	 */
	ServiceConnection camerUploadServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			cameraUploadInterface = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			cameraUploadInterface = CameraUploadInterface.Stub
					.asInterface(service);
			updateProgressOfBottomBar();
		}
	};

	/**
	 * The item a share action applies to. shareSelected sets the name to the selected file's name
	 * or to "multiple". In postOnWall and postOnFriendWall, a type of "0" makes shareFileType
	 * "folder" and any other type makes it "file".
	 */
	String quickActionFileType;
	String quickActionFileName;
	private String shareFilePath;
	private String shareFileType;
	private String filenamePvt;
	private String referenceFolderPvt;
	private String fileToSendAsPvtMesg;
	private String fileTypePvt;

	private String link;
	/**
	 * Count of selected files under "/Out of Box" but outside "/Out of Box/Mobile Uploads". It
	 * goes up and down with each toggle and is reset by restoreSel. Any nonzero value disables
	 * Delete in the options menu.
	 */
	int filesSelectedFromOutofTheBoxMachine;

	/**
	 * Opens the upload progress screen with the current upload's name, id, MIME type and progress.
	 * This happens only while the service is bound and the bar is not showing "Processing...". Any
	 * exception from the remote calls is swallowed, so a dead service leaves the tap without
	 * effect.
	 */
	View.OnClickListener bottomBarOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (cameraUploadInterface != null && !bottomBarTextView.getText().equals("Processing...")) {
					Intent myIntent = new Intent(MyGallery.this,
							CameraUploadProgressDialog.class);
					myIntent.putExtra("fileName",
							cameraUploadInterface.getUploadFileName());
					myIntent.putExtra("_id", cameraUploadInterface
							.getUploadFileID());
					myIntent.putExtra("mimetype", cameraUploadInterface
							.getUploadFileMimeType());
					myIntent.putExtra("progress", cameraUploadInterface
							.getUploadProgress());
					startActivity(myIntent);
				}
			} catch (Exception e) {
			}

		}
	};
	TwitterAuthenticateTask task;
	String toTweet;
	private EditText enckeyTweet;
	private TweetTask tweetTask;
	MultipleFbShareTask shareTask;
	/**
	 * True from the start of a load until onTaskCompleted or a failed listing clears it.
	 * CameraUploadProgressReceiver ignores broadcasts meanwhile, so an upload event cannot append
	 * to a list that is being rebuilt.
	 */
	boolean isLoading = false;
	/**
	 * Guards setMenuBackground so the inflater factory is installed only once; a LayoutInflater
	 * accepts a single factory.
	 */
	boolean flag = false;
	/**
	 * Set by emailLink. onActivityResult starts the multiple-share upload only when this is true,
	 * and onLinkTaskCompleted uses it to reopen ExportActivity.
	 */
	boolean openMailIntent = false;
	ViewHolder editModeHolder;

	View specialBar;
	View editBar;

	NewMultipleShareTask multipleShareTask;
	File toBeDisplayed;
	/**
	 * Holds "true" or "false" as a string. StoreEncKeyTask hands it back, and only "true" makes a
	 * successful key store rerun the multiple share.
	 */
	String isMultiple;
	private MultipleDeleteTask multipleDeleteTask;
	private StoreEncKeyTask storeEncTask;
	PublicLinkTask linkTask;
	MoveTask moveTask;
	ClearableEditText storeEnckey;
	/**
	 * Root view of the store-key dialog; store() takes the window token from it to hide the
	 * keyboard.
	 */
	View layout;
	private Button newFolderOKButton;
	private Button newFolderCancelButton;

	/**
	 * ExportActivity's result intent. Its component tells EmailInterface which mail app to open
	 * after the multiple-share upload succeeds.
	 */
	Intent imageReturnedIntent;

	/**
	 * Reads the launch extras, picks the adapter and account, wires the grid listeners and
	 * receivers, then starts the first load. Extras must be present, since the getBoolean calls
	 * below dereference them without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getClass().getName());
        // The static flag may have been left false by an earlier instance.
        shouldEditMode = true;
        // requestWindowFeature has to run before setContentView below, otherwise the framework
        // throws.
        if (Utility.isTabletDevice(this)) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);

            ActionBar bar = getActionBar();

            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayUseLogoEnabled(true);

        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

		context = this;

		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.viewthumbnails);
		// The adapter starts with no URLs, so the grid stays empty until the load task fills it.
		ArrayList<String> empty = new ArrayList<String>();

		isMyPhone = extras.getBoolean("ismyphone");
		isPhoneFolder = extras.getBoolean("isPhoneFolder");
		isfromworkspace = extras.getBoolean("isfromworkspace");
		if (isPhoneFolder) {
			imageAdaptermob = getImageAdapter();
			imageAdaptermob.setMode(Constants.NON_EDIT_MODE);
			imageAdaptermob.setURLs(empty);
		} else {
			imageAdapter = new ImageAdapter(this);
			imageAdapter.setMode(Constants.NON_EDIT_MODE);
			imageAdapter.setURLs(empty);
		}
		myProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
		bottomBar = findViewById(R.id.bottom_progress_bar);
		bottomBarTextView = (TextView) bottomBar
				.findViewById(R.id.progressText);
		bottomProgressBar = (ProgressBar) bottomBar
				.findViewById(R.id.progressBar);
		textHeader = (TextView) findViewById(R.id.id_header_filelist);

		// The move bar is absent from some layouts. In that case editBar stays null, and
		// refreshSpecialMenu and toggleMode skip it.
		specialBar = findViewById(R.id.move_bar);
		if (specialBar != null) {
			editBar = specialBar.findViewById(R.id.edit_table);
			editBar.setVisibility(View.GONE);
		}

		// Hidden by default; it is shown below only for Mobile Uploads.
		bottomBar.setOnClickListener(bottomBarOnClickListener);
		bottomBar.setVisibility(View.GONE);

		gv = (GridView) findViewById(R.id.id_thumb_grid);
		// A long press outside edit mode enters edit mode and selects the pressed cell. restoreSel
		// sets EDIT_MODE and clears the selection, so the NON_EDIT_MODE test that follows falls
		// through to the toggle. In edit mode the handler returns false, and the ordinary click
		// listener does the toggling.
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isPhoneFolder) {
					if (imageAdaptermob.getMode() != Constants.EDIT_MODE) {
						restoreSel();
						if (imageAdaptermob.getMode() == Constants.NON_EDIT_MODE) {
							goToFullView(position);
						} else {
							// Files under "/Out of Box" but not under "/Out of Box/Mobile Uploads"
							// count against Delete. Example: "/Out of Box/Docs" gives
							// addedFromSilver false and changes the counter, while "/Out of
							// Box/Mobile Uploads/Cam" leaves it untouched.
							FileInfo info = (FileInfo) ArrayListContainer
									.getGalleryFilesWithThumb().get(position);
							// Each cell's checkbox is tagged with its position as a string. The
							// lookup can return null for a cell that is not currently shown, which
							// this branch checks.
							CheckBox checkBox = (CheckBox) view.findViewWithTag(position + "");
							boolean addedFromSilver=true;
							if(info.filepath.startsWith("/Out of Box") && !info.filepath.startsWith("/Out of Box/Mobile Uploads")){
								addedFromSilver=false;
							}
							// checkBoxMap holds only selected positions, so removing the key
							// deselects the cell. The size of the map is the selection count that
							// the menus read.
							if (imageAdaptermob.checkBoxMap.containsKey(position)) {
								imageAdaptermob.checkBoxMap.remove(position);
								if(checkBox!=null){
									checkBox.setVisibility(View.VISIBLE);
									checkBox.setChecked(false);
								}
								if(!addedFromSilver){
									filesSelectedFromOutofTheBoxMachine--;
								}
							} else {
								imageAdaptermob.checkBoxMap.put(position, true);
								if(checkBox!=null){
									checkBox.setVisibility(View.VISIBLE);
									checkBox.setChecked(true);
								}
								if(!addedFromSilver){
									filesSelectedFromOutofTheBoxMachine++;
								}
							}
							// Both menus are recomputed because share, delete and move
							// availability depends on the selection size and on the out-of-box
							// counter.
							refreshMenu();
							refreshSpecialMenu();
						}
						return true;
					}
				} else {
					if (imageAdapter.getMode() != Constants.EDIT_MODE) {
						restoreSel();
						if (imageAdapter.getMode() == Constants.NON_EDIT_MODE) {
							goToFullView(position);
						} else {
							// Same toggle as in the phone-folder branch, applied to imageAdapter's
							// checkBoxMap.
							FileInfo info = (FileInfo) ArrayListContainer
									.getGalleryFilesWithThumb().get(position);
							CheckBox checkBox = (CheckBox) view.findViewWithTag(position + "");
							boolean addedFromSilver=true;
							if(info.filepath.startsWith("/Out of Box") && !info.filepath.startsWith("/Out of Box/Mobile Uploads")){
								addedFromSilver=false;
							}
							if (imageAdapter.checkBoxMap.containsKey(position)) {
								imageAdapter.checkBoxMap.remove(position);
								checkBox.setVisibility(View.VISIBLE);
								checkBox.setChecked(false);
								if(!addedFromSilver){
									filesSelectedFromOutofTheBoxMachine--;
								}
							} else {
								imageAdapter.checkBoxMap.put(position, true);
								checkBox.setVisibility(View.VISIBLE);
								checkBox.setChecked(true);
								if(!addedFromSilver){
									filesSelectedFromOutofTheBoxMachine++;
								}
							}
							refreshMenu();
							refreshSpecialMenu();

						}
						return true;
					}
				}
				return false;
			}
		});

		// Outside edit mode a tap opens the full-screen viewer at that position. In edit mode a
		// tap toggles the cell exactly as the long-press handler does.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (isPhoneFolder) {
					if (imageAdaptermob.getMode() == Constants.NON_EDIT_MODE) {
						goToFullView(position);
					} else {
						FileInfo info = (FileInfo) ArrayListContainer
								.getGalleryFilesWithThumb().get(position);
						CheckBox checkBox = (CheckBox) view.findViewWithTag(position + "");
						boolean addedFromSilver=true;
						if(info.filepath.startsWith("/Out of Box") && !info.filepath.startsWith("/Out of Box/Mobile Uploads")){
							addedFromSilver=false;
						}
						if (imageAdaptermob.checkBoxMap.containsKey(position)) {
							imageAdaptermob.checkBoxMap.remove(position);
							checkBox.setVisibility(View.VISIBLE);
							checkBox.setChecked(false);
							if(!addedFromSilver){
								filesSelectedFromOutofTheBoxMachine--;
							}
						} else {
							imageAdaptermob.checkBoxMap.put(position, true);
							checkBox.setVisibility(View.VISIBLE);
							checkBox.setChecked(true);
							if(!addedFromSilver){
								filesSelectedFromOutofTheBoxMachine++;
							}
						}
						refreshMenu();
						refreshSpecialMenu();

					}
				} else {
					if (imageAdapter.getMode() == Constants.NON_EDIT_MODE) {
						goToFullView(position);
					} else {
						FileInfo info = (FileInfo) ArrayListContainer
								.getGalleryFilesWithThumb().get(position);
						CheckBox checkBox = (CheckBox) view.findViewWithTag(position + "");
						boolean addedFromSilver=true;
						if(info.filepath.startsWith("/Out of Box") && !info.filepath.startsWith("/Out of Box/Mobile Uploads")){
							addedFromSilver=false;
						}
						if (imageAdapter.checkBoxMap.containsKey(position)) {
							imageAdapter.checkBoxMap.remove(position);
							checkBox.setVisibility(View.VISIBLE);
							checkBox.setChecked(false);
							if(!addedFromSilver){
								filesSelectedFromOutofTheBoxMachine--;
							}
						} else {
							imageAdapter.checkBoxMap.put(position, true);
							checkBox.setVisibility(View.VISIBLE);
							checkBox.setChecked(true);
							if(!addedFromSilver){
								filesSelectedFromOutofTheBoxMachine++;
							}
						}
						refreshMenu();
						refreshSpecialMenu();
					}
				}
			}
		});
		// Workspace galleries use the sub* keys, so thumbnails are fetched with the sub-account's
		// server and credentials.
		settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		if (isfromworkspace) {
			strUsername = settings.getString("subusername", "");
			strPassword = settings.getString("subpassword", "");
			strServerName = settings.getString("subserveraddress", "");
		} else {
			strUsername = settings.getString("username", "");
			strPassword = settings.getString("password", "");
			strServerName = settings.getString("servername", "");
		}
		strURL = "https://" + strServerName + "/evs/getThumbnail";
		// The stored key is encrypted, so a non-empty value is decrypted. A null result from
		// decryption is normalized to "" so that later isEmpty checks work.
		strEncPass = settings.getString("encpassword", strEncPass);
		if (!strEncPass.equals(""))
			strEncPass = Utility.getDecryptedPvtKey(getApplicationContext(),
					strEncPass);

		if (strEncPass == null)
			strEncPass = "";

		// Example: "/Photos/2012" gives the folder name "2012". A missing path becomes "", and so
		// does the name.
		strCommonPath = extras.getString("filepath");
		category = extras.getString("category");
		// Only Mobile Uploads listens for camera-upload progress. onDestroy unregisters the
		// receiver under the same test, so the two conditions must stay identical.
		if (category != null && category.equals(CATEGORY_MOBILE_UPLOADS)) {
			cameraFilter = new IntentFilter(
					"com.dordero.android.idrivesync.camerauploadprogress");
			cameraFilter.addCategory("android.intent.category.DEFAULT");
			cameraReceiver = new CameraUploadProgressReceiver();
			registerReceiver(cameraReceiver, cameraFilter);
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.GONE);
		}
		setHeader();
		if (strCommonPath == null)
			strCommonPath = "";
		if (strCommonPath != null)
			strFolderName = strCommonPath.substring(strCommonPath
					.lastIndexOf("/") + 1);
		if (strFolderName == null)
			strFolderName = "";

		// Shares and deletes start from the gallery's own folder and name.
		strSelectedDrivePath = strCommonPath;
		strSelectedDriveName = strFolderName;
		quickActionFileName = strFolderName;
		textEmpty = (TextView) findViewById(R.id.empty);
		// Receives DeleteService results so that deleted thumbnails vanish without a reload. The
		// receiver is unregistered in onDestroy.
		filter = new IntentFilter(ResponseReceiverForGallery.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiverForGallery();
		registerReceiver(receiver, filter);

		// isLoading blocks camera broadcasts until the first load completes.
		if (isPhoneFolder) {
			isLoading = true;
			fileTask = new ListFileTask(this);
			fileTask.execute();
		} else {
			isLoading = true;
			getImageTask = new GetImageTask(this);
			getImageTask.execute();
		}

	}

	ImageAdapter_mob_upl getImageAdapter() {
		return new ImageAdapter_mob_upl(getApplicationContext(),
				R.layout.header_mob_upl, this);
	}

	/**
	 * Runs on the UI thread after GetImageTask. On SUCCESS it builds one thumbnail URL per gallery
	 * entry in list order, so URL i belongs to gallery entry i, and then attaches the adapter. On
	 * failure it maps the server message to a toast, a data wipe or finishing. It refreshes the
	 * options menu last so Edit reflects the new count.
	 */
	private void onTaskCompleted() {

		isLoading = false;
		strResultData = getImageTask.getResult();
		myProgressBar.setVisibility(View.INVISIBLE);

		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			if (ArrayListContainer.getGalleryFilesWithThumb() != null
					&& ArrayListContainer.getGalleryFilesWithThumb().size() > 0) {
				textEmpty.setText("");
				ArrayList<String> empty = new ArrayList<String>();
				for (int j = 0; j < ArrayListContainer
						.getGalleryFilesWithThumb().size(); j++) {
					FileInfo info = (FileInfo) ArrayListContainer
							.getGalleryFilesWithThumb().get(j);
					try {
						String fullPath;

						// Example: filepath "/Pics" and filename "a.jpg" give "/Pics/a.jpg",
						// encoded as "%2FPics%2Fa.jpg". A root path "/" gives "/a.jpg" without a
						// doubled slash.
						if (info.filepath.endsWith("/")) {
							fullPath = URLEncoder.encode(info.filepath
									+ info.filename, "UTF-8");
						} else {
							fullPath = URLEncoder.encode(info.filepath + "/"
									+ info.filename, "UTF-8");
						}

						String password = URLEncoder.encode(strPassword,
								"UTF-8");
						String username = URLEncoder.encode(strUsername,
								"UTF-8");

						// The pvtkey parameter is added only when a private key is set.
						String pvtStr = "";
						if (!TextUtils.isEmpty(strEncPass)) {
							pvtStr = "&pvtkey="
									+ URLEncoder.encode(strEncPass, "UTF-8");
						}

						String newUrl;
						// The two URLs are identical except for the workspace flag at the end.
						if (isfromworkspace) {
							newUrl = new String(
									strURL
											+ "?"
											+ "uid"
											+ "="
											+ username
											+ "&"
											+ "pwd="
											+ password
											+ pvtStr
											+ "&p="
											+ fullPath
											+ "&"
											+ "thumbnail_type=S"
											+ "&imageid="
											+ info.fileID + "&mobile=yes"
											+ "&workspace=yes");
						} else {
							newUrl = new String(
									strURL
											+ "?"
											+ "uid"
											+ "="
											+ username
											+ "&"
											+ "pwd="
											+ password
											+ pvtStr
											+ "&p="
											+ fullPath
											+ "&"
											+ "thumbnail_type=S"
											+ "&imageid="
											+ info.fileID + "&mobile=yes"
											+ "&workspace=no");
						}
						empty.add(newUrl);
					} catch (Exception ex) {
						System.out.println(ex);
					}
				}
				if (isPhoneFolder) {
					imageAdaptermob.setCapDate(listCapDate);
					imageAdaptermob.setURLs(empty);

				} else {
					imageAdapter.setURLs(empty);

				}
				// On a refresh the adapter is already attached, so it is told its data changed
				// before being set again.
				if (isrefresh) {
					if (isPhoneFolder) {
						imageAdaptermob.notifyDataSetChanged();
					} else {
						imageAdapter.notifyDataSetChanged();
					}
				}
				if (isPhoneFolder) {
					gv.setAdapter(imageAdaptermob);
				} else {
					gv.setAdapter(imageAdapter);

				}
				gv.invalidateViews();
			} else {
				if (isMyPhone)
					textEmpty.setText("");
				else {
					textEmpty.setText("No files");
					myProgressBar.setVisibility(View.INVISIBLE);

				}

			}
		} else {
			myProgressBar.setVisibility(View.INVISIBLE);

			// Credential and cancelled-account failures wipe stored account data through
			// Utility.deleteAlldata before telling the user.
			if (strResultData
					.equalsIgnoreCase("invalid username or password")
					|| strResultData
							.equalsIgnoreCase("INVALID PASSWORD")) {
				Utility.deleteAlldata(getApplicationContext());

				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();

			} else if (strResultData
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();

			} else {
				// Any other failure keeps a phone folder open showing "No files", but closes other
				// galleries.
				if (isPhoneFolder) {
					textEmpty.setText("No files");
				} else {
					finish();
					Toast.makeText(getApplicationContext(), "No Files to Display",
							Toast.LENGTH_SHORT).show();

				}
			}

		}
		refreshMenu();

	}

	/**
	 * Runs on GetImageTask's worker thread and rebuilds the shared gallery list and listCapDate
	 * from the local database. category picks the table: "search" and "favourite" read their own
	 * tables, Mobile Uploads reads every file row of strCommonPath, and any other category reads
	 * that folder's thumbnail rows. The workspace flag narrows each query. Returns "SUCCESS" only
	 * when the cursor had rows, otherwise "ERROR". category must be non-null here, because
	 * equalsIgnoreCase is called on it first.
	 */
	private String getThumbnailList() {
		String resultStatus = "ERROR";
		Cursor c = null;
		FileInfoDB filedb = null;
		SearchInfoDB searchDb = null;
		FavInfoDB favDb = null;
		try {

			String strEvsServerName = "";
			if (isfromworkspace) {
				settings.getString("subserveraddress", strEvsServerName);
			} else {
				settings.getString("servername", strEvsServerName);
			}
			if (category.equalsIgnoreCase("search")) {
				searchDb = new SearchInfoDB(getApplicationContext());
				searchDb.open();
				if (isfromworkspace) {
					c = searchDb.getThumbnails("yes");
				} else {
					c = searchDb.getThumbnails("no");
				}
			} else if (category.equalsIgnoreCase("favourite")) {
				favDb = new FavInfoDB(getApplicationContext());
				favDb.open();
				if (isfromworkspace) {
					c = favDb.getThumbnails("yes");
				} else {
					c = favDb.getThumbnails("no");
				}
			} else {
				filedb = new FileInfoDB(getApplicationContext());
				filedb.open();
				if (category != null
						&& category.equals(CATEGORY_MOBILE_UPLOADS)) {
					c = filedb.getAllFiles("0", strCommonPath, isfromworkspace);
				} else {
					if (isfromworkspace) {
						c = filedb.getThumbnail(strCommonPath, "yes");
					} else {
						c = filedb.getThumbnail(strCommonPath, "no");
					}
				}
			}

			String imgName, filepath;
			Vector<String> imgVector = new Vector<String>();
			// Both lists are reset before reading, so a reload replaces entries rather than
			// appending them.
			listCapDate = new ArrayList<Date>();
			ArrayListContainer.setGalleryFilesWithThumb(null);
			if (c != null && c.getCount() > 0) {
				Date newCapDate = null;
				c.moveToFirst();
				do {
					int columnIndex = c.getColumnIndex("filename");
					imgName = c.getString(columnIndex);
					int lmdIndex = c.getColumnIndex("lastmodifieddate");
					String lmdDate = c.getString(lmdIndex);
					int pathIndex = c.getColumnIndex("referencefolder");
					filepath = c.getString(pathIndex);
					int wrkspcIndex = c.getColumnIndex("isworkspace");
					c.getString(wrkspcIndex);
					// Capture dates are parsed as yyyy/MM/dd from one of two layouts: with a "Dt:"
					// prefix, characters 3 to 12 are used, otherwise the first ten. Example:
					// "Dt:2013/05/17 10:20" gives "2013/05/17". A parse failure adds null, while a
					// null or "0" date adds nothing.
					if (isPhoneFolder) {
						int captureDateIndex = c.getColumnIndex("capturedate");
						String capDate = c.getString(captureDateIndex);
						if (capDate != null && !capDate.equals("0")) {
							newCapDate = null;
							if (capDate.startsWith("Dt:")) {
								String newDate = capDate.substring(3, 13);
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy/MM/dd");

								try {
									newCapDate = format.parse(newDate);

								} catch (ParseException e) {
									e.printStackTrace();
								}

							} else {
								String newDate = capDate.substring(0, 10);
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyy/MM/dd");

								try {
									newCapDate = format.parse(newDate);

								} catch (ParseException e) {
									e.printStackTrace();
								}

							}

							listCapDate.add(newCapDate);
						}
					}

					// A trailing slash is dropped except for the root: "/Pics/" becomes "/Pics",
					// and "/" stays "/". getIndexOf relies on this form when it matches parent
					// folders.
					if (filepath.endsWith("/") && filepath.length() > 1)
						filepath = filepath.substring(0, filepath
								.lastIndexOf("/"));
					// Rows with no file name are skipped. The id is the MD5 of folder, name and
					// modified date concatenated, so a changed modification date yields a new id.
					if (imgName != null) {
						imgVector.add(imgName);
						FileInfo info = new FileInfo(imgName, filepath, MD5
								.md5((filepath + imgName + lmdDate)));
						ArrayListContainer.getGalleryFilesWithThumb()
								.add(info);
					}
				} while (c.moveToNext());
				resultStatus = "SUCCESS";
			}
		} catch (SQLException e) {
			e.printStackTrace();
			resultStatus = "ERROR";
		} finally {
			if (c != null)
				c.close();
			if (searchDb != null)
				searchDb.close();
			if (favDb != null)
				favDb.close();
			if (filedb != null)
				filedb.close();
		}
		return resultStatus;
	}

	// to get the files listed from the server
	private String getDataFromServerForFiles(String path) {
		// Runs on ListFileTask's worker thread, with credentials and private key taken from the
		// same preference keys as onCreate. If no server name is stored, getServerAddress looks it
		// up and stores it first. Returns "SUCCESS", the parser's error message, "Server not
		// responding" for an empty reply or a failed lookup, or "No internet Connection" when any
		// exception occurs.
		InputStream in = null;

		ByteArrayOutputStream bout = null;

		String strStatus = "";
        String strResponseMessage = "";
		String strUrl = "";

		SharedPreferences settings = getSharedPreferences(
				"IDriveSyncPrefFile", 0);

		String strEvsServerName = "";
		String strUserName = "";
		String strPwd = "";
		String pvtKey = "";

		if (isfromworkspace) {
			strEvsServerName = settings.getString("subserveraddress",
					strEvsServerName);
			strUserName = settings.getString("subusername", strUserName);
			strPwd = settings.getString("subpassword", strPwd);
		} else {
			strEvsServerName = settings
					.getString("servername", strEvsServerName);
			strUserName = settings.getString("username", strUserName);
			strPwd = settings.getString("password", strPwd);
		}
		pvtKey = settings.getString("encpassword", pvtKey);

		if (pvtKey != null && !pvtKey.equals("")) {
			pvtKey = Utility.getDecryptedPvtKey(getApplicationContext(), pvtKey);
		}

		if (strEvsServerName.equalsIgnoreCase("")) {
			String isStatus = getServerAddress(strUserName, strPwd);
			if (!isStatus.equalsIgnoreCase("SUCCESS"))
				return "Server not responding";

			strEvsServerName = settings.getString("servername",
					strEvsServerName);
		}
		strUrl = "https://" + strEvsServerName
				+ "/evs/browseFolder";

		// The browse call is given a folder path ending in "/", so "/Pics" is sent as "/Pics/".
		if (!path.endsWith("/"))
			path = path + "/";

		try {

			in = OpenHttpConnectionEvsListing(strUrl, strUserName, strPwd,
					pvtKey, path);
			bout = new ByteArrayOutputStream();

			byte[] buffer = new byte[8192];

			int len;
			// Read bytes to the Buffer until there is nothing more to read(-1).
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();

			strStatus = new String(data, "UTF-8");

			if (strStatus.trim().equals("")) {
				return "Server not responding";
			} else {

				// The folder's cached rows are deleted before parsing, so files that no longer
				// exist on the server drop out. A reply without the success marker leaves the
				// cache untouched, and it can still be shown offline.
				if (strStatus
						.contains("message=\"SUCCESS\"")) {
					FileInfoDB fileInfoDB = new FileInfoDB(
							getApplicationContext());
					fileInfoDB.open();
					fileInfoDB.deleteFileTable("0", strCommonPath,
							isfromworkspace);
					fileInfoDB.close();

				}
				String strResponse = "";
				XMLParser xmlParser = new XMLParser(8);
				xmlParser.parseDocument(strStatus, getApplicationContext(),
						strCommonPath, isfromworkspace);

                // Exceptions from pushing the parser's remaining operations are ignored, so the
                // listing result alone decides the return value.
                try {
                    xmlParser.pushRemainingOperations();
                } catch (Exception e) {
                }

				strResponse = xmlParser.getResponse();
				if (strResponse.equalsIgnoreCase("SUCCESS"))
					return "SUCCESS";
				else {

					strResponseMessage = xmlParser.getErrorMessage();
				}

			}

		} catch (IOException ioException) {
            strResponseMessage = "No internet Connection";
			System.out.println("Exception:" + ioException);
		} catch (Exception exception) {
            strResponseMessage = "No internet Connection";
			System.out.println("Exception:" + exception);
		} finally {
			// Close failures are ignored, including those for streams that were never opened.
			try {
				in.close();
				bout.close();
			} catch (Exception ex) {

			}
		}

        return strResponseMessage;
	}

	/**
	 * Posts uid, pwd, an optional pvtkey and p as a UTF-8 form and returns the reply body stream,
	 * which the caller must close. Protocol and I/O failures are rethrown as IOException with "No
	 * internet Connection" as the message.
	 */
	private InputStream OpenHttpConnectionEvsListing(String strURL,
			String strUserName, String pwd, String pvtKey, String strFilePath)
			throws IOException {

		HttpClient httpclient = HttpUtils.getNewHttpsClient();

		HttpPost httppost = new HttpPost(strURL);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid",
					strUserName));
			nameValuePairs.add(new BasicNameValuePair("pwd", pwd));
			if (pvtKey != null && !pvtKey.equals(""))
				nameValuePairs.add(new BasicNameValuePair("pvtkey",
						pvtKey));

			nameValuePairs
					.add(new BasicNameValuePair("p", strFilePath));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		}

		catch (ClientProtocolException clientProtocolException) {
			throw new IOException("No internet Connection");

		} catch (IOException ioException) {
			throw new IOException("No internet Connection");

		}

	}

	/**
	 * Builds each managed dialog the first time its id is shown; Activity then reuses it until
	 * removeDialog. That is why callers remove dialogs whose content depends on current state,
	 * such as the tweet text, before showing them again. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		DialogInterface.OnClickListener mClickListener;
		switch (id) {

			case PROGRESS :
				myProgressDialog = new ProgressDialog(this);
				myProgressDialog.setMessage("Loading...");
				myProgressDialog.setIndeterminate(true);
				myProgressDialog.setCancelable(true);
				myProgressDialog.setCanceledOnTouchOutside(false);
				return myProgressDialog;
			// The positive button opens the upgrade page in a browser. Cancel discards the dialog,
			// so it is rebuilt the next time it is shown.
			case DIALOG_UPGRADE :
				mClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent browserIntent = new Intent(
								"android.intent.action.VIEW", Uri
										.parse(upgradeurl));
						startActivity(browserIntent);
					}
				};
				DialogInterface.OnClickListener mCancelClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						removeDialog(DIALOG_UPGRADE);

					}
				};

				LayoutInflater inflater3 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout3 = inflater3.inflate(R.layout.custom_dialog,
						(ViewGroup) findViewById(R.id.enclayout));

				TextView tv3 = (TextView) layout3.findViewById(R.id.text);

				tv3
						.setText("Your account has exceeded the quota. Upgrade to continue with your backup operations.");
				AlertDialog.Builder dBuilder3 = new AlertDialog.Builder(this);

				dBuilder3.setView(layout3);
				dBuilder3.setPositiveButton("Upgrade", mClickListener);
				dBuilder3.setNegativeButton("Cancel", mCancelClickListener);

				myStatusDialog = dBuilder3.create();
				myStatusDialog.setCancelable(true);
				myStatusDialog.setCanceledOnTouchOutside(false);

				return myStatusDialog;
			// Acknowledging the invalid-credentials message also wipes stored account data.
			case DIALOG_STATUS :
				mClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_STATUS);
						Utility.deleteAlldata(getApplicationContext());
					}
				};

				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View statusLayout = inflater.inflate(R.layout.custom_dialog,
						(ViewGroup) findViewById(R.id.layout_root));

				TextView tv = (TextView) statusLayout.findViewById(R.id.text);
				tv
						.setText("Enter a valid email address or password to access your account");
				AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);

				dBuilder.setView(statusLayout);
				dBuilder.setPositiveButton("OK", mClickListener);

				myStatusDialog = dBuilder.create();

				return myStatusDialog;

			case DIALOG_DELETE_PROGRESS :
				myProgressDialog = new ProgressDialog(this);
				myProgressDialog.setMessage("Deletion is in progress...");
				myProgressDialog.setIndeterminate(true);
				myProgressDialog.setCancelable(true);
				myProgressDialog.setCanceledOnTouchOutside(false);
				return myProgressDialog;
			// OK hands the current selection to deleteSelected; Cancel discards the dialog.
			case DIALOG_MULTIPLE_DELETE :
				mClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteSelected();
					}
				};
				DialogInterface.OnClickListener mDeleteCancelListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_MULTIPLE_DELETE);
					}
				};

				LayoutInflater inflaterDelete = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layoutDelete = inflaterDelete.inflate(R.layout.custom_dialog,
						(ViewGroup) findViewById(R.id.enclayout));

				TextView tvDelete = (TextView) layoutDelete.findViewById(R.id.text);
				tvDelete.setText("Are you sure you want to delete this file(s)?");
				AlertDialog.Builder dBuilderDelete = new AlertDialog.Builder(this);
				dBuilderDelete.setView(layoutDelete);
				dBuilderDelete.setPositiveButton("OK", mClickListener);
				dBuilderDelete.setNegativeButton("Cancel", mDeleteCancelListener);

				myStatusDialog = dBuilderDelete.create();
				myStatusDialog.setCancelable(true);
				myStatusDialog.setCanceledOnTouchOutside(false);
				return myStatusDialog;
			case DIALOG_PROCESSING :
				myProgressDialog = new ProgressDialog(this);
				myProgressDialog.setCancelable(true);
				myProgressDialog.setCanceledOnTouchOutside(false);
				myProgressDialog.setMessage("Processing...");
				return myProgressDialog;
			// Cancelling this dialog calls onCancel, which stops the listing task and closes the
			// activity.
			case DIALOG_PROGRESS_CANCELABLE :
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("Processing...");
				// swallow the search key while this dialog is shown
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Consumes only the first press of the search key, so search cannot start
						// while the dialog is up; other keys pass through.
						return keyCode == KeyEvent.KEYCODE_SEARCH
								&& event.getRepeatCount() == 0;
					}
				});
				progressDialog.setOnCancelListener(this);
				return progressDialog;
			// Shown by ListFileTask. Backing out of it also calls onCancel and closes the gallery.
			case PROGRESS_LISTING :

				listingProgressDialog = new ProgressDialog(this);
				listingProgressDialog.setMessage("Loading...");
				listingProgressDialog.setIndeterminate(true);
				listingProgressDialog.setCancelable(true);
				listingProgressDialog.setOnCancelListener(this);

				listingProgressDialog.setCanceledOnTouchOutside(false);

				return listingProgressDialog;

			case DIALOG_FACEBOOK_POST :
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("Posting on your wall...");
				return progressDialog;

			// Item positions map to the switch cases below: 0 mail link, 1 own Facebook wall, 2
			// tweet, 3 clipboard, 4 LinkedIn.
			case DIALOG_SHARE_CONTEXT_MENU :

				final CharSequence[] items = {"Share Link", "Post on Facebook",
						"Tweet", "Copy Link", "Share with LinkedIn"};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Share");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0 :
								emailLink(null);
								break;

							case 1 :
								postOnWall(null);
								break;
							case 2 :
								twtMesg(null);
								break;

							case 3 :
								copyPublicLink(null);
								break;
							case 4:
								shareLinkedIn();
								break;

							case 5 :
								postOnFriendWall(null);
								break;
							default :
								break;
						}
					}
				});
				myStatusDialog = builder.create();
				myStatusDialog.setCancelable(true);
				myStatusDialog.setCanceledOnTouchOutside(true);

				return myStatusDialog;
			case PROGRESS_TWITTER :
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("Checking with twitter...");
				return progressDialog;
			// Built with the link from the last PublicLinkTask. tweet() removes this dialog, so
			// the next tweet rebuilds it with a fresh link.
			case DIALOG_TWEET :
				View.OnClickListener mClickListenerTweet = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tweet();
					}
				};
				View.OnClickListener mCancelClickTweet = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(DIALOG_TWEET);

					}
				};

				LayoutInflater inflaterMessage = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layoutMessage = inflaterMessage.inflate(
						R.layout.twitter_tweet_dialog,
						(ViewGroup) findViewById(R.id.enclayout));

				enckeyTweet = (EditText) layoutMessage
						.findViewById(R.id.enckeyval);

				// tweet() later turns the " \n" after the opening phrase into a single space.
				enckeyTweet.setText("check this out \n" + link);
				enckeyTweet
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								// Soft-keyboard Done actions can arrive with a null event, so that
								// case checks only the action id. A hardware Enter counts only on
								// key-down, so it fires once per press.
								if (event != null) {
									if (actionId == EditorInfo.IME_ACTION_DONE
											|| ((event.getAction() == KeyEvent.ACTION_DOWN) && (event
													.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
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
				newFolderOKButton = (Button) layoutMessage
						.findViewById(R.id.newfolder_ok);
				newFolderCancelButton = (Button) layoutMessage
						.findViewById(R.id.newfolder_cancel);
				newFolderOKButton.setOnClickListener(mClickListenerTweet);
				newFolderCancelButton.setOnClickListener(mCancelClickTweet);
				AlertDialog.Builder alertMessage = new AlertDialog.Builder(this);
				enckeyTweet.addTextChangedListener(new TwitterDialogTextWatcher(
						newFolderOKButton));
				myStatusDialog = alertMessage.create();
				myStatusDialog.setView(layoutMessage, 0, 0, 0, 0);
				myStatusDialog.setInverseBackgroundForced(true);

				return myStatusDialog;
			// OK runs store(), which reads the key through Utility.getPrivateEncKey rather than
			// from this layout's views.
			case DIALOG_STORE_ENC_MANDATORY :
				View.OnClickListener mClickListenerStore = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						store();
					}
				};
				View.OnClickListener mCancelClickStore = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeDialog(DIALOG_STORE_ENC_MANDATORY);
					}
				};
				this.layout = ((LayoutInflater) getSystemService("layout_inflater"))
						.inflate(R.layout.storeenc, null);
				newFolderOKButton = (Button) this.layout
						.findViewById(R.id.positiveButton);
				newFolderCancelButton = (Button) this.layout
						.findViewById(R.id.negativeButton);
				newFolderOKButton.setOnClickListener(mClickListenerStore);
				newFolderCancelButton.setOnClickListener(mCancelClickStore);
				builder = new AlertDialog.Builder(this);

				myStatusDialog = builder.create();
				myStatusDialog.setView(this.layout, 0, 0, 0, 0);
				myStatusDialog.setInverseBackgroundForced(true);
				return myStatusDialog;
			case DIALOG_CHECKING_QUOTA :
				myProgressDialog = new ProgressDialog(this);
				myProgressDialog.setCancelable(true);
				myProgressDialog.setCanceledOnTouchOutside(false);
				myProgressDialog.setMessage("Checking quota...");
				return myProgressDialog;
			// Shown when more items are selected than Constants.SHARE_MAX_LIMIT allows; OK only
			// dismisses it.
			case DIALOG_SHARE_MAX_LIMIT:

				DialogInterface.OnClickListener shareLimitOkayButtonListener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				};

				LayoutInflater shareLimitInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View shareLimitView = shareLimitInflater.inflate(
						R.layout.message,
						null);

				TextView shareLimitTextView = (TextView)shareLimitView.findViewById(R.id.content);

				shareLimitTextView.setText(Constants.ERROR_CANNOT_SHARE_LIMIT);


				AlertDialog.Builder shareLimitDialogBuilder = new AlertDialog.Builder(this);
				shareLimitDialogBuilder
						.setPositiveButton("OK", shareLimitOkayButtonListener);
				myStatusDialog = shareLimitDialogBuilder.create();
				myStatusDialog.setView(shareLimitView, 0, 0, 0, 0);
				myStatusDialog.setInverseBackgroundForced(true);
				return myStatusDialog;

		}
		return null;
	}

	/**
	 * Copy Link entry. shareSelected cleared every pending-share flag, so onLinkTaskCompleted
	 * falls through to copyLink and puts the link on the clipboard. Example: drive path "/Pics"
	 * and name "a.jpg" request a link for "/Pics/a.jpg".
	 */
	public void copyPublicLink(View v) {
		removeDialog(DIALOG_SHARE_CONTEXT_MENU);
		showDialog(DIALOG_PROCESSING);
		linkTask = new PublicLinkTask(
				this, this);
		if (strSelectedDrivePath.endsWith("/")) {
			linkTask.execute(strSelectedDrivePath
							+ quickActionFileName,
					quickActionFileType);
		} else {
			linkTask.execute(strSelectedDrivePath
							+ "/" + quickActionFileName,
					quickActionFileType);
		}

	}

	/**
	 * Empty or blank text leaves the dialog open. Otherwise the keyboard is hidden, the dialog
	 * removed, and TweetTask posts the text, reporting back in onTweetTaskCompleted.
	 */
	private void tweet() {
		toTweet = enckeyTweet.getEditableText().toString();
		toTweet = toTweet.replace(" \n", " ");
		if (toTweet.trim().length() > 0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(enckeyTweet.getApplicationWindowToken(),
					0);
			removeDialog(DIALOG_TWEET);
			showDialog(PROGRESS_TWEET);

			tweetTask = new TweetTask(this, this);
			tweetTask.execute(toTweet);
		}
	}

	/**
	 * Mail sharing goes through ExportActivity, whose result comes back in onActivityResult. For a
	 * single item the share list is replaced with that one path; for "multiple" it keeps the list
	 * shareSelected already built.
	 */
	public void emailLink(View v) {
		removeDialog(DIALOG_SHARE_CONTEXT_MENU);
		openMailIntent = true;
		if (quickActionFileType == null
				|| quickActionFileName.equalsIgnoreCase("multiple")) {

			Intent shareIntent = new Intent(getApplicationContext(),
					ExportActivity.class);
			shareIntent.putExtra("mail", "yes");
			shareIntent.putExtra("share", "yes");
			startActivityForResult(shareIntent, REQUEST_CODE_EXPORT);
		} else {
			String fullPath;
			if (strSelectedDrivePath.endsWith("/")) {
				fullPath = strSelectedDrivePath + quickActionFileName;

			} else {
				fullPath = strSelectedDrivePath + "/" + quickActionFileName;
			}
			ArrayListContainer.setFilesForShare(null);
			ArrayListContainer.getFilesForShare().add(
					new ShareInfo(fullPath, quickActionFileType));
			Intent shareIntent = new Intent(getApplicationContext(),
					ExportActivity.class);
			shareIntent.putExtra("mail", "yes");
			shareIntent.putExtra("share", "yes");
			startActivityForResult(shareIntent, REQUEST_CODE_EXPORT);
		}

	}

	/**
	 * Works out the path and kind to post, then asks Facebook to authorize. onComplete continues
	 * once a session is valid and fetches the public link for referenceFolderPvt and filenamePvt.
	 * Offline, only a toast is shown.
	 */
	public void postOnWall(View v) {
		removeDialog(DIALOG_SHARE_CONTEXT_MENU);
		postOnOwnWall = true;
		if (quickActionFileType != null
				&& !quickActionFileName.equalsIgnoreCase("multiple")) {

			// Type "0" means folder: with drive path "/Pics" and name "Trip", the share path is
			// "/Pics/Trip" with kind "folder". Any other type is posted as "file".
			if (quickActionFileType.equals("0")) {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath
							+ quickActionFileName;
					shareFileType = "folder";
				} else {
					shareFilePath = strSelectedDrivePath
							+ "/" + quickActionFileName;
					shareFileType = "folder";

				}
			} else {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath
							+ quickActionFileName;
					shareFileType = "file";
				} else {
					shareFilePath = strSelectedDrivePath
							+ "/" + quickActionFileName;
					shareFileType = "file";
				}
			}
		}
		if (Utility.isOnline(getApplicationContext())) {
			MyFacebook.getFacebookObj(FACEBOOK_APP_ID).authorize(
					this,
					Constants.permissions,
					this);
			referenceFolderPvt = strSelectedDrivePath;
			filenamePvt = quickActionFileName;

		} else {
			Utility.showToast(getApplicationContext(),
					"No internet Connection");
		}
	}

	/**
	 * Same as postOnWall but for posting to friends; after the link arrives, onLinkTaskCompleted
	 * opens FbFriendShareActivity. quickActionFileType must be non-null here, because equals is
	 * called on it without a check.
	 */
	public void postOnFriendWall(View v) {
		removeDialog(DIALOG_SHARE_CONTEXT_MENU);

		postOnFriends = true;

		if (quickActionFileType.equals("0")) {
			if (strSelectedDrivePath.endsWith("/")) {
				shareFilePath = strSelectedDrivePath
						+ quickActionFileName;
				shareFileType = "folder";
			} else {
				shareFilePath = strSelectedDrivePath
						+ "/" + quickActionFileName;
				shareFileType = "folder";
			}
		} else {
			if (strSelectedDrivePath.endsWith("/")) {
				shareFilePath = strSelectedDrivePath
						+ quickActionFileName;
				shareFileType = "file";
			} else {
				shareFilePath = strSelectedDrivePath
						+ "/" + quickActionFileName;
				shareFileType = "file";
			}
		}
		if (Utility.isOnline(getApplicationContext())) {
			MyFacebook.getFacebookObj(FACEBOOK_APP_ID)
                    .authorize(this, Constants.permissions, this);
			referenceFolderPvt = strSelectedDrivePath;
			filenamePvt = quickActionFileName;

		} else {
			Utility.showToast(getApplicationContext(),
					"No internet Connection");
		}
	}

	/**
	 * Remembers the target, then authenticateWithTwitter either reuses a stored token or starts
	 * the web sign-in. Both paths end in getPublicLink and then the tweet dialog.
	 */
	public void twtMesg(View v) {
		removeDialog(DIALOG_SHARE_CONTEXT_MENU);
		postOnTwitter = true;
		referenceFolderPvt = strSelectedDrivePath;
		filenamePvt = quickActionFileName;
		authenticateWithTwitter();
	}

	/**
	 * LinkedInUploader receives path, name and type as one String array under a single extra.
	 */
	private void shareLinkedIn() {
		removeDialog(DIALOG_SHARE_CONTEXT_MENU);
		Intent l_linkedInUploaderIntent = new Intent(this, LinkedInUploader.class);
		String [] l_intentData = {strSelectedDrivePath, quickActionFileName, quickActionFileType};
		l_linkedInUploaderIntent.putExtra("linked_in_uploader_tag", l_intentData);
		startActivity(l_linkedInUploaderIntent);
	}

	/**
	 * Rebuilt on every open, because onPrepareOptionsMenu clears the menu and calls this. Outside
	 * edit mode, the root gallery uses evs_gallery_menu and a folder uses new_menu_gallery, which
	 * hides the list item for Mobile Uploads and the upload item elsewhere. Edit is enabled only
	 * when the adapter has items. In edit mode restore_screen_menu is used, and share, delete and
	 * restore follow the selection. On tablets, disabled items are also hidden.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isPhoneFolder) {
			if (imageAdaptermob.getMode() == Constants.NON_EDIT_MODE) {
				if (strCommonPath.equals("")) {
					getMenuInflater().inflate(R.menu.evs_gallery_menu, menu);
					MenuItem edit = menu.findItem(R.id.edit);
					if (imageAdaptermob.getCount() > 0) {
						edit.setEnabled(true);
						edit.setVisible(true);
					} else {
						edit.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							edit.setVisible(false);
						}
					}
				} else {
					getMenuInflater().inflate(R.menu.new_menu_gallery, menu);
					MenuItem edit = menu.findItem(R.id.edit);
					MenuItem list = menu.findItem(R.id.list);
					MenuItem upload = menu.findItem(R.id.menu_upload);
					if (imageAdaptermob.getCount() > 0) {
						edit.setEnabled(true);
						edit.setVisible(true);
					} else {
						edit.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							edit.setVisible(false);
						}
					}
					if (category != null && category.equals("Mobile Uploads")) {
						list.setEnabled(false);
						list.setVisible(false);
					} else {
						upload.setEnabled(false);
						upload.setVisible(false);
					}
				}

			} else {
				getMenuInflater().inflate(R.menu.restore_screen_menu, menu);
				MenuItem share = menu.findItem(R.id.emailLink);
				MenuItem delete = menu.findItem(R.id.Delete);
				MenuItem restore = menu.findItem(R.id.Restore);
				// With nothing selected, all three actions are off.
				if (imageAdaptermob.checkBoxMap.size() < 1) {
					share.setEnabled(false);
					delete.setEnabled(false);
					restore.setEnabled(false);
					if (Utility.isTabletDevice(this)) {
						share.setVisible(false);
						delete.setVisible(false);
						restore.setVisible(false);
					}
				} else {
					// Any selected file from another machine disables Delete but leaves share and
					// restore available.
					if (filesSelectedFromOutofTheBoxMachine != 0) {
						delete.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							delete.setVisible(false);
						}
					}
				}

			}

		} else {
			if (imageAdapter.getMode() == Constants.NON_EDIT_MODE) {
				if (strCommonPath.equals("")) {
					getMenuInflater().inflate(R.menu.evs_gallery_menu, menu);
					MenuItem edit = menu.findItem(R.id.edit);
					if (imageAdapter.getCount() > 0) {
						edit.setEnabled(true);
						edit.setVisible(true);
					} else {
						edit.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							edit.setVisible(false);
						}
					}
				} else {
					getMenuInflater().inflate(R.menu.new_menu_gallery, menu);
					MenuItem edit = menu.findItem(R.id.edit);
					MenuItem list = menu.findItem(R.id.list);
					MenuItem upload = menu.findItem(R.id.menu_upload);
					if (imageAdapter.getCount() > 0) {
						edit.setEnabled(true);
						edit.setVisible(true);
					} else {
						edit.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							edit.setVisible(false);
						}
					}
					if (category != null && category.equals("Mobile Uploads")) {
						list.setEnabled(false);
						list.setVisible(false);
					} else {
						upload.setEnabled(false);
						upload.setVisible(false);
					}
				}
			} else {
				getMenuInflater().inflate(R.menu.restore_screen_menu, menu);
				MenuItem share = menu.findItem(R.id.emailLink);
				MenuItem delete = menu.findItem(R.id.Delete);
				MenuItem restore = menu.findItem(R.id.Restore);
				if (imageAdapter.checkBoxMap.size() < 1) {
					share.setEnabled(false);
					delete.setEnabled(false);
					restore.setEnabled(false);
					if (Utility.isTabletDevice(this)) {
						share.setVisible(false);
						delete.setVisible(false);
						restore.setVisible(false);
					}
				} else {
					if (filesSelectedFromOutofTheBoxMachine != 0) {
                        /*
                        files from another machine are selected, so delete is not offered
                         */
						delete.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							delete.setVisible(false);
						}
					} else if(isfromworkspace){
						SharedPreferences settings = context
								.getSharedPreferences(
										"IDriveSyncPrefFile", 0);
						if(!settings.getString("substatus", "").equalsIgnoreCase("2")){
							share.setVisible(false);
							if(settings.getString("subpermission", "").equalsIgnoreCase("0")){
								delete.setVisible(false);
							}else{
								delete.setVisible(true);
								delete.setEnabled(true);
							}

						}else{
							share.setVisible(true);
							delete.setVisible(true);
							delete.setEnabled(true);
						}
					}else{
								share.setVisible(true);
								delete.setVisible(true);

					}
				}

			}
		}
        // Installs the menu-styling inflater factory on the first call only.
        setMenuBackground();
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * The header shows the Mobile Uploads title for that category and the thumbnail title
	 * otherwise; restoreSel swaps in the edit title.
	 */
	void setHeader() {

		if (category != null && category.equals(CATEGORY_MOBILE_UPLOADS)) {
			textHeader.setText(CATEGORY_MOBILE_UPLOADS);
		} else {
			textHeader.setText(R.string.thumbnail);
		}
	}

	/**
	 * Leaves edit mode without clearing checkBoxMap. The selection is cleared when restoreSel next
	 * enters edit mode.
	 */
	public void cancelEditMode(View v) {
		if (isPhoneFolder) {
			imageAdaptermob.setMode(Constants.NON_EDIT_MODE);
			setHeader();
			imageAdaptermob.notifyDataSetChanged();
		} else {
			imageAdapter.setMode(Constants.NON_EDIT_MODE);
			setHeader();
			imageAdapter.notifyDataSetChanged();
		}
		toggleMode(Constants.NON_EDIT_MODE);

	}

	/**
	 * Asks for confirmation only when something is selected; the dialog's OK runs deleteSelected.
	 */
	public void deleteSeletedImage(View v) {
		if (isPhoneFolder) {
			if (imageAdaptermob.checkBoxMap != null
					&& imageAdaptermob.checkBoxMap.size() > 0) {
				showDialog(DIALOG_MULTIPLE_DELETE);
			}
			else
				Toast
						.makeText(getApplicationContext(),
								"Select file(s) to delete", Toast.LENGTH_SHORT)
						.show();
		} else {
			if (imageAdapter.checkBoxMap != null
					&& imageAdapter.checkBoxMap.size() > 0) {
				showDialog(DIALOG_MULTIPLE_DELETE);
			}
			else
				Toast
						.makeText(getApplicationContext(),
								"Select file(s) to delete", Toast.LENGTH_SHORT)
						.show();
		}
	}

	/**
	 * Every item falls through to super after its action. Edit enters edit mode, Upload opens the
	 * SD-card image picker targeting this folder as Mobile Uploads, and Restore opens the download
	 * folder chooser for the selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.edit :
				restoreSel();
				break;
			case R.id.menu_accinfo:
				goToAccInfoScreen();
				break;

			case R.id.menu_help :
				showHelp();
				break;
			case R.id.menu_upload :
				Intent gallery_sdcard = new Intent(getApplicationContext(),
						LoadImagesFromSDCardActivity.class);
				gallery_sdcard.putExtra("type", "image");
				gallery_sdcard.putExtra("drivepath", strCommonPath);
				gallery_sdcard.putExtra("drivename", "Mobile Uploads");

				startActivity(gallery_sdcard);

				break;
			case R.id.menu_cancel :
				cancelEditMode(null);
				break;
			case R.id.list :
				goToListView();
				break;
			case R.id.refresh :
				refreshFileList();
				break;
			case R.id.emailLink :
				shareSelected(null);
				break;
			case R.id.Delete :
				deleteSeletedImage(null);
				break;
			case R.id.Restore :
				showSDCardDialog(null);
				break;

			default :
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void goToAccInfoScreen() {
		Intent myIntent = new Intent(getApplicationContext(), Settings.class);
		startActivity(myIntent);
	}

	private void showHelp() {
		Intent help = new Intent(this, MyHelpActivity.class);
		startActivity(help);
	}

	/**
	 * Copies the full path of every selected position into the shared share list, up to
	 * Constants.SHARE_MAX_LIMIT items, then opens the share menu. Example: one entry "/Pics" plus
	 * "a.jpg" puts "/Pics/a.jpg" in the list and makes quickActionFileName "a.jpg"; several
	 * entries make the name "multiple". showShareContextMenu then sets quickActionFileType to "1"
	 * regardless.
	 */
	public void shareSelected(View v) {
		ArrayListContainer.setFilesForShare(null);

		if (isPhoneFolder) {
			if (imageAdaptermob.checkBoxMap != null
					&& imageAdaptermob.checkBoxMap.size() > 0) {
				if (imageAdaptermob.checkBoxMap.size() <= Constants.SHARE_MAX_LIMIT) {
					Iterator<Integer> it = imageAdaptermob.checkBoxMap.keySet()
							.iterator();

					while (it.hasNext()) {
						Integer index = it.next();
						if (imageAdaptermob.checkBoxMap.get(index)) {
							FileInfo fileinfo = (FileInfo) ArrayListContainer
									.getGalleryFilesWithThumb().get(index);
							String selectedImagePath = fileinfo.filepath;
							String selectedImageName = fileinfo.filename;
							String filePath;
							// Paths already ending in "/" are not given a second slash.
							if (selectedImagePath.endsWith("/"))
								filePath = (selectedImagePath + selectedImageName);
							else
								filePath = (selectedImagePath + "/" + selectedImageName);
							ArrayListContainer.getFilesForShare().add(
									new ShareInfo(filePath, "file"));

						}
                    }


					// fileType is always "file" in this loop, so a single selection always gets
					// type "1" here.
					if (imageAdaptermob.checkBoxMap.size() == 1) {
						it = imageAdaptermob.checkBoxMap.keySet().iterator();

						String fileType = null, name = null;
						while (it.hasNext()) {
							Integer index = it.next();

							FileInfo fileinfo = (FileInfo) ArrayListContainer
									.getGalleryFilesWithThumb().get(index);
							String selectedImagePath = fileinfo.filepath;

							String selectedImageName = fileinfo.filename;
							if (selectedImagePath.endsWith("/"))
								name = selectedImagePath + selectedImageName;
							else
								name = selectedImagePath + "/"
										+ selectedImageName;
							fileType = "file";
						}

						quickActionFileName = name.substring(name
								.lastIndexOf("/") + 1);
						if (fileType.equals("folder"))
							quickActionFileType = "0";
						else
							quickActionFileType = "1";

					} else {
						quickActionFileType = "0";
						quickActionFileName = shareFilePath = "multiple";

					}
					// Clearing all pending-share flags makes the next menu choice the only thing
					// that decides what happens after the link arrives.
					sendPrivateMessage = false;
					openMailIntent = false;
					postOnFriends = false;
					postOnOwnWall = false;
					postOnTwitter = false;
					showShareContextMenu();
				} else {
					showDialog(DIALOG_SHARE_MAX_LIMIT);
				}
			}
			else
				Toast.makeText(getApplicationContext(),
						"Select file(s) to share", Toast.LENGTH_SHORT).show();
		} else {
			// Same as the phone-folder branch, reading imageAdapter's selection.
			if (imageAdapter.checkBoxMap != null
					&& imageAdapter.checkBoxMap.size() > 0) {
				if (imageAdapter.checkBoxMap.size() <= Constants.SHARE_MAX_LIMIT) {
					Iterator<Integer> it = imageAdapter.checkBoxMap.keySet()
							.iterator();

					while (it.hasNext()) {
						Integer index = it.next();
						if (imageAdapter.checkBoxMap.get(index)) {
							FileInfo fileinfo = (FileInfo) ArrayListContainer
									.getGalleryFilesWithThumb().get(index);

							String selectedImagePath = fileinfo.filepath;
							String selectedImageName = fileinfo.filename;
							String filePath;
							if (selectedImagePath.endsWith("/"))
								filePath = (selectedImagePath + selectedImageName);
							else
								filePath = (selectedImagePath + "/" + selectedImageName);
							ArrayListContainer.getFilesForShare().add(
									new ShareInfo(filePath, "file"));

						}
                    }
					if (imageAdapter.checkBoxMap.size() == 1) {
						it = imageAdapter.checkBoxMap.keySet().iterator();

						String fileType = null, name = null;
						while (it.hasNext()) {
							Integer index = it.next();

							FileInfo fileinfo = (FileInfo) ArrayListContainer
									.getGalleryFilesWithThumb().get(index);
							String selectedImagePath = fileinfo.filepath;

							String selectedImageName = fileinfo.filename;
							if (selectedImagePath.endsWith("/"))
								name = selectedImagePath + selectedImageName;
							else
								name = selectedImagePath + "/"
										+ selectedImageName;
							fileType = "file";

						}
						quickActionFileName = name.substring(name
								.lastIndexOf("/") + 1);
						if (fileType.equals("folder"))
							quickActionFileType = "0";
						else
							quickActionFileType = "1";

					} else {
						quickActionFileType = "0";
						quickActionFileName = shareFilePath = "multiple";
					}
					sendPrivateMessage = false;
					openMailIntent = false;
					postOnFriends = false;
					postOnOwnWall = false;
					postOnTwitter = false;
					showShareContextMenu();
				} else {
					showDialog(DIALOG_SHARE_MAX_LIMIT);
				}
			}
			else
				Toast.makeText(getApplicationContext(),
						"Select file(s) to share", Toast.LENGTH_SHORT).show();
		}

	}

	void showStoreEncDialog() {
		showDialog(DIALOG_STORE_ENC_MANDATORY);
	}

	void showShareContextMenu() {

		quickActionFileType = "1";

		showDialog(DIALOG_SHARE_CONTEXT_MENU);

	}

	/**
	 * Takes the key through Utility.getPrivateEncKey; a blank key only shows a toast. Otherwise
	 * StoreEncKeyTask stores the key and carries isMultiple through to storeEncKeyTaskInterface.
	 */
	protected void store() {

		String toStoreEncKey = Utility.getPrivateEncKey(getApplicationContext());

		if (!TextUtils.isEmpty(toStoreEncKey)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(layout
					.getApplicationWindowToken(), 0);

			removeDialog(DIALOG_STORE_ENC_MANDATORY);
			showDialog(DIALOG_PROCESSING);
			storeEncTask = new StoreEncKeyTask(
					getApplicationContext(), storeEncKeyTaskInterface);
			storeEncTask
					.execute(toStoreEncKey, isMultiple);

		} else {
			Utility.showToast(getApplicationContext(), "Encryption Key field cannot be blank");

		}

	}

	/**
	 * On success, shows the processing dialog and reruns NewMultipleShareTask when the key prompt
	 * came from a multiple share. Other results map to toasts, and credential failures wipe stored
	 * data.
	 */
	StoreEncKeyTask.StoreEncKeyTaskInterface storeEncKeyTaskInterface = new StoreEncKeyTask.StoreEncKeyTaskInterface() {
		@Override
		public void onStoreEncKeyTaskCompleted(String isMultiple) {
			removeDialog(DIALOG_PROCESSING);
			String result = storeEncTask.getResult();
			if (result.equalsIgnoreCase("SUCCESS")) {
				showDialog(DIALOG_PROCESSING);
				if (isMultiple.equalsIgnoreCase("true")) {
					multipleShareTask = new NewMultipleShareTask(
							mInterface,
							getApplicationContext());
					multipleShareTask.execute();
				}
			} else {
				if (result.toLowerCase().indexOf("invalid username or password") != -1 || result
						.equalsIgnoreCase("INVALID PASSWORD")) {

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
				} else if (result
						.equalsIgnoreCase("ENCRYPTION VALIDATION FAILED")) {
					Utility.showToast(getApplicationContext(), "Encryption Key is invalid");

				} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
					Toast.makeText(
							getApplicationContext(),
							"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
							Toast.LENGTH_SHORT).show();
				} else {
					Utility.showToast(getApplicationContext(), result);
				}
			}
		}
	};


	/**
	 * Completes a mail share: on SUCCESS it opens the mail app named by the saved ExportActivity
	 * result's component. "Encryption Key Not Stored" marks the share as multiple and prompts for
	 * the key; a successful store then reruns this task. Any unrecognized result is reported as no
	 * connection.
	 */
	NewMultipleShareTask.MultipleShareInterface mInterface = new NewMultipleShareTask.MultipleShareInterface() {
		@Override
		public void onMultipleShareTaskCompleted() {
			removeDialog(DIALOG_PROCESSING);
			String result = multipleShareTask.getResult();

			if (result.equalsIgnoreCase("SUCCESS")) {
				EmailInterface.openMailIntentForShare(imageReturnedIntent.getComponent(), MyGallery.this);
			} else {
				if (result.toLowerCase().indexOf("invalid username or password") != -1 || result
						.equalsIgnoreCase("INVALID PASSWORD")) {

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
				} else if (result
						.equalsIgnoreCase("Encryption Key Not Stored")) {
					isMultiple = "true";
					showStoreEncDialog();
				} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
					Toast.makeText(
							getApplicationContext(),
							"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
							Toast.LENGTH_SHORT).show();
				} else {
					Utility.showToast(getApplicationContext(), "No internet Connection");
				}
			}
		}
	};

	/**
	 * The parameter shadows the field of the same name, so the export case assigns the field
	 * through this.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
			// Only a mail share that ExportActivity confirmed starts the upload.
			case REQUEST_CODE_EXPORT:
				if(resultCode == RESULT_CODE_EXPORT && openMailIntent){
					this.imageReturnedIntent = imageReturnedIntent;
					showDialog(DIALOG_PROCESSING);
					multipleShareTask = new NewMultipleShareTask(
							mInterface, getApplicationContext());
					multipleShareTask.execute();
				}
				break;
			// Reached with null data from the real web sign-in and also directly from
			// authenticateWithTwitter when a token is stored. Either way the link is fetched next.
			case TWITTER_WEBVIEW_REQUEST :
				if (resultCode == TWITTER_WEBVIEW_RESPONSE) {
					getPublicLink();
				}
				break;
			case 32665 :
				// Facebook's sign-in result, under the SDK's request code, goes back to the SDK.
				MyFacebook.getFacebookObj(FACEBOOK_APP_ID).authorizeCallback(requestCode, resultCode, imageReturnedIntent);
				break;
			default :
				break;
		}

	}

	/**
	 * Both branches simulate Back. Outside edit mode that finishes this gallery, so a phone folder
	 * is replaced by MyFilesListing for the same folder with host id "0". In edit mode, Back only
	 * leaves edit mode.
	 */
	private void goToListView() {
		if (isPhoneFolder) {
			Intent myIntent = new Intent(this, MyFilesListing.class);
			myIntent.putExtra("drivename", strFolderName);
			myIntent.putExtra("drivepath", strCommonPath);
			myIntent.putExtra("hostid", "0");
			startActivity(myIntent);

			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * Asks DeleteService to delete the selection. The ParcelList holds a seven-field array
	 * describing the first selected entry, followed by an array of all selected full paths;
	 * uploadfilecount is the ParcelList size. Example: selecting "/Pics/a.jpg" and "/Pics/b.jpg"
	 * sends ["/Pics/a.jpg","a.jpg","/Pics","","photos","0","delete"] and
	 * ["/Pics/a.jpg","/Pics/b.jpg"] with count "2". The result arrives in
	 * ResponseReceiverForGallery.
	 */
	private void deleteSelected() {
		showDialog(DIALOG_DELETE_PROGRESS);
		if (isPhoneFolder) {
			Set<Integer> keySet = imageAdaptermob.checkBoxMap.keySet();
			Iterator<Integer> it = keySet.iterator();
			ArrayList<Object> listArray = new ArrayList<Object>();
			int i = 0;
			ArrayList<String> filenames = new ArrayList<String>();

			while (it.hasNext()) {
				Integer index = it.next();
				if (imageAdaptermob.checkBoxMap.get(index)) {
					FileInfo fileinfo = (FileInfo) ArrayListContainer
							.getGalleryFilesWithThumb().get(index);
					String arr = fileinfo.filename;

					String imagepath;
					if (fileinfo.filepath.endsWith("/"))
						imagepath = fileinfo.filepath + arr;
					else
						imagepath = fileinfo.filepath + "/" + arr;
					// Only the first key visited in the map's iteration order fills the descriptor
					// array; later keys only add paths.
					if (i == 0) {
						String[] uploadArray = new String[7];
						uploadArray[0] = imagepath;
						uploadArray[1] = arr;
						uploadArray[2] = fileinfo.filepath;
						uploadArray[3] = "";
						uploadArray[4] = "photos";
						uploadArray[5] = "0";
						uploadArray[6] = "delete";

						listArray.add(uploadArray);

						filenames.add(imagepath);
					} else {
						filenames.add(imagepath);
					}
				}
				i++;

			}
			String[] arr = new String[filenames.size()];
			for (int j = 0; j < filenames.size(); j++) {
				arr[j] = filenames.get(j);
			}
			listArray.add(arr);

			Bundle b = new Bundle();
			ParcelList pList = new ParcelList();
			pList.setList(listArray);
			b.putParcelable("filelist", pList);

			Intent intentUpload = new Intent(getApplicationContext(),
					DeleteService.class);
			intentUpload.putExtras(b);
			intentUpload.putExtra("uploadfilecount", Integer
					.toString(listArray.size()));
			startService(intentUpload);
		} else {
			Set<Integer> keySet = imageAdapter.checkBoxMap.keySet();
			Iterator<Integer> it = keySet.iterator();
			ArrayList<Object> listArray = new ArrayList<Object>();
			int i = 0;
			ArrayList<String> filenames = new ArrayList<String>();

			while (it.hasNext()) {
				Integer index = it.next();
				if (imageAdapter.checkBoxMap.get(index)) {

					FileInfo fileinfo = (FileInfo) ArrayListContainer
							.getGalleryFilesWithThumb().get(index);
					String arr = fileinfo.filename;
					String imagepath;
					if (fileinfo.filepath.endsWith("/"))
						imagepath = fileinfo.filepath + arr;
					else
						imagepath = fileinfo.filepath + "/" + arr;

					if (i == 0) {
						String[] uploadArray = new String[7];
						uploadArray[0] = imagepath;
						uploadArray[1] = arr;
						uploadArray[2] = fileinfo.filepath;
						uploadArray[3] = "";
						uploadArray[4] = "photos";
						uploadArray[5] = "0";
						uploadArray[6] = "delete";

						listArray.add(uploadArray);

						filenames.add(imagepath);
					} else {
						filenames.add(imagepath);
					}
				}
				i++;

			}
			String[] arr = new String[filenames.size()];
			for (int j = 0; j < filenames.size(); j++) {
				arr[j] = filenames.get(j);
			}
			listArray.add(arr);

			Bundle b = new Bundle();
			ParcelList pList = new ParcelList();
			pList.setList(listArray);
			b.putParcelable("filelist", pList);

			Intent intentUpload = new Intent(getApplicationContext(),
					DeleteService.class);
			intentUpload.putExtras(b);
			intentUpload.putExtra("uploadfilecount", Integer
					.toString(listArray.size()));
			// The non-phone branch also tells the service whether this is a workspace.
			intentUpload.putExtra("isfromworkspace", isfromworkspace);
			startService(intentUpload);
		}
	}

	private void restoreSelected() {
		if (isPhoneFolder) {
			if (imageAdaptermob.checkBoxMap != null
					&& imageAdaptermob.checkBoxMap.size() > 0) {
				checkMedia = checkExternalMedia();
				if (checkMedia.equals("mounted")) {

					Set<Integer> keySet = imageAdaptermob.checkBoxMap.keySet();
					Iterator<Integer> it = keySet.iterator();

					while (it.hasNext()) {
						Integer index = it.next();
						if (imageAdaptermob.checkBoxMap.get(index)) {
							FileInfo fileinfo = (FileInfo) ArrayListContainer
									.getGalleryFilesWithThumb().get(index);
							String arr = fileinfo.filename;
							String imagepath;
							if (fileinfo.filepath.endsWith("/"))
								imagepath = fileinfo.filepath + arr;
							else
								imagepath = fileinfo.filepath + "/" + arr;

							String[] uploadArray = new String[7];
							uploadArray[0] = imagepath;
							uploadArray[1] = arr;
							uploadArray[2] = fileinfo.filepath;
							uploadArray[3] = "";
							uploadArray[4] = "photos";
							uploadArray[5] = "0";
							uploadArray[6] = "restore";

							ArrayList<Object> listArray = new ArrayList<Object>();
							listArray.add(uploadArray);

							Bundle b = new Bundle();
							ParcelList pList = new ParcelList();
							pList.setList(listArray);
							b.putParcelable("filelist", pList);

							Intent intentUpload = new Intent(
									getApplicationContext(),
									RestoreService.class);
							intentUpload.putExtras(b);
							intentUpload.putExtra("uploadfilecount", Integer
									.toString(listArray.size()));
							startService(intentUpload);
						}
					}

					Toast.makeText(getApplicationContext(),
							"Download in progress...", Toast.LENGTH_SHORT)
							.show();
				} else
					Toast
							.makeText(
									getApplicationContext(),
									"Unable to access your data as your device has no SD card or your phone is connected to the computer.",
									Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(getApplicationContext(),
						"Select file(s) to download", Toast.LENGTH_SHORT)
						.show();
		} else {
			if (imageAdapter.checkBoxMap != null
					&& imageAdapter.checkBoxMap.size() > 0) {
				checkMedia = checkExternalMedia();
				if (checkMedia.equals("mounted")) {

					Set<Integer> keySet = imageAdapter.checkBoxMap.keySet();
					Iterator<Integer> it = keySet.iterator();

					while (it.hasNext()) {
						Integer index = it.next();
						if (imageAdapter.checkBoxMap.get(index)) {

							FileInfo fileinfo = (FileInfo) ArrayListContainer
									.getGalleryFilesWithThumb().get(index);
							String arr = fileinfo.filename;
							String imagepath;
							if (fileinfo.filepath.endsWith("/"))
								imagepath = fileinfo.filepath + arr;
							else
								imagepath = fileinfo.filepath + "/" + arr;

							String[] uploadArray = new String[7];
							uploadArray[0] = imagepath;
							uploadArray[1] = arr;
							uploadArray[2] = fileinfo.filepath;
							uploadArray[3] = "";
							uploadArray[4] = "photos";
							uploadArray[5] = "0";
							uploadArray[6] = "restore";

							ArrayList<Object> listArray = new ArrayList<Object>();
							listArray.add(uploadArray);

							Bundle b = new Bundle();
							ParcelList pList = new ParcelList();
							pList.setList(listArray);
							b.putParcelable("filelist", pList);

							Intent intentUpload = new Intent(
									getApplicationContext(),
									RestoreService.class);
							intentUpload.putExtras(b);
							intentUpload.putExtra("uploadfilecount", Integer
									.toString(listArray.size()));
							startService(intentUpload);
						}
					}

					Toast.makeText(getApplicationContext(),
							"Download in progress...", Toast.LENGTH_SHORT)
							.show();
				} else
					Toast
							.makeText(
									getApplicationContext(),
									"Unable to access your data as your device has no SD card or your phone is connected to the computer.",
									Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(getApplicationContext(),
						"Select file(s) to download", Toast.LENGTH_SHORT)
						.show();
		}

	}

	/**
	 * Passes the selection to BrowseSDcardActivity, which picks where to download it; external
	 * storage must be in the "mounted" state. Each file becomes a six-field list: name, folder,
	 * version, "new", full path, and "yes" or "no" for workspace. The version comes from Utility
	 * file details and is "" when none is found.
	 */
	public void showSDCardDialog(View v) {
		if (isPhoneFolder) {

			if (imageAdaptermob.checkBoxMap != null
					&& imageAdaptermob.checkBoxMap.size() > 0) {
				checkMedia = checkExternalMedia();
				if (checkMedia.equals("mounted")) {
					ArrayList<ArrayList<String>> listFilePath = new ArrayList<ArrayList<String>>();
					Intent sdcardIntent = new Intent(this,
							BrowseSDcardActivity.class);
					Set<Integer> keySet = imageAdaptermob.checkBoxMap.keySet();
					Iterator<Integer> it = keySet.iterator();
					int i = 0;

					while (it.hasNext()) {
						ArrayList<String> listData = new ArrayList<String>();
						Integer index = it.next();

						FileInfo fileinfo = (FileInfo) ArrayListContainer
								.getGalleryFilesWithThumb().get(index);
						String selectedImagePath = fileinfo.filepath;
						String selectedImageName = fileinfo.filename;
						String selectedImageVersion = "";
						String selectedImageStatus = "new";
						String selectedImagesrcPath;
						HashMap<String, String> fileDetails;
						if (category
								.equalsIgnoreCase("search")) {
							fileDetails = Utility.getFileDetails(
									selectedImageName, selectedImagePath, this);
						} else {
							fileDetails = Utility.getFileDetailsFromSearch(
									selectedImageName, selectedImagePath, this);
						}
						if (fileDetails != null) {
							selectedImageVersion = fileDetails.get("version");
						}
						if (selectedImageVersion == null)
							selectedImageVersion = "";
						if (selectedImagePath.endsWith("/")) {
							selectedImagesrcPath = (selectedImagePath + selectedImageName);
						} else {
							selectedImagesrcPath = (selectedImagePath + "/" + selectedImageName);
						}
						listData.add(0, selectedImageName);
						listData.add(1, selectedImagePath);
						listData.add(2, selectedImageVersion);
						listData.add(3, selectedImageStatus);
						listData.add(4, selectedImagesrcPath);
						if (isfromworkspace) {
							listData.add(5, "yes");
						} else {
							listData.add(5, "no");
						}
						listFilePath.add(listData);

						i++;

					}
					ParcelList listParcel = new ParcelList();
					listParcel.setList(listFilePath);
					sdcardIntent.putExtra("filelist", listParcel);
					startActivity(sdcardIntent);
				} else
					Toast
							.makeText(
									getApplicationContext(),
									"Unable to access your data as your device has no SD card or your phone is connected to the computer.",
									Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(getApplicationContext(),
						"Select file(s) to download", Toast.LENGTH_SHORT)
						.show();
		} else {
			if (imageAdapter.checkBoxMap != null
					&& imageAdapter.checkBoxMap.size() > 0) {

				checkMedia = checkExternalMedia();
				if (checkMedia.equals("mounted")) {
					ArrayList<ArrayList<String>> listFilePath = new ArrayList<ArrayList<String>>();
					Intent sdcardIntent = new Intent(this,
							BrowseSDcardActivity.class);
					Set<Integer> keySet = imageAdapter.checkBoxMap.keySet();
					Iterator<Integer> it = keySet.iterator();
					int i = 0;
					while (it.hasNext()) {
						ArrayList<String> listData = new ArrayList<String>();
						String selectedImagePath, selectedImageName, selectedImageVersion, selectedImageStatus, selectedImagesrcPath;
						Integer index = it.next();

						FileInfo fileinfo = (FileInfo) ArrayListContainer
								.getGalleryFilesWithThumb().get(index);
						selectedImagePath = fileinfo.filepath;
						selectedImageName = fileinfo.filename;
						selectedImageVersion = "";
						selectedImageStatus = "new";
						HashMap<String, String> fileDetails;
						if (category
								.equalsIgnoreCase("search")) {
							fileDetails = Utility.getFileDetails(
									selectedImageName, selectedImagePath, this);
						} else {
							fileDetails = Utility.getFileDetailsFromSearch(
									selectedImageName, selectedImagePath, this);
						}
						if (fileDetails != null) {
							selectedImageVersion = fileDetails.get("version");
						}
						if (selectedImageVersion == null)
							selectedImageVersion = "";

						if (selectedImagePath.endsWith("/")) {
							selectedImagesrcPath = selectedImagePath
									+ selectedImageName;
						} else {
							selectedImagesrcPath = selectedImagePath + "/"
									+ selectedImageName;
						}
						listData.add(0, selectedImageName);
						listData.add(1, selectedImagePath);
						listData.add(2, selectedImageVersion);
						listData.add(3, selectedImageStatus);
						listData.add(4, selectedImagesrcPath);
						if (isfromworkspace) {
							listData.add(5, "yes");
						} else {
							listData.add(5, "no");
						}
						listFilePath.add(listData);
						i++;

					}
					ParcelList listParcel = new ParcelList();
					listParcel.setList(listFilePath);
					sdcardIntent.putExtra("filelist", listParcel);
					startActivity(sdcardIntent);

				} else
					Toast
							.makeText(
									getApplicationContext(),
									"Unable to access your data as your device has no SD card or your phone is connected to the computer.",
									Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(getApplicationContext(),
						"Select file(s) to download", Toast.LENGTH_SHORT)
						.show();
		}

	}

	/**
	 * Clearing and rebuilding here keeps the menu in step with mode and selection each time it is
	 * shown or invalidated.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		return onCreateOptionsMenu(menu);
	}

	/**
	 * Phone-sized devices only. Enables the edit bar's delete, move and share buttons when
	 * something is selected, applying the same workspace rules as the options menu but through
	 * visibility. The holder is cached on specialBar's tag, so the views are looked up once.
	 */
	void refreshSpecialMenu(){
			if(!Utility.isTabletDevice(this)) {
				if (editBar != null) {
					if (editModeHolder == null) {
						editModeHolder = new ViewHolder();
						editModeHolder.delete = (LinearLayout) editBar
								.findViewById(R.id.id_delete);

						editModeHolder.move = (LinearLayout) editBar
								.findViewById(R.id.id_move);

						editModeHolder.share = (LinearLayout) editBar
								.findViewById(R.id.id_share);
							specialBar.setTag(editModeHolder);
					} else {
						editModeHolder = (ViewHolder) specialBar.getTag();
					}

					if (isPhoneFolder) {
						if(imageAdaptermob.checkBoxMap.size() < 1){
							editModeHolder.delete.setEnabled(false);
							editModeHolder.move.setEnabled(false);
							editModeHolder.share.setEnabled(false);
						}else{
							editModeHolder.delete.setEnabled(true);
							editModeHolder.move.setEnabled(true);
							editModeHolder.share.setEnabled(true);
						}
					}else{
						if(imageAdapter.checkBoxMap.size() < 1){
							editModeHolder.delete.setEnabled(false);
							editModeHolder.move.setEnabled(false);
							editModeHolder.share.setEnabled(false);
						}else{
                            /*
                            check for workspace
                             */
                            if(isfromworkspace){
								SharedPreferences settings = context
										.getSharedPreferences(
												"IDriveSyncPrefFile", 0);
								// A substatus other than "2" hides share, and in that case a
								// subpermission of "0" also hides delete.
								if(!settings.getString("substatus", "").equalsIgnoreCase("2")){
									editModeHolder.share.setEnabled(false);
									editModeHolder.share.setVisibility(View.GONE);
									if(settings.getString("subpermission", "").equalsIgnoreCase("0")){
										editModeHolder.delete.setVisibility(View.GONE);
									}else{
										editModeHolder.delete.setVisibility(View.VISIBLE);
										editModeHolder.delete.setEnabled(true);
									}

								}else{
									editModeHolder.delete.setVisibility(View.VISIBLE);
									editModeHolder.delete.setEnabled(true);
									editModeHolder.share.setEnabled(true);
									editModeHolder.share.setVisibility(View.VISIBLE);
								}
							}else{
								editModeHolder.delete.setVisibility(View.VISIBLE);
								editModeHolder.delete.setEnabled(true);
								editModeHolder.share.setEnabled(true);
								editModeHolder.share.setVisibility(View.VISIBLE);
							}
							editModeHolder.move.setEnabled(true);
						}
					}
				}
			}

	}

	/**
	 * On phones, shows the edit bar in edit mode and hides it otherwise. The options menu is
	 * refreshed in both cases.
	 */
	private void toggleMode(int mode) {
		if(mode == Constants.NON_EDIT_MODE){
				if (editBar != null && !Utility.isTabletDevice(this)) {
					editBar.setVisibility(View.GONE);
				}
		}else {
			if (editBar != null && !Utility.isTabletDevice(this)) {
				editBar.setVisibility(View.VISIBLE);
				refreshSpecialMenu();
			}
		}
		refreshMenu();

	}

	/**
	 * Below API 11 nothing is invalidated; onPrepareOptionsMenu still rebuilds the menu the next
	 * time it opens.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void refreshMenu() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
	}


	/**
	 * Enters edit mode with an empty selection and a zero out-of-box counter, and shows the edit
	 * header and edit bar.
	 */
	private void restoreSel() {
		if (isPhoneFolder) {
			filesSelectedFromOutofTheBoxMachine=0;
			imageAdaptermob.setMode(Constants.EDIT_MODE);
			textHeader.setText(R.string.gallery_edit);
			imageAdaptermob.checkBoxMap.clear();

			imageAdaptermob.notifyDataSetChanged();
		} else {
			filesSelectedFromOutofTheBoxMachine=0;
			imageAdapter.setMode(Constants.EDIT_MODE);
			textHeader.setText(R.string.gallery_edit);
			imageAdapter.checkBoxMap.clear();

			imageAdapter.notifyDataSetChanged();

		}
		toggleMode(Constants.EDIT_MODE);
	}

	private void goToPhotoGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				SELECT_PHOTO);
	}

	/**
	 * Each of these three helpers queries the media provider for one column of the given uri and
	 * returns that column from the first row. The uri must match a row, since the cursor is read
	 * without checking its count.
	 */
	public String getPath(Uri uri) {
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public String getMimeType(Uri uri) {
		String[] projection = {MediaStore.MediaColumns.MIME_TYPE};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public String getSize(Uri uri) {
		String[] projection = {MediaStore.MediaColumns.SIZE};
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE);
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}

	/**
	 * Back outside edit mode cancels and detaches both load tasks, clears the shared gallery list,
	 * releases the application lock and finishes. Inside edit mode it only returns to normal mode.
	 * Back is always consumed and other keys go to super. goToListView calls this with a null
	 * event, which the Back branch never reads.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK :
			if (isPhoneFolder) {
				if (imageAdaptermob.getMode() == Constants.NON_EDIT_MODE) {

                    if (fileTask != null) {
                        fileTask.cancel(true);
                        fileTask.setActivity(null);
                    }
					if (getImageTask != null) {
						getImageTask.cancel(true);
                        getImageTask.setActivity(null);
					}
					ArrayListContainer.setGalleryFilesWithThumb(null);
					IDriveSyncApplication.checkLock(false);
					finish();
				} else {
					imageAdaptermob.setMode(Constants.NON_EDIT_MODE);
					setHeader();
					toggleMode(Constants.NON_EDIT_MODE);
					imageAdaptermob.notifyDataSetChanged();
					refreshMenu();
				}
			} else {
				if (imageAdapter.getMode() == Constants.NON_EDIT_MODE) {
                    if (fileTask != null) {
                        fileTask.cancel(true);
                        fileTask.setActivity(null);
                    }
					if (getImageTask != null) {
						getImageTask.cancel(true);
                        getImageTask.setActivity(null);
					}
					ArrayListContainer.setGalleryFilesWithThumb(null);
					IDriveSyncApplication.checkLock(false);
					finish();
				} else {
					imageAdapter.setMode(Constants.NON_EDIT_MODE);
					setHeader();
					toggleMode(Constants.NON_EDIT_MODE);
					imageAdapter.notifyDataSetChanged();
					refreshMenu();
				}
			}
			result = true;
			break;

		default :
			result = super.onKeyDown(keyCode, event);
			break;

		}
		return result;
	}

	/**
	 * Returns Environment's state string; callers proceed only on "mounted".
	 */
	private String checkExternalMedia() {
		String state = Environment.getExternalStorageState();
		return state;
	}

	/**
	 * cameraReceiver is registered only for Mobile Uploads, so it is unregistered under the same
	 * category test.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (category != null && category.equals(CATEGORY_MOBILE_UPLOADS)) {
			unregisterReceiver(cameraReceiver);

		}

	}

	/**
	 * Used when the listing fails offline, to decide whether cached rows exist for this folder.
	 */
	boolean whetherFileEntryExistsInLocal() {
		FileInfoDB fileDb = new FileInfoDB(getApplicationContext());
		fileDb.open();
		Cursor fileCursor = fileDb.getAllFiles("0", strCommonPath,
				isfromworkspace);
		int count = fileCursor.getCount();
		fileCursor.close();
		fileDb.close();
		if (count > 0)
			return true;
		else
			return false;

	}

	void launchGetImageTask() {
		getImageTask = new GetImageTask(this);
		getImageTask.execute();
	}

	/**
	 * On SUCCESS, GetImageTask loads the freshly stored listing. Otherwise loading ends,
	 * credential failures wipe data, and any other non-empty message is toasted. When offline but
	 * the folder has cached rows, those rows are shown anyway; with none cached, the empty view
	 * says there is no connection.
	 */
	void onListTaskCompleted() {
		removeDialog(PROGRESS_LISTING);
		myProgressBar.setVisibility(View.INVISIBLE);
		String strResultData = fileTask.getResult();
		if (strResultData.equalsIgnoreCase("SUCCESS")) {

			launchGetImageTask();
		} else {
			isLoading = false;
			textEmpty.setText("");
			myProgressBar.setVisibility(View.INVISIBLE);
			if (strResultData
					.equalsIgnoreCase("invalid username or password")
					|| strResultData
							.equalsIgnoreCase("INVALID PASSWORD")) {
				Utility.deleteAlldata(getApplicationContext());

				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();

			} else if (strResultData
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();

			} else {
				if (!strResultData.trim().equalsIgnoreCase("")) {
					Toast.makeText(getApplicationContext(), strResultData,
							Toast.LENGTH_SHORT).show();
				}

			}

			if (strResultData.equalsIgnoreCase("No internet Connection")) {
				if (whetherFileEntryExistsInLocal()) {
					launchGetImageTask();
					Utility.showToast(getApplicationContext(),
							"No internet Connection");
				} else
					textEmpty.setText("No internet Connection");
			}

		}
	}

	/**
	 * Works only online. Both kinds of gallery refresh through ListFileTask, which chains to
	 * GetImageTask, and isrefresh makes onTaskCompleted notify the attached adapter.
	 */
	private void refreshFileList() {

		if (Utility.isOnline(getApplicationContext())) {
			if (isPhoneFolder) {
				isrefresh = true;
				fileTask = new ListFileTask(this);
				fileTask.execute();
				imageAdaptermob.notifyDataSetChanged();

			} else {
				isrefresh = true;
				fileTask = new ListFileTask(this);
				fileTask.execute();
				imageAdapter.notifyDataSetChanged();
			}
		} else {
			Utility.showToast(getApplicationContext(),
					"No internet Connection");
		}

	}

	/**
	 * Finds a file's gallery index by name and parent folder, or returns -1. The parent is
	 * everything before the last "/" plus name: "/Pics/a.jpg" gives "/Pics". "/a.jpg" gives "",
	 * which becomes "/" to match the root form stored by getThumbnailList.
	 */
	int getIndexOf(String filename, String filePath) {
		int index = -1;
		String s = filePath.substring(0, filePath.lastIndexOf("/" + filename));

		if (s.equalsIgnoreCase(""))
			s = "/";

		for (int i = 0; i < ArrayListContainer.getGalleryFilesWithThumb()
				.size(); i++) {
			FileInfo fileInfo = (FileInfo) ArrayListContainer.getGalleryFilesWithThumb()
					.get(i);
			if (fileInfo.filename.equals(filename) && fileInfo.filepath.equals(s)) {
				index = i;
				break;
			}
		}
		return index;
	}

	void selectAll() {
		imageAdapter.checkBoxMap.clear();
		for (int i = 0; i < imageAdapter.getCount(); i++) {

			imageAdapter.checkBoxMap.put(i, true);

		}
		imageAdapter.notifyDataSetChanged();
	}

	void deselectAll() {
		imageAdapter.checkBoxMap.clear();
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * ViewPagerActivity gets the position, a fixed "gallery" category and the workspace flag.
	 * External storage must be mounted.
	 */
	private void goToFullView(int position) {
		if (Utility.checkExternalMedia().equals("mounted")) {
			Intent fullViewIntent = new Intent(this, ViewPagerActivity.class);
			fullViewIntent.putExtra("imgposition", position);
			fullViewIntent.putExtra("category", "gallery");
			fullViewIntent.putExtra("isfromworkspace", isfromworkspace);
			startActivity(fullViewIntent);
		} else {
			Utility
					.showToast(
							getApplicationContext(),
							"Unable to access your data as your device has no SD card or your phone is connected to the computer.");
		}
	}

	/**
	 * Loads thumbnails from the local database off the UI thread and reports to onTaskCompleted on
	 * it. setActivity(null) clears the activity reference so a finished gallery is not touched.
	 * completed remembers that onPostExecute ran, so re-attaching an activity afterwards delivers
	 * the result then.
	 */
	private class GetImageTask extends AsyncTask<Uri, Void, Void> {
		private MyGallery activity;
		private String strResult = "";
        private boolean completed;

		private GetImageTask(MyGallery activity) {
			this.activity = activity;
		}

		public String getResult() {
			return strResult;
		}


		protected void onPreExecute() {

			activity.myProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Uri... urls) {
			// Calls the enclosing activity's getThumbnailList through the inner class's outer
			// reference rather than through activity, so the work runs even when the task is
			// detached.
			strResult = getThumbnailList();
			return null;
		}

		protected void onPostExecute(Void result) {
            completed=true;
			notifyActivityTaskCompleted();
		}

		private void setActivity(MyGallery activity) {
			this.activity = activity;
            if(completed){
                notifyActivityTaskCompleted();
            }
		}

        private void notifyActivityTaskCompleted() {
            if (activity != null) {
                activity.onTaskCompleted();
            }
        }
	}

	/**
	 * Fetches the server listing for strCommonPath and hands the result to onListTaskCompleted.
	 * Unlike GetImageTask, detaching with setActivity(null) drops the result instead of replaying
	 * it later.
	 */
	private class ListFileTask extends AsyncTask<Uri, Void, Void> {

		private MyGallery activity;
		private String strResult = "";

		ListFileTask(MyGallery activity) {
			this.activity = activity;
		}

		public String getResult() {
			return strResult;
		}

		public void setActivity(MyGallery activity) {
			this.activity = activity;
		}

		/**
		 * The listing dialog appears on every run. "Loading..." replaces the empty text only when
		 * the grid has nothing yet, so a refresh keeps the current thumbnails visible.
		 */
		protected void onPreExecute() {
			activity.showDialog(PROGRESS_LISTING);
			activity.myProgressBar.setVisibility(View.VISIBLE);
			if (isPhoneFolder) {
				if (imageAdaptermob.isEmpty())
					activity.textEmpty.setText("Loading...");
			} else {
				if (imageAdapter.isEmpty())
					activity.textEmpty.setText("Loading...");
			}
		}

		@Override
		protected Void doInBackground(Uri... urls) {
			strResult = getDataFromServerForFiles(strCommonPath);
			return null;
		}

		protected void onPostExecute(Void result) {
			notifyActivityTaskCompleted();
		}

		private void notifyActivityTaskCompleted() {
			if (activity != null) {
				activity.onListTaskCompleted();
			}
		}
	}

	/**
	 * Reacts to camera-upload progress broadcasts, ignoring them while a load is in progress, and
	 * always updates the bottom bar afterwards. For the file named in the extras it appends a
	 * gallery entry with the MD5 of folder, name and lmd as its id, the same id scheme
	 * getThumbnailList uses. It then refreshes the adapter and scrolls to the last cell.
	 */
	class CameraUploadProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && !isLoading) {
				if (isPhoneFolder) {

					String referenceFolder = strCommonPath;
					String fileName = bundle.getString("fileName");
					String lmd = bundle.getString("lmd");
					String imageID = MD5.md5((referenceFolder + fileName + lmd));
					String password = strPassword;
					try {
						String fullPath = referenceFolder + "/" + fileName;
						fullPath = URLEncoder.encode(fullPath, "UTF-8");
						password = URLEncoder.encode(strPassword, "UTF-8");

					} catch (Exception e) {

					}

					// The phone-folder branch rebuilds capture dates and URLs through Utility,
					// then reloads from the database with GetImageTask.
					listCapDate = Utility.getCaptureDateList(
							getApplicationContext(), strCommonPath,
							isfromworkspace);
					FileInfo fileInfo = new FileInfo(fileName, referenceFolder,
							imageID);
					ArrayListContainer.getGalleryFilesWithThumb().add(fileInfo);
					ArrayList<String> urLs = Utility.getLatestURLS(password,
							strEncPass, strURL, strUsername);

					textEmpty.setText("");
					imageAdaptermob.setURLs(urLs);
					imageAdaptermob.setCapDate(listCapDate);

					launchGetImageTask();
					imageAdaptermob.notifyDataSetChanged();
					gv.setAdapter(imageAdaptermob);
					gv.invalidateViews();
					if (Build.VERSION.SDK_INT > 8) {
						gv.smoothScrollToPosition(imageAdaptermob.getCount()-1);
					}
				} else {

					String referenceFolder = strCommonPath;
					String fileName = bundle.getString("fileName");
					String lmd = bundle.getString("lmd");
					String imageID = MD5.md5((referenceFolder + fileName + lmd));
					String fullPath = null;
					String password = strPassword;
					String username = strUsername;
					try {
						username = URLEncoder.encode(strUsername, "UTF-8");
						fullPath = referenceFolder + "/" + fileName;
						fullPath = URLEncoder.encode(fullPath, "UTF-8");
						password = URLEncoder.encode(strPassword, "UTF-8");

					} catch (Exception e) {

					}
					// With a key set the parameter is "pvtkey=" plus the encoded key and a
					// trailing "&"; otherwise an empty "pvtkey=" is sent.
					String pvtStr = "";
					if (!TextUtils.isEmpty(strEncPass))
						try {
							pvtStr = "pvtkey="
									+ URLEncoder.encode(strEncPass, "UTF-8")
									+ "&";
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					else
						pvtStr = "pvtkey=";

					String newUrl = new String(strURL + "?"
							+ "uid=" + username
							+ "&" + "pwd=" + password + "&"
							+ pvtStr + "&" + "p=" + fullPath
							+ "&" + "thumbnail_type=S"
							+ "&imageid=" + imageID + "&mobile=yes");

					ArrayList<String> urLs;
					if (isPhoneFolder)
						urLs = imageAdaptermob.getURLs();
					else
						urLs = imageAdapter.getURLs();
					// The new URL goes to the end of the adapter's list and the new entry to the
					// end of the gallery list, keeping both aligned.
					urLs.add(newUrl);
					FileInfo fileInfo = new FileInfo(fileName, referenceFolder,
							imageID);
					ArrayListContainer.getGalleryFilesWithThumb().add(fileInfo);
					if (isPhoneFolder) {
						urLs = imageAdaptermob.getURLs();
						textEmpty.setText("");
						imageAdaptermob.setURLs(urLs);
						imageAdaptermob.notifyDataSetChanged();

					} else {
						urLs = imageAdapter.getURLs();
						textEmpty.setText("");
						imageAdapter.setURLs(urLs);
						imageAdapter.notifyDataSetChanged();

					}
					gv.invalidateViews();
					if (Build.VERSION.SDK_INT > 8) {
						gv.smoothScrollToPosition(imageAdapter.getCount()-1);
					}
				}
			}
			updateProgressOfBottomBar();
		}
	}

	/**
	 * Handles DeleteService results broadcast under ACTION_RESP. A successful result for this
	 * folder removes each deleted file from the grid; in the root gallery, a result for any folder
	 * does. Results whose uploadfilesize is "upload" are skipped. Afterwards the grid stays in
	 * edit mode with an empty selection, or returns to normal mode when shouldEditMode is false.
	 * The activity finishes if nothing is left.
	 */
	public class ResponseReceiverForGallery extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.idrivesync.intent.action.DELETE_PROCESSED";

		@Override
		public void onReceive(Context context, Intent paramIntent) {
			ArrayList<String> urLs = null;
			String result = paramIntent.getStringExtra("uploadresult");
			String strPath = paramIntent.getStringExtra("uploadfilepath");
			paramIntent.getStringExtra("uploadfilename");
			String strsize = paramIntent.getStringExtra("uploadfilesize");
			ArrayList<String> stringArrayListExtra = paramIntent.getStringArrayListExtra("filenames");

			if (result.equalsIgnoreCase("SUCCESS")) {
				if ((strCommonPath.equalsIgnoreCase(strPath) || strCommonPath.equalsIgnoreCase("")) && !strsize.equalsIgnoreCase("upload")) {

					for (String str : stringArrayListExtra) {

						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						String filename = str
								.substring(str.lastIndexOf("/") + 1);
						// Each removal shifts later positions, so every path is looked up again by
						// getIndexOf. The URL and gallery entries are removed at the same index to
						// stay aligned.
						int filePos = getIndexOf(filename, str);
						if (filePos != -1) {
							if (isPhoneFolder) {
								urLs = imageAdaptermob.getURLs();
								urLs.remove(filePos);
							} else {
								urLs = imageAdapter.getURLs();
								urLs.remove(filePos);
							}
							ArrayListContainer.getGalleryFilesWithThumb().remove(filePos);

						} else {
							// When a path is not found, the URL list is rebuilt from the remaining
							// gallery entries in order instead.
							if (ArrayListContainer.getGalleryFilesWithThumb() != null && ArrayListContainer.getGalleryFilesWithThumb().size() > 0) {
								ArrayList<String> empty = new ArrayList<String>();
								for (int j = 0; j < ArrayListContainer
										.getGalleryFilesWithThumb().size(); j++) {
									FileInfo info = (FileInfo) ArrayListContainer
											.getGalleryFilesWithThumb().get(j);
									try {
										String fullPath;

										if (info.filepath.endsWith("/")) {
											fullPath = URLEncoder.encode(
													info.filepath
															+ info.filename,
													"UTF-8");
										} else {
											fullPath = URLEncoder
													.encode(
															info.filepath
																	+ "/"
																	+ info.filename,
															"UTF-8");
										}

										String password = URLEncoder
												.encode(strPassword);
										String pvtStr = "";
										if (!TextUtils.isEmpty(strEncPass))
											pvtStr = "&pvtkey="
													+ URLEncoder.encode(
															strEncPass,
															"UTF-8");

										String newUrl = new String(strURL
												+ "?" + "uid="
												+ URLEncoder.encode(strUsername, "UTF-8") + pvtStr
												+ "&pwd="
												+ password + "&"
												+ "p="
												+ fullPath + "&"
												+ "thumbnail_type=S"
												+ "&imageid=" + info.fileID
												+ "&mobile=yes");
										empty.add(newUrl);
									} catch (Exception ex) {
										System.out.println(ex);
									}
								}
								urLs = empty;
							}
						}

					}
					if (isPhoneFolder) {

						imageAdaptermob.notifyDataSetChanged();
						imageAdaptermob.setMode(Constants.EDIT_MODE);
						imageAdaptermob.setURLs(urLs);
						imageAdaptermob.setCapDate(listCapDate);
						imageAdaptermob.checkBoxMap.clear();
						gv.setAdapter(imageAdaptermob);
						gv.invalidateViews();
						if(imageAdaptermob.getCount()==0)
						{
							finish();
						}
					} else {

						imageAdapter.notifyDataSetChanged();
						imageAdapter.setMode(Constants.EDIT_MODE);
						imageAdapter.setURLs(urLs);
						imageAdapter.checkBoxMap.clear();
						gv.setAdapter(imageAdapter);
						gv.invalidateViews();
						if(imageAdapter.getCount()==0)
						{
							finish();
						}
					}

					if (!shouldEditMode) {
						if (isPhoneFolder) {
							setHeader();
							imageAdaptermob.setMode(Constants.NON_EDIT_MODE);
							gv.setAdapter(imageAdaptermob);
							gv.invalidateViews();
							shouldEditMode = true;
						} else {
							setHeader();
							imageAdapter.setMode(Constants.NON_EDIT_MODE);
							gv.setAdapter(imageAdapter);
							gv.invalidateViews();
							shouldEditMode = true;

						}

					}
					removeDialog(DIALOG_DELETE_PROGRESS);
					Toast.makeText(getApplicationContext(),
							"File(s) deleted successfully", Toast.LENGTH_SHORT)
							.show();

				}

			} else {
				// On failure only the progress dialog is removed; the grid and selection are left
				// as they are.
				removeDialog(DIALOG_DELETE_PROGRESS);

			}
			refreshMenu();
		}

	}
	/**
	 * Edit-bar buttons cached by refreshSpecialMenu.
	 */
	private static class ViewHolder{

		LinearLayout delete;
		LinearLayout move;
		LinearLayout share;
	}

	/**
	 * Restyles legacy options-menu items. The factory intercepts IconMenuItemView, creates it
	 * itself, and posts the styling so it runs after the view is set up. Returning null for any
	 * other name lets the inflater create those views normally.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setMenuBackground() {
		if (!flag) {
			flag = true;
			getLayoutInflater().setFactory(new LayoutInflater.Factory() {

				@Override
				public View onCreateView(String name, Context context,
						AttributeSet attrs) {

					View view = null;
					if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {

						try { // Ask our inflater to create the view
							LayoutInflater f = getLayoutInflater();

							// A one-element array lets the anonymous Runnable and chaneDeafultMenu
							// share the created view, despite Java's rule that inner classes
							// capture only final locals.
							final View[] view2 = new View[1];
							try {
								view2[0] = f.createView(name, null, attrs);
							} catch (InflateException e) {
								// If direct creation fails, chaneDeafultMenu retries it inside a
								// LayoutInflater.inflate call.
								chaneDeafultMenu(name, attrs, f, view2);

							}

							// style the menu item once it has been attached
							new Handler().post(new Runnable() {
								public void run() {
									// sets the background color
									view2[0].setBackgroundResource(R.drawable.menubackground);

									// sets the text color
									((TextView) view2[0]).setTextColor(Color.WHITE);
									((TextView) view2[0]).setTypeface(Typeface.SANS_SERIF);
								}
							});
							view = view2[0];
						} catch (InflateException e) {
						} catch (ClassNotFoundException e) {
						}
					}
					return view;

				}
			});

		}
	}

	/**
	 * Asks the lookup service which server holds the account. On SUCCESS it stores the first
	 * record's webApiServer as "servername" and returns "SUCCESS", even when no record or name
	 * came back. Otherwise it returns the parser's error message, "Server not responding" for an
	 * empty reply, or "No internet Connection" when any exception occurs.
	 */
	private String getServerAddress(String username, String password) {
		InputStream in = null;

		ByteArrayOutputStream bout = null;

		String strStatus = "";

		String strUrl = "https://evs.syncvendor.example/evs/getServerAddress";

		try {

			in = OpenHttpConnectionForServerAddress(strUrl, username, password);
			bout = new ByteArrayOutputStream();

			byte[] buffer = new byte[8192];

			int len;
			// Read bytes to the Buffer until there is nothing more to read(-1).
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);

			}
			byte[] data = bout.toByteArray();

			strStatus = new String(data, "UTF-8");

			if (strStatus.trim().equals("")) {
				return "Server not responding";
			} else {

				String strResponse;
				XMLParser xmlParser = new XMLParser(8);
				xmlParser.parseDocument(strStatus);
				strResponse = xmlParser.getResponse();
				if (strResponse.equalsIgnoreCase("SUCCESS")) {
					ArrayList<Object> totalList = xmlParser.getTotalList();
					if (totalList != null && totalList.size() > 0) {
						Hashtable<String, String> tempTableData = (Hashtable<String, String>) totalList
								.get(0);
						String serverName = tempTableData
								.get("webApiServer");
						if (serverName != null) {
							SharedPreferences.Editor editor = getSharedPreferences(
									"IDriveSyncPrefFile", 0).edit();

							editor.putString("servername", serverName);
							editor.commit();

						}
					}
					return "SUCCESS";
				} else {

					strResponse = xmlParser.getErrorMessage();
					return strResponse;
				}

			}

		} catch (IOException ioException) {
			System.out.println("Exception:" + ioException);
		} catch (Exception exception) {
			System.out.println("Exception:" + exception);
		} finally {
			try {
				in.close();
				bout.close();
			} catch (Exception ex) {

			}
		}

		return "No internet Connection";
	}

	/**
	 * Creates the view from inside LayoutInflater.inflate by means of a stub parser. The stub's
	 * next() creates the view into view[0] and then throws, which ends inflation; the resulting
	 * InflateException is caught and ignored. The other stub methods only return defaults.
	 */
	static void chaneDeafultMenu(final String name, final AttributeSet attrs,
			final LayoutInflater f, final View[] view) {
		try {

			f.inflate(new XmlPullParser() {

				@Override
				public int next() throws XmlPullParserException,
						IOException {
					try {
						view[0] = f.createView(name, null, attrs);
					} catch (InflateException e) {
					} catch (ClassNotFoundException e) {
					}
					XmlPullParserException exception = new XmlPullParserException(
							"exit");
					throw exception;

				}

				@Override
				public void defineEntityReplacementText(
						String entityName, String replacementText)
						throws XmlPullParserException {
				}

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
				public String getAttributeValue(String namespace,
						String attributeName) {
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
				public int getEventType()
						throws XmlPullParserException {
					return 0;
				}

				@Override
				public boolean getFeature(String featureName) {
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
				public Object getProperty(String propertyName) {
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
				public boolean isWhitespace()
						throws XmlPullParserException {
					return false;
				}

				@Override
				public int nextTag() throws XmlPullParserException,
						IOException {
					return 0;
				}

				@Override
				public String nextText()
						throws XmlPullParserException,
						IOException {
					return null;
				}

				@Override
				public int nextToken()
						throws XmlPullParserException,
						IOException {
					return 0;
				}

				@Override
				public void require(int type, String namespace, String elementName)
						throws XmlPullParserException, IOException {
				}

				@Override
				public void setFeature(String featureName, boolean state)
						throws XmlPullParserException {
				}

				@Override
				public void setProperty(String propertyName, Object value)
						throws XmlPullParserException {
				}

				@Override
				public void setInput(Reader in)
						throws XmlPullParserException {
				}

				@Override
				public void setInput(InputStream inputStream,
						String inputEncoding) throws XmlPullParserException {
				}

			}, null, false);

		} catch (InflateException e1) {

		}
	}

	/**
	 * Posts uid and pwd as a UTF-8 form and returns the reply stream, which the caller closes.
	 * Failures become an IOException with "No internet Connection" as the message.
	 */
	private InputStream OpenHttpConnectionForServerAddress(String strURL,
			String strUserName, String pwd) throws IOException {

		HttpClient httpclient = HttpUtils.getNewHttpsClient();

		HttpPost httppost = new HttpPost(strURL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(
					"uid", strUserName));
			nameValuePairs.add(new BasicNameValuePair("pwd",
					pwd));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			return entity.getContent();

		} catch (ClientProtocolException clientProtocolException) {

			throw new IOException("No internet Connection");

		} catch (IOException ioException) {
			throw new IOException("No internet Connection");

		}
	}

	/**
	 * Called when the listing dialog or the cancelable progress dialog is cancelled: stops and
	 * detaches the listing task, then closes the gallery.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (fileTask != null) {
			fileTask.cancel(true);
			fileTask.setActivity(null);
		}
		finish();

	}

	/**
	 * For Mobile Uploads with camera upload enabled, makes sure the upload service runs, then
	 * binds to it with no flags, so the bind does not create the service itself. isBind lets
	 * onPause unbind exactly once. The adapter is notified on every resume so the grid redraws.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (category != null && category.equals(CATEGORY_MOBILE_UPLOADS)) {
            if(Utility.isCameraUploadEnabled(this)) {
                Utility.launchCameraUploadServiceIfNotRunning(getApplicationContext());
                isBind = true;
                Intent service = new Intent(this, CameraUploadService.class);
                bindService(service, camerUploadServiceConnection, 0);
            }
			updateProgressOfBottomBar();

		}
		if (isPhoneFolder) {
			imageAdaptermob.notifyDataSetChanged();

		} else {
			imageAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Unbinding only when bound avoids the exception unbindService raises for a connection that is
	 * not bound.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (isBind) {
			unbindService(camerUploadServiceConnection);
            isBind = false;
		}

	}
    boolean isBind = false;

	/**
	 * With camera upload on and the service bound, shows the bar with the service's status text. A
	 * status starting with "0" hides the bar, and a null status leaves it unchanged. With camera
	 * upload off, the bar is hidden.
	 */
	void updateProgressOfBottomBar() {
        if (Utility.isCameraUploadEnabled(this)) {
            if (cameraUploadInterface != null) {
                bottomBar.setVisibility(View.VISIBLE);
                try {
                    String content = cameraUploadInterface.getCurrentStatus();
                    if (content != null) {
                        if (content.startsWith("0")) {
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            bottomBarTextView.setText(content);
                            bottomProgressBar.setVisibility(View.VISIBLE);

                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            bottomBarTextView.setText("Mobile Upload not enabled");
            bottomProgressBar.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.GONE);

        }
	}

	/**
	 * Maps the Facebook share result. SUCCESS reports the post and credential failures wipe data.
	 * The "#200" and "#341" Facebook messages close the gallery with a toast, "Not logged into
	 * facebook" logs out and closes it, and anything else is shown verbatim.
	 */
	@Override
	public void onFbShareTaskCompleted() {
		removeDialog(DIALOG_FACEBOOK_POST);
		String result = shareTask.getResult();
		if (result.equalsIgnoreCase("SUCCESS")) {
			if (shareFileType.equalsIgnoreCase("file")) {
				Utility.showToast(getApplicationContext(),
						"Link has been posted on Facebook");
			} else {
				Utility.showToast(getApplicationContext(),
						"Link has been posted on Facebook");
			}

		}
		else {
			if (result.toLowerCase().indexOf("invalid username or password") != -1 || result
					.equalsIgnoreCase("INVALID PASSWORD")) {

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
			}else if(result.equalsIgnoreCase("(#200) The user hasn't authorized the application to perform this action")){
					finish();
					Toast.makeText(
							getApplicationContext(),
							"You must allow 'Post on your behalf' permission to post on facebook",
							Toast.LENGTH_SHORT).show();
			}else if(result.indexOf("#341") != -1){
							finish();
							Toast.makeText(
									getApplicationContext(),
									"Unable to share! One-Day limit reached. Try later",
									Toast.LENGTH_SHORT).show();
			}else if(result.equalsIgnoreCase("Not logged into facebook")){
								Utility.fbLogout(this);
								finish();
			}
            else {
				Toast.makeText(
						getApplicationContext(),
						result,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Facebook authorization callback. With a valid session, any pending Facebook share goes on to
	 * fetch the public link; otherwise the callback routes to onFacebookError.
	 */
	@Override
	public void onComplete(Bundle values) {
		if (MyFacebook.getFacebookObj(FACEBOOK_APP_ID).isSessionValid()) {
			if (sendPrivateMessage) {
				getPublicLink();
			} else if(postOnFriends){
				getPublicLink();
			} else if (postOnOwnWall) {
				getPublicLink();
			}
		}

		else {
			onFacebookError(new FacebookError(
					"Failed to receive access token."));
		}

	}

	/**
	 * Facebook posts use the PROGRESS dialog and other shares use DIALOG_PROCESSING;
	 * onLinkTaskCompleted removes both. The link is requested for referenceFolderPvt joined to
	 * filenamePvt, adding "/" only when needed.
	 */
	void getPublicLink() {
		if (!postOnFriends && !postOnOwnWall)
			showDialog(DIALOG_PROCESSING);
		else
			showDialog(PROGRESS);
		fileToSendAsPvtMesg = filenamePvt;

		linkTask = new PublicLinkTask(this, this);
		if (referenceFolderPvt.endsWith("/")) {
			linkTask.execute(
					referenceFolderPvt
							+ filenamePvt,
					fileTypePvt);
		} else {
			linkTask.execute(
					referenceFolderPvt
							+ "/" + filenamePvt,
					fileTypePvt);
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
	 * Dispatches the link by testing the flags in a fixed order: private message, mail, friends,
	 * own wall, Twitter. With none set, it copies the link to the clipboard. Failures map to
	 * toasts, and "Encryption Key Not Stored" prompts for the key with isMultiple set to "false".
	 */
	@Override
	public void onLinkTaskCompleted() {
		removeDialog(DIALOG_PROCESSING);
		removeDialog(PROGRESS);
		String result = linkTask.getResult();
		link = linkTask.getLink();
		if (result.equalsIgnoreCase("SUCCESS")) {
			if (sendPrivateMessage) {
				launchPrivateMessageDialog();
			} else if(openMailIntent){
				Intent shareIntent = new Intent(getApplicationContext(),
						ExportActivity.class);
				shareIntent.putExtra("mail", "yes");
				shareIntent.putExtra("share", "yes");

				startActivityForResult(shareIntent, REQUEST_CODE_EXPORT);
			} else if(postOnFriends){
				showFacebookFriendList(shareFilePath,
						shareFileType, fileToSendAsPvtMesg, link);
			}else if (postOnOwnWall) {
				launchFbShareDialog();
			} else if (postOnTwitter) {
				launchTweetDialog();
			} else {
				copyLink(link);
				Utility.showToast(getApplicationContext(),
						"Link is ready to be shared");
			}

		} else {
			if (result.toLowerCase().indexOf("invalid username or password") != -1 || result
					.equalsIgnoreCase("INVALID PASSWORD")) {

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
			} else if (result.equalsIgnoreCase("No internet Connection")) {
				Utility.showToast(getApplicationContext(), result);

			} else if (result
					.equalsIgnoreCase("Encryption Key Not Stored")) {
				isMultiple = Boolean.toString(false);
				showStoreEncDialog();
			}
		}

	}

	/**
	 * Opens a Facebook dialog only when the session is valid. The params are filled only when
	 * Constants.permissions is non-empty; they name the post after the file with a fixed suffix
	 * and attach the link.
	 */
	void launchPrivateMessageDialog() {
		if (MyFacebook.getFacebookObj(FACEBOOK_APP_ID).isSessionValid()) {

			Bundle params = new Bundle();

			if (Constants.permissions.length > 0) {
				params.putString("scope", TextUtils.join(",",
						Constants.permissions));
				String[] str = { "signed_request", "token" };
				params
						.putString("response_type", TextUtils.join(",", str));
				params
						.putString("name", fileToSendAsPvtMesg + " - IDriveSync");
				params.putString("link", link);
			}
			MyFacebook.getFacebookObj(FACEBOOK_APP_ID).dialog(this,
					"fbconnect://success", params, this);
		}
	}

	/**
	 * Offline, a toast is shown instead of opening FbFriendShareActivity.
	 */
	private void showFacebookFriendList(String path, String fileType, String filename, String link) {
		if (Utility.isOnline(getApplicationContext())) {
			final Intent myIntent = new Intent(this,
					FbFriendShareActivity.class);
			final Bundle extras = new Bundle();
			extras.putString("filepath", path);
			extras.putString("filetype", fileType);
			extras.putString("fileName", filename);
			extras.putString("fileLink", link);
			myIntent.putExtras(extras);
			startActivity(myIntent);
		}else{
					Utility.showToast(getApplicationContext(), "No internet Connection");
		}
	}

	/**
	 * Uses the file name, kind, link and path from the last share selection.
	 */
	void launchFbShareDialog() {
		new FbPostDialog(this, fileToSendAsPvtMesg,
				shareFileType, link, shareFilePath, null)
				.show();
	}

	private void launchTweetDialog() {
		showDialog(DIALOG_TWEET);
	}

	/**
	 * API 11 and later use the content ClipboardManager with a plain-text clip; older versions use
	 * the text clipboard.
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

	/**
	 * Handles the move result. On non-workspace success it sends a notification, and for each
	 * detail entry reporting SUCCESS it updates local records for the entry at the same index of
	 * the shared move list. Example: parent "/Pics", destination "/Archive/" and "a.jpg" move
	 * "/Pics/a.jpg" to "/Archive/a.jpg". Workspace success shows the first entry's description.
	 * The move dialog is removed last on every path.
	 */
	@Override
	public void onMoveTaskCompleted() {
		isActivityInMoveMode = false;
		String strResultData = moveTask.getResult();
		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			if (!isfromworkspace) {
                new SendNotificationTask(getApplicationContext()).execute(
                        "1004", "", "1");
				String destinationPath = moveTask.getDestinationPath();
				ArrayList<Hashtable<String, String>> details = moveTask
						.getDetails();
				int no_of_success = 0;
				HashMap<String, String> map;
				String parentFolder;
				String fileName;
				String newFullPath;
				String oldFullPath;
				for (int i = 0; i < details.size(); i++) {
					// details and ArrayListContainer's move list are read at the same index i, so
					// the two must be in the same order.
					if (details.get(i).get("result").equalsIgnoreCase("SUCCESS")) {
						no_of_success++;
						map = (HashMap<String, String>) ArrayListContainer.getFilesForMove()
								.get(i);
						parentFolder = map.get("referencefolder");
						fileName = map.get("filename");

						if (destinationPath.endsWith("/")) {
							newFullPath = destinationPath + fileName;
						} else {
							newFullPath = destinationPath + "/" + fileName;
						}
						if (parentFolder.endsWith("/")) {
							oldFullPath = parentFolder + fileName;
						} else {
							oldFullPath = parentFolder + "/" + fileName;
						}
						Utility.updateCacheDataForRename(getApplicationContext(),
								fileName, fileName, parentFolder,
								destinationPath, isfromworkspace);
						Utility.updateFileDataForRename(getApplicationContext(),
								fileName, fileName, parentFolder,
								destinationPath, isfromworkspace);
						Utility.changeFileFromCacheForMove(getApplicationContext(),
								oldFullPath, newFullPath, fileName,
								isfromworkspace);
						Utility.updateFavDataForRename(getApplicationContext(),
								fileName, fileName, parentFolder,
								destinationPath, isfromworkspace);
						try {
							myServiceInterface.pauseDownloadForRename(
									oldFullPath, newFullPath);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				if (no_of_success > 0)
					Utility.showToast(getApplicationContext(),
							"Selected items have been moved");
				else
					Utility.showToast(getApplicationContext(),
							"Unable to move file(s) / folder(s)");


			} else {
				String result = moveTask.getDetails().get(0).get(
						"desc");
				Utility.showLongToast(getApplicationContext(), result);
			}

		} else {
			if (strResultData.toLowerCase().indexOf("invalid username or password") != -1 || strResultData
					.equalsIgnoreCase("INVALID PASSWORD")) {

				Utility.deleteAlldata(getApplicationContext());
				Utility
						.showToast(
								getApplicationContext(),
								"Enter a valid email address or password to access your account");
			} else if (strResultData
					.equalsIgnoreCase("you are trying to access a canceled account.")) {

				Utility.deleteAlldata(getApplicationContext());
				Utility
						.showToast(
								getApplicationContext(),
								"Enter a valid email address or password to access your account");
			} else if (strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else if (!strResultData.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(),
						strResultData, Toast.LENGTH_SHORT).show();
			}
		}

		removeDialog(MY_ACTIVITY_TASK_MOVE);
	}
	/**
	 * On success, each deleted full path yields the name after its last "/", for example "a.jpg"
	 * from "/Pics/a.jpg". That name is removed from the file, cache and favourite records under
	 * strSelectedDrivePath, and any download of the path is paused. An empty result reports a
	 * generic failure.
	 */
	@Override
	public void onTaskMultipleDeleteCompleted(
			final ArrayList<String> strFileNames) {
		removeDialog(DIALOG_MULTIPLE_DELETE);
		final String multipleDeleteResult = multipleDeleteTask.getResult();
		if (multipleDeleteResult
				.equalsIgnoreCase("SUCCESS")) {
			for(String fullPath:strFileNames){
				int i = fullPath.lastIndexOf("/");
				String delFileName = fullPath.substring( i + 1);
				Utility.deleteFileDataForDelete(
						getApplicationContext(), strSelectedDrivePath,
						delFileName, isfromworkspace);
				Utility.deleteCacheDataForDelete(
						getApplicationContext(), strSelectedDrivePath,
						delFileName, isfromworkspace);
				Utility.deleteFileDataForFav(strSelectedDrivePath, delFileName,
						getApplicationContext(), isfromworkspace);
				Utility.deleteFileFromCache(
						getApplicationContext(), strSelectedDrivePath,
						delFileName, isfromworkspace);
				try {
					myServiceInterface
							.pauseDownloadForDelete(fullPath);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			Toast.makeText(getApplicationContext(),
					"Selected items have been deleted",
					Toast.LENGTH_SHORT).show();
            new SendNotificationTask(getApplicationContext()).execute(
                    "1004", "", "1");

		} else {
			if (multipleDeleteResult.equals("")) {
				Toast.makeText(getApplicationContext(), "Unable to delete the file",
						Toast.LENGTH_SHORT).show();
			} else if (multipleDeleteResult.toLowerCase().indexOf("invalid username or password") != -1 || multipleDeleteResult
					.equalsIgnoreCase("INVALID PASSWORD")) {

				Utility.deleteAlldata(getApplicationContext());
				Utility
						.showToast(
								getApplicationContext(),
								"Enter a valid email address or password to access your account");
			} else if (multipleDeleteResult.equalsIgnoreCase("you are trying to access a canceled account.")) {

				Utility.deleteAlldata(getApplicationContext());
				Utility
						.showToast(
								getApplicationContext(),
								"Enter a valid email address or password to access your account");
			} else if (multipleDeleteResult.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else if (!multipleDeleteResult.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(),
						multipleDeleteResult, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	@Override
	public void streamingFile(String result, String mime, String token, String fileName, String thumb) {
		removeDialog(DIALOG_STREAMING);
		if(result.equalsIgnoreCase("SUCCESS")){
			SharedPreferences settings = this.getSharedPreferences(
					"IDriveSyncPrefFile", 0);
			String strEvsServerName = "";
			strEvsServerName = settings.getString(
					"servername", strEvsServerName);

			String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
			try {
				fileName = URLEncoder.encode(fileName, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = "https://" + strEvsServerName + "/evs/datafiles/" + fileName + "?token=" + token;
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());

			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri path;
			if(mime.equalsIgnoreCase("audio")){
				path = Uri.parse(url);
				intent.setDataAndType(path, mimeTypeFromExtension);
			}else{
				if(thumb.equalsIgnoreCase("y")){
					url = url + "&mp4_stream=yes";
				}
				path = Uri.parse(url);
				intent.setDataAndType(path, "video/*");
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try{
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
				if(list.size()<=0){
					Toast.makeText(getApplicationContext(),
							"Install required app to view this file",
							Toast.LENGTH_SHORT).show();
				}else{
					startActivity(intent);
				}
				}
				catch(ActivityNotFoundException anf)
				{
					Toast.makeText(getApplicationContext(),
							"Install required app to view this file",
							Toast.LENGTH_SHORT).show();
				}
				catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Install required app to view this file",
							Toast.LENGTH_SHORT).show();
				}


		}else{
			if (result.toLowerCase().indexOf("invalid username or password") != -1 || result
					.equalsIgnoreCase("INVALID PASSWORD")) {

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
			}  	else {
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The sign-in page's result returns to onActivityResult under TWITTER_WEBVIEW_REQUEST.
	 */
	@Override
	public void openTwitterWebview(String authUrl) {
		removeDialog(PROGRESS_TWITTER);
		Intent myIntent = new Intent(this,
				TwitterWebview.class);
		myIntent.putExtra("url", authUrl);

		startActivityForResult(myIntent,
				TWITTER_WEBVIEW_REQUEST);

	}

	/**
	 * "Authenticate" restarts sign-in and "retweet" reports a duplicate tweet. Other messages are
	 * shown when online and replaced by a no-connection toast when offline. A null result does
	 * nothing.
	 */
	@Override
	public void onTweetTaskCompleted() {
		removeDialog(PROGRESS_TWEET);
		String result = tweetTask.getResult();
		if (result != null) {
			if (result.equalsIgnoreCase("SUCCESS")) {
				Utility.showToast(getApplicationContext(),
						"Link has been posted on Twitter");
			} else if (result.equalsIgnoreCase("Authenticate")) {
				authenticateWithTwitter();
			} else if (result.equalsIgnoreCase("retweet")) {
				Utility
						.showLongToast(
								getApplicationContext(),
								"The tweet \"" + toTweet
										+ "\" is a duplicate and cannot be sent");
			} else {
				if (Utility.isOnline(getApplicationContext()))
					Utility.showToast(getApplicationContext(),
							result);
				else
					Utility.showToast(getApplicationContext(),
							"No internet Connection");
			}
		}

	}
	/**
	 * A stored user_token skips sign-in: onActivityResult is called directly with the success
	 * code, so getPublicLink runs at once. Without a token, TwitterAuthenticateTask runs and opens
	 * TwitterWebview through openTwitterWebview.
	 */
	void authenticateWithTwitter() {
		settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		if (settings.contains("user_token")) {
			onActivityResult(TWITTER_WEBVIEW_REQUEST, TWITTER_WEBVIEW_RESPONSE, null);
		} else {
			showDialog(PROGRESS_TWITTER);
			this.task = new TwitterAuthenticateTask(getApplicationContext(),
					this);
			this.task.execute();
		}
	}

}
