/*
 * Lets the user pick Facebook friends from a searchable, checkable list and hand the chosen ones
 * to a post dialog that shares a file link on their walls. The flow runs in a fixed order.
 * onCreate signs in if the session is invalid, then GetFriendList fetches and sorts the friends in
 * the background, and onGetFriendListCompleted fills the adapter. Taps on rows toggle entries in
 * selectedFriends, and the bottom bar opens FbPostDialog with that map. The adapter, MyFilter and
 * onItemClick share friendList and selectedFriends. Share results come back through
 * onFbShareTaskCompleted, and cancelling a dialog or pressing back stops the tasks and closes the
 * screen.
 */
package com.dordero.android.idrivesync;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.github.droidfu.cachefu.ImageCache;
import com.github.droidfu.imageloader.ImageLoader;
import com.github.droidfu.widgets.WebImageView;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.FbPostDialog;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.MultipleFbShareTask;
import com.dordero.android.idrivesync.util.MyFacebook;
import com.dordero.android.idrivesync.util.Utility;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbFriendShareActivity extends IDriveSyncActivity implements
		AdapterView.OnItemClickListener, Facebook.DialogListener,
		View.OnClickListener, DialogInterface.OnCancelListener,
		FbShareTaskInterface {
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final int DIALOG_LOADING_ID = 0;
	private static final int DIALOG_POST_SHARE_ID = 1;
	/**
	 * Joins a friend's id and name in a row's content description so onItemClick can recover both.
	 * StringTokenizer treats it as the set of characters '<' and '>', not as one whole string.
	 */
	private final String DELIMETER = "<<<<>>>>";
	private ProgressDialog progressDialog;
	String uid;
	String filepath;
	String fileType;
	String fileName;
	String privateMesg;
	RelativeLayout bottomBar;
	TextView middle;
	String fileLink;
	TextView shareText;
	ImageView shareImage;
	/**
	 * The full friend list as last loaded, each entry {name, id} in that order. MyFilter always
	 * filters from this list, so a search never narrows an already filtered result.
	 */
	ArrayList<String[]> friendList = new ArrayList<String[]>();
	ListView listView;
	private EditText searchFilter;

	FriendListAdapter adapter;
	/**
	 * Chosen friends keyed by Facebook id with the name as value. Keying by id keeps two friends
	 * with the same name apart, and the map is handed as-is to FbPostDialog.
	 */
	HashMap<String, String> selectedFriends = new HashMap<String, String>();
	SharedPreferences settings;
	MultipleFbShareTask shareTask;
	private GetFbValueTask getUidTask = null;
	GetFriendList getFriendList;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, getClass().getName());
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contactshare);

		// Reads the file details that the post dialog needs later. A key missing from the intent
		// simply leaves its field null.
		Bundle extras = getIntent().getExtras();
		filepath = extras.getString("filepath");
		fileType = extras.getString("filetype");
		fileName = extras.getString("fileName");
		fileLink = extras.getString("fileLink");
		privateMesg = extras.getString("privatemesg");

		searchFilter = (EditText) findViewById(R.id.Searchfilter_id);
		searchFilter.setHint(R.string.searchname);
		searchFilter.addTextChangedListener(oTextWatcher);

		listView = (ListView) findViewById(R.id.EmailList_id);

		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
		middle = (TextView) findViewById(R.id.textMiddle);

		shareImage = (ImageView) findViewById(R.id.shareImage);
		shareText = (TextView) findViewById(R.id.shareText);

		shareImage.setImageResource(R.drawable.facebook_cdpi);
		shareText.setText("Post on wall");

		settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		adapter = new FriendListAdapter();
		adapter.setList(friendList);
		listView.setAdapter(adapter);

		bottomBar.setOnClickListener(this);
		listView.setOnItemClickListener(this);

		// The search box and share bar stay hidden until onGetFriendListCompleted finds at least
		// one friend.
		searchFilter.setVisibility(View.INVISIBLE);
		bottomBar.setVisibility(View.INVISIBLE);

		getFriendList = new GetFriendList(FbFriendShareActivity.this);
		// With a valid session the list loads at once. Otherwise authorize shows sign-in, and
		// onComplete starts the same task once the user is signed in.
		if (!MyFacebook.getFacebookObj(FACEBOOK_APP_ID)
				.isSessionValid()) {
			MyFacebook.getFacebookObj(FACEBOOK_APP_ID).authorize(
					FbFriendShareActivity.this, Constants.permissions,
					FbFriendShareActivity.this);
		} else {
			if (getFriendList != null)
				getFriendList.execute();
		}
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the sign-in activity result to the Facebook object, which then reports the
		// outcome through onComplete, onError or onFacebookError.
		MyFacebook.getFacebookObj(FACEBOOK_APP_ID).authorizeCallback(
				requestCode, resultCode, data);
	}

	/**
	 * Runs on the main thread after GetFriendList finishes. On "SUCCESS" it swaps in the sorted
	 * list, replacing the field so later filtering uses it. An empty list toasts and closes the
	 * screen, and any other result text is shown as a toast.
	 */
	void onGetFriendListCompleted() {
		String result = getFriendList.getResult();
		if (result.equalsIgnoreCase("SUCCESS")) {
			friendList = getFriendList.getSortedFriendList();
			adapter.setList(friendList);
			adapter.notifyDataSetChanged();

			if (friendList.size() > 0) {
				searchFilter.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
				middle.setText("");
			} else {
				Utility.showToast(getApplicationContext(), "No friends to share!");
				finish();
			}
		} else
			Utility.showToast(getApplicationContext(), result);
		// The loading dialog is removed rather than dismissed so onCreateDialog builds a fresh one
		// the next time it is shown.
		removeDialog(DIALOG_LOADING_ID);
	}

	private TextWatcher oTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Filtering runs asynchronously. The visible list changes later in
			// MyFilter.publishResults, not here.
			adapter.getFilter().filter(s);
			listView.setAdapter(adapter);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both dialogs can be cancelled with back but not by touching outside. Cancelling goes to
		// onCancel(DialogInterface), which stops the tasks and finishes the activity.
		switch (id) {
		case DIALOG_LOADING_ID:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			progressDialog.setOnCancelListener(this);
			return progressDialog;
		case DIALOG_POST_SHARE_ID:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Posting on friends' wall...");
			progressDialog.setOnCancelListener(this);
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Nothing happens without at least one ticked friend. Without a valid session it signs in
	 * first, and onComplete then opens the post dialog because selectedFriends is not empty.
	 */
	private void share() {
		if (selectedFriends == null) {
			Utility.showToast(getApplicationContext(), "Select friends to share");
		} else {
			if (selectedFriends.size() > 0) {
				if (MyFacebook.getFacebookObj(FACEBOOK_APP_ID)
						.isSessionValid()) {
					launchMultipleFbShareTask();
				} else {
					MyFacebook.getFacebookObj(FACEBOOK_APP_ID)
							.authorize(FbFriendShareActivity.this,
									Constants.permissions,
									FbFriendShareActivity.this);
				}
			} else {
				Utility.showToast(getApplicationContext(), "Select friends to share");
			}
		}
	}

	void launchMultipleFbShareTask() {
		FbPostDialog dialog = new FbPostDialog(FbFriendShareActivity.this,
				fileName, fileType, fileLink, filepath, selectedFriends);
		dialog.show();
	}

	@Override
	public void onFbShareTaskCompleted() {
		// Maps the share task's result text to a message. Credential and canceled-account errors
		// erase stored data through Utility.deleteAlldata. The permission error "#200", the "#341"
		// limit and "Not logged into facebook" end the activity, the last after logging out. The
		// maintenance and "#341" checks are case-sensitive substring matches, while most of the
		// others ignore case.
		removeDialog(DIALOG_POST_SHARE_ID);
		String result = shareTask.getResult();
		if (result.equalsIgnoreCase("SUCCESS")) {
			if (fileType.equalsIgnoreCase("file"))
				Utility.showToast(getApplicationContext(), "Link has been posted on Facebook");
			else
				Utility.showToast(getApplicationContext(), "Link has been posted on Facebook");
		} else {

			if (result.toLowerCase().indexOf("invalid username or password") != -1
					|| result.equalsIgnoreCase("INVALID PASSWORD")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else if (result
					.equalsIgnoreCase("(#200) The user hasn't authorized the application to perform this action")) {
				finish();
				Toast.makeText(
						getApplicationContext(),
						"You must allow 'Post on your behalf' permission to post on facebook",
						Toast.LENGTH_SHORT).show();
			} else if (result.indexOf("#341") != -1) {
				finish();
				Toast.makeText(getApplicationContext(),
						"Unable to share! One-Day limit reached. Try later",
						Toast.LENGTH_SHORT).show();
			} else if (result.equalsIgnoreCase("Not logged into facebook")) {
				Utility.fbLogout(FbFriendShareActivity.this);
				finish();
			} else
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows whatever list setList last gave it, either the full friend list or a filter result. It
	 * reuses one MyFilter for every search.
	 */
	public class FriendListAdapter extends BaseAdapter implements Filterable {

		LayoutInflater layoutInflater;
		ArrayList<String[]> internalList = new ArrayList<String[]>();
		MyFilter filter = new MyFilter();

		public FriendListAdapter() {
			layoutInflater = FbFriendShareActivity.this.getLayoutInflater();
		}

		public int getCount() {
			return internalList.size();
		}

		/**
		 * Set current list shown.
		 */
		public void setList(ArrayList<String[]> newList) {
			// Keeps a reference to the given list and does not copy it, so the adapter and
			// friendList can be the same object.
			internalList = newList;
		}

		public Object getItem(int position) {
			return internalList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Recycles rows through a ViewHolder kept in the view's tag. Because a recycled row still
		 * shows its old checkbox and picture, every field is reset here for the current item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder myViewHolder;
			if (convertView == null) {
				myViewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.friendlistitem,
						null);
				myViewHolder.friendImage = (WebImageView) convertView
						.findViewById(R.id.id_webImageView);
				myViewHolder.friendName = (TextView) convertView
						.findViewById(R.id.listdata);
				myViewHolder.check = (CheckBox) convertView
						.findViewById(R.id.id_checkBox);
				convertView.setTag(myViewHolder);
			} else
				myViewHolder = (ViewHolder) convertView.getTag();
			String[] item = (String[]) getItem(position);
			String name = item[0];
			String id = item[1];
			String url = "https://graph.facebook.com/" + id + "/picture";
			myViewHolder.friendImage.setImageUrl(url);
			myViewHolder.friendImage
					.setNoImageDrawable(R.drawable.fb_default_image);

			ImageCache imageCache = ImageLoader.getImageCache();
			if (imageCache == null)
				myViewHolder.friendImage.loadImage();
			else {
				// Cached bytes are decoded straight into the image view. Otherwise the
				// WebImageView fetches the picture from the URL itself.
				boolean containsKey = imageCache.containsKey(url);
				if (containsKey) {
					byte[] imageData = imageCache.get(url);
					myViewHolder.friendImage.setImageBitmap(BitmapFactory
							.decodeByteArray(imageData, 0, imageData.length));
				}

				else
					myViewHolder.friendImage.loadImage();
			}
			// onItemClick reads the id and name back from this string.
			convertView.setContentDescription(id + DELIMETER + name);
			// The checkbox mirrors selectedFriends, so ticks follow the friend rather than the row
			// position when rows are recycled or the list is filtered.
			if (selectedFriends.containsKey(id))
				myViewHolder.check.setChecked(true);
			else
				myViewHolder.check.setChecked(false);
			myViewHolder.friendName.setText(name);
			return convertView;
		}

		@Override
		public Filter getFilter() {
			return filter;
		}
	}

	private static class ViewHolder {
		WebImageView friendImage;
		TextView friendName;
		CheckBox check;
	}

	/**
	 * Case-insensitive substring search on the friend's name, run off the main thread. For
	 * example, the query "an" keeps "Dan" and "ANNA" but drops "Bob". A blank or all-space query
	 * returns the whole friendList.
	 */
	class MyFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			String query = constraint.toString();
			FilterResults filterResults = new FilterResults();
			ArrayList<String[]> filterList = new ArrayList<String[]>();
			String temp = "";

			if (friendList == null)
				filterResults.values = friendList;
			else if (query.trim().equals(""))
				filterResults.values = friendList;
			else {
				for (int i = 0; i < friendList.size(); i++) {
					String[] strArr = friendList.get(i);
					temp = strArr[0];
					if (temp.toLowerCase().contains(query.toLowerCase()))
						filterList.add(strArr);
				}
				filterResults.values = filterList;
			}
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			if (results != null)
				if (results.values != null) {
					// Replaces the adapter's list with the filtered list and redraws it. A null
					// result leaves the current list as it is.
					ArrayList<String[]> values = (ArrayList<String[]>) results.values;
					adapter.setList(values);
					adapter.notifyDataSetChanged();
				}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Recovers the id and name that getView stored. The first token is the id and the second
		// is the name, which runs up to the next '<' or '>', if any.
		String friendDesc = (String) view.getContentDescription();

		StringTokenizer strToken = new StringTokenizer(friendDesc, DELIMETER);
		String friendID = strToken.nextToken();
		String friendName = strToken.nextToken();
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.id_checkBox);
		// Toggles selection. Adding or removing by id also updates the tapped row's checkbox right
		// away, without waiting for a redraw.
		if (selectedFriends.containsKey(friendID)) {
			selectedFriends.remove(friendID);
			checkBox.setChecked(false);
		} else {
			selectedFriends.put(friendID, friendName);
			checkBox.setChecked(true);
		}
	}

	/**
	 * Fetches "me/friends" with the current access token and turns each entry of the "data" array
	 * into {name, id}. It reports "SUCCESS" or "Server not responding" through getResult.
	 */
	private class GetFriendList extends AsyncTask<Void, Void, Void> {
		private JSONArray jsonArray;
		private ArrayList<String[]> innerfriendList = new ArrayList<String[]>();

		private String result;
		private FbFriendShareActivity activity;

		public GetFriendList(FbFriendShareActivity activity) {
			this.activity = activity;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (activity != null)
				activity.showDialog(DIALOG_LOADING_ID);
		}

		@Override
		protected Void doInBackground(Void... params) {
			Bundle param = new Bundle();
			param.putString(Facebook.TOKEN, MyFacebook.getFacebookObj(
					FACEBOOK_APP_ID).getAccessToken());

			String json = null;
			// Network errors are only logged, so json may stay null. Parsing then throws, and the
			// generic catch turns that into "Server not responding".
			try {
				json = MyFacebook.getFacebookObj(FACEBOOK_APP_ID)
						.request("me/friends", param, "GET");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				String temp[] = null;
				JSONObject object = null;
				jsonArray = new JSONObject(json).getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					temp = new String[2];
					object = (JSONObject) jsonArray.get(i);
					String name = object.getString("name");
					String id = object.getString("id");
					temp[0] = name;
					temp[1] = id;
					innerfriendList.add(temp);
				}
				result = "SUCCESS";
			} catch (JSONException e) {
				result = "Server not responding";
			} catch (Exception e) {
				result = "Server not responding";
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// When onCancel or back has cleared the activity, the result is not delivered.
			if (activity != null)
				onGetFriendListCompleted();
		}

		public void setActivity(FbFriendShareActivity activity) {
			this.activity = activity;
		}

		/**
		 * return result
		 */
		public String getResult() {
			return result;
		}

		/**
		 * Sorts in place by lowercased name and returns the same list. Lowercasing puts "bob"
		 * before "Carl", whereas a plain compareTo would put "Carl" first because uppercase
		 * letters sort before lowercase ones.
		 */
		public ArrayList<String[]> getSortedFriendList() {

			Collections.sort(innerfriendList, new Comparator<String[]>() {
				public int compare(String[] lhs, String[] rhs) {
					String lhsName = lhs[0].toLowerCase();
					String rhsName = rhs[0].toLowerCase();
					return lhsName.compareTo(rhsName);
				}
			});
			return innerfriendList;
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onComplete(Bundle values) {
		// Runs after sign-in succeeds. If the session is still not valid, a FacebookError is made
		// and shown as a toast through onFacebookError.
		if (MyFacebook.getFacebookObj(FACEBOOK_APP_ID).isSessionValid()) {
			// After the sign-in from onCreate nobody is ticked yet: the friend list loads first.
			if (selectedFriends.isEmpty())
				getFriendList.execute();
			else
				launchMultipleFbShareTask();
		} else {
			onFacebookError(new FacebookError(
					"Failed to receive access token."));
		}
	}

	@Override
	public void onError(DialogError e) {
		Utility.showToast(getApplicationContext(), e.getMessage());
	}

	@Override
	public void onFacebookError(FacebookError e) {
		Utility.showToast(getApplicationContext(), e.getMessage());
	}

	/**
	 * Fetches the signed-in user's own profile ("me") as raw JSON. It leaves the result null on
	 * network errors and then hands control to parseJSON.
	 */
	private class GetFbValueTask extends AsyncTask<Void, Void, Void> {

		FbFriendShareActivity activity;
		private String result;

		/**
		 * set result
		 */
		public void setResult(String result) {
			this.result = result;
		}

		/**
		 * return result
		 */
		public String getResult() {
			return result;
		}

		/**
		 * set activity
		 */
		public GetFbValueTask(FbFriendShareActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog(DIALOG_LOADING_ID);
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			Bundle params = new Bundle();
			params.putString(Facebook.TOKEN, MyFacebook.getFacebookObj(
					FACEBOOK_APP_ID).getAccessToken());
			String response = null;
			try {
				response = MyFacebook.getFacebookObj(FACEBOOK_APP_ID)
						.request("me", params, "GET");

				setResult(response);
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (MalformedURLException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (activity != null)
				activity.parseJSON();
		}

		/**
		 * Set activity
		 */
		public void setActivity(FbFriendShareActivity activity) {
			this.activity = activity;
		}
	}

	/**
	 * Reads the user's id from the profile JSON and, once it has one, starts a new GetFriendList.
	 * A null response only removes the loading dialog, and a parse error also shows "Server not
	 * responding".
	 */
	void parseJSON() {
		removeDialog(DIALOG_LOADING_ID);
		String json = getUidTask.getResult();
		if (json != null) {
			try {
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(json);
				uid = jsonObject.getString("id");
				if (uid != null) {
					getFriendList = new GetFriendList(
							FbFriendShareActivity.this);
					getFriendList.execute();
				} else
					Utility.showToast(getApplicationContext(), "Server not responding");
			} catch (JSONException e) {
				e.printStackTrace();
				Utility.showToast(getApplicationContext(), "Server not responding");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottomBar:
			share();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the tasks and detaching the activity keeps any late result from touching the
		// screen after it has finished.
		if (shareTask != null) {
			shareTask.cancel(true);
			shareTask.setActivity(null);
		}

		if (getFriendList != null) {
			getFriendList.cancel(true);
			getFriendList.setActivity(null);
		} else
			getFriendList = null;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back works like cancelling a dialog: it stops both tasks, closes the screen, and
			// still passes the key to the superclass.
			if (shareTask != null) {
				shareTask.cancel(true);
				shareTask.setActivity(null);
			}

			if (getFriendList != null) {
				getFriendList.cancel(true);
				getFriendList.setActivity(null);
			} else
				getFriendList = null;
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
