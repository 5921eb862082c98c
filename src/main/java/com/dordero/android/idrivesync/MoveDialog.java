/*
 * Lets the user browse the remote folder tree and pick a destination for the items queued in
 * ArrayListContainer.getFilesForMove. It then moves them there, or pastes them when the screen was
 * opened with isfromworkspace. Each folder first shows the rows cached in FileInfoDB.
 * ListFilesTask then fetches the server listing, which rewrites those rows, and getOrders
 * requeries the cursor. The current folder lives in strSelectedDrivePath and strSelectedDriveName,
 * which navigation mutates and which every task, dialog and move reads at the moment it runs. New
 * folders go through FolderTask, and moves go through MoveTask, whose completion callback updates
 * local caches, favourites, thumbnails and the bound service.
 */
package com.dordero.android.idrivesync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.FileListAdapter;
import com.dordero.android.idrivesync.util.GetLmdForFileFolder;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncDialogActivity;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MoveTask;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;
import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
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

/**
 * The activity is its own list, button and MoveInterface listener, so list taps, the three buttons
 * and MoveTask's completion all arrive on this one instance.
 */
public class MoveDialog extends IDriveSyncDialogActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, MoveInterface {

	/**
	 * Ids passed to showDialog and removeDialog and switched on in onCreateDialog. removeDialog
	 * discards the built dialog, so the next showDialog with the same id builds it again from
	 * scratch.
	 */
	private static final int PROGRESS_DIALOG = 0;
	private static final int CREATE_FOLDER_DIALOG = 1;
	private static final int MOVE_PROGRESS_DIALOG = 2;
	private static final int CONFIRMATION_DIALOG = 3;
	private static final int CONFIRMATION_DIALOG1 = 4;
	private static final int PASTE_PROGRESS_DIALOG = 5;

	/**
	 * Path and display name of the folder being shown. goToFilesScreen and the back key reassign
	 * them, and launchMoveTask uses the path as the move destination.
	 */
	private String strSelectedDrivePath = "";
	private String strSelectedDriveName = "";

	/**
	 * Folder the queued items come from. launchMoveTask compares it with the destination and
	 * appends item names to it for the workspace lookup.
	 */
	private String sourceFolder = "";
	private Button imgMove_but = null;
	private Button imgCancel_but = null;
    private ImageButton imgcreateFolder_but = null;
	/**
	 * Trimmed name from the create-folder dialog. FolderTask reads this field from its background
	 * thread, so createNewFolder sets it before starting the task.
	 */
	private String newfolderName = "";
	private ClearableEditText folderText = null;
	private Button okButton = null;
	private Button cancelButton = null;
	private Button newFolderOKButton = null;
	private Button newFolderCancelButton = null;
    private FolderTask folderTask = null;
	/**
	 * Selects paste mode instead of move mode. It drives the button label, which progress dialog
	 * is shown, the database queries and the mode handed to MoveTask.
	 */
	private boolean isfromworkspace = false;
	private String fileType;
	/**
	 * Latest MoveTask. onMoveTaskCompleted reads its result and details, and the back key cancels
	 * and detaches it.
	 */
	private MoveTask moveTask;

	ListView listView;
	Cursor listCursor;
	FileListAdapter myListAdapter;
	FileInfoDB fileDb;
	TextView textHeader, textMiddle;
	/**
	 * Stays null until onServiceConnected runs and again after a disconnect. Its one use in
	 * onMoveTaskCompleted sits inside a catch.
	 */
	ServiceInterface myServiceInterface;
	ProgressBar titleProgressBar;

	@Override
	protected void onResume() {
		// Binding here and unbinding in onPause keeps each bind paired with one unbind across the
		// visible lifetime.
		super.onResume();
		Intent myIntent = new Intent(getApplicationContext(), FavService.class);
		bindService(myIntent, conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbindService(conn);
	}

	/**
	 * Publishes the bound service's AIDL proxy into myServiceInterface, and clears it when the
	 * connection drops.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			myServiceInterface = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			myServiceInterface = ServiceInterface.Stub.asInterface(service);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newlist);

		// All extras are optional. A missing string leaves its field null, which the checks below
		// turn into defaults.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			strSelectedDrivePath = extras.getString("drivepath");
			strSelectedDriveName = extras.getString("drivename");
			sourceFolder = extras.getString("sourceFolder");
			isfromworkspace = extras.getBoolean("isfromworkspace");
			fileType = extras.getString("fileType");

		}

		// Missing path or name falls back to the root "/" with the label "Home". The root is
		// labelled "Home" even when a name was passed in.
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

		imgCancel_but = (Button) findViewById(R.id.id_cancel);
		imgcreateFolder_but = (ImageButton) findViewById(R.id.id_createfolder);
		imgMove_but = (Button) findViewById(R.id.id_move);

		// The same button triggers either a move or a paste; only its label changes here, and
		// launchMoveTask branches on isfromworkspace itself.
		if (isfromworkspace) {
			imgMove_but.setText("Paste");
		}else{
			imgMove_but.setText("Move");
		}
		imgcreateFolder_but.setVisibility(View.VISIBLE);
		imgMove_but.setOnClickListener(this);
		imgCancel_but.setOnClickListener(this);
		imgcreateFolder_but.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.mylistview);
		listView.setOnItemClickListener(this);
		listView.setFastScrollEnabled(true);
		/* Title Related Code */
		textHeader = (TextView) findViewById(R.id.id_header_filelist);
		textMiddle = (TextView) findViewById(R.id.empty);

		titleProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
		titleProgressBar.setVisibility(View.INVISIBLE);

		// Folders under these four top-level paths get their name passed through
		// Utility.getModifiedName before being shortened for the header.
		if (strSelectedDrivePath.startsWith("/Videos")
				|| strSelectedDrivePath.startsWith("/Documents")
				|| strSelectedDrivePath.startsWith("/Photos")
				|| strSelectedDrivePath.startsWith("/Music")) {
			textHeader.setText(Utility.truncateText(Utility.getModifiedName(strSelectedDriveName)));
		} else {
			textHeader.setText(Utility.truncateText(strSelectedDriveName));
		}

		// The database is kept open and reused by getOrders and goToFilesScreen for every requery.
		fileDb = new FileInfoDB(getApplicationContext());
		fileDb.open();

		// Shows the locally stored rows for this folder at once. The server refresh started by
		// loadList replaces them when it finishes.
		listCursor = fileDb.getAllFilesExceptOUTOFBOX("0", strSelectedDrivePath,
				isfromworkspace);
		myListAdapter = new FileListAdapter(this.getApplicationContext(),
				listCursor);

		listView.setAdapter(myListAdapter);
		registerForContextMenu(listView);
		if (listCursor.getCount() > 0) {
			textMiddle.setText("");
		} else { 
			textMiddle.setText(R.string.no_files); 
		}

		// Starts the server refresh even when cached rows exist, so the list always gets re-synced
		// on entry.
		loadList();
	}
	
