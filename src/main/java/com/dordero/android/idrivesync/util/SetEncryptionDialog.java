/*
 * Shows a dialog with two image buttons for picking default or private encryption and also holds
 * the code that configures that choice on the server. The default button passes an empty key to
 * the EncryptionInterface callback and closes. The private button closes this dialog and opens a
 * PrivEncryptionDialog with the same callback. configureAccount reads the server name and
 * credentials from the "IDriveSyncPrefFile" preferences, posts the choice through
 * OpenHttpConnectionForEncConfig and reads the XML reply. EncTask runs configureAccount off the UI
 * thread and hands its result to onEncDefaultTaskCompleted, which on SUCCESS opens MyFilesListing
 * and finishes the host activity.
 */
package com.dordero.android.idrivesync.util;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dordero.android.idrivesync.MyFilesListing;
import com.dordero.android.idrivesync.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SetEncryptionDialog extends DialogFragment implements
		View.OnClickListener {

	private Dialog myStatusDialog = null;
	private ProgressDialog myProgressDialog;

	private View oView;
	private SharedPreferences.Editor editor;

	// Status settings objects and vars
	private SharedPreferences settings;
	ScrollView mainScrollView;
	RelativeLayout mainLayout;
	private String strEvsServerName, strUsername = "", strPassword = "",
			encType = "", strErrorMessage = "", strStatus, strValue = "";

	private String encPassword = "";
	boolean privateEncClicked = false;

	private int ido;

	// Status response objects and vars
	private HttpsURLConnection httpConn;
	private InputStream in;
	private ByteArrayOutputStream bout;
	private XMLParser parser;
	private String strResponse;

	EncTask encTask;

	EncryptionInterface encryptionInterface;

	public SetEncryptionDialog() {
	}

	/**
	 * Used when the caller supplies the callback; the no-argument constructor is what the
	 * framework uses on re-creation, and onCreate then takes the callback from the activity.
	 */
	public SetEncryptionDialog(EncryptionInterface encryptionInterface) {
		this.encryptionInterface = encryptionInterface;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created through the no-argument constructor: the host activity is the callback.
		if (encryptionInterface == null && getActivity() instanceof EncryptionInterface)
			encryptionInterface = (EncryptionInterface) getActivity();
		setStyle(STYLE_NO_TITLE, R.style.MyTheme_Dialog);
		// Keeps this instance, with its callback and fields, across configuration changes;
		// onDestroyView relies on this flag.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// configureAccount writes through this editor, so the view must have been created before
		// the account is configured.
		this.editor = getActivity().getSharedPreferences("IDriveSyncPrefFile",
				0).edit();
		oView = inflater.inflate(R.layout.encryption, container, false);

		if (getDialog() != null) {
			getDialog().setCancelable(true);
			// The back button cancels the dialog, but touches outside it do not.
			getDialog().setCanceledOnTouchOutside(false);
		}

		ImageButton defaultEncr = (ImageButton) oView
				.findViewById(R.id.id_default_enc);
		ImageButton privEncr = (ImageButton) oView
				.findViewById(R.id.id_private_enc);

		defaultEncr.setOnClickListener(this);
		privEncr.setOnClickListener(this);

		return oView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_default_enc:
			// An empty key stands for default encryption; configureAccount maps "" to "default" by
			// the same rule.
			encryptionInterface.encryptionOptionSelected("");
			getDialog().cancel();
			break;
		case R.id.id_private_enc:
			privateEncClicked = true;
			// This dialog closes before the private-key dialog is shown under the tag "dialog",
			// which is the tag removedialog looks up.
			getDialog().cancel();
			PrivEncryptionDialog encDialog = new PrivEncryptionDialog(
					encryptionInterface);
			encDialog.show(getFragmentManager(), "dialog");
			break;
		default:
			break;
		}
	}

	// Method to configure user's encryption on the server
	private String configureAccount(String enc) {
		// Builds the configureAccount URL from the stored server name; for example enc "" sends
		// enctype "default", while enc "abc" sends "private" plus pvtkey "abc".
		settings = getActivity().getSharedPreferences("IDriveSyncPrefFile", 0);
		String strResult = "";
		strEvsServerName = settings.getString("servername", strEvsServerName);
		String strURL = "https://" + strEvsServerName + "/evs/configureAccount";
		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);

		if (enc.equalsIgnoreCase(""))
			encType = "default";
		else
			encType = "private";

		try {
			in = OpenHttpConnectionForEncConfig(strURL, strUsername,
					strPassword, encType, enc);

			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// Reads until read returns -1, so a zero-length read just loops again.
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);
			}
			byte[] data = bout.toByteArray();
			strStatus = new String(data, HTTP.UTF_8);

			if (strStatus.trim().equals("")) {
				strResult = "Server not responding";
			} else {
				parser = new XMLParser(8);
				parser.parseDocument(strStatus);
				strResponse = parser.getResponse();

				// Only an exact "SUCCESS" clears the stored encryption password; "error" in any
				// case maps to an invalid-key message, and any other reply leaves the result as
				// "".
				if (strResponse.equals("SUCCESS")) {
					editor.putString("encpassword", "");
					editor.commit();
					strResult = strResponse;
				} else if (strResponse.equalsIgnoreCase("error")) {
					strResult = "Encryption Key is invalid";
				}
			}
		}

		catch (IOException e) {
			strResult = "No internet Connection";
		}

		catch (Exception e) {
			// Any other failure, such as a parse error, is reported with the same connectivity
			// message.
			strResult = "No internet Connection";
		}

		finally {
			try {
				// Close errors are swallowed so they cannot replace the result already chosen.
				in.close();
				bout.close();
				httpConn = null;
			} catch (Exception e_) {
			}
		}
		return strResult;
	}

	private InputStream OpenHttpConnectionForEncConfig(String strURL,
			String username, String password, String encType, String enckey)
			throws IOException {

		HttpClient httpclient = HttpUtils.getNewHttpsClient();

		// Creating HTTP post
		HttpPost httppost = new HttpPost(strURL);

		try {

			// Adding data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			nameValuePairs.add(new BasicNameValuePair("enctype", encType));

			// The private key field is sent only for private encryption.
			if (encType.equalsIgnoreCase("private"))
				nameValuePairs.add(new BasicNameValuePair("pvtkey", enckey));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			// Making server call
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();

			return entity.getContent();
		} catch (ClientProtocolException e) {

			// Protocol and I/O failures are both rethrown as IOException with one message, which
			// configureAccount catches.
			throw new IOException("No internet Connection");
		}

		catch (IOException e) {

			throw new IOException("No internet Connection");
		}
	}

	/**
	 * Method that gets invoked by the AsyncTask once the encryption task
	 * completes
	 * */

	private void onEncDefaultTaskCompleted() {
		// Runs on the UI thread from EncTask. It first dismisses any fragment tagged "dialog"; on
		// a SUCCESS result, compared case-insensitively, it opens the file listing, closes this
		// dialog and finishes the host activity, otherwise it shows a short "Error" toast.
		removedialog();
		if (encTask.getResult().equalsIgnoreCase("SUCCESS")) {

			Intent myIntent = new Intent(getActivity().getApplicationContext(),
					MyFilesListing.class);

			startActivity(myIntent);
			getDialog().cancel();
			getActivity().finish();

		} else
			Toast.makeText(getActivity().getApplicationContext(), "Error",
					Toast.LENGTH_SHORT).show();

	}

	// No progress dialog is shown
	void showDialog(int id) {
	}

	/**
	 * This method removes the dialog currently displayed
	 */
	public void removedialog() {
		// Does nothing when no fragment carries the tag "dialog".
		DialogFragment dialogFragment = (DialogFragment) getFragmentManager()
				.findFragmentByTag("dialog");

		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
	}

	public void removeprivatedialog() {
		DialogFragment dialogFragment = (DialogFragment) getFragmentManager()
				.findFragmentByTag("dialog");

		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
	}

	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onDestroyView() {
		// For a retained instance, clearing the dismiss message stops the dialog from dismissing
		// this fragment while its view is torn down during a configuration change.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	/**
	 * Holds configureAccount's result for the UI. The completed flag together with setActivity
	 * lets a fragment that attaches after the task ends still get the completion call.
	 */
	private class EncTask extends AsyncTask<String, Void, Void> {

		private String strResult = "";
		private boolean completed;
		private SetEncryptionDialog oTitlesFragment;

		/**
		 * Constructor for the encryption AsyncTask
		 * 
		 * @param oTitlesFragment
		 *            The dialog whose method is called when the AsyncTask is
		 *            completed
		 * */
		private EncTask(SetEncryptionDialog oTitlesFragment) {
			this.oTitlesFragment = oTitlesFragment;
		}

		/**
		 * Method to get the Result of the encryption AsyncTask
		 * 
		 * @return String that holds the result of configuring the account
		 * */
		public String getResult() {
			return strResult;
		}

		@Override
		protected void onPreExecute() {
			showDialog(1);

		}

		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the key, and "" selects default encryption.
			strResult = configureAccount(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// The flag is set before notifying so that a later setActivity call can replay the
			// completion.
			completed = true;

			notifyActivityTaskCompleted();
		}

		/**
		 * Method to set the dialog object
		 * 
		 * @param oTitlesFragment
		 *            The dialog whose method gets executed once the AsyncTask
		 *            completes
		 * */
		private void setActivity(SetEncryptionDialog oTitlesFragment) {
			this.oTitlesFragment = oTitlesFragment;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

		/**
		 * Method that calls the method onEncDefaultTaskCompleted()
		 * */
		private void notifyActivityTaskCompleted() {
			// A null fragment means none is attached; notification then waits for setActivity.
			if (null != oTitlesFragment) {
				oTitlesFragment.onEncDefaultTaskCompleted();
			}
		}

	}

}
