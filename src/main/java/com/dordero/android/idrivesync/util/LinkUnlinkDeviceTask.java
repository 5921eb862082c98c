/*
 * Runnable that unlinks one registered device, identified by droidid, from the account. It reads
 * the saved username and password and POSTs them with the id as a form to the unlink endpoint. It
 * buffers the whole reply and turns it into one status string. That string goes to
 * DeviceListInterface.onLinkTaskCompleted together with droidid and isDevice, on the thread that
 * ran the task.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;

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

public class LinkUnlinkDeviceTask implements Runnable {
	
	private  Context myCon;
	private String macidnew,droidid,namer;
	DeviceListInterface linkTaDeviceInterface; 
	/**
	 * Holds the status from the most recent run().
	 */
	String strResult="";	
	private String _mode;
	 private boolean isDevice;
	public LinkUnlinkDeviceTask(Context myCon,String macidnew,String droidid,String namer,boolean isDevice,DeviceListInterface linkTaDeviceInterface) {
		super();
		this.myCon =myCon;
		this.namer=namer;
		this.droidid=droidid;
		this.macidnew=macidnew;	
		this.linkTaDeviceInterface=linkTaDeviceInterface;
		this.isDevice=isDevice;
	}
	
	@Override
	public void run() {
		strResult = unlinkregisteredDevice();
		linkTaDeviceInterface.onLinkTaskCompleted(droidid, strResult, isDevice);
	}
	
	
	
	/**
	 * Returns "SUCCESS", the server's desc text, "Server not responding" for a blank body, or "No
	 * internet Connection" for any thrown error.
	 */
	String unlinkregisteredDevice() {
		String strUsername="",strPassword="";

		// Missing keys fall back to empty strings, which are still sent in the request.
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);

		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);

		InputStream 					in					=	null;
		ByteArrayOutputStream			bout				=	null;

		String strURL = "https://mobile.sync-service.example/devices/unlink";
		String strResponse=null;

		try {
			in = OpenHttpConnectionForLinkUnlink(strURL,strUsername,strPassword,droidid);
			bout=new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// Reads to end of stream so the whole body is buffered before it is decoded as UTF-8.
			while((len = in.read(buffer)) >= 0){
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			String strStatus = new String(data,"UTF-8");

			// A blank body returns early, before JSON parsing could fail on it.
			if(strStatus.trim().equals("")){
				strResponse="Server not responding";
				return strResponse;
			}

			JSONObject jsonOBJ = new JSONObject(strStatus);
			String strError = jsonOBJ.getString("message");
			// message is compared ignoring case; any other value reports the server's desc field
			// instead.
			if(strError.equalsIgnoreCase("SUCCESS")){
				strResponse="SUCCESS";
			}
			else{
				strResponse=jsonOBJ.getString("desc");
			}

		}
		catch(IOException ex){
			strResponse="No internet Connection";
		}
		catch(Exception err){
			strResponse="No internet Connection";
		}	
		finally{		
			// Close failures are ignored because the result is already set.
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
	 * Sends username, password and id as a UTF-8 form POST and returns the response body stream,
	 * which the caller closes.
	 */
	private InputStream OpenHttpConnectionForLinkUnlink(String strURL, String username, String password,String ID) throws IOException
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
			nameValuePairs.add(new BasicNameValuePair("id", ID));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8")); 

			// Make the request	
			response = httpclient.execute(httppost);

			// Get hold of the response entity

			HttpEntity entity = response.getEntity();

			// Get the Content of the Entity
			in = entity.getContent(); 

		} catch (ClientProtocolException e) {
			// Protocol and I/O errors both become an IOException with the same message.
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}

		return in;
	}

}
