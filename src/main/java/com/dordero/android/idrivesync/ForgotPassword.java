/*
 * A reset request runs off the main thread. onClick checks the address, hides the keyboard, shows
 * the blocking dialog 0 and starts the task. The task calls forgotPassword, which posts the
 * address, reads and parses the XML reply, and turns it into one status string. onPostExecute then
 * removes dialog 0 and either finishes the screen or shows that string. Dialog id 0 ties
 * showDialog, onCreateDialog and removeDialog together.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the account server to send a password reset link to the entered email address. The reply
 * is &lt;forgotpassword res="SUCCESS|FAIL" desc="..."/&gt;; on success the screen closes.
 */
public class ForgotPassword extends Activity implements View.OnClickListener {

	private EditText emailField;
	private ForgotPasswordTask forgotPasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		emailField = (EditText) findViewById(R.id.User_Edit_id);
		Button getPasswordButton = (Button) findViewById(R.id.Getpass_button_id);
		getPasswordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String email = emailField.getText().toString().toLowerCase().trim();
		if (email.length() == 0) {
			Utility.showToast(getApplicationContext(), Constants.ERROR_EMPTY_USERNAME);
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(emailField.getApplicationWindowToken(), 0);
		// onCreateDialog builds this dialog, and it stays up until onPostExecute removes it.
		showDialog(0);
		forgotPasswordTask = new ForgotPasswordTask();
		// The address reaches doInBackground as params[0].
		forgotPasswordTask.execute(email);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			// The dialog cannot be cancelled with back, so the user waits for the reply.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Processing...");
			return progressDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Returns "SUCCESS", the server's desc on failure, "Server not responding" for an empty or
	 * unknown reply, or "No internet Connection".
	 */
	private String forgotPassword(String username) {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strURL = "https://api.service.example/forgotpassword";
		String strStatus;
		try {
			HttpClient httpclient = HttpUtils.getNewHttpsClient();
			HttpPost httppost = new HttpPost(strURL);
			// This header matches the UTF-8 encoding given to the form entity below.
			httppost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			// The body is the single URL-encoded field username=<address>.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			in = response.getEntity().getContent();

			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// The whole reply is read until read returns -1.
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}
			String strResponse = new String(bout.toByteArray(), "UTF-8");
			XMLParser parser = new XMLParser(3);
			// Only a reply with non-blank text is parsed. Otherwise the parser is left as
			// constructed, and its response decides the branch below.
			if (strResponse.trim().length() > 0) {
				parser.parseDocument(strResponse);
			}
			if (parser.getResponse().equals("SUCCESS")) {
				strStatus = "SUCCESS";
			} else if (parser.getResponse().equals("FAIL")) {
				strStatus = parser.getErrorMessage();
			} else {
				strStatus = "Server not responding";
			}
		} catch (IOException e) {
			// Any IOException, whether in connecting, sending or reading, is reported as no
			// connection. Other exceptions are not caught here.
			strStatus = "No internet Connection";
		} finally {
			// The catch-all also covers a request that failed before in or bout were set.
			try {
				in.close();
				bout.close();
			} catch (Exception e) {
			}
		}
		return strStatus;
	}

	private class ForgotPasswordTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return forgotPassword(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// removeDialog drops the dialog instance, so onCreateDialog builds a new one on the
			// next click.
			removeDialog(0);
			// Only the exact "SUCCESS" from forgotPassword closes the screen. Any other string is
			// error text shown as a toast, and the user can try again.
			if (result.equals("SUCCESS")) {
				Utility.showToast(getApplicationContext(), Constants.SUCCESS_PASSWORD_RESET_SEND);
				finish();
			} else {
				Utility.showToast(getApplicationContext(), result);
			}
		}
	}
}
