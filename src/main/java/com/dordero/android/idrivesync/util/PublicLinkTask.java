/*
 * Requests a public short link from the sharing service on a background thread and tells a
 * LinkInterface when done, after which the caller reads getResult and getLink. Credentials come
 * from shared preferences. The items to share come from ArrayListContainer's share list when it
 * has entries, otherwise from the single path and type passed as parameters. The result is
 * "SUCCESS", the server's error description, or a fixed failure message.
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

public class PublicLinkTask extends AsyncTask<String, Void, Void> {
	  String result;
	  String publicLink;
      Context myCon;
	
	 LinkInterface activity ; 

		    
		    public PublicLinkTask(Context con, LinkInterface activity)
		    {
		    this.activity = activity;
		    this.myCon = con;
		    }

		    @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		}
		    
		    /**
		     * Kept so that an execute() call with no arguments can reuse an array given earlier to
		     * setParams.
		     */
		    private String[] params;

			public String[] getParams() {
				return params;
			}

			@Override
		    protected Void doInBackground(String... params) {
		    	
		    	// With no arguments, params[0] and params[1] both come from setParams, so it must
		    	// have been called with at least two entries.
		    	if (params.length == 0) {
					params = getParams();
				} else {
					setParams(params);
				}
		    	result = getPublicLink(params[0], params[1]);
		        return null;
		    }

		    public String getResult() {
		    	return result;
		    }

		    @Override
		    protected void onPostExecute(Void result) {
		        super.onPostExecute(result);
                // Called on the UI thread after both result and link have been set by
                // doInBackground.
                activity.onLinkTaskCompleted();
		    }
		   
		    public void setLink(String pubLink) {
		 	     publicLink = pubLink;
		 	}
		    public String getLink() {
		 	     return publicLink;
		 	}
	    
	private String getPublicLink(String strFilePath,String strFileType){
		SharedPreferences settings;
		String strResult = null;
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strStatus;
		JSONObject jObj;
		boolean bError;
		String strUsername = "";
		String strPassword = "";
		settings = myCon.getSharedPreferences("IDriveSyncPrefFile",
				Context.MODE_PRIVATE);
		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);		
		// Type "0" means folder, and null or any other value is sent as "file"; for example,
		// ("/a/b", "0") posts type=folder.
		if(strFileType == null)
			strFileType = "file";
		else if(strFileType.equals("0"))
			strFileType = "folder";
		else
			strFileType = "file";
		
		String strURL = "https://mobile.sync-service.example/share/getPublicLink";
		try {			
			in = OpenHttpConnectionForPublicLink(strURL, strUsername, strPassword,strFilePath,strFileType);
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			
			
			while ((len = in.read(buffer)) >= 0) {
			bout.write(buffer, 0, len);
			}				
			//the response bytes are decoded as UTF-8
			byte[] data = bout.toByteArray();
			strStatus   = new String(data,"UTF-8");
			if(strStatus.trim().equals("")) {
				strResult="Server not responding";
		} else{
			try {
			//JSON parsing of Public utilities result
			jObj = new JSONObject(strStatus);
			// The JSON reply must carry a boolean "error". When it is true, "desc" becomes the
			// result; otherwise "short_url" is stored as the link. A missing key or a malformed
			// body yields "Server not responding".
			bError = jObj.getBoolean("error");
			if(bError){
				strResult=jObj.getString("desc");		      
			} else {
						strResult="SUCCESS";
						this.setLink(jObj.getString("short_url"));		                
		      } 
		  } catch (JSONException e) {
				strResult = "Server not responding";
		  }
        }                 
       } catch (IOException e) {		   
		    strResult="No internet Connection";
	   }catch (Exception e) {		   
		    strResult="No internet Connection";
		}finally {
				try {
				 in.close();
				 bout.close();
				 } catch (Exception e) {
				 }
		}	
		return strResult;
	}
	
	private InputStream OpenHttpConnectionForPublicLink(String strURL,String username, String password, String filepath, String fileType) throws IOException {
		InputStream in = null;

    	HttpClient httpClient = HttpUtils.getNewHttpsClient();
    	HttpPost httppost = new HttpPost(strURL);
		try {
							
		 	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username)); 
			nameValuePairs.add(new BasicNameValuePair("password", password));
			// When the share list has entries, each one adds a path[]/type[] pair in list order,
			// and the single path and type arguments are ignored. collate_paths=true is added only
			// when the count is at most SHARE_MAX_LIMIT; for example, three entries under the
			// limit give collate_paths plus three pairs.
			if (null != ArrayListContainer.getFilesForShare()
					&& ArrayListContainer.getFilesForShare().size() > 0) {
				if (ArrayListContainer.getFilesForShare().size() <= Constants.SHARE_MAX_LIMIT.intValue()) {
					nameValuePairs.add(new BasicNameValuePair("collate_paths",
							"true"));
				}
				for (ShareInfo shareInfo : ArrayListContainer
						.getFilesForShare()) {
					nameValuePairs.add(new BasicNameValuePair("path[]",
							shareInfo.filePath));
					nameValuePairs.add(new BasicNameValuePair("type[]",
							shareInfo.fileType));
				}
			} else {
				nameValuePairs.add(new BasicNameValuePair("path", filepath));
				nameValuePairs.add(new BasicNameValuePair("type", fileType));
			}
			// The form is UTF-8 encoded, and any protocol or I/O failure while sending is rethrown
			// as an IOException with the message "No internet Connection".
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));  

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(httppost); 
			HttpEntity entity = response.getEntity();
			in = entity.getContent();
		 	   
		    } //try
			catch (ClientProtocolException e) {
		     throw new IOException("No internet Connection");
		    } catch (IOException e) {
		     throw new IOException("No internet Connection");
		    }
		    return in;
		} 	

	public void setParams(String[] params) {
	     this.params = params;
	}
	
		    
	}
