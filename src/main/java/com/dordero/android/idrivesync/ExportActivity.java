/*
 * Builds a list of the activities that accept an ACTION_SEND intent of a chosen MIME type and
 * removes this app's own entry. When the request is not mail, it also puts a pseudo entry for
 * saving to the SD card at the top. Tapping a row sets the chosen component on the shared intent
 * and returns that intent to the caller with result code OK. Separately, onStart checks the stored
 * passcode flag and may launch LockActivity. A receiver registered in onStart and unregistered in
 * onStop repeats that check when the phone is unlocked, but only on API levels below 11.
 */
package com.dordero.android.idrivesync;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.IDriveSyncDialogActivity;
import com.dordero.android.idrivesync.util.PasscodeUtil;
import com.dordero.android.idrivesync.util.Utility;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/**
 * This class extends IDriveSyncDialogActivity and is used to list apps available
 * to open the file when user selects to open an external application. A List of
 * Intents are queried from the OS and user is presented to select an application.
 */
public class ExportActivity extends IDriveSyncDialogActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Result code passed to setResult when the user picks a row; the returned intent carries the
	 * chosen component.
	 */
	final public static int OK = 123;

	AppAdapter adapter = null;
	String isFromMail, isShare, mimeType;
	ListView lV;
	/**
	 * Built in onCreate and reused in onItemClick, so the type and action set there are part of
	 * the returned result.
	 */
	private Intent main;
	/**
	 * When true, the next onStart skips the passcode check once and clears the flag. onCreate and
	 * goToLockScreen set it so that a fresh start, or a return from the lock screen just shown,
	 * does not lock again.
	 */
	boolean checkLock = false;
	
	 PhoneUnlockReceiver phoneUnlockReceiver;
	 IntentFilter intentFilter;

	private class PhoneUnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (Build.VERSION.SDK_INT < 11) {
    			validatePasscode();
    		} 
        }
    }
	
	void validatePasscode() {
		SharedPreferences settings = getSharedPreferences(
				"IDriveSyncPrefFile", Context.MODE_PRIVATE);
		// A missing key yields "", which does not match "y", so no lock is shown.
		String val = settings.getString("passcode", "");
		if(val.equalsIgnoreCase("y")) {
			goToLockScreen();
		}
	}
	
	void goToLockScreen() {
		// The lock screen opens only when the timer check allows it; SINGLE_TOP keeps a second
		// LockActivity from stacking if one is already on top.
		if (PasscodeUtil.showShowPasscodeAccordingToTimer(getApplicationContext())) {

			Intent myIntent = new Intent(ExportActivity.this, LockActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(myIntent);
			checkLock = true;
		} 
	}
	
void registerReceivers() {
		
		intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		phoneUnlockReceiver = new PhoneUnlockReceiver();
        ExportActivity.this.registerReceiver(phoneUnlockReceiver,intentFilter);
	}
	
	void unregisterReceivers() {		
		unregisterReceiver(phoneUnlockReceiver);
        phoneUnlockReceiver = null;		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(!checkLock) {
			validatePasscode();
		} else {
			checkLock = false;
		}
		// Registered on every start and unregistered in onStop, so each registration is balanced
		// by one unregistration.
		registerReceivers();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceivers();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Both ways of leaving, finish here and the back key below, reset the application-level
		// lock flag.
		IDriveSyncApplication.checkLock(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			IDriveSyncApplication.checkLock(false);
			break;

		
		default:
			break;
		}

		return super.onKeyDown(keyCode,  event);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getClass().getName());
		setContentView(R.layout.exportlist);
		checkLock = true;
		lV = ((ListView) findViewById(android.R.id.list));
		Bundle extras = getIntent().getExtras();
		PackageManager pm = getPackageManager();
		main = new Intent();
		if (extras != null) {
			isFromMail = extras.getString("mail");
			isShare = extras.getString("share");
			mimeType = extras.getString("mimetype");
		}
		main.addCategory(Intent.CATEGORY_DEFAULT);
		main.setAction(Intent.ACTION_SEND);

		if (isFromMail == null) {
			if (mimeType == null || mimeType.equalsIgnoreCase("")) {
				main.setType("*/*");
			} else {
				main.setType(mimeType);
			}
			setTitle("Export");
		} else {
			if (isShare != null) {
				main.setType("text/*");
				setTitle("Share");
			} else {
				main.setType("text/html");
				setTitle("Send mail...");
			}
		}

		List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);
		Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));
		// Remove iDrive Sync app from the mix.
		ListIterator<ResolveInfo> listIterator = launchables.listIterator();
		ResolveInfo tobeDeleted = null;
		// Only the first match is removed, and the removal happens after the loop, once the
		// iterator is no longer in use.
		while (listIterator.hasNext()) {
			ResolveInfo element = (ResolveInfo) listIterator.next();
			if (element.activityInfo.applicationInfo.packageName
					.equals("com.dordero.android.idrivesync")) {
				tobeDeleted = element;
				break;
			}
		}
		if (tobeDeleted != null) {
			launchables.remove(tobeDeleted);
		}

		// Prepend a pseudo entry for saving to the SD card.
		if (isFromMail == null) {

			// Only packageName and name are filled in, so this entry has no label or icon to load;
			// bindView draws it from resources instead.
			ResolveInfo res = new ResolveInfo();

			ActivityInfo acInfo = new ActivityInfo();
			ApplicationInfo appInfo = new ApplicationInfo();

			appInfo.packageName = "com.dordero.android.idrivesync.sdcard";

			acInfo.applicationInfo = appInfo;
			acInfo.name = "sdcard";

			res.activityInfo = acInfo;

			// Added at index 0 after sorting, so it stays first. Picking it returns the component
			// "com.dordero.android.idrivesync.sdcard"/"sdcard".
			launchables.add(0, res);
		}
		if (launchables.size() > 0) {
			adapter = new AppAdapter(pm, launchables);
			lV.setAdapter(adapter);
			lV.setOnItemClickListener(this);
			lV.setFadingEdgeLength(0);
		} else {
			// When no entries are left, a message is shown and the activity finishes without
			// setting a result.
			if (isFromMail == null) {
				Toast.makeText(getApplicationContext(),
						"Install required app to view this file",
						Toast.LENGTH_SHORT).show();
			} else {
				Utility.showToast(getApplicationContext(),
						"There are no email clients installed.");
			}
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the list passed to the adapter, which includes the pseudo entry at
		// 0 in export mode.
		ResolveInfo launchable = adapter.getItem(position);
		ActivityInfo activity = launchable.activityInfo;
		ComponentName name = new ComponentName(
				activity.applicationInfo.packageName, activity.name);
		main.setComponent(name);
		setResult(OK, main);

		finish();
	}

	class AppAdapter extends ArrayAdapter<ResolveInfo> {
		private PackageManager pm = null;

		AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
			super(ExportActivity.this, R.layout.row, apps);
			this.pm = pm;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is rebound as it is, and a new row is inflated only when none is
			// offered.
			if (convertView == null) {
				convertView = newView(parent);
			}

			bindView(position, convertView);

			return (convertView);
		}

		private View newView(ViewGroup parent) {
			return (getLayoutInflater().inflate(R.layout.row, parent, false));
		}

		private void bindView(int position, View row) {
			TextView label = (TextView) row.findViewById(R.id.label);

			ImageView icon = (ImageView) row.findViewById(R.id.icon);

			// Row 0 in export mode is the pseudo entry inserted in onCreate; all other rows load
			// their label and icon through the PackageManager.
			if (position == 0 && isFromMail == null) {
				label.setText(R.string.SAVE_TO_SD_CARD);
				icon.setImageResource(R.drawable.sdcard);
			} else {
				label.setText(getItem(position).loadLabel(pm));

				icon.setImageDrawable(getItem(position).loadIcon(pm));
			}
		}
	}
}
