/*
 * A background service that polls a sync server in repeated rounds while the screen stays on. Each
 * round runs on a worker thread. It first asks whether this device is still linked; the linked
 * answer is cached after the first reply. It then holds a long-lived request open until one push
 * message arrives and acts on it. Workspace messages update local databases directly, while unlink
 * and cancel results are handed to a main-thread Handler that wipes local data. Rounds are chained
 * through myHandler every DELAY milliseconds, and the receivers, flags and locks coordinate
 * starting and stopping that chain.
 */
package com.dordero.android.idrivesync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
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
import org.json.JSONException;
import org.json.JSONObject;

public class PnsService extends Service {
	/**
	 * Pause in milliseconds before each round; used by onCreate, onStart and the end of every
	 * round.
	 */
	private int DELAY = 3000;
	/**
	 * True while no worker thread is running, so the several callers of initiate() cannot start
	 * overlapping rounds.
	 */
	private boolean initiate = true;
	/**
	 * Cleared by the network receiver when offline, which ends the round chain because initiate()
	 * then neither starts a thread nor reschedules.
	 */
	private boolean checkAgain = true;
	private IntentFilter networkIntentFilter;
	private NetworkChangeReceiver networkChangeReceiver;
	private IntentFilter screenIntentFilter;
	private ScreenOnOffReceiver screenOnOffReceiver;
	private boolean onDestroyCalled = false;
	/**
	 * device_status value from the server; "0" sends the round straight to the unlink path, and
	 * "1" is set when the status request is skipped.
	 */
	private String status;
	private WifiManager.WifiLock _wifiLock;
	private PowerManager.WakeLock _wakeLock;
	private PowerManager _powerManagement;
	/**
	 * When true the next round queries the status endpoint; it is cleared after the first
	 * non-empty reply and set again when the network comes back online.
	 */
	private boolean checkComputerStatus = true;
	/**
	 * Id of the last push message acted on; written by the worker thread and read by
	 * performOperation on the main thread.
	 */
	String unlink_id;
	private final String UNLINK_ID = "1203";
	private final String CANCEL_ID = "1201";
	private final String WORKSPACE_CREATE_ID = "1300";
	private final String WORKSPACE_UNSHARE_ID = "1301";
	private final String WORKSPACE_PATH_CHANGE_ID = "1312";
	/**
	 * Built during field initialisation, so it is bound to the looper of the thread that creates
	 * the service; each message runs initiate() there.
	 */
	private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initiate();
        }
    };
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerMyReceivers();
		_keepOnStart();
		// First round after DELAY; later rounds are scheduled by the worker thread itself.
		myHandler.sendEmptyMessageDelayed(0, DELAY);
	}

	private void initiate() {
		// If any condition fails, no thread starts and nothing is rescheduled, so the chain stays
		// stopped until onStart or the network receiver calls in again.
		if(initiate && checkAgain && !onDestroyCalled){
			initiate = false;
			new Thread(new Runnable() {

				@Override
				public void run() {
					if(checkComputerStatus().equalsIgnoreCase("SUCCESS")){
						Message msg = new Message();
						// A status of "0" is acted on as a device unlink without waiting for a
						// push message.
						if(status.equalsIgnoreCase("0")){
							msg.obj = "0";
							unlink_id = UNLINK_ID;
							performOperation.sendMessage(msg);
						} else {
							// Blocks for up to the long-poll timeout; SUCCESS is also returned for
							// workspace messages, which performOperation then ignores because
							// unlink_id matches neither branch.
							if(listenToPNS().equalsIgnoreCase("SUCCESS")){
								msg.obj = "0";
								performOperation.sendMessage(msg);
							}
						}
					}
					// Reset and rescheduled whatever the outcome, so a failing round is retried
					// every DELAY milliseconds.
					initiate = true;
					myHandler.sendEmptyMessageDelayed(0, DELAY);
				}
			}).start();
		} 
	}

	/**
	 * Runs on the main thread; chooses unlink mode "device_unlink" or "cancel_acc" by unlink_id,
	 * then deletes data in the foreground path when the activity is visible for unlinking,
	 * otherwise in the background.
	 */
	private Handler performOperation = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(((String)msg.obj).equalsIgnoreCase("0") && !onDestroyCalled){
				if(unlink_id.equals(UNLINK_ID)){
					IDriveSyncApplication.setUnlinkMode("device_unlink");
					IDriveSyncApplication.deviceUnlinked();
					if(IDriveSyncApplication.isActivityVisibleForUnlink()){
						Utility.deleteAlldataForUnlink(getApplicationContext());
					} else {
						Utility.deleteAllDataInBackground(getApplicationContext());
					}
				} else if(unlink_id.equals(CANCEL_ID)){
					IDriveSyncApplication.setUnlinkMode("cancel_acc");
					IDriveSyncApplication.deviceUnlinked();
					if(IDriveSyncApplication.isActivityVisibleForUnlink()){
						Utility.deleteAlldataForUnlink(getApplicationContext());
					} else {
						Utility.deleteAllDataInBackground(getApplicationContext());
					}
				}
			}
        }
    };

	/**
	 * Subscribes to the user's phone topic and waits for one message; returns "SUCCESS", "Server
	 * not responding" or "No internet Connection" to the worker thread.
	 */
	private String listenToPNS(){
		InputStream in  = null;
		String strEvsServerName = "";
		String strUsername = "";
		String strResponse = null;
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		strEvsServerName = settings.getString("notiservername", strEvsServerName);
		strUsername = settings.getString("username", strUsername);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UID", Utility.getDeviceID(getApplicationContext()));
			// The topic is the stored username plus "_PHONES"; replies are only accepted when they
			// carry this same topic.
			jsonObject.put("TOPIC", strUsername + "_PHONES");
		} catch (Exception e1) {
		}
		String strURL =  "https://" + strEvsServerName + "/pns/broadcast";
		ByteArrayOutputStream bout = null;
		try {
			in = OpenHttpConnectionForSendingNotification(strURL, "subscribe", jsonObject.toString());
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len =0;
			String strStatus = null;
			// Read until the received text forms a complete JSON object or the stream ends
			do {
				len = in.read(buffer);
				if(len < 0)
					break;
				bout.write(buffer, 0, len);
				byte[] data = bout.toByteArray();
				strStatus = new String(data, "UTF-8");
			} while(!strStatus.trim().endsWith("}"));
			// If the stream ends before any byte arrives, strStatus is still null here, so this
			// throws and the generic catch reports "No internet Connection"; the empty check only
			// covers whitespace-only replies.
			strStatus = strStatus.trim();
			if(strStatus.equals("")){
				strResponse = "Server not responding"; 
			} else {
				JSONObject jObject = new JSONObject(strStatus); 
				// The id may come as a JSON number or string; both are turned into a string so
				// they compare to the constants, e.g. the number 1300 becomes "1300".
				Object _id_obj = jObject.get("id");
				String _id;
				if(_id_obj instanceof Integer)
					_id = _id_obj + "";
				else
					_id = (String)_id_obj;
				String _topic = (String)jObject.get("TOPIC");
				if(_topic.equals(strUsername + "_PHONES")){
					// Account cancellation applies to every phone on the topic, whereas a device
					// unlink is only taken when its path equals this device's ID.
					if(_id.equals(CANCEL_ID)){
							unlink_id = _id;
							strResponse = "SUCCESS"; 
					} else if(_id.equals(UNLINK_ID)){
						String _uid = (String)jObject.get("path");
						if(_uid.equalsIgnoreCase(Utility.getDeviceID(getApplicationContext()))){
							unlink_id = _id;
							strResponse = "SUCCESS"; 
						} else {
							strResponse = "Server not responding";
						}
					} else if(_id.equals(WORKSPACE_CREATE_ID)){
						unlink_id = _id;
						String strWorkspacePath = (String)jObject.get("path");
						// A trailing slash is stripped before splitting, so "/a/b/" and "/a/b"
						// give the same name and reference path; an empty reference path means the
						// root and is stored as "/".
						if (strWorkspacePath.endsWith("/")){
							strWorkspacePath = strWorkspacePath.substring(0 , strWorkspacePath.lastIndexOf("/"));
						}
						String name = Utility.getNameFromPath(strWorkspacePath);
						String drivepath = Utility.getReferencePathFromPath(strWorkspacePath);
						if(drivepath.equals(""))
							drivepath = "/";
						Utility.updateFileDbForWorkspace(getApplicationContext(),name,drivepath,"W");
						// The full workspace list is refetched after a create; its result string
						// is not used.
						getWorkSpacesList();
						strResponse = "SUCCESS"; 
					} else if(_id.equals(WORKSPACE_UNSHARE_ID)){
						unlink_id = _id;
						String strWorkspacePath = (String)jObject.get("path");
						if (strWorkspacePath.endsWith("/")){
							strWorkspacePath = strWorkspacePath.substring(0 , strWorkspacePath.lastIndexOf("/"));
						}
						String name = Utility.getNameFromPath(strWorkspacePath);
						String drivepath = Utility.getReferencePathFromPath(strWorkspacePath);
						if(drivepath.equals(""))
							drivepath = "/";
						Utility.updateFileDbForWorkspace(getApplicationContext(),name,drivepath,"-");
						// Unsharing marks the folder with "-" and also drops the subaccount rows
						// stored for that exact path.
						Utility.removeSubaccountFromWorkspaceDBForPath(getApplicationContext(),strWorkspacePath);
						strResponse = "SUCCESS"; 
					} else if(_id.equals(WORKSPACE_PATH_CHANGE_ID)){
						unlink_id = _id;
						// The path holds "old:new" with each side URL-encoded, so the split
						// happens before decoding; e.g. "%2Fa%2Fx:%2Fa%2Fy" gives "/a/x" and
						// "/a/y".
						String[] path = ((String)jObject.get("path")).split(":");
						String oldPath = URLDecoder.decode(path[0],"UTF-8");
						String newPath = URLDecoder.decode(path[1],"UTF-8");
						if (oldPath.endsWith("/")){
							oldPath = oldPath.substring(0 , oldPath.lastIndexOf("/"));
						}
						if (newPath.endsWith("/")){
							newPath = newPath.substring(0 , newPath.lastIndexOf("/"));
						}
						Utility.updateworkspaceDBForRename(getApplicationContext(),oldPath,newPath);
						strResponse = "SUCCESS"; 
					} else {
						strResponse = "Server not responding";
					}
				} else {
					strResponse = "Server not responding";
				}
			}
		} catch (JSONException e) {
			// Malformed or unexpected JSON counts as a server problem, while transport failures
			// and any other exception count as no connection.
			strResponse = "Server not responding";
		} catch (IOException e1) {
			strResponse = "No internet Connection";
		} catch (Exception e1) {
			strResponse = "No internet Connection";
		}finally {
			try {
				// in and bout are null when the connection failed before they were created. The
				// exception from close is swallowed.
				in.close();
				bout.close();
			} catch (Exception e) {}
		}
		return strResponse;
	}
	private InputStream OpenHttpConnectionForSendingNotification(String strURL, String action, String payLoad) throws IOException {

		// Long-poll request: the form carries "action" and "payLoad", and the connection may wait
		// up to the timeout for the server to push a message.
		HttpClient httpclient = HttpUtils.getNewHttpsClient(900000); //15 minutes
		HttpPost httppost = new HttpPost(strURL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("action", action));
			nameValuePairs.add(new BasicNameValuePair("payLoad", payLoad));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		} catch (ClientProtocolException e) {
			// Both protocol and I/O failures are rethrown as a plain IOException, so callers only
			// need one catch to report a missing connection.
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
	}
	
	/**
	 * @return The following responses...
	 * 1. Server not responding
	 * 2. No internet Connection
	 * 3. SUCCESS
	 */
	private String checkComputerStatus() {
		InputStream in  = null;
		String strResponse = null;
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		String strUsername = settings.getString("username", "");
		String strPassword = settings.getString("password", "");
		String strLinkStatus = settings.getString("islinked", "");
		// Only a device whose stored link flag is "y" is checked; otherwise the round does nothing
		// and just reschedules.
		if(strLinkStatus.equalsIgnoreCase("y")){
		// Status already known for this connection, so "1" is reported to send the round directly
		// to listenToPNS.
		if(!checkComputerStatus){
			status = "1";
			strResponse = "SUCCESS";
		} else {
			String strURL = "https://sync.example/workspacesapp/getStatus";
			ByteArrayOutputStream bout = null;
			try {
				in = OpenHttpConnectionForDeviceStatus(strURL, strUsername, strPassword, Utility.getDeviceID(getApplicationContext()));
				bout = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len =0;
				while ((len = in.read(buffer)) >= 0) {
					bout.write(buffer, 0, len);
				}
				byte[] data = bout.toByteArray(); 
				String strStatus = new String(data, "UTF-8");
				if(strStatus.trim().equals("")){
					strResponse = "Server not responding"; 
				} else {
					// Cleared before parsing, so even an error reply or bad JSON stops further
					// status requests until the next reconnect.
					checkComputerStatus = false;
					JSONObject jsObject = new JSONObject(strStatus);
					if(!jsObject.getBoolean("error")){
						status = (String)jsObject.get("device_status");
						strResponse = "SUCCESS"; 	
					} else {
						strResponse = "Server not responding"; 
					}
				}
			} catch (IOException e) {
				strResponse = "No internet Connection";
			} catch (Exception e1) {
				strResponse = "No internet Connection";
			} finally {
				try {
					in.close();
					bout.close();
				} catch (Exception e) {}
			}
		}
		} else {
			strResponse = "Server not responding";
		}
		return strResponse;
	} 
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Each start request schedules another round; the initiate flag keeps it from overlapping
		// one already running.
		myHandler.sendEmptyMessageDelayed(0, DELAY);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy; it blocks new rounds and stops performOperation from deleting
		// data, though a worker thread already in flight finishes its request.
		onDestroyCalled = true;
		_keepOnStop();
		unregisterMyReceivers();
	}

	/**
	 * Holds a partial wake lock and a Wi-Fi lock from creation until onDestroy so polling keeps
	 * the CPU and radio available.
	 */
	private void _keepOnStart() {
		if(_powerManagement==null)
			_powerManagement = (PowerManager)this.getSystemService(Service.POWER_SERVICE);
		aquireWakeLock();
		WifiManager wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
		if(wifiManager != null){
			_wifiLock = wifiManager.createWifiLock("0 Backup wifi lock");
			_wifiLock.acquire();
		}
	}

	void aquireWakeLock(){
		if(_wakeLock==null) {
			// Created once and reused; the flags also wake the device when acquired and keep it on
			// briefly after release.
			_wakeLock = _powerManagement.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "0 Backup power lock");
		}
		_wakeLock.acquire();
	}
	
	void releaseWakeLock(){
		if(_wakeLock!=null){
			if(_wakeLock.isHeld()){
				_wakeLock.release();
			}
		}
	}
	
	private void _keepOnStop(){
		if(_wifiLock!=null){
			if(_wifiLock.isHeld())
				_wifiLock.release();
		}
		releaseWakeLock();
	}

	/**
	 * Delivered on the main thread: going online re-enables the status check and starts a round at
	 * once, going offline stops the chain after the current round.
	 */
	private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	 if(Utility.isOnline(getApplicationContext())) {
        		 checkComputerStatus = true;
        		 checkAgain = true;
        		 initiate();
        	 } else {
        		 checkComputerStatus = false;
        		 checkAgain = false;
        	 }
        }
	}

	private class ScreenOnOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Screen off stops the service, which ends polling through onDestroy; screen-on
        	// broadcasts are received but ignored.
        	if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
        		PnsService.this.stopSelf();
        	}
        }
    }

	void unregisterMyReceivers() {
		unregisterReceiver(networkChangeReceiver);
		unregisterReceiver(screenOnOffReceiver);
	}

	/**
	 * Called from onCreate and paired with unregisterMyReceivers in onDestroy; unregistering a
	 * receiver never registered would throw.
	 */
	void registerMyReceivers() {
		networkIntentFilter = new IntentFilter();
		networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, networkIntentFilter);
        
        screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        screenOnOffReceiver = new ScreenOnOffReceiver();
        registerReceiver(screenOnOffReceiver, screenIntentFilter);
	}
	
	private InputStream OpenHttpConnectionForDeviceStatus(String strURL, String username, String password,  String ID) throws IOException {
		HttpClient httpclient = HttpUtils.getNewHttpsClient();

		HttpPost httppost = new HttpPost(strURL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			// The form carries the stored credentials plus the device ID so the server can report
			// this device's status.
			nameValuePairs.add(new BasicNameValuePair("id", ID));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
	}
	/**
	 * Replaces the local workspace table with the server's list: on a reply without error the old
	 * rows are deleted, then each element of "workspaces" is added; on error the server's "desc"
	 * text is returned.
	 */
	private String getWorkSpacesList(){
		InputStream in  = null;
		String username = "", password = "", strEncPwd = "", strServerName = "";
		String strResponse = null;
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		strServerName = settings.getString("servername", strServerName);
		username = settings.getString("username", username);
		password = settings.getString("password", password);
		strEncPwd = settings.getString("encpassword", strEncPwd);
		// The stored encrypted key is decrypted only when present and non-empty, and is then sent
		// as the private key field.
		if(strEncPwd!=null){
			if(!strEncPwd.equals(""))
				strEncPwd = Utility.getDecryptedPvtKey(getApplicationContext(), strEncPwd);
		} 
		String strURL = "https://sync.example/workspacesapp/getStatus";
		
		ByteArrayOutputStream bout = null;
		try {
			in = OpenHttpConnectionEvsListing(strURL, username, password, strEncPwd);
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len =0;
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray(); 
			String strStatus = new String(data, "UTF-8");
			if(strStatus.trim().equals("")){
				strResponse = "Server not responding"; 
			} else {
				JSONObject jsonObject = new JSONObject(strStatus);
		        if(!jsonObject.getBoolean("error")){
		        	strResponse = "SUCCESS"; 
		        	// Deletion happens only after a successful reply, so a failed request leaves
		        	// the existing workspaces in place.
		        	Utility.deleteWorkSpace(getApplicationContext());
			        JSONArray workspaceArray = jsonObject.getJSONArray("workspaces"); 
			        JSONObject workspaceObject = null;
			        for(int i = 0; i<workspaceArray.length();i++){
			        	try{
			        		workspaceObject = workspaceArray.getJSONObject(i);
			        	}catch (Exception e) {
			        		e.printStackTrace();
		                } 
			        	Utility.addWorkspacestoDB(workspaceObject, getApplicationContext());
		            }
		        } else {
		        	strResponse = jsonObject.getString("desc");
		        	
		        }
			}
		} catch (IOException e) {
			System.out.println("Exception:" + e);
			strResponse = "No internet Connection";
		} catch (Exception e) {
			System.out.println("Exception:" + e);
			strResponse = "No internet Connection";
		} finally {
			try {
				in.close();
				bout.close();
			} catch (Exception e) {}
		}
		return strResponse;
	}
	private InputStream OpenHttpConnectionEvsListing(String strUrl, String strUserName, String strPassword, String pvtkey) throws IOException {
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		String url = strUrl;
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("username", strUserName));
			nameValuePairs.add(new BasicNameValuePair("password", strPassword));
			// The private key field is omitted when no key is stored, so accounts without one send
			// only username and password.
			if(pvtkey!=null && !pvtkey.equals(""))
				nameValuePairs.add(new BasicNameValuePair("pvtkey", pvtkey));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
	}
}
