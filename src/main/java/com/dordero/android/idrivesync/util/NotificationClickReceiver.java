/*
 * Routes notification taps to a screen based on the broadcast action. Each action string is read
 * from string resources and compared case-insensitively, and a user who is not logged in goes to
 * Signin whatever the action. For the four known actions, when no activity of the app is visible
 * the receiver first writes the showPasscode flag, then starts the target screen; an unmatched
 * action does nothing.
 */
package com.dordero.android.idrivesync.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dordero.android.idrivesync.CameraUploadProgressDialog;
import com.dordero.android.idrivesync.MyFilesListing;
import com.dordero.android.idrivesync.MyGallery;
import com.dordero.android.idrivesync.MyUploadQueue;
import com.dordero.android.idrivesync.R;
import com.dordero.android.idrivesync.Signin;

public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String uploadIntent = context.getResources().getString(R.string.upload_broadcast);
		String restoreIntend = context.getResources().getString(R.string.restore_broadcast);
		String mobileUploadIntend =context.getResources().getString(R.string.mobile_upload_broadcast);
		String mobileUploadGalleryIntend =context.getResources().getString(R.string.mobile_upload_gallery_broadcast);
		
		// Login is checked before the action, so no other screen opens for a signed-out user.
		if(!Utility.isLogin(context))
		{
			goToSignInScreen(context);
		}
		else if (intent.getAction().equalsIgnoreCase(restoreIntend)) {
			
			// The passcode is requested only when the app was in the background; a tap while a
			// screen is showing skips it.
			if (!IDriveSyncApplication.isActivityVisible()) {
				putShowPasscodeInPreferences(context);
			}			
			goToFileScreen(context);
		}else if (intent.getAction().equalsIgnoreCase(uploadIntent)) {
			
			if (!IDriveSyncApplication.isActivityVisible()) {
				putShowPasscodeInPreferences(context);
			}
			goToUploadScreen(context);
		}else if (intent.getAction().equalsIgnoreCase(mobileUploadIntend)) {
			
			if (!IDriveSyncApplication.isActivityVisible()) {
				putShowPasscodeInPreferences(context);
			}
			goToCameraUploadDialogScreen(context, intent);
			
		}else if (intent.getAction().equalsIgnoreCase(mobileUploadGalleryIntend)) {
			
			if (!IDriveSyncApplication.isActivityVisible()) {
				putShowPasscodeInPreferences(context);
			}
			// The gallery opens on the Mobile Uploads folder only once a first camera upload has
			// finished or that folder already exists; otherwise the file listing is shown.
			if(Utility.isFirstCameraUploadDone(context) || Utility.checkFileExists(context, "/Out of Box", "Mobile Uploads")){
				goToCameraUploadScreen(context, intent);
			}else{
				goToFileScreen(context);
			}			
		}		
	}
	
	private void goToSignInScreen(Context myCon ) {

		Intent myIntent = new Intent(myCon,Signin.class);
		// A receiver's Context is not an Activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK; every launcher here sets it.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myCon.startActivity(myIntent);
	}
	
	private void goToCameraUploadDialogScreen(Context myCon, Intent intent) {
		Intent myIntent = new Intent(myCon, CameraUploadProgressDialog.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myCon.startActivity(myIntent);

	}
	
	private void goToCameraUploadScreen(Context myCon, Intent intent) {
		Intent myIntent = new Intent(myCon,MyGallery.class);
		// These extras point MyGallery at the same Mobile Uploads folder that onReceive checked
		// for.
		Bundle extras = new Bundle();
		extras.putString("filepath", "/Out of Box/Mobile Uploads");
		extras.putBoolean("ismyphone", true);
		extras.putBoolean("isPhoneFolder", true);
		extras.putString("category", "Mobile Uploads");
		myIntent.putExtras(extras);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myCon.startActivity(myIntent);
	}
	
	private void goToUploadScreen(Context myCon ) {

		Intent myIntent = new Intent(myCon,MyUploadQueue.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myCon.startActivity(myIntent);
	}
	
	void putShowPasscodeInPreferences( Context myCon) {

		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("showPasscode", "y");
		// commit writes synchronously, so the flag is stored before the screen is started.
		edit.commit();
	}
	
	private void goToFileScreen(Context myCon ) {

		Intent myIntent = new Intent(myCon,MyFilesListing.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myCon.startActivity(myIntent);
	}

}
