/*
 * Deletes a batch of files or folders from the user's account on a background thread and reports
 * which paths the server confirmed. doInBackground passes the path array to deleteFileFolder. That
 * method reads credentials from shared preferences, posts them with the paths through
 * OpenHttpConnectionForDeleteFile and parses the XML reply. Confirmed paths collect in
 * fileToDelete, which onPostExecute hands to the MultipleDeleteInterFace callback on the main
 * thread, while the status string is kept for getResult.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class MultipleDeleteTask extends AsyncTask<String[], Void, Void>{
	private boolean completed=false;
	private String strResult="";
	/**
	 * Selects the sub-account credential keys instead of the main account keys in
	 * deleteFileFolder.
	 */
	private boolean isfromworkspace=false;
	MultipleDeleteInterFace deleteInterface;
	Context mContext;
	/**
	 * Filled in the background only with paths the server reported as deleted, then passed to the
	 * callback; stays empty when the request fails.
	 */
	private ArrayList<String> fileToDelete=new ArrayList<String>(); 
	

	public MultipleDeleteTask(Context myCon,MultipleDeleteInterFace deleteInterface,boolean isfromworkspace) {
		this.deleteInterface=deleteInterface;
		this.mContext=myCon;
		this.isfromworkspace=isfromworkspace;
	}
	/**
	 * Set by doInBackground, so it is meaningful only after the task finishes: the parser's
	 * response, its error message or a connection message.
	 */
	public String getResult(){
		return strResult;
	}


	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected Void doInBackground(String[]... params) {
		// Only the first array is used, so all paths must arrive in one String array.
		strResult= deleteFileFolder(params[0]);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
			
		notifyActivityTaskCompleted();	
	}
	
	void notifyActivityTaskCompleted() {	
		if(deleteInterface!=null){
			deleteInterface.onTaskMultipleDeleteCompleted(fileToDelete);		
		}
	}
	//Deleting File/Folder in the user's account
	// Posts the paths to the evs deleteFile service and collects the deleted ones
	private String deleteFileFolder(String delPath[])
	{
		InputStream in = null;	
		ByteArrayOutputStream bout=null;
		String strEncKey = "";
		SharedPreferences settings = mContext.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
		String strUsername = "", strPassword = "",strEvsServerName = "";
		if(isfromworkspace)
		{
			strUsername = settings.getString("subusername",strUsername);
			strPassword = settings.getString("subpassword",strPassword);
			strEvsServerName = settings.getString("subserveraddress",strEvsServerName);
		}else
		{
			strUsername = settings.getString("username",strUsername);
			strPassword = settings.getString("password",strPassword);
			strEvsServerName = settings.getString("servername",strEvsServerName);
		}
		
		strEncKey = settings.getString("encpassword",strEncKey);
		// A stored key is decrypted first, and a null result becomes an empty string so the
		// request builder can leave out the pvtkey field.
		if (strEncKey != null && !strEncKey.equals("")) {
			strEncKey = Utility.getDecryptedPvtKey(mContext,strEncKey);
		}
		if (strEncKey == null) {
			strEncKey = "";
		}
		String strURL = "https://"+strEvsServerName+"/evs/deleteFile";
		String strStatus, strResponse=null;
		try {
			in = OpenHttpConnectionForDeleteFile(strURL,strUsername,strPassword,delPath,strEncKey);
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			strStatus = new String(data, "UTF-8");
			// A reply that is empty or only whitespace counts as an unresponsive server and is not
			// parsed.
			if(strStatus.trim().equals(""))
					return "Server not responding";
			int errorcode=8;
			XMLParser myParser = new XMLParser(errorcode);
			myParser.parseDocument(strStatus);
			strResponse = myParser.getResponse();
			// A FAIL or ERROR response returns the parser's error message and leaves fileToDelete
			// empty.
			if (strResponse.equalsIgnoreCase("FAIL") || strResponse.equalsIgnoreCase("ERROR"))
			{
				strResponse = myParser.getErrorMessage();
				return strResponse;
			}
			ArrayList<Object> listTotalData = myParser.getTotalList();
			Hashtable<String, String> tempTableData;
			// The first entry holds the overall message, and if it is not SUCCESS nothing is
			// collected; each later entry is one path, kept only when its result is SUCCESS. For
			// example, entries {message SUCCESS}, {result SUCCESS, path /a}, {result FAIL, path
			// /b} leave fileToDelete holding just /a.
			for (int i = 0; i < listTotalData.size(); i++) {
				tempTableData = (Hashtable<String, String>) listTotalData.get(i);
				if(i==0){				
					String mesg = tempTableData.get("message");
					if(!mesg.equalsIgnoreCase("SUCCESS"))
						break;
				}else{
				String result=tempTableData.get("result");				
				if(result.equalsIgnoreCase("SUCCESS")){
					String path=tempTableData.get("path");
					fileToDelete.add(path);
				}
				
			  }
			}
		} catch (IOException e) {
			// Any failure, including a parse error, is reported as a lost connection.
			strResponse="No internet Connection";
		} catch (Exception e) {
			strResponse="No internet Connection";
		} finally {
			// Close failures are ignored, including when no stream was opened because the request
			// threw.
			try{
				in.close();				
				bout.close();				
			}catch(Exception e){
				
			}
		}
	
		return strResponse;
	}


	/**
	 * Posts a UTF-8 form with uid, pwd, one repeated p field per path and a pvtkey field only when
	 * the key is non-empty, then returns the response body stream for the caller to close.
	 * Protocol and I/O failures both become an IOException with one message.
	 */
	private InputStream OpenHttpConnectionForDeleteFile(String strURL,String username,String password, String[] pathToDel,String encKey) throws IOException 
	{
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		InputStream in=null;
		HttpPost httppost = new HttpPost(strURL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid",username));	
			nameValuePairs.add(new BasicNameValuePair("pwd",password));
			for(int i=0;i<pathToDel.length;i++){
				nameValuePairs.add(new BasicNameValuePair("p",pathToDel[i]));
				
			}
			if(!encKey.equals("")) {
				nameValuePairs.add(new BasicNameValuePair("pvtkey",encKey));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			in = entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		}catch (IOException e) {
			throw new IOException("No internet Connection");
		} 
		return in;
	}

}
