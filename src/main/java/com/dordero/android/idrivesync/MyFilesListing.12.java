package com.dordero.android.idrivesync;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.facebook.android.Facebook;
import com.dordero.android.idrivesync.download.BrowseSDcardActivity;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.util.CameraUploadInterface;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.FileListAdapter;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.Utility;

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
import org.json.JSONObject;

/**
 * This class will show the list of files and folders
 * which are present in user's id.
 */
@TargetApi(11)
public class MyFilesListing extends IDriveSyncActivity implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, DownloadInterface, RenameInterface, DeleteInterface, CheckVersionInterface, FbShareTaskInterface, Facebook.DialogListener, LinkInterface, MoveInterface, MultipleDeleteInterFace, GetTokenInterface, QuickAction.OnActionItemClickListener, NewMultipleShareTask.MultipleShareInterface, TwitterAuthenticateTask.TwitterAuthenticateTaskInterface, TweetTask.TweetTaskInterface, GetQuotaTask.GetQuotaTaskInterface, ICustomOptionsMenuObserver {

	View layout;
	TextView textMiddle;
	ListView listView;
	ProgressBar titleProgressBar;
	public FileListAdapter myListAdapter;

	private JSONObject jsonObject;

	// settings
	private SharedPreferences settings;

	private String strSelectedDrivePath = "";

	String toTweet=null;

	private TweetTask tweetTask;

	/**
	 *
	 * This AsyncTask is getList of files and folders from server
	 * This showing progress within the app title bar
	 *
	 */
	private class ListFilesTask extends AsyncTask<Void, Void, Void> {

		private String result;
		private MyFilesListing activity;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.textMiddle.setText("Loading...");
			activity.titleProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// strSelectedDrivePath is read when the background work runs, so a folder change
			// before then decides which folder is fetched.
			result = getDataFromServerForFiles(strSelectedDrivePath);
			return null;
		}

		public ListFilesTask(MyFilesListing activity) {
			this.activity = activity;
		}

		public void setActivity(MyFilesListing activity) {
			this.activity = activity;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// setActivity lets a new activity instance take over the task. When none is attached,
			// the result stays readable through getResult.
			if (activity != null) {
				activity.onListFilesTaskCompleted();
			}
		}

		public String getResult() {
			return result;
		}
		
