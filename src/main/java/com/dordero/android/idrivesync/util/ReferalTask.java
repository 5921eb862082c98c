/*
 * Fetches a referral short link for the signed-in account on a background thread and reports
 * completion to the Settings screen. getReferalLink first checks shared preferences for a cached
 * link. If there is none, it posts the stored username and password to the referral endpoint,
 * parses the JSON reply, keeps the link with setLink and caches it in preferences. The status text
 * lands in result for getResult and the link in referalLink for getLink. onPostExecute then calls
 * activity.onReferalLinkTaskCompleted so the caller can read both on the UI thread.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dordero.android.idrivesync.Settings;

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

public class ReferalTask extends AsyncTask<String, Void, Void>{

	Context myCon;
	/**
	 * Holds "SUCCESS", the server's desc text or a fixed error message; null until doInBackground
	 * has run.
	 */
	String result;
	Settings activity;
	/**
	 * Set only on success, from the cache or the server reply; otherwise it stays null.
	 */
	String referalLink;
	public ReferalTask(Context context,Settings activity) {
	
			this.activity = activity;
			this.myCon = context;
	}
	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
		
	}
	
	public String getResult() {
		
		return this.result;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground, so result and referalLink are already filled
		// when the callback reads them.
		activity.onReferalLinkTaskCompleted();	
	}
	
	public void setLink(String referLink) {
		this.referalLink = referLink;
	}
	
	public String getLink() {
		return this.referalLink;
	}
	@Override
	protected Void doInBackground(String... params) {
		
			// The params are not read; credentials come from shared preferences inside
			// getReferalLink.
			result = getReferalLink();
			
			
		
		return null;
	}
	
	private String getReferalLink() {
		InputStream iStream = null;
		ByteArrayOutputStream bArrayOutStream = null;
		String strResponse = null;
		String strUsername = "";
		String strPassword = "";
		SharedPreferences appState = myCon.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
		// The editor is committed only when the server returns a link, so failures leave
		// preferences untouched.
		SharedPreferences.Editor editsharePref = appState.edit();
		strUsername 		= appState.getString("username", strUsername);
		strPassword 		= appState.getString("password", strPassword);
		String strReferallink = appState.getString("referallink","");
		// A cached link is used without asking the server
		if(!strReferallink.equals("")) {
			setLink(strReferallink);
			return "SUCCESS";
		}
		
		try{
			 strResponse = "";
			 
			 String strURL = "https://mobile.syncservice.example/referral/getReferralLink";
			 iStream = OpenHttpConnectionForReferalLink(strURL,strUsername,strPassword);
			 bArrayOutStream = new ByteArrayOutputStream();
			 byte[] data = new byte[8192];
			 int len;
			 // Copies the body in 8192-byte chunks until read returns -1.
			 while ((len = iStream.read(data)) >= 0)
				 bArrayOutStream.write(data, 0, len);
			 data = bArrayOutStream.toByteArray();
			 String strStatus = new String(data, "UTF-8");
			 // A blank or whitespace-only body is reported without trying to parse it as JSON.
			 if(strStatus.trim().equals(""))
			 {
				 strResponse = "Server not responding";
			 } else  {
				 JSONObject jsonOBJ		= new JSONObject(strStatus);
				 
				// A missing "error" or "ref_short_link" key throws JSONException, which the catch
				// below turns into "Server not responding".
				boolean error = jsonOBJ.getBoolean("error");
				
				if(!error) {
					
					
					strResponse = "SUCCESS";
					setLink(jsonOBJ.getString("ref_short_link"));
					// Once this non-empty value is committed, later runs return at the cache check
					// and do not contact the server.
					editsharePref.putString("referallink", jsonOBJ.getString("ref_short_link"));
					editsharePref.commit();
				} else {
					// On an error reply the link is left unchanged and the server's desc becomes
					// the result.
					String errorMsg = (String)jsonOBJ.getString("desc");
					
					strResponse = errorMsg;
				}
			 }
				 
		}catch(JSONException jex) {
			 strResponse = "Server not responding";
		}catch (IOException e) {
			strResponse = "No internet Connection";
		} 
		
		catch(Exception e) {
			strResponse = "No internet Connection";
		}
		finally{
			try
			{
				// When the request failed, iStream is still null, so close throws here and the
				// empty catch absorbs it.
				iStream.close();
				bArrayOutStream.close();
			}catch(Exception e){	}
		}
		return strResponse;
	}
	
	/**
	 * Sends username and password as a UTF-8 form POST and returns the raw response body stream,
	 * which the caller must read and close. Protocol and I/O failures are both rethrown as
	 * IOException with the same message.
	 */
	private InputStream OpenHttpConnectionForReferalLink(String strURL,String username,String password) throws IOException{
		 InputStream iStream = null;
		 
		  HttpClient client = HttpUtils.getNewHttpsClient();
		    
		    HttpPost post = new HttpPost(strURL);
		    try {
		        // Add your data
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        
		        nameValuePairs.add(new BasicNameValuePair("username", username));
	  	      	nameValuePairs.add(new BasicNameValuePair("password", password));
	  	      	post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	   			HttpResponse response = client.execute(post);
			    HttpEntity entity = response.getEntity();
			    //get stream object from HttpEntity
			    iStream = entity.getContent();

		    } catch (ClientProtocolException e) {
		        throw new IOException("No internet Connection");
		    } catch (IOException e) {
		    	 throw new IOException("No internet Connection");
		    }
		return iStream;
	}
	
}
