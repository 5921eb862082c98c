/*
 * Holds process-wide static state that the base activities share to track visibility, creation,
 * device link state and lock-check flags. Activities report each lifecycle step here. On resume,
 * activityResumed starts the push service if needed or sends the user to sign-in, records the top
 * screen, and clears the created flag. On pause, activityPaused records an exit time for the
 * passcode timer.
 */
package com.dordero.android.idrivesync.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dordero.android.idrivesync.PnsService;

public class IDriveSyncApplication extends Application {

	private static boolean activityVisible;
	private static boolean activityCreated;
	/**
	 * Starts linked; deviceUnlinked makes each later resume go to sign-in instead of starting the
	 * service.
	 */
	private static boolean deviceLinked=true;
	private static String unlinkMode;
	private static boolean shouldCheck = true;
	
	private static boolean bootCompleted=false;
	
	private static boolean shouldCheckForceStop = true;
	
	public static boolean developerMode=false;
	
	public static boolean strictMode=false;
	
	public static final String CANCEL_ACCOUNT="cancel_acc";
	public static final String DEVICE_UNLINK="device_unlink";
	
	/**
	 * Reports false while the lock screen is on top, so code that asks is treated as if no screen
	 * were visible.
	 */
	public static boolean isActivityVisible() {
		if (activityVisible && getTopActivity().contains("LockActivity")) {
			return false;
		}
		else {
			return activityVisible;
		}
	}
	
	public static boolean isActivityVisibleForUnlink() {
		return activityVisible;
	}
	
	public static boolean isActivityCreated() {
		return activityCreated;
	}

	public static boolean isDeviceLinked()
	{
		return deviceLinked;
	}
	
	/**
	 * Holds the act_name passed by the last resumed activity, which may be null; the getter turns
	 * null into "".
	 */
	static String topActivity;
	
	public static String getTopActivity() {
		return (topActivity == null)?"":topActivity;
	}
	
	public static void activityResumed(final Context myCon,final String act_name) {
		if(isDeviceLinked()){
			if(Utility.isMyServiceRunning(myCon,PnsService.class.getName())==false)
			{   
				final Intent myIntent = new Intent(myCon, PnsService.class);
				myCon.startService(myIntent);
			}
		}
		else{
			Utility.launchSignIn(myCon);
			String unlinkMode=getUnlinkMode();
			// A null mode shows no toast; DEVICE_UNLINK shows the unlink message, and any other
			// mode shows the cancel message.
			if(unlinkMode!=null)
			{
				if(unlinkMode.equalsIgnoreCase(DEVICE_UNLINK))
					Utility.showLongToast(myCon,"The device has been unlinked");
				else
					Utility.showLongToast(myCon,"This account has been canceled from web");
			}
			
		}
		topActivity = act_name;
		activityVisible = true;
		// Clearing the created flag here makes later resumes of the same activity take the
		// returning branch of the passcode check.
		activityDestroyed();
		PasscodeUtil.removeExitTime(java.lang.System.currentTimeMillis(),myCon);
	}
	
	public static void activityPaused(final Context myCon) {
		activityVisible = false;
		PasscodeUtil.setExitTime(java.lang.System.currentTimeMillis(),myCon);
	}
	
	public static void activityDestroyed() {
		activityCreated = false;
	}

	public static void activityCreated() {
		activityCreated = true;
	}
	
	public static void deviceUnlinked()
	{
		deviceLinked=false;
	}
	public static void deviceLinked()
	{
		deviceLinked=true;
	}
    public static void setUnlinkMode(String _unlinkMode)
    {
     unlinkMode=_unlinkMode;
    }
    public static String getUnlinkMode()
    {
    	return unlinkMode;
    }
	
	public static void checkLock(boolean _shouldCheck) {
		shouldCheck = _shouldCheck;
	}
	
	public static boolean shouldCheck() {
		return shouldCheck;
	}
	
	public static boolean didBootComplete() {
		return bootCompleted;
	}
	
	/**
	 * Read-and-clear: returns true only if the stored flag was "y", then empties it, so a second
	 * call returns false.
	 */
	public static boolean didShutdown(Context context) {
		SharedPreferences settings = context.getSharedPreferences("IDriveSyncPrefFile", 0);
		String shutdown = settings.getString("shutdown_called", "");
		boolean shouldCheck = false;
		if (shutdown.equalsIgnoreCase("y")) {
			shouldCheck = true;
		}
		
		SharedPreferences.Editor editor = settings.edit();
	    editor.putString("shutdown_called", "");
	    editor.commit();
		
		return shouldCheck;
	}
	
	public static void	bootCompleted(boolean complete) {
		bootCompleted = complete;
	}
	public static void checkLockForceStop(boolean _shouldCheck) {
		shouldCheckForceStop = _shouldCheck;
	}
	
	public static boolean shouldCheckForceStop() {
		return shouldCheckForceStop;
	}
}
