/*
 * Downloads one file from the account's storage server into a per-package cache folder on external
 * storage, resuming from a partial temp file when one exists. doInBackground takes the file name
 * and full server path, derives parentPath and calls getFileFromServer. That method picks
 * credentials, builds the local path, checks it stays under the temp root, and then either reuses
 * an existing copy or streams the response into the temp file before renaming it and recording it
 * in the cache tables. Progress goes through publishProgress to the DownloadInterface listener,
 * and completion is delivered in onPostExecute or, for a listener attached later, in setActivity.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class DownloadTask extends AsyncTask<String, Integer, Void> {

	private DownloadInterface activity;
	private Context myCon;
	private final String TEMP_FILENAME = "tempfile.file";
	/**
	 * Total bytes expected for the whole file, or -1 when the server gives no length; progress is
	 * published only while it is positive.
	 */
	public long contentLength = 1;
	/**
	 * Path of the file this task last wrote or reused; onCancelled deletes it and
	 * getDownloadedPath returns it.
	 */
	private String strDeleteFile;
	private String strFileName;
	private String strFilePath;
	private String parentPath;
	private boolean completed;
	private String strResult = "";
	boolean isFromFAV = false;
	/**
	 * Value of the RESTORE_STATUS response header, or "" when it is absent; "ERROR" means the body
	 * is an error document.
	 */
	private String strRestoreStatus;
	private boolean isfromworkspace=false;

	public DownloadTask(Context myCon, DownloadInterface activity, boolean isFromFAV, boolean isfromworkspace) {
		this.activity = activity;
		this.myCon = myCon;
		this.isFromFAV = isFromFAV;
		this.isfromworkspace=isfromworkspace;
	}
	
	public String getResult(){
		return strResult;
	}

	protected void onPreExecute() {	 
		activity.showMyDialog();
	} 

	@Override 
	protected Void doInBackground(String... params) {
		// params[1] must contain params[0] after at least one character, otherwise the substring
		// below throws.
		strFileName = params[0]; 
		strFilePath = params[1];		
 
		// Drops the name and the slash before it: "/docs/a.txt" with "a.txt" gives "/docs", and
		// "/a.txt" gives "", which is replaced by "/".
		parentPath = strFilePath.substring(0, strFilePath.lastIndexOf(strFileName)-1);
		if(parentPath.equalsIgnoreCase(""))
		parentPath ="/";
		strResult = getFileFromServer(strFileName, strFilePath, "");		
		return null; 
	} 
	
	public String getParentPath(){ 
		return parentPath;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Deletes whatever strDeleteFile names: the partial temp file while streaming, but the
		// existing file if a cached copy had been found.
		deleteTemporaryFile();
	} 

	private void deleteTemporaryFile() {
		if(strDeleteFile != null) {
			File f = new File(strDeleteFile);
			if(f.exists()) {
				f.delete();
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		completed = true;
		notifyActivityTaskCompleted();
	}

	public void setActivity(DownloadInterface activity) {
		this.activity = activity;
		if (completed) {
			notifyActivityTaskCompleted();
		}
	}

	private void notifyActivityTaskCompleted() {		
		if (null != activity) {	
			activity.onDownloadTaskCompleted();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (activity != null) {
			activity.setProgress(values[0]);
		}
		super.onProgressUpdate(values);
	}

	private InputStream OpenHttpConnectionForAccount(String strURL, String username, String password,
			String strFileName, String strFilePath, String strFileVersion, String strEncPass,Long range_Start, String range_End)
	throws IOException {
		InputStream in = null;
		
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		// resume a partial download from the given byte offset
		httppost.addHeader("Range", "bytes="+range_Start+"-"+range_End);
		
		try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("uid", username));
		        nameValuePairs.add(new BasicNameValuePair("pwd", password));
		        nameValuePairs.add(new BasicNameValuePair("p", strFilePath));
		        
		        // The private key parameter is sent only when a decrypted key exists.
		        if(!strEncPass.equals("")) {
		        	nameValuePairs.add(new BasicNameValuePair("pvtkey", strEncPass));
		        }
		        
		    	nameValuePairs.add(new BasicNameValuePair("version", strFileVersion));
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		        
			HttpResponse httpresponse = httpclient.execute(httppost);
		
				// Only the first RESTORE_STATUS header value counts.
				Header[] sessionid = httpresponse.getHeaders("RESTORE_STATUS");
				if(sessionid != null && sessionid.length > 0)
					strRestoreStatus = sessionid[0].getValue();
			
			if(strRestoreStatus == null)
				strRestoreStatus = "";
						
			HttpEntity entity = httpresponse.getEntity();
			// With a range request the entity holds only the remaining bytes, so the offset is
			// added back: 1000 bytes on disk plus a 4000-byte reply gives 5000.
			if(entity.getContentLength() < 0)
				contentLength = -1;
			else if(range_Start.longValue() == 0)
				contentLength = entity.getContentLength();
			else 
				contentLength = entity.getContentLength() + range_Start;
			in = entity.getContent();
			
		} catch (ClientProtocolException e) {								
			throw new IOException("No internet Connection");
		} catch (IOException e) { 				
			throw new IOException("No internet Connection");
		}
		return in;
	}

	
	private String getFileFromServer(String strFileName, String strFilePath, String strFileVersion){

		InputStream in = null;	    
		FileOutputStream fos = null;
		BufferedInputStream bis = null;

		String strResult = null;		

		File root = Environment.getExternalStorageDirectory();
		System.out.println("root external:::"+root);
 
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		String strUsername = "";
		String strPassword = "";
		String strEvsServerName = "";
				
		// Workspace downloads use the sub-account credentials and server; all others use the main
		// account's.
		if(isfromworkspace){			
			strUsername = settings.getString("subusername", strUsername);
			strPassword = settings.getString("subpassword", strPassword);
			strEvsServerName = settings.getString("subserveraddress", strEvsServerName);
		}else{			
			strUsername = settings.getString("username", strUsername);
			strPassword = settings.getString("password", strPassword);
			strEvsServerName = settings.getString("servername", strEvsServerName);
		}
		
		String strEncPass = "";
		strEncPass = settings.getString("encpassword", strEncPass);
		
		// The stored key is decrypted only when present, and a null result becomes "", so no
		// pvtkey is sent.
		if(strEncPass != null && !strEncPass.equals("")) {
			strEncPass = Utility.getDecryptedPvtKey(myCon, strEncPass);				
		}			
		if(strEncPass == null)
			strEncPass = "";
		
		// Parent folder of the server path, recorded as the reference folder in the cache tables;
		// a file at the root gives "/".
		int index = strFilePath.lastIndexOf("/") ;
		String myFilePath;
		if(index == 0) 
			myFilePath="/";
		else
			myFilePath = strFilePath.substring(0, index);
		
		String strURL = "https://" + strEvsServerName + "/evs/downloadFile";
		long rangeStart = 0;
		String pathToCreate = null;
		// Root-level files get a folder named after the file. Deeper files mirror the full server
		// path, file name included, so "/docs/a.txt" ends up at temp/docs/a.txt/a.txt. Workspace
		// downloads add a folder named after the sub-account username.
		if(parentPath.equalsIgnoreCase("/"))
			if(isfromworkspace)
				pathToCreate = root.getAbsolutePath() + "/Android/data/" + myCon.getPackageName() + "/files/temp" +"/"+ strFileName +"/"+ strUsername;
			else
				pathToCreate = root.getAbsolutePath() + "/Android/data/" + myCon.getPackageName() + "/files/temp" +"/"+ strFileName;
		else{
			if(isfromworkspace)
				pathToCreate = root.getAbsolutePath() + "/Android/data/" + myCon.getPackageName() + "/files/temp" + strFilePath +"/"+ strUsername;
			else
				pathToCreate = root.getAbsolutePath() + "/Android/data/" + myCon.getPackageName() + "/files/temp" + strFilePath;
		}
		
		try {
			// Waits two seconds before touching the file system; an interrupt is only logged.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		File tempRoot = new File(Utility.modifiedStringForLinuxSystem(root.getAbsolutePath() + "/Android/data/" + myCon.getPackageName() + "/files/temp"));
		File dir = new File(Utility.modifiedStringForLinuxSystem(pathToCreate));
		File f = new File(dir + "/" + Utility.modifiedStringForLinuxSystem(strFileName));
		
		// Refuses any folder or file whose canonical path falls outside the temp root, such as one
		// that resolves above it through ".." segments.
		if(!isWithinDirectory(tempRoot, dir) || !isWithinDirectory(tempRoot, f)){
			return "Unable to download the file";
		}
		
		if(!dir.exists()){			
			dir.mkdirs();
		}
		
		// A readable copy already on disk is reused with no request and no database update.
		if(f != null && f.exists() && f.canRead()){ 
			strDeleteFile = f.getAbsolutePath();
			strResult ="SUCCESS";			
			
		}else{	 
		
			try {			
				rangeStart = 0;	
				// The size of a leftover temp file becomes the resume offset, e.g. 1000 bytes on
				// disk requests the bytes from offset 1000 on.
				if((new File(dir + "/" + TEMP_FILENAME)).exists()){
					rangeStart = Long.parseLong(Utility.getFileSize(dir + "/" + TEMP_FILENAME));	
				}			
				in = OpenHttpConnectionForAccount(strURL, strUsername, strPassword,
						strFileName, strFilePath, strFileVersion, strEncPass, rangeStart, "");				
				bis = new BufferedInputStream(in);
				
				// An error reply is read whole and parsed as XML; the download stops here and
				// returns either a login hint or the parsed message.
				if(strRestoreStatus.equalsIgnoreCase("ERROR")){
					ByteArrayOutputStream bout= new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int len = 0;
					while ((len = in.read(buffer)) >= 0) {
						bout.write(buffer, 0, len);
					}
					byte[] data = bout.toByteArray();
					
					String strStatus = new String(data, "UTF-8");
					if(strStatus.trim().equals("")){
						strResult = "Server not responding";					
					}else{
				
						XMLParser parser = new XMLParser(8);
						parser.parseDocument(strStatus);
						if(parser.getErrorMessage().equalsIgnoreCase("invalid username or password")){
							strResult = "Enter a valid email address or password to access your account";
						}
					
						else{
							strResult = parser.getErrorMessage();
						}
					}
					return strResult;
				}
				
				
				if(isCancelled())
					return "ERROR";
				
				try {
							strDeleteFile = dir + "/" + TEMP_FILENAME;
							// Opens in append mode so new bytes follow the ones already kept for
							// the resumed range.
							fos = new FileOutputStream(strDeleteFile, true);
					}catch (Exception e) {
						// Opening the temp file failed, so a new file with a fixed name and the
						// original extension is written instead.
						String ext = strFileName.substring(strFileName.lastIndexOf(".") + 1);
						strDeleteFile = dir + "/" + "sdsdsdf."+ext;
							fos = new FileOutputStream(strDeleteFile);
					}
				
				byte[] buffer = new byte[8192];
				// Counting starts at the resume offset so progress reflects the whole file: 2500
				// bytes of 5000 publishes 50.
				Long leng = new Long(rangeStart);
				int len1 = 0;
				
				// A read of 0 or -1 ends the loop.
				while ((len1 = bis.read(buffer)) > 0) {
					leng += len1;
					fos.write(buffer, 0, len1);				
					if(contentLength > 0)
						publishProgress((int)((leng * 100 / contentLength)));
					// Returns without renaming; onCancelled then deletes the temp file.
					if(isCancelled())
						return "ERROR";
				}
				
				in.close();
				bis.close(); 
				fos.close();		
				
				File myFile = new File(strDeleteFile);   
				// strDeleteFile switches to the final name before the database update, because
				// getDownloadedPath supplies the cache path stored there.
				strDeleteFile = dir + "/" + Utility.modifiedStringForLinuxSystem(strFileName);	
				updateCacheDetailsInDB(myFilePath, strFileName);
				
				
				File newFile = new File(strDeleteFile);
				// If a file with the final name already exists, the temp file is left as it is.
				if (!newFile.exists())
					myFile.renameTo(newFile); 	 
				
				strResult ="SUCCESS";						

			} catch (MalformedURLException e) {				
				strResult = "No internet Connection";						
			} catch (ProtocolException e) {				
				strResult = "No internet Connection";						
			} catch (FileNotFoundException e) {				
				strResult = "Unable to download the file";					
			} catch (Exception e) {				
				strResult = "No internet Connection";						
			}finally{
				try {
					in.close();	
					fos.close();
				} catch (Exception e2) {					
			}
			}
		}			 
		return strResult;
	}

	/**
	 * Compares canonical paths; the trailing separator stops a sibling such as "temp2" from
	 * matching the base "temp".
	 */
	private static boolean isWithinDirectory(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Records the cached file only when FileInfoDB already lists it. An existing cache row has
	 * only its isFav flag rewritten, so a download not from favourites sets it to "0". Otherwise a
	 * new row stores the folder, name, flag and local path.
	 */
	public void updateCacheDetailsInDB(String referenceFolder,String fileName){

		FileInfoDB filedb = new FileInfoDB(myCon);
		filedb.open();
		
		boolean filePresent = filedb.isFilePresent("0",referenceFolder,fileName);
		if(filePresent){
			ContentValues cV=new ContentValues(); 
			CacheInfoDb cacheInfoDb = new CacheInfoDb(myCon);
			cacheInfoDb.open();  
			
			boolean isFavFilePresent = cacheInfoDb.isFilePresent("0",referenceFolder,fileName); 
			if(isFavFilePresent){ 
				
				if(isFromFAV)
					cV.put("isFav", "1");
				else
					cV.put("isFav", "0");
				
				cacheInfoDb.updateFileDetailsForFAV(cV,referenceFolder,fileName);
				
			}else{			  
			 
				cV.put("referencefolder", referenceFolder);
				cV.put("filename", fileName);
				if(isFromFAV)
					cV.put("isFav", "1");				
				else				
					cV.put("isFav", "0");					
				cV.put("filecacheidentifier", getDownloadedPath());
				cacheInfoDb.insertFileInfo(cV);
			}	
			cacheInfoDb.close();
		}	 
		
		filedb.close();
	}
	
	public String getDownloadedPath(){
		return strDeleteFile;
	}
	public String getFileName(){
		return strFileName;
	}
	public String getFullPath(){
		return strFilePath;
	}
	
}
