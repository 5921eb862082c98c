package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import com.facebook.android.Facebook;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.util.ActionItem;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.EmailInterface;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.Utility;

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
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyFilesListing extends IDriveSyncActivity implements
		AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, DownloadInterface,
		RenameInterface, DeleteInterface, CheckVersionInterface,
		
		FbShareTaskInterface, Facebook.DialogListener,
				LinkInterface, MoveInterface, MultipleDeleteInterFace,
				GetTokenInterface, QuickAction.OnActionItemClickListener,
				NewMultipleShareTask.MultipleShareInterface, TwitterAuthenticateTask.TwitterAuthenticateTaskInterface,
				TweetTask.TweetTaskInterface, GetQuotaTask.GetQuotaTaskInterface , ICustomOptionsMenuObserver{

	// Quick Action
	private QuickAction quickAction;
	Context context;
	
	int nDispCount;

	private Display display;

	private String strSelectedDrivePath = "";
	private boolean isfromworkspace = false;

	/**
	 * Overwritten by upgrade_url from a successful login response.
	 */
	private String upgradeurl = "https://www.cloudapp.example";
	private Intent imageReturnedIntent;
	
	ListView listView;
		
	
	private GetQuotaTask getQuotaTask;
	
	/**
	 * Both quota values are strings read from preferences after a successful quota task and passed
	 * to Utility.isAccountUpgraded.
	 */
	private String totalQuota = "";
	private String usedQuota = "";
	private SharedPreferences settings;
	
	NewMultipleShareTask multipleShareTask;
	private LoginTask loginTask;
	String isMultiple;
	
	
	private int width;
	

	public void showQuickAction(View v) {

		// The count is reset for each menu. Only the folder branches that add More set it to 2,
		// while the file branches add More without changing it.
		nDispCount = 0;
        String encryptkey = Utility.getPrivateEncKey(context);
        // The button's content description must hold the row index as a decimal string. Anything
        // else throws NumberFormatException before any menu is built.
        Integer position = Integer.parseInt((String) v.getContentDescription());
        Cursor itemAtPosition = (Cursor) listView.getItemAtPosition(position);
        // With no cursor for that row, no menu is created or shown.
        if (itemAtPosition == null) {
            return;
        }
        int filenameIndex = itemAtPosition.getColumnIndex("filename");
        String filename = itemAtPosition.getString(filenameIndex);
        filenameIndex = itemAtPosition.getColumnIndex("filetype");
        String type = itemAtPosition.getString(filenameIndex);
        int lmdIndex = itemAtPosition.getColumnIndex("lastmodifieddate");
        String lmd = itemAtPosition.getString(lmdIndex);
        int thumbIndex = itemAtPosition.getColumnIndex("hasthumbnail");
        String thumb = itemAtPosition.getString(thumbIndex);
        int sizeIndex = itemAtPosition.getColumnIndex("contentlength");
        String contentLength = itemAtPosition.getString(sizeIndex);
        int versionIndex = itemAtPosition.getColumnIndex("version");
        String version = itemAtPosition.getString(versionIndex);
        int shareIndex = itemAtPosition.getColumnIndex("shared");
        String strshare = itemAtPosition.getString(shareIndex);

        // Joins folder and name with exactly one slash. For example, "/Docs" + "a.txt" gives
        // "/Docs/a.txt", and "/" + "a.txt" gives "/a.txt".
        String fullPath = "";
        if (strSelectedDrivePath.endsWith("/")) {
            fullPath = strSelectedDrivePath + filename;
        } else {
            fullPath = strSelectedDrivePath + "/" + filename;
        }
        quickAction = new QuickAction(this, 0);
        quickAction.setFullPath(fullPath);
        quickAction.setFileVersion(version);
        quickAction.setFileContentLength(contentLength);
        quickAction.setFileThumb(thumb);
        quickAction.setFileLMD(lmd);
        quickAction.setFileShare(strshare);
        // The key listener only receives events while the content view can take focus, so this
        // line is needed for the menu key to close the popup.
        quickAction.getContentView().setFocusableInTouchMode(true);
        quickAction.getContentView().setOnKeyListener(
                new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode,
                            KeyEvent event) {
                        // Only the first ACTION_DOWN of the menu key dismisses. Repeats and the
                        // key-up are ignored, and returning true keeps the press from reaching the
                        // activity.
                        if (keyCode == KeyEvent.KEYCODE_MENU
                                && event.getRepeatCount() == 0
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            quickAction.dismiss();
                            return true;
                        }
                        return false;
                    }
                });

        // Workspace
        ActionItem wrkspace;
        // A shared value of "B" or "W", in any case, gets "Manage" and every other value gets
        // "Create". Both items use id 7, so the click handler tells them apart by the request type
        // set here.
        if (strshare.equalsIgnoreCase("B")
                || strshare.equalsIgnoreCase("W")) {
            wrkspace = new ActionItem(7, "Manage", getResources()
                    .getDrawable(R.drawable.create_wp_icon));
            quickAction.setRequestType("Manage Workspace");
        } else {
            wrkspace = new ActionItem(7, "Create", getResources()
                    .getDrawable(R.drawable.create_wp_icon));
            quickAction.setRequestType("Create Workspace");
        }

        // These ids (0 to 7) are what the click listener receives, so they must stay in step with
        // it.
        ActionItem share = new ActionItem(0, "Share",
                getResources().getDrawable(R.drawable.share_quick));
        ActionItem favorites = new ActionItem(1, "Offline",
                getResources().getDrawable(R.drawable.star_quick));
 
        ActionItem rename = new ActionItem(2, "Rename",
                getResources().getDrawable(R.drawable.rename_quick));
        ActionItem delete = new ActionItem(3, "Delete",
                getResources().getDrawable(R.drawable.delete_quick));
        ActionItem export = new ActionItem(4, "Export",
                getResources().getDrawable(R.drawable.export_quick));
        ActionItem more = new ActionItem(5, "More", getResources()
                .getDrawable(R.drawable.more_quick));
        ActionItem move;

        // Inside a workspace, id 6 is labelled Copy, and elsewhere it is labelled Move. The id is
        // the same in both cases.
        if (isfromworkspace) {
            move = new ActionItem(6, "Copy", getResources().getDrawable(
                    R.drawable.copy_icon));
        } else {
            move = new ActionItem(6, "Move", getResources().getDrawable(
                    R.drawable.move_quick));
        }

        quickAction.setOnActionItemClickListener(MyFilesListing.this);
        quickAction.setFileType(type);
        // For folder
        if (type.equalsIgnoreCase("0")) {
            // Folders under "/Out of Box" offer only Share, and the root "Out of Box" folder
            // itself gets no items, though the popup is still shown.
            if (strSelectedDrivePath.startsWith("/Out of Box")) {
                quickAction.addActionItem(share);
            }
            else if (strSelectedDrivePath.equalsIgnoreCase("/")
                    && filename.equals("Out of Box")) {
                // no actions for the "Out of Box" folder at the root
            } else {

                int orientation = getApplicationContext().getResources()
                        .getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // A non-empty private encryption key is checked before the workspace flag. A
                    // private-key user therefore never gets the subscription-based item sets.
                    if (encryptkey != null && !encryptkey.equals("")) {
                        quickAction.addActionItem(move);
                        quickAction.addActionItem(rename);
                        quickAction.addActionItem(delete);
                    } else if (isfromworkspace) {
                        // A substatus of "2" gives the widest set. Otherwise any subpermission
                        // other than "0", including "" when the key is absent, adds Rename and
                        // Delete.
                        SharedPreferences settings = context
                                .getSharedPreferences("IDriveSyncPrefFile",
                                        Context.MODE_PRIVATE);
                        String status = settings.getString("substatus", "");
                        String permission = settings.getString(
                                "subpermission", "");
                        if (status.equalsIgnoreCase("2")) {

                            quickAction.addActionItem(share);
                            quickAction.addActionItem(move);
                            quickAction.addActionItem(more);
                            nDispCount = 2;
                        } else if (!permission.equalsIgnoreCase("0")) {
                            quickAction.addActionItem(rename);
                            quickAction.addActionItem(delete);
                            quickAction.addActionItem(move);
                        } else {
                            quickAction.addActionItem(move);
                        }
                    } else {
                        quickAction.addActionItem(wrkspace);
                        quickAction.addActionItem(share);
                        quickAction.addActionItem(move);
                        quickAction.addActionItem(more);
                        nDispCount = 2;

                    }
                } else {
                    if (encryptkey != null && !encryptkey.equals("")) {
                        quickAction.addActionItem(share);
                        quickAction.addActionItem(move);
                        quickAction.addActionItem(more);
                        nDispCount = 2;
                    } else if (isfromworkspace) {
                        SharedPreferences settings = context
                                .getSharedPreferences("IDriveSyncPrefFile",
                                        Context.MODE_PRIVATE);
                        String status = settings.getString("substatus", "");
                        String permission = settings.getString(
                                "subpermission", "");
                        if (status.equalsIgnoreCase("2")) {
                            quickAction.addActionItem(share);
                            quickAction.addActionItem(move);
                            quickAction.addActionItem(more);
                            nDispCount = 2;
                        } else if (!permission.equalsIgnoreCase("0")) {
                            quickAction.addActionItem(rename);
                            quickAction.addActionItem(delete);
                            quickAction.addActionItem(move);
                        } else {
                            quickAction.addActionItem(move);
                        }
                    } else {
                        quickAction.addActionItem(wrkspace);
                        quickAction.addActionItem(share);
                        quickAction.addActionItem(move);
                        quickAction.addActionItem(more);
                        nDispCount = 2;
                    }
                }
            }

        }
        // Quick Action Menu for files
        else {
            ActionItem fav;
            // The Offline item keeps id 1 either way. Only the icon shows whether this name in the
            // current folder is already in the favourites table.
            boolean checkValue = Utility.getValFavTable(filename,
                    strSelectedDrivePath, getApplicationContext());
            if (checkValue)
                fav = new ActionItem(1, "Offline", getResources()
                        .getDrawable(R.drawable.starred_quick));
            else
                fav = new ActionItem(1, "Offline", getResources()
                        .getDrawable(R.drawable.star_quick));

            // Files under "/Out of Box" offer only Export.
            if (strSelectedDrivePath.startsWith("/Out of Box")) {
            	 	quickAction.addActionItem(export);
            } else {
                int orientation = getApplicationContext().getResources()
                        .getConfiguration().orientation;

                // display must be assigned before a file menu is opened.
                width = display.getWidth();
                // if Orientation is Landscape
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // opened from a workspace
                    if (isfromworkspace) {
                        SharedPreferences settings = context
                                .getSharedPreferences("IDriveSyncPrefFile",
                                        Context.MODE_PRIVATE);
                        String status = settings.getString("substatus", "");
                        String permission = settings.getString(
                                "subpermission", "");
                        if (status.equalsIgnoreCase("2")) {
                            quickAction.addActionItem(fav);
                            quickAction.addActionItem(share);
                            quickAction.addActionItem(rename);
                            quickAction.addActionItem(delete);
                            quickAction.addActionItem(export);
                            quickAction.addActionItem(move);
                        }

                        else if (!permission.equalsIgnoreCase("0")) {

                            quickAction.addActionItem(rename);
                            quickAction.addActionItem(delete);
                            quickAction.addActionItem(move);
                            quickAction.addActionItem(export);
                        }

                        else {

                            quickAction.addActionItem(move);
                            quickAction.addActionItem(export);
                        }

                    }

                    // not opened from a workspace

                    else {
                        quickAction.addActionItem(fav);
                        quickAction.addActionItem(share);
                        quickAction.addActionItem(move);
                        quickAction.addActionItem(rename);
                        quickAction.addActionItem(export);
                        quickAction.addActionItem(delete);
                    }

                    // For the devices Other than Landscape

                } else {
                    // Portrait tablets and phones build identical item lists.
                    if (Utility.isTabletDevice(this)) {
                        if (isfromworkspace) {
                            SharedPreferences settings = context
                                    .getSharedPreferences("IDriveSyncPrefFile",
                                            Context.MODE_PRIVATE);
                            String status = settings.getString("substatus", "");
                            String permission = settings.getString(
                                    "subpermission", "");
                            if (status.equalsIgnoreCase("2")) {
                                quickAction.addActionItem(fav);
                                quickAction.addActionItem(share);
                                quickAction.addActionItem(move);
                                quickAction.addActionItem(more);
                            }

                            else if (!permission.equalsIgnoreCase("0")) {

                                quickAction.addActionItem(rename);
                                quickAction.addActionItem(delete);
                                quickAction.addActionItem(move);
                                quickAction.addActionItem(export);
                            }

                            else {

                                quickAction.addActionItem(move);
                                quickAction.addActionItem(export);
                            }

                        }
                        // not opened from a workspace

                        else {
                            quickAction.addActionItem(fav);
                            quickAction.addActionItem(share);
                            quickAction.addActionItem(move);
                            quickAction.addActionItem(more);
                        }

                    } else {
                        if (isfromworkspace) {
                            SharedPreferences settings = context
                                    .getSharedPreferences("IDriveSyncPrefFile",
                                            Context.MODE_PRIVATE);
                            String status = settings.getString("substatus", "");
                            String permission = settings.getString(
                                    "subpermission", "");
                            if (status.equalsIgnoreCase("2")) {
                                quickAction.addActionItem(fav);
                                quickAction.addActionItem(share);
                                quickAction.addActionItem(move);
                                quickAction.addActionItem(more);
                            }

                            else if (!permission.equalsIgnoreCase("0")) {

                                quickAction.addActionItem(rename);
                                quickAction.addActionItem(delete);
                                quickAction.addActionItem(move);
                                quickAction.addActionItem(export);
                            }

                            else {

                                quickAction.addActionItem(move);
                                quickAction.addActionItem(export);
                            }

                        }
                        // not opened from a workspace

                        else {
                            quickAction.addActionItem(fav);
                            quickAction.addActionItem(share);
                            quickAction.addActionItem(move);
                            quickAction.addActionItem(more);
                        }
                    }

                }
            }
        }

        // The popup is anchored to the tapped view, and focus is returned to that view.
        quickAction.show(v);
        v.requestFocus();
    
	}
	

	@Override
	public void onMultipleShareTaskCompleted() {
		// Dialog 6 is removed before the result is read, so it closes on every outcome, including
		// a null result, which shows nothing.
		removeDialog(6);
		String result = multipleShareTask.getResult();
		if (result != null) {
			if (result.equalsIgnoreCase("SUCCESS")) {
				// imageReturnedIntent must be set before this task finishes, because its component
				// chooses the mail target.
				EmailInterface.openMailIntentForShare(
						imageReturnedIntent.getComponent(), this);
			}

			else if (result.toLowerCase().indexOf("invalid username or password") != -1
					|| result.equalsIgnoreCase("INVALID PASSWORD")) {
				// Bad credentials and a canceled account both clear all stored data before the
				// prompt.
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();

			} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else if (result
					.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(
						getApplicationContext(),
						"Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (result
					.equalsIgnoreCase("Encryption Key Not Stored")) {
				// This marks the store-key dialog as coming from a multiple share.
				isMultiple = "true";
				showStoreEncDialog();
			} else {
				// Any other non-null result is reported as a lost connection.
				Utility.showToast(getApplicationContext(),
						"No internet Connection");

			}

		}

	}

	/**
	 * Posts username, password and access_token=Y as UTF-8 form data and returns the raw body
	 * stream, which the caller must close. Protocol and I/O errors both resurface as
	 * IOException("No internet Connection"), and the original cause is not kept.
	 */
	private InputStream OpenHttpConnectionForAccount(String strURL,
			String username, String password) throws IOException {
		InputStream inputStream = null;

		HttpClient httpclient = HttpUtils.getNewHttpsClient();

		HttpPost httppost = new HttpPost(strURL);
		httppost.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");

		HttpResponse response = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs
					.add(new BasicNameValuePair("access_token", "Y"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					org.apache.http.protocol.HTTP.UTF_8));
			response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			inputStream = entity.getContent();

		} catch (ClientProtocolException e) {
			inputStream = null;
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			inputStream = null;
			throw new IOException("No internet Connection");

		}
		return inputStream;
	}

	private JSONObject jsonObject;

	/**
	 * Runs on the LoginTask background thread. Returns "SUCCESS", the server's "desc" text,
	 * "Server not responding" or "No internet Connection", and never null.
	 */
	private String login(String username, String password) {
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		String strStatus;
		String result = null;
		String strURL = "https://mobile.cloudapp.example/login";

		try {
			in = OpenHttpConnectionForAccount(strURL, username, password);

			bout = new ByteArrayOutputStream();
			// The whole body is read in 8 KB chunks until read returns -1.
			byte[] buffer = new byte[8192];

			while (true) {
				int len = in.read(buffer);
				if (len < 0) {
					break;
				}
				bout.write(buffer, 0, len);
			}

			byte[] data = bout.toByteArray();

			// Decoded with the platform default charset.
			strStatus = new String(data);

			// A body made only of whitespace counts as empty.
			if (strStatus.trim().equals(""))
				result = "Server not responding";
			else {
				jsonObject = new JSONObject(strStatus);

				// A missing "error" or "desc" key throws JSONException, which is reported as
				// "Server not responding".
				String errorResult = jsonObject.getString("error");

				if (errorResult.equalsIgnoreCase("FALSE")) {

					try {
						// upgrade_url is optional. When it is absent, upgradeurl keeps its
						// previous value and login still succeeds.
						upgradeurl = jsonObject.getString("upgrade_url");

					} catch (Exception e) {
						e.printStackTrace();
					}

					result = "SUCCESS";

				}

				else {

					result = jsonObject.getString("desc");

				}
			}

		} catch (JSONException e) {

			result = "Server not responding";

		} catch (IOException e) {

			System.out.println("Exception:" + e);
			result = "No internet Connection";

		} catch (Exception e) {

			System.out.println("Exception:" + e);
			result = "No internet Connection";

		} finally {
			// Close failures are only printed, so the result computed above is still returned.
			try {
				in.close();
				bout.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Every outcome, including null, shows dialog 21 after removing the progress dialog 22 opened
	 * in onPreExecute.
	 */
	public void onLoginTaskCompleted() {
		removeDialog(22);
		String loginTaskResult = loginTask.getResult();
		if (loginTaskResult != null) {
			if (loginTaskResult.equalsIgnoreCase("SUCCESS")) {
				showDialog(21);
			} else {
				showDialog(21);
			}
		} else {
			showDialog(21);

		}

	}

	@Override
	public void onQuotaTaskCompleted() {
		// On success, the quota is reloaded from preferences, with the current values used as
		// defaults when keys are missing.
		String result = getQuotaTask.getResult();

		if (result != null
				&& result.equalsIgnoreCase("SUCCESS")) {
			totalQuota = settings.getString("totalquota", totalQuota);

			usedQuota = settings.getString("usedquota", usedQuota);

			ForFullQuota();

		} else if (result != null
				&& (result.toLowerCase().indexOf("invalid username or password") != -1
				|| result
						.equalsIgnoreCase("INVALID PASSWORD")
				|| result.equalsIgnoreCase("INVALID USER"))) {
			// Credential failures and canceled accounts clear all stored data, as in the share
			// callback.
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(
					getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();

		}

		else if (result != null
				&& result
						.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(
					getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();
		}

		else if (result != null && result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(getApplicationContext(),
					"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Any other non-empty result is shown verbatim. A null or empty result shows nothing.
			if (result != null && !result.equals("")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * If the plan is not upgraded, logs in again with the stored username and password (null when
	 * absent) so that dialog 21 appears afterwards. Otherwise it records isquotafull as "false".
	 */
	private void ForFullQuota() {
		boolean isPlanUpgraded = Utility.isAccountUpgraded(
				getApplicationContext(), usedQuota, totalQuota);
		if (!isPlanUpgraded) {
			String strUsername = null;
			String strPassword = null;

			settings = getSharedPreferences("IDriveSyncPrefFile",
					Context.MODE_PRIVATE);
			strUsername = settings.getString("username", strUsername);

			strPassword = settings.getString("password", strPassword);

			loginTask = new LoginTask(this);
			loginTask.execute(strUsername, strPassword);

		}

		else {
			settings = getSharedPreferences("IDriveSyncPrefFile",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("isquotafull", "false");
			// commit writes synchronously on the calling thread.
			editor.commit();
		}

	}

	/**
	 * Login off the UI thread. The progress dialog 22 opens in onPreExecute, and the activity is
	 * called back in onPostExecute.
	 */
	private class LoginTask extends AsyncTask<String, Void, Void> {

		private boolean completed;
		private String strResult = null;
		Activity activity;

		/**
		 * The target must be a MyFilesListing, because onPostExecute casts it back to that type.
		 */
		LoginTask(MyFilesListing oActivity) {
			this.activity = oActivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog(22);
			completed = false;
		}

		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the username and params[1] is the password. Fewer than two arguments
			// throws ArrayIndexOutOfBoundsException.
			strResult = login(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// completed becomes true only after the background work has finished and the result is
			// set.
			completed = true;
			// A null activity suppresses the callback, but the result is still kept.
			if (this.activity != null)
				((MyFilesListing) this.activity).onLoginTaskCompleted();
		}

		public String getResult() {
			return strResult;
		}

		/**
		 * Replaces the callback target. Passing null stops onLoginTaskCompleted from being called.
		 */
		public void setActivity(Activity activity) {
			this.activity = activity;
		}

	}

}
