/*
 * Renames a file or folder on the remote drive on a background thread, then updates local records.
 * onPreExecute shows progress and opens FileInfoDB. doInBackground checks the database for a name
 * clash, closes it, and builds the old and new paths; for type "0" outside workspace mode it also
 * collects sub-accounts from the workspace records for the old path. renameFileFolder posts the
 * rename and parses the XML reply. On success it renames each linked workspace and sends a
 * notification, and doInBackground then updates file data, cache and thumbnails. onPostExecute
 * marks completion and notifies the RenameInterface, which reads getResult, the paths and the
 * names.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

//**** Asynch Task for Rename Operation *******//

public class RenameTask extends AsyncTask<String, Void, Void>
{
	private RenameInterface activity;
	Context myCon;
	/**
	 * Set in onPostExecute; setActivity uses it to replay the completion callback to a listener
	 * attached afterwards.
	 */
	private boolean completed;
	private String oldName;
	private String newName;
	private String drivePath;
	private FileInfoDB filedb;
	/**
	 * Empty until doInBackground sets it to "SUCCESS", the duplicate message, server error text or
	 * a fixed connection message.
	 */
	private String strResult;
	private String oldPath;
	private String newPath;
	private String fileType;
	private String hostid;
	/**
	 * Reset by each server call and set only when a reply body is blank.
	 */
	private String strErrorMessage;
	/**
	 * Selects the sub-account credentials, is passed to every database and Utility update, and
	 * disables the workspace lookup.
	 */
	private boolean isfromworkspace = false;
	public RenameTask(Context context, RenameInterface activity ,boolean isfromworkspace)
	{
		strResult = "";
		this.activity = activity;
		this.myCon = context;
		this.isfromworkspace =  isfromworkspace;
		// Created here but opened in onPreExecute and closed in doInBackground right after the
		// duplicate check.
		filedb = new FileInfoDB(context);
		
	}
	
	public String getOldPath()
	{
		return oldPath;
	}
	
	public String getNewPath()
	{
		return newPath;
	}
	
	public String getFileType()
	{
		return fileType;
	}
	
	public String getResult() 
	{
		return strResult;
	}

	

	@Override
	protected void onPreExecute() {
		
		activity.showProgressForRenameTask();
		// Must be open before doInBackground calls isDirectoryPresent.
		filedb.open();
	}
	@Override
	protected Void doInBackground(String... params) 
	{
		boolean isworkspaceexist ;
		String[] workspArray = null;
		// Expects old name, new name, parent drive path and file type in that order; fewer than
		// four entries throws ArrayIndexOutOfBoundsException.
		oldName = params[0];
		newName = params[1];
		drivePath = params[2];
		fileType = params[3];
		
		// The clash check looks for newName under drivePath before any request is sent.
		boolean exist = filedb.isDirectoryPresent(drivePath, newName,isfromworkspace);
		filedb.close();

		// Avoids a double slash: drivePath "/docs" or "/docs/" with oldName "a.txt" both give
		// "/docs/a.txt".
		oldPath = drivePath.endsWith("/")? drivePath + oldName : drivePath + "/" + oldName;
		newPath = drivePath.endsWith("/")? drivePath + newName : drivePath + "/" + newName;
		
		// Other types, or workspace mode, leave workspArray null, so no workspace renames follow a
		// successful rename.
		if(fileType.equals("0") && !isfromworkspace)
		{
			// When the folder is not itself a workspace, the sub-account list is fetched only if
			// the workspace database holds oldPath.
			if(!Utility.isFolderWorkspace(myCon, drivePath, oldName)){
    			
    			isworkspaceexist = Utility.isPathExistinWorkspaceDB(myCon, oldPath); 
    			if(isworkspaceexist){
    				workspArray = Utility.getSubAccWorkspaceDB(myCon, oldPath);
    			}
    		}
    		else{//folder is wrkspace
    			workspArray = Utility.getSubAccWorkspaceDB(myCon, oldPath);
    		}
		}
		
		if(!exist)
		{
			strResult = renameFileFolder(oldPath,newPath,workspArray);	
		}
		else
		{
			// A local clash skips the server call entirely, and this text becomes the result.
			strResult = "File / Folder already exists.";
		}
		// Local updates run only after the server confirms. drivePath is passed as both source and
		// target directory because a rename stays in the same folder.
		if("SUCCESS".equalsIgnoreCase(strResult))
		{
			 Utility.updateFileDataForRename(myCon, getNewName(),  getOldName(),drivePath,drivePath,isfromworkspace);
			 Utility.updateCacheDataForRename(myCon, getNewName(),  getOldName(),drivePath,drivePath,isfromworkspace);
			 Utility.renameThumbnails(myCon, getNewName(),  getOldName(), drivePath,drivePath,isfromworkspace);
		}
		
		
		return null;
	}
	
