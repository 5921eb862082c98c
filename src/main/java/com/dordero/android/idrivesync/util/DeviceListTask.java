/*
 * Fetches the account's registered devices in the background and hands them to a
 * DeviceListInterface listener. doInBackground reads the stored credentials, posts them as a form,
 * buffers the whole reply into strStatus and parses it into DeviceRow items in rowItem, leaving a
 * status string in strResult. onPostExecute marks the task completed and passes rowItem and
 * strResult to the listener. setActivity lets a listener attached later still receive them.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dordero.android.idrivesync.DeviceRow;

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

public class DeviceListTask extends AsyncTask<String, Void, Void> {

	/**
	 * Keys of the JSON reply: a boolean error flag and five arrays read in parallel, one entry per
	 * device.
	 */
	public static final String TAG_ERROR = "error";    
    public static final String TAG_NAME = "name";
    public static final String TAG_ID = "id";
    public static final String TAG_MAC_ID = "mac_id";
    public static final String TAG_DATE = "date";
    public static final String TAG_TYPE = "type";
    
    public static String LINK_MODE = "LINK_MODE";
    public static String UNLINK_MODE = "UNLINK_MODE";
     
    ArrayAdapter<String> adpt;
    
    ListView lv;
    /**
     * Filled only on a successful parse and never cleared, so every successful forDeviceList call
     * appends to it.
     */
    ArrayList<DeviceRow> rowItem = new ArrayList<DeviceRow>();
    ArrayList<HashMap<String, String>> arr = new ArrayList<HashMap<String, String>>();

    
    String strStatus= null;
    JSONArray name = null;
    JSONArray id = null;
    JSONArray mac_id = null;
    JSONArray date = null;
    JSONArray type = null;
    
  
    /**
     * Status handed to the listener: "SUCCESS", the server's "desc" text, or a fixed failure
     * message.
     */
    String strResult = "";
    
    Context myCon;
    private boolean completed;
    private DeviceListInterface activity;

	public DeviceListTask(Context myCon,DeviceListInterface activity) {
        this.myCon = myCon;
        this.activity = activity;
	}

	protected void onPreExecute() {		
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(String... params) {	
		// Runs on the worker thread; AsyncTask makes this write visible to onPostExecute, which
		// passes strResult on from the main thread.
		strResult = getRegisteredDevices();
		return null;
	}
	
	String getRegisteredDevices(){

		String username = "";		
		String password = "";
		// Mode 0 is Context.MODE_PRIVATE; missing keys keep the empty-string defaults, which are
		// still posted.
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		username = settings.getString("username", username);
		password = settings.getString("password", password);

		InputStream in = null;	
		String strResponse = "";
		 
		ByteArrayOutputStream bout = null;

		String strURL = "https://mobile.filesync.example/apps/device";				
		
		try {
			in = OpenHttpConnectionForLinkUnlink(strURL,username,password);
			bout= new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			// Reads until read returns -1 so the full body is buffered before parsing; a
			// zero-length read just loops again.
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			strStatus = new String(data, "UTF-8");
			// A body of only whitespace counts as no reply, so no JSON parse is tried.
			if(strStatus.trim().equals("")){
				strResponse = "Server not responding";				
			}else{
	
				// If the body is not valid JSON, a failure message comes back as the result.
				strResponse = forDeviceList(strResponse);
			}
		} catch (IOException e) {							
			strResponse = "No internet Connection";
		}catch(Exception e){
			strResponse = "No internet Connection";
		}finally{
			try {
				in.close();
				bout.close();
			} catch (Exception e2) {
				
			}
		}
		return strResponse;
	}
	/**
	 * Posts username and password as a UTF-8 form body and returns the raw response stream, which
	 * the caller must close. Protocol and I/O failures both surface as an IOException with one
	 * fixed message.
	 */
	private InputStream OpenHttpConnectionForLinkUnlink(String strURL,String username,String password)
			throws IOException {
		InputStream in = null;
		
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		
		try {		       
			
				        
			 List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("username", username));
		        nameValuePairs.add(new BasicNameValuePair("password", password));
					    
		        
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		      
						
			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity entity = httpresponse.getEntity();
			in = entity.getContent();
		} catch (ClientProtocolException e) {					
			throw new IOException("No internet Connection");
		} catch (IOException e) { 				
			throw new IOException("No internet Connection");
		}
		return in;
	}

	/**
	 * Parses strStatus, not the argument; a parse failure before success yields a failure message.
	 */
	public String forDeviceList(String strResponse){
		JSONObject jsonObject;
			try {
				jsonObject = new JSONObject( strStatus);
				// getBoolean throws if "error" is missing or not a boolean, and the catch turns
				// that into "Server not responding".
				boolean isError = jsonObject.getBoolean(TAG_ERROR);

				if(isError)
				{
					// If "desc" is missing this throws before strResponse changes, so the caller
					// gets "Server not responding".
					strResponse = jsonObject.getString("desc");						
				}
				else
				{
					// Set before the arrays are read, so a later JSONException keeps "SUCCESS"
					// along with whatever rows were already added.
					strResponse = "SUCCESS";						
					name = jsonObject.getJSONArray(TAG_NAME);
					id = jsonObject.getJSONArray(TAG_ID);
					mac_id = jsonObject.getJSONArray(TAG_MAC_ID);
					date = jsonObject.getJSONArray(TAG_DATE);
					type = jsonObject.getJSONArray(TAG_TYPE);
					
					
					// The length of name drives the loop. If another array is shorter, e.g. name
					// has 3 entries and id has 2, rows 0 and 1 are added, getString(2) throws, and
					// the result is still "SUCCESS" with two rows.
					for(int i = 0; i < name.length(); i++){
						
						String iname = name.getString(i);
						String idd =  id.getString(i);
						String macid = mac_id.getString(i);
						String idate = date.getString(i);
						String itype = type.getString(i);
					
						DeviceRow item = new DeviceRow(iname,idd,macid,idate,itype);
						rowItem.add(item);
					}
					
				}
				
			} catch (JSONException e) {				
				e.printStackTrace();
				if (!"SUCCESS".equals(strResponse)) {
					strResponse = "Server not responding";
				}
			}
		return strResponse;
	}
	/**
	 * Notifies at once only if the task has already completed.
	 */
	public void setActivity(DeviceListInterface activity) {
		this.activity = activity;
		if (completed) {
			notifyActivityTaskCompleted();
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Recorded so a listener set later through setActivity still receives the stored rows and
		// status.
		completed = true;
		notifyActivityTaskCompleted();
	}
	
	private void notifyActivityTaskCompleted()
	{
		// With no listener attached, the result waits until setActivity supplies one.
		if (null != activity)
		{
			activity.DeviceListTaskCompleted(rowItem,strResult);
		}
	}
}
