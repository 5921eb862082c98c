/*
 * Creates a folder on the remote server as an Android background task. onPreExecute shows progress
 * and opens the local FileInfoDB. doInBackground looks up the name in that database, closes it,
 * and calls the createFolder endpoint only when no matching folder is found there. The result
 * word, error message and last-modified value are kept in fields, which the caller reads through
 * getters after onTaskFolderCompleted fires. Username, password and server come from shared
 * preferences, and the workspace flag picks the sub-account keys.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class FolderTask extends AsyncTask<String, Void, Void> {

	
	/**
	 * Receives the completion callback; it may be null or replaced through setActivity, so every
	 * notification checks it first.
	 */
	private FolderInterface activity; 
	/**
	 * Empty until doInBackground ends; then "fail" for a local duplicate, the server's response
	 * word, "No internet Connection", or null when the server sent an empty body.
	 */
	private String strResult="";
	private String strSelectedDrivePath,newfolderName,strErrorMessage,lmd;
	Context myCon;
	/**
	 * completed is set in onPostExecute so that a receiver attached later is still told;
	 * isfromworkspace selects the sub-account credentials.
	 */
	private boolean completed,isfromworkspace = false;
	private FileInfoDB filedb;

	public FolderTask(Context con, FolderInterface activity,boolean wrksp) {
		this.activity=activity;
		this.myCon=con;
		filedb = new FileInfoDB(con);
		isfromworkspace = wrksp;
		
	}

	public String getResult(){
		return strResult;	
	}
	
	

	@Override
	protected void onPreExecute(){
		activity.showProgressForFolderTask();
		// Opened here and closed in doInBackground after one lookup, which relies on AsyncTask
		// always running onPreExecute first.
		filedb.open();
		}

	public String getErrorMessage(){
		return strErrorMessage;
	}

	public String getNewFolderName(){
		return newfolderName;
	}
	@Override
	protected Void doInBackground(String... params) {
		
		// params must hold at least two values, the parent path first and the new folder's name
		// second.
		strSelectedDrivePath=params[0];
		newfolderName=params[1];
		
		// The local check skips the network: asking for "Docs" under "/Photos" when the database
		// already lists it gives "fail" without contacting the server.
		boolean isDirectoryPresent = filedb.isDirectoryPresent(strSelectedDrivePath, newfolderName, isfromworkspace);
		filedb.close();
		
		if(isDirectoryPresent)
		{
			strResult="fail";
			strErrorMessage= "Folder already exists";
		}
		else
		{
			strResult=createFolder();	
		}
			
		return null;

	}

	@Override
	protected void onPostExecute(final Void unused) {
		completed=true;
		notifyActivityTaskCompleted();
		
	}

	/**
	 * Notifies the new receiver at once if the task already finished while none was attached, so
	 * the result is not lost.
	 */
	public void setActivity(FolderInterface activity){
		this.activity=activity;
		if(completed){
			notifyActivityTaskCompleted();
		}
	}

	private void notifyActivityTaskCompleted(){
		if(null != activity){
			activity.onTaskFolderCompleted();
		}
	}

	/*  This is the functionality for create folder */
	private String createFolder()
	{
		InputStream in = null;
		String strResponse=null;
		ByteArrayOutputStream bout =null;
		try {
			String strUsername = "";
			String strPassword = "";
			String encKey = "";
			String strEvsServerName = "";
			strErrorMessage ="";
			SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
			if(isfromworkspace)
			{
				strUsername = settings.getString("subusername", "");
				strPassword = settings.getString("subpassword", "");
				strEvsServerName = settings.getString("subserveraddress", "");
			}
			else
			{
				strUsername = settings.getString("username", strUsername);
				strPassword = settings.getString("password", strPassword);
				strEvsServerName = settings.getString("servername", strEvsServerName);
			}
			
			String NewFolderPath=strSelectedDrivePath;

			// The stored key is decrypted only when present; otherwise encKey stays "" and no
			// pvtkey field is sent.
			encKey = settings.getString("encpassword", encKey);
			if(encKey != null && !encKey.equals(""))
			{
				encKey = Utility.getDecryptedPvtKey(myCon, encKey);
			}

			String strURL="https://"+strEvsServerName+"/evs/createFolder";

			in = OpenHttpConnectionForFolder(strURL, strUsername, strPassword,NewFolderPath,newfolderName,encKey);
			bout = new ByteArrayOutputStream();
			String strStatus="";
			byte[] buffer = new byte[8192];
			int rbLength =0;

			// read returns -1 at end of stream, so the whole body is copied in 8192-byte chunks.
			while ((rbLength = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, rbLength);
			}

			byte[] response = bout.toByteArray();

			strStatus = new String(response,"UTF-8");

			if (!strStatus.trim().equals("")) {

				XMLParser msg=new XMLParser(8);
				msg.parseDocument(strStatus);
				strResponse = msg.getResponse();
				// On success a second request, made on this same background thread, fetches the
				// new folder's last-modified value for getLmd.
				if(strResponse.equalsIgnoreCase("SUCCESS") ){
					strErrorMessage ="";
					GetLmdForFileFolder getlmd = new GetLmdForFileFolder(myCon);
					String lmdValue = getlmd.getLMD(NewFolderPath, newfolderName);
					setLmd(lmdValue);
					
				}
				else if(strResponse.equalsIgnoreCase("EXISTS"))
				{
					// The server can report a duplicate that the local database did not list.
					strErrorMessage="File / Folder already exists.";
				}
				else if(strResponse.equalsIgnoreCase("FAIL"))
				{
					strErrorMessage= msg.getErrorMessage();
				}
				else if(strResponse.equalsIgnoreCase("ERROR"))
				{
					strErrorMessage=msg.getErrorMessage();
				}
			}
			else{
				strErrorMessage="Server not responding";
			}

		} catch (IOException e) {

			// Both catches set the same text as the result and the message, so callers cannot tell
			// a network error from a parse error.
			strResponse="No internet Connection";
			strErrorMessage=strResponse;
		} catch (Exception e) {

			strResponse="No internet Connection";
			strErrorMessage=strResponse;
		}
		finally{
			try {
				in.close();
				bout.close();
			} catch (Exception err) {
				
			}
		}
		return strResponse;

	}
	
	/**
     * This method is used to request for create folder process.
	 * @param strUrl
	 * @param username
	 * @param password
	 * @param folderPath
	 * @param newFolderName 
	 * @param encValue
	 * @return
	 * @throws IOException
	 */
	private InputStream OpenHttpConnectionForFolder(String strUrl,String username,String password,String folderPath,String newFolderName,String encValue) 
			throws IOException{
		InputStream in = null;

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strUrl);

		try{

			List < NameValuePair > nameValuePairs = new ArrayList < NameValuePair >();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			nameValuePairs.add(new BasicNameValuePair("p",folderPath));
			nameValuePairs.add(new BasicNameValuePair("foldername",newFolderName));
			// encValue must not be null; the pvtkey field is sent only for a non-empty key.
			if(encValue.length()>0)
				nameValuePairs.add(new BasicNameValuePair("pvtkey",encValue));


			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity entity = httpResponse.getEntity();

			in = entity.getContent();
		}
		catch (ClientProtocolException e) {
			// Protocol and I/O errors are both rethrown as an IOException with one fixed message;
			// the caller must close the returned stream.
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
		return in;
	}


    /**
     * Stays null unless creation succeeded and the properties lookup returned a value.
     */
    public void setLmd(String lmdValue){
    	lmd = lmdValue;
    }
  
    public String getLmd(){
    	return lmd;
    }
}
