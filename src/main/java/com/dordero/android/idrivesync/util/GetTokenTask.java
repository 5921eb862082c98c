/*
 * Fetches a streaming token for one remote file off the UI thread and hands it to a callback.
 * doInBackground takes the path, MIME type and a "y" thumb flag, then getToken reads the saved
 * credentials and posts them to the stream-token endpoint. The XML reply is parsed for a status
 * and, on SUCCESS, a token. The token field is written on the background thread and read in
 * onPostExecute, which AsyncTask runs after doInBackground returns. onPostExecute passes the
 * status, MIME type, token, file name and thumb flag to the callback.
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

public class GetTokenTask extends AsyncTask<String, Void, String> {
	private String result;
	private String mime;
	private String token;
	private String thumb;
	private String fullPath;
	private String fileName;
	
	private boolean isfromworkspace = false;
	Context myCon;
	/**
	 * The flag picks which saved credentials getToken reads: the sub-account keys when true, the
	 * main account keys otherwise.
	 */
	public GetTokenTask(Context con, GetTokenInterface i,boolean isfromwrkspace) {
		activity=i;
		myCon=con;
		isfromworkspace=isfromwrkspace;
	}
	public String getResult() {
		return result;
	}
	/**
	 * A null callback makes onPostExecute drop the result; setActivity can attach a new one before
	 * the task finishes.
	 */
	GetTokenInterface activity;
	public void setActivity(GetTokenInterface mainThread) {
		activity=mainThread;
	}

	@Override
	protected String doInBackground(String... params) {
		fullPath=params[0];
		mime=params[1];
		thumb=params[2];
		// Keeps the text after the last slash, so "/docs/trip/a.mp4" gives "a.mp4"; with no slash
		// lastIndexOf is -1 and the whole path is kept.
		fileName=fullPath.substring(fullPath.lastIndexOf("/")+1);
		result = getToken();
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(activity!=null){
			// The token stays null unless the server answered SUCCESS, so callers must check the
			// status first.
			activity.streamingFile(result,mime,token,fileName,thumb);
		}
	}

	String getToken() {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strResponse=null;
		String strUsername="";
		String strPassword="";
		String strEvsServerName="";
		String strEncKey="";
		SharedPreferences settings = myCon.getSharedPreferences(
				"IDriveSyncPrefFile", 0);

		if (isfromworkspace) {
			strUsername = settings.getString("subusername", strUsername);
			strPassword = settings.getString("subpassword", strPassword);
			strEvsServerName = settings.getString("subserveraddress",
					strEvsServerName);

		} else {
			strUsername = settings.getString("username", strUsername);
			strPassword = settings.getString("password", strPassword);
			strEvsServerName = settings.getString("servername",
					strEvsServerName);
		}

		strEncKey = settings.getString("encpassword", strEncKey);
		// An empty key stays "", and OpenHttpConnectionForGettingToken then leaves out the pvtkey
		// field.
		if (strEncKey != null && !strEncKey.equals("")) {
			strEncKey =Utility.getDecryptedPvtKey(myCon, strEncKey);
		}
		
		final String strURL = "https://" + strEvsServerName
				+ "/evs/getStreamToken";
		try {
			in = GetTokenTask.this.OpenHttpConnectionForGettingToken(strURL, strUsername, strPassword,
					fullPath,strEncKey);
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			// read returns -1 at end of stream, so the loop copies the whole body into bout.
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}
			
			final byte[] data = bout.toByteArray();
			final String strStatus = new String(data, "UTF-8");
			// A blank or whitespace-only body is reported as its own status and is not parsed.
			if (strStatus.trim().equals("")) {
				return "Server not responding";
			}
			XMLParser xmlParser = new XMLParser(8);
			xmlParser.parseDocument(strStatus);
			strResponse = xmlParser.getResponse();
			// Any status other than SUCCESS is returned as it stands and leaves the token unset.
			if (strResponse.equalsIgnoreCase("SUCCESS")) {
				ArrayList<Object> totalList = xmlParser.getTotalList();
				for (int i = 0; i < totalList.size(); i++) {
					// Only the first parsed entry is read for the token.
					if (i == 0) {
						@SuppressWarnings("unchecked")
						final Hashtable<String, String> object = (Hashtable<String, String>) totalList
								.get(i);
						token = object.get("token");
						

					}
				}
			}
		} catch (IOException ioe) {
			// Network and parsing failures alike are reported with the same status text.
			strResponse = "No internet Connection";
		}catch (Exception ex) {
			strResponse = "No internet Connection";
		}
		finally {
			try {
				in.close();
				bout.close();
			} catch (Exception ex) {
			}
		}
		
		// The return value is the status string; the token itself is passed on only through the
		// field.
		return strResponse;
	}
	/**
	 * Builds a UTF-8 form with uid, pwd and p, adds pvtkey when a key is present and
	 * mp4_stream=yes when thumb is "y", and returns the response body stream. Protocol and I/O
	 * errors are rethrown as one IOException with a fixed message.
	 */
	private InputStream OpenHttpConnectionForGettingToken(final String strURL, final String username, final String password,final String destination,final String strEncKey)
			throws IOException {
		InputStream in = null;	
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			nameValuePairs.add(new BasicNameValuePair("p", destination));
			if (strEncKey.length() > 0) {
				nameValuePairs.add(new BasicNameValuePair(
						"pvtkey", strEncKey));
			}
			if (thumb.equalsIgnoreCase("y")) {
				nameValuePairs.add(new BasicNameValuePair(
						"mp4_stream", "yes"));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);

			final HttpEntity entity = response.getEntity();

			
			in = entity.getContent();
			
			

		} catch (ClientProtocolException e) {

			throw new IOException("No internet Connection");

		} catch (IOException e) {
			
			throw new IOException("No internet Connection");

		}

		return in;
	}

}
