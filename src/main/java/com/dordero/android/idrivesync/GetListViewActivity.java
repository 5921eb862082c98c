/*
 * A local file picker that queues the chosen files for upload to a remote folder, and checks the
 * account quota first when a stored flag says the quota was full. Browsing starts at the parent of
 * the primary external storage directory. The current directory's names are listed into
 * Folder_List and File_List and combined into fileList, with folders first, which
 * CustomListAdapter draws. Tapping a folder pushes its name on folderStack and relists; Back pops
 * it. Tapping a file toggles its absolute path in listOtherFiles. Upload writes those paths to the
 * upload table on a worker thread, or first runs GetQuotaTask and possibly LoginTask.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.UploadTableInsertHelper;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;

import de.jalsatix.open.Environment2;
import de.jalsatix.open.NoSecondaryStorageException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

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

/**
 * The listing code, the adapter, the click handlers and the background tasks all read and write
 * the same fields, such as path, fileList and listOtherFiles. Only UploadRunnable.run and the
 * AsyncTask doInBackground methods run off the main thread.
 */
public class GetListViewActivity extends IDriveSyncActivity implements
		View.OnClickListener {

	/**
	 * Name of the most recently tapped row, set by olistener.
	 */
	private String chosenFile;
	private AlertDialog myStatusDialog;
	private TextView header_textview;
	boolean foldIcon;
	/**
	 * Raw names from the current directory. Folders exclude names starting with a dot; files
	 * include them.
	 */
	String[] Folder_List;
	String[] File_List;
	/**
	 * Displayed rows: folder items at indices 0..folders-1, then file items. removeNullValues
	 * drops slots that were left null.
	 */
	Item[] fileList;
	CustomListAdapter listAdapter;
	CustomListAdapter oCustomListAdapter;
	TextView title;
	String sd;
	/**
	 * Set by forExtListing when it has already placed the matching storage folders in fileList, so
	 * that loadFileList skips its own folder fill.
	 */
	boolean isToChecklisting = false;
	boolean isSdCardSubStringPresent = false;
	boolean isSdCrdMesge = true;
	/**
	 * While true, the next loadFileList runs storage-name detection once and then clears it. Back
	 * sets it again on reaching a top-level directory.
	 */
	boolean isToCheckSubString = true;
	/**
	 * Set when internal storage could not be listed. Later taps on folders then show the mount
	 * toast.
	 */
	boolean isToCheckMount = false;
	int countforisttimelisting = 0;
	/**
	 * While true, forExtListing may jump straight into primary storage. The first tap on a folder
	 * clears it.
	 */
	boolean isInternalListing = true;
	int forinternalLisiing = 0;
	int forExtStorage = 0;
	/**
	 * One folder name per level entered by tapping. Back removes the last one and trims it from
	 * path.
	 */
	ArrayList<String> folderStack = new ArrayList<String>();
	/**
	 * Candidate storage folder names found at the root listing, plus internalSdname. The list is
	 * cleared whenever a folder is tapped.
	 */
	ArrayList<String> sdCardList = new ArrayList<String>();
	ArrayList<Item> itemFileList = new ArrayList<Item>();
	/**
	 * Absolute paths of the selected files, in selection order. The toggle in olistener adds a
	 * path only when its checkbox was unchecked.
	 */
	ArrayList<String> listOtherFiles = null;
	private ListView list;
	private JSONObject jsonObject;
	private XMLParser xmlParser;
	private LoginTask loginTask;
	/**
	 * Absolute path of secondary storage, refreshed before each comparison. It keeps its previous
	 * value when no secondary storage exists.
	 */
	String extPath = "";
	String strInternalSdCrdName;

	/**
	 * Opened by the quota dialog's Upgrade button. A successful login may replace it with the
	 * server's upgrade_url.
	 */
	private String upgradeurl = "https://www.vendor.example";
	GetListViewActivity getListViewActivity;
	private ProgressDialog progressDialog = null;
	private String totalQuota = "";
	private String usedQuota = "";
	private GetQuotaTask getQuotaTask;
	private SharedPreferences settings;
	private TextView chooselocation = null;

	private boolean isfromworkspace = false;

	String[] sdcards_List = null;
	/**
	 * Directory currently listed. onCreate, Back, folder taps and the mount-failure fallback all
	 * reassign it.
	 */
	private File path = new File(""
			+ Environment.getExternalStorageDirectory());

	File interSdPath = new File(""
			+ Environment.getExternalStorageDirectory());
	private File extSdPath = new File("");
	String checkpath = null;

	private Button imgUpload_but;
	private TextView viewNoFiles = null;
	private Button imgCancel_but = null;
	private Button imgIDriveSync_but = null;
	/**
	 * Remote destination folder from the launching intent; onCreate falls back to "/".
	 */
	private String StrUploadPath = null;
	private String strSelectedDriveName = null;

	/**
	 * Request code for the upload-destination activity; see onActivityResult.
	 */
	final int FINISH = 5000;

	/**
	 * Every key returns true, so keys other than Back are consumed without action. For Back, the
	 * regex strips "/" plus the last stacked name only at the end of path, with the name quoted so
	 * characters such as "." match literally. For example, /storage/emulated/0/DCIM with "DCIM" on
	 * top of the stack becomes /storage/emulated/0. The new path then chooses the header and is
	 * relisted.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (folderStack.isEmpty()) {
				super.onKeyDown(keyCode, event);
			} else {

				String strVal = folderStack.get(folderStack.size() - 1);

				int i = folderStack.size() - 1;
				folderStack.remove(folderStack.size() - 1);

				path = new File(path.getAbsolutePath().replaceAll(
						"/" + Pattern.quote(strVal) + "$", ""));

			}
			// An empty parent name means the new path sits directly under the filesystem root, for
			// example /storage. The root header is then shown and storage detection runs again.
			File parentFilepath = path.getParentFile();
			String strFileName = parentFilepath.getName();
			// Without secondary storage the exception is only printed, and extPath keeps its last
			// value.
			try {
				extPath = Environment2.getSecondaryExternalStorageDirectory()
						.getAbsolutePath();
			} catch (NoSecondaryStorageException e) {
				e.printStackTrace();
			}
			String intPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			if (path.getAbsolutePath().equalsIgnoreCase(extPath)) {
				header_textview.setText("External Storage");
				loadFileList();
			} else if (path.getAbsolutePath().equalsIgnoreCase(intPath)) {
				// On API 9 and above the label is fixed. On older levels it reuses the name
				// internalSdcardListing chose.
				if(Build.VERSION.SDK_INT>8){
					header_textview.setText("Internal Storage");
				} else {
					header_textview.setText(strInternalSdCrdName);
				}
				loadFileList();
			} else if (strFileName.equals("")) {
				header_textview.setText(strRootDriveName);
				isToCheckSubString = true;
				loadFileList();
			} else {
				strFileName = path.getName();
				header_textview.setText(strFileName);
				loadFileList();
			}
		}

		return true;
	}

	/**
	 * With two or more storage names in sdCardList, only root folders containing "sdcard" or
	 * "SdCard", or starting with internalSdname, are written into fileList at their own index.
	 * Other folders stay null and removeNullValues drops them. For example, with
	 * ["sdcard0","sdcard1"] both are shown. With fewer names, and while isInternalListing is true,
	 * it jumps into primary storage instead.
	 */
	private void forExtListing() {
		int mindexOf = 0;
		int nindexOf = 0;
		int oindexOf = 0;
		sdCardList.size();

		if (sdCardList.size() >= 2) {

			for (int i = 0; i < this.Folder_List.length; i++) {
				String strFolderName = this.Folder_List[i];
				mindexOf = strFolderName.indexOf("sdcard");
				nindexOf = strFolderName.indexOf("SdCard");
				oindexOf = strFolderName.indexOf(internalSdname);

				if (mindexOf != -1 || nindexOf != -1 || oindexOf == 0) {
					fileList[i] = new Item(this.Folder_List[i],
							R.drawable.folder_icon);
					isToChecklisting = true;
				}
			}

		} else {
			if (isInternalListing) {
				// internalSdcardListing replaces path, Folder_List, File_List and fileList, so the
				// rest of loadFileList works on the primary storage listing.
				internalSdcardListing();
				forinternalLisiing++;
			}
		}

	}

	/**
	 * Managed dialogs by id: 0 is "Checking quota..." shown by LoginTask, 1 is the quota-exceeded
	 * prompt, and 2 is "Loading..." while files are queued. Each is built on the first showDialog
	 * for its id. removeDialog discards it so that it is rebuilt next time.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Checking quota...");
			dialog = progressDialog;
			break;
		case 1:
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Reads upgradeurl when clicked, so it opens the URL that login last stored.
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(upgradeurl)));
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(2);
				}
			};
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView tv = (TextView) layout.findViewById(R.id.text);
			tv.setText("Your account has exceeded the quota. Upgrade to continue with your backup operations.");
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			builder.setView(layout);
			builder.setPositiveButton("Upgrade", okListener);
			builder.setNegativeButton("Cancel", cancelListener);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			dialog = myStatusDialog;
			break;
		case 2:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Extras give the destination path and label. At the root path "/" the label becomes "Home",
	 * or "/" plus the drive name when launched from a workspace; for example, "Team" becomes
	 * "/Team".
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, getClass().getName());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.otherfiles);

		Bundle b = getIntent().getExtras();

		if (b != null) {
			StrUploadPath = b.getString("drivepath");
			strSelectedDriveName = b.getString("drivename");
			isfromworkspace = b.getBoolean("isfromworkspace");
		}
		if (StrUploadPath == null || StrUploadPath.equalsIgnoreCase("")) {
			StrUploadPath = "/";
		}
		if (strSelectedDriveName == null
				|| strSelectedDriveName.equalsIgnoreCase("")) {
			strSelectedDriveName = "Home";
		}
		if (StrUploadPath.equalsIgnoreCase("/")) {
			if (isfromworkspace) {
				strSelectedDriveName = StrUploadPath + strSelectedDriveName;
			} else {
				strSelectedDriveName = "Home";
			}
		}

		header_textview = (TextView) findViewById(R.id.header_text_other_files);
		viewNoFiles = (TextView) findViewById(R.id.empty);
		imgUpload_but = (Button) findViewById(R.id.id_upload);
		imgCancel_but = (Button) findViewById(R.id.id_cancel);
		imgIDriveSync_but = (Button) findViewById(R.id.id_browsefolder);

		chooselocation = (TextView) findViewById(R.id.id_chooselocation);
		imgIDriveSync_but.setText(strSelectedDriveName);
		imgCancel_but.setOnClickListener(this);
		imgUpload_but.setOnClickListener(this);
		imgUpload_but.setEnabled(false);
		imgIDriveSync_but.setOnClickListener(this);
		// That fixed destination hides the chooser button and its caption.
		if (strSelectedDriveName.equalsIgnoreCase("Mobile Uploads")
				&& StrUploadPath.equalsIgnoreCase("/Out of Box/Mobile Uploads")) {
			imgIDriveSync_but.setVisibility(View.GONE);
			chooselocation.setVisibility(View.GONE);
		}
		// From a workspace the destination cannot change. INVISIBLE hides the caption but keeps
		// its layout space.
		if (isfromworkspace) {
			imgIDriveSync_but.setEnabled(false);
			chooselocation.setVisibility(View.INVISIBLE);
		}

		viewNoFiles.setVisibility(View.INVISIBLE);
		listOtherFiles = new ArrayList<String>();

		list = (ListView) findViewById(R.id.listView1);

		list.setOnItemClickListener(olistener);
		// The first screen lists the parent of primary storage, so the storage roots appear as
		// folders.
		path = getExternalSDCardDirectory();
		interSdPath = new File("" + Environment.getExternalStorageDirectory());
		loadFileList();
	}

	/**
	 * Returns the parent directory of Environment.getExternalStorageDirectory(). For example,
	 * /storage/emulated/0 gives /storage/emulated.
	 */
	public File getExternalSDCardDirectory() {
		File innerDir = Environment.getExternalStorageDirectory();
		File rootDir = innerDir.getParentFile();
		File firstExtSdCard = innerDir;
		File parentFilepath = firstExtSdCard.getParentFile();
		return parentFilepath;
	}

	/**
	 * Clears the selection, then adds every plain file in the current directory; isFile skips
	 * folders. Selections made in other directories are lost. The button state and checkboxes are
	 * refreshed afterwards.
	 */
	public void selectAll(View v) {
		listOtherFiles.clear();
		int count = fileList.length;
		for (int position = 0; position < count; position++) {

			String chosenFile = fileList[position].file;

			File sel = new File(path + "/" + chosenFile);

			if (sel.isFile()) {
				listOtherFiles.add(sel.getAbsolutePath());
			}
		}
		enableDisableUploadButton();
		refreshList();
	}

	void enableDisableUploadButton() {
		if (listOtherFiles.size() > 0) {
			imgUpload_but.setEnabled(true);
		} else {
			imgUpload_but.setEnabled(false);
		}
	}

	private boolean isSelectAll = false;
	CheckBox checkbox = null;

	/**
	 * Toggles between selecting every file here and clearing the selection, using isSelectAll.
	 * findViewById on a View also matches the view itself, so v is expected to be the button2
	 * button whose label flips.
	 */
	public void deselectAll(View v) {

		Button oButton = (Button) v.findViewById(R.id.button2);
		if (!isSelectAll) {
			listOtherFiles.clear();
			int count = fileList.length;
			for (int position = 0; position < count; position++) {

				String chosenFile = fileList[position].file;

				File sel = new File(path + "/" + chosenFile);

				if (sel.isFile()) {
					listOtherFiles.add(sel.getAbsolutePath());
				}
			}
			enableDisableUploadButton();
			refreshList();
			isSelectAll = true;
			oButton.setText("Deselect All");
		} else {
			listOtherFiles.clear();
			enableDisableUploadButton();
			refreshList();
			isSelectAll = false;
			oButton.setText("Select All");
		}
	}

	void refreshList() {
		listAdapter.notifyDataSetChanged();

	}

	/**
	 * A new adapter is attached on every listing. The empty label shows only when fileList has
	 * length zero.
	 */
	void SetList() {
		listAdapter = new CustomListAdapter(GetListViewActivity.this);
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

	/**
	 * Case-sensitive matching: only the exact substrings "SdCard" and "sdcard" count, so "SDCARD"
	 * does not. internalSdname is appended when it is not already present, so sdCardList gains at
	 * least one entry. For example, ["extSdCard","sdcard0"] with internal name "0" gives
	 * ["extSdCard","sdcard0","0"], size 3. The returned flag is only ever set to true here.
	 */
	private boolean toCheckSdCardSubString() {
		int mindexOf;
		int nindexOf;
		int g;

		internalSdname = interSdPath.getName();

		for (int i = 0; i < this.Folder_List.length; i++) {

			String strFolderName = this.Folder_List[i];
			nindexOf = strFolderName.indexOf("SdCard");
			mindexOf = strFolderName.indexOf("sdcard");
			g = strFolderName.indexOf(internalSdname);
			if (mindexOf != -1 || nindexOf != -1) {
				isSdCardSubStringPresent = true;
				sdCardList.add(strFolderName);
			}

		}
		if (!sdCardList.contains(internalSdname)) {
			String strFolderName = internalSdname;
			sdCardList.add(sdCardList.size(), strFolderName);
			strFolderName = null;
		}
		return isSdCardSubStringPresent;
	}

	// Compacts fileList; if nothing is left, returns an empty array sized for all entries
	private Item[] removeNullValues() {

		int nullCount = 0;
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i] == null) {
				nullCount++;
			}
		}
		// Example: [A, null, B] counts one null and yields [A, B].
		Item[] newFileList = new Item[fileList.length - nullCount];

		int j = 0;
		int i;
		for (i = 0; i < fileList.length; i++) {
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
	 * Does nothing when path does not exist. When both listings are null, the directory could not
	 * be listed: it shows a toast and resets path to the storage parent without redrawing.
	 * Otherwise it sorts both arrays case-insensitively and fills fileList with folders first. For
	 * example, folders ["b","A"] and files ["x.jpg"] give [A, b, x.jpg], with x.jpg using the
	 * image icon.
	 */
	void loadFileList() {
		if (path.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);

					return (sel.isDirectory() && (!(sel.getName())
							.startsWith(".")));
				}
			};

			FilenameFilter file_filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					return (sel.isFile());
				}
			};

			Folder_List = path.list(filter);

			File_List = path.list(file_filter);

			if (Folder_List == null && File_List == null) {
				Toast.makeText(getApplicationContext(),
						"Please Mount the SDCard", Toast.LENGTH_LONG).show();
				header_textview.setText("Storage");
				isSdCrdMesge = false;
				path = getExternalSDCardDirectory();

			} else {
				Arrays.sort(Folder_List, String.CASE_INSENSITIVE_ORDER);
				Arrays.sort(File_List, String.CASE_INSENSITIVE_ORDER);
				fileList = new Item[Folder_List.length + File_List.length];

				// Runs only on the first listing and after Back reaches a top-level directory. The
				// "Storage" header is set once, guarded by the counter.
				if (isToCheckSubString) {
					isSdCardSubStringPresent = toCheckSdCardSubString();
					isToCheckSubString = false;

					if (countforisttimelisting == 0) {

						strRootDriveName = "Storage";
						header_textview.setText(strRootDriveName);
						countforisttimelisting++;
					}
				}
				forExtListing();
				// forExtListing already placed the storage folders, so the generic fill is skipped
				// and unmatched root folders remain null.
				if (isToChecklisting) {
					isToChecklisting = false;
				} else {
					if (Folder_List != null) {
						int length = Folder_List.length;
						// With no folders, files are written from index 0. The next loop
						// overwrites those slots with the same files plus extension-based icons,
						// because j also starts at 0.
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
				if (Folder_List != null) {
					int j;

					// Files start right after the folders; for example, 3 folders put the first
					// file at index 3.
					if (Folder_List.length >= 1) {
						j = Folder_List.length;
					} else {
						j = 0;
					}
					for (int i = 0; i < File_List.length; i++) {

						Log.d("in loop", "check");
						int length = File_List.length;
						int length1 = fileList.length;
						fileList[j] = new Item(File_List[i],
								R.drawable.file_icon);
						// Extension checks are case-sensitive, so ".JPG" keeps the generic file
						// icon. A ".png" or ".jpg" file overrides any earlier icon.
						if (File_List[i].endsWith(".mp3")) {
							fileList[j].icon = R.drawable.music_icon;
						}
						if (File_List[i].endsWith(".png")
								|| File_List[i].endsWith(".jpg")) {
							fileList[j].icon = R.drawable.images_icon;
						}
						j++;
					}
					// Drops the null slots left when forExtListing showed only the storage
					// folders.
					fileList = removeNullValues();
				}

			}

			// When both listings were null, Folder_List is null and the previous rows stay on
			// screen.
			if (Folder_List != null) {
				SetList();
			}
		}
	}

	/**
	 * Switches path to primary storage and sets the header: "Internal Storage" on API 9 and above,
	 * "External Storage" below. It lists the directory with the same filters but fills only the
	 * folder rows. loadFileList then appends the files after them. On failure it sets
	 * isToCheckMount and resets path.
	 */
	private void internalSdcardListing() {
		path = new File("" + Environment.getExternalStorageDirectory());
		if(Build.VERSION.SDK_INT>8){
			strInternalSdCrdName = "Internal Storage";
			header_textview.setText(strInternalSdCrdName);
		} else {
			strInternalSdCrdName = "External Storage";
			header_textview.setText(strInternalSdCrdName);
		}

		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				File sel = new File(dir, filename);

				return (sel.isDirectory() && (!(sel.getName())
						.startsWith(".")));
			}
		};

		FilenameFilter file_filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				File sel = new File(dir, filename);
				return (sel.isFile());
			}
		};

		this.Folder_List = path.list(filter);
		this.File_List = path.list(file_filter);
		if (Folder_List == null && File_List == null) {
			Toast.makeText(getApplicationContext(), "Please Mount the SDCard",
					Toast.LENGTH_LONG).show();
			isToCheckMount = true;

			path = getExternalSDCardDirectory();
		} else {
			Arrays.sort(Folder_List, String.CASE_INSENSITIVE_ORDER);
			Arrays.sort(File_List, String.CASE_INSENSITIVE_ORDER);
			fileList = new Item[Folder_List.length + File_List.length];

			for (int i = 0; i < Folder_List.length; i++) {
				fileList[i] = new Item(Folder_List[i], R.drawable.folder_icon);
			}
			isInternalListing = true;
		}

	}

	/**
	 * Cancel runs showUploadQueue, which also finishes. The destination button needs at least one
	 * selected file. Upload disables itself first so repeated taps do nothing. It then checks the
	 * quota when the stored "isquotafull" flag is "true", or queues the selection directly.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_cancel:
			showUploadQueue();
			finish();
			break;

		case R.id.id_browsefolder:
			if (listOtherFiles.size() > 0) {
				showuploadDialog();
			} else {
				Toast.makeText(getApplicationContext(),
						"Select file(s) to upload", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.id_upload:
			imgUpload_but.setEnabled(false);
			settings = getSharedPreferences("IDriveSyncPrefFile",
					0);
			String isQuotaFull = settings.getString("isquotafull", "false");
			if (isQuotaFull.equals("true")) {
				getQuotaTask = new GetQuotaTask(this);
				getQuotaTask.execute();
			} else {
				if (listOtherFiles.size() > 0) {
					sendDatatoGallery();
				} else {
					Toast.makeText(getApplicationContext(),
							"Select file(s) to upload", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * When Utility.isAccountUpgraded returns false, it logs in with the stored credentials;
	 * LoginTask then shows the upgrade prompt. When it returns true, the stored flag is cleared
	 * and the selection is queued. Missing credentials are passed on as null.
	 */
	private void ForFullQuota() {
		boolean isExceeded = Utility.isAccountUpgraded(
				getApplicationContext(), usedQuota, totalQuota);
		if (!isExceeded) {
			String strUsername = null;
			String strPassword = null;
			settings = getSharedPreferences("IDriveSyncPrefFile", 0);
			strUsername = settings.getString("username", strUsername);
			strPassword = settings.getString("password", strPassword);
			loginTask = new LoginTask(this);
			loginTask.execute(strUsername, strPassword);
		} else {
			settings = getSharedPreferences("IDriveSyncPrefFile", 0);
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("isquotafull", "false");
			edit.commit();
			if (listOtherFiles.size() > 0) {
				sendDatatoGallery();
			} else {
				Toast.makeText(getApplicationContext(),
						"Select file(s) to upload", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The selection goes to the destination activity inside a ParcelList, together with the
	 * current destination. That activity's result is handled in onActivityResult.
	 */
	public void showuploadDialog() {
		Intent myIntent = new Intent(this, MyUploadDialog.class);
		Bundle b = new Bundle();
		ParcelList pList = new ParcelList();
		pList.setList(listOtherFiles);
		b.putParcelable("filelist", pList);
		myIntent.putExtras(b);
		myIntent.putExtra("btn_type", "create_but");
		myIntent.putExtra("drivepath", StrUploadPath);
		myIntent.putExtra("drivename", strSelectedDriveName);
		myIntent.putExtra("from_gallery", false);
		startActivityForResult(myIntent, FINISH);
	}

	/**
	 * Shows "Loading..." and queues the files on a new thread. uploadHandler closes the dialog
	 * when the thread reports back.
	 */
	void sendDatatoGallery() {
		showDialog(2);
		Thread newThread = new Thread(new UploadRunnable());
		newThread.start();
	}

	/**
	 * Created with no arguments while the activity is constructed on the main thread, so
	 * handleMessage runs there and can remove dialogs and finish.
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			removeDialog(2);
			showUploadQueue();
		}
	};

	/**
	 * The field initializer copies listOtherFiles when sendDatatoGallery creates the runnable on
	 * the main thread. Later selection changes therefore do not affect the loop.
	 */
	class UploadRunnable implements Runnable {
		private final ArrayList<String> filesToQueue = new ArrayList<String>(
				listOtherFiles);

		@Override
		public void run() {
			// When getFilesForUpload reports entries with status "0", new paths already present
			// for this destination are skipped. Otherwise removeUploadTable runs first and every
			// path is inserted.
			boolean isUploadinPogress = false;
			ArrayList<String> list = Utility.getFilesForUpload(
					getApplicationContext(), "0");
			if (list != null && list.size() > 0) {
				isUploadinPogress = true;
			}
			if (!isUploadinPogress) {
				Utility.removeUploadTable(getApplicationContext());
			}
			String model = android.os.Build.MODEL;
			UploadTableInsertHelper uploadHelper = new UploadTableInsertHelper(
					getApplicationContext());
			uploadHelper.prepare();
			for (int i = 0; i < filesToQueue.size(); i++) {
				String selectedImagePath = filesToQueue.get(i);
				Uri imageuri = Uri.fromFile(new File(selectedImagePath));
				// The name is the text after the last "/"; for example,
				// "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg".
				String selectedImageName = selectedImagePath
						.substring(selectedImagePath.lastIndexOf("/") + 1);
				String selectedImageMime = Utility
						.getMimeTypeFromExtension(selectedImageName);

				String selectedImageSize = Utility
						.getFileSize(selectedImagePath);

				int fORNT = Utility.rotationForImage(getApplicationContext(),
						imageuri);
				String UploadPath=StrUploadPath;
				// A missing MIME type becomes "" so the indexOf checks below cannot throw.
				if (selectedImageMime == null) {
					selectedImageMime = "";
				}
				String strFolderName = "";
				// Every branch leaves strFolderName empty and UploadPath equal to StrUploadPath,
				// so the file type never changes the destination.
				if (selectedImageMime.indexOf("image") != -1) {
					strFolderName = "";
					UploadPath = StrUploadPath;
				} else if (selectedImageMime.indexOf("video") != -1) {
					strFolderName = "";
				    UploadPath = StrUploadPath;
				} else if (selectedImageMime.indexOf("audio") != -1) {
					strFolderName = "";
				} else {
					strFolderName = "";
				}

				String[] uploadArray = new String[8];
				uploadArray[0] = selectedImagePath; // path
				uploadArray[1] = selectedImageName; // name
				uploadArray[2] = StrUploadPath;
				uploadArray[3] = strFolderName;
				uploadArray[4] = selectedImageMime; // mime
				uploadArray[5] = selectedImageSize; // size
				uploadArray[6] = "upload";
				uploadArray[7] = fORNT + ""; // orientation

				// Row values in order: name, path, destination, orientation, size, "0", today's
				// date, and "yes"/"no" for workspace origin.
				ArrayList<String> listArray = new ArrayList<String>();
				listArray.add(selectedImageName); // name
				listArray.add(selectedImagePath); // path
				listArray.add(StrUploadPath); // upload path
				listArray.add(fORNT + ""); // Orientation
				listArray.add(selectedImageSize);
				listArray.add("0");
				listArray.add(Utility.now("yyyy-MM-dd"));
				if (isfromworkspace) {
					listArray.add("yes");
				} else {
					listArray.add("no");
				}
				if (isUploadinPogress) {
					boolean bFileExist = Utility.checkUploadFileExists(
							getApplicationContext(), selectedImagePath, "0",UploadPath);
					if (!bFileExist) {
						uploadHelper.insertDataToUploadTable(listArray);
					}
				} else {
					uploadHelper.insertDataToUploadTable(listArray);
				}
			}
			// end() closes the batch that prepare() opened, after all rows are inserted.
			uploadHelper.end();

			uploadHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Broadcasts the upload count. When nothing has status "0", it calls
	 * removeFileFromUploadForQuota. It then re-enables Upload and finishes this screen.
	 */
	private void showUploadQueue() {

		Utility.sendUploadCountBroadcast(getApplicationContext());

		boolean isUploadinPogress = false;
		ArrayList<String> list = Utility.getFilesForUpload(
				getApplicationContext(), "0");
		if (list != null && list.size() > 0) {
			isUploadinPogress = true;
		}
		if (!isUploadinPogress) {
			Utility.removeFileFromUploadForQuota(getApplicationContext());
		}
		imgUpload_but.setEnabled(true);
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case FINISH:
			// A result code of 10000 from the destination activity closes this picker as well.
			if (resultCode == 10000) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a UTF-8 form POST with username, password and access_token=Y. Protocol and I/O
	 * failures are both rethrown as IOException("No internet Connection"). The caller owns the
	 * returned entity stream.
	 */
	private InputStream OpenHttpConnectionForAccount(String strURL,
			String username, String password) throws IOException {
		InputStream inputStream = null;
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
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

			inputStream = entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
		return inputStream;
	}

	/**
	 * Reads the whole body into memory in 8 KB chunks and decodes it with the platform default
	 * charset. An "error" value of FALSE gives "SUCCESS" and may update upgradeurl; a missing key
	 * is only printed. Other values return the server's "desc". An empty body or bad JSON gives
	 * "Server not responding", and other exceptions give "No internet Connection". The early
	 * return still runs finally.
	 */
	private String login(String username, String password) {
		InputStream in = null;
		String result = null;
		ByteArrayOutputStream bout = null;
		String strURL = "https://mobile.vendor.example/login";

		try {

			in = OpenHttpConnectionForAccount(strURL, username, password);
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];

			while (true) {
				int len = in.read(buffer);

				if (len < 0)
					break;

				bout.write(buffer, 0, len);
			}

			byte[] data = bout.toByteArray();

			String strStatus = new String(data);

			if (strStatus.trim().equals(""))
				return "Server not responding";

			jsonObject = new JSONObject(strStatus);
			String errorResult = jsonObject.getString("error");
			
			if (errorResult.equalsIgnoreCase("FALSE")) {
				try {
					upgradeurl = jsonObject.getString("upgrade_url");
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = "SUCCESS";
			} else {
				result = jsonObject.getString("desc");
			}

		} catch (JSONException e) {
			result = "Server not responding";
		} catch (IOException io_e) {
			System.out.println("Exception:" + io_e);
			result = "No internet Connection";

		} catch (Exception e1) {
			System.out.println("Exception:" + e1);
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
	 * Removes the progress dialog and restores the Upload button from the selection. Both branches
	 * show dialog 1, so the upgrade prompt appears whatever the login result; success only means
	 * upgradeurl may have been refreshed.
	 */
	public void onLoginTaskCompleted() {
		removeDialog(0);
		enableDisableUploadButton();
		String result = loginTask.getResult();

		if (result != null && result.equalsIgnoreCase("SUCCESS")) {
			showDialog(1);
		} else {
			showDialog(1);
		}
	}

	/**
	 * onPreExecute shows dialog 0 on the main thread. doInBackground runs login with params[0] as
	 * the username and params[1] as the password. onPostExecute reports back on the main thread.
	 */
	private class LoginTask extends AsyncTask<String, Void, Void> {
		Activity activity;
		private String strResult;
		private boolean completed;

		LoginTask(Activity dashObj) {
			this.activity = dashObj;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog(0);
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
			if (activity != null)
				((GetListViewActivity) activity).onLoginTaskCompleted();
		}

		public String getResult() {
			return strResult;
		}

		public void setActivity(Activity installFragment) {
			this.activity = installFragment;
		}

	}

	/**
	 * POSTs the stored credentials to the stored server's getAccountQuota endpoint and decodes the
	 * reply as UTF-8. For a parser response of SUCCESS, the first record's totalquota, usedquota
	 * and filecount are saved to preferences, but only when totalquota is present. Otherwise the
	 * parser's error message is returned. Any exception returns "No internet Connection".
	 */
	private String getAccQuota() {
		InputStream in = null;
		String strResponse = null;
		ByteArrayOutputStream bout = null;
		try {
			SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile",
					0);

			String username = "";
			String password = "";
			username = settings.getString("username", username);
			password = settings.getString("password", password);
			String servername = settings.getString("servername", "");

			String strUrl = "https://" + servername + "/evs/getAccountQuota";

			in = OpenHttpConnectionForServerAddress(strUrl, username, password);
			bout = new ByteArrayOutputStream();

			byte[] buffer = new byte[8192];

			while (true) {
				int len = in.read(buffer);

				if (len < 0)
					break;

				bout.write(buffer, 0, len);
			}

			byte[] data = bout.toByteArray();

			String strStatus = new String(data, "UTF-8");

			if (strStatus.trim().equals("")) {
				return "Server not responding";
			}

			xmlParser = new XMLParser(8);
			xmlParser.parseDocument(strStatus);

			String response = xmlParser.getResponse();
			if (response.equalsIgnoreCase("SUCCESS")) {
				ArrayList<Object> totalList = xmlParser.getTotalList();
				if (totalList != null && totalList.size() > 0) {
					Hashtable<String, String> tempTableData = (Hashtable<String, String>) totalList
							.get(0);
					String totalQuota = tempTableData.get("totalquota");
					String usedQuota = tempTableData.get("usedquota");
					String fileCount = tempTableData.get("filecount");

					if (totalQuota != null) {
						SharedPreferences.Editor edit = settings.edit();
						edit.putString("totalquota", totalQuota);
						edit.putString("usedquota", usedQuota);
						edit.putString("filecount", fileCount);
						edit.commit();
					}
				}
				strResponse = "SUCCESS";
			} else {
				strResponse = xmlParser.getErrorMessage();
			}
		} catch (IOException io_e) {
			System.out.println("Exception:" + io_e);
			return "No internet Connection";

		} catch (Exception e1) {
			System.out.println("Exception:" + e1);
			return "No internet Connection";
		} finally {
			try {
				if (in != null)
					in.close();
				if (bout != null)
					bout.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return strResponse;
	}

	/**
	 * Same flow as the account request, but it sends the fields uid and pwd. UrlEncodedFormEntity
	 * supplies the form content type.
	 */
	private InputStream OpenHttpConnectionForServerAddress(String strUrl,
			String username, String password) throws IOException {
		InputStream inputStream = null;
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strUrl);
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			inputStream = entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
		return inputStream;
	}

	/**
	 * Shows no dialog of its own. The result starts as "" and is replaced by getAccQuota's message
	 * in the background. The activity callback runs on the main thread.
	 */
	private class GetQuotaTask extends AsyncTask<Void, Void, Void> {
		private GetListViewActivity activity;
		private String result = "";

		public GetQuotaTask(GetListViewActivity dashboardObj) {
			this.activity = dashboardObj;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			result = getAccQuota();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (activity != null)
				activity.onQuotaTaskCompleted();
		}

		public String getResult() {
			return result;
		}

		public void setActivity(GetListViewActivity installFragment) {
			this.activity = installFragment;
		}
	}

	/**
	 * A null result becomes "". Success reads the saved quota from settings and continues in
	 * ForFullQuota; settings was set in onClick before this task started. Credential or
	 * cancelled-account messages delete local data; for example, "Invalid username or password."
	 * matches after lowercasing. Maintenance and any other non-empty message are shown as toasts.
	 * Only non-success results restore the Upload button here.
	 */
	public void onQuotaTaskCompleted() {

		String result = getQuotaTask.getResult();
		if (result == null)
			result = "";
		if (!result.equalsIgnoreCase("SUCCESS")) {
			enableDisableUploadButton();
		}

		if (result != null && result.equalsIgnoreCase("SUCCESS")) {
			totalQuota = settings.getString("totalquota", totalQuota);
			usedQuota = settings.getString("usedquota", usedQuota);
			ForFullQuota();
		} else if (result != null
				&& result.toLowerCase().indexOf("invalid username or password") != -1
				|| result.equalsIgnoreCase("INVALID PASSWORD")
				|| result.equalsIgnoreCase("INVALID USER")) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();
		} else if (result != null
				&& result
						.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();
		} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(
					getApplicationContext(),
					"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
					Toast.LENGTH_SHORT).show();
		} else if (!result.equals("")) {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
					.show();
		}
	}

	String strRootDriveName;
	String strManufacture;

	String internalSdname;

	/**
	 * A row: the entry name, which toString returns for display and path building, and its
	 * drawable id.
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
	 * getCount follows fileList.length, and getItem returns null, so rows are addressed only by
	 * position.
	 */
	private class CustomListAdapter extends BaseAdapter {
		private GetListViewActivity oGetListViewActivity;

		public CustomListAdapter(GetListViewActivity getListViewActivity) {
			this.oGetListViewActivity = getListViewActivity;
		}

		public int getCount() {
			itemFileList.size();
			return fileList.length;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Recycled rows are reset each time: the checkbox is made non-clickable so taps reach
		 * olistener. It is tagged with the position for findViewWithTag and re-checked from
		 * listOtherFiles. title must be assigned before storageName, which writes the row label
		 * into it.
		 */
		public View getView(int arg0, View oView, ViewGroup arg2) {
			if (oView == null) {
				LayoutInflater oInflater = LayoutInflater
						.from(oGetListViewActivity);
				oView = oInflater.inflate(R.layout.itemotherfiles, null);
			}

			ImageView image = (ImageView) oView.findViewById(R.id.imageView1);
			title = (TextView) oView.findViewById(R.id.textViewTitle);

			CheckBox ocheckBox = (CheckBox) oView
					.findViewById(R.id.CheckBox01);
			ocheckBox.setClickable(false);
			ocheckBox.setFocusable(false);
			ocheckBox.setFocusableInTouchMode(false);
			ocheckBox.setTag(arg0 + "");
			ocheckBox.setChecked(false);

			String chosenFile = oGetListViewActivity.fileList[arg0].toString();
			if (Build.VERSION.SDK_INT >= 8) {
				storageName(chosenFile);
			} else {
				storageName(chosenFile);
			}

			image.setImageResource(oGetListViewActivity.fileList[arg0]
					.toRetnIcon());
			// Folder rows hide the checkbox, so only files show a selection state.
			if (oGetListViewActivity.fileList[arg0].toRetnIcon() == R.drawable.folder_icon) {
				ocheckBox.setVisibility(View.GONE);
			} else {
				ocheckBox.setVisibility(View.VISIBLE);
			}
			File sel = new File(path + "/" + chosenFile);

			if (sel.isFile()) {
				String absolutePath = sel.getAbsolutePath();
				if (listOtherFiles.contains(absolutePath)) {
					ocheckBox.setChecked(true);
				} else {
					ocheckBox.setChecked(false);
				}
			}

			File extFile = new File(extSdPath + "/" + chosenFile);

			if (sel.isFile()) {
				String absolutePath = sel.getAbsolutePath();
				if (listOtherFiles.contains(absolutePath)) {
					ocheckBox.setChecked(true);
				} else {
					ocheckBox.setChecked(false);
				}
			}
			return oView;
		}

	}

	/**
	 * Labels a row "External Storage" or "Internal Storage" when path plus name equals the
	 * secondary or primary storage root, ignoring case; otherwise it shows the name. For example,
	 * at /storage/emulated the entry "0" reads "Internal Storage" when primary storage is
	 * /storage/emulated/0.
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
		} else {
			title.setText(chosenFile);
		}
	}

	/**
	 * A folder is pushed on folderStack and becomes path. Storage-detection flags are reset so the
	 * root-only logic does not run inside it, and the header is chosen from its position. A file
	 * toggles its path in listOtherFiles according to its checkbox. Upload is then enabled exactly
	 * when the selection is non-empty.
	 */
	private AdapterView.OnItemClickListener olistener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			chosenFile = fileList[arg2].file;
			CheckBox checkbox = (CheckBox) arg1.findViewWithTag(arg2 + "");
			File sel = new File(path + "/" + chosenFile);
			if (sel.isDirectory()) {
				folderStack.add(chosenFile);
				Folder_List = null;
				path = new File("" + sel);
				isToChecklisting = false;
				isInternalListing = false;
				isSdCardSubStringPresent = false;

				sdCardList.clear();
				listAdapter.notifyDataSetChanged();
				loadFileList();
				try {
					extPath = Environment2
							.getSecondaryExternalStorageDirectory()
							.getAbsolutePath();
				} catch (NoSecondaryStorageException e) {
					e.printStackTrace();
				}
				String intPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				File parentFilepath = path.getParentFile();
				// An empty parent name means the entered folder is top-level, for example
				// /storage.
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

			// sel still names the folder just entered, so after entering a folder the else branch
			// runs and shows the mount toast when isToCheckMount is set.
			if (sel.isFile()) {
				if (checkbox.isChecked()) {
					checkbox.setChecked(false);
					listOtherFiles.remove(sel.getAbsolutePath());
				} else {
					checkbox.setChecked(true);
					listOtherFiles.add(sel.getAbsolutePath());
					imgUpload_but.setEnabled(true);
				}
				if (listOtherFiles.size() > 0) {
					imgUpload_but.setEnabled(true);
				} else {
					imgUpload_but.setEnabled(false);
				}
			} else {

				if (isToCheckMount) {

					Toast.makeText(getApplicationContext(),
							"Please Mount the SDCard", Toast.LENGTH_LONG)
							.show();
				}
			}

		}

	};

}
