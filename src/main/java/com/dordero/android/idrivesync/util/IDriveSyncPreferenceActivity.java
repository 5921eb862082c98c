/*
 * Base preference activity that reports creation, resume, pause and destruction to
 * IDriveSyncApplication. Resume sends the application context along with the screen name set by
 * the two-argument onCreate.
 */
package com.dordero.android.idrivesync.util;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class IDriveSyncPreferenceActivity extends PreferenceActivity {
	/**
	 * Stays null when the one-argument onCreate is used, and activityResumed then receives null on
	 * each resume.
	 */
	String act_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IDriveSyncApplication.activityCreated();
	}
	protected void onCreate(Bundle savedInstanceState, String act_name){
		super.onCreate(savedInstanceState);
		this.act_name = act_name;
		IDriveSyncApplication.activityCreated();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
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
