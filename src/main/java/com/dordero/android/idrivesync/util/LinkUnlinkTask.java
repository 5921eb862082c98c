/*
 * Runnable that links or unlinks this device, depending on the mode passed in. The constructor
 * reads the credentials. run() POSTs them with the device model, a device id and, when linking, a
 * tablet or phone type code. On a successful link reply it saves islinked as "y" and calls
 * IDriveSyncApplication.deviceLinked(). run() discards the returned status string.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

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

public class LinkUnlinkTask implements Runnable {

	/**
	 * Compared against _mode in makeServerCall; any value other than LINK_MODE is treated as
	 * unlink.
	 */
	public static String LINK_MODE="LINK_MODE";
	public static String UNLINK_MODE="UNLINK_MODE";

	private Context myCon;
	private String _mode;
	private Boolean isTablet;
	private String strUsername, strPassword;
	public LinkUnlinkTask(String _mode, Context myCon,Boolean isTablet) {
		super();
		this._mode = _mode;
		this.myCon = myCon;
		this.isTablet=isTablet;
		// read here, not in run(): Utility.clearData starts the unlink and then clears the preferences
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		strUsername = settings.getString("username", "");
		strPassword = settings.getString("password", "");
	}

	@Override
	public void run() {
		makeServerCall();
	}



	/**
	 * Returns "" for any non-blank reply in either mode, "Server not responding" for a blank one
	 * and "No internet Connection" for any thrown error.
	 */
	String makeServerCall() {
		String strStatus="",strResponse="";

		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);

		InputStream 					in					=	null;
		ByteArrayOutputStream			bout				=	null;
		String type="";
		
		// device type code sent on link: tablet or phone
		if(isTablet!=null) {
			// A null isTablet leaves type empty, and link mode still sends it.
			if(isTablet) type="5";  
			else type="3";
		}
		
		String strURL =null;
		// Case-sensitive match: every other mode string posts to the unlink endpoint.
		if(_mode.equals(LINK_MODE)){
			strURL = "https://mobile.sync-service.example/devices/link";
		}
		else
			strURL = "https://mobile.sync-service.example/devices/unlink";


		// Both modes send Build.MODEL as the name and Utility.getDeviceID as the id.
		try {
			 
			in = OpenHttpConnectionForLinkUnlink(strURL,strUsername,strPassword,Build.MODEL,type,Utility.getDeviceID(myCon));

			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while((len = in.read(buffer)) >= 0){
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			strStatus = new String(data,"UTF-8");


			//Checking empty response
			if(strStatus.trim().equals("")){
				strResponse="Server not responding";
				return strResponse;
			}

			// Only link replies are parsed; an unlink reply is read, but its content does not
			// change the result.
			if(_mode.equalsIgnoreCase(LINK_MODE)){				
				JSONObject jsonObject;
				jsonObject = new JSONObject(strStatus);  
				String message=jsonObject.getString("message");
				// The flag is committed before the application is notified, so the stored state
				// already says linked when deviceLinked runs.
				if(message.equalsIgnoreCase("SUCCESS")){
					SharedPreferences.Editor edit = settings.edit();
					edit.putString("islinked", "y");
					edit.commit();
					IDriveSyncApplication.deviceLinked();
				}
			}


		}
		catch(IOException ex){
			strResponse="No internet Connection";
		}
		catch(Exception err){
			strResponse="No internet Connection" ;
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

	private InputStream OpenHttpConnectionForLinkUnlink(String strURL, String username, String password,String name,String type,String ID) throws IOException
	{
		InputStream in = null;
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		// Prepare a request object

		HttpPost httppost = new HttpPost(strURL);                   
		HttpResponse response;		
		try { 
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("name", name));
			// type is added only when linking.
			if(_mode.equals(LINK_MODE))
				nameValuePairs.add(new BasicNameValuePair("type", type));
			nameValuePairs.add(new BasicNameValuePair("id", ID));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8")); 

			// Make the request

			response = httpclient.execute(httppost);

			// Get hold of the response entity

			HttpEntity entity = response.getEntity();

			// Get the Content of the Entity
			in = entity.getContent(); 

		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
		return in;
	}

}