		/**
		 * Refreshes the menu before starting, so callers must use this rather than execute to get
		 * that refresh.
		 */
		public AsyncTask<Void, Void, Void> executePlus(Void... params){
				refreshMenu();
				return super.execute(params);
		}
	}

	/**
	 *
	 * This AsyncTask logs in in the background and reports the result
	 * to the activity.
	 *
	 */
	private class LoginTask extends AsyncTask<String, Void, Void> {
		private String strResult;
		private boolean completed;
		Activity activity;

		LoginTask(MyFilesListing oActivity) {
			this.activity = oActivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog(22);
			completed = false;

		}

		@Override
		protected Void doInBackground(String... params) {
			strResult = login(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// completed stays false from onPreExecute until the result is delivered.
			completed = true;
			if(activity!=null){
				((MyFilesListing) activity).onLoginTaskCompleted();
			}
		}

		public String getResult() {
			return strResult;
		}

		public void setActivity(Activity activity) {
			this.activity = activity;
		}
	}

	private static class ViewHolder {
		LinearLayout copy;
		LinearLayout share;
		LinearLayout delete;
		LinearLayout move;
	}

	public class ResponseReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.idrivesync.intent.action.UPLOAD_PROCESSED";

		@Override
		public void onReceive(Context context, Intent intent) {

			String lmd = intent.getStringExtra("uploadfilelmd");
			String result = intent.getStringExtra("uploadresult");
			String strPath = intent.getStringExtra("uploadfilepath");
			String strname = intent.getStringExtra("uploadfilename");
			String strsize = intent.getStringExtra("uploadfilesize");
			String strCaptureDate = intent.getStringExtra("capDate");
			String strWorkspace = intent.getStringExtra("isfromworkspace");

			if (strCaptureDate != null && strCaptureDate.startsWith("Dt:")) {
				// Keeps the ten characters after the "Dt:" prefix, so "Dt:1234567890xyz" becomes
				// "1234567890".
				strCaptureDate = strCaptureDate.substring(3, 13);
			}
			String strMime = Utility.getMimeTypeFromExtension(strname);
			
			
			// A missing capture date or "0" falls back to the upload's last-modified date.
			if (strCaptureDate == null || strCaptureDate.equals("0")) {
				strCaptureDate = lmd;
			}
			if (strMime == null) {

				strMime = "";
			}
			if (result.equalsIgnoreCase("SUCCESS")) {

				// prepare to import into database
				ArrayList<String> uploadlistData = new ArrayList<String>();
				// The row is positional: 21 entries at fixed indexes 0 to 20, each appended in
				// order, so removing or reordering one shifts every later column.
				uploadlistData.add(0, strname);
				uploadlistData.add(1, "1");
				uploadlistData.add(2, "0");
				uploadlistData.add(3, strsize);
				uploadlistData.add(4, "0");
				uploadlistData.add(5, "0");
				uploadlistData.add(6, "1");
				uploadlistData.add(7, strPath);
				uploadlistData.add(8, "0");
				uploadlistData.add(9, "0");
				uploadlistData.add(10, lmd);
				uploadlistData.add(11, lmd);
				if (strMime.indexOf("image") != -1
						|| Utility.willThumbFormForPhoto(strname)) {
					uploadlistData.add(12, "Y");// thmb
				} else {
					uploadlistData.add(12, "N");
				}

				uploadlistData.add(13, "0");
				uploadlistData.add(14, "0");
				uploadlistData.add(15, "0");
				uploadlistData.add(16, "noname");
				uploadlistData.add(17, "nocache");
				uploadlistData.add(18, "0");
				uploadlistData.add(19, strCaptureDate);
				if (strWorkspace.equalsIgnoreCase("yes")) {
					uploadlistData.add(20, "yes");
				} else {
					uploadlistData.add(20, "no");
				}

				// Inserts only when no row exists for this path and name, so a repeated success
				// broadcast does not add a duplicate.
				if (!Utility.checkFileExists(getApplicationContext(),
						strPath, strname)) {

					Utility.insertDataToFileInfo(uploadlistData,
							getApplicationContext());
				}

				// Reloads the list only when the upload landed in the folder currently shown.
				if (strSelectedDrivePath.equalsIgnoreCase(strPath)) {
					getOrders();
				}
			}
		}
	}

	private class DownloadProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String path = intent.getStringExtra("path");
				Integer progress = intent.getIntExtra("progress", 0);

				View v = null;

				// Only rows currently attached to the list are searched, so a row scrolled out of
				// view gets no progress text.
				for (int i = 0; i < listView.getChildCount(); i++) {
					v = listView.getChildAt(i);

					if (v.getContentDescription().equals(path)) {
						break;
					}

					v = null;
				}

				TextView someText = (TextView) v.findViewById(R.id.lmd);

				// Any value other than 100 or -1 is an in-progress update. Both 100 and -1 end the
				// progress display and restore the stored date. A missing extra reads as 0.
				if ((progress != 100) && (progress != -1)) {
					someText.setText(progress + "% downloaded");
					return;
				}

				String filename = path.substring(path.lastIndexOf("/") + 1);

				// Cuts off the name and the slash before it. "/Photos/a.jpg" gives "a.jpg" and
				// "/Photos", while "/a.jpg" gives an empty parent, which is replaced by "/".
				String parent = path.substring(0,
						(path.lastIndexOf(filename) - 1));

				if (parent.equals("")) {
					parent = "/";
				}

				HashMap<String, String> fileDetails = Utility.getFileDetails(
						filename, parent, getApplicationContext());

				if ((fileDetails != null)
						&& (fileDetails.get("lastmodifieddate") != null)) {
					someText.setText((CharSequence) fileDetails
							.get("lastmodifieddate"));
				}

				myListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	private class ProgressReceiver extends BroadcastReceiver {

		public static final String ACTION_RESP = "com.dordero.intent.action.DOWNLOAD_PROGRESS";

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String path = intent.getStringExtra("path");
				Integer progress = intent.getIntExtra("progress", 0);

				View v = null;

				for (int i = 0; i < listView.getChildCount(); i++) {
					v = listView.getChildAt(i);

					if (v.getContentDescription().equals(path)) {
						break;
					}

					v = null;
				}

				TextView someText = (TextView) v.findViewById(R.id.lmd);

				if ((progress != 100) && (progress != -1)) {
					someText.setText(progress + "% downloaded");
					return;
				}

				String filename = path.substring(path.lastIndexOf("/") + 1);

				String parent = path.substring(0,
						(path.lastIndexOf(filename) - 1));

				if (parent.equals("")) {
					parent = "/";
				}

				HashMap<String, String> fileDetails = Utility.getFileDetails(
						filename, parent, getApplicationContext());

				if ((fileDetails != null)
						&& (fileDetails.get("lastmodifieddate") != null)) {
					someText.setText((CharSequence) fileDetails
							.get("lastmodifieddate"));
					// Unlike DownloadProgressReceiver, this returns once the date is set and
					// refreshes the adapter only when no stored date is found.
					return;
				}

				myListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	class MobileUploadReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.idrivesync.mobileupload.outofbox";

		@Override
		public void onReceive(Context context, Intent intent) {
			getOrders();
		}
	}

	@Override
	public void onTweetTaskCompleted() {

		removeDialog(24);

		String result = tweetTask.getResult();

		if (result != null) {

			if ((result).equalsIgnoreCase("SUCCESS")) {

				Utility.showToast(getApplicationContext(),
						"Link has been posted on Twitter");
			}

			else if ((result).equalsIgnoreCase("Authenticate")) {
				// An "Authenticate" result restarts Twitter sign-in instead of showing an error.
				authenticateWithTwitter();
			}

			else if ((result).equalsIgnoreCase("retweet")) {
				// The tweet text is echoed back when the server reports a duplicate.
				Utility.showLongToast(getApplicationContext(), "The tweet \""+toTweet+"\" is a duplicate and cannot be sent");
			}

			else {

				// Any other result is shown as text when online. Offline, a connection message
				// replaces it.
				if (Utility.isOnline(getApplicationContext())) {
					Utility.showToast(getApplicationContext(), result);
				}

				else {
					Utility.showToast(getApplicationContext(),
							"No internet Connection");
				}
			}
		}
	}

	CameraUploadInterface cameraUploadInterface;
	private View bottomBar = null;
	private TextView bottomBarTextView = null;
	private ProgressBar bottomProgressBar = null;

	class CameraUploadProgressReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras();
			updateProgressOfBottomBar();
		}
	}

	void updateProgressOfBottomBar(){
		if(Utility.isCameraUploadEnabled(this)){
			if(cameraUploadInterface != null){
				bottomBar.setVisibility(View.VISIBLE);
				try {
					// The status comes over a remote interface and can fail with RemoteException,
					// which leaves the bar as it is.
					String content = cameraUploadInterface.getCurrentStatus();
					if(content!=null){
						// A status starting with "0" hides the bar, and any other text is shown
						// with the progress bar. A null status leaves the bar visible with its
						// previous text.
						if(content.startsWith("0")){
							bottomBar.setVisibility(View.GONE);
						}else{
							bottomBarTextView.setText(content);
							bottomProgressBar.setVisibility(View.VISIBLE);
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}else{
			bottomBarTextView.setText("Mobile Upload not enabled");
			bottomProgressBar.setVisibility(View.INVISIBLE);
			bottomBar.setVisibility(View.GONE);
		}
	}

	CharSequence[] set = { "A - Z", "Newest - Oldest" };

	class SortListAdapter implements ListAdapter{
		int getLayoutID(){
			// Tablets use the honeycomb layout, and phones on API 14 or later use the ICS layout.
			// Older phones use the platform default.
			return Utility.isTabletDevice(MyFilesListing.this)
					?R.layout.select_dialog_multichoice_holo_honeycomb

					:(Build.VERSION.SDK_INT>=14)
					 ? R.layout.select_dialog_multichoice_holo_ics
					: android.R.layout.select_dialog_multichoice;
		}
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public int getCount() {
			return set.length;
		}

		@Override
		public Object getItem(int position) {
			return set[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Each position reports its own view type and getViewTypeCount matches the count, so a
			// recycled row is only ever handed back to the same position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(getLayoutID(), null);
			}
			CheckedTextView checkTextView = (CheckedTextView)convertView;
			// mainSet must hold at least as many entries as set before the list is shown; it gives
			// the checked state of each sort option.
			checkTextView.setChecked(mainSet[position]);
			checkTextView.setText(set[position]);
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return getCount();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

	}
	boolean[] mainSet = null;
	Integer position;

	@Override
	public void customSearchOptionSelected() {
		onSearchRequested();
	}

	@Override
	public void customSortOptionSelected() {
		sortOptionSelected(null);
	}

	@Override
	public void customSsettingsOptionSelected() {
		goToAccInfoScreen();
	}

	@Override
	public void customHelpOptionSelected() {
		showHelp();
	}

	@Override
	public void customOfflineOptionSelected() {
		goToFavScreen();
	}

	@Override
	public void customEditOptionSelected() {
		toggleMode(Constants.EDIT_MODE);
	}

	private void showSDCardDialog(String selectedImagePath, String selectedImageName, boolean isworkspace) {

		ArrayList<ArrayList<String>> listFilePath = new ArrayList<ArrayList<String>>();
		Intent sdcardIntent = new Intent(MyFilesListing.this, BrowseSDcardActivity.class);


		String selectedImageVersion = "";
		// Get file information before uploading
		HashMap<String, String> fileDetails = Utility.getFileDetails(selectedImageName, selectedImagePath, MyFilesListing.this);

		if (fileDetails != null) {
			selectedImageVersion = fileDetails.get("version");
		}

		if(selectedImageVersion==null){
			selectedImageVersion ="";
		}
		String selectedImageStatus = "new";
		String selectedImagesrcPath="";

		// Avoids a doubled slash: "/Docs/" or "/Docs" with "a.pdf" both give "/Docs/a.pdf".
		if (selectedImagePath.endsWith("/")) {
			selectedImagesrcPath = selectedImagePath + selectedImageName;
		} else {
			selectedImagesrcPath = selectedImagePath + "/" + selectedImageName;
		}

		// Single-entry list in positional layout: name, folder, version ("" when unknown), status
		// "new", full source path, and "yes" or "no" for workspace.
		ArrayList<String> listData = new ArrayList<String>();
		listData.add(0, selectedImageName);
		listData.add(1, selectedImagePath);
		listData.add(2, selectedImageVersion);
		listData.add(3, selectedImageStatus);
		listData.add(4, selectedImagesrcPath);
		if(isworkspace==true){
			listData.add(5, "yes");
		}else{
			listData.add(5, "no");
		}


		listFilePath.add(listData);
		ParcelList listParcel = new ParcelList();
		listParcel.setList(listFilePath);

		sdcardIntent.putExtra("filelist",listParcel);
		startActivity(sdcardIntent);
	}

	// Fetches the workspace list from the server and stores it in the local database
	private String getWorkSpacesList() {
		// Returns one of the following: "SUCCESS"; the server's "desc" text when "error" is true;
		// "Server not responding" for an empty body or a failed server lookup; or "No internet
		// Connection" for any exception.
		InputStream in = null;
		ByteArrayOutputStream bout=null;
		String strResponse = "";
		SharedPreferences settings = getSharedPreferences(
				"IDriveSyncPrefFile", MODE_PRIVATE);
		String serverName = "";
		String username = "";
		String password = "";
		String encKey = "";
		serverName = settings.getString("servername", serverName);
		username = settings.getString("username", username);
		password = settings.getString("password", password);
		encKey = settings.getString("encpassword", encKey);
		// The stored key is decrypted only when one is present. An empty key is passed on
		// unchanged and later left out of the request.
		if ((encKey != null) && (!encKey.equals(""))) {
			encKey = Utility.getDecryptedPvtKey(getApplicationContext(),
					encKey);
		}

		if (serverName.equalsIgnoreCase("")) {

			String response = getServerAddress(username, password);

			if (response.equalsIgnoreCase("SUCCESS")) {
				serverName = settings.getString("servername", serverName);
			} else {
				return "Server not responding";
			}
		}
		String strURL = "https://mobile.filesync.example/workspacesapp/getStatus";
		try {
			in = OpenHttpConnectionEvsListing(strURL, username, password,encKey);
			   
			bout= new ByteArrayOutputStream();
			byte[] buffer=new byte[8192];
			
			int len=0;
			// Reads until read returns -1. A zero-length read just loops again.
			while((len=in.read(buffer))>=0)
			{
				bout.write(buffer, 0, len);
			}
			byte[] data= bout.toByteArray();
			
			  String strStatus=new String(data,"UTF-8");
	          if (strStatus.trim().equals("")) {
	            return "Server not responding";
	          } else {
	        	JSONObject jObject=new JSONObject(strStatus);
	        	boolean bError=jObject.getBoolean("error");
	            if (bError) {
	              String descString = jObject.getString("desc");
	              return descString;
	            } else {
	              strResponse = "SUCCESS";
	              // Workspace rows are cleared only after a non-error response and then refilled
	              // from "workspaces", so the table follows the latest list.
	              Utility.deleteWorkSpace(getApplicationContext());
	              
	              JSONArray workspaceArray=jObject.getJSONArray("workspaces");
	              
	              for(int i=0;i<workspaceArray.length();i++)
	              {
	            	  JSONObject workspaceObject=null; 
	            	  try
        			  {
	            		  workspaceObject=workspaceArray.getJSONObject(i);
        			  } catch (Exception e) {
        				e.printStackTrace();
        			  }
	            	  
	            	  Utility.addWorkspacestoDB(workspaceObject, getApplicationContext());
	              }
	            }
	          }
	        } catch (IOException e1) {
	        	System.out.println("Exception:"+e1.toString());
        	return "No internet Connection";
		} catch (Exception e) {
			System.out.println("Exception:"+e.toString());
			return "No internet Connection";
		} finally
		{
			try
			{
				in.close();
				bout.close();
			}
			catch(Exception ex)
			{}
		}
		return strResponse;

	}

  
	/**
	 * Posts the credentials form-encoded in UTF-8 and returns the response body stream, which the
	 * caller must close.
	 */
	private InputStream OpenHttpConnectionEvsListing(String strURL,
			String username, String password,String encKey) throws IOException {
		HttpClient httpclient=HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    	
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			// pvtkey is sent only when a non-empty key is given.
			if ((encKey != null) && (!encKey.equals("")))
			{
				nameValuePairs.add(new BasicNameValuePair("pvtkey", encKey));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

			// Protocol and I/O failures are both rethrown as IOException("No internet
			// Connection").
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();

			return entity.getContent();

		} catch(ClientProtocolException e) { throw new IOException("No internet Connection"); } catch (IOException e) { throw new IOException("No internet Connection"); }
	}
}
