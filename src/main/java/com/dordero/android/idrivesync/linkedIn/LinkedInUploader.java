/*
 * Takes a drive path, file name and file type from the launching intent, asks PublicLinkTask for a
 * public link to that file, and posts the link as the user's LinkedIn status. PublicLinkTask calls
 * back onLinkTaskCompleted, which sends success to triggerUpload. triggerUpload posts with an
 * access token saved in shared preferences, or else opens LinkedinDialog for OAuth authorization.
 * FinishAuthenticate trades the OAuth callback for an access token, saves it and posts through
 * showCurrentUser. If the link task reports a missing encryption key, a dialog runs
 * StoreEncKeyTask and then repeats upload. m_link, l_intentData and m_progressDialog carry state
 * between these steps, so posting can only follow a finished link task.
 */
package com.dordero.android.idrivesync.linkedIn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientException;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.dordero.android.idrivesync.LinkedinDialog;
import com.dordero.android.idrivesync.R;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.PublicLinkTask;
import com.dordero.android.idrivesync.util.StoreEncKeyTask;
import com.dordero.android.idrivesync.util.Utility;

@SuppressLint("NewApi")
public class LinkedInUploader extends Activity implements LinkInterface{

	/**
	 * Consumer credentials that identify the app to LinkedIn; both the OAuth service and the API
	 * client factory below are built from them.
	 */
	final static public String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	final static public String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";  

	/**
	 * Keys in the OAUTH_PREF preferences file. The access token and its secret persist between
	 * runs, so later posts skip authorization. The request token secret is kept only until a
	 * successful token exchange removes it.
	 */
	public static final String PREF_TOKEN = "linkedin_token";
	public static final String PREF_TOKENSECRET = "linkedin_token_secret";
	public static final String PREF_REQTOKENSECRET = "linkedin_request_token_secret"; 
	public static final String OAUTH_PREF = "AppPreferences";
	public static final String SCOPE_PARAMS = "rw_nus+r_basicprofile";
	public static final String APP_NAME = "IDriveSync";
	public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-linkedin";
	public static final String OAUTH_CALLBACK_HOST = "callback";
	public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;

	/**
	 * Query parameter names read from the OAuth callback URI in FinishAuthenticate.
	 */
	public static final String OAUTH_QUERY_TOKEN = "oauth_token";
	public static final String OAUTH_QUERY_VERIFIER = "oauth_verifier";
	public static final String OAUTH_QUERY_PROBLEM = "oauth_problem";

	private Context m_context = null;
	private ProgressDialog m_progressDialog;
	private PublicLinkTask m_linkTask = null;
	/**
	 * Set from the finished link task and posted as the status text in showCurrentUser, so it
	 * stays null until onLinkTaskCompleted has run.
	 */
	private String m_link;

