/*
 * Collects a private encryption key in a dialog, asking for it twice, and passes it to an
 * EncryptionInterface callback once it is non-blank, has no spaces, is 4 to 255 characters long
 * and matches its confirmation. Typed text is kept in static fields across configuration changes,
 * because the fragment is retained while its views are rebuilt. When the dialog is destroyed
 * without an accepted key, a SetEncryptionDialog is shown in its place. A background task path
 * posts the key to the account's server, parses the XML reply and, on SUCCESS, stores the key,
 * promotes temporary credentials and opens MyFilesListing.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.MyFilesListing;
import com.dordero.android.idrivesync.R;
import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.ByteArrayOutputStream;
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

public class PrivEncryptionDialog extends DialogFragment implements
		View.OnClickListener {

	public SharedPreferences settings;
	private InputStream in;
	private ByteArrayOutputStream bout;
	private String strUsername = "", strPassword = "", encType = "",
			strStatus;

	EncTask enctask;

	private String strResponse;

	/**
	 * Static, so it outlives the instance. It is cleared only when a key is accepted, either
	 * locally or after a server SUCCESS. onDestroy resets it to true each time, so every destroy
	 * decides once whether to fall back to SetEncryptionDialog.
	 */
	private static boolean shouldShowEncDialog = true;
	private String strEvsServerName;
	/* For Parsing XML */
	private XMLParser parser;

	String encPass = "";
	String encConfirmPass = "";
	/**
	 * Static copies of the two fields' text, written in onSaveInstanceState and put back in
	 * onActivityCreated; onDestroy blanks them so a later dialog starts empty.
	 */
	private static String enckey;
	private static String confirmenckey;
	RelativeLayout mainLayout;
	ScrollView mainScrollView;
	private View oView;

	ClearableEditText encValue = null;
	ClearableEditText confirmEncValue = null;
	Button defaultEncr = null;
	EncryptionInterface encryptionInterface;
	
	public PrivEncryptionDialog() {
	}

	/**
	 * The callback given here is held in a field, not in a Bundle, so a fragment re-created by the
	 * system only gets one if onCreate can take it from the host activity.
	 */
	public PrivEncryptionDialog(EncryptionInterface encryptionInterface) {
		this.encryptionInterface = encryptionInterface;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created through the no-argument constructor: the host activity is the callback.
		if (encryptionInterface == null && getActivity() instanceof EncryptionInterface)
			encryptionInterface = (EncryptionInterface) getActivity();
		setStyle(STYLE_NO_TITLE, R.style.MyTheme_Dialog);
		// With a retained instance, the callback and fields survive activity re-creation, and only
		// the views are rebuilt in onCreateView.
		setRetainInstance(true);
	}

	@Override
	public void onSaveInstanceState(Bundle arg0) {

		enckey = encValue.getText().toString();
		confirmenckey = confirmEncValue.getText().toString();
		super.onSaveInstanceState(arg0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so both fields exist when the saved text is restored.
		encValue.setText(enckey);
		confirmEncValue.setText(confirmenckey);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		enckey = "";
		confirmenckey="";
		// An accepted key clears the flag before the dialog is cancelled, so only a dismissal
		// without one, such as back or cancel, brings up SetEncryptionDialog.
		if(shouldShowEncDialog) {
			showEncDialog();
		}
		shouldShowEncDialog = true;
	}

	private void showEncDialog() {
		SetEncryptionDialog encDialog = new SetEncryptionDialog(encryptionInterface);
		// Shown under the tag "dialog", the same tag that removedialog and removeprivatedialog
		// look up.
		encDialog.show(this.getActivity().getSupportFragmentManager(), "dialog");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (this.getDialog() != null) {
			this.getDialog().setTitle("Private Encryption");
			this.getDialog().setCancelable(true);
			this.getDialog().setCanceledOnTouchOutside(false);
		}
		oView = inflater.inflate(R.layout.privencryption, container, false);
		encValue = (ClearableEditText) oView.findViewById(R.id.editText1);
		confirmEncValue = (ClearableEditText) oView
				.findViewById(R.id.editText2);
		confirmEncValue
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView arg0,
							int actionId, KeyEvent event) {
						// With a key event, either the Done action or an Enter key-down submits,
						// and the key-up is not treated as a second submit. Without an event, only
						// Done submits. Returning true consumes the action.
						if (event != null) {
							if (actionId == EditorInfo.IME_ACTION_DONE
									|| (event.getAction() == KeyEvent.ACTION_DOWN && event
											.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

								// Goes through the confirm button's click path, so Enter and Done
								// run the same validation.
								onClick(defaultEncr);
								return true;
							}
						} else if (actionId == EditorInfo.IME_ACTION_DONE) {
							onClick(defaultEncr);
							return true;
						}
						return false;

					}
				});
		defaultEncr = (Button) oView.findViewById(R.id.confirm);
		defaultEncr.setOnClickListener(this);
		
		return oView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.confirm:

			// The soft keyboard is hidden whether or not the key passes the checks below.
			InputMethodManager imm = (InputMethodManager) encValue.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow( encValue.getApplicationWindowToken(), 0); 
			encPass = encValue.getText().toString();
			encConfirmPass = confirmEncValue.getText().toString();
			// Checks run in order and stop at the first failure with a toast: blank, any space,
			// then length. For example, "ab1" (3 characters) fails the length check, while "abcd"
			// passes all three.
			if (encPass.equals("")) {
				Toast.makeText(this.getActivity().getApplicationContext(),
						"Encryption Key field cannot be blank", Toast.LENGTH_SHORT)
						.show();
			} else if (encPass.contains(" ")) {
				Toast.makeText(this.getActivity().getApplicationContext(),
						"Encryption key cannot contain space", Toast.LENGTH_SHORT).show();
			} else if ((encPass.length() < 4)||(encPass.length()>255)) {
				Toast.makeText(this.getActivity().getApplicationContext(),
						"Encryption key must contain 4 to 255 characters",
						Toast.LENGTH_SHORT).show();
			} else {
				// The confirmation is only checked for being blank, then compared exactly, case
				// included, with the key.
				if (encConfirmPass.equals("")) {
					Toast.makeText(this.getActivity().getApplicationContext(),
							"Encryption Key field cannot be blank",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!encPass.equals(encConfirmPass)) {
						Toast.makeText(this.getActivity().getApplicationContext(),
								"Both encryption Keys do not match",
								Toast.LENGTH_SHORT).show();
					} else {

						// Cleared before cancel so that onDestroy does not open
						// SetEncryptionDialog after a key was accepted.
						shouldShowEncDialog = false;
						encryptionInterface.encryptionOptionSelected(encPass);
						this.getDialog().cancel();

					}
				}
			}

			break;
		
		
		}

	}

	public void displaydata() {

	}

	/**
	 * Runs configureAccount off the UI thread and reports to a PrivEncryptionDialog reference that
	 * setActivity can swap. The completed flag records that the task finished, so a fragment
	 * attached afterwards is still notified.
	 */
	private class EncTask extends AsyncTask<String, Void, Void> {

		private String strResult = "";
		private PrivEncryptionDialog oTitlesFragment;

		private EncTask(PrivEncryptionDialog oTitlesFragment) {
			this.oTitlesFragment = oTitlesFragment;
		}

		public String getResult() {

			return strResult;

		}

		@Override
		protected void onPreExecute() {
			showDialog(1);
		}

		@Override
		protected Void doInBackground(String... strings) {

			// strings[0] is the key; an empty string makes configureAccount request "default"
			// encryption instead of a private key.
			strResult = configureAccount(strings[0]);
			return null;
		}

		private boolean completed;

		@Override
		protected void onPostExecute(Void result) {
			completed = true;
			notifyActivityTaskCompleted();
		}

		/**
		 * Attaches a fragment, or detaches with null; if the result already arrived, it is
		 * delivered at once.
		 */
		private void setActivity(PrivEncryptionDialog oTitlesFragment) {
			this.oTitlesFragment = oTitlesFragment;
			if (completed) {
				notifyActivityTaskCompleted();
			}
		}

		private void notifyActivityTaskCompleted() {

			if (null != oTitlesFragment) {
				oTitlesFragment.onEncDefaultTaskCompleted();
			}
		}
	}

	/**
	 * Posts the key to the stored server's validatePvtKey endpoint and reduces the reply to one
	 * message. The result is "SUCCESS", "Encryption Key is invalid", "Server not responding" for a
	 * blank body, or "No internet Connection" for any exception. Any other non-null response value
	 * leaves the result empty. It reads getActivity() from the background thread, so the fragment
	 * must still be attached.
	 */
	private String configureAccount(String enc) {
		SharedPreferences settings = this.getActivity()
				.getApplicationContext().getSharedPreferences(
						"IDriveSyncPrefFile", Context.MODE_PRIVATE);
		String strResult = "";
		// Each preference falls back to the field's current value, so a missing entry reuses
		// whatever the field last held.
		strEvsServerName = settings.getString("servername", strEvsServerName);
		String strURL = "https://" + strEvsServerName + "/evs/validatePvtKey";
		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);
		// An empty key selects "default" encryption and anything else "private"; only "private"
		// adds the pvtkey form field.
		if (enc.equalsIgnoreCase("")) {
			encType = "default";
		} else {
			encType = "private";
		}
		try {
			in = OpenHttpConnectionForEncConfig(strURL, strUsername,
					strPassword, encType, enc);
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;

			// read returns -1 at end of stream, which ends the copy; every chunk before that is
			// appended in order.
			while ((len = in.read(buffer)) >= 0) {
				bout.write(buffer, 0, len);

			}
			byte[] data = bout.toByteArray();
			strStatus = new String(data, "UTF-8");
			if (strStatus.trim().equals("")) {
				strResult = "Server not responding";

			} else {
				parser = new XMLParser(8);
				parser.parseDocument(strStatus);
				strResponse = parser.getResponse();
				// SUCCESS must match case-sensitively, while "error" matches in any case.
				if (strResponse.equals("SUCCESS")) {
					SharedPreferences prefer = this
							.getActivity()
							.getSharedPreferences(
									"IDriveSyncPrefFile",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefer.edit();
					// On success, the key is stored through Utility, and the "tempuser" and
					// "temppass" values become the saved username and password, replacing the ones
					// just sent.
					Utility.setEncryptedPvtKey(this.getActivity(), enc);
					editor.putString("username",
							prefer.getString("tempuser", ""));
					editor.putString("password", prefer.getString(
							"temppass", ""));

					editor.commit();

					strResult = strResponse;
				} else if (strResponse.equalsIgnoreCase("error")) {
					strResult = "Encryption Key is invalid";
				}

			}

		} catch (IOException e) {
			strResult = "No internet Connection";

		} catch (Exception e) {
			strResult = "No internet Connection";

		} finally {
			try {
				in.close();
				bout.close();
			} catch (Exception e) {

			}

		}
		return strResult;
	}

	/**
	 * Sends uid, pwd and enctype, plus pvtkey when the type is private, as a UTF-8 form POST and
	 * returns the response body stream for the caller to read and close. A protocol or I/O failure
	 * is rethrown as an IOException with the message "No internet Connection".
	 */
	private InputStream OpenHttpConnectionForEncConfig(String strURL,
			String username, String password, String encType, String enckey)
			throws IOException {
		InputStream in = null;

		HttpClient httpclient = HttpUtils.getNewHttpsClient();
		HttpPost httppost = new HttpPost(strURL);
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", username));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			nameValuePairs.add(new BasicNameValuePair("enctype", encType));
			if (encType.equalsIgnoreCase("private")) {
				nameValuePairs.add(new BasicNameValuePair("pvtkey", enckey));
			}
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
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
	 * First dismisses any fragment tagged "dialog". On SUCCESS it opens MyFilesListing, suppresses
	 * the fallback dialog and finishes the host activity. Otherwise it cancels this dialog and
	 * shows the result text as a toast, leaving the flag as it was, so onDestroy may bring up
	 * SetEncryptionDialog.
	 */
	private void onEncDefaultTaskCompleted() {
		removedialog();
		
		String strResultData = enctask.getResult();
		if (strResultData.equalsIgnoreCase("SUCCESS")) {
			Intent myIntent = new Intent(this.getActivity().getApplicationContext(),
					MyFilesListing.class);
			startActivity(myIntent);
			
			shouldShowEncDialog = false;
			this.getDialog().cancel();
			this.getActivity().finish();		
			
		} else {
			
			this.getDialog().cancel();
			
			Toast.makeText(this.getActivity().getApplicationContext(), strResultData,
					Toast.LENGTH_SHORT).show();
		
		}

	}

	void showDialog(int id) {

	}

	/**
	 * Looks the tag up through this fragment's own manager and does nothing when no fragment
	 * carries it.
	 */
	public void removedialog() {

		DialogFragment dialogFragment = (DialogFragment) this.getFragmentManager()
				.findFragmentByTag("dialog");

		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
	}

	public void removeprivatedialog() {

		DialogFragment dialogFragment = (DialogFragment) this.getFragmentManager()
				.findFragmentByTag("dialog");

		if (dialogFragment != null) {
			dialogFragment.dismiss();

		}
	}
	

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
	}
	
	

	@Override
	public void onDestroyView() {
		// For a retained instance, the dismiss message would close the dialog when the view is
		// torn down during re-creation; clearing it keeps the dialog open.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}

}
