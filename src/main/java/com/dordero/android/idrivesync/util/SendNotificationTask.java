/*
 * Posts a push-notification request to a server in the background and keeps a short result string
 * for the caller. doInBackground takes an id, a path and a device flag, and sendNotification reads
 * the server name and username from the IDriveSyncPrefFile preferences, builds a JSON payload and
 * posts it through OpenHttpConnectionForSendingNotification. That helper records the HTTP status
 * in statusCode and returns the response stream, which sendNotification drains before it checks
 * the status and the body. The outcome goes into strResult, which is empty on success and holds an
 * error message otherwise; onPostExecute then sets completed and calls an empty hook.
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
import org.json.JSONObject;

public class SendNotificationTask extends AsyncTask<String, Void, Void> {

    Context myCon;	
    private boolean completed=false;
    private String strResult = "";
    /**
     * Written by OpenHttpConnectionForSendingNotification as a side effect and read afterwards by
     * sendNotification, so the status check is only meaningful after that helper has run.
     */
    private int statusCode = 0;

    public SendNotificationTask(Context con){
    	myCon = con;
    }
    
    /**
     * Returns the empty string before the task has run and after a successful post, and an error
     * message after a failure.
     */
    public String getResult()
    {
    	return strResult;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(String... params) {
    	// The caller must pass at least three strings in this order: id, path, then device flag.
    	String ID = params[0];
    	String path = params[1];
    	String strDevice = params[2];
    	strResult = sendNotification(path, ID, strDevice);
    	return null;
    }

    @Override
    protected void onPostExecute(Void c) {
    	completed = true;
        notifyActivityTaskCompleted();
    }

    /**
     * Does nothing here and runs on the UI thread after the result has been stored.
     */
    void notifyActivityTaskCompleted() {
    }
    
    private String sendNotification(String path, String id,String device) {

		String strEvsServerName = "", strUsername = "";

		SharedPreferences settings = myCon.getSharedPreferences(
				"IDriveSyncPrefFile", 0);
		strEvsServerName = settings.getString("notiservername",
				strEvsServerName);
		strUsername = settings.getString("username", strUsername);
		
    	JSONObject jsonObject = new JSONObject();
    	try {
            jsonObject.put("UID",Utility.getDeviceID(myCon));
            // A device flag of "1" (case-insensitive) sends to the username plus "_PHONES" topic;
            // any other value sends to the plain username topic.
            if(device.equalsIgnoreCase("1"))
            	jsonObject.put("TOPIC",strUsername + "_" + "PHONES");
            else
            	jsonObject.put("TOPIC",strUsername);
            
            jsonObject.put("id", id);
            jsonObject.put("path",path);
    	} catch (Exception e) {
    	}

        InputStream in = null;
        String strResponse ="";
        ByteArrayOutputStream bout = null;
        String strURL = "https://" + strEvsServerName + "/pns/broadcast";

		try {
            in = OpenHttpConnectionForSendingNotification(strURL,"push",  jsonObject.toString());
            bout = new ByteArrayOutputStream();
           
            byte[] buffer = new byte[8192];
            int len = 0;
            // Reads until read returns -1, so a body longer than 8192 bytes is gathered over
            // several passes.
            while ((len = in.read(buffer)) >= 0) {
                bout.write(buffer, 0, len);
            }
          
            byte[] myResponseByteArray = bout.toByteArray();
            String myResponse = new String(myResponseByteArray,"UTF-8");
            // A non-2xx status or a blank body counts as failure; otherwise strResponse stays empty,
            // which is the success value.
            if(statusCode < 200 || statusCode >= 300 || myResponse.trim().equals(""))
            strResponse = "Server not responding";
        } catch (IOException e) {
            // Any failure, including a missing server response, is reported with this same
            // message, so the caller cannot tell failure causes apart.
            strResponse = "No internet Connection";
        } catch (Exception e1) {
            strResponse = "No internet Connection";
        }

        finally{
        	// Errors while closing are swallowed so they cannot replace the result already chosen.
        	try{
        		in.close();
				bout.close();
			} catch(Exception e)
        	{
        		
        	}
        }
        
        return strResponse;
    }
    
    private InputStream OpenHttpConnectionForSendingNotification(String strURL,String action,String payLoad) throws IOException{
    	
    	HttpClient httpclient = null;
		
		HttpPost httppost = null;
		
		InputStream inputStream = null;
		
		httpclient = HttpUtils.getNewHttpsClient();
		
		httppost = new HttpPost(strURL);
		
		try
		{
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The server gets two form fields: action, here always "push", and payLoad, which
			// holds the JSON text.
			nameValuePairs.add(new BasicNameValuePair("action",action));
			nameValuePairs.add(new BasicNameValuePair("payLoad",payLoad));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
		
			HttpResponse response = httpclient.execute(httppost);
			
			statusCode = response.getStatusLine().getStatusCode();
			
			HttpEntity entity = response.getEntity();
			
			inputStream = entity.getContent();
			
		}
		catch (ClientProtocolException e) {
			// Both protocol and I/O errors are rethrown as a plain IOException, which
			// sendNotification turns into its no-connection message.
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			
			throw new IOException("No internet Connection");
		}
	
		return inputStream;
	
	}

}
