/*
 * Fetches a public share link on a background thread for each file queued in ArrayListContainer
 * and stores it in that file's ShareInfo. multipleShare posts the saved username and password with
 * each path through OpenHttpConnectionForPublicLink and parses the JSON reply. onPostExecute then
 * notifies the MultipleShareInterface callback, which reads the status through getResult.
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
import org.json.JSONException;
import org.json.JSONObject;

public class MultipleShareTask extends AsyncTask<String, Void, Void>{
	String result;
	MultipleShareInterface activity;
	Context myCon;

	public MultipleShareTask( MultipleShareInterface activity,Context myCon) {
		this.activity=activity;
		this.myCon=myCon;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();		
	}

	@Override
	protected Void doInBackground(String... params) {
		
		// Parameters are ignored; the files come from ArrayListContainer.
		result=multipleShare();
		return null;
	}
	
	public String getResult()
	{
		return result;
	}
	
	public void setActivity(MultipleShareInterface activity)
	{
		this.activity=activity;
	}


	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(activity!=null){
		activity.onMultipleShareTaskCompleted();
		}
	}
		
	private String multipleShare() {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strResponse=null,strStatus;
		String strUsername = "", strPassword = "";
		SharedPreferences settings = myCon.getSharedPreferences( 
				"IDriveSyncPrefFile", Context.MODE_PRIVATE);
		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);
		String strURL = "https://mobile.filesync.example/share/getPublicLink";
		try{
			// Files are handled in order, and the returned status is that of the last one reached.
			// A blank reply records Server not responding and moves on, while an error flag stops
			// the loop with the server's desc. For example, three files answered OK, blank, OK
			// give SUCCESS, yet the second ShareInfo gets no link. An empty queue returns null.
			for(ShareInfo shareInfo:ArrayListContainer.getFilesForShare()){
				String pathToShare=shareInfo.filePath;
				in = OpenHttpConnectionForPublicLink(strURL, strUsername, strPassword, pathToShare);
				bout = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len = 0;
				while ((len = in.read(buffer)) >= 0) {
					bout.write(buffer, 0, len);
				}
				byte[] data = bout.toByteArray();
				strStatus = new String(data, "UTF-8");
				if(strStatus.trim().equals(""))
				{
					strResponse = "Server not responding";
					continue;
				}
				JSONObject json = new JSONObject(strStatus);
					if(json.getBoolean("error")){
						strResponse=json.getString("desc");
						break;
					}
				strResponse="SUCCESS";
				shareInfo.link=json.getString("public_link");
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing error, desc or public_link key ends here.
			strResponse = "Server not responding";
		} catch (IOException e) {
			strResponse = "No internet Connection";
		} catch (Exception e) {
			strResponse = "No internet Connection";
		} finally {
			// Close failures are ignored, including when no stream was opened.
			try{
				in.close();				
				bout.close();		
				
			}catch(Exception e){
				
			}
		}
	
		return strResponse;

	
		
	}
	
	/**
	 * Posts username, password and path as a UTF-8 form and returns the response body stream for
	 * the caller to close. Protocol and I/O errors both become one IOException message.
	 */
	private InputStream OpenHttpConnectionForPublicLink(String strURL, String username,
			String password, String filePath) throws IOException {

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		InputStream in = null;
		HttpPost httppost = new HttpPost(strURL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));	
			nameValuePairs.add(new BasicNameValuePair("path", filePath));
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

	public interface MultipleShareInterface {
		void onMultipleShareTaskCompleted();
	}
	
}
