/*
 * Checks an encryption key against the server in the background. doInBackground posts the key with
 * the temporarily stored user name and password and stores a status string. onPostExecute then
 * notifies the callback, which reads that string through getResult. On a SUCCESS reply the key is
 * saved through Utility and the temporary credentials are copied into the username and password
 * preferences.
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

/**
 * This Asynctask validates the encryption key
 */

public class ValidateEncKeyTask extends AsyncTask<String, Void, Void>
{
	private String result;
    Context myCon = null;
    ValidateEncKeyTaskInterface activity;
    
    public ValidateEncKeyTask(Context con, ValidateEncKeyTaskInterface actvty)
    {
        myCon = con;
        activity = actvty;
    }

		private String validateEncryptionKey(String encKey) {

			InputStream in = null;
			ByteArrayOutputStream bout = null;
			String strResult = "";
			String strUsername = "";
			String strPassword = "";
			String strEvsServerName = "";

			SharedPreferences settings = myCon.getSharedPreferences(
			  "IDriveSyncPrefFile", Context.MODE_PRIVATE);
						
			strUsername = settings.getString("tempuser", strUsername);
			strPassword = settings.getString("temppass", strPassword);
			strEvsServerName = settings.getString("servername", strEvsServerName);
			
			String strURL = "https://" + strEvsServerName + "/evs/validatePvtKey";
			
			try {
				in = OpenHttpConnectionForEncKey(strURL, strUsername,strPassword,encKey);
				bout = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				// read returns -1 only at end of stream, so the loop copies the whole reply into
				// bout.
				while ((len = in.read(buffer)) >= 0) {
					bout.write(buffer, 0, len);
				}

				byte[] data = bout.toByteArray();

				String strStatus = new String(data, "UTF-8");
				// A reply of only whitespace counts as no answer.
				if (strStatus.trim().equals("")) { 
																							
					strResult = "Server not responding";
					
				} else {
					XMLParser xmlParser = new XMLParser(8);
					xmlParser.parseDocument(strStatus);
					
					String strResponse = xmlParser.getResponse();
					
					// Only the exact text SUCCESS saves anything. "error" in any letter case means
					// an invalid key, and any other reply leaves the result empty.
					if (strResponse.equals("SUCCESS")) {
						
						SharedPreferences.Editor editor = settings.edit();
						Utility.setEncryptedPvtKey(myCon,encKey);
						editor.putString("username",strUsername);
						editor.putString("password",strPassword);
						// commit writes synchronously, so the saved values are in place before the
						// result string is stored.
						editor.commit();
						strResult = strResponse;	
						
					} else if (strResponse.equalsIgnoreCase("error")) {
						strResult = "Encryption Key is invalid";
					}
				}
			} catch (IOException e) {
			    // Covers the IOException thrown by OpenHttpConnectionForEncKey for both protocol
			    // and I/O failures. Any other exception falls through to "Server not responding".
			    strResult="No internet Connection";

			}

      catch (Exception e) {
       
        strResult="Server not responding";
			}
			finally{
              // in and bout are null when the connection failed, and the resulting exception is
              // swallowed by the empty catch.
              try{
           	   in.close();
           	   bout.close();
              }catch(Exception e){
              	
              }
			}
			return strResult;

		} // end of method

		/**
		 * Posts uid, pwd and pvtkey as a UTF-8 form. Protocol and I/O errors are both rethrown as
		 * an IOException with the same message. Returns the response body stream, which the caller
		 * closes.
		 */
		private InputStream OpenHttpConnectionForEncKey(String strURL, String username,
				String password,String enckey) throws IOException {
			InputStream in = null;
	        
			HttpClient httpclient = HttpUtils.getNewHttpsClient();
	        HttpPost httppost = new HttpPost(strURL);
	
					// Add your data
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("uid", username));
					nameValuePairs.add(new BasicNameValuePair("pwd", password));
					nameValuePairs.add(new BasicNameValuePair("pvtkey", enckey));
					try {
						
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				        // Execute HTTP Post Request
				        HttpResponse response = httpclient.execute(httppost);
	        
				        HttpEntity entity = response.getEntity();
				        in = entity.getContent();
	       
					} catch (ClientProtocolException e) {
					throw new IOException("No internet Connection");
				
					} catch (IOException e) {
						throw new IOException("No internet Connection");
			
					}
					return in;

	}


    @Override
   protected Void doInBackground(String... params) {
    // params[0] is the key to check; calling execute with no argument throws.
    setResult(validateEncryptionKey(params[0]));
    return null;
   }
    
    public void setResult(String result)
    {
        this.result = result;
    }
    
    public String getResult()
    {
        return result;
    }

    @Override
    protected void onPostExecute(Void result)
    {
    	// Runs on the UI thread after the result is set; a null callback skips the notification.
    	super.onPostExecute(result);
        
        if(activity != null)
        {
        	activity.onValidateEncKeyTaskCompleted();
        }
    }

    void setActivity(ValidateEncKeyTaskInterface pActivity)
    {
        // Replaces the callback; null stops the completion notice.
        activity = pActivity;
    }
    
public interface ValidateEncKeyTaskInterface
{
        void onValidateEncKeyTaskCompleted();
    }


}// end of Async Task
