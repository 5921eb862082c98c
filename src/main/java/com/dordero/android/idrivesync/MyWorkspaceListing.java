/*
 * Shows the user's workspaces from a local table and refreshes that table from the server in the
 * background, with per-row actions to join, leave, remove, unshare or manage a workspace. onCreate
 * binds a WorkspaceInfoDB cursor to the adapter and starts ListFilesTask; its background step,
 * getWorkSpacesList, posts the stored credentials, parses the JSON reply and rewrites the table.
 * onListFilesTaskCompleted then reports errors, and getOrders requeries the cursor and updates the
 * footer count. Row actions go through showQuickAction and, for leave, remove and unshare, a
 * confirmation dialog, then reach WorkspaceOptionTask and come back in onWorkspaceTaskCompleted.
 * Creating a workspace chains createNewFolder, FolderTask, onTaskFolderCompleted,
 * CreateManageWorkspaceTask and onCreateManageWorkspaceCompleted in that order, and isLoading
 * keeps getOrders and the guarded refresh paths idle while a load runs.
 */
package com.dordero.android.idrivesync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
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
import com.dordero.android.idrivesync.util.ActionItem;
import com.dordero.android.idrivesync.util.CheckVersionTask;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.CreateManageWorkspaceInterface;
import com.dordero.android.idrivesync.util.CreateManageWorkspaceTask;
import com.dordero.android.idrivesync.util.DeleteTask;
import com.dordero.android.idrivesync.util.DownloadTask;
import com.dordero.android.idrivesync.util.FbPostDialog;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.FolderInterface;
import com.dordero.android.idrivesync.util.FolderTask;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.ListMamberOfWorkspaceTask;
import com.dordero.android.idrivesync.util.MoveTask;
import com.dordero.android.idrivesync.util.MyFacebook;
import com.dordero.android.idrivesync.util.PublicLinkTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameTask;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.WorkSpaceListAdapter;
import com.dordero.android.idrivesync.util.WorkspaceInfoDB;
import com.dordero.android.idrivesync.util.WorkspaceInterFace;
import com.dordero.android.idrivesync.util.WorkspaceOptionTask;
import com.dordero.android.idrivesync.util.XMLParser;
import com.dordero.android.idrivesync.view.ClearableEditText;
import com.dordero.android.idrivesync.view.CustomMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyWorkspaceListing extends IDriveSyncActivity implements
		AdapterView.OnItemClickListener, WorkspaceInterFace, DialogInterface.OnCancelListener,
		Facebook.DialogListener, QuickAction.OnActionItemClickListener, ICustomOptionsMenuObserver,
		FolderInterface, CreateManageWorkspaceInterface {

	private GetQuotaTask getQuotaTask;
	/**
	 * Path the listing stands at. onCreate takes it from the "drivepath" extra and falls back to
	 * "/". makeRootRefresh reloads only while it equals "/", and createNewFolder uses it as the
	 * parent when checking for an existing folder.
	 */
	private String strSelectedDrivePath = "";
	private String strSelectedDriveName = "";
	private CheckVersionTask versionTask;

	/**
	 * True from the moment a ListFilesTask is started until onListFilesTaskCompleted. While it is
	 * set, getOrders leaves the list alone, and the menu refresh and makeRootRefresh start no
	 * second task.
	 */
	boolean isLoading = false;
	/**
	 * Read and cleared by makeRootRefresh. A root reload happens only when this is true, and
	 * resetting it first means each setting triggers at most one reload.
	 */
	boolean moveTaskToBackCalled = false;

	/**
	 * Opened in onCreate and closed in onDestroy; every cursor the list shows comes from its
	 * getAllWorkSpace query.
	 */
	WorkspaceInfoDB wrkspcdb;

	TextView alertView;

	ListFilesTask listFilesTask;
	private LoginTask loginTask;
	public ListView m_listView_lv = null;
	/**
	 * Built in onCreate only on phones running API 11 or later that report no permanent menu key
	 * and whose manufacturer string matches one specific value; otherwise it stays null.
	 */
	private CustomMenu m_customOptionsMenu = null;
	private LinearLayout m_customOptionMenuContainerLL = null;

	ProgressBar titleProgressBar;

	/**
	 * Static handle to the most recently created instance. The progress dialog, the workspace
	 * tasks and onLeave use it as their context. onDestroy clears it only if it still points to
	 * the instance being destroyed.
	 */
	public static Context con;

	ListView folderList;

	ListView listView;

	private ProgressDialog progressDialog;
	private String newfolderName = "";

	/**
	 * Static so other classes can reach the adapter of the live listing. onCreate and
	 * goToFilesScreen replace it, and onDestroy clears it together with con.
	 */
	public static WorkSpaceListAdapter myListAdapter;

	/**
	 * Null unless onCreate took the phone path on API 11 or later, where it records whether the
	 * device has a permanent menu key.
	 */
	Boolean isToCheckHardareMenu = null;
	ListMamberOfWorkspaceTask listMamberOfWorkspaceTask;
	String fileToBeDownloaded = "";
	DownloadTask downloadTask;

	private AlertDialog myStatusDialog;

	private String strErrorMessage = "";
	private String totalQuota = "", usedQuota = "";

	private View footerView = null;
	private TextView countView = null;

	/**
	 * Rebuilt by getMemberlisting. Each entry packs one member as "member;permission;status;isMe"
	 * for ManageMemberDialog.
	 */
	public ArrayList<String> memberEmails = new ArrayList<String>();

	/**
	 * Cursor currently bound to the adapter. getOrders and goToFilesScreen replace it with a fresh
	 * query, and onDestroy closes the last one.
	 */
	Cursor listCursor;

	TextView textHeader;
	TextView editHeader;
	TextView textMiddle;
	TextView folderName;
	Menu menu;
	CreateManageWorkspaceTask createManageWorkspaceTask;
	View chooseLocation;

	File toBeDisplayed;

	private Button newFolderOKButton, newFolderCancelButton;

	private ClearableEditText folderText;
	ClearableEditText enckey;

	/**
	 * Subaccount of the workspace an action targets. The quick-action handler or onLeave sets it,
	 * and the confirmation dialogs read it later when OK is pressed, so it must still hold that
	 * value when the dialog is answered.
	 */
	static String memberSubaccount;
	/**
	 * Workspace path of the last member-list request (quick action 13); onLeave looks up the
	 * subaccount by it.
	 */
	static String path = "";

	DeleteTask deleteTask;

	RenameTask renameTask;
	private SharedPreferences settings;

	ServiceInterface myServiceInterface;

	MoveTask moveTask;

	FolderTask folderTask;

	private RelativeLayout fullLayout;

	PublicLinkTask linkTask;

	private QuickAction quickAction;

	private Display display;
	String pathFromSearch;
	private JSONObject jsonObject;

	TextView middleText;
	/**
	 * Keeps myServiceInterface in step with the remote service: set from the binder on connect and
	 * nulled on disconnect, so users of it must check for null.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			myServiceInterface = ServiceInterface.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName name) {
			myServiceInterface = null;
		}
	};

	boolean isBind = false;
	boolean checkLock = false;
	/**
	 * Labels of the two sort rows. set1 and set2 hold the matching checked states for A to Z and
	 * newest first, and mainSet points at one of them while the sort dialog is built.
	 */
	CharSequence set[] = { "A - Z", "Newest - Oldest" };
	boolean mainSet[] = null;
	boolean set1[] = { true, false };
	boolean set2[] = { false, true };
	SortListAdapter sortListAdapter = new SortListAdapter();
	/**
	 * Row 0 stores the "SORTA2Z" technique and row 1 stores "SORTLATEST". The dialog is removed
	 * rather than dismissed so the next showDialog(30) rebuilds it with the new checked row, and
	 * getOrders then requeries the list.
	 */
	DialogInterface.OnClickListener radioDialogOnClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				Utility.setSortTechnique(getApplicationContext(), "SORTA2Z");
				break;

			case 1:
				Utility.setSortTechnique(getApplicationContext(), "SORTLATEST");
				break;

			}
			removeDialog(30);
			getOrders();
		}
	};

	boolean isActivityInMoveMode = false;
	String sourceFolder = "";

	boolean isMoveUIVisible = false;

	// Facebook sharing...
	private String link;
	private String shareFileType;
	private String shareFilePath;
	private String fileToBeShared;
	private Intent imageReturnedIntent;
	Integer position = 0;
	/**
	 * Request code for the audio picker started by submenuAudio.
	 */
	private static final int SELECT_AUDIO = 3000;

	/**
	 * Reloads the root listing from the server when the activity comes back to the front. All
	 * three conditions must hold: no load running, the path is "/", and moveTaskToBackCalled is
	 * set. The list stays hidden with "Loading..." until onListFilesTaskCompleted restores it.
	 */
	void makeRootRefresh() {

		if (!isLoading) {
			if (strSelectedDrivePath.equalsIgnoreCase("/")) {
				if (moveTaskToBackCalled == true) {
					moveTaskToBackCalled = false;
					isLoading = true;
					listView.setVisibility(View.INVISIBLE);
					textMiddle.setText("Loading...");
					titleProgressBar.setVisibility(View.VISIBLE);
					listFilesTask = new ListFilesTask(this);
					listFilesTask.executePlus();
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Closes the last cursor and the database. The static fields are cleared only when they still
	 * refer to this instance, so a newer listing that has already assigned con and myListAdapter
	 * keeps its references.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listCursor != null) {
			listCursor.close();
		}

		if (wrkspcdb != null) {
			wrkspcdb.close();
		}

		if (con == this) {
			con = null;
			myListAdapter = null;
		}
	}

	/**
	 * Builds the screen and starts the first server load. Tablets request the action bar and use
	 * wrkspclist; phones drop the title bar and use wrkspclist1. requestWindowFeature has to run
	 * before setContentView, which is why each branch calls them in that order.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Zero enter and exit animations, so the screen appears without a transition.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState, this.getClass().getName());
		display = (((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay());
		if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			display.getHeight();
		} else {
			display.getWidth();
		}
		if (Utility.isTabletDevice(this)) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			ActionBar bar = getActionBar();

			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayUseLogoEnabled(true);

			setContentView(R.layout.wrkspclist);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.wrkspclist1);

			String strMenufacturer = Build.MANUFACTURER;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				isToCheckHardareMenu = ViewConfiguration.get(this)
						.hasPermanentMenuKey();

				if (strMenufacturer.equalsIgnoreCase("HTC")
						&& isToCheckHardareMenu == false) {
					m_customOptionMenuContainerLL = (LinearLayout) findViewById(R.id.customOptionsMenuContainerLL);
					m_customOptionsMenu = new CustomMenu(this,
							m_customOptionMenuContainerLL, this);
				}
			}

		}

		// Missing or empty extras fall back to "/" and "WorkSpaces" below.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			strSelectedDrivePath = extras.getString("drivepath");
			strSelectedDriveName = extras.getString("drivename");
			pathFromSearch = extras.getString("drivepath");
		}
		// con is assigned before any dialog or task can use it as a context.
		con = this;
		fullLayout = (RelativeLayout) findViewById(R.id.full_layout);
		if (strSelectedDrivePath == null
				|| strSelectedDrivePath.equalsIgnoreCase("")) {
			strSelectedDrivePath = "/";
		}
		if (strSelectedDriveName == null
				|| strSelectedDriveName.equalsIgnoreCase("")) {
			strSelectedDriveName = "WorkSpaces";
		}

		// getWorkSpacesList makes the same call right before it writes the server's rows; here it
		// runs before the first getAllWorkSpace query.
		Utility.deleteWorkSpace(getApplicationContext());

		listView = (ListView) findViewById(R.id.mylistview);

		footerView = getLayoutInflater().inflate(R.layout.footerforfilelist,
				null);
		footerView.setClickable(false);
		listView.setOnItemClickListener(this);

		textHeader = (TextView) findViewById(R.id.id_header_filelist);

		editHeader = (TextView) findViewById(R.id.id_editHeader);

		textMiddle = (TextView) findViewById(R.id.empty);

		titleProgressBar = (ProgressBar) this
				.findViewById(R.id.title_progress_bar);
		textHeader.setText(Utility.truncateText(strSelectedDriveName));
		wrkspcdb = new WorkspaceInfoDB(getApplicationContext());

		try {
			wrkspcdb.open();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				wrkspcdb.open();
			} catch (SQLException e1) {
				wrkspcdb.open();
			}

		}
		listCursor = wrkspcdb.getAllWorkSpace();

		myListAdapter = new WorkSpaceListAdapter(this, listCursor);

		// The footer carries the workspace count. It is added before setAdapter because older
		// ListView versions reject addFooterView once an adapter is set.
		listView.addFooterView(footerView);
		listView.setAdapter(myListAdapter);
		if (!Utility.isTabletDevice(this)) {
			textHeader.setVisibility(View.VISIBLE);
		}

		// countView stays hidden until getOrders finds at least one row.
		countView = (TextView) footerView.findViewById(R.id.id_count);
		countView.setVisibility(View.GONE);
		countView.setVisibility(View.GONE);

		// Loading state: the list is hidden and "Loading..." is shown until
		// onListFilesTaskCompleted resets isLoading and calls getOrders.
		isLoading = true;

		listView.setVisibility(View.INVISIBLE);
		textMiddle.setText("Loading...");
		titleProgressBar.setVisibility(View.VISIBLE);

		listFilesTask = new ListFilesTask(this);

		listFilesTask.executePlus();
	}

	/**
	 * The quick-action popup is anchored to a row view, so it is dismissed on rotation. On phones
	 * with API 14 or later, an open options menu is also closed, using the menu saved in
	 * onCreateOptionsMenu and the flag kept by onKeyDown and onOptionsMenuClosed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if( quickAction != null )
		{
			quickAction.dismiss();
		}

		if( menu != null && Utility.isTabletDevice(this) == false )
		{
			if( isMenuVisible == true && android.os.Build.VERSION.SDK_INT >= 14 )
			{
				menu.close();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * For linked devices only, requeries the local list and, when flagged, reloads the root.
	 * Exceptions from either call are dropped so that super.onResume is still reached.
	 */
	@Override
	protected void onResume() {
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
	 * Runs the link task when the "islinked" preference is anything but "y" (ignoring case) and
	 * the device reports itself linked.
	 */
	void linkCheck() {
		SharedPreferences settings = getSharedPreferences(
				"IDriveSyncPrefFile", MODE_PRIVATE);
		String strIsDownloaded = settings.getString("islinked", "");
		if (!strIsDownloaded.equalsIgnoreCase("y")) {
			if (IDriveSyncApplication.isDeviceLinked()) {
				Utility.runLinkTask(this);
			}
		}
	}

	/**
	 * Managed dialogs by id: 0 progress, 3 new-workspace name entry, 4 and 7 leave confirmation, 5
	 * unshare, 6 remove, 30 sort order. The framework calls this once per id until removeDialog is
	 * called, so handlers that remove their dialog get a freshly built one next time.
	 */
	@SuppressLint("NewApi")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// Built on con and cancellable with Back but not by touching outside.
			// doWorkspaceOperation and showProgressForFolderTask show it, and their completion
			// callbacks remove it.
			progressDialog = new ProgressDialog(con);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			return progressDialog;

		case 3: {
			newfolderName = "";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();
			View.OnClickListener okListener = new View.OnClickListener() {
				public void onClick(View v) {
					createNewFolder();
				}
			};
			View.OnClickListener cancelListener = new View.OnClickListener() {
				public void onClick(final View v) {
					folderText.setText("");
					// Clearing the field and removing the dialog means the next opening starts
					// empty.
					removeDialog(3);
				}
			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.customfolder,
					(ViewGroup) findViewById(R.id.enclayout));

			folderText = (ClearableEditText) layout.findViewById(R.id.folderval);
			folderText.setText("");
			// Soft keyboards send IME_ACTION_DONE with a null event, while hardware keyboards send
			// an Enter key-down event. Both paths submit through createNewFolder and consume the
			// action.
			folderText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (event != null) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event.getAction() == KeyEvent.ACTION_DOWN && event
										.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							createNewFolder();
							return true;
						}
					} else if (actionId == EditorInfo.IME_ACTION_DONE) {
						createNewFolder();
						return true;
					}
					return false;
				}

			});

			newFolderOKButton = (Button) layout.findViewById(R.id.newfolder_ok);
			newFolderCancelButton = (Button) layout
					.findViewById(R.id.newfolder_cancel);

			newFolderOKButton.setOnClickListener(okListener);

			newFolderCancelButton.setOnClickListener(cancelListener);

			android.app.AlertDialog.Builder b2 = new AlertDialog.Builder(this);
			myStatusDialog = b2.create();

			myStatusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					folderText.setText("");
				}
			});
			// Zero padding lets the inflated layout fill the dialog; cancelling it clears the
			// typed name.
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			return myStatusDialog;
		}

		// Leave confirmation. OK sends request 11, the same id the Leave quick action uses, and
		// checks connectivity first so no progress dialog appears while offline.
		case 4: {
			DialogInterface.OnClickListener okListener2 = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dia, int which) {
					if (Utility.isOnline(getApplicationContext())) {
						doWorkspaceOperation(memberSubaccount, 11);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}
				}
			};

			DialogInterface.OnClickListener cancelListener2 = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dia, int which) {
					removeDialog(4);
				}
			};

			LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout2 = inflater2.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView text2 = (TextView) layout2.findViewById(R.id.text);
			text2.setText("You will no longer be able to access the files and folders in this WorkSpace.Are you sure you want to leave workspace?");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout2);
			builder.setPositiveButton("OK", okListener2);
			builder.setNegativeButton("Cancel", cancelListener2);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			return myStatusDialog;
		}

		// Unshare confirmation. OK sends request 12, matching the Unshare quick action.
		case 5: {
			DialogInterface.OnClickListener okListener2 = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (Utility.isOnline(getApplicationContext())) {
						doWorkspaceOperation(memberSubaccount, 12);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}
				}

			};

			DialogInterface.OnClickListener cancelListener2 = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(5);

				}

			};

			LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout2 = inflater2.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView text2 = (TextView) layout2.findViewById(R.id.text);
			text2.setText("Are you sure you want to unshare the WorkSpace?");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout2);
			builder.setPositiveButton("OK", okListener2);
			builder.setNegativeButton("Cancel", cancelListener2);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			return myStatusDialog;
		}

		// Remove confirmation. OK sends request 10, matching the Remove quick action.
		case 6: {
			DialogInterface.OnClickListener okListener2 = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (Utility.isOnline(getApplicationContext())) {
						doWorkspaceOperation(memberSubaccount, 10);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}
				}

			};

			DialogInterface.OnClickListener cancelListener2 = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(6);

				}

			};

			LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout2 = inflater2.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView text2 = (TextView) layout2.findViewById(R.id.text);
			text2.setText("Are you sure you want to remove this folder from WorkSpaces?");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout2);
			builder.setPositiveButton("OK", okListener2);
			builder.setNegativeButton("Cancel", cancelListener2);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			return myStatusDialog;
		}

		// Message-only variant of the leave confirmation, built on con; OK sends request 11.
		case 7: {
			DialogInterface.OnClickListener okListener2 = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (Utility.isOnline(getApplicationContext())) {
						doWorkspaceOperation(memberSubaccount, 11);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}
				}

			};

			DialogInterface.OnClickListener cancelListener2 = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(4);

				}

			};
			AlertDialog.Builder builder = new AlertDialog.Builder(con);
			builder
					.setMessage("You will no longer be able to access the files and folders in this WorkSpace.Are you sure you want to leave workspace?");

			builder.setPositiveButton("OK", okListener2);
			builder.setNegativeButton("Cancel", cancelListener2);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			return myStatusDialog;
		}
		// Sort dialog, rebuilt from the stored technique each time after
		// radioDialogOnClickListener removes it.
		case 30:
			return showDialogWithRadioButtons();
		default:
			return super.onCreateDialog(id);
		}

	}

	/**
	 * Keeps the menu for onConfigurationChanged. Menus are inflated only outside edit mode, using
	 * the holo variant on API 11 and later. The create-workspace item is visible only when no
	 * private encryption key is stored, and refreshMenu makes this method run again so the check
	 * is repeated.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		if (myListAdapter.getMode() == Constants.NON_EDIT_MODE) {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				getMenuInflater().inflate(R.menu.wrkspc_holo_listmenu, menu);
			} else {
				getMenuInflater().inflate(R.menu.wrkspc_listmenu, menu);
			}
			MenuItem workspacemenu = menu.findItem(R.id.menu_create_workspace);

			String encryptkey = Utility
					.getPrivateEncKey(getApplicationContext());
			if (encryptkey == null || encryptkey.equals("")) {
				workspacemenu.setVisible(true);
			} else {
				workspacemenu.setVisible(false);
			}
		}
		setMenuBackground();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Click handlers taking a View mirror the options-menu entries; refresh is skipped while a
	 * load is running.
	 */
	public void refreshOptionSelected(View v) {
		if (!isLoading) {
			refreshFileList();
		}
	}

	public void sortOptionSelected(View v) {
		showDialog(30);
	}

	public void accinfoSelected(View v) {
		goToAccInfoScreen();
	}

	public void helpOptionSelected(View v) {
		showHelp();
	}

	/**
	 * No second ListFilesTask is started from here while one runs. Create-workspace opens the name
	 * dialog (id 3), whose submit leads to createNewFolder.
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

		case R.id.menu_refresh:
			if (!isLoading) {
				refreshFileList();
			}
			break;
		case R.id.menu_create_workspace:
			showDialog(3);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Validates the typed name and starts the folder creation that comes before workspace
	 * creation. Offline, only a toast is shown and the dialog stays open. A blank name, or one
	 * that Utility.checkSpecialCharacters rejects, clears the field and keeps the dialog open. A
	 * name already present under strSelectedDrivePath is refused. Otherwise the dialog is removed
	 * and FolderTask runs with the path and the name, reporting back through
	 * showProgressForFolderTask and onTaskFolderCompleted.
	 */
	void createNewFolder() {

		if (Utility.isOnline(getApplicationContext())) {

			// The keyboard is hidden before the text is read, so it does not stay over the list
			// after the dialog closes.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(folderText.getApplicationWindowToken(),
					0);

			newfolderName = folderText.getText().toString().trim();

			strErrorMessage = "";
			if (newfolderName.trim().equals("")) {
				folderText.setText("");
				Toast.makeText(getApplicationContext(),
						"Folder name cannot be blank", Toast.LENGTH_SHORT)
						.show();
			} else if (newfolderName.trim().length() <= 0) {
				folderText.setText("");
				Toast.makeText(getApplicationContext(),
						"Folder name cannot be blank", Toast.LENGTH_SHORT)
						.show();
			} else if (Utility.checkSpecialCharacters(newfolderName)) {
				folderText.setText("");
				Toast
						.makeText(
								getApplicationContext(),
								"File / Folder name cannot contain characters < > ` / ? | : * \" .",
								Toast.LENGTH_SHORT).show();
			} else {
				folderText.setText("");

				// The duplicate check uses the local file table, not the server.
				FileInfoDB db = new FileInfoDB(getApplicationContext());
				db.open();
				boolean exist = db.isDirectoryPresent(strSelectedDrivePath,
						newfolderName, false);
				db.close();

				if (exist == false) {

					removeDialog(3);

					folderTask = new FolderTask(getApplicationContext(), this,
							false);
					folderTask.execute(strSelectedDrivePath, newfolderName);
					return;

				} else {
					Utility.showToast(getApplicationContext(),
							"Folder already exists");
				}

			}

		} else {
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}

	}

	private void showHelp() {
		Intent help = new Intent(this, MyHelpActivity.class);
		startActivity(help);
	}

	/**
	 * Chooses the checked row before the adapter draws it. A stored "SORTA2Z", in any case,
	 * selects set1, so "A - Z" is checked. Any other value, for example "SORTLATEST", selects set2
	 * and checks "Newest - Oldest". Row clicks go to radioDialogOnClickListener.
	 */
	Dialog showDialogWithRadioButtons() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String strSortOrder = Utility.getSortTechnique(getApplicationContext());
		if (strSortOrder.equalsIgnoreCase("SORTA2Z"))
			mainSet = set1;
		else
			mainSet = set2;

		builder.setAdapter(sortListAdapter, radioDialogOnClickListener);
		AlertDialog dialog = builder.create();
		return dialog;

	}

	public void newFolder(View v) {
		showDialog(3);
	}

	public void submenuImages(View v) {
		Intent gallery_sdcard = new Intent(MyWorkspaceListing.this,
				LoadImagesFromSDCardActivity.class);
		gallery_sdcard.putExtra("type", "image");
		startActivity(gallery_sdcard);
		removeUploadSubMenu();
	}

	public void submenuVideos(View v) {
		Intent gallery_sdcard = new Intent(MyWorkspaceListing.this,
				LoadImagesFromSDCardActivity.class);
		gallery_sdcard.putExtra("type", "video");
		startActivity(gallery_sdcard);
		removeUploadSubMenu();
	}

	/**
	 * Audio goes through the system chooser for ACTION_GET_CONTENT with request code SELECT_AUDIO,
	 * while images and videos open LoadImagesFromSDCardActivity with a "type" extra. Each handler
	 * then removes dialog 18.
	 */
	public void submenuAudio(View v) {
		Intent intent = new Intent();
		intent.setType("audio/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Audio"),
				SELECT_AUDIO);
		removeUploadSubMenu();
	}

	public void submenuOther(View v) {
		Intent otherfiles_sdcard = new Intent(MyWorkspaceListing.this,
				GetListViewActivity.class);
		startActivity(otherfiles_sdcard);
		removeUploadSubMenu();
	}

	private void showUploadSubMenu() {
		showDialog(18);
		return;
	}

	private void removeUploadSubMenu() {
		removeDialog(18);
	}

	/**
	 * Passes sourceFolder to MoveDialog as the folder being moved.
	 */
	void showMoveUI() {
		Intent myIntent = new Intent(this, MoveDialog.class);
		myIntent.putExtra("sourceFolder", sourceFolder);
		startActivity(myIntent);
	}

	/**
	 * Expects chooseLocation to have been added to fullLayout. The view is animated out, removed
	 * and released, and isMoveUIVisible is cleared.
	 */
	void hideMoveUI() {
		Animation animation = AnimationUtils
				.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom);
		animation.setFillAfter(true);
		chooseLocation.startAnimation(animation);
		animation = null;

		fullLayout.removeView(chooseLocation);
		chooseLocation = null;
		isMoveUIVisible = false;
	}

	public void sendDataForShare(View v) {
	}

	private void shareRootFolder(String path, String filetype) {
	}

	private void toggleMode(int mode) {
	}

	/**
	 * invalidateOptionsMenu makes the system call onCreateOptionsMenu again, which rechecks edit
	 * mode and the create-workspace item; below API 11 nothing is done.
	 */
	void refreshMenu() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
	}

	/**
	 * The footer was added without data, so getItemAtPosition returns null for it and the click is
	 * ignored. Other rows yield the adapter's cursor moved to that row. Opening a workspace is
	 * allowed only outside edit mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int itemPosition, long itemId) {

		Cursor item = (Cursor) listView.getItemAtPosition(itemPosition);
		if (item != null) {
			int index = item.getColumnIndex("displayname");
			String workspacename = item.getString(index);
			index = item.getColumnIndex("workspacepath");
			String workspacepath = item.getString(index);
			index = item.getColumnIndex("status");
			String workspacestatus = item.getString(index);
			index = item.getColumnIndex("subaccount");
			String subacctname = item.getString(index);

			// Pending ("0") and left ("3") workspaces cannot be opened
			if (myListAdapter.getMode() == Constants.NON_EDIT_MODE
					&& !workspacestatus.equals("0") && !workspacestatus.equals("3")) {
				goToFilesScreen(workspacename, workspacepath, subacctname);
			}
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	/**
	 * Action ids come from the items built in showQuickAction. 7 opens the manage screen; 8 and 9
	 * (Join and Rejoin) send request 8 at once; 10 to 12 ask for confirmation first; 13 starts the
	 * member-list task, whose static members getMemberlisting later reads. memberSubaccount is set
	 * before the switch so the confirmation dialogs know the target.
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId, View v) {
		// pos is not important here.
		String fullpath = source.getFullPath();
		String requestType = source.getRequestType();
		String fileName = source.get_fileName();
		String wrkspSubaccount = source.getSubAcctID();
		memberSubaccount = wrkspSubaccount;
		switch (actionId) {

		case 7:
			// A trailing slash is dropped before the path is passed on; for example "/Team/"
			// becomes "/Team".
			if (fullpath.endsWith("/")) {
				fullpath = fullpath.substring(0, fullpath.length() - 1);
			}
			Intent i = new Intent(this, CreateWorkspaceDialog.class);
			i.putExtra("FolderName", fileName);
			i.putExtra("isShare", "0");
			i.putExtra("request", requestType);
			i.putExtra("fullPath", fullpath);

			startActivity(i);
			break;
		case 8:
			doWorkspaceOperation(wrkspSubaccount, 8);
			break;
		case 9:
			doWorkspaceOperation(wrkspSubaccount, 8);
			break;
		case 10:
			showDialog(6);
			break;
		case 11:
			showDialog(4);
			break;
		case 12:
			showDialog(5);
			break;
		case 13:
			// path is static so onLeave can find this workspace again after the member dialog has
			// been shown.
			path = fullpath;
			listMamberOfWorkspaceTask = new ListMamberOfWorkspaceTask(con);
			listMamberOfWorkspaceTask.execute(fullpath);
			break;
		}
	}

	/**
	 * Shows progress dialog 0 before starting the task, and onWorkspaceTaskCompleted removes it.
	 * The request type is one of the action ids: 8 join or rejoin, 10 remove, 11 leave, 12
	 * unshare.
	 */
	private void doWorkspaceOperation(String wrkspSubaccount, int requestType) {

		showDialog(0);

		WorkspaceOptionTask wrkspcTask = new WorkspaceOptionTask(con, this,
				wrkspSubaccount, requestType);
		wrkspcTask.execute();

	}

	/**
	 * Same task without dialog 0; onLeave uses it.
	 */
	private void doWorkspaceOperation1(String wrkspSubaccount, int requestType) {
		WorkspaceOptionTask wrkspcTask = new WorkspaceOptionTask(con, this,
				wrkspSubaccount, requestType);
		wrkspcTask.execute();

	}

	/**
	 * A fileType of "1" is passed on as "file" and every other value as "folder".
	 */
	private void showContactList(String filePath, String fileType) {

		Intent myIntent = new Intent(this, com.dordero.android.idrivesync.ContactShareActivity.class);
		Bundle extra = new Bundle();
		extra.putString("filepath", filePath);
		if (fileType.equals("1"))
			extra.putString("filetype", "file");
		else
			extra.putString("filetype", "folder");

		myIntent.putExtras(extra);
		startActivity(myIntent);
	}

	private void rename(String oldFileName, String renameFileType) {
		showDialog(1);
	}

	private void delete(String oldFileName, String resType) {
		showDialog(2);
	}

	/**
	 * Cancelling a dialog stops whichever of the download and version tasks exist, removes their
	 * dialogs (10 and 11) and detaches this activity from them so they do not call back into it.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (downloadTask != null) {
			removeDialog(10);
			downloadTask.cancel(true);
			downloadTask.setActivity(null);
		}

		if (versionTask != null) {
			removeDialog(11);
			versionTask.cancel(true);
			versionTask.setActivity(null);
		}

	}

	// Facebook sharing...
	void launchFbShareDialog() {
		// Uses fileToBeShared, shareFileType, link and shareFilePath, which must be set before
		// this is called.
		FbPostDialog customDialog = new FbPostDialog(this, fileToBeShared,
				shareFileType, link, shareFilePath, null);

		customDialog.show();
	}

	/**
	 * The Facebook dialog opens only while the session is valid. Parameters are filled only when
	 * Constants.permissions is non-empty: scope is the comma-joined permissions and response_type
	 * is "signed_request,token".
	 */
	void launchPrivateMessageDialog() {
		if (MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").isSessionValid()) {

			Bundle params = new Bundle();

			if (Constants.permissions.length > 0) {
				params.putString("scope", TextUtils.join(",",
						Constants.permissions));
				String types[] = { "signed_request", "token" };
				params.putString("response_type", TextUtils.join(",", types));
				params.putString("name", fileToBeShared + " - IDriveSync");
				params.putString("link", link);

			}
			MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").dialog(this,
					"fbconnect://success", params, this);
		}
	}

	@Override
	public void onComplete(Bundle values) {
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
	 * Dialog 0 is removed whatever the outcome. "SUCCESS", in any case, only requeries the local
	 * table through getOrders and fetches nothing from the server; any other response is shown as
	 * given.
	 */
	@Override
	public void onWorkspaceTaskCompleted(String strResponse) {
		removeDialog(0);

		if (strResponse.equalsIgnoreCase("SUCCESS")) {
			getOrders();
		} else {

			Toast.makeText(getApplicationContext(),
					strResponse, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * On success both indicators stay up through workspace creation and are cleared in
	 * onCreateManageWorkspaceCompleted; on failure onTaskFolderCompleted clears them.
	 */
	@Override
	public void showProgressForFolderTask() {
		showDialog(0);
		titleProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Second step of creating a workspace. On "SUCCESS" it sends notification "1008", writes a
	 * local row for the new folder, and starts CreateManageWorkspaceTask for the folder under the
	 * root; for example "Team" becomes "/Team". "ERROR" is silent, a maintenance reply gets a
	 * fixed message, and other results are shown as returned.
	 */
	@Override
	public void onTaskFolderCompleted() {

		String result = folderTask.getResult();

		if (!result.equalsIgnoreCase("SUCCESS")) {
			removeDialog(0);
			titleProgressBar.setVisibility(View.INVISIBLE);
		}

		if (result.equalsIgnoreCase("SUCCESS")) {

			new SendNotificationTask(getApplicationContext()).execute("1008",
					"", "1");

			// The row is positional and must match what Utility.insertDataToFileInfo reads: index
			// 0 is the folder name, 7 the parent path, and 10, 11 and 19 the modification date;
			// the rest are fixed defaults.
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

			String lmd = folderTask.getLmd();
			// Falls back to today's date in yyyy-MM-dd when the task returned none.
			if (lmd == null) {
				lmd = Utility.now("yyyy-MM-dd");
			}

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
			listData.add(20, "no");

			Utility.insertDataToFileInfo(listData, getApplicationContext());

			String path = "/"+ folderTask.getNewFolderName();

			boolean isFromWsListing = true;

			createManageWorkspaceTask = new CreateManageWorkspaceTask(this,
					this, "Create Workspace",isFromWsListing);
			// The arguments after the path are passed as given; the result comes back through
			// onCreateManageWorkspaceCompleted.
			createManageWorkspaceTask.execute(path, "0","{}","{}");

		} else if (!result.equalsIgnoreCase("ERROR")) {

			if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast
						.makeText(
								getApplicationContext(),
								"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
								Toast.LENGTH_SHORT).show();
			} else {
				Utility.showToast(getApplicationContext(), result);
			}
		}
	}

	/**
	 * Final step of workspace creation: clears the progress indicators, splits the path into
	 * parent and name, marks the folder locally as a workspace and opens the manage screen.
	 */
	@Override
	public void onCreateManageWorkspaceCompleted() {
		String fullpath = createManageWorkspaceTask.getPath();
		String strResult = createManageWorkspaceTask.getResult();
		removeDialog(0);
		titleProgressBar.setVisibility(View.INVISIBLE);

		// Example: "/Team" gives filename "Team"; lastIndexOf("Team") is 1, so the parent is
		// substring(0, 0), the empty string, which becomes "/". For "/A/Team" the parent is "/A".
		String filename = fullpath.substring(fullpath.lastIndexOf("/") + 1);

		String parent = fullpath.substring(0, (fullpath.lastIndexOf(filename) - 1));

		if (parent == null || parent.equals("")) {
			parent = "/";
		}

		if(strResult.equals("SUCCESS"))
		{
			String share = Utility
					.isFolderShared(getApplicationContext(), parent, filename);
			// Share flag "P" becomes "B", and "-" or "0" becomes "W"; other values are left
			// untouched.
			if (share.equalsIgnoreCase("P")) {
				Utility.updateFileDataForWorkspace(parent, filename,
						this, "B");
			} else if (share.equalsIgnoreCase("-")
					|| share.equalsIgnoreCase("0")) {
				Utility.updateFileDataForWorkspace(parent, filename,
						this, "W");
			}

			Intent i = new Intent(this, CreateWorkspaceDialog.class);
			// The folder name comes from folderTask, so this callback depends on being reached
			// through onTaskFolderCompleted.
			i.putExtra("FolderName", folderTask.getNewFolderName());
			i.putExtra("isShare", "0");
			i.putExtra("request", "Manage Workspace");
			i.putExtra("fullPath", fullpath);
			startActivity(i);
		}

	}

	/**
	 * Background load of the workspace list. doInBackground runs the outer getWorkSpacesList off
	 * the UI thread, and onPostExecute hands over to onListFilesTaskCompleted unless
	 * setActivity(null) has detached it. The result is read back through the listFilesTask field,
	 * so that field must still reference this task when it completes.
	 */
	private class ListFilesTask extends AsyncTask<Void, Void, Void> {

		private String result;
		private MyWorkspaceListing activity;

		public ListFilesTask(MyWorkspaceListing activity) {
			this.activity = activity;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			activity.titleProgressBar.setVisibility(View.VISIBLE);
		}
		protected Void doInBackground(Void... params) {
			// The returned status string is kept for onListFilesTaskCompleted, which maps it to
			// messages.
			result = getWorkSpacesList();
			return null;
		}

		public void setActivity(MyWorkspaceListing activity) {
			this.activity = activity;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			// Null after setActivity(null), in which case the result is dropped.
			if (activity != null) {
				activity.onListFilesTaskCompleted();
			}
		}

		public String getResult() {
			return result;
		}

		/**
		 * Start through this rather than execute, so the menu is refreshed on the UI thread first.
		 */
		public AsyncTask<Void, Void, Void> executePlus(Void... params) {
			MyWorkspaceListing.this.refreshMenu();
			return super.execute(params);
		}
	}

	/**
	 * Builds the per-row popup. The row position is parsed from the view's content description, so
	 * that text must be a plain integer. The actions depend on the status: "0" Join and Remove,
	 * "1" Leave and member management (13), "2" Unshare and Manage (7), "3" Rejoin and Remove; any
	 * other status adds no item.
	 */
	public void showQuickAction(View v) {
		nDispCount = 0;
		Integer position = Integer.parseInt((String) v.getContentDescription());
		Cursor item = (Cursor) listView.getItemAtPosition(position);

		if (item != null) {
			int typeIndex;
			String wrkspname;
			typeIndex = item.getColumnIndex("displayname");
			wrkspname = item.getString(typeIndex);
			typeIndex = item.getColumnIndex("status");
			String wrkspStatus = item.getString(typeIndex);
			typeIndex = item.getColumnIndex("permission");
			String wrkspPermission = item.getString(typeIndex);
			typeIndex = item.getColumnIndex("subaccount");
			String wrkspSubaccount = item.getString(typeIndex);
			typeIndex = item.getColumnIndex("subacctpass");
			String wrkspSubacctPassword = item.getString(typeIndex);
			typeIndex = item.getColumnIndex("workspacepath");
			String wrkspPath = item.getString(typeIndex);
			typeIndex = item.getColumnIndex("ownername");
			String ownerName = item.getString(typeIndex);
			String fullPath = wrkspPath;

			quickAction = new QuickAction(this, 0);

			quickAction.setFullPath(fullPath);
			quickAction.setSubAcctID(wrkspSubaccount);
			quickAction.set_fileName(wrkspname);

			// Handle KeyListener
			quickAction.getContentView().setFocusableInTouchMode(true);
			// Making the content view focusable in touch mode lets it receive the Menu key. A
			// first key-down closes the popup and is consumed, while repeats and other events are
			// passed on.
			quickAction.getContentView().setOnKeyListener(
					new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_MENU
									&& event.getRepeatCount() == 0
									&& event.getAction() == KeyEvent.ACTION_DOWN) {
								quickAction.dismiss();
								return true;
							}
							return false;
						}
					});

			ActionItem itemJoin = new ActionItem(
					8, "Join",
					getResources().getDrawable(
					R.drawable.rejoin_icon));
			ActionItem itemRejoin = new ActionItem(
					9, "Rejoin",
					getResources().getDrawable(
							R.drawable.rejoin_icon));

			ActionItem itemRemove = new ActionItem(
					10, "Remove",
					getResources().getDrawable(R.drawable.remove_icon));

			ActionItem itemLeave = new ActionItem(
					11, "Leave",
					getResources().getDrawable(R.drawable.leave_icon));

			ActionItem itemUnshare = new ActionItem(
					12, "Unshare",
					getResources().getDrawable(R.drawable.unshare_icon));

			ActionItem wrkspace = new ActionItem(
					7, "Manage",
					getResources().getDrawable(R.drawable.create_wp_icon));

			ActionItem manage = new ActionItem(
					13, "Manage",
					getResources().getDrawable(R.drawable.create_wp_icon));

			// Every popup is tagged "Manage Workspace", which action 7 forwards as the request.
			quickAction.setRequestType("Manage Workspace");
			quickAction.setOnActionItemClickListener(this);

			if (wrkspStatus.equals("0")) {
				quickAction.addActionItem(itemJoin);
				quickAction.addActionItem(itemRemove);
			} else if (wrkspStatus.equals("1")) {
				quickAction.addActionItem(itemLeave);
				quickAction.addActionItem(manage);
			} else if (wrkspStatus.equals("2")) {
				quickAction.addActionItem(itemUnshare);
				quickAction.addActionItem(wrkspace);
			} else if (wrkspStatus.equals("3")) {
				quickAction.addActionItem(itemRejoin);
				quickAction.addActionItem(itemRemove);
			}

			// The popup is anchored to the tapped view; onConfigurationChanged dismisses it.
			quickAction.show(v);
			v.requestFocus();
		}

	}

	boolean isMenuVisible = false;

	/**
	 * Clears the loading state first, so the getOrders call at the end is not skipped. Login
	 * failures and canceled accounts wipe local data through Utility.deleteAlldata and ask for
	 * credentials. A maintenance reply gets a fixed message, a blank result or "NO RECORDS" stays
	 * silent, and anything else is shown as returned.
	 */
	public void onListFilesTaskCompleted() {
		isLoading = false;
		textMiddle.setText("");
		titleProgressBar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);

			try {
				String result = listFilesTask.getResult();

				if (!(result.equalsIgnoreCase("SUCCESS"))) {
					if (result
							.equalsIgnoreCase("invalid username or password")
							|| result.equalsIgnoreCase("INVALID PASSWORD")) {
						Utility.deleteAlldata(getApplicationContext());
						Utility
								.showToast(getApplicationContext(),
										"Enter a valid email address or password to access your account");
					} else if (result
							.equalsIgnoreCase("you are trying to access a canceled account.")) {
						Utility.deleteAlldata(getApplicationContext());
						Utility
								.showToast(getApplicationContext(),
										"Enter a valid email address or password to access your account");
					} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
						Toast
								.makeText(
										getApplicationContext(),
										"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
										Toast.LENGTH_SHORT).show();
					} else if (result.trim().equalsIgnoreCase("")
							|| result.equalsIgnoreCase("NO RECORDS")) {
					} else {
						Utility.showToast(getApplicationContext(), result);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}


		// Runs whatever the result, so the local rows are shown even after a failed fetch.
		getOrders();
	}

	/**
	 * Refreshes the visible list from the local table and does nothing while a load is running.
	 * The new cursor replaces the adapter's. The footer shows the count, for example 3 rows give
	 * "3 WorkSpaces", while an empty table shows the no_workspace text and hides the footer.
	 * Exceptions are logged, and refreshMenu runs at the end.
	 */
	private void getOrders() {

		try {
			if (!isLoading) {
				listView.setVisibility(View.VISIBLE);
				listCursor = wrkspcdb.getAllWorkSpace();

				myListAdapter.changeCursor(listCursor);
				myListAdapter.notifyDataSetChanged();

				if (listCursor.getCount() > 0) {
					textMiddle.setText("");
					countView.setVisibility(View.VISIBLE);
				} else {
					if( isLoading )
					{
						textMiddle.setText("Loading...");

					}
					else
					{
						textMiddle.setText(R.string.no_workspace);
					}

					countView.setVisibility(View.GONE);
				}

				if (myListAdapter.getCount() < 1) {

					if( isLoading )
					{
						textMiddle.setText("Loading...");
					}
					else
					{
						textMiddle.setText(R.string.no_workspace);
					}
					countView.setVisibility(View.GONE);
				} else {
					textMiddle.setText("");
					countView.setVisibility(View.VISIBLE);
				}

				String strTemp = "" + myListAdapter.getCount();

				strTemp = "" + Utility.getWorkSpaceCount(getApplicationContext());

				countView.setText(myListAdapter.getCount() + " WorkSpaces");
				refreshMenu();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fixed two-row adapter for the sort dialog. Row texts come from set and checks from mainSet,
	 * which showDialogWithRadioButtons assigns before the dialog is built. Observer registration
	 * is ignored because the rows do not change.
	 */
	class SortListAdapter implements ListAdapter {
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public Object getItem(int position) {
			return set[position];
		}

		/**
		 * Tablets use the honeycomb holo row. Phones use the ICS holo row on API 14 and later and
		 * the platform multichoice row below that.
		 */
		int getLayoutID() {
			int onLineSrcRes = R.layout.select_dialog_multichoice_holo_honeycomb;
			if (Utility.isTabletDevice(MyWorkspaceListing.this) == false) {
				if (android.os.Build.VERSION.SDK_INT >= 14) {
					onLineSrcRes = R.layout.select_dialog_multichoice_holo_ics;
				} else {
					onLineSrcRes = android.R.layout.select_dialog_multichoice;
				}
			}
			return onLineSrcRes;
		}

		/**
		 * Each row gets its own view type, and getViewTypeCount returns the row count, so a
		 * recycled view is reused only for the same row.
		 */
		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(getLayoutID(), null);
			}

			// The cast requires the root of each chosen layout to be a CheckedTextView.
			CheckedTextView checkTextView = (CheckedTextView) row;

			checkTextView.setChecked(mainSet[position]);
			checkTextView.setText(set[position]);

			return (row);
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
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Turns the static member array into strings for ManageMemberDialog. Each entry is
	 * "member;permission;status;isMe"; for example member "m", permission 2, status 1, not me
	 * gives "m;2;1;false". An entry missing a key is logged and skipped, and the activity is
	 * started from cont.
	 */
	public void getMemberlisting(Context cont) {
		memberEmails.clear();
		JSONArray membersArray = ListMamberOfWorkspaceTask.getMembers();

		for (int i = 0; i < membersArray.length(); i++) {
			try {
				JSONObject jsonObj = membersArray.getJSONObject(i);

				boolean isMe = jsonObj.getBoolean("isMe");
				String emaiId = jsonObj.getString("member");
				int permission = jsonObj.getInt("permission");

				int status = jsonObj.getInt("status");

				String memberToAdd = emaiId + ";" + permission + ";" + status
						+ ";" + isMe;
				memberEmails.add(memberToAdd);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Intent manageIntent = new Intent(cont, ManageMemberDialog.class);
		manageIntent.putStringArrayListExtra("memberList", memberEmails);
		cont.startActivity(manageIntent);
	}

	/**
	 * Leave flow started from the member dialog. The subaccount is looked up by the static path
	 * saved for action 13, then the member dialog is finished. A leave confirmation is built on
	 * con directly instead of through showDialog, and OK runs request 11 without progress dialog
	 * 0. context must be a ManageMemberDialog, since it is cast to finish it.
	 */
	public void onLeave(Context context) {

		String[] subAccountDetails = Utility.getSubAccMemberWorkspaceDB(
				context, path);

		memberSubaccount = subAccountDetails[0];

		((ManageMemberDialog) context).finish();

		DialogInterface.OnClickListener okListener2 = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (Utility.isOnline(con)) {
					doWorkspaceOperation1(memberSubaccount, 11);
				} else {
					Utility.showToast(getApplicationContext(),
							"No internet Connection");
				}
			}

		};

		DialogInterface.OnClickListener cancelListener2 = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeDialog(4);

			}

		};

		LayoutInflater inflater2 = (LayoutInflater)con
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		AlertDialog myStatusDialog1;
		View layout2 = inflater2.inflate(R.layout.custom_dialog,
				(ViewGroup) (((Activity)con).findViewById(R.id.enclayout)));
		TextView text2 = (TextView) layout2.findViewById(R.id.text);
		text2
				.setText("You will no longer be able to access the files and folders in this WorkSpace.Are you sure you want to leave workspace?");
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		builder.setPositiveButton("OK", okListener2);
		builder.setNegativeButton("Cancel", cancelListener2);
		builder.setView(layout2);
		myStatusDialog1 = builder.create();

		myStatusDialog1.setCancelable(true);
		myStatusDialog1.setCanceledOnTouchOutside(false);
		// Owner set to the listing, so the dialog belongs to it rather than to the finished member
		// dialog.
		myStatusDialog1.setOwnerActivity((Activity)con);
		myStatusDialog1.show();

	}

	private void goToAccInfoScreen() {
		Intent myIntent = new Intent(getApplicationContext(),
				com.dordero.android.idrivesync.Settings.class);
		startActivity(myIntent);
	}

	/**
	 * Paths under "/Photos/" open the gallery. Otherwise the workspace subaccount details and
	 * listing rows in the file table are reset, then MyFilesListing opens with the row's name,
	 * this listing's current path, the subaccount and isfromworkspace set to true.
	 */
	private void goToFilesScreen(String itemName, String itemPath,
			String subaccountname) {
		if(itemPath.startsWith("/Photos/"))
		{
			goToGallery(itemPath);
		}
		else
		{

			Utility.resetSubAccountDetailsForWorkspace(getApplicationContext());
			Utility.removeWorkspaceListingFromFileDB(getApplicationContext());
			Intent homeintent = new Intent(this, MyFilesListing.class);
			Bundle extras = new Bundle();
			extras.putString("drivename", itemName);
			extras.putString("drivepath", strSelectedDrivePath);
			extras.putBoolean("isfromworkspace", true);
			extras.putString("subaccountname", subaccountname);

			homeintent.putExtras(extras);
			startActivity(homeintent);
		}
	}
	/**
	 * Requires mounted external storage; otherwise a toast explains why nothing opens.
	 */
	private void goToGallery(String strpath) {

		String mstate = Utility.checkExternalMedia();
		if( mstate.equals(Environment.MEDIA_MOUNTED) )
		{
			Intent myIntent = new Intent(this, com.dordero.android.idrivesync.MyGallery.class);
			Bundle extras = new Bundle();
			extras.putString("filepath", strpath);
			extras.putBoolean("ismyphone", true);
			extras.putBoolean("isPhoneFolder", true);
			extras.putString("category", "Mobile Uploads");
			myIntent.putExtras(extras);
			startActivity(myIntent);
		}
		else
		{
			Utility.showToast(getApplicationContext(), "Unable to access your data as your device has no SD card or your phone is connected to the computer.");
		}
	}


	/**
	 * Repoints this listing at another path in place. The path is normalised, for example "/Docs/"
	 * becomes "/Docs" while "/" stays, and empty values become "/" and "Files". Views are looked
	 * up again and a fresh adapter is bound. An empty table triggers a server load; otherwise
	 * isForward chooses between a load and a plain requery through getOrders.
	 */
	private void goToFilesScreen(boolean isForward, String itemName,
			String itemPath) {
		countView.setVisibility(View.GONE);
		strSelectedDrivePath = itemPath;
		strSelectedDriveName = itemName;

		if (strSelectedDrivePath == null
				|| strSelectedDrivePath.equalsIgnoreCase("")) {
			strSelectedDrivePath = "/";
		}
		if (strSelectedDriveName == null
				|| strSelectedDriveName.equalsIgnoreCase("")) {
			strSelectedDriveName = "Files";
		}
		if (strSelectedDrivePath.length() > 1) {
			if (strSelectedDrivePath.endsWith("/")) {
				strSelectedDrivePath = strSelectedDrivePath.substring(0,
						strSelectedDrivePath.lastIndexOf("/"));
			}
		}

		listView = (ListView) findViewById(R.id.mylistview);
		listView.setOnItemClickListener(this);
		textHeader = (TextView) findViewById(R.id.id_header_filelist);
		textMiddle = (TextView) findViewById(R.id.empty);
		titleProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
		footerView = getLayoutInflater()
				.inflate(R.layout.footerforlist, null);
		titleProgressBar.setVisibility(View.INVISIBLE);

		// The four top-level category folders use Utility.getModifiedName for the header text.
		if (strSelectedDrivePath.startsWith("/Videos") ||strSelectedDrivePath.startsWith("/Documents") ||strSelectedDrivePath.startsWith("/Photos")||strSelectedDrivePath.startsWith("/Music"))
		{
			textHeader.setText(Utility.truncateText(Utility.getModifiedName(strSelectedDriveName)));

		} else {
			textHeader.setText(Utility.truncateText(strSelectedDriveName));
		}

		// On phones the header is hidden at the root.
		if (!Utility.isTabletDevice(this)) {
			if (strSelectedDrivePath.equals("/")) {
				textHeader.setVisibility(View.INVISIBLE);
			} else {
				textHeader.setVisibility(View.VISIBLE);
			}
		}


		listCursor = wrkspcdb.getAllWorkSpace();
		myListAdapter = new WorkSpaceListAdapter(this, listCursor);

		listView.setAdapter(myListAdapter);

		registerForContextMenu(listView);

		if (listCursor.getCount() <= 0) {

			isLoading = true;
			textMiddle.setText("Loading...");

			listFilesTask = new ListFilesTask(this);
			listFilesTask.executePlus();
		} else {
			if (isForward) {

				isLoading = true;
				listView.setVisibility(View.INVISIBLE);
				textMiddle.setText("Loading...");

				listFilesTask = new ListFilesTask(this);
				listFilesTask.executePlus();
			} else {
				listView.setVisibility(View.VISIBLE);
				textMiddle.setText("");
				getOrders();
			}
		}

	}

	/**
	 * Marks the list as loading and starts a new task. "Loading..." replaces the empty text only
	 * when the list has no rows, so existing rows stay visible during a refresh.
	 */
	public void refreshFileList() {
		isLoading = true;
		if (myListAdapter.getCount() < 1) {
			textMiddle.setText("Loading...");
		}
		listFilesTask = new ListFilesTask(this);
		listFilesTask.executePlus();
	}

	/**
	 * Runs on the ListFilesTask background thread. Credentials come from preferences, and the
	 * private key is decrypted when present. When no server name is stored, getServerAddress
	 * fetches and saves one first; if that fails the method returns "Server not responding". An
	 * empty body also gives "Server not responding", and any exception gives "No internet
	 * Connection".
	 */
	private String getWorkSpacesList() {

		String strURL = "https://mobile.sync.example" + "/workspacesapp/getStatus";

		String strUserName = "";
		String strPassword = "";
		String strServerName = "";
		String strPkey = "";
		InputStream in = null;
		ByteArrayOutputStream outBuffer = null;

		SharedPreferences settings = getSharedPreferences(
				"IDriveSyncPrefFile", MODE_PRIVATE);
		strServerName = settings.getString("servername", "");
		strUserName = settings.getString("username", "");
		strPassword = settings.getString("password", "");
		strPkey = settings.getString("encpassword", "");

		if (strPkey != null && !strPkey.equals("")) {
			strPkey = Utility.getDecryptedPvtKey(getApplicationContext(), strPkey);
		}


		if (strServerName.equalsIgnoreCase("")) {
			String ret = getServerAddress(strUserName, strPassword);
			// Read back from preferences, where getServerAddress stored it.
			if (ret.equalsIgnoreCase("SUCCESS")) {
				strServerName = settings.getString("servername", strServerName);
			} else {
				return "Server not responding";
			}
		}
		String strResponse = null;
		try {

			in = OpenHttpConnectionEvsListing(strURL, strUserName, strPassword,
					strPkey);
			outBuffer = new ByteArrayOutputStream();
			int len;
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, ending the loop. Chunks of up to 8192 bytes are
			// collected before decoding, so UTF-8 characters split across chunks still decode
			// correctly.
			while ((len = in.read(buffer)) >= 0) {
				outBuffer.write(buffer, 0, len);
			}

			byte[] data = outBuffer.toByteArray();
			String strStatus = new String(data, "UTF-8");

			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
			} else {

				JSONObject jsonObject = new JSONObject(strStatus);
				// getBoolean throws when "error" is missing, which ends in "No internet
				// Connection"; when it is true, "desc" becomes the result.
				boolean isError = jsonObject.getBoolean("error");
				if (isError == true) {
					String strDesc = jsonObject.getString("desc");
					strResponse = strDesc;

				} else {

					strResponse = "SUCCESS";
					// The table is cleared only after a successful reply, so a failed fetch keeps
					// the previous rows.
					Utility.deleteWorkSpace(getApplicationContext());
					JSONArray workspaceArray = jsonObject
							.getJSONArray("workspaces");
					JSONObject workspaceObject = null;
					for (int i = 0; i < workspaceArray.length(); i++) {

						try {
							workspaceObject = workspaceArray.getJSONObject(i);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Utility.addWorkspacestoDB(workspaceObject, getApplicationContext());

					}
				}

			}

		} catch (IOException ioe) {
			System.out.println("Exception:" + ioe);
			strResponse = "No internet Connection";
		} catch (Exception e) {
			System.out.println("Exception:" + e);
			strResponse = "No internet Connection";
		} finally {
			// Either stream may still be null if the request failed early; the close calls are
			// wrapped so that does not escape the method.
			try {
				in.close();
				outBuffer.close();
			} catch (Exception e) {
			}

		}
		return strResponse;
	}

	/**
	 * Asks for the user's API server. An XML reply whose response is "SUCCESS" stores the first
	 * entry's "webApiServer" as "servername" and returns "SUCCESS", even when that value is
	 * absent. Otherwise the parser's error message is returned, and failures map to the same
	 * strings as in getWorkSpacesList.
	 */
	private String getServerAddress(String strUserName, String strPassword) {
		String strURL = "https://evs.sync.example/evs/getServerAddress";

		InputStream in = null;
		ByteArrayOutputStream outBuffer = null;
		String strResponse = null;

		try {
			in = OpenHttpConnectionForServerAddress(strURL, strUserName,
					strPassword);
			outBuffer = new ByteArrayOutputStream();
			int len;
			byte[] buffer = new byte[8192];
			while ((len = in.read(buffer)) >= 0) {
				outBuffer.write(buffer, 0, len);
			}

			byte[] data = outBuffer.toByteArray();
			String strStatus = new String(data, "UTF-8");

			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
			} else {

				XMLParser parser = new XMLParser(8);
				parser.parseDocument(strStatus);
				strStatus = parser.getResponse();
				if (strStatus.equalsIgnoreCase("SUCCESS")) {
					ArrayList<Object> arr = parser.getTotalList();
					// Only the first parsed entry is used.
					if (arr != null && arr.size() > 0) {
						Hashtable<String, String> tempTable = (Hashtable<String, String>) arr
								.get(0);
						String serverName = tempTable.get("webApiServer");

						if (serverName != null) {
							SharedPreferences preferences = getSharedPreferences(
									"IDriveSyncPrefFile", MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("servername", serverName);
							editor.commit();

						}
					}
					strResponse = "SUCCESS";

				} else {
					strResponse = parser.getErrorMessage();
				}

			}

		} catch (IOException ioe) {
			System.out.println("Exception:" + ioe);
			strResponse = "No internet Connection";
		} catch (Exception e) {
			System.out.println("Exception:" + e);
			strResponse = "No internet Connection";
		} finally {
			try {
				in.close();
				outBuffer.close();
			} catch (Exception e) {
			}

		}
		return strResponse;
	}

	/**
	 * Posts uid and pwd as a UTF-8 form and returns the response body stream, which the caller
	 * reads and closes. Protocol and I/O failures are rethrown as an IOException with the message
	 * "No internet Connection".
	 */
	private InputStream OpenHttpConnectionForServerAddress(String strURL, String Name, String Pass) throws IOException {
		HttpClient httpClient = null;

		HttpPost httpPost = null;
		List<NameValuePair> pairs = null;
		HttpResponse response = null;
		HttpEntity entity = null;

		InputStream in = null;

		try {
			httpClient = HttpUtils.getNewHttpsClient();
			httpPost = new HttpPost(strURL);
			pairs = new ArrayList<NameValuePair>();

			pairs.add(new BasicNameValuePair("uid", Name));
			pairs.add(new BasicNameValuePair("pwd", Pass));

			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

			response = httpClient.execute(httpPost);

			entity = response.getEntity();

			in = entity.getContent();

		} catch (ClientProtocolException e) {

			throw new IOException("No internet Connection");
		} catch (IOException e) {

			throw new IOException("No internet Connection");
		}

		return in;
	}

	/**
	 * Same pattern for the workspace status request, using the fields username and password.
	 */
	private InputStream OpenHttpConnectionEvsListing(String strURL, String Name, String Pass,
			String encKey) throws IOException {
		HttpClient httpClient = null;

		HttpPost httpPost = null;
		List<NameValuePair> pairs = null;
		HttpResponse response = null;
		HttpEntity entity = null;

		InputStream in = null;

		try {
			httpClient = HttpUtils.getNewHttpsClient();
			httpPost = new HttpPost(strURL);
			pairs = new ArrayList<NameValuePair>();

			pairs.add(new BasicNameValuePair("username", Name));
			pairs.add(new BasicNameValuePair("password", Pass));
			// The private key is only sent for accounts that use one
			if (encKey != null && !encKey.equals("")) {
				pairs.add(new BasicNameValuePair("pvtkey", encKey));
			}

			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

			response = httpClient.execute(httpPost);

			entity = response.getEntity();

			in = entity.getContent();

		} catch (ClientProtocolException e) {

			throw new IOException("No internet Connection");
		} catch (IOException e) {

			throw new IOException("No internet Connection");
		}

		return in;
	}

	/**
	 * Same pattern for login, adding an explicit form content type with a charset and the
	 * access_token flag "Y".
	 */
	private InputStream OpenHttpConnectionForAccount(String strURL, String Name, String Pass) throws IOException {
		HttpClient httpClient = null;

		HttpPost httpPost = null;
		List<NameValuePair> pairs = null;
		HttpResponse response = null;
		HttpEntity entity = null;

		InputStream in = null;

		httpClient = HttpUtils.getNewHttpsClient();
		httpPost = new HttpPost(strURL);
		httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		try {
			pairs = new ArrayList<NameValuePair>();

			pairs.add(new BasicNameValuePair("username", Name));
			pairs.add(new BasicNameValuePair("password", Pass));
			pairs.add(new BasicNameValuePair("access_token", "Y"));

			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

			response = httpClient.execute(httpPost);

			entity = response.getEntity();

			in = entity.getContent();

		} catch (ClientProtocolException e) {

			throw new IOException("No internet Connection");
		} catch (IOException e) {

			throw new IOException("No internet Connection");
		}

		return in;
	}

	/**
	 * Posts the credentials to the login endpoint. The "error" field is read as a string and
	 * compared with "FALSE", ignoring case: a match gives "SUCCESS", otherwise "desc" is returned.
	 * The parsed reply stays in jsonObject. JSON failures give "Server not responding" and other
	 * exceptions "No internet Connection". The body is decoded with the platform default charset.
	 */
	private String login(String strUserName, String strPassword) {
		InputStream in = null;
		ByteArrayOutputStream outBuffer = null;
		String strURL = "https://mobile.sync.example/login";
		String result = null;

		try {
			in = OpenHttpConnectionForAccount(strURL, strUserName, strPassword);
			outBuffer = new ByteArrayOutputStream();
			int len;
			byte[] buffer = new byte[8192];
			while ((len = in.read(buffer)) >= 0) {
				outBuffer.write(buffer, 0, len);
			}

			byte[] data = outBuffer.toByteArray();
			String strStatus = new String(data);

			if (strStatus.trim().equals("")) {
				result = "Server not responding";
			} else {
				jsonObject = new JSONObject(strStatus);
				String errorResult = jsonObject.getString("error");
				if (errorResult.equalsIgnoreCase("FALSE")) {
					try {
						jsonObject.getString("upgrade_url");
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = "SUCCESS";
				} else {
					result = jsonObject.getString("desc");
				}
			}

		} catch (JSONException e) {
			result = "Server not responding";
		} catch (IOException ioe) {
			System.out.println("Exception:" + ioe);
			result = "No internet Connection";
		} catch (Exception e) {
			System.out.println("Exception:" + e);
			result = "No internet Connection";
		} finally {
			try {
				in.close();
				outBuffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Dialog 22 is the progress dialog that LoginTask shows in onPreExecute.
	 */
	public void onLoginTaskCompleted() {
		removeDialog(22);
		String loginTaskResult = loginTask.getResult();
		if (loginTaskResult != null && loginTaskResult.equalsIgnoreCase("SUCCESS")) {
			showDialog(21);
		} else {
			showDialog(21);
		}
	}

	/**
	 * Runs login(params[0], params[1]) in the background, so execute needs the username and the
	 * password in that order. onPostExecute casts the activity back and reports through
	 * onLoginTaskCompleted.
	 */
	private class LoginTask extends AsyncTask<String, Void, Void> {

		private String strResult;
		Activity activity;

		LoginTask(MyWorkspaceListing activity) {
			this.activity = activity;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog(22);
		}

		protected Void doInBackground(String... params) {
			strResult = login(params[0], params[1]);
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			if (activity != null) {
				((MyWorkspaceListing) activity).onLoginTaskCompleted();
			}
		}

		public String getResult() {
			return strResult;
		}

		public void setActivity(Activity activity) {
			this.activity = activity;
		}
	}

	/**
	 * Resets the flag that onKeyDown sets, so onConfigurationChanged closes the menu only while it
	 * is open.
	 */
	@Override
	public void onOptionsMenuClosed(final Menu menu) {
		super.onOptionsMenuClosed(menu);
		isMenuVisible = false;
	}

	/**
	 * Back leaves edit mode if it is active; otherwise the workspace listing rows are removed from
	 * the file table and the activity finishes, and the key is consumed. Menu marks the options
	 * menu as visible before default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bStatus = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (myListAdapter.getMode() == Constants.EDIT_MODE) {
				toggleMode(Constants.NON_EDIT_MODE);
			}
			else
			{
			Utility.removeWorkspaceListingFromFileDB(getApplicationContext());
			finish();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if( isMenuVisible == false )
			{
				isMenuVisible  = true;
			}
			bStatus = super.onKeyDown(keyCode, event);
		} else {
			bStatus = super.onKeyDown(keyCode, event);
		}

		return bStatus;
	}

	int nDispCount;

	/**
	 * Moves to the parent of the current path. Example: path "/A/B" with name "B" gets a slash
	 * appended to give "/A/B/", cutting at the last "B" leaves "/A/", and the new name is "A",
	 * taken between the last two slashes. From "/B" the cut leaves "/", so the root is selected
	 * with an empty name, which goToFilesScreen turns into "Files". The current name must occur in
	 * the path, or substring gets -1 and throws.
	 */
	void extraLogic() {
		if (strSelectedDrivePath.endsWith("/") == false) {
			strSelectedDrivePath += "/";
		}

		strSelectedDrivePath = strSelectedDrivePath.substring(0,
				strSelectedDrivePath.lastIndexOf(strSelectedDriveName));
		System.out.println("goback strselectedpath" + strSelectedDrivePath);
		if (strSelectedDrivePath.equalsIgnoreCase("/")
				|| strSelectedDrivePath.equalsIgnoreCase("")) {
			strSelectedDrivePath = "/";
			strSelectedDriveName = "";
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
	 * Guards setMenuBackground so the factory is installed once; LayoutInflater accepts a factory
	 * only once and throws on a second call.
	 */
	private boolean flag = false;

	// Restyles the legacy options menu items once per activity
	@SuppressWarnings("deprecation")
	private void setMenuBackground() {
		// The factory sees every view the activity's inflater creates but handles only the legacy
		// icon menu item class. It creates that view itself, falling back to chaneDeafultMenu when
		// direct creation fails. Styling is posted to a Handler so it runs after inflation has
		// applied the menu's own attributes, and returning null for other names leaves them to
		// default inflation.
		if (flag == false) {
			flag = true;

			getLayoutInflater().setFactory(new LayoutInflater.Factory() {

				public View onCreateView(String name, Context context,
						AttributeSet attrs) {
					boolean isRightType = name
							.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView");

					if (isRightType) {
						final View[] views_v = new View[1];
						try {
							LayoutInflater li = getLayoutInflater();
							try {
								views_v[0] = li.createView(name, null, attrs);
							} catch (InflateException IE) {
								chaneDeafultMenu(name, attrs, li, views_v);
							}

							new Handler().post(new Runnable() {

								public void run() {
									views_v[0]
											.setBackgroundResource(R.drawable.menubackground);
									((TextView) views_v[0])
											.setTextColor(Color.WHITE);
									((TextView) views_v[0])
											.setTypeface(Typeface.SANS_SERIF);
								}
							});

							return views_v[0];
						} catch (InflateException IE) {
						} catch (ClassNotFoundException e) {
						}

					}
					return null;
				}

			});
		}
	}

	// Creates the menu item view from inside a running inflate() call, then aborts the parse
	static void chaneDeafultMenu(final String name, final AttributeSet attrs,
			final LayoutInflater inflater, final View[] views) {
		// LayoutInflater.inflate wraps the XmlPullParserException thrown by next() in an
		// InflateException, which the catch below absorbs. views[0] keeps whatever createView
		// produced, or null if it failed. The remaining methods are inert stubs the interface
		// requires.
		try {
			XmlPullParser parser = new XmlPullParser() {

				public int next() throws XmlPullParserException, IOException {
					try {
						views[0] = inflater.createView(name, null, attrs);
					} catch (InflateException IE) {
					} catch (ClassNotFoundException e) {
					}
					throw new XmlPullParserException("exit");
				}

				public void setProperty(String name, Object value)
						throws XmlPullParserException {
				}

				public void setInput(Reader in) throws XmlPullParserException {
				}

				public void setInput(InputStream inputStream,
						String inputEncoding) throws XmlPullParserException {
				}

				public void setFeature(String name, boolean state)
						throws XmlPullParserException {
				}

				public void require(int type, String namespace, String name)
						throws XmlPullParserException, IOException {
				}

				public boolean isWhitespace() throws XmlPullParserException {
					return false;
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

				public int getNamespaceCount(int depth)
						throws XmlPullParserException {
					return 0;
				}

				public String getNamespaceUri(int pos)
						throws XmlPullParserException {
					return null;
				}

				public String getNamespacePrefix(int pos)
						throws XmlPullParserException {
					return null;
				}

				public String getNamespace(String prefix) {
					return null;
				}

				public String getNamespace() {
					return null;
				}

				public int getLineNumber() {
					return 0;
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

				public String getAttributePrefix(int index) {
					return null;
				}

				public String getAttributeNamespace(int index) {
					return null;
				}

				public String getAttributeName(int index) {
					return null;
				}

				public int getAttributeCount() {
					return 0;
				}

				public boolean isEmptyElementTag() throws XmlPullParserException {
					return false;
				}

				public void defineEntityReplacementText(String entityName,
						String replacementText) throws XmlPullParserException {
				}

				public String getName() {
					return null;
				}

				public String getText() {
					return null;
				}

				public char[] getTextCharacters(int[] holderForStartAndLength) {
					return null;
				}

				public String getInputEncoding() {
					return null;
				}

				public Object getProperty(String name) {
					return null;
				}

				public boolean isAttributeDefault(int index) {
					return false;
				}

				public boolean getFeature(String name) {
					return false;
				}

				public String getPrefix() {
					return null;
				}

				public String getPositionDescription() {
					return null;
				}
			};
			inflater.inflate(parser, null, false);
		} catch (InflateException IE) {
		}

	}

	/**
	 * Opens MySearchListing as a separate screen.
	 */
	private void showSearchBox() {
		Intent searchIntent = new Intent(this, MySearchListing.class);
		startActivity(searchIntent);
	}

	/**
	 * Callbacks from the in-layout CustomMenu, mirroring the system options menu: search, sort
	 * dialog, settings screen, help and edit mode.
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
	}

	@Override
	public void customEditOptionSelected() {
		toggleMode(Constants.EDIT_MODE);
	}
}
