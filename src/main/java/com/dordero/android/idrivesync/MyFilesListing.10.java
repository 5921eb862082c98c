package com.dordero.android.idrivesync;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.FbPostDialog;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.FileListAdapter;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MoveTask;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.MultipleDeleteTask;
import com.dordero.android.idrivesync.util.MultipleFbShareTask;
import com.dordero.android.idrivesync.util.MyFacebook;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.PublicLinkTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.SendNotificationTask;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.UnshareTask;
import com.dordero.android.idrivesync.util.Utility;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

@TargetApi(11)
public class MyFilesListing extends IDriveSyncActivity implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, DownloadInterface, RenameInterface, DeleteInterface, CheckVersionInterface, FbShareTaskInterface, Facebook.DialogListener, LinkInterface, MoveInterface, MultipleDeleteInterFace, GetTokenInterface, QuickAction.OnActionItemClickListener, NewMultipleShareTask.MultipleShareInterface, TwitterAuthenticateTask.TwitterAuthenticateTaskInterface, TweetTask.TweetTaskInterface, GetQuotaTask.GetQuotaTaskInterface, ICustomOptionsMenuObserver {

	public static HashMap<String,String> checkBoxMapData;
	private String strSelectedDrivePath = "";
	private String resType;
	private String oldFileName;
	ServiceInterface myServiceInterface;
	Context context;

	TextView textHeader;
	FileInfoDB fileDb;
	Cursor listCursor;
	public FileListAdapter myListAdapter;
	PublicLinkTask linkTask;
	private String fileToSendAsPvtMesg;
	private String filenamePvt;
	private String fileTypePvt;
	private String referenceFolderPvt;

	MoveTask moveTask;
	View moveBar;
	boolean isActivityInMoveMode;
	boolean isMoveUIVisible;
	static String[] subacc;

	private SharedPreferences settings;
	UnshareTask unshareTask;
	private MultipleDeleteTask multipleDeleteTask;
	private boolean isfromworkspace=false;
	private boolean isworkspace=false;
	private boolean isContainsworkspace=false;
	MultipleFbShareTask shareTask;
	private String shareFilePath;
	private String shareFileType;
	private String link;
	private String strErrorMessage="";
	boolean sendPrivateMessage;
	boolean postOnFriends;
	boolean postOnOwnWall;

