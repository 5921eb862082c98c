/*
 * Shows a swipeable, full-screen pager of cloud-stored files, one thumbnail per page, taken from a
 * shared list that the "category" extra selects, with top and bottom bars that hide themselves
 * after DELAY milliseconds. Missing thumbnails are fetched on a five-thread pool by POSTing to the
 * server's downloadFile endpoint and cached on external storage under each file's fileID; a
 * UI-thread Handler receives each result, records failures and rebuilds the pages. The toolbar can
 * delete, rotate, export, mark as favourite, stream videos and share public links by mail,
 * Facebook, Twitter or LinkedIn. Long-running steps run as background tasks that report back
 * through interface callbacks; each callback removes a numbered progress dialog and turns server
 * status strings into toasts. selectedFile and position follow the visible page and nearly every
 * action reads them, while the share mode flags decide where a public link goes once the link task
 * finishes.
 */
package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.github.droidfu.imageloader.ImageLoader;
import com.dordero.android.idrivesync.download.BrowseSDcardActivity;
import com.dordero.android.idrivesync.linkedIn.LinkedInUploader;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.twitter.TwitterDialogTextWatcher;
import com.dordero.android.idrivesync.twitter.TwitterWebview;
import com.dordero.android.idrivesync.util.ActionItem;
import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.DownloadTask;
import com.dordero.android.idrivesync.util.EmailInterface;
import com.dordero.android.idrivesync.util.FavInfoDB;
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
import com.dordero.android.idrivesync.util.MyMessage;
import com.dordero.android.idrivesync.util.MyThreadPoolExecutor;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.PublicLinkTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RotateImageTask;
import com.dordero.android.idrivesync.util.SearchInfoDB;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.ShareInfo;
import com.dordero.android.idrivesync.util.StoreEncKeyTask;
import com.dordero.android.idrivesync.util.ThumbnailManipulator;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;
import com.dordero.android.idrivesync.zoomcontroller.HackyViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewPagerActivity extends IDriveSyncActivity implements
		ViewPager.OnPageChangeListener, View.OnLongClickListener,
		QuickAction.OnActionItemClickListener, DialogInterface.OnCancelListener, DownloadInterface,
		LinkInterface, GetTokenInterface, Facebook.DialogListener,
		FbShareTaskInterface, View.OnClickListener,
		TwitterAuthenticateTask.TwitterAuthenticateTaskInterface, TweetTask.TweetTaskInterface,
		QuickAction.OnDismissListener, PhotoViewAttacher.OnPhotoTapListener {

	/**
	 * Static context set to this activity in onCreate. onDestroy clears it only while it still
	 * points at this instance, so a newer instance's value is left alone. getImageResourceForStar
	 * falls back to the application context when it is null.
	 */
	static Context con;
	private HackyViewPager viewPager;
	private TextView textHeader;
	private TextView countView;
	TextView starView;
	TextView shareView;
	TextView exportView;
	TextView rotateView;
	TextView deleteView;

	LinearLayout starLayout;
	LinearLayout shareLayout;

	TwitterAuthenticateTask task;

	private Intent shareIntent;

	/**
	 * Index of the visible page. It starts from the "imgposition" extra (default 0),
	 * onPageSelected updates it, and showSDCardDialog reads it to pick the file it exports.
	 */
	private int position;

	/**
	 * Account credentials loaded in onCreate, from the sub-account keys when opened from a
	 * workspace and from the main keys otherwise; every thumbnail request sends them.
	 */
	private String strUsername = "";
	private String strPassword = "";
	private String strServerName = "";
	private String strEncPass = "";
	private String strURL = "";
	private String strRestoreStatus = null;
	/**
	 * Each pool thread keeps its own copy, so concurrent thumbnail downloads cannot overwrite one
	 * another's RESTORE_STATUS value between sending the request and reading the body.
	 */
	private final ThreadLocal<String> restoreStatus = new ThreadLocal<String>();

	/**
	 * Shared list from ArrayListContainer, chosen by category. The adapter's page count and every
	 * page index refer to it, and a successful delete removes the entry from it in place.
	 */
	private ArrayList<FileInfo> filenameList;
	private FileInfo selectedFile = null;

	private EditText enckeyTweet;
	/**
	 * Must be present in the launching intent: onCreate, onTaskDeleteCompleted, showSDCardDialog
	 * and onClick call equalsIgnoreCase on it without a null check.
	 */
	private String category = null;

	private DeleteTask deleteTask = null;
	private DownloadTask downloadTask = null;
	private XMLParser parser;

	public View bottomBar;

	public ViewGroup topBar;

	private String checkMedia;
	private String exportPath;
	private String exportFileName;

	/**
	 * Refreshed by NetworkChangeReceiver. When it is false, the adapter shows offline text on
	 * pages whose thumbnail is not cached.
	 */
	boolean isOnline;

	private MyPagerAdapter myPagerAdpter;

	/**
	 * Unbounded work queue for the thumbnail pool, so extra download runnables wait in line
	 * instead of being rejected.
	 */
	private LinkedBlockingQueue<Runnable> myLinkedBlockingQueue;
	private MyThreadPoolExecutor myThreadPoolExecutor;
	/**
	 * Files whose last thumbnail fetch failed. The adapter shows offline text for them instead of
	 * queuing another fetch; a later success removes the entry, and a return of connectivity
	 * clears the whole list.
	 */
	private ArrayList<FileInfo> imageDownLoadErrorList = new ArrayList<FileInfo>();

	/**
	 * Switches which credential keys are read, adds a per-user subfolder to the thumbnail cache,
	 * and is passed to every cache and database helper so that workspace files are kept apart.
	 */
	private boolean isfromworkspace = false;
	private String path = "";
	private String fileName = "";

	private IntentFilter networkIntentFilter;
	private NetworkChangeReceiver networkChangeReceiver;

	/**
	 * Milliseconds before viewHandler hides the bars. Every place that shows the bars or closes a
	 * popup removes pending message 0 and posts a new one, so the countdown restarts from the full
	 * delay.
	 */
	public final int DELAY = 8000;
	private QuickAction moreQuickAction;
	private QuickAction rotateQuickAction;

	private ActionItem privatemsg;
	private ActionItem postOnMyWall;
	private ActionItem postOnFndWall;
	private ActionItem getLink;
	private ActionItem share;
	private ActionItem tweet;
	private ActionItem postLinkedIn;
	private ActionItem rotateLeft;
	private ActionItem rotateRight;

	private static final String TAG_POST_LINKEDIN = "LinkedIn";
	private static final String TAG_GET_LINK = "Copy Link";
	private static final String TAG_TWEET = "Tweet";
	private static final String TAG_SHARE = "Share Link";
	private static final String TAG_POST_MY_WALL = "Post on My Wall";
	private static final String TAG_POST_FND_WALL = "Post on Friends' Wall";
	private static final String TAG_PRIVATE_MESG = "Send Message on Facebook";
	private static final String TAG_ROTATE_RIGHT = "Rotate Right";
	private static final String TAG_ROTATE_LEFT = "Rotate Left";

	/**
	 * Action ids that the two onItemClick switches match. They must stay distinct within each
	 * popup menu, because that switch is the only thing that tells the items apart.
	 */
	private static final int ID_POST_LINKEDIN = 10;
	private static final int ID_PRIVATE_MESG = 2;
	private static final int ID_POST_MY_WALL = 3;
	private static final int ID_POST_FND_WALL = 4;
	private static final int ID_GET_LINK = 5;
	private static final int ID_SHARE = 6;
	private static final int ID_TWEET = 7;
	private static final int ID_ROTATE_LEFT = 8;
	private static final int ID_ROTATE_RIGHT = 9;

	private ProgressDialog progressDialog;

	private String fileToSendAsPvtMesg;
	private String link;
	String toTweet;
	private AlertDialog myStatusDialog;
	ServiceInterface myServiceInterface;
	View layout;
	private FbShareTask fbShareTask;
	MultipleFbShareTask shareTask;
	private boolean checkLock = true;
	boolean onCreateCalled = false;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		Intent myIntent = new Intent(getApplicationContext(), FavService.class);
		bindService(myIntent, conn, Context.BIND_AUTO_CREATE);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and calls shutdownNow on the pool, which interrupts downloads
		// still running so they stop touching this activity's views.
		unbindService(conn);
		unregisterMyReceivers();
		myThreadPoolExecutor.shutdownNow();
		if (con == this) {
			con = null;
		}
		super.onDestroy();
	}

	/**
	 * Keeps the binder proxy to the favourites service. onServiceDisconnected nulls it so later
	 * calls fail inside the callers' try blocks and do not reach a dead service.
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
	 * Listens for connectivity-change broadcasts so pages can retry failed thumbnails once the
	 * network returns. onCreate calls it once and onDestroy unregisters it.
	 */
	void registerMyReceivers() {
		networkIntentFilter = new IntentFilter();
		networkIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		networkIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		networkChangeReceiver = new NetworkChangeReceiver();
		registerReceiver(networkChangeReceiver, networkIntentFilter);
	}

	void unregisterMyReceivers() {
		unregisterReceiver(networkChangeReceiver);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		moreQuickAction.dismiss();
		rotateQuickAction.dismiss();
		cancelToasts();
		zoomOutCurrentView();
	}

	void cancelToasts() {
		if (offlineToast != null) {
			offlineToast.cancel();
		}

		if (exportToast != null) {
			exportToast.cancel();
		}

		if (deleteToast != null) {
			deleteToast.cancel();
		}

		if (shareToast != null) {
			shareToast.cancel();
		}

		if (rotateToast != null) {
			rotateToast.cancel();
		}
	}

	/**
	 * One reusable Toast per toolbar button, so repeated long presses change the text of the same
	 * toast instead of queuing new ones, and cancelToasts can hide all of them.
	 */
	Toast offlineToast = null;
	Toast exportToast = null;
	Toast deleteToast = null;
	Toast shareToast = null;
	Toast rotateToast = null;

	/**
	 * Creates each toast only once, with empty text. showLongPressToast sets the text and gravity
	 * before every show.
	 */
	void initializeToasts(Context myCon) {
		if (offlineToast == null) {
			offlineToast = Toast.makeText(myCon, "", Toast.LENGTH_SHORT);
		}
		if (exportToast == null) {
			exportToast = Toast.makeText(myCon, "", Toast.LENGTH_SHORT);
		}
		if (deleteToast == null) {
			deleteToast = Toast.makeText(myCon, "", Toast.LENGTH_SHORT);
		}
		if (shareToast == null) {
			shareToast = Toast.makeText(myCon, "", Toast.LENGTH_SHORT);
		}
		if (rotateToast == null) {
			rotateToast = Toast.makeText(myCon, "", Toast.LENGTH_SHORT);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getClass().getName());
		onCreateCalled = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myviewpager);
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			position = extras.getInt("imgposition", 0);
			category = extras.getString("category");
			isfromworkspace = extras.getBoolean("isfromworkspace", false);
			path = extras.getString("path");
			fileName = extras.getString("fileName");
		}

		con = this;

		isOnline = Utility.isOnline(getApplicationContext());

		// Any category other than search, gallery or favourite falls back to getFilesWithThumb.
		if (category.equalsIgnoreCase("search")) {
			filenameList = ArrayListContainer.getSearchFilesWithThumb();
		} else if (category.equalsIgnoreCase("gallery")) {
			filenameList = ArrayListContainer.getGalleryFilesWithThumb();
		} else if (category.equalsIgnoreCase("favourite")) {
			filenameList = ArrayListContainer.getFavFilesWithThumb();
		} else {
			filenameList = ArrayListContainer.getFilesWithThumb();
		}

		settings = getSharedPreferences("IDriveSyncPrefFile", 0);

		myLinkedBlockingQueue = new LinkedBlockingQueue<Runnable>();

		bottomBar = (View) findViewById(R.id.id_footer);

		textHeader = (TextView) findViewById(R.id.textView1);
		countView = (TextView) findViewById(R.id.id_count_pager);
		starView = (TextView) findViewById(R.id.id_star);
		exportView = (TextView) findViewById(R.id.id_export);
		deleteView = (TextView) findViewById(R.id.id_delete);
		shareView = (TextView) findViewById(R.id.id_more);
		rotateView = (TextView) findViewById(R.id.id_rotate);
		starLayout = (LinearLayout) findViewById(R.id.star_layout);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);

		starView.setOnLongClickListener(this);
		exportView.setOnLongClickListener(this);
		deleteView.setOnLongClickListener(this);
		shareView.setOnLongClickListener(this);
		rotateView.setOnLongClickListener(this);

		// Five core and five maximum threads with a 100-second keep-alive. Because the queue is
		// unbounded, at most five thumbnails download at once and the rest wait.
		myThreadPoolExecutor = new MyThreadPoolExecutor(5, 5, 100,
				TimeUnit.SECONDS, myLinkedBlockingQueue);

		viewPager = (HackyViewPager) findViewById(R.id.viewPager);
		topBar = (RelativeLayout) findViewById(R.id.linearLayout1);

		myPagerAdpter = new MyPagerAdapter();
		viewPager.setAdapter(myPagerAdpter);
		viewPager.setCurrentItem(position);

		// selectedFile is set only for a non-empty list, yet the lines below call
		// filenameList.get(position) directly, so the list must contain the requested position.
		if (filenameList != null && filenameList.size() > 0) {
			selectedFile = filenameList.get(position);
		}

		starView.setCompoundDrawablesWithIntrinsicBounds(0,
				getImageResourceForStar(), 0, 0);

		shouldDisableDelete();
		shouldDisableRotate();
		textHeader.setText(filenameList.get(position).filename);
		// Builds the counter label, e.g. position 2 in a list of 10 shows "3 of 10".
		countView.setText(new StringBuilder(String.valueOf(position + 1))
				.append(" of ").append(filenameList.size()).toString());
		viewPager.setOnPageChangeListener(this);
		registerMyReceivers();
		// Starts the first auto-hide countdown for the bars.
		viewHandler.sendEmptyMessageDelayed(0, DELAY);

		// Share popup. onItemClick looks an item up by its position in this menu and then switches
		// on its action id, so the ids added here are the only share actions that can be chosen.
		moreQuickAction = new QuickAction(this, 1);
		privatemsg = new ActionItem(ID_PRIVATE_MESG, TAG_PRIVATE_MESG);
		postOnMyWall = new ActionItem(ID_POST_MY_WALL, TAG_POST_MY_WALL);
		postOnFndWall = new ActionItem(ID_POST_FND_WALL, TAG_POST_FND_WALL);
		share = new ActionItem(ID_SHARE, TAG_SHARE);
		getLink = new ActionItem(ID_GET_LINK, TAG_GET_LINK);
		tweet = new ActionItem(ID_TWEET, TAG_TWEET);
		postLinkedIn = new ActionItem(ID_POST_LINKEDIN, TAG_POST_LINKEDIN);
		moreQuickAction.addActionItem(share);
		moreQuickAction.addActionItem(postOnMyWall);
		moreQuickAction.addActionItem(tweet);
		moreQuickAction.addActionItem(getLink);
		moreQuickAction.addActionItem(postLinkedIn);
		moreQuickAction.setOnActionItemClickListener(this);
		moreQuickAction.setOnDismissListener(this);

		// Rotation popup with its own click listener. It shares onDismiss with the share popup so
		// the bars' timer restarts either way.
		rotateQuickAction = new QuickAction(this, 1);
		rotateLeft = new ActionItem(ID_ROTATE_LEFT, TAG_ROTATE_LEFT,
				getResources().getDrawable(R.drawable.left));
		rotateRight = new ActionItem(ID_ROTATE_RIGHT, TAG_ROTATE_RIGHT,
				getResources().getDrawable(R.drawable.right));
		rotateQuickAction.addActionItem(rotateLeft);
		rotateQuickAction.addActionItem(rotateRight);
		rotateQuickAction.setOnActionItemClickListener(rotateActionItemClickListener);
		rotateQuickAction.setOnDismissListener(this);

		if (isfromworkspace) {
			strUsername = settings.getString("subusername", strUsername);
			strPassword = settings.getString("subpassword", strPassword);
			strServerName = settings.getString("subserveraddress", strServerName);
			
			SharedPreferences settings = getSharedPreferences(
					"IDriveSyncPrefFile", MODE_PRIVATE);
			String subStatus = settings.getString("substatus", "");
			// When substatus is not "2", share and favourite are hidden for workspace files, and a
			// subpermission of "0" also hides delete.
			if (!subStatus.equalsIgnoreCase("2") ) {
				shareView.setVisibility(View.GONE);
				shareLayout.setVisibility(View.GONE);
				starLayout.setVisibility(View.GONE);
				starView.setVisibility(View.GONE);
				
				if (settings.getString("subpermission", "")
						.equalsIgnoreCase("0")) {
					deleteView.setVisibility(View.GONE);
				}
			}
		} else {
			strUsername = settings.getString("username", strUsername);
			strPassword = settings.getString("password", strPassword);
			strServerName = settings
					.getString("servername", strServerName);
			
		}

		// The stored key is decrypted only when non-empty, and a null or empty result becomes "".
		// This lets OpenHttpConnectionForFileDownload leave out the pvtkey field by comparing with
		// "".
		strEncPass = settings.getString("encpassword", strEncPass);
		if (!strEncPass.equals("")) {
			strEncPass = Utility.getDecryptedPvtKey(getApplicationContext(),
					strEncPass);
		}

		if (strEncPass == null || strEncPass.equals("")) {
			strEncPass = "";
		}
		// Download endpoint on the stored server host. Every thumbnail runnable reads it when it
		// runs.
		strURL = "https://" + strServerName + "/evs/downloadFile";
		initializeToasts(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = null;
		LayoutInflater inflater = null;
		View layout = null;

		switch (id) {
		case 0:
		    this.progressDialog = new ProgressDialog(this);
		    this.progressDialog.setCancelable(true);
		    this.progressDialog.setCanceledOnTouchOutside(false);
		    progressDialog.setMessage("Loading...");
		    return progressDialog;
		case 1:
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setCancelable(true);
			this.progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Deletion is in progress...");
			return progressDialog;

		case 6:
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setCancelable(true);
			this.progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Processing...");
			return progressDialog;

		case 24:
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setCancelable(true);
			this.progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Tweeting...");
			return progressDialog;

		case 12:
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setCancelable(true);
			this.progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Posting on your wall...");
			return progressDialog;

		case 10:

			// Closing the download dialog also cancels the task with interruption allowed and
			// detaches this activity from it.
			View.OnClickListener cancelListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(10);
					if (downloadTask != null) {
						downloadTask.cancel(true);
						downloadTask.setActivity(null);
					}

				}
			};

			inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.download_dialog,
					(ViewGroup) findViewById(R.id.relativelayout1));
			// setProgress writes to this field, so it points at the bar of the most recently built
			// download dialog.
			progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);

			progressBar.setProgress(0);

			ImageButton cancel = (ImageButton) layout.findViewById(R.id.button1);
			cancel.setOnClickListener(cancelListener);

			TextView textView = (TextView) layout.findViewById(R.id.textView1);
			// The title is fixed to the file selected when the dialog is built; removeDialog(10)
			// forces a rebuild for the next file.
			textView.setText(selectedFile.filename);

			builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();

			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setOnCancelListener(this);
			myStatusDialog.setInverseBackgroundForced(true);
			return myStatusDialog;

		case 2:

			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Deletes whichever file is selected when OK is pressed; DeleteTask then
					// reports back through onTaskDeleteCompleted.
					deleteFile("1", selectedFile);
				}
			};

			android.content.DialogInterface.OnClickListener canListner = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(2);
				}
			};

			inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText("Are you sure you want to delete this file?");

			builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", okListener);
			builder.setNegativeButton("Cancel", canListner);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			return myStatusDialog;

		case 23:

			View.OnClickListener onOkClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tweet();
				}
			};

			View.OnClickListener onCancelClick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(23);
				}
			};

			inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.twitter_tweet_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			enckeyTweet = (EditText) layout.findViewById(R.id.enckeyval);
			// Prefilled with the link from the last PublicLinkTask. Because tweet() removes this
			// dialog, each launch rebuilds it with the current link.
			enckeyTweet.setText("check this out \n" + link);
			enckeyTweet.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// Soft-keyboard actions can arrive with a null event, so Done alone counts in
					// that case; with a key event, a hardware Enter press also sends the tweet.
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
			// These button fields are shared with dialog 26; whichever dialog was built last owns
			// them.
			newFolderOKButton = (Button) layout.findViewById(R.id.newfolder_ok);
			newFolderCancelButton = (Button) layout
					.findViewById(R.id.newfolder_cancel);
			newFolderOKButton.setOnClickListener(onOkClick);
			newFolderCancelButton.setOnClickListener(onCancelClick);
			enckeyTweet.addTextChangedListener(new TwitterDialogTextWatcher(
					newFolderOKButton));

			builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();
			myStatusDialog.setInverseBackgroundForced(true);
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			return myStatusDialog;

		case 25:

			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setCancelable(true);
			this.progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Checking with twitter...");
			return progressDialog;

		case 26:

			View.OnClickListener storeLisner = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					store();
				}
			};

			View.OnClickListener cancelLisner = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(26);
				}
			};

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// kept in the field so store() can hide the keyboard for this view
			this.layout = layoutInflater.inflate(R.layout.storeenc, null);
			newFolderOKButton = (Button) this.layout.findViewById(R.id.positiveButton);
			newFolderCancelButton = (Button) this.layout.findViewById(R.id.negativeButton);
			newFolderOKButton.setOnClickListener(storeLisner);
			newFolderCancelButton.setOnClickListener(cancelLisner);

			builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();
			myStatusDialog.setView(this.layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);
			return myStatusDialog;

		case 17:
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setCancelable(true);
			this.progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Preparing file for streaming...");
			return progressDialog;
		}
		// Any other id falls back to the superclass's dialogs.
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	boolean isQuickActionVisible = false;

	/**
	 * Handles message 0 only: it hides both bars and dismisses the popups, but skips all of this
	 * while a quick-action popup is open, since the message may have been posted before the popup
	 * appeared.
	 */
	public Handler viewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			try {
				if (bottomBar.getVisibility() == View.VISIBLE && !isQuickActionVisible) {
					isQuickActionVisible = false;
					moreQuickAction.dismiss();
					rotateQuickAction.dismiss();
					bottomBar.setVisibility(View.GONE);
					topBar.setVisibility(View.GONE);
				}			
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		};
	};

	/**
	 * Returns true unconditionally, so onKeyDown takes the exit path on Back.
	 */
	boolean shouldGoBack() {
		return true;
	}

	/**
	 * Finds the current page's PhotoView by the fileID tag set in instantiateItem and reports
	 * whether it is at scale 1. The page must already be instantiated, or the lookup returns null.
	 */
	boolean isOriginal() {
		PhotoView imageView = (PhotoView) viewPager
				.findViewWithTag(selectedFile.fileID);
		return (imageView.getScale() == 1.0f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (shouldGoBack()) {
				try {
					myThreadPoolExecutor.shutdownNow();
				} catch (Exception e) {
				}
			} else {
				zoomOutCurrentView();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			if (bottomBar.getVisibility() != View.VISIBLE) {
				bottomBar.setVisibility(View.VISIBLE);
				topBar.setVisibility(View.VISIBLE);
				viewHandler.removeMessages(0);
				viewHandler.sendEmptyMessageDelayed(0, DELAY);
			} else {
				bottomBar.setVisibility(View.GONE);
				topBar.setVisibility(View.GONE);
			}
			break;

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on a pool thread: it downloads or finds the cached thumbnail, then posts a MyMessage
	 * carrying the status string and the FileInfo to handler, so all view updates happen on the UI
	 * thread.
	 */
	Runnable getNewRunnable(final FileInfo fileInfo) {
		return new Runnable() {

			@Override
			public void run() {
				String response = LoadThumbnailFromURL(strURL, strUsername,
						strPassword, strEncPass, fileInfo.filename, fileInfo);
				Message mess = new Message();
				MyMessage myMessage = new MyMessage();
				myMessage.set_response(response);
				myMessage.set_filename(fileInfo);
				mess.obj = myMessage;
				handler.sendMessage(mess);
			}
		};
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there.
	 * Authentication failures and cancelled accounts stop the pool, wipe local data and tell the
	 * user; maintenance only shows a toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MyMessage mesg = (MyMessage) msg.obj;
			String response = mesg.get_response();

			// A substring match catches any response containing the phrase in any case, while the
			// password check needs an exact match.
			if (response.toLowerCase().indexOf("invalid username or password") != -1
					|| response.equalsIgnoreCase("INVALID PASSWORD")) {
				myThreadPoolExecutor.shutdownNow();
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (response
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				myThreadPoolExecutor.shutdownNow();
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (response
					.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();

			} else if (response.equalsIgnoreCase("SUCCESS")) {

				FileInfo obj = mesg.get_filename();

				if (obj != null) {
					// On success the file leaves the error list and is marked complete in the
					// executor. notifyDataSetChanged then rebuilds every page because
					// getItemPosition returns POSITION_NONE, so the new cached file is shown.
					if (imageDownLoadErrorList.contains(obj)) {
						imageDownLoadErrorList.remove(obj);
					}
					myThreadPoolExecutor.requestCompleted(obj);
					int index = filenameList.indexOf(obj);
					if (index != -1) {
						try {
							myPagerAdpter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			} else if (response.equalsIgnoreCase("ERROR")
					|| response.equalsIgnoreCase("No internet Connection")) {
				FileInfo obj = mesg.get_filename();
				if (obj != null) {
					if (!imageDownLoadErrorList.contains(obj)) {
						imageDownLoadErrorList.add(obj);
						myPagerAdpter.notifyDataSetChanged();
					}
					myThreadPoolExecutor.unRequestFile(obj);
				}

			}
		};
	};

	/**
	 * Returns "SUCCESS" without any network use when a readable cache file named after fileID
	 * already exists. Otherwise it POSTs for the thumbnail and returns the server or error string
	 * that handler dispatches on.
	 */
	private String LoadThumbnailFromURL(String url, String username,
			String pwd, String encpwd, String fileName, FileInfo fileInfo) {

		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strStatus = "";

		File root = Environment.getExternalStorageDirectory();
		String strFileName = "";
		File dir = null;
		if (isfromworkspace) {
			// Workspace thumbnails go into a subfolder named after the sub-account user, so two
			// accounts never share cache files with the same fileID.
			dir = new File(root.getAbsolutePath() + "/Android/data/"
					+ getApplication().getPackageName() + "/files/"
					+ "Thumbnails" + "/" + strUsername);
		} else {
			dir = new File(root.getAbsolutePath() + "/Android/data/"
					+ getApplication().getPackageName() + "/files/"
					+ "Thumbnails");
		}

		if (!dir.exists()) {
			dir.mkdirs();
		}

		// fileID is the cache key. The rotate callback gives a file a new fileID, so the rotated
		// image lands in a new cache file.
		strFileName = dir + "/" + fileInfo.fileID;

		File f = new File(strFileName);

		if (f.exists() && f.canRead()) {
			strStatus = "SUCCESS";
			return strStatus;
		} else {
			String fullPath;
			// Joins folder and name without doubling the slash, e.g. "/Photos" and "a.jpg" give
			// "/Photos/a.jpg", and "/" with "a.jpg" gives "/a.jpg".
			if (fileInfo.filepath.endsWith("/")) {
				fullPath = fileInfo.filepath + fileName;
			} else {
				fullPath = fileInfo.filepath + "/" + fileName;
			}

			try {
				in = OpenHttpConnectionForFileDownload(url, username,
						pwd, encpwd, fullPath, "POST");
				if (in == null) {
					return "Server not responding";
				}

				// restoreStatus holds this thread's RESTORE_STATUS header from the POST request just
				// made. "ERROR" means the body is an XML error message rather than image bytes.
				if ("ERROR".equalsIgnoreCase(restoreStatus.get())) {
					// Reads the whole error body, then hands it to XMLParser and returns its
					// response text, which handler compares with its known status strings; an
					// empty body becomes "Server not responding".
					byte[] buffer = new byte[8192];
					bout = new ByteArrayOutputStream();

					int len = -1;
					while ((len = in.read(buffer)) >= 0) {
						bout.write(buffer, 0, len);
					}

					byte[] data = bout.toByteArray();
					strStatus = new String(data, "UTF-8");
					if (strStatus.trim().equals("")) {
						return "Server not responding";
					} else {
						parser = new XMLParser(8);
						parser.parseDocument(strStatus);
						strStatus = parser.getResponse();
						return strStatus;
					}
				} else {
					strStatus = "SUCCESS";
					FileOutputStream fos = null;
					try {

						// Writes to a "temp" sibling and renames it only after the stream ends, so
						// instantiateItem never decodes a half-written file under the real name.
						fos = new FileOutputStream(
								strFileName + "temp");
						byte[] buffer = new byte[8000];
						int len1 = 0;
						while ((len1 = in.read(buffer)) > 0) {
							fos.write(buffer, 0, len1);
						}
						fos.close();
						File oldFile = new File(strFileName + "temp");
						strFileName = dir + "/" + fileInfo.fileID;
						File newFile = new File(strFileName);
						oldFile.renameTo(newFile);
						return strStatus;
					} catch (Exception e) {
						e.printStackTrace();
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException ioe) {
							}
						}
						return "ERROR";
					}

				}
			} catch (MalformedURLException exception) {
				return "No internet Connection";
			} catch (ProtocolException exception) {
				return "No internet Connection";
			} catch (FileNotFoundException e) {
				return "Unable to download the file";
			} catch (Exception e) {
				return "No internet Connection";
			} finally {
				// Closes both streams in every outcome, ignoring errors raised while closing.
				try {
					if (in != null) {
						in.close();
					}
					if (bout != null) {
						bout.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Only the POST branch sets restoreStatus for the calling thread. A missing header sets it to "", never null. IO
	 * failures are rethrown with the message "No internet Connection".
	 */
	private InputStream OpenHttpConnectionForFileDownload(String strURL,
			String username, String password, String encPassword,
			String pathToDwld, String method) throws IOException {
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		InputStream in = null;
		// Builds a query string with each value URL-encoded, e.g.
		// "...?uid=<u>&pvtkey=<k>&pwd=<p>&p=<path>&thumbnail_type=I", and reads the connection's
		// stream directly.
		if (method.equalsIgnoreCase("GET")) {
			try {

				String urltoOpen = strURL + "?" + "uid=";
				urltoOpen = urltoOpen + URLEncoder.encode(username, "UTF-8");

				urltoOpen = urltoOpen + "&pvtkey=";
				urltoOpen = urltoOpen + URLEncoder.encode(encPassword, "UTF-8");

				urltoOpen = urltoOpen + "&pwd=";
				urltoOpen = urltoOpen + URLEncoder.encode(password, "UTF-8");

				urltoOpen = urltoOpen + "&" + "p=";
				urltoOpen = urltoOpen + URLEncoder.encode(pathToDwld, "UTF-8");

				urltoOpen = urltoOpen + "&" + "thumbnail_type=";
				urltoOpen = urltoOpen + "I";

				URL url = new URL(urltoOpen);
				HttpURLConnection connection;
				connection = (HttpURLConnection) url.openConnection();
				in = connection.getInputStream();

			} catch (ClientProtocolException e) {
				throw new IOException("No internet Connection");
			} catch (IOException e) {
				throw new IOException("No internet Connection");
			}
		} else {
			// Sends the same fields as a UTF-8 form body, leaving out pvtkey when the key is empty
			// and always asking for thumbnail_type "I".
			HttpPost httppost = new HttpPost(strURL);
			httppost.addHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("uid", username));
				nameValuePairs.add(new BasicNameValuePair("pwd", password));
				nameValuePairs.add(new BasicNameValuePair("p", pathToDwld));
				if (!encPassword.equals("")) {
					nameValuePairs
							.add(new BasicNameValuePair("pvtkey", encPassword));
				}
				nameValuePairs.add(new BasicNameValuePair("version", ""));
				nameValuePairs
						.add(new BasicNameValuePair("thumbnail_type", "I"));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

				HttpResponse response = httpclient.execute(httppost);

				// Only the first RESTORE_STATUS header is used.
				Header headers[] = response
						.getHeaders("RESTORE_STATUS");
				String status = null;
				if (headers != null && headers.length > 0) {
					status = headers[0].getValue();
				}

				if (status == null) {
					status = "";
				}
				restoreStatus.set(status);

				HttpEntity entity = response.getEntity();
				in = entity.getContent();
			} catch (ClientProtocolException e) {

				throw new IOException("No internet Connection");
			} catch (IOException e) {
				throw new IOException("No internet Connection");
			}
		}
		return in;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pageIndex) {
		try {
			if (filenameList != null && filenameList.size() > 0) {
				selectedFile = filenameList.get(pageIndex);
			}

			position = pageIndex;
			textHeader.setText(selectedFile.filename);
			countView.setText(new StringBuilder(String.valueOf(pageIndex + 1))
					.append(" of ").append(filenameList.size()).toString());
			starView.setCompoundDrawablesWithIntrinsicBounds(0,
					getImageResourceForStar(), 0, 0);

			shouldDisableDelete();
			shouldDisableRotate();
			zoomOutCurrentView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the selected page's PhotoView by its fileID tag and zooms it back to scale 1. If the
	 * page does not exist yet, the lookup returns null and the exception is swallowed.
	 */
	void zoomOutCurrentView() {
		try {
			PhotoView imageView = (PhotoView) viewPager
					.findViewWithTag(selectedFile.fileID);
			imageView.zoomTo(1.0f, 200, 200);
		} catch (Exception e) {

		}

	}

	/**
	 * Files under "/Out of Box" cannot be deleted except in its "/Out of Box/Mobile Uploads"
	 * subtree, e.g. "/Out of Box/Docs" is greyed out, while "/Out of Box/Mobile Uploads" and
	 * "/Photos" stay enabled.
	 */
	void shouldDisableDelete() {
		if (selectedFile.filepath.startsWith("/Out of Box")) {
			if (selectedFile.filepath.startsWith("/Out of Box/Mobile Uploads")) {
				deleteView.setEnabled(true);
				deleteView.setTextColor(getResources().getColor(
						android.R.color.white));
			} else {
				deleteView.setEnabled(false);
				deleteView.setTextColor(Color.parseColor("#a7a7a7"));
			}
		} else {
			deleteView.setEnabled(true);
			deleteView.setTextColor(getResources().getColor(
					android.R.color.white));
		}
	}

	/**
	 * Rotation is greyed out for files that Utility says get a video thumbnail, because
	 * RotateImageTask only handles images.
	 */
	void shouldDisableRotate() {
		boolean willThumbFormForVideo = Utility
				.willThumbFormForVideo(selectedFile.filename);
		if (willThumbFormForVideo) {
			rotateView.setEnabled(false);
			rotateView.setTextColor(Color.parseColor("#a7a7a7"));
		} else {
			rotateView.setEnabled(true);
			rotateView.setTextColor(getResources().getColor(
					android.R.color.white));
		}
	}

	/**
	 * Returns the filled or empty star drawable depending on whether the favourites table has a
	 * row for this name and folder.
	 */
	int getImageResourceForStar() {

		if (con == null) {
			con = getApplicationContext();
		}

		boolean isFavourite = Utility.getValFavTable(selectedFile.filename,
				selectedFile.filepath, con);

		if (isFavourite) {
			return R.drawable.starred;
		} else {
			return R.drawable.star;
		}
	}

	/**
	 * Unstarring removes the file from the favourites service by full path, deletes its favourites
	 * row and marks the cache table "0". Starring copies size, date, thumbnail flag and version
	 * from the file table, or from the search table when that map is empty. If the service is not
	 * bound yet, its call throws first and the catch only logs it.
	 */
	public void toggleStar(View v) {
		try {
			boolean isFavourite = Utility.getValFavTable(selectedFile.filename,
					selectedFile.filepath, con);
			if (isFavourite) {

				String fullPath;
				if (selectedFile.filepath.endsWith("/")) {
					fullPath = selectedFile.filepath + selectedFile.filename;

				} else {
					fullPath = selectedFile.filepath + "/"
							+ selectedFile.filename;

				}

				myServiceInterface.remove(fullPath);
				Utility.deleteFileDataForFav(selectedFile.filepath,
						selectedFile.filename, getApplicationContext(),
						isfromworkspace);

				starView.setCompoundDrawablesWithIntrinsicBounds(0,
						getImageResourceForStar(), 0, 0);
				Utility.updateCacheDb(selectedFile.filepath,
						selectedFile.filename, "0", getApplicationContext(),
						isfromworkspace);
			} else {
				HashMap<String, String> fileDetails = Utility.getFileDetails(
						selectedFile.filename, selectedFile.filepath,
						getApplicationContext());
				if (fileDetails.isEmpty()) {
					fileDetails = Utility.getFileDetailsFromSearch(
							selectedFile.filename, selectedFile.filepath,
							getApplicationContext());
				}
				File fileUri = Utility.doesFileExist(getApplicationContext(),
						selectedFile.filepath, selectedFile.filename,
						isfromworkspace);
				// With no local copy, the file is handed to the service and stored with status
				// "new"; with a copy already on the device, it is stored as "finished" and the
				// cache table is marked "1" instead.
				if (fileUri == null) {
					myServiceInterface.add(selectedFile.filepath,
							selectedFile.filename);
					Utility.insertDataToFavInfo(
							new String[] { selectedFile.filename,
									selectedFile.filepath,
									fileDetails.get("contentlength"),
									fileDetails.get("lastmodifieddate"),
									fileDetails.get("hasthumbnail"), "1", "1",
									"new", fileDetails.get("version"), "no" },
							getApplicationContext());
				} else {
					Utility.insertDataToFavInfo(
							new String[] { selectedFile.filename,
									selectedFile.filepath,
									fileDetails.get("contentlength"),
									fileDetails.get("lastmodifieddate"),
									fileDetails.get("hasthumbnail"), "1", "1",
									"finished", fileDetails.get("version"),
									"no" }, getApplicationContext());
					Utility.updateCacheDb(selectedFile.filepath,
							selectedFile.filename, "1", getApplicationContext(),
							isfromworkspace);
				}

				starView.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.starred, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the contact picker for the selected file's full path, marked as a file rather than a
	 * folder.
	 */
	public void shareImage() {

		if (selectedFile.filepath.endsWith("/")) {
			showContactList(selectedFile.filepath + selectedFile.filename, "1");
		} else {
			showContactList(
					selectedFile.filepath + "/" + selectedFile.filename, "1");
		}
	}

	public void deleteImage(View v) {
		showDialog(2);
	}

	/**
	 * Setting the flag before showing the popup stops viewHandler from hiding the bars while it is
	 * open; onDismiss clears it again.
	 */
	public void more(View v) {
		isQuickActionVisible=true;
		moreQuickAction.show(v);
		moreQuickAction.setAnimStyle(4);
	}

	/**
	 * Clearing openMailIntent makes the 4000 result take the export branch in onActivityResult.
	 * exportPath and exportFileName are kept for that branch and for onDownloadTaskCompleted.
	 * External storage must be mounted.
	 */
	public void exportImage(View v) {
		openMailIntent = false;
		if (Utility.checkExternalMedia().equals("mounted")) {
			exportPath = selectedFile.filepath;
			exportFileName = selectedFile.filename;

			shareIntent = new Intent(this, ExportActivity.class);
			String mimetype = Utility.getMimeTypeFromExtension(exportFileName);
			if (mimetype != null) {
				shareIntent.putExtra("mimetype", mimetype);
			}
			startActivityForResult(shareIntent, 4000);
		} else {
			Utility.showToast(getApplicationContext(),
					"Unable to access your data as your device has no SD card or your phone is connected to the computer.");
		}
	}

	public void saveImage(View v) {
		if (Utility.isOnline(getApplicationContext())) {
			checkMedia = Utility.checkExternalMedia();
			if (checkMedia.equals("mounted")) {

				// Builds the one-item batch that SaveToSDcardService reads: slot 0 is the full
				// path, 1 the name and 2 the folder, with fixed values in the remaining slots and
				// the item count sent as a string.
				String[] uploadArray = new String[7];
				String filename = selectedFile.filename;
				String imagepath;
				if (selectedFile.filepath.endsWith("/")) {
					imagepath = selectedFile.filepath + selectedFile.filename;
				} else {
					imagepath = selectedFile.filepath + "/"
							+ selectedFile.filename;
				}

				uploadArray[0] = imagepath;
				uploadArray[1] = selectedFile.filename;
				uploadArray[2] = selectedFile.filepath;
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

				Intent intentUpload = new Intent(getApplicationContext(),
						SaveToSDcardService.class);
				intentUpload.putExtras(b);
				intentUpload.putExtra("uploadfilecount",
						Integer.toString(listArray.size()));
				startService(intentUpload);
				Toast.makeText(getApplicationContext(), "Saving to SD Card...",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Unable to access your data as your device has no SD card or your phone is connected to the computer.",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}
	}

	/**
	 * A fileType of "1" is sent as "file" and any other value as "folder".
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

	private void deleteFile(String fileType, FileInfo fileinfo) {
		deleteTask = new DeleteTask(ViewPagerActivity.this);
		deleteTask.execute(fileinfo);
	}

	/**
	 * A blank key only shows a toast and leaves dialog 26 open. Otherwise it hides the keyboard
	 * for the dialog's view, replaces dialog 26 with progress 6 and runs StoreEncKeyTask, passing
	 * isMultiple so the callback knows which operation to retry.
	 */
	protected void store() {
		String toStoreEncKey = null;

		toStoreEncKey = Utility.getPrivateEncKey(getApplicationContext());

		if (TextUtils.isEmpty(toStoreEncKey)) {
			Utility.showToast(getApplicationContext(),
					"Encryption Key field cannot be blank");
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(layout.getApplicationWindowToken(), 0);
			removeDialog(26);
			showDialog(6);

			storeEncTask = new StoreEncKeyTask(
					getApplicationContext(), storeEncKeyTaskInterface);
			storeEncTask.execute(toStoreEncKey, isMultiple);
		}
	}

	private StoreEncKeyTask storeEncTask;

	/**
	 * On SUCCESS it reruns the operation that reported a missing key: a new multiple-share task
	 * when isMultiple is "true", otherwise a new PublicLinkTask with the old task's parameters,
	 * since an AsyncTask instance can run only once. Progress dialog 0 or 6 is chosen the same way
	 * as in getPublicLink.
	 */
	StoreEncKeyTask.StoreEncKeyTaskInterface storeEncKeyTaskInterface = new StoreEncKeyTask.StoreEncKeyTaskInterface() {

		@Override
		public void onStoreEncKeyTaskCompleted(String isMultiple) {
			removeDialog(6);

			String result = storeEncTask.getResult();
			if (result.equalsIgnoreCase("SUCCESS")) {
				if (postOnFriends || postOnOwnWall) {
					showDialog(0);
				} else {
					showDialog(6);
				}
				if (isMultiple
						.equalsIgnoreCase("true")) {
					multipleShareTask = new NewMultipleShareTask(
							mInterface, getApplicationContext());
					multipleShareTask.execute();
				} else {
					String[] params = linkTask.getParams();
					linkTask = new PublicLinkTask(
							getApplicationContext(), ViewPagerActivity.this);
					linkTask.setParams(params);
					linkTask.execute();
				}

			} else if (result.toLowerCase().indexOf("invalid username or password") != -1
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
			} else if (result
					.equalsIgnoreCase("ENCRYPTION VALIDATION FAILED")) {
				Utility.showToast(getApplicationContext(),
						"Encryption Key is invalid");
			} else {
				Utility.showToast(getApplicationContext(), result);
			}
		}
	};

	private NewMultipleShareTask multipleShareTask;

	/**
	 * Joins the prefilled lines, e.g. "check this out \n<link>" becomes "check this out <link>".
	 * Blank text does nothing. Otherwise the editor is replaced by progress 24, and the result
	 * arrives in onTweetTaskCompleted.
	 */
	private void tweet() {
		toTweet = enckeyTweet.getEditableText().toString();
		toTweet=toTweet.replace(" \n", " ");
		if ((toTweet.trim().length() > 0)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(enckeyTweet.getApplicationWindowToken(),
					0);
			removeDialog(23);
			showDialog(24);

			tweetTask = new TweetTask(this, ViewPagerActivity.this);
			tweetTask.execute(toTweet);
		}
	}

	/**
	 * Deletes one file on a background thread and keeps the result, name, folder and FileInfo for
	 * onTaskDeleteCompleted, which reads them through the activity's deleteTask field.
	 */
	private class DeleteTask extends AsyncTask<FileInfo, Void, Void> {

		private ViewPagerActivity activity;
		private boolean completed;
		private String strResult = "";
		private String fileName;
		private String path;
		private FileInfo fileInfo;

		public String getResult() {
			return strResult;
		}

		private DeleteTask(ViewPagerActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			activity.showDialog(1);
		}

		@Override
		protected Void doInBackground(FileInfo... params) {
			// Builds the server path by joining folder and name with "/", e.g. "/Photos" and
			// "a.jpg" give "/Photos/a.jpg".
			fileInfo = params[0];
			fileName = fileInfo.filename;
			path = fileInfo.filepath;
			strResult = deleteFileFolder(path + "/" + fileName);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			completed = true;
			notifyActivityTaskCompleted();
		}

		/**
		 * Reattaches an activity; if the task finished while detached, the completion is delivered
		 * at once.
		 */
		private void setActivity(ViewPagerActivity activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onTaskDeleteCompleted();
			}
		}

		public String getFileName() {

			return fileName;
		}

		public String getFilePath() {

			return path;
		}

		public FileInfo getFileInfo() {
			return fileInfo;
		}
	}

	/**
	 * On success it clears the file's rows from the file, search and favourites tables, removes it
	 * from the list, rebuilds the pages and broadcasts a DELETE_PROCESSED action carrying the
	 * deleted path. It then selects a page or finishes when nothing remains. An empty result shows
	 * a generic failure, and other strings are mapped to account messages or shown as they are.
	 */
	private void onTaskDeleteCompleted() {
		removeDialog(1);

		ArrayList<String> fileToDelete;

		String strResultData = deleteTask.getResult();
		String delFileName = deleteTask.getFileName();
		FileInfo delFileInfo = deleteTask.getFileInfo();
		String delFilePath = deleteTask.getFilePath();

		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			deleteFileDataForDelete(delFilePath, delFileName);
			deleteFileDataForSearch(delFilePath, delFileName);
			Utility.deleteFileDataForFav(delFilePath, delFileName, getApplicationContext(), isfromworkspace);
			// The size and index are captured before removal because both change once the entry is
			// gone.
			int size = filenameList.size();
			int indexOf = filenameList.indexOf(delFileInfo);
			filenameList.remove(delFileInfo);
			myPagerAdpter.notifyDataSetChanged();
			if (!category.equalsIgnoreCase("gallery")) {
				Toast.makeText(getApplicationContext(),
						"File deleted successfully", Toast.LENGTH_SHORT).show();
			}

			fileToDelete = new ArrayList<String>();

			fileToDelete.add(deleteTask.getFilePath() + "/"
					+ delFileName);

			MyGallery.shouldEditMode = false;
			Intent broadcastIntent = new Intent();
			broadcastIntent
					.setAction("com.dordero.idrivesync.intent.action.DELETE_PROCESSED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("uploadresult", "SUCCESS");
			broadcastIntent.putExtra("uploadfilepath",
					deleteTask.getFilePath());
			broadcastIntent.putExtra("uploadfilename", delFileName);
			broadcastIntent.putExtra("uploadfilesize",
					"delete");
			broadcastIntent.putStringArrayListExtra("filenames", fileToDelete);
			sendBroadcast(broadcastIntent);

			if (filenameList.size() < 1) {
				finish();
			} else {
				// Keeps the selection valid: with 5 files, deleting index 4 selects 3, while
				// deleting index 1 selects 1, which now holds the former index 2.
				if (indexOf == size - 1) {
					onPageSelected(size - 2);
				} else {
					onPageSelected(indexOf);
				}
			}

		} else if (strResultData.equals("")) {
			Toast.makeText(getApplicationContext(),
					"Unable to delete the file", Toast.LENGTH_SHORT).show();
		} else if (strResultData.toLowerCase().indexOf(
				"invalid username or password") != -1
				|| strResultData.equalsIgnoreCase("INVALID PASSWORD")) {
			Utility.deleteAlldata(getApplicationContext());

			Utility.showToast(getApplicationContext(),
					"Enter a valid email address or password to access your account");

		} else if (strResultData
				.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());

			Utility.showToast(getApplicationContext(),
					"Enter a valid email address or password to access your account");

		} else if (strResultData
				.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(
					getApplicationContext(),
					"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
					Toast.LENGTH_SHORT).show();
		} else if (!strResultData.equalsIgnoreCase(""))
			Toast.makeText(getApplicationContext(), strResultData,
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Removes the deleted file's row from the file table. Errors are printed and the database is
	 * closed in every case.
	 */
	private void deleteFileDataForDelete(String strCommonPath,
			String selectedFile) {
		FileInfoDB fileinfo = new FileInfoDB(getApplicationContext());
		try {
			fileinfo.open();
			fileinfo.deleteFileTableData(strCommonPath, selectedFile);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			fileinfo.close();
		}
	}

	/**
	 * Runs on DeleteTask's background thread. It reads the username, password, decrypted key and
	 * server name from preferences, POSTs to deleteFile and parses the XML reply; a "FAIL"
	 * response is replaced by the parser's error message so it can be shown. An empty body gives
	 * "Server not responding" and any exception gives "No internet Connection".
	 */
	private String deleteFileFolder(String delPath) {
		String strUsername = "", strPassword = "", strEncKey, strEvsServerName = "", strBaseURL;
		String strResponse = null;
		String strStatus = "";
		InputStream in = null;
		ByteArrayOutputStream bout = null;

		SharedPreferences settings = getSharedPreferences(
				"IDriveSyncPrefFile", MODE_PRIVATE);

		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);
		strPassword = settings.getString("password", strPassword);
		strEncKey = settings.getString("encpassword", "");
		if (strEncKey != null && !strEncKey.equals("")) {
			strEncKey = Utility.getDecryptedPvtKey(getApplicationContext(),
					strEncKey);
		}

		if (strEncKey == null) {
			strEncKey = "";
		}

		strEvsServerName = settings.getString("servername", strEvsServerName);
		strBaseURL = "https://" + strEvsServerName + "/evs/deleteFile";

		try {
			in = OpenHttpConnectionForDeleteFile(strBaseURL, strUsername,
					strPassword, strEncKey, delPath);
			byte[] buffer = new byte[8192];

			bout = new ByteArrayOutputStream();

			int len = -1;
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}

			byte[] data = bout.toByteArray();
			strStatus = new String(data, "UTF-8");
			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
			} else {
				XMLParser parser = new XMLParser(8);
				parser.parseDocument(strStatus);
				strResponse = parser.getResponse();
				if (strResponse.equalsIgnoreCase("FAIL")) {
					strResponse = parser.getErrorMessage();
				}
			}
		} catch (IOException e) {
			strResponse = "No internet Connection";
		} catch (Exception e) {
			strResponse = "No internet Connection";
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
	 * Sends uid, pwd and path as a UTF-8 form body, plus pvtkey only when the key is non-empty.
	 * Transport errors are rethrown as IOException with the message "No internet Connection".
	 */
	private InputStream OpenHttpConnectionForDeleteFile(String strURL,
			String username, String password, String encValue, String pathToDel)
			throws IOException {

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		InputStream in = null;

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			nameValuePairs.add(new BasicNameValuePair("p", pathToDel));

			if (encValue.length() > 0) {
				nameValuePairs.add(new BasicNameValuePair("pvtkey", encValue));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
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
	 * Opens the Facebook friend picker with the file's path, type, name and public link.
	 */
	private void showFacebookFriendList(String path, String type,
			String filename, String link) {

		Intent myIntent = new Intent(this, FbFriendShareActivity.class);
		Bundle extras = new Bundle();
		extras.putString("filepath", path);
		extras.putString("filetype", type);
		extras.putString("fileName", filename);
		extras.putString("fileLink", link);
		myIntent.putExtras(extras);
		startActivity(myIntent);
	}

	/**
	 * Removes the deleted file's row from the search table and logs how many rows were removed.
	 */
	private void deleteFileDataForSearch(String strReferenceFolder,
			String delFileName) {
		SearchInfoDB searchInfo = new SearchInfoDB(getApplicationContext());
		try {
			searchInfo.open();

			int deleteFileTableData = searchInfo.deleteFileTableData(
					strReferenceFolder, delFileName);
			Log.d("sdg", deleteFileTableData + "");
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			searchInfo.close();
		}
	}

	/**
	 * Called when a mail share finishes. SUCCESS opens the mail app chosen in ExportActivity,
	 * which onActivityResult kept in imageReturnedIntent. A missing encryption key sets isMultiple
	 * to "true" and asks for the key, so storing it reruns this share. Unrecognised failures show
	 * the offline message.
	 */
	NewMultipleShareTask.MultipleShareInterface mInterface = new NewMultipleShareTask.MultipleShareInterface() {

		@Override
		public void onMultipleShareTaskCompleted() {

			removeDialog(6);

			String result = multipleShareTask.getResult();
			if (result.equalsIgnoreCase("SUCCESS")) {
				EmailInterface.openMailIntentForShare(
						imageReturnedIntent.getComponent(),
						ViewPagerActivity.this);
			} else if (result.toLowerCase().indexOf(
					"invalid username or password") != -1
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
			} else if (result.equalsIgnoreCase("Encryption Key Not Stored")) {
				isMultiple = "true";
				showStoreEncDialog();
			} else {
				Utility.showToast(getApplicationContext(),
						"No internet Connection");
			}

		}
	};

	/**
	 * Shared by the tweet and key dialogs; each build of either dialog rebinds them.
	 */
	private Button newFolderOKButton;
	private Button newFolderCancelButton;

	/**
	 * Every mode flag is reset before the chosen one is set. onComplete and onLinkTaskCompleted
	 * route on these flags, so a stale flag would send a link to the wrong place. The share list
	 * is emptied too, so the link task takes this file, not an earlier one. onDismiss at the
	 * end restarts the bar auto-hide timer.
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId, View v) {
		ActionItem actionItem = moreQuickAction.getActionItem(pos);
		sendPrivateMessage = false;
		postOnOwnWall = false;
		postOnFriends = false;
		openMailIntent = false;
		postOnTwitter = false;
		postOnLinkedIn = false;
		ArrayListContainer.setFilesForShare(null);

		// The three Facebook actions only set their flag and start authorization; onComplete then
		// fetches the public link and onLinkTaskCompleted routes it by the flag.
		switch (actionItem.getActionId()) {
		case ID_PRIVATE_MESG:
			if (Utility.isOnline(getApplicationContext())) {
				sendPrivateMessage = true;
				MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").authorize(this,
						Constants.permissions, this);
			} else {
				Utility.showToast(getApplicationContext(),
						"No internet Connection");
			}
			break;
		case ID_POST_MY_WALL:
			postOnOwnWall = true;
			if (Utility.isOnline(getApplicationContext())) {
				MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").authorize(this,
						Constants.permissions, this);
			} else {
				Utility.showToast(getApplicationContext(),
						"No internet Connection");
			}
			break;
		case ID_POST_FND_WALL:
			postOnFriends = true;
			if (Utility.isOnline(getApplicationContext())) {
				MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").authorize(this,
						Constants.permissions, this);
			} else {
				Utility.showToast(getApplicationContext(),
						"No internet Connection");
			}
			break;
		// No mode flag is set, so onLinkTaskCompleted reaches its last branch and copies the link
		// to the clipboard.
		case ID_GET_LINK:
			if (Utility.isOnline(getApplicationContext())) {
				showDialog(6);
				sendPrivateMessage = false;
				linkTask = new PublicLinkTask(ViewPagerActivity.this,
						ViewPagerActivity.this);
				if (selectedFile.filepath.endsWith("/")) {
					linkTask.execute(selectedFile.filepath
							+ selectedFile.filename, "1");
				} else {
					linkTask.execute(selectedFile.filepath + "/"
							+ selectedFile.filename, "1");
				}
			} else {
				Utility.showToast(getApplicationContext(),
						"No internet Connection");
			}
			break;
		case ID_SHARE:
			if (Utility.isOnline(getApplicationContext())) {

				String fullPath;
				if (selectedFile.filepath.endsWith("/")) {
					fullPath = selectedFile.filepath + selectedFile.filename;

				} else {
					fullPath = selectedFile.filepath + "/"
							+ selectedFile.filename;

				}

				// Puts this file alone into the share list. ExportActivity lets the user choose an
				// app, and a result of 123 with openMailIntent set starts NewMultipleShareTask.
				openMailIntent = true;
				ArrayListContainer.setFilesForShare(null);
				ArrayListContainer.getFilesForShare().add(new ShareInfo(fullPath, "1"));

				Intent shareIntent = new Intent(getApplicationContext(),
						ExportActivity.class);
				shareIntent.putExtra("mail", "yes");
				shareIntent.putExtra("share", "yes");

				startActivityForResult(shareIntent, 4000);
			} else {
				Utility.showToast(getApplicationContext(),
						"No internet Connection");
			}
			break;

		// LinkedIn sharing is handed to LinkedInUploader at once, with no public link fetched
		// here.
		case ID_POST_LINKEDIN:
			postOnLinkedIn = true ;
			shareLinkedIn();
			break;
			
			
		// After authentication, the fetched link reaches launchTweetDialog because this flag is
		// set.
		case ID_TWEET:
			postOnTwitter = true;
			authenticateWithTwitter();
			break;

		default:
			break;
		}
		onDismiss();
	}



	/**
	 * Passes folder, name and the file marker "1" as one string array under the
	 * "linked_in_uploader_tag" extra.
	 */
	private void shareLinkedIn() {
		
		Intent l_linkedInUploaderIntent=new Intent(this,LinkedInUploader.class);
		String [] l_intentData={selectedFile.filepath,selectedFile.filename,"1"};
	    l_linkedInUploaderIntent.putExtra("linked_in_uploader_tag",l_intentData);
	    startActivity(l_linkedInUploaderIntent);
		
		
	}

	/**
	 * Share mode flags. onItemClick resets them and sets at most one; onComplete and
	 * onLinkTaskCompleted read them to decide what to do with the link.
	 */
	private boolean sendPrivateMessage = false;
	private boolean openMailIntent = false;
	private boolean postOnOwnWall = false;
	private boolean postOnFriends = false;
	private boolean postOnTwitter = false;
	private boolean postOnLinkedIn = false;
	RotateImageTask rotateImageTask;

	/**
	 * Sends the full path and the angle as a string, 270 from "Rotate Left" and 90 from "Rotate
	 * Right", and shows progress dialog 0 until the callback runs.
	 */
	void rotateImage(Integer angle) {
		showDialog(0);
		String path;
		if (selectedFile.filepath.endsWith("/")) {
			path = selectedFile.filepath + selectedFile.filename;
		} else {
			path = selectedFile.filepath + "/" + selectedFile.filename;
		}

		rotateImageTask = new RotateImageTask(getApplicationContext(),
				rotateImageTaskInterface, isfromworkspace);
		rotateImageTask.execute(path, angle.toString());
	}

	/**
	 * When the server reports success, the rotated file gets a new date and a new fileID, so every
	 * local copy keyed on the old values must be renamed, rotated or dropped. A null result only
	 * removes the dialog; other failures map to the usual account messages.
	 */
	RotateImageTask.RotateImageTaskInterface rotateImageTaskInterface = new RotateImageTask.RotateImageTaskInterface() {

		@Override
		public void onRotateImageTaskInterface(String result, String newLMD,
				String strVersion, String strFileSize, String angle) {
			removeDialog(0);
			String prevLMD = null;
			String fullPath;
			if (selectedFile.filepath.endsWith("/")) {
				fullPath = selectedFile.filepath + selectedFile.filename;
			} else {
				fullPath = selectedFile.filepath + "/" + selectedFile.filename;
			}
			if (result != null) {
				if (result.equalsIgnoreCase("SUCCESS")) {
					// Cache keys come from the MD5 of folder, name and last-modified date, so the
					// new date yields a new fileID for the rotated image.
					String newFileID = MD5.md5(selectedFile.filepath
							+ selectedFile.filename + newLMD);
					// Only when the task returned no version is the stored version incremented,
					// e.g. "4" becomes "5". It must then be numeric, or parseInt throws; in this
					// case the tiny and small thumbnails are rotated and copied from the old date
					// to the new one.
					if (strVersion == null) {
						HashMap<String, String> data = Utility.getFileDetails(
								selectedFile.filename, selectedFile.filepath,
								ViewPagerActivity.this);
						// The search table is consulted only when the file table gives back null or an empty map.
						if (data == null || data.isEmpty()) {
							data = Utility.getFileDetailsFromSearch(
									selectedFile.filename, selectedFile.filepath,
									ViewPagerActivity.this);
						}
						if (data != null) {
							strVersion = data.get("version");
							prevLMD = data.get("lastmodifieddate");
							if (strVersion != null) {
								Integer parseInt = Integer.parseInt(strVersion);
								parseInt = parseInt + 1;
								strVersion = parseInt.toString();
							}

							if (prevLMD != null) {
								ThumbnailManipulator
										.rotateTinyThumbnailForFile(
												ViewPagerActivity.this,
												selectedFile.filename,
												selectedFile.filepath, prevLMD,
												Integer.parseInt(angle),
												isfromworkspace);

								ThumbnailManipulator.rotateSmallThumbnailForFile(
										ViewPagerActivity.this,
										selectedFile.filename,
										selectedFile.filepath, prevLMD,
										Integer.parseInt(angle),
										isfromworkspace);

								ThumbnailManipulator
										.copyTinyThumbnailForFile(
												ViewPagerActivity.this,
												selectedFile.filename,
												selectedFile.filepath, prevLMD,
												newLMD, isfromworkspace);

								ThumbnailManipulator.copySmallThumbnailForFile(
										ViewPagerActivity.this,
										selectedFile.filename,
										selectedFile.filepath, prevLMD, newLMD,
										isfromworkspace);

								String tinyURL = Utility.getImageURL(
										ViewPagerActivity.this,
										"S", MD5.md5(selectedFile.filepath + selectedFile.filename + prevLMD),
										selectedFile.filepath,
										selectedFile.filename, isfromworkspace);
								// Evicts the old "S" and "T" image URLs from the image loader's
								// cache so it cannot serve bitmaps from before the rotation.
								ImageLoader.getImageCache().remove(tinyURL);

								tinyURL = Utility.getImageURL(
										ViewPagerActivity.this,
										"T", MD5.md5(selectedFile.filepath + selectedFile.filename + prevLMD),
										selectedFile.filepath,
										selectedFile.filename, isfromworkspace);
								ImageLoader.getImageCache().remove(tinyURL);

							}
						}
					}
					
					// A version of "31" is stored as "30", e.g. a stored "30" incremented to "31"
					// is written back as "30".
					if(strVersion!=null && strVersion.equalsIgnoreCase("31"))
					{
						strVersion="30";
					}

					// Drops the cached full file and its cache row, since they still hold the
					// image from before the rotation.
					Utility.deleteFileFromCache(getApplicationContext(),
							selectedFile.filepath, selectedFile.filename ,isfromworkspace);
					Utility.deleteCacheDataForDelete(getApplicationContext(),
							selectedFile.filepath, selectedFile.filename ,isfromworkspace);

					// Writes the new date, size and, when known, version to the file, search and
					// favourites tables.
					updateFileDataForDelete(selectedFile.filepath,
							selectedFile.filename, newLMD, strVersion,
							strFileSize);
					updateFileDataForSearch(selectedFile.filepath,
							selectedFile.filename, newLMD, strVersion,
							strFileSize);
					updateFileDataForFav(selectedFile.filepath,
							selectedFile.filename, newLMD, strVersion,
							strFileSize);

					try {
						boolean isFavourite = Utility.getValFavTable(
								selectedFile.filename, selectedFile.filepath,
								getApplicationContext());
						// A favourite is re-registered with the service and re-inserted with the
						// new date, a "Y" thumbnail flag and status "new", so the service fetches
						// the rotated copy again.
						if (isFavourite) {
							myServiceInterface.remove(fullPath);
							Utility.deleteFileDataForFav(
									selectedFile.filepath,
									selectedFile.filename,
									getApplicationContext(), isfromworkspace);
							myServiceInterface.add(selectedFile.filepath,
									selectedFile.filename);
							Utility.insertDataToFavInfo(new String[] {
									selectedFile.filename,
									selectedFile.filepath,
									strFileSize,
									newLMD != null ? newLMD : "",
									"Y", "1", "1", "new",
									strVersion != null ? strVersion : "", "no"
							}, getApplicationContext());
						}
					} catch (Exception e) {
					}

					// The large cached thumbnail is rotated in place and then renamed from the old
					// to the new fileID. This must happen before selectedFile.fileID changes,
					// because both calls locate the file by the old ID.
					ThumbnailManipulator.rotateCurrentIntermediateThumbnail(
							ViewPagerActivity.this, selectedFile.fileID,
							Integer.parseInt(angle), isfromworkspace);
					ThumbnailManipulator.renameIntermediateThumbnail(
							ViewPagerActivity.this, selectedFile.fileID,
							newFileID, isfromworkspace);
					selectedFile.fileID=newFileID;
					// Rebuilds the pages so the current one is tagged and loaded under the new
					// fileID.
					myPagerAdpter.notifyDataSetChanged();

				} else if (result.toLowerCase().indexOf(
						"invalid username or password") != -1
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
				} else if (result
						.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
					Toast.makeText(
							getApplicationContext(),
							"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
							Toast.LENGTH_SHORT).show();
				} else {
					Utility.showToast(getApplicationContext(),
							"No internet Connection");
				}

			}

		}

	};

	/**
	 * With a stored "user_token" it skips the web login and calls onActivityResult as if the login
	 * had returned OK, which goes on to fetch the link. Otherwise it shows dialog 25 and runs
	 * TwitterAuthenticateTask, which reports back through openTwitterWebview.
	 */
	void authenticateWithTwitter() {
		settings = getSharedPreferences("IDriveSyncPrefFile", MODE_PRIVATE);
		if (settings.contains("user_token")) {
			onActivityResult(10000, 10001, null);
		} else {
			showDialog(25);
			task = new TwitterAuthenticateTask(getApplicationContext(), this);
			task.execute();
		}
	}

	/**
	 * Updates the search table's date and size for one file. The version is written only when
	 * non-null, so an unknown version keeps the stored one. The database is opened per call and
	 * errors are only printed.
	 */
	protected void updateFileDataForSearch(String filepath, String filename,
			String strLMD, String strVersion, String strFileSize) {
		try {
			ContentValues cV = new ContentValues();
			cV.put("lastmodifieddate", strLMD);
			if (strVersion != null) {
				cV.put("version", strVersion);
			}
			cV.put("contentlength", strFileSize);
			SearchInfoDB searchInfoDB = new SearchInfoDB(
					getApplicationContext());
			searchInfoDB.open();
			searchInfoDB.updateFileDetails(cV, filepath, filename);
			searchInfoDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same update as the search-table method, applied to the favourites table.
	 */
	protected void updateFileDataForFav(String filepath, String filename,
			String strLMD, String strVersion, String strFileSize) {
		try {
			ContentValues cV = new ContentValues();
			cV.put("lastmodifieddate", strLMD);
			if (strVersion != null) {
				cV.put("version", strVersion);
			}
			cV.put("contentlength", strFileSize);
			FavInfoDB favInfoDB = new FavInfoDB(getApplicationContext());
			favInfoDB.open();
			favInfoDB.updateFileDetails(cV, filepath, filename);
			favInfoDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same update as the search-table method, applied to the main file table.
	 */
	protected void updateFileDataForDelete(String filepath, String filename,
			String strLMD, String strVersion, String strFileSize) {
		try {
			ContentValues cV = new ContentValues();
			cV.put("lastmodifieddate", strLMD);
			if (strVersion != null) {
				cV.put("version", strVersion);
			}
			cV.put("contentlength", strFileSize);
			FileInfoDB fileInfoDB = new FileInfoDB(getApplicationContext());
			fileInfoDB.open();
			fileInfoDB.updateFileDetails(cV, filepath, filename);
			fileInfoDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Uses fileToSendAsPvtMesg, set by getPublicLink, as both the post title and the last segment
	  * of the path, together with the link from the last link task.
	  */
	 void launchFbShareDialog() {
		String path;
		if (selectedFile.filepath.endsWith("/")) {
			path = selectedFile.filepath + fileToSendAsPvtMesg;
		} else {
			path = selectedFile.filepath + "/" + fileToSendAsPvtMesg;
		}
		FbPostDialog dialog = new FbPostDialog(this, fileToSendAsPvtMesg,
				"file", link, path, null);
		dialog.show();
	}

	@Override
	public void onDownloadTaskCompleted() {
		String strResult = downloadTask.getResult();
		String fullPath = downloadTask.getFullPath();
		removeDialog(10);
		if (strResult.equalsIgnoreCase("SUCCESS")) {
			File f = Utility.doesFileExist(getApplicationContext(), exportPath,
					exportFileName, isfromworkspace);
			if (f != null) {
				if (imageReturnedIntent == null) {
					openFile(f, exportFileName);
				} else {
					Uri fileUri = Uri.fromFile(f);
					imageReturnedIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
					startActivity(imageReturnedIntent);
				}
			}

			Utility.updateStatusFavInfo(fullPath, "finished",
					getApplicationContext());
		} else {
			if (strResult.toLowerCase().indexOf(
					"invalid username or password") != -1
					|| strResult.equalsIgnoreCase("INVALID PASSWORD")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (strResult
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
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
				Toast.makeText(getApplicationContext(),
						"Unable to download the file", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Intent returned by ExportActivity for the chosen target. The mail share and
	 * onDownloadTaskCompleted both read it; the video-icon download path sets it to null on
	 * purpose.
	 */
	Intent imageReturnedIntent;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		switch (requestCode) {
		case 10000:
			if (resultCode == 10001) {
				getPublicLink();
			}
			break;

		case 32665:
			MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").authorizeCallback(
					requestCode, resultCode, imageReturnedIntent);
			break;

		case 4000:
			if (resultCode == 123) {
				if (openMailIntent) {
					this.imageReturnedIntent = imageReturnedIntent;
					showDialog(6);
					multipleShareTask = new NewMultipleShareTask(
							mInterface, getApplicationContext());
					multipleShareTask.execute();
				} else {
					this.imageReturnedIntent = imageReturnedIntent;
					if (Utility.isOnline(getApplicationContext())) {
						ComponentName component = imageReturnedIntent
								.getComponent();
						String packageName = component.getPackageName();
						// The SD-card target opens BrowseSDcardActivity. Any other app gets the
						// local copy at once if present; otherwise DownloadTask fetches the file
						// first and onDownloadTaskCompleted sends it.
						if (packageName
								.equalsIgnoreCase("com.dordero.android.idrivesync.sdcard")) {
							showSDCardDialog();
						} else {

							File f = Utility.doesFileExist(
									getApplicationContext(), exportPath,
									exportFileName, isfromworkspace);
							if (f != null) {
								Uri fileUri = Uri.fromFile(f);
								imageReturnedIntent.putExtra(
										Intent.EXTRA_STREAM, fileUri);
								startActivity(imageReturnedIntent);
							} else {
								downloadTask = new DownloadTask(
										getApplicationContext(),
										this, false, isfromworkspace);
								if (exportPath.endsWith("/")) {
									downloadTask.execute(
											exportFileName,
											exportPath + exportFileName);
								} else {
									downloadTask.execute(
											exportFileName,
											exportPath + "/" + exportFileName);
								}
							}
						}
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}
				}
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask.setActivity(null);
		}

	}

	private ProgressBar progressBar;

	@Override
	public void showMyDialog() {
		showDialog(10);

	}

	@Override
	public void setProgress(Integer progress) {
		if (progressBar != null) {
			progressBar.setProgress((int) progress);
		}

	}

	private PublicLinkTask linkTask;

	@SuppressWarnings("deprecation")
	@Override
	public void onLinkTaskCompleted() {
		removeDialog(6);
		removeDialog(0);
		String result = linkTask.getResult();
		link = linkTask.getLink();
		if (result.equalsIgnoreCase("SUCCESS")) {
			if (sendPrivateMessage) {
				if (MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID")
						.isSessionValid()) {
					launchPrivateMessageDialog();
				}
			} else if (postOnFriends) {
				String path;
				if (selectedFile.filepath.endsWith("/")) {
					path = selectedFile.filepath + fileToSendAsPvtMesg;
				} else {
					path = selectedFile.filepath + "/" + fileToSendAsPvtMesg;
				}
				showFacebookFriendList(path, "file", fileToSendAsPvtMesg, link);
			} else if (postOnOwnWall) {
				launchFbShareDialog();
			} else if (postOnTwitter) {
				launchTweetDialog();
			} else {
				copyLink(link);
				Utility.showToast(getApplicationContext(),
						"Link is ready to be shared");
			}

		} else {
			if (result
					.toLowerCase()
					.indexOf(
							"invalid username or password") != -1
					|| result
							.equalsIgnoreCase("INVALID PASSWORD")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result
					.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else if (result.equalsIgnoreCase("Encryption Key Not Stored")) {
				isMultiple = "false";
				showStoreEncDialog();
			} else {
				Utility.showToast(getApplicationContext(), result);
			}

		}

	}

	/**
	 * Back online, it clears the error list so rebuilt pages queue their failed thumbnails again.
	 * Either way it rebuilds all pages so the offline text matches the new state.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (Utility.isOnline(getApplicationContext())) {
				imageDownLoadErrorList.clear();
				isOnline = true;
			} else {
				isOnline = false;
			}
			myPagerAdpter.notifyDataSetChanged();
		}

	}

	/**
	 * Returning POSITION_NONE makes each notifyDataSetChanged destroy and rebuild every live page,
	 * which is how download results, rotations and deletions reach the screen.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		LayoutInflater inflater;

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Clears the PhotoView before removing the page so its image and zoom state do not outlive
		 * the page.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

			PhotoView ph=(PhotoView) ((View) object).findViewById(R.id.imgView1);
			ph.clear();
			((HackyViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {

			return filenameList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each new page is tagged with its file's fileID, which zoomOutCurrentView, isOriginal
			// and the rotate flow use to find it. A failed file shows offline text, a readable
			// cache file is decoded at once, and otherwise thumbnails are queued for this page and
			// its neighbours.
			zoomOutCurrentView();
			if (inflater == null) {

				inflater = (LayoutInflater) container.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			View myView = inflater.inflate(R.layout.viewpageritem2, null);

			ImageView vdoIcon = (ImageView) myView.findViewById(R.id.vdoIcon);
			vdoIcon.setOnClickListener(ViewPagerActivity.this);

			PhotoView imgView = (PhotoView) myView.findViewById(R.id.imgView1);
			imgView.setOnPhotoTapListener(ViewPagerActivity.this);
			TextView textMiddle = (TextView) myView.findViewById(R.id.textMesg);
			ProgressBar progressBar = (ProgressBar) myView
					.findViewById(R.id.progreesBar);

			FileInfo fileName = filenameList.get(position);

			imgView.setTag(fileName.fileID);

			progressBar.setVisibility(View.VISIBLE);
			textMiddle.setText("");

			if (imageDownLoadErrorList.contains(fileName)) {
				textMiddle.setText("No internet Connection");
				progressBar.setVisibility(View.INVISIBLE);
			} else {
				File root = Environment.getExternalStorageDirectory();
				File dir = null;
				if (isfromworkspace) {
					dir = new File(root.getAbsolutePath() + "/Android/data/"
							+ getApplication().getPackageName() + "/files/"
							+ "Thumbnails" + "/" + strUsername);
				} else {
					dir = new File(root.getAbsolutePath() + "/Android/data/"
							+ getApplication().getPackageName() + "/files/"
							+ "Thumbnails");
				}

				String pathToFile = dir + "/" + fileName.fileID;
				File f = new File(pathToFile);

				if (f.exists() && f.canRead()) {
					Drawable d = null;
					BitmapDrawable myd = null;
					try {
						// Decode failures, including an OutOfMemoryError caught as Throwable,
						// leave myd null and show "Thumbnail could not be displayed".
						d = Drawable.createFromPath(pathToFile);
						myd = (BitmapDrawable) d;
					} catch (java.lang.Exception e) {
						System.out.println(e);
					} catch (java.lang.Throwable e) {
						System.out.println(e);
					}
					if (myd != null) {
						imgView.setImageBitmap(myd.getBitmap());
						progressBar.setVisibility(View.INVISIBLE);
						textMiddle.setText("");
					} else {
						textMiddle.setText("Thumbnail could not be displayed");
						progressBar.setVisibility(View.INVISIBLE);
					}
					// The play icon appears only when the thumbnail is cached and the file is a
					// video; tapping it goes to onClick.
					if (Utility.willThumbFormForVideo(fileName.filename)) {
						vdoIcon.setVisibility(View.VISIBLE);
					}

					progressBar.setVisibility(View.INVISIBLE);
				} else {
					if (!isOnline) {
						textMiddle.setText("No internet Connection");
						progressBar.setVisibility(View.INVISIBLE);
					}

					// current page first, then the following pages, then the preceding ones
					int[] priorityArr = {position, position + 1,
							position + 2, position + 3, position + 4,
							position - 1, position - 2, position - 3,
							position - 4};

					// Queues only indexes inside the list that the executor has not already
					// requested, e.g. page 0 of 3 queues 0, 1 and 2 and skips the rest. A rejected
					// execute is only printed.
					for (int i = 0; i < priorityArr.length; i++) {
						if (priorityArr[i] >= 0
								&& priorityArr[i] <= filenameList.size() - 1) {
							FileInfo fileinfo = filenameList
									.get(priorityArr[i]);
							if (!myThreadPoolExecutor.isFileRequested(fileinfo)) {
								myThreadPoolExecutor.requestFile(fileinfo);
								try {
									myThreadPoolExecutor
											.execute(getNewRunnable(fileinfo));
								} catch (java.lang.Exception e) {
									System.out.println(e);
								}
							}
						}
					}
				}
			}

			((HackyViewPager) container).addView(myView, 0);
			return myView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	private void launchTweetDialog() {
		showDialog(23);
	}

	private SharedPreferences settings;

	/**
	 * Opens Facebook's send dialog with the requested scope, the file name with a " - IDriveSync"
	 * suffix and the public link. When Constants.permissions is empty, no parameters are set.
	 */
	void launchPrivateMessageDialog() {
		Bundle params = new Bundle();
		if (Constants.permissions.length > 0) {
			params.putString("scope",
					TextUtils.join(",", Constants.permissions));
			String[] perm = { "signed_request", "token" };
			params.putString("response_type", TextUtils.join(",", perm));
			params.putString("name", fileToSendAsPvtMesg + " - IDriveSync");
			params.putString("link", link);
		}
		MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").dialog(this,
				"fbconnect://success", params, this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void copyLink(String strLink) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("link", strLink);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(strLink);
		}
	}

	@Override
	public void onComplete(Bundle values) {
		if (MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").isSessionValid()) {
			if (sendPrivateMessage) {
				getPublicLink();
			} else if (postOnOwnWall) {
				getPublicLink();
			} else if (postOnFriends) {
				getPublicLink();
			}
		} else {
			onFacebookError(new FacebookError("Failed to receive access token."));
		}
	}

	String isMultiple;

	/**
	 * Shows progress 0 for wall posts and 6 otherwise, and onLinkTaskCompleted removes both. It
	 * records the file name for messages and posts, then fetches a public link for the selected
	 * file.
	 */
	void getPublicLink() {
		if (postOnFriends || postOnOwnWall) {
			showDialog(0);
		} else {
			showDialog(6);
		}

		fileToSendAsPvtMesg = selectedFile.filename;
		linkTask = new PublicLinkTask(this, ViewPagerActivity.this);
		if (selectedFile.filepath.endsWith("/")) {
			linkTask.execute(
					selectedFile.filepath + selectedFile.filename, "1");
		} else {
			linkTask.execute(
					selectedFile.filepath + "/" + selectedFile.filename, "1");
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

	@Override
	public void onFbShareTaskCompleted() {
		removeDialog(12);
		String result = shareTask.getResult();
		if (result.equalsIgnoreCase("SUCCESS")) {
			Utility.showToast(getApplicationContext(),
					"Link has been posted on Facebook");
		} else {
			if (result
					.toLowerCase()
					.indexOf(
							"invalid username or password") != -1
					|| result
							.equalsIgnoreCase("INVALID PASSWORD")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result
					.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else if (result
					.equalsIgnoreCase("(#200) The user hasn't authorized the application to perform this action")) {

				finish();
				Toast.makeText(getApplicationContext(),
						"You must allow 'Post on your behalf' permission to post on facebook",
						Toast.LENGTH_SHORT).show();
			}

			else if (result.indexOf("#341") != -1) {
				finish();
				Toast.makeText(getApplicationContext(),
						"Unable to share! One-Day limit reached. Try later",
						Toast.LENGTH_SHORT).show();
			}

			else if (result.equalsIgnoreCase("Not logged into facebook")) {
				Utility.fbLogout(this);
				finish();

			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	void showStoreEncDialog() {
		showDialog(26);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vdoIcon:
			File toBeDisplayed = Utility.doesFileExist(
					getApplicationContext(), selectedFile.filepath,
					selectedFile.filename, isfromworkspace);

			if (toBeDisplayed == null
					|| !toBeDisplayed.exists()
					|| !toBeDisplayed.canRead()
					|| !category.equalsIgnoreCase("favourite")) {

				boolean thumbPresent = isThumbnailPresent(
						selectedFile.filename, selectedFile.filepath);

				if (thumbPresent) {
					showDialog(17);
					getTokenTask = new GetTokenTask(
							getApplicationContext(), this, isfromworkspace);
					getTokenTask.execute(selectedFile.filepath
							.endsWith("/") ? (selectedFile.filepath
							+ selectedFile.filename) : (selectedFile.filepath
							+ "/" + selectedFile.filename), "video", "y");
				} else {
					File fileToDisplay = Utility.doesFileExist(
							getApplicationContext(), selectedFile.filepath,
							selectedFile.filename, isfromworkspace);
					if (fileToDisplay != null) {
						openFile(fileToDisplay, selectedFile.filename);
					} else {
						imageReturnedIntent = null;
						exportFileName = selectedFile.filename;
						exportPath = selectedFile.filepath;
						downloadTask = new DownloadTask(
								getApplicationContext(), this, false,
								isfromworkspace);
						if (exportPath.endsWith("/")) {
							downloadTask.execute(exportFileName, exportPath
									+ exportFileName);
						} else {
							downloadTask.execute(exportFileName, exportPath
									+ "/" + exportFileName);
						}
					}
				}
			} else {
				openFile(toBeDisplayed, selectedFile.filename);
			}

			break;
		}
	}

	/**
	 * Asks the file table whether the file's thumbnail flag matches "0". Database errors give
	 * false, and the database is closed in every case.
	 */
	boolean isThumbnailPresent(String fileName, String filePath) {
		boolean isThumbPresent = false;
		FileInfoDB fileInfoDB = new FileInfoDB(getApplicationContext());
		try {
			fileInfoDB.open();
			isThumbPresent = fileInfoDB
					.isFileThumbPresent("0", filePath, fileName);
		} catch (Exception e) {
		} finally {
			fileInfoDB.close();
		}

		return isThumbPresent;
	}

	void openFile(File f, String strFileName) {
		if (f != null && f.exists() && f.canRead()) {
			Uri path = Uri.fromFile(f);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(path, "video/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(),
						"Install required app to view this file", Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Install required app to view this file", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	private GetTokenTask getTokenTask;

	@Override
	public void streamingFile(String result, String mime, String token,
			String fileName, String thumb) {
		removeDialog(17);

		if (result.equalsIgnoreCase("SUCCESS")) {

			SharedPreferences settings = getSharedPreferences(
					"IDriveSyncPrefFile", MODE_PRIVATE);
			String strEvsServerName = "";

			if (isfromworkspace) {
				strEvsServerName = settings.getString("subserveraddress", "");
			} else {
				strEvsServerName = settings.getString("servername",
						strEvsServerName);
			}
			// Takes the text after the last dot, e.g. "clip.MP4" gives "MP4", lowercased below for
			// the MIME lookup. A name without a dot gives the whole name.
			String extension = fileName.substring(fileName.lastIndexOf(".") + 1);

			try {
				fileName = URLEncoder.encode(fileName, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			String url = "https://" + strEvsServerName + "/evs/datafiles/"
					+ fileName + "?token=" + token;
			Uri path;
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeTypeFromExtension = mimeTypeMap
					.getMimeTypeFromExtension(extension.toLowerCase());
			Intent intent = new Intent(Intent.ACTION_VIEW);

			if (mime.equalsIgnoreCase("audio")) {
				path = Uri.parse(url);
				intent.setDataAndType(path, mimeTypeFromExtension);
			} else {
				if (thumb.equalsIgnoreCase("y")) {
					url += "&mp4_stream=yes";
				}
				path = Uri.parse(url);
				intent.setDataAndType(path, "video/*");
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				List<ResolveInfo> list = getPackageManager()
						.queryIntentActivities(intent,
								PackageManager.MATCH_DEFAULT_ONLY);
				if (list.size() > 0) {
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(),
							"Install required app to view this file", Toast.LENGTH_SHORT)
							.show();

				}

			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(),
						"Install required app to view this file", Toast.LENGTH_SHORT)
						.show();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Install required app to view this file", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			if (result.toLowerCase().indexOf(
					"invalid username or password") != -1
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
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Places the toast at the bottom left, starting from the pressed view's screen x and adding
	 * device-dependent offsets. For example, a phone in portrait with the view at x=300 gives
	 * (310, 95), and an extra-large tablet in landscape gives (x+110, 70).
	 */
	void showLongPressToast(Context myCon,String message,View selectedView,Toast mesg)
	{
		
		int xoffset;
		int yoffset;
		int[] location = new int[2];
		selectedView.getLocationOnScreen(location);
		
		xoffset=location[0];
		
		yoffset=80; 
		
		boolean isTablet=Utility.isTabletDevice(this) ;
		if(isTablet)
		{
			yoffset=50;
			boolean isxLargeTablet=Utility.isXlargeTabletDevice(this);
			if(isxLargeTablet)
			{
				
				if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
				{
				xoffset+=110;	
				}
				else
				{
					xoffset+=60;	
				}
				
				yoffset+=20;
			}
			else
			{

				if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
				{
				xoffset+=50;	
				}
				
			}
		
			
		}
		else
		{
			
			if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
			{
			xoffset+=25;		
			}
			else
			{
				xoffset+=10;
			}
			
			yoffset+=15;
			
		}
		
		
		mesg.setGravity(Gravity.BOTTOM|Gravity.LEFT, xoffset, yoffset);
		
		mesg.setText(message);
		mesg.show();
		
	
		
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.id_star:
			showLongPressToast(getApplicationContext(), "Offline", v, offlineToast);
			break;
		case R.id.id_export:
			showLongPressToast(getApplicationContext(), "Export", v, exportToast);
			break;
		case R.id.id_delete:
			showLongPressToast(getApplicationContext(), "Delete", v, deleteToast);
			break;
		case R.id.id_more:
			showLongPressToast(getApplicationContext(), "Share", v, shareToast);
			break;
		case R.id.id_rotate:
			showLongPressToast(getApplicationContext(), "Rotate", v, rotateToast);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Sends one row to BrowseSDcardActivity: name, folder, version (or ""), status "new", full
	 * path, and "yes" or "no" for workspace. The version is read from the search table for the
	 * search category and from the file table otherwise.
	 */
	private void showSDCardDialog() {
		ArrayList<ArrayList<String>> listFilePath = new ArrayList<ArrayList<String>>();
		Intent sdcardIntent = new Intent(this, BrowseSDcardActivity.class);
		String selectedImageName;
		String selectedImagePath;
		String selectedImageVersion = "";
		String selectedImageStatus;
		String selectedImagesrcPath;

		FileInfo fileinfo = filenameList.get(position);
		selectedImagePath = fileinfo.filepath;
		selectedImageName = fileinfo.filename;

		HashMap<String, String> fileDetails = null;
		if (category.equalsIgnoreCase("search")) {
			fileDetails = Utility.getFileDetailsFromSearch(selectedImageName,
					selectedImagePath, ViewPagerActivity.this);
		} else {
			fileDetails = Utility.getFileDetails(selectedImageName,
					selectedImagePath, ViewPagerActivity.this);
		}

		if (fileDetails != null) {
			selectedImageVersion = fileDetails.get("version");
		}

		if (selectedImageVersion == null) {
			selectedImageVersion = "";
		}
		selectedImageStatus = "new";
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

		if (isfromworkspace) {
			listData.add(5, "yes");
		} else {
			listData.add(5, "no");
		}

		listFilePath.add(listData);

		ParcelList listParcel = new ParcelList();
		listParcel.setList(listFilePath);

		sdcardIntent.putExtra("filelist", listParcel);
		startActivity(sdcardIntent);
	}

	@Override
	public void openTwitterWebview(String authUrl) {
		removeDialog(25);
		Intent myIntent = new Intent(this, TwitterWebview.class);
		myIntent.putExtra("url", authUrl);
		startActivityForResult(myIntent, 10000);
	}

	private TweetTask tweetTask;

	@Override
	public void onTweetTaskCompleted() {

		removeDialog(24);
		String result = tweetTask.getResult();
		if (result != null) {
			if (result.equalsIgnoreCase("SUCCESS")) {
				Utility.showToast(getApplicationContext(),
						"Link has been posted on Twitter");
			} else if (result.equalsIgnoreCase("Authenticate")) {
				authenticateWithTwitter();
			} else if (result.equalsIgnoreCase("retweet")) {
				Utility.showLongToast(getApplicationContext(),
						"The tweet \"" + toTweet
								+ "\" is a duplicate and cannot be sent");
			} else {
				if (Utility.isOnline(getApplicationContext())) {
					Utility.showToast(getApplicationContext(), result);
				} else {
					Utility.showToast(getApplicationContext(),
							"No internet Connection");
				}

			}
		}

	}

	@Override
	public void onDismiss(int viewPosition, int id) {

	}


	@Override
	public void onDismiss() {
		isQuickActionVisible=false;
		viewHandler.removeMessages(0);
		viewHandler.sendEmptyMessageDelayed(0, DELAY);
		
	}

	/**
	 * Same flag handling as more, for the rotation popup.
	 */
	public void rotate(View v) {
		isQuickActionVisible=true;
		rotateQuickAction.show(v);
		rotateQuickAction.setAnimStyle(4);
	}

	QuickAction.OnActionItemClickListener rotateActionItemClickListener = new QuickAction.OnActionItemClickListener() {
		// Both items require a connection before rotateImage starts. onDismiss then restarts the
		// bars' hide timer.
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId, View v) {
			ActionItem actionItem = rotateQuickAction.getActionItem(pos);

			switch (actionItem.getActionId()) {
			case ID_ROTATE_LEFT:
				if (Utility.isOnline(getApplicationContext())) {
					rotateImage(270);
				} else {
					Utility.showToast(getApplicationContext(),
							"No internet Connection");
				}
				break;
			case ID_ROTATE_RIGHT:
				if (Utility.isOnline(getApplicationContext())) {
					rotateImage(90);
				} else {
					Utility.showToast(getApplicationContext(),
							"No internet Connection");
				}
				break;

			default:
				break;
			}
			onDismiss();
		}
	};

	/**
	 * Only shows the bars and restarts the timer; a tap while they are visible does nothing, and
	 * only the Menu key hides them by hand.
	 */
	public void onSingleTapUp() {
		if (bottomBar.getVisibility() != View.VISIBLE) {
			bottomBar.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
			viewHandler.removeMessages(0);
			viewHandler.sendEmptyMessageDelayed(0, DELAY);
		}
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		onSingleTapUp();
	}	

}