	/**
	 * Both are created with the activity instance. oAuthService fetches request tokens in
	 * StartAutheniticate, and factory creates an API client for each access token in
	 * showCurrentUser.
	 */
	final LinkedInOAuthService oAuthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(CONSUMER_KEY, CONSUMER_SECRET);
	final LinkedInApiClientFactory factory = LinkedInApiClientFactory.newInstance(CONSUMER_KEY, CONSUMER_SECRET);
	LinkedInApiClient client;
	LinkedInRequestToken liToken;
	private FinishAuthenticate m_finishAuth;
	/**
	 * Result codes returned by the doInBackground methods of the two AsyncTasks and tested in
	 * their onPostExecute methods.
	 */
	private final Integer RESPONSE_SUCCESS = 1;
	private final Integer RESPONSE_FAIL = 0;
	private final Integer RESPONSE_CANCELLED = 2;
	private AlertDialog myStatusDialog;
	View layout;
	/**
	 * Holds drive path, file name and file type, in that order. It is a field so the
	 * store-encryption-key callback can rerun upload with the same arguments.
	 */
	String[] l_intentData=new String[3];
	private StoreEncKeyTask storeEncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linked_in_uploader);
 
		m_context = this;
		l_intentData=new String[3];
		// The string array extra "linked_in_uploader_tag" supplies the three upload arguments.
		Bundle extras=getIntent().getExtras();
		if(extras!=null)
			l_intentData=extras.getStringArray("linked_in_uploader_tag");

		// This progress dialog stays up until onLinkTaskCompleted dismisses it.
		m_progressDialog = new ProgressDialog(this);
		m_progressDialog.setCancelable(true);
		m_progressDialog.setCanceledOnTouchOutside(false);
		m_progressDialog.setMessage("Loading...");
		m_progressDialog.show();

		upload(l_intentData[0], l_intentData[1], l_intentData[2]);

	}

	public void upload(String a_drivePath, String a_fileName, String a_fileType) 
	{
		m_linkTask = new PublicLinkTask(LinkedInUploader.this, this);

		// Joins path and name with exactly one slash: "/docs" or "/docs/" with "a.txt" both give
		// "/docs/a.txt".
		if(a_drivePath.endsWith("/"))
			m_linkTask.execute(a_drivePath + a_fileName, a_fileType);
		else
			m_linkTask.execute(a_drivePath + "/" + a_fileName, a_fileType);	

	}

	/**
	 * PublicLinkTask calls this when it finishes, because upload passed this activity as its
	 * LinkInterface. The result string picks the next step, and only "SUCCESS" leads to posting.
	 */
	public void onLinkTaskCompleted() 
	{
		m_progressDialog.dismiss();

		String l_result = m_linkTask.getResult();

		m_link = m_linkTask.getLink();

		if(l_result.equalsIgnoreCase("SUCCESS"))
		{
			triggerUpload();
		}
		else if(l_result.toLowerCase().indexOf("invalid username or password") != -1 || l_result.equalsIgnoreCase("INVALID PASSWORD"))
		{
			// A credential or canceled-account result wipes all stored data through
			// Utility.deleteAlldata before the message is shown.
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account",Toast.LENGTH_SHORT).show();
		}
		else if(l_result.equalsIgnoreCase("you are trying to access a canceled account."))
		{
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account",Toast.LENGTH_SHORT).show();
		}
		else if(l_result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1)
		{
			Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",Toast.LENGTH_SHORT).show();
		}
		else if(l_result.equalsIgnoreCase("No internet Connection"))
		{
			Utility.showToast(getApplicationContext(), l_result);
		}
		else if(l_result.equalsIgnoreCase("Encryption Key Not Stored"))
		{
			// A missing encryption key opens dialog 0. Its OK path stores the key and then reruns
			// upload.
			showStoreEncDialog();
		}
	}

	void showStoreEncDialog()
	{
		// showDialog builds dialog 0 once in onCreateDialog and reuses it until removeDialog(0)
		// discards it.
		showDialog(0);
	}
	public void copyLink(String a_link) 
	{

	}

	/**
	 * Both the token and its secret must be stored to post at once. If either is missing, the full
	 * OAuth flow through LinkedinDialog runs.
	 */
	private void triggerUpload()
	{
		SharedPreferences pref = getSharedPreferences(OAUTH_PREF, MODE_PRIVATE);
		String token = pref.getString(PREF_TOKEN, null);
		String tokenSecret = pref.getString(PREF_TOKENSECRET, null);

		if (token != null && tokenSecret != null)
		{
			LinkedInAccessToken accessToken = new LinkedInAccessToken(token, tokenSecret);
			showCurrentUser(accessToken);
		}
		else
		{
			// No stored access token yet: authorize through the LinkedIn dialog
			m_progressDialog.dismiss();
			postOnLinkedIn();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: {

			// OK hands off to store(). Cancel discards the cached dialog and closes the activity
			// without posting.
			View.OnClickListener newFolderOKListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					store();
				}
			};

			View.OnClickListener newFolderCancelListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					removeDialog(0);
					finish();
				}
			};
			LayoutInflater inflater =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The inflated layout is kept in a field because store() needs its window token to
			// hide the soft keyboard.
			layout=inflater.inflate(R.layout.storeenc,null);
			Button newFolderOKButton = (Button) layout.findViewById(R.id.positiveButton);
			Button newFolderCancelButton = (Button) layout.findViewById(R.id.negativeButton);
			newFolderOKButton.setOnClickListener(newFolderOKListener);
			newFolderCancelButton.setOnClickListener(newFolderCancelListener);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();
			// Zero spacing lets the inflated layout fill the dialog edge to edge.
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);
			dialog = myStatusDialog;
		}
		break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}
	/**
	 * Reads the key through Utility.getPrivateEncKey. An empty or null key only shows a toast and
	 * leaves the dialog open. Otherwise the keyboard is hidden and the dialog removed, so the next
	 * showDialog(0) builds a fresh one. Then StoreEncKeyTask runs with the key and "true".
	 */
	protected void store(){
		String toStoreEncKey= Utility.getPrivateEncKey(getApplicationContext());
		if(TextUtils.isEmpty(toStoreEncKey)){
			Utility.showToast(getApplicationContext(), "Encryption Key field cannot be blank");
		}else {
			InputMethodManager imm = (InputMethodManager)getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(layout.getApplicationWindowToken(), 0);
			removeDialog(0);
			m_progressDialog.show();
			storeEncTask = new StoreEncKeyTask(
					getApplicationContext(), storeEncKeyTaskInterface);
			storeEncTask.execute(new String[] { toStoreEncKey ,"true"});

		}
	}
	/**
	 * On "SUCCESS" this reruns upload with the saved intent data, which starts a new link task
	 * that again ends in onLinkTaskCompleted. Its error branches match onLinkTaskCompleted, plus a
	 * message for an invalid key. Any other result string is shown to the user as it is.
	 */
	StoreEncKeyTask.StoreEncKeyTaskInterface storeEncKeyTaskInterface=new StoreEncKeyTask.StoreEncKeyTaskInterface(){
		@Override
		public void onStoreEncKeyTaskCompleted(String a_flag) {
			m_progressDialog.dismiss();
			String l_result=storeEncTask.getResult();
			if(l_result.equalsIgnoreCase("SUCCESS")){
				upload(l_intentData[0], l_intentData[1], l_intentData[2]);
			}else if(l_result.toLowerCase().indexOf("invalid username or password") != -1 || l_result.equalsIgnoreCase("INVALID PASSWORD")){
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account",Toast.LENGTH_SHORT).show();
			}else if(l_result.equalsIgnoreCase("you are trying to access a canceled account.")){
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account",Toast.LENGTH_SHORT).show();
			}else if(l_result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
				Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",Toast.LENGTH_SHORT).show();
			}else if(l_result.equalsIgnoreCase("ENCRYPTION VALIDATION FAILED")){
				Utility.showToast(getApplicationContext(),"Encryption Key is invalid" );
			}else{
				Utility.showToast(getApplicationContext(), l_result);
			}
		}
	};
	/**
	 * Removes all three OAuth keys, so the next triggerUpload goes through authorization from
	 * scratch.
	 */
	void clearTokens() {
		SharedPreferences pref = getSharedPreferences(OAUTH_PREF, MODE_PRIVATE);
		pref.edit()
		.remove(PREF_TOKEN)
		.remove(PREF_TOKENSECRET)
		.remove(PREF_REQTOKENSECRET)
		.commit();
	}
	
	

	/**
	 * Runs the LinkedIn calls on a new thread instead of the UI thread. It fetches the profile and
	 * then sets the status to m_link. A LinkedInApiClientException clears the stored tokens so a
	 * rejected token is not reused.
	 */
	void showCurrentUser(LinkedInAccessToken accessToken)
	{
		if(m_progressDialog.isShowing())
			m_progressDialog.dismiss();

		new Thread() {
			public void run() 
			{
				// Toast needs a Looper on the calling thread. prepare creates one for this worker
				// thread, and loop runs its message queue so the toast can be shown.
				Looper.prepare();
				// The client is built from the access token passed in; this local variable hides
				// the client field.
				final LinkedInApiClient client = factory.createLinkedInApiClient(accessToken);
				try
				{
					client.getProfileForCurrentUser();
					client.updateCurrentStatus(m_link);
					Toast.makeText(m_context, "Link has been posted on LinkedIn", Toast.LENGTH_LONG).show();
					finish();
				}
				catch (LinkedInApiClientException ex)
				{
					ex.printStackTrace();
					clearTokens();
					Toast.makeText(m_context, "LinkedInApiClientException: " + ex.getMessage() 
						         + " Authokens cleared - try run application again.", Toast.LENGTH_LONG).show(); 
					finish();
				}
				Looper.loop();
			};
		}.start();
	}   

	@Override
	protected void onDestroy() 
	{
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed first.
		if(m_progressDialog.isShowing())
			m_progressDialog.dismiss();
		
		super.onDestroy();
	}

	/**
	 * Fetches a request token off the UI thread into the field liToken. On success, onPostExecute
	 * saves the token secret under PREF_REQTOKENSECRET. On failure it shows a toast and closes the
	 * activity.
	 */
	private class StartAutheniticate extends AsyncTask<Void, Integer, Integer>
	{   
		@Override
		protected Integer doInBackground(Void... uri) 
		{
			try
			{
				liToken = oAuthService.getOAuthRequestToken(OAUTH_CALLBACK_URL);
			}
			catch(Exception e)
			{

				e.printStackTrace();
				return RESPONSE_FAIL;
			}
			return RESPONSE_SUCCESS;
		} 


		@Override
		protected void onPostExecute(Integer a_result)
		{
			m_progressDialog.dismiss();
			if(a_result == RESPONSE_SUCCESS)
			{
				liToken.getAuthorizationUrl();
				SharedPreferences pref = getSharedPreferences(OAUTH_PREF, MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(PREF_REQTOKENSECRET, liToken.getTokenSecret());
				editor.commit();  
			}
			else if(a_result == RESPONSE_FAIL)
			{ 
				Toast.makeText(m_context, "Network failure. Try to run application again.", Toast.LENGTH_LONG).show();
				finish();
			}
			super.onPostExecute(a_result);
		}
	}

	/**
	 * LinkedinDialog gets its own progress dialog for loading the authorization page. Its verify
	 * listener receives the verifier and the callback URI, shows this activity's progress dialog,
	 * and starts the token exchange.
	 */
	private void postOnLinkedIn() {

        ProgressDialog progressDialog = new ProgressDialog(LinkedInUploader.this);
    
		LinkedinDialog d = new LinkedinDialog(LinkedInUploader.this, progressDialog);
        d.show();
      
	    d.setVerifierListener(new LinkedinDialog.OnVerifyListener(){
	  
	     public void onVerify(String verifier, Uri uri) {
	          try {
	           Log.i("LinkedinSample", "verifier: " + verifier);
	           m_progressDialog.show();
				// A new task is created each time because an AsyncTask instance can execute only
				// once.
				m_finishAuth = new FinishAuthenticate();
				m_finishAuth.execute(uri);
	              
	  
	          } catch (Exception e) { 
	           Log.i("LinkedinSample", "error to get verifier");
	           e.printStackTrace();
	          }
	      
	         }   
	       }); 


	    progressDialog.setMessage("Loading...");
	    progressDialog.setCancelable(true);
	    progressDialog.show();

	}
	/**
	 * doInBackground writes pref and accessToken, and onPostExecute reads them after
	 * doInBackground has returned.
	 */
	private class FinishAuthenticate extends AsyncTask<Uri, Integer, Integer>
	{
		SharedPreferences pref;
		LinkedInAccessToken accessToken;
		LinkedInRequestToken request_token;
		@Override
		protected Integer doInBackground(Uri... uri) {
			// Only callbacks on OAUTH_CALLBACK_SCHEME are processed; an oauth_problem of
			// "user_refused" maps to RESPONSE_CANCELLED, and a token exchange is tried only when
			// no problem is reported. Only a completed exchange is RESPONSE_SUCCESS.
			if (uri[0] != null && uri[0].getScheme().equals(OAUTH_CALLBACK_SCHEME))
			{
				String problem = uri[0].getQueryParameter(OAUTH_QUERY_PROBLEM);
				if(problem != null && problem.equalsIgnoreCase("user_refused"))
					return RESPONSE_CANCELLED;
				else if(problem == null)
				{
					try
					{
						pref = getSharedPreferences(OAUTH_PREF, MODE_PRIVATE);
						String request_token_secret = pref.getString(PREF_REQTOKENSECRET, null);
						String query_token = uri[0].getQueryParameter(OAUTH_QUERY_TOKEN);
						String verifier = uri[0].getQueryParameter(OAUTH_QUERY_VERIFIER);
						request_token = new LinkedInRequestToken(query_token, request_token_secret);
						// The exchange uses the request token and OAuth service held by
						// LinkedinDialog, together with the verifier from the callback URI.
						accessToken = LinkedinDialog.oAuthService.getOAuthAccessToken(LinkedinDialog.liToken, verifier);
						return RESPONSE_SUCCESS;
					}
					catch(Exception e)
					{
						e.printStackTrace();
						return RESPONSE_FAIL;
					}
				}
			}
			// Reached for a null URI, for another scheme, or for an oauth_problem other than
			// "user_refused".
			return RESPONSE_FAIL;
		}
		@Override
		protected void onPostExecute(Integer result) 
		{
			m_progressDialog.dismiss();
			if(result == RESPONSE_SUCCESS)
			{
				// Saving the token pair and dropping the request token secret lets the next run go
				// straight from triggerUpload to showCurrentUser.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(PREF_TOKEN, accessToken.getToken());
				editor.putString(PREF_TOKENSECRET, accessToken.getTokenSecret());
				editor.remove(PREF_REQTOKENSECRET);
				editor.commit();
				showCurrentUser(accessToken);    
				// showCurrentUser posts on its own thread, so finish runs here without waiting for
				// the post.
				finish();
			}
			else if(result == RESPONSE_CANCELLED)
			{
				finish();
			}
			else if(result == RESPONSE_FAIL)
			{
				// A failed callback or token exchange ends the activity with a retry hint.
				Toast.makeText(m_context, "Network failure. Try to run application again.", Toast.LENGTH_LONG).show();
				finish();
			}
			super.onPostExecute(result);
		}
	}
}
