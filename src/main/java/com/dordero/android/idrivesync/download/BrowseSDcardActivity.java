/*
 * Lets the user browse device storage to pick a destination folder for a batch of remote files
 * passed in the launching intent, then queues those files for download there. Navigation keeps the
 * current directory in path and the names of entered folders in folderStack; item clicks push onto
 * it, the back key pops and strips that segment, and both end in loadFileList, which rebuilds
 * fileList (folders first, then files) and a fresh CustomListAdapter. The first listing starts one
 * level above primary storage and either shows only the sdcard-like folders or jumps straight into
 * primary storage. Pressing Download runs sendDataToDownload on a worker thread, which writes rows
 * to the download table, hands each path to the bound DownloadService and closes the activity;
 * onResume binds the service and onPause unbinds it.
 */
package com.dordero.android.idrivesync.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.R;
import com.dordero.android.idrivesync.util.DownloadTableInsertHelper;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.view.ClearableEditText;

import de.jalsatix.open.Environment2;
import de.jalsatix.open.NoSecondaryStorageException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class BrowseSDcardActivity extends IDriveSyncActivity implements View.OnClickListener {

	private AlertDialog myStatusDialog;
	Button newFolderOKButton = null, newFolderCancelButton = null;

	private SharedPreferences settings;

	private String chosenFile;
	String[] File_List;
	String[] Folder_List;

	/**
	 * Rows shown by the list, folders before files; it may briefly hold null slots until
	 * removeNullValues compacts it. CustomListAdapter reads its length and entries directly.
	 */
	Item[] fileList;
	TextView title;
	CustomListAdapter oCustomListAdapter;
	CheckBox ocheckBox;
	boolean fold_icon;
	String Folder_Path = "sdcard";
	/**
	 * Set by forExtListing when it has already filled fileList with the sdcard-like folders,
	 * telling loadFileList to skip its default folder fill; loadFileList resets it right after.
	 */
	boolean isToChecklisting = false;
	boolean isSdCardSubStringPresent = false;
	boolean isSdCrdMesge = true;
	/**
	 * True until a successful listing has scanned for sdcard-like folders; the back key sets it
	 * again on reaching a folder directly under the root, so that level is rescanned.
	 */
	boolean isToCheckSubString = true;
	String sd;
	boolean isToCheckMount = false;
	boolean isTohide = false;
	int countforisttimelisting = 0;
	/**
	 * While true, forExtListing redirects a listing with fewer than two storage candidates into
	 * primary storage; entering a folder clears it so navigation inside storage is not redirected.
	 */
	boolean isInternalListing = true;
	int forinternalLisiing = 0;
	int forExtStorage = 0;
	private int MSG_SHOW_DIALOG = 11;
	/**
	 * Names of folders entered by click or creation, innermost last; the back key pops one per
	 * press and removes that segment from path.
	 */
	ArrayList<String> folderStack = new ArrayList<String>();
	/**
	 * Candidate storage folder names found under the starting directory, plus the primary storage
	 * folder's own name; cleared whenever a folder is entered.
	 */
	ArrayList<String> sdCardList = new ArrayList<String>();
	ArrayList<Item> itemFileList = new ArrayList<Item>();
	/**
	 * Absolute paths of the files ticked in the list.
	 */
	ArrayList<String> listOtherFiles = null;
	private String TAG = "fileexplorer";
	String newfolderName;
	String internalSdname;
	String absolutePath = "";
	String extPath = "";
	private ProgressDialog progressDialog = null;
	public DownloadService myDownloadService = null;
	public boolean mIsBound = false;
	String[] sdcards_List = null;
	boolean check;
	String header;
	String strManufacture;
	String strRootDriveName;
	/**
	 * Directory being shown; onCreate replaces this with the parent of primary storage.
	 */
	private File path = new File("" + Environment.getExternalStorageDirectory());
	File interSdPath = new File("" + Environment.getExternalStorageDirectory());
	String checkpath = null;
	private Button imgDownload_but = null;
	private TextView viewNoFiles = null;
	private Button imgCancel_but = null;
	private ImageButton createFolder_but = null;
	private TextView header_textview;
	private ListView list;
	CustomListAdapter listAdapter;
	String strInternalSdCrdName;
	private String strSelectedDriveName = null;
	/**
	 * Descriptions of the remote files to download, read from the intent's filelist extra;
	 * sendDataToDownload reads each inner list at index 0 (name), 2 (version) and 4 (path).
	 */
	public ArrayList<ArrayList<String>> parcelList = null;
	ClearableEditText folderText;

	/**
	 * Back first undoes the last folder entry, then relabels the header and reloads. Example: path
	 * /mnt/sdcard/Music with Music on top of the stack finds /Music at index 11; keeping
	 * substring(0, 11) plus everything from 11 + 5 + 1 = 17 leaves /mnt/sdcard. With an empty
	 * stack the default back handling runs and path is left as is.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (folderStack.isEmpty()) {
				super.onKeyDown(keyCode, event);
			} else {
				String strVal = folderStack.get(folderStack.size() - 1);
				folderStack.remove(folderStack.size() - 1);
				String absPath = path.getAbsolutePath();
				int idx = absPath.lastIndexOf("/" + strVal);
				if (idx >= 0) {
					path = new File(absPath.substring(0, idx)
							+ absPath.substring(idx + strVal.length() + 1));
				}
			}

			// The parent is taken after path is adjusted; an empty parent name means path sits
			// directly below the filesystem root, the top storage level.
			File parentFilepath = null;
			parentFilepath = path.getParentFile();
			String strFileName = parentFilepath.getName();
			// With no secondary storage the exception is only printed and extPath keeps its
			// earlier value.
			try {
				extPath = Environment2.getSecondaryExternalStorageDirectory()
						.getAbsolutePath();
			} catch (NoSecondaryStorageException e) {
				e.printStackTrace();
			}
			String intPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// Header choice: the secondary storage root reads External Storage, the primary root
			// reads Internal Storage (or the saved name on SDK 8 and below), a folder directly
			// under the root takes the root drive name and forces a fresh sdcard scan, and any
			// other folder shows its own name.
			if (path.getAbsolutePath().equalsIgnoreCase(extPath)) {

				header_textview.setText("External Storage");
				loadFileList();

			} else if (path.getAbsolutePath().equalsIgnoreCase(intPath)) {
				if (android.os.Build.VERSION.SDK_INT > 8) {
					header_textview.setText("Internal Storage");
				} else {
					header_textview.setText(strInternalSdCrdName);
				}

				loadFileList();
			}
			else if (strFileName.equals("")) {

				header_textview.setText(strRootDriveName);

				isToCheckSubString = true;
				loadFileList();
			} else {
				strFileName = path.getName();
				header_textview.setText(strFileName);
				loadFileList();
			}
		}
		// Every key event is reported as handled, whether or not it was the back key.
		return true;
	}

	// Lists only the sdcard-like folders when more than one storage is found,
	// otherwise falls back to the internal storage listing.
	private void forExtListing() {

		// Example: under /mnt holding extSdCard and sdcard, sdCardList has two names, so only
		// Folder_List entries containing sdcard or SdCard, or starting with the primary folder's
		// name, get items; slot i matches Folder_List index i and the other slots stay null for
		// removeNullValues.
		if (sdCardList.size() >= 2) {

			for (int i = 0; i < Folder_List.length; i++) {
				String strFolderName = Folder_List[i];
				int mindexOf = strFolderName.indexOf("sdcard");
				int nindexOf = strFolderName.indexOf("SdCard");
				int oindexOf = strFolderName.indexOf(internalSdname);

				if (mindexOf != -1 || nindexOf != -1 || oindexOf == 0) {
					fileList[i] = new Item(Folder_List[i], R.drawable.folder_icon);
					isToChecklisting = true;

				}

			}

		} else
			if (isInternalListing) {

				// Fewer than two candidates: show primary storage directly. This replaces path,
				// Folder_List, File_List and fileList, which loadFileList then keeps using.
				internalSdcardListing();
				forinternalLisiing++;

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;

		// Dialog ids: 0 and 2 are non-cancelable progress dialogs, 2 being shown while
		// sendDataToDownload runs; 1 is the new-folder prompt.
		switch (id) {
			case 0:
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("Checking quota...");
				return progressDialog;
			case 2:
				progressDialog = new ProgressDialog(this);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("Loading...");
				return progressDialog;
			case 1:
				newfolderName = "";

				View.OnClickListener okListener = new View.OnClickListener() {
					public void onClick(View v) {

						createNewFolder();
					}
				};

				View.OnClickListener cancelListener = new View.OnClickListener() {
					public void onClick(View v) {
						folderText.setText("");
						// Removing rather than dismissing makes the next showDialog(1) build the
						// prompt afresh.
						removeDialog(1);
					}
				};

				LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflate.inflate(R.layout.customfolder,
						(ViewGroup) findViewById(R.id.enclayout));

				folderText = (ClearableEditText) layout
						.findViewById(R.id.folderval);
				folderText.setText("");
				folderText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// A soft keyboard's Done action may arrive with no KeyEvent, so the null
						// case checks only the action id; a hardware Enter counts on key-down
						// only, so one press triggers one creation.
						if (event != null) {
							if ((actionId == EditorInfo.IME_ACTION_DONE)
									|| ((event.getAction() == KeyEvent.ACTION_DOWN) && (event
											.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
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

				newFolderOKButton = (Button) layout
						.findViewById(R.id.newfolder_ok);
				newFolderCancelButton = (Button) layout
						.findViewById(R.id.newfolder_cancel);

				newFolderOKButton.setOnClickListener(okListener);
				newFolderCancelButton.setOnClickListener(cancelListener);

				builder = new AlertDialog.Builder(this);

				// The dialog wraps the inflated layout with no padding; cancelling it, for example
				// with back, clears the typed name.
				myStatusDialog = builder.create();
				myStatusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface arg0) {
						folderText.setText("");

					}
				});
				myStatusDialog.setView(layout, 0, 0, 0, 0);
				return myStatusDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, this.getClass().getName());

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.browsesdcard);

		// Without extras there is nothing to download: parcelList starts empty, so the Download
		// button does nothing, and the drive name falls back to Home.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			strSelectedDriveName = b.getString("drivename");
			ParcelList parcel = (ParcelList) b.getParcelable("filelist");
			parcelList = parcel.getList();
		} else {
			parcelList = new ArrayList<ArrayList<String>>();
		}

		if (strSelectedDriveName == null
				|| strSelectedDriveName.equalsIgnoreCase("")) {
			strSelectedDriveName = "Home";
		}

		this.header_textview = (TextView) this
				.findViewById(R.id.header_text_other_files);
		viewNoFiles = (TextView) this.findViewById(R.id.empty);

		imgDownload_but = (Button) this.findViewById(R.id.id_download);
		imgCancel_but = (Button) this.findViewById(R.id.id_cancel);
		createFolder_but = (ImageButton) this
				.findViewById(R.id.id_createfolder);

		imgCancel_but.setOnClickListener(this);
		imgDownload_but.setOnClickListener(this);
		createFolder_but.setOnClickListener(this);

		viewNoFiles.setVisibility(View.INVISIBLE);

		listOtherFiles = new ArrayList<String>();

		list = (ListView) this.findViewById(R.id.listView1);
		list.setOnItemClickListener(olistener);

		// Starts one level above primary storage, e.g. /mnt when primary storage is /mnt/sdcard,
		// so the first listing can show each storage folder.
		path = getExternalSDCardDirectory();
		interSdPath = new File("" + Environment.getExternalStorageDirectory());

		loadFileList();

		"Storage".equalsIgnoreCase(strRootDriveName);
	}

	/**
	 * Returns the parent of the primary external storage directory rather than a secondary card;
	 * it is also the fallback location when a listing cannot be read.
	 */
	public File getExternalSDCardDirectory() {
		File innerDir = Environment.getExternalStorageDirectory();
		File firstExtSdCard = innerDir;
		File parentFilepath = null;
		parentFilepath = firstExtSdCard.getParentFile();
		return parentFilepath;
	}

	/**
	 * A new adapter is built on every reload so the list picks up the replaced fileList; an empty
	 * fileList also shows the empty-folder label.
	 */
	void SetList() {
		listAdapter = new CustomListAdapter(this);
		if (fileList.length == 0) {
			viewNoFiles.setVisibility(View.VISIBLE);
			list.setAdapter(listAdapter);
			list.setOnItemClickListener(olistener);
		} else {

			viewNoFiles.setVisibility(View.INVISIBLE);
			list.setAdapter(listAdapter);
			list.setOnItemClickListener(olistener);
		}
	}

	private AdapterView.OnItemClickListener olistener = new AdapterView.OnItemClickListener() {

		// Rows map to fileList by position. A folder is entered: its name is pushed, the listing
		// flags reset so no storage redirect or sdcard filtering happens inside it, and the list
		// reloads before the header is set. A file toggles its checkbox and its absolute path in
		// listOtherFiles.
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			String chosenFile = fileList[position].file;

			File sel = new File(path + "/" + chosenFile);

			if (sel.isDirectory()) {
				check = true;

				folderStack.add(chosenFile);
				Folder_List = null;

				path = new File("" + sel);

				isToChecklisting = false;
				isInternalListing = false;

				isSdCardSubStringPresent = false;
				sdCardList.clear();

				listAdapter.notifyDataSetChanged();

				header_textview.setText(chosenFile);

				loadFileList();

				try {
					extPath = Environment2.getSecondaryExternalStorageDirectory()
							.getAbsolutePath();
				} catch (NoSecondaryStorageException e) {
					e.printStackTrace();
				}

				String intPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();

				File parentFilepath = null;
				parentFilepath = path.getParentFile();

				// Header rules match the back key's, except that the primary root always reads
				// Internal Storage here.
				if (parentFilepath.getName().equals("")) {

					header_textview.setText(strRootDriveName);

				} else if (sel.getAbsolutePath().equalsIgnoreCase(extPath)) {
					header_textview.setText("External Storage");

				} else if (sel.getAbsolutePath().equalsIgnoreCase(intPath)) {
					header_textview.setText("Internal Storage");

				} else {
					header_textview.setText(chosenFile);

				}

			}

			if (sel.isFile()) {

				ocheckBox = (CheckBox) view.findViewById(R.id.CheckBox01);
				if (ocheckBox.isChecked()) {
					ocheckBox.setChecked(false);
					listOtherFiles.remove(sel.getAbsolutePath());

				} else {
					ocheckBox.setChecked(true);
					listOtherFiles.add(sel.getAbsolutePath());
				}

				listOtherFiles.size();
			} else {
				// isToCheckMount is set when internalSdcardListing could not read primary storage;
				// a folder click then shows the mount hint and sets isTohide, which keeps the
				// action buttons hidden for later listings too.
				if (isToCheckMount) {
					Toast.makeText(getApplicationContext(), "Mount the SDCard",
							Toast.LENGTH_LONG).show();

					isTohide = true;

				}
			}

			File parentFilepath = path.getParentFile();

			// Download, cancel and new-folder are hidden at the top storage level, where the
			// parent's name is empty.
			if (parentFilepath.getName().equals("") || isTohide) {
				imgDownload_but.setVisibility(View.GONE);
				imgCancel_but.setVisibility(View.GONE);
				createFolder_but.setVisibility(View.GONE);

			} else {
				imgDownload_but.setVisibility(View.VISIBLE);
				imgCancel_but.setVisibility(View.VISIBLE);
				createFolder_but.setVisibility(View.VISIBLE);
			}

		}
	};

	/**
	 * Collects the Folder_List names containing sdcard or SdCard (only those two spellings match),
	 * then appends the primary storage folder's own name if absent, so the list ends up with at
	 * least one entry. Returns whether any sdcard-like folder was seen; the flag stays true from
	 * earlier calls until a folder click clears it.
	 */
	private boolean toCheckSdCardSubString() {
		internalSdname = interSdPath.getName();
		for (int i = 0; i < Folder_List.length; i++) {
			String strFolderName = Folder_List[i];
			int nindexOf = strFolderName.indexOf("SdCard");
			int mindexOf = strFolderName.indexOf("sdcard");
			if (mindexOf != -1 || nindexOf != -1) {
				isSdCardSubStringPresent = true;
				sdCardList.add(strFolderName);

			}
		}

		if (!sdCardList.contains(internalSdname)) {
			String strFolderName = internalSdname;
			sdCardList.add(sdCardList.size(), strFolderName);
		}
		return isSdCardSubStringPresent;
	}

	/**
	 * Two passes: count the nulls, then copy the rest in order into an array of exact size.
	 * Example: five slots with two nulls yield three items. If none remain, an all-null array the
	 * size of both lists is returned instead.
	 */
	private Item[] removeNullValues() {
		int nullCount = 0;

		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i] == null)
				nullCount++;

		}

		Item[] newFileList = new Item[fileList.length - nullCount];
		int j = 0;
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i] != null) {
				newFileList[j++] = fileList[i];
			}

		}

		if (newFileList.length == 0) {
			newFileList = new Item[Folder_List.length + File_List.length];
		}

		return newFileList;
	}

	/**
	 * Lists only the non-hidden folders and the plain files of path, each sorted
	 * case-insensitively, and lays them out as folders then files in fileList. If neither list can
	 * be read, the mount hint shows and path falls back to the starting directory without
	 * refreshing the list.
	 */
	void loadFileList() {

		File parentFilepath = null;
		parentFilepath = path.getParentFile();

		if (parentFilepath.getName().equals("") || isTohide) {
			imgDownload_but.setVisibility(View.GONE);
			imgCancel_but.setVisibility(View.GONE);
			createFolder_but.setVisibility(View.GONE);

		} else {
			imgDownload_but.setVisibility(View.VISIBLE);
			imgCancel_but.setVisibility(View.VISIBLE);
			createFolder_but.setVisibility(View.VISIBLE);
		}

		if (path.exists()) {

			FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);

					return (sel.isDirectory() && !sel.getName().startsWith("."));

				}

			};

			FilenameFilter file_filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);

					return (sel.isFile());
				}
			};

			Folder_List = path.list(filter);

			File_List = path.list(file_filter);

			if (Folder_List == null && File_List == null) {

				Toast.makeText(this.getApplicationContext(),
						"Mount the SDCard", Toast.LENGTH_LONG).show();
				header_textview.setText("Storage");
				isSdCrdMesge = false;
				path = getExternalSDCardDirectory();

			} else {

				Arrays.sort(Folder_List, String.CASE_INSENSITIVE_ORDER);
				Arrays.sort(File_List, String.CASE_INSENSITIVE_ORDER);

				fileList = new Item[Folder_List.length + File_List.length];

				// The first successful listing scans for storage folders once and names the root
				// header Storage.
				if (isToCheckSubString) {
					isSdCardSubStringPresent = toCheckSdCardSubString();
					isToCheckSubString = false;
					if (countforisttimelisting == 0) {
						strRootDriveName = "Storage";
						header_textview.setText(strRootDriveName);
						countforisttimelisting++;
					}

				}
				// This may fill folder slots through the sdcard filter or swap path into primary
				// storage; either way the folder slots are decided before files are appended.
				forExtListing();
				if (isToChecklisting) {
					isToChecklisting = false;
				} else {

					if (Folder_List != null) {

						if (Folder_List.length == 0) {
							for (int i = 0; i < File_List.length; i++) {
								fileList[i] = new Item(File_List[i],
										R.drawable.file_icon);
							}

						} else {
							for (int i = 0; i < Folder_List.length; i++) {
								fileList[i] = new Item(Folder_List[i],
										R.drawable.folder_icon);
							}
						}

					}
				}

				// Files go after the folder slots, from index Folder_List.length. Names ending in
				// .mp3 get the music icon and .png or .jpg the image icon; the suffix check is
				// case-sensitive, so .JPG keeps the plain file icon.
				if (Folder_List != null) {
					int j = 0;
					if (Folder_List.length >= 1) {
						j = Folder_List.length;
					}

					for (int i = 0; i < File_List.length; i++) {
						Log.d("in loop", "check");
						fileList[j] = new Item(File_List[i],
								R.drawable.file_icon);

						if (File_List[i].endsWith(".mp3")) {
							fileList[j].icon = R.drawable.music_icon;

						}
						if (File_List[i].endsWith(".png")
								|| File_List[i].endsWith(".jpg")) {
							fileList[j].icon = R.drawable.images_icon;

						}
						j++;
					}
					fileList = removeNullValues();
				}
			}
			// The adapter is only rebuilt when folders could be read, so a failed listing leaves
			// the old rows visible.
			if (Folder_List != null) {
				SetList();

			}

		}
	}

	private void internalSdcardListing() {
		// Jumps straight into primary storage. Only folder slots are filled here; loadFileList
		// fills the file slots after them.
		path = new File("" + Environment.getExternalStorageDirectory());

		// On SDK 9 and later primary storage is labelled Internal Storage, otherwise External
		// Storage; the label is saved for the back key's SDK 8 case.
		if (android.os.Build.VERSION.SDK_INT > 8) {
			strInternalSdCrdName = "Internal Storage";
			header_textview.setText(strInternalSdCrdName);
		} else {
			strInternalSdCrdName = "External Storage";
			header_textview.setText(strInternalSdCrdName);
		}

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				File sel = new File(dir, filename);

				return (sel.isDirectory() && !sel.getName().startsWith("."));

			}

		};

		FilenameFilter file_filter = new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				File sel = new File(dir, filename);

				return (sel.isFile());
			}
		};

		Folder_List = path.list(filter);

		File_List = path.list(file_filter);
		if (Folder_List != null || File_List != null) {

			Arrays.sort(Folder_List, String.CASE_INSENSITIVE_ORDER);
			Arrays.sort(File_List, String.CASE_INSENSITIVE_ORDER);
			fileList = new Item[Folder_List.length + File_List.length];

			for (int i = 0; i < Folder_List.length; i++) {
				fileList[i] = new Item(Folder_List[i], R.drawable.folder_icon);

			}
			// Keeps the redirect armed, so later listings from this level with fewer than two
			// candidates come back here.
			isInternalListing = true;
		} else {
			Toast.makeText(this.getApplicationContext(), "Please Mount the SDCard",
					Toast.LENGTH_LONG).show();
			// Records the failure for onItemClick and falls back to the starting directory.
			isToCheckMount = true;
			path = getExternalSDCardDirectory();
		}

	}

	/**
	 * Adapter over the activity's fileList, read directly, so the list must be refreshed or a new
	 * adapter set after fileList is replaced.
	 */
	private class CustomListAdapter extends BaseAdapter {

		private BrowseSDcardActivity oGetListViewActivity;

		public CustomListAdapter(BrowseSDcardActivity oGetListViewActivity) {
			this.oGetListViewActivity = oGetListViewActivity;
		}

		public int getCount() {
			return oGetListViewActivity.fileList.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled row if given. The checkbox is hidden and unfocusable so taps reach
		 * the ListView's item listener. The title goes through storageName, which writes to the
		 * activity's title field assigned just above, so that assignment must come first.
		 */
		public View getView(int position, View oView, ViewGroup parent) {

			ImageView image;
			if (oView == null) {
				oView = LayoutInflater.from(oGetListViewActivity).inflate(
						R.layout.itemotherfiles, null);
			}

			image = (ImageView) oView.findViewById(R.id.imageView1);

			title = (TextView) oView.findViewById(R.id.textViewTitle);

			ocheckBox = (CheckBox) oView.findViewById(R.id.CheckBox01);
			ocheckBox.setVisibility(View.GONE);
			ocheckBox.setFocusable(false);
			ocheckBox.setFocusableInTouchMode(false);
			ocheckBox.setTag("" + position);
			ocheckBox.setChecked(false);

			String chosenFile = oGetListViewActivity.fileList[position]
					.toString();

			if (android.os.Build.VERSION.SDK_INT >= 8) {

				storageName(chosenFile);
			} else {
				storageName(chosenFile);

			}

			return oView;
		}

	}

	/**
	 * One list row: the entry's name relative to path and a drawable resource id for its icon.
	 */
	class Item {
		public String file;
		public int icon;

		public Item(String file, Integer icon) {

			this.file = file;
			this.icon = icon;

		}

		public String toString() {
			return file;

		}

		public Integer toRetnIcon() {
			return icon;

		}

	}

	/**
	 * Cancel empties parcelList before closing so nothing is queued.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_createfolder:
				showDialog(1);
				break;

			case R.id.id_download:
				startDownloadThread();
				break;

			case R.id.id_cancel:
				parcelList.clear();
				finish();
				break;

		}

	}

	/**
	 * Validates the trimmed name (not blank, nothing rejected by Utility.checkSpecialCharacters),
	 * then creates it under path. On success the new folder is entered like a clicked folder,
	 * including a folderStack push so back returns to the parent. The prompt closes only when the
	 * name was new; for an existing name it stays open with a toast.
	 */
	protected void createNewFolder() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(folderText.getApplicationWindowToken(), 0);

		newfolderName = folderText.getText().toString().trim();

		if (newfolderName.trim().equals("")
				|| newfolderName.trim().length() <= 0) {
			folderText.setText("");
			Toast.makeText(this.getApplicationContext(),
					"Folder name cannot be blank", Toast.LENGTH_SHORT).show();

			return;
		} else if (Utility.checkSpecialCharacters(newfolderName)) {
			folderText.setText("");
			Toast.makeText(
					this.getApplicationContext(),
					"File / Folder name cannot contain characters < > ` / ? | : * \" .",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			folderText.setText("");
			File file = new File(path + "/" + newfolderName);

			boolean exist = file.exists();
			if (!exist) {
				removeDialog(1);

				// Success is judged by checking existence afterwards.
				file.mkdirs();

				if (file.exists()) {
					check = true;
					folderStack.add(newfolderName);

					Folder_List = null;
					path = new File("" + file);
					isInternalListing = false;

					header_textview.setText(newfolderName);
					loadFileList();

					Utility.showToast(this.getApplicationContext(),
							"Folder created successfully");
				} else {
					Utility.showToast(this.getApplicationContext(),
							"Unable to create folder");
				}
			} else {
				Utility.showToast(this.getApplicationContext(),
						"Folder already exists");
			}
		}
	}

	/**
	 * Does nothing when parcelList is empty. Otherwise the Loading dialog is shown and the
	 * database work runs on a named worker thread, using the directory shown at that moment as
	 * destination.
	 */
	void startDownloadThread() {

		Runnable insertToDownload = new Runnable() {

			public void run() {
				sendDataToDownload(path.getPath(), parcelList);
			}
		};
		if (parcelList.size() > 0) {
			showDialog(2);
			new Thread(insertToDownload, "download thread").start();

		}
	}

	/**
	 * Runs off the UI thread, so toasts go through dialogHandler. Per item: a record already in
	 * the download database with status finished is removed and inserted again so it downloads
	 * anew; one in any other status is left alone and reported as in progress; an unknown one is
	 * inserted. Inserts are bracketed by prepare and end, and each path is then handed to the
	 * service if it is connected.
	 */
	private void sendDataToDownload(String destPath,
									ArrayList<ArrayList<String>> parcelDataList) {
		int number_toast_mesg = 0;
		String strDownloadPath = destPath;
		// Binding completes asynchronously, so myDownloadService may still be null here unless
		// onResume's binding already connected; the null checks below cover that.
		startDownloadService();
		operationList.clear();

		DownloadTableInsertHelper downHelper = new DownloadTableInsertHelper(
				getApplicationContext());
		downHelper.prepare();

		for (int i = 0; i < parcelDataList.size(); i++) {
			ArrayList<String> listdata = parcelDataList.get(i);
			String strPath = listdata.get(4);
			String strVersion = listdata.get(2);
			String strFileName = listdata.get(0);

			boolean doesFileExistInDB = checkDownloadFileExists(
					getApplicationContext(), strPath, strVersion);
			String downloadStatus = checkStatusForPath(
					getApplicationContext(), strPath);
			if ((doesFileExistInDB == true) && (downloadStatus != null)
					&& (downloadStatus.equalsIgnoreCase("finished"))) {
				Utility.removeFileFromDownload(getApplicationContext(),
						strPath);
				downHelper.insertDataToDownloadTable(strDownloadPath, listdata);
			} else if (doesFileExistInDB == true) {
				number_toast_mesg++;
				sendMessgeToHandler("Download is in progress for "
						+ strFileName);
			} else {
				downHelper.insertDataToDownloadTable(strDownloadPath, listdata);

			}
			if (myDownloadService != null) {
				myDownloadService.addTaskWithPath(strPath);
			}
		}
		downHelper.end();
		if (myDownloadService != null) {
			myDownloadService.setTotalCountFromDB();
		}
		removeDialog(2);
		// The general toast is sent only when no item was reported in progress. Example: three
		// items with one in progress give one in-progress toast and no general one.
		if (number_toast_mesg == 0) {
			sendMessgeToHandler("Downloading file...");
		}

		finish();
	}

	/**
	 * Lazily creates the shared DownloadInfoDB and opens it on each call; any exception is printed
	 * and null returned, which sendDataToDownload treats as not finished.
	 */
	public String checkStatusForPath(Context myCon, String strPath) {
		String status = null;
		if (downloadInfo == null) {
			downloadInfo = new DownloadInfoDB(myCon);
		}
		try {
			downloadInfo.open();
			status = downloadInfo.getDownloadStatusForPath(strPath);

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		}
		return status;
	}

	DownloadInfoDB downloadInfo = null;

	/**
	 * Same pattern; a failure returns false, so the item is inserted as new.
	 */
	public boolean checkDownloadFileExists(Context myCon, String strPath,
										   String version) {
		boolean exist = false;
		if (downloadInfo == null) {
			downloadInfo = new DownloadInfoDB(myCon);
		}
		try {
			downloadInfo.open();
			exist = downloadInfo.isFilePresent(strPath, version);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		}
		return exist;
	}

	boolean doesFileExistInLocation(String path) {
		File f = new File(path);
		return f.exists();
	}

	/**
	 * Posts the text to dialogHandler, which shows it on the thread that created the handler.
	 */
	void sendMessgeToHandler(String msgStr) {
		Message msg = new Message();
		msg.obj = msgStr;
		dialogHandler.sendMessage(msg);
	}

	/**
	 * Created with the activity on the main thread, so the no-argument Handler is tied to the main
	 * looper and the worker can show toasts through it.
	 */
	private Handler dialogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String toastMesg = (String) msg.obj;
			Utility.showToast(getApplicationContext(), toastMesg);
		}
	};

	ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

	/**
	 * Starts the service first when it is not running, so it outlives this binding, then binds in
	 * both cases.
	 */
	public void startDownloadService() {
		boolean isDownloadServiceRunning = Utility.isMyServiceRunning(
				getApplicationContext(),
				DownloadService.class.getName());
		if (isDownloadServiceRunning) {
			doBindService();
		} else {
			Intent intentUpload = new Intent(getApplicationContext(),
					DownloadService.class);
			getApplicationContext().startService(intentUpload);
			doBindService();
		}
	}

	/**
	 * mIsBound is set as soon as bindService is called, before the connection arrives, so
	 * doUnbindService can pair with it.
	 */
	void doBindService() {
		Intent intent = new Intent(getApplicationContext(),
				DownloadService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			unbindService(serviceConnection);
			mIsBound = false;
		}
	}

	/**
	 * Keeps the service instance from the binder once connected; sendDataToDownload uses it to add
	 * tasks and refresh the total count.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			myDownloadService = (DownloadService) ((DownloadBinder) service)
					.getService();
		}

		public void onServiceDisconnected(ComponentName className) {
		}
	};

	/**
	 * Labels a row: a path equal to the secondary storage root shows External Storage, one equal
	 * to the primary root Internal Storage, otherwise the plain name. Example: with primary
	 * storage /mnt/sdcard and path /mnt, the row sdcard reads Internal Storage. It writes to the
	 * shared title view, so it must follow getView's lookup.
	 */
	public void storageName(String chosenFile) {
		try {
			extPath = Environment2.getSecondaryExternalStorageDirectory()
					.getAbsolutePath();
		} catch (NoSecondaryStorageException e) {
			e.printStackTrace();
		}
		String intPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();

		File extFile = new File(path + "/" + chosenFile);

		if (extFile.getAbsolutePath().equalsIgnoreCase(extPath)) {

			title.setText("External Storage");

		} else if (extFile.getAbsolutePath().equalsIgnoreCase(intPath)) {

			title.setText("Internal Storage");

		}

		else {
			title.setText(chosenFile);
		}
	}

	/**
	 * Binds whenever the screen becomes active, starting the service first if needed; onPause
	 * undoes the binding.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		boolean isUploadServiceRunning = Utility.isMyServiceRunning(
				getApplicationContext(),
				DownloadService.class.getName());
		if (isUploadServiceRunning) {
			doBindService();
		} else {
			startDownloadService();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		doUnbindService();
	}

}
