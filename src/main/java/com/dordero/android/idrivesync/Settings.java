/*
 * Runs a settings screen for the signed-in account. It shows the username, app version and storage
 * quota, and handles the passcode lock, camera upload, password change, logout, problem reports
 * and sharing a referral link by mail, Facebook, Twitter or clipboard. Network work runs in
 * AsyncTasks whose completion callbacks update the screen or show toasts. Dialogs are built by
 * numeric id in onCreateDialog and shown or discarded with showDialog and removeDialog. Flag
 * fields record which sharing path is under way, so the one referral-link callback knows what to
 * do with the link; other flags, set when this activity starts another, steer the lock check on
 * resume and pause.
 */
package com.dordero.android.idrivesync;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.twitter.TwitterDialogTextWatcher;
import com.dordero.android.idrivesync.twitter.TwitterWebview;
import com.dordero.android.idrivesync.util.ChangeCameraUploadDialog;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.EmailInterface;
import com.dordero.android.idrivesync.util.FbPostDialog;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.IDriveSyncPreferenceActivity;
import com.dordero.android.idrivesync.util.MultipleFbShareTask;
import com.dordero.android.idrivesync.util.MyFacebook;
import com.dordero.android.idrivesync.util.PasscodeUtil;
import com.dordero.android.idrivesync.util.ReferalTask;
import com.dordero.android.idrivesync.util.StoreEncKeyTask;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;
import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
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

/**
 * Acts as the click listener for every preference row, and as the Facebook, Twitter and share-task
 * callback target. The tasks call back into it on the UI thread.
 */