	ListFilesTask listFilesTask;

	/**
	 * Replaces any previous task reference. Only the newest task is the one that getResult and the
	 * back key reach.
	 */
	void loadList() { 
		if (myListAdapter.getCount() < 1) { 
			textMiddle.setText("Loading...");
		}
		listFilesTask = new ListFilesTask(this);
		listFilesTask.execute();
	}

	/**
	 * Opens a folder row by navigating into it. Taps on rows whose filetype is not "0" do nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		Cursor cursor = (Cursor) listView.getItemAtPosition(position);
		int fileIndex = cursor.getColumnIndex("filename");
		String itemName = cursor.getString(fileIndex);

		int fileTypeIndex = cursor.getColumnIndex("filetype");
		String strFileType = cursor.getString(fileTypeIndex);

		if (strFileType.equals("0")) {
			// Builds the child path without doubling the slash. For example "/" + "Docs" gives
			// "/Docs", and "/A" + "Docs" gives "/A/Docs".
			if (strSelectedDrivePath.endsWith("/")) {
				goToFilesScreen(itemName, strSelectedDrivePath + itemName,
						true);
			} else {
				goToFilesScreen(itemName, strSelectedDrivePath + "/"
						+ itemName, true);
			}
			
		}

	}

	/**
	 * Called on the UI thread by ListFilesTask.onPostExecute once the listing request finishes.
	 */
	public void onListFilesTaskCompleted() {
		titleProgressBar.setVisibility(View.INVISIBLE);
		String result = listFilesTask.getResult();
		// On success the task has already rewritten the database rows, so requerying is enough to
		// show the fresh listing.
		if (result.equalsIgnoreCase("SUCCESS")) {

			getOrders();
		} else {
			listView.setVisibility(View.VISIBLE);
			if (myListAdapter.getCount() > 0) { 
				textMiddle.setText("");
			} else { 
				textMiddle.setText(R.string.no_files); 
			}
			// Credential and cancelled-account errors wipe the stored account data through
			// Utility.deleteAlldata before asking the user to sign in again.
			if (result.equalsIgnoreCase("invalid username or password")
					|| result.equalsIgnoreCase("INVALID PASSWORD")) { 
				Utility.deleteAlldata(getApplicationContext());
				Utility.showToast(
						getApplicationContext(),
						"Enter a valid email address or password to access your account");
			} else if (result
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext()); 
				Utility.showToast(
						getApplicationContext(),
						"Enter a valid email address or password to access your account");

			}

			else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) { 
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			}

