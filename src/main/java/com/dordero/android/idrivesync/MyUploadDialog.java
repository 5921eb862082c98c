/*
 * Lets the user choose a remote folder, move into and out of subfolders, create folders, and queue
 * local files or a single link entry for upload into the chosen folder. Each folder view first
 * shows rows cached in FileInfoDB. A ListFilesTask then asks the server's browseFolder endpoint
 * for that folder, rewrites the folder's cached rows and calls back so they are queried again.
 * Network work runs in AsyncTasks or a plain thread, and results reach the UI through completion
 * callbacks or uploadHandler. Pressing upload either writes rows to the upload table and starts
 * UploadService, or, when the stored quota-full flag is set, checks the quota again and may end in
 * an upgrade dialog. Credentials, the server name, the encrypted key and the quota values are
 * shared through one SharedPreferences file.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.CreateFileTask;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.FileListAdapter;
import com.dordero.android.idrivesync.util.GetLmdForFileFolder;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.PasscodeUtil;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.UploadTableInsertHelper;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;
import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyUploadDialog extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	ListView listView;
	TextView textHeader, textMiddle;
	ProgressBar titleProgressBar;
	/**
	 * Cursor over the cached rows of the current folder. goToFilesScreen closes the old one before
	 * replacing it, and onDestroy closes the last one.
	 */
	Cursor listCursor;
	FileListAdapter myListAdapter;
	/**
	 * Opened once in onCreate and closed in onDestroy. Every listing query for this screen goes
	 * through it, while one-off checks open their own FileInfoDB.
	 */
	FileInfoDB fileDb;

	/**
	 * The latest listing task. onListFilesTaskCompleted reads its result, and the back key cancels
	 * it and detaches it from this activity.
	 */
	ListFilesTask listFilesTask;

	/**
	 * Remote path of the folder on screen. Root is "/", and other paths have their trailing slash
	 * removed by goToFilesScreen, e.g. "/Docs". New folders and queued uploads go to this path.
	 */
	private String strSelectedDrivePath = "";
	/**
	 * Last segment of the current path. It is used for the header text and, on the back key, to
	 * cut the path back to its parent.
	 */
	private String strSelectedDriveName = "";
	/**
	 * Static passcode gate shared by every instance. The startActivity overrides clear it, so the
	 * next onResume skips the lock screen once, and that onResume sets it back to true.
	 */
	public static boolean checkLock;
	/**
	 * Opened by the Upgrade button of dialog 3. A successful login replaces it with the server's
	 * upgrade_url value.
	 */
	private String upgradeurl = "https://www.filestore.example";

	/**
	 * Copy of isfromworkspace, handed to the listing's cache delete and to the XML parser.
	 */
	private boolean isworkspace = false;

	/**
	 * progressDialog and myStatusDialog hold whichever dialog onCreateDialog built last, since
	 * several dialog ids reuse the same field.
	 */
	private ProgressDialog progressDialog;
	private AlertDialog myStatusDialog;
	private XMLParser xmlParser;
	String fileToBeDownloaded = "";
	/**
	 * Error text for folder creation. createNewFolder and FolderTask (on its worker thread) write
	 * it, and onTaskFolderCompleted reads it on the UI thread.
	 */
	private String strErrorMessage = "";
	private Button imgUpload_but = null;
	ClearableEditText enckey;
	private ImageView imgBrand = null;
	private Button imgCancel_but = null;

	private ImageButton imgcreateFolder_but = null;
	private Button imgbrowse_but = null;

	/**
	 * totalQuota and usedQuota are loaded from preferences in onQuotaTaskCompleted and passed to
	 * Utility.isAccountUpgraded by ForFullQuota.
	 */
	private String totalQuota = "";
	private String totalspace = "";
	private String usedspace = "";
	private String usedQuota = "";

	private double file_sized = 0;

	/**
	 * When true, a successful queueing only shows a toast and finishes, instead of going through
	 * showUploadQueue.
	 */
	private Boolean fromGallery = false;

	/**
	 * newfolderName is set by createNewFolder and read later by FolderTask and
	 * onTaskFolderCompleted, so it must not change while a folder is being created.
	 */
	private String strUsername, newfolderName = "", newfileName = "";
	private ClearableEditText folderText = null, fileText = null;
	private Button okButton = null, cancelButton = null, newFolderOKButton = null,
			newFolderCancelButton = null;
	private FolderTask folderTask = null;
	/**
	 * Local file paths from the "filelist" extra; the list is never null after onCreate. If the
	 * first entry starts with "LINK:", UploadRunnable treats the request as a link rather than as
	 * files.
	 */
	private ArrayList<String> listImgPath = null;
	/**
	 * Passed to setResult once files are queued, so a caller that used startActivityForResult can
	 * see the upload was accepted.
	 */
	public static final int resultCode = 10000;
	private ParcelList pList = null;
	/**
	 * Either "choose_btn" or "create_but", from the "btn_type" extra. It sets the starting
	 * checkLock value and decides how onResume applies the passcode lock.
	 */
	private String strBut_type = "";
	private TextView Upload_location_text = null;
	private String StrUploadpath = "";
	/**
	 * Text after the "LINK:" prefix. It is set on the upload thread and passed as the first
	 * argument when dialog 2 starts CreateFileTask.
	 */
	private String link = null;

	private GetQuotaTask getQuotaTask;
	private CreateFileTask createFileTask;
	private JSONObject jsonObject;
	private boolean isfromworkspace = false;
	/**
	 * Assigned in onClick and ForFullQuota. onQuotaTaskCompleted reads the quota values through
	 * it, which works because onClick sets it before GetQuotaTask starts.
	 */
	private SharedPreferences settings;
	private LoginTask loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uploadlist);

		// Missing extras leave listImgPath empty, so a later upload tap only shows the "Select
		// file(s)" toast.
		Bundle extras = getIntent().getExtras();
		listImgPath = new ArrayList<String>();
		if (extras != null) {
			pList = extras.getParcelable("filelist");
			if (pList != null) {
				listImgPath = pList.getList();
			}
			strSelectedDrivePath = extras.getString("drivepath");
			strSelectedDriveName = extras.getString("drivename");
			fromGallery = extras.getBoolean("from_gallery");
			isfromworkspace = extras.getBoolean("isfromworkspace");
			isworkspace = isfromworkspace;
		}
		if (extras != null) {
			strBut_type = extras.getString("btn_type");
		}
		// An empty path means root, and root is always titled "Home" even when the caller passed
		// another name.
		if (strSelectedDrivePath == null
				|| strSelectedDrivePath.equalsIgnoreCase("")) {
			strSelectedDrivePath = "/";
		}
		if (strSelectedDriveName == null
				|| strSelectedDriveName.equalsIgnoreCase("")) {
			strSelectedDriveName = "Home";
		}
		if (strSelectedDrivePath.equalsIgnoreCase("/")) {
			strSelectedDriveName = "Home";
		}

		Upload_location_text = (TextView) findViewById(R.id.id_chooselocation);
		imgUpload_but = (Button) findViewById(R.id.id_upload);
		imgBrand = (ImageView) findViewById(R.id.id_brandname);
		imgCancel_but = (Button) findViewById(R.id.id_cancel);
		imgcreateFolder_but = (ImageButton) findViewById(R.id.id_createfolder);
		imgbrowse_but = (Button) findViewById(R.id.id_browsefolder);
		imgbrowse_but.setText(strSelectedDriveName);
		// Both button types show the create-folder button and hide browse. They differ only in
		// checkLock: "create_but" starts it as false, so the first passcode check in onResume is
		// skipped and then re-armed.
		if (strBut_type.equalsIgnoreCase("choose_btn")) {
			checkLock = true;
			imgcreateFolder_but.setVisibility(View.VISIBLE);
			imgbrowse_but.setVisibility(View.INVISIBLE);
			Upload_location_text.setVisibility(View.GONE);
		} else if (strBut_type.equalsIgnoreCase("create_but")) {
			checkLock = false;
			imgcreateFolder_but.setVisibility(View.VISIBLE);
			imgbrowse_but.setVisibility(View.INVISIBLE);
			Upload_location_text.setVisibility(View.GONE);
		}

		imgUpload_but.setOnClickListener(this);
		imgCancel_but.setOnClickListener(this);
		imgcreateFolder_but.setOnClickListener(this);
		imgbrowse_but.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.mylistview);
		listView.setOnItemClickListener(this);

		textHeader = (TextView) findViewById(R.id.id_header_filelist);
		textMiddle = (TextView) findViewById(R.id.empty);
		titleProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
		titleProgressBar.setVisibility(View.INVISIBLE);

		// Names under the top-level media folders pass through getModifiedName before truncation;
		// other names are only truncated.
		if (strSelectedDrivePath.startsWith("/Videos")
				|| strSelectedDrivePath.startsWith("/Documents")
				|| strSelectedDrivePath.startsWith("/Photos")
				|| strSelectedDrivePath.startsWith("/Music")) {
			textHeader.setText(Utility.truncateText(Utility
					.getModifiedName(strSelectedDriveName)));
		} else {
			textHeader.setText(Utility.truncateText(strSelectedDriveName));
		}

		// The cached rows for the current path appear at once, before the server refresh that
		// loadList starts below.
		fileDb = new FileInfoDB(getApplicationContext());
		fileDb.open();
		listCursor = fileDb.getAllFilesExceptOUTOFBOX("0", strSelectedDrivePath, isfromworkspace);
		myListAdapter = new FileListAdapter(MyUploadDialog.this, listCursor);
		listView.setAdapter(myListAdapter);
		registerForContextMenu(listView);

		if (listCursor.getCount() > 0) {
			textMiddle.setText("");
		} else {
			textMiddle.setText(R.string.no_files);
		}
		// At root the brand image replaces the text header.
		if (strSelectedDrivePath.equals("/")) {
			textHeader.setVisibility(View.INVISIBLE);
			imgBrand.setVisibility(View.VISIBLE);
		} else {
			textHeader.setVisibility(View.VISIBLE);
			imgBrand.setVisibility(View.INVISIBLE);
		}

		loadList();
	}

	/**
	 * Starts a ListFilesTask for the current path. The "Loading..." text is set here only when the
	 * adapter is empty, and the task's onPreExecute sets it again in every case.
	 */
	void loadList() {
		if (myListAdapter.getCount() < 1) {
			textMiddle.setText("Loading...");
		}

		listFilesTask = new ListFilesTask(MyUploadDialog.this);
		listFilesTask.execute();
	}

	@Override
	public
	void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// For "choose_btn" the lock check runs on every resume while checkLock is set. Other types
		// run it only when the application's isActivityCreated() check is false. A cleared
		// checkLock skips the lock once and is then set back to true.
		if (strBut_type.equalsIgnoreCase("choose_btn")) {
			if (checkLock) {
				// Dialog 14 is shown while external storage reports anything other than "mounted",
				// and removed once storage is mounted again.
				if (!Utility.checkExternalMedia().equalsIgnoreCase("mounted")) {
					showDialog(14);
				} else {
					removeDialog(14);
				}
				SharedPreferences settings = getSharedPreferences(
						"IDriveSyncPrefFile", 0);
				String strPassCode = "";
				strPassCode = settings.getString("passcode", strPassCode);
				// The lock applies only when the "passcode" preference equals "y", ignoring case.
				// Its default is empty.
				if (strPassCode.equalsIgnoreCase("y")) {
					goToLockScreen();
				}
			} else {
				checkLock = true;
			}
		} else if (!IDriveSyncApplication.isActivityCreated()) {
			if (checkLock) {
				SharedPreferences settings = getSharedPreferences(
						"IDriveSyncPrefFile", 0);
				String strPassCode = "";
				strPassCode = settings.getString("passcode", strPassCode);
				if (strPassCode.equalsIgnoreCase("y")) {
					goToLockScreen();
				}
			} else {
				checkLock = true;
			}
		}
	}

	void goToLockScreen() {

		// PasscodeUtil decides from its timer whether the lock is due. SINGLE_TOP stops a second
		// LockActivity from starting when one is already on top. Because the startActivity
		// override clears checkLock, returning from the lock screen does not lock again.
		boolean ready=PasscodeUtil.showShowPasscodeAccordingToTimer(getApplicationContext());
		if(ready)
		{
		Intent myIntent = new Intent(MyUploadDialog.this, LockActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(myIntent);
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Every activity launched from here, including the lock screen and the upgrade browser,
		// clears the gate so the following onResume does not ask for the passcode.
		checkLock = false;
		super.startActivity(intent);
	}

	@Override
	public
	void startActivityForResult(Intent intent, int requestCode) {
		// Same gate rule as startActivity, applied to activities started for a result.
		checkLock = false;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids in use: 0 folder creation progress, 1 new folder name, 2 link file name, 3 quota
		// upgrade prompt, 4 quota check progress, 5 upload preparation progress. Callers close
		// these with removeDialog, so each showDialog builds a fresh instance.
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			return progressDialog;

		case 1:
			// The folder name is reset each time the dialog is built. Its OK button and the
			// keyboard Done or Enter key all call createNewFolder.
			newfolderName = "";
			View.OnClickListener folderBut_listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyUploadDialog.this.createNewFolder();
				}
			};
			View.OnClickListener cancelListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					folderText.setText("");
					removeDialog(1);
				}
			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.customfolder,
					(ViewGroup) findViewById(R.id.enclayout));
			folderText = (ClearableEditText) layout.findViewById(R.id.folderval);
			folderText.setText("");
			folderText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The event is null when the keyboard sends an editor action with no key
					// event, and then only IME_ACTION_DONE counts. When an event is present,
					// either Done or an Enter key-down submits.
					if (event != null) {
						if ((actionId == EditorInfo.IME_ACTION_DONE)
								|| (event.getAction() == KeyEvent.ACTION_DOWN && event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							MyUploadDialog.this.createNewFolder();
							return true;
						}
					} else {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							MyUploadDialog.this.createNewFolder();
							return true;
						}
					}
					return false;
				}
			});

			newFolderOKButton = (Button) layout.findViewById(R.id.newfolder_ok);
			newFolderCancelButton = (Button) layout
					.findViewById(R.id.newfolder_cancel);
			newFolderOKButton.setOnClickListener(folderBut_listener);
			newFolderCancelButton.setOnClickListener(cancelListener);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();
			// Cancelling with the back key clears the typed name, so the next build starts empty.
			myStatusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					folderText.setText("");
				}
			});
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			return myStatusDialog;

		case 2:

			// Building this dialog re-enables the upload button, which onClick disabled, and
			// pre-fills "link.txt" as the name.
			imgUpload_but.setEnabled(true);
			newfileName = "link.txt";

			View.OnClickListener okbtn_listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							fileText.getApplicationWindowToken(), 0);
					// The trimmed name goes through three checks in order: blank, forbidden
					// characters, then an existing file of that name in the current folder. Only
					// when all three pass does CreateFileTask start with the link text, the name
					// and the current path. The activity then finishes at once, leaving the task
					// to run with the application context.
					newfileName = fileText.getText().toString().trim();
					strErrorMessage = "";

					if (!newfileName.trim().equals("")
							&& newfileName.trim().length() > 0) {
						boolean flag = Utility
								.checkSpecialCharacters(newfileName);
						if (flag) {
							fileText.setText("");
							Toast.makeText(
									getApplicationContext(),
									"File / Folder name cannot contain characters < > ` / ? | : * \" .",
									Toast.LENGTH_SHORT).show();
						} else {
							fileText.setText("");
							boolean ret = Utility.checkFileExists(MyUploadDialog.this
									.getApplicationContext(),
									strSelectedDrivePath, newfileName);
							if (ret) {
								Toast.makeText(
										getApplicationContext(),
										"File already exists",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										"Upload in progress",
										Toast.LENGTH_SHORT).show();
								removeDialog(2);

								createFileTask = new CreateFileTask(
										getApplicationContext(), MyUploadDialog.this);
								createFileTask.execute(new String[] { link,
										newfileName, strSelectedDrivePath });
								finish();
							}
						}
					} else {
						fileText.setText("");
						Toast.makeText(getApplicationContext(),
								"File name cannot be blank",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			View.OnClickListener cancel_btn_listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fileText.setText("");
					removeDialog(2);
				}
			};

			LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout1 = inflater1.inflate(R.layout.newfile,
					(ViewGroup) findViewById(R.id.enclayout));
			fileText = (ClearableEditText) layout1.findViewById(R.id.fileText);
			fileText.setText(newfileName);
			okButton = (Button) layout1.findViewById(R.id.ok);
			cancelButton = (Button) layout1.findViewById(R.id.cancel);
			okButton.setOnClickListener(okbtn_listener);
			cancelButton.setOnClickListener(cancel_btn_listener);
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setView(layout1);
			myStatusDialog = builder1.create();
			// Not cancelable by back or by an outside touch, so it closes only through OK or
			// Cancel.
			myStatusDialog.setCancelable(false);
			myStatusDialog.setCanceledOnTouchOutside(false);
			return myStatusDialog;

		case 3:
			DialogInterface.OnClickListener upgradebutton_listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens upgradeurl in a browser. The startActivity override clears checkLock
					// first.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(upgradeurl)));
				}
			};
			DialogInterface.OnClickListener cancelbutton_listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(2);
				}
			};
			LayoutInflater inflaterupgrade = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layoutupgrade = inflaterupgrade.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView textView = (TextView) layoutupgrade.findViewById(R.id.text);
			textView.setText("Your account has exceeded the quota. Upgrade to continue with your backup operations.");

			AlertDialog.Builder builderupgrade = new AlertDialog.Builder(this);
			builderupgrade.setView(layoutupgrade);
			builderupgrade.setPositiveButton("Upgrade", upgradebutton_listener);
			builderupgrade.setNegativeButton("Cancel", cancelbutton_listener);
			myStatusDialog = builderupgrade.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			return myStatusDialog;
			
		// Shown by LoginTask.onPreExecute and removed in onLoginTaskCompleted.
		case 4:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Checking quota...");
			return progressDialog;
			
		case 5:
			// Shown by sendDatatoGallery while the upload thread fills the upload table.
			// uploadHandler removes it before acting on the result.
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			return progressDialog;
			
		}
		// Unknown ids, such as the 14 used in onResume, go to the superclass.
		return super.onCreateDialog(id);
	}

	/**
	 * Offline, this only shows a toast. Otherwise the trimmed name is checked: a blank name keeps
	 * the dialog open, forbidden characters close it, and a name already in the cached listing of
	 * the current folder keeps it open with a toast. Only a new name closes dialog 1 and starts
	 * FolderTask, which checks again on its worker thread.
	 */
	private void createNewFolder() {
		if (Utility.isOnline(getApplicationContext())) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					folderText.getApplicationWindowToken(), 0);
			newfolderName = folderText.getText().toString().trim();
			strErrorMessage = "";

			if (!newfolderName.trim().equals("")
					&& newfolderName.trim().length() > 0) {
				boolean flag = Utility
						.checkSpecialCharacters(newfolderName);
				if (flag) {
					folderText.setText("");
					removeDialog(1);
					Toast.makeText(
							getApplicationContext(),
							"File / Folder name cannot contain characters < > ` / ? | : * \" .",
							Toast.LENGTH_SHORT).show();
				} else {
					folderText.setText("");
					String foldername = newfolderName;
					// A separate FileInfoDB is opened and closed just for this check, leaving
					// fileDb and its cursor untouched.
					FileInfoDB tempFileDb = new FileInfoDB(
							getApplicationContext());
					tempFileDb.open();
					boolean exist = tempFileDb.isDirectoryPresent(
							strSelectedDrivePath, foldername, isfromworkspace);
					tempFileDb.close();
					if (!exist) {
						removeDialog(1);
						folderTask = new FolderTask(this);
						folderTask.execute();
					} else {
						Utility.showToast(getApplicationContext(),
								"Folder already exists");
					}
				}
			} else {
				folderText.setText("");
				Toast.makeText(getApplicationContext(),
						"Folder name cannot be blank", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Utility.showToast(getApplicationContext(),
					"No internet Connection");
		}
	}

	@Override
	public
	void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows whose filetype is "0" open on a tap; other rows ignore it. The child path is
		// joined with a single slash: at "/", tapping "Docs" gives "/Docs", and at "/Docs",
		// tapping "Work" gives "/Docs/Work".
		Cursor item = (Cursor) listView.getItemAtPosition(position);
		int index = item.getColumnIndex("filename");
		String filename = item.getString(index);
		int typeIndex = item.getColumnIndex("filetype");
		String fileType = item.getString(typeIndex);
		if (fileType.equals("0")) {
			if (strSelectedDrivePath.endsWith("/")) {
				goToFilesScreen(filename, strSelectedDrivePath + filename, true);
			} else {
				goToFilesScreen(filename, strSelectedDrivePath + "/" + filename, true);
			}
		}
	}

	/*
	 * Go to particular folder's screen
	 */
	private void goToFilesScreen(String filename, String filePath, boolean bForward) {
		// The new path and name become current before any visibility or header update, because
		// everything below reads these fields.
		strSelectedDrivePath = filePath;
		strSelectedDriveName = filename;

		// A path deeper than "/Photos/" hides the location text. "/Photos/" is 8 characters, so
		// "/Photos/a" qualifies and "/Photos/" alone does not. Root shows the location text, and
		// every other path hides it.
		if (filePath.startsWith("/Photos/") && filePath.length() > 8) {
			Upload_location_text.setVisibility(View.GONE);
			imgbrowse_but.setVisibility(View.INVISIBLE);
		} else if (filePath.equals("/")) {
			if (strBut_type.equalsIgnoreCase("choose_btn")) {
				imgbrowse_but.setVisibility(View.INVISIBLE);
				imgcreateFolder_but.setVisibility(View.VISIBLE);

			} else if (strBut_type.equalsIgnoreCase("create_but")) {
				imgbrowse_but.setVisibility(View.INVISIBLE);
				imgcreateFolder_but.setVisibility(View.VISIBLE);
			}
			Upload_location_text.setVisibility(View.VISIBLE);
		} else {
			imgcreateFolder_but.setVisibility(View.VISIBLE);
			imgbrowse_but.setVisibility(View.INVISIBLE);
			Upload_location_text.setVisibility(View.GONE);
		}

		if (strSelectedDrivePath == null
				|| strSelectedDrivePath.equalsIgnoreCase("")) {
			strSelectedDrivePath = "/";
		}
		// Here an empty name falls back to "Files", while onCreate uses "Home". The back key
		// passes an empty name when it reaches root.
		if (strSelectedDriveName == null
				|| strSelectedDriveName.equalsIgnoreCase("")) {
			strSelectedDriveName = "Files";
		}

		// A trailing slash is dropped except on root, e.g. "/Docs/" becomes "/Docs", so the cache
		// query and later joins all see one form of the path.
		if ((strSelectedDrivePath.length() > 1)
				&& strSelectedDrivePath.endsWith("/")) {
			int lastindex = strSelectedDrivePath.lastIndexOf("/");
			strSelectedDrivePath = strSelectedDrivePath.substring(0, lastindex);
		}

		listView = (ListView) findViewById(R.id.mylistview);
		listView.setOnItemClickListener(MyUploadDialog.this);
		textHeader = (TextView) findViewById(R.id.id_header_filelist);

		imgBrand = (ImageView) findViewById(R.id.id_brandname);
		textMiddle = (TextView) findViewById(R.id.empty);

		titleProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);

		if (strSelectedDrivePath.equals("/")) {
			textHeader.setVisibility(View.INVISIBLE);
			imgBrand.setVisibility(View.VISIBLE);
		} else {
			textHeader.setVisibility(View.VISIBLE);
			imgBrand.setVisibility(View.INVISIBLE);
		}

		titleProgressBar.setVisibility(View.INVISIBLE);

		if (strSelectedDrivePath.startsWith("/Videos")
				|| strSelectedDrivePath.startsWith("/Documents")
				|| strSelectedDrivePath.startsWith("/Photos")
				|| strSelectedDrivePath.startsWith("/Music")) {
			textHeader.setText(Utility.truncateText(Utility
					.getModifiedName(strSelectedDriveName)));
		} else {
			textHeader.setText(Utility.truncateText(strSelectedDriveName));
		}

		// The old cursor is closed before the new query, and a new adapter replaces the old one
		// rather than swapping its cursor.
		if (listCursor != null) {
			listCursor.close();
		}
		listCursor = fileDb.getAllFilesExceptOUTOFBOX("0", strSelectedDrivePath, isfromworkspace);
		myListAdapter = new FileListAdapter(MyUploadDialog.this, listCursor);
		listView.setAdapter(myListAdapter);
		registerForContextMenu(listView);
		if (listCursor.getCount() > 0) {
			textMiddle.setText("");
		}

		// Moving forward always refreshes from the server. Going back (from the back key)
		// refreshes only when the cached folder is empty; otherwise getOrders just queries the
		// cache again.
		if (bForward) {
			listFilesTask = new ListFilesTask(this);
			listFilesTask.execute();
		} else {
			if (listCursor.getCount() <= 0) {
				listFilesTask = new ListFilesTask(this);
				listFilesTask.execute();
			} else {
				getOrders();
			}
		}
	}

	/**
	 * Called from doInBackground code, so it runs on a worker thread. It looks up the account's
	 * API server and, on an XML SUCCESS reply, stores the first record's "webApiServer" value as
	 * the "servername" preference. It returns "SUCCESS", the parser's error message, "Server not
	 * responding" for a blank body, or "No internet Connection" for any exception.
	 */
	private String getServerAddress(String uid, String pwd) {
		InputStream in = null;
		ByteArrayOutputStream outStream = null;
		String strUrl = "https://evs.filestore.example/evs/getServerAddress", strStatus = null, strResponse = "";
		try {
			in = OpenHttpConnectionForServerAddress1(strUrl, uid, pwd);
			outStream = new ByteArrayOutputStream();
			int ab = 0;
			byte[] buffer = new byte[8 * 1024];
			// The whole body is read into memory in 8 KB chunks until read returns -1.
			while ((ab = in.read(buffer)) >= 0) {
				outStream.write(buffer, 0, ab);
			}
			byte[] data = outStream.toByteArray();
			strStatus = new String(data, "UTF-8");
			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
			} else {
				xmlParser = new XMLParser(8);
				xmlParser.parseDocument(strStatus);
				String strResult = xmlParser.getResponse();
				if (strResult.equalsIgnoreCase("SUCCESS")) {
					strResponse = "SUCCESS";
					ArrayList<Object> totalList = xmlParser.getTotalList();
					String serverName = null;

					if (totalList != null && totalList.size() > 0) {
						Hashtable<String, String> tempTableData = (Hashtable<String, String>) totalList
								.get(0);
						serverName = tempTableData.get("webApiServer");

						// A SUCCESS reply without a webApiServer value still returns "SUCCESS" but
						// stores nothing, so callers that reread the preference get their old
						// value.
						if (serverName != null) {
							SharedPreferences settings = getSharedPreferences(
									"IDriveSyncPrefFile", 0);
							SharedPreferences.Editor editor = settings.edit();

							editor.putString("servername", serverName);
							editor.commit();
						}
					}
				} else {
					strResponse = xmlParser.getErrorMessage();
				}
			}

		} catch (IOException ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";
		} catch (Exception ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";
		} finally {
			// Errors while closing are ignored, so they cannot replace the response already
			// chosen.
			try {
				in.close();
				outStream.close();
			} catch (Exception e) {

			}
		}
		return strResponse;
	}

	/**
	 * Sends uid and pwd as a UTF-8 form POST and returns the response body stream, which the
	 * caller must read and close. Protocol and I/O failures both become an IOException with the
	 * message "No internet Connection". The quota request reuses this helper.
	 */
	private InputStream OpenHttpConnectionForServerAddress1(String urlStr,
			String username, String password) throws IOException {
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		InputStream in = null;
		HttpPost httppost = new HttpPost(urlStr);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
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
	 * Runs on the UI thread after a listing finishes. A SUCCESS result queries the freshly written
	 * cache again. Any other result shows the list and the empty text again, then maps the error
	 * to a message.
	 */
	public void onListFilesTaskCompleted() {
		titleProgressBar.setVisibility(View.INVISIBLE);
		String result = listFilesTask.getResult();
		
		if ( result.equalsIgnoreCase( "SUCCESS" ) )
		{
			getOrders();
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			if (myListAdapter.getCount() > 0) {
				textMiddle.setText("");
			} else {
				textMiddle.setText(R.string.no_files);
			}
			// Credential and cancelled-account errors delete all local data through
			// Utility.deleteAlldata and ask the user to sign in again.
			if (result.equalsIgnoreCase("invalid username or password") || result.equalsIgnoreCase("INVALID PASSWORD"))
			{
				
					// Clean up all
					Utility.deleteAlldata(getApplicationContext());

					Utility.showToast(getApplicationContext(),
							"Enter a valid email address or password to access your account");
			}
			else if (result.equalsIgnoreCase("you are trying to access a canceled account."))
			{
				
					// Clean up all
					Utility.deleteAlldata(getApplicationContext());

					Utility.showToast(getApplicationContext(),
							"Enter a valid email address or password to access your account");
				
			}
			else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE")!=-1)
			{
				
					Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
				
			}
			else if (!result.trim().equalsIgnoreCase("") && !result.equalsIgnoreCase("NO RECORDS"))
			{
				// "NO RECORDS" and blank results show nothing. Any other text from the server or
				// the network code is shown unchanged.
				Utility.showToast(getApplicationContext(), result);
			}
		}

		if ( listFilesTask != null )
		{
			listFilesTask.cancel( true );
		}
	}

	/**
	 * Queries the cached rows for the current path again and hands the new cursor to the existing
	 * adapter. The list becomes visible only when rows exist. After a successful refresh of an
	 * empty folder it therefore stays hidden from onPreExecute, and the "no files" text shows
	 * instead.
	 */
	private void getOrders() {
		listCursor = fileDb.getAllFilesExceptOUTOFBOX("0", strSelectedDrivePath, isfromworkspace);
		myListAdapter.changeCursor(listCursor);
		myListAdapter.notifyDataSetChanged();

		if (listCursor.getCount() > 0) {
			textMiddle.setText("");
			listView.setVisibility(View.VISIBLE);
		} else {
			textMiddle.setText(R.string.no_files);
		}

		if (myListAdapter.getCount() < 1) {
			textMiddle.setText(R.string.no_files);
		}

	}

	/**
	 * Form POST with uid, pwd and the folder path as "p". "pvtkey" is added only when a decrypted
	 * key is present. Errors are rethrown in the same way as in the other connection helpers.
	 */
	private InputStream OpenHttpConnectionEvsListing(String urlStr,
			String username, String password, String encKey, String filePath)
			throws IOException {
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		InputStream in = null;
		HttpPost httppost = new HttpPost(urlStr);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			if ((encKey != null) && !encKey.equals("")) {
				nameValuePairs.add(new BasicNameValuePair("pvtkey", encKey));
			}
			nameValuePairs.add(new BasicNameValuePair("p", filePath));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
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
	 * Lists one folder in the background. The path is copied at construction, so navigating away
	 * while the task runs does not change which folder it fetches and caches. Its result stays
	 * null until doInBackground finishes.
	 */
	private class ListFilesTask extends AsyncTask<Void, Void, Void> {
		private String result;
		private MyUploadDialog activity;
		private final String path;

		public ListFilesTask(MyUploadDialog myUploadDialog) {
			activity = myUploadDialog;
			path = strSelectedDrivePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The list is hidden while loading; onListFilesTaskCompleted or getOrders shows it
			// again.
			activity.listView.setVisibility(View.INVISIBLE);
			activity.textMiddle.setText("Loading...");
			activity.titleProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			result = getDataFromServerForFiles(path);
			return null;
		}

		public void setActivity(MyUploadDialog myUploadDialog) {
			this.activity = myUploadDialog;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			// The activity is null after the back key detaches the task, and the completion is
			// then dropped.
			if (activity != null) {
				activity.onListFilesTaskCompleted();
			}
		}

		public String getResult() {
			return result;
		}
	}

	/**
	 * Fetches one folder's listing and rewrites its cache. Credentials, the server name and the
	 * encrypted key come from preferences, and the key is decrypted first. It returns "SUCCESS",
	 * the server's error text, "Server not responding" when the body is blank or the server lookup
	 * fails, or "No internet Connection" on any exception.
	 */
	private String getDataFromServerForFiles(String pathToLoad) {
		InputStream in = null;
		ByteArrayOutputStream outStream = null;
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		String serverName = "";
		String username = "";
		String password = "";
		String encKey = "";

		serverName = settings.getString("servername", serverName);
		username = settings.getString("username", username);
		password = settings.getString("password", password);
		encKey = settings.getString("encpassword", encKey);
		if ((encKey != null) && !encKey.equals("")) {
			encKey = Utility.getDecryptedPvtKey(getApplicationContext(), encKey);
		}
		// With no stored server name, the address is looked up first. Any lookup failure returns
		// "Server not responding" without trying the listing.
		if (serverName.equalsIgnoreCase("")) {
			String strServerResult = getServerAddress(username, password);
			String strResponse = "";
			if (strServerResult.equalsIgnoreCase("SUCCESS")) {
				serverName = settings.getString("servername", serverName);

			} else {
				strResponse = "Server not responding";
				return strResponse;
			}

		}

		String strURL = "https://" + serverName + "/evs/browseFolder", strResponse = "", strStatus = null;
		try {
			// folderPath keeps the form used in the cache, while the request gets a trailing
			// slash. For example, "/Docs" is cached under "/Docs" but sent as "/Docs/", and "/" is
			// unchanged.
			String folderPath = pathToLoad;
			if (!pathToLoad.endsWith("/")) {
				pathToLoad += "/";
			}
			in = OpenHttpConnectionEvsListing(strURL, username, password,
					encKey, pathToLoad);
			outStream = new ByteArrayOutputStream();
			int ab = 0;
			byte[] buffer = new byte[8 * 1024];
			while ((ab = in.read(buffer)) >= 0) {
				outStream.write(buffer, 0, ab);
			}
			byte[] data = outStream.toByteArray();
			strStatus = new String(data, "UTF-8");
			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
			} else {
				// Delete existing list from local database
				if (strStatus.contains("message=\"SUCCESS\"")) {
					// The raw text is checked before parsing, so cached rows are cleared only when
					// the reply carries a SUCCESS message. If the first delete throws, it is
					// retried once with a new FileInfoDB.
					try {
						FileInfoDB tempFileInfoDb = new FileInfoDB(
								getApplicationContext());
						tempFileInfoDb.open();
						tempFileInfoDb.deleteFileTable("0", folderPath, isworkspace);
						tempFileInfoDb.close();

					} catch (Exception ex) {
						ex.printStackTrace();

						FileInfoDB tempFileInfoDb = new FileInfoDB(
								getApplicationContext());
						tempFileInfoDb.open();
						tempFileInfoDb.deleteFileTable("0", folderPath, isworkspace);
						tempFileInfoDb.close();
					}
				}
				// Parsing result and inserting into file table
				xmlParser = new XMLParser(8);
				// Given the context, the folder and the workspace flag, the parser writes the
				// parsed rows itself. Failures in pushRemainingOperations are ignored, and the
				// outcome comes from getResponse.
				xmlParser.parseDocument(strStatus, getApplicationContext(), folderPath,
						isworkspace);
				try {
					xmlParser.pushRemainingOperations();
				} catch (Exception ex) {
				}
				String strResult = xmlParser.getResponse();

				if (strResult.equalsIgnoreCase("SUCCESS")) {
					strResponse = "SUCCESS";
				} else {
					strResponse = xmlParser.getErrorMessage();
				}
			}

		} catch (IOException ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";
		} catch (Exception ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";
		} finally {
			try {
				in.close();
				outStream.close();

			} catch (Exception e) {
			}
		}
		return strResponse;
	}

	/**
	 * Closes the current cursor and the shared database opened in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listCursor != null) {
			listCursor.close();
		}
		if (fileDb != null) {
			fileDb.close();
		}
	}

	/**
	 * The back key first cancels and detaches the listing and folder tasks so their callbacks do
	 * not touch this screen. It then finishes at root, or moves to the parent folder. Other keys
	 * go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			if (listFilesTask != null) {
				listFilesTask.cancel(true);
				listFilesTask.setActivity(null);
			}
			if (folderTask != null) {
				folderTask.cancel(true);
				folderTask.setActivity(null);
			}

			if (this.strSelectedDrivePath.equalsIgnoreCase("/")) {
				this.finish();
			} else {
				// To get the parent path, a trailing slash is added and the path is cut at the
				// last occurrence of the current name. For "/Docs/Work" named "Work",
				// "/Docs/Work/" becomes "/Docs/", and the name becomes "Docs", the segment before
				// that slash. For "/Docs" the cut leaves "/", so the path resets to root with an
				// empty name.
				if (!strSelectedDrivePath.endsWith("/")) {
					strSelectedDrivePath += "/";
				}
				strSelectedDrivePath = strSelectedDrivePath.substring(0,
						strSelectedDrivePath.lastIndexOf(strSelectedDriveName));
				System.out.println("goback strselectedpath"
						+ strSelectedDrivePath);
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
				// Passing false for bForward lets goToFilesScreen reuse a non-empty cache instead
				// of calling the server.
				goToFilesScreen(strSelectedDriveName, strSelectedDrivePath,
						false);
			}

			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	@Override
	public void onClick(View v) {
		// Cancel finishes in both the gallery and the non-gallery case. Create-folder opens dialog
		// 1 and resets the buttons.
		switch (v.getId()) {
		case R.id.id_cancel:
			if (!fromGallery) {
				this.finish();
			} else {
				this.finish();
			}
			break;

		case R.id.id_browsefolder:
			toggleButton();
			break;

		case R.id.id_upload:
			// The button is disabled to stop repeated taps while the upload is being prepared. It
			// is turned back on once the upload is queued, when dialog 2 is built, or when the
			// upload cannot go ahead.
			imgUpload_but.setEnabled(false);
			settings = getSharedPreferences("IDriveSyncPrefFile", 0);
			// The flag is a string. Only "true" routes the tap through GetQuotaTask; any other
			// value, including the default "false", uploads directly.
			String isfull = settings.getString("isquotafull", "false");
			if (!isfull.equals("true")) {
				// An empty file list cannot be queued, so the button is re-enabled here.
				if (listImgPath.size() > 0) {
					sendDatatoGallery();
				} else {
					Toast.makeText(getApplicationContext(),
							"Select file(s) to upload", Toast.LENGTH_SHORT)
							.show();
					imgUpload_but.setEnabled(true);
				}
			} else {
				getQuotaTask = new GetQuotaTask(this);
				getQuotaTask.execute();
			}
			break;

		case R.id.id_createfolder:
			showDialog(1);
			toggleButton();
			break;
		}

	}

	/**
	 * Called after a successful quota fetch. If Utility.isAccountUpgraded reports no upgrade for
	 * the stored used and total quota, LoginTask runs with the stored credentials and ends in the
	 * upgrade dialog. Otherwise the quota-full flag is reset to "false" and the upload proceeds as
	 * it does in onClick.
	 */
	private void ForFullQuota() {

		boolean status = Utility
				.isAccountUpgraded(getApplicationContext(), usedQuota, totalQuota);
		if (!status) {
			String user = null, pass = null;
			settings = getSharedPreferences("IDriveSyncPrefFile", 0);
			user = settings.getString("username", user);
			pass = settings.getString("password", pass);
			loginTask = new LoginTask(this);
			loginTask.execute(new String[] { user, pass });
		} else {
			settings = getSharedPreferences("IDriveSyncPrefFile", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("isquotafull", "false");
			editor.commit();
			if (listImgPath.size() > 0) {
				sendDatatoGallery();
			} else {
				Toast.makeText(getApplicationContext(),
						"Select file(s) to upload", Toast.LENGTH_SHORT).show();
				imgUpload_but.setEnabled(true);
			}
		}

	}

	/**
	 * Restarts this screen as "create_but" with the same file list and finishes the current
	 * instance. No drive path or name extras are passed, so the new instance opens at root, titled
	 * "Home".
	 */
	public void showuploadDialog() {
		Intent myIntent = new Intent(this, MyUploadDialog.class);
		Bundle b = new Bundle();
		ParcelList pList = new ParcelList();
		pList.setList(listImgPath);
		b.putParcelable("filelist", pList);
		myIntent.putExtras(b);
		myIntent.putExtra("btn_type", "create_but");
		startActivity(myIntent);
		finish();
	}

	/**
	 * Sets the same state whatever the current one is: location text gone, create-folder shown,
	 * browse hidden.
	 */
	private void toggleButton() {
		Upload_location_text.setVisibility(View.GONE);
		imgcreateFolder_but.setVisibility(View.VISIBLE);
		imgbrowse_but.setVisibility(View.INVISIBLE);
	}

	/**
	 * Starts UploadService through the application context only when no service with that class
	 * name is already running.
	 */
	private void startUploadService() {
		boolean bIsUploadserviceRunning = Utility
				.isMyServiceRunning(getApplicationContext(),
						"com.dordero.android.idrivesync.UploadService");
		if (!bIsUploadserviceRunning) {
			Intent intentUpload = new Intent(getApplicationContext(),
					UploadService.class);
			getApplicationContext().startService(intentUpload);
		}
	}

	/**
	 * Makes sure UploadService is running, shows dialog 5, and hands the work to UploadRunnable on
	 * a new thread, passing the current visibility of the create-folder button. The thread reports
	 * back through uploadHandler.
	 */
	void sendDatatoGallery() {
		boolean bIsUploadserviceRunning = Utility
				.isMyServiceRunning(getApplicationContext(),
						"com.dordero.android.idrivesync.UploadService");
		if (!bIsUploadserviceRunning) {
			startUploadService();
		}
		showDialog(5);
		Thread newThread = new Thread(new UploadRunnable(
				imgcreateFolder_but.getVisibility()));
		newThread.start();
	}

	/**
	 * Runs on a plain thread, so it must not touch views directly. UI work goes through
	 * uploadHandler or runOnUiThread.
	 */
	class UploadRunnable implements Runnable {

		int uploadVisibility = 0;

		UploadRunnable(int ntype) {
			uploadVisibility = ntype;
		}

		public void run() {
			// If nothing is pending in the upload table for "0", the table is cleared first.
			// Otherwise existing rows are kept and duplicates are skipped below.
			boolean isUploadinPogress = false;
			ArrayList<String> list = Utility.getFilesForUpload(
					getApplicationContext(), "0");
			if (list != null && list.size() > 0) {
				isUploadinPogress = true;
			}
			if (!isUploadinPogress) {
				Utility.removeUploadTable(getApplicationContext());
			}
			// The first path decides the mode: a "LINK:" prefix means a link upload, and anything
			// else means a list of local files. Callers start this thread only when the list is
			// non-empty.
			String fullPath = listImgPath.get(0);
			String imageName, selectedImagePath = "", strCommonPath = "", strlmd;

			if (fullPath.startsWith("LINK:") == false) {
				String modelName = Build.MODEL;
				UploadTableInsertHelper tableInsert = new UploadTableInsertHelper(
						getApplicationContext());
				tableInsert.prepare();
				for (int k = 0; k < listImgPath.size(); k++) {
					selectedImagePath = listImgPath.get(k);
					// The file name is the text after the last slash, e.g. "/sdcard/DCIM/a.jpg"
					// gives "a.jpg".
					imageName = selectedImagePath.substring(selectedImagePath
							.lastIndexOf("/") + 1);
					String mime_type = Utility
							.getMimeTypeFromExtension(imageName);

					String strFileSize = Utility
							.getFileSize(selectedImagePath);

					Uri selectedImageUri = Uri.fromFile(new File(
							selectedImagePath));
					int rate = Utility.rotationForImage(
							getApplicationContext(), selectedImageUri);
					// A null MIME type becomes empty and falls to the last branch. Every branch
					// below, for every MIME type and either visibility, sets the destination to
					// the current folder.
					if (mime_type == null) {
						mime_type = "";
					}
					if (mime_type.indexOf("image") != -1) {
						if (uploadVisibility == 0) {
							strCommonPath = strSelectedDrivePath;
						} else {
							strCommonPath = strSelectedDrivePath;
						}
					} else if (mime_type.indexOf("video") != -1) {
						if (uploadVisibility == 0) {
							strCommonPath = strSelectedDrivePath;
						} else {
							strCommonPath = strSelectedDrivePath;
						}
					} else if (mime_type.indexOf("audio") != -1) {
						if (uploadVisibility == 0) {
							strCommonPath = strSelectedDrivePath;
						} else {
							strCommonPath = strSelectedDrivePath;
						}
					} else {
						if (uploadVisibility == 0) {
							strCommonPath = strSelectedDrivePath;
						} else {
							strCommonPath = strSelectedDrivePath;
						}
					}

					// The row holds, in order: name, local path, remote folder, rotation, size,
					// "0", today's date as yyyy-MM-dd, and "yes" or "no" for workspace.
					ArrayList<String> listArray = new ArrayList<String>();
					listArray.add(imageName);
					listArray.add(selectedImagePath);
					listArray.add(strCommonPath);
					listArray.add(rate + "");
					listArray.add(strFileSize);
					listArray.add("0");
					strlmd = Utility.now("yyyy-MM-dd");
					listArray.add(strlmd);
						if(isfromworkspace) {
							listArray.add("yes");
						}else {
							listArray.add("no");
						}

					// When uploads are already pending, a file already queued for the same local
					// path and folder is skipped, so tapping upload twice does not queue it twice.
					if (isUploadinPogress) {
						boolean bFileExist = Utility.checkUploadFileExists(
								getApplicationContext(), selectedImagePath, "0", strCommonPath);
						if (!bFileExist) {
							tableInsert.insertDataToUploadTable(listArray);
						}
					} else {
						tableInsert.insertDataToUploadTable(listArray);
					}

				}
				// end() closes the batch insert before the handler is told to leave the screen.
				tableInsert.end();
				uploadHandler.sendEmptyMessage(0);

			} else {
				// Link mode needs external storage mounted. Otherwise a toast is shown and the
				// upload button is re-enabled.
				String result = Utility.checkExternalMedia();
				if (!result.equalsIgnoreCase("mounted")) {
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									"Unable to access your data as your device has no SD card or your phone is connected to the computer.",
									Toast.LENGTH_LONG).show();
							imgUpload_but.setEnabled(true);
						}
					});
				} else {
					// The link text starts five characters after the prefix: "LINK:abc" gives
					// "abc". It is stored before message 1 is sent, so dialog 2's OK button can
					// use it.
					link = fullPath.substring(fullPath.indexOf("LINK:") + 5);
					uploadHandler.sendEmptyMessage(1);
				}
			}

		}
	}

	/**
	 * Created along with the activity on the main thread, so handleMessage runs on the UI thread.
	 * Dialog 5 is removed first. Message 0 means files were queued, and message 1 opens dialog 2
	 * for the link file name.
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// process incoming messages here
			removeDialog(5);
			switch (msg.what) {
			case 0:
				if (!fromGallery) {
					showUploadQueue();
				} else {
					Toast.makeText(getApplicationContext(),
							"Upload in progress", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;

			case 1:
				showDialog(2);
				break;
			}
		}
	};

	/**
	 * Broadcasts the new upload count and calls Utility.removeFileFromUploadForQuota when nothing
	 * is pending for "0". It then returns resultCode to the caller and finishes.
	 */
	private void showUploadQueue() {
		Utility.sendUploadCountBroadcast(getApplicationContext());
		boolean isUploadinPogress = false;
		ArrayList<String> list = Utility.getFilesForUpload(getApplicationContext(), "0");
		if (list != null && list.size() > 0) {
			isUploadinPogress = true;
		}
		if (!isUploadinPogress) {
			Utility.removeFileFromUploadForQuota(getApplicationContext());
		}
		imgUpload_but.setEnabled(true);
		setResult(resultCode);
		finish();
	}

	/**
	 * Reads the media store's DATA column from the first row of the query for this Uri. Any
	 * failure, including an empty or null cursor, returns an empty string. managedQuery ties the
	 * cursor to this activity's lifecycle.
	 */
	public String getPath(Uri uri) {
		String path = "";
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch (Exception ex) {
		}
		return path;
	}

	/**
	 * Runs the same kind of query for the MIME_TYPE column, but failures are not caught and reach
	 * the caller.
	 */
	public String getMimeType(Uri selected) {
		String[] filePathColumn = { MediaStore.Images.Media.MIME_TYPE };
		Cursor cursor = managedQuery(selected, filePathColumn, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Runs the same kind of query for the SIZE column and returns it as a string; failures also
	 * reach the caller.
	 */
	public String getSize(Uri selected) {
		String[] filePathColumn = { MediaStore.Images.Media.SIZE };
		Cursor cursor = managedQuery(selected, filePathColumn, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Creates one folder on the server. The database is opened on the UI thread in onPreExecute
	 * and closed in doInBackground after a last duplicate check. The result is the server's
	 * response word, "fail" for a local duplicate, or null when the request itself failed. The
	 * completed flag lets setActivity deliver a finished result to a newly attached activity.
	 */
	private class FolderTask extends AsyncTask<Uri, Void, Void> {

		private boolean completed;
		private MyUploadDialog activity;
		private String strResult = "";
		private FileInfoDB filedb;

		private FolderTask(MyUploadDialog activity) {
			this.activity = activity;
			filedb = new FileInfoDB(getApplicationContext());
		}

		public String getResult() {
			return strResult;
		}

		@Override
		protected void onPreExecute() {
			// Dialog 0 and the title spinner stay up until onTaskFolderCompleted.
			activity.showDialog(0);
			activity.titleProgressBar.setVisibility(View.VISIBLE);
			filedb.open();
		}

		@Override
		protected Void doInBackground(Uri... arg0) {
			// Reads the outer activity's current path and newfolderName when it runs, not values
			// captured when the task was created.
			boolean exist = filedb.isDirectoryPresent(strSelectedDrivePath,
					newfolderName, isfromworkspace);
			filedb.close();
			if (exist) {
				strResult = "fail";
				strErrorMessage = "Folder already exists";
			} else {
				strResult = createFolder();
			}
			return null;
		}

		/**
		 * Posts the new folder name and its parent path to the stored server's createFolder
		 * endpoint. On SUCCESS it also fetches the new folder's last-modified value through
		 * GetLmdForFileFolder. It returns the parser's response word, or null when the body is
		 * blank or the request throws; in those cases strErrorMessage says which.
		 */
		private String createFolder() {
			InputStream in = null;
			ByteArrayOutputStream outStream = null;
			String strStatus = "";
			String strResult = null;
			String strUsername = "", strPassword = "", encKey = "",NewFolderPath, strEvsServerName = "";
			strErrorMessage = "";

			SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
			strUsername = settings.getString("username", strUsername);
			strPassword = settings.getString("password", strPassword);
			strEvsServerName=settings.getString("servername", strEvsServerName);
			NewFolderPath = strSelectedDrivePath;
			encKey = settings.getString("encpassword", encKey);
			if ((encKey != null) && !encKey.equals("")) {
				encKey = Utility.getDecryptedPvtKey(getApplicationContext(), encKey);
			}
			strEvsServerName=settings.getString("servername", strEvsServerName);
			String strURL = "https://" + strEvsServerName + "/evs/createFolder";

			try {
				in = OpenHttpConnectionForFolder(strURL, strUsername, strPassword,
						NewFolderPath, newfolderName, encKey);
				outStream = new ByteArrayOutputStream();
				int ab = 0;
				byte[] buffer = new byte[8 * 1024];
				while ((ab = in.read(buffer)) >= 0) {
					outStream.write(buffer, 0, ab);
				}
				byte[] data = outStream.toByteArray();
				strStatus = new String(data, "UTF-8");
				if (strStatus.trim().equals("")) {
					strErrorMessage = "Server not responding";
				} else {
					xmlParser = new XMLParser(8);
					xmlParser.parseDocument(strStatus);
					strResult = xmlParser.getResponse();
					if (strResult.equalsIgnoreCase("SUCCESS")) {
						strErrorMessage = "";
						GetLmdForFileFolder getFileFolder = new GetLmdForFileFolder(activity);
						String lmd = getFileFolder.getLMD(NewFolderPath, newfolderName);
						// Stored for onTaskFolderCompleted, which falls back to today's date when
						// this is null.
						this.setLmd(lmd);
					} else if (strResult.equalsIgnoreCase("EXISTS")) {
						// EXISTS, FAIL and ERROR each set an error text; any other response word
						// leaves it empty.
						strErrorMessage = "File / Folder already exists.";
					} else if (strResult.equalsIgnoreCase("FAIL")) {
						strErrorMessage = xmlParser.getErrorMessage();
					} else if (strResult.equalsIgnoreCase("ERROR")) {
						strErrorMessage = xmlParser.getErrorMessage();
					}
				}

			} catch (IOException ex) {
				strErrorMessage = "No internet Connection";
			} catch (Exception ex) {
				strErrorMessage = "No internet Connection";
			} finally {
				try {
					in.close();
					outStream.close();
				} catch (Exception e) {
				}
			}
			return strResult;
		}

		private InputStream OpenHttpConnectionForFolder(String urlStr,
				String username, String password, String folderPath,
				String newFolderName, String encValue) throws IOException {
			HttpClient httpclient = HttpUtils.getNewHttpsClient();
			InputStream in = null;
			HttpPost httppost = new HttpPost(urlStr);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("uid", username));
				nameValuePairs.add(new BasicNameValuePair("pwd", password));
				nameValuePairs.add(new BasicNameValuePair("p", folderPath));
				nameValuePairs.add(new BasicNameValuePair("foldername",	newFolderName));
				// The key field is sent only when the key has at least one character.
				if (encValue.length() > 0) {
					nameValuePairs.add(new BasicNameValuePair("pvtkey", encValue));
				}
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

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

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			completed = true;
			notifyActivityTaskCompleted();
		}

		/**
		 * Passing null, as the back key does, stops delivery. Passing an activity after the task
		 * has finished delivers the result right away.
		 */
		private void setActivity(MyUploadDialog activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onTaskFolderCompleted();
			}
		}

		private String lmd;

		public void setLmd(String lmd) {
			this.lmd = lmd;
		}

		public String getLmd() {
			return this.lmd;
		}
	}

	/**
	 * Runs on the UI thread when FolderTask finishes. On SUCCESS it sends a notification request,
	 * writes a cached row for the new folder so it appears without waiting for the server, and
	 * opens the folder with a server refresh. Any other result, including null or "fail", shows an
	 * error toast.
	 */
	private void onTaskFolderCompleted() {
		removeDialog(0);
		titleProgressBar.setVisibility(View.INVISIBLE);

		if ("SUCCESS".equalsIgnoreCase(folderTask.getResult())) {
			(new SendNotificationTask(getApplicationContext()))
					.execute(new String[] { "1008", "",
							String.valueOf(1) });

			// The 21-entry row puts the folder name at index 0, the parent folder at 7, the
			// last-modified value at 10, 11 and 19, and "no" last. The remaining entries are fixed
			// values.
			ArrayList<String> listData = new ArrayList<String>();

			listData.add(0, newfolderName);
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
			// Opening the new folder counts as moving forward, so its listing is fetched from the
			// server right away.
			if (strSelectedDrivePath.endsWith("/")) {
				goToFilesScreen(newfolderName, strSelectedDrivePath + newfolderName, true);
			} else {
				goToFilesScreen(newfolderName, strSelectedDrivePath + "/" + newfolderName, true);
			}
			if (folderTask != null) {
				folderTask.cancel(true);
			}

		} else {
			// Credential and cancelled-account errors ask the user to sign in again. Maintenance
			// gets a fixed message, and every other error shows the server's text.
			if (strErrorMessage.toLowerCase().indexOf("invalid username or password") != -1 || strErrorMessage.equalsIgnoreCase("INVALID PASSWORD")) {
				Utility.showToast(getApplicationContext(),
						"Enter a valid email address or password to access your account");
			} else if (strErrorMessage.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.showToast(getApplicationContext(),
						"Enter a valid email address or password to access your account");
			} else if (strErrorMessage.indexOf("ACCOUNT IS UNDER MAINTENANCE")!=-1)
			{
				Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(getApplicationContext(), strErrorMessage, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Fetches the account quota without a progress dialog. The upload button stays disabled until
	 * onQuotaTaskCompleted runs.
	 */
	private class GetQuotaTask extends AsyncTask<Void, Void, Void> {

		private String result = "";
		private MyUploadDialog activity;

		public GetQuotaTask(MyUploadDialog myUploadDialog) {
			this.activity = myUploadDialog;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void doInBackground(Void... arg0) {
			result = getAccQuota();
			return null;
		}

		/**
		 * Skips the callback when no activity is attached.
		 */
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			if (activity != null) {
				activity.onQuotaTaskCompleted();
			}
		}

		public String getResult() {
			return result;
		}

		public void setActivity(MyUploadDialog activity) {
			this.activity = activity;
		}
	}

	/**
	 * Looks up the server name if none is stored, then posts the credentials to getAccountQuota.
	 * On SUCCESS it saves the first record's totalquota, usedquota and filecount to preferences,
	 * but only when totalquota is present. It returns "SUCCESS", the server's error text, "Server
	 * not responding" for a blank body, or "No internet Connection" on any exception.
	 */
	private String getAccQuota() {
		InputStream in = null;
		ByteArrayOutputStream outStream = null;
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		String username = "", password = "", strStatus = null, strResponse = "", servername = "";
		username = settings.getString("username", username);
		password = settings.getString("password", password);
		servername = settings.getString("servername", servername);
		if (servername.equals("") && getServerAddress(username, password).equalsIgnoreCase("SUCCESS")) {
			servername = settings.getString("servername", servername);
		}
		String strUrl = "https://"+servername+"/evs/getAccountQuota";
		try {
			in = OpenHttpConnectionForServerAddress1(strUrl, username, password);
			outStream = new ByteArrayOutputStream();
			int ab = 0;
			byte[] buffer = new byte[8 * 1024];
			while ((ab = in.read(buffer)) >= 0) {
				outStream.write(buffer, 0, ab);
			}
			byte[] data = outStream.toByteArray();
			strStatus = new String(data, "UTF-8");

			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
			} else {
				xmlParser = new XMLParser(8);
				xmlParser.parseDocument(strStatus);
				String strResult = xmlParser.getResponse();
				if (strResult.equalsIgnoreCase("SUCCESS")) {
					strResponse = "SUCCESS";
					ArrayList<Object> totalList = xmlParser.getTotalList();
					String totalQuota = null, userQuota = null, fileCount = null;
					if (totalList != null && totalList.size() > 0) {
						Hashtable<String, String> tempTableData = (Hashtable<String, String>) totalList.get(0);
						totalQuota = tempTableData.get("totalquota");
						userQuota = tempTableData.get("usedquota");
						fileCount = tempTableData.get("filecount");

						if (totalQuota != null) {
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("totalquota", totalQuota);
							editor.putString("usedquota", userQuota);
							editor.putString("filecount", fileCount);
							editor.commit();
						}
					}
				} else {
					strResponse = xmlParser.getErrorMessage();
				}
			}
		} catch (IOException ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";
		} catch (Exception ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";
		} finally {
			// Both streams are null-checked here, because the request may fail before either
			// exists.
			try {
				if (in != null) {
					in.close();
				}
				if (outStream != null) {
					outStream.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strResponse;
	}

	/**
	 * Builds the same uid and pwd form POST as OpenHttpConnectionForServerAddress1, with the same
	 * error mapping.
	 */
	private InputStream OpenHttpConnectionForServerAddress(String urlStr,
			String username, String password) throws IOException {
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		InputStream in = null;
		HttpPost httppost = new HttpPost(urlStr);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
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
	 * Handles the quota result on the UI thread. On success it reloads totalQuota and usedQuota
	 * from preferences and continues in ForFullQuota. Every other result re-enables upload and
	 * shows a message.
	 */
	public void onQuotaTaskCompleted() {
		String result = getQuotaTask.getResult();
		if (result == null)
			result = "";
		if (!"SUCCESS".equalsIgnoreCase(result)) {
			imgUpload_but.setEnabled(true);
		}
		if (result != null && result.equalsIgnoreCase("SUCCESS")) {
			totalQuota = settings.getString("totalquota", totalQuota);
			usedQuota = settings.getString("usedquota", usedQuota);
			ForFullQuota();
		} else if (result != null && result.toLowerCase().indexOf("invalid username or password") != -1 || result.equalsIgnoreCase("INVALID PASSWORD")
				|| result.equalsIgnoreCase("INVALID USER")) {
			// Credential errors, an invalid user or a cancelled account delete all local data
			// before asking the user to sign in again.
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(
					getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();
		} else if (result != null && result.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(
					getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();
		} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE")!=-1)
		{
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
		} else if (!result.equals("")) {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Runs login on a worker thread with the username and password passed to execute, in that
	 * order, while dialog 4 is shown.
	 */
	private class LoginTask extends AsyncTask<String, Void, Void> {
		Activity activity;
		private boolean completed;
		private String strResult;

		LoginTask(MyUploadDialog myUploadDialog) {
			this.activity = myUploadDialog;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog(4);
			completed = false;
		}

		@Override
		protected Void doInBackground(String... arg0) {
			strResult = login(arg0[0], arg0[1]);
			return null;
		}

		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			completed = true;

			if (activity != null) {
				((MyUploadDialog) activity).onLoginTaskCompleted();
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
	 * Posts the given credentials to the login endpoint and parses a JSON reply. An "error" value
	 * of "FALSE" returns "SUCCESS" and, when present, replaces upgradeurl with the reply's
	 * "upgrade_url"; otherwise the "desc" text is returned. Unparsable JSON gives "Server not
	 * responding", and other exceptions give "No internet Connection".
	 */
	private String login(String userName, String password) {

		InputStream in = null;
		ByteArrayOutputStream outStream = null;
		String strUrl = "https://mobile.filestore.example/login", strStatus = null, strResponse = null;
		try {
			in = OpenHttpConnectionForAccount(strUrl, userName, password);
			outStream = new ByteArrayOutputStream();
			int ab = 0;
			byte[] buffer = new byte[8 * 1024];
			while ((ab = in.read(buffer)) >= 0) {
				outStream.write(buffer, 0, ab);
			}
			byte[] data = outStream.toByteArray();
			strStatus = new String(data);
			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
			} else {

				jsonObject = new JSONObject(strStatus);
				String strResult = jsonObject.getString("error");
				if (strResult.equalsIgnoreCase("FALSE")) {
					strResponse = "SUCCESS";
					try {
						upgradeurl = jsonObject.getString("upgrade_url");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					strResponse = jsonObject.getString("desc");
				}
			}
		} catch (JSONException ex) {
			strResponse = "Server not responding";
		} catch (IOException ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";
		} catch (Exception ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";
		} finally {
			try {
				in.close();
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strResponse;

	}

	/**
	 * Removes dialog 4 and re-enables upload. Dialog 3 is shown for every login result, using
	 * whatever upgradeurl holds at that point.
	 */
	public void onLoginTaskCompleted() {
		removeDialog(4);
		imgUpload_but.setEnabled(true);
		String strResponse = loginTask.getResult();
		if (strResponse != null && strResponse.equalsIgnoreCase("SUCCESS")) {
			showDialog(3);
		} else {
			showDialog(3);
		}
		if (loginTask != null) {
			loginTask.cancel(true);
		}
	}

	/**
	 * Form POST with username, password and access_token "Y". The Content-Type header is set
	 * explicitly with a UTF-8 charset, and errors are rethrown as "No internet Connection".
	 */
	private InputStream OpenHttpConnectionForAccount(String urlStr,
			String username, String password) throws IOException {
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		InputStream in = null;
		HttpPost httppost = new HttpPost(urlStr);
		httppost.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("access_token", "Y"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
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
}
