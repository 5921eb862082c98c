/*
 * Static helpers that link the app's screens and services to three stores: the private preferences
 * file, a set of SQLite helper classes, and folders under Android/data/<package> on external
 * storage. The helper classes hold file listings, favourites, cache, uploads, downloads,
 * workspaces and camera uploads. Most database helpers open a helper, make one call and close it
 * in a finally block, printing any exception and handing callers a default such as false, 0, null
 * or an empty string. Preference keys tie methods together: encpassword feeds getImageURL and
 * getPrivateEncKey, and subusername shapes cache and thumbnail paths for workspace files.
 * clearData stops the services, empties the local tables, clears preferences and deletes the
 * external data folder before sign-in is relaunched. Other helpers build thumbnail URLs, read
 * media capture date and location into a delimited metadata string, pick file-type icons and
 * format sizes.
 */
package com.dordero.android.idrivesync.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dordero.android.idrivesync.CameraUploadDB;
import com.dordero.android.idrivesync.CameraUploadService;
import com.dordero.android.idrivesync.DeleteService;
import com.dordero.android.idrivesync.FavService;
import com.dordero.android.idrivesync.MyCustomService;
import com.dordero.android.idrivesync.PnsService;
import com.dordero.android.idrivesync.R;
import com.dordero.android.idrivesync.RestoreService;
import com.dordero.android.idrivesync.SaveToSDcardService;
import com.dordero.android.idrivesync.Signin;
import com.dordero.android.idrivesync.UploadService;
import com.dordero.android.idrivesync.download.DownloadInfoDB;
import com.dordero.android.idrivesync.download.DownloadService;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class Utility {
	
	/**
	 * One shared cipher built once from a fixed key string; setEncryptedPvtKey and
	 * getDecryptedPvtKey both use it, so a value stored by one is read back through the same
	 * instance.
	 */
	public static final AES encryptData = new AES("idrivesync");

	
	/**
	 * Writes the encrypted key and the ispvtkeyencrypted flag in one commit, so both change
	 * together; commit is synchronous, so a read right after sees the new value.
	 */
	public static void setEncryptedPvtKey(Context myCon, String strpvtkey){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		String strVal = encryptData.encrypt(strpvtkey);
		editor.putString("encpassword", strVal);
		editor.putBoolean("ispvtkeyencrypted", true);
		editor.commit();
	}
	
	/**
	 * Decrypts the value held under encpassword, the same key setEncryptedPvtKey writes.
	 */
	public static String getDecryptedPvtKey(Context myCon, String strencryptedkey){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		String strEncVal = settings.getString("encpassword", "");
		return encryptData.decrypt(strEncVal);
		
	}
	
	/**
	 * On first use it seeds the preference with SORTA2Z, so later calls take the contains branch
	 * and read the saved value.
	 */
	public static String getSortTechnique(Context myCon) {
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		String string;
		if(settings.contains("sorttechnique")){
			string = settings.getString("sorttechnique", "SORTA2Z");
		}
		else{
			setSortTechnique(myCon, "SORTA2Z");
			string = "SORTA2Z";
		}
		return string;
				
		
	}
	
	/**
	 * Overwrites the key read by getSortTechnique; the value is stored as given, with no check
	 * against known sort names.
	 */
	public static void setSortTechnique(Context myCon, String sortTechnique){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString("sorttechnique", sortTechnique);
		editor.commit();
	}
	
	/**
	 * Builds a one-item success reply in the same tree/item XML shape as a listing, with the name
	 * URL-encoded and lmd set to the current local time through now. Example: fileName "a b.txt"
	 * and size "10" give filename="a+b.txt" filesize="10". The declared exception arises only if
	 * UTF-8 is unsupported.
	 */
	public static String generateFakeResponse(String file_size, String fileName) throws UnsupportedEncodingException {
		String lmd = now("yyyy/MM/dd HH:mm:ss");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
				"<tree message=\"SUCCESS\">"+
				"    <item filename=\""+URLEncoder.encode(fileName,"UTF-8")+"\" filesize=\""+file_size+"\"" +
						"        lmd=\""+lmd+"\" message=\"SUCCESS\"/>" +
						"</tree>";
		return xml;
	}

	/**
	 * isFirstCameraUploadDone tests only whether the key exists, so the stored "yes" is never read
	 * back here.
	 */
	public static void setFirstCameraUploadDone(Context myCon) {
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("firstcameraupload", "yes");
		editor.commit();
	}
	
	public static boolean isFirstCameraUploadDone(Context myCon){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		return settings.contains("firstcameraupload");
	}
	
	/**
	 * Only one resumable camera upload is tracked, because setFileResumableCameraUpload overwrites
	 * the same three keys. The saved auth and id come back only when the path matches the
	 * remembered one, ignoring case; any other path, or no saved entry, gives null.
	 */
	public static UploadStatus isThisFileResumableCameraUpload(Context myCon, String filePath){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		UploadStatus uploadStatus = null;
		if(settings.contains("FILE_PATH")){
			String strFilePath = settings.getString("FILE_PATH", "");
			if(strFilePath.equalsIgnoreCase(filePath)){
				uploadStatus  = new UploadStatus();
				uploadStatus.uploadAuth = settings.getString("FILE_AUTH", "");
				uploadStatus.uploadID = settings.getString("FILE_ID", "");
			}
		}
		
		return uploadStatus;
	}
	
	/**
	 * Saves path, auth and id in one commit; removeFileResumableCameraUpload clears them, and
	 * until then a later file at the same path is treated as resumable.
	 */
	public static void setFileResumableCameraUpload(Context myCon, String filePath, String auth, String _id){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("FILE_PATH", filePath);
		editor.putString("FILE_AUTH", auth);
		editor.putString("FILE_ID", _id);
		editor.commit();
		
	}
	
	/**
	 * Clears all three camera-upload keys together, after which isThisFileResumableCameraUpload
	 * returns null for any path.
	 */
	public static void removeFileResumableCameraUpload(Context myCon){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("FILE_PATH");
		editor.remove("FILE_AUTH");
		editor.remove("FILE_ID");
		editor.commit();
		
	}
	
	/**
	 * Normal uploads use their own _NORMAL keys, so a camera upload and a normal upload can each
	 * be resumable at the same time.
	 */
	public static void removeFileResumableNormalUpload(Context myCon){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("FILE_PATH_NORMAL");
		editor.remove("FILE_AUTH_NORMAL");
		editor.remove("FILE_ID_NORMAL");
		editor.commit();
		
	}

	/**
	 * Same as the camera-upload setter but on the _NORMAL keys; a second call replaces the earlier
	 * file.
	 */
	public static void setFileResumableNormalUpload(Context myCon, String filePath, String auth, String _id){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("FILE_PATH_NORMAL", filePath);
		editor.putString("FILE_AUTH_NORMAL", auth);
		editor.putString("FILE_ID_NORMAL", _id);
		editor.commit();
		
	}
	
	/**
	 * Matches the path case-insensitively against FILE_PATH_NORMAL. Example: stored
	 * "/sdcard/A.jpg" and query "/sdcard/a.jpg" match and return the stored auth and id; any other
	 * path gives null.
	 */
	public static UploadStatus isThisFileResumableNormalUpload(Context myCon, String filePath){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		UploadStatus uploadStatus = null;
		if(settings.contains("FILE_PATH_NORMAL")){
			String strFilePath = settings.getString("FILE_PATH_NORMAL", "");
			if(strFilePath.equalsIgnoreCase(filePath)){
				uploadStatus  = new UploadStatus();
				uploadStatus.uploadAuth = settings.getString("FILE_AUTH_NORMAL", "");
				uploadStatus.uploadID = settings.getString("FILE_ID_NORMAL", "");
			}
		}
		return uploadStatus;
	}
	
	/**
	 * Inserts one row of checksum, status and file path into the camera-upload table; any
	 * exception is printed and not passed on, so the caller gets no failure signal.
	 */
	public static void updateCameraUploadDb(String checkSum, String status, String strPath, Context mycon){
		try {
			CameraUploadDB cameraUploadDB = new CameraUploadDB(mycon);
			cameraUploadDB.open();
			ContentValues cV = new ContentValues();
			cV.put("checksum", checkSum);
			cV.put("status", status);
			cV.put("filePath", strPath);
			cameraUploadDB.insertFileInfo(cV);
			cameraUploadDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The flag is stored as text, so Boolean.parseBoolean decides: only "true" in any letter case
	 * gives true, and a missing key falls back to "false".
	 */
	public static boolean isQuotaExceded(Context myCon){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		String myBoolean = settings.getString("isquotafull", "false");
		return Boolean.parseBoolean(myBoolean);
	}

	public static boolean whetherDeviceHasCamera(Context mycon){
		return true;
	}

	/**
	 * Any phone type other than PHONE_TYPE_NONE, such as GSM or CDMA, counts as supporting a SIM.
	 */
	public static boolean whetherDeviceSupportsSim(Context mycon){
		TelephonyManager telephonyManager = ((TelephonyManager) mycon.getSystemService(Context.TELEPHONY_SERVICE));
		int phoneType = telephonyManager.getPhoneType();

		if(phoneType == TelephonyManager.PHONE_TYPE_NONE){
			return false;
		}
		else {
			return true;
		}

	}

	/**
	 * Finds the DATE_ADDED of the newest image and of the newest video on external storage and
	 * returns the later one as a string of seconds. If both are missing it falls back to the
	 * current time in seconds, so the result is never null.
	 */
	public static String getLastAddedPhotoVideo(Context myCon){
		final Uri IMAGE_QUERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		final Uri VIDEO_QUERY_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		final String[] columns = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATE_ADDED};
		final String SORT_ORDER = MediaStore.Images.ImageColumns._ID + " DESC";
		String lastImageAddedDate = null;
		String lastVideoAddedDate = null;
		// Sorting by _ID descending puts the most recently inserted row first; column 1 is
		// DATE_ADDED, as ordered in the columns array.
		Cursor mediaCursor = myCon.getContentResolver().query(IMAGE_QUERY_URI, columns, null, null, SORT_ORDER);
		if (mediaCursor != null && mediaCursor.getCount() > 0) {
			mediaCursor.moveToFirst();
			lastImageAddedDate = mediaCursor.getString(1);
		}
		if (mediaCursor != null) {
			mediaCursor.close();
		}
		mediaCursor = myCon.getContentResolver().query(VIDEO_QUERY_URI, columns, null, null, SORT_ORDER);
		if (mediaCursor != null && mediaCursor.getCount() > 0) {
			mediaCursor.moveToFirst();
			lastVideoAddedDate = mediaCursor.getString(1);
		}
		if (mediaCursor != null) {
			mediaCursor.close();
		}
		// The two values are compared as strings; for values with the same number of digits this
		// matches numeric order. Example: image "1400000500" and video "1400000200" return the
		// image value.
		if (lastImageAddedDate == null) {
			if (lastVideoAddedDate == null) {
				lastVideoAddedDate = System.currentTimeMillis() / 1000 + "";
			}
		}
		else {
			if (lastVideoAddedDate == null) {
				lastVideoAddedDate = lastImageAddedDate;
			}
			else {
				if (lastImageAddedDate.compareTo(lastVideoAddedDate) >= 0) {
					lastVideoAddedDate = lastImageAddedDate;
				}
			}
		}
		return lastVideoAddedDate;
	}

	/**
	 * Counts a user as signed in only when the stored username has more than four characters; a
	 * missing name, an empty one or one like "abcd" gives false.
	 */
	public static boolean isLogin(Context myCon) {
		SharedPreferences settings = myCon.getSharedPreferences(
				"IDriveSyncPrefFile", Context.MODE_PRIVATE);
		String strUsername = "";
		strUsername = settings.getString("username", strUsername);
		if (strUsername.equalsIgnoreCase("") || strUsername.length() <= 4)
			return false;

		else
			return true;
	}

	/**
	 * True while the active network is connected or still connecting; with no active network it
	 * returns false.
	 */
	public static boolean isOnline(Context myCon) {
		ConnectivityManager cm = (ConnectivityManager) myCon
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null) {
			return netInfo.isConnectedOrConnecting();
		}
		return false;
	}

	/**
	 * Calls Configuration.isLayoutSizeAtLeast by reflection, so this compiles against SDKs that
	 * lack the method. The arguments 4 and 3 are the xlarge and large screen-layout sizes, so
	 * either one makes the device count as a tablet. Below API 11, or if the reflective call
	 * throws, the result is false.
	 */
	public static boolean isTabletDevice(ContextWrapper _act) {
		if (Build.VERSION.SDK_INT >= 11) { 
			try {
				boolean isXlarge = false;
				Configuration con = _act.getResources().getConfiguration();
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod(
						"isLayoutSizeAtLeast", int.class);
				Boolean r = (Boolean) mIsLayoutSizeAtLeast.invoke(con,
						0x00000004);
				isXlarge = r;

				boolean isLarge = false;
				Method mIsLayoutSizeAtLeastl = con.getClass().getMethod(
						"isLayoutSizeAtLeast", int.class);
				Boolean rl = (Boolean) mIsLayoutSizeAtLeastl.invoke(con,
						0x00000003);
				isLarge = rl;

				return isXlarge || isLarge;
			} catch (Exception x) {
				x.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Same reflective check with only the xlarge size, so a large but not xlarge screen gives
	 * false here while isTabletDevice gives true.
	 */
	public static boolean isXlargeTabletDevice(ContextWrapper _act) {
		if (Build.VERSION.SDK_INT >= 11) { 
			Configuration con = _act.getResources().getConfiguration();
			try {
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod(
						"isLayoutSizeAtLeast", int.class);
				Boolean r = (Boolean) mIsLayoutSizeAtLeast.invoke(con,
						0x00000004);
				return r;

			} catch (Exception x) {
				x.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Kills the app's own process at once; no services are stopped and nothing is saved first.
	 */
	public static void forceClose() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Starts the link task on a plain new thread unless developer mode is on, telling it whether
	 * the device is a tablet; the caller does not wait for it.
	 */
	public static void runLinkTask(final ContextWrapper myCon) {
		if(!IDriveSyncApplication.developerMode){
			LinkUnlinkTask linkUnlinkTask = new LinkUnlinkTask(
					LinkUnlinkTask.LINK_MODE, myCon, isTabletDevice(myCon));
			new Thread(linkUnlinkTask).start();
		}
	}

	/**
	 * Starts the unlink task on its own thread and returns at once; clearData calls this first, so
	 * the unlink runs alongside the local cleanup.
	 */
	public static void runUnlinkTask(Context myCon) {
		LinkUnlinkTask linkUnlinkTask = new LinkUnlinkTask(
				LinkUnlinkTask.UNLINK_MODE, myCon, false);
		new Thread(linkUnlinkTask).start();
	}
	
	/**
	 * Maps the list by position onto 21 fileinfo columns, so callers must pass at least 21 entries
	 * in exactly this order. A shorter list throws IndexOutOfBoundsException, which is printed,
	 * and nothing is inserted. The helper is closed in finally even when open was never reached.
	 */
	public static void insertDataToFileInfo(ArrayList<String> data, Context myCon) {
		FileInfoDB fileinfo = new FileInfoDB(myCon);
		try {

			ContentValues values = new ContentValues();
			values.put("filename", data.get(0).toString());
			values.put("filetype", data.get(1).toString());
			values.put("filecount", data.get(2).toString());
			values.put("contentlength", data.get(3).toString());
			values.put("downloadpagecount", data.get(4).toString());
			values.put("hostid", data.get(5).toString());
			values.put("isfolder", data.get(6).toString());
			values.put("referencefolder", data.get(7).toString());
			values.put("version", data.get(8).toString());
			values.put("shared", data.get(9).toString());
			values.put("lastmodifieddate", data.get(10).toString());
			values.put("insertiondate", data.get(11).toString());
			values.put("hasthumbnail", data.get(12).toString());
			values.put("device", data.get(13).toString());
			values.put("currentdevice", data.get(14).toString());
			values.put("devicetype", data.get(15).toString());
			values.put("devicereferencefolder", data.get(16).toString());
			values.put("filecacheidentifier", data.get(17).toString());
			values.put("outofthebox", data.get(18).toString());
			values.put("capturedate", data.get(19).toString());
			values.put("isworkspace", data.get(20).toString());
			
			
			fileinfo.open();
			fileinfo.insertFileInfo(values);

		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			fileinfo.close();
		}

	}
	
	/**
	 * Copies one workspace JSON object into a workspace row; a missing key makes getString throw,
	 * the error is printed and no row is inserted.
	 */
	public static void addWorkspacestoDB(JSONObject obj, Context myCon) {
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		try {

			ContentValues values = new ContentValues();
			
			values.put("displayname", obj.getString("display_name").toString());
			values.put("status", obj.getString("status").toString());
			values.put("permission", obj.getString("permission").toString());
			values.put("subaccount", obj.getString("subaccount").toString());
			values.put("subacctpass", obj.getString("password").toString());
			
			// One trailing slash is trimmed so stored workspace paths compare without it. Example:
			// "/Team/" becomes "/Team", while "/" becomes the empty string.
			String strpath = "";
			if(obj.getString("path").toString().endsWith("/")){
				strpath = obj.getString("path").toString().substring(0, obj.getString("path").toString().lastIndexOf("/"));
			}
			else{
				strpath = obj.getString("path").toString();
			}
			
			
			values.put("workspacepath", strpath);
			values.put("ownername", obj.getString("owner").toString());
			
			
			workinfo.open();
			workinfo.insertWorkSpaceInfo(values);
			

		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}

	}
	
	/**
	 * Returns the helper's map for the named sub-account; the empty map made first is replaced by
	 * that result, and null comes back if open throws.
	 */
	public static HashMap<String, String> getWorkSpaceDetails(Context myCon, String subact) {
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		HashMap<String, String> workSpaceList = null;
		try {
			workinfo.open();
			
			workSpaceList = new HashMap<String, String>();
			
			workSpaceList = workinfo.getWorkspaceDetailsForName(subact);
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			
			workinfo.close();
		}
		return workSpaceList;
	}
	
	/**
	 * Saves the active workspace sub-account's credentials, server, status, permission and root
	 * folder; getImageURL, doesFileExist, renameThumbnails and changeFileFromCacheForMove read
	 * subusername and related keys when handling workspace files.
	 */
	public static void storeSubAccountDetailsForWorkspace(Context context, String subacct_username, String subacct_password, String subacct_serveraddress, String subacct_status, String subacct_permission,String rootfoldername){
		SharedPreferences settings = context.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("subusername", subacct_username);
		edit.putString("subpassword", subacct_password);
		edit.putString("subserveraddress", subacct_serveraddress);
		edit.putString("substatus", subacct_status);
		edit.putString("subpermission", subacct_permission);
		edit.putString("subrootfoldername", rootfoldername);
		edit.commit();
	}
	
	/**
	 * Blanks the sub-account keys rather than removing them, so reads return empty strings and the
	 * keys still exist.
	 */
	public static void resetSubAccountDetailsForWorkspace(Context context){
		SharedPreferences settings = context.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("subusername", "");
		edit.putString("subpassword", "");
		edit.putString("subserveraddress", "");
		edit.putString("substatus", "");
		edit.putString("subpermission", "");
		edit.putString("subrootfoldername", "");
		edit.commit();
	}
	
	/**
	 * Asks the file table whether this path and name pair is a workspace path; any failure is
	 * printed and reported as false.
	 */
	public static boolean ispathForWorkspace(Context context, String path, String name){
		boolean exist = false;
		FileInfoDB fileinfo = new FileInfoDB(context);
		try {
			fileinfo.open();
			exist = fileinfo.isWorkspacepath(path,name);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			fileinfo.close();
		}
			
		return exist;
		
	}
	
	/**
	 * Asks the file table whether the entry is a workspace folder; a failure gives false.
	 */
	public static boolean isFolderWorkspace(Context context, String path, String name){
		boolean exist = false;
		FileInfoDB fileinfo = new FileInfoDB(context);
		try {
			fileinfo.open();
			exist = fileinfo.isWorkspace(path,name);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			fileinfo.close();
		}
		return exist;
	}
	
	/**
	 * Returns the file table's shared value for the entry, or the empty string when the lookup
	 * throws.
	 */
	public static String isFolderShared(Context context, String path, String name){
		String exist = "";
		FileInfoDB fileinfo = new FileInfoDB(context);
		try {
			fileinfo.open();
			exist = fileinfo.isShare(path,name);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			fileinfo.close();
		}
		return exist;
	}
	
	/**
	 * Number of rows in the workspace table, or 0 when it cannot be read.
	 */
	public static int getWorkSpaceCount(Context myCon) {
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		int workSpaceCount = 0;
		
		try {
			workinfo.open();
			
			workSpaceCount = workinfo.getWorkSpaceCount();	
			
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}
		return workSpaceCount;
	}
	
	/**
	 * Empties the workspace table; clearData performs the same step during sign-out.
	 */
	public static void deleteWorkSpace(Context myCon) {
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		
		try {
			workinfo.open();
			workinfo.deleteWorkSpaceTable();
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}
		
	}
	
	/**
	 * Deletes the workspace rows for one sub-account.
	 */
	public static void removeSubaccountFromWorkspaceDB(Context myCon, String subacct) {
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		
		try {
			workinfo.open();
			workinfo.deleteWorkSpaceTableForSubaact(subacct);
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}
		
	}
	
	/**
	 * Deletes the workspace rows for one path.
	 */
	public static void removeSubaccountFromWorkspaceDBForPath(Context myCon, String path) {
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		
		try {
			workinfo.open();
			workinfo.deleteWorkSpaceTableForPath(path);
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}
		
	}
	
	/**
	 * Writes a new status for the given sub-account; note the helper takes status first and
	 * sub-account second.
	 */
	public static void updateSubaccountFromWorkspaceDB(Context myCon, String subacct, String status) {
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		
		try {
			workinfo.open();
			workinfo.updateWorkspaceForSubacct(status, subacct);
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}
		
	}
	
	/**
	 * Passes the sub-account list along with the old and new paths to the helper's three-argument
	 * rename.
	 */
	public static void updateworkspaceDBForRenameOfworkspace(Context myCon, String oldPath, String newPath, String subacctlist) {
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		
		try {
			workinfo.open();
			workinfo.updateWorkspaceForRename(oldPath, newPath, subacctlist);
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}
		
	}
	
	/**
	 * Calls the same two-argument helper rename as updateworkspaceDBForRename.
	 */
	public static void updateworkspaceDBForRenameOfworkspacePath(Context myCon, String oldPath, String newPath) {
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		
		try {
			workinfo.open();
			workinfo.updateWorkspaceForRename(oldPath, newPath);
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}
		
	}
	
	/**
	 * Rewrites workspace paths from oldPath to newPath through the helper's two-argument rename.
	 */
	public static void updateworkspaceDBForRename(Context myCon, String oldPath, String newPath) {
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		
		try {
			workinfo.open();
			workinfo.updateWorkspaceForRename(oldPath, newPath);
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}
		
	}
	
	/**
	 * Returns the helper's answer for the path, or false when the call throws.
	 */
	public static boolean isPathExistinWorkspaceDB(Context myCon, String path) {
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		boolean bVal = false;
		try {
			
			bVal = workinfo.isExist(path);
			
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}
		return bVal;
	}
	
	/**
	 * Starts from an empty array, so a failed lookup returns a zero-length array rather than null.
	 */
	public static String[] getSubAccWorkspaceDB(Context myCon, String path){
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		String[] subAcc = {};
		try {
			
			subAcc = workinfo.getSubAccount(path);
			
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}
		return subAcc;
	}
	
	/**
	 * Same pattern as getSubAccWorkspaceDB, but asks the helper for the member sub-accounts of the
	 * path.
	 */
	public static String[] getSubAccMemberWorkspaceDB(Context myCon, String path){
		WorkspaceInfoDB workinfo = new WorkspaceInfoDB(myCon);
		String[] subAcc = {};
		try {
			
			subAcc = workinfo.getSubAccountMember(path);
			
		} catch (SQLException e) {
			System.out.println("error sqllite db:::" + e);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			workinfo.close();
		}
		return subAcc;
	}

	/**
	 * Uses the telephony device id when one is reported. Otherwise it builds a digit string that
	 * starts with "15" and takes one digit per Build field, then returns its MD5.md5 hash. The
	 * fallback depends only on Build values, so each call on the same build yields the same id.
	 */
	public static String getDeviceID(Context myCon) {

		TelephonyManager tep = (TelephonyManager) myCon.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tep.getDeviceId();
		if (deviceId == null || deviceId.trim().equalsIgnoreCase("")) {
			
			
			String Uniqueid = "";
			
			String wifiadd = "";
			
			
			// Each digit is a field's length modulo 10. Example: a 7-character BOARD adds 7 and a
			// 12-character BRAND adds 2; thirteen such digits follow "15".
			Uniqueid = 	"15"+
			Build.BOARD.length()%10 +
			Build.BRAND.length()%10 +
			Build.CPU_ABI.length()%10 +
			Build.DEVICE.length()%10 +
			Build.DISPLAY.length()%10 +
			Build.HOST.length()%10 +
			Build.ID.length()%10 +
			Build.MANUFACTURER.length()%10 +
			Build.MODEL.length()%10 +
			Build.PRODUCT.length()%10 +
			Build.TAGS.length()%10 +
			Build.TYPE.length()%10 +
			Build.USER.length()%10;
			
			try {
				
				WifiManager wm = (WifiManager) myCon.getSystemService(Context.WIFI_SERVICE);
				wifiadd = wm.getConnectionInfo().getMacAddress();
			} catch (Exception e) {
				if(wifiadd == null || wifiadd.length() <= 0){
					wifiadd = "";
				}
			}
			
			String bluetoothadd = "";
			try {
				BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
				bluetoothadd = myDevice.getAddress();
			} catch (Exception e) {
			}
			
			

			System.out.print("id created:::" + MD5.md5(Uniqueid));
			deviceId = MD5.md5(Uniqueid);
		} else {
			System.out.print("id created IMEI:::" + deviceId);
		}

		return deviceId;
	}

	/**
	 * Full local sign-out. Each step sits in its own try, so one failure does not stop the later
	 * steps. Package-private: other classes reach it through deleteAlldata, deleteAlldataForUnlink
	 * or deleteAllDataInBackground.
	 */
	static void clearData(Context myCon){
		runUnlinkTask(myCon);
		// stopService on a service that is not running just returns false, so each stop call is
		// harmless when that service is idle.
		try {
			Intent intent = new Intent(myCon,
					DeleteService.class);
			myCon.stopService(intent);
		} catch (Exception e) {
		}
		try {
			Intent intent = new Intent(myCon,
					MyCustomService.class);
			myCon.stopService(intent);
		} catch (Exception e) {
		}
		try {
			Intent intent = new Intent(myCon,
					RestoreService.class);
			myCon.stopService(intent);
		} catch (Exception e) {
		}
		try {
			Intent intent = new Intent(myCon,
					SaveToSDcardService.class);
			myCon.stopService(intent);
		} catch (Exception e) {
		}
		try {
			Intent intent = new Intent(myCon,
					FavService.class);
			myCon.stopService(intent);
		} catch (Exception e) {
		}
		try {
			Intent intent = new Intent(myCon,
					CameraUploadService.class);
			myCon.stopService(intent);
		} catch (Exception e) {
			
		}
		try {
			Intent intent = new Intent(myCon,
					PnsService.class);
			myCon.stopService(intent);
		} catch (Exception e) {
		}
		try {
			Intent intent = new Intent(myCon,
					UploadService.class);
			myCon.stopService(intent);
		} catch (Exception e) {
		}
		try {
			Intent intent = new Intent(myCon,
					DownloadService.class);
			myCon.stopService(intent);
		} catch (Exception e) {
		}

		// Tables are emptied in this order: download, workspace, file, upload, search and
		// favourites, then the camera-upload table through deleteCameraUploadTable, and the cache
		// table last.
		try {
			DownloadInfoDB downloadDB = new DownloadInfoDB(myCon);
			downloadDB.open();
			downloadDB.deleteUploadTable();
			downloadDB.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
		}
		
		try {
			WorkspaceInfoDB workspaceDB = new WorkspaceInfoDB(myCon);
			workspaceDB.open();
			workspaceDB.deleteWorkSpaceTable();
			workspaceDB.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
		}

		try {
			FileInfoDB fileInfoDB = new FileInfoDB(myCon);
			fileInfoDB.open();
			fileInfoDB.deleteFileTable(); // delete table
			fileInfoDB.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			UploadInfoDB uploadInfoDB = new UploadInfoDB(myCon);
			uploadInfoDB.open();
			uploadInfoDB.deleteUploadTable(); // delete table
			uploadInfoDB.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
		}

		try {
			SearchInfoDB searchInfoDB = new SearchInfoDB(myCon);
			searchInfoDB.open();
			searchInfoDB.deleteFileTable(); // delete table
			searchInfoDB.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
		}

		try {
			FavInfoDB favInfoDB = new FavInfoDB(myCon);
			favInfoDB.open();
			favInfoDB.deleteFileTable(); // delete table
			favInfoDB.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
		}

		// delete entire camera upload table

		deleteCameraUploadTable(myCon, null);

		try {
			CacheInfoDb cacheInfoDb = new CacheInfoDb(myCon);
			cacheInfoDb.open();
			cacheInfoDb.deleteFileTable(); // delete table
			cacheInfoDb.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
		}

		// sign out from facebook
		try {
			// Closes the session and clears its stored token, so the next sign-in does not reuse
			// it.
			com.facebook.android.Facebook myFacebook2 = MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID");
			myFacebook2.getSession().closeAndClearTokenInformation();

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String KEY_SETTINGS = "IDriveSyncPrefFile";
			SharedPreferences settings = myCon.getSharedPreferences(KEY_SETTINGS,
					Context.MODE_PRIVATE);

			// These three token keys live in the separate AppPreferences file and are removed one
			// by one. The main preferences file is then cleared entirely, which drops username and
			// encpassword, so isLogin returns false afterwards.
			SharedPreferences singinPref = myCon.getSharedPreferences(
					"AppPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor removeSignInPrefEditor = singinPref.edit();
			removeSignInPrefEditor.remove("linkedin_token");
			removeSignInPrefEditor.remove("linkedin_token_secret");
			removeSignInPrefEditor.remove("linkedin_request_token_secret");
			removeSignInPrefEditor.commit();

			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
		} catch (Exception e2) {
		}

		try {
			// delete the app's whole external data folder
			String THUMBNAILS_LOC = "";
			// Removes the whole Android/data/<package>/ tree, which holds the files/temp cache and
			// the Thumbnails and cachefu/image_cache folders used by the path helpers below.
			File root = Environment.getExternalStorageDirectory();
			THUMBNAILS_LOC = root.getAbsolutePath() + "/" + "Android/data"
					+ "/" + myCon.getPackageName() + "/";

			DeleteRecursive(new File(THUMBNAILS_LOC));
		} catch (Exception e3) {

		}
		try {
			cancelSuccessNotifications(myCon);
		}
		catch(Exception e4){

		}

		// Drops the in-memory icon map and the shared lists, so data from the signed-out account
		// does not stay in memory.
		try{
			FileTypeMap.setFileTypeMap(null);
			ArrayListContainer.clear();
		}
		catch(Exception e){

		}
	}

	/**
	 * Opens the camera-upload helper and forwards the selection to its deleteFileTable; errors are
	 * printed, not thrown.
	 */
	public static void deleteCameraUploadTable(Context myCon, String selection){
		try {
			CameraUploadDB camerDb = new CameraUploadDB(myCon);
			camerDb.open();
			camerDb.deleteFileTable(selection); // delete table
			camerDb.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wipes local data first and then opens sign-in, so the sign-in screen starts from cleared
	 * preferences.
	 */
	public static void deleteAlldata(Context myCon) {
		clearData(myCon);
		launchSignIn(myCon);
	}

	/**
	 * After wiping and opening sign-in, shows a long toast chosen by the application's unlink
	 * mode. "device_unlink" in any letter case gives the unlinked message, any other non-null mode
	 * gives the canceled message, and null shows nothing.
	 */
	public static void deleteAlldataForUnlink(Context myCon) {

		clearData(myCon);
		launchSignIn(myCon);

		String unlinkMode = IDriveSyncApplication.getUnlinkMode();
		if(unlinkMode!=null){
			if(unlinkMode.equalsIgnoreCase("device_unlink")){
				showLongToast(myCon,"The device has been unlinked");
			}
			else{
				showLongToast(myCon,"This account has been canceled from web");
			}
		}




	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting an activity from a service or application context;
	 * deviceLinked is still called when the launch throws.
	 */
	public static void launchSignIn(Context myCon){
		try {
			Intent myIntent = new Intent(myCon, Signin.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myCon.startActivity(myIntent);
		} catch (Exception e) {
		}
		IDriveSyncApplication.deviceLinked();
	}

	/**
	 * Wipes data without launching sign-in or showing a toast.
	 */
	public static void deleteAllDataInBackground(Context myCon) {

		clearData(myCon);

	}

	/**
	 * Toasts are shown on a thread with a Looper, normally the main thread, so background callers
	 * post to it first.
	 */
	public static void showToast(Context con, String message) {

		Toast.makeText(con, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context con, String message) {

		Toast.makeText(con, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Formats the current local time with the given SimpleDateFormat pattern. A new formatter is
	 * made on each call, so no SimpleDateFormat instance, which is not thread-safe, is shared
	 * between threads.
	 */
	public static String now(String datformat) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(datformat);
		return sdf.format(cal.getTime());
	}

	/**
	 * Names over 20 characters become the first 8, "..." and the last 8, 19 characters in all.
	 * Example: the 26-letter alphabet becomes "abcdefgh...stuvwxyz"; names of 20 or fewer
	 * characters are returned unchanged.
	 */
	public static String truncateText(String old){
		if(old.length() >20){
			String startStr = old.substring(0, 8);
			String endStr = old.substring(old.length() - 8);
			startStr = startStr+"..."+endStr;
			old = startStr;
		}

		return old;
	}
	
	/**
	 * True if the name holds any of > " < ` / ? | : * or a backslash.
	 */
	public static boolean checkSpecialCharacters(String name){
		boolean bVal = false;
		
		if(name.contains(">") || name.contains("\"") || name.contains("<") ||
				name.contains("`") || name.contains("/") || name.contains("?") ||
				name.contains("|") || name.contains(":") || name.contains("*") || name.contains("\\")){
			bVal = true;
		}
		
		return bVal;
	}
	
	
	
	public static String checkExternalMedia() {
		String status = Environment.getExternalStorageState();
		return status;
	}
	
	/**
	 * Deletes children depth-first, so each directory is already empty when its own delete runs;
	 * File.delete does not remove a directory that still has entries.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * Takes the text after the last dot, lowercases it and asks MimeTypeMap; a name with no dot is
	 * used whole as the extension. Unknown extensions give the empty string rather than null.
	 * Example: "Photo.JPG" gives "image/jpeg".
	 */
	public static String getMimeTypeFromExtension(String strFileName){
		String strextension= strFileName.substring(strFileName.lastIndexOf(".")+1);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String strMimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(strextension.toLowerCase());
		if(strMimeTypeFromExtension == null){
			strMimeTypeFromExtension = "";
		}
		return strMimeTypeFromExtension;
	}

	/**
	 * File.length returns 0 for a missing file, so a bad path gives "0" rather than an error.
	 */
	public static String getFileSize(String strFilePath){
		File f = new File(strFilePath);
		return f.length()+"";
	}
	
	/**
	 * Turns a byte count string into a GB, MB or KB label using powers of 1024, rounded half-up to
	 * two places. Example: "1572864" is over 1048576, so 1572864 / 1048576 = 1.5 and doubleValue
	 * gives "1.5 MB", dropping trailing zeros. Non-numeric input is printed and treated as 0,
	 * giving "0.0 KB".
	 */
	public static String getFileSizeForSettings(String bytes) {

		double file_sized = 0;
		String disp = "";
		  try {
			  file_sized = Double.valueOf(bytes);
		  } catch (Exception ex) {
			  System.out.println(ex.toString());
		  }

		// The thresholds use >, so exactly 1073741824 bytes still falls to the MB branch and shows
		// "1024.0 MB".
		if (file_sized > 1.073741824E09) {
			file_sized = file_sized / 1.073741824E09;
			BigDecimal sizeBD = new BigDecimal(file_sized);
	        sizeBD = sizeBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			disp = sizeBD.doubleValue() + " GB";
		} else if (file_sized > 1.048576E06) {
			file_sized = file_sized / 1.048576E06;
			BigDecimal sizeBD = new BigDecimal(file_sized);
	        sizeBD = sizeBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			disp = sizeBD.doubleValue() + " MB";

		} else {
			file_sized = file_sized / 1024;
			BigDecimal sizeBD = new BigDecimal(file_sized);
	        sizeBD = sizeBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			disp = sizeBD.doubleValue() + " KB";
		}

		return disp;
	}
	
	
	/**
	 * Covers ten progress and completion ids; cancelling an id that is not showing has no effect.
	 */
	public static void cancelSuccessNotifications(Context myCon){
		//		Getting the notification service and cancelling the current running notifications
		NotificationManager notiMan =  (NotificationManager)myCon.getSystemService(Context.NOTIFICATION_SERVICE);
		try{
			notiMan.cancel(Constants.RESTORE_COMPLETE_ID);
			notiMan.cancel(Constants.RESTORE_START_ID);
			notiMan.cancel(Constants.UPLOAD_COMPLETE_ID);
			notiMan.cancel(Constants.UPLOAD_START_ID);
			notiMan.cancel(Constants.CAMERE_UPLOAD_START_ID);
			notiMan.cancel(Constants.CAMERE_UPLOAD_COMPLETE_ID);
			notiMan.cancel(Constants.SDCARD_COMPLETE_ID);
			notiMan.cancel(Constants.SDCARD_START_ID);
			notiMan.cancel(Constants.UPLOAD_NETWORK_ID);
			notiMan.cancel(Constants.UPLOAD_BATTERY_ID);
		}
		catch(Exception e){
			System.out.println();
		}
	}

	/**
	 * Cancels only the two camera-upload notifications and leaves the others in place.
	 */
	public static void cancelMobileUploadNotifications(Context myCon){
		NotificationManager notiMan =  (NotificationManager)myCon.getSystemService(Context.NOTIFICATION_SERVICE);
		try{
			notiMan.cancel(Constants.CAMERE_UPLOAD_START_ID);
			notiMan.cancel(Constants.CAMERE_UPLOAD_COMPLETE_ID);

		}
		catch(Exception e){
			System.out.println();
		}
	}
	
	public static String getModifiedName(String input){
		return input;		
	}
	
	/**
	 * For content URIs it reads the MediaStore ORIENTATION column, which is already in degrees.
	 * For file URIs it maps the EXIF orientation tag through exifOrientationToDegrees. Other
	 * schemes, an empty cursor or an unreadable file give 0.
	 */
	public static int rotationForImage(Context context, Uri uri) {
        int rotation = 0;
        if (uri.getScheme().equals("content")) {
            String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
            Cursor c = context.getContentResolver().query(uri, projection, null, null, null);
            if (c.moveToFirst()) {
                rotation = c.getInt(0);
            }
            c.close();
        } else if (uri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(uri.getPath());
                rotation = (int) exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } catch (IOException e) {
            }
        }
        return rotation;
    }
	
	/**
	 * Maps only the three pure rotations; normal, mirrored and transposed values give 0.
	 */
	private static float exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
	

	/**
	 * True when the file table holds the folder and name, passing "0" as the helper's first
	 * argument; errors give false.
	 */
	public static boolean checkFileExists(Context myCon, String strPath, String strFolderName){
		boolean exist = false;
		FileInfoDB fileinfo = new FileInfoDB(myCon);
		try {
			fileinfo.open();
			exist = fileinfo.isFilePresent("0", strPath, strFolderName);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			fileinfo.close();
		}
			
		return exist;
	}
	
	/**
	 * Returns the stored capture date for the entry, or null when the lookup throws.
	 */
	public static Date getFileCaptureDate(Context myCon, String strPath, String strFileName){
		Date date = null;
		FileInfoDB fileinfo = new FileInfoDB(myCon);
		try {
			fileinfo.open();
			date = fileinfo.getCapturedateForFile(strPath, strFileName);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			fileinfo.close();
		}
			
		return date;
	}
	
	/**
	 * True when the upload table holds this source path with the given status and destination.
	 */
	public static boolean checkUploadFileExists(Context myCon,String strPath, String status, String strDestinationPath){
		boolean exist = false;
		UploadInfoDB uplinfo = new UploadInfoDB(myCon);
		try {
			uplinfo.open();
			exist = uplinfo.isFilePresent(strPath, status, strDestinationPath);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		} finally {
			uplinfo.close();
		}
			
		return exist;
	}
	
	
	
	/**
	 * Resolves an icon resource for an extension and caches it in the shared FileTypeMap. Listed
	 * extensions are cached under the extension itself. Anything else goes through MimeTypeMap and
	 * is cached under the MIME type, so extensions with the same type share one entry. Example:
	 * "MP3" becomes "mp3", maps to "audio/mpeg" and yields music_icon.
	 */
	public static int getDrawableID(String extension){
		
		int value = -1;
		
		String s = extension.toLowerCase();
		final HashMap<String, Integer> fileTypeMap = FileTypeMap.getFileTypeMap();
		
		// A cached extension hit returns at once, before any MIME lookup.
		if(fileTypeMap.containsKey(s)){
			value = fileTypeMap.get(s);
		}else if(s.equals("exe")){
			value = R.drawable.exe_icon;
			fileTypeMap.put(s,value);
		}
		else if(s.equals("doc")||s.equals("docx")){
			value = R.drawable.word_icon;
			fileTypeMap.put(s,value);
		}
		else if(s.equals("xls")||s.equals("xlsx")){
			value = R.drawable.excel_icon;
			fileTypeMap.put(s,value);
		}
		else if(s.equals("7z")||s.equals("rar")){
			value = R.drawable.zip_icon;
			fileTypeMap.put(s,value);
		}
		else if(s.equals("html")||s.equals("htm")){
			value = R.drawable.html_icon;
			
			fileTypeMap.put(s,value);
		}
		else if(s.equals("dll")){
			value = R.drawable.dll_icon;
			fileTypeMap.put(s,value);
		} 
		else if(s.equals("dmg")){
			value = R.drawable.dmg_icon;
			fileTypeMap.put(s,value);
		} 
		else if(s.equals("ppt") || s.equals("pptx")){
			value = R.drawable.ppt_icon;
			fileTypeMap.put(s,value);
		} 
		else if(s.equals("js") || s.equals("php") || s.equals("jsp")){
			value = R.drawable.script_icon;
			fileTypeMap.put(s,value);
		}
		else if(s.equals("xml")){
			value = R.drawable.xml_icon;
			fileTypeMap.put(s,value);
		}
		else{
			//used to get mime type from extension
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String mimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(s);
			// The cache is keyed by MIME type on this path, so an unlisted extension repeats the
			// MimeTypeMap lookup on each call while its icon comes from the cache.
			if(fileTypeMap.containsKey(mimeTypeFromExtension)){
				value = fileTypeMap.get(mimeTypeFromExtension);
			}
			else{
				if(mimeTypeFromExtension == null){
					value = R.drawable.unknown_icon;
				}
				else{
					// Substrings are tested top to bottom and the first match wins. Example:
					// "application/vnd.ms-excel" contains "excel" and gets excel_icon, and
					// "text/plain" falls through to file_icon.
					if(mimeTypeFromExtension.indexOf("image") != -1){
						value = R.drawable.images_icon;
					} else if (mimeTypeFromExtension.indexOf("audio") != -1) {
						value = R.drawable.music_icon;
					} else if (mimeTypeFromExtension.indexOf("video") != -1) {
						value = R.drawable.video_icon;
					}
					else if (mimeTypeFromExtension.indexOf("excel") != -1) {
						value = R.drawable.excel_icon;
					}
					else if (mimeTypeFromExtension.indexOf("powerpoint") != -1) {
						value = R.drawable.ppt_icon;
					}
					else if (mimeTypeFromExtension.indexOf("pdf") != -1) {
						value = R.drawable.pdf_icon;
					}
					else if (mimeTypeFromExtension.indexOf("msword") != -1) {
						value = R.drawable.word_icon;
					}

					else if (mimeTypeFromExtension.indexOf("zip") != -1) {
						value = R.drawable.zip_icon;
					}
					else if (mimeTypeFromExtension.indexOf("text") != -1) {
						value = R.drawable.file_icon;
					}
					
					else{
						value = R.drawable.unknown_icon;
					}
				}
				// With no MIME type the key is null, which a HashMap accepts, so all unknown
				// extensions share one null-keyed entry.
				fileTypeMap.put(mimeTypeFromExtension,value);
			}	
		}
		return value;
	}
	
	
	/**
	 * Removes the favourite row matching the reference folder and file name; errors are printed.
	 */
	public static void deleteFileDataForFav(String strReferenceFolder, String delFileName, Context myCon, boolean isfromworkspace) {
		FavInfoDB favInfo = new FavInfoDB(myCon);
		try {

			favInfo.open();
			
			favInfo.deleteFileTableData(strReferenceFolder, delFileName);

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			favInfo.close();
		}

	}
	
	
	/**
	 * True when the favourites table lists the file; any failure gives false.
	 */
	public static boolean getValFavTable(String filename, String filepath, Context myCon){
		FavInfoDB favInfo = new FavInfoDB(myCon);
		boolean strStar = false;
		try {
			
			favInfo.open();
			if(favInfo.isFilePresent(filepath, filename)){
				strStar = true;
			}
			else{
				strStar = false;
			}
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		
		}
		
		finally
		{
			favInfo.close();
		}
		return strStar;
	}
	
	
	/**
	 * Returns the file table's column map for the entry, or null when the lookup throws;
	 * renameThumbnails reads lastmodifieddate from this result.
	 */
	public static HashMap<String, String> getFileDetails(String filename, String filepath, Context myCon){
		FileInfoDB fileInfo = new FileInfoDB(myCon);
		HashMap<String, String> fileDetails = null;
		try {
			
			fileInfo.open();
			fileDetails = fileInfo.getFileDetails(filepath, filename);
		}
		catch (Exception e) {
			System.out.println("error sqllite db:::" + e);
		
		}
		finally
		{
			fileInfo.close();
		}
		return fileDetails;
		
	}

	/**
	 * Same lookup as getFileDetails, but against the search results table.
	 */
	public static HashMap<String, String> getFileDetailsFromSearch(String filename, String filepath, Context myCon){
		SearchInfoDB fileInfo = new SearchInfoDB(myCon);
		HashMap<String, String> fileDetails = null;
		try {

			fileInfo.open();
			fileDetails = fileInfo.getFileDetails(filepath, filename);
		}
		catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		}
		finally
		{
			fileInfo.close();
		}
		return fileDetails;

	}

	/**
	 * Maps the array by position onto ten favourite columns. These puts run before the try, so a
	 * short array throws ArrayIndexOutOfBoundsException straight to the caller.
	 */
	public static void insertDataToFavInfo(String[] data, Context myCon) {
		ContentValues values = new ContentValues();
		values.put("filename", data[0]);
		values.put("referencefolder", data[1]);
		values.put("contentlength", data[2]);
		values.put("lastmodifieddate", data[3]);
		values.put("hasthumbnail", data[4]);
		values.put("filetype", data[5]);
		values.put("isFav", data[6]);
		values.put("status", data[7]);
		values.put("version", data[8]);
		
		values.put("isworkspace", data[9]);
		
		FavInfoDB fileinfo = new FavInfoDB(myCon);
		try {
			fileinfo.open();
			fileinfo.insertFileInfo(values);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			fileinfo.close();
		}

	}
	
	/**
	 * Splits a full path at its last slash into folder and name, with "/" as the folder for
	 * top-level entries. Example: "/Docs/a.pdf" gives "/Docs" and "a.pdf", and "/a.pdf" gives "/"
	 * and "a.pdf".
	 */
	public static void updateStatusFavInfo(String path, String status, Context myCon) {
		String filename = "";
		String referenceFolder = "";
		int lastIndexOf = path.lastIndexOf("/");
		if(lastIndexOf == 0){
			referenceFolder = "/";
			filename = path.substring(lastIndexOf+1);
		}
		else{
			referenceFolder = path.substring(0, lastIndexOf);
			filename = path.substring(lastIndexOf+1);
		}
		
		ContentValues values = new ContentValues();
		values.put("status", status);
		
		FavInfoDB fileinfo = new FavInfoDB(myCon);
		try {
			fileinfo.open();
			fileinfo.updateFileDetails(values, referenceFolder, filename);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			fileinfo.close();
		}

	}

	/**
	 * Scans all running services for an exact class-name match, so callers pass the fully
	 * qualified name, as launchCameraUploadServiceIfNotRunning does with getName().
	 */
	public static boolean isMyServiceRunning(Context myCon, String serviceClassNameWithPackagePath) {
		ActivityManager manager = (ActivityManager) myCon.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClassNameWithPackagePath.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Next favourite path for the status, or null when the lookup throws.
	 */
	public static String getNextDownloadPath(Context context, String status){
		FavInfoDB fileinfo = new FavInfoDB(context);
		String path = null;
		try {
			fileinfo.open();
			path = fileinfo.getNextDownloadPath(status);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			fileinfo.close();
		}
		return path;
	}
	
	/**
	 * Builds the cached copy's location under Android/data/<package>/files/temp: the folder, then
	 * a directory named after the file, then the file itself. Workspace files go under a
	 * sub-account user-name directory instead. Colons become dashes, on the whole path for normal
	 * files and on the final name for workspace files. The result is null unless the file exists
	 * and is readable.
	 */
	public static File doesFileExist(Context context, String filepath, String filename, boolean isfromworkspace){
		File root = Environment.getExternalStorageDirectory();
		String dir = "";
		String strUsername = context.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE).getString("subusername", "");
		
		// A trailing slash is not doubled. Example: "/Docs/" and "/Docs" with "a.txt" both lead to
		// .../files/temp/Docs/a.txt/a.txt for a normal file.
		if(filepath.endsWith("/")){
			if(isfromworkspace){
				dir = root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/files/temp" + filepath + filename +"/"+strUsername;
			}
			else{
				dir = root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/files/temp"+filepath + filename +"/"+filename;
			}
		}
		else{
			if(isfromworkspace){
				dir = root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/files/temp" + filepath +"/"+filename +"/"+strUsername;
			
			}
			else{
				dir = root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/files/temp" + filepath +"/"+filename +"/"+filename;
			}
		}
		File f =null;
		if(isfromworkspace){
			f = new File(dir+"/"+modifiedStringForLinuxSystem(filename));
		}
		else{
			f = new File(modifiedStringForLinuxSystem(dir));
		}
		if(f == null || !f.exists() || !f.canRead()){
			f = null;
		}
		return f;
		
	}
	

	/**
	 * Deletes the per-file directory temp<folder>/<name>, which in doesFileExist's layout holds
	 * the cached copy, so the whole entry goes at once; for the root folder the temp directory
	 * itself is the parent. Entries that are missing are ignored.
	 */
	public static void deleteFileFromCache(Context context, String filepath, String filename, boolean isfromworkspace){
		File root = Environment.getExternalStorageDirectory();
		String dir = "";
		
		if(filepath.equals("/")){
			dir = root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/files/temp";
		}
		else{
			dir = root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/files/temp"+filepath;
		}
		
		dir = modifiedStringForLinuxSystem(dir);
		filename = modifiedStringForLinuxSystem(filename);
		
		File f = new File(dir+"/"+filename);
		if(f != null && f.exists() && f.canRead()){
			DeleteRecursive(f);
		}
		
		
	}

	/**
	 * Renames in two steps to fit the temp/<folder>/<name>/<name> layout: first the inner file,
	 * then its directory. The inner file goes first because after the directory rename its old
	 * path no longer exists. Example: /Docs from a.txt to b.txt moves .../Docs/a.txt/a.txt to
	 * .../Docs/a.txt/b.txt, then .../Docs/a.txt to .../Docs/b.txt.
	 */
	public static void changeFileFromCacheForRename(Context context, String filepath, String oldFilename, String newFilename){
		File root = Environment.getExternalStorageDirectory();
		String dir = "";
		
		if(filepath.equals("/")){
			dir = root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/files/temp";
		}
		else{
			dir = root.getAbsolutePath() + "/Android/data/"+context.getPackageName()+"/files/temp"+filepath;
		}
		
		dir = modifiedStringForLinuxSystem(dir);
		oldFilename = modifiedStringForLinuxSystem(oldFilename);
		newFilename = modifiedStringForLinuxSystem(newFilename);
		
		File f = new File(dir+"/"+oldFilename+"/"+oldFilename);
		
		if(f != null && f.exists() && f.canRead()){
			File newFile = new File(dir+"/"+oldFilename+"/"+newFilename);
			boolean renameTo = f.renameTo(newFile);
		}
		
		File f1 = new File(dir+"/"+oldFilename);
		
		if(f1 != null && f1.exists() && f1.canRead()){
			File newFile = new File(dir+"/"+newFilename);
			boolean renameTo = f1.renameTo(newFile);
		}
		
		
	}

	
	/**
	 * Builds the HTTPS getThumbnail request, choosing the main account's or the workspace
	 * sub-account's server and credentials. pvtkey is added only when a stored key decrypts to
	 * something non-empty. The p parameter joins folder and name with one slash. Example: "/Docs"
	 * and "a.jpg" encode as %2FDocs%2Fa.jpg. renameThumbnails hashes this exact string for cache
	 * file names, so changing the parameters or their order changes those names.
	 */
	public static String getImageURL(Context myCon,String thumbNail_type, String imageid, String path, String resName, boolean isfromworkspace){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		String servername = "";
		String strUsername = "";
		String strPassword = "";
		String strisworkspace = "";
		if (isfromworkspace) {
			servername = settings.getString("subserveraddress", "");
			strUsername = settings.getString("subusername", "");
			strPassword = settings.getString("subpassword", "");
			strisworkspace = "yes";
		} else {
			servername = settings.getString("servername", "");
			strUsername = settings.getString("username", "");
			strPassword = settings.getString("password", "");
			strisworkspace = "no";
		}

		String encKey = settings.getString("encpassword","");
		if(encKey != null && !encKey.equals("")){
			encKey = getDecryptedPvtKey(myCon,encKey);
		}

		final String thumbnailPrefix = "https://";
		String url = "";
		
		try {
			
			String pvtStr = "";
			if(!TextUtils.isEmpty(encKey)){
				pvtStr = "&pvtkey="+URLEncoder.encode(encKey, "UTF-8");
			}
			url = thumbnailPrefix + servername+ "/evs/" + "getThumbnail?" + 
					"uid=" + URLEncoder.encode(strUsername, "UTF-8") + "&pwd=" + URLEncoder.encode(strPassword, "UTF-8")+pvtStr+ 
					"&p=" + URLEncoder.encode((path.endsWith("/")?path+resName:path+"/"+resName), "UTF-8") + 
					"&thumbnail_type=" + thumbNail_type + "&imageid=" + imageid;
			if(thumbNail_type.equalsIgnoreCase("S")){
				url = url+"&mobile=yes"+"&workspace="+strisworkspace;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Both S and T requests carry mobile=yes and the workspace flag; any other type gets
		// neither.
		if (thumbNail_type.equalsIgnoreCase("T")) {
			url += "&mobile=yes"+"&workspace="+strisworkspace;
		}
		
		return url;
	}
	
	/**
	 * Moves up to three cached thumbnails to the names the renamed file will be looked up under.
	 * Image ids are MD5.md5 of folder, name and last-modified date, and the image-cache names are
	 * MD5.md5 of the full getImageURL string. The lmd is read from the file-table entry under the
	 * new name, so that entry must already be renamed, as updateFileDataForRename does, before
	 * this runs.
	 */
	public static void renameThumbnails(Context myCon, String newFileName, String oldFileName, String strCommonPath, String newPath, boolean isfromworkspace){
		
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		
		String strSubaccountUsername = settings.getString("subusername", "");
		
		HashMap<String, String> fileDetails = Utility.getFileDetails(newFileName, newPath, myCon);
		String lmd = fileDetails.get("lastmodifieddate");
		
		
		File root = Environment.getExternalStorageDirectory();
		
		String oldImageID = MD5.md5(strCommonPath + oldFileName + lmd);
		String newImageID = MD5.md5(newPath + newFileName + lmd);

		//rename cached thumbnail of type T
		File file = new File(root.getAbsolutePath()
				+ "/Android/data/" + myCon.getPackageName()
				+ "/cachefu/image_cache/"
				+ MD5.md5(Utility.getImageURL(myCon,"T", oldImageID, strCommonPath, oldFileName, isfromworkspace)));

		if(file.exists()){
			File newFile = new File(root.getAbsolutePath()
					+ "/Android/data/" + myCon.getPackageName()
					+ "/cachefu/image_cache/"
					+ MD5.md5(Utility.getImageURL(myCon,"T", newImageID, newPath, newFileName, isfromworkspace)));
			
			boolean renameTo = file.renameTo(newFile);
		}

		
		//rename cached thumbnail of type S
		File file1 = new File(root.getAbsolutePath()
				+ "/Android/data/" + myCon.getPackageName()
				+ "/cachefu/image_cache/"
				+ MD5.md5(Utility.getImageURL(myCon,"S", oldImageID, strCommonPath, oldFileName, isfromworkspace)));
		
		if(file1.exists()){
			File newFile = new File(root.getAbsolutePath()
					+ "/Android/data/" + myCon.getPackageName()
					+ "/cachefu/image_cache/"
					+ MD5.md5(Utility.getImageURL(myCon,"S", newImageID, newPath, newFileName, isfromworkspace)));
			
			boolean renameTo = file1.renameTo(newFile);
		}
		
		//rename thumbnails in the Thumbnails folder
		File file2 ;
		
		// Workspace thumbnails sit one level deeper, in a folder named after subusername.
		if(isfromworkspace){
			file2 = new File(root.getAbsolutePath()
					+ "/Android/data/" + myCon.getPackageName()
					+ "/files/Thumbnails/"
					+ strSubaccountUsername
					+"/"
					+ oldImageID);
		}
		else{
			file2 = new File(root.getAbsolutePath()
					+ "/Android/data/" + myCon.getPackageName()
					+ "/files/Thumbnails/"
					+ oldImageID);
		}
		
		if(file2.exists()){
			File newFile = new File(root.getAbsolutePath()
					+ "/Android/data/" + myCon.getPackageName()
					+ "/files/Thumbnails/"
					+ (isfromworkspace ? strSubaccountUsername + "/" : "")
					+ newImageID);
			boolean renameTo = file2.renameTo(newFile);
		}
		
	}

	/**
	 * Moves a cached file from the old folder's temp directory to the new folder's. Workspace
	 * entries go one level deeper, under the sub-account user name. Colons in the name and both
	 * paths become dashes first, matching how the cache was written.
	 */
	public static void changeFileFromCacheForMove(Context context, String oldPath, String newPath, String filename, boolean isfromworkspace){
		String strSubaccountUsername = context.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE).getString("subusername", "");
		
		File root = Environment.getExternalStorageDirectory();
		
		filename = modifiedStringForLinuxSystem(filename);
		oldPath = modifiedStringForLinuxSystem(oldPath);
		newPath = modifiedStringForLinuxSystem(newPath);
		
		File file ;
		if(oldPath.equals("/")){
			if(isfromworkspace){
				file = new File(root.getAbsolutePath()
						+ "/Android/data/" + context.getPackageName()
						+ "/files/temp/"+filename+"/"+ strSubaccountUsername);
			}
			else{
				file = new File(root.getAbsolutePath()
				+ "/Android/data/" + context.getPackageName()
				+ "/files/temp/"+filename);
			}
			
		}
		else{
			if(isfromworkspace){
				file = new File(root.getAbsolutePath()
						+ "/Android/data/" + context.getPackageName()
						+ "/files/temp" + oldPath+"/"+ strSubaccountUsername);
			
			}
			else{
				file = new File(root.getAbsolutePath()
				+ "/Android/data/" + context.getPackageName()
				+ "/files/temp" + oldPath);
			}
			
		}
		File newdir;
		
		if(newPath.equals("/")){
			if(isfromworkspace){
				newdir =  new File(root.getAbsolutePath()
						+ "/Android/data/" + context.getPackageName()
						+ "/files/temp/"+filename+"/"+ strSubaccountUsername);
			}
			else{
				newdir =  new File(root.getAbsolutePath()
				+ "/Android/data/" + context.getPackageName()
				+ "/files/temp/"+filename);
			}
			
		}
		else{
			if(isfromworkspace){
				newdir = new File(root.getAbsolutePath()
						+ "/Android/data/" + context.getPackageName()
						+ "/files/temp/" + newPath+"/"+ strSubaccountUsername);
			
			}
			else{
				newdir = new File(root.getAbsolutePath()
				+ "/Android/data/" + context.getPackageName()
				+ "/files/temp/" + newPath);
			}
			
		}
		
		// mkdirs creates every missing parent; renameTo does not create the target's parents.
		if(!newdir.exists()){
			newdir.mkdirs();
		}
		
		File f = new File(file+"/"+filename);
		
		// The move is skipped when no readable cached copy exists at the old location.
		if(f != null && f.exists() && f.canRead()){
			File newFile = new File(newdir+"/"+filename);
			boolean renameTo = f.renameTo(newFile);
		}

	}
	
	/**
	 * Upserts the favourite flag in the cache table: an existing row only gets isFav changed,
	 * while a new row also records the cached file's absolute path from doesFileExist. When no
	 * cached copy exists, doesFileExist returns null, the exception is printed and no row is
	 * inserted.
	 */
	public static void updateCacheDb(String strSelectedDrivePath, String filename, String isFav, Context applicationContext, boolean isfromworkspace){
		CacheInfoDb cacheInfoDb = new CacheInfoDb(applicationContext);
		try {
			ContentValues cV = new ContentValues();
			cacheInfoDb.open();
			if(cacheInfoDb.isFilePresent("0", strSelectedDrivePath, filename)){
				cV.put("isFav", isFav);
				cacheInfoDb.updateFileDetailsForFAV(cV, strSelectedDrivePath, filename);
			}
			else{
				cV.put("referencefolder", strSelectedDrivePath);
				cV.put("filename", filename);
				cV.put("isFav", isFav);
				cV.put("filecacheidentifier", doesFileExist(applicationContext, strSelectedDrivePath,  filename, isfromworkspace).getAbsolutePath());
				cacheInfoDb.insertFileInfo(cV);
			}
			
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			cacheInfoDb.close();
		}
		
	}
	
	/**
	 * Same update as updateCacheDb but never inserts, so a file with no cache row is left
	 * untouched.
	 */
	public static void updateCacheDbNoInsert(String strSelectedDrivePath, String filename, String isFav, Context applicationContext){
		CacheInfoDb cacheInfoDb = new CacheInfoDb(applicationContext);
		try {
			ContentValues cV = new ContentValues();
			cacheInfoDb.open();
			
			if(cacheInfoDb.isFilePresent("0", strSelectedDrivePath, filename)){
				cV.put("isFav", isFav);
				cacheInfoDb.updateFileDetailsForFAV(cV, strSelectedDrivePath, filename);
			}
			

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			cacheInfoDb.close();
		}
		
	}
	
	/**
	 * Rewrites size, last-modified date, thumbnail flag and version for one file-table row found
	 * by folder and name.
	 */
	public static void updateFileDb(Context applicationContext,String filename, String strSelectedDrivePath, String contentLength, String lmd, String thumb, String newVersion){
		FileInfoDB fileDb = new FileInfoDB(applicationContext);
		try {
			ContentValues cV = new ContentValues();
			fileDb.open();
			
			cV.put("contentlength", contentLength);
			cV.put("lastmodifieddate", lmd);
			cV.put("hasthumbnail", thumb);
			cV.put("version", newVersion);
			fileDb.updateCacheDetails(cV, strSelectedDrivePath, filename);

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			fileDb.close();
		}
		
	}
	
	/**
	 * Rewrites only the shared column for one file-table row.
	 */
	public static void updateFileDbForWorkspace(Context applicationContext,String filename, String strSelectedDrivePath, String share){
		FileInfoDB fileDb = new FileInfoDB(applicationContext);
		try {
			ContentValues cV = new ContentValues();
			fileDb.open();
			
			cV.put("shared", share);
			
			fileDb.updateCacheDetails(cV, strSelectedDrivePath, filename);

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			fileDb.close();
		}
		
	}
	
	/**
	 * Same four-column refresh as updateFileDb, applied to the favourites table.
	 */
	public static void updateFavDb(Context applicationContext,String filename, String strSelectedDrivePath, String contentLength, String lmd, String thumb, String newVersion){
		FavInfoDB fileDb = new FavInfoDB(applicationContext);
		try {
			ContentValues cV = new ContentValues();
			fileDb.open();
			
			cV.put("contentlength", contentLength);
			cV.put("lastmodifieddate", lmd);
			cV.put("hasthumbnail", thumb);
			cV.put("version", newVersion);
			fileDb.updateCacheDetails(cV, strSelectedDrivePath, filename);

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			fileDb.close();
		}
		
	}
	
	/**
	 * Removes the cache-table row for the folder and name.
	 */
	public static void deleteCacheDataForDelete(Context myCon, String strCommonPath, String selectedFile, boolean isfromworkspace){
		CacheInfoDb fileinfo = new CacheInfoDb(myCon);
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
	 * Writes the new name and new folder into the favourite row found by old folder and old name;
	 * the helper also receives newPath.
	 */
	public static void updateFavDataForRename(Context myCon, String newFileName, String oldFileName, String oldPath, String newPath, boolean isfromworkspace){

		
		ContentValues values = new ContentValues();
		values.put("filename", newFileName);
		
		values.put("referencefolder", newPath);
		
		FavInfoDB fileinfo = new FavInfoDB(myCon);
		try {

			fileinfo.open();
			fileinfo.updateFileDetailsForRename(values,oldPath, newPath,oldFileName);

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			fileinfo.close();
		}
		
	}
	
	/**
	 * Removes the file-table row for the folder and name.
	 */
	public static void deleteFileDataForDelete(Context myCon, String strCommonPath, String selectedFile, boolean isfromworkspace){
		FileInfoDB fileinfo = new FileInfoDB(myCon);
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
	 * Passes the workspace value "yes" to the file helper's workspace delete.
	 */
	public static void removeWorkspaceListingFromFileDB(Context myCon){
		FileInfoDB fileinfo = new FileInfoDB(myCon);
		try {
			fileinfo.open();
			fileinfo.deleteFileTableDataForWorkspace("yes");
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			fileinfo.close();
		}
		
	}
	
	/**
	 * Download status stored for the full path in the favourites table, or null when the lookup
	 * throws.
	 */
	public static String getDownloadStatusForPath(Context myCon, String fullPath) {
		FavInfoDB favInfo = new FavInfoDB(myCon);
		String status = null;
		try {
			
			favInfo.open();
			
			status = favInfo.getDownloadStatusForPath(fullPath);
			
		} catch (Exception e) {
			
			System.out.println("error sqllite db:::" + e);
		
		}
		
		finally
		{
			favInfo.close();
		}
		return status;
	}
	
	/**
	 * Same session close as the step in clearData, without touching any stored data.
	 */
	public static void fbLogout(Context myCon){
		try {
			com.facebook.android.Facebook myFacebook2 = MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID");
			myFacebook2.getSession().closeAndClearTokenInformation();
		
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * File count stored for the folder, or 0 when the lookup throws.
	 */
	public static int getTotalFileForPath(String strPath, Context myCon){
		
		FileInfoDB fileinfo = new FileInfoDB(myCon);
		int totalFiles = 0;
		try {
			fileinfo.open();
			totalFiles = fileinfo.getTotalFileForPath(strPath);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			fileinfo.close();
		}
		return totalFiles;
	}
	
	/**
	 * Renames a file-table entry to the new name and folder; the workspace flag goes to the helper
	 * along with both paths.
	 */
	public static void updateFileDataForRename(Context myCon, String newFileName, String oldFileName, String strCommonPath, String newPath, boolean isfromwokspace){
		
		ContentValues values = new ContentValues();
		values.put("filename", newFileName);
		
		values.put("referencefolder", newPath);
		
		FileInfoDB fileinfo = new FileInfoDB(myCon);
		try {

			fileinfo.open();
			fileinfo.updateFileDetailsForRename(values,strCommonPath, newPath,oldFileName, isfromwokspace);

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			fileinfo.close();
		}
		
	}
	
	/**
	 * Sets the shared column for one file-table row found by folder and name.
	 */
	public static void updateFileDataForWorkspace(String filepath, String filename, Context myCon, String isShare){
		
		
		ContentValues cV = new ContentValues();								
		cV.put("shared", isShare);
		FileInfoDB fileInfoDB;
		try {
			fileInfoDB = new FileInfoDB(myCon);
			fileInfoDB.open();
			fileInfoDB.updateFileDetails(cV, filepath, filename);
			fileInfoDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	
	
	/**
	 * Same rename as updateFileDataForRename, applied to the cache table.
	 */
	public static void updateCacheDataForRename(Context myCon, String newFileName, String oldFileName, String strCommonPath, String newPath, boolean isfromworkspace){
		
		ContentValues values = new ContentValues();
		values.put("filename", newFileName);
		
		values.put("referencefolder", newPath);
		
		CacheInfoDb fileinfo = new CacheInfoDb(myCon);
		try {

			fileinfo.open();
			fileinfo.updateFileDetailsForRename(values,strCommonPath, newPath,oldFileName, isfromworkspace);

		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			fileinfo.close();
		}
		
	}
	
	/**
	 * replaceAll takes a regex, but a colon has no special meaning in one, so each ":" becomes
	 * "-". Example: "12:30.txt" becomes "12-30.txt".
	 */
	public static String modifiedStringForLinuxSystem(String str){
		return str.replaceAll(":", "-");
	}
	
	/**
	 * Compares the text after the last dot, ignoring case, with the thirteen listed video
	 * extensions.
	 */
	public static boolean willThumbFormForVideo(String strname){
		String ext = strname.substring(strname.lastIndexOf(".")+1);

		return ext.equalsIgnoreCase("wmv") || ext.equalsIgnoreCase("avi")
				|| ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("mpeg")
				|| ext.equalsIgnoreCase("mpg") || ext.equalsIgnoreCase("flv")
				|| ext.equalsIgnoreCase("3gp") || ext.equalsIgnoreCase("3gpp")
				|| ext.equalsIgnoreCase("mts") || ext.equalsIgnoreCase("vob")
				|| ext.equalsIgnoreCase("m2t") || ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("m4v");

	}
	
	/**
	 * Matches these endings exactly as written in lowercase, so "img.jpg" gives true and "IMG.JPG"
	 * gives false.
	 */
	public static boolean willThumbFormForPhoto(String path) {

		if (path.endsWith(".jpg") || path.endsWith(".jpeg")
				|| path.endsWith(".bmp") || path.endsWith(".gif")
				|| path.endsWith(".png") || path.endsWith(".tiff")
				|| path.endsWith(".tif") || path.endsWith(".ai")
				|| path.endsWith(".jpe") || path.endsWith(".jfif")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Next path the upload table hands out, or null when the lookup throws.
	 */
	public static String getNextUploadFilePath(Context context){
		UploadInfoDB uploadInfo = new UploadInfoDB(context);
		String path = null;
		try {
			uploadInfo.open();
			path = uploadInfo.getNextUploadFilePath();
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			uploadInfo.close();
		}
		return path;
	}
	
	/**
	 * Total count from the upload helper's getTotalFileCount, or 0 on failure.
	 */
	public static int getTotalUploadFilePath(Context context){
		UploadInfoDB uploadInfo = new UploadInfoDB(context);
		int count = 0;
		try {
			uploadInfo.open();
			count = uploadInfo.getTotalFileCount();
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			uploadInfo.close();
		}
		return count;
	}
	
	/**
	 * Count from the helper's getTotalFileForUpload, a different query from
	 * getTotalUploadFilePath; 0 on failure.
	 */
	public static int getUploadCount(Context context){
		UploadInfoDB uploadInfo = new UploadInfoDB(context);
		int count = 0;
		try {
			uploadInfo.open();
			count = uploadInfo.getTotalFileForUpload();
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			uploadInfo.close();
		}
		return count;
	}
	
	/**
	 * Source paths with the given status, or null when the lookup throws.
	 */
	public static ArrayList<String> getFilesForUpload(Context context, String status){
		UploadInfoDB uploadInfo = new UploadInfoDB(context);
		ArrayList<String> fileList = null;
		try {
			uploadInfo.open();
			fileList = uploadInfo.getFilePathForStatus(status);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			uploadInfo.close();
		}
		return fileList;
	}
	
	/**
	 * Count of files still to upload with the given status, or 0 on failure.
	 */
	public static int getFileCountForUpload(Context context, String status){
		UploadInfoDB uploadInfo = new UploadInfoDB(context);
		int count = 0;
		try {
			uploadInfo.open();
			count = uploadInfo.getTotalCountOfFilesToBeUploaded(status);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			uploadInfo.close();
		}
		return count;
	}
	
	/**
	 * Checks every network, not just the active one, and returns true when any whose type name is
	 * WIFI is connected; mobile connections do not count.
	 */
	public static boolean haveNetworkConnection(Context myCon) {
		boolean haveConnectedWifi = false;

		ConnectivityManager cm = (ConnectivityManager) myCon
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
		}
		return haveConnectedWifi;
	}
	
	/**
	 * Records status, date and destination for the upload row keyed by its source path.
	 */
	public static void UpdateFileDetailsInUploadTable(Context context, String strPath, String status, String date, String strUpldDestPath){
		UploadInfoDB uploadInfo = new UploadInfoDB(context);
		try {
			uploadInfo.open();
			uploadInfo.updateUploadDateTime(strPath, date, status, strUpldDestPath);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			uploadInfo.close();
		}
	}

	/**
	 * Stored columns for the upload row with this path and status, or null when the lookup throws.
	 */
	public static HashMap<String, String> getFileDetailsForUpload(Context context, String strPath, String status){
		UploadInfoDB uploadInfo = new UploadInfoDB(context);
		HashMap<String, String> fileMap = null;
		try {
			uploadInfo.open();
			fileMap = uploadInfo.getFileDetailsForPath(strPath, status);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			uploadInfo.close();
		}
		return fileMap;
	}
	
	/**
	 * Deletes the upload row for the path; pos is passed through to the helper.
	 */
	public static void removeFileFromUpload(Context context, String strPath, int pos){
		UploadInfoDB uploadInfo = new UploadInfoDB(context);
		try {
			uploadInfo.open();
			uploadInfo.deleteUploadTableData(strPath, pos);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			uploadInfo.close();
		}
	}
	
	/**
	 * Passes "0" to the helper's quota-full delete on the upload table.
	 */
	public static void removeFileFromUploadForQuota(Context context){
		UploadInfoDB uploadInfo = new UploadInfoDB(context);
		try {
			uploadInfo.open();
			uploadInfo.deleteUploadTableDataForQuotaFull("0");
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			uploadInfo.close();
		}
	}
	
	/**
	 * Empties the upload table.
	 */
	public static void removeUploadTable(Context context){
		UploadInfoDB uploadInfo = new UploadInfoDB(context);
		try {
			uploadInfo.open();
			uploadInfo.deleteUploadTable();
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			uploadInfo.close();
		}
	}
	
	/**
	 * Reads versionCode from the installed package's PackageInfo.
	 */
	public static int getVersion(Context myCon){
		PackageInfo packageInfo = null;
		try {
			packageInfo = myCon.getPackageManager().getPackageInfo(myCon.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int version = packageInfo.versionCode;
		return version;
		
	}
	
	/**
	 * Searches four MediaStore tables in turn (external images, internal images, external videos,
	 * internal videos) and stops at the first that gives a date. DATE_TAKEN is in milliseconds.
	 * When it reads "-1", DATE_ADDED in seconds is used instead through secondsToMillis. Any
	 * exception, including a null cursor, gives null.
	 */
	public static String getCreationDateFromDB(Context myCon, String path) {
		String creationDate = null;
		final String[] imageProjection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATE_ADDED };
		final String[] videoProjection = { MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DATE_ADDED };
		// sqlEscapeString quotes the path and doubles any single quote, so a name like "it's.jpg"
		// still forms a valid WHERE clause.
		String whereClause = MediaStore.Images.ImageColumns.DATA + "=" + DatabaseUtils.sqlEscapeString(path);
		ContentResolver contentResolver = myCon.getContentResolver();
		try {
			Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, whereClause, null, null);
			if (c.moveToFirst())
			{
				creationDate = c.getString(1);
				// Example: DATE_ADDED "1400000000" becomes "1400000000000".
				if(creationDate != null && creationDate.equals("-1")){
					creationDate = secondsToMillis(c.getString(2));
				}
			}
			if(c!=null){
				c.close();
			}
		
			if(creationDate == null){
				c = contentResolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, imageProjection, whereClause, null, null);
				if (c.moveToFirst())
				{
					creationDate = c.getString(1);
					if(creationDate != null && creationDate.equals("-1")){
						creationDate = secondsToMillis(c.getString(2));
					}
				}
				if(c!=null){
					c.close();
				}
				if(creationDate == null){
					c = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, whereClause, null, null);
					if (c.moveToFirst())
					{
					
						creationDate = c.getString(1);
						if(creationDate != null && creationDate.equals("-1")){
							creationDate = secondsToMillis(c.getString(2));
						}
					}
					if(c!=null){
					c.close();
					}
					if(creationDate == null){
						c = contentResolver.query(MediaStore.Video.Media.INTERNAL_CONTENT_URI, videoProjection, whereClause, null, null);
						if (c.moveToFirst())
						{
							creationDate = c.getString(1);
							if(creationDate != null && creationDate.equals("-1")){
								creationDate = secondsToMillis(c.getString(2));
							}
						}
						if(c!=null){
						c.close();
						}
					}
				}
				
			}
		}
		catch (Exception e) {
			creationDate = null;
		}
		return creationDate;
	}
	
	/**
	 * Null passes through; non-numeric text throws NumberFormatException, which
	 * getCreationDateFromDB catches.
	 */
	private static String secondsToMillis(String seconds) {
		return seconds == null ? null : String.valueOf(Long.parseLong(seconds) * 1000L);
	}
	
	/**
	 * Parses the EXIF DateTime text, in "yyyy:MM:dd HH:mm:ss" form, as local time and returns
	 * epoch milliseconds as a string. A missing tag, unreadable file or bad format gives null.
	 */
	public static String getCreationDateFromExifTag(Context myCon, String path) {
		String creationDate;
		try {
			creationDate = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			Date parse = sdf.parse(creationDate);
			Long timeInMilliSec = parse.getTime();
			creationDate = timeInMilliSec.toString();

		} catch (IOException e) {
			e.printStackTrace();
			creationDate = null;
		} catch (ParseException e) {
			e.printStackTrace();
			creationDate = null;
		} catch (Exception e) {
			e.printStackTrace();
			creationDate = null;
		}

		return creationDate;
	}
	
	/**
	 * Prefers MediaStore and falls back to EXIF, then formats the milliseconds as "Dt:" plus
	 * "yyyy/MM/dd HH:mm:ss". getCaptureDateList later reads characters 3 to 13 of this string as
	 * the day.
	 */
	public static String getCreationDateforImage(Context myCon, String path) {

		String creationDate = getCreationDateFromDB(myCon, path);
		if (creationDate == null) {
			creationDate = getCreationDateFromExifTag(myCon, path);
		}
		if (creationDate != null) {
			try {
				SimpleDateFormat smpDateFormat = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				Calendar cal = Calendar.getInstance();
				// The Date from the calendar serves only as a holder; setTime replaces its value
				// entirely.
				Date time = cal.getTime();
				time.setTime(Long.parseLong(creationDate));
				creationDate = smpDateFormat.format(time);
				creationDate = DATE_PREFIX + creationDate;

			} catch (NumberFormatException e) {
				creationDate = null;
			}
		}
		return creationDate;
	}

	/**
	 * Joins date, location and model with "|" into one string, filling any missing part with its
	 * prefix and "--". Example: with no date or location the result is "Dt:--|Lt:--,Lg:--|Dev:"
	 * followed by the model.
	 */
	public static String getMetaDataforImage(Context myCon, String path){
		String DELIM = "|";
		String creationDate = getCreationDateforImage(myCon, path);
		if(creationDate == null){
			creationDate = DATE_PREFIX + DOUBLE_DASH ;
		}
		String locationDetails = getLocationforImage(myCon, path);
		if(locationDetails == null){
			locationDetails = LOCATION_LAT_PREFIX + DOUBLE_DASH + "," + LOCATION_LONG_PREFIX + DOUBLE_DASH;
		}

		String cameraDetails = getCameraModelName(myCon, path);

		if(cameraDetails == null){
			cameraDetails = MODEL_PREFIX + DOUBLE_DASH;
		}

		String metadata = creationDate + DELIM + locationDetails + DELIM + cameraDetails;

		if(metadata.equals(DELIM+DELIM+DELIM)){
			metadata = "" ;
		}

		return metadata;
	}

	/**
	 * Tries MediaStore first and reads EXIF only when that finds nothing.
	 */
	public static String getLocationforImage(Context myCon, String path){
		String creationDate = getLocationFromDB(myCon, path);
		if (creationDate == null) {
			creationDate = getLocationFromExifTag(myCon, path);
		}
		return creationDate;
	}

	/**
	 * getLatLong fills output with decimal degrees, latitude first, and returns false when the
	 * tags are absent; a found pair reads like "Lt:12.5,Lg:-3.25".
	 */
	private static String getLocationFromExifTag(Context myCon, String path) {

		String latitude = null;
		String longitude = null;

		try {
			ExifInterface exif = new ExifInterface(path);
			float[] output = new float[2];
			boolean isAvailable = exif.getLatLong(output);
			if(isAvailable){
				latitude = "" + output[0];
				longitude = "" + output[1];
			}
		} catch (IOException e) {
			e.printStackTrace();
			latitude = null;
			longitude = null;
		} catch (Exception e) {
			e.printStackTrace();
			latitude = null;
			longitude = null;
		}


		return (latitude != null && longitude != null) ? LOCATION_LAT_PREFIX+ latitude + "," + LOCATION_LONG_PREFIX+ longitude : null ;
	}


	/**
	 * The model comes from Build.MODEL, the device running the app, not from the image file.
	 */
	public static String getCameraModelName(Context myCon, String path) {
		String modelName = Build.MODEL;
		if(modelName != null){
			modelName = MODEL_PREFIX + modelName;
		}
		return modelName;
	}

	/**
	 * Same four-table search as getCreationDateFromDB, reading latitude and longitude. getDouble
	 * returns 0.0 for a null column, so a matching row without location still sets latitude and
	 * ends the search. The final check then treats 0.0 in either coordinate as no location and
	 * returns null.
	 */
	public static String getLocationFromDB(Context myCon, String path) {
		Double latitude = null;
		Double longitude = null;
		final String[] imageProjection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE };
		final String[] videoProjection = { MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.LATITUDE, MediaStore.Video.VideoColumns.LONGITUDE };
		String whereClause = MediaStore.Images.ImageColumns.DATA + "=" + DatabaseUtils.sqlEscapeString(path);
		ContentResolver contentResolver = myCon.getContentResolver();
		try {
			Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, whereClause, null, null);
			if (c.moveToFirst())
			{

				latitude = c.getDouble(1);
				longitude = c.getDouble(2);

			}
			if(c!=null){
				c.close();
			}

			if(latitude == null){
				c = contentResolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, imageProjection, whereClause, null, null);
				if (c.moveToFirst())
				{
					latitude = c.getDouble(1);
					longitude = c.getDouble(2);

				}
				if(c!=null){
					c.close();
				}

				if(latitude == null){
					c = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, whereClause, null, null);
					if (c.moveToFirst())
					{
						latitude = c.getDouble(1);
						longitude = c.getDouble(2);

					}
					if(c!=null){
						c.close();
					}

					if(latitude == null){
						c = contentResolver.query(MediaStore.Video.Media.INTERNAL_CONTENT_URI, videoProjection, whereClause, null, null);
						if (c.moveToFirst())
						{
							latitude = c.getDouble(1);
							longitude = c.getDouble(2);

						}
						if(c!=null){
							c.close();
						}
					}
				}

			}
		}
		catch (Exception e) {
			latitude = null;
			longitude = null;
		}
		return (latitude != null && longitude != null && latitude != 0.0 && longitude != 0.0)? LOCATION_LAT_PREFIX+ latitude + "," + LOCATION_LONG_PREFIX+ longitude : null ;

	}

	/**
	 * Prefixes tag each metadata part and DOUBLE_DASH marks a missing value; getCaptureDateList
	 * recognises the "Dt:" prefix when reading stored capture dates.
	 */
	public static String LOCATION_LAT_PREFIX = "Lt:";
	public static String LOCATION_LONG_PREFIX = "Lg:";
	public static String DATE_PREFIX = "Dt:";
	public static String MODEL_PREFIX = "Dev:";
	public static String DOUBLE_DASH = "--";

	/**
	 * Ordered broadcast, so matching receivers run one at a time in priority order; they need an
	 * intent filter with this action and the default category.
	 */
	public static void sendUploadCountBroadcast(Context myCon){
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.dordero.idrivesync.update.uploadcount");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		myCon.sendOrderedBroadcast(broadcastIntent, null);
	}

	/**
	 * Returns true if the device runs API level 8 or higher.
	 */
	public static boolean hasFroyo() {
		return Build.VERSION.SDK_INT >= 8;
	}

	/**
	 * Returns true if the device runs API level 9 or higher.
	 */
	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= 9;
	}

	/**
	 * Returns true if the device runs API level 11 or higher.
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= 11;
	}

	/**
	 * Returns true if the device runs API level 12 or higher.
	 */
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= 12;
	}

	/**
	 * Defaults to false when the setting has never been saved.
	 */
	public static boolean isCameraUploadEnabled(Context myCon){
		return myCon.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE).getBoolean("isCameraUploadEnabled",false);
	}

	/**
	 * Starts the service only when isMyServiceRunning finds no instance; startService on a running
	 * service would just deliver another onStartCommand.
	 */
	public static void launchCameraUploadServiceIfNotRunning(Context myCon){
		if(!isMyServiceRunning(myCon, CameraUploadService.class.getName())){
			Intent cameraIntent = new Intent(myCon, CameraUploadService.class);
			myCon.startService(cameraIntent);
		}
	}

	/**
	 * Detects a changed total quota. The first call only stores totalQuota and returns false. A
	 * later call with a different value, compared ignoring case, removes the stored value and
	 * returns true, so the next call starts over. Example: stored "5" and now "10" gives true.
	 */
	public static boolean isAccountUpgraded(Context myCon,String usedQuota,String totalQuota){
		boolean z = false;
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		if(!settings.contains("totalQuotaWhenQuotaExceeded")){
			storeTotalQuotaWhenExceededIfNotExist(myCon,totalQuota);
		}
		else{
			String storedTotalQuota = settings.getString("totalQuotaWhenQuotaExceeded", totalQuota);
			if(!storedTotalQuota.equalsIgnoreCase(totalQuota)){
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("totalQuotaWhenQuotaExceeded");
				editor.commit();
				z = true;
			}
		}

		return z;
	}

	/**
	 * Writes only when the key is absent, so the first total seen is kept.
	 */
	public static void storeTotalQuotaWhenExceededIfNotExist(Context myCon,String totalQuota){
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		if(!settings.contains("totalQuotaWhenQuotaExceeded")){
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("totalQuotaWhenQuotaExceeded",totalQuota);
			editor.commit();
		}
	}

	/**
	 * Returns true if the device runs API level 16 or higher.
	 */
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= 16;
	}

	/**
	 * Deletes the download row for the path.
	 */
	public static void removeFileFromDownload(Context context, String strPath){
		DownloadInfoDB downloadInfo = new DownloadInfoDB(context);
		try {
			downloadInfo.open();
			downloadInfo.deleteDownloadedTableData(strPath);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			downloadInfo.close();
		}
	}

	/**
	 * Same last-slash split as updateStatusFavInfo, but it sets downloadfilestatus in the download
	 * table.
	 */
	public static void updateStatusDownloadInfo(String path, String status, Context myCon) {
		String filename = "";
		String referenceFolder = "";
		int lastIndexOf = path.lastIndexOf("/");
		if(lastIndexOf == 0){
			referenceFolder = "/";
			filename = path.substring(lastIndexOf+1);
		}
		else{
			referenceFolder = path.substring(0, lastIndexOf);
			filename = path.substring(lastIndexOf+1);
		}

		ContentValues values = new ContentValues();
		values.put("downloadfilestatus", status);

		DownloadInfoDB downloadinfo = new DownloadInfoDB(myCon);
		try {
			downloadinfo.open();
			downloadinfo.updateFileDetails(values, referenceFolder, filename);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			downloadinfo.close();
		}

	}

	/**
	 * Stored destination for the download path, or the empty string when the lookup throws.
	 */
	public static String getDownloadDestinationPath(Context myCon, String strPath){
		String exist = "";
		DownloadInfoDB downloadInfo = new DownloadInfoDB(myCon);
		try {
			downloadInfo.open();
			exist = downloadInfo.getDownloadDestinationPath(strPath);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			downloadInfo.close();
		}

		return exist;
	}
	
	/**
	 * True when the download row for the path belongs to a workspace; false on failure.
	 */
	public static boolean isDownloadforworkspace(Context myCon, String strPath){
		boolean exist = false;
		DownloadInfoDB downloadInfo = new DownloadInfoDB(myCon);
		try {
			downloadInfo.open();
			exist = downloadInfo.getDownloadFileFromWorkspace(strPath);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			downloadInfo.close();
		}

		return exist;
	}

	/**
	 * Walks every file row for the folder, collecting a parsed capture date for each row that has
	 * one. It also fills the shared gallery list with FileInfo entries whose ids are MD5.md5 of
	 * folder, name and last-modified date. The list is reset through
	 * setGalleryFilesWithThumb(null) first, so getLatestURLS then works from this folder's files.
	 * Errors end the walk quietly and return what was collected so far.
	 */
	public static ArrayList<Date> getCaptureDateList(Context context, String path, boolean isFromWorkspace){
		FileInfoDB filedb = null;
		Cursor c = null;

		Date newCapDate = null;
		ArrayList<Date> listCapDate = new ArrayList<Date>();

		Vector<String> imgVector = new Vector<String>();

		ArrayListContainer.setGalleryFilesWithThumb(null);

		try {
			filedb = new FileInfoDB(context);
			filedb.open();
			c = filedb.getAllFiles("0", path, isFromWorkspace);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						int columnIndex = c
								.getColumnIndex("filename");
						String imgName = c.getString(columnIndex);
						int lmdIndex = c
								.getColumnIndex("lastmodifieddate");
						String lmdDate = c.getString(lmdIndex);
						int pathIndex = c
								.getColumnIndex("referencefolder");
						String filepath = c.getString(pathIndex);
						
						int captureDateIndex = c.getColumnIndex("capturedate");
						String capDate = c.getString(captureDateIndex);
						// Two stored formats are read. A "Dt:yyyy/MM/dd HH:mm:ss" value from
						// getCreationDateforImage gives its day from characters 3 to 13. Any other
						// value's first seven characters give yyyy/MM, the first of that month. A
						// failed parse adds null to the list.
						if(capDate != null && !capDate.equals("0")){
							newCapDate = null;
							if(capDate.startsWith("Dt:")){
								String newDate = capDate.substring(3, 13);
								SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
								try {
									newCapDate = format.parse(newDate);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							else{
								String newDate = capDate.substring(0, 7);
								SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");
								try {
									newCapDate = format.parse(newDate);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
							
							listCapDate.add(newCapDate);
						}
						
						// A trailing slash is trimmed except on the root "/", so "/Docs/" and
						// "/Docs" give the same id hash.
						if(filepath.endsWith("/") && filepath.length() > 1){
							filepath = filepath.substring(0, filepath.lastIndexOf("/"));
						}
						

						if (imgName != null) {
							imgVector.add(imgName);
							FileInfo info = new FileInfo(
									imgName,
									filepath,
									MD5.md5(filepath + imgName + lmdDate));
							ArrayListContainer.getGalleryFilesWithThumb().add(
									info);
						}
					} while (c.moveToNext());

				}
			}
		} catch (SQLException ex) {

		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
			if (filedb != null) {
				filedb.close();
			}
		}
		return listCapDate;
	}
	
	/**
	 * Builds one S-type thumbnail URL per gallery entry filled by getCaptureDateList, in list
	 * order, from the given base URL and credentials. It returns an empty list when the gallery
	 * list is null or empty. Entries whose encoding throws are skipped, so the result can be
	 * shorter than the list.
	 */
	public static ArrayList<String> getLatestURLS(String strPassword, String strEncPass, String strURL, String strUsername){
		String fullPath;
		String password;

		ArrayList<String> empty = new ArrayList<String>();

		if ((ArrayListContainer.getGalleryFilesWithThumb() != null)
				&& (ArrayListContainer.getGalleryFilesWithThumb().size() > 0)) {
			for (int j = 0; j < ArrayListContainer.getGalleryFilesWithThumb().size(); j++) {

				String newUrl;
				FileInfo info = (FileInfo) ArrayListContainer.getGalleryFilesWithThumb()
						.get(j);
				final String pvtkey = "pvtkey=";
				try {
					if (info.filepath.endsWith("/"))
						fullPath = URLEncoder.encode((info.filepath + info.filename), "UTF-8");
					else
						fullPath = URLEncoder.encode((info.filepath + "/" + info.filename), "UTF-8");
					

					password = URLEncoder.encode(strPassword, "UTF-8");
					String pvtStr = "";
					// The pvtkey= parameter name is always included; the encoded key follows it
					// only when strEncPass is non-empty.
					if (!TextUtils.isEmpty(strEncPass)) {
						pvtStr = pvtkey +URLEncoder.encode(strEncPass, "UTF-8") +"&";
					}
					else{
						pvtStr = pvtkey;
					}

					newUrl = new String(strURL + "?" + "uid=" + URLEncoder.encode(strUsername, "UTF-8")
							+ "&" + "pwd=" + password + "&" + pvtStr + "&"
							+ "p=" + fullPath + "&" + "thumbnail_type=" + "S"
							+ "&imageid=" + info.fileID + "&mobile=yes");

					empty.add(newUrl);
				}

				catch (Exception ex) {
					System.out.println(ex);
				}

			}
		} else
			return empty;
		
		return empty;
	}

	/**
	 * Next path from the download table for the status, or null when the lookup throws.
	 */
	public static String getNextDownloadPathForDownload(Context context, String status){
		DownloadInfoDB downloadInfo = new DownloadInfoDB(context);
		String path = null;
		try {
			downloadInfo.open();
			path = downloadInfo.getNextDownloadFilePath(status);
		} catch (Exception e) {
			System.out.println("error sqllite db:::" + e);

		} finally {
			downloadInfo.close();
		}
		return path;
	}
	
	
	/**
	 * Decrypts the stored key when one is present; with none stored the empty string is returned,
	 * which callers can test with TextUtils.isEmpty.
	 */
	public static String getPrivateEncKey(Context applicationContext){
		String encKey = applicationContext.getSharedPreferences(
				"IDriveSyncPrefFile", Context.MODE_PRIVATE).getString(
						"encpassword", "");

		if(encKey != null && !encKey.equals("")){
			encKey = getDecryptedPvtKey(applicationContext, encKey);
		}
		
		return encKey;
	}

	/**
	 * Drops one trailing slash, then returns the text after the last slash. Example: "/Docs/Work/"
	 * gives "Work", and a name with no slash is returned whole.
	 */
	public static String getNameFromPath(String strPath){

		if(strPath.endsWith("/")){
			strPath = strPath.substring(0, strPath.lastIndexOf("/"));
		}
		return strPath.substring(strPath.lastIndexOf("/")+1,strPath.length());
	}

	/**
	 * Parent folder of a path, with "/" for top-level entries. Example: "/Docs/Work/" gives
	 * "/Docs", while "/Docs" and "" both give "/".
	 */
	public static String getReferencePathFromPath(String strPath) {
		String strRefrencePath = "";
		if(strPath.endsWith("/")){
			strPath = strPath.substring(0, strPath.lastIndexOf("/"));
		}

		if(!strPath.equals("")){
			strRefrencePath = strPath.substring(0, strPath.lastIndexOf("/"));
		}

		if(strRefrencePath.equals("")){
			strRefrencePath = "/";
		}
		return strRefrencePath;
	}

}
