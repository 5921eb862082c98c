/*
 * Shows a four-digit passcode keypad that unlocks the app or turns the passcode on, turns it off,
 * changes it, or turns the erase option off, as chosen by the "category" intent extra. Digit keys
 * write a masked "." into the field that has focus and keep the real digit in the matching
 * spaceNText string. MyTextWatcher then moves focus to the next field, and MyFocusChangeListener
 * records that field in focussedEditText and clears it. Filling the fourth field sets
 * shouldDisable and posts validate half a second later. validate joins the four digits, checks
 * them against "passcode_key" in the shared preferences file, and then moves a multi-step flow on,
 * saves, finishes or counts a failure. With the erase option on, repeated failures end in
 * initiateLogout, which deletes app data off the main thread.
 */
package com.dordero.android.idrivesync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.IDriveSyncDialogActivity;
import com.dordero.android.idrivesync.util.Utility;

import java.io.File;

public class LockActivity extends IDriveSyncDialogActivity implements android.view.View.OnClickListener {

	/**
	 * Static, so every instance shares it; this class only sets it back to true, in onDestroy.
	 */
	public static boolean shouldStart = true;

	/**
	 * True while a turn_on flow waits for a second entry to confirm firstPasscode.
	 */
	boolean secondAttempt = false;
	private String firstPasscode;
	private String secondPasscode;
	/**
	 * Candidate passcode, kept between the second and third steps of a change_passcode flow.
	 */
	private String newPassCode;

	/**
	 * Selects the flow that validate runs: "change_passcode", "turn_on", "turn_off", "erase_data",
	 * or empty for a plain unlock.
	 */
	private String category;

	ImageButton number0;
	ImageButton number1;
	ImageButton number2;
	ImageButton number3;
	ImageButton number4;
	ImageButton number5;
	ImageButton number6;
	ImageButton number7;
	ImageButton number8;
	ImageButton number9;
	private ImageButton back;
	private ImageButton logout;

	EditText space1;
	EditText space2;
	EditText space3;
	EditText space4;

	/**
	 * Real digits behind the masked fields; each holds one digit or is empty, and validate joins
	 * them in field order.
	 */
	String space1Text = "";
	String space2Text = "";
	String space3Text = "";
	String space4Text = "";

	private String titleText;

	private TextView title;

	private ProgressDialog progressDialog;
	private AlertDialog myStatusDialog;

	/**
	 * Field that gets the next digit; MyFocusChangeListener sets it, and onClick falls back to
	 * space1 if no field has gained focus yet.
	 */
	EditText focussedEditText;
	MyFocusChangeListener mListener;
	MyTextWatcher mWatcher;
	Toast mesg;
	/**
	 * Step of the change_passcode flow: 0 checks the current passcode, 1 takes the new one, 2
	 * confirms it.
	 */
	Integer changePasswordAttempt = 0;
	/**
	 * Failures since the last success, saved across rotation; increaseCount and showToast both
	 * read it.
	 */
	Integer wrongPasscodeCount = 0;

