/*
 * Moves the files listed by ArrayListContainer.getFilesForMove() to a destination path on a
 * background thread, then notifies a MoveInterface. doInBackground reads credentials from the
 * "IDriveSyncPrefFile" preferences. It then posts either one move request for the main account or
 * one saveto request per file for the sub account, and parses the XML reply into result and
 * details. While the main-account request is built, folders that have sub accounts in the local
 * workspace DB are recorded. After a successful move, those folders are moved again through a JSON
 * endpoint, a notification is sent for each one, and their sub accounts may be unshared. The two
 * list fields are filled by the first request builder and read by the later calls, so the order of
 * these calls matters.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The input is the destination path and the output is a status string: "SUCCESS", a server error
 * message, "Server not responding" or "No internet Connection".
 */
public class MoveTask extends AsyncTask<String, Void , String>{
	
	private String result;
	
	/**
	 * Rows from the XML reply. They are set only when the response is "SUCCESS" and stay null
	 * otherwise.
	 */
	private ArrayList<Hashtable<String, String>> details;
	private String destinationPath;
	/**
	 * true selects the sub-account flow: sub credentials, the saveto endpoint and one request per
	 * file.
	 */
	private boolean isfromworkspace = false;
	private String workspacestatus = "";
	
	/**
	 * Folder paths without a trailing slash that have sub accounts in the local DB. Only the
	 * main-account request builder fills it, and the workspace move reads it.
	 */
	private ArrayList<String> workspaceList = new ArrayList<String>();
	/**
	 * Sub-account IDs to unshare. They are collected only when the selected folder is itself a
	 * workspace.
	 */
	private ArrayList<String> unshareworkspaceList = new ArrayList<String>();
	
	public static String decs = "";
	private boolean isSelectedFolderWorkspace = false;
	MoveInterface activity;
	Context myCon;
	
	public MoveTask(Context con, MoveInterface activity, boolean isfromworkspace, boolean isworkspace) {
		this.activity = activity;
		this.myCon = con;
		this.isfromworkspace = isfromworkspace;
		this.isSelectedFolderWorkspace = isworkspace;
	}

	public String getResult() {
		return result;
	}

	public String getDestinationPath() {
		return destinationPath;
	}

	public ArrayList<Hashtable<String, String>> getDetails() {
		return details;
	}

	/**
	 * Lets the caller attach a new listener, for example a recreated activity. null means no
	 * callback.
	 */
	public void setActivity(MoveInterface activity) {
		this.activity = activity;
	}
	
