/*
 * Runs the account sign-up screen, which collects an email, a password and an optional private
 * encryption key and checks them before anything is sent. When the checks pass, SignupTask posts
 * the form to the sign-up endpoint. On success signup() stores the entered values under temporary
 * preference keys, and LoginTask reads them back to log in and save the account details. After
 * login the user is sent to CameraUploadSettings, or to Signin on failure. On a configuration
 * change the running tasks and the form contents are handed to the new instance, and tasks report
 * results through the activity they are attached to.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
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

public class Signup extends Activity implements View.OnClickListener {

	/**
	 * The local part allows 1 to 256 letters, digits and + . _ % - characters. The domain is a
	 * label that starts alphanumeric, followed by one or more dot-separated labels, so an address
	 * like "a@b" with no dot after the @ fails.
	 */
	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
			+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	private ClearableEditText editemail = null;
	private ClearableEditText editPass = null;
	private ClearableEditText editConfirmEncPass = null;
	private ClearableEditText editEncPass = null;
	private ViewGroup privCheck = null;
	private ViewGroup defaultCheck = null;
	private ImageView dividerEnc = null;
	private ImageButton signUpBut = null;
	private ImageButton login_btn = null;
	private ImageView oImageView1;
	private ImageView oImageView2;
	private ImageView oImageView3;
	private ImageView oImageView4;
	private ImageView oImageView5;
	private TextView oPasswordStrength1;
	/**
	 * These four fields are set in onClick just before launchSignUpTask and are read later on
	 * SignupTask's background thread.
	 */
	private String stremail = null;
	private String strPass = null;
	private String strEncPass = null;
	private String strConfirmEncPass = null;
	private String strUsername = "";
	private HttpURLConnection httpConn = null;
	private String strResult = null;
	/**
	 * Set when progress dialog 0 or 2 is created; onTaskCompleted acts on a signup result only
	 * when this is true.
	 */
	private boolean mShownDialog;
	private ProgressDialog myProgressDialog = null;
	private AlertDialog myStatusDialog;
	private SignupTask mTask;
	private SharedPreferences settings;
	/**
	 * When true, the next onResume clears it and skips the stored-login check once.
	 */
	boolean onCreateCalled = false;

	/**
	 * Accepts letters, digits, hyphens and spaces, and also the empty string, because of the
	 * trailing *.
	 */
	public final Pattern TEXT_ADDRESS_PATTERN = Pattern.compile("^[a-zA-Z0-9\\-\\ ]*$");

	/**
	 * Lists every character a password may contain; checkPassword rejects a password holding any
	 * character outside this set.
	 */
	public final Pattern TEXT_PASSWORD_PATTERN = Pattern
			.compile("^[a-zA-Z0-9\\'\\\"\\;\\?\\.\\_\\!\\@\\#\\$\\%\\^\\&\\*\\-\\+\\=\\(\\)\\<\\>\\/\\,\\{\\}\\[\\]\\~\\`\\|]*$");

	/**
	 * The file list, button type and drive fields come from the launching intent's extras;
	 * listImgPath stays empty when there are no extras.
	 */
	private ArrayList<String> listImgPath = null;
	private ParcelList pList = null;
	private String strBut_type = "";
	private String strSelectedDrivePath = "";
	private String strSelectedDriveName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signup);
		editemail = (ClearableEditText) findViewById(R.id.id_email);
		editPass = (ClearableEditText) findViewById(R.id.id_password);
		signUpBut = (ImageButton) findViewById(R.id.id_signup);
		login_btn = (ImageButton) findViewById(R.id.exsting_user);
		editConfirmEncPass = (ClearableEditText) findViewById(R.id.id_confirm_enc_password);
		editEncPass = (ClearableEditText) findViewById(R.id.id_enc_password);
		privCheck = (ViewGroup) findViewById(R.id.privEncr);
		defaultCheck = (ViewGroup) findViewById(R.id.defEncr);
		dividerEnc = (ImageView) findViewById(R.id.id_enc_password_br);
		oPasswordStrength1 = (TextView) findViewById(R.id.passwordstrength_text);
		oImageView1 = (ImageView) findViewById(R.id.view1);
		oImageView2 = (ImageView) findViewById(R.id.view2);
		oImageView3 = (ImageView) findViewById(R.id.view3);
		oImageView4 = (ImageView) findViewById(R.id.view4);
		oImageView5 = (ImageView) findViewById(R.id.view5);
		// The five strength bars and the strength label start hidden.
		oImageView1.setVisibility(View.GONE);
		oImageView2.setVisibility(View.GONE);
		oImageView3.setVisibility(View.GONE);
		oImageView4.setVisibility(View.GONE);
		oImageView5.setVisibility(View.GONE);
		oImageView1.setBackgroundColor(Color.parseColor("#bed6e6"));
		oImageView2.setBackgroundColor(Color.parseColor("#bed6e6"));
		oImageView3.setBackgroundColor(Color.parseColor("#bed6e6"));
		oImageView4.setBackgroundColor(Color.parseColor("#bed6e6"));
		oImageView5.setBackgroundColor(Color.parseColor("#bed6e6"));
		oPasswordStrength1.setVisibility(View.GONE);
		// The key fields start hidden; onClickListener shows them when private encryption is
		// chosen.
		editConfirmEncPass.setVisibility(View.GONE);
		editEncPass.setVisibility(View.GONE);
		privCheck.setOnClickListener(onClickListener);
		defaultCheck.setOnClickListener(onClickListener);
		// Phone layouts in portrait get the key hints wrapped in small text.
		if (!Utility.isTabletDevice(this)) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				editEncPass.setHint(Html.fromHtml("<small>" + getString(R.string.privEncKey) + "</small>"));
				editConfirmEncPass.setHint(Html.fromHtml("<small>" + getString(R.string.confirm_privEncKey) + "</small>"));
			}
		}
		signUpBut.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		Bundle extras = getIntent().getExtras();
		listImgPath = new ArrayList<String>();
		if (extras != null) {
			pList = extras.getParcelable("filelist");
			listImgPath = pList.getList();
		}
		if (extras != null) {
			strBut_type = extras.getString("btn_type");
			strSelectedDrivePath = extras.getString("drivepath");
			strSelectedDriveName = extras.getString("drivename");
		}
		// Pressing Done or Enter in the confirm-key field submits the form.
		editConfirmEncPass.setOnEditorActionListener(onEditorActionListenerForEnc);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// A non-null value is the list built by onRetainNonConfigurationInstance. Tasks are
		// reattached to this instance, and the saved form values are written back into the fields.
		Object retained = getLastNonConfigurationInstance();
		if (retained != null) {
			ArrayList<Object> arrList = (ArrayList<Object>) retained;
			for (int i = 0; i < arrList.size(); i++) {
				Object obj = arrList.get(i);
				if (obj instanceof SignupTask) {
					mTask = (SignupTask) obj;
					mTask.setActivity(this);
				} else if (obj instanceof LoginTask) {
					loginTask = (LoginTask) obj;
					loginTask.setActivity(this);
				} else if (obj instanceof SignupDetails) {
					SignupDetails sign = (SignupDetails) obj;
					editemail.setText(sign.email);
					editPass.setText(sign.password);
					editConfirmEncPass.setText(sign.cEncPassword);
					editEncPass.setText(sign.encPassword);
					// Replaying the click rather than calling setPrivEnc directly also restores
					// the check images and the visibility of the key fields.
					if (sign.isChecked) {
						onClickListener.onClick(privCheck);
					} else {
						onClickListener.onClick(defaultCheck);
					}
				}
			}
		} else {
			// A fresh start defaults to the default-encryption mode, which hides and clears the
			// key fields.
			onClickListener.onClick(defaultCheck);
		}
		if (!strUsername.equalsIgnoreCase("") && strUsername.length() > 4) {
			// Read the stored encryption key
			String strEncPass = settings.getString("encpassword", "");
			if (!strEncPass.equals("")) {
				boolean isPvtKeyEncrypted = settings.getBoolean("ispvtkeyencrypted", false);
				if (!isPvtKeyEncrypted) {
					// Store the private key in encrypted form
					Utility.setEncryptedPvtKey(getApplicationContext(), strEncPass);
				}
			}
			if (listImgPath != null && listImgPath.size() > 0) {
				showuploadDialog();
			} else {
				goToFilesScreen();
				IDriveSyncApplication.checkLockForceStop(true);
			}
		} else {
			// Handles a user who is not signed in: success notifications are cleared and, if files
			// were passed in, dialog 3 is requested.
			Utility.cancelSuccessNotifications(this);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			if (listImgPath != null && listImgPath.size() > 0) {
				showDialog(3);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unless onCreateCalled is set, every resume rereads the stored username and forwards an
		// already signed-in user.
		if (onCreateCalled) {
			onCreateCalled = false;
		} else {
			System.out.println("resume signin:::::");
			// settings is assigned here, so it stays null until the first resume that takes this
			// branch.
			settings = getSharedPreferences("IDriveSyncPrefFile", 0);
			strUsername = settings.getString("username", strUsername);
			// A stored username longer than 4 characters counts as signed in. For that user, a
			// plain "encpassword" value is stored in encrypted form once, unless
			// "ispvtkeyencrypted" says this was already done.
			if (!strUsername.equalsIgnoreCase("") && strUsername.length() > 4) {
				// Read the stored encryption key
				String strEncPass = settings.getString("encpassword", "");
				if (!strEncPass.equals("")) {
					boolean isPvtKeyEncrypted = settings.getBoolean("ispvtkeyencrypted", false);
					if (!isPvtKeyEncrypted) {
						// Store the private key in encrypted form
						Utility.setEncryptedPvtKey(getApplicationContext(), strEncPass);
					}
				}
				// With pending files the user goes to the upload dialog; otherwise they go to the
				// files listing. Both paths finish this activity.
				if (listImgPath != null && listImgPath.size() > 0) {
					showuploadDialog();
				} else {
					goToFilesScreen();
				}
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Collects the state handed to the next instance: tasks detached from this activity, plus
		// a SignupDetails snapshot of the form.
		ArrayList<Object> arrList = new ArrayList<Object>();
		try {
			if (mTask != null) {
				// Detaching means a result that arrives during the change is held until
				// setActivity attaches the new instance.
				mTask.setActivity(null);
				arrList.add(mTask);
			}
			// Only a login task that is still running is carried over. setActivity replays
			// completion for a finished task, which would repeat its navigation on the new
			// instance.
			if (loginTask != null && !loginTask.completed) {
				loginTask.setActivity(null);
				arrList.add(loginTask);
			}
			SignupDetails details = new SignupDetails();
			details.email = editemail.getText().toString();
			details.password = editPass.getText().toString();
			details.isChecked = isPrivEnc();
			details.cEncPassword = editConfirmEncPass.getText().toString();
			details.encPassword = editEncPass.getText().toString();
			arrList.add(details);
		} catch (Exception ex) {
			mTask = null;
			loginTask = null;
		}
		return arrList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_signup:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editPass.getApplicationWindowToken(), 0);
			// The email is lowercased and trimmed before it is checked and sent; the password is
			// used exactly as typed.
			stremail = editemail.getText().toString().toLowerCase().trim();
			strPass = editPass.getText().toString();
			strEncPass = editEncPass.getText().toString();
			strConfirmEncPass = editConfirmEncPass.getText().toString();
			// Checks run in a fixed order and stop at the first failure: email, password, then the
			// key fields in private mode. The failing field gets focus and a toast explains why.
			if (stremail.equals("")) {
				Toast.makeText(getApplicationContext(), "Enter a valid email address", Toast.LENGTH_SHORT).show();
				editemail.requestFocus();
				break;
			}
			editemail.setError(null);
			if (!(checkEmail(stremail))) {
				Toast.makeText(getApplicationContext(), "Enter a valid email address", Toast.LENGTH_SHORT).show();
				editemail.requestFocus();
				break;
			}
			editemail.setError(null);

			if (strPass.equals("")) {
				Toast.makeText(getApplicationContext(), "Enter password", Toast.LENGTH_SHORT).show();
				editPass.requestFocus();
				break;
			}
			// Lengths from 3 to 20 pass, for example "abc"; "ab" and a 21-character password are
			// rejected.
			if (strPass.length() < 3 || strPass.length() > 20) {
				Toast.makeText(getApplicationContext(), "Password must contain 3-20 characters", Toast.LENGTH_SHORT)
						.show();
				editPass.requestFocus();
				break;
			}
			if (!checkPassword(strPass)) {
				Toast.makeText(getApplicationContext(),
						"Password can only contain characters A-Z,a-z,0-9 and _!@#$%^&*()-+=<>,/{}[]`~|",
						Toast.LENGTH_SHORT).show();
				editPass.requestFocus();
				break;
			}
			editPass.setError(null);

			// In private mode the key must be non-empty, at least 4 characters long, free of
			// spaces, and equal to the confirmation before the task starts.
			if (isPrivEnc()) {
				if (strEncPass.equals("")) {
					Toast.makeText(getApplicationContext(), "Encryption Key field cannot be blank", Toast.LENGTH_SHORT)
							.show();
					editEncPass.requestFocus();
					break;
				}
				if (strEncPass.length() < 4) {
					Toast.makeText(getApplicationContext(), "Encryption key must contain 4 to 255 characters",
							Toast.LENGTH_SHORT).show();
					editEncPass.requestFocus();
					break;
				}

				if (strEncPass.contains(" ")) {
					Toast.makeText(getApplicationContext(), "Encryption Key cannot contain space", Toast.LENGTH_SHORT)
							.show();
					editEncPass.requestFocus();
					break;
				}

				if (strConfirmEncPass.equals("")) {
					Toast.makeText(getApplicationContext(), "Encryption Key field cannot be blank", Toast.LENGTH_SHORT)
							.show();
					editConfirmEncPass.requestFocus();
					break;
				}

				if (!strEncPass.equals(strConfirmEncPass)) {
					Toast.makeText(getApplicationContext(), "Both Encryption Keys should match", Toast.LENGTH_SHORT)
							.show();
					editConfirmEncPass.requestFocus();
					break;
				}
				launchSignUpTask();
				break;
			}
			launchSignUpTask();
			break;
		// Opens Signin without finishing this screen.
		case R.id.exsting_user:
			Intent loginactivity = new Intent(getApplicationContext(), Signin.class);
			startActivity(loginactivity);
			break;
		}
	}

	/* Launch Signup task to sign up the user */
	void launchSignUpTask() {
		// A new task replaces any earlier reference; it reads the values stored by onClick.
		mTask = new SignupTask(this);
		mTask.execute();
	}

	/**
	 * Passes the pending file list on to MyUploadDialog with the "choose_btn" type, then finishes
	 * this activity.
	 */
	public void showuploadDialog() {
		// Show Upload dialog
		Intent myIntent = new Intent(this, MyUploadDialog.class);
		Bundle b = new Bundle();
		ParcelList pList = new ParcelList();
		pList.setList(listImgPath);
		b.putParcelable("filelist", pList);
		myIntent.putExtras(b);
		myIntent.putExtra("btn_type", "choose_btn");
		startActivity(myIntent);
		finish();
		onCreateCalled = false;
	}

	/**
	 * Opens the files listing and finishes this activity.
	 */
	public void goToFilesScreen() {
		Intent myIntent = new Intent(this, MyFilesListing.class);
		startActivity(myIntent);
		finish();
		onCreateCalled = false;
	}

	/**
	 * Starts Signin but leaves this activity on the back stack.
	 */
	private void goToSigninScreen() {
		Intent signinIntent = new Intent(this, Signin.class);
		startActivity(signinIntent);
	}

	/* Handle Signup task completion */
	private void onTaskCompleted() {
		// The task's result is copied into the activity's strResult, which is also the text status
		// dialog 1 shows.
		strResult = mTask.getResult();
		// Results are ignored unless this instance has created a progress dialog.
		if (mShownDialog) {
			removeDialog(2);
			// On "SUCCESS", signup() has already saved the temporary credentials that LoginTask
			// reads.
			if (strResult != null && strResult.equalsIgnoreCase("SUCCESS")) {
				System.out.println("success");
				loginTask = new LoginTask(this);
				loginTask.execute();

			} else if (strResult.indexOf("User already exists") != -1
					|| strResult.indexOf("USERNAME ALREADY EXISTS") != -1
					|| strResult.indexOf("username already exists") != -1) {
				// The three duplicate-account spellings are matched case by case; all of them map
				// to one message.
				Toast.makeText(getApplicationContext(), "Account with this email address already exists",
						Toast.LENGTH_SHORT).show();
			} else if (strResult.indexOf("INVALID USERNAME") != -1) {
				Toast.makeText(getApplicationContext(), "Invalid email address", Toast.LENGTH_SHORT).show();
			} else if (strResult != null) {
				// Any other server text is shown in lowercase, with "username" replaced. For
				// example, "Invalid Username format" becomes "invalid email address format".
				String result = strResult.toLowerCase();
				if (result.contains("username")) {
					result = result.replaceAll("username", "email address");
					Utility.showToast(getApplicationContext(), result);
				} else {
					Utility.showToast(getApplicationContext(), strResult);
				}
			}
		}
	}

	private boolean checkEmail(String email) {
		boolean result = EMAIL_ADDRESS_PATTERN.matcher(email).matches();
		if (result) {
			if (email.contains(".")) {
				int lastIndexOfDot = email.lastIndexOf(".");
				int lastindex = email.length() - 1;
				if (lastIndexOfDot < lastindex) {
					// at least 2 character
					if ((lastindex - lastIndexOfDot) >= 2) {
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		}
		return result;
	}

	private boolean checkText(String text) {
		return TEXT_ADDRESS_PATTERN.matcher(text).matches();
	}

	/**
	 * An empty password matches too; onClick rejects empty input before this check.
	 */
	private boolean checkPassword(String password) {
		return TEXT_PASSWORD_PATTERN.matcher(password).matches();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			mShownDialog = true;
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage("Loading...");
			myProgressDialog.setIndeterminate(true);
			// Progress dialogs cannot be dismissed by the user; they are closed by removeDialog
			// when a task finishes.
			myProgressDialog.setCancelable(false);
			myProgressDialog.setCanceledOnTouchOutside(false);
			dialog = myProgressDialog;
			break;
		case 1:
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(1);
				}
			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.layout_root));
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(strResult);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", okListener);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			dialog = myStatusDialog;
			break;

		case 2:
			mShownDialog = true;
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage("Sign up is in progress...");
			myProgressDialog.setIndeterminate(true);
			myProgressDialog.setCancelable(false);
			myProgressDialog.setCanceledOnTouchOutside(false);
			dialog = myProgressDialog;
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Runs on SignupTask's background thread. It sends the form, reads the whole response, and
	 * reduces it to "SUCCESS", the server's "desc" text, or a fixed error message.
	 */
	private String signup(String stremail, String strPass, String strEncPass, String confirmEncPass) {
		InputStream in = null;
		ByteArrayOutputStream responseOut = null;
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		String strURL = "https://mobile.cloudsync.example/signup";
		String strStatus = null;
		try {
			in = OpenHttpConnectionForSignup(strURL, stremail, strPass, strEncPass, confirmEncPass);
			responseOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			// Reads in 8 KB chunks until read returns -1, collecting the full body before parsing.
			while ((len = in.read(buffer)) >= 0) {
				responseOut.write(buffer, 0, len);
			}
			byte[] data = responseOut.toByteArray();
			// The body is decoded with the platform default charset.
			String responseText = new String(data);
			if (responseText.trim().equals("")) {
				strStatus = "Server not responding";
			} else {
				JSONObject jsonObject = new JSONObject(responseText);
				String errorResult = jsonObject.getString("error");
				// An "error" value of "FALSE" in any case means success. The typed email, password
				// and key are then saved as tempuser, temppass and tempenc for LoginTask.
				if (errorResult.equalsIgnoreCase("FALSE")) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("tempuser", stremail);
					editor.putString("temppass", strPass);
					editor.putString("tempenc", strEncPass);
					editor.commit();
					strStatus = "SUCCESS";
				} else {
					strStatus = jsonObject.getString("desc");
				}
			}
		} catch (JSONException jsone) {
			strStatus = "Server not responding";
		} catch (IOException ie) {
			System.out.println("Exception:" + ie);
			strStatus = "No internet Connection";
		} catch (Exception e) {
			System.out.println("Exception:" + e);
			strStatus = "Operation failed.Try again.";
		} finally {
			// All cleanup shares one try, so the first call that throws skips the ones after it;
			// the exception is swallowed.
			try {
				in.close();
				responseOut.close();
				httpConn.disconnect();
				httpConn = null;
			} catch (Exception e) {
			}
		}
		return strStatus;
	}

	private InputStream OpenHttpConnectionForSignup(String strURL, String stremail, String strPass, String strEncPass,
			String confirmEncPass) throws IOException {
		// Builds a URL-encoded form POST and returns the response body stream, which the caller
		// must close.
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", stremail));
			nameValuePairs.add(new BasicNameValuePair("subscribe", "y"));
			nameValuePairs.add(new BasicNameValuePair("orgpassword", strPass));
			nameValuePairs.add(new BasicNameValuePair("cpassword", strPass));
			// Default mode clears the key fields, so an empty key sends configtype DEFAULT. A key
			// of 4 or more characters sends PRIVATE with the key and its confirmation.
			if (strEncPass.length() < 4) {
				nameValuePairs.add(new BasicNameValuePair("configtype", "DEFAULT"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("configtype", "PRIVATE"));
				nameValuePairs.add(new BasicNameValuePair("pvtkey", strEncPass));
				nameValuePairs.add(new BasicNameValuePair("pvtkeyconfirm", confirmEncPass));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			return is;
		} catch (ClientProtocolException ce) {
			// Both protocol and I/O failures surface as an IOException carrying the same message,
			// which signup() reports as "No internet Connection".
			throw new IOException("No internet Connection");
		} catch (IOException ce) {
			throw new IOException("No internet Connection");
		}
	}

	private void gotoFilesScreen() {
		// Opens CameraUploadSettings, calls checkLockForceStop(false), then finishes this screen.
		Intent homeIntent = new Intent(this, CameraUploadSettings.class);
		startActivity(homeIntent);
		IDriveSyncApplication.checkLockForceStop(false);
		finish();

	}

	private LoginTask loginTask;

	/**
	 * Closes the login progress dialog. On success it shows a toast and opens
	 * CameraUploadSettings; otherwise it opens Signin.
	 */
	public void onLoginTaskCompleted() {
		removeDialog(0);
		if (loginTask.getResult().equalsIgnoreCase("SUCCESS")) {
			Toast.makeText(getApplicationContext(), "Account created successfully", Toast.LENGTH_SHORT).show();
			gotoFilesScreen();
		} else {
			goToSigninScreen();
		}
	}

	/* Log in with the newly created account */
	public String login(String strEmail, String strPass2, String strEncKey) {
		// Runs on LoginTask's background thread and returns "SUCCESS", the server's "desc" text,
		// or a fixed error message.
		InputStream in = null;
		ByteArrayOutputStream responseOut = null;
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		// A null email or password falls back to the stored "username" or "password" value, and
		// then to "".
		if (strEmail == null)
			strEmail = settings.getString("username", strEmail);
		if (strPass2 == null)
			strPass2 = settings.getString("password", strPass2);
		if (strEmail == null)
			strEmail = "";
		if (strPass2 == null)
			strPass2 = "";
		String strStatus = null;
		String strURL = "https://mobile.cloudsync.example/login";
		try {

			in = OpenHttpConnectionForAccount(strURL, strEmail, strPass2);
			responseOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len = 0;
			while ((len = in.read(buffer)) >= 0) {
				responseOut.write(buffer, 0, len);
			}
			byte[] data = responseOut.toByteArray();
			String responseText = new String(data);
			if (responseText.trim().equals("")) {
				strStatus = "Server not responding";
			} else {
				JSONObject jsonObject = new JSONObject(responseText);
				String errorResult = jsonObject.getString("error");
				if (errorResult.equalsIgnoreCase("FALSE")) {
					String servername = null;
					String pnsServerName = "";
					String firstname = "";
					// The three keys are read in order, and the first missing one stops the rest.
					// For example, if "pns_server" is absent, servername keeps its value while
					// pnsServerName and firstname stay "".
					try {
						servername = jsonObject.getString("evsweb_server");
						pnsServerName = jsonObject.getString("pns_server");
						firstname = jsonObject.getString("firstname");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("username", strEmail);
					editor.putString("password", strPass2);
					// A key shorter than 4 characters, such as the empty key from default mode, is
					// not stored. This matches the DEFAULT/PRIVATE split used at sign-up.
					if (strEncKey.length() >= 4) {
						Utility.setEncryptedPvtKey(getApplicationContext(), strEncKey);
					}
					editor.putString("notiservername", pnsServerName);
					editor.putString("firstname", firstname);
					// A missing "evsweb_server" leaves any stored "servername" unchanged.
					if (servername != null)
						editor.putString("servername", servername);
					editor.commit();
					strStatus = "SUCCESS";
				} else {
					strStatus = jsonObject.getString("desc");
				}
			}
		} catch (JSONException jsone) {
			strStatus = "Server not responding";

		} catch (IOException ie) {
			System.out.println("Exception:" + ie);
			strStatus = "No internet Connection";
		} catch (Exception ee) {
			StackTraceElement[] stkTrace = ee.getStackTrace();
			for (int i = 0; i < stkTrace.length; i++) {
				System.out.println(stkTrace[i]);
			}
			strStatus = "No internet Connection";
		} finally {
			try {
				in.close();
				responseOut.close();
				httpConn = null;
			} catch (Exception e) {
			}
		}
		return strStatus;
	}

	/**
	 * Posts the username and password as a URL-encoded form and returns the response body stream.
	 * Protocol and I/O failures are rethrown as IOException.
	 */
	private InputStream OpenHttpConnectionForAccount(String strURL, String strUsername2, String strPass2)
			throws IOException {
		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", strUsername2));
			nameValuePairs.add(new BasicNameValuePair("password", strPass2));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			return is;
		} catch (ClientProtocolException ce) {
			throw new IOException("No internet Connection");
		} catch (IOException ce) {
			throw new IOException("No internet Connection");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		switch (keyCode) {
		// Back opens Signin, and returning true stops the default back handling from finishing
		// this activity.
		case KeyEvent.KEYCODE_BACK:
			goToSigninScreen();
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	/**
	 * Runs signup() off the UI thread and reports back through whichever Signup is attached.
	 * completed lets a result that arrived while detached be delivered later by setActivity.
	 */
	private class SignupTask extends AsyncTask<Uri, Void, Void> {

		private Signup activity;
		private boolean completed;
		private String strResult = "";

		private SignupTask(Signup activity) {
			this.activity = activity;
		}

		public String getResult() {
			return strResult;
		}

		@Override
		protected void onPreExecute() {
			activity.showDialog(2);
		}

		@Override
		protected Void doInBackground(Uri... params) {
			// As an inner class, the task reads the form fields of the Signup instance that
			// created it, not those of the currently attached activity.
			strResult = signup(stremail, strPass, strEncPass, strConfirmEncPass);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			completed = true;
			notifyActivityTaskCompleted();
		}

		/**
		 * Reattaching to a task that has already finished delivers its result right away.
		 */
		private void setActivity(Signup activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

		private void notifyActivityTaskCompleted() {
			// While detached during a configuration change, the result is held rather than
			// delivered.
			if (null != activity) {
				activity.onTaskCompleted();
			}
		}
	}

	/**
	 * Logs in with the credentials signup() saved and reports through onLoginTaskCompleted. It
	 * uses the same attach and replay scheme as SignupTask.
	 */
	private class LoginTask extends AsyncTask<Void, Void, String> {

		String strResult = "";
		private boolean completed;
		private Signup activity;

		public LoginTask(Signup activity) {
			this.activity = activity;

		}

		String getResult() {
			return strResult;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The completed flag is reset here, so onRetainNonConfigurationInstance treats the
			// task as running until onPostExecute.
			completed = false;
			activity.showDialog(0);
		}

		private void setActivity(Signup activity) {
			this.activity = activity;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			completed = true;
			notifyActivityTaskCompleted();
		}

		private void notifyActivityTaskCompleted() {
			if (null != activity) {
				activity.onLoginTaskCompleted();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
			String username = "";
			String password = "";
			// Reads the tempuser, temppass and tempenc values written by signup() on success.
			username = settings.getString("tempuser", username);
			password = settings.getString("temppass", password);
			String encKey = settings.getString("tempenc", username);
			strResult = login(username, password, encKey);
			return null;
		}

	}

	/**
	 * When focus leaves the email or password field it sets an inline error on it, re-reading both
	 * fields first. Gaining focus changes nothing.
	 */
	private class EmptyFocusListner implements View.OnFocusChangeListener {
		private ClearableEditText et;

		private EmptyFocusListner(ClearableEditText edtext) {
			et = edtext;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			stremail = editemail.getText().toString().toLowerCase();
			strPass = editPass.getText().toString();
			if (hasFocus) {
				switch (et.getId()) {
				case R.id.id_email:
					break;
				case R.id.id_password:
					break;
				}
			} else {
				switch (et.getId()) {
				case R.id.id_email:
					if (stremail.equals("")) {
						editemail.setError("Enter a valid email address");
						break;
					}
					editemail.setError(null);
					if (!(checkEmail(stremail))) {
						editemail.setError("Enter a valid email address");
						break;
					}
					editemail.setError(null);
					break;
				case R.id.id_password:
					if (strPass.equals("")) {
						editPass.setError("Enter password");
						break;
					}
					editPass.setError(null);
					break;
				}
			}
		}
	}

	TextView.OnEditorActionListener onEditorActionListenerForEnc = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (event != null) {
				// Either the Done action or a key-down of key code 66 submits the form. With no
				// key event, only Done counts.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == 66)) {
					onClick(signUpBut);
					return true;
				}
			} else if (actionId == EditorInfo.IME_ACTION_DONE) {
				onClick(signUpBut);
				return true;
			}
			return false;
		}
	};

	/**
	 * In private mode, Done or Next moves focus to the key field instead of submitting.
	 */
	TextView.OnEditorActionListener onEditorActionListenerForPassword = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (event != null) {
				if (actionId == EditorInfo.IME_ACTION_DONE || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == 66)) {
					if (isPrivEnc()) {
						editEncPass.requestFocus();
					} else {
						onClick(signUpBut);
					}
					return true;
				}
			} else {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					if (isPrivEnc()) {
						editEncPass.requestFocus();
					} else {
						onClick(signUpBut);
					}
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * Acts as a two-way choice between default and private encryption. Each click sets the check
	 * images, the isPrivEnc flag and the visibility of the key fields.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			ImageView dfImag = (ImageView) defaultCheck.findViewById(R.id.defaultCheck);
			ImageView prImag = (ImageView) privCheck.findViewById(R.id.privCheck);

			switch (v.getId()) {
			case R.id.defEncr:
				dfImag.setVisibility(View.VISIBLE);
				prImag.setVisibility(View.INVISIBLE);

				setPrivEnc(false);

				editConfirmEncPass.setVisibility(View.GONE);
				editEncPass.setVisibility(View.GONE);
				dividerEnc.setVisibility(View.GONE);
				// Clearing the hidden key fields means a later sign-up sends DEFAULT, because the
				// key is then shorter than 4 characters.
				editConfirmEncPass.setText("");
				editEncPass.setText("");
				break;
			case R.id.privEncr:
				editEncPass.requestFocus();
				prImag.setVisibility(View.VISIBLE);
				dfImag.setVisibility(View.INVISIBLE);

				setPrivEnc(true);

				editConfirmEncPass.setVisibility(View.VISIBLE);
				editEncPass.setVisibility(View.VISIBLE);
				dividerEnc.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	/**
	 * Read by the validation in onClick and saved in SignupDetails, so the mode survives a
	 * configuration change.
	 */
	boolean isPrivEnc = false;

	boolean isPrivEnc() {
		return isPrivEnc;
	}

	void setPrivEnc(boolean check) {
		isPrivEnc = check;
	}

	/**
	 * A snapshot of the form, built in onRetainNonConfigurationInstance and written back into the
	 * fields in onCreate.
	 */
	private class SignupDetails {
		String email;
		String password;
		boolean isChecked;
		String cEncPassword;
		String encPassword;
	}

	/**
	 * Scores a password from 0 to 100 and maps it to a label: below 34 is WEAK, below 68 is GOOD,
	 * otherwise STRONG. For example, "abc1" scores 16 for length, minus 1, 2, 3 and 4 from the
	 * checkRepetition passes, giving 6; mixing a letter and a digit adds 15, for a total of 21, so
	 * it is WEAK.
	 */
	public String passwordStrengthCheck(String password, String username) {
		// use of regular expressions to validate the password
		int len = password.length();
		// Passwords under 4 characters, or equal to the username ignoring case, are WEAK without
		// scoring.
		if (len < 4) { // password is not long enough
			return "WEAK";
		} else if (password.toLowerCase().equals(username.toLowerCase())) { // password
																				// and
																				// username
																				// are
																				// the
																				// same
			return "WEAK";
		} else { // calculate password score
			int score = 0;
			score = score + (len * 4); // add password length
			String tmpPwd1 = checkRepetition(1, password);
			// Each pass adds a non-positive amount. checkRepetition never keeps the last pLen
			// characters, so even a password with no repeats loses at least pLen points per pass.
			score = score + (tmpPwd1.length() - len) * 1; // tmpPwd1 will have
															// repeating
			// characters removed.
			String tmpPwd2 = checkRepetition(2, password);
			score = score + (tmpPwd2.length() - len) * 1;// tmpPwd2 will have
															// repeating
			// characters of length 2 removed
			String tmpPwd3 = checkRepetition(3, password);
			score = score + (tmpPwd3.length() - len) * 1;// tmpPwd3 will have
															// repeating
			// characters of length 3 removed
			String tmpPwd4 = checkRepetition(4, password);
			score = score + (tmpPwd4.length() - len) * 1;// tmpPwd4 will have
															// repeating
			// characters of length 4 removed

			// If at least three digits exist in the password then add 5 to score
			if (password.matches("(.*[0-9].*[0-9].*[0-9].*)")) {
				score = score + 5;
			}

			// If at least two special characters exist in the password then add 5 to score
			if (password.matches("(.*[!,@,#,$,%,^,&,*,?,_,~].*[!,@,#,$,%,^,&,*,?,_,~].*)")) {
				score = score + 5;
			}

			// password contains Uppercase and lowercase both
			if (password.matches("(.*[a-z].*[A-Z].*)|(.*[A-Z].*[a-z].*)")) {
				score = score + 10;
			}

			// password contains letter and digit both
			if (password.matches("(.*[a-zA-Z].*[0-9].*)|(.*[0-9].*[a-zA-Z].*)")) {
				score = score + 15;
			}

			// password contains special char and digit both
			if (password.matches("(.*[!,@,#,$,%,^,&,*,?,_,~].*[0-9].*)|(.*[0-9].*[!,@,#,$,%,^,&,*,?,_,~].*)")) {
				score = score + 15;
			}

			// password contains special char and alphabet both
			if (password.matches("(.*[!,@,#,$,%,^,&,*,?,_,~].*[a-zA-Z].*)|(.*[a-zA-Z].*[!,@,#,$,%,^,&,*,?,_,~].*)")) {
				score = score + 15;
			}

			// password is a single letter or contains only digits
			if (password.matches("[a-zA-Z]") || password.matches("\\d{0," + len + "}")) {
				score = score - 10;
			}

			// validate the range of the calculated score
			if (score < 0) {
				score = 0;
			}
			if (score > 100) {
				score = 100;
			}
			// return strength description
			return (score < 34) ? "WEAK" : ((score < 68) ? "GOOD" : "STRONG");
		}
	}

	/**
	 * Builds a copy of str with repeated blocks removed. A position is dropped when the pLen
	 * characters starting there equal the next pLen characters, and then the index also skips the
	 * rest of that block. The final pLen positions are never appended. For example, "aaaa" with
	 * pLen 1 gives "", and "abc1" gives "abc".
	 */
	private String checkRepetition(int pLen, String str) {
		// pLen = repetition length, 1 = single character repetition, etc.
		String res = "";
		for (int i = 0; i < str.length(); i++) {
			Boolean repeated = true;
			Boolean inloop = false;
			// The loop stops once a comparison would reach past the end; inloop records whether
			// any comparison was made at this position.
			for (int j = 0; j < pLen && ((j + i + pLen) < str.length()); j++) {
				inloop = true;
				char left = str.charAt(j + i);
				char right = str.charAt(j + i + pLen);
				repeated = repeated && (left == right);
			}

			if (inloop) // means that it's not the end of the string
			{
				if (repeated) {
					// Together with the loop's own increment, this advances past the whole
					// repeated block of pLen characters.
					i += pLen - 1;
					Boolean unused = false;
				} else {
					res += str.charAt(i);
				}
			}
		}
		return res;
	}
}
