package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.CheckVersionTask;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DeleteTask;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.DownloadTask;
import com.dordero.android.idrivesync.util.EmailInterface;
import com.dordero.android.idrivesync.util.FbPostDialog;
import com.dordero.android.idrivesync.util.FbShareTask;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.FileInfo;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.GetTokenTask;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MD5;
import com.dordero.android.idrivesync.util.MultipleFbShareTask;
import com.dordero.android.idrivesync.util.MyFacebook;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.PublicLinkTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.RenameTask;
import com.dordero.android.idrivesync.util.SearchInfoDB;
import com.dordero.android.idrivesync.util.SearchListAdapter;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.ShareInfo;
import com.dordero.android.idrivesync.util.StoreEncKeyTask;
import com.dordero.android.idrivesync.util.UnshareTask;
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
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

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
 * The activity implements many task and dialog interfaces and hands itself to each task it starts.
 * A finished task calls back into the matching show... or on...Completed method here, so those
 * callbacks share this activity's fields (delTask, downloadTask, versionTask and so on) with the
 * code that started the task.
 */
@TargetApi(11)
public class MySearchListing extends IDriveSyncActivity implements
		 View.OnClickListener,
		DialogInterface.OnCancelListener, DownloadInterface,
		RenameInterface, DeleteInterface ,CheckVersionInterface,Facebook.DialogListener ,FbShareTaskInterface, GetTokenInterface,QuickAction.OnActionItemClickListener ,TwitterAuthenticateTask.TwitterAuthenticateTaskInterface,TweetTask.TweetTaskInterface{
	/**
	 * Key used for every MyFacebook.getFacebookObj lookup in this class, so authorize,
	 * authorizeCallback, isSessionValid and dialog all ask for the object under the same id.
	 */
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Text shown by the plain alert dialog with id 5; it must be set before showDialog(5) because
	 * the dialog reads it only when it is first built.
	 */
	private String strValue = "";
	private String strPassword = "";
	private String strUsername = "";
	private String strErrorMessage = "";
	/**
	 * Assigned by authenticateWithTwitter and getSearchResultFromServer; onCreate, showQuickAction
	 * and streamingFile read preferences through their own local variables instead.
	 */
	private SharedPreferences settings = null;
	/**
	 * Most recent download; onDownloadTaskCompleted reads its result, and the back key, onCancel
	 * and the cancel button of dialog 10 cancel it and detach the activity from it.
	 */
	private DownloadTask downloadTask = null;
	private RenameTask renameTask = null;
    UnshareTask unshareTask = null;
	private ListView lv = null;
	private ImageButton butSearch = null;
	/**
	 * Current query, set by handleIntent or validateSearchQueryAndSearch;
	 * getSearchResultFromServer trims it before sending, and refreshSearchList shows it in the
	 * header.
	 */
	private String strSearchQuery = "";
	/**
	 * Read from the "encstatus" preference in onCreate (the empty string is the default) and
	 * passed to goToViewScreen on each file click.
	 */
	private String encType = "";
	/**
	 * Name and full remote path of the file being opened or exported; dialog 10 shows strFileName,
	 * and onDownloadTaskCompleted uses it to find the downloaded file and its extension.
	 */
	private String strFileName = "";
	private String strFilePath = "";
	private String checkMedia = "";
	private File root = null;
	private SearchListAdapter m_adapter = null;
    /**
     * Kept open for the life of the screen because listCursor reads through it; it is closed on
     * the back key and again in onDestroy.
     */
    SearchInfoDB searchInfoDB;
    /**
     * Local copy found by goToViewScreen; onTaskVersionCheckCompleted opens this file when the
     * server reports no version change.
     */
    File toBeDisplayed;
	/**
	 * Text field of the rename dialog (id 1), prefilled with the old name and read by its OK
	 * listener.
	 */
	private ClearableEditText enckey = null;
	private ProgressDialog myProgressDialog = null;
	private TextView middle = null;
	private TextView topHeader = null;
	private AlertDialog myStatusDialog = null;
	/**
	 * Type code stored by delete; dialog 27 reads it when it is first built to choose its message.
	 */
	private String resType;
	private String strencval = "";
	/**
	 * True from creation and from each refreshSearchList until onSearchTaskCompleted; while true
	 * the search and gallery menu items are disabled or hidden and getOrders does not print "No
	 * result".
	 */
	private boolean isLoading = true;
	private ClearableEditText searchQueryText;
	private ProgressBar searchProgressBar;
	private SearchTask searchTask;
	/**
	 * Set together by rename before showDialog(1); the rename dialog prefills oldFileName and
	 * sends all three values to RenameTask.
	 */
	private String oldFileName;
	private String renameFilePath;
	private Button newFolderOKButton;
	private Button newFolderCancelButton;
	private TextView countView;
	private View footerView;
	/**
	 * When true, credentials, server address and local lookups use the sub-account preferences.
	 * handleIntent sets it from the search intent's app data only while it is still false, so once
	 * true it stays true for this screen.
	 */
	private boolean isfromworkspace = false;
	/**
	 * Both reset by each delete; after a successful delete either one makes onTaskDeleteCompleted
	 * also run UnshareTask with subacc.
	 */
	private boolean isworkspace = false;
    private  boolean isContainsworkspace = false;
    /**
     * Item chosen for deletion; the confirmation dialogs pass these three values to DeleteTask as
     * type, name and parent.
     */
    private String delFileName, delFileType, delPath;
	/**
	 * Null until onServiceConnected and again after a disconnect; every call on it in this class
	 * sits inside a try block, so a missing service skips the call instead of failing the action.
	 */
	private ServiceInterface myServiceInterface;
	/**
	 * True only when bindService succeeded in onCreate; onDestroy unbinds under this flag.
	 */
	private boolean isServiceBound = false;
	private ProgressBar progressBar;
	/**
	 * Receivers for the two progress broadcasts; each searches the visible rows for the one whose
	 * content description equals the broadcast path.
	 */
	private ProgressReceiver progressReceiver;
	private DownloadProgressReceiver downloadProgressReceiver;
	private IntentFilter progressfilter;
	private IntentFilter downloadProgressFilter;
    /**
     * Last started DeleteTask; onTaskDeleteCompleted reads its result and paths, and the back key
     * cancels it.
     */
    private DeleteTask delTask;
    TwitterAuthenticateTask task;
    /**
     * Managed cursor over all rows of the search table; whenever the table changes it is requeried
     * rather than replaced, so the adapter keeps the same cursor.
     */
    Cursor listCursor;
    /**
     * Last row picked from the context menu, kept as a field so onContextItemSelected can reuse it
     * when the selected item carries no AdapterContextMenuInfo.
     */
    Integer position;
	private Display display;
	private GetTokenTask getTokenTask;
	private CheckVersionTask versionTask;
	private StoreEncKeyTask storeEncTask;
	ClearableEditText storeEnckey;
	private String strResultData;
	MultipleFbShareTask shareTask;
	/**
	 * View of the encryption-key dialog (id 26); store() uses its window token to hide the
	 * keyboard.
	 */
	View layout;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState, getClass().getName());
        context = this;
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        // width takes the display height in landscape and the display width in portrait.
        if(getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = display.getHeight();
        } else {
            width = display.getWidth();
        }
        // BIND_AUTO_CREATE starts the service if needed; conn fills myServiceInterface later, so
        // the first actions after launch can still find it null.
        Intent myIntent = new Intent(getApplicationContext(),
                FavService.class);
        isServiceBound = bindService(myIntent, conn, BIND_AUTO_CREATE);
		// requestWindowFeature must run before setContentView below; tablets get an action bar
		// showing the logo and no title, phones get no title bar at all.
		if(Utility.isTabletDevice(this)){
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            ActionBar bar = getActionBar();
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowHomeEnabled(true);
            bar.setDisplayUseLogoEnabled(true);
        }else{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
		setContentView(R.layout.listsearch);
		butSearch = (ImageButton) findViewById(R.id.id_search_but);
		middle = (TextView) findViewById(R.id.empty);
		topHeader = (TextView) findViewById(R.id.searchfiles);
		searchProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		butSearch.setOnClickListener(this);
		// The table is emptied before the cursor is opened, so rows from an earlier search never
		// appear under a new query.
		deleteSearchTable();
        searchInfoDB = new SearchInfoDB(getApplicationContext());
		searchInfoDB.open();
		listCursor = searchInfoDB.getAllFiles();
		// A managed cursor is deactivated and requeried by the activity around stop and restart.
		startManagingCursor(listCursor);
		m_adapter = new SearchListAdapter(this, listCursor);
		lv = (ListView) findViewById(android.R.id.list);
		// The footer carries the folder and file counts; addFooterView runs before setAdapter,
		// which older ListView versions require.
		footerView = (View) getLayoutInflater().inflate(
				R.layout.footerforlist, null);
		footerView.setClickable(false);
		// The footer is added without data, so getItemAtPosition returns null for its position and
		// the click and menu handlers skip it.
		lv.addFooterView(footerView);
		lv.setAdapter(m_adapter);
		countView = (TextView) footerView.findViewById(R.id.id_count);
		// The count stays hidden until getOrders finds at least one row.
		countView.setVisibility(View.GONE);

		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile",
				MODE_PRIVATE);
		encType = settings.getString("encstatus", encType);
				
		lv.setTextFilterEnabled(true);
		lv.setItemsCanFocus(true);
		// A row of type "0" is a folder and opens the folder listing; any other type is treated as
		// a file and goes to goToViewScreen.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Host id is always "0" for both screens opened from here.
				String strHostID = "0";
				// The adapter item is cast to a Cursor positioned on the clicked row; the footer
				// yields null and is ignored.
				Cursor itemCursor = (Cursor) lv.getItemAtPosition(position);
				if (itemCursor != null) {
					int columnIndex = itemCursor
							.getColumnIndex("filetype");
					String fileType = itemCursor.getString(columnIndex);

					columnIndex = itemCursor
							.getColumnIndex("filename");
					String strSelected = itemCursor.getString(columnIndex);

					columnIndex = itemCursor
							.getColumnIndex("referencefolder");
					String strReferenceFolder = itemCursor
							.getString(columnIndex);

					columnIndex = itemCursor
							.getColumnIndex("lastmodifieddate");
					String lmd = itemCursor.getString(columnIndex);

					columnIndex = itemCursor
							.getColumnIndex("hasthumbnail");
					String hasThumb = itemCursor.getString(columnIndex);

					columnIndex = itemCursor
							.getColumnIndex("version");
					String version = itemCursor.getString(columnIndex);

					 // The full path joins referencefolder and filename with exactly one slash:
					 // "/" + "a.txt" gives "/a.txt", and "/Docs" + "a.txt" gives "/Docs/a.txt".
					 if (fileType.equals("0")) {
						// for folder
						if (strReferenceFolder.endsWith("/"))
							goToFilesScreen(strSelected, strReferenceFolder
									+ strSelected, strHostID);
						else
							goToFilesScreen(strSelected, strReferenceFolder
									+ "/" + strSelected, strHostID);
					} else {							
						if (strReferenceFolder.endsWith("/"))
							goToViewScreen(strSelected, strReferenceFolder
									+ strSelected, strHostID, version,encType,lmd,hasThumb);
						else
							goToViewScreen(strSelected, strReferenceFolder
									+ "/" + strSelected, strHostID, version,encType,lmd,hasThumb);
					}
				}
			}
		});
		// Long-press on a row now calls onCreateContextMenu and then onContextItemSelected.
		registerForContextMenu(lv);
		// ProgressReceiver is registered on every launch; onDestroy unregisters it unconditionally
		// to match.
		progressfilter = new IntentFilter(
				ProgressReceiver.ACTION_RESP);
		progressfilter
				.addCategory(Intent.CATEGORY_DEFAULT);
		progressReceiver = new ProgressReceiver();
		registerReceiver(progressReceiver, progressfilter);

		// DownloadProgressReceiver is registered only when shouldShowProgressForDownload is true;
		// onDestroy unregisters under the same flag, so the flag must have the same value at both
		// points.
		if(shouldShowProgressForDownload){
			downloadProgressFilter = new IntentFilter(
					DownloadProgressReceiver.ACTION_RESP);
			downloadProgressFilter
					.addCategory(Intent.CATEGORY_DEFAULT);

			downloadProgressReceiver = new DownloadProgressReceiver();
			registerReceiver(downloadProgressReceiver, downloadProgressFilter);
		}
		// Runs the search carried by the launching intent, if it is an ACTION_SEARCH intent.
		handleIntent(getIntent());
        // Tablets hide the on-screen search button and use the action bar search item instead.
        if(Utility.isTabletDevice(this)) {
            butSearch.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Opens its own SearchInfoDB just to delete the table rows and closes it again; searchInfoDB
	 * and listCursor see the change only after their next requery.
	 */
	private void deleteSearchTable() {
		SearchInfoDB searchInfoDB = new SearchInfoDB(
				getApplicationContext());
		searchInfoDB.open();
		searchInfoDB.deleteFileTable();
		searchInfoDB.close();

	}

	/**
	 * Also called from onPrepareOptionsMenu each time the menu is rebuilt.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.new_search_menu, menu);
        // LayoutInflater accepts a factory only once and throws on a second setFactory, so
        // shouldFactorySet limits setMenuBackground to the first call.
        if(shouldFactorySet) {
            setMenuBackground();
            shouldFactorySet = false;
        }
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Rebuilds the menu every time by clearing it and calling onCreateOptionsMenu, then enables
	 * items from the current state; if onCreateOptionsMenu returns false, flag stays false and no
	 * menu is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean flag = false;
		menu.clear();
		if (this.onCreateOptionsMenu(menu)) {
			boolean galleryEnabled = false;
			// A failed database read leaves galleryEnabled false, so the gallery item is disabled
			// instead of the menu failing.
			try {
				SearchInfoDB searchInfoDB = new SearchInfoDB(
						getApplicationContext());
				searchInfoDB.open();
				galleryEnabled = searchInfoDB.isGalleryEnabled();
				searchInfoDB.close();
			} catch (Exception e) {
			}

			// Search is usable only on tablets and only after loading ends; phones never show it
			// because the on-screen button covers search there.
			MenuItem thumbnail = menu.findItem(R.id.thumbnail);
			MenuItem search = menu.findItem(R.id.menu_search);
            if(Utility.isTabletDevice(MySearchListing.this)){
                search.setEnabled(!isLoading);
                if(isLoading){
                    if(Utility.isTabletDevice(MySearchListing.this)){
                        search.setVisible(false);
                    }
                }
            }else {
                search.setEnabled(false);
                search.setVisible(false);
            }
			// The thumbnail item follows isGalleryEnabled; only tablets also hide it, phones show
			// it disabled.
			thumbnail.setEnabled(galleryEnabled);
			if(!galleryEnabled){
				if(Utility.isTabletDevice(MySearchListing.this)){
					thumbnail.setVisible(false);
				}
			}
			flag = super.onPrepareOptionsMenu(menu);
		}
		return flag;
	}

	/**
	 * Finishing returns to the screen that started the search.
	 */
	private void goToListView() {
		finish();
	}

	/**
	 * Items fall through to the superclass after handling; the thumbnail item refuses to open the
	 * gallery while a search is still running, because the thumbnail list is rebuilt only when the
	 * search ends.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.list:
			goToListView();
			break;
		case R.id.menu_search:
			onSearchRequested();
			break;
		case R.id.menu_accinfo:
			goToAccInfoScreen();
			break;
		case R.id.menu_help:
			showHelp();
			break;
		case R.id.thumbnail:
			if (!isLoading)
				goToGallery();
			else
				Toast.makeText(
						getApplicationContext(),
						"Please wait while loading completes",
						0).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showHelp() {
        Intent help = new Intent(this, MyHelpActivity.class);
        startActivity(help);
	}

	private void goToAccInfoScreen() {
		Intent myIntent;
		myIntent = new Intent(getApplicationContext(), Settings.class);
		startActivity(myIntent);
	}

	/**
	 * Ids of the QuickAction items; onItemClick switches on them, and the titles below label them
	 * in the popup.
	 */
	final int SHARE = 0;
	final int OFFLINE = 1;
	final int RENAME = 2;
	final int DELETE = 3;
	final int EXPORT = 4;
	final int MORE = 5;
	String TITLE_SHARE = "Share";
	String TITLE_OFFLINE = "Offline";
	String TITLE_RENAME = "Rename";
	String TITLE_DELETE = "Delete";
	String TITLE_EXPORT = "Export";
	String TITLE_MORE = "More";
	/**
	 * Row captured by onItemClick for the share methods (copyPublicLink, emailLink, postOnWall and
	 * the rest) that run later from the share dialog or the more menu.
	 */
	String quickActionFileName;
	String quickActionFileType;
	String quickActionFileReferenceFolder;
	private QuickAction quickAction;
	/**
	 * exportPath and exportFileName hold the row chosen for export until onActivityResult or
	 * saveImage uses them.
	 */
	private String fileToSendAsPvtMesg,exportFileName, exportPath;
	/**
	 * The ...ForPvt fields hold the row for the sign-in and link steps, shareFilePath and
	 * shareFileType the target for Facebook posts, and link the last public link, which the tweet
	 * dialog and Facebook dialogs read.
	 */
	private String  fileNameForPvt,fileTypeForPvt,referenceFolderForPvt,shareFilePath,shareFileType,link;

	/**
	 * Reads every column it may need from the row up front and builds the full path, then
	 * dispatches on the menu id; items that return true consume the event, the others fall through
	 * to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// All share mode flags, and the share list, are cleared first so the later asynchronous
		// callbacks act only on the action chosen now.
		sendPrivateMessage = false;
		openMailIntent = false;
		postOnFriends = false;
		postOnOwnWall = false;
		postOnTwitter = false;
		ArrayListContainer.setFilesForShare(null);
		AdapterView.AdapterContextMenuInfo info1 = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Without AdapterContextMenuInfo the last stored position is reused.
		if (info1 != null) {
			position = info1.position;
		}
		Cursor itemCursor = (Cursor) lv.getItemAtPosition(position);
		if (itemCursor != null) {
						
			int  columnIndex = itemCursor.getColumnIndex("filetype");
			String fileType = itemCursor.getString(columnIndex);

			columnIndex = itemCursor.getColumnIndex("filename");
			String strSelected = itemCursor.getString(columnIndex);

			columnIndex = itemCursor.getColumnIndex("referencefolder");
			String strReferenceFolder = itemCursor.getString(columnIndex);
			columnIndex = itemCursor.getColumnIndex("lastmodifieddate");
			String lmd = itemCursor.getString(columnIndex);

			columnIndex = itemCursor.getColumnIndex("hasthumbnail");
			String hasThumb = itemCursor.getString(columnIndex);

			columnIndex = itemCursor.getColumnIndex("contentlength");
			String contentLength = itemCursor.getString(columnIndex);

			columnIndex = itemCursor.getColumnIndex("version");
			String version = itemCursor.getString(columnIndex);
			
			columnIndex = itemCursor.getColumnIndex("shared");
			String share = itemCursor.getString(columnIndex);
			
			// Same one-slash join as in the click handler, e.g. "/Docs" and "a.txt" give
			// "/Docs/a.txt".
			String fullPath;
			if (strReferenceFolder.endsWith("/"))
				fullPath = strReferenceFolder + strSelected;
			else
				fullPath = strReferenceFolder + "/" + strSelected;
			
			switch (item.getItemId()) {
			// Facebook sign-in is asynchronous; the row's folder, name and type are stored here so
			// that onComplete can call getPublicLink for this row once sign-in returns.
			case R.id.id_privatemesg:
				if(Utility.isOnline(getApplicationContext())){
					sendPrivateMessage = true;
					MyFacebook.getFacebookObj(FACEBOOK_APP_ID).authorize(this, Constants.permissions, this);
					referenceFolderForPvt = strReferenceFolder;
					fileNameForPvt = strSelected;
					fileTypeForPvt = fileType;
				}else{
					Utility.showToast(getApplicationContext(),"No internet Connection");
				}
				return true;
			// Toggles offline view for files (type "1") only; folders reach the break with nothing
			// done.
			case R.id.id_fav:
				try {
					// A file already in the offline table is removed from the service and the
					// table, and its cache flag is set to "0".
					if (fileType.equals("1")) {
						if (Utility.getValFavTable(strSelected, strReferenceFolder,
								getApplicationContext())) {
							if (strReferenceFolder.endsWith("/"))
								myServiceInterface.remove(strReferenceFolder + strSelected);
							else
								myServiceInterface.remove(strReferenceFolder + "/" + strSelected);
							
							Utility.deleteFileDataForFav(strReferenceFolder, strSelected, getApplicationContext(),isfromworkspace);
							Toast.makeText(
									getApplicationContext(),
									"File removed from Offline View",
									1).show();

							Utility.updateCacheDb(strReferenceFolder, strSelected, "0",
									getApplicationContext(),isfromworkspace);
						} else {
							// Without a local copy the file is queued with the service and
							// recorded with status "new"; with a local copy it is recorded as
							// "finished" and its cache flag is set to "1", so no download is
							// needed.
							File fileUri = Utility.doesFileExist(getApplicationContext(),
									strReferenceFolder, strSelected,isfromworkspace);
							if (fileUri == null) {
								myServiceInterface.add(strReferenceFolder, strSelected);
								Utility.insertDataToFavInfo(new String[] {
										strSelected, strReferenceFolder,
										contentLength, lmd, hasThumb, "1", "1",
										"new", version,"no" }, getApplicationContext());
							} else {
								Utility.insertDataToFavInfo(
										new String[] { strSelected,
												strReferenceFolder, contentLength,
												lmd, hasThumb, "1", "1",
												"finished", version,"no" },
										getApplicationContext());
								
								Utility.updateCacheDb(strReferenceFolder,strSelected, "1", getApplicationContext(),isfromworkspace);
							}
							Toast.makeText(getApplicationContext(),"File added to Offline View", 1).show();
						}
						// The requery makes the row's offline marker reflect the change at once.
						listCursor.requery();
						m_adapter.notifyDataSetChanged();
					}
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// on failure nothing more is done
				break;
			// Needs mounted external storage; the chosen target comes back to onActivityResult
			// with request code 4000, where exportPath and exportFileName pick the file.
			case R.id.id_export:
				String checkMedia = Utility.checkExternalMedia();
				if (checkMedia.equals("mounted")) {
					exportPath = strReferenceFolder;
					exportFileName = strSelected;
					Intent sdCardintent = new Intent( this, ExportActivity.class);					
					String mimetype = Utility.getMimeTypeFromExtension(exportFileName);
					if (mimetype != null) {
						sdCardintent.putExtra("mimetype", mimetype);
					}					
					startActivityForResult(sdCardintent, 4000);
	 	    	} else {
	 	    		Utility.showToast(getApplicationContext(), "Unable to access your data as your device has no SD card or your phone is connected to the computer.");
	 	    	}
				break;
			// openMailIntent tells onActivityResult(4000) to run NewMultipleShareTask on the share
			// list instead of exporting a file.
			case R.id.id_email :
				openMailIntent=true;
				// The share list is reset so that it holds only this one entry.
				ArrayListContainer.setFilesForShare(null);
				ArrayListContainer.getFilesForShare().add(
						new ShareInfo(fullPath, fileType));
				Intent myIntent = new Intent(getApplicationContext(),
						ExportActivity.class);				
				myIntent.putExtra("mail", "yes");
				myIntent.putExtra("share", "yes");
				startActivityForResult(myIntent, 4000);
				return true;
			case R.id.id_delete :
				deleteItem(fileType, strReferenceFolder, strSelected,share);
				return true;
			case R.id.id_rename:
				rename(strSelected, strReferenceFolder);
				return true;
			// No mode flag is set, so onLinkTaskCompleted falls through to copying the link to the
			// clipboard.
			case R.id.id_copy_link:
				showDialog(PROCESSING_DIALOG_ID);
				linkTask = new PublicLinkTask(this, linkInterface);
				if (strReferenceFolder.endsWith("/"))
					linkTask.execute(strReferenceFolder + strSelected,fileType);
				else
					linkTask.execute(strReferenceFolder + "/" + strSelected,fileType);
				
				break;
			// Folders are posted with type "folder" and files with "file"; shareFilePath and
			// shareFileType go to the friend-list screen once the link is ready.
			case R.id.id_post:
				postOnFriends = true;
				if (fileType.equals("0")) {
					if (strReferenceFolder.endsWith("/")) {
						shareFilePath = strReferenceFolder+strSelected;
						shareFileType = "folder";
					} else {
						shareFilePath = strReferenceFolder + "/"+strSelected;
						shareFileType = "folder";
					}
				} else {
					if (strReferenceFolder.endsWith("/")) {
						shareFilePath = strReferenceFolder+strSelected;
						shareFileType = "file";
					} else {
						shareFilePath = strReferenceFolder + "/"+strSelected;
						shareFileType = "file";
					}
				}

				// postOnFriends is already set even when offline; the next action clears it again.
				if(Utility.isOnline(getApplicationContext())){
					MyFacebook.getFacebookObj(FACEBOOK_APP_ID).authorize(this, Constants.permissions, this);
					referenceFolderForPvt = strReferenceFolder;
					fileNameForPvt = strSelected;
					fileTypeForPvt = fileType;
				}else{
					Utility.showToast(getApplicationContext(),"No internet Connection");
				}
				return true;
			// Same path and type selection as the friend post; with postOnOwnWall set,
			// onLinkTaskCompleted opens the wall-post dialog.
			case R.id.id_post_on_my_wall:
				postOnOwnWall = true;
				if (fileType.equals("0")) {
					if (strReferenceFolder.endsWith("/")) {
						shareFilePath = strReferenceFolder+strSelected;
						shareFileType = "folder";
					} else {
						shareFilePath = strReferenceFolder + "/"+strSelected;
						shareFileType = "folder";
					}
				} else {
					if (strReferenceFolder.endsWith("/")) {
						shareFilePath = strReferenceFolder+strSelected;
						shareFileType = "file";
					} else {
						shareFilePath = strReferenceFolder + "/"+strSelected;
						shareFileType = "file";
					}
				}

				if(Utility.isOnline(getApplicationContext())){
					MyFacebook.getFacebookObj(FACEBOOK_APP_ID).authorize(this, Constants.permissions, this);
					referenceFolderForPvt = strReferenceFolder;
					fileNameForPvt = strSelected;
					fileTypeForPvt = fileType;
				}else{
					Utility.showToast(getApplicationContext(),"No internet Connection");
				}
				return true;
			// No connectivity check here; authenticateWithTwitter either reuses a stored token or
			// starts sign-in.
			case R.id.id_tweet:
				postOnTwitter = true;
				referenceFolderForPvt = strReferenceFolder;
				fileNameForPvt = strSelected;
				fileTypeForPvt = fileType;
				authenticateWithTwitter();
				break;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * With a stored "user_token" it skips the web sign-in and calls onActivityResult directly with
	 * the codes a successful sign-in returns (10000 and 10001), which leads to getPublicLink.
	 */
	void authenticateWithTwitter(){
		settings = getSharedPreferences("IDriveSyncPrefFile",MODE_PRIVATE);
		if(settings.contains("user_token")){
			// Passing null as the intent is enough, since the 10000 branch does not read it.
			onActivityResult(10000, 10001, null);
		}else{
			showDialog(TWITTER_AUTHENTICATE_DIALOG); 
			task = new TwitterAuthenticateTask(getApplicationContext(),this);
			task.execute();
		}
	}
	
	/**
	 * Runs PublicLinkTask for the row stored by onItemClick; the mode flags were cleared there, so
	 * the result is copied to the clipboard.
	 */
	public void copyPublicLink(View v){
		removeDialog(CHOOSE_DIALOG_ID);
		showDialog(PROCESSING_DIALOG_ID);
		linkTask = new PublicLinkTask(this, linkInterface);
		if (quickActionFileReferenceFolder.endsWith("/"))
			linkTask.execute(quickActionFileReferenceFolder + quickActionFileName,quickActionFileType);
		else
			linkTask.execute(quickActionFileReferenceFolder + "/" + quickActionFileName,quickActionFileType);
	}
	/**
	 * Same flow as the context-menu email item, using the row stored by onItemClick.
	 */
	public void emailLink(View v){
		removeDialog(CHOOSE_DIALOG_ID);
		openMailIntent=true;
		String fullPath;
		if (quickActionFileReferenceFolder.endsWith("/"))
			fullPath = quickActionFileReferenceFolder + quickActionFileName;
		else
			fullPath = quickActionFileReferenceFolder + "/" + quickActionFileName;

		ArrayListContainer.setFilesForShare(null);
		ArrayListContainer.getFilesForShare().add(
				new ShareInfo(fullPath, quickActionFileType));
		Intent myIntent = new Intent(getApplicationContext(),
				ExportActivity.class);				
		myIntent.putExtra("mail", "yes");
		myIntent.putExtra("share", "yes");
		startActivityForResult(myIntent, 4000);
	}
	/**
	 * Chooses the path and type, then sets postOnOwnWall only when online, so an offline attempt
	 * leaves no mode flag behind.
	 */
	public void postOnWall(View v){
		removeDialog(CHOOSE_DIALOG_ID);
		if (quickActionFileType.equals("0")) {
			if (quickActionFileReferenceFolder.endsWith("/")) {
				shareFilePath = quickActionFileReferenceFolder+quickActionFileName;
				shareFileType = "folder";
			} else {
				shareFilePath = quickActionFileReferenceFolder + "/"+quickActionFileName;
				shareFileType = "folder";
			}
		} else {
			if (quickActionFileReferenceFolder.endsWith("/")) {
				shareFilePath = quickActionFileReferenceFolder+quickActionFileName;
				shareFileType = "file";
			} else {
				shareFilePath = quickActionFileReferenceFolder + "/"+quickActionFileName;
				shareFileType = "file";
			}
		}

		// The row is copied into the ...ForPvt fields because the link is requested only after
		// Facebook sign-in completes.
		if(Utility.isOnline(getApplicationContext())){
			postOnOwnWall = true;
			MyFacebook.getFacebookObj(FACEBOOK_APP_ID).authorize(this, Constants.permissions, this);
			referenceFolderForPvt = quickActionFileReferenceFolder;
			fileNameForPvt = quickActionFileName;
			fileTypeForPvt = quickActionFileType;
		}else{
			Utility.showToast(getApplicationContext(),"No internet Connection");
		}
	}
	/**
	 * Same as postOnWall, but postOnFriends leads onLinkTaskCompleted to the friend-list screen.
	 */
	public void postOnFriendWall(View v){
		removeDialog(CHOOSE_DIALOG_ID);
		if (quickActionFileType.equals("0")) {
			if (quickActionFileReferenceFolder.endsWith("/")) {
				shareFilePath = quickActionFileReferenceFolder+quickActionFileName;
				shareFileType = "folder";
			} else {
				shareFilePath = quickActionFileReferenceFolder + "/"+quickActionFileName;
				shareFileType = "folder";
			}
		} else {
			if (quickActionFileReferenceFolder.endsWith("/")) {
				shareFilePath = quickActionFileReferenceFolder+quickActionFileName;
				shareFileType = "file";
			} else {
				shareFilePath = quickActionFileReferenceFolder + "/"+quickActionFileName;
				shareFileType = "file";
			}
		}

		if(Utility.isOnline(getApplicationContext())){
			postOnFriends = true;
			MyFacebook.getFacebookObj(FACEBOOK_APP_ID).authorize(this, Constants.permissions, this);
			referenceFolderForPvt = quickActionFileReferenceFolder;
			fileNameForPvt = quickActionFileName;
			fileTypeForPvt = quickActionFileType;
		}else{
			Utility.showToast(getApplicationContext(),"No internet Connection");
		}
	}
	/**
	 * Sets sendPrivateMessage, so onLinkTaskCompleted opens the Facebook send dialog with the
	 * link.
	 */
	public void pvtMesg(View v){
		removeDialog(CHOOSE_DIALOG_ID);
		if (quickActionFileType.equals("0")) {
			if (quickActionFileReferenceFolder.endsWith("/")) {
				shareFilePath = quickActionFileReferenceFolder+quickActionFileName;
				shareFileType = "folder";
			} else {
				shareFilePath = quickActionFileReferenceFolder + "/"+quickActionFileName;
				shareFileType = "folder";
			}
		} else {
			if (quickActionFileReferenceFolder.endsWith("/")) {
				shareFilePath = quickActionFileReferenceFolder+quickActionFileName;
				shareFileType = "file";
			} else {
				shareFilePath = quickActionFileReferenceFolder + "/"+quickActionFileName;
				shareFileType = "file";
			}
		}
		if(Utility.isOnline(getApplicationContext())){
			sendPrivateMessage = true;
			MyFacebook.getFacebookObj(FACEBOOK_APP_ID).authorize(this, Constants.permissions, this);
			referenceFolderForPvt = quickActionFileReferenceFolder;
			fileNameForPvt = quickActionFileName;
			fileTypeForPvt = quickActionFileType;
		}else{
			Utility.showToast(getApplicationContext(),"No internet Connection");
		}
	}
	/**
	 * Tweets need no Facebook sign-in; the flag and row are set before authenticateWithTwitter,
	 * which may go straight on to getPublicLink.
	 */
	public void twtMesg(View v){
		removeDialog(CHOOSE_DIALOG_ID);
		postOnTwitter = true;
		referenceFolderForPvt = quickActionFileReferenceFolder;
		fileNameForPvt = quickActionFileName;
		fileTypeForPvt = quickActionFileType;
		authenticateWithTwitter();
	}
	
	/**
	 * Closes the more menu, then opens the rename dialog for the popup's row.
	 */
	public void rename(View v){
		removeDialog(MORE_MENY_DIALOG);
		rename(quickActionFileName, quickActionFileReferenceFolder);
	}
	
	/**
	 * Builds the QuickAction popup for the row whose button was tapped.
	 */
	public void showQuickAction(View v){
		// The row index travels in the view's content description as a decimal string, e.g. "3"
		// selects the fourth row.
		Integer position = Integer.parseInt((String)v.getContentDescription());
		Cursor itemAtPosition = (Cursor) lv.getItemAtPosition(position);
		if(itemAtPosition != null){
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

			int pathIndex = itemAtPosition.getColumnIndex("referencefolder");
			String strSelectedDrivePath = itemAtPosition.getString(pathIndex);
			
			int shareIndex = itemAtPosition.getColumnIndex("shared");
			String strShare = itemAtPosition.getString(shareIndex);

			String fullPath;
			if (strSelectedDrivePath.endsWith("/"))
				fullPath = strSelectedDrivePath + filename;
			else
				fullPath = strSelectedDrivePath + "/" + filename;

			// The popup carries the row details, so onItemClick can act without reading the cursor
			// again.
			quickAction = new QuickAction(this,0);
			quickAction.setFullPath(fullPath);
			quickAction.setFileVersion(version);
			quickAction.setFileContentLength(contentLength);
			quickAction.setFileThumb(thumb);
			quickAction.setFileLMD(lmd);
			quickAction.setFileShare(strShare);	

			ActionItem share = new ActionItem(SHARE, TITLE_SHARE, getResources().getDrawable(R.drawable.share_quick));
			ActionItem offline = new ActionItem(OFFLINE, TITLE_OFFLINE, getResources().getDrawable(R.drawable.star_quick));
			ActionItem rename = new ActionItem(RENAME, TITLE_RENAME, getResources().getDrawable(R.drawable.rename_quick));
			ActionItem delete = new ActionItem(DELETE, TITLE_DELETE, getResources().getDrawable(R.drawable.delete_quick));
			ActionItem export = new ActionItem(EXPORT, TITLE_EXPORT, getResources().getDrawable(R.drawable.export_quick));
			ActionItem more = new ActionItem(MORE, TITLE_MORE, getResources().getDrawable(R.drawable.more_quick));
						
			quickAction.setOnActionItemClickListener(this);
			quickAction.setFileType(type);
			// Folders under "/Out of Box" get no items at all. Workspace folders get Share and
			// Delete when "substatus" is "2", otherwise Delete unless "subpermission" is "0";
			// ordinary folders get Share and Delete.
			if(type.equalsIgnoreCase("0")) {

				if(!strSelectedDrivePath.startsWith("/Out of Box")) {				
					if(isfromworkspace){
						SharedPreferences settings = context.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
						String status = settings.getString("substatus", "");
						if (status.equalsIgnoreCase("2")) {
							quickAction.addActionItem(share);
							quickAction.addActionItem(delete);
						}else {	
							String permission = settings.getString("subpermission","");
							if(!permission.equalsIgnoreCase("0")){
								quickAction.addActionItem(delete);
							}
						}
					}else{
						quickAction.addActionItem(share);
						quickAction.addActionItem(delete);
					}
				}			
			}else{				
				// Files follow the same rule with Offline added in front; its icon is the filled
				// star when the file is already in the offline table.
				if(Utility.getValFavTable(filename, strSelectedDrivePath, getApplicationContext())){
					offline = new ActionItem(OFFLINE, TITLE_OFFLINE, getResources().getDrawable(R.drawable.starred_quick));
				}else{
					offline = new ActionItem(OFFLINE, TITLE_OFFLINE, getResources().getDrawable(R.drawable.star_quick));
				}
				if(isfromworkspace){
					SharedPreferences settings = context.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
					String status = settings.getString("substatus", "");
					if (status.equalsIgnoreCase("2")) {
						quickAction.addActionItem(offline);
						quickAction.addActionItem(share);
						quickAction.addActionItem(delete);
					}else {	
						String permission = settings.getString("subpermission","");
						if(!permission.equalsIgnoreCase("0")){
							quickAction.addActionItem(delete);
						}
					}
				}else{
					quickAction.addActionItem(offline);
					quickAction.addActionItem(share);
					quickAction.addActionItem(delete);
				}
				// Export is added for every file, whatever its workspace status.
				quickAction.addActionItem(export);
			}			
			// requestFocus keeps focus on the tapped button while the popup is shown.
			quickAction.show(v);
			v.requestFocus();
		}
	}
	
	void showSmallContextMenu(){
		showDialog(MORE_MENY_DIALOG);
	}
	
	void showShareContextMenu(){
		showDialog(CHOOSE_DIALOG_ID);
	}
	/**
	 * Splits the popup's full path back into name and parent: for "/Docs/a.txt" the name is
	 * "a.txt" and the parent "/Docs"; for "/a.txt" the parent comes out empty and is mapped to
	 * "/".
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId,View v) {		
		
			String fullPath = source.getFullPath();
			String filename = fullPath.substring(fullPath.lastIndexOf("/")+1);
			String filetype = source.getFileType();
			String contentLength = source.getFileContentLength();
			String lmd = source.getFileLMD();
			String thumb = source.getFileThumb();
			String share = source.getFileShare();
	
			// lastIndexOf(filename) - 1 also drops the slash in front of the name.
			String strSelectedDrivePath  = fullPath.substring(0, fullPath.lastIndexOf(filename)-1);
			if(strSelectedDrivePath.equals("")) {
				strSelectedDrivePath  = "/";
			}
			
			String version = source.getFileVersion();
			// These three fields are read later by the share and rename methods called from the
			// dialogs opened here.
			quickActionFileName = filename;
			quickActionFileType = filetype;
			quickActionFileReferenceFolder = strSelectedDrivePath;
			sendPrivateMessage = false;
			openMailIntent = false;
			postOnFriends = false;
			postOnOwnWall = false;
			postOnTwitter = false;
			ArrayListContainer.setFilesForShare(null);
	
		switch (actionId) {
		case SHARE:
			showShareContextMenu();
			break;
		// Same offline toggle as in onContextItemSelected, using the values stored in the popup.
		case OFFLINE:
			try {
				if (filetype.equals("1")) {
					if (Utility.getValFavTable(filename, strSelectedDrivePath,
							getApplicationContext())) {
						if (strSelectedDrivePath.endsWith("/"))
							myServiceInterface.remove(strSelectedDrivePath + filename);
						else
							myServiceInterface.remove(strSelectedDrivePath + "/" + filename);
						Utility.deleteFileDataForFav(strSelectedDrivePath, filename,
								getApplicationContext(),isfromworkspace);
						Toast.makeText(
								getApplicationContext(),
								"File removed from Offline View",
								1).show();

						Utility.updateCacheDb(strSelectedDrivePath, filename, "0",
								getApplicationContext(),isfromworkspace);
					} else {
						File fileUri = Utility.doesFileExist(getApplicationContext(),
								strSelectedDrivePath, filename,isfromworkspace);
						if (fileUri == null) {
							myServiceInterface.add(strSelectedDrivePath, filename);
							Utility.insertDataToFavInfo(new String[] {filename, 
									strSelectedDrivePath,contentLength, lmd,
									thumb, "1", "1", "new", version,"no"},
									getApplicationContext());
						} else {
							Utility.insertDataToFavInfo(
									new String[] { filename,
											strSelectedDrivePath,contentLength,
											lmd, thumb, "1", "1",
											"finished", version,"no" },
									getApplicationContext());

							Utility.updateCacheDb(strSelectedDrivePath, filename, "1",
									getApplicationContext(),isfromworkspace);
						}
						Toast.makeText(getApplicationContext(),"File added to Offline View",1).show();
					}
					listCursor.requery();
					m_adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Rename and delete take the parent path and name, just as from the context menu.
		case RENAME:
			rename(filename, strSelectedDrivePath);
			break;
		case DELETE:
			deleteItem(filetype, strSelectedDrivePath, filename,share);
			break;
		// Export uses the row stored above; the target comes back to onActivityResult with request
		// code 4000.
		case EXPORT:
			String checkMedia = Utility.checkExternalMedia();
			if (checkMedia.equals("mounted")) {
				exportPath = quickActionFileReferenceFolder;
				exportFileName = quickActionFileName;
				Intent sdCardintent = new Intent( this, ExportActivity.class);					
				String mimetype = Utility.getMimeTypeFromExtension(exportFileName);
				if (mimetype != null) {
					sdCardintent.putExtra("mimetype", mimetype);
				}					
				startActivityForResult(sdCardintent, 4000);
 	    	} else {
 	    		Utility.showToast(getApplicationContext(), "Unable to access your data as your device has no SD card or your phone is connected to the computer.");
 	    	}
			break;
		case MORE:
			showSmallContextMenu();
			break;
		}
	}

	/**
	 * Request code 4000 is the export or share target chooser, and 10000 is the Twitter sign-in,
	 * which authenticateWithTwitter also triggers directly when a token is stored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent imageReturnedIntent) {
        switch (requestCode) {
		  case 32665:
			   // Facebook's authorize callback is forwarded under the SDK's request code so the
			   // session from authorize() is completed.
			   MyFacebook.getFacebookObj(FACEBOOK_APP_ID).authorizeCallback(requestCode,
		     resultCode, imageReturnedIntent);
		   break;
		  case 4000:	
			  // Only result code 123 is acted on; any other result, including a cancel, does
			  // nothing.
			  if(resultCode == 123){
				  // The chooser intent is kept because onMultipleShareTaskCompleted later needs
				  // its component to open the mail app.
				  if(openMailIntent){		
					  this.imageReturnedIntent = imageReturnedIntent;
						showDialog(PROCESSING_DIALOG_ID);	
						multipleShareTask = new NewMultipleShareTask(mInterface, getApplicationContext());
						multipleShareTask.execute();
				  }else{
					  
					  this.imageReturnedIntent = imageReturnedIntent;
					  // The returned intent names the chosen target; when that is this
					  // application's own SD-card package, the file goes to BrowseSDcardActivity
					  // instead.
					  ComponentName component = imageReturnedIntent.getComponent();
			    	  if(component.getPackageName().equalsIgnoreCase("com.dordero.android.idrivesync.sdcard")){ 
			    		  showSDCardDialog(exportPath, exportFileName);
			    	  }else{
		    			  // With a local copy the file is attached as EXTRA_STREAM and the chosen
		    			  // app is started at once; otherwise it is downloaded first.
		    			  File f = Utility.doesFileExist(getApplicationContext(), exportPath, exportFileName,isfromworkspace);
		    			  if(f != null){
		    				  Uri fileUri = Uri.fromFile(f);
		    				  imageReturnedIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		    				  startActivity(imageReturnedIntent);
		    			  }else{
		    				  // exportMode makes onDownloadTaskCompleted attach the downloaded
		    				  // file to imageReturnedIntent and start it, instead of opening a
		    				  // viewer.
		    				  if(Utility.isOnline(getApplicationContext())){
		    					  exportMode = true;
			    				  strFileName = exportFileName;
			    				  strFilePath = exportPath.endsWith("/") 
						          ?(exportPath + exportFileName):(exportPath + "/" + exportFileName);
			    				  downloadTask = new DownloadTask(getApplicationContext(), this,false,isfromworkspace);	
			    				  downloadTask.execute(new String[] {strFileName, strFilePath});	    		
		    				  }else{
		    					  Utility.showToast(getApplicationContext(), "No internet Connection");
		    				  }
		    			  }
			    	  }
				  }
			  }		  
			  
			  break; 
		  // Result 10001 means sign-in succeeded; getPublicLink then builds the link for the
		  // tweet.
		  case 10000:
			  if (resultCode == 10001) {
				  getPublicLink();
			  }
		   break;
		  default: 
			  break;
		 } 
		
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}

	/**
	 * Hands one file to SaveToSDcardService, using exportPath and exportFileName from the last
	 * export choice.
	 */
	public void saveImage(View v) {
		if(Utility.isOnline(getApplicationContext())){
			checkMedia = Utility.checkExternalMedia();
			if (checkMedia.equals("mounted")) { 	    			
				ArrayList<Object> listArray = new ArrayList<Object>();
				String[] uploadArray = new String[7];	
				String filePathStr = exportFileName,imagepath;
				if(exportPath.endsWith("/")) imagepath = exportPath + exportFileName;
				else imagepath= exportPath + "/" + exportFileName;
				// The entry is a seven-slot array: full remote path, name, parent, an empty slot,
				// "photos", "0" and "restore"; with one entry, uploadfilecount is "1".
				uploadArray[0] = imagepath;  
				uploadArray[1] = exportFileName;
				uploadArray[2] = exportPath;
				uploadArray[3] = "";
				uploadArray[4] = "photos";  
				uploadArray[5] = "0";	
				uploadArray[6] = "restore";
				listArray.add(uploadArray);
				Bundle b = new Bundle();
				ParcelList pList = new ParcelList();
				pList.setList(listArray);
				b.putParcelable("filelist", pList);
				Intent intentUpload=null;   			
				intentUpload=new Intent(getApplicationContext(),SaveToSDcardService.class); 

				intentUpload.putExtras(b);
				intentUpload.putExtra("uploadfilecount", Integer.toString(listArray.size()));			
						startService(intentUpload);
				Toast.makeText(getApplicationContext(), "Saving to SD Card...",0).show(); 			 

			} else {
				Toast.makeText(getApplicationContext(), "Unable to access your data as your device has no SD card or your phone is connected to the computer.", 0).show();
			}
		}else{
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}   	    		  
	}
	
	 /**
	  * Installs an inflater factory that acts only on the legacy options-menu item view and gives
	  * it white sans-serif text on the menubackground drawable; every other tag gets null, so
	  * normal inflation goes on.
	  */
	 private void setMenuBackground(){
	      getLayoutInflater().setFactory( new LayoutInflater.Factory() {          
	          @Override
	          public View onCreateView(String name, final Context context, AttributeSet attrs) { 
	              if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" ) ) {
	                  try { // Ask our inflater to create the view
	                      final LayoutInflater f = getLayoutInflater();
	                      // A one-element array lets the inner classes write the created view
	                      // back, since they can capture only final locals.
	                      final View[] view = new View[1];
	                      // If a direct createView fails, chaneDeafultMenu retries it from inside
	                      // a nested inflate call.
	                      try{
	                    	  view[0] = f.createView( name, null, attrs );
	                      }catch(InflateException e){
	                    	  chaneDeafultMenu(name, attrs, f, view);
	                      }
	                      // style the menu item once it has been added
	                      new Handler().post( new Runnable() {
	                          @Override
	                          public void run() {
	                              view[0].setBackgroundResource(R.drawable.menubackground);
	                              ((TextView) view[0]).setTextColor(Color.WHITE);
	                              ((TextView) view[0]).setTypeface(Typeface.SANS_SERIF);
	                          }
	                      });
	                      return view[0];
	                  } catch ( InflateException e ) {
	                  } catch ( ClassNotFoundException e ) {
	                  }
	                  
	              }
	              return null;
	          }
	      } );   
	  }

	// Inflates through a parser that creates the view and then aborts the inflation
	static void chaneDeafultMenu(final String name, final AttributeSet attrs, final LayoutInflater f, final View[] view) {
		// inflate calls next() on the given parser, so the view is created while an inflation is
		// in progress.
		try {
			f.inflate(new XmlPullParser() {
				@Override
				public int next() throws XmlPullParserException, IOException {
					try {
						// Creation errors are ignored here; view[0] then keeps its earlier value.
						view[0] = f.createView(name, null, attrs);
					} catch (InflateException e1) {
					} catch (ClassNotFoundException e1) {
					}
					// Throwing stops the inflation at once; inflate reports it as an
					// InflateException, which the outer catch swallows.
					throw new XmlPullParserException("exit");
				}

				@Override
				public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
				}

				// The other parser methods return zero, false or null.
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
				public String getAttributeValue(String namespace, String attrName) {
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
				public int getNamespaceCount(int depth) throws XmlPullParserException {
					return 0;
				}

				@Override
				public String getNamespacePrefix(int pos) throws XmlPullParserException {
					return null;
				}

				@Override
				public String getNamespaceUri(int pos) throws XmlPullParserException {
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
				public boolean isEmptyElementTag() throws XmlPullParserException {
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
				public String nextText() throws XmlPullParserException, IOException {
					return null;
				}

				@Override
				public int nextToken() throws XmlPullParserException, IOException {
					return 0;
				}

				@Override
				public void require(int type, String namespace, String tagName) throws XmlPullParserException, IOException {
				}

				@Override
				public void setFeature(String featureName, boolean state) throws XmlPullParserException {
				}

				@Override
				public void setProperty(String propertyName, Object value) throws XmlPullParserException {
				}

				@Override
				public void setInput(Reader in) throws XmlPullParserException {
				}

				@Override
				public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
				}
			}, null, false);
		} catch (InflateException e) {
		}
	}

	/**
	 * The second argument is compared as a type code: "1" is sent as "file", any other value as
	 * "folder".
	 */
	private void showContactList(String filePath,String fileName){
	    Intent myIntent = new Intent( this, ContactShareActivity.class);
	    Bundle extra = new Bundle();
	    extra.putString("filepath", filePath);
	    if(fileName.equals("1")){
	    	extra.putString("filetype", "file");
	    }else{
	    	extra.putString("filetype", "folder");
	    }
	    myIntent.putExtras(extra);
	    startActivity(myIntent);
	}
	
	@Override
	public void startActivity(Intent intent){
		 super.startActivity(intent);
		 // When the target is this same class, the current screen finishes after launching, so
		 // only one search screen stays on the stack. The check reads the explicit component of
		 // the intent; an implicit one (a viewer) has none.
		 if(intent.getComponent() != null && intent.getComponent().getClassName().equals("com.dordero.android.idrivesync.MySearchListing")) 
		       finish();
	}
	
	/**
	 * Dialog 1 reads oldFileName only when it is built, so the fields are set before showDialog.
	 */
	private void rename(String oldFileName, String renameFilePath) {
		this.oldFileName = oldFileName;
		this.renameFilePath = renameFilePath;
		// OK (when it starts RenameTask) and Cancel both remove dialog 1, so each rename builds a
		// fresh dialog with the current name.
		showDialog(1);
	}

	private void deleteItem(String resType, String strReferenceFolder,String strSelected,String share) {
		if (resType.equals("0")) {			
			delete(strReferenceFolder, strSelected,resType,share);		
		} else {
			delete(strReferenceFolder, strSelected,resType,share);
		}
	}

	// delete Task
	private void delete(String strOldPath, String strOldFilename, String resType,String share) {
		this.resType = resType;
		// Both workspace flags are reset, so a previous delete cannot make this one run
		// UnshareTask.
		isworkspace = false;
		isContainsworkspace = false;
		delFileName = strOldFilename;
		delPath = strOldPath;
		delFileType = resType;
		String fullPath;
		if (delPath.endsWith("/"))
			fullPath = delPath + delFileName;
		else
			fullPath = delPath + "/" + delFileName;
		
		// Dialog 27 is the plain confirmation, used for everything opened from a workspace and for
		// all files.
		if(isfromworkspace){
			showDialog(27);
		}else{
			if(resType.equals("1") ){
				showDialog(27);
			}else{
				// A folder whose share code is "B" or "W" gets dialog 28 and sets isworkspace;
				// subacc is loaded for UnshareTask after the delete.
				if(share.equalsIgnoreCase("B") || share.equalsIgnoreCase("W")){
					isworkspace = true;
					subacc = Utility.getSubAccWorkspaceDB(context, fullPath);
					showDialog(28);
				}else{
					// A folder whose path Utility.isPathExistinWorkspaceDB finds gets dialog 29
					// and sets isContainsworkspace; any other folder gets dialog 27.
					if(Utility.isPathExistinWorkspaceDB(context, fullPath)){
						isContainsworkspace  = true;
						subacc = Utility.getSubAccWorkspaceDB(context, fullPath);
						showDialog(29);
					}else{
						showDialog(27);
					}					
				}
			}
		}
	}
	/**
	 * Inflates the row menu and trims it by type and path; a null cursor leaves the menu empty.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		Cursor itemAtPosition = (Cursor) lv.getItemAtPosition(position);
		if (itemAtPosition != null) {
			MenuInflater inflater = getMenuInflater();
			boolean shouldShowContextMenu = true;
			inflater.inflate(R.menu.context_filelist, menu);
			int filenameIndex = itemAtPosition.getColumnIndex("filename");
			String filename = itemAtPosition.getString(filenameIndex);

			filenameIndex= itemAtPosition.getColumnIndex("referencefolder");
			String path = itemAtPosition.getString(filenameIndex);

			filenameIndex= itemAtPosition.getColumnIndex("filetype");
			String type = itemAtPosition.getString(filenameIndex);

			menu.setHeaderIcon(R.drawable.more);

			MenuItem rename = menu.findItem(R.id.id_rename);
			MenuItem delete = menu.findItem(R.id.id_delete);
			MenuItem fav = menu.findItem(R.id.id_fav);
			MenuItem export = menu.findItem(R.id.id_export);
			MenuItem move = menu.findItem(R.id.id_move);
			MenuItem createWS = menu.findItem(R.id.id_create_workspace);
			// The create-workspace item is hidden for every row.
			createWS.setVisible(false);
			if (type.equalsIgnoreCase("0")) {
				fav.setEnabled(false);
				export.setEnabled(false);
				fav.setVisible(false);
				export.setVisible(false);
				if (path.startsWith("/Out of Box")) {
					rename.setEnabled(false);
					delete.setEnabled(false);
					move.setEnabled(false);
				}else{
					// The root entry named "Out of Box" gets no menu at all, not just disabled
					// items.
					if (path.equalsIgnoreCase("/")) {
						if (filename.equals("Out of Box")) {
							rename.setEnabled(false);
							delete.setEnabled(false);
							move.setEnabled(false);
							shouldShowContextMenu = false;
						}
					}
				}
			} else {
				if(path.startsWith("/Out of Box")){
					rename.setEnabled(false);
					delete.setEnabled(false);
					move.setEnabled(false);
				}
				// Files opened from a workspace lose the offline item; for the rest its title
				// follows the offline table.
				if(isfromworkspace){
					fav.setEnabled(false);
					fav.setVisible(false);
				}
				if(Utility.getValFavTable(filename, path
					,getApplicationContext())){
					fav.setTitle("Remove from Offline View");
				}else{
					fav.setTitle("Mark for Offline View");						
				}
			}
            // Rename and move are hidden for every row here, whatever the checks above set.
            rename.setEnabled(false);
            rename.setVisible(false);
            move.setEnabled(false);
            move.setVisible(false);

			// The cleared menu has no items, and Android does not display an empty context menu.
			if (!shouldShowContextMenu) {
				menu.clear();
			}

			if (shouldShowContextMenu) {
				super.onCreateContextMenu(menu, v, menuInfo);
			}
		}
	}

	/**
	 * Refreshes the list when the screen becomes visible again; any failure, such as a closed
	 * cursor, is ignored.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try{
		listCursor.requery();
		if(listCursor.getCount()>0){
			middle.setText("");
		}
		m_adapter.notifyDataSetChanged();
		}catch(Exception ex){}
	}

	/**
	 * Runs on the SearchTask worker thread and returns "SUCCESS", the parser's error text, "Server
	 * not responding" for a blank body, or "No internet Connection" for any IOException; any other
	 * exception leaves the result null.
	 */
	private String getSearchResultFromServer(String startNo, String endNo) {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strStatus = null;
		String searchResult = null;
		
		String strHostID = "0";
		// Sub-account or main credentials and server are chosen by isfromworkspace.
		settings = getSharedPreferences("IDriveSyncPrefFile", MODE_PRIVATE);
		
		String strEvsServerName = "";
		if(isfromworkspace){
			strUsername = settings.getString("subusername", "");
			strPassword = settings.getString("subpassword", "");
			strEvsServerName = settings.getString("subserveraddress", "");
		}else{
			strUsername = settings.getString("username", "");
			strPassword = settings.getString("password", "");
			strEvsServerName = settings.getString("servername", "");
		}
		// The query is trimmed before sending, so " report " is sent as "report".
		String strURL = "https://"+strEvsServerName+"/evs/searchFiles";
		strSearchQuery = strSearchQuery.trim();
		
		try {
			in = OpenHttpConnectionForSearch(strURL, strUsername, strPassword,
					strHostID, strSearchQuery, startNo, endNo, "0");
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8000];
			int len;
			// read returns -1 at end of stream; a read of 0 bytes keeps the loop going.
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			// Decoding happens only after the whole body is in memory, so a multi-byte UTF-8
			// character split across two 8000-byte reads stays intact.
			strStatus = new String(data,"UTF-8");

			// A blank or whitespace-only body counts as no answer.
			if(strStatus.trim().equals("")){
				searchResult = "Server not responding";
			}else{
				XMLParser xmlParser = new XMLParser(8);
				xmlParser.parseDocument(strStatus, getApplicationContext(),null,isfromworkspace);
				// A failure in pushRemainingOperations is ignored, and the response is still read
				// below.
				try {
					xmlParser.pushRemainingOperations();
				} catch (Exception e) {					
				}
				String strResponse = xmlParser.getResponse();

				if (strResponse.equals("SUCCESS")) {
					searchResult = "SUCCESS";
				} else {
					searchResult = xmlParser.getErrorMessage();
					
				}
			}
		}catch (IOException e) {
			searchResult = "No internet Connection";
		}catch (Exception e) {
			StackTraceElement[] et = e.getStackTrace();
			for (int i = 0; i < et.length; i++) {
				System.out.println(et[i]);
			}
		} finally {
			// Close errors are ignored; in and bout may still be null if the request failed before
			// they were set.
			try {
				in.close();
				bout.close();
			} catch (Exception esub) {
			}

		}
		
		return searchResult;
	}

	/**
	 * Sends a UTF-8 form POST and returns the response body stream, which the caller must close.
	 */
	private InputStream OpenHttpConnectionForSearch(String strURL,
			String strUsername, String strPassword, String strHostID,
			String strSearchQuery, String startNo, String endNo, String sortcol)
			throws IOException {
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		httppost.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", strUsername));
			nameValuePairs.add(new BasicNameValuePair("pwd", strPassword));
			nameValuePairs.add(new BasicNameValuePair("searchkey",
					strSearchQuery));
			
			// The search always starts at the root path "/".
			nameValuePairs.add(new BasicNameValuePair("p", "/"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			return in;
		} catch (ClientProtocolException e) {
			// Protocol and I/O errors both become an IOException with the message "No internet
			// Connection".
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
	}

	/**
	 * Opens the gallery for a phone folder; it needs mounted external storage.
	 */
	private void goToGallery(String strpath) {
		String checkMedia = Utility.checkExternalMedia();
		if (checkMedia.equals("mounted")) {
			Intent myIntent = new Intent(this, MyGallery.class);
			Bundle extras = new Bundle();
			extras.putString("filepath", strpath);
			extras.putBoolean("ismyphone", true);
			extras.putBoolean("isPhoneFolder", true);
			extras.putString("category","Mobile Uploads");
			myIntent.putExtras(extras);
			startActivity(myIntent);
		} else {
			Utility.showToast(getApplicationContext(),"Unable to access your data as your device has no SD card or your phone is connected to the computer.");
		}
	}
	
	/**
	 * "/Out of Box/Mobile Uploads" opens the phone gallery; any other folder opens MyFilesListing
	 * with category "search".
	 */
	private void goToFilesScreen(String strSelected,
			String strSelectePath, String strHostID) {
		
		if (strSelectePath.equals("/Out of Box/Mobile Uploads")) {
			goToGallery(strSelectePath);
		} else {		
			Intent homeintent = new Intent(this, MyFilesListing.class);
			homeintent.putExtra("drivename", strSelected);
			homeintent.putExtra("drivepath", strSelectePath);
			homeintent.putExtra("hostid", strHostID);
			homeintent.putExtra("category", "search");
			startActivity(homeintent);
		}
	}
	
	/**
	 * Does nothing when the file is null, missing or unreadable.
	 */
	void openFile(File f, String strFileName) {

		if (f != null && f.exists() && f.canRead()) {
			// The extension is the text after the last dot, lowercased for the lookup: "Song.MP3"
			// gives "mp3".
			String extension = strFileName.substring(
					strFileName.lastIndexOf(".") + 1);
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());

			// No mime type and no matching viewer both show the same install hint.
			if(mimeTypeFromExtension == null){				
				Toast.makeText(getApplicationContext(),"Install required app to view this file", Toast.LENGTH_SHORT).show();
			}else{
				Uri path = Uri.fromFile(f);			
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);			
				intent.setDataAndType(path, mimeTypeFromExtension);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(intent);
				} 
				catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(),"Install required app to view this file", Toast.LENGTH_SHORT).show();
				}catch (Exception e) {
					Toast.makeText(getApplicationContext(),"Install required app to view this file", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Picks how to open a file; all three routes need mounted external storage.
	 */
	private void goToViewScreen(String strSelected,
			String strSelectedPath, String strHostID, String version,String encType, String lmd, String thumb) {	
		checkMedia = Utility.checkExternalMedia();
		if (checkMedia.equals("mounted")) {
			strFileName = strSelected;
			strFilePath = strSelectedPath;

			root = Environment.getExternalStorageDirectory();
			// Parent path: "/a.txt" has its last slash at 0 and gives "/", while "/Docs/a.txt"
			// gives "/Docs".
			int lastIndexOf = strSelectedPath.lastIndexOf("/");
			String myFilePath = "";
			if(lastIndexOf == 0) myFilePath = "/";
			else myFilePath = strSelectedPath.substring(0, lastIndexOf);
			// Items with a thumbnail open in ViewPagerActivity at their index in the thumbnail
			// list; a file not in that list opens nothing.
			if(thumb.equalsIgnoreCase("y")){
				FileInfo fileinfo = new FileInfo(strFileName, myFilePath, MD5.md5(myFilePath+strFileName+lmd));
				// The lookup key is name, parent and md5(parent + name + date), built the same way
				// as in getThumbDetails, so both places must keep the same format.
				int filePos = ArrayListContainer.getSearchFilesWithThumb().indexOf(fileinfo);
				if(filePos != -1){
					Intent fullViewIntent = new Intent( this, ViewPagerActivity.class);
					fullViewIntent.putExtra("category", "search");
					fullViewIntent.putExtra("imgposition", filePos);
					fullViewIntent.putExtra("isfromworkspace", isfromworkspace);
					startActivity(fullViewIntent);
				}
			}else if(Utility.getMimeTypeFromExtension(strFileName).indexOf("audio") != -1){
				File f = Utility.doesFileExist(getApplicationContext(), myFilePath, strFileName,isfromworkspace);
				if (f != null && f.exists() && f.canRead()) {
					openFile(f, strFileName);
				}else{
					showDialog(17); 
					getTokenTask = new GetTokenTask(getApplicationContext(), this,isfromworkspace);
					getTokenTask.execute(new String[]{strFilePath,"audio",thumb});	
				}
			} else {
				// Other files with a readable local copy are first checked against the server
				// version; files without one are downloaded.
				toBeDisplayed = Utility.doesFileExist(getApplicationContext(), myFilePath,
						strFileName,isfromworkspace);
				if (toBeDisplayed != null && toBeDisplayed.exists() && toBeDisplayed.canRead()) {
					versionTask = new CheckVersionTask(getApplicationContext(), this,isfromworkspace);
					versionTask.execute(new String[] {version, myFilePath,strFileName });
				} else {
					downloadTask = new DownloadTask( getApplicationContext(),this,false,isfromworkspace);
					downloadTask.execute(new String[] { strFileName, strFilePath });
				}
			}

		} else {
			Utility.showToast(getApplicationContext(),"Unable to access your data as your device has no SD card or your phone is connected to the computer.");

		}
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.id_search_but:
			onSearchRequested();
			break;

		}
	}

	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Back cancels the running tasks and detaches them from the activity, then closes the database
	 * and clears the shared thumbnail list before super finishes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
			// SearchTask's onPostExecute skips its callback once its activity is null.
			if (delTask != null) {
				delTask.cancel(true);
				delTask.setActivity(null);
			}
			if (downloadTask != null) {
				downloadTask.cancel(true);
				downloadTask.setActivity(null);
			}
			if (searchTask != null) {
				searchTask.cancel(true);
				searchTask.setActivity(null);
			}
			// Closed here and again in onDestroy.
			if(searchInfoDB != null){
				searchInfoDB.close();
			}
			// The thumbnail list is shared through ArrayListContainer, so it is cleared when this
			// screen goes away.
			ArrayListContainer.setSearchFilesWithThumb(null);
			break;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(searchInfoDB != null){
			searchInfoDB.close();
		}
		// unbindService runs whenever the bind in onCreate succeeded, even after a
		// disconnect has cleared myServiceInterface.
		if(isServiceBound){
			unbindService(conn);
			isServiceBound = false;
		}
		// progressReceiver is registered on every launch, so it is always unregistered.
		unregisterReceiver(progressReceiver);
		if(shouldShowProgressForDownload){
			unregisterReceiver(downloadProgressReceiver);
		}
	}

	/**
	 * Reads the first date as yyyy-MM-dd (positions 0-4, 5-7, 8-10) and the second as MM?dd?yyyy
	 * (positions 0-2, 3-5, 6-10).
	 */
	public long daysBetween(String currentdate, String lastBackupdate) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		int curDateYear = Integer.parseInt(currentdate.substring(0, 4));
		int curDateMonth = Integer.parseInt(currentdate.substring(5, 7));
		int curDateDate = Integer.parseInt(currentdate.substring(8, 10));
		// Calendar months count from 0, hence the -1; both calendars keep the current time of day.
		cal1.set(curDateYear, curDateMonth - 1, curDateDate);

		int lmdDateYear = Integer.parseInt(lastBackupdate.substring(6, 10));
		int lmdDateMonth = Integer.parseInt(lastBackupdate.substring(0, 2));
		int lmdDateDate = Integer.parseInt(lastBackupdate.substring(3, 5));

		cal2.set(lmdDateYear, lmdDateMonth - 1, lmdDateDate);
		long milis1 = cal1.getTimeInMillis();
		long milis2 = cal2.getTimeInMillis();

		// 24 * 60 * 60 * 1000 = 86,400,000 ms per day; the division truncates toward zero, and the
		// result is positive when the first date is later.
		long diffDays = ((milis1 - milis2) / (24 * 60 * 60 * 1000));
		return diffDays;

	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" into a java.sql.Date; an unparsable or null string returns
	 * null.
	 */
	public Date getDateFromString(String strDate) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			d = new Date(sdf.parse(strDate).getTime());
		} catch (Exception e) {
		}
		return d;
	}

	/**
	 * Empties the table and requeries first, so the old hits vanish at once, then marks loading
	 * and disables the search button.
	 */
	private void refreshSearchList() {
		deleteSearchTable();
		listCursor.requery();
		m_adapter.notifyDataSetChanged();
		topHeader.setText("Search results for \"" + strSearchQuery + "\"");
		middle.setText("Searching...");
		isLoading = true;
		countView.setVisibility(View.GONE);
		butSearch.setEnabled(false);
		searchTask = new SearchTask(this);
		searchTask.execute();
		// Rebuilding the menu while isLoading is true disables search and gallery until the task
		// ends.
		refreshMenu();
	}

	/**
	 * Named dialog ids; other ids are bare numbers: 0 loading, 1 rename, 2 rename progress, 3
	 * delete progress, 5 alert, 10 download, 11 version check, 12 wall post, 17 streaming, 26
	 * encryption key, 27 to 29 delete confirmations.
	 */
	private static final int PROCESSING_DIALOG_ID = 6;
	private static final int DELET_DIALOG_ID = 8;
	private static final int SEARCHQUERY_DOALOG_ID = 18;
	private static final int CHOOSE_DIALOG_ID = 19;
	private static final int MORE_MENY_DIALOG = 20;
	private static final int TWITTER_PROCESSING_DIALOG_ID = 24;
	private static final int TWEET_DIALOG_ID = 23;
	private static final int TWITTER_AUTHENTICATE_DIALOG = 25;
	
	// Dailog creation
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android caches each dialog built here until removeDialog is called, which is why dialogs
		// showing changing data are removed after use. The local variable shadows the field;
		// progress cases fill the field too.
		AlertDialog myProgressDialog;
		switch (id) {

		// Loading dialog used while the link for a Facebook post is fetched.
		case 0:
			this.myProgressDialog = new ProgressDialog(this);
			this.myProgressDialog.setMessage("Loading...");
			this.myProgressDialog.setIndeterminate(true);
			this.myProgressDialog.setCancelable(true);
			this.myProgressDialog.setCanceledOnTouchOutside(false);
			myProgressDialog = this.myProgressDialog;
			break;
		// Shows strValue as it is when the dialog is first built; OK removes it so the next
		// showDialog(5) rebuilds it.
		case 5:
			DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(5);
				}
			};

			LayoutInflater alertFactory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View alertLayout = alertFactory.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.layout_root));
			TextView alertText = (TextView) alertLayout.findViewById(R.id.text);
			alertText.setText(strValue);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setView(alertLayout);
			alertDialog.setPositiveButton("OK", alertListener);
			myStatusDialog = alertDialog.create();
			myProgressDialog = myStatusDialog;
			break;

		// Download progress dialog; cancelling by button, back key (through onCancel) or onCancel
		// stops downloadTask and clears exportMode.
		case 10:

			View.OnClickListener cancelListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(10);
					downloadTask.cancel(true);
					downloadTask.setActivity(null);
					exportMode=false;
				}
			};

			LayoutInflater factory1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout1 = factory1.inflate(R.layout.download_dialog,
					(ViewGroup) findViewById(R.id.relativelayout1));

			// setProgress updates this bar, so it stays null until this dialog is first built.
			progressBar = (ProgressBar) layout1
					.findViewById(R.id.progressBar1);

			ImageButton cancelbtn = (ImageButton) layout1
					.findViewById(R.id.button1);
			cancelbtn.setOnClickListener(cancelListener);
			TextView textView = (TextView) layout1
					.findViewById(R.id.textView1);
			textView.setText(strFileName);
			AlertDialog.Builder downLoadDialog = new AlertDialog.Builder(this);

			myStatusDialog = downLoadDialog.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			myStatusDialog.setView(layout1, 0, 0, 0, 0);
			myStatusDialog.setOnCancelListener(this);
			// The first press of the search key is consumed (repeat count 0) while the download
			// runs.
			myStatusDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0) {
						return true;
					}
					return false;
				}
			});
			myStatusDialog.setInverseBackgroundForced(true);
			myProgressDialog = myStatusDialog;
			break;
		// Rename dialog, prefilled with oldFileName.
		case 1:
			View.OnClickListener okListener = new View.OnClickListener() {

				public void onClick(View v) {					
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(enckey.getApplicationWindowToken(), 0);
					// The name is trimmed, so "  a.txt " becomes "a.txt" and a name of only spaces
					// is blank.
					String newFileName = enckey.getText().toString().trim();					
					strErrorMessage = "";

					// A blank name keeps the dialog open with a toast.
					if (newFileName.equals("") || newFileName.length() <= 0) {
						Toast.makeText(getApplicationContext(), "File / Folder name cannot be blank", 0).show();
					}else{

						// Names for which checkSpecialCharacters returns true are rejected and the
						// dialog stays open.
						if(Utility.checkSpecialCharacters(newFileName)){
							Toast.makeText(getApplicationContext(), "File / Folder name cannot contain characters < > ` / ? | : * \" .", 0).show();
						}else{

							// Removed before the task starts, so the next rename builds a fresh
							// dialog with the new name.
							removeDialog(1);
							renameTask = new RenameTask(getApplicationContext(),
									MySearchListing.this,isfromworkspace);
							renameTask.execute(new String[] { oldFileName,newFileName, renameFilePath });						
						}
					}
				}
			};

			View.OnClickListener cancel1 = new View.OnClickListener() {

				public void onClick(View v) {

					removeDialog(1);
				}
			};

			// The layout is inflated with a root view found on this screen; setView below places
			// it in the dialog.
			LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = factory.inflate(R.layout.customrename,
					(ViewGroup) findViewById(R.id.enclayout));
			enckey = (ClearableEditText) layout.findViewById(R.id.enckeyval);
			enckey.setText(oldFileName);
			
			newFolderOKButton = (Button) layout.findViewById(R.id.newfolder_ok);
			newFolderCancelButton = (Button) layout.findViewById(R.id.newfolder_cancel);

			newFolderOKButton.setOnClickListener(okListener);
			newFolderCancelButton.setOnClickListener(cancel1);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			myStatusDialog = alert.create();
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myProgressDialog = myStatusDialog;

			break;
		case 2:
			this.myProgressDialog = new ProgressDialog(this);
			this.myProgressDialog.setCancelable(true);
			this.myProgressDialog.setCanceledOnTouchOutside(false);
			this.myProgressDialog.setMessage("Renaming is in progress...");
			myProgressDialog = this.myProgressDialog;
			break;
		case 3:
			this.myProgressDialog = new ProgressDialog(this);
			this.myProgressDialog.setCancelable(true);
			this.myProgressDialog.setCanceledOnTouchOutside(false);
			this.myProgressDialog.setMessage("Deletion is in progress...");
			myProgressDialog = this.myProgressDialog;
			break;

		case PROCESSING_DIALOG_ID:
			this.myProgressDialog = new ProgressDialog(this);
			this.myProgressDialog.setCancelable(true);
			this.myProgressDialog.setCanceledOnTouchOutside(false);
			this.myProgressDialog.setMessage("Processing...");
			myProgressDialog = this.myProgressDialog;
			break;
		// Query entry dialog; OK, Done and Enter all go to validateSearchQueryAndSearch.
		case SEARCHQUERY_DOALOG_ID:
			View.OnClickListener searchOkListener = new View.OnClickListener() {					
				public void onClick(View v) {	
					validateSearchQueryAndSearch();
				}
			};

			View.OnClickListener searchCancelListener = new View.OnClickListener() {

				public void onClick(View v) {
					searchQueryText.setText("");
					removeDialog(SEARCHQUERY_DOALOG_ID);
				}
			};

			LayoutInflater searchFactory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View searchLayout = searchFactory.inflate(R.layout.customfolder,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView searchHeaderTextView = (TextView) searchLayout.findViewById(R.id.id_createfoldertext);

			searchHeaderTextView.setText("Enter search query");			
			searchQueryText = (ClearableEditText) searchLayout.findViewById(R.id.folderval);
			searchQueryText.setText("");
			
			// Cancel clears the field, so a reopened dialog starts empty.
			searchQueryText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {					
					// With a key event, Done or an Enter key-down submits (&& binds before ||);
					// soft keyboards may send a null event, and then only IME_ACTION_DONE counts.
					if (event != null) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							validateSearchQueryAndSearch();
							return true;
						}
					} else if (actionId == EditorInfo.IME_ACTION_DONE) {
						validateSearchQueryAndSearch();

						return true;
					}
					return false;
				}
			});
			
			newFolderOKButton = (Button) searchLayout.findViewById(R.id.newfolder_ok);
			newFolderCancelButton = (Button) searchLayout.findViewById(R.id.newfolder_cancel);
			newFolderOKButton.setOnClickListener(searchOkListener);
			newFolderCancelButton.setOnClickListener(searchCancelListener);

			AlertDialog.Builder searchDailog = new AlertDialog.Builder(this);
			myStatusDialog = searchDailog.create();			
			myStatusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					searchQueryText.setText("");					
				}
			});
			myStatusDialog.setView(searchLayout, 0, 0, 0, 0);
			myProgressDialog = myStatusDialog;
			break;
		// Confirmation whose OK starts DeleteTask without a connectivity check.
		case DELET_DIALOG_ID:
			DialogInterface.OnClickListener deleteOkListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					delTask = new DeleteTask(getApplicationContext(),MySearchListing.this,isfromworkspace);
					delTask.execute(new String[] { delFileType,delFileName, delPath });			
				}
			};

            DialogInterface.OnClickListener deleteCancelListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(DELET_DIALOG_ID);
				}
			};

			LayoutInflater deleteFactory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View deleteLayout = deleteFactory.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView deleteText = (TextView) deleteLayout.findViewById(R.id.text);
			if (delFileType.equals("1")) {
				deleteText.setText("Are you sure you want to delete this file/folder?");
			} else {
				deleteText.setText("Are you sure you want to delete this file/folder?");
			}

			AlertDialog.Builder deleteDailog = new AlertDialog.Builder(this);
			deleteDailog.setView(deleteLayout);
			deleteDailog.setPositiveButton("OK", deleteOkListener);
			deleteDailog.setNegativeButton("Cancel", deleteCancelListener);
			myStatusDialog = deleteDailog.create();

			myProgressDialog = myStatusDialog;
			break;
		// Version-check progress; its cancel listener is this activity, so onCancel stops
		// versionTask.
		case 11:
			 this.myProgressDialog = new ProgressDialog(this);
			 this.myProgressDialog.setCancelable(true);
			 this.myProgressDialog.setCanceledOnTouchOutside(false);
			 this.myProgressDialog.setMessage("Processing...");
			 this.myProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {						
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0){
							return true;
						}
						return false;
					}
			 });
			 this.myProgressDialog.setOnCancelListener(this);
			 myProgressDialog = this.myProgressDialog;
			 break;
		// Progress dialog for a wall post; onFbShareTaskCompleted removes it.
		case 12:
			 this.myProgressDialog = new ProgressDialog(this);
			 this.myProgressDialog.setCancelable(true);
			 this.myProgressDialog.setCanceledOnTouchOutside(false);
			 this.myProgressDialog.setMessage("Posting on your wall...");
			 myProgressDialog = this.myProgressDialog;
			 break;
		// Shown while GetTokenTask prepares a stream; streamingFile removes it.
		case 17:
			 this.myProgressDialog = new ProgressDialog(this);
			 this.myProgressDialog.setCancelable(true);
			 this.myProgressDialog.setCanceledOnTouchOutside(false);
             this.myProgressDialog.setMessage("Preparing file for streaming...");
			
			 myProgressDialog = this.myProgressDialog;
			break;
			
		//Dialog for choose menu
		case CHOOSE_DIALOG_ID:
			// List positions 0 to 4 map to the share methods below; each of them removes this
			// dialog first.
			final CharSequence[] menuItems = 
				{ "Share Link", "Post on Facebook", "Tweet", "Copy Link","Share with LinkedIn" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Share");
			builder.setItems(menuItems, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0: // Share link
								emailLink(null);
								break;
							case 1: // Post on Facebook
								postOnWall(null);
								break;
							case 2: // Tweet
								twtMesg(null);
								break;
                            case 3: // Copy Link
                                copyPublicLink(null);
                                break;
							case 4: // Share via linkedIn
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
			myProgressDialog = myStatusDialog;
			break;
		case MORE_MENY_DIALOG:
			LayoutInflater moreFactory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View moreLayout = moreFactory.inflate(R.layout.moremenu,(ViewGroup)findViewById(R.id.enclayout));
			AlertDialog.Builder moreDialog = new AlertDialog.Builder(this);
			myStatusDialog = moreDialog.create();			
			myStatusDialog.setView(moreLayout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(true);
			myProgressDialog = myStatusDialog;
			break;
		case TWEET_DIALOG_ID:
			//Initialize an Alert Dialog for Tweet's text
			View.OnClickListener maxLengthTweetOkListener = new View.OnClickListener() {	
				public void onClick(View v) {	
					tweet();
				}
			};
			View.OnClickListener maxLengthTweetCancelListener = new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(TWEET_DIALOG_ID);					
				}
			};
	
			LayoutInflater maxLengthTweetFactory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View maxLengthTweetLayout = maxLengthTweetFactory.inflate(R.layout.twitter_tweet_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			enckeyTweet = (EditText)maxLengthTweetLayout.findViewById(R.id.enckeyval);
			// Prefilled from link, so this dialog must be built after PublicLinkTask has set it;
			// tweet() removes the dialog, so the next tweet shows the new link.
			enckeyTweet.setText("check this out \n"+link);
			enckeyTweet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {					
					if (event != null) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
							tweet();
							return true;
						}
					} else if (actionId == EditorInfo.IME_ACTION_DONE) {
						tweet();
						return true;
					}
					return false;
				}
			});
			newFolderOKButton = (Button) maxLengthTweetLayout.findViewById(R.id.newfolder_ok);
			newFolderCancelButton = (Button) maxLengthTweetLayout.findViewById(R.id.newfolder_cancel);
			newFolderOKButton.setOnClickListener(maxLengthTweetOkListener);
			newFolderCancelButton.setOnClickListener(maxLengthTweetCancelListener);
			enckeyTweet.addTextChangedListener(new TwitterDialogTextWatcher(newFolderOKButton));
			AlertDialog.Builder maxLengthDialog = new AlertDialog.Builder(this);
			myStatusDialog = maxLengthDialog.create();	
			myStatusDialog.setInverseBackgroundForced(true);
			myStatusDialog.setView(maxLengthTweetLayout, 0, 0, 0, 0);
			myProgressDialog = myStatusDialog;
			break;
		case TWITTER_PROCESSING_DIALOG_ID:
			 this.myProgressDialog = new ProgressDialog(this);
			 this.myProgressDialog.setCancelable(true);
			 this.myProgressDialog.setCanceledOnTouchOutside(false);
			 this.myProgressDialog.setMessage("Tweeting...");
			 myProgressDialog = this.myProgressDialog;
			 break;
		case TWITTER_AUTHENTICATE_DIALOG:
			 this.myProgressDialog = new ProgressDialog(this);
			 this.myProgressDialog.setCancelable(true);
			 this.myProgressDialog.setCanceledOnTouchOutside(false);
			 this.myProgressDialog.setMessage("Checking with twitter...");
			 myProgressDialog = this.myProgressDialog;
			 break;
		// Encryption-key dialog shown when the server reports "Encryption Key Not Stored"; OK
		// calls store().
		case 26:
			View.OnClickListener oListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					store();
				}
			};
			
			View.OnClickListener cListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeDialog(26);
				}
			};
			
			LayoutInflater factory5 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent and kept in this.layout, so store() can use its window
			// token.
			this.layout =  factory5.inflate(R.layout.storeenc, null);
			
			newFolderOKButton = (Button) this.layout.findViewById(R.id.positiveButton);
			newFolderCancelButton = (Button) this.layout.findViewById(R.id.negativeButton);
			newFolderOKButton.setOnClickListener(oListener);
			newFolderCancelButton.setOnClickListener(cListener);
			AlertDialog.Builder dialog5 = new AlertDialog.Builder(this);
			myStatusDialog =  dialog5.create();
			myStatusDialog.setView(this.layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);
			myProgressDialog = myStatusDialog;
			break;
		// Plain delete confirmation; OK starts DeleteTask only when online.
		case 27:
			DialogInterface.OnClickListener deleteOkListener3 = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (Utility.isOnline(getApplicationContext())) {
						delTask = new DeleteTask(getApplicationContext(),
								MySearchListing.this,isfromworkspace);
						delTask.execute(new String[] { delFileType,
								delFileName, delPath });
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}
				}
			};

			DialogInterface.OnClickListener deleteCancelListener3 = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(2);
				}
			};

			LayoutInflater deleteFactory3 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View deleteLayout3 = deleteFactory3.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView deleteText3 = (TextView) deleteLayout3
					.findViewById(R.id.text);
			// Uses resType as stored by delete when this dialog is first built.
			if (resType.equals("0")) {
				deleteText3
						.setText("Are you sure you want to delete this file/folder?");
			} else {
				deleteText3
						.setText("Are you sure you want to delete this file/folder?");
			}

			AlertDialog.Builder deleteDailog3 = new AlertDialog.Builder(this);
			deleteDailog3.setView(deleteLayout3);
			deleteDailog3.setPositiveButton("OK", deleteOkListener3);
			deleteDailog3.setNegativeButton("Cancel", deleteCancelListener3);
			myStatusDialog = deleteDailog3.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			myProgressDialog = myStatusDialog;
			break;

		// Warning for deleting a workspace folder; UnshareTask follows a successful delete because
		// isworkspace is set.
		case 28:
			DialogInterface.OnClickListener deleteOkListener1 = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (Utility.isOnline(getApplicationContext())) {
						delTask = new DeleteTask(getApplicationContext(),MySearchListing.this,isfromworkspace);
						delTask.execute(new String[] { delFileType,delFileName, delPath });
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}
				}
			};

			DialogInterface.OnClickListener deleteCancelListener1 = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(31);
				}
			};

			LayoutInflater deleteFactory1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View deleteLayout1 = deleteFactory1.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView deleteText1 = (TextView) deleteLayout1.findViewById(R.id.text);

			
			deleteText1.setText("You are about to delete a folder that is a WorkSpace. " +
					"If you delete this " +
					"folder, all members of this WorkSpace will no longer be able to access its contents.");

			AlertDialog.Builder deleteDailog1 = new AlertDialog.Builder(this);
			deleteDailog1.setView(deleteLayout1);
			deleteDailog1.setPositiveButton("Delete", deleteOkListener1);
			deleteDailog1.setNegativeButton("Cancel", deleteCancelListener1);
			myStatusDialog = deleteDailog1.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			myProgressDialog = myStatusDialog;
			break;
		// Same warning for a folder found in the workspace table; isContainsworkspace triggers
		// UnshareTask afterwards.
		case 29:
			DialogInterface.OnClickListener deleteOkListener2 = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (Utility.isOnline(getApplicationContext())) {
						delTask = new DeleteTask(getApplicationContext(),MySearchListing.this,isfromworkspace);
						delTask.execute(new String[] { delFileType,delFileName, delPath });
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}
				}
			};

			DialogInterface.OnClickListener deleteCancelListener2 = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(32);
				}
			};

			LayoutInflater deleteFactory2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View deleteLayout2 = deleteFactory2.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView deleteText2 = (TextView) deleteLayout2
					.findViewById(R.id.text);

			
			deleteText2.setText("You are about to delete a folder that is a WorkSpace. " +
					"If you delete this " +
					"folder, all members of this WorkSpace will no longer be able to access its contents.");

			AlertDialog.Builder deleteDailog2 = new AlertDialog.Builder(this);
			deleteDailog2.setView(deleteLayout2);
			deleteDailog2.setPositiveButton("Delete", deleteOkListener2);
			deleteDailog2.setNegativeButton("Cancel", deleteCancelListener2);
			myStatusDialog = deleteDailog2.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			myProgressDialog = myStatusDialog;
			break;
		// An unknown id yields no dialog, and showDialog then shows nothing.
		default:
			myProgressDialog = null;
			break;
		}
		return myProgressDialog;
	}
	
	/**
	 * Sends the popup's row to LinkedInUploader as one string array.
	 */
	private void shareLinkedIn(){
    	removeDialog(CHOOSE_DIALOG_ID);
        Intent l_linkedInUploaderIntent = new Intent(this, LinkedInUploader.class);   
        // Order in the array: parent folder, name, type.
        String []l_intentData = {this.quickActionFileReferenceFolder,this.quickActionFileName,this.quickActionFileType};
        l_linkedInUploaderIntent.putExtra("linked_in_uploader_tag", l_intentData);
        startActivity(l_linkedInUploaderIntent);
	}
	
	/**
	 * Reads the key from Utility.getPrivateEncKey; a blank value keeps the dialog open with a
	 * toast.
	 */
	protected void store() {
		// isMultiple, set when the failing task reported the missing key, tells the callback which
		// task to resume.
		String toStoreEncKey  = Utility.getPrivateEncKey(getApplicationContext());
		if (TextUtils.isEmpty(toStoreEncKey)) {
			Utility.showToast(getApplicationContext(), "Encryption Key field cannot be blank");
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(
	                Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(layout.getApplicationWindowToken(), 0);
			removeDialog(26);
			showDialog(PROCESSING_DIALOG_ID);
			storeEncTask = new StoreEncKeyTask(getApplicationContext(), storeEncKeyTaskInterface);
			// isMultiple is "true" after the email share failed and "false" after PublicLinkTask
			// failed.
			storeEncTask.execute(new String[] { toStoreEncKey,isMultiple });			
			
		}
	}
	
	/**
	 * Sends the edited tweet text through TweetTask; the result arrives in onTweetTaskCompleted.
	 */
	private void tweet(){
		toTweet = enckeyTweet.getEditableText().toString();
		// Replaces " \n" with a space, so the prefilled "check this out \n" plus the link becomes
		// one line.
		toTweet=toTweet.replace(" \n", " ");
		
        // Whitespace-only text is ignored and the dialog stays open.
        if(toTweet.trim().length()>0){
        	InputMethodManager imm = (InputMethodManager) getSystemService(
	                Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(enckeyTweet.getApplicationWindowToken(), 0);
	    	removeDialog(TWEET_DIALOG_ID);
	    	showDialog(TWITTER_PROCESSING_DIALOG_ID);
	        tweetTask = new TweetTask(this, MySearchListing.this);				
			tweetTask.execute(new String[] {toTweet});
        }
	}
	
	/**
	 * An empty query shows a hint; any non-empty query starts a new search and closes the dialog.
	 */
	void validateSearchQueryAndSearch(){
		strSearchQuery = searchQueryText.getText().toString();
		if(strSearchQuery.equals("")){
			Utility.showToast(getApplicationContext(), "Enter search query");
		}else if(strSearchQuery.length()<1){
			Utility.showToast(getApplicationContext(), "To search, enter at least one character");
		}else if(strSearchQuery.length()>=1){
			refreshSearchList();
			removeDialog(SEARCHQUERY_DOALOG_ID);
		}
	}
	

	/**
	 * On "SUCCESS" it removes the item from every local record, tells the download service,
	 * unshares workspace folders and refreshes the list; credential and canceled-account errors
	 * wipe stored data through Utility.deleteAlldata.
	 */
	@Override
	public void onTaskDeleteCompleted() {
	
		// dismiss delete progress dialog
		removeDialog(3);

		// The result is read from delTask, so delTask must still refer to the task that just
		// finished.
		strResultData = delTask.getResult();
		
		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			new SendNotificationTask(getApplicationContext()).execute(new String[]{"1004","","1"});
			// delete file details from FileTable
			deleteFileDataForDelete(delTask.getFullPath(), delTask.getFileName());

			// getFullPath is passed as the folder argument; each helper cuts the name off the end
			// to get the parent.
			deleteSearchDataForFile(delTask.getFullPath(), delTask.getFileName());

			deleteCacheDataForDelete(delTask.getFullPath(), delTask.getFileName());
			String temp = delTask.getPath();			
			// Offline records and the cached file are keyed by the parent path from getPath.
			Utility.deleteFileDataForFav(temp, delTask.getFileName(), getApplicationContext(),isfromworkspace);
			Utility.deleteFileFromCache(getApplicationContext(), temp, delTask.getFileName(),isfromworkspace);

			if (delFileType.equals("1")) {				
				Toast.makeText(getApplicationContext(), "File deleted successfully", 0).show();
			} else {
				Toast.makeText(getApplicationContext(), "Folder deleted successfully", 0).show();
			}
            // Either workspace flag set by delete makes UnshareTask run for the stored subacc.
            if(isworkspace || isContainsworkspace){
                unshareTask = new UnshareTask(getApplicationContext(),subacc);
                unshareTask.execute(new String[]{delFileType,delFileName,delPath});
            }
			try {
				// The try lets an unbound service skip this step without failing the rest.
				myServiceInterface.pauseDownloadForDelete(delTask.getFullPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// getOrders requeries, so the deleted row disappears and the counts update.
			getOrders();
		} else {
			// An empty result gets a generic message; other texts are matched to known server
			// errors.
			if (strResultData.equals(""))
				Toast.makeText(getApplicationContext(), "Unable to delete the file", 0).show();
			else {	 
				// Credential errors and a canceled account delete all stored account data before
				// asking for new credentials.
				if (strResultData.toLowerCase().indexOf("invalid username or password")!= -1 || strResultData.equalsIgnoreCase("INVALID PASSWORD")){
					Utility.deleteAlldata(getApplicationContext());
					Utility.showToast(getApplicationContext(), "Enter a valid email address or password to access your account");
				}else if(strResultData.equalsIgnoreCase("You are trying to access a canceled account.")){
					Utility.deleteAlldata(getApplicationContext());
					Utility.showToast(getApplicationContext(), "Enter a valid email address or password to access your account");
				}else if(strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
					Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", 0).show();
				}else{
					Toast.makeText(getApplicationContext(), strResultData, 0).show();
				}
			}
		}

	}

	/**
	 * Deletes the item's rows from the search table by parent and name.
	 */
	private void deleteSearchDataForFile(String strReferenceFolder,String delFileName) {
		int delcnt = 0;
        SearchInfoDB searchInfo = new SearchInfoDB(getApplicationContext());
		// "/Docs/a.txt" with name "a.txt" gives "/Docs"; "/a.txt" gives "", which is mapped to
		// "/".
		String s = strReferenceFolder.substring(0, strReferenceFolder
				.lastIndexOf(delFileName) - 1);
		if (s.equals(""))
			s = "/";
		try {
			searchInfo.open();
			delcnt = searchInfo.deleteFileTableData(s, delFileName);
			Log.d("sdg", "" + delcnt);

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
            searchInfo.close();
		}

	}

	/**
	 * Same parent derivation and table as deleteSearchDataForFile, but without the root mapping:
	 * "/a.txt" passes an empty parent.
	 */
	private void deleteCacheDataForDelete(String strReferenceFolder,String delFileName) {
		int delcnt = 0;
        SearchInfoDB searchInfo = new SearchInfoDB(getApplicationContext());
		// lastIndexOf(name) - 1 also drops the slash before the name.
		String s = strReferenceFolder.substring(0, strReferenceFolder.lastIndexOf(delFileName) - 1);
		try {
			searchInfo.open();
			delcnt = searchInfo.deleteFileTableData(s, delFileName);
			Log.d("sdg", "" + delcnt);

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
            searchInfo.close();
		}

	}

	/**
	 * Deletes the item from the file table by parent and name.
	 */
	private void deleteFileDataForDelete(String strCommonPath, String selectedFile) {
		FileInfoDB fileinfo = new FileInfoDB(getApplicationContext());
		// The cut keeps the slash: "/Docs/a.txt" gives "/Docs/", trimmed below to "/Docs", while
		// "/a.txt" gives "/", which stays because its length is 1.
		String s = strCommonPath.substring(0, strCommonPath.lastIndexOf(selectedFile));
		if (s.endsWith("/") && s.length() > 1) {
			s = s.substring(0, s.lastIndexOf("/"));
		}
		try {
			fileinfo.open();
			int delcnt = fileinfo.deleteFileTableData(s, selectedFile);
			Log.d("gsg", "" + delcnt);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			fileinfo.close();
		}
	}

	/**
	 * exportMode decides the outcome: an export hands the downloaded file to the app chosen in
	 * onActivityResult, and a plain open starts a viewer found by extension.
	 */
	@Override
	public void onDownloadTaskCompleted() {
		strErrorMessage = "";
		String strResult = downloadTask.getResult();
		if (strResult.equalsIgnoreCase("SUCCESS")) {
			removeDialog(10);
			
			// The local file is found by parent path and name; exportMode is cleared even when no
			// file is found.
			if(exportMode){  
				File f = Utility.doesFileExist(getApplicationContext(), downloadTask.getParentPath(), strFileName,isfromworkspace);
	  			if(f != null){
	  				Uri fileUri = Uri.fromFile(f);	  				
	  				imageReturnedIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
	  				startActivity(imageReturnedIntent);	  				
	  			}
	  			exportMode = false;
			}else{
				// The viewer is started only when some activity resolves the intent; errors while
				// starting it are ignored.
				String extension = strFileName.substring(strFileName.lastIndexOf(".") + 1);
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				String mimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());

				if(mimeTypeFromExtension == null){
					Utility.showToast(getApplicationContext(), "Install required app to view this file");
				}else{
					PackageManager pacManager = getPackageManager();
					List<ResolveInfo> lList;
					File f = new File(downloadTask.getDownloadedPath());
					Uri path = Uri.fromFile(f);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(path, mimeTypeFromExtension);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Flags 0 asks for all matching activities, not only those with the default
					// category.
					lList = pacManager.queryIntentActivities(intent, 0);
					if (lList != null && lList.size() > 0) 
					{
						try{		
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
						}catch (Exception e) {
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(),"Install required app to view this file", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			// The dialog is removed on failure too, before the error is mapped to a message.
			removeDialog(10);
			// Credential errors and a canceled account delete stored account data; other failures
			// show a generic download message.
			if (strResult.toLowerCase().indexOf("invalid username or password")!= -1 || strResult.equalsIgnoreCase("INVALID PASSWORD")){
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
			}else if(strResult.equalsIgnoreCase("you are trying to access a canceled account.")){
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
			}else if(strResult.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
				Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", 0).show();
			}else{
				Toast.makeText(getApplicationContext(), "Unable to download the file", 0).show();
			}
		}

	}

	/**
	 * Refreshing on every resume picks up changes made on screens opened from here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			getOrders();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requeries the list, updates the footer counts and empty text, rebuilds the thumbnail list
	 * and refreshes the menu.
	 */
	void getOrders(){
		listCursor.requery();
		m_adapter.notifyDataSetChanged();
		// With rows, the footer reads e.g. "2 Folder(s) , 5 File(s)" from getCount("0") and
		// getCount("1").
		if(listCursor.getCount()>0){
			middle.setText("");
			countView.setText(getCount("0") + " Folder(s) , "
					+ getCount("1") + " File(s)");
			countView.setVisibility(View.VISIBLE);
		}else{
			// "No result" shows only once loading ends, so an empty table during a search keeps
			// "Searching...".
			if (!isLoading)
				middle.setText("No result");
			countView.setVisibility(View.INVISIBLE);
		}
		getThumbDetails();
		refreshMenu();
	}

	/**
	 * invalidateOptionsMenu exists from API 11; older devices rebuild the menu in
	 * onPrepareOptionsMenu the next time it opens.
	 */
	void refreshMenu(){
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			invalidateOptionsMenu();
		}
	}

	/**
	 * Called by SearchTask on completion; re-enables the button and hides the progress bar.
	 */
	private void onSearchTaskCompleted(){
		butSearch.setEnabled(true);
		searchProgressBar.setVisibility(View.GONE);
		String result = searchTask.getResult();
		isLoading = false;
		// A null result (an unexpected exception in the search) is treated as "" and ends in the
		// generic error branch.
		if (result == null) {
			result = "";
		}
		if (!result.equalsIgnoreCase("SUCCESS")) {
			middle.setText("No result");
			if (result.toLowerCase().indexOf("invalid username or password")!= -1 || result.equalsIgnoreCase("INVALID PASSWORD")){
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
			}else if(result.equalsIgnoreCase("you are trying to access a canceled account.")){
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
			}else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
				Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", 0).show();
			}else{
				Toast.makeText(getApplicationContext(), result, 0).show();	
			}
		}
		
		// isLoading is already false, so getOrders can show "No result" for an empty table.
		getOrders();
	}
	
	/**
	 * Opens and closes its own database for each count, so it does not disturb the open cursor.
	 */
	String getCount(String type) {
		SearchInfoDB  searchInfoDB = new SearchInfoDB(
				getApplicationContext());
		searchInfoDB.open();
		String count = searchInfoDB.getCount(type);
		searchInfoDB.close();
		return count;
	}
	
	/**
	 * Rebuilds the shared thumbnail list from the search table; goToViewScreen finds items in it
	 * by the same key, so both places must build the key the same way.
	 */
	void getThumbDetails(){
		String imgName, lmdDate, path;
		SearchInfoDB filedb = new SearchInfoDB(getApplicationContext());
		filedb.open();
		Cursor c ;
		// The argument passed to getThumbnails follows isfromworkspace: "yes" or "no".
		if(isfromworkspace){
			c = filedb.getThumbnails("yes");
		}else{
			c = filedb.getThumbnails("no");
		}
		
		// The list is reset before filling, so a new search never keeps the previous search's
		// entries.
		ArrayListContainer.setSearchFilesWithThumb(null);
		if (c != null && c.getCount()>0) {
			c.moveToFirst();
			do {
				int columnIndex = c.getColumnIndex("filename");
				imgName = c.getString(columnIndex);
				
				int lmdIndex = c.getColumnIndex("lastmodifieddate");
				lmdDate = c.getString(lmdIndex);
				
				int pathIndex = c.getColumnIndex("referencefolder");
				path = c.getString(pathIndex);
				// A trailing slash is dropped except for the root: "/Docs/" becomes "/Docs" and
				// "/" stays "/", matching the parent path goToViewScreen derives.
				if (path.endsWith("/") && path.length() > 1) {
					path = path.substring(0, path.lastIndexOf("/"));
				}		
				// Key is md5 of path + name + date concatenated without separators.
				String md5 = MD5.md5(path + imgName + lmdDate);
				FileInfo fileInfo = new FileInfo(imgName, path, md5);
				ArrayListContainer.getSearchFilesWithThumb().add(fileInfo);
				
			} while (c.moveToNext());
		}

		try {
			c.close();
			filedb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On success it updates the cache and offline records, then reruns the whole search, so the
	 * list shows the new name.
	 */
	@Override
	public void onTaskRenameCompleted() {
		removeDialog(2);		
		String strResultData = renameTask.getResult();
		if (strResultData.equalsIgnoreCase("SUCCESS")) {			
			// The same parent path is used as both old and new location, since a rename does not
			// move the item.
			Utility.changeFileFromCacheForRename(getApplicationContext(),renameTask.getPath(), renameTask.getOldName(),renameTask.getNewName());
			
			// Update offline details
			Utility.updateFavDataForRename(getApplicationContext(),renameTask.getNewName(),renameTask.getOldName(),renameTask.getPath(), renameTask.getPath(),isfromworkspace);
	            
			Toast.makeText(getApplicationContext(), "File / Folder renamed successfully", 0).show();
			// refreshSearchList empties the table and searches again with the current query.
			refreshSearchList();
		} else {
			if (strResultData.equals("")) {
				Toast.makeText(getApplicationContext(),"Unable to rename the file", 0).show();
			} else {				
				if (strResultData.toLowerCase().indexOf("invalid username or password")!= -1 || strResultData.equalsIgnoreCase("INVALID PASSWORD")){
					Utility.deleteAlldata(getApplicationContext());
					Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
				}else if(strResultData.equalsIgnoreCase("you are trying to access a canceled account.")){
					Utility.deleteAlldata(getApplicationContext());
					Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
				}else if(strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
					Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", 0).show();
				}else{
					Toast.makeText(getApplicationContext(), strResultData, 0).show();
				}
			}
		}

	}

	/**
	 * Sets the filename column from the old name to the new one for rows in strCommonPath.
	 */
	private void updateFileDataForSearch(String newFileName, String oldFileName,String strCommonPath) {
		ContentValues values = new ContentValues();
		values.put("filename", newFileName);
        SearchInfoDB fileinfo = new SearchInfoDB(getApplicationContext());
		try {
			fileinfo.open();
			fileinfo.updateFileDetails(values, strCommonPath, oldFileName);

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			fileinfo.close();
		}
	}

	
	/**
	 * Opens the Facebook friend-share screen with path, type, name and link; offline it only shows
	 * a toast.
	 */
	private void showFacebookFriendList(String path, String fileType, String filename, String link){
		if(Utility.isOnline(getApplicationContext())){
			Intent myIntent = new Intent( this, FbFriendShareActivity.class);
			Bundle extras = new Bundle();
			extras.putString("filepath", path);
			extras.putString("filetype", fileType);
			extras.putString("fileName", filename);
			extras.putString("fileLink", link);		
			myIntent.putExtras(extras);
			startActivity(myIntent);
		}else{
			Utility.showToast(getApplicationContext(),"No internet Connection");
		}
	}
	
	/**
	 * Shared cancel handler of dialogs 10 and 11; it stops whichever of the two tasks has been
	 * created and detaches it.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if(downloadTask != null ){
			removeDialog(10);
			downloadTask.cancel(true);
			downloadTask.setActivity(null);
			exportMode=false;
		}
		if(versionTask != null ){
			removeDialog(11);
			versionTask.cancel(true);
			versionTask.setActivity(null);
		} 
	}
	
	/**
	 * Opens the gallery over the search results (category "search"), passing the workspace flag.
	 */
	private void goToGallery() {
		String checkMedia = Utility.checkExternalMedia();
		if (checkMedia.equals("mounted")) {
			Intent myIntent = new Intent(this, MyGallery.class);
			Bundle extras = new Bundle();
			extras.putBoolean("ismyphone", true);
			extras.putBoolean("isPhoneFolder", false);
			extras.putString("category","search");
			extras.putBoolean("isfromworkspace", isfromworkspace);
			myIntent.putExtras(extras);
			startActivity(myIntent);
		} else {
			Utility.showToast(getApplicationContext(),"Unable to access your data as your device has no SD card or your phone is connected to the computer.");
		}
	}
	
	/**
	 * Updates the visible row of a file being saved to the SD card; any failure inside is
	 * swallowed.
	 */
	private class DownloadProgressReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.android.idrivesync.DOWNLOADSD_PROGRESS";
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String path = intent.getStringExtra("path");
				Integer progress = intent.getIntExtra("progress", 0);
				View v = null;
				// Only rows on screen are searched, by content description; when none matches, v
				// stays null and the next line throws into the empty catch.
				for(int i = 0; i < lv.getChildCount(); i++) {
					v = lv.getChildAt(i);
					if(v.getContentDescription().equals(path)) break;							
					v = null;
				}
				TextView someText = (TextView) v.findViewById(R.id.filefoldermoddate);
				// 100 means finished and -1 failed; both restore the row's date from the search
				// table, and other values show "N% downloaded" in red.
				if (progress == 100 || progress == -1) {
					String filename = path.substring(path.lastIndexOf("/") + 1);
					String parent = path.substring(0, path.lastIndexOf(filename) - 1);
					if(parent.equals("")) parent = "/";
					HashMap<String, String> fileDetails = Utility.getFileDetailsFromSearch(filename, parent, getApplicationContext());
					if(fileDetails != null){
						if(fileDetails.get("lastmodifieddate") != null)
							someText.setText(fileDetails.get("lastmodifieddate"));
					}
					m_adapter.notifyDataSetChanged();
				}else{
					someText.setText(progress+"% downloaded");
					someText.setTextColor(Color.RED);
				}
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Same row lookup as DownloadProgressReceiver, for offline downloads from the bound service.
	 */
	private class ProgressReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.intent.action.DOWNLOAD_PROGRESS";
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String path = intent.getStringExtra("path");
				Integer progress = intent.getIntExtra("progress", 0);
				View v = null;
				for(int i = 0; i < lv.getChildCount(); i++) {
					v = lv.getChildAt(i);
					if(v.getContentDescription().equals(path)) break;							
					v = null;
				}
				TextView someText = (TextView) v.findViewById(R.id.filefoldermoddate);
				if (progress == 100 || progress == -1) {
					String filename = path.substring(path.lastIndexOf("/") + 1);
					String parent = path.substring(0, path.lastIndexOf(filename) - 1);
					if(parent.equals("")) parent = "/";
					// The date comes from the file table; when it is missing, the whole list is
					// redrawn instead.
					HashMap<String, String> fileDetails = Utility.getFileDetails(filename, parent, getApplicationContext());
					if(fileDetails != null && fileDetails.get("lastmodifieddate") != null){
						someText.setText(fileDetails.get("lastmodifieddate"));
					}else{
						m_adapter.notifyDataSetChanged();
					}
				}else{
					someText.setText(progress+"% downloaded");
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Returns "not connected" when the service is unbound or the call fails.
	 */
	public String getDownloadStatus(String fullPath){
		String download = "not connected";
		try{
			download =  myServiceInterface.getDownloadStatus(fullPath);
		}catch(Exception e){

		}

		return download ;
	}

	/**
	 * Returns "0" when the service is unbound or the call fails.
	 */
	public String getProgress(String fullPath){
		String progress = "0";
		try{
			progress =  myServiceInterface.getProgress(fullPath);
		}catch(Exception e){
		}
		return progress ;
	}
	
	/**
	 * Clearing the interface on disconnect is what the null checks elsewhere rely on.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			myServiceInterface = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myServiceInterface = ServiceInterface.Stub.asInterface(service);
		}
	};

	/**
	 * Download task callback; dialog 10 then holds the progressBar that setProgress updates.
	 */
	@Override
	public void showMyDialog() {
		showDialog(10);		
	}

	@Override
	public void setProgress(Integer progress) {
		if (progressBar != null)
			progressBar.setProgress(progress);		
	}

	@Override
	public void showProgressForRenameTask() {
		showDialog(2);		
	}

	@Override
	public void showProgressForDeleteTask() {
		showDialog(3);		
	}

	@Override
	public void showProgressForVersionCheck() {
		showDialog(11);
	}

	/**
	 * Removes the version-check dialog, then re-downloads a changed file or opens the cached copy.
	 */
	@Override
	public void onTaskVersionCheckCompleted() {
		removeDialog(11);
		
		// On a version change the stale cached copy is deleted first.
		if(versionTask.getResult().equalsIgnoreCase("Version Changed")){
			Utility.deleteFileFromCache(getApplicationContext(), versionTask.getReferenceFolder(), versionTask.getFilename(),isfromworkspace);
			// An offline file is removed and re-added with the service and recorded again with
			// status "new" and the new version; its DownloadTask gets true as the third argument,
			// other files get false.
			if(Utility.getValFavTable(versionTask.getFilename(), versionTask.getReferenceFolder(), getApplicationContext())){
				try{
					myServiceInterface.remove(versionTask.getFullPath());
					Utility.deleteFileDataForFav(versionTask.getReferenceFolder(), versionTask.getFilename(), getApplicationContext(),isfromworkspace);
					Utility.deleteCacheDataForDelete(getApplicationContext(), versionTask.getReferenceFolder(), versionTask.getFilename(),isfromworkspace);
					myServiceInterface.add(versionTask.getReferenceFolder(),versionTask.getFilename());
					
					Utility.insertDataToFavInfo(
							new String[] { versionTask.getFilename(),
									versionTask.getReferenceFolder(), versionTask.getContentLength(),
									versionTask.getLMD(), versionTask.getThumb(), "1", "1",
									"new", versionTask.getNewVersion(), "no" },
									getApplicationContext());

				}catch(Exception e){
					e.printStackTrace();
				}
				
				// DownloadTask is handed this activity as its Context here, unlike in
				// goToViewScreen.
				downloadTask = new DownloadTask(this, this,true,isfromworkspace);
				downloadTask.execute(new String[] {versionTask.getFilename(), versionTask.getFullPath()});
			}else{
				Utility.deleteCacheDataForDelete(getApplicationContext(), versionTask.getReferenceFolder(), versionTask.getFilename(),isfromworkspace);
				downloadTask = new DownloadTask(
						this, this,false,isfromworkspace);	
				downloadTask.execute(new String[] {versionTask.getFilename(), versionTask.getFullPath()});
			}
			// The file table then stores the new size, date, thumbnail flag and version, and the
			// list is requeried.
			Utility.updateFileDb(getApplicationContext(), versionTask.getFilename(), versionTask.getReferenceFolder(), 
					versionTask.getContentLength(), versionTask.getLMD(), versionTask.getThumb(), versionTask.getNewVersion());
			listCursor.requery();
			m_adapter.notifyDataSetChanged();
		}else{
			// Unchanged version: the cached toBeDisplayed file opens in a viewer found by mime
			// type.
			String mimeTypeFromExtension = Utility.getMimeTypeFromExtension(versionTask.getFilename());
			if(mimeTypeFromExtension == null){
				Toast.makeText(getApplicationContext(),"Install required app to view this file", Toast.LENGTH_SHORT).show();
			}else{
				Uri path = Uri.fromFile(toBeDisplayed);
				PackageManager pacManager = getPackageManager();
				List<ResolveInfo> lList;
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);		    			
				intent.setDataAndType(path, mimeTypeFromExtension);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				lList = pacManager.queryIntentActivities(intent, 0);
				if (lList != null && lList.size() > 0) 
				{
					try{		
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}catch (Exception e) {
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(),"Install required app to view this file", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Facebook authorize callback: with a valid session, any of the three Facebook flags leads to
	 * getPublicLink.
	 */
	@Override
	public void onComplete(Bundle values) {
        if(MyFacebook.getFacebookObj(FACEBOOK_APP_ID).isSessionValid()){
			if(sendPrivateMessage){
                getPublicLink();
			}else if(postOnFriends){
				getPublicLink();
            }else if(postOnOwnWall){
				getPublicLink();
			}
		}else{
			//Login failed, facebook session not valid.
			onFacebookError(new FacebookError("Failed to receive access token."));
		}		
	}
	
	/**
	 * Requests the public link for the row stored in the ...ForPvt fields, showing dialog 0 for
	 * wall posts and the processing dialog otherwise; onLinkTaskCompleted removes both.
	 */
	void getPublicLink(){
		// Wall posts show the loading dialog (0); other modes show "Processing...".
		if(postOnFriends || postOnOwnWall){
			showDialog(0);
		}else{
			showDialog(PROCESSING_DIALOG_ID);
		}
		// The name is copied so the later Facebook dialogs use the row chosen when the link was
		// requested.
		fileToSendAsPvtMesg = fileNameForPvt; 
		linkTask = new PublicLinkTask(this, linkInterface);
		if(referenceFolderForPvt.endsWith("/")){
			linkTask.execute(referenceFolderForPvt + fileNameForPvt,	fileTypeForPvt);
		}else{
			linkTask.execute(referenceFolderForPvt + "/" + fileNameForPvt,	fileTypeForPvt);				
		}	
	}
	
    /**
     * Handles the PublicLinkTask result; with several flags set, the first match wins in this
     * order: private message, friends, own wall, tweet, else clipboard.
     */
    LinkInterface linkInterface = new LinkInterface() {		
		@Override
		public void onLinkTaskCompleted() {
			removeDialog(PROCESSING_DIALOG_ID);
			removeDialog(0);
			String result = linkTask.getResult();
			link = linkTask.getLink();
			// link is stored before the branch, so the tweet and Facebook dialogs can read it.
			if (result.equalsIgnoreCase("SUCCESS")){
				if(sendPrivateMessage){
					launchPrivateMessageDialog();
				}else if(postOnFriends){
					showFacebookFriendList(shareFilePath, shareFileType, fileToSendAsPvtMesg , link);
				}else if(postOnOwnWall){
					launchFbShareDialog();
				}else if(postOnTwitter){
					launchTweetDialog();						
				}else{
					copyLink(link);
					Utility.showToast(getApplicationContext(), "Link is ready to be shared");
				}
			}else {
				if (result.toLowerCase().indexOf("invalid username or password")!= -1 || result.equalsIgnoreCase("INVALID PASSWORD")){
					Utility.deleteAlldata(getApplicationContext());
					Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
				}else if(result.equalsIgnoreCase("you are trying to access a canceled account.")){
					Utility.deleteAlldata(getApplicationContext());
					Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
				}else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
					Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", 0).show();
				}else if(result.equalsIgnoreCase("No internet Connection")){
					Utility.showToast(getApplicationContext(), result);
				}else if(result.equalsIgnoreCase("Encryption Key Not Stored")){
					isMultiple = "false";					
					showStoreEncDialog();
				}
			}
			}
		
		// The tweet dialog reads link when it is built.
		private void launchTweetDialog() {
			showDialog(TWEET_DIALOG_ID);			
		}
		
		@Override
		public void copyLink(String strLink) {
			// The ClipData API exists from API 11; older devices use the text ClipboardManager.
			if(Build.VERSION.SDK_INT >= 11){
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("link", strLink);
				clipboard.setPrimaryClip(clip);
			}else{
				android.text.ClipboardManager clipboardManager = 
					(android.text.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				clipboardManager.setText(strLink);
			}
		}
	};
	/**
	 * Replaced for each link request; onLinkTaskCompleted and the encryption-key retry read it.
	 */
	private PublicLinkTask linkTask;	
	/**
	 * Set when a private Facebook message is chosen; launchPrivateMessageDialog clears it.
	 */
	private boolean sendPrivateMessage = false;
	
	/**
	 * Opens the Facebook send dialog with the link; without a valid session nothing is shown.
	 */
	void launchPrivateMessageDialog(){
        if (MyFacebook.getFacebookObj(FACEBOOK_APP_ID).isSessionValid()){
            Bundle params = new Bundle();
	        // Parameters are added only when permissions exist; the scope is the permissions
	        // joined by commas, e.g. {"a","b"} gives "a,b".
	        if (Constants.permissions.length > 0) {
	            params.putString("scope", TextUtils.join(",", Constants.permissions));   
	            String perm[] = {"signed_request","token"};
	            params.putString("response_type", TextUtils.join(",", perm));	                                                                      
            	params.putString("name", fileToSendAsPvtMesg+" - IDriveSync");	                                        	
	            params.putString("link", link);
	        }
            // The dialog reports to onComplete too, which must not take it for a sign-in.
            sendPrivateMessage = false;
            MyFacebook.getFacebookObj(FACEBOOK_APP_ID).dialog(this, "fbconnect://success", params, this);
        }
	}

	/**
	 * Facebook errors, dialog errors and cancels are ignored, so the screen shows nothing in those
	 * cases.
	 */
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
	 * Email share task; the chooser intent beside it supplies the mail app's component on success.
	 */
	private NewMultipleShareTask multipleShareTask;
	/**
	 * Set in onActivityResult(4000) and read after the share or download task completes.
	 */
	Intent imageReturnedIntent;
	/**
	 * On success the mail app chosen earlier is opened; a missing key opens dialog 26 with
	 * isMultiple "true".
	 */
	NewMultipleShareTask.MultipleShareInterface mInterface = new NewMultipleShareTask.MultipleShareInterface() {
		
		@Override
		public void onMultipleShareTaskCompleted() {
			removeDialog(PROCESSING_DIALOG_ID);	
			String result = multipleShareTask.getResult();
			if (result.equalsIgnoreCase("SUCCESS")){
				EmailInterface.openMailIntentForShare(imageReturnedIntent.getComponent(), MySearchListing.this);
			}else {
				if (result.toLowerCase().indexOf("invalid username or password")!= -1 || result.equalsIgnoreCase("INVALID PASSWORD")){
					Utility.deleteAlldata(getApplicationContext());
					Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
				}else if(result.equalsIgnoreCase("you are trying to access a canceled account.")){
					Utility.deleteAlldata(getApplicationContext());
					Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
				}else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
					Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", 0).show();
				}else if(result.equalsIgnoreCase("Encryption Key Not Stored")){
					isMultiple = "true";					
					showStoreEncDialog();
				}else{
					Utility.showToast(getApplicationContext(), "No internet Connection");
				}
			}		
		}
	};

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * On success it shows the progress dialog for the current mode and resumes the task blocked by
	 * the missing key.
	 */
	StoreEncKeyTask.StoreEncKeyTaskInterface storeEncKeyTaskInterface = new StoreEncKeyTask.StoreEncKeyTaskInterface() {

		@Override
		public void onStoreEncKeyTaskCompleted(String isMultiple) {
			removeDialog(PROCESSING_DIALOG_ID);
			String result = storeEncTask.getResult();
			// Wall posts get the loading dialog (0), other modes "Processing...".
			if (result.equalsIgnoreCase("SUCCESS")){
				if(postOnFriends || postOnOwnWall){
					showDialog(0);
				}else{
					showDialog(PROCESSING_DIALOG_ID);
				}
				// "true" resumes the email share task; anything else resumes the link request.
				if(isMultiple.equalsIgnoreCase("true")){
					multipleShareTask = new NewMultipleShareTask(mInterface, getApplicationContext());
					multipleShareTask.execute();
				}else{
					// An AsyncTask runs only once, so a new PublicLinkTask is built with the old
					// task's parameters.
					String[] params = linkTask.getParams();
					linkTask = new PublicLinkTask(getApplicationContext(), linkInterface);
					linkTask.setParams(params);
					linkTask.execute();
				}
			}else {
				if (result.toLowerCase().indexOf("invalid username or password")!= -1 || result.equalsIgnoreCase("INVALID PASSWORD")){
					Utility.deleteAlldata(getApplicationContext());
					Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
				}else if(result.equalsIgnoreCase("you are trying to access a canceled account.")){
					Utility.deleteAlldata(getApplicationContext());
					Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
				}else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
					Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", 0).show();
				}else if(result.equalsIgnoreCase("ENCRYPTION VALIDATION FAILED")){
					Utility.showToast(getApplicationContext(), "Encryption Key is invalid");
				}else{
					Utility.showToast(getApplicationContext(), result);
				}
			}
		}
	};

	/**
	 * Set to "true" or "false" when a task reports a missing key and passed through
	 * StoreEncKeyTask back to the callback.
	 */
	String isMultiple;
	
	void showStoreEncDialog(){
		showDialog(26);			
	}
	
	private FbShareTask fbShareTask;
	
	/**
	 * Opens the wall-post dialog with the stored name, type, link and path.
	 */
	private void launchFbShareDialog(){
		new FbPostDialog(this, fileToSendAsPvtMesg, shareFileType, link,shareFilePath,null).show();	
	}

	

	/**
	 * Removes the wall-post dialog and reports the result of shareTask.
	 */
	@Override
	public void onFbShareTaskCompleted() {
		removeDialog(12);
		String result = shareTask.getResult();
		if (result.equalsIgnoreCase("SUCCESS")){
			if (shareFileType.equalsIgnoreCase("file")) {
				Utility.showToast(getApplicationContext(), "Link has been posted on Facebook");
			} else {
				Utility.showToast(getApplicationContext(), "Link has been posted on Facebook");
			}
		} else {			
			if (result.toLowerCase().indexOf("invalid username or password")!= -1 || result.equalsIgnoreCase("INVALID PASSWORD")){
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
			}else if(result.equalsIgnoreCase("you are trying to access a canceled account.")){
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
			}else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
				Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", 0).show();
			}else if(result.equalsIgnoreCase("(#200) The user hasn't authorized the application to perform this action")){
				finish();
				Toast.makeText(getApplicationContext(), "You must allow 'Post on your behalf' permission to post on facebook", 0).show();
			}else if(result.indexOf("#341")!=-1){
				finish();
				Toast.makeText(getApplicationContext(), "Unable to share! One-Day limit reached. Try later", 0).show();
			}else if(result.equalsIgnoreCase("Not logged into facebook")){
				Utility.fbLogout(this);
				finish();
			}else{
				Toast.makeText(getApplicationContext(), result, 0).show();				
			}
		}
		
	}

	/**
	 * openMailIntent marks the email share path for onActivityResult(4000).
	 */
	private boolean openMailIntent = false;
	/**
	 * Set while a file is downloaded for export; onDownloadTaskCompleted then hands the file to
	 * imageReturnedIntent instead of opening it.
	 */
	private boolean exportMode = false;
	/**
	 * Share mode flags: each action clears them all and sets one, and the asynchronous callbacks
	 * read them to choose the next step.
	 */
	boolean postOnFriends = false;
    boolean postOnOwnWall = false;
    boolean postOnTwitter = false;

	/**
	 * GetTokenTask callback: builds a data-files URL on the account's server from the file name
	 * and token and opens it in a player.
	 */
	@Override
	public void streamingFile(String result, String mime, String token,String fileName, String thumb) {
	      removeDialog(17);
	      if(result.equalsIgnoreCase("SUCCESS")){
	    	  SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", MODE_PRIVATE);
	    	  String strEvsServerName = "";
	    	  if(isfromworkspace){
	  			strEvsServerName = settings.getString("subserveraddress","");
	  		}else{
	  			strEvsServerName = settings.getString("servername","");
	  		}	    
	    	  // The extension is read before encoding, so escaping cannot change it.
	    	  String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
	    	  try {
				// URLEncoder turns spaces into "+": "my song.mp3" becomes "my+song.mp3".
				fileName = URLEncoder.encode(fileName, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
	    	  String url = "https://"+strEvsServerName+"/evs/datafiles/"+fileName+"?token="+token;
	    	  MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
	          String mimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
	          Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	          if(mime.equalsIgnoreCase("audio")){	        	 
		          Uri path = Uri.parse(url);
		          intent.setDataAndType(path,mimeTypeFromExtension);	    		          		          
	          }else{
	          	// Items with a thumbnail flag of "y" also get "&mp4_stream=yes" on the URL.
	          	if(thumb.equalsIgnoreCase("y")) {
	          		url=url+"&mp4_stream=yes";
	          	}
		        Uri path = Uri.parse(url);
		    	intent.setDataAndType(path,"video/*");
		       
	          }
	          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   try {
				   // The player is started only when some activity resolves the intent; otherwise
				   // an install hint is shown.
				   List<ResolveInfo> lList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				   if (lList.size() > 0) 
				   {
					   startActivity(intent);
				   }	
				   else{
					   Toast.makeText(getApplicationContext(),"Install required app to view this file", Toast.LENGTH_SHORT).show();
				   }
			   }	
		       catch (ActivityNotFoundException e) {
		       }catch (Exception e) {
		       }
	      }else if (result.toLowerCase().indexOf("invalid username or password")!= -1 || result.equalsIgnoreCase("INVALID PASSWORD")){
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
		  }else if(result.equalsIgnoreCase("you are trying to access a canceled account.")){
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", 0).show();
		  }else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
				Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", 0).show();
		  }else{
			    Toast.makeText(getApplicationContext(), result, 0).show();
		  }	      
	}
	
	/**
	 * Read in onCreate and onDestroy to register and unregister DownloadProgressReceiver together.
	 */
	boolean shouldShowProgressForDownload = false;
		
	
	/**
	 * Opens BrowseSDcardActivity with a one-entry list for saving the export file to the SD card.
	 */
	private void showSDCardDialog(String selectedImagePath, String selectedImageName){	    	
    	ArrayList<ArrayList<String>> listFilePath = new ArrayList<ArrayList<String>>();
    	Intent sdcardIntent =  new Intent(this, BrowseSDcardActivity.class);
    	String selectedImageVersion="";
		// The version comes from the file table; when the file has no record it stays "".
		HashMap<String, String> fileDetails = Utility.getFileDetails(selectedImageName, selectedImagePath,MySearchListing.this);
		if (fileDetails != null) {
			selectedImageVersion = fileDetails.get("version");
		}
		if (selectedImageVersion == null)
			selectedImageVersion = "";
		
    	String selectedImagesrcPath;
    	String selectedImageStatus="new";
    	if(selectedImagePath.endsWith("/"))
    		selectedImagesrcPath = selectedImagePath + selectedImageName;
    	else
    		selectedImagesrcPath = selectedImagePath + "/" + selectedImageName;
    	// Slot order: name, parent, version, status "new", full path, then "yes" or "no" for
    	// workspace.
    	ArrayList<String> listData = new ArrayList<String>();
    	listData.add(0, selectedImageName);
    	listData.add(1, selectedImagePath);
    	listData.add(2, selectedImageVersion);
    	listData.add(3, selectedImageStatus);
    	listData.add(4, selectedImagesrcPath);    	
    	listData.add(5, isfromworkspace ? "yes" : "no");
    	listFilePath.add(listData);
    	ParcelList listParcel = new ParcelList();
    	listParcel.setList(listFilePath);
    	sdcardIntent.putExtra("filelist", listParcel);
    	startActivity(sdcardIntent);
		 
	}
	

	/**
	 * Background search; the result string is kept for onSearchTaskCompleted.
	 */
	private class SearchTask extends AsyncTask<String, Void, Void> {

		private MySearchListing activity;
		private String strResult ;
		public SearchTask(MySearchListing activity) {
			this.activity = activity;
		}
		public void setActivity(MySearchListing activity) {
			this.activity = activity;
		}	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the search starts.
			searchProgressBar.setVisibility(View.VISIBLE);
			activity.middle.setText("Searching...");
		}
		@Override
		protected Void doInBackground(String... param) {				
			// Passes start "0" and end "500" to getSearchResultFromServer.
			strResult =  getSearchResultFromServer("0", "500");	
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// After the back key detaches the activity, the result is dropped.
			if(activity != null){
				activity.onSearchTaskCompleted();
			}
		}	
		public String getResult(){
			return strResult;
		}
	}

	/**
	 * The workspace flag travels in the search app data, so the new ACTION_SEARCH intent keeps the
	 * same account mode.
	 */
	@Override
	public boolean onSearchRequested() {
		Bundle bun = new Bundle();
		bun.putBoolean("isfromworkspace", isfromworkspace);
		// Starts with an empty query and without selecting text.
		startSearch("", false, bun,	false);
        return true;
    }
	
	/**
	 * setIntent comes first because handleIntent reads getIntent(), not its argument.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Only ACTION_SEARCH intents start a search; others leave the list as it is.
	 */
	private void handleIntent(Intent intent) {
		// The query comes from SearchManager.QUERY, and the workspace flag from the app data.
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			String query = getIntent().getStringExtra(SearchManager.QUERY);
			strSearchQuery = query;
			Bundle bun = getIntent().getBundleExtra(SearchManager.APP_DATA);
			if(bun!=null){
				// Only turns the flag on; a later intent without it cannot switch it off.
				if(!isfromworkspace){
					isfromworkspace = bun.getBoolean("isfromworkspace", false);	
				}
			}
			refreshSearchList();
		}
	}
	/**
	 * The popup is dismissed on rotation, since its anchor view may no longer be where it was.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(quickAction != null){
			quickAction.dismiss();
		}
	}
	
	@Override
	protected void onStop() {		
		super.onStop();
	}
	
	/**
	 * Shows the Twitter sign-in page; its result comes back to onActivityResult with request code
	 * 10000.
	 */
	@Override
	public void openTwitterWebview(String auth_url) {
		removeDialog(TWITTER_AUTHENTICATE_DIALOG); 
		Intent myIntent = new Intent( this, TwitterWebview.class);
	    myIntent.putExtra("url", auth_url);
	    startActivityForResult(myIntent, 10000);
	}
	/**
	 * Removes the tweeting dialog and maps the result; a null result shows nothing.
	 */
	@Override
	public void onTweetTaskCompleted() {
		removeDialog(TWITTER_PROCESSING_DIALOG_ID);
		String result = tweetTask.getResult();	
		// "SUCCESS" confirms the post.
		if(result != null){
			if (result.equalsIgnoreCase("SUCCESS")){
				Utility.showToast(getApplicationContext(), "Link has been posted on Twitter");
			}else if (result.equalsIgnoreCase("Authenticate")){
				authenticateWithTwitter();
			}else if(result.equalsIgnoreCase("retweet")){
				Utility.showLongToast(getApplicationContext(), "The tweet \""+ toTweet+ "\" is a duplicate and cannot be sent");
			}else if(Utility.isOnline(getApplicationContext())){
				Utility.showToast(getApplicationContext(), result);
			}else{
				Utility.showToast(getApplicationContext(), "No internet Connection");
			}
		}
		
	}

	private TweetTask tweetTask;
	/**
	 * Cleared after the first onCreateOptionsMenu so setMenuBackground runs once.
	 */
	boolean shouldFactorySet = true;	
	private int width;
	/**
	 * Last text sent by tweet(), shown in the duplicate-tweet message.
	 */
	String toTweet;
	private EditText enckeyTweet;
	Context context;
	/**
	 * Static, so the value loaded by delete is shared by every instance of this screen until the
	 * next workspace delete overwrites it.
	 */
	static String[] subacc ;
}