	//On Post Execution of Rename Task
	@Override
	protected void onPostExecute(Void result) {
		// Set before notifying so that a later setActivity call sees the task as finished.
		completed = true;
		notifyActivityTaskCompleted();
	}
	/**
	 * Swaps the listener and, if the task already finished, calls it back at once so a late
	 * listener still learns of completion.
	 */
	private void setActivity(RenameInterface activity) {
		this.activity = activity;
		if (completed) {
			notifyActivityTaskCompleted();
		}
	}

	private void notifyActivityTaskCompleted() {
		// A null listener is skipped, so the callback can be dropped by clearing it.
		if (null != activity) {
			activity.onTaskRenameCompleted();
		}
	}
	
	public String getNewName()
	{
		return newName;
	}
	
	public String getOldName()
	{
		return oldName;
	}
	
//**** Renames the File / Folder on the server *******//
	private String renameFileFolder(String oldPath,String newPath,String[] subacctlist)
	{
		InputStream iStream = null;
		ByteArrayOutputStream bArrayOutStream = null;
		String strResponse = null;
		String encValue="";
		strErrorMessage = "";
		
		SharedPreferences appState = myCon.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
		
		String strUsername = "";
		String strPassword = "";
		String strServerName 	= "";
		
		// Workspace mode uses the sub-account's credentials and server address; otherwise the main
		// account's are used.
		if(isfromworkspace) {
			strUsername 			= appState.getString("subusername", "");
			strPassword 			= appState.getString("subpassword", "");
			strServerName 			= appState.getString("subserveraddress", "");
		}else {
			strUsername 			= appState.getString("username", "");
			strPassword 			= appState.getString("password", "");
			strServerName 			= appState.getString("servername", "");
		}
		
		// The stored key is decrypted only when non-empty; an empty value means no pvtkey field is
		// sent.
		encValue= appState.getString("encpassword", encValue);
		if(encValue != null && !encValue.equals("")) {
			encValue=Utility.getDecryptedPvtKey(myCon, encValue);
		}
		String strURL = "https://"+strServerName+"/evs/renameFileFolder";
		try
		{
			iStream = OpenHttpConnectionForRenameFile(strURL,strUsername,strPassword,encValue,oldPath,newPath);
			bArrayOutStream = new ByteArrayOutputStream();
			byte[] data = new byte[8192];
			int len;
			
			while ((len = iStream.read(data)) >= 0)
				bArrayOutStream.write(data, 0, len);

			data = bArrayOutStream.toByteArray();
			String strStatus = new String(data, "UTF-8");
			// An empty body sets strResponse to the same text as strErrorMessage. doInBackground
			// then treats it as a failure, because that text never equals "SUCCESS".
			if(strStatus.trim().equals(""))
		    {
				strErrorMessage = "Server not responding";
				strResponse = strErrorMessage;
		    }
		    else 
		    {	
		    	XMLParser xmlParser = new XMLParser(8);
		        xmlParser.parseDocument(strStatus);
		        // getResponse yields the status word compared below.
		        strResponse = xmlParser.getResponse();
		        if (strResponse.equalsIgnoreCase("SUCCESS")) {
		        	
		        	// Workspace renames happen only after the main rename succeeds, and their
		        	// outcome does not change strResponse.
		        	if(subacctlist!=null && subacctlist.length > 0){
		        		renameworkspaceList(oldPath,newPath,subacctlist,strUsername,strPassword);
		        	}
		        }
		        else if (strResponse.equalsIgnoreCase("Exists")) {
		        	// The server's "Exists" reply is mapped to the same message the local clash
		        	// check uses.
		        	strResponse = "File / Folder already exists.";
    			}				
    			else if (strResponse.equalsIgnoreCase("FAIL") || strResponse.equalsIgnoreCase("ERROR")) {
    				// FAIL or ERROR is replaced by the parser's message or a fallback. Any other
    				// status word passes through unchanged and counts as failure in
    				// doInBackground.
    				strResponse	= xmlParser.getErrorMessage();
    				if(strResponse.equals("")){
    					strResponse = "Unable to rename the file";
    				}
    			}	
		    }	
		}catch (IOException e) {
			strResponse = "No internet Connection";
		} catch(Exception e) {
			strResponse = "No internet Connection";
		}
		finally{
			try { 
				// If the connection failed, iStream is null and the resulting exception is
				// swallowed by the empty catch.
				iStream.close();
				bArrayOutStream.close();
		    } catch(Exception e2) { }
		}
		return strResponse;
	}
	
//**** Open an http connection for rename file / folder to the server *******//	
	private InputStream OpenHttpConnectionForRenameFile(String strURL,String username,String password,String encValue,String Oldpath,String Newpath) throws IOException
	{
        InputStream iStream = null;
			HttpClient client  = HttpUtils.getNewHttpsClient();
			HttpPost post = new HttpPost(strURL);
		try {					
			
			String myValue = "uid="+username;
			myValue+="&"+"pwd"+"="+password;
			myValue+="&"+"oldpath"+"="+URLEncoder.encode(Oldpath,"UTF-8");
			myValue+="&"+"newpath"+"="+URLEncoder.encode(Newpath,"UTF-8");
			if(encValue.length() > 0)
				myValue+="&"+"pvtkey"+"="+URLEncoder.encode(encValue,"UTF-8");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("uid", username));
	      	nameValuePairs.add(new BasicNameValuePair("pwd", password));
	      	nameValuePairs.add(new BasicNameValuePair("oldpath", Oldpath));
			nameValuePairs.add(new BasicNameValuePair("newpath", Newpath));
			
			if(encValue.length() > 0)
				nameValuePairs.add(new BasicNameValuePair("pvtkey", encValue));
			
	      	
	      	post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	   		
	   		HttpResponse response = client.execute(post);
		    HttpEntity entity = response.getEntity();
		    //get stream object from HttpEntity
		    iStream = entity.getContent();
		} catch (ClientProtocolException e) {
			throw new  IOException("No internet Connection");
		} catch (IOException e) {
			throw new  IOException("No internet Connection");
		}
		
