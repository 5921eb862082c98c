/*
 * Redirects to MyUploadQueue after setting the showPasscode flag to y in the IDriveSyncPrefFile
 * preferences, then finishes so it leaves no entry in the back stack.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class UploadTempActivity extends Activity {

	private VideoView mVideoView;
	private String receiveString;
	private Uri uri;
	MediaController mediaController;


	public void onCreate(Bundle icicle) {
		super.onCreate(icicle); 
		putShowPasscodeInPreferences();
		goToUploadScreen();

	}
	
	void putShowPasscodeInPreferences() {

		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences uploadSuccessParam = getSharedPreferences("IDriveSyncPrefFile", 0);
		SharedPreferences.Editor editor = uploadSuccessParam.edit();
		editor.putString("showPasscode","y");
		// commit writes synchronously, so the flag is stored before goToUploadScreen starts the
		// next activity.
		editor.commit();
		
	}


	private void goToUploadScreen() {

		Intent myIntent = new Intent(UploadTempActivity.this, MyUploadQueue.class);
		startActivity(myIntent);
		finish();

	}

}
