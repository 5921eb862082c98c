/*
 * AsyncTask that loads a workspace's member list while a progress dialog is shown. doInBackground
 * takes the workspace path and looks up its subaccount in the local database using the context
 * type. It then POSTs credentials, subaccount and path, and on success stores the members array in
 * a static field. onPostExecute closes the dialog and toasts any non-SUCCESS result. On success it
 * calls getMemberlisting on a new instance of the matching screen class, which can read the array
 * through getMembers().
 */
package com.dordero.android.idrivesync.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dordero.android.idrivesync.CreateWorkspaceDialog;
import com.dordero.android.idrivesync.MyWorkspaceListing;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class ListMamberOfWorkspaceTask  extends AsyncTask<String, Void, Void>{

	/**
	 * strResult carries the status from doInBackground to onPostExecute.
	 */
	String strResponse=null,strResult;
	ProgressDialog pd=null;
	/**
	 * Static, so it is shared by all tasks and is overwritten only by a successful reply.
	 */
	static JSONArray members;
	


	Context myCon;


	public ListMamberOfWorkspaceTask(Context context) {
		myCon=context;
	}

	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Shown before the background work starts, and cancelled in onPostExecute whatever the
		// result.
		pd = new ProgressDialog(myCon);
		pd.setMessage("loading");
		pd.show(); 

		if(myCon instanceof CreateWorkspaceDialog) {

		}
		else if(myCon instanceof MyWorkspaceListing) {

		}

	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		pd.cancel();
		// A failed fetch leaves the previous workspace's members in the static field: show why instead.
		if (!"SUCCESS".equals(strResult)) {
			Toast.makeText(myCon, strResult, Toast.LENGTH_SHORT).show();
			return;
		}
		// Which screen is refreshed depends on the context's class; any other context type gets no
		// refresh.
		if(myCon instanceof CreateWorkspaceDialog) {
			new CreateWorkspaceDialog().getMemberlisting();
		}
		else if(myCon instanceof MyWorkspaceListing) {
			new MyWorkspaceListing().getMemberlisting(myCon);
		}

	}

	@Override
	protected Void doInBackground(String... params) {
		// Only the first parameter is read, so execute must be given the workspace path.
		String path = params[0];

		strResult = getListofMembers(path);

		return null;
	}



	private String getListofMembers(String path){
		InputStream 				in					=	null;
		ByteArrayOutputStream		bout				=	null;


		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		String strUsername = settings.getString("username", "");
		String strPassword = settings.getString("password", "");
		String strServerName = settings.getString("servername", "");

		// Stays empty for any other context type, so reading element 0 throws and the result
		// becomes "No internet Connection".
		String [] subaccArr = new String [] {};

		if(myCon instanceof CreateWorkspaceDialog) {
			subaccArr = Utility.getSubAccWorkspaceDB(myCon,path);	
		}
		else if(myCon instanceof MyWorkspaceListing) {
			subaccArr = Utility.getSubAccMemberWorkspaceDB(myCon,path);	
		}

		String strURL = "https://mobile.sync-service.example/workspacesapp/getWorkspaceDetails";
		
		try {
			// A null lookup result gives "FAIL" without any request being made.
			if (subaccArr != null) {
				String subacc = subaccArr[0];
				
			in = OpenHttpConnectionForGetListOfMembers(strURL,strUsername,strPassword,path,subacc);
			bout=new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while((len = in.read(buffer)) >= 0){
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			String strStatus = new String(data,"UTF-8");

			// A blank body leaves strResponse null, so onPostExecute does not treat it as a
			// success.
			if(strStatus.trim().equals("")){
			
			}
			else {
				JSONObject jsonOBJ;
				jsonOBJ = new JSONObject(strStatus);
				// error true returns the server's desc; error false stores data.members and
				// returns "SUCCESS". A missing key throws into the Exception branch.
				boolean isError = jsonOBJ.getBoolean("error");
				if(isError){
					
					strResponse=jsonOBJ.getString("desc");

				}
				else{
					strResponse = "SUCCESS";
					JSONObject jsonOBJData = jsonOBJ.getJSONObject("data");
					members = jsonOBJData.getJSONArray("members");
				}
			}

			}
			else {
				strResponse = "FAIL";
			}
		}
		catch(IOException ex){
			strResponse="No internet Connection";
		}
		catch(Exception err){
			strResponse="No internet Connection";
		}
		catch(Throwable t){
			// any other failure leaves the response as it is
		}
		finally{		
			try{

				in.close();
				bout.close();
			}
			catch(Exception err){

			}
		}

		return strResponse;
	}
	
	/**
	 * Failures here are swallowed and null is returned. The caller's read then throws, which ends
	 * in the Exception branch as "No internet Connection".
	 */
	private InputStream OpenHttpConnectionForGetListOfMembers(String strURL,String strUsername, String strPassword,String path,String subAcc) 
	{
		InputStream in = null;
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		// Prepare a request object
		HttpPost httppost = new HttpPost(strURL); 

		HttpResponse response;
		try { 
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", strUsername));
			nameValuePairs.add(new BasicNameValuePair("password", strPassword));
			nameValuePairs.add(new BasicNameValuePair("subaccount", subAcc));
			nameValuePairs.add(new BasicNameValuePair("path", path));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8")); 

			// Execute the request
			response = httpclient.execute(httppost);
			
			// Get hold of the response entity

			HttpEntity entity = response.getEntity();

			// Get the Content of the Entity
			in = entity.getContent(); 

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return in;   
	}
	
	
	/**
	 * Returns the array from the last successful fetch by any task, or null if none has succeeded.
	 */
	public static JSONArray getMembers() {
		return members;
	}




}
