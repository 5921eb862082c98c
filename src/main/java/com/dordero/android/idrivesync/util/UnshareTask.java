/*
 * Runs an unshare request off the UI thread. doInBackground calls unshareFolder, which reads
 * stored credentials from shared preferences and posts them with each entry of subAcc as repeated
 * subaccounts[] form fields. It then reads the whole reply as UTF-8 JSON. When the reply's error
 * flag is false, each subaccount the server marks successful is removed from the workspace
 * database, and a notification task is started for each requested subaccount that has a workspace
 * path. The outcome text is left in strResponse and strResult.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnshareTask extends AsyncTask<String, Void, Void> {
	
	Context myCon;
	/**
	 * Copy of unshareFolder's return value, written on the background thread.
	 */
	String strResult;
	
	private String[] subAcc = null;
	
	/**
	 * Holds "SUCCESS", the server's desc text or "No internet Connection". It stays null when the
	 * reply body is blank.
	 */
	String strResponse = null;
	/**
	 * Value of the reply's error flag, where true means the server refused the request.
	 */
	boolean bData = false;
	
	public UnshareTask(Context sharedCon)
	{
		myCon = sharedCon;
	}
	
	public UnshareTask(Context sharedCon, String[] subacc)
	{
		myCon = sharedCon;
		subAcc = subacc;
	}
	
	/**
	 * The urls arguments are not read; everything comes from preferences and subAcc.
	 */
	@Override
	protected Void doInBackground(String... urls) {
			
		strResult = unshareFolder();
		return null;
	}

	@Override
    protected void onPostExecute(Void result) {
         super.onPostExecute(result);
    }

	public String unshareFolder() {
		InputStream in = null;
		
		String response;
		String strEncKey = "";
		
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		String strUsername = settings.getString("username","");
		String strPassword = settings.getString("password","");
		settings.getString("servername","");
		
		strEncKey = settings.getString("encpassword", strEncKey);
		// Only a non-empty stored value is passed on to be decrypted.
		if(strEncKey != null && !strEncKey.equals(""))
		{
			strEncKey = Utility.getDecryptedPvtKey(myCon, strEncKey);
		}
		
		
		String strURL =  "https://api.files-host.example/workspacesapp/unshare";
    	
		ByteArrayOutputStream bodyOut = null;
		try {
		    in = OpenHttpConnectionForUnshareFolder(strURL, strUsername, strPassword, strEncKey, subAcc);
		    bodyOut = new ByteArrayOutputStream();
   		 	byte[] buffer = new byte[8192];
   		 	int len = 0;
    		 	 while ((len = in.read(buffer)) >= 0) {
    				bodyOut.write(buffer, 0, len);
    			 }
		 	 byte[] dataBytes = bodyOut.toByteArray();
			 response = new String(dataBytes, "UTF-8");
			 
			 // A blank body skips parsing, so strResponse keeps its previous value.
			 if (!response.trim().equals("")) {
				 	JSONObject jsonOBJ = new JSONObject(response);
					bData = jsonOBJ.getBoolean("error");
					
					if(bData) {
							
						strResponse = jsonOBJ.getString("desc");
						
					} else {
						strResponse = "SUCCESS";
						
 						JSONObject jsondata = jsonOBJ.getJSONObject("data");
 						doOperationForUnshareSuccess(jsondata);
 						
 						// Notify about each unshared workspace path, always with a trailing slash
 						for(int i = 0; i < subAcc.length; i++)
 						{
 							// Notifications follow the requested list, not the server's
 							// per-subaccount results. A notification is therefore sent even for a
 							// subaccount whose unshare failed, as long as a workspace path is
 							// found.
 							HashMap<String, String> mapWrkspcData = Utility.getWorkSpaceDetails(myCon, subAcc[i]);
 							String strPath = mapWrkspcData.get("workspacepath");
 							if(strPath != null)
 							{
 								if(strPath.endsWith("/"))
 								{
 									new SendNotificationTask(myCon).execute(new String[]{"1301", strPath, "1"});
 								}
 								else
 								{
 									new SendNotificationTask(myCon).execute(new String[]{"1301", strPath + "/", "1"});
 								}
 							}
 						}
					}
				
			}
			}
		
		 catch(IOException e2){
			 strResponse = "No internet Connection";
			 
		 } catch(Exception e){
			 // Any other failure, such as malformed JSON or a missing key, is reported with the
			 // same text as a network error.
			 strResponse = "No internet Connection"; 
		 }finally
		 {
			 try{
				 in.close();
				 bodyOut.close();
				 
			 }catch(Exception e){}
		 }
		return strResponse;
	}
	
	/**
	 * To open a HTTP Connection for unshare folder
	 */
	private InputStream OpenHttpConnectionForUnshareFolder(String strURL, String username, String password, String encValue, String[] subAcc) throws IOException {

		InputStream in = null;
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();     
				
				nameValuePairs.add(new BasicNameValuePair("username", username));		             
				nameValuePairs.add(new BasicNameValuePair("password", password));
				
				// Each subaccount becomes its own pair under the same subaccounts[] key, sent in
				// array order.
				for(int i=0; i< subAcc.length; i++)
				{
					nameValuePairs.add(new BasicNameValuePair("subaccounts[]", subAcc[i]));
				}
				
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse httpresponse = httpclient.execute(httppost);
				HttpEntity entity = httpresponse.getEntity();
				in = entity.getContent();
				
			}
			catch (ClientProtocolException e) {
				// Protocol and I/O errors are both rethrown as a plain IOException with a fixed
				// message, and the original cause is not attached.
				throw new IOException("No internet Connection");
			}
			catch (IOException e) {
				throw new IOException("No internet Connection");
			}
			
	
		// The caller reads this stream to the end and closes it.
		return in;
	}
	
	
	/**
	 * Reads data.subaccounts as an array of objects with subaccount and success fields. A JSON
	 * error stops processing at that entry, after earlier successful entries have already been
	 * removed.
	 */
	private void doOperationForUnshareSuccess(JSONObject obj)
	{
		try {
			JSONArray arr = obj.getJSONArray("subaccounts");

			for(int i = 0 ; i<arr.length(); i++)
			{
				
				JSONObject jsonObj = arr.getJSONObject(i);
				boolean bresult = jsonObj.getBoolean("success");
				
				if(bresult)
				{
					String subAcc = jsonObj.getString("subaccount");
					
					Utility.removeSubaccountFromWorkspaceDB(myCon, subAcc);
					
					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
