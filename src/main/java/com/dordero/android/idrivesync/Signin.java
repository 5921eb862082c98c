/*
 * Runs the sign-in screen and decides where the app goes next. On launch it reads a saved username
 * from shared preferences. If one is found, it skips the form and forwards either to the upload
 * dialog (when content was shared in through the intent) or to the file listing. Otherwise it
 * shows an email/password form and a Facebook button. Email login runs LoginTask, which calls
 * login(). Facebook login goes authorize → onComplete → GetAccDetailsTask, whose result either
 * chains into LoginTask, opens encryption setup, or asks to link accounts through LinkFbTask. The
 * completion callbacks read results back from the fields loginTask, accDetailsTask and linkFbTask,
 * and the background workers write into those same task objects.
 */
package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.EncryptionInterface;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.MyFacebook;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.SetEncryptionDialog;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.ValidateEncKeyTask;
import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a landing page for application and is used by user for login,
 * either with email address and password or with Facebook.
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Signin extends FragmentActivity
	implements View.OnClickListener, Facebook.DialogListener, DialogInterface.OnCancelListener,
	ValidateEncKeyTask.ValidateEncKeyTaskInterface, EncryptionInterface {
	/**
	 * Starts as "" so the getString default in onCreate and onResume yields an empty string when
	 * nothing is saved. After a form login it holds the typed address, lowercased and trimmed.
	 */
	private String strUsername = "";
	private String strPassword;
	/**
	 * Key typed into dialog 4, kept here so launchValidateEncTask can pass it to
	 * ValidateEncKeyTask after the dialog has been removed.
	 */
	private String encValue;
	private EditText email;
	private ClearableEditText password;
	private ImageButton signUpButton;
	private ImageButton loginButton;
	private ImageButton loginWithFbButton;
	private Button forgotTextView;
	private ProgressDialog progressDialog;
	private SharedPreferences settings;
	private ClearableEditText emailField;
	private ClearableEditText passwordField;
	private AlertDialog alertDialog;
	private ScrollView mainScrollView;
	private LoginTask loginTask;
	private LinkFbTask linkFbTask;
	private GetAccDetailsTask accDetailsTask;
	private ClearableEditText enckey;
	private Button positiveButton;
	private Button negativeButton;
	private Button yesButton;
	private Button noButton;
	/**
	 * Uris received through EXTRA_STREAM. It stays empty, not null, when the intent carries no
	 * stream.
	 */
	private ArrayList<Parcelable> listSelectedImg = null;
	/**
	 * Resolved file paths, or shared text prefixed with "LINK:". Whenever this list is non-empty,
	 * every successful route ends in showuploadDialog instead of the camera or files screen, and
	 * the back key finishes the activity.
	 */
	private ArrayList<String> listImgPath = null;
	private Uri selectedImage = null;
	/**
	 * Set in onCreate so that the first onResume, which always follows it, skips repeating the
	 * saved-login check that onCreate has just done.
	 */
	boolean onCreateCalled=false;
	/**
	 * Marks that the running LoginTask came from a Facebook path. onLoginSuccess then stores
	 * "fblogin" as "YES"; a failed login clears it.
	 */
	private boolean fbLogin=false;
	ValidateEncKeyTask validateEncKeyTask;
	/**
	 * Username returned by a Facebook lookup that asked for account linking. Dialog 1 pre-fills
	 * its email field with it.
	 */
	private String tempUsername="";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// StrictMode is enabled only when the application flag is on and the API level is above 9.
		// The VM policy, which detects leaked closables, is added only above level 11.
		if (IDriveSyncApplication.strictMode && android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads()
					.detectDiskWrites()
					.detectNetwork()
					.penaltyLog()
					.build();
			StrictMode.setThreadPolicy(policy);
			if(android.os.Build.VERSION.SDK_INT > 11){
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects()
				.detectLeakedClosableObjects()
				.penaltyLog()
				.build()); 
			}
		}
		
		super.onCreate(savedInstanceState);
		onCreateCalled = true;
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// Mode 0 is MODE_PRIVATE. The same file name is opened again in onLoginSuccess, so both
		// refer to one preference store.
		settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		// Creates the image cache directory under external storage. mkdirs returns false when the
		// directory already exists, and that result is ignored.
		File customdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+getApplicationContext().getPackageName()+"/cachefu/image_cache/");
		customdir.mkdirs();
		strUsername = settings.getString("username", strUsername);
		
		Bundle extras = getIntent().getExtras(); 
		listSelectedImg = new ArrayList<Parcelable>();
		listImgPath = new ArrayList<String>(); 
		if (extras != null) { 
			//Get image 
			
			if(extras.containsKey(Intent.EXTRA_STREAM)){
				// The typed Bundle getter returns null when EXTRA_STREAM holds a single Uri rather
				// than a list. That null is what selects the single-Uri branch below.
				listSelectedImg = getIntent()
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if(listSelectedImg==null){
					selectedImage = (Uri) getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
					listImgPath.add(getPath(selectedImage));	
				}else{
					for (Parcelable p : listSelectedImg) {
			        	Uri selectedImage = (Uri) p;
			        	String selectedImagePath = getPath(selectedImage);
			        	listImgPath.add((String)selectedImagePath);	
				    }
				}
			}else if(extras.containsKey(Intent.EXTRA_TEXT) && !extras.containsKey(Intent.EXTRA_EMAIL)) {
				String sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
				
				if (sharedText != null) {
					listImgPath.add("LINK:"+sharedText);
				}
			}else if(extras.containsKey(Intent.EXTRA_TEXT) &&  extras.containsKey(Intent.EXTRA_EMAIL)) {
				try{
					String[] emailIDArray = getIntent().getStringArrayExtra(Intent.EXTRA_EMAIL);
					String emailIDs = "";
					if (emailIDArray != null) {
						for (int i = 0; i < emailIDArray.length; i++) {
							emailIDs = emailIDs + emailIDArray[i] + ",";
						}
					}
					CharSequence text = extras.getCharSequence(Intent.EXTRA_TEXT);
					String subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
					
					String content = " mailTo:" + emailIDs + "\n Subject:" + subject
							+ "\n " + text + "";
					listImgPath.add("LINK:"+content);
				}catch (Exception e) {
					e.printStackTrace();
					Utility.showToast(getApplicationContext(), "IDriveSync does not support this feature");
					finish();
				}
				
			}
		} 
		// A saved username counts as signed in only when it is non-empty and longer than 4
		// characters; a 4-character value such as "abcd" falls through to the form.
		if (!(strUsername.equalsIgnoreCase("")) && strUsername.length()>4) {
			// A stored encryption password that has not yet been flagged with "ispvtkeyencrypted"
			// is handed to Utility.setEncryptedPvtKey before the app navigates away.
			String strEncPass = settings.getString("encpassword", "");
			if(!strEncPass.equals("")){
				boolean isPvtKeyEncrypted = settings.getBoolean("ispvtkeyencrypted", false);
				if(!isPvtKeyEncrypted){
					Utility.setEncryptedPvtKey(getApplicationContext() , strEncPass);
				}
			}
			if (listImgPath != null && listImgPath.size() > 0) {
				showuploadDialog();
			} else {
				goToFilesScreen();
				// Passes true here; onLoginSuccess passes false after a fresh login.
				IDriveSyncApplication.checkLockForceStop(true);
			}

		} else {
			
			// From here on only the form path runs. Views are looked up only on this path, so
			// these fields stay null when a saved login forwarded the user.
			Utility.cancelSuccessNotifications(this);
			
			signUpButton = (ImageButton) findViewById(R.id.signup);
			loginButton = (ImageButton) findViewById(R.id.login);
			loginWithFbButton = (ImageButton) findViewById(R.id.loginFb);
			emailField = (ClearableEditText) findViewById(R.id.emailtext);
			passwordField = (ClearableEditText) findViewById(R.id.passwordtext);
			forgotTextView = (Button) findViewById(R.id.forgotpassword);
			signUpButton.setOnClickListener(this);
			loginButton.setOnClickListener(this);
			loginWithFbButton.setOnClickListener(this);
			forgotTextView.setOnClickListener(this);
			mainScrollView = (ScrollView) findViewById(R.id.scrollview);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// A Done action, or an Enter key-down, submits like the login button. The event is
			// null when the keyboard sends only an action id, so the Done check is repeated in
			// that branch.
			passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int actionId,
			                                  KeyEvent event) {
			        if (event != null) {
			            if (actionId == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN &&
			                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			            	onClick(loginButton);
			                return true;
			            }
			        }
			        else if(actionId == EditorInfo.IME_ACTION_DONE){
			        	onClick(loginButton);
		                return true;
			        }
			        return false;
			    }
			});
			// Content was shared in but nobody is signed in, so dialog 3 asks for a login.
			// listImgPath is kept, so a later successful login still goes to the upload dialog.
			if (listImgPath != null && listImgPath.size() > 0) {
				showDialog(3);
			}
		}
		

	}

	/**
	 * Resolves a Uri to a file path. It first reads the MediaStore DATA column through
	 * managedQuery. When that column is null, or any step throws (no cursor, no row), it falls
	 * back to the Uri's decoded path, and it returns "" if that fails as well. For example, a file
	 * Uri with path /sdcard/a.jpg yields /sdcard/a.jpg.
	 */
	public String getPath(Uri uri) {
		String strData;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The moveToFirst result is not checked. With no rows, getString throws and the outer
			// catch takes the path fallback.
			cursor.moveToFirst();
			strData = cursor.getString(column_index);
			if (strData == null) {
				try {
					File f = new File(Uri.decode(uri.getPath()
							.toString()));
					strData = f.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
					strData = "";
				}
			}
		} catch (Exception e) {
			try {
				File f = new File(Uri.decode(uri.getPath()
						.toString()));
				strData = f.getAbsolutePath();
			} catch (Exception ex) {
				ex.printStackTrace();
				strData = "";
			}
		}
		return strData;
	}

	/**
	 * onResume() method is overridden to check the saved login again when
	 * user returns from other activity like forgot password screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after onCreate is skipped. Later resumes, such as returning from the
		// forgot-password screen, re-read the preferences because another screen may have stored a
		// username meanwhile.
		if(onCreateCalled){
			onCreateCalled = false;
		}else{
			System.out.println("resume signin:::::");

			// Reset before the re-read so the getString default is "" and not the previously typed
			// address.
			strUsername="";
			strUsername = settings.getString("username", strUsername);
			if (!(strUsername.equalsIgnoreCase("")) && strUsername.length()>4) {
				String strEncPass = settings.getString("encpassword", "");
				if(!strEncPass.equals("")){
					boolean isPvtKeyEncrypted = settings.getBoolean("ispvtkeyencrypted", false);
					if(!isPvtKeyEncrypted){
						Utility.setEncryptedPvtKey(getApplicationContext() , strEncPass);
					}
				}
				if (listImgPath != null && listImgPath.size() > 0) {
					showuploadDialog();
				} else {
					goToFilesScreen();
				}
	
			}
		}
		
	}
	
	/**
	 * Packs listImgPath into a ParcelList under "filelist", adds "btn_type" "choose_btn" and
	 * "from_gallery" true, then finishes this activity. It also clears onCreateCalled.
	 */
	public void showuploadDialog(){
		Intent myIntent = new Intent(Signin.this, MyUploadDialog.class);
		Bundle b = new Bundle();
		ParcelList pList = new ParcelList();
		pList.setList(listImgPath);
		b.putParcelable("filelist", pList);
		myIntent.putExtras(b);
		myIntent.putExtra("btn_type", "choose_btn");
		myIntent.putExtra("from_gallery", true);
		startActivity(myIntent);
		finish();
		onCreateCalled = false;
	}

	/**
	 * onConfigurationChanged() method is overriden to ensure the change of
	 * layout in landscape mode.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The manifest must route orientation changes here for this method to run. mainScrollView
		// is null on the saved-login path, hence the null checks.
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mainScrollView != null) {
				mainScrollView
						.setBackgroundResource(R.drawable.forgotpassword_bg);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mainScrollView != null) {
				mainScrollView.setBackgroundResource(R.drawable.bkg_signup);
			}
		}
	}

	/**
	 * onClick() function to handle clicks on button.
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgotpassword:
			goToForgotScreen();
			break;
		case R.id.login:
			// Any cached Facebook session token is cleared first. A failure there is only printed
			// and does not stop the email login.
			try {
				MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").getSession().closeAndClearTokenInformation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailField.getApplicationWindowToken(),
					0);
			// The email is lowercased and trimmed; the password is kept exactly as typed. If both
			// are blank, only the email toast appears because of the else-if.
			strUsername = emailField.getText().toString().toLowerCase().trim();
			strPassword = passwordField.getText().toString();
			if(strUsername.equals("")){
				Utility.showToast(getApplicationContext(), "Email Address cannot be blank");
			}else if(strPassword.equals("")){
				Utility.showToast(getApplicationContext(), "Password cannot be blank");
			}
			if (strUsername.length() > 0 && strPassword.length() > 0) {
				loginTask = new LoginTask(this);
				// The empty third argument means no encryption key, so login() takes the account
				// type from the server's "configtype".
				loginTask.execute(strUsername, strPassword, "");
			} 
			break;
		case R.id.loginFb:
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(emailField.getApplicationWindowToken(),
					0);
			try {
				MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").getSession().closeAndClearTokenInformation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Results return through onActivityResult → authorizeCallback, which then calls
			// onComplete, onError, onFacebookError or onCancel on this activity.
			MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").authorize(Signin.this,
					Constants.permissions, this);
			break;
		case R.id.signup:
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(emailField.getApplicationWindowToken(),
					0);
			goToSignUpScreen();
			break;
		}
	}

	/**
	 * goToForgotScreen() method call the Forgot password screen activity.
	 */
	private void goToForgotScreen() {
		Intent mIntent = new Intent(this, ForgotPassword.class);
		startActivity(mIntent);
	}

	/**
	 * goToSignUpScreen() method call the Signup screen activity.
	 */
	private void goToSignUpScreen() {
		// Signup receives the same "filelist" and "btn_type" extras as the upload dialog but not
		// "from_gallery". This screen finishes, so pending shared content travels with the intent.
		Intent myIntent = new Intent(getApplicationContext(), Signup.class);
		Bundle b = new Bundle();
		ParcelList pList = new ParcelList();
		pList.setList(listImgPath);
		b.putParcelable("filelist", pList);
		myIntent.putExtras(b);
		myIntent.putExtra("btn_type", "choose_btn");
		startActivity(myIntent);
		finish();
	}

	/**
	 * onCreateDialog() method is overriden to build the progress dialog and
	 * the alert dialogs of this screen.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 progress, 1 link-account password, 2 link-account question, 3 login
		// required, 4 encryption key. Each is dismissed with removeDialog, so it is rebuilt on the
		// next showDialog; for example, dialog 1 re-reads tempUsername each time.
		switch (id) {
		case 0: // progress dialog
			progressDialog = new ProgressDialog(this);
			// Back can dismiss the progress dialog, but a touch outside cannot. Cancelling only
			// hides it; the running task still finishes and calls its completion method.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			return progressDialog;
		case 1: // password dialog for linking the Facebook account
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.newlogin,
					(ViewGroup) findViewById(R.id.enclayout));
			// Whatever is in the email field, edited or not, is sent to LinkFbTask together with
			// the password.
			email = (EditText) layout.findViewById(R.id.email);
			email.setText(tempUsername);
			password = (ClearableEditText) layout.findViewById(R.id.newpassword);

			View.OnClickListener okListener = new View.OnClickListener() {
				public void onClick(View v) {
					String passStr = password.getText().toString();
					// Only an empty password is rejected; whitespace passes.
					if(passStr.equalsIgnoreCase("")){
						Utility.showToast(getApplicationContext(), "Password cannot be blank");
					}else{
						linkFbTask = new LinkFbTask(Signin.this);
						linkFbTask.execute(email.getText().toString(), passStr);
					}
				}
			};

			View.OnClickListener cancelListener = new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(1);
				}
			};
			Button okButton = (Button) layout.findViewById(R.id.button1);
			Button cancelButton = (Button) layout.findViewById(R.id.button2);
			password.requestFocus();
			okButton.setOnClickListener(okListener);
			cancelButton.setOnClickListener(cancelListener);
			alertDialog.setView(layout, 0, 0, 0,
					0);
			alertDialog.setInverseBackgroundForced(true);
			return alertDialog;
		case 2: // asks whether to link the Facebook account
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout1 = inflater1.inflate(R.layout.alert,
					(ViewGroup) findViewById(R.id.enclayout));

			View.OnClickListener okListener1 = new View.OnClickListener() {
				public void onClick(View v) {
					// Yes swaps the question for the password dialog 1; No just removes the
					// question.
					removeDialog(2);
					showDialog(1);
				}
			};

			View.OnClickListener cancelListener1 = new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(2);
				}
			};
			yesButton = (Button) layout1.findViewById(R.id.yesBotton);
			noButton = (Button) layout1.findViewById(R.id.noBotton);

			yesButton.setOnClickListener(okListener1);
			noButton.setOnClickListener(cancelListener1);
			alertDialog = builder2.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(true);
			alertDialog.setView(layout1, 0, 0, 0,
					0);
			alertDialog.setInverseBackgroundForced(true);
			return alertDialog;
		case 3: // login required before sharing
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout2 = inflater2.inflate(R.layout.loginalert,
					(ViewGroup) findViewById(R.id.enclayout));
		
			DialogInterface.OnClickListener okListener11 = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(3);
				}
			};
			
			// Unlike the others, this dialog uses the builder's own positive button; the inflated
			// layout only supplies the message.
			builder1.setPositiveButton("OK", okListener11);
			alertDialog = builder1.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(true);
			alertDialog.setView(layout2, 0, 0, 0, 0);
			return alertDialog;
		case 4: // encryption key dialog
			View.OnClickListener okListenerForEncDialog = new View.OnClickListener() {
				public void onClick(View arg0) {
					onClickPositiveButtonEnterEncDialog();
				}
			};

			View.OnClickListener cancelListenerForEncDialog = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							enckey.getApplicationWindowToken(),
							0);
					removeDialog(4);
				}
			};

			LayoutInflater inflater10 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout10 = inflater10.inflate(R.layout.customenc,
					(ViewGroup) findViewById(R.id.enclayout));
			enckey = (ClearableEditText) layout10.findViewById(R.id.enckeyval);
		
			positiveButton = (Button) layout10.findViewById(R.id.positiveButton);
			negativeButton = (Button) layout10.findViewById(R.id.negativeButton);

			// Same Done/Enter handling as the login form's password field, but it submits the key
			// dialog.
			enckey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int actionId,
			                                  KeyEvent event) {
			        if (event != null) {
			            if (actionId == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN &&
			                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			            	onClickPositiveButtonEnterEncDialog();
			                return true;
			            }
			        }
			        else if(actionId == EditorInfo.IME_ACTION_DONE){
			        	onClickPositiveButtonEnterEncDialog();
		                return true;
			        }
			        return false;
			    }
			});
			try {
				AlertDialog.Builder performDialogBuilt = new AlertDialog.Builder(this);
				performDialogBuilt.setView(layout10);
				positiveButton.setOnClickListener(okListenerForEncDialog);
				negativeButton.setOnClickListener(cancelListenerForEncDialog);
				alertDialog = performDialogBuilt.create();
				// The keyboard opens with the key dialog, since typing is the only action it
				// offers.
				alertDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			} catch (Exception ex) {
				String strError = ex.toString();
				System.out.println(strError);
			}
			return alertDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Hides the keyboard and rejects an empty key with a toast. Otherwise it removes dialog 4,
	 * stores the key, shows progress dialog 0 and starts validation. The result arrives in
	 * onValidateEncKeyTaskCompleted, which removes dialog 0 again.
	 */
	void onClickPositiveButtonEnterEncDialog(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(enckey.getApplicationWindowToken(),
				0);
		String strencval = enckey.getText().toString();
		if (strencval.equals("") || strencval.length() <= 0) {
			Utility.showToast(getApplicationContext(), "Encryption Key field cannot be blank");
		}else{
			removeDialog(4);
			encValue = strencval;
			showDialog(0);
			launchValidateEncTask();			
		}
	}

	void launchValidateEncTask() {
		// A new task is created on every submit because an AsyncTask instance can run only once.
		validateEncKeyTask = new ValidateEncKeyTask(getApplicationContext(), this);
		validateEncKeyTask.execute(encValue);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the activity result to the Facebook object so authorize can finish and call
		// back this DialogListener.
		MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Bundle values) {
		// A valid session starts GetAccDetailsTask with "false", so no sign-up fields are sent.
		// Otherwise the same toast as for a Facebook error is shown.
		if (MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").isSessionValid()) {
			accDetailsTask = new GetAccDetailsTask(this);
			accDetailsTask.execute("false");
		} else {
			onFacebookError(new FacebookError("Failed to receive access token."));
		}

	}

	@Override
	public void onError(DialogError e) {
		Utility.showToast(getApplicationContext(),"Server not responding");
	}

	@Override
	public void onFacebookError(FacebookError e) {

		Utility.showToast(getApplicationContext(),"Server not responding");
	}

	/**
	 * Nested class GetAccDetailsTask is used to perform asynchronous API calls to fetch the account details for the Facebook login.
	 * 
	 * 
	 */
	private class GetAccDetailsTask extends AsyncTask<String, Void, Void> {
		/**
		 * Argument 0 is the sign-up flag "true" or "false"; the optional argument 1 is an
		 * encryption key. getDetailsForAccount fills result, username, password and encKey from
		 * the background thread through the accDetailsTask field, which therefore must point at
		 * this task while it runs.
		 */
		private Signin activity;
		private boolean completed;
		private String result;
		private String username;
		private String password;
		private String encKey;
		
		public GetAccDetailsTask(Signin activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			completed = false;
			activity.showDialog(0);
		}

		@Override
		protected Void doInBackground(String... strArray) {
			// With only one argument, encType stays null. This is harmless because
			// OpenHttpConnectionForFacebookInfo reads it only when the flag is "true". With
			// ("true","") the type is DEFAULT; with ("true","k") it is PRIVATE.
			String isSignUp = strArray[0],encType = null, encKey=null;
			if(strArray.length > 1){
				encKey = strArray[1];
				if (encKey.length() > 0) {
					encType = "PRIVATE";
				} else {
					encType = "DEFAULT";
				}	
			}
			
			String detailsForAccount = getDetailsForAccount(isSignUp,encType, encKey);
			setResult(detailsForAccount);
			return null;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getResult() {
			return result;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			completed = true;
			if (activity != null) {
				// Runs on the UI thread after doInBackground, so the result written by the worker
				// is visible to onAccDetailsTaskCompleted.
				activity.onAccDetailsTaskCompleted();
			}
		}

		public void setActivity(Signin activity) {
			this.activity = activity;
		}

		public void setUsername(String username){
			this.username = username;
		}
		
		public String getUsername(){
			return this.username;
		}
		
		public void setPassword(String password){
			this.password = password;
		}
		
		public String getPassword(){
			return this.password;
		}
		
		public void setEncKey(String encKey){
			this.encKey = encKey;
		}
		
		public String getEncKey(){
			// Turns a missing key into "" because login() calls encKey.length() on the value
			// passed through LoginTask.
			if(encKey==null){
				encKey = "";
			}
			return this.encKey;
		}
	}
	
	/**
	 * Branches on the string stored by getDetailsForAccount. "SUCCESS" logs in with the
	 * server-issued credentials. A configuration message opens SetEncryptionDialog, whose choice
	 * returns through encryptionOptionSelected. A link message keeps the username and asks dialog
	 * 2. Anything else is shown as a toast. Comparisons ignore case.
	 */
	public void onAccDetailsTaskCompleted() {
		removeDialog(0);
		String result = accDetailsTask.getResult();
		if(result.equalsIgnoreCase("SUCCESS")){
			loginTask = new LoginTask(this);
			loginTask.execute(accDetailsTask.getUsername(), accDetailsTask.getPassword(), accDetailsTask.getEncKey());
			// Setting the flag after execute is still in time, because onPostExecute is queued on
			// this same UI thread and cannot run before this method returns.
			fbLogin=true;
		}else if(result.equalsIgnoreCase("Please pass configuration information")){
				showSetEncDialog();
		}else if(result.equalsIgnoreCase("link facebook account")){
			tempUsername = accDetailsTask.getUsername();
			showDialog(2);
		}else{
			Utility.showToast(getApplicationContext(),result);
		}
	}

	public void goToFilesScreen() {
		// Finishes this activity so back from the listing does not return to sign-in.
		Intent myIntent = new Intent(this, MyFilesListing.class);
		startActivity(myIntent);
		finish();
		onCreateCalled = false;
	}

	/**
	 * Method to fetch the account details for the current Facebook session by making API call.
	 * 
	 * @param isSignUp
	 * @param encType
	 * @param encKey
	 */
	public String getDetailsForAccount(String isSignUp, String encType, String encKey) {
		InputStream is = null;
		ByteArrayOutputStream bout = null;
		JSONObject jObj = null;
		// Runs on the GetAccDetailsTask worker thread. Results: a blank body or malformed JSON
		// gives "Server not responding"; any I/O or other failure gives "No internet Connection".
		String loginurl = "https://api.service.example/facebook/login";
		String strResult = null;
		try {
			is = OpenHttpConnectionForFacebookInfo(loginurl, isSignUp, encType, encKey);
			if (is != null) {
				bout = new ByteArrayOutputStream();
				byte[] data;
				byte[] buff = new byte[8192];
				int len;
				// Reads until read returns -1, buffering 8 KB at a time. new String uses the
				// platform default charset.
				while ((len = is.read(buff)) >= 0) {
					bout.write(buff, 0, len);
				}
				data = bout.toByteArray();

				String strStatus = new String(data);
				if (strStatus.trim().equals("")) {
					strResult = "Server not responding";
				} else {
					jObj = new JSONObject(strStatus);
					// org.json's getBoolean accepts a JSON boolean or the strings "true"/"false";
					// anything else throws JSONException and yields "Server not responding".
					boolean error = jObj.getBoolean("error");

					if (error) {
						String string = jObj.getString("desc");
						strResult = string;
						// the username is only part of some error responses
						try {
							// Only some error responses carry a username; the link-account branch
							// in onAccDetailsTaskCompleted relies on it when present.
							String username = jObj.getString("username");
							accDetailsTask.setUsername(username);
						} catch (JSONException e) {
							// no username in this response
						}
					} else {
						String username = jObj.getString("username");
						String password = jObj.getString("password");
						accDetailsTask.setUsername(username);
						accDetailsTask.setPassword(password);
						// Stores the key argument, which is null for a plain login; getEncKey
						// later turns null into "".
						accDetailsTask.setEncKey(encKey);
						strResult = "SUCCESS";
					}
				}

			}

		} catch (JSONException e1) {
			strResult = "Server not responding";
		} catch (IOException e) {
			System.out.println("Exception:" + e);
			strResult = "No internet Connection";
		} catch (Exception ex) {
			System.out.println("Exception:" + ex);
			strResult = "No internet Connection";
		} finally {
			// Any failure while closing is only printed, so it never replaces the result already
			// chosen.
			try {
				is.close();
				bout.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return strResult;

	}

	private InputStream OpenHttpConnectionForFacebookInfo(String strURL, String isSignup, String encryptiontype, String pvtkey) throws IOException {
		// Posts the Facebook access token and "v"=1. For sign-up it adds "configtype" and, unless
		// it is DEFAULT, the key twice as "pvtkey" and "pvtkeyconfirm"; ("true","PRIVATE","k")
		// sends five fields. Protocol and I/O failures are rethrown as IOException "No internet
		// Connection". The returned stream is read and closed by the caller.
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		InputStream in = null;
		try {
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();

			// Add your data
			nameValuePairs.add(new BasicNameValuePair("access_token",
					MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").getAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("v","1"));
			if(isSignup.equalsIgnoreCase("true")){
				nameValuePairs
				.add(new BasicNameValuePair("configtype", encryptiontype));
				if (!encryptiontype.equalsIgnoreCase("DEFAULT")) {
					nameValuePairs
							.add(new BasicNameValuePair("pvtkey", pvtkey));
					nameValuePairs.add(new BasicNameValuePair("pvtkeyconfirm",
							pvtkey));
				}
			}
			

			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httppost.setEntity(entity);

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity responseEntity = response.getEntity();

			in = responseEntity.getContent();

		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}

		return in;
	}
	
	/**
	 * Nested class LoginTask is used to perform asynchronous API calls to validate the userlogin data.
	 * 
	 * 
	 */
	private class LoginTask extends AsyncTask<String, Void, Void> {
		/**
		 * Arguments are username, password and encryption key. login() records the account type
		 * through the activity's loginTask field, so that field must refer to this task while it
		 * runs.
		 */
		Signin activity;
		private boolean completed;
		private String strResult;
		private String strAccType;

		LoginTask(Signin activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog(0);
			completed = false;
		}

		@Override
		protected Void doInBackground(String... params) {
			// params[2] must not be null, because login() calls length() on it. The shown callers
			// pass "" or getEncKey().
			strResult = login(params[0], params[1], params[2]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			completed = true;
			if (activity != null) {
				activity.onLoginTaskCompleted();
			}
		}

		public String getResult() {
			return strResult;
		}

		public void setActivity(Signin activity) {
			this.activity = activity;
		}

		public void setAccType(String strAccType) {
			this.strAccType = strAccType;
			
		}
		
		public String getAccType() {
			return this.strAccType;
			
		}
	}
	
	/**
	 * Method to validate login details by making API call.
	 * 
	 * @param username
	 * @param password
	 * @param encKey
	 */
	private String login(String username, String password, String encKey) {
		InputStream is = null;
		ByteArrayOutputStream bout = null;
		// Runs on the LoginTask worker thread. It maps failures to the same messages as
		// getDetailsForAccount and, on success, writes the session values to preferences.
		String loginurl = "https://api.service.example/login";
		String result = null;
		try {
			is = OpenHttpConnectionForAccount(loginurl, username, password);

			bout = new ByteArrayOutputStream();

			byte[] data;
			byte[] buff = new byte[8192];
			int len;

			while ((len = is.read(buff)) >= 0) {
				bout.write(buff, 0, len);
			}
			data = bout.toByteArray();

			String strStatus = new String(data);

			JSONObject jObj = null;
			if (strStatus.trim().equals("")) {
				result = "Server not responding";
			} else {
				jObj = new JSONObject(strStatus);
				String strError = jObj.getString("error");

				// The "error" value is compared to "FALSE" ignoring case; any other value is
				// treated as failure and its "desc" is returned.
				if (strError.equalsIgnoreCase("FALSE")) {
					String servername = null;
					String notiservername = "";
					String encKeyType = "", firstname="";
					// The optional fields are read in order inside one try. A missing field stops
					// the remaining reads: if "pns_server" is absent, configtype and firstname
					// stay "". servername stays null and is then not stored.
					try {
						servername = jObj.getString("evsweb_server");
						notiservername = jObj.getString("pns_server");
						encKeyType = jObj.getString("configtype");
						firstname = jObj.getString("firstname");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// A supplied key (Facebook sign-up with a key) marks the account as "default"
					// so no key prompt follows. Otherwise the server's configtype decides, and
					// onLoginTaskCompleted asks for a key only when it equals "private".
					if(encKey.length() > 0){
						loginTask.setAccType("default");
					}else{
						loginTask.setAccType(encKeyType);
					}
					SharedPreferences.Editor editor = settings.edit();
					// For default accounts, or non-default accounts with a key, the credentials
					// are saved as the login that onCreate and onResume check. A non-default
					// account without a key is saved only under tempuser/temppass, which that
					// check does not read.
					if(encKeyType.equalsIgnoreCase("default")){
						editor.putString("username", username);
						editor.putString("password", password);
					}else{
						if(encKey.length() > 0){
							editor.putString("username", username);
							editor.putString("password", password);
							Utility.setEncryptedPvtKey(getApplicationContext() , encKey);
						}else{
							editor.putString("tempuser", username);
							editor.putString("temppass", password);
						}
					}
					editor.putString("notiservername", notiservername);
					editor.putString("firstname", firstname);
					if (servername != null) {
						editor.putString("servername", servername);
					}
					// commit writes synchronously, which is acceptable here because this runs off
					// the UI thread.
					editor.commit();
					result = "SUCCESS";
				} else {
					String string = jObj.getString("desc");
					result = string;
				}

			}

		} catch (JSONException e1) {
			result = "Server not responding";
		} catch (IOException e) {
			result = "No internet Connection";
			System.out.println("Exception:" + e);
		} catch (Exception ex) {
			System.out.println("Exception:" + ex);
			result = "No internet Connection";
		} finally {
			try {
				is.close();
				bout.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return result;

	}
	
	/**
	 * onLoginTaskCompleted() method is called to perform the different task after completing the http synchronous api call to perform login task.
	 */
	public void onLoginTaskCompleted() {

		removeDialog(0);
		String loginTaskResult = loginTask.getResult();
		if (loginTaskResult != null
				&& loginTaskResult.equalsIgnoreCase("SUCCESS")) {
			// On "SUCCESS", login() has always set the account type before returning, so
			// getAccType is not null here.
			if (loginTask.getAccType().equalsIgnoreCase("private")) {
				showEnterEncDialog();
			} else {
				onLoginSuccess();
			}
		}else{
			// Cleared so that a later email login is not recorded as a Facebook login.
			fbLogin=false;
			if (loginTaskResult != null) {
				// Server wording is adapted to the form's label: "Invalid username" becomes
				// "Invalid email address", and "USERNAME" becomes "EMAIL ADDRESS". Two known
				// messages are then replaced by fixed texts, and any other text is shown as it is.
				if (loginTaskResult.contains("username")
						|| loginTaskResult.contains("Username")) {
					loginTaskResult = loginTaskResult.replaceAll("username",
							"email address").replaceAll("Username",
							"email address");
				}
				if (loginTaskResult.contains("USERNAME")) {
					loginTaskResult = loginTaskResult.replaceAll("USERNAME",
							"EMAIL ADDRESS");
				}
				if(loginTaskResult.indexOf("The Password field is required.") != -1){
					Utility.showToast(getApplicationContext(), "Invalid email address or password");
				}else if(loginTaskResult.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1){
					Toast.makeText(getApplicationContext(), "Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT).show();
				}else{
					Utility.showToast(getApplicationContext(), loginTaskResult);
				}
			}
		}
	}
	
	/**
	 * Makes the https connections using parameters passed to API.
	 * 
	 * @param strURL
	 * @param username
	 * @param password
	 * @return InputStream
	 * @throws IOException
	 */
	private InputStream OpenHttpConnectionForAccount(String strURL, String username, String password) throws IOException {
		// Sends username, password and access_token "Y" as a UTF-8 form with an explicit
		// content-type header. Failures are rethrown as IOException "No internet Connection" for
		// login() to map.
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		httppost.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");

		InputStream in = null;
		try {
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();

			// Add your data
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("access_token", "Y"));

			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");
			httppost.setEntity(entity);

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity responseEntity = response.getEntity();
			in = responseEntity.getContent();

		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
		return in;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With shared content pending, back finishes this screen and drops that content.
			// Otherwise the fields are cleared and the task moves to the background instead of
			// finishing.
			if(listImgPath.size()>0)  
				finish();
			else{
				emailField.setText("");
				passwordField.setText("");
				moveTaskToBack(true);
				
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Nested class LinkFbTask is used to perform asynchronous API calls to link User facebbok account to iDriveSync account.
	 * 
	 * 
	 */
	private class LinkFbTask extends AsyncTask<String, Void, Void> {
		/**
		 * Keeps the submitted credentials so onLinkFbTaskCompleted can log in with exactly what
		 * was linked.
		 */
		private Signin activity;
		private String result;
		private String strUsername;
		private String strPassword;

		public LinkFbTask(Signin activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog(0);
		}

		@Override
		protected Void doInBackground(String... params) {
			this.strUsername = params[0];
			this.strPassword = params[1];
			result = linkFacebook(params[0], params[1]);
			return null;
		}

		public void setActivity(Signin activity) {
			this.activity = activity;
		}

		@Override
		protected void onPostExecute(Void result1) {
			super.onPostExecute(result1);
			if (activity != null) {
				activity.onLinkFbTaskCompleted();
			}
		}

		public String getResult() {
			return result;
		}

		public String getUsername() {
			return strUsername;
		}

		public String getPassword() {
			return strPassword;
		}

	}
	
	/**
	 * onLinkFbTaskCompleted() method is called to perform the different task after completing the http synchronous api call to link facebook account to iDriveSync account.
	 */
	public void onLinkFbTaskCompleted() {

		removeDialog(0);
		String result = linkFbTask.getResult();
		// Every path in linkFacebook assigns a result. On success, the password dialog closes and
		// a normal LoginTask runs with no key, flagged as a Facebook login.
		if(result.equalsIgnoreCase("SUCCESS")){
			removeDialog(1);
			loginTask = new LoginTask(this);
			loginTask.execute(linkFbTask.getUsername(), linkFbTask.getPassword(), "");
			fbLogin=true;
		}else if(result != null){
			// Only the lowercase "username" is rewritten here, unlike the wider rewriting in
			// onLoginTaskCompleted.
			if(result.contains("username")){
				result = result.replaceAll("username", "email address");
			}
			Utility.showToast(getApplicationContext(), result);
		}
		
	}
	public String linkFacebook(String username, String password) {
		InputStream is = null;
		ByteArrayOutputStream bout = null;
		// Runs on the LinkFbTask worker thread. On success it saves the typed credentials as the
		// saved login before LoginTask runs; error handling matches login().
		String loginurl = "https://api.service.example/facebook/linkFBAccount";
		String result = null;
		try {
			is = OpenHttpConnectionForLinkingFacebook(loginurl, username,
					password, MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").getAppId());

			bout = new ByteArrayOutputStream();

			byte[] data;
			byte[] buff = new byte[8192];
			int len;

			while ((len = is.read(buff)) >= 0) {
				bout.write(buff, 0, len);
			}
			data = bout.toByteArray();

			String strStatus = new String(data);

			JSONObject jObj = null;
			if (strStatus.trim().equals("")) {
				result = "Server not responding";
			} else {
				jObj = new JSONObject(strStatus);
				String strError = jObj.getString("error");

				if (strError.equalsIgnoreCase("FALSE")) {
					SharedPreferences.Editor editer = settings.edit();
					editer.putString("username", username);
					editer.putString("password", password);
					editer.commit();
					result = "SUCCESS";
				} else {
					String string = jObj.getString("desc");
					result = string;
				}

			}

		} catch (JSONException e1) {
			result = "Server not responding";
		} catch (IOException e) {
			result = "No internet Connection";
			System.out.println("Exception:" + e);
		} catch (Exception ex) {
			System.out.println("Exception:" + ex);
			result = "No internet Connection";
		} finally {
			try {
				is.close();
				bout.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return result;

	}

	private InputStream OpenHttpConnectionForLinkingFacebook(String strURL, String username, String password, String signedRequest) throws IOException {
		// Posts the Facebook object's app id as "signed_request" together with the credentials.
		// UrlEncodedFormEntity supplies the form content type itself, so no header is added.
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		
		InputStream in = null;
		try {
			List<NameValuePair> nameValuePairs;
			nameValuePairs = new ArrayList<NameValuePair>();

			// Add your data
			nameValuePairs.add(new BasicNameValuePair("signed_request", signedRequest));
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			httppost.setEntity(entity);

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity responseEntity = response.getEntity();
			in = responseEntity.getContent();

		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
		return in;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	
	@Override
	public void onValidateEncKeyTaskCompleted(){
		// Removes the progress dialog shown by onClickPositiveButtonEnterEncDialog. A null result
		// removes it and does nothing else, so the user stays on the sign-in screen.
		removeDialog(0);
		String result = validateEncKeyTask.getResult();
		if(result != null){
			if(result.equalsIgnoreCase("SUCCESS")){
				onLoginSuccess();
			}else{
				Utility.showToast(getApplicationContext(), result);
			}
		}
	}
	
	void onLoginSuccess(){
		// Reopens the same preference file and records the Facebook login before navigating.
		if(fbLogin){
			SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile",
					0);
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("fblogin", "YES");
			edit.commit();
		}
		// Pending shared content goes to the upload dialog. Otherwise this goes to the
		// camera-upload settings screen, unlike the saved-login path, which goes to the file
		// listing.
		if (listImgPath != null && listImgPath.size() > 0) {
			showuploadDialog();
		} else {
			goToCameraUploadScreen();
			IDriveSyncApplication.checkLockForceStop(false);
		}
	}
	
	void goToCameraUploadScreen() {
		Intent homeIntent = new Intent(this, CameraUploadSettings.class);
		startActivity(homeIntent);
		// Finishes sign-in so back does not return to it.
		finish();
	}
	
	private void showSetEncDialog(){
		// This activity is passed as the EncryptionInterface, so the user's choice comes back
		// through encryptionOptionSelected.
		SetEncryptionDialog encDialog = new SetEncryptionDialog(this);
		encDialog.show(getSupportFragmentManager(),"dialog");
	}
	
	private void showEnterEncDialog(){
		showDialog(4);
	}
	
	@Override
	public void encryptionOptionSelected(String encKey){
		// Repeats the Facebook lookup as a sign-up carrying the chosen key: "" sends configtype
		// DEFAULT, a non-empty key sends PRIVATE with the key. On success the key reaches login(),
		// which then records the account as "default" and skips the key prompt.
		accDetailsTask = new GetAccDetailsTask(this);
		accDetailsTask.execute("true",encKey);
	}
}
