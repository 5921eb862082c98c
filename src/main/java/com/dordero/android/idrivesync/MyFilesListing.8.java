package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.android.Facebook;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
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
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.RenameTask;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;

import java.io.ByteArrayOutputStream;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyFilesListing extends IDriveSyncActivity implements
		AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, DownloadInterface,
		RenameInterface, DeleteInterface, CheckVersionInterface,
		FbShareTaskInterface, Facebook.DialogListener, LinkInterface,
		MoveInterface, MultipleDeleteInterFace, GetTokenInterface,
		QuickAction.OnActionItemClickListener,
		NewMultipleShareTask.MultipleShareInterface,
		TwitterAuthenticateTask.TwitterAuthenticateTaskInterface,
		TweetTask.TweetTaskInterface, GetQuotaTask.GetQuotaTaskInterface,
		ICustomOptionsMenuObserver {

	/**
	 * Method to get Server Address. Sends a request for it and stores the
	 * returned server name in the preferences.
	 */
	private String getServerAddress(String strUserName, String server_proxy) {
		// Returns "SUCCESS", the server's error message, "Server not responding" for a blank body,
		// or "No internet Connection" for any exception. It never returns null.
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
			// read() returns -1 only at end of stream, so a read of 0 bytes keeps looping instead
			// of ending early.
			while ((len = in.read(buff)) >= 0) {
				os.write(buff, 0, len);
			}
			byte[] arr = os.toByteArray();
			String strStatus = new String(arr, "UTF-8");
			// A body of only whitespace counts as no answer and is never handed to the parser.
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
						// The stored "servername" is left unchanged when the list is empty or has
						// no webApiServer entry, yet the result is still "SUCCESS".
						String serverName = subhash.get("webApiServer");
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
			// Both closes share one try, so the empty catch also covers a stream that was never
			// assigned.
			try {
				in.close();
				os.close();
			} catch (Exception e) {
			}
		}
		return strReturn;
	}

	/**
	 * Both exception types become the same message. getServerAddress replaces it with its own text
	 * anyway.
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
		// isLoading must be cleared before getOrders(), which does nothing while it is true.
		isLoading = false;
		textMiddle.setText("");
		titleProgressBar.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.VISIBLE);
		try {
			// A null result throws here, and the catch still lets getOrders() run below.
			String result = listFilesTask.getResult();
			if (result.equalsIgnoreCase("SUCCESS")) {

			} else if (result.equalsIgnoreCase("invalid username or password")
					|| result.equalsIgnoreCase("INVALID PASSWORD")) {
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

			// A list request still in progress makes this call a no-op. onListFilesTaskCompleted
			// calls it again once loading ends.
			if (isLoading == false) {

				listView.setVisibility(View.VISIBLE);
				listCursor = fileDb.getAllFiles("0", strSelectedDrivePath,
						isfromworkspace);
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
				// This check runs after the cursor check and decides the final text and count
				// visibility.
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
			// pvtkey is sent only when a non-empty key is given, so accounts without one post only
			// uid, pwd and p.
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

	boolean isMenuVisible;

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		isMenuVisible = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (myListAdapter.getMode() == Constants.EDIT_MODE) {
				toggleMode(Constants.NON_EDIT_MODE);
			} else {
				if (myStatusDialog != null) {
					// 20 is the dialog id for myStatusDialog.
					removeDialog(20);
				}
				// While the move UI is open, Back only closes it and leaves the folder unchanged.
				if (chooseLocation != null) {
					hideMoveUI();
					return true;
				}
				if (isfromworkspace) {
					if (strSelectedDrivePath
							.equalsIgnoreCase("/")) {
						Utility.removeWorkspaceListingFromFileDB(getApplicationContext());
						finish();
					}
				}
				// Running tasks are cancelled and detached before the path changes, so their
				// results do not land on the new folder.
				if (listFilesTask != null) {
					isLoading = false;
					listFilesTask.cancel(true);
					listFilesTask.setActivity(null);
				}
				if (folderTask != null) {
					folderTask.cancel(true);
					folderTask.setActivity(null);
				}
				// At the root of the main listing, Back keeps the activity and moves the task to
				// the background. A search or workspace listing is finished instead.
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
		// There is no break here: after marking the menu visible, it falls through so the
		// superclass still handles the key.
		case KeyEvent.KEYCODE_MENU:
			if (!isMenuVisible) {
				isMenuVisible = true;
			}
		default:
			return super.onKeyDown(keyCode, event);

		}

	}

	/**
	 * Moves one level up. For example, "/a/b" with name "b" becomes "/a/b/". lastIndexOf("b") is
	 * 3, so the path is "/a/" and the name is "a". strSelectedDriveName must occur in the path, or
	 * substring(0, -1) throws.
	 */
	void extraLogic() {
		if (!strSelectedDrivePath.endsWith("/"))
			strSelectedDrivePath = strSelectedDrivePath + "/";

		strSelectedDrivePath = strSelectedDrivePath.substring(0,
				strSelectedDrivePath.lastIndexOf(strSelectedDriveName));

		System.out.println("goback strselectedpath" + strSelectedDrivePath);

		// An empty result comes from a path without a leading slash, and it is treated as root. At
		// the workspace root the name comes from "subrootfoldername".
		if (strSelectedDrivePath.equalsIgnoreCase("/")
				|| strSelectedDrivePath.equalsIgnoreCase("")) {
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

	private boolean flag;

	private void setMenuBackground() {

		// setFactory may be called only once per inflater, so flag keeps a second call from
		// throwing.
		if (!flag) {
			flag = true;

			getLayoutInflater().setFactory(new LayoutInflater.Factory() {

				public View onCreateView(final String name, Context context,
						final AttributeSet attrs) {

					// Only icon menu items are styled. Returning null for other names lets normal
					// inflation create them.
					if (name
							.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
						try {
							LayoutInflater f = getLayoutInflater();
							final View[] view = new View[1];

							{

								try {

									view[0] = f.createView(name, null, attrs);
								} catch (InflateException ex) {
									// If createView fails when called directly, it is tried again
									// from inside an inflate call.
									chaneDeafultMenu(name, attrs, f, view);
								}

							}

							// The styling is posted so it runs after this view has been returned
							// and inflated. view[0] must be set by then.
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
	 * Gets the view by calling createView from inside f.inflate. The stub parser's next() creates
	 * the view and then throws, so only next() is ever called. The inflation is abandoned and the
	 * InflateException is swallowed. The view comes back only through view[0], which stays null if
	 * both attempts fail.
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
					// Throwing here stops inflate before it reads any parser state, all of which
					// is stubbed.
					throw new XmlPullParserException("exit");

				}
			}, null, false);
		} catch (InflateException e1) {

		}
	}

	@Override
	public void onTaskRenameCompleted() {
		// 4 is the id of the dialog shown while the rename runs.
		removeDialog(4);
		titleProgressBar.setVisibility(View.INVISIBLE);
		String strResultData = renameTask.getResult();
		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			new SendNotificationTask(getApplicationContext()).execute(
					"1006", "", "1");
			// The cache and favourites are updated before getOrders() reloads the list. The same
			// folder path is passed as both old and new parent, because a rename does not move the
			// item.
			Utility.changeFileFromCacheForRename(getApplicationContext(),
					strSelectedDrivePath, renameTask.getOldName(),
					renameTask.getNewName());
			Utility.updateFavDataForRename(getApplicationContext(),
					renameTask.getNewName(), renameTask.getOldName(),
					strSelectedDrivePath, strSelectedDrivePath, isfromworkspace);
			try {
				// A failure to pause downloads is only logged and does not stop the list refresh.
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

	ProgressBar titleProgressBar;
	FileInfoDB fileDb;
	ListView listView;
	public FileListAdapter myListAdapter;
	Cursor listCursor;
	/**
	 * "/" is the root. extraLogic expects strSelectedDriveName to be the last segment of this
	 * path.
	 */
	private String strSelectedDrivePath = "";
	private String strSelectedDriveName = "";
	TextView textMiddle;
	boolean isLoading = false;
	boolean moveTaskToBackCalled = false;
	private boolean isfromworkspace = false;
	private AlertDialog myStatusDialog = null;
	private FolderTask folderTask = null;
	private TextView countView = null;
	private String isFromSearch;
	private XMLParser xmlParser;
	View chooseLocation;
	String pathFromSearch;
	ListFilesTask listFilesTask;
	RenameTask renameTask;
	ServiceInterface myServiceInterface;

}
