/*
 * Shows the signed-in account's username, app version and storage use, and lets the user unlink
 * the device, change the password, open help or email a problem report. Cached quota byte counts
 * are read from the shared preference file at start, then GetQuotaTask posts the stored
 * credentials to the quota endpoint off the UI thread, parses the XML reply and writes fresh
 * counts back to the same preferences. onQuotaTaskCompleted then rereads those preferences and
 * redraws the label. A password change follows a similar path: dialog 1 validates input against
 * the stored password, ChangePassTask posts to the change endpoint and parses a JSON reply, and
 * onChangePasswordTaskCompleted shows the outcome. Each task keeps a reference to this activity,
 * which the back key and unlink clear so that late results are dropped.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;
import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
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
 * Serves as the click listener for its own buttons and links; onClick picks the action by view id.
 */
public class AccountInfo extends Activity implements View.OnClickListener {
	ImageButton unlinkButton, changePassword;
	TextView usernameField, spaceused, showHelp, reportProblem, version;
	private ClearableEditText newPassword;
	private ClearableEditText oldPassword;
	private ClearableEditText confirmNewPassword;

	SharedPreferences settings;
	/**
	 * Quota values are raw byte counts kept as text, exactly as stored in preferences; an empty
	 * string means no fetch has been cached yet.
	 */
	String totalQuota = "", username = "", password = "", usedQuota = "",
			totalspace = "", usedspace = "", percentageUsed = "", fbLogin = "";
	String versionName;
	private XMLParser xmlParser;
	/**
	 * Kept as fields because the completion callbacks read each task's result from them, and
	 * onKeyDown needs them to cancel and detach the tasks.
	 */
	GetQuotaTask getQuotaTask;
	ChangePassTask changePassTask;
	private AlertDialog alertDialog;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acc_info);
		unlinkButton = (ImageButton) findViewById(R.id.Unlinkphone_button);
		changePassword = (ImageButton) findViewById(R.id.ChangePassword_button);

		usernameField = (TextView) findViewById(R.id.Username_Info);
		showHelp = (TextView) findViewById(R.id.help_link);
		version = (TextView) findViewById(R.id.Version_Info);
		spaceused = (TextView) findViewById(R.id.Spaceused_Info);
		reportProblem = (TextView) findViewById(R.id.Reportprob_Link);

		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		versionName = packageInfo.versionName;
		version.setText(versionName);

		// Mode 0 is MODE_PRIVATE; the same file name is reopened in several methods below, so they
		// all share these keys.
		settings = getSharedPreferences("IDriveSyncPrefFile", 0);

		totalQuota = settings.getString("totalquota", totalQuota);
		username = settings.getString("username", username);
		password = settings.getString("password", password);
		usernameField.setText(username);
		usedQuota = settings.getString("usedquota", usedQuota);

		// With nothing cached the label shows a placeholder until GetQuotaTask finishes; otherwise
		// the cached counts are shown at once and refreshed later.
		if (totalQuota.equals("")) {
			spaceused.setText(" Loading...");
		} else {
			totalspace = getFileSize(totalQuota);
			usedspace = getFileSize(usedQuota);
			percentageUsed = getPercentageUsed(usedQuota, totalQuota);
			spaceused.setText(usedspace + " of " + totalspace);
		}

		// For accounts flagged "YES" the change password button is hidden and no listener is
		// attached, so dialog 1 cannot be opened from it.
		fbLogin = settings.getString("fblogin", fbLogin);
		if (fbLogin.equals("YES")) {
			changePassword.setVisibility(View.GONE);
		} else {
			changePassword.setOnClickListener(this);
		}

		unlinkButton.setOnClickListener(this);
		showHelp.setOnClickListener(this);
		reportProblem.setOnClickListener(this);
		// Started on every onCreate, so each visit to this screen refreshes the quota from the
		// server.
		getQuotaTask = new GetQuotaTask(this);
		getQuotaTask.execute();

	}

	// Dialog 0 is the progress dialog, dialog 1 the change password dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// Shown by ChangePassTask.onPreExecute and removed in onChangePasswordTaskCompleted.
			// The back key can cancel it, but a touch outside cannot.
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			dialog = progressDialog;
			break;
		case 1:

			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					this);
			alertDialog = builder.create();
			android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order: blank fields, mismatch with the stored password, new
					// equal to old, then confirmation mismatch. Only the first failure is shown as
					// a toast, and the dialog stays open.
					String oldpassword = oldPassword.getText().toString();
					String newpassword = newPassword.getText().toString();
					String confirmpassword = confirmNewPassword.getText()
							.toString();

					// Rereads the stored value so a password changed earlier in this session is
					// the one compared.
					password = settings.getString("password", password);

					// Trimming applies only to the blank test; the later comparisons use the raw
					// text, so " abc" and "abc" count as different passwords.
					if (oldpassword.trim().equals("")
							|| newpassword.trim().equals("")
							|| confirmpassword.trim().equals("")) {
						Utility.showToast(getApplicationContext(),
								"Password cannot be blank");
					} else if (!oldpassword.equals(password)) {
						Utility.showToast(getApplicationContext(),
								"Incorrect current password");
					} else if (newpassword.equals(oldpassword)) {
						Utility.showToast(getApplicationContext(),
								"New password cannot be the same as current password");
					} else if (!newpassword.equals(confirmpassword)) {
						Utility.showToast(getApplicationContext(),
								"New Passwords do not match");
					} else {

						// removeDialog, not dismiss, so the next showDialog(1) runs onCreateDialog
						// again and the user sees empty fields.
						removeDialog(1);
						changePassTask = new ChangePassTask(AccountInfo.this);
						// The confirmation text is sent as the new password; the checks above
						// guarantee it equals newpassword.
						changePassTask.execute(oldpassword, confirmpassword);
					}
				}
			};

			android.view.View.OnClickListener listener2 = new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(1);
				}
			};
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(true);

			LayoutInflater inflaterObj = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflaterObj.inflate(R.layout.changepassword,
					(ViewGroup) findViewById(R.id.enclayout));

			Button button = (Button) layout.findViewById(R.id.button1);
			button.setOnClickListener(listener);
			Button button2 = (Button) layout.findViewById(R.id.button2);
			button2.setOnClickListener(listener2);

			TextView enckeytext = (TextView) layout
					.findViewById(R.id.enckeytext);
			enckeytext.setText(R.string.changepassword);
			newPassword = (ClearableEditText) layout
					.findViewById(R.id.newpassword);
			oldPassword = (ClearableEditText) layout
					.findViewById(R.id.oldpassword);
			confirmNewPassword = (ClearableEditText) layout
					.findViewById(R.id.confirmnewpassword);

			alertDialog.setView(layout, 0, 0, 0, 0);
			alertDialog.setInverseBackgroundForced(true);
			dialog = alertDialog;

			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Returns the used share as a percentage with two decimals. For example, used "5368709120" and
	 * total "10737418240" give 50.00. Text that is not a number throws NumberFormatException,
	 * which is not caught here.
	 */
	private String getPercentageUsed(String usedQuota2, String totalQuota2) {
		double usedDouble = Double.parseDouble(usedQuota2);
		double totalDouble = Double.parseDouble(totalQuota2);

		Double percentage = (100 * usedDouble) / totalDouble;
		DecimalFormat decFormat = new DecimalFormat("0.00");
		return decFormat.format(percentage);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancels and detaches the quota fetch so onQuotaTaskCompleted cannot run, then hands
		// deletion of stored data to Utility.
		case R.id.Unlinkphone_button:
			getQuotaTask.cancel(true);
			getQuotaTask.setActivity(null);
			Utility.deleteAlldata(getApplicationContext());
			break;
		case R.id.Reportprob_Link:
			reportProblem.setTextColor(Color.WHITE);
			String content = generateContent();
			openMailIntent(content);
			reportProblem.setTextColor(Color.BLACK);
			break;
		case R.id.help_link:
			showHelp.setTextColor(Color.WHITE);
			showHelp();
			showHelp.setTextColor(Color.BLACK);
			break;
		case R.id.ChangePassword_button:
			showDialog(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds an HTML body with <br> separators; openMailIntent converts it with Html.fromHtml. The
	 * username is reread from preferences rather than taken from the field.
	 */
	private String generateContent() {
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		String username = "";
		username = settings.getString("username", username);
		String content = "Email Address : " + username + "<br>";
		content = content + "Version : " + versionName + "<br>";
		content = content + "Android OS : " + android.os.Build.VERSION.RELEASE
				+ "<br>";
		content = content + "Model Name : " + android.os.Build.MODEL + "<br>";
		return content;
	}

	private void showHelp() {
		Intent help = new Intent(this, MyHelpActivity.class);
		startActivity(help);
	}

	/**
	 * Formats a byte count using binary units with two-decimal rounding. Because doubleValue drops
	 * trailing zeros, "1572864" becomes "1.5 MB" and "512" becomes "0.5 KB". Exactly 1073741824 is
	 * not above the GB threshold, so it prints "1024.0 MB". Unparsable text leaves 0 and gives
	 * "0.0 KB".
	 */
	private String getFileSize(String bytes) {
		double file_sized = 0;
		try {
			file_sized = Double.valueOf(bytes);
		} catch (Exception ex) {

			System.out.println(ex.toString());
		}

		String disp = "";
		if (file_sized > 1073741824.0) {
			file_sized = file_sized / 1073741824.0;
			BigDecimal sizeBD = new BigDecimal(file_sized);
			sizeBD = sizeBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			disp = sizeBD.doubleValue() + " GB";

		} else if (file_sized > 1048576.0) {
			file_sized = file_sized / 1048576.0;
			BigDecimal sizeBD = new BigDecimal(file_sized);
			sizeBD = sizeBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			disp = sizeBD.doubleValue() + " MB";
		} else {
			file_sized = file_sized / 1024.0;
			BigDecimal sizeBD = new BigDecimal(file_sized);
			sizeBD = sizeBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			disp = sizeBD.doubleValue() + " KB";
		}

		return disp;
	}

	/**
	 * Sends the report through a chooser of apps that handle ACTION_SEND with an HTML body. If
	 * none is installed, a toast appears instead of an exception.
	 */
	private void openMailIntent(String strBody) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "support@sync.example" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"IDriveSync for Android Feedback");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(strBody));
		try {
			startActivityForResult(Intent.createChooser(emailIntent,
					"Send mail..."), 0);
		} catch (ActivityNotFoundException e) {
			Utility.showToast(getApplicationContext(),
					"There are no email clients installed.");
		}
	}

	/**
	 * Runs getAccQuota of the enclosing activity on a worker thread and keeps its status string
	 * for onQuotaTaskCompleted to read. The activity field only controls whether the callback is
	 * made.
	 */
	private class GetQuotaTask extends AsyncTask<Void, Void, Void> {
		private String result;
		private AccountInfo activity;

		public GetQuotaTask(AccountInfo activity) {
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
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null activity means the task was detached by the back key or unlink, so the result
			// is dropped.
			if (activity != null) {
				activity.onQuotaTaskCompleted();
			}
		}

		public String getResult() {
			return result;
		}

		public void setActivity(AccountInfo activity) {
			this.activity = activity;
		}
	}

	/**
	 * Expects params[0] as the current password and params[1] as the new one, matching the call in
	 * the dialog listener.
	 */
	private class ChangePassTask extends AsyncTask<String, Void, Void> {
		private String result;
		private AccountInfo activity;

		public ChangePassTask(AccountInfo activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses activity without a null check, so the task must be built with a non-null
			// activity before execute.
			activity.showDialog(0);
		}

		@Override
		protected Void doInBackground(String... params) {
			// The result is written on the worker thread and read by onChangePasswordTaskCompleted
			// after onPostExecute on the UI thread.
			setResult(changePassword(params[0], params[1]));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (activity != null) {
				activity.onChangePasswordTaskCompleted();
			}
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getResult() {
			return result;
		}

		public void setActivity(AccountInfo activity) {
			this.activity = activity;
		}
	}

	/**
	 * Returns "SUCCESS" when the JSON reply has error false, and stores the new password only in
	 * that case. Otherwise it returns the server's "desc" text. An empty body or unparsable JSON
	 * gives "Server not responding", and other exceptions give "No internet Connection". The
	 * caller shows this string directly.
	 */
	private String changePassword(String oldPassword, String newPassword) {
		InputStream input = null;
		ByteArrayOutputStream byteOut = null;
		String strResponse = null;
		String strUrl = "https://mobile.sync.example/settings/changePassword";
		String username = "";
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		username = settings.getString("username", username);
		try {
			input = OpenHttpConnectionForPasswordChange(strUrl, username,
					oldPassword, newPassword);
			if (input != null) {
				byteOut = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				while (true) {
					int len = input.read(buffer);
					if (len < 0) {
						break;
					}
					byteOut.write(buffer, 0, len);
				}
				byte[] data = byteOut.toByteArray();
				// Decodes with the platform default charset.
				String strStatus = new String(data);

				if (strStatus.trim().equals("")) {
					strResponse = "Server not responding";
				} else {
					JSONObject jsonObject;
					jsonObject = new JSONObject(strStatus);
					// A reply without a boolean "error" key throws JSONException, which the catch
					// below turns into "Server not responding".
					if (!jsonObject.getBoolean("error")) {
						SharedPreferences.Editor editor = settings.edit();
						// commit writes synchronously, so a later change password dialog validates
						// against the new value.
						editor.putString("password", newPassword);
						editor.commit();
						strResponse = "SUCCESS";
					} else {
						String desc = jsonObject.getString("desc");
						strResponse = desc;
					}

				}
			}
		} catch (JSONException jsonEx) {
			strResponse = "Server not responding";
		} catch (IOException ioEx) {
			System.out.println("Exception:" + ioEx);
			strResponse = "No internet Connection";
		} catch (Exception ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";
		} finally {
			try {
				input.close();
				byteOut.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return strResponse;
	}

	/**
	 * Runs on the UI thread after ChangePassTask finishes. It removes the progress dialog, then
	 * shows either a fixed success message or the returned text.
	 */
	public void onChangePasswordTaskCompleted() {
		removeDialog(0);
		String result = changePassTask.getResult();
		if (result.equalsIgnoreCase("SUCCESS")) {
			Utility.showToast(getApplicationContext(),
					"Password changed successfully");
		} else {
			Utility.showToast(getApplicationContext(), result);
		}

	}

	/**
	 * Posts username, old_password and new_password as a UTF-8 form. It returns the body stream
	 * whatever the HTTP status, so error replies are still parsed as JSON. Protocol and I/O
	 * failures are both rethrown as IOException with the same message.
	 */
	private InputStream OpenHttpConnectionForPasswordChange(String strUrl,
			String UserName, String OldPassword, String NewPassword)
			throws IOException {

		HttpClient httpclient;
		InputStream in = null;

		httpclient = HttpUtils.getNewHttpsClient();

		HttpPost httppost = new HttpPost(strUrl);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", UserName));
			nameValuePairs.add(new BasicNameValuePair("old_password",
					OldPassword));
			nameValuePairs.add(new BasicNameValuePair("new_password",
					NewPassword));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			in = entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}

		return in;
	}

	/**
	 * Builds the endpoint URL from the stored "servername" and posts the stored credentials. It
	 * reads the whole reply as UTF-8 and parses it with XMLParser. On success it saves totalquota,
	 * usedquota and filecount from the first parsed entry. It returns "SUCCESS", the parser's
	 * error message, "Server not responding" for an empty body, or "No internet Connection" for
	 * any exception.
	 */
	private String getAccQuota() {
		InputStream input = null;
		ByteArrayOutputStream byteOut = null;
		String strResponse = null;
		String strStatus;
		String strUsername, strPassword;
		String totalQuota = null, usedQuota = null, fileCount = null;

		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		strUsername = "";
		strPassword = "";
		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);
		String servername = settings.getString("servername", "");

		String strUrl = "https://" + servername + "/evs/getAccountQuota";

		try {
			input = OpenHttpConnectionForServerAddress(strUrl, strUsername,
					strPassword);
			byteOut = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			while (true) {
				int len = input.read(buffer);
				if (len < 0) {
					break;
				}
				byteOut.write(buffer, 0, len);
			}
			byte[] data = byteOut.toByteArray();
			strStatus = new String(data, "UTF-8");

			if (strStatus.trim().equals("")) {
				strResponse = "Server not responding";
			} else {
				xmlParser = new XMLParser(8);
				xmlParser.parseDocument(strStatus);

				strResponse = xmlParser.getResponse();

				if (strResponse.equalsIgnoreCase("SUCCESS")) {

					ArrayList<Object> totalList = xmlParser.getTotalList();
					// An empty or missing list still yields "SUCCESS"; the preferences then keep
					// their earlier counts.
					if (totalList != null && totalList.size() > 0) {
						Hashtable<String, String> tempTableData = (Hashtable<String, String>) totalList
								.get(0);
						totalQuota = tempTableData.get("totalquota");
						usedQuota = tempTableData.get("usedquota");
						fileCount = tempTableData.get("filecount");
						// Counts are saved only when the reply carried a total, so a partial entry
						// without one leaves the cache unchanged.
						if (totalQuota != null) {
							SharedPreferences.Editor edit = settings.edit();
							edit.putString("totalquota", totalQuota);
							edit.putString("usedquota", usedQuota);
							edit.putString("filecount", fileCount);
							edit.commit();
						}
					}
					strResponse = "SUCCESS";
				} else {
					strResponse = xmlParser.getErrorMessage();
				}

			}
		} catch (IOException ioEx) {
			System.out.println("Exception:" + ioEx);
			strResponse = "No internet Connection";
		} catch (Exception ex) {
			System.out.println("Exception:" + ex);
			strResponse = "No internet Connection";
		} finally {
			// The null checks cover a failure before the stream or buffer was created.
			try {
				if (input != null)
					input.close();
				if (byteOut != null)
					byteOut.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return strResponse;
	}

	/**
	 * Same request pattern as the password change, but it sends the credentials as uid and pwd and
	 * returns the raw body for getAccQuota to read.
	 */
	private InputStream OpenHttpConnectionForServerAddress(String strUrl,
			String UserName, String Password) throws IOException {

		HttpClient httpclient;
		InputStream in = null;

		httpclient = HttpUtils.getNewHttpsClient();

		HttpPost httppost = new HttpPost(strUrl);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", UserName));
			nameValuePairs.add(new BasicNameValuePair("pwd", Password));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			in = entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}

		return in;
	}

	/**
	 * On back, both tasks are cancelled and detached before finish so neither callback touches
	 * this finished activity. Returning true consumes the key; any other key goes to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (getQuotaTask != null) {
				getQuotaTask.cancel(true);
				getQuotaTask.setActivity(null);
			}

			if (changePassTask != null) {
				changePassTask.cancel(true);
				changePassTask.setActivity(null);
			}
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Runs on the UI thread after GetQuotaTask. On success it takes the counts getAccQuota just
	 * stored rather than the task's data, and redraws the label only when both values are present.
	 */
	public void onQuotaTaskCompleted() {
		String result = getQuotaTask.getResult();
		if (result.equalsIgnoreCase("SUCCESS")) {
			totalQuota = settings.getString("totalquota", totalQuota);
			usedQuota = settings.getString("usedquota", usedQuota);
			if (!totalQuota.equals("") && !usedQuota.equals("")) {
				totalspace = getFileSize(totalQuota);
				usedspace = getFileSize(usedQuota);
				percentageUsed = getPercentageUsed(usedQuota, totalQuota);
				spaceused.setText(usedspace + " of " + totalspace);
			}
		} else {
			// Invalid credentials or a canceled account clear the stored data
			if (result.toLowerCase().indexOf(
					"invalid username or password") != -1
					|| result.equalsIgnoreCase("INVALID PASSWORD")
					|| result.equalsIgnoreCase("INVALID USER")) {
				// Stored data is deleted through Utility before the user is asked for valid
				// credentials.
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				// Reached only when the message contains this upper-case text exactly, since
				// indexOf here is case sensitive, unlike the checks above. Stored data is kept.
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
		}

	}

}
