/*
 * Lets the user pick email addresses from the device contacts and posts a share request for one or
 * more files to a remote HTTPS endpoint. onCreate builds the file list from intent extras or a
 * shared container, loads email Data rows into a CursorAdapter, and wires a TextWatcher that
 * re-filters that adapter through a FilterQueryProvider, which reports empty results to the UI
 * through a Handler. Tapping a row toggles its entry in emailList, keyed by the row id. Tapping
 * the bottom bar runs share(), which starts a ShareTask. Its background normalShare call builds
 * the form in OpenHttpConnectionForShareFile and reads the JSON reply into a result string, which
 * onShareTaskCompleted turns into a toast.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.ShareInfo;
import com.dordero.android.idrivesync.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class ContactShareActivity extends Activity implements
		OnClickListener {

	/**
	 * Selected contacts keyed by the Data row _ID, which is the adapter's item id; each value
	 * holds first name, last name (or the literal "NULL") and email at indexes 0, 1 and 2.
	 */
	HashMap<Long,ArrayList<String>> emailList ;
	ListView emailListView ;
	TextView middle;
	RelativeLayout  bottomBar ;
	/**
	 * Files to share; each one adds a type and a path[] pair to the request form.
	 */
	ArrayList<ShareInfo> shareList ;
	private Cursor contactCursor ;
	ContactEmailCursorAdapter adapter ;
	EditText searchFilter;
	private ProgressDialog progressDialog;
	private  String fileType;
	ShareTask shareTask ;
	String name;
	/**
	 * Extra typed addresses; when non-null they are trimmed and sorted in place and merged with
	 * emailList while the request is built.
	 */
	String[] split;
	/**
	 * Set to true once any selected contact email passes checkEmail during request building.
	 */
	boolean validEmailID = false;
	int[] textViews;
	
	private ContentResolver oContentResolver ;
	String additionalConstraint = "%@%.__%" ;
	/**
	 * Unfiltered selection, kept so the filter provider can reuse it when the search text is
	 * blank.
	 */
	private String strSelection ;
	private String sortPattern ;
	String[] cols ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contactshare);	

		// With extras, exactly one file comes from "filepath"/"filetype". Otherwise the shared
		// container supplies the list and fileType stays null, which later picks the success toast
		// text.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			shareList = new ArrayList<ShareInfo>();
			fileType = extras.getString("filetype");

			ShareInfo shareInfo = new ShareInfo(extras.getString("filepath"),fileType);
			shareList.add(shareInfo);
		}
		else shareList = ArrayListContainer.getFilesForShare();

		searchFilter = (EditText) findViewById(R.id.Searchfilter_id);
		searchFilter.setHint(R.string.searchemail) ;
		emailList = new HashMap<Long, ArrayList<String>>();
		emailListView = (ListView)findViewById(R.id.EmailList_id);
		middle = (TextView)findViewById(R.id.textMiddle);
		bottomBar  = (RelativeLayout)findViewById(R.id.bottomBar);
		emailListView.setTextFilterEnabled(true);
		emailListView.setClickable(true);
		emailListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Toggles both the checkbox and emailList, keyed by row id, so getView can restore the
		// check state after scrolling or filtering recycles the row view.
		emailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View parentItem,int position, long id) {	

				CheckBox checkbox  = (CheckBox)parentItem.findViewById(R.id.checkBox);
				TextView emailid = (TextView)parentItem.findViewById(R.id.textView1);
				TextView userFirstName = (TextView)parentItem.findViewById(R.id.textView2);
				TextView userLastName = (TextView)parentItem.findViewById(R.id.textView3);
				if(emailList.containsKey(id) ){
					checkbox.setChecked(false);

					emailList.remove(id);
				}	

				else {
					checkbox.setChecked(true);
					String email = emailid.getText().toString();
					String fname = userFirstName.getText().toString();
					String lname = userLastName.getText().toString();

					ArrayList<String> userInfo = new ArrayList<String>();
					// Empty names, or names with characters outside checkText's set, are sent as
					// "NULL"; for example "Anne-Marie" is kept while "O'Brien" becomes "NULL". A
					// hidden name view holds empty text, so it also becomes "NULL".
					if(fname != null && fname.equals(""))
						userInfo.add(0,"NULL");
					else if(checkText(fname))
						userInfo.add(0,fname);
					else 
						userInfo.add(0,"NULL");

					if(lname != null && lname.equals(""))
						userInfo.add(1,"NULL");
					else if(checkText(lname))
						userInfo.add(1,lname);
					else 
						userInfo.add(1,"NULL");

					userInfo.add(2,email);
					emailList.put(id,userInfo);
				}

			}

		});
		bottomBar.setOnClickListener(this);

		searchFilter.addTextChangedListener(oTextWatcher);

		// Keeps only email Data rows that match the address shape and are longer than 3
		// characters; sqlEscapeString quotes each constant as an SQL string literal.
		strSelection = Data.MIMETYPE + "=" + DatabaseUtils.sqlEscapeString(Email.CONTENT_ITEM_TYPE) + " AND " + Email.DATA + " LIKE " + DatabaseUtils.sqlEscapeString(additionalConstraint) + " AND length("+Email.DATA+")>3";
		oContentResolver = getContentResolver();
		// Case-insensitive ascending order by email address, used by every query in this activity.
		sortPattern =  Email.DATA + " COLLATE NOCASE " + "ASC" ;
		// Data._ID is "_id", the column CursorAdapter needs for item ids; RAW_CONTACT_ID is used
		// later to look up the owner's name.
		cols = new String[] {Data._ID,Data.RAW_CONTACT_ID,Email.DATA};
		
		
		contactCursor = oContentResolver.query(Data.CONTENT_URI,cols,strSelection,null,sortPattern);
		textViews = new int[] { R.id.textView1 };
		adapter = new ContactEmailCursorAdapter(this, R.layout.contact_item,contactCursor);
		// Empty-state message shown in the middle of the screen when no address qualifies.
		if(contactCursor.getCount()>0 ) middle.setText("");
		else middle.setText("No contacts found with email address!");

		emailListView.setAdapter(adapter);

		// Filter runs this query on a worker thread, so the status text goes through the Handler
		// instead of touching the view here.
		adapter.setFilterQueryProvider(new FilterQueryProvider() {

			public Cursor runQuery(CharSequence constraintSeq) {
				String constraint = constraintSeq.toString();
				Cursor contactCursor;
				Message msg = new Message();
				if(constraint.trim().equalsIgnoreCase("")){
					contactCursor = oContentResolver.query(Data.CONTENT_URI,cols,strSelection,null,sortPattern);
					if(contactCursor.getCount()>0) {
						msg.obj = "";
						handler.sendMessage(msg);
					}
					else  {
						msg.obj = "No contacts found with email address!";
						handler.sendMessage(msg);
					}

				}
				else {
					// Prefix match on the address; typing "jo" gives LIKE 'jo%', combined with the
					// shape and length constraints and the same sort order.
					String modifiedConstraint = constraint  + "%";
					String strSelection2 = Data.MIMETYPE + "=" + DatabaseUtils.sqlEscapeString(Email.CONTENT_ITEM_TYPE) + " AND " + Email.DATA + " LIKE " + DatabaseUtils.sqlEscapeString(modifiedConstraint) + " AND "+ Email.DATA + " LIKE " + DatabaseUtils.sqlEscapeString(additionalConstraint)+ " AND length("+Email.DATA+")>3";
					contactCursor = oContentResolver.query(Data.CONTENT_URI,cols,strSelection2,null,sortPattern);
					if(contactCursor.getCount()>0) {
						msg.obj = "";
						handler.sendMessage(msg);
					}
					else  {
						msg.obj = "No contacts found with email address!";
						handler.sendMessage(msg);
					}



				}
				return contactCursor;
			}
		});
	}

	/**
	 * Created on the main thread during field init, so handleMessage runs on the UI thread;
	 * msg.obj carries the status text for the middle view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String strValue = (String)msg.obj;
			middle.setText(strValue);

		}
	};

	/**
	 * Accepts letters, digits, underscore, hyphen and space. An empty string also matches, but
	 * callers test for "" first.
	 */
	public final Pattern  TEXT_ADDRESS_PATTERN = Pattern.compile("^[a-zA-Z0-9\\_\\-\\ ]*$");

	private boolean checkText(String text) {
		Matcher matcher = TEXT_ADDRESS_PATTERN.matcher(text);
		return matcher.matches();
	}

	/**
	 * Overrides getView directly instead of newView/bindView. It inflates the row layout only when
	 * no recycled view is given, and for each row runs a second query for the contact's structured
	 * name.
	 */
	private class ContactEmailCursorAdapter extends CursorAdapter {

		int layout ;

		public ContactEmailCursorAdapter(Context context, int layout,
				Cursor cursor) {
			super(context, cursor);
			this.layout = layout;
			
			
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return null;
		}

		@Override
		public View getView(int pos,View inView, ViewGroup parent) {
			
			View v = inView;
			if (v == null) {
				LayoutInflater inflater = getLayoutInflater();
				v = inflater.inflate(layout, null);
			}
			// getItem returns the adapter's cursor already moved to pos.
			Cursor c = (Cursor)getItem(pos);
			int nIndex = c.getColumnIndex(Data._ID);
			Long  idColumn= c.getLong(nIndex);
			 nIndex = c.getColumnIndex(Data.RAW_CONTACT_ID);
			String userId = c.getString(nIndex);
			nIndex = c.getColumnIndex(Email.DATA); 
			String emailColumn = c.getString(nIndex);
			TextView emailid = (TextView)v.findViewById(R.id.textView1);
			TextView userFirstName = (TextView)v.findViewById(R.id.textView2);
			TextView userLastName = (TextView)v.findViewById(R.id.textView3);
			userFirstName.setVisibility(View.GONE);
			userLastName.setVisibility(View.GONE);
			
			CheckBox checkbox = (CheckBox)v.findViewById(R.id.checkBox);

			
			String firstname = null ;
			String lastname = null ;
			// Look up the structured name of the contact that owns this email row
			Cursor c1 = oContentResolver.query(Data.CONTENT_URI, new String[] {StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME}, Data.RAW_CONTACT_ID + "=" +  DatabaseUtils.sqlEscapeString(userId) + " AND "+ Data.MIMETYPE + "=" + DatabaseUtils.sqlEscapeString(StructuredName.CONTENT_ITEM_TYPE), null, null);
			// Takes given and family name from the first StructuredName row of the same raw
			// contact, then closes the cursor at once.
			if(c1 != null && c1.getCount() > 0){
				c1.moveToFirst();
				firstname = c1.getString(0);	
				lastname = c1.getString(1);	
			}
			if(c1 != null) c1.close();

			// Name views are hidden above and shown again only when a value exists, so a recycled
			// row never keeps another contact's visibility.
			if(firstname != null){
				userFirstName.setVisibility(View.VISIBLE);
				
			}
			if(lastname != null){
				userLastName.setVisibility(View.VISIBLE);
				
			}

			userFirstName.setText(firstname);
			userLastName.setText(lastname);
			// Check state comes from emailList, not from the recycled view, which may belong to a
			// different row.
			if(emailList.containsKey(idColumn )){
				checkbox.setChecked(true);

			}
			else checkbox.setChecked(false);

			emailid.setText(emailColumn);
			
			return v;
		}



	}


	/**
	 * Dialog id 0 is the non-cancelable progress dialog. ShareTask.onPreExecute shows it and
	 * onShareTaskCompleted removes it with removeDialog, so each share builds a fresh one.
	 */
	@Override

	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch(id) {

		case 0:

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Sharing is in progress...");			
			dialog = progressDialog;
			break;

		default:

			dialog = super.onCreateDialog(id);

			break;

		}

		return dialog;

	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further filter runs once the activity is going away.
		searchFilter.removeTextChangedListener(oTextWatcher);
		// Closes the cursor the adapter currently holds.
		adapter.changeCursor(null);
	}

	private void share() {


		if(emailList == null && split == null)
			Utility.showToast(getApplicationContext(), "No email address selected");

		else if(emailList == null && split!= null){
			if(split.length>0) {
				String element0 = split[0];
				if(element0 != null && !(element0.equalsIgnoreCase("") ) ){
					if(Utility.isOnline(getApplicationContext())) {				
						shareTask = new ShareTask(ContactShareActivity.this);
						shareTask.execute();
					}
					else Utility.showToast(getApplicationContext(), "No internet Connection");
				}
				else Utility.showToast(getApplicationContext(), "No email address selected");
			}
			else Utility.showToast(getApplicationContext(), "No email address selected");

		}
		
		else if(emailList != null && split== null){
			
			if(emailList.size()>0) {
				if(Utility.isOnline(getApplicationContext())) {				
					shareTask = new ShareTask(ContactShareActivity.this);
					shareTask.execute();
				}
				else Utility.showToast(getApplicationContext(), "No internet Connection");
			}
			else Utility.showToast(getApplicationContext(), "No email address selected");

		}
		else {
			if(emailList.size()<=0 && split.length<=0 ) Utility.showToast(getApplicationContext(), "No email address selected");
			else {
				
				String element0 = split[0];
				if(element0!= null && !element0.equalsIgnoreCase("") ){
					if(Utility.isOnline(getApplicationContext())) {				
						shareTask = new ShareTask(ContactShareActivity.this);
						shareTask.execute();
					}
					else Utility.showToast(getApplicationContext(), "No internet Connection");
				}
				else Utility.showToast(getApplicationContext(), "No email address selected");
			}
		}
	}

	/**
	 * Holds a reference to the activity. onKeyDown can clear it with setActivity(null), and
	 * onPostExecute then skips the completion callback.
	 */
	private class ShareTask extends AsyncTask<String, Void, Void>{

		ContactShareActivity activity;
		String result;

		public ShareTask(ContactShareActivity activity) {
			this.activity = activity;
		}

		protected void onPreExecute() {

			super.onPreExecute();
			activity.showDialog(0);

		}


		@Override
		protected Void doInBackground(String... params) {
			// Network work runs on the worker thread; the result is read on the UI thread in
			// onShareTaskCompleted after onPostExecute.
			result = normalShare();
			return null;
		}

		public String getResult() {
			return result;
		}

		public void setActivity(ContactShareActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			if(activity != null) activity.onShareTaskCompleted();

		}


	}

	/**
	 * Maps the result string to a toast. A bad username or password, or a canceled account, also
	 * clears stored data through Utility.deleteAlldata. Any unrecognized text, including "Server
	 * not responding", shows the connection message.
	 */
	public void onShareTaskCompleted() {

		removeDialog(0);

		String result = shareTask.getResult();

		if(result.equalsIgnoreCase("SUCCESS")){

			if(fileType == null)
				Utility.showToast(getApplicationContext(), "Link has been shared");
			else if(fileType.equals("folder") )
				Utility.showToast(getApplicationContext(), "Link shared successfully");
			else Utility.showToast(getApplicationContext(), "Link shared successfully");

		}
		else if((result.toLowerCase().indexOf("invalid username or password") != -1) || (result.equalsIgnoreCase("INVALID PASSWORD"))){
			Utility.deleteAlldata(getApplicationContext());
			Toast toast = Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", Toast.LENGTH_SHORT);	
			toast.show();  
		}
		else if(result.equalsIgnoreCase("you are trying to access a canceled account.")){
			Utility.deleteAlldata(getApplicationContext());
			Toast toast = Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account", Toast.LENGTH_SHORT);	
			toast.show();  

		}else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused." , Toast.LENGTH_SHORT).show();
		}
		else Utility.showToast(getApplicationContext(), "No internet Connection");	
	}

	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	/**
	 * Reads the stored credentials, sends the request, reads the whole body in 8 KB chunks until
	 * read returns -1, and parses it as UTF-8 JSON. It returns "SUCCESS" when "error" is false and
	 * the server's "desc" when it is true. A blank or unparsable body gives "Server not
	 * responding" and any other exception gives "No internet Connection".
	 */
	private String normalShare(){

		InputStream in = null;
		ByteArrayOutputStream bout= null;
		String strUsername="",strPassword="";
		SharedPreferences settings =getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
		strUsername = settings.getString("username",strUsername);
		strPassword = settings.getString("password",strPassword);
		strPassword = settings.getString("password",strPassword);
		String strURL = "https://mobile.sync-share.example/share/create";

		String strResponse = null;
		try {
			in = OpenHttpConnectionForShareFile(strURL,strUsername,strPassword);
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) >= 0) {


				bout.write(buffer, 0, len);
			}
			byte[] data= bout.toByteArray();
			String strStatus = new String(data,"UTF-8");
			if(strStatus.trim().equals("")) {
				strResponse = "Server not responding";
				return strResponse;
			}

			JSONObject jsonObject = new JSONObject(strStatus);


			if(jsonObject.getBoolean("error")){
				strResponse=jsonObject.getString("desc");
			}
			else {
				strResponse="SUCCESS";

			}

			return strResponse;
		} 

		catch (JSONException e) {
			strResponse = "Server not responding";
			return strResponse;
		}
		catch (IOException e) {
			strResponse = "No internet Connection"; 
			return strResponse;
		}

		catch (Exception e) {
			strResponse = "No internet Connection";
			return strResponse;
		}
		finally{
			try{
				in.close();
				bout.close();
			}
			catch(Exception e){

			}
		}

	}

	/**
	 * Form order is username and password, then a type/path[] pair per file, then an
	 * fname[]/lname[]/email[] triple per valid selected contact, then "NULL"-named triples for
	 * typed addresses not already sent.
	 */
	private InputStream OpenHttpConnectionForShareFile(String strURL,String username, String password) throws IOException {

		ArrayList<String> list = new ArrayList<String>();
		// Case-insensitive ordering; split is sorted with this same comparator because
		// binarySearch needs the array ordered the way it searches.
		Comparator<String> comparator = new Comparator<String>(){
			public int compare(String object1, String object2) {

				return object1.compareToIgnoreCase(object2);
			}         
		};

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);

		try { 

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("username", username)); 
			nameValuePairs.add(new BasicNameValuePair("password", password));

			int size = shareList.size();

			for(int i=0 ; i <size;i++){
				ShareInfo shareInfo = shareList.get(i);
				nameValuePairs.add(new BasicNameValuePair("type", shareInfo.fileType)); 
				nameValuePairs.add(new BasicNameValuePair("path[]",shareInfo.filePath)); 
			}	

			// Sorted so that selected contacts can be matched against typed addresses
			if(split != null)
				if(split.length > 0 ){
					for(int i=0 ; i <split.length; i++) {
						split[i] = split[i].trim();
					}
					Arrays.sort(split,comparator);
				}

			Iterator<Map.Entry<Long, ArrayList<String>>> itr= emailList.entrySet().iterator();

			while(itr.hasNext()){

				Long key = itr.next().getKey();
				ArrayList<String> user = emailList.get(key);
				String email = user.get(2);
				if(email != null) {
					email = email.trim();
					if(split != null)
						if(split.length > 0 ){
							int index = Arrays.binarySearch(split, email,comparator);
							if(index >= 0) list.add(email);
						}

					if(email.length()>3){
						if(checkEmail(email)) 
						{
							validEmailID = true;
							nameValuePairs.add(new BasicNameValuePair("fname[]", user.get(0))); 
							nameValuePairs.add(new BasicNameValuePair("lname[]", user.get(1)));
							nameValuePairs.add(new BasicNameValuePair("email[]", email));
						}
					}

				}

			}

			if(split != null)
				if(split.length > 0 )
					for(String email : split ) {

						if(email!=null) {
							if(list.contains(email))
								continue;

							if(email.length()>3){
								if(checkEmail(email)) 
								{   
									nameValuePairs.add(new BasicNameValuePair("fname[]", "NULL")); 
									nameValuePairs.add(new BasicNameValuePair("lname[]", "NULL"));
									nameValuePairs.add(new BasicNameValuePair("email[]", email));
								}
							}
						}

					}


			// Repeated bracketed names such as email[] are sent as separate form fields in this
			// order, encoded as UTF-8.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			return is;

		} catch (ClientProtocolException e) {
			// Both protocol and I/O failures surface as an IOException with a fixed message, which
			// normalShare maps to "No internet Connection".
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}      
	}

	private boolean checkEmail(String email) {

		Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
		return matcher.matches();
	}

	/**
	 * Refreshes the empty-state message each time the activity becomes visible; any failure
	 * reading the cursor is ignored.
	 */
	protected void onStart() {
		super.onStart();
		try {

			if(contactCursor.getCount()>0 ) middle.setText("");
			else middle.setText("No contacts found with email address!");
		}
		catch(Exception e){

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back cancels the task with interruption and detaches it from the activity. The key still
		// goes to super, so the default back handling runs.
		case KeyEvent.KEYCODE_BACK:
			if(shareTask != null)
			{
				shareTask.cancel(true);
				shareTask.setActivity(null);
			}

			break;

		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Only the bottom bar is registered with this listener, and it starts the share flow.
	 */
	public void onClick(View view) {

		switch(view.getId()) {

		case R.id.bottomBar:

			share();

			break;

		}

	}

	private TextWatcher oTextWatcher = new TextWatcher(){

		public void afterTextChanged(Editable editable) {
			// Starts an asynchronous filter with the current text, which ends in the provider's
			// runQuery, then sets the adapter on the list again.
			adapter.getFilter().filter(editable);
			emailListView.setAdapter(adapter);

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};
}
