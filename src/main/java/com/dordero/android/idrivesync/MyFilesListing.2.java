package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.facebook.android.Facebook;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.twitter.TwitterDialogTextWatcher;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DeleteTask;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.DownloadTask;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.MultipleDeleteTask;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.view.ClearableEditText;

/**
 * Screen that lists the user's files and builds every dialog it shows from an int id through
 * onCreateDialog. The platform caches each dialog after its first showDialog until removeDialog is
 * called for that id. A dialog whose text comes from a field therefore keeps the value it had when
 * it was built.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyFilesListing extends IDriveSyncActivity implements
		AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, DownloadInterface,
		RenameInterface, DeleteInterface, CheckVersionInterface,
		FbShareTaskInterface, Facebook.DialogListener, LinkInterface, MoveInterface,
		MultipleDeleteInterFace, GetTokenInterface, QuickAction.OnActionItemClickListener,
		NewMultipleShareTask.MultipleShareInterface, TwitterAuthenticateTask.TwitterAuthenticateTaskInterface,
		TweetTask.TweetTaskInterface, GetQuotaTask.GetQuotaTaskInterface, ICustomOptionsMenuObserver {

	private String resType;
	/**
	 * Rename input, replaced each time dialog 1 is rebuilt.
	 */
	ClearableEditText enckey;
	private ClearableEditText folderText;
	private String oldFileName;
	/**
	 * 0 adds Export to the item menu (dialog 20); any other value leaves it out.
	 */
	int nDispCount;

	private ProgressDialog progressDialog;

	private Button newFolderOKButton, newFolderCancelButton;

	DeleteTask deleteTask;

	private String strSelectedDrivePath = "";
	private String strSelectedDriveName = "";
	private boolean isfromworkspace = false;

	private ProgressBar progressBar;
	DownloadTask downloadTask;

	private MultipleDeleteTask multipleDeleteTask;

	/**
	 * Paths deleted by dialogs 15 and 33; must be set before either is shown.
	 */
	public String[] filePaths;

	private EditText enckeyTweet;

	/**
	 * Shown in the download dialog, read only when dialog 10 is built.
	 */
	String fileToBeDownloaded = "";
	TextView alertView;

	View layout;
	private AlertDialog myStatusDialog = null;
	private String upgradeurl = "https://www.upgrade-portal.example";
	private String link, newfolderName = "";
	private boolean exportMode = false;

	/**
	 * Builds the dialog for one id. Fields read while building (oldFileName, fileToBeDownloaded,
	 * link, nDispCount, strSelectedDriveName, resType) are fixed into the cached dialog. Fields
	 * read inside click handlers are read at click time. Ids 3, 8 and 9 are not handled here and
	 * fall through to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Back cancels the dialog but taps outside do not. No cancel listener is set, so
		// cancelling just dismisses it and does not stop the work.
		case 0: { // loading progress
			// progressDialog always refers to the most recently built progress dialog of any id.
			// Earlier ones are no longer reachable through it.
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			return progressDialog;
		}

		case 1: { // rename dialog

			View.OnClickListener oml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					renameFileFolder();

				}

			};

			View.OnClickListener ocml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					removeDialog(1);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.customrename,
					(ViewGroup) findViewById(R.id.enclayout));

			enckey = (ClearableEditText) layout.findViewById(R.id.enckeyval);
			// The old name is filled in only when the dialog is built. The Cancel button calls
			// removeDialog(1) so the next rename picks up the new oldFileName. A dialog closed any
			// other way reopens with the earlier name.
			enckey.setText(oldFileName);

			// When the soft keyboard sends its done action, event is null, so only actionId is
			// checked. A hardware Enter arrives with an event and is acted on at ACTION_DOWN only.
			// The matching key-up returns false, so a single Enter renames once.
			enckey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (event != null) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event.getAction() == KeyEvent.ACTION_DOWN && event
										.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							renameFileFolder();
							return true;
						}
					} else {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							renameFileFolder();
							return true;
						}
					}
					return false;
				}
			});

			newFolderOKButton = (Button) layout.findViewById(R.id.newfolder_ok);

			newFolderCancelButton = (Button) layout
					.findViewById(R.id.newfolder_cancel);

			newFolderOKButton.setOnClickListener(oml);
			newFolderCancelButton.setOnClickListener(ocml);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// myStatusDialog likewise holds only the last non-progress dialog built, whichever id
			// that was.
			myStatusDialog = builder.create();
			// The zero spacing values place the custom layout edge to edge with no extra dialog
			// padding. The same call is used by every custom view dialog below.
			myStatusDialog.setView(layout, 0, 0, 0, 0);

			return myStatusDialog;

		}

		case 2: { // delete confirmation

			// resType, oldFileName and strSelectedDrivePath are read when OK is pressed, not when
			// the dialog was built. They must hold the selected item at that moment. A network
			// check comes first; offline, only a toast is shown and no task starts.
			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (Utility.isOnline(getApplicationContext())) {

						deleteTask = new DeleteTask(getApplicationContext(),
								MyFilesListing.this, isfromworkspace);
						deleteTask.execute(resType, oldFileName,
								strSelectedDrivePath);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(2);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			// Both branches set the same text, so the message does not depend on resType. resType
			// must still be non-null or equals throws.
			if (resType.equals("0")) {
				tv.setText("Are you sure you want to delete this file/folder?");
			} else {
				tv.setText("Are you sure you want to delete this file/folder?");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		case 4: { // rename progress
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Renaming is in progress...");
			return progressDialog;
		}
		case 5: { // delete progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setMessage("Deletion is in progress...");

			return progressDialog;

		}
		case 6: { // generic progress
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Processing...");
			return progressDialog;
		}
		case 7: { // new folder dialog
			// Reset only when the dialog is built, not on each show, since the dialog is cached
			// after its first showDialog.
			newfolderName = "";
			View.OnClickListener oml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					createNewFolder();

				}

			};

			View.OnClickListener ocml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					folderText.setText("");
					removeDialog(7);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.customfolder,
					(ViewGroup) findViewById(R.id.enclayout));

			folderText = (ClearableEditText) layout
					.findViewById(R.id.folderval);
			folderText.setText("");
			// Same rule as the rename field: a null event means a soft keyboard done action, and a
			// hardware Enter counts only at key down.
			folderText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (event != null) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event.getAction() == KeyEvent.ACTION_DOWN && event
										.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							createNewFolder();

							return true;
						}
					} else {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							createNewFolder();
							return true;
						}
					}
					return false;
				}
			});

			newFolderOKButton = (Button) layout.findViewById(R.id.newfolder_ok);

			newFolderCancelButton = (Button) layout
					.findViewById(R.id.newfolder_cancel);

			newFolderOKButton.setOnClickListener(oml);
			newFolderCancelButton.setOnClickListener(ocml);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();
			// The back key cancels without removeDialog, so the cached dialog would reopen with
			// the old text. Clearing it here and in the Cancel button keeps the field empty on
			// each show.
			myStatusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					folderText.setText("");

				}
			});
			myStatusDialog.setView(layout, 0, 0, 0, 0);

			return myStatusDialog;

		}
		// Detaching and cancelling happen only through this image button. The back key instead
		// goes to this activity's onCancel through setOnCancelListener(this).
		case 10: { // download progress with cancel button

			View.OnClickListener ocml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is removed before the task is stopped, so the next download
					// builds a fresh dialog with a zeroed bar and the new file name. After this,
					// downloadTask is cancelled with interruption and passed a null activity.
					// exportMode is reset to false.
					removeDialog(10);

					downloadTask.cancel(true);
					downloadTask.setActivity(null);
					exportMode = false;
				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.download_dialog,
					(ViewGroup) findViewById(R.id.relativelayout1));

			progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
			progressBar.setProgress(0);

			ImageButton button = (ImageButton) layout
					.findViewById(R.id.button1);

			button.setOnClickListener(ocml);

			TextView textView = (TextView) layout.findViewById(R.id.textView1);
			textView.setText(fileToBeDownloaded);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setOnCancelListener(this);
			// Consumes only the first press of the search key, so it cannot open search over a
			// running download. Repeats and all other keys return false and get default handling,
			// including back, which cancels.
			myStatusDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0) {

						return true;

					} else {

						return false;
					}

				}
			});
			myStatusDialog.setInverseBackgroundForced(true);
			return (myStatusDialog);

		}
		case 11: { // export download progress
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Processing...");

			// Same search key rule as the download dialog, while back still cancels through this
			// activity's onCancel.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							&& event.getRepeatCount() == 0) {

						return true;

					} else {

						return false;
					}

				}
			});

			progressDialog.setOnCancelListener(this);

			return progressDialog;
		}
		case 12: { // Facebook wall post progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setMessage("Posting on your wall...");

			return progressDialog;

		}
		case 13: { // move progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setMessage("Moving...");

			return progressDialog;

		}
		case 14: { // SD card alert

			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(14);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.sdcard_alert,
					(ViewGroup) findViewById(R.id.enclayout));

			alertView = (TextView) layout.findViewById(R.id.alert);
			alertView
					.setText("IDriveSync might not work appropriately as no SD card was found, or your phone is connected to a computer");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", ocml);
			myStatusDialog = builder.create();

			myStatusDialog.setView(layout, 0, 0, 0, 0);

			return myStatusDialog;

		}

		case 15: { // multiple delete confirmation

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// The deletion progress dialog (id 5) is shown before the task starts, so it
					// is already up when the task reports back. filePaths must hold the selected
					// paths before this confirmation is shown.
					if (Utility.isOnline(getApplicationContext())) {
						showDialog(5);
						multipleDeleteTask = new MultipleDeleteTask(
								getApplicationContext(), MyFilesListing.this,
								isfromworkspace);
						multipleDeleteTask.execute(filePaths);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(15);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("Are you sure you want to delete the selected items?");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}

		case 16: { // cancel upload confirmation

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					cancelUpload();

				}

			};
			// Empty body: the AlertDialog closes itself on the button tap, and the upload
			// continues.
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("Are you sure you want to cancel this upload?");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		case 17: { // streaming preparation progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Preparing file for streaming...");
			return progressDialog;

		}
		case 18: { // small context menu

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.small_context_menu,
					(ViewGroup) findViewById(R.id.enclayout));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			// Tapping outside closes this menu, unlike the confirmation dialogs, which only close
			// through their buttons or back.
			myStatusDialog.setCanceledOnTouchOutside(true);

			return myStatusDialog;

		}
		case 19: { // share menu

			// The switch below maps the tapped position in this array to an action. Reordering or
			// inserting entries requires updating the case numbers to match. Case 5 has no entry
			// in the array, so a tap can never select it.
			final CharSequence[] items = { "Share Link", "Post on Facebook",
					"Tweet", "Copy Link", "Share with LinkedIn" };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Share");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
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
					case 4:
						shareLinkedIn();
						break;
					case 5:
						postOnFriendWall(null);
						break;

					}

				}
			});
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(true);

			return myStatusDialog;

		}
		case 20: { // rename/delete/export menu

			CharSequence[] items = null;
			// Export is offered only when nDispCount is 0. Position 2 can be tapped only in that
			// case. nDispCount is read once at build time.
			if (nDispCount == 0) {
				items = new CharSequence[] { "Rename", "Delete", "Export" };
			} else {
				items = new CharSequence[] { "Rename", "Delete" };
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						rename(null);
						break;
					case 1:
						delete(null);
						break;
					case 2:
						export(null);
						break;

					}

				}
			});

			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(true);
			// Removing the dialog on cancel makes the next showDialog(20) rebuild it, so the item
			// list reflects the current nDispCount. Picking an item does not remove the dialog
			// here.
			myStatusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					MyFilesListing.this.removeDialog(20);

				}
			});

			return myStatusDialog;

		}
		case 21: { // quota exceeded

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens upgradeurl in whatever app handles ACTION_VIEW for it. The dialog is
					// not removed, so it stays cached for the next quota error.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(upgradeurl)));

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(21);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("Your account has exceeded the quota. Upgrade to continue with your backup operations.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("Upgrade", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		case 22: { // quota check progress
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Checking quota...");
			return progressDialog;

		}

		case 23: { // tweet compose dialog

			View.OnClickListener oml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					tweet();

				}

			};
			View.OnClickListener ocml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					removeDialog(23);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.twitter_tweet_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			enckeyTweet = (EditText) layout.findViewById(R.id.enckeyval);
			// link is read once at build time; a null link shows up as the text "null". The text
			// watcher receives the OK button so it can react to edits of this text.
			enckeyTweet
					.setText("check this out \n" + link);

			// Same key rule as the rename field: a null event means a soft keyboard done action,
			// and a hardware Enter counts only at key down.
			enckeyTweet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (event != null) {
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| (event.getAction() == KeyEvent.ACTION_DOWN && event
										.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							tweet();
							return true;
						}
					} else {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							tweet();
							return true;
						}
					}
					return false;
				}
			});

			newFolderOKButton = (Button) layout.findViewById(R.id.newfolder_ok);

			newFolderCancelButton = (Button) layout
					.findViewById(R.id.newfolder_cancel);

			newFolderOKButton.setOnClickListener(oml);
			newFolderCancelButton.setOnClickListener(ocml);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			enckeyTweet.addTextChangedListener(new TwitterDialogTextWatcher(
					newFolderOKButton));

			myStatusDialog = builder.create();
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);

			return myStatusDialog;

		}
		case 24: { // tweeting progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Tweeting...");
			return progressDialog;

		}
		case 25: { // twitter status check progress

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Checking with twitter...");
			return progressDialog;

		}
		case 26: { // store dialog; keeps its view in the layout field

			View.OnClickListener oml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					store();

				}

			};
			View.OnClickListener ocml = new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					removeDialog(26);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent and assigned to the layout field rather than a local, so the
			// view stays reachable after this method returns.
			layout = inflater.inflate(R.layout.storeenc, null);

			newFolderOKButton = (Button) layout
					.findViewById(R.id.positiveButton);

			newFolderCancelButton = (Button) layout
					.findViewById(R.id.negativeButton);

			newFolderOKButton.setOnClickListener(oml);
			newFolderCancelButton.setOnClickListener(ocml);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			myStatusDialog = builder.create();
			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);

			return myStatusDialog;

		}
		case 27: { // share root folder confirmation

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removed before sharing so the next showDialog(27) rebuilds the message with
					// the drive name selected then.
					removeDialog(27);
					shareRootFolder(strSelectedDrivePath, "folder");
				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(27);
				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			// The message is built from Constants.PREFIX followed by the drive name and a closing
			// quote. The name is fixed at build time until removeDialog(27).
			tv.setText(Constants.PREFIX
					+ strSelectedDriveName + "' instead.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		case 29: { // whole account cannot be shared

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				// A button listener is needed to show the OK button. AlertDialog dismisses itself
				// after a button tap, so the empty body is enough to close it.
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.message, null);

			TextView textV = (TextView) layout.findViewById(R.id.content);
			textV.setText("Entire account files/folders cannot be shared at once.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", oml);
			myStatusDialog = builder.create();

			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);

			return myStatusDialog;

		}

		case 28: { // share limit info

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					removeDialog(28);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.message, null);

			TextView textV = (TextView) layout.findViewById(R.id.content);
			textV.setText(Constants.ERROR_CANNOT_SHARE_LIMIT);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("OK", oml);
			myStatusDialog = builder.create();

			myStatusDialog.setView(layout, 0, 0, 0, 0);
			myStatusDialog.setInverseBackgroundForced(true);

			return myStatusDialog;

		}
		case 30: { // radio button dialog

			// Building is delegated; the returned dialog is cached under id 30 like the others.
			return showDialogWithRadioButtons();

		}
		case 31: { // workspace delete confirmation

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (Utility.isOnline(getApplicationContext())) {

						deleteTask = new DeleteTask(getApplicationContext(),
								MyFilesListing.this, isfromworkspace);
						deleteTask.execute(resType, oldFileName,
								strSelectedDrivePath);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(31);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("You are about to delete a folder that is a WorkSpace. If you delete this folder, all members of this WorkSpace will no longer be able to access its contents.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("Delete", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		case 32: { // workspace delete confirmation from the item menu

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (Utility.isOnline(getApplicationContext())) {

						deleteTask = new DeleteTask(getApplicationContext(),
								MyFilesListing.this, isfromworkspace);
						deleteTask.execute(resType, oldFileName,
								strSelectedDrivePath);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(32);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("You are about to delete a folder that is a WorkSpace. If you delete this folder, all members of this WorkSpace will no longer be able to access its contents.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("Delete", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		case 33: { // workspace multiple delete confirmation

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Same order as the plain multiple delete: progress dialog 5 first, then the
					// task over filePaths. isfromworkspace is passed through unchanged.
					if (Utility.isOnline(getApplicationContext())) {
						showDialog(5);
						multipleDeleteTask = new MultipleDeleteTask(
								getApplicationContext(), MyFilesListing.this,
								isfromworkspace);
						multipleDeleteTask.execute(filePaths);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(33);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("You are about to delete a folder that is a WorkSpace. If you delete this folder, all members of this WorkSpace will no longer be able to access its contents.");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("Delete", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}

		case 34: { // moving a workspace into another workspace

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Both workspace move warnings run the move with true after a network check.
					// Offline, the move is not started and only a toast is shown.
					if (Utility.isOnline(getApplicationContext())) {
						runMoveTask(true);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(2);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("A WorkSpace cannot be moved inside another WorkSpace. If you continue, the WorkSpace you are attempting to move will be unshared. Do you want to continue?");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}
		case 35: { // moving a folder that contains workspaces

			DialogInterface.OnClickListener oml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (Utility.isOnline(getApplicationContext())) {
						runMoveTask(true);
					} else {
						Utility.showToast(getApplicationContext(),
								"No internet Connection");
					}

				}

			};
			DialogInterface.OnClickListener ocml = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(2);

				}

			};

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView tv = (TextView) layout.findViewById(R.id.text);

			tv.setText("Selected Folder contains one or more WorkSpaces. Moving it will unshare the WorkSpace(s) with members. Do you want to continue?");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("OK", oml);
			builder.setNegativeButton("Cancel", ocml);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);

			return myStatusDialog;

		}

		}
		return super.onCreateDialog(id);
	}
}
