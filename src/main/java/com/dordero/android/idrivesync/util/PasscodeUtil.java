/*
 * Decides whether the passcode screen is due by comparing the time since the saved exit time with
 * a chosen lock interval, both kept in the IDriveSyncPrefFile preferences. setExitTime and
 * setPasscodeTimeInterval store the values that showShowPasscodeAccordingToTimer reads.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PasscodeUtil {

	/**
	 * Intervals are in milliseconds; IMMEDIATELY is 1 ms, so nearly any gap shows the passcode,
	 * and ONE_MINUTE is 1000*1*60 = 60000.
	 */
	public static Long IMMEDIATELY = 1l;
    public static Long ONE_MINUTE = generateDurationValue(1);
	public static Long TWO_MINUTE = generateDurationValue(2);
	public static Long FIVE_MINUTE = generateDurationValue(5);
	public static Long FIFTEEN_MINUTE = generateDurationValue(15);
	public static Long ONE_HOUR = generateDurationValue(60);
	
	private static Long generateDurationValue(int number_of_min){
		return 1000l*number_of_min*60;
	}
	
	public static void setExitTime(long currenttime, Context myCon) {
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("noteTimeWhenExiting", currenttime);
		editor.commit();
	}			
	
	public static Long getExitTime(Context myCon){		
		SharedPreferences myPrefs = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);		
		return myPrefs.getLong("noteTimeWhenExiting", 0);	    
	}
	
	public static void setPasscodeTimeInterval(long currenttime, Context myCon) {
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("timeDifference", currenttime);
		editor.commit();
	}						
	
	public static Long getPasscodeTimeInterval(Context myCon){		
		SharedPreferences myPrefs = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);		
		return myPrefs.getLong("timeDifference", 0);
	}
	
	public static boolean showShowPasscodeAccordingToTimer(Context myCon){
		
		boolean showPasscode = true;
		
		Long passcodeTimeInterval = PasscodeUtil.getPasscodeTimeInterval(myCon);
		// An interval of 0 means none was chosen yet, so IMMEDIATELY is saved and the passcode is
		// shown this time.
		if (passcodeTimeInterval != 0) {
			Long whenPasscodeShown = PasscodeUtil.getExitTime(myCon); 
			 
			if (whenPasscodeShown != 0) {
				long diff = getCurrentTime()-whenPasscodeShown;
				// For example, with FIVE_MINUTE (300000) and an exit 120000 ms ago, diff is 120000
				// and the passcode is skipped; a diff of 0 or less, as after a clock change, still
				// shows it.
				if (diff > 0 && diff <= passcodeTimeInterval) {
					showPasscode = false;
				}
			}
		} else {
			PasscodeUtil.setPasscodeTimeInterval(IMMEDIATELY, myCon); 
		}
		return showPasscode;
	}
	
	private static long getCurrentTime(){
		return System.currentTimeMillis();
	}
	
	/**
	 * With the key gone getExitTime returns 0, so the next check shows the passcode.
	 */
	public static void removeExitTime(long currentTimeMillis, Context myCon) {
		SharedPreferences settings = myCon.getSharedPreferences("IDriveSyncPrefFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("noteTimeWhenExiting");
		editor.commit();
	}
}
