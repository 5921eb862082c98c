/*
 * Queues files by remote path and downloads them one at a time into app storage, resuming any
 * partial download, and reports status and progress to bound clients and to broadcast receivers.
 * Clients bind and call the ServiceInterface stub, which adds, removes or re-keys entries in
 * favTasks and schedules initiate through viewHandler. initiate asks Utility for the next NEW
 * path, falling back to a FAILED one. It then takes wake and Wi-Fi locks and starts a
 * FavDownloadTask. The task streams the file, publishes progress and ends in onSuccess or
 * onFailure. Those release the locks, clear the running flags and schedule the next initiate, so
 * the queue keeps moving until nothing is left.
 */
package com.dordero.android.idrivesync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.github.droidfu.cachefu.ImageCache;
import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;
import com.dordero.android.idrivesync.util.CacheInfoDb;
import com.dordero.android.idrivesync.util.Entity;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.MD5;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class FavService extends Service {
	
	/**
	 * Status strings are stored in each Entity and persisted through Utility.updateStatusFavInfo.
	 * NEW and FAILED also select which paths initiate asks Utility for. NOT_IN_QUEUE is only
	 * returned by getDownloadStatusForPath, for a path with no entry.
	 */
	public static final String NEW = "new";
	public static final String STARTED = "started";
	public static final String FINISHED = "finished";
	public static final String FAILED = "failed";
	public static final String NOT_IN_QUEUE = "not in queue";
	/**
	 * The wake lock is created lazily by _keepOnStart and reused. It is meant to be held while a
	 * download runs and is released by _keepOnStop.
	 */
	private  PowerManager.WakeLock _wakeLock;
	private  WifiManager.WifiLock _wifiLock;
	private PowerManager _powerManagement;

	/**
	 * Runs from the task's onPostExecute on the main thread when the result is SUCCESS. Clearing
	 * both running fields is what lets the next initiate get past its early return. The follow-up
	 * initiate is scheduled DELAY_INTERVAL (3000 ms) later. No broadcast is sent here; the 100
	 * percent broadcast comes from onProgressUpdate.
	 */
	public synchronized void onSuccess(String result, String fullPath) {

		_keepOnStop();
		isSomeAsyncTaskRunning = false;
		runningTaskPath = "";
		updateStatus(fullPath,FINISHED);
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);

	}

	/**
	 * Like onSuccess, but it marks the path FAILED and broadcasts progress -1 so receivers can
	 * tell a failure from a percentage. initiate falls back to FAILED paths once no NEW path is
	 * left, so a failed file is picked up again later. pauseDownloadForRename also calls this with
	 * the renamed path.
	 */
	public synchronized void onFailure(String result, String fullPath) {
		_keepOnStop();
		isSomeAsyncTaskRunning = false;
		runningTaskPath = "";
		updateStatus(fullPath,FAILED);
		sendBroadCast(fullPath,-1);
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);

	}

	
	/**
	 * Each instance downloads one path; its Long progress values are cumulative bytes written,
	 * including any bytes resumed from an earlier attempt.
	 */
	public class FavDownloadTask extends AsyncTask<Void, Long, Void>{

		Context myCon ;
		private String parentPath;
		private String fileName;
		private String version;
		private String fullPath;
		private Integer progress;
		private boolean completed;
		private String status;
		private String strResult = "";
		private String strDeleteFile="";
		private String strRestoreStatus;
		/**
		 * A partial download stays under this name inside the file's folder until it completes.
		 * Its size on disk is the offset the next attempt resumes from.
		 */
		private final String TEMP_FILENAME = "favtempfile.file";
		private Long contentLength;

		/**
		 * A new percentage is stored and broadcast only when it exceeds the last stored one by
		 * more than this many points, or reaches 100.
		 */
		int DIFF = 2;
		/**
		 * Splits the path at its last slash. For "/docs/a.txt", tempName is "a.txt", its last
		 * index is 6, and tempParent is substring(0, 5) = "/docs". For "/a.txt", tempParent is
		 * substring(0, 0) = "", which becomes "/". A path with no slash makes the end index -1,
		 * and substring throws.
		 */
		public FavDownloadTask(Context con, String path, String strVersion){
			myCon = con;
			String tempName = path.substring(path.lastIndexOf("/")+1);
			String tempParent = path.substring(0, path.lastIndexOf(tempName)-1);
			
			if(tempParent.equals(""))
				tempParent="/";
			
			parentPath = tempParent;
			fileName = tempName;
			version = strVersion;
			fullPath = path;
			progress = 0;
			setMyStatus("notStarted");
		}
		public String getResult(){
			return strResult;
		}

		/**
		 * Only acts when FileInfoDB already knows the file. An existing cache row just gets isFav
		 * set to 1; otherwise a new row stores the downloaded location. Called from onPostExecute
		 * after a SUCCESS result.
		 */
		public void updateCacheDetailsInDB(String referenceFolder, String fileName){
			
			FileInfoDB filedb = new FileInfoDB(getApplicationContext());
			filedb.open();
			boolean isPresent = filedb.isFilePresent("0", referenceFolder, fileName);
			
			if ((isPresent)) {
				ContentValues cV = new ContentValues();
				CacheInfoDb cacheInfoDb = new CacheInfoDb(getApplicationContext());
				cacheInfoDb.open();

				if (cacheInfoDb.isFilePresent("0", referenceFolder, fileName)) {
						cV.put("isFav", "1");
						cacheInfoDb.updateFileDetailsForFAV(cV, referenceFolder, fileName);						
				} else {
					cV.put("referencefolder", referenceFolder);
					cV.put("filename", fileName);
					cV.put("isFav", "1");
					// strDeleteFile at this point names the final file: either the renamed
					// download or the file that already existed.
					cV.put("filecacheidentifier",getDownloadedPath());
					cacheInfoDb.insertFileInfo(cV);					
				}

				cacheInfoDb.close();
			}
			filedb.close();

		}
		private String getDownloadedPath() {
			return strDeleteFile;
		}
		@Override
		protected void onPreExecute() {
			setCompleted(false);
			setMyStatus("started");
		}
		@Override
		protected Void doInBackground(Void... arg) {
			// The result is kept in the field, not returned, because onPostExecute reads strResult
			// to pick success or failure.
			strResult = getFileFromServer(fileName,parentPath,fullPath, version);
			return null;
		}

		/**
		 * Deletes whatever strDeleteFile names when the cancellation completes. Mid-transfer that
		 * is the temp file; after the rename it is the final file. The base implementation also
		 * invokes onCancelled(), which sets the status to cancelled.
		 */
		@Override
		protected void onCancelled(Void result) {
			super.onCancelled(result);
			deleteTemporaryFile();
		}
		private void deleteTemporaryFile() {
			if(strDeleteFile!=null)
			{
				File fd = new File(strDeleteFile);
				if(fd.exists()){
					fd.delete();
				}
			}

		}
		@Override
		protected void onPostExecute(Void result) {

			// onPostExecute only runs for tasks that were not cancelled, so a cancelled download
			// never reaches onSuccess or onFailure. That is why the cancel paths release the locks
			// themselves.
			if (strResult.equalsIgnoreCase("SUCCESS")) {
				updateCacheDetailsInDB(parentPath, fileName);
				onSuccess(strResult, fullPath);
			} else {
				onFailure(strResult, fullPath);
			}

			setCompleted(true);
			setMyStatus("completed");
		}

		@Override
		protected void onCancelled() {
			setMyStatus("cancelled");
			setCompleted(true);
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			// contentLength is -1 when the server gave no length, so no percentage can be computed
			// and updates are skipped.
			if (contentLength <= 0)
				return;
			// Multiplying in long before dividing avoids int overflow on large files. Example:
			// contentLength 1,000,000 and 250,000 bytes written gives 25. If progress was 20, 25 −
			// 20 = 5 > 2, so it is stored and broadcast; at 22 the difference is 2 and it is
			// skipped.
			Integer newProgress = (int)(values[0]*100L/contentLength);
			if(newProgress-progress>DIFF || newProgress >= 100){
				this.setProgress(fullPath, newProgress);
				// Only an exact 100 marks the path FINISHED here; a value above 100 is still
				// stored and broadcast.
				if(newProgress==100) {
					setMyStatus("completed");
					updateStatus(fullPath, FINISHED);
				}
				
				sendBroadCast(fullPath, newProgress);
			}
			super.onProgressUpdate(values);
		}
		/**
		 * Fetches the small thumbnail into droid-fu's ImageCache, keyed by the full query URL, and
		 * only downloads it on a cache miss. The password and path are URL-encoded, but the
		 * username is appended as is. All exceptions are swallowed, so a thumbnail problem never
		 * changes the file download's result.
		 */
		private void loadSmallThumbNail(String strFileName, String strUsername, 
				String strPassword, String fileId, String strEvsServerName){
			String strURL = "https://" + strEvsServerName + "/evs/getThumbnail";
			try {
				strPassword = URLEncoder.encode(
						strPassword, "UTF-8");
				strFileName = URLEncoder.encode(
						strFileName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String strURIToShow = strURL + "?"
			+ "uid=" + strUsername + "&"
			+ "pwd=" + strPassword + "&"
			+ "p=" + strFileName + "&"
			+ "thumbnail_type=" + "S"+"&imageid="+fileId;
			ImageCache mCache;
			byte[] mFileBytes=null;
			try{			
				mCache = ImageLoader.getImageCache();
				mFileBytes = mCache.get(strURIToShow);
				if (mFileBytes==null)
					downloadImage(strURIToShow);
			}catch(Exception e){

			}

		}

		/**
		 * If anything fails, nothing is put in the cache and the error is dropped.
		 */
		private void downloadImage(String imageURL) {
			try {
				ImageCache mCache = ImageLoader.getImageCache();
				byte[] mTempData = 	retrieveImageData(imageURL);
				mCache.put(imageURL, mTempData);

			} catch (Throwable e) {
			}
		}


		/**
		 * The URL is split at '?': the part before is the endpoint, the part after is the form
		 * body. The body is read into an array sized by the response's Content-Length. The read
		 * loop stops at end of stream or once the array is full, so a short body leaves trailing
		 * zero bytes. A missing length (-1) makes the array allocation throw, which downloadImage
		 * catches.
		 */
		private byte[] retrieveImageData(String forUrl) throws IOException {

			// load image data from server; the query, which holds the password, is sent as the
			// body of a POST, as the full-size thumbnail request sends it
			URL imageUrl = new URL(forUrl.substring(0, forUrl.indexOf('?')));
			HttpURLConnection imageConn = (HttpURLConnection) imageUrl.openConnection();
			imageConn.setDoOutput(true);
			imageConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			imageConn.getOutputStream().write(forUrl.substring(forUrl.indexOf('?') + 1).getBytes("UTF-8"));
			int contentLen = imageConn.getContentLength();

			byte[] imageData = new byte[contentLen];

			if (WebImageView.DEBUG_MODE) {
				Log.d("Droid-Fu/ImageLoader", "fetching image " + imageUrl + " (" + contentLen + ")");
			}

			BufferedInputStream istream = new BufferedInputStream(imageConn.getInputStream());

			// read bytes
			int bytesRead = 0;
			int offset = 0;
			while (bytesRead != -1 && offset < contentLen) {
				bytesRead = istream.read(imageData, offset, contentLen - offset);
				offset += bytesRead;
			}

			// clean up
			istream.close();
			imageConn.disconnect();

			return imageData;
		}


		//for chunk downloading		
		private String getFileFromServer(String strFileName, String parentPath, String fullPath, String strFileVersion) {
			// Reads credentials and the server name from shared preferences and builds the target
			// folder under external storage. It refuses paths outside the temp folder and returns
			// SUCCESS at once if the file already exists. Otherwise it fetches thumbnails, resumes
			// from the temp file's size, appends the rest, and renames the temp file. It sets
			// strDeleteFile and strResult as it goes and returns a result string.
			InputStream in = null;
			FileOutputStream fos = null;

			File root = Environment.getExternalStorageDirectory();
			File dir = null;
			String strEvsServerName = "";
			SharedPreferences settings = myCon.getSharedPreferences(
					"IDriveSyncPrefFile",
					Context.MODE_PRIVATE);

			String strUsername = "";
			strUsername = settings.getString(
					"username",
					strUsername);
			String strPassword = "";
			strPassword = settings.getString(
					"password",
					strPassword);
			String strEncPass = "";
			strEncPass = settings.getString(
					"encpassword",
					strEncPass);
			// The private key is only decrypted when one was saved. The empty default still goes
			// on as "", which the request builder checks before adding pvtkey.
			if (strEncPass != null && !strEncPass.equals(""))
				strEncPass = Utility.getDecryptedPvtKey(getApplicationContext(), strEncPass);

			strEvsServerName = settings.getString(
					"servername",
					strEvsServerName);
			String strURL = "https://" + strEvsServerName + "/evs/downloadFile";
			// Each file gets its own folder named after the file. For "/docs/a.txt", dir is
			// ".../files/temp/docs/a.txt" and the file is ".../files/temp/docs/a.txt/a.txt". For
			// "/a.txt" at the root, both come out as ".../files/temp/a.txt" and
			// ".../files/temp/a.txt/a.txt".
			if (parentPath.equalsIgnoreCase("/")) {
				dir = new File(Utility.modifiedStringForLinuxSystem(root
						.getAbsolutePath()
						+ "/Android/data/"
						+ myCon.getPackageName()
						+ "/files/temp/"
						+ strFileName));
			} else {
				dir = new File(Utility.modifiedStringForLinuxSystem(root
						.getAbsolutePath()
						+ "/Android/data/"
						+ myCon.getPackageName()
						+ "/files/temp" + fullPath));
			}
			File tempBase = new File(Utility.modifiedStringForLinuxSystem(root
					.getAbsolutePath()
					+ "/Android/data/"
					+ myCon.getPackageName()
					+ "/files/temp"));
			// Both the folder and the final file are checked, because either can leave the temp
			// tree through ".." segments in a remote name.
			if (!isWithinFolder(tempBase, dir)) {
				strResult = "Unable to download the file";
				return strResult;
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File f = new File(dir + "/"
					+ Utility.modifiedStringForLinuxSystem(strFileName));
			if (!isWithinFolder(tempBase, f)) {
				strResult = "Unable to download the file";
				return strResult;
			}
			
			// A readable file already in place counts as a finished download with no network use.
			// Setting strDeleteFile lets updateCacheDetailsInDB record its location.
			if (f != null && f.exists() && f.canRead()) {
				strDeleteFile = f.getAbsolutePath();
				return "SUCCESS";

			} else {

				try {
					HashMap<String, String> fileDetails;					
					// Thumbnails are fetched only when the stored details have a last-modified
					// date and hasthumbnail is Y. The image id is the MD5 of parent path, name and
					// that date, so the small cached thumbnail and the full-size file under
					// Thumbnails share the same id. Both run synchronously before the main
					// download starts.
					fileDetails = Utility.getFileDetails(strFileName, parentPath, myCon);					
					String lmd = null;	
					String hasThumbnail = null;
					if(fileDetails!=null){
						lmd = fileDetails.get("lastmodifieddate");
						hasThumbnail = fileDetails.get("hasthumbnail");
					}
					if((lmd!=null) && (hasThumbnail!=null) && (hasThumbnail.equalsIgnoreCase("Y"))){
						loadSmallThumbNail(fullPath, strUsername, strPassword, MD5.md5(parentPath+strFileName+lmd), strEvsServerName);
						LoadThumbnailFromURL(strFileName, parentPath, fullPath, strFileVersion, MD5.md5(parentPath+strFileName+lmd));
					}
					// range_End stays empty, so the header becomes an open-ended range. A
					// 40960-byte temp file sends "Range: bytes=40960-", and 0 requests the whole
					// file.
					Long range_Start = new Long(0);
					String range_End = "";
					File tempFile = new File(dir+"/"+TEMP_FILENAME);
					if(tempFile.exists()){
						range_Start = Long.parseLong(Utility.getFileSize(dir+"/"+TEMP_FILENAME));
					}

					in = OpenHttpConnectionForFileDownload(strURL, strUsername,
							strPassword, fullPath, strFileVersion, strEncPass, range_Start, range_End);

					// reading the flow of data we get
					BufferedInputStream bis = new BufferedInputStream(in);

					// Reading out the data and write to file
					byte[] buffer = new byte[8192];
					ByteArrayOutputStream bout;

					// An ERROR restore status means the body is an XML message rather than file
					// data. It is read fully, parsed with XMLParser(8), and returned as the
					// result. The invalid-credentials message is replaced with a more specific
					// prompt.
					if (strRestoreStatus.equalsIgnoreCase("ERROR")) {
						bout = new ByteArrayOutputStream();
						byte[] data;
						while (true) {
							int len = in.read(buffer);
							if (len < 0) {
								break;
							}
							bout.write(buffer, 0, len);
						}
						data = bout.toByteArray();

						String strStatus = new String(data, "UTF-8");
						if (strStatus.trim().equals("")) {
							strResult = "Server not responding";
							return strResult;
						}
						XMLParser responseParser = new XMLParser(8);
						responseParser.parseDocument(strStatus);
						if (responseParser.getErrorMessage().equalsIgnoreCase(
						"invalid username or password"))
							strResult = "Enter a valid email address or password to access your account";
						else
							strResult = responseParser.getErrorMessage();

						return strResult;
					} else {
						if(isCancelled()){
							return  "ERROR";
						}
						// Append mode keeps the bytes already in the temp file, matching the Range
						// offset that was requested. If the temp file cannot be opened, a fresh
						// file with another fixed name and the original extension is used in the
						// same folder.
						try{

							strDeleteFile = dir+"/"+TEMP_FILENAME;
							fos = new FileOutputStream(strDeleteFile, true);
						}catch(Exception e){
							String ext = strFileName.substring(strFileName.lastIndexOf(".")+1);
							strDeleteFile = dir+"/"+"sdsdsdf."+ext;
							fos = new FileOutputStream(strDeleteFile);
						}
						// The counter starts at the resume offset so progress covers the whole
						// file. Each 8192-byte chunk publishes, and onProgressUpdate does the
						// throttling.
						Long leng = new Long(range_Start);
						int bytesRead;
						while ((bytesRead = bis.read(buffer)) > 0) {
							leng+=bytesRead;
							fos.write(buffer, 0, bytesRead);
							publishProgress(leng);
							// Returning on cancel leaves cleanup to onCancelled(Void), which
							// deletes strDeleteFile — the temp file at this point.
							if(isCancelled()){
								return  "ERROR";
							}
						}

						in.close();
						bis.close();
						fos.close();

						// After the rename, strDeleteFile points at the final name, which
						// updateCacheDetailsInDB then stores as the cache location.
						File myTemp = new File(strDeleteFile);
						strDeleteFile = dir+"/"+Utility.modifiedStringForLinuxSystem(strFileName);
						File myFileNew = new File(strDeleteFile);
						myTemp.renameTo(myFileNew);
						strResult = "SUCCESS";
					}

				} catch (MalformedURLException e) {
					strResult = "No internet Connection";
				} catch (ProtocolException e) {
					strResult = "No internet Connection";
				} catch (FileNotFoundException e) {
					strResult = "Unable to download the file";
				} catch (Exception e) {
					strResult = "No internet Connection";
				} finally {
					try {
						in.close();
						fos.close();
					} catch (Exception e) {
					}
				}
			}
			return strResult;
		}

		/**
		 * Canonical paths resolve ".." and symbolic links before the comparison. The separator is
		 * appended so that a base of "/x/temp" does not accept "/x/temp2". If a path cannot be
		 * resolved, the result is false and the download is refused.
		 */
		private boolean isWithinFolder(File base, File target) {
			try {
				String basePath = base.getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				return targetPath.equals(basePath)
						|| targetPath.startsWith(basePath + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Posts uid, pwd, p, an optional pvtkey and version as a form, with the Range header set,
		 * and returns the response body stream. The RESTORE_STATUS header goes into
		 * strRestoreStatus; if the header is absent, the field keeps any value from an earlier
		 * request in this task. When resuming, contentLength adds range_Start: resuming at 40960
		 * with a 59040-byte response gives 100000. Any IO or protocol error is rethrown as an
		 * IOException saying "No internet Connection".
		 */
		private InputStream OpenHttpConnectionForFileDownload(String strURL,
				String strUsername, String strPassword, String strFilePath,
				String strFileVersion, String strEncPass, Long range_Start, String range_End) throws IOException {
			InputStream inputStream = null;
			HttpClient httpclient = HttpUtils.getNewHttpsClient();
			HttpPost httppost = new HttpPost(strURL);
			httppost.addHeader("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			httppost.addHeader("Range", "bytes="+range_Start+"-"+range_End);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("uid", strUsername));
				nameValuePairs.add(new BasicNameValuePair("pwd", strPassword));
				nameValuePairs.add(new BasicNameValuePair("p", strFilePath));
				// strEncPass must not be null here; an empty string just leaves pvtkey out.
				if (!strEncPass.equals(""))
					nameValuePairs.add(new BasicNameValuePair("pvtkey",
							strEncPass));
				nameValuePairs.add(new BasicNameValuePair("version",
						strFileVersion));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				HttpResponse response = null;

				response = httpclient.execute(httppost);

				Header[] headers = response.getHeaders("RESTORE_STATUS");
				if (headers != null && headers.length > 0) {
					strRestoreStatus = headers[0].getValue();
				}
				if (strRestoreStatus == null) {
					strRestoreStatus = "";
				}
				HttpEntity entity = response.getEntity();
				if(entity.getContentLength() < 0){
					contentLength = -1L;
				}else if(range_Start==0){
					contentLength = entity.getContentLength();
				}else{
					contentLength = entity.getContentLength()+range_Start;
				}
				inputStream = entity.getContent();
			} catch (ClientProtocolException e) {
				throw new IOException("No internet Connection");
			} catch (IOException e) {
				throw new IOException("No internet Connection");
			}
			return inputStream;
		}

		/**
		 * Downloads the full-size thumbnail (type I) to files/Thumbnails/<fileID> and skips the
		 * request if that file already exists. The local strResult and strDeleteFile hide the
		 * task's fields, so this call changes neither the task result nor what onCancelled
		 * deletes. It still shares strRestoreStatus with the main download.
		 */
		private String LoadThumbnailFromURL(String strFileName,
				String parentPath, String fullPath, String strFileVersion,
				String fileID) {
			String strResult = "";
			InputStream in = null;
			ByteArrayOutputStream bout = null;
			File root = Environment.getExternalStorageDirectory();
			File dir = null;
			dir = new File(root.getAbsolutePath()
					+ "/Android/data/" + getApplication().getPackageName()
					+ "/files/" + "Thumbnails");

			if (!dir.exists()) {
				dir.mkdirs();
			}
			SharedPreferences settings = myCon.getSharedPreferences(
					"IDriveSyncPrefFile",
					Context.MODE_PRIVATE);

			String strUsername = "";
			String strEvsServerName = "";
			strUsername = settings.getString(
					"username",
					strUsername);
			String strPassword = "";
			strPassword = settings.getString(
					"password",
					strPassword);
			strEvsServerName = settings.getString(
					"servername",
					strEvsServerName);
			String strURL = "https://" + strEvsServerName + "/evs/downloadFile";
			String strDeleteFile = dir + "/" + fileID;
			File f = new File(strDeleteFile);

			if (f.exists() && f.canRead()) {
				strResult = "SUCCESS";
			} else {
				try {
					in = OpenHttpConnectionForThumbFileDownload(strURL,
							strUsername, strPassword, "", fullPath, "POST");

					if (in == null) {
						strResult = "Server not responding";
						return strResult;
					}
					// Here the error text comes from getResponse() rather than getErrorMessage().
					if (strRestoreStatus.equalsIgnoreCase("ERROR")) {
						bout = new ByteArrayOutputStream();
						byte[] data;
						byte[] buffer = new byte[8192];
						while (true) {
							int len = in.read(buffer);
							if (len < 0) {
								break;
							}
							bout.write(buffer, 0, len);
						}
						data = bout.toByteArray();
						String strStatus = new String(data, "UTF-8");
						if (strStatus.trim().equals("")) {
							strResult = "Server not responding";
							return strResult;
						}
						XMLParser responseParser = new XMLParser(8);
						responseParser.parseDocument(strStatus);
						strResult = responseParser.getResponse();
					} else {
						strResult = "SUCCESS";

						FileOutputStream fos = null;
						try {
							// Writing to a name with the "temp" suffix and renaming only after a
							// full read means an interrupted write never leaves a file that passes
							// the exists-and-readable check above.
							fos = new FileOutputStream(
									strDeleteFile + "temp");
							byte[] buffer = new byte[8000];
							while (true) {
								int len1 = in.read(buffer);
								if (len1 <= 0) {
									break;
								}
								fos.write(buffer, 0, len1);

							}
							fos.close();
							File myTemp = new File(strDeleteFile + "temp");
							strDeleteFile = dir + "/" + fileID;
							File myFileNew = new File(strDeleteFile);
							myTemp.renameTo(myFileNew);
						} catch (Exception ex) {
							ex.printStackTrace();
							strResult = "Unable to download the file";
							try {
								if (fos != null)
									fos.close();
							} catch (IOException e) {
							}
							new File(strDeleteFile + "temp").delete();
						}
					}

				} catch (MalformedURLException e) {
					strResult = "No internet Connection";
				} catch (ProtocolException e) {
					strResult = "No internet Connection";
				} catch (FileNotFoundException e) {
					strResult = "Unable to download the file";
				} catch (Exception e) {
					strResult = "No internet Connection";
				} finally {
					try {
						if (in != null)
							in.close();
						if (bout != null)
							bout.close();
					} catch (Exception e) {
					}
				}
			}
			return strResult;

		}

		/**
		 * The GET branch sends the encoded credentials in the query string and reads the body
		 * directly. The POST branch sends a form like the main download, with an empty version and
		 * thumbnail_type I, and records RESTORE_STATUS the same way. Either way, IO errors are
		 * rethrown as an IOException saying "No internet Connection".
		 */
		private InputStream OpenHttpConnectionForThumbFileDownload(String strURL,
				String strUsername, String strPassword, String strEncPass, String fullPath, String method)throws IOException {
			InputStream inputStream = null;
			HttpClient httpclient = HttpUtils.getNewHttpsClient();
			if (method.equalsIgnoreCase("GET")) {
				try {
					String uri = strURL + "?"
					+ "uid=" + URLEncoder.encode(strUsername, "UTF-8") + "&"
					+ "pwd=" + URLEncoder.encode(strPassword, "UTF-8") + "&"
					+ "p=" + URLEncoder.encode(fullPath, "UTF-8") + "&"
					+ "thumbnail_type=" + "I";
					URL url = new URL(uri);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					inputStream = urlConnection.getInputStream();
				} catch (ClientProtocolException e) {
					throw new IOException("No internet Connection");
				} catch (IOException e) {
					throw new IOException("No internet Connection");
				}
			} else {
				HttpPost httppost = new HttpPost(strURL);
				httppost.addHeader("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("uid", strUsername));
					nameValuePairs.add(new BasicNameValuePair("pwd", strPassword));
					nameValuePairs.add(new BasicNameValuePair("p", fullPath));
					if (!strEncPass.equals(""))
						nameValuePairs.add(new BasicNameValuePair("pvtkey",
								strEncPass));
					nameValuePairs.add(new BasicNameValuePair("version", ""));
					nameValuePairs.add(new BasicNameValuePair("thumbnail_type", "I"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8"));
					HttpResponse response = null;

					response = httpclient.execute(httppost);
					Header[] headers = response.getHeaders("RESTORE_STATUS");
					if (headers != null && headers.length > 0) {
						strRestoreStatus = headers[0].getValue();
					}
					if (strRestoreStatus == null) {
						strRestoreStatus = "";
					}
					HttpEntity entity = response.getEntity();
					inputStream = entity.getContent();
				} catch (ClientProtocolException e) {
					throw new IOException("No internet Connection");
				} catch (IOException e) {
					throw new IOException("No internet Connection");
				}
			}
			return inputStream;
		}		
		/**
		 * Writes into the shared Entity so getProgressForPath sees it. If the path was removed or
		 * re-keyed meanwhile, only the task's own field changes.
		 */
		public void setProgress(String fullPath, Integer progress){
			Entity entity = favTasks.get(fullPath);
			if(entity!=null){
				entity.setProgress(progress);
			}
			this.progress = progress;
		}
		public Integer getProgress(){
			return progress;
		}
		public void setCompleted(boolean completed){
			this.completed = completed;
		}
		public boolean isCompleted(){
			return completed;
		}
		public void setMyStatus(String status){
			this.status = status;
		}
		public String getMyStatus(){
			return status;
		}
	}

	/**
	 * Keyed by full remote path. It is a concurrent map because binder threads and the main thread
	 * both touch it, and the pause methods remove and put keys while iterating over keySet.
	 */
	ConcurrentHashMap<String, Entity> favTasks = new ConcurrentHashMap<String, Entity>();
	/**
	 * Together with isSomeAsyncTaskRunning, this marks the single active download. It is "" when
	 * idle, and getFileBeingDownloaded reports it to clients.
	 */
	String runningTaskPath = "";
	boolean isSomeAsyncTaskRunning = false;

	int DELAY_INTERVAL = 3*1000;
	/**
	 * Created on the thread that constructs the service, so initiate runs on that thread's looper.
	 * Every what-0 message triggers one initiate call; removeTaskWithPath clears pending ones.
	 */
	private Handler viewHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			initiate();
		};
	};
	/**
	 * A path already present keeps its status and progress. Which path actually runs next comes
	 * from Utility.getNextDownloadPath, not from this map.
	 */
	public void addTaskWithPath(String strFilePath) {
		if(!favTasks.containsKey(strFilePath)){
			Entity entity = new Entity(0, NEW);
			favTasks.put(strFilePath,entity);			
		}	
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);
	}

	/**
	 * Set while the rename and delete hooks rewrite the queue, so initiate returns without
	 * starting a task. newHandler clears it and calls initiate.
	 */
	private boolean shouldPause = false; 
	Handler newHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			shouldPause = false;
			initiate();
		}
	};
	/**
	 * Synchronized with the completion and removal methods, so the running check and the start
	 * happen together. It returns early while a task runs, while paused, or while offline. A
	 * missing Entity is created so status and progress can be tracked for paths that came only
	 * from Utility. Locks are taken before the task starts. On API 14 and later the thread-pool
	 * executor is requested explicitly.
	 */
	private synchronized void initiate(){
		if(isSomeAsyncTaskRunning || shouldPause || !isInternetAvailable){
			return;
		}
		String key = Utility.getNextDownloadPath(getApplicationContext(),NEW);
		if(key==null)
			key = Utility.getNextDownloadPath(getApplicationContext(),FAILED);
			
		if(key!= null){
		_keepOnStart();
		Entity entity = favTasks.get(key);
			if (entity == null) {
				entity = new Entity(0, "");
				favTasks.put(key, entity);
			}
			runningTaskPath = key;
			isSomeAsyncTaskRunning = true;
			favDownloadTask = null;
			favDownloadTask = new FavDownloadTask(getApplicationContext(), key, "");
			updateStatus(key,STARTED);
			if (Build.VERSION.SDK_INT >= 14)
				favDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else 
				favDownloadTask.execute();
		}
	}

	/**
	 * Persists the status through Utility first, then mirrors it into the in-memory entry if the
	 * path is tracked.
	 */
	void updateStatus(String fullPath, String status){
		Utility.updateStatusFavInfo(fullPath, status, getApplicationContext());
		if(favTasks.containsKey(fullPath)){
			Entity entity = favTasks.get(fullPath);
			entity.setStatus(status);
		}
	}

	/**
	 * favDownloadTask is only dropped when nothing is running, so an active task's reference stays
	 * available for a later cancel.
	 */
	void removeFromQueue(String fullPath){
		if(favTasks.containsKey(fullPath)){
			favTasks.remove(fullPath);
			if (!isSomeAsyncTaskRunning)
				favDownloadTask = null;
		}
	}
	/**
	 * A cancelled task never reaches onPostExecute, so the flags and locks are cleared here
	 * instead. Pending initiate messages are removed and a single new one is scheduled.
	 */
	public synchronized void removeTaskWithPath(String strFilePath) {
		if(isSomeAsyncTaskRunning && runningTaskPath.equals(strFilePath) && (favDownloadTask != null)){
			favDownloadTask.cancel(true);
			viewHandler.removeMessages(0);
			isSomeAsyncTaskRunning = false;
			runningTaskPath = "";
			_keepOnStop();
		}
		removeFromQueue(strFilePath);
		viewHandler.sendEmptyMessageDelayed(0, DELAY_INTERVAL);	
	}

	/**
	 * With folder "/docs", the prefix "/docs/" matches "/docs" and "/docs/a.txt" but not
	 * "/docs2/a.txt". An idle runningTaskPath of "" matches no non-empty folder.
	 */
	private boolean isPathInFolder(String path, String folder) {
		String prefix = folder.endsWith("/") ? folder : folder + "/";
		return path.equals(folder) || path.startsWith(prefix);
	}


	public String getDownloadStatusForPath(String fullPath) {
		Entity entity = favTasks.get(fullPath);
		if (entity == null)
			return NOT_IN_QUEUE;
		else
			return entity.getStatus();
	}

	/**
	 * Returns "0" for an unknown path, otherwise the stored percentage as a decimal string.
	 */
	public String getProgressForPath(String fullPath) {
		Entity entity = favTasks.get(fullPath);
		if(entity==null)
			return "0";
		else 
			return entity.getProgress()+"";
	}

	/**
	 * Only the in-memory map is cleared. A running task keeps going, and the statuses stored
	 * through Utility are left as they are.
	 */
	public void clear(){
		try
		{
			favTasks.clear();
		}catch(Exception e){

		}
	}

	/**
	 * Starts true so downloads can begin before any connectivity broadcast arrives.
	 */
	private boolean isInternetAvailable = true;
	private NetworkChangeReceiver networkChangeReceiver;
	private IntentFilter networkIntentFilter;
	private FavDownloadTask favDownloadTask;
	private void startDownload() {
		isInternetAvailable = true;		
		initiate();
	}

	/**
	 * Only blocks new tasks; a task already running is not cancelled.
	 */
	private void stopDownload() {
		isInternetAvailable = false;
	}

	
	/**
	 * Must run before unregisterMyReceivers, since unregistering a receiver that was never
	 * registered throws IllegalArgumentException. Once registered, the receiver toggles
	 * isInternetAvailable on every connectivity change.
	 */
	void registerMyReceivers(){
		networkIntentFilter = new IntentFilter();
		networkIntentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		networkIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		networkChangeReceiver = new NetworkChangeReceiver();
		registerReceiver(networkChangeReceiver, networkIntentFilter);
	}
	void unregisterMyReceivers(){
		unregisterReceiver(networkChangeReceiver);
	}
	private class NetworkChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Utility.isOnline(getApplicationContext())){
				startDownload();
			}
			else{
				stopDownload();
			}
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new stub. Its calls arrive on binder threads, which is why the
		// shared fields are touched under the service lock or through the concurrent map.
		return new ServiceInterface.Stub() {			
			@Override
			public void add(String parentPath, String fileName) throws RemoteException {
				// Joins with exactly one slash: "/docs/" or "/docs" plus "a.txt" both give
				// "/docs/a.txt".
				if (parentPath.endsWith("/"))
					addTaskWithPath(parentPath + fileName);
				else
					addTaskWithPath(parentPath +"/"+ fileName);
			}
			@Override
			public void remove(String fullPath) throws RemoteException {
				removeTaskWithPath(fullPath);
			}
			@Override
			public String getDownloadStatus(String fullPath) throws RemoteException {
				String status = getDownloadStatusForPath(fullPath);
				return status;
			}
			@Override
			public String getProgress(String fullPath) throws RemoteException {
				String progress = getProgressForPath(fullPath);
				return progress;
			}
			@Override
			public String getFileBeingDownloaded() throws RemoteException {
				return runningTaskPath;
			}
			@Override
			public void pauseDownloadForRename(String oldPath, String newPath) throws RemoteException {
				// If the running file lies under the renamed folder, it is cancelled and its new
				// path is marked FAILED through onFailure. onFailure also releases the locks,
				// clears the running flags and schedules initiate, so the file is retried under
				// its new name. Queue keys are then re-keyed by prefix: oldPath "/a", newPath "/b"
				// turns "/a/x.txt" into "/b/x.txt", keeping the Entity.
				synchronized (FavService.this) {
					shouldPause = true;
					if(isPathInFolder(runningTaskPath, oldPath)){
						if(favDownloadTask != null)
							favDownloadTask.cancel(true);
						String temp = newPath + runningTaskPath.substring(oldPath.length());
						onFailure("", temp);
					}
					Set<String> keys = favTasks.keySet();
					for(String key : keys){
						if(isPathInFolder(key, oldPath)){
							Entity tempTask = favTasks.get(key);
							favTasks.remove(key);
							String newKey = newPath + key.substring(oldPath.length());
							favTasks.put(newKey, tempTask);
						}
					}
					shouldPause = false;
					viewHandler.sendEmptyMessage(0);
				}
			}
			@Override
			public void pauseDownloadForDelete(String folderPath) throws RemoteException {
				// Cancels the running task if it lies under the deleted folder and clears its
				// flags and locks. onPostExecute will not run for it, so this has to happen here.
				// Then every queued key under the folder is dropped, and initiate is triggered at
				// once.
				synchronized (FavService.this) {
					shouldPause = true;
					if(isPathInFolder(runningTaskPath, folderPath) && (favDownloadTask != null)){
						favDownloadTask.cancel(true);
						isSomeAsyncTaskRunning = false;
						runningTaskPath = "";
						_keepOnStop();
					}
					Set<String> keys = favTasks.keySet();
					for(String key : keys){
						if(isPathInFolder(key, folderPath)){
							favTasks.remove(key);
						}
					}
					shouldPause = false;
					viewHandler.sendEmptyMessage(0);
				}
			}
		};
	}	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    /**
     * The partial wake lock keeps the CPU running while a download is active. A new Wi-Fi lock is
     * created and acquired on each call, replacing the field.
     */
    private void _keepOnStart() {
        if (_powerManagement == null) {
            _powerManagement = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        }
        if (_wakeLock == null) {
            _wakeLock = _powerManagement.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "0 Backup power lock");
        }
        _wakeLock.acquire();
        WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        if (wifiMan != null) {
            _wifiLock = wifiMan.createWifiLock("0 Backup wifi lock");
            _wifiLock.acquire();
        }
    }

    /**
     * Releases each lock only if it exists and is held, so a call when nothing was acquired does
     * nothing.
     */
    private void _keepOnStop() {
        if (_wifiLock != null && _wifiLock.isHeld()) {
            _wifiLock.release();
        }
        if (_wakeLock != null && _wakeLock.isHeld()) {
            _wakeLock.release();
        }
    }
	/**
	 * Sent as an ordered broadcast with no permission. progress is a percentage from
	 * onProgressUpdate, or -1 from onFailure.
	 */
	void sendBroadCast(String path, int progress){
		Intent intent = new Intent();
		intent.setAction("com.dordero.intent.action.DOWNLOAD_PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("path", path);
		intent.putExtra("progress", progress);
		sendOrderedBroadcast(intent, null);
	}
}
