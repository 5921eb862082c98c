package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import com.facebook.android.Facebook;
import com.dordero.android.idrivesync.linkedIn.LinkedInUploader;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.twitter.TwitterWebview;
import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.MyFacebook;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.PublicLinkTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.ShareInfo;
import com.dordero.android.idrivesync.util.Utility;
import java.util.HashMap;

/**
 * Activity listing the files of one drive folder. A long-press context menu and the quick-action
 * popups both lead to export, copy/move, delete, rename, share (mail, Facebook, Twitter, LinkedIn,
 * public link) and the offline-view toggle.
 */
@TargetApi(11)
public class MyFilesListing extends IDriveSyncActivity implements AdapterView.OnItemClickListener,
		DialogInterface.OnCancelListener, DownloadInterface,
		RenameInterface, DeleteInterface, CheckVersionInterface,
		FbShareTaskInterface,Facebook.DialogListener,
		LinkInterface, MoveInterface, MultipleDeleteInterFace,
		GetTokenInterface, QuickAction.OnActionItemClickListener,
		NewMultipleShareTask.MultipleShareInterface, TwitterAuthenticateTask.TwitterAuthenticateTaskInterface, TweetTask.TweetTaskInterface,
		GetQuotaTask.GetQuotaTaskInterface, ICustomOptionsMenuObserver {
    
	private String checkMedia;
	private String fileTypePvt;
	private String filenamePvt;
	ListView listView;
	private String referenceFolderPvt;
	private String resType;
	TwitterAuthenticateTask task;
	/**
	 * Starts as "", so the path joins above yield "/name" before a folder is set.
	 */
	private String strSelectedDrivePath = "";
	private String strSelectedDriveName = "";
	private boolean isfromworkspace = false;
	String fileToBeDownloaded = "";
	String sourceFolder;
	/**
	 * Row of the last context-menu selection. It is kept for requests that arrive without menu
	 * info.
	 */
	Integer position;
	ServiceInterface myServiceInterface;
	/**
	 * The quickAction fields describe the item whose popup was opened. The popup button handlers
	 * read them.
	 */
	String quickActionShareType;
	String quickActionFileType;
	String quickActionFileName;
	String quickActionFilePath;
	PublicLinkTask linkTask;
	
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
		 
		 // All share flags are cleared first so a flag left from an earlier action cannot steer
		 // the later Facebook or Twitter callback. Each branch then sets only its own flag.
		 sendPrivateMessage = false;
		 openMailIntent = false;
		 postOnFriends = false;
		 postOnOwnWall = false;
		 postOnTwitter = false;
		 
		 ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
			AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			// If no menu info comes with the item, the position from the previous selection is
			// used again.
			if (adapterInfo != null) {
				position = adapterInfo.position;
			}
			// Every column of the row is read before the switch, so all branches work on the same
			// item.
			Cursor itemCursor = (Cursor) listView
					.getItemAtPosition(position);
			int filenameIndex = itemCursor
					.getColumnIndex("filename");
			String filename = itemCursor
					.getString(filenameIndex);
			int typeIndex = itemCursor
					.getColumnIndex("filetype");
			String filetype = itemCursor
					.getString(typeIndex);
			
			int lmdIndex = itemCursor.getColumnIndex("lastmodifieddate");
			String lmd = itemCursor.getString(lmdIndex);
			
			int thumbIndex = itemCursor.getColumnIndex("hasthumbnail");
			String thumb = itemCursor.getString(thumbIndex);
			
			int sizeIndex = itemCursor.getColumnIndex("contentlength");
			String contentLength = itemCursor.getString(sizeIndex);
			
			int versionIndex = itemCursor.getColumnIndex("version");
			String version = itemCursor.getString(versionIndex);
			
			int shareIndex = itemCursor.getColumnIndex("shared");
			String strshare = itemCursor.getString(shareIndex);
			
			resType = filetype;
			
			// Joins folder and name with exactly one slash: "/a/" + "b" and "/a" + "b" both give
			// "/a/b". If the folder is still "" the result is "/b".
			String fullPath = "";
			if(strSelectedDrivePath .endsWith("/")){
				fullPath = strSelectedDrivePath +filename; 
			}else{
				fullPath = strSelectedDrivePath +"/"+filename;
			}
		switch (item.getItemId()) {
		case R.id.id_export:
			String checkMedia = Utility.checkExternalMedia();
			if(checkMedia.equals("mounted")){
				fileToBeDownloaded = filename;
				Intent intent1 = new Intent(this, ExportActivity.class);
				String mimetype = Utility.getMimeTypeFromExtension(fileToBeDownloaded);
				// The MIME type extra is left out when the extension gives none.
				if(mimetype != null) {
					intent1.putExtra("mimetype", mimetype);
				}
				startActivityForResult(intent1,4000);
			}else{
				Utility.showToast(getApplicationContext(), "Unable to access your data as your device has no SD card or your phone is connected to the computer.");
			}
			break;
		case R.id.id_copy:
			//copy
			if (isfromworkspace){
				// In a workspace the drive name is appended to the path with no separator between
				// them.
				sourceFolder = strSelectedDrivePath+strSelectedDriveName;
			}else{
				sourceFolder = strSelectedDrivePath;	
			}
			// The move list is reset before adding, so only this one item is copied or moved.
			ArrayListContainer.setFilesForMove(null);
			HashMap<String,String> fileDetails = Utility.getFileDetails(filename, strSelectedDrivePath, getApplicationContext());
			ArrayListContainer.getFilesForMove().add(fileDetails);
			toggleMode(Constants.NON_EDIT_MODE);
			// Copy always passes "0" here, while move passes the item's own filetype.
			showMoveUI("0");
			break;
		case R.id.id_move:
			if (isfromworkspace){
				sourceFolder = strSelectedDrivePath+strSelectedDriveName;
			}else{
				sourceFolder = strSelectedDrivePath;	
			}
			ArrayListContainer.setFilesForMove(null);
			fileDetails = Utility.getFileDetails(filename, strSelectedDrivePath, getApplicationContext());
			ArrayListContainer.getFilesForMove().add(fileDetails);
			toggleMode(Constants.NON_EDIT_MODE);
			showMoveUI(filetype);
			break;
		case R.id.id_delete:
			delete(filename, filetype, strshare, fullPath);
			break;
		case R.id.id_create_workspace:
			Intent i = new Intent(this, CreateWorkspaceDialog.class);
			i.putExtra("FolderName", filename);
			i.putExtra("isShare", strshare);
			i.putExtra("request", item.getTitle().toString());
			i.putExtra("fullPath", fullPath);
			startActivity(i);
			break;
		
		case R.id.id_email:
			openMailIntent = true;
			ArrayListContainer.setFilesForShare(null);
			ArrayListContainer.getFilesForShare().add(new ShareInfo(fullPath,filetype));
			Intent intent = new Intent(getApplicationContext(),	ExportActivity.class);
			intent.putExtra("mail", "yes");
			intent.putExtra("share", "yes");
			startActivityForResult(intent, 4000);
			break;
		case R.id.id_post_on_my_wall:
			postOnOwnWall = true;
			// A filetype of "0" is shared as a folder. Any other value is shared as a file.
			if (filetype.equals("0")) {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath + filename;
					shareFileType = "folder";
				} else {
					shareFilePath = strSelectedDrivePath + "/" + filename;
					shareFileType = "folder";
				}
			} else {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath + filename;
					shareFileType = "file";
				} else {

					shareFilePath = strSelectedDrivePath + "/" + filename;
					shareFileType = "file";
				}
			}
			if (Utility.isOnline(getApplicationContext())) {
				MyFacebook
						.getFacebookObj("YOUR_FACEBOOK_APP_ID")
						.authorize(this,
								Constants.permissions, this);
				// Kept in fields so the Facebook dialog callback can still find the item after
				// authorization returns.
				referenceFolderPvt = strSelectedDrivePath;
				filenamePvt = filename;
				fileTypePvt = filetype;
			} else {
				Utility.showToast(getApplicationContext(), "No internet Connection");
			}
			break;
		case R.id.id_post:
			postOnFriends = true;
			if (filetype.equals("0")) {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath + filename;
					shareFileType = "folder";
				} else {
					shareFilePath = strSelectedDrivePath + "/" + filename;
					shareFileType = "folder";
				}
			} else {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath + filename;
					shareFileType = "file";
				} else {

					shareFilePath = strSelectedDrivePath + "/" + filename;
					shareFileType = "file";
				}
			}
			if (Utility.isOnline(getApplicationContext())){
			MyFacebook
					.getFacebookObj("YOUR_FACEBOOK_APP_ID")
					.authorize(this,
							Constants.permissions, this);
			referenceFolderPvt = strSelectedDrivePath;
			filenamePvt = filename;
			fileTypePvt = filetype;
			} else {
				Utility.showToast(getApplicationContext(), "No internet Connection");
			}
			break;
		case R.id.id_privatemesg:
			if(Utility.isOnline(getApplicationContext())){
			// Unlike the wall posts, this flag is set only when the device is online.
			sendPrivateMessage = true;
			MyFacebook
					.getFacebookObj("YOUR_FACEBOOK_APP_ID")
					.authorize(this,
							Constants.permissions, this);
			referenceFolderPvt = strSelectedDrivePath;
			filenamePvt = filename;
			fileTypePvt = filetype;
			} else {
				Utility.showToast(getApplicationContext(), "No internet Connection");
			}
			break;
		case R.id.id_tweet:
			postOnTwitter = true;
			referenceFolderPvt = strSelectedDrivePath;
			filenamePvt = filename;
			fileTypePvt = filetype;
			authenticateWithTwitter();
			break;
			
		case R.id.id_copy_link:
			// dialog shown while the public link task runs
			showDialog(6);
			linkTask = new PublicLinkTask(this, this);
			if (strSelectedDrivePath.endsWith("/")) {
				linkTask.execute(strSelectedDrivePath + filename,
						filetype);
			} else {
				linkTask.execute(strSelectedDrivePath + "/" + filename,
						filetype);
			}
			break;
		case R.id.id_linkedin:
				shareLinkedIn();
				break;
		case R.id.id_rename:
			rename(filename, filetype);
			break;
		
		case R.id.id_fav:
			try{
				// Only items with filetype "1" can be toggled. For other types this case does
				// nothing.
				if(filetype.equals("1")){
					// If the item is already in the favourites table, it is removed from the
					// service and the local data, and the cache row is marked "0".
					if(Utility.getValFavTable(filename, strSelectedDrivePath, getApplicationContext())){
						if (strSelectedDrivePath.endsWith("/")) {
							myServiceInterface.remove(strSelectedDrivePath + filename);	
						} else {
							myServiceInterface.remove(strSelectedDrivePath+"/"+ filename);	
						}
						Utility.deleteFileDataForFav(strSelectedDrivePath, filename, getApplicationContext(),isfromworkspace);
						Toast.makeText(getApplicationContext(), "File removed from Offline View", Toast.LENGTH_LONG).show();
						Utility.updateCacheDb(strSelectedDrivePath, filename, "0",getApplicationContext(),isfromworkspace);
					}else{
						// A file already present locally is recorded as "finished" with no
						// download queued. Otherwise it is queued with the service and recorded as
						// "new". The cache row is marked "1" only in the first case.
						if (Utility.doesFileExist(getApplicationContext(),strSelectedDrivePath,filename,isfromworkspace) != null){
							String[] strarray = {filename,strSelectedDrivePath,contentLength,lmd,thumb,"1","1","finished",version,"no"};
							Utility.insertDataToFavInfo(strarray, getApplicationContext());
							Utility.updateCacheDb(strSelectedDrivePath, filename, "1",getApplicationContext(),isfromworkspace);
						} else{
							myServiceInterface.add(strSelectedDrivePath, filename);
							String[] strarray = {filename,strSelectedDrivePath,contentLength,lmd,thumb,"1","1","new",version,"no"};
							Utility.insertDataToFavInfo(strarray, getApplicationContext());
						}
						
						Toast.makeText(getApplicationContext(), "File added to Offline View", Toast.LENGTH_LONG).show();
					}
					// Reloads the list after either an add or a remove, so the offline marker is
					// redrawn.
					getOrders();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// Every branch ends here and returns the superclass result.
		return super.onContextItemSelected(item);
	}
	 private SharedPreferences settings;
	 /**
	  * Starts Twitter sign-in, or skips straight to the result handling when a token is already
	  * stored.
	  */
	 void authenticateWithTwitter() {
		 
		 settings = getSharedPreferences("IDriveSyncPrefFile",	Activity.MODE_PRIVATE);
		// The presence of "user_token" in the private preferences alone counts as signed in.
		if(settings.contains("user_token")) {
				// already authenticated: report success as if the web view had returned
				onActivityResult(10000, 10001, null);	
			}else {
					showDialog(25);
					task = new TwitterAuthenticateTask(this.getApplicationContext(), this);
					task.execute();
				}
		
	}
	@Override
	public void openTwitterWebview(String url) {
	
		// Closes the progress dialog opened in authenticateWithTwitter before the web view starts.
		// Its result arrives under request code 10000, the same code used by the stored-token
		// path.
		removeDialog(25);
		Intent myIntent = new Intent(this, TwitterWebview.class);
		 myIntent.putExtra("url", url);
		 startActivityForResult(myIntent, 10000);
	}
	/**
	 * Quick-action version of the context menu's copy link. It uses the quickAction fields in
	 * place of a cursor row.
	 */
	public void copyPublicLink(View v){
		removeDialog(19);
		showDialog(6);
		
		linkTask = new PublicLinkTask(this, this);
		if (strSelectedDrivePath.endsWith("/")) {
			linkTask.execute(strSelectedDrivePath + quickActionFileName,
					quickActionFileType);
		} else {
			linkTask.execute(strSelectedDrivePath + "/" + quickActionFileName,
					quickActionFileType);
		}
	}
	
	public void emailLink(View v){
		removeDialog(19);
		openMailIntent = true;
			String fullPath = "";
			// For a "multiple" selection the share list is left as it already is. A single item
			// replaces it.
			if (quickActionFileType != null
					&& !quickActionFileName.equalsIgnoreCase("multiple")) {
				
				if (strSelectedDrivePath.endsWith("/")) {
					fullPath = strSelectedDrivePath + quickActionFileName;
				} else {
					fullPath = strSelectedDrivePath + "/" + quickActionFileName;
				}
				ArrayListContainer.setFilesForShare(null);
				ArrayListContainer.getFilesForShare().add(
						new ShareInfo(fullPath, quickActionFileType));
		}
			Intent intent = new Intent(getApplicationContext(),	ExportActivity.class);
			intent.putExtra("mail", "yes");
			intent.putExtra("share", "yes");
			startActivityForResult(intent, 4000);
	}
	public void postOnWall(View v){
		removeDialog(19);
		postOnOwnWall = true;
		// For a "multiple" selection shareFilePath and shareFileType keep their earlier values.
		if (quickActionFileType != null
				&& !quickActionFileName.equalsIgnoreCase("multiple")) {
			if (quickActionFileType.equals("0")) {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath
							+ quickActionFileName;
					shareFileType = "folder";
				} else {
					shareFilePath = strSelectedDrivePath + "/"
							+ quickActionFileName;
					shareFileType = "folder";
				}
			} else {
				if (strSelectedDrivePath.endsWith("/")) {
					shareFilePath = strSelectedDrivePath
							+ quickActionFileName;
					shareFileType = "file";
				} else {

					shareFilePath = strSelectedDrivePath + "/"
							+ quickActionFileName;
					shareFileType = "file";
				}
		}
	}
		if (Utility.isOnline(getApplicationContext())) {
			MyFacebook
					.getFacebookObj("YOUR_FACEBOOK_APP_ID")
					.authorize(this,
							Constants.permissions, this);
			referenceFolderPvt = strSelectedDrivePath;
			filenamePvt = quickActionFileName;
		} else {
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}
	}
	public void postOnFriendWall(View v){
		removeDialog(19);
		postOnFriends = true;
		if (quickActionFileType.equals("0")) {
			if (strSelectedDrivePath.endsWith("/")) {
				shareFilePath = strSelectedDrivePath
						+ quickActionFileName;
				shareFileType = "folder";
			} else {
				shareFilePath = strSelectedDrivePath + "/"
						+ quickActionFileName;
				shareFileType = "folder";
			}
		} else {
			if (strSelectedDrivePath.endsWith("/")) {
				shareFilePath = strSelectedDrivePath
						+ quickActionFileName;
				shareFileType = "file";
			} else {

				shareFilePath = strSelectedDrivePath + "/"
						+ quickActionFileName;
				shareFileType = "file";
			}
	}
	if (Utility.isOnline(getApplicationContext())){
		MyFacebook
				.getFacebookObj("YOUR_FACEBOOK_APP_ID")
				.authorize(this,
						Constants.permissions, this);
		referenceFolderPvt = strSelectedDrivePath;
		filenamePvt = quickActionFileName;
		} else {
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}
	}
	public void pvtMesg(View v){
		removeDialog(19);
		if(Utility.isOnline(getApplicationContext())){
		sendPrivateMessage = true;
		MyFacebook
				.getFacebookObj("YOUR_FACEBOOK_APP_ID")
				.authorize(this,
						Constants.permissions, this);
		referenceFolderPvt = strSelectedDrivePath;
		filenamePvt = quickActionFileName;
		} else {
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}
	}
	public void twtMesg(View v){
		removeDialog(19);
		postOnTwitter = true;
		referenceFolderPvt = strSelectedDrivePath;
		filenamePvt = quickActionFileName;
		authenticateWithTwitter();
	}
	private void shareLinkedIn(){
		removeDialog(19);
		Intent l_linkedInUploaderIntent = new Intent(this, LinkedInUploader.class);
		// The array order is folder, name, type.
		String[] l_intentData = new String[]{strSelectedDrivePath, quickActionFileName, quickActionFileType};
		l_linkedInUploaderIntent.putExtra("linked_in_uploader_tag", l_intentData);
		startActivity(l_linkedInUploaderIntent);
	}
	
	public void rename(View v){
		removeDialog(20);
		rename(quickActionFileName, quickActionFileType);
	}
	public void delete(View v){
		removeDialog(20);
		delete(quickActionFileName, quickActionFileType, quickActionShareType, quickActionFilePath);
	}
	/**
	 * The caller supplies fileType, which is passed on to showMoveUI.
	 */
	public void move(View v, String fileType){
		removeDialog(20);
		if (isfromworkspace){
			sourceFolder = strSelectedDrivePath+strSelectedDriveName;
		}else{
			sourceFolder = strSelectedDrivePath;	
		}
		ArrayListContainer.setFilesForMove(null);
		HashMap<String,String> fileDetails = Utility.getFileDetails(quickActionFileName, strSelectedDrivePath, getApplicationContext());
		ArrayListContainer.getFilesForMove().add(fileDetails);
		toggleMode(Constants.NON_EDIT_MODE);
		showMoveUI(fileType);
	}
	// small quick action menu (rename, delete, move, export)
	void showSmallContextMenu(){
		showDialog(20);
	}
	
	
	// quick action share menu
	void showShareContextMenu(){
		showDialog(19);
		
	}
	
	/**
	 * Quick-action export. It requires external storage in the "mounted" state.
	 */
	public void export(View v){
		removeDialog(20);
		String checkMedia = Utility.checkExternalMedia();
		if(checkMedia.equals("mounted")){
			// The name is kept in a field. The intent carries only the MIME type, when one is
			// known.
			fileToBeDownloaded = quickActionFileName;
			Intent intent1 = new Intent(this, ExportActivity.class);
			String mimetype = Utility.getMimeTypeFromExtension(fileToBeDownloaded);
			if(mimetype != null) {
				intent1.putExtra("mimetype", mimetype);
			}
			startActivityForResult(intent1,4000);
		}else{
			Utility.showToast(getApplicationContext(), "Unable to access your data as your device has no SD card or your phone is connected to the computer.");
		}
	}
	
	/**
	 * Set just before authorization or the mail screen, so the callbacks can tell which share
	 * action started them.
	 */
	boolean sendPrivateMessage;
	boolean openMailIntent;
	boolean postOnFriends;
	boolean postOnOwnWall;
	boolean postOnTwitter;
	private String shareFilePath;
	private String shareFileType;
}