	// Counts failed attempts when erase-on-failure is enabled; logs out on the tenth failure.
	void increaseCount() {
		SharedPreferences passcode_erase_data = getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
		String erase = passcode_erase_data.getString("passcode_erase_data", "");
		if (erase.equalsIgnoreCase("y")) {
			// The count is compared before it is raised. After eight earlier failures it is 8, so
			// the ninth failure warns; after nine it is 9, so the tenth failure starts logout.
			if (wrongPasscodeCount == 8) {
				showToast(getApplicationContext(), "Only one more attempt left before logout");
			} else if (wrongPasscodeCount == 9) {
				initiateLogout();
			}

			wrongPasscodeCount += 1;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Calls an onCreate overload of IDriveSyncDialogActivity that also takes this class name.
		super.onCreate(savedInstanceState, this.getClass().getName());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Clears a static flag on MyUploadDialog when the lock screen is created.
		MyUploadDialog.checkLock = false;
		setContentView(R.layout.passcode_screen);

		// A missing extra becomes empty, so the equalsIgnoreCase checks here and in validate never
		// see null; empty means a plain unlock.
		category = getIntent().getStringExtra("category");
		if (category == null)
			category = "";

		number0 = (ImageButton) findViewById(R.id.key0);
		number1 = (ImageButton) findViewById(R.id.key1);
		number2 = (ImageButton) findViewById(R.id.key2);
		number3 = (ImageButton) findViewById(R.id.key3);
		number4 = (ImageButton) findViewById(R.id.key4);
		number5 = (ImageButton) findViewById(R.id.key5);
		number6 = (ImageButton) findViewById(R.id.key6);
		number7 = (ImageButton) findViewById(R.id.key7);
		number8 = (ImageButton) findViewById(R.id.key8);
		number9 = (ImageButton) findViewById(R.id.key9);
		back = (ImageButton) findViewById(R.id.key_back);
		logout = (ImageButton) findViewById(R.id.key_logout);

		space1 = (EditText) findViewById(R.id.space1);
		space2 = (EditText) findViewById(R.id.space2);
		space3 = (EditText) findViewById(R.id.space3);
		space4 = (EditText) findViewById(R.id.space4);

		title = (TextView) findViewById(R.id.title);

		mListener = new MyFocusChangeListener();
		mWatcher = new MyTextWatcher();
		space1.setOnFocusChangeListener(mListener);
		space2.setOnFocusChangeListener(mListener);
		space3.setOnFocusChangeListener(mListener);
		space4.setOnFocusChangeListener(mListener);

		space1.addTextChangedListener(mWatcher);
		space2.addTextChangedListener(mWatcher);
		space3.addTextChangedListener(mWatcher);
		space4.addTextChangedListener(mWatcher);

		// TYPE_NULL keeps the soft keyboard from editing the fields, so text arrives only through
		// the on-screen keys handled in onClick.
		space1.setInputType(InputType.TYPE_NULL);
		space2.setInputType(InputType.TYPE_NULL);
		space3.setInputType(InputType.TYPE_NULL);
		space4.setInputType(InputType.TYPE_NULL);

		// Each field only ever holds "." or nothing; the password transformation shows it as a
		// dot.
		space1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		space2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		space3.setTransformationMethod(PasswordTransformationMethod.getInstance());
		space4.setTransformationMethod(PasswordTransformationMethod.getInstance());

		number0.setOnClickListener(this);
		number1.setOnClickListener(this);
		number2.setOnClickListener(this);
		number3.setOnClickListener(this);
		number4.setOnClickListener(this);
		number5.setOnClickListener(this);
		number6.setOnClickListener(this);
		number7.setOnClickListener(this);
		number8.setOnClickListener(this);
		number9.setOnClickListener(this);

		// Back and logout use a separate listener, so onClick handles only the ten digit keys.
		back.setOnClickListener(anotherListener);
		logout.setOnClickListener(anotherListener);

		if (category.equalsIgnoreCase("change_passcode")) {
			title.setText("Enter your current passcode");
			titleText = "Enter your current passcode";

		} else {
			title.setText("Enter your passcode");
			titleText = "Enter your passcode";
		}

		// Stores "y" for passcode_erase_data each time the screen is created, so increaseCount
		// counts failures from then on unless a later write changes it.
		enableEraseOption();

	}

	void enableEraseOption() {
		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("passcode_erase_data", "y");
		editor.commit();
	}

	private View.OnClickListener anotherListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The focused field is the empty one waiting for input, so back clears the field
				// before it and moves focus there; on space1 it clears space1 itself. Back does
				// nothing while validation is pending.
				case R.id.key_back: {
					if (!shouldDisable && focussedEditText != null) {
						switch (focussedEditText.getId()) {
							case R.id.space1: {
								space1.setText("");
								space1Text = "";
								space1.requestFocus();
								break;
							}
							case R.id.space2: {
								space1.setText("");
								space1Text = "";
								space2.clearFocus();
								space1.requestFocus();
								break;
							}

							case R.id.space3: {
								space2.setText("");
								space2Text = "";
								space3.clearFocus();
								space2.requestFocus();
								break;
							}
							case R.id.space4: {
								space3.setText("");
								space3Text = "";
								space4.clearFocus();
								space3.requestFocus();
								break;
							}

							default:
								break;
						}
					}
				}
					break;

				case R.id.key_logout: {
					// Opens the confirm dialog built in onCreateDialog; its OK button calls
					// initiateLogout.
					showDialog(4);
				}

					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the whole entry state, including the flow step and the failure count, in one
		// nested bundle under "on_rotation", so a rebuild does not reset a half-finished flow.
		Bundle newBundle = new Bundle();
		newBundle.putBoolean("secondAttempt", secondAttempt);
		newBundle.putString("firstPasscode", firstPasscode);
		newBundle.putString("secondPasscode", secondPasscode);
		newBundle.putString("newPassCode", newPassCode);

		newBundle.putString("space1Text", space1Text);
		newBundle.putString("space2Text", space2Text);
		newBundle.putString("space3Text", space3Text);
		newBundle.putString("space4Text", space4Text);

		newBundle.putString("titleText", titleText);
		newBundle.putInt("changePasswordAttempt", changePasswordAttempt);
		newBundle.putInt("wrongPasscodeCount", wrongPasscodeCount);
		newBundle.putBoolean("shouldDisable", shouldDisable);

		outState.putBundle("on_rotation", newBundle);
		super.onSaveInstanceState(outState);
	}

