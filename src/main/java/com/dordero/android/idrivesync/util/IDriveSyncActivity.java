/*
 * Base activity that decides when to show the passcode lock screen. Each start of another screen
 * is classed as in-app or external through startActivityCalled and checkLock, and onPause turns
 * that into whether the next resume needs a check. onResume runs validatePasscode before
 * IDriveSyncApplication.activityResumed, because activityResumed clears the application's created
 * flag that validatePasscode reads. So the first resume after onCreate takes the created branch,
 * and later resumes take the returning branch. Launches made through startActivity count as
 * in-app, so the lock screen itself does not cause a second prompt.
 */
package com.dordero.android.idrivesync.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dordero.android.idrivesync.LockActivity;

public class IDriveSyncActivity extends Activity {

  String act_name;
	
  boolean  checkLock=false;

  boolean  startActivityCalled=false;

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
	
	String getTopActivity()
	{
		return IDriveSyncApplication.getTopActivity();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * When the created flag is false, the activity is coming back. A pending boot flag, or
	 * checkLock together with the application's shouldCheck, shows the lock unless one of the four
	 * listed screens was last on top. getTopActivity still holds the name from the previous resume
	 * at this point. When the created flag is true, the lock shows only if the passcode is on and
	 * either showPasscode is "y" or this is MyFilesListing after a boot, shutdown or force stop.
	 */
	void validatePasscode()
	{
		if(IDriveSyncApplication.isActivityCreated() == false){
			if (IDriveSyncApplication.didBootComplete() || (checkLock && IDriveSyncApplication.shouldCheck())) {
			    if(IDriveSyncApplication.didBootComplete())
			        startActivityCalled=false;
				IDriveSyncApplication.bootCompleted(false);
				if (getTopActivity().equalsIgnoreCase("com.dordero.android.idrivesync.LockActivity") == false && getTopActivity().equalsIgnoreCase("com.dordero.android.idrivesync.MyUploadDialog") == false && getTopActivity().equalsIgnoreCase("com.dordero.android.idrivesync.ExportActivity") == false && getTopActivity().equalsIgnoreCase("com.dordero.android.idrivesync.download.BrowseSDcardActivity") == false) {
					final SharedPreferences settings = getSharedPreferences(	"IDriveSyncPrefFile", 0);
					final String shouldPasscode = settings.getString("passcode", "");
					if (shouldPasscode.equalsIgnoreCase("y")) {
						goToLockScreen();
					}
					
				}
				else{
					Log.d("NO", "Passcode");
				}
				// Re-arms the shared check whether or not the lock was shown.
				IDriveSyncApplication.checkLock(true);
			}
			else {
				startActivityCalled=false;
				IDriveSyncApplication.checkLock(true);
			}
		}
		else {
			final SharedPreferences settings = getSharedPreferences(	"IDriveSyncPrefFile", 0);
			final  String shouldShow = settings.getString("showPasscode", "");
			final String shouldPasscode = settings.getString("passcode", "");
			if (shouldPasscode.equalsIgnoreCase("y")) {
				if (shouldShow.equalsIgnoreCase("y")) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("showPasscode", "");
					editor.commit();
					goToLockScreen();
				}
				else if(act_name!=null && act_name.equalsIgnoreCase("com.dordero.android.idrivesync.MyFilesListing") && (IDriveSyncApplication.didBootComplete() || IDriveSyncApplication.didShutdown(getApplicationContext()) || IDriveSyncApplication.shouldCheckForceStop())) {
					IDriveSyncApplication.bootCompleted(false);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("showPasscode", "");
					editor.commit();
					goToLockScreen();
					IDriveSyncApplication.checkLockForceStop(false);
				}
			}
			
		}
	}

	void goToLockScreen() {
		// The lock screen opens only when the timer helper allows it; SINGLE_TOP stops a second
		// copy from stacking on one already on top.
		if (PasscodeUtil.showShowPasscodeAccordingToTimer(getApplicationContext())) {
			final Intent myIntent = new Intent(IDriveSyncActivity.this,
					LockActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(myIntent);
		}
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		
		validatePasscode();
		IDriveSyncApplication.activityResumed(getApplicationContext(),act_name);
	}

	@Override
	protected void onPause() {
	
		super.onPause();
		
		IDriveSyncApplication.activityPaused(getApplicationContext());
		
		// Sets checkLock from startActivityCalled, so leaving for an in-app screen skips the next
		// check and any other pause arms it.
		validateOnStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		// A result means the started screen has returned, so the next pause counts as leaving the
		// app unless another start happens.
		startActivityCalled=false;
	}
	 
  void validateOnStop() {
    if(startActivityCalled){
    	checkLock = false;
    }
    else{
  	  checkLock = true;
    }
  }	

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		IDriveSyncApplication.activityDestroyed();
	}

	@Override
	public void finish() {
		
		super.finish();
	}
	
	@Override
	public void startActivity(final Intent intent) {
		
		checkLock = false;
	
		startActivityCalled=true;
	
		super.startActivity(intent);
	}

	public boolean isStartActivityCalled()
	{
		return startActivityCalled;
	}

	/**
	 * In-app components (and the ProxyAuth class) count as in-app, except ExportActivity, which
	 * leaves both flags as they were. With no component, only ACTION_VIEW of a non-file URI counts
	 * as in-app. Other cases, a null intent, or any exception while inspecting, such as a null
	 * action or data, arm the lock check.
	 */
	@Override
	public void startActivityForResult(final Intent intent, final int requestCode) {
		
		try
		{
			if(intent!=null)
			{
				final ComponentName name=intent.getComponent();
				
				if(name!=null)
				{
					final String className=name.getClassName();
					
					if(className.contains("com.dordero.android.idrivesync") || className.contains("com.facebook.katana.ProxyAuth"))
					{
						if(className.equalsIgnoreCase("com.dordero.android.idrivesync.ExportActivity") == false){
							checkLock=false;
							startActivityCalled=true;
						}
					}
					else
					{
						checkLock=true;
						startActivityCalled=false;
					}
				}
				else
				{
					if(intent.getAction().equals(Intent.ACTION_VIEW))
					{
						final Uri uri=intent.getData();
						
						if(uri.toString().startsWith("file://"))
						{
							checkLock=true;
							startActivityCalled=false;
						}
						else
						{
							checkLock=false;
							startActivityCalled=true;
						}
					}
					else
					{
						checkLock=true;
						startActivityCalled=false;
					}
				}
			}
			else
			{
				checkLock=true;
				startActivityCalled=false;
			}
		}
		catch(final Exception ex)
		{
			checkLock=true;
			startActivityCalled=false;
		}
		super.startActivityForResult(intent, requestCode);
	}
}