public class Settings extends IDriveSyncPreferenceActivity implements
		Preference.OnPreferenceClickListener, DialogInterface.OnCancelListener,
		Facebook.DialogListener, FbShareTaskInterface,
		DialogInterface.OnDismissListener,
		TwitterAuthenticateTask.TwitterAuthenticateTaskInterface,
		TweetTask.TweetTaskInterface {
	/**
	 * Preference rows looked up by key in onCreate. cameraUploadSettings and cameraUpload may be
	 * removed from category at runtime, depending on camera and SIM support and the stored upload
	 * flag.
	 */
	Preference username, appversion, changepassword, reportproblem, logout,
			quota, cameraUpload, cameraUploadSettings, refer, mgDevice;
	CheckBoxPreference passcode;
	PreferenceCategory category;
	/**
	 * Title colour for clickable rows. TITLE_DISABLE_DEFAULT_COLOR below is used for the read-only
	 * rows: username, version and quota.
	 */
	int TITLE_DEFAULT_COLOR = Color.parseColor("#005da8");
	int TITLE_DISABLE_DEFAULT_COLOR = Color.parseColor("#758baa"), SUMMARY_DEFAULT_COLOR=Color.parseColor("#758baa");
	private AlertDialog myStatusDialog;
	SharedPreferences settings;
	private String totalspace, usedspace;
	private GetQuotaTask getQuotaTask;
	private ClearableEditText oldPassword, newPassword, confirmNewPassword;
	private ChangePassTask changePassTask;
	private ReferalTask referallinkTask;
	/**
	 * Titles for the camera upload row. The title names the action a click will take, so TURN_OFF
	 * is shown while upload is enabled.
	 */
	final String TURN_OFF = "Turn off Auto Mobile Upload",
			TURN_ON = "Turn on Auto Mobile Upload",
			UPLOAD_SETTINGS = "Mobile Upload Settings";
	/**
	 * Share-path flags read by onReferalLinkTaskCompleted and onActivityResult. They are reset
	 * together when the referral chooser opens, so a previous choice cannot steer the next link.
	 */
	private boolean openMailIntent = false, postOnFriends = false,
			postOnOwnWall = false, postOnTwitter = false, copyLink = false;
	private String totalQuota = "", usedQuota = "", isPasscodeLockEnabled = "",
			password = "", versionName, fbLogin = "";
	private ProgressDialog progressDialog;
	/**
	 * Set whenever another activity is started, so the next refresh re-reads the stored passcode
	 * flag after the passcode screen may have changed it.
	 */
	private boolean checkPreference = false;
	MultipleFbShareTask shareTask;
	ChangeCameraUploadDialog cameraUploadDialog;
	private AlertDialog alertDialog;
	private StoreEncKeyTask storeEncTask;
	String toTweet;
	/**
	 * Last referral link fetched. Dialog 23 copies it into its text when that dialog is built.
	 */
	private String link = "";
	private Button newFolderOKButton, newFolderCancelButton;
	private TweetTask tweetTask;
	private EditText enckeyTweet;
	TwitterAuthenticateTask task;
	/**
	 * Problem-report body, built before ExportActivity opens so the 4000 result can send it.
	 */
	String content = "";
	/**
	 * Created on the UI thread with the activity, so handleMessage runs there even when the logout
	 * worker thread sends the message. It closes the "Logging out..." dialog, then wipes the app
	 * data.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Settings.this.removeDialog(3);
			Utility.deleteAlldata(getApplicationContext());
		}
	};

	/**
	 * Allows only ASCII letters, digits and the listed punctuation. The trailing * also accepts an
	 * empty string, but validate rejects blanks before it gets here.
	 */
	public final Pattern TEXT_PASSWORD_PATTERN = Pattern
			.compile("^[a-zA-Z0-9\\'\\\"\\;\\?\\.\\_\\!\\@\\#\\$\\%\\^\\&\\*\\-\\+\\=\\(\\)\\<\\>\\/\\,\\{\\}\\[\\]\\~\\`\\|]*$");
	/**
	 * Holds the ExportActivity result for the referral mail path. Its component names the mail app
	 * the link is sent with once the link arrives.
	 */
	private Intent referalIntentforOnActivityResult = null;
	/**
	 * checkLock allows the passcode lock on the next resume. startActivityCalled marks that this
	 * screen opened another activity itself, so onPause does not re-arm the lock for that switch.
	 */
	boolean checkLock = false,startActivityCalled=false;

	@Override
	protected void onResume() {
		// The lock check is skipped while IDriveSyncApplication reports the activity as just
		// created. On the first qualifying resume checkLock is false, so it is only armed here,
		// not acted on.
		if (!IDriveSyncApplication.isActivityCreated()) {
			if (checkLock && IDriveSyncApplication.shouldCheck()) {
				SharedPreferences p = getSharedPreferences(
						"IDriveSyncPrefFile", MODE_PRIVATE);
				String passcode = p.getString("passcode", "");
				// The stored passcode flag is the string "y" (any case) when the lock is on. Any
				// other value, including the default "", means off.
				if (passcode.equalsIgnoreCase("y")) {
					goToLockScreen();
				}

				IDriveSyncApplication.checkLock(true);
			} else {
				checkLock = true;
			}
		}

		IDriveSyncApplication.activityResumed(getApplicationContext(),
				getApplication().getClass().getName());

		// Runs before super.onResume so titles and visibility are current when the screen shows.
		refresh();
		super.onResume();
	}

	/**
	 * Re-syncs the UI with stored settings after returning from another activity or the camera
	 * upload dialog. The passcode checkbox is re-read only when checkPreference says another
	 * activity was opened. The camera upload title always follows the stored flag, and the
	 * settings row is added back only while upload is enabled on a device with a SIM.
	 */
	void refresh() {
		if (checkPreference) {
			isPasscodeLockEnabled = settings.getString("passcode",
					isPasscodeLockEnabled);
			if (isPasscodeLockEnabled.equalsIgnoreCase("y")) {
				passcode.setChecked(true);
			} else {
				passcode.setChecked(false);
			}
			checkPreference = false;
		}
		if (Utility.whetherDeviceHasCamera(getApplicationContext())) {
			if (isCameraUploadEnabled()) {
				setTitleText(cameraUpload, TURN_OFF, TITLE_DEFAULT_COLOR);
				if (Utility.whetherDeviceSupportsSim(getApplicationContext()))
					addCameraUploadPreference();
			} else {
				setTitleText(cameraUpload, TURN_ON, TITLE_DEFAULT_COLOR);
				removeCameraUploadPreference();
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		checkLock = false;
		startActivityCalled = true;
		checkPreference = true;
		
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// The ExportActivity mail chooser is excluded, so returning from it leaves the lock flags
		// and passcode re-read as they were.
		if(!intent.getComponent().getClassName().equalsIgnoreCase("com.dordero.android.idrivesync.ExportActivity"))
		{
		checkLock = false;
		startActivityCalled =true;
		checkPreference = true;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The base class takes the class name as an extra argument. activityCreated pairs with
		// activityDestroyed in onDestroy.
		super.onCreate(savedInstanceState, getClass().getName());
		IDriveSyncApplication.activityCreated();

		// Must run before any findPreference call, or every lookup below would find nothing.
		addPreferencesFromResource(R.xml.preferences);

		category = (PreferenceCategory) findPreference("main");
		settings = getSharedPreferences("IDriveSyncPrefFile", 0);

		username = (Preference) findPreference("username");
		appversion = (Preference) findPreference("appversion");
		quota = (Preference) findPreference("quota");
		passcode = (CheckBoxPreference) findPreference("passcode");
		reportproblem = (Preference) findPreference("reportproblem");
		logout = (Preference) findPreference("logout");
		changepassword = (Preference) findPreference("changepassword");
		refer = (Preference) findPreference("getextraspace");
		cameraUpload = (Preference) findPreference("cameraUpload");
		cameraUploadSettings = findPreference("cameraUploadSettings");
		mgDevice = (Preference) findPreference("managedevice");
		totalQuota = settings.getString("totalquota", totalQuota);
		usedQuota = settings.getString("usedquota", usedQuota);
		isPasscodeLockEnabled = settings.getString("passcode",
				isPasscodeLockEnabled);
		if (isPasscodeLockEnabled.equalsIgnoreCase("y")) {
			passcode.setChecked(true);
		} else {
			passcode.setChecked(false);
		}

		// Shows cached quota figures at once as "<used> of <total>". "Loading..." appears only
		// when none are cached, and GetQuotaTask started at the end replaces it.
		if (totalQuota.equals("")) {
			setSummaryText(quota,"Loading...",SUMMARY_DEFAULT_COLOR);
		} else {
			totalspace = Utility.getFileSizeForSettings(totalQuota);
			usedspace = Utility.getFileSizeForSettings(usedQuota);
			setSummaryText(quota,new StringBuilder(String.valueOf(usedspace)).append(" of ")
					.append(totalspace).toString(),SUMMARY_DEFAULT_COLOR);
		}

		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// versionName is kept because generateContent puts it in the problem report.
		versionName = packageInfo.versionName;
		setTitleText(username, "Username",TITLE_DISABLE_DEFAULT_COLOR);
		setTitleText(passcode, "Passcode Lock",TITLE_DEFAULT_COLOR);
		setTitleText(appversion, "Application Version",TITLE_DISABLE_DEFAULT_COLOR);
		setTitleText(quota, "Used Quota",TITLE_DISABLE_DEFAULT_COLOR);

		setTitleText(reportproblem, "Report Problem",TITLE_DEFAULT_COLOR);
		setTitleText(logout, "Logout",TITLE_DEFAULT_COLOR);
		setTitleText(changepassword, "Change Password",TITLE_DEFAULT_COLOR);

		setTitleText(cameraUploadSettings, UPLOAD_SETTINGS,TITLE_DEFAULT_COLOR);
		setTitleText(refer, "Refer friends",TITLE_DEFAULT_COLOR);
		setTitleText(mgDevice, "Manage Devices",TITLE_DEFAULT_COLOR);

		setSummaryText(username, settings.getString("username", ""),SUMMARY_DEFAULT_COLOR);
		setSummaryText(appversion, versionName,SUMMARY_DEFAULT_COLOR);

		fbLogin = settings.getString("fblogin", fbLogin);
		// The change password row gets a click listener only when the stored "fblogin" value is
		// not exactly "YES"; otherwise tapping it does nothing.
		if (!fbLogin.equals("YES")) {
			changepassword.setOnPreferenceClickListener(this);
		}

		reportproblem.setOnPreferenceClickListener(this);

		passcode.setOnPreferenceClickListener(this);
		logout.setOnPreferenceClickListener(this);
		cameraUpload.setOnPreferenceClickListener(this);

		cameraUploadSettings.setOnPreferenceClickListener(this);

		refer.setOnPreferenceClickListener(this);
		mgDevice.setOnPreferenceClickListener(this);

		// Unlike refresh, onCreate only removes rows. Without a camera both camera rows go; with
		// upload enabled but no SIM support, only the settings row goes.
		if (Utility.whetherDeviceHasCamera(getApplicationContext())) {
			if (isCameraUploadEnabled()) {
				setTitleText(cameraUpload, TURN_OFF, TITLE_DEFAULT_COLOR);
				if (!Utility
						.whetherDeviceSupportsSim(getApplicationContext()))
					removeCameraUploadPreference();
			} else {
				setTitleText(cameraUpload, TURN_ON, TITLE_DEFAULT_COLOR);
				removeCameraUploadPreference();
			}
		} else {
			removeCameraUpload();
			removeCameraUploadPreference();
		}

		getListView().setCacheColorHint(0xffffffff);
		getListView().setBackgroundColor(0xffffffff);
		getListView().setChoiceMode(0);

		// Quota is fetched in the background on every creation; onQuotaTaskCompleted applies the
		// result.
		getQuotaTask = new GetQuotaTask(this);
		getQuotaTask.execute();

	}

	private void showManageDevice() {

		Intent mgDevice = new Intent(this, ManageDeviceActivity.class);
		startActivity(mgDevice);

	}

	private void showHelp() {

		Intent help = new Intent(this, MyHelpActivity.class);
		startActivity(help);
	}
	
	/**
	 * Wraps the whole string in one ForegroundColorSpan so the summary is drawn in the given
	 * colour. setTitleText below does the same for the title.
	 */
	void setSummaryText(Preference p,String value,int color)
	{
		
		Spannable summary = new SpannableString(value);
		summary.setSpan(new ForegroundColorSpan(color), 0,
				summary.length(), 0);
		p.setSummary(summary);
	}
	
	void setTitleText(Preference p,String value,int color)
	{
		Spannable summary = new SpannableString(value);
		summary.setSpan(new ForegroundColorSpan(color), 0,
				summary.length(), 0);
		p.setTitle(summary);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		// Returns true when the click was handled. The camera upload settings row, the referral
		// row and unknown keys return false.
		String key = preference.getKey();
		
		
		if (key.equalsIgnoreCase("reportproblem")) {
			
			if (Utility.isOnline(getApplicationContext())) {
				
				// The body is built before ExportActivity opens; onActivityResult sends it under
				// request 4000. openMailIntent is cleared so that result takes the report branch,
				// not the referral one.
				content = generateContent();
				
				Intent shareIntent = new Intent(this, ExportActivity.class);
				shareIntent.putExtra("mail", "yes");
				openMailIntent = false;
				startActivityForResult(shareIntent, 4000);
				
			} else {
				Utility.showToast(getApplicationContext(), "No internet Connection");
				 
			}
		}
		
		
		else if (key.equalsIgnoreCase("help")) {

			showHelp();

		}
		
		

		else if (key.equalsIgnoreCase("logout")) {

			showDialog(4);
		
		}
		
		
		else if (key.equalsIgnoreCase("changepassword")) {
			showDialog(1);
		} 
		
		
		
		else if (key.equalsIgnoreCase("passcode")) {
			// Resets the checkbox to the stored state, undoing the toggle CheckBoxPreference
			// applied on click. The passcode screen decides the real state, and refresh re-reads
			// it on return.
			if (isPasscodeLockEnabled.equalsIgnoreCase("y")) {
				passcode.setChecked(true);
			} else {
				passcode.setChecked(false);
			}
			launchPasscodeScreen();

		} 
		
		else if (key.equalsIgnoreCase("cameraUpload")) {

			// Turning off is done here at once. Turning on goes through dialog 5, whose dismissal
			// calls refresh to re-read the stored flag and update the title.
			if (isCameraUploadEnabled()) {
				setTitleText(cameraUpload, TURN_ON, TITLE_DEFAULT_COLOR);
				disableCameraUpload();
				removeCameraUploadPreference();
				Utility.deleteCameraUploadTable(getApplicationContext(), null);
			} else {
				showDialog(5);
			}
		} 
		
		else if (key.equalsIgnoreCase("cameraUploadSettings")) {
			showDialog(5);
			return false;

		} else if (key.equalsIgnoreCase("managedevice")) {

			showManageDevice();
			return true;

		}


		else if (key.equalsIgnoreCase("getextraspace")) {

			// All share flags are cleared before the chooser opens. Copy Referral Link sets none
			// of them, so that path ends in the clipboard branch of onReferalLinkTaskCompleted.
			openMailIntent = false;
			postOnFriends = false;
			postOnOwnWall = false;
			postOnTwitter = false;
			copyLink = false;
			showDialog(6);
			return false;
		} else {
			return false;
		}
		return true;
	}

	void removeCameraUploadPreference() {
		category.removePreference(cameraUploadSettings);
	}

	void removeCameraUpload() {
		category.removePreference(cameraUpload);
	}

	void addCameraUploadPreference() {
		category.addPreference(cameraUploadSettings);
	}

	boolean isCameraUploadEnabled() {
		return settings.getBoolean("isCameraUploadEnabled", false);
	}

	/**
	 * Commits the flag before stopping CameraUploadService, so anything reading
	 * isCameraUploadEnabled afterwards sees false. Pending upload notifications are also
	 * cancelled.
	 */
	void disableCameraUpload() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isCameraUploadEnabled", false);
		editor.commit();

		Intent myIntent = new Intent(getApplicationContext(),
				CameraUploadService.class);

		stopService(myIntent);
		Utility.cancelMobileUploadNotifications(getApplicationContext());
	}

	void launchPasscodeScreen() {
		Intent myIntent = new Intent(this, PasscodeScreen.class);
		startActivity(myIntent);
	}

	private boolean checkPassword(String mob) {
		return (TEXT_PASSWORD_PATTERN.matcher(mob).matches());

	}

	/**
	 * Takes the window token from confirmNewPassword, so it only works while the change password
	 * dialog's views exist.
	 */
	void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(confirmNewPassword.getApplicationWindowToken(), 0);
	}

	/**
	 * Checks run in a fixed order and the first failure shows its toast: all three fields filled,
	 * current password equal to the stored one, allowed characters, length 3 to 20, new differs
	 * from current, confirmation matches. For example, stored "abc", old "abc" and new "ab" pass
	 * the first three checks and stop at the length check. On success the dialog is removed first,
	 * so its fields are blank on the next showDialog(1).
	 */
	void validate() {
		String oldpassword = oldPassword.getText().toString();
		String newpassword = newPassword.getText().toString();
		String confirmpassword = confirmNewPassword.getText().toString();

		password = settings.getString("password", password);
		
		if (!oldpassword.equals("") && !newpassword.equals("") && !confirmpassword.equals("")) {
			if (oldpassword.equals(password)) {
				if (checkPassword(newpassword)) {
					if (newpassword.length() >= 3 && newpassword.length() <= 20) {
						if (!newpassword.equals(oldpassword)) {
							if (newpassword.equals(confirmpassword)) {
								Settings.this.removeDialog(1);
								changePassTask = new ChangePassTask(Settings.this);
								changePassTask.execute(new String[] { oldpassword, confirmpassword });
							} else {
								Utility.showToast(getApplicationContext(),"New Passwords do not match");
							}
						} else {
							Utility.showToast(getApplicationContext(),"New password cannot be the same as current password");
						}
					} else {
						Utility.showToast(getApplicationContext(),"Password must contain 3-20 characters");
					}
				} else {
					Utility.showToast(getApplicationContext(),"Password can only contain characters A-Z,a-z,0-9 and _!@#$%^&*()-+=<>,/{}[]`~|");

				}
			} else {
				Utility.showToast(getApplicationContext(),"Incorrect current password");
			}
		}else{
			Utility.showToast(getApplicationContext(),"Password cannot be blank");
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		switch (id) {

		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			dialog = progressDialog;
			break;
		case 6:
			CharSequence[] items = { "Share Referral Link", "Facebook",
					"Twitter", "Copy Referral Link" };
			AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
			dialog1.setTitle("Get More Free Space");

			dialog1.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					// Item positions match the items array: mail, Facebook, Twitter, then copy.
					switch (item) {
					case 0:
						emailLink(null);
						break;

					case 1:
						postOnWall(null);
						break;
					case 2:
						twtMesg(null);
						break;

					case 3:
						copyPublicLink(null);
						break;
					}
				}
			});

			myStatusDialog = dialog1.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(true);
			dialog = myStatusDialog;
			break;

		case 7:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Processing...");
			dialog = progressDialog;
			break;

		// The tweet text is filled in from link when the dialog is built. Every exit path removes
		// dialog 23, so the next showDialog(23) rebuilds it with the latest link.
		case 23: {
			// Create the dialog.
			View.OnClickListener okListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Settings.this.removeDialog(23);
					tweet();
				}
			};

			View.OnClickListener cancelListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Settings.this.removeDialog(23);
				}
			};

			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(R.layout.twitter_tweet_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			enckeyTweet = ((EditText) layout.findViewById(R.id.enckeyval));
			enckeyTweet
					.setText("IDriveSync is awesome! Sign up for a free 10GB account and receive additional 1GB using this link! \n"
							+ link);
			enckeyTweet
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// Sends when actionId is 6, or on an Enter key-down event; any other
							// editor action is left to the default handling.
							if ((event != null && (actionId == 6 || event
									.getAction() == KeyEvent.ACTION_DOWN && event
									.getKeyCode() == KeyEvent.KEYCODE_ENTER))
									|| actionId == 6) {
								tweet();
								return true;
							}

							return false;
						}

					});
			newFolderOKButton = (Button) layout.findViewById(R.id.newfolder_ok);
			newFolderCancelButton = (Button) layout
					.findViewById(R.id.newfolder_cancel);

			newFolderOKButton.setOnClickListener(okListener);
			newFolderCancelButton.setOnClickListener(cancelListener);

		
		 // Create the dialog

		    AlertDialog.Builder factory = new AlertDialog.Builder(this);
			enckeyTweet.addTextChangedListener(new TwitterDialogTextWatcher(newFolderOKButton));

			myStatusDialog = factory.create();
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);
			dialog = myStatusDialog;

			break;
		}

		case 3:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Logging out...");
			dialog = progressDialog;
			break;

		// The custom layout holds the three password fields and its own OK and Cancel buttons. OK
		// validates without closing, so the dialog stays open on a failed check; only a passing
		// validate removes it.
		case 1:
			AlertDialog.Builder factory1 = new AlertDialog.Builder(this);

			alertDialog = factory1.create();
			View.OnClickListener okListener1 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					validate();
					hideKeyboard();

				}
			};

			View.OnClickListener cancelListener1 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Settings.this.removeDialog(1);
				}
			};

			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(true);

			LayoutInflater li1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout1 = li1.inflate(R.layout.changepassword,
					(ViewGroup) findViewById(R.id.enclayout));
			Button okButton1 = (Button) layout1.findViewById(R.id.button1);
			Button cancelButton1 = (Button) layout1.findViewById(R.id.button2);
			okButton1.setOnClickListener(okListener1);
			cancelButton1.setOnClickListener(cancelListener1);
			TextView enckvtext1 = (TextView) layout1
					.findViewById(R.id.enckeytext);
			enckvtext1.setText(R.string.changepassword);

			newPassword = (ClearableEditText) layout1
					.findViewById(R.id.newpassword);

			oldPassword = (ClearableEditText) layout1
					.findViewById(R.id.oldpassword);
			confirmNewPassword = (ClearableEditText) layout1
					.findViewById(R.id.confirmnewpassword);

			confirmNewPassword
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							if (event != null) {
								if (actionId == 6
										|| event.getAction() == KeyEvent.ACTION_DOWN
										&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
									validate();
									hideKeyboard();
									return true;
								}
							} else if (actionId == 6) {
								validate();
								hideKeyboard();
								return true;
							}
							return false;
						}

					});
			alertDialog.setView(layout1, 0, 0, 0, 0);
			alertDialog.setInverseBackgroundForced(true);
			// Keeps the soft keyboard hidden when the dialog first appears.
			alertDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			dialog = alertDialog;

			break;

		case 25:
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Checking with twitter...");
			dialog = progressDialog;
			break;

		case 4: {
			// Shows dialog 3, then deletes this app's folder under external storage's Android/data
			// on a worker thread. Any failure is swallowed, so the handler message is always sent
			// and always ends the logout.
			DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDialog(3);
					Thread processorThread = new Thread(new Runnable() {
						public void run() {
							try {
								File root = Environment
										.getExternalStorageDirectory();

								File dir = new File(root.getAbsolutePath()
										+ "/Android/data/"
										+ getApplicationContext()
												.getPackageName() + "/");

								Utility.DeleteRecursive(dir);

							} catch (Exception e) {

							}

							handler.sendEmptyMessage(0);
						}
					});
					processorThread.start();
				}
			};

			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};

			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText("Are you sure you want to logout?");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", ok);
			
			builder.setNegativeButton("Cancel", cancelListener);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			dialog = myStatusDialog;
			break;
		}

		// The dismiss listener is what calls refresh after the user changes camera upload settings
		// in this dialog.
		case 5:
			cameraUploadDialog = new ChangeCameraUploadDialog(this);
			cameraUploadDialog.setOnDismissListener(this);
			dialog = cameraUploadDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Sends the HTML body through the mail app chosen in ExportActivity, addressed to a fixed
	 * support recipient with a fixed subject. If the component cannot be started, a toast replaces
	 * the crash.
	 */
	private void openMailIntent(String strBody, ComponentName comp) {
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.setComponent(comp);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "support@sync-service.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"IDriveSync for Android Feedback");

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(strBody));

		try {
			startActivity(emailIntent);
		} catch (ActivityNotFoundException ex) {
			Utility.showToast(getApplicationContext(),
					"There are no email clients installed.");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 32665 (the Facebook SDK's authorize code) returns to the Facebook SDK,
		// 4000 is the ExportActivity mail chooser, and 10000 is the Twitter webview, where 10001
		// means authorised. authenticateWithTwitter also calls this directly with null data.
		switch (requestCode) {
		// Facebook authorization result
		case 32665:
			Facebook facebook = MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID");
			facebook.authorizeCallback(requestCode, resultCode, data);
			break;

		case 4000:
			
			if (data != null) {
				// emailLink sets openMailIntent, and a resultCode of 123 sends the chooser result
				// down the referral path. That path shows dialog 0 and fetches the link, and the
				// stored intent supplies the mail app later. Any other result is the
				// problem-report path.
				if (openMailIntent && resultCode == 123) {
					referalIntentforOnActivityResult = data;
					showDialog(0);
					referallinkTask = new ReferalTask(getApplicationContext(),
							this);
					referallinkTask.execute();
				} else {
					openMailIntent(content, data.getComponent());
				}

			}
			break;

		case 10000:
			if (resultCode == 10001) {
				getReferalLink();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on GetQuotaTask's background thread. It POSTs the stored uid and password to the stored
	 * server's getAccountQuota URL and reads the whole XML body. A blank body gives "Server not
	 * responding". On SUCCESS the quota fields go into preferences only when totalquota is
	 * present, and "SUCCESS" is returned. Otherwise the parser's error message comes back, and any
	 * exception becomes "No internet Connection".
	 */
	private String getAccQuota() {
		String strResponse = "";
		InputStream input = null;
		ByteArrayOutputStream output = null;

		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile",
				0);

		String username = "", password = "";

		username = settings.getString("username", username);
		password = settings.getString("password", password);
		String servername = settings.getString("servername", "");
		String strUrl = new StringBuilder("https://").append(servername)
				.append("/evs/getAccountQuota").toString();

		try {

			input = OpenHttpConnectionForServerAddress(strUrl, username,
					password);

			output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];

			int len;

			while ((len = input.read(buffer)) >= 0) {
				output.write(buffer, 0, len);
			}

			byte[] data = output.toByteArray();
			String strStatus = new String(data, "UTF-8");

			// Trimmed blank responses are treated as a server failure before the parser sees them.
			if (strStatus.trim().equals(""))
				return "Server not responding";

			XMLParser xmlParser = new XMLParser(8);
			xmlParser.parseDocument(strStatus);
			String response = xmlParser.getResponse();

			if (response.equalsIgnoreCase("SUCCESS")) {
				ArrayList<Object> totalList = xmlParser.getTotalList();
				if (totalList != null && totalList.size() > 0) {
					@SuppressWarnings("unchecked")
					Hashtable<String, String> tempTableData = (Hashtable<String, String>) totalList
							.get(0);
					String totalQuota = "";
					String usedQuota = "";
					String fileCount = "";

					totalQuota = tempTableData.get("totalquota");
					usedQuota = tempTableData.get("usedquota");
					fileCount = tempTableData.get("filecount");

					if (totalQuota != null) {
						SharedPreferences.Editor edit = settings.edit();

						edit.putString("totalquota", totalQuota);
						edit.putString("usedquota", usedQuota);
						edit.putString("filecount", fileCount);
						edit.commit();

					}
				}

				return "SUCCESS";
			} else {
				return xmlParser.getErrorMessage();
			}

		} catch (IOException ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";

		} catch (Exception ex) {

			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";

		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return strResponse;
	}

	/**
	 * Returns the raw response body stream, which the caller must close. Both protocol and I/O
	 * failures are rethrown as IOException("No internet Connection"), so callers show that one
	 * message.
	 */
	private InputStream OpenHttpConnectionForServerAddress(String strUrl,
			String username, String password) throws IOException {

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strUrl);

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));

			UrlEncodedFormEntity encodedForm;

			encodedForm = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

			httppost.setEntity(encodedForm);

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
	 * Holds its own Settings reference and uses it only in onPostExecute, which runs on the UI
	 * thread after getAccQuota has filled result.
	 */
	private class GetQuotaTask extends AsyncTask<Void, Void, Void> {

		private String result;
		private Settings activity;

		public GetQuotaTask(Settings activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			result = getAccQuota();
			return null;

		}

		@Override
		protected void onPostExecute(Void arg0) {
			super.onPostExecute(arg0);
			if (activity != null) {
				activity.onQuotaTaskCompleted();
			}
		}

		public String getResult() {
			return result;
		}

		public void setActivity(Settings activity) {
			this.activity = activity;
		}

	}

	/**
	 * Reads the figures from preferences, where the background call stored them, rather than from
	 * the task. Invalid credentials and a canceled account wipe all data. Maintenance messages are
	 * matched by substring, and any other result is shown as is.
	 */
	public void onQuotaTaskCompleted() {
		String result = getQuotaTask.getResult();
		if (result.equalsIgnoreCase("SUCCESS")) {
			totalQuota = settings.getString("totalquota", totalQuota);
			usedQuota = settings.getString("usedquota", usedQuota);

			totalspace = Utility.getFileSizeForSettings(totalQuota);
			usedspace = Utility.getFileSizeForSettings(usedQuota);

			setSummaryText(quota,new StringBuilder(String.valueOf(usedspace)).append(" of ")
					.append(totalspace).toString(),SUMMARY_DEFAULT_COLOR);
		}

		else if (result.toLowerCase().indexOf("invalid username or password") != -1
				|| result.equalsIgnoreCase("INVALID PASSWORD") || result.equalsIgnoreCase("INVALID USER")) {
			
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
		}

		else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(
					getApplicationContext(),
					"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Builds an HTML body of lines ending in "<br>": username, app version, Android release and
	 * device model. It depends on versionName, which onCreate sets.
	 */
	private String generateContent() {
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile",
				0);
		String content = "", username = "";

		username = settings.getString("username", username);

		content = new StringBuilder(content).append("Email Address : ")
				.append(username).append("<br>").toString();

		content = new StringBuilder(content).append("Version : ")
				.append(versionName).append("<br>").toString();
		content = new StringBuilder(content).append("Android OS : ")
				.append(android.os.Build.VERSION.RELEASE).append("<br>")
				.toString();
		content = new StringBuilder(content).append("Model Name : ")
				.append(android.os.Build.MODEL).append("<br>").toString();

		return content;
	}

	
	
	/**
	 * POSTs username, old and new password to the fixed settings endpoint and expects JSON with a
	 * boolean "error". On success the new password is stored, so later validate checks and quota
	 * requests use it. Otherwise the server's "desc" text is returned. Malformed JSON gives
	 * "Server not responding", other failures "No internet Connection".
	 */
	private String changePassword(String oldpassword, String newPassword) {
		String strResponse = null;
		InputStream input = null;
		String strUrl = "https://mobile.sync-service.example/settings/changePassword";
		String username = "";

		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile",
				0);
		username = settings.getString("username", username);

		ByteArrayOutputStream output = null;

		try {
			input = OpenHttpConnectionForPasswordChange(strUrl, username,
					oldpassword, newPassword);
			if (input == null) {
				return strResponse;
			}
			output = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];

			int len;

			while ((len = input.read(buffer)) >= 0) {
				output.write(buffer, 0, len);
			}

			byte[] data = output.toByteArray();
			// Decodes with the platform default charset, unlike getAccQuota, which decodes UTF-8.
			String strStatus = new String(data);

			if (strStatus.trim().equals(""))
				return "Server not responding";
			else {
				JSONObject jsonObject = new JSONObject(strStatus);
				boolean error = jsonObject.getBoolean("error");
				if (!error) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("password", newPassword);
					editor.commit();

					strResponse = "SUCCESS";
				} else {
					String desc = jsonObject.getString("desc");

					strResponse = desc;
				}
			}

		} catch (JSONException e) {
			return "Server not responding";

		} catch (IOException ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";

		} catch (Exception ex) {

			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";
		} finally {

			try {
				input.close();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return strResponse;
	}

	/**
	 * Expects params[0] as the old password and params[1] as the new one. It shows dialog 0 before
	 * running, and onChangePasswordTaskCompleted removes it.
	 */
	private class ChangePassTask extends AsyncTask<String, Void, Void> {

		private String result;
		private Settings activity;

		public ChangePassTask(Settings activity) {

			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog(0);
		}

		@Override
		protected Void doInBackground(String... params) {

			result = changePassword(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void arg0) {
			super.onPostExecute(arg0);
			if (activity != null) {
				// Calls the enclosing instance, not the stored activity, once it knows the field
				// is set.
				Settings.this.onChangePasswordTaskCompleted();
			}
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getResult() {
			return result;
		}

		public void setActivity(Settings activity) {
			this.activity = activity;
		}

	}

	public void onChangePasswordTaskCompleted() {

		removeDialog(0);
		String result = changePassTask.getResult();
		if (result.equalsIgnoreCase("SUCCESS")) {
			Utility.showToast(getApplicationContext(),"Password changed successfully");
		} else {
			Utility.showToast(getApplicationContext(),result);
		}
		
	}

	private InputStream OpenHttpConnectionForPasswordChange(String strUrl,
			String username, String oldPassword, String newPassword)
			throws IOException {

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strUrl);

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("old_password",
					oldPassword));
			nameValuePairs.add(new BasicNameValuePair("new_password",
					newPassword));

			UrlEncodedFormEntity encodedForm;

			encodedForm = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

			httppost.setEntity(encodedForm);

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();

			return entity.getContent();

		} catch (ClientProtocolException e) {

			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Starts LockActivity only when its shouldStart flag allows it and PasscodeUtil's timer says
	 * the passcode is due. Clearing shouldStart afterwards stops a second launch until something
	 * sets it again. SINGLE_TOP reuses an instance already on top.
	 */
	void goToLockScreen() {
		if (LockActivity.shouldStart
				&& PasscodeUtil
						.showShowPasscodeAccordingToTimer(getApplicationContext())) {
			Intent myIntent = new Intent(this, LockActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivity(myIntent);
			LockActivity.shouldStart = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		IDriveSyncApplication.activityPaused(getApplicationContext());
		// Re-arms the lock check for the next resume unless this screen itself started another
		// activity.
		if (!startActivityCalled) {
			checkLock = true;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IDriveSyncApplication.activityDestroyed();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		refresh();
	}

	/**
	 * The fetched link is kept in the field because the tweet dialog (id 23) reads it later. The
	 * action is chosen in this priority: email, own wall, Twitter, and otherwise copy to the
	 * clipboard. Dialog 7, which getReferalLink showed for Twitter, is closed on every result.
	 */
	public void onReferalLinkTaskCompleted() {
		// Dialog 0 is removed whichever path opened it: mail, Facebook or clipboard.
		removeDialog(0);
		removeDialog(7);

		// Result and link are read from the task that just finished. A fresh ReferalTask started
		// before this callback would replace the one read here.
		String result = referallinkTask.getResult();
		link = referallinkTask.getLink();
		if (result.equalsIgnoreCase("SUCCESS")) {
			if (openMailIntent) {
				EmailInterface.openMailIntentForRefer(
						referalIntentforOnActivityResult.getComponent(),
						getApplicationContext(), link);

			} else if (postOnOwnWall) {

				launchFbShareDialog(link);
			} else if (postOnTwitter) {
				removeDialog(7);
				launchTweetDialog();
			} else {
				copyLink(link);
				Utility.showToast(getApplicationContext(),
						"Link is ready to be shared");
			}

		} else if (result.toLowerCase().indexOf("invalid username or password") != -1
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
		}

		else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(
					getApplicationContext(),
					"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
					Toast.LENGTH_SHORT).show();
		} else if (result.equalsIgnoreCase("No internet Connection")) {
			Utility.showToast(getApplicationContext(), result);
		}
	}

	/**
	 * No share flag is set, so the completed link is copied to the clipboard.
	 */
	public void copyPublicLink(View v) {
		removeDialog(6);
		showDialog(0);
		referallinkTask = new ReferalTask(getApplicationContext(), this);
		referallinkTask.execute();
	}

	/**
	 * Only starts the mail chooser; the link is fetched after ExportActivity returns, in
	 * onActivityResult.
	 */
	public void emailLink(View v) {
		removeDialog(6);
		openMailIntent = true;

		Intent shareIntent = new Intent(getApplicationContext(),
				ExportActivity.class);
		shareIntent.putExtra("mail", "yes");
		startActivityForResult(shareIntent, 4000);

	}

	public void postOnWall(View v) {
		removeDialog(19);
		postOnOwnWall = true;
		// The Facebook SDK returns its answer through onActivityResult (32665) and then
		// onComplete, which fetches the link while postOnOwnWall is set.
		if (Utility.isOnline(getApplicationContext()))
			MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").authorize(this,
					Constants.permissions, this);

		else
			Utility.showToast(getApplicationContext(), "No internet Connection");
	}

	public void twtMesg(View v) {
		removeDialog(6);
		postOnTwitter = true;
		authenticateWithTwitter();
	}

	/**
	 * A stored "user_token" counts as already authorised, so the flow jumps straight to the
	 * 10000/10001 branch of onActivityResult. Otherwise dialog 25 shows while
	 * TwitterAuthenticateTask runs, and it calls back openTwitterWebview.
	 */
	void authenticateWithTwitter() {
		settings = getSharedPreferences("IDriveSyncPrefFile", 0);

		if (settings.contains("user_token")) {
			this.onActivityResult(10000, 10001, null);
		} else {
			showDialog(25);
			task = new TwitterAuthenticateTask(getApplicationContext(), this);
			task.execute();
		}
	}

	@Override
	public void openTwitterWebview(String authUrl) {
		removeDialog(25);
		Intent myIntent = new Intent(this, TwitterWebview.class);
		myIntent.putExtra("url", authUrl);
		startActivityForResult(myIntent, 10000);
	}

	void launchFbShareDialog(String link) {
		FbPostDialog postDialog = new FbPostDialog(Settings.this, link);
		postDialog.show();

	}

	/**
	 * The dialog reads link when it is built, so this must run after link is set in
	 * onReferalLinkTaskCompleted.
	 */
	private void launchTweetDialog() {
		showDialog(23);
	}

	private void tweet() {
		toTweet = enckeyTweet.getEditableText().toString();
		toTweet = toTweet.replace(" \n", " ");

		if (toTweet.trim().length() > 0) {

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					enckeyTweet.getApplicationWindowToken(), 0);
			removeDialog(23);
			showDialog(0);

			tweetTask = new TweetTask(this, this);
			tweetTask.execute(toTweet);
		}
	}

	@SuppressLint("NewApi")
	public void copyLink(String strLink) {

		// API level 11 and above use the android.content clipboard with a ClipData; older levels
		// use the android.text ClipboardManager.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = android.content.ClipData.newPlainText("link",
					strLink);
			clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setText(strLink);
		}
	}

	@Override
	public void onTweetTaskCompleted() {
		removeDialog(0);
		String result = tweetTask.getResult();

		// A null result only closes the progress dialog. "Authenticate" restarts the Twitter
		// sign-in, and "retweet" reports a duplicate using the sent text. Other results show the
		// server message when online, or a no-connection message when not.
		if (result != null) {
			if (result.equalsIgnoreCase("SUCCESS"))
				Utility.showToast(getApplicationContext(),
						"Link has been posted on Twitter");

			else if (result.equalsIgnoreCase("Authenticate"))
				authenticateWithTwitter();

			else if (result.equalsIgnoreCase("retweet"))
				Utility.showLongToast(getApplicationContext(),
						"The tweet \"" + toTweet
								+ "\" is a duplicate and cannot be sent");

			else {
				if (Utility.isOnline(getApplicationContext())) {
					Utility.showToast(getApplicationContext(), result);

				} else {
					Utility.showToast(getApplicationContext(),"No internet Connection");

				}
			}
		}
	}

	@Override
	public void onFbShareTaskCompleted() {
		removeDialog(12);
		String result = shareTask.getResult();

		if (result.equalsIgnoreCase("SUCCESS"))
			Utility.showToast(getApplicationContext(),
					"Link has been posted on Facebook");
		else if (result.toLowerCase().indexOf("invalid username or password") != -1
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
		}

		else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(
					getApplicationContext(),
					"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
					Toast.LENGTH_SHORT).show();
		}

		else if (result
				.equalsIgnoreCase("(#200) The user hasn't authorized the application to perform this action")) {
			finish();
			Toast.makeText(
					getApplicationContext(),
					"You must allow 'Post on your behalf' permission to post on facebook",
					Toast.LENGTH_SHORT).show();

		} else if (result.indexOf("#341") != -1) {
			finish();
			Toast.makeText(
					getApplicationContext(),
					"Unable to share! One-Day limit reached. Try later",
					Toast.LENGTH_SHORT).show();
		} else if (result.equalsIgnoreCase("Not logged into facebook")) {

			Utility.fbLogout(this);

			finish();
		} else
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
					.show();

	}

	@Override
	public void onComplete(Bundle values) {
		Facebook facebook = MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID");
		if (facebook.isSessionValid()) {
			if (postOnFriends) {
				getReferalLink();
			} else if (postOnOwnWall) {
				getReferalLink();
			}
		} else {
			onFacebookError(new FacebookError("Failed to receive access token."));
		}

	}

	/**
	 * Dialog 0 is shown for the Facebook paths and dialog 7 for the rest, which here means the
	 * Twitter path. onReferalLinkTaskCompleted removes both.
	 */
	void getReferalLink() {
		if (postOnFriends || postOnOwnWall) {
			showDialog(0);
		} else {
			showDialog(7);
		}

		referallinkTask = new ReferalTask(getApplicationContext(), this);
		referallinkTask.execute();
	}

	@Override
	public void onError(DialogError e) {

	}

	@Override
	public void onFacebookError(FacebookError e) {

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	

	
}
