package com.dordero.android.idrivesync;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.android.Facebook;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.FileListAdapter;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * This class is used for displaying the main files view within the application.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyFilesListing extends IDriveSyncActivity implements
		AdapterView.OnItemClickListener, DialogInterface.OnCancelListener,
		DownloadInterface, RenameInterface, DeleteInterface,
		CheckVersionInterface, FbShareTaskInterface, Facebook.DialogListener,
		LinkInterface, MoveInterface, MultipleDeleteInterFace,
		GetTokenInterface, QuickAction.OnActionItemClickListener,
		NewMultipleShareTask.MultipleShareInterface,
		TwitterAuthenticateTask.TwitterAuthenticateTaskInterface,
		TweetTask.TweetTaskInterface, GetQuotaTask.GetQuotaTaskInterface,ICustomOptionsMenuObserver 

{

	private String strSelectedDrivePath = "";
	private String strSelectedDriveName = "";
	ListView listView;
	public FileListAdapter myListAdapter;
	Context context;
	static String[] subacc;
	ProgressBar titleProgressBar;
	TextView textHeader, textMiddle;
	boolean isLoading = false;
	private SharedPreferences settings;
	private boolean isfromworkspace = false;
	private boolean isworkspace = false;
	private boolean isContainsworkspace = false;
	String strSubaccountName = "";
	private ImageView imgBrand;
	private View footerView = null;
	private TextView countView = null;
	String quickActionFileName, quickActionFileType, quickActionFilePath,
			quickActionShareType;
	ListFilesTask listFilesTask;
	FileInfoDB fileDb;
	ServiceInterface myServiceInterface;

    Cursor listCursor;
    private XMLParser xmlParser;
    
    boolean sendPrivateMessage, openMailIntent, postOnFriends,
			postOnOwnWall, postOnTwitter;

	private String oldFileName;
	private String renameFileType;

	private String resType;
	
	/**
	 * Handles a quick-action tap on a list row. The tapped entry's name, type, share code and full
	 * path are kept in fields for the dialogs and menus opened afterwards.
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
		quickActionFileName = filename;
		quickActionFileType = filetype;		
		quickActionShareType = share;
		quickActionFilePath = fullPath;

		// Share-target flags are cleared on every action so that a choice from an earlier action
		// does not carry over.
		this.sendPrivateMessage = false;
		this.openMailIntent = false;
		this.postOnFriends = false;
		this.postOnOwnWall = false;
		this.postOnTwitter = false;
		resType = filetype;
		switch (actionId) {
		case 0:
			showShareContextMenu(); 
			break;
		case 1: // toggles the file in the Offline View
			ImageView imgView=(ImageView)v.findViewById(R.id.iv_icon);
			try {				
				// Only type "1" entries are toggled in the Offline View; for other types this
				// action changes nothing.
				if (filetype.equals("1")) {
					if(Utility.getValFavTable(filename, strSelectedDrivePath, getApplicationContext()))
					{
						// Joins the path without doubling the slash when the current path already
						// ends in one, as the root "/" does.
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
						imgView.setImageResource(R.drawable.star_quick);
					}
					else
					{
						// With no local copy, the file is queued through the service and recorded
						// as "new". An existing local copy is recorded as "finished" and its cache
						// row is marked "1" directly.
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
					// The list order is refreshed so that the row reflects its new Offline View
					// state.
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
			Intent i = new Intent(this, CreateWorkspaceDialog.class);
			i.putExtra("FolderName", filename);
			i.putExtra("isShare", share);
			i.putExtra("request", requestType);
			i.putExtra("fullPath", fullPath);
			startActivity(i);
			break;
		}
	}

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

	/**
	 * The name and type are kept in fields because showDialog returns before the dialog is built,
	 * and the dialog reads them later.
	 */
	private void rename(String oldFileName, String renameFileType) {
		this.oldFileName = oldFileName;
		this.renameFileType = renameFileType;
		showDialog(1);
	}
	
	/**
	 * Picks the delete dialog. In the workspace view, and for type "1", it is always dialog 2. A
	 * folder shared as "B" or "W" gets dialog 31, and a folder holding workspaces gets dialog 32.
	 * For both, subacc is filled before the dialog opens.
	 */
	private void delete(String oldFileName, String resType, String share,String path) {
		this.oldFileName = oldFileName;
		this.resType = resType;
				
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

	private void goToFilesScreen(boolean isForward, String itemName,
			String itemPath) {
		// This path opens the gallery instead, and none of the listing state below is updated.
		if (itemPath.equals("/Out of Box/Mobile Uploads")) {
			goToGallery(itemPath);
		} else {
			countView.setVisibility(View.GONE);
			strSelectedDrivePath = itemPath;
			strSelectedDriveName = itemName;
			// A null or empty path falls back to the root, and a null or empty name falls back to
			// "Files".
			if (strSelectedDrivePath == null
					|| strSelectedDrivePath.equalsIgnoreCase(""))
				strSelectedDrivePath = "/";

			if (strSelectedDriveName == null
					|| strSelectedDriveName.equalsIgnoreCase(""))
				strSelectedDriveName = "Files";

			// Trims one trailing slash but keeps the root as "/", because the length check skips a
			// one-character path. For example, "/Photos/" becomes "/Photos".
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
			listCursor = fileDb.getAllFiles("0", strSelectedDrivePath, isfromworkspace);
			myListAdapter = new FileListAdapter(this, listCursor);
			listView.setAdapter(myListAdapter);
			registerForContextMenu(listView);
			// An empty cache for this folder always triggers a server listing.
			if (listCursor.getCount() <= 0) {
				isLoading = true;
				textMiddle.setText("Loading...");
				listView.setVisibility(View.INVISIBLE);
				listFilesTask = new ListFilesTask(this);
				listFilesTask.executePlus();
			} else if (isForward) {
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
	 * The adapter must already exist, since its count is read before anything is reloaded.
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
	 * Returns "SUCCESS", the parser's error message, "Server not responding" when the server is
	 * missing or the reply is blank, or "No internet Connection" when the request or the reading
	 * fails.
	 */
	private String getDataFromServerForFiles(String path) {
		// The workspace list is fetched only at the root of the user's own account.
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
		// The stored key is decrypted only when it is non-empty.
		if (encKey != null && !encKey.equals(""))
			encKey = Utility.getDecryptedPvtKey(getApplicationContext(), encKey);

		// When no server name is stored, it is looked up and then read back from the preferences;
		// if the lookup does not succeed, listing stops here.
		if (serverName.equalsIgnoreCase("")) {
			String response = getServerAddress(username, password);
			if (response.equalsIgnoreCase("SUCCESS"))
				serverName = settings.getString("servername", serverName);
			else {
				return "Server not responding";
			}
		}

		// In a workspace, the listing uses the sub-account's credentials and server, and those
		// details are stored before the request.
		if(isfromworkspace)
		{
			 workspaceMap = Utility.getWorkSpaceDetails(getApplicationContext(),strSubaccountName);
			
				 	if(workspaceMap!=null && workspaceMap.size()>0)
					 {  
						 subacct_username = workspaceMap.get("subaccount");
						 subacct_password = workspaceMap.get("subacctpass");
						 subacct_serveraddress = getServerAddressForSubaccount(subacct_username,subacct_password);
						 String subacct_status = workspaceMap.get("status");
						 String subacct_permission = workspaceMap.get("permission");
						 String subacct_root_file_name = workspaceMap.get("displayname");
						 Utility.storeSubAccountDetailsForWorkspace(getApplicationContext(), subacct_username, subacct_password, subacct_serveraddress,subacct_status, subacct_permission, subacct_root_file_name);
					 }		 
		}	
		
		String strUrl="";
		// An empty sub-account address means the main account's server is used, as happens outside
		// workspaces or when no workspace details were found.
		if(subacct_serveraddress.equals(""))
		strUrl = "https://" + serverName + "/evs/browseFolder";
		else
			strUrl = "https://" + subacct_serveraddress+ "/evs/browseFolder";

		String serverResponse = "No internet Connection";
		ByteArrayOutputStream output = null;

		// Only the request path gets the trailing slash; strDrivePath keeps the caller's form
		// because the cache rows are keyed by it. For example, "/Photos" is sent as "/Photos/".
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
				// Reading stops at end of stream (-1); all bytes are collected before decoding as
				// UTF-8.
				while ((count = in.read(buffer)) >= 0) {
					output.write(buffer, 0, count);
				}
				byteArray = output.toByteArray();
				serverResponse = new String(byteArray, "UTF-8");
				if (serverResponse.trim().equals(""))
					return "Server not responding";
				try {
					// The cached rows for this folder are cleared only when the reply reports
					// success, so a failed listing keeps the old entries. If the check itself
					// throws, the rows are cleared anyway.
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
				
				// The parser writes the entries into the cache under strDrivePath, the form
				// without the added slash.
				XMLParser xmlParser = new XMLParser(8);
				xmlParser.parseDocument(serverResponse, this.getApplicationContext(), strDrivePath, isfromworkspace);
				// A failure here does not change the status returned below.
				try {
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
			// Either stream may still be null if opening the connection failed; the catch also
			// absorbs that case.
			try {
				in.close();
				output.close();
			} catch (Exception ignored) {
			}
		}
		return serverResponse;
	}
	
	/**
	 * Returns the "webApiServer" value from the first result row, the parser's error message, or
	 * "FAIL" when the connection, the reading or the parsing fails or the reply is blank. On
	 * success with no rows, it returns an empty string.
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

					totalList = xmlParser.getTotalList();
					if (totalList != null) {
						// Only the first row is used, and any others are ignored.
						if (totalList.size() > 0) {
							tempTableData = (Hashtable<String, String>) totalList
									.get(0);
							serverName = (String) tempTableData.get("webApiServer");
						}
					}
					serverResponse = serverName;
				} else
					serverResponse = xmlParser.getErrorMessage();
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
}