			else if (!result.trim().equalsIgnoreCase("")
					&& !result.equalsIgnoreCase("NO RECORDS")) {
				Utility.showToast(getApplicationContext(), result);
			}

		}

		// The task has already finished here, so cancel(true) only marks it and has no running
		// work to stop.
		if (listFilesTask != null) {
			listFilesTask.cancel(true);
		}

	}
	

	/**
	 * Requeries the current folder and swaps the cursor into the existing adapter.
	 * CursorAdapter.changeCursor closes the cursor it replaces.
	 */
	private void getOrders() {
		listCursor = fileDb.getAllFilesExceptOUTOFBOX("0", strSelectedDrivePath,
				isfromworkspace);
		myListAdapter.changeCursor(listCursor);
		myListAdapter.notifyDataSetChanged();
		if (listCursor.getCount() > 0) {
			listView.setVisibility(View.VISIBLE);
			textMiddle.setText("");
		} else { 
			textMiddle.setText(R.string.no_files); 
		}
		// Repeats the empty check against the adapter's count rather than the cursor's, so the
		// same message shows if the adapter reports no rows.
		if (myListAdapter.getCount() < 1) { 
			textMiddle.setText(R.string.no_files); 
		}
	}

    /**
     * Holds the activity in a field rather than using the outer instance, so setActivity(null) on
     * back stops onPostExecute from calling into the screen. The folder path is taken when the
     * task is created.
     */
    private class ListFilesTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Outcome string from getDataFromServerForFiles. It is written on the worker thread and
		 * read after onPostExecute.
		 */
		private String result;
		private String folderPath = strSelectedDrivePath;
		private MoveDialog activity;

		/**
		 * Hides the list and shows the loading indicators through the held activity. This runs
		 * before doInBackground, on the UI thread.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			activity.listView.setVisibility(View.INVISIBLE);
			activity.textMiddle.setText("Loading...");
			activity.titleProgressBar.setVisibility(View.VISIBLE);

		}

		/**
		 * Network and database work happen off the UI thread. Only the result string is kept for
		 * the callback.
		 */
		protected Void doInBackground(Void... params) {
			result = getDataFromServerForFiles(folderPath);
			return null;
		}

		public ListFilesTask(MoveDialog activity) {
			this.activity = activity;
		}

		public void setActivity(MoveDialog activity) {
			this.activity = activity;
		}

		/**
		 * Reports completion only while an activity is attached. After setActivity(null) the
		 * result is silently dropped.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (activity != null) {
				activity.onListFilesTaskCompleted();
			}
		}

		public String getResult() {
			return result;
		}

	}

	/**
	 * Fetches the folder listing for strFilePath and rewrites the local rows for that folder.
	 * Returns "SUCCESS", the parser error message, "Server not responding" for an empty
	 * body, or "No internet Connection" for any exception.
	 */
	private String getDataFromServerForFiles(String strFilePath) {
		// Both streams start null, so the finally block can tell whether the request ever returned
		// a stream.
		InputStream input = null;
		ByteArrayOutputStream output = null;

		String strUsername = "";
		String strPassword = "";
		String strEvsServerName = "";
		String encKey = "";
		String strResponse = null;
		String strUrl = "";
		String strFolderPath = strFilePath;
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("IDriveSyncPrefFile", 0);

		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);

		strEvsServerName = settings.getString("servername", strEvsServerName);
		encKey = settings.getString("encpassword", encKey);
		// The stored private key is decrypted before use. An empty key means no pvtkey field is
		// sent.
		if (encKey != null && !encKey.equals("")) {
			encKey = Utility.getDecryptedPvtKey(getApplicationContext(), encKey);
		}

		// With no server name cached, it looks one up first. getServerAddress stores the name in
		// preferences, and it is read back from there.
		if (strEvsServerName.equalsIgnoreCase("")) {
			String strAddServerResponse = getServerAddress(strUsername,
					strPassword);
			if (strAddServerResponse.equalsIgnoreCase("SUCCESS")) {
				strEvsServerName = settings
						.getString("servername", strEvsServerName);
			} else {
				strResponse = "Server not responding";
				return strResponse;
			}
		}
		// strFolderPath keeps the caller's form for the database, while strFilePath gets a
		// trailing slash for the request. For example "/A" is sent as "/A/".
		strUrl = "https://" + strEvsServerName + "/evs/browseFolder";

		if (!strFilePath.endsWith("/"))
			strFilePath = strFilePath + "/";
		try {

			input = OpenHttpConnectionEvsListing(strUrl, strUsername,
					strPassword, encKey, strFilePath);

			output = new ByteArrayOutputStream();
			String strStatus = "";

			byte[] buffer = new byte[8192];
			int n = 0;
			// Drains the whole response body into memory in 8 KB chunks before decoding it as
			// UTF-8.
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
			}

			byte[] byteOutputArr = output.toByteArray();
			strStatus = new String(byteOutputArr, "UTF-8");

			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
				return strResponse;
			} else { 
				// Only a reply whose raw text carries message="SUCCESS" clears the folder's
				// existing rows. This lets the parser's inserts replace them, not add to them, and
				// on any other reply the old rows are kept.
				if (strStatus.contains("message=\"SUCCESS\"")) { 
					try {
						FileInfoDB fileInfoDB = new FileInfoDB(getApplicationContext());
						fileInfoDB.open();
						fileInfoDB.deleteFileTable("0", strFolderPath, false);
						fileInfoDB.close();
					} catch (Exception ex) {
						ex.printStackTrace();
						FileInfoDB fileInfoDB = new FileInfoDB(getApplicationContext());
						fileInfoDB.open();
						fileInfoDB.deleteFileTable("0", strFolderPath, false);
						fileInfoDB.close();
					} 
				}
			}

			// Parses the listing and writes its entries for strFolderPath. A failure in
			// pushRemainingOperations is swallowed, so the parser's own response still decides the
			// result.
			XMLParser parser = new XMLParser(8);
			parser.parseDocument(strStatus, getApplicationContext(),
					strFolderPath, false);
			try {
				parser.pushRemainingOperations();
			} catch (Exception e) {
			}
			strResponse = parser.getResponse();

			if (strResponse.equalsIgnoreCase("SUCCESS")) {
				strResponse = "SUCCESS";
				return strResponse;
			} else {
				// Non-success replies return the parser's error text. onListFilesTaskCompleted
				// matches it against the known account messages.
				strResponse = parser.getErrorMessage();
			}

		} catch (IOException e) {
			// Both catch blocks map every failure, parsing included, to the same "No internet
			// Connection" text.
			strResponse = "No internet Connection";
			System.out.println("Exception:" + e);
		}

		catch (Exception e) {
			strResponse = "No internet Connection";
			System.out.println("Exception:" + e);
		} finally {
			// output is created right after input, so it is closed inside the same guard. Close
			// errors are ignored.
			if (input != null) {
				try {
					input.close();
					output.close();
				} catch (Exception e) {
				}
			}
		}
		return strResponse;
	}
	
	/**
	 * Posts the listing request as a UTF-8 form with uid, pwd, an optional pvtkey and the folder
	 * path p. It returns the raw response stream, which the caller must close. Any protocol or I/O
	 * failure is rethrown as an IOException with the message "No internet Connection".
	 */
	private InputStream OpenHttpConnectionEvsListing(String strURL,
			String strUserName, String strPwd, String encKey, String strFilePath)
			throws IOException {

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", strUserName));
			nameValuePairs.add(new BasicNameValuePair("pwd", strPwd));
			if (encKey != null && !encKey.equals("")) {
				nameValuePairs.add(new BasicNameValuePair("pvtkey", encKey));
			}
			nameValuePairs.add(new BasicNameValuePair("p", strFilePath));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			return entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
	}

	/**
	 * Asks a fixed lookup endpoint which server serves this account. On a parsed SUCCESS it stores
	 * the first record's webApiServer under "servername" and returns "SUCCESS". It returns
	 * "SUCCESS" even when no record or name came back, in which case the preference stays empty.
	 */
	private String getServerAddress(String strUserName, String strPwd) {

		String strResponse = null;
		String strUrl = "https://server-lookup.example/evs/getServerAddress";
		InputStream input = null;
		ByteArrayOutputStream output = null;

		try {

			input = OpenHttpConnectionForServerAddress1(strUrl, strUserName,
					strPwd);

			output = new ByteArrayOutputStream();
			String strStatus = "";
			byte[] buffer = new byte[8192];
			int n = 0;
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
			}
			byte[] byteOutputArr = output.toByteArray();
			strStatus = new String(byteOutputArr, "UTF-8");

			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
				return strResponse;
			}

			XMLParser parser = new XMLParser(8);
			parser.parseDocument(strStatus);

			strResponse = parser.getResponse();
			if (strResponse.equalsIgnoreCase("SUCCESS")) {

				ArrayList totalList = parser.getTotalList();
				Hashtable<String, String> tempTableData;
				// Only the first record of the reply is consulted; any further records are
				// ignored.
				if (totalList != null && totalList.size() > 0) {
					tempTableData = (Hashtable<String, String>) totalList
							.get(0);
					String strServerName = tempTableData.get("webApiServer");
					if (strServerName != null) {
						SharedPreferences settings = getApplicationContext()
								.getSharedPreferences("IDriveSyncPrefFile", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("servername", strServerName);
						// commit writes synchronously, so the caller can read "servername" back
						// straight away on the same thread.
						editor.commit();

					}
				}
				strResponse = "SUCCESS";
				return strResponse;
			} else {
				strResponse = parser.getErrorMessage();
			}

		} catch (IOException e) {
			strResponse = "No internet Connection";
			System.out.println("Exception:" + e);
		} catch (Exception e) {
			strResponse = "No internet Connection";
			System.out.println("Exception:" + e);
		} finally {
			if (input != null) {
				try {
					input.close();
					output.close();
				} catch (Exception e) {
				}
			}
		}
		return strResponse;
	}

	/**
	 * Same form post as the listing request but with only uid and pwd. Failures are converted to
	 * an IOException with the same message.
	 */
	private InputStream OpenHttpConnectionForServerAddress1(String strURL,
			String strUserName, String strPwd) throws IOException {

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", strUserName));
			nameValuePairs.add(new BasicNameValuePair("pwd", strPwd));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			return entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
	}

	/**
	 * Switches the screen to another folder. goForward true always refetches from the server;
	 * false, used by the back key, reuses cached rows and fetches only when the folder has none
	 * locally.
	 */
	private void goToFilesScreen(String strItemName,
			String strSelectedDrivePath1, boolean goForward) {
		strSelectedDrivePath = strSelectedDrivePath1;
		strSelectedDriveName = strItemName;

		if (strSelectedDrivePath == null
				|| strSelectedDrivePath.equalsIgnoreCase("")) {
			strSelectedDrivePath = "/";
		}
		// Unlike onCreate, an empty name here becomes "Files". Going back to the root therefore
		// shows "Files" in the header, not "Home".
		if (strSelectedDriveName == null
				|| strSelectedDriveName.equalsIgnoreCase("")) {
			strSelectedDriveName = "Files";
		}

		// Strips one trailing slash except on the root, so paths are kept in the same form as the
		// database. For example "/A/B/" becomes "/A/B", while "/" is left alone.
		if (strSelectedDrivePath.length() > 1
				&& strSelectedDrivePath.endsWith("/")) {
			strSelectedDrivePath = strSelectedDrivePath.substring(0,
					strSelectedDrivePath.lastIndexOf("/"));
		}

		listView = (ListView) findViewById(R.id.mylistview);
		listView.setOnItemClickListener(this);

		/* Title Related Code */
		textHeader = (TextView) findViewById(R.id.id_header_filelist);
		textMiddle = (TextView) findViewById(R.id.empty);
		titleProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);
		titleProgressBar.setVisibility(View.INVISIBLE);

		if (strSelectedDrivePath.startsWith("/Videos")
				|| strSelectedDrivePath.startsWith("/Documents")
				|| strSelectedDrivePath.startsWith("/Photos")
				|| strSelectedDrivePath.startsWith("/Music")) {
			textHeader.setText(Utility.truncateText(Utility.getModifiedName(strSelectedDriveName)));
		} else {
			textHeader.setText(Utility.truncateText(strSelectedDriveName));
		}

		// Detaching the old cursor closes it before a fresh adapter is built for the new folder.
		myListAdapter.changeCursor(null);
		listCursor = fileDb.getAllFilesExceptOUTOFBOX("0", strSelectedDrivePath,
				isfromworkspace);
		myListAdapter = new FileListAdapter(this.getApplicationContext(),
				listCursor);
		listView.setAdapter(myListAdapter);
		registerForContextMenu(listView);
		if (listCursor.getCount() > 0) {
			textMiddle.setText("");
		}
		// Each branch that fetches replaces listFilesTask, so the back key cancels the current
		// request.
		if (goForward) {
			listFilesTask = new ListFilesTask(this);
			listFilesTask.execute();
		} else {
			if (!(listCursor.getCount() > 0)) {
				listFilesTask = new ListFilesTask(this);
				listFilesTask.execute();
			} else {
				getOrders();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, whether it closes the screen or climbs a level; other keys go
		// to the superclass.
		boolean bReturn = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Every running task is cancelled and detached first, so no late callback touches a
			// screen that is closing or has changed folder.
			if (listFilesTask != null) { 
				listFilesTask.cancel(true);
				listFilesTask.setActivity(null);
			}
			if (folderTask != null) {
				folderTask.cancel(true);
				folderTask.setActivity(null);
			}
			
			if (moveTask != null) {
				moveTask.cancel(true);
				moveTask.setActivity(null);
			}
			
			if (strSelectedDrivePath.equalsIgnoreCase("/")) {
				finish();
			} else {
				// Climbs one level by cutting the path at the last occurrence of the current name.
				// For example "/A/B" with name "B" becomes "/A/B/", then "/A/".
				if (!strSelectedDrivePath.endsWith("/"))
					strSelectedDrivePath = strSelectedDrivePath + "/";
				strSelectedDrivePath = strSelectedDrivePath.substring(0,
							strSelectedDrivePath.lastIndexOf(strSelectedDriveName));
				System.out.println("goback strselectedpath"+strSelectedDrivePath);
				if (strSelectedDrivePath.equalsIgnoreCase("/") || strSelectedDrivePath.equalsIgnoreCase("")) {
					strSelectedDrivePath = "/";
					strSelectedDriveName = "";
				} else {
					// Takes the parent's name from the new path. For example "/A/" gives "/A",
					// then "A". With goForward false, goToFilesScreen then strips the slash and
					// uses cached rows.
					strSelectedDriveName = strSelectedDrivePath.substring(0, strSelectedDrivePath.lastIndexOf("/"));
					strSelectedDriveName = strSelectedDriveName.substring(strSelectedDriveName.lastIndexOf("/") + 1, strSelectedDriveName.length());
				}

				goToFilesScreen(strSelectedDriveName, strSelectedDrivePath,
						false);
			}
			break;

		default:
			bReturn = super.onKeyDown(keyCode, event);
			break;
		}
		return bReturn;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
        // The dialog is rebuilt on each open, because createNewFolder and the cancel button both
        // call removeDialog.
        case R.id.id_createfolder:
         	showDialog(CREATE_FOLDER_DIALOG); 
			break;
		case R.id.id_cancel:
			finish();
			break;

		case R.id.id_move:
			launchMoveTask();
			break;

		default:
			break;
		}

	}

	/**
	 * Decides whether the move needs a workspace warning before it starts, and otherwise starts
	 * MoveTask at once with the current folder as the destination.
	 */
	void launchMoveTask() { 
		/************* for showing confirmation alert start ********************/ 
		boolean isSelectedfolderWorkspace = false;
		boolean isSourcefolderworkspace = false;
		boolean isSourcefolderhasworkspace = false;
		
		ArrayList<HashMap<String, String>> FilesForMove = ArrayListContainer
				.getFilesForMove();
		// Every item whose filetype is not "1" is checked, and any such item can set the source
		// flags. When all items have filetype "1", all three flags stay
		// false and the move starts without a prompt.
		for (int j = 0; j < FilesForMove.size(); j++) {
			HashMap<String, String> fileInfo = FilesForMove.get(j);
			String fileType = fileInfo.get("filetype");
			if (!fileType.equals("1")) {
				String strSourceFolderishared = fileInfo.get("shared");
				String referenceFolderName = fileInfo
						.get("filename");
				// Looks up whether the destination itself is a workspace. This only depends on
				// strSelectedDrivePath, so each iteration yields the same value.
				isSelectedfolderWorkspace = Utility.isFolderWorkspace(
						getApplicationContext(),
						Utility.getReferencePathFromPath(strSelectedDrivePath),
						Utility.getNameFromPath(strSelectedDrivePath));
				// Once any queued item is shared as "W" or "B", this flag stays true for the rest
				// of the loop.
				if (isSourcefolderworkspace
						|| strSourceFolderishared.equalsIgnoreCase("W")
						|| strSourceFolderishared.equalsIgnoreCase("B")) {
					isSourcefolderworkspace = true;
				} else {
					isSourcefolderworkspace = false;
				}
				String path = sourceFolder + "/" + referenceFolderName;
				// Marks the source as containing a workspace if any queued item's full path, built
				// from sourceFolder and the item name, is recorded in the workspace database.
				isSourcefolderhasworkspace = isSourcefolderhasworkspace || Utility
						.isPathExistinWorkspaceDB(getApplicationContext(), path);

			}
		}
		
		// Paths are compared as exact strings, and a match shows a toast without starting any
		// task.
		if (strSelectedDrivePath.equals(sourceFolder)) {
			Utility.showToast(getApplicationContext(),
					"Source and destination folder is same");
		}
		else if (isSelectedfolderWorkspace && isSourcefolderworkspace) {
			showDialog(CONFIRMATION_DIALOG);
		} else if (isSelectedfolderWorkspace && isSourcefolderhasworkspace) {
			showDialog(CONFIRMATION_DIALOG1);
		} else {
			/************* for showing confirmation alert end ********************/
			if (isfromworkspace) {// please wait for paste alert
				showDialog(PASTE_PROGRESS_DIALOG); 
			} else {
				showDialog(MOVE_PROGRESS_DIALOG); 
			}
			// MoveTask receives the destination as its argument and calls back into
			// onMoveTaskCompleted through MoveInterface.
			moveTask = new MoveTask(getApplicationContext(), this,
					isfromworkspace, isSelectedfolderWorkspace);
			moveTask.execute(strSelectedDrivePath);
		}
	}

	/**
	 * Entry point after a confirmation dialog's OK. It shows the matching progress dialog and
	 * starts MoveTask with the given workspace flag.
	 */
	void runMoveTask(boolean isfolderworkspace) { 
		if (isfromworkspace) {// please wait for paste alert
			showDialog(PASTE_PROGRESS_DIALOG); 
		} else {
			showDialog(MOVE_PROGRESS_DIALOG); 
		}
		moveTask = new MoveTask(getApplicationContext(), this, isfromworkspace,
				isfolderworkspace);
		moveTask.execute(strSelectedDrivePath);
	}

	
	/**
	 * Holds whichever AlertDialog onCreateDialog built last, either the create-folder dialog or a
	 * confirmation.
	 */
	private AlertDialog myStatusDialog;
	
	/**
	 * Reassigned by each progress case, so it refers to the most recently created progress dialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Android calls this once per id until removeDialog discards the result. Each case builds its
	 * dialog from scratch.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case PROGRESS_DIALOG:
			// Progress dialogs can't be dismissed by back or outside taps. Only removeDialog in a
			// completion callback closes them.
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			dialog = progressDialog;
			break;
           
	    case CREATE_FOLDER_DIALOG:
            
			// Clears any name left from an earlier attempt, since the dialog is rebuilt every time
			// it is opened.
			newfolderName = "";
			View.OnClickListener okListener = new View.OnClickListener() {
				public void onClick(View v) {
					createNewFolder();
				}
			};

			View.OnClickListener cancelListener = new View.OnClickListener() {
				public void onClick(View v) {
					folderText.setText("");
					removeDialog(CREATE_FOLDER_DIALOG);
				}
			};
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.customfolder,
					(ViewGroup) findViewById(R.id.enclayout));

			folderText = (ClearableEditText) layout.findViewById(R.id.folderval);
			folderText.setText("");
			/*
			 * Listener for enter button press
			 */
			folderText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// A soft-keyboard Done action can arrive with a null event, so that
							// case only checks actionId. With an event, Done or a hardware Enter
							// key-down both submit.
							if (event != null) {
								if (actionId == EditorInfo.IME_ACTION_DONE
										|| (event.getAction() == KeyEvent.ACTION_DOWN)
										&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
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
			newFolderOKButton.setOnClickListener(okListener);
			newFolderCancelButton.setOnClickListener(cancelListener);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();
			// Cancelling with back clears the typed name, just as the cancel button does.
			myStatusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					folderText.setText("");
				}

			});
			// Uses the custom layout with zero padding instead of the builder's default frame.
			myStatusDialog.setView(layout, 0, 0, 0, 0);

			dialog = myStatusDialog;
			break;
		case MOVE_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Moving...");
			dialog = progressDialog;
			break;
		case PASTE_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Copying...");
			dialog = progressDialog;
			break;
		case CONFIRMATION_DIALOG:

			DialogInterface.OnClickListener dialogConfirmationOKListener = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					// The confirmed move is only started when Utility.isOnline reports a
					// connection; otherwise a toast is shown and nothing runs.
					if (Utility.isOnline(getApplicationContext())) {
						runMoveTask(true);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}
			};

			// Declining starts no task; the button itself dismisses the confirmation.
			DialogInterface.OnClickListener dialogConfirmationCancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(MOVE_PROGRESS_DIALOG);
				}
			};

			LayoutInflater layoutinflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layoutDialog = layoutinflater2.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView dialogText = (TextView) layoutDialog
					.findViewById(R.id.text);
			dialogText
					.setText("A WorkSpace cannot be moved inside another WorkSpace. If you continue, the WorkSpace you are attempting to move will be unshared. Do you want to continue?");

			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setView(layoutDialog);
			builder1.setPositiveButton("OK", dialogConfirmationOKListener);
			builder1.setNegativeButton("Cancel",
					dialogConfirmationCancelListener);
			myStatusDialog = builder1.create();
			// Back can cancel the confirmation, but a tap outside it can't.
			myStatusDialog.setCancelable(true); 
			myStatusDialog.setCanceledOnTouchOutside(false); 
			dialog = myStatusDialog;
			break;
			
		case CONFIRMATION_DIALOG1:

			DialogInterface.OnClickListener dialogConfirmationOKListener1 = new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					if (Utility.isOnline(getApplicationContext())) {
						// Same path as the first confirmation: the move starts with the workspace
						// flag forced to true.
						runMoveTask(true);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}
			};

			DialogInterface.OnClickListener dialogConfirmationCancelListener1 = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(MOVE_PROGRESS_DIALOG);
				}
			};

			LayoutInflater layoutinflater3 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layoutDialog1 = layoutinflater3.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView dialogText1 = (TextView) layoutDialog1
					.findViewById(R.id.text);
			dialogText1
					.setText("Selected Folder contains one or more WorkSpaces. Moving it will unshare the WorkSpace(s) with members. Do you want to continue?");

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setView(layoutDialog1);
			builder2.setPositiveButton("OK", dialogConfirmationOKListener1);
			builder2.setNegativeButton("Cancel",
					dialogConfirmationCancelListener1);
			myStatusDialog = builder2.create();
			myStatusDialog.setCancelable(true); 
			myStatusDialog.setCanceledOnTouchOutside(false); 
			dialog = myStatusDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	
	/**
	 * Validates in this order: connection, blank name, forbidden characters, then a duplicate in
	 * the local cache. It closes the dialog and starts FolderTask only when all of them pass.
	 */
	private void createNewFolder() {
		if (Utility.isOnline(getApplicationContext())) {
			// Hides the soft keyboard before any toast or progress dialog appears over it.
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(folderText.getApplicationWindowToken(),
					0);
			newfolderName = folderText.getText().toString().trim();
			strErrorMessage = "";

			if (!newfolderName.trim().equals("")
					&& newfolderName.trim().length() > 0) { 
				// Utility.checkSpecialCharacters returns true when the name contains a disallowed
				// character, which takes the error branch below.
				boolean filenameFlag = Utility
						.checkSpecialCharacters(newfolderName);
				if (!filenameFlag) { 
					folderText.setText("");
					FileInfoDB db = new FileInfoDB(getApplicationContext());
					db.open();
					// This duplicate check only sees locally cached rows. FolderTask checks again,
					// and the server can still reply EXISTS.
					boolean exist = db.isDirectoryPresent(strSelectedDrivePath,
							newfolderName, isfromworkspace);
					db.close();
					if (!exist) {

						// The input dialog is removed before the task shows its own progress
						// dialog.
						removeDialog(CREATE_FOLDER_DIALOG);

						folderTask = new FolderTask(this);
						folderTask.execute();

					} else {
						Utility.showToast(getApplicationContext(),
								"Folder already exists");
					}
				} else {
					folderText.setText("");
					removeDialog(CREATE_FOLDER_DIALOG);
					Toast.makeText(
							getApplicationContext(),
							"File / Folder name cannot contain characters < > ` / ? | : * \" .",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				folderText.setText("");
				Toast.makeText(getApplicationContext(),
						"Folder name cannot be blank", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}

	}

	/**
	 * Shared between FolderTask's background thread and onTaskFolderCompleted. AsyncTask runs
	 * onPostExecute after doInBackground, so the UI side reads the final value.
	 */
	private String strErrorMessage;

	/**
	 * Creates newfolderName inside the current folder on the server. It keeps the result, error
	 * text and server modification date for onTaskFolderCompleted.
	 */
	private class FolderTask extends AsyncTask<Uri, Void, Void> {
		private String strResult = "";
		private MoveDialog activity;
		private FileInfoDB filedb;
		/**
		 * Set in onPostExecute so that setActivity can re-deliver the result if an activity is
		 * attached after the task has finished.
		 */
		private boolean completed;

		private FolderTask(MoveDialog activity) {
			this.activity = activity;
			// The database is opened in onPreExecute on the UI thread and closed in doInBackground
			// right after the duplicate check.
			filedb = new FileInfoDB(getApplicationContext());
		}

		public String getResult() {
			return strResult;
		}

		protected void onPreExecute() {
			activity.showDialog(PROGRESS_DIALOG);
			activity.titleProgressBar.setVisibility(View.VISIBLE);
			filedb.open();
		}

		/**
		 * Reads the activity's current folder and name fields at run time rather than copies taken
		 * when the task was created.
		 */
		protected Void doInBackground(Uri... urlarr) { 
			boolean exist = filedb.isDirectoryPresent(strSelectedDrivePath,
					newfolderName, isfromworkspace);
			filedb.close();
			// A duplicate found here gives "fail", which onTaskFolderCompleted treats as an error
			// and shows strErrorMessage.
			if (exist) {
				strResult = "fail";
				strErrorMessage = "Folder already exists";
			} else
				strResult = createFolder();

			return null;
		}

		/**
		 * Returns the parser's response word, or null if the body was empty or an exception
		 * occurred; the user-facing text goes into strErrorMessage. Unlike the listing request, it
		 * does no server lookup and uses the cached server name as is.
		 */
		private String createFolder() { 
			InputStream input = null;
			ByteArrayOutputStream output = null;

			String strUsername = "";
			String strPassword = "";
			String encKey = "";
			String strEvsServerName = "";
			String strURL = "";
			String strResponse = null;
			String NewFolderPath = "";
			strErrorMessage = "";
			SharedPreferences settings = getApplicationContext()
					.getSharedPreferences("IDriveSyncPrefFile", 0);

			strUsername = settings.getString("username", strUsername);
			strPassword = settings.getString("password", strPassword);
			strEvsServerName = settings.getString("servername", strEvsServerName);
			NewFolderPath = strSelectedDrivePath;

			encKey = settings.getString("encpassword", encKey);
			if (encKey != null && !encKey.equals("")) {
				encKey = Utility.getDecryptedPvtKey(getApplicationContext(),
						encKey);
			}
			strEvsServerName = settings.getString("servername", strEvsServerName);
			strURL = "https://" + strEvsServerName + "/evs/createFolder";
			try {
				input = OpenHttpConnectionForFolder(strURL, strUsername,
						strPassword, NewFolderPath, newfolderName, encKey);

				output = new ByteArrayOutputStream();
				String strStatus = "";
				byte[] buffer = new byte[8192];
				int n = 0;
				while (-1 != (n = input.read(buffer))) {
					output.write(buffer, 0, n);
				}

				byte[] byteOutputArr = output.toByteArray();
				strStatus = new String(byteOutputArr, "UTF-8");
				if (strStatus.trim().equals("")) {
					strErrorMessage = "Server not responding";
					return strResponse;
				}

				XMLParser parser = new XMLParser(8);
				parser.parseDocument(strStatus);
				strResponse = parser.getResponse();
				// On SUCCESS it also asks the server for the new folder's modification date. This
				// value becomes the lmd columns of the local row.
				if (strResponse.equalsIgnoreCase("SUCCESS")) {
					strErrorMessage = "";
					GetLmdForFileFolder getFileFolder = new GetLmdForFileFolder(
							activity);
					String lmg = getFileFolder.getLMD(NewFolderPath,
							newfolderName);
					setLmd(lmg);
				} else if (strResponse.equalsIgnoreCase("EXISTS")) {
					strErrorMessage = "File / Folder already exists.";
				} else if (strResponse.equalsIgnoreCase("FAIL")) {
					strErrorMessage = parser.getErrorMessage();

				} else if (strResponse.equalsIgnoreCase("ERROR")) {
					strErrorMessage = parser.getErrorMessage();
				}

			} catch (IOException e) {
				strErrorMessage = "No internet Connection";
			}

			catch (Exception e) {
				strErrorMessage = "No internet Connection";
			} finally {
				if (input != null) {
					try {
						input.close();
						output.close();
					} catch (Exception e) {
					}
				}
			}
			return strResponse;
		}

		/**
		 * Posts uid, pwd, the parent path p and foldername, plus pvtkey when the decrypted key is
		 * non-empty. Errors are rethrown as an IOException with the message "No internet
		 * Connection".
		 */
		private InputStream OpenHttpConnectionForFolder(String strURL,
				String strUserName, String strPwd, String strFolderPath,
				String newFolderName, String encValue) throws IOException {

			HttpClient httpclient = HttpUtils.getNewHttpsClient();
			HttpPost httppost = new HttpPost(strURL);

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("uid", strUserName));
				nameValuePairs.add(new BasicNameValuePair("pwd", strPwd));
				nameValuePairs.add(new BasicNameValuePair("p", strFolderPath));
				nameValuePairs.add(new BasicNameValuePair("foldername",
						newFolderName));
				if (encValue.length() > 0) {
					nameValuePairs
							.add(new BasicNameValuePair("pvtkey", encValue));
				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				HttpResponse response = httpclient.execute(httppost);

				HttpEntity entity = response.getEntity();
				return entity.getContent();
			} catch (ClientProtocolException e) {
				throw new IOException("No internet Connection");
			} catch (IOException e) {
				throw new IOException("No internet Connection");
			}
		}

		/**
		 * Marks completion before notifying, so a later setActivity sees it even if no activity
		 * was attached now.
		 */
		protected void onPostExecute(Void result) {
			completed = true;
			notifyActivityTaskCompleted();
		}

		/**
		 * Reattaching to a finished task delivers its completion immediately. setActivity(null)
		 * from the back key suppresses delivery.
		 */
		private void setActivity(MoveDialog activity) {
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

		/**
		 * Server modification date for the new folder. It stays null unless the create request
		 * returned SUCCESS.
		 */
		private String lmd;

		public void setLmd(String lmd) {
			this.lmd = lmd;

		}

		public String getLmd() {

			return lmd;

		}

	}
	
	private void onTaskFolderCompleted() {
		// The progress dialog is removed first on both branches, since it can't be dismissed any
		// other way.
		removeDialog(PROGRESS_DIALOG);
		titleProgressBar.setVisibility(View.INVISIBLE);

		// createFolder returns null when the request failed or the reply was empty
		if ("SUCCESS".equalsIgnoreCase(folderTask.getResult())) {
			// Fires SendNotificationTask for the created folder on its own thread; nothing waits
			// for it.
			new SendNotificationTask(getApplicationContext()).execute("1008",
					"", "1");
			 
			// Builds the 21 positional column values that Utility.insertDataToFileInfo expects.
			// Index 0 is the name and 7 the parent path, while 10, 11 and 19 carry the
			// modification date, so the order must match that method.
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
				// If the server date could not be fetched, today's date in yyyy-MM-dd form stands
				// in for all three date columns.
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
			listData.add(19, lmd);// Modifiedlmd
			listData.add(20, "no");

			Utility.insertDataToFileInfo(listData, getApplicationContext());

			// Refreshes the current listing, then moves into the new folder with goForward true,
			// which fetches its contents from the server.
			getOrders(); 
			if (strSelectedDrivePath.endsWith("/")) { 
				goToFilesScreen(newfolderName, strSelectedDrivePath
						+ newfolderName, true);
			} else {
				goToFilesScreen(newfolderName, strSelectedDrivePath
						+ "/" + newfolderName, true);
			}
			if (folderTask != null) {
				folderTask.cancel(true);
			}
		} else {
			// Credential and cancelled-account errors wipe the stored account data without a toast
			// here. A maintenance reply gets a fixed message, and any other error text is shown as
			// is.
			if (strErrorMessage
					.toLowerCase().indexOf("invalid username or password") != -1
					|| strErrorMessage.equalsIgnoreCase("INVALID PASSWORD")) {

				Utility.deleteAlldata(getApplicationContext()); 	
			} else if (strErrorMessage
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext()); 	
			} else if (strErrorMessage.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {

				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			}

			else {
				Toast.makeText(getApplicationContext(), strErrorMessage,
						Toast.LENGTH_SHORT).show();
			}

		}
	}
	
	@Override
	public void onMoveTaskCompleted() {
		// Called through MoveInterface once MoveTask finishes. Its overall result decides between
		// the per-item bookkeeping and the error messages.
		String strResultData = moveTask.getResult();
		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			if(!isfromworkspace){ 
			new SendNotificationTask(getApplicationContext()).execute("1004",
					"", "1");
			String strDestinationPath = moveTask.getDestinationPath();
			ArrayList<Hashtable<String, String>> dataList = moveTask.getDetails();
			String status;
			Hashtable<String, String> resultDetail;
			int no_of_success = 0;
			// Details are paired with queued items by index, so MoveTask must report them in the
			// same order as getFilesForMove. Items that failed are skipped.
			for (int i = 0; i < dataList.size(); i++) {
				resultDetail = dataList.get(i);
				status = resultDetail.get("result");
				if (status.equalsIgnoreCase("SUCCESS")) {
					no_of_success++;
					HashMap<String, String> fileInfo = (HashMap) (ArrayListContainer
							.getFilesForMove()).get(i);

					String referenceFolderPath = fileInfo.get("referencefolder");
					String referenceFolderName = fileInfo.get("filename");

					String newFullPath = "";

					// Joins paths without doubling the slash. For example destination "/B" and
					// name "x" give "/B/x", and source "/A/" gives "/A/x".
					if (strDestinationPath.endsWith("/")) {
						newFullPath = strDestinationPath + referenceFolderName;
					} else {
						newFullPath = strDestinationPath + "/"
								+ referenceFolderName;
					}
					String oldFullPath = "";
					if (referenceFolderPath.endsWith("/")) {
						oldFullPath = referenceFolderPath + referenceFolderName;
					} else {
						oldFullPath = referenceFolderPath + "/"
								+ referenceFolderName;
					}

					// Keeps every local copy in step with the server: the cached and file rows,
					// the cached file itself, favourites and thumbnails all move from the old
					// parent to the destination under the same name.
					Utility.updateCacheDataForRename(getApplicationContext(),
							referenceFolderName, referenceFolderName,
							referenceFolderPath, strDestinationPath,
							isfromworkspace);
					Utility.updateFileDataForRename(getApplicationContext(),
							referenceFolderName, referenceFolderName,
							referenceFolderPath, strDestinationPath,
							isfromworkspace);
					/* change file path in Cache Dir */
					Utility.changeFileFromCacheForMove(getApplicationContext(),
							oldFullPath, newFullPath, referenceFolderName,
							isfromworkspace);

					/**************************
					 * For Favourite Modification starts
					 *******************************/
					Utility.updateFavDataForRename(getApplicationContext(),
							referenceFolderName, referenceFolderName,
							referenceFolderPath, strDestinationPath,
							isfromworkspace);
					/**************************
					 * For Favourite Modification ends
					 ********************************/
					Utility.renameThumbnails(getApplicationContext(),
							referenceFolderName, referenceFolderName,
							referenceFolderPath, strDestinationPath,
							isfromworkspace);

					// Splits the new path into parent and name. For example "/B/x" gives "x" and
					// "/B"; "/x" gives an empty parent, which becomes "/".
					String filenamerenamefolder = newFullPath.substring(
							newFullPath.lastIndexOf("/") + 1,
							newFullPath.length());
					String pathtorenamefolder = newFullPath.substring(0,
							newFullPath.lastIndexOf(filenamerenamefolder) - 1);
					if (pathtorenamefolder == null
							|| pathtorenamefolder.equals("")) {
						pathtorenamefolder = "/";
					}
					String strsharedfolder = Utility.isFolderShared(
							getApplicationContext(), pathtorenamefolder,
							filenamerenamefolder);
					// The moved folder's workspace flag is rewritten locally according to its
					// shared value, "B" or "W"; any other value leaves it unchanged.
					if ((strsharedfolder.equalsIgnoreCase("B"))) {
						Utility.updateFileDataForWorkspace(
								pathtorenamefolder, filenamerenamefolder,
								getApplicationContext(), "P");
					} else if ((strsharedfolder.equalsIgnoreCase("W"))) {
						Utility.updateFileDataForWorkspace(
								pathtorenamefolder, filenamerenamefolder,
								getApplicationContext(), "-");
					}

					// Tells the bound service about the path change. If the service isn't bound,
					// the call fails and the catch logs the error, so the local updates above
					// still stand.
					try {
						myServiceInterface.pauseDownloadForRename(oldFullPath,
								newFullPath);
					} catch (Exception err) {
						err.printStackTrace();
					}

				}
			}

			// The screen closes if at least one item moved. For example with 3 queued items and 1
			// success, it toasts that the items were moved and finishes.
			if (no_of_success > 0) {

				Utility.showToast(getApplicationContext(),
						"Selected items have been moved");
				getOrders();
				finish();

			} else {
				Utility.showToast(getApplicationContext(),
						"Unable to move file(s) / folder(s)");
			}
			}else{//please wait for copy
				Hashtable<String, String> resultDetail;
				// In paste mode only the first detail entry's description is shown. It is shown as
				// a long toast whatever its status.
				resultDetail = (Hashtable<String, String>) moveTask.getDetails().get(0);
				String resultDesc = resultDetail.get("desc");
				Utility.showLongToast(getApplicationContext(), resultDesc);
				getOrders();
				finish();
				
				// finish only schedules destruction, so the dialog can still be removed on this
				// same call.
				removeDialog(PASTE_PROGRESS_DIALOG);
			}

		} else {
			// Failure messages are handled as after a listing, except that the credential check
			// matches the text anywhere in the reply, ignoring case.
			if (strResultData
					.toLowerCase().indexOf("invalid username or password") != -1
					|| strResultData.equalsIgnoreCase("INVALID PASSWORD")) {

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

			} else if (strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {

				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			}

			else if (!strResultData.equalsIgnoreCase("")) {
				Toast.makeText(getApplicationContext(), strResultData,
						Toast.LENGTH_SHORT).show();
			}

		}
		// Runs on every path, so neither progress dialog outlives the task.
		removeDialog(MOVE_PROGRESS_DIALOG);
		removeDialog(PASTE_PROGRESS_DIALOG);
	}

}