	@Override
	protected String doInBackground(String... params) {		
		// Only the first parameter is used.
		destinationPath = (String) params[0];
		
		// Stored in the field as well, so getResult() returns the same value after the task has
		// run.
		result = moveFileFolder();
		
		return result;
		
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	/**
	 * Runs on the UI thread and calls back whether or not the move succeeded; the listener should
	 * check getResult().
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (activity != null)
			activity.onMoveTaskCompleted();
	}
	
	String moveFileFolder() {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strResponse = null;
		String strURL;
		String strUsername = "";
		String strPassword = "";
		String strEvsServerName = "";
		String strEncKey = "";
		
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",0);
		
		// Sub-account mode posts to /evs/saveto with the sub-account login. The main account posts
		// to /evs/move with its own login.
		if(isfromworkspace){
			strUsername = settings.getString("subusername", "");
			strPassword = settings.getString("subpassword", "");
			strEvsServerName = settings.getString("subserveraddress", "");
			workspacestatus = settings.getString("substatus", "");
			
			strURL = "https://" + strEvsServerName + "/evs/saveto";
		}else{
			strUsername = settings.getString("username", "");
			strPassword = settings.getString("password", "");
			strEvsServerName = settings.getString("servername", "");
			
			strURL = "https://" + strEvsServerName + "/evs/move";
		}
		
		// The stored key is decrypted only when it is non-empty. An empty key stays "", and the
		// request builder then leaves out pvtkey because its length is below 4.
		strEncKey = settings.getString("encpassword", strEncKey);
		if (strEncKey != null && ! strEncKey.equals("") ) {
			strEncKey = Utility.getDecryptedPvtKey(myCon, strEncKey);
		}
	    
	    try{
	    	if(isfromworkspace){ //Move from subaccount to master account
	    		
	    		ArrayList<HashMap<String, String>> fileArray = ArrayListContainer.getFilesForMove();	
				// Each file gets its own request, and the previous stream is closed before the
				// next one opens. Only the last response's body is read below.
				for(int i =0 ; i < fileArray.size() ; i++){
					if (in != null)
						in.close();
					in = OpenHttpConnectionForMoveFiles(strURL, strUsername, strPassword, destinationPath, strEncKey, fileArray.get(i));
				}
	    	}else{
	    		in = OpenHttpConnectionForMoveFiles(strURL, strUsername, strPassword, destinationPath, strEncKey, null);
	    	}
	    	bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			// Reads until read() returns -1, collecting the whole body before it is decoded as
			// UTF-8.
			while((len = in.read(buffer)) >= 0){
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			String strStatus = new String(data, "UTF-8");
			
			// A blank or whitespace-only body counts as no reply.
			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
			} else {
				XMLParser xmlParser = new XMLParser(8);
				xmlParser.parseDocument(strStatus);
				strResponse = xmlParser.getResponse();
				// "error" is compared case-insensitively and replaced by the parser's error
				// message, so the caller sees the message text.
				if(strResponse.equalsIgnoreCase("error"))
					strResponse = xmlParser.getErrorMessage();
				
				if(strResponse.equalsIgnoreCase("SUCCESS")){
					details = new ArrayList<Hashtable<String, String>>();
					ArrayList<Object> totalList = xmlParser.getTotalList();
					
					// In sub-account mode every parsed entry is kept. In main-account mode the
					// entry at index 0 is skipped.
					for (int i=0;i<totalList.size();i++) {
						if(isfromworkspace){
							details.add((Hashtable<String, String>)totalList.get(i));
						}else{
							if(i>0)
								details.add((Hashtable<String, String>)totalList.get(i));
						}
					}
					
					// workspaceList is non-empty only if the main-account request found workspace
					// folders. The follow-up call's return value is ignored, so result stays
					// "SUCCESS".
					if(workspaceList.size() > 0){
						moveFileFolderForWorkspace(destinationPath);
					}
				}
			}
	    }catch(IOException ioe) {
	    	strResponse = "No internet Connection";
	    }catch(Exception e){
	    	strResponse = "No internet Connection";
	    }finally{
			try{
				in.close();
				bout.close();
			}catch (Exception ioe) {
				
			}
		}
		return strResponse;
	}
	
	/**
	 * Builds and sends the form POST and returns the unread response stream; the caller reads and
	 * closes it. In main-account mode the fileArray argument is ignored and the whole move list is
	 * sent in one request.
	 */
	private InputStream OpenHttpConnectionForMoveFiles(String strURL, String username, String password , String destination, String encKey , HashMap<String, String> fileArray) throws IOException{
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
				
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",0);
		
		try {
			List<NameValuePair> nameValuePairs;
			if(!isfromworkspace){// for master account
				// Reset on each call, so only folders from this request are recorded.
				workspaceList = new ArrayList<String>();
				nameValuePairs = new ArrayList<NameValuePair>();
			    nameValuePairs.add(new BasicNameValuePair("uid", username));
			    nameValuePairs.add(new BasicNameValuePair("pwd", password));
			    //move to path
			    nameValuePairs.add(new BasicNameValuePair("p", destination));

			    //private key, sent only when set
			    if(encKey.length() >= 4){
			    	nameValuePairs.add(new BasicNameValuePair("pvtkey", encKey));
			    }
			    
			    ArrayList<HashMap<String, String>> fileArray1 = ArrayListContainer.getFilesForMove();
			    
			    BasicNameValuePair fileFolderPath;
			    for(int i =0 ; i < fileArray1.size() ; i++){
			    	
			    	HashMap<String, String> allValues = fileArray1.get(i);
					String referenceFolder = allValues.get("referencefolder");
					String filename = allValues.get("filename");
					String filetype = allValues.get("filetype");
				
					String fullPath;
					// Joins folder and name with a single slash: "/docs" + "a.txt" and "/docs/" +
					// "a.txt" both give "/docs/a.txt".
					if(referenceFolder.endsWith("/")){
						fullPath = referenceFolder + filename;
					}else{
						fullPath = referenceFolder + "/" + filename;
					}
		    
					// filetype "0" marks a folder. The request path gets a trailing slash, and
					// strpath removes it again for the DB lookup, so "/docs/photos/" becomes
					// "/docs/photos".
					if(filetype.equalsIgnoreCase("0")){
						if (! fullPath.endsWith("/")) {
							fullPath += "/";
						}
						
						String strpath;
						if (fullPath.endsWith("/")) {
			    			strpath = fullPath.substring(0 ,fullPath.lastIndexOf("/"));
						} else {
							strpath = fullPath;
						}
						
						// A null or empty result means no sub accounts are linked to this folder,
						// so it is not recorded.
						String[] allSubAccounts = Utility.getSubAccWorkspaceDB(this.myCon, strpath);
						if (allSubAccounts != null && allSubAccounts.length > 0) {
							workspaceList.add(strpath);
							if (isSelectedFolderWorkspace) {
								for (int h = 0; h < allSubAccounts.length; h++) {
									unshareworkspaceList.add(allSubAccounts[h]);
								}
							}
						}
					}
		    	    
					// Adds the key once per item; the server receives repeated fileFolderPaths
					// fields.
					fileFolderPath = new BasicNameValuePair("fileFolderPaths", fullPath);
					nameValuePairs.add(fileFolderPath);
			    }
			    
			}else{ //for sub accounts

				// Builds a copy from the sub-account path (src_*) to the main-account destination
				// (dst_*), with src_delete set to "no". The destination is also sent as p.
				HashMap<String, String> allValues = fileArray;
				String referenceFolder = allValues.get("referencefolder");
				String filename = allValues.get("filename");
				String filetype = allValues.get("filetype");
			
				String strpath;
				if(referenceFolder.endsWith("/")){
					strpath = referenceFolder + filename;
				}else{
					strpath = referenceFolder + "/" + filename;
				}
	    
				if(filetype.equalsIgnoreCase("0")){
					if (! strpath.endsWith("/")) {
						strpath += "/";
					}
				}
				nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("src_uid", settings.getString("subusername", "")));
				nameValuePairs.add(new BasicNameValuePair("src_pwd", settings.getString("subpassword", "")));
				nameValuePairs.add(new BasicNameValuePair("src_path", strpath));
				
				nameValuePairs.add(new BasicNameValuePair("dst_uid", settings.getString("username", "")));
				nameValuePairs.add(new BasicNameValuePair("dst_pwd", settings.getString("password", "")));
				nameValuePairs.add(new BasicNameValuePair("dst_path", destination));
				
				nameValuePairs.add(new BasicNameValuePair("src_delete", "no"));
				
				nameValuePairs.add(new BasicNameValuePair("p", destination));
			}
			// The form is UTF-8 encoded. The returned stream stays open until the caller closes
			// it.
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
	 * Always uses the main-account login. Posts the recorded workspace folders and, if the server
	 * returns no error, sends the follow-up notifications and unshares.
	 */
	String moveFileFolderForWorkspace(String destinationPath) {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strResponse = null;
		
		String strURL;
		String strUsername = "";
		String strPassword = "";
		
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",0);
		strUsername = settings.getString("username", "");
		strPassword = settings.getString("password", "");
		settings.getString("servername", "");
		
		strURL = "https://mobile.workspaces.example/workspacesapp/move";
		
	    try{
	    	in = OpenHttpConnectionForMoveWorkspaceFiles(strURL, strUsername, strPassword, destinationPath);
		    	
	    	bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			while((len = in.read(buffer)) >= 0){
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			String strStatus = new String(data, "UTF-8");
			
			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
			} else {
				JSONObject jsonOBJ = new JSONObject(strStatus);
				// The reply is JSON with a boolean "error". When it is true, "desc" holds the
				// message. When it is false, strResponse stays null.
				boolean bResult = jsonOBJ.getBoolean("error");
				
				if (bResult) {
					strResponse = jsonOBJ.getString("desc");
				} else {
					
					try {

						for (int i=0; i < workspaceList.size(); i++) {
							String tempOldPath = workspaceList.get(i);
							String path ="";
							String tempNewpath = "";
							// The new path is the destination plus the folder name, for example
							// "/dest" + "/docs/photos" gives "/dest/photos".
							String folderName = tempOldPath.substring(tempOldPath.lastIndexOf("/") + 1);
							if (destinationPath.endsWith("/"))
								tempNewpath = destinationPath + folderName;
							else
								tempNewpath = destinationPath + "/" + folderName;
							// Each side is URL-encoded separately, so "/" becomes "%2F" and the
							// ":" between old and new path is the only literal colon. For example,
							// "/docs/photos" becomes "%2Fdocs%2Fphotos".
							path = URLEncoder.encode(tempOldPath, "UTF-8") + ":" + URLEncoder.encode(tempNewpath, "UTF-8");
							new SendNotificationTask(myCon).execute(new String[]{"1312", path, "1"});
						}
						
						// Unsharing runs only after the workspace move succeeds. Exceptions here
						// are printed and do not change strResponse.
						if (unshareworkspaceList.size() > 0) {
							unshareFolder();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
				
			}
	    }catch(Exception e){
	    	strResponse = "No internet Connection";
	    }
		finally {
			try {
				in.close();
				bout.close();
			} catch (Exception ioe) {
			
			}
		}
			return strResponse;
	}
	
	private InputStream OpenHttpConnectionForMoveWorkspaceFiles(String strURL, String username, String password , String destination) throws IOException{
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
				
		myCon.getSharedPreferences("IDriveSyncPrefFile",0);
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("username", username));
		    nameValuePairs.add(new BasicNameValuePair("password", password));
		    nameValuePairs.add(new BasicNameValuePair("to", destination));
		    
		    // Sends one "from[]" field per recorded folder, with the destination in "to".
		    for (int i=0; i < workspaceList.size(); i++) {
		    	nameValuePairs.add(new BasicNameValuePair("from[]", workspaceList.get(i).toString()));
		    }
		    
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
	 * Unshares every ID in unshareworkspaceList with the main-account login. On "SUCCESS" it
	 * removes the confirmed sub accounts from the local DB and sends a notification for each ID's
	 * workspace path.
	 */
	public String unshareFolder(){
		InputStream in = null;
		String strResponse = "";
		String strURL;
		String strUsername = "";
		String strPassword = "";
		String strEncKey = "";
		
		ByteArrayOutputStream bout = null;
		
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile",0);
		strUsername = settings.getString("username", "");
		strPassword = settings.getString("password", "");
		settings.getString("servername", "");
		strEncKey = settings.getString("encpassword", strEncKey);

		if (strEncKey != null && ! strEncKey.equals("") )
			strEncKey = Utility.getDecryptedPvtKey(myCon, strEncKey);
		strURL = "https://mobile.workspaces.example/workspacesapp/unshare";
	    
		try{
		    in = OpenHttpConnectionForUnshareFolder(strURL, strUsername, strPassword, strEncKey, unshareworkspaceList);    
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			while((len = in.read(buffer)) >= 0){
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			String strStatus = new String(data, "UTF-8");
			
			// A blank body leaves strResponse as "".
			if (strStatus.trim().equals("")) {
			} else {
				JSONObject jsonOBJ = new JSONObject(strStatus);
				boolean bResult = jsonOBJ.getBoolean("error");
				
				if (bResult) {
					strResponse = jsonOBJ.getString("desc");
				}else{
					strResponse = "SUCCESS";
					// Local DB rows are removed first, based on each sub account's own success
					// flag, and then the notifications are sent.
					JSONObject jsondata = jsonOBJ.getJSONObject("data");
					doOperationForUnshareSuccess(jsondata);
					
					for (int i = 0; i < unshareworkspaceList.size(); i++) {
								HashMap<String, String> mapWrkspcData = Utility.getWorkSpaceDetails(myCon, unshareworkspaceList.get(i));
								String strPath = mapWrkspcData.get("workspacepath");
								
								// The notification path always ends with a slash, so
								// "/docs/photos" is sent as "/docs/photos/".
								if (strPath.endsWith("/"))
									new SendNotificationTask(myCon).execute(new String[]{"1301", strPath, "1"});
								else
								    new SendNotificationTask(myCon).execute(new String[]{"1301", strPath + "/", "1"});
					}
				}
			}
		} catch (IOException ioe) {
	    	strResponse = "No internet Connection";
	    } catch (Exception e) {
	    	strResponse = "No internet Connection";
	    } finally{
			try{
				in.close();
				bout.close();
			} catch (Exception ioe) {
				
			}
		}
		return strResponse;
	}
	
	private InputStream OpenHttpConnectionForUnshareFolder(String strURL, String username, String password, String encValue, ArrayList<String> subAcc) throws IOException{
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("username", username));
		    nameValuePairs.add(new BasicNameValuePair("password", password));

		    int i = 0 ;
		    
		    // Sends one "subaccounts[]" field per ID.
		    for (i = 0; i < subAcc.size(); i++) {
		    	nameValuePairs.add(new BasicNameValuePair("subaccounts[]", subAcc.get(i)));
		    }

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
	 * Reads data.subaccounts, where each entry has "success" and "subaccount", and deletes only
	 * the entries marked successful. A JSON error stops the loop there, and removals already made
	 * stay in place.
	 */
	private void doOperationForUnshareSuccess(JSONObject obj) {

		try {
			JSONArray arr = obj.getJSONArray("subaccounts");
			
			for (int i =0; i < arr.length(); i++) {
				JSONObject jsonObj = arr.getJSONObject(i);
				boolean bresult = jsonObj.getBoolean("success");
				if (bresult) {
					String subAcc = jsonObj.getString("subaccount");
					
					Utility.removeSubaccountFromWorkspaceDB(myCon, subAcc);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
