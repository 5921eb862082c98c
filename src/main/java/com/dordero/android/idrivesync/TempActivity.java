/*
 * Acts only as a redirect: on creation it starts MyFilesListing and finishes itself, so it does
 * not stay in the back stack under the file screen.
 */
package com.dordero.android.idrivesync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class TempActivity extends Activity { 
	private VideoView mVideoView;
	private String receiveString;
	private Uri uri;
	MediaController mediaController;


	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		goToFileScreen();

	}

	private void goToFileScreen() {

		Intent myIntent = new Intent(TempActivity.this, MyFilesListing.class);
		startActivity(myIntent);
		finish();

	}

}
