/*
 * Lighter base activity for dialog-style screens: it reports create, resume, pause and destroy to
 * IDriveSyncApplication, so visibility, top screen and exit time stay current, but it runs no
 * passcode check.
 */
package com.dordero.android.idrivesync.util;

import android.app.Activity;
import android.os.Bundle;

public class IDriveSyncDialogActivity extends Activity {

  String act_name;
	

  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IDriveSyncApplication.activityCreated();
	}
	
	protected void onCreate(Bundle savedInstanceState,String act_name) {
		super.onCreate(savedInstanceState);
		this.act_name=act_name;
		IDriveSyncApplication.activityCreated();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	

	@Override
	protected void onResume() {
		// Runs before super.onResume, and with no passcode check before it, so the shared created
		// flag is cleared at once.
		IDriveSyncApplication.activityResumed(getApplicationContext(),act_name);
		super.onResume();
	}

	@Override
	protected void onPause() {
	
		super.onPause();
		IDriveSyncApplication.activityPaused(getApplicationContext());
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IDriveSyncApplication.activityDestroyed();
	}

}
