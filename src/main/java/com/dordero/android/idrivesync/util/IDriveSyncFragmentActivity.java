/*
 * Base fragment activity that reports its lifecycle to IDriveSyncApplication. Creation and
 * destruction go to activityCreated and activityDestroyed. Resume and pause pass the application
 * context, and resume also passes the screen name stored by the two-argument onCreate.
 */
package com.dordero.android.idrivesync.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class IDriveSyncFragmentActivity extends FragmentActivity {
	/**
	 * Stays null unless a subclass calls the two-argument onCreate, and that null is then passed
	 * on every resume.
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