		return iStream;
	}
    
   //**** called for rename workspaceList 
	private void renameworkspaceList(String oldPath,String newPath,String[] subacctlist,String username,String password) {
		try {
			for(int i=0;i<subacctlist.length;i++){
				
				HashMap<String, String> mapdata =Utility.getWorkSpaceDetails(myCon, subacctlist[i]);
				String strDBPath = mapdata.get("workspacepath");
				String path = "";
				if(strDBPath.equals(oldPath)){
					Utility.updateworkspaceDBForRenameOfworkspace(myCon,oldPath,newPath,subacctlist[i]);
					// The notification payload is the URL-encoded old and new paths joined by a
					// colon.
					path = URLEncoder.encode(oldPath, "UTF-8") + ":" + URLEncoder.encode(newPath, "UTF-8");
					renameWorkspace(oldPath,newPath,subacctlist[i]);
				}else {
					
					String tempOldPath = oldPath + "/"+mapdata.get("displayname");
					String tempNewpath = newPath + "/" + mapdata.get("displayname");
					Utility.updateworkspaceDBForRenameOfworkspace(myCon, tempOldPath, tempNewpath,subacctlist[i]);
					path = URLEncoder.encode(tempOldPath, "UTF-8") + ":" + URLEncoder.encode(tempNewpath, "UTF-8");
					renameWorkspace(oldPath,newPath,subacctlist[i]);
				}
				SendNotificationTask sendNotificaitonTask = new SendNotificationTask(myCon);
				// Each sub-account gets its own notification task; execute starts it
				// asynchronously, so the loop does not wait for it.
				sendNotificaitonTask.execute(new String[]{"1312", path,"1"});
			}
		
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
	}
	
	//**** Returns the drive path *******//
		public String getPath()
		{
			return drivePath;
		}
		
	//**** Renames the workspace Path *******//
		private String renameWorkspace(String oldPath,String newPath,String subacctlist)
		{
			InputStream iStream = null;
			ByteArrayOutputStream bArrayOutStream = null;
			String strResponse = null;
			strErrorMessage = "";
			
			SharedPreferences appState = myCon.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
			
			String strUsername = "";
			String strPassword = "";
			String strServerName 	= "";
			
			
			strUsername 			= appState.getString("username", "");
			strPassword 			= appState.getString("password", "");
			strServerName 			= appState.getString("servername", "");
		
			
			String strURL = "https://mobile.syncservice.example/workspacesapp/rename";
			try
			{
				
				
				iStream = OpenHttpConnectionForRenameWorkspace(strURL,strUsername,strPassword,oldPath,newPath,subacctlist);
				bArrayOutStream = new ByteArrayOutputStream();
				byte[] data = new byte[8192];
				int len;
				
				while ((len = iStream.read(data)) >= 0)
					bArrayOutStream.write(data, 0, len);

				data = bArrayOutStream.toByteArray();
				String strStatus = new String(data, "UTF-8");
				if(strStatus.trim().equals(""))
			    {
			    	// A blank body only records strErrorMessage and leaves the return value null.
			    	strErrorMessage = "Server not responding";
			    }
			    else 
			    {	
			    	JSONObject jsonOBJ		= new JSONObject(strStatus);
					boolean error = jsonOBJ.getBoolean("error");
					
					if(error) {
						strResponse = (String)jsonOBJ.getString("desc");
					}
			    }	
			}catch (IOException e) {
				strResponse = "No internet Connection";
			} catch(Exception e) {
				strResponse = "No internet Connection";
			}
			finally{
				try { 
					iStream.close();
					bArrayOutStream.close();
			    } catch(Exception e2) { }
			}
			return strResponse;
		}
		
	//**** Open an http connection for rename workspace to the server *******//	
		private InputStream OpenHttpConnectionForRenameWorkspace(String strURL,String strUsername,String strPassword,String oldPath,String newPath,String subacctlist) throws IOException
		{
	        InputStream iStream = null;
             HttpClient client = HttpUtils.getNewHttpsClient();
			HttpPost post = new HttpPost(strURL);
			
			try {					
				
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				List<NameValuePair> extraValuePairs = new ArrayList<NameValuePair>();
				
		        nameValuePairs.add(new BasicNameValuePair("username", strUsername));
		      	nameValuePairs.add(new BasicNameValuePair("password", strPassword));

		      	nameValuePairs.add(new BasicNameValuePair("to", newPath));
		      	nameValuePairs.add(new BasicNameValuePair("from", oldPath));
		      	nameValuePairs.add(new BasicNameValuePair("subaccounts[]",subacctlist));
		      	
		      	post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		   		
		   		HttpResponse response = client.execute(post);
			    HttpEntity entity = response.getEntity();
			    //get stream object from HttpEntity
			    iStream = entity.getContent();
			} catch (ClientProtocolException e) {
				throw new  IOException("No internet Connection");
			} catch (IOException e) {
				throw new  IOException("No internet Connection");
			}
			return iStream;
		}
}
