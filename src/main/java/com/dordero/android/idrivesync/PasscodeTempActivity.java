/*
 * Stores the "showPasscode" flag as "y" in shared preferences, then opens MyFilesListing and
 * closes itself without showing any screen of its own.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class PasscodeTempActivity extends Activity {
	private VideoView mVideoView;
	private Uri uri;
	MediaController mediaController;
	private String receiveString;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		putShowPasscodeInPreferences(); 
		goToFileScreen();
	}
	
	void putShowPasscodeInPreferences(){
		SharedPreferences settings = getSharedPreferences( "IDriveSyncPrefFile", 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("showPasscode", "y");
		// commit() writes synchronously, so the flag is saved before the next activity starts.
		edit.commit();  	
	}
	
	private void goToFileScreen() {
		Intent myIntent = new Intent(this, MyFilesListing.class);
		startActivity(myIntent);
		// Finishing removes this activity from the back stack, so Back from the listing doesn't
		// return here.
		finish();
    }
	
}