	public void onFbShareTaskCompleted() {
		removeDialog(12);
		String result = shareTask.getResult();
		if (result.equalsIgnoreCase("SUCCESS")) {
			if (shareFileType.equalsIgnoreCase("file")) {
				Utility.showToast(getApplicationContext(), "Link has been posted on Facebook");
			} else{
				Utility.showToast(getApplicationContext(), "Link has been posted on Facebook");
			}
		}else if(result.toLowerCase().indexOf("invalid username or password") != -1 || result.equalsIgnoreCase("INVALID PASSWORD")){
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", Toast.LENGTH_SHORT).show();
		}else if (result.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", Toast.LENGTH_SHORT).show();
		} else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
		}else if(result.equalsIgnoreCase("(#200) The user hasn't authorized the application to perform this action")){
			finish();
			Toast.makeText(getApplicationContext(), "You must allow 'Post on your behalf' permission to post on facebook", Toast.LENGTH_SHORT).show();

		}else if(result.indexOf("#341") != -1){
			finish();
			Toast.makeText(getApplicationContext(), "Unable to share! One-Day limit reached. Try later", Toast.LENGTH_SHORT).show();
		} else if(result.equalsIgnoreCase("Not logged into facebook")){
			Utility.fbLogout(MyFilesListing.this);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
		}

	}

	void launchFbShareDialog(){
		new FbPostDialog(MyFilesListing.this, fileToSendAsPvtMesg, shareFileType, link, shareFilePath, null).show();

	}


	@Override
	public void onComplete(Bundle values) {
		Facebook facebook = MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID");
		if (facebook.isSessionValid()) {
			if(sendPrivateMessage){
				getPublicLink();
			} else if (postOnFriends) {
				getPublicLink();
			} else if (postOnOwnWall) {
				getPublicLink();
			}


		} else {
			onFacebookError(new FacebookError("Failed to receive access token."));
		}
	}

	void getPublicLink() {
		if (!postOnFriends && !postOnOwnWall) {
			showDialog(6);
		} else {
			showDialog(0);
		}

		fileToSendAsPvtMesg = filenamePvt;
		linkTask = new PublicLinkTask(this, this);
		if (referenceFolderPvt.endsWith("/")) {
			linkTask.execute(new String[] { referenceFolderPvt + filenamePvt, fileTypePvt });
		} else {
			linkTask.execute(new String[] { referenceFolderPvt + "/" + filenamePvt, fileTypePvt });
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
	public void onMoveTaskCompleted() {
		isActivityInMoveMode = false;
		if (moveBar != null) {
			moveBar.setVisibility(View.GONE);
		}
		String strResultData = moveTask.getResult();

		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			if(!isfromworkspace)
			{
				new SendNotificationTask(getApplicationContext()).execute(new String[] { "1004", "", "1" });
				String destinationPath = moveTask.getDestinationPath();
				ArrayList<Hashtable<String, String>> details = moveTask.getDetails();
				int no_of_success = 0;
				for (int i = 0; i < details.size(); i++) {
					String result = (String) details.get(i).get("result");
					if (result.equalsIgnoreCase("SUCCESS")) {
						no_of_success++;
						HashMap<String, String> map = (HashMap<String, String>) ArrayListContainer.getFilesForMove().get(i);
						String parentFolder = map.get("referencefolder");
						String fileName = map.get("filename");

						String newFullPath;
						if (destinationPath.endsWith("/")) {
							newFullPath = destinationPath + fileName;
						} else {
							newFullPath = destinationPath + "/" + fileName;
						}

						String oldFullPath;
						if (parentFolder.endsWith("/")) {
							oldFullPath = parentFolder + fileName;
						} else {
							oldFullPath = parentFolder + "/" + fileName;
						}

						Utility.updateCacheDataForRename(getApplicationContext(), fileName, fileName, parentFolder, destinationPath, isfromworkspace);

						Utility.updateFileDataForRename(getApplicationContext(), fileName, fileName, parentFolder, destinationPath, isfromworkspace);

						Utility.changeFileFromCacheForMove(getApplicationContext(), oldFullPath, newFullPath, fileName, isfromworkspace);

						Utility.updateFavDataForRename(getApplicationContext(),fileName,fileName, parentFolder, destinationPath, isfromworkspace);

						String filename = newFullPath.substring(newFullPath.lastIndexOf("/") + 1);
						String parent = newFullPath.substring(0, newFullPath.lastIndexOf(filename) - 1);
						// an empty parent means the item is in the root folder
						if (parent == null || parent.equals("")) {
							parent = "/";
						}
						String share = Utility.isFolderShared(getApplicationContext(), parent, filename);
						if (share.equalsIgnoreCase("B")) {
							Utility.updateFileDataForWorkspace(parent, filename, getApplicationContext(), "P");
						} else if (share.equalsIgnoreCase("W")) {
							Utility.updateFileDataForWorkspace(parent, filename, getApplicationContext(), "-");
						} 


						try {
							myServiceInterface.pauseDownloadForRename(oldFullPath, newFullPath);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
				if (no_of_success > 0) {
					Utility.showToast(getApplicationContext(),
							"Selected items have been moved");
					getOrders();
				} else {
					Utility.showToast(getApplicationContext(), "Unable to move file(s) / folder(s)");	
				}
			}
			else
			{
				String result = moveTask.getDetails().get(0).get("desc");
				Utility.showLongToast(getApplicationContext(), result);
				getOrders();
				finish();
			}

		} else if (strResultData.toLowerCase().indexOf("invalid username or password") != -1 || strResultData.equalsIgnoreCase("INVALID PASSWORD")) {
			Utility.deleteAlldata(getApplicationContext());
			Utility.showToast(getApplicationContext(), "Enter a valid email address or password to access your account");
		} else if (strResultData.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Utility.showToast(getApplicationContext(), "Enter a valid email address or password to access your account");
		}  else if(strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
		}else if (!strResultData.equalsIgnoreCase("")) {

			Toast.makeText(getApplicationContext(), strResultData, Toast.LENGTH_SHORT).show();
		}
		removeDialog(13);
	}


	@Override
	public void onTaskMultipleDeleteCompleted(ArrayList<String> fileToDelete) {

		removeDialog(5);
		String strResultData = multipleDeleteTask.getResult();
		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			for (String fullPath : fileToDelete) {
				int lastIndexOfSlash = fullPath.lastIndexOf("/");
				String delFileName = fullPath.substring(lastIndexOfSlash + 1);
				Utility.deleteFileDataForDelete(getApplicationContext(), strSelectedDrivePath, delFileName, isfromworkspace);
				Utility.deleteCacheDataForDelete(getApplicationContext(), strSelectedDrivePath, delFileName, isfromworkspace);


				Utility.deleteFileDataForFav(strSelectedDrivePath, delFileName, getApplicationContext(), isfromworkspace);

				Utility.deleteFileFromCache(getApplicationContext(), strSelectedDrivePath, delFileName, isfromworkspace);

				try {
					myServiceInterface.pauseDownloadForDelete(fullPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(isworkspace||isContainsworkspace)
			{
				for (String name : checkBoxMapData.keySet())
				{
					subacc = Utility.getSubAccWorkspaceDB(context, name);
					unshareTask = new UnshareTask(getApplicationContext(),subacc);
					unshareTask.execute(resType, oldFileName, strSelectedDrivePath);  
				}

			}
			myListAdapter.checkBoxMap.clear();
			checkBoxMapData.clear();
			try {
				listCursor = fileDb.getAllFiles("0", strSelectedDrivePath,isfromworkspace);
				myListAdapter.changeCursor(listCursor);
				myListAdapter.notifyDataSetChanged();
				if(listCursor.getCount()<=0)
				{
					toggleMode(Constants.NON_EDIT_MODE);
				}
			}
			catch (Exception e) {
			}

			getOrders();
			Toast.makeText(getApplicationContext(), "Selected items have been deleted", Toast.LENGTH_SHORT).show();
			new SendNotificationTask(getApplicationContext()).execute(new String[]{"1004", "", "1"});
		} else if (strResultData.equals("")) {
			Toast.makeText(getApplicationContext(), "Unable to delete the file", Toast.LENGTH_SHORT).show();
		} else if (strResultData.toLowerCase().indexOf("invalid username or password") != -1 || strResultData.equalsIgnoreCase("INVALID PASSWORD")) {
			Utility.deleteAlldata(getApplicationContext());
			Utility.showToast(getApplicationContext(), "Enter a valid email address or password to access your account");
		} else if (strErrorMessage.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Utility.showToast(getApplicationContext(), "Enter a valid email address or password to access your account");
		}else if(strErrorMessage.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
		}else if(strResultData.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
		}else if(!strResultData.equalsIgnoreCase(""))
		{
			Toast.makeText(getApplicationContext(), strResultData, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void streamingFile(String result,String mime ,String token, String fileName, String thumb) {
		removeDialog(17);
		if (result.equalsIgnoreCase("SUCCESS")) {

			SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
			String strEvsServerName = "";

			if(isfromworkspace)
			{
				strEvsServerName = settings.getString("subserveraddress",  "");
			}
			else
			{
				strEvsServerName = settings.getString("servername",  strEvsServerName);
			}

			String extension = fileName.substring(fileName.lastIndexOf(".")+1);
			try {
				fileName = URLEncoder.encode(fileName,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			String url = "http://"+strEvsServerName+"/evs/datafiles/"+ fileName +"?token="+token;
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());

			Intent intent = new Intent(Intent.ACTION_VIEW);
			if(mime.equalsIgnoreCase("audio")) {
				Uri path = Uri.parse(url);
				intent.setDataAndType(path, mimeTypeFromExtension);
			}else {

				if(thumb.equalsIgnoreCase("y")) {
					url = url+"&mp4_stream=yes";
				}
				Uri path = Uri.parse(url);
				intent.setDataAndType(path, "video/*");
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			try {
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

				if (list.size() > 0) {
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "Install required app to view this file", Toast.LENGTH_SHORT).show();
				}
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), "Install required app to view this file", Toast.LENGTH_SHORT).show();
			}

			catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Install required app to view this file", Toast.LENGTH_SHORT).show();
			}
		}else if(result.toLowerCase().indexOf("invalid username or password") != -1 || result.equalsIgnoreCase("INVALID PASSWORD")){
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account",Toast.LENGTH_SHORT).show();
		}else if (result.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account",Toast.LENGTH_SHORT).show();
		} else if(result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
		}
	}

	void launchAudioPlayer(String dataSource){
		Intent myIntent = new Intent(MyFilesListing.this, AudioPlayer.class);
		myIntent.putExtra("audioFileName", dataSource);
		startActivity(myIntent);
	}

	void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textHeader.getApplicationWindowToken(), 0);
	}



	@Override
	public boolean onSearchRequested() {

		if(!isMoveUIVisible) {

			hideKeyboard();
			Bundle bun = new Bundle();
			bun.putBoolean("isfromworkspace", isfromworkspace);
			startSearch("", false, bun, false);
			return true;
		}else {
			return false;
		}
	}




}