	boolean deviceRotated = false;
	boolean shouldDisable = false;

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {

		// Marks that state came from a rebuild; onResume clears the flag again.
		deviceRotated = true;
		Bundle bundleExtra = bundle.getBundle("on_rotation");

		// If the nested bundle is absent, the fields keep the values set during onCreate.
		if (bundleExtra != null) {
			secondAttempt = bundleExtra.getBoolean("secondAttempt");
			firstPasscode = bundleExtra.getString("firstPasscode");
			secondPasscode = bundleExtra.getString("secondPasscode");
			newPassCode = bundleExtra.getString("newPassCode");

			space1Text = bundleExtra.getString("space1Text");
			space2Text = bundleExtra.getString("space2Text");
			space3Text = bundleExtra.getString("space3Text");
			space4Text = bundleExtra.getString("space4Text");

			changePasswordAttempt = bundleExtra.getInt("changePasswordAttempt");
			titleText = bundleExtra.getString("titleText");
			wrongPasscodeCount = bundleExtra.getInt("wrongPasscodeCount");
			shouldDisable = bundleExtra.getBoolean("shouldDisable");
			// The title is set again because onCreate always writes the first-step title.
			title.setText(titleText);
		}

		super.onRestoreInstanceState(bundle);
	}

	/**
	 * Shows progress dialog 3, then deletes the app's folder under Android/data on external
	 * storage on a worker thread, ignoring any failure there. It then signals handler, so the rest
	 * of the cleanup runs on the main thread.
	 */
	void initiateLogout() {
		showDialog(3);

		new Thread(new Runnable() {
			public void run() {

				try {
					File root = Environment.getExternalStorageDirectory();
					File dir2 = new File(root.getAbsolutePath() + "/Android/data/" + getApplicationContext().getPackageName() + "/");
					Utility.DeleteRecursive(dir2);
				} catch (Exception e) {
				}

				handler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there. It removes dialog
	 * 3, so a later showDialog(3) builds it afresh, then calls Utility.deleteAlldata.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			removeDialog(3);
			Utility.deleteAlldata(getApplicationContext());

		};
	};

	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		switch (id) {
			// Id 3 is the logout progress dialog and id 4 the logout confirmation; both can be
			// cancelled, but not by touching outside them.
			case 3:
				progressDialog = new ProgressDialog(LockActivity.this);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("Logging out...");
				dialog = progressDialog;
				break;

			case 4:

				DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						initiateLogout();
					}
				};

				// Cancel only closes the dialog, which the button does by default.
				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				};

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog, (ViewGroup) findViewById(R.id.enclayout));

				TextView text = (TextView) layout.findViewById(R.id.text);
				text.setText("Are you sure you want to logout?");

				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LockActivity.this);

				builder.setView(layout);
				builder.setPositiveButton("OK", okListener);
				builder.setNegativeButton("Cancel", cancelListener);

				myStatusDialog = builder.create();
				myStatusDialog.setCancelable(true);
				myStatusDialog.setCanceledOnTouchOutside(false);
				dialog = myStatusDialog;
				break;

			default:
				dialog = super.onCreateDialog(id);

		}
		return dialog;

	}

	/**
	 * Hides any soft keyboard tied to the window that v belongs to.
	 */
	void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shouldStart = true;
	}

	@Override
	public void onBackPressed() {
		// For a plain unlock the task goes to the background instead of finishing, so the lock
		// screen stays on top of the app; for a settings flow, back abandons the flow.
		if (category.equalsIgnoreCase(""))
			moveTaskToBack(true);
		else {
			finish();
		}
	}

	public void onClick(View v) {

		// Ignored while shouldDisable is set, that is, from the fourth digit until validate ends.
		if (!shouldDisable) {
			if (focussedEditText == null) {
				focussedEditText = (EditText) findViewById(R.id.space1);
			}
			String temp = "";

			switch (v.getId()) {
				case R.id.key1:
					temp = "1";
					break;

				case R.id.key4:
					temp = "4";
					break;

				case R.id.key7:
					temp = "7";
					break;

				case R.id.key2:
					temp = "2";
					break;

				case R.id.key5:
					temp = "5";
					break;
				case R.id.key8:
					temp = "8";
					break;

				case R.id.key0:
					temp = "0";
					break;

				case R.id.key3:
					temp = "3";
					break;
				case R.id.key6:
					temp = "6";
					break;
				case R.id.key9:
					temp = "9";
					break;
			}

			// The digit is stored before the setText below, because setText runs MyTextWatcher,
			// which moves focus and so changes focussedEditText.
			switch (focussedEditText.getId()) {
				case R.id.space1: {
					space1Text = temp;
				}
					break;

				case R.id.space2: {
					space2Text = temp;
				}
					break;

				case R.id.space3: {
					space3Text = temp;
				}
					break;

				case R.id.space4: {
					space4Text = temp;
				}
					break;
			}

			// Any non-empty text makes the watcher advance; the dot is what the masked field
			// shows.
			focussedEditText.setText(".");
			vibrate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (deviceRotated) {
			deviceRotated = false;

		}
	}

	private class MyFocusChangeListener implements android.view.View.OnFocusChangeListener {

		public void onFocusChange(View v, boolean hasFocus) {

			// Gaining focus always clears the field and its digit, so a field reached by back or
			// by tapping starts fresh; the watcher ignores that empty text.
			if (hasFocus) {
				switch (v.getId()) {
					case R.id.space1: {
						focussedEditText = space1;
						space1.setText("");
						space1Text = "";
					}
						break;

					case R.id.space2: {
						focussedEditText = space2;
						space2.setText("");
						space2Text = "";
					}
						break;

					case R.id.space3: {
						focussedEditText = space3;
						space3.setText("");
						space3Text = "";
					}
						break;

					case R.id.space4: {
						focussedEditText = space4;
						space4.setText("");
						space4Text = "";
					}
						break;

				}

			}

		}

	}

	private class MyTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {

			if (focussedEditText != null && !shouldDisable) {
				String content = s.toString();
				// Empty text, as set when a field is cleared, never moves focus.
				if (content.length() > 0) {

					switch (focussedEditText.getId()) {
						case R.id.space1: {
							focussedEditText.clearFocus();
							space2.requestFocus();
						}
							break;

						case R.id.space2: {
							focussedEditText.clearFocus();
							space3.requestFocus();
						}
							break;

						case R.id.space3: {
							focussedEditText.clearFocus();
							space4.requestFocus();
						}
							break;

						case R.id.space4: {
							// Validation waits 500 ms, so the fourth dot stays visible; meanwhile
							// shouldDisable blocks the keys, and validate clears it when done.
							validateHandler.sendEmptyMessageDelayed(0, 500);
							shouldDisable = true;

						}
							break;

					}

				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

	}

	Handler validateHandler = new Handler() {

		public void handleMessage(Message msg) {
			validate();
		}
	};

	Vibrator bVibrator = null;

	/**
	 * One Toast is reused for every message; it is created on the first call from the context
	 * given then and shown at the top centre.
	 */
	void showToast(Context myCon, String message) {
		if (mesg == null) {
			mesg = Toast.makeText(myCon, "", Toast.LENGTH_SHORT);
		}
		mesg.setGravity(Gravity.TOP | Gravity.CENTER, 0, 0);
		// Failure messages get a running count: with wrongPasscodeCount at 0 the text reads "Wrong
		// Passcode , 1 failed attempt", and at 2 it reads "3 failed attempts". Callers show the
		// toast before increaseCount, so the number is the current failure. From the tenth failure
		// on the toast is not shown, because logout takes over.
		if (message.equals("Incorrect Passcode") || message.equals("Wrong Passcode")) {
			int temp = wrongPasscodeCount + 1;
			String s = "";
			if (temp > 1) {
				s = "attempts";
			} else
				s = "attempt";

			message = message + " , " + temp + " failed " + s;

			mesg.setText(message);
			if (wrongPasscodeCount < 9) {
				mesg.show();
			}
		} else {
			mesg.setText(message);
			mesg.show();
		}

	}

	void validate() {

		// Keeps the watcher inactive while the fields are cleared and space1 is refocused below;
		// it is cleared again at the end.
		shouldDisable = true;
		focussedEditText.clearFocus();

		if (category.equalsIgnoreCase("change_passcode")) {

			if (changePasswordAttempt == 0) {
				String oldPassCode = space1Text + space2Text + space3Text + space4Text;

				SharedPreferences passcode = getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
				String code = passcode.getString("passcode_key", "");

				// A length under 4 means a field was left without a digit.
				if (oldPassCode.length() == 4) {
					// On a match with the stored key, the failure count resets and the flow moves
					// to step 1.
					if (oldPassCode.equals(code)) {
						changePasswordAttempt += 1;
						title.setText("Enter your new passcode");
						titleText = "Enter your new passcode";
						wrongPasscodeCount = 0;
					} else {

						showToast(getApplicationContext(), "Incorrect Passcode");
						increaseCount();

					}
				}

				else {

					showToast(getApplicationContext(), "Wrong Passcode");
					increaseCount();
				}

			} else if (changePasswordAttempt == 1) {

				newPassCode = space1Text + space2Text + space3Text + space4Text;

				if (newPassCode.length() == 4) {
					changePasswordAttempt += 1;
					title.setText("Re-enter your new passcode");
					titleText = "Re-enter your new passcode";

				}

				else {

					showToast(getApplicationContext(), "Wrong Passcode");
					increaseCount();

				}

			} else if (changePasswordAttempt == 2) {

				// Step 2 compares the confirming entry with newPassCode. On a mismatch the flow
				// goes back to step 1, so the next entry is taken as the new passcode again.
				String nextPassCode = space1Text + space2Text + space3Text + space4Text;

				if (newPassCode.length() == 4) {
					if (newPassCode.equals(nextPassCode)) {
						SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("passcode_key", newPassCode);
						editor.commit();

						// Toasts after finish use the application context, which outlives this
						// activity.
						finish();
						showToast(getApplicationContext(), "Passcode changed successfully");
					} else {

						showToast(getApplicationContext(), "Both passcode should match");

						title.setText("Re-enter your new passcode");
						titleText = "Re-enter your new passcode";
						changePasswordAttempt = 1;

					}

				}

				else {

					showToast(getApplicationContext(), "Wrong Passcode");
					increaseCount();
				}
			}

			// Each step ends by clearing the digits and fields and refocusing space1, which starts
			// the next entry.
			space1Text = "";
			space2Text = "";
			space3Text = "";
			space4Text = "";

			space1.setText("");
			space2.setText("");
			space3.setText("");
			space4.setText("");

			space1.requestFocus();

		} else {

			if (secondAttempt) {

				secondPasscode = space1Text + space2Text + space3Text + space4Text;

				// firstPasscode was set by the earlier entry that turned secondAttempt on.
				if (firstPasscode.equals(secondPasscode)) {
					// Only turn_on saves here: it stores the key and sets "passcode" to "y".
					if (category.equalsIgnoreCase("turn_on")) {
						SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("passcode_key", firstPasscode);
						editor.putString("passcode", "y");
						editor.commit();
						finish();
						showToast(getApplicationContext(), "Passcode set");
					}
				} else {

					showToast(getApplicationContext(), "Both passcode should match");

					title.setText("Enter your passcode");
					titleText = "Enter your passcode";
					// A mismatch restarts turn_on from the first entry.
					secondAttempt = false;
				}

				space1Text = "";
				space2Text = "";
				space3Text = "";
				space4Text = "";

				space1.setText("");
				space2.setText("");
				space3.setText("");
				space4.setText("");

				space1.requestFocus();

			} else {

				// First entry of every flow except change_passcode; the stored key is read here
				// for the checks below.
				firstPasscode = space1Text + space2Text + space3Text + space4Text;
				SharedPreferences passcode = getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
				String code = passcode.getString("passcode_key", "");
				if (firstPasscode.length() == 4) {

					// turn_on asks for the same code again instead of checking the stored key.
					if (category.equalsIgnoreCase("turn_on")) {

						secondAttempt = true;
						title.setText("Re-enter your passcode");
						titleText = "Re-enter your passcode";

					} else if (category.equalsIgnoreCase("turn_off")) {

						if (firstPasscode.equals(code)) {

							// Turning the passcode off empties the key, sets "passcode" to "n",
							// clears the erase option and drops timeDifference.
							SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("passcode_key", "");
							editor.putString("passcode", "n");
							editor.putString("passcode_erase_data", "");
							editor.remove("timeDifference");
							editor.commit();
							finish();
							wrongPasscodeCount = 0;
						} else {

							showToast(getApplicationContext(), "Wrong Passcode");
							secondAttempt = false;

							increaseCount();
						}

					} else if (category.equalsIgnoreCase("erase_data")) {

						// erase_data stores "n" for the erase option once the current passcode is
						// confirmed.
						if (firstPasscode.equals(code)) {
							SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("passcode_erase_data", "n");
							editor.commit();
							finish();
							wrongPasscodeCount = 0;
						} else {

							showToast(getApplicationContext(), "Wrong Passcode");
							secondAttempt = false;

							increaseCount();
						}
					} else if (category.equalsIgnoreCase("")) {

						// A plain unlock only finishes the screen when the entry matches.
						if (firstPasscode.equals(code)) {

							finish();
							wrongPasscodeCount = 0;
						} else {

							showToast(getApplicationContext(), "Wrong Passcode");
							secondAttempt = false;

							increaseCount();
						}

					}

				}

				else {

					showToast(getApplicationContext(), "Wrong Passcode");
					secondAttempt = false;
					increaseCount();
				}

				space1Text = "";
				space2Text = "";
				space3Text = "";
				space4Text = "";

				space1.setText("");
				space2.setText("");
				space3.setText("");
				space4.setText("");

				space1.requestFocus();

			}
		}
		// Re-enables the keys for the next entry; any finish above has already been requested.
		shouldDisable = false;
	}

	/**
	 * A 50 ms pulse confirms each digit; the service is fetched once and cached.
	 */
	private void vibrate() {
		if (bVibrator == null) {
			bVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		bVibrator.vibrate(50);
	}

	/**
	 * Resets all digits and fields and moves focus to space1, the same reset validate performs at
	 * the end of each step.
	 */
	private void clearData() {
		space1Text = "";
		space2Text = "";
		space3Text = "";
		space4Text = "";

		space1.setText("");
		space2.setText("");
		space3.setText("");
		space4.setText("");

		space1.requestFocus();
	}
}
