package com.dordero.android.idrivesync.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * This receiver will be called if the phone is shutdown. On receiving the
 * shutdown intent, this marks the shutdown and stores the time of shutdown as
 * exit time if none is set yet.
 * 
 */
public class ShutdownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent){

		SharedPreferences settings = context.getSharedPreferences("IDriveSyncPrefFile", 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("shutdown_called", "y");
		edit.commit();
		Long whenPasscodeShown = PasscodeUtil.getExitTime(context);
		if(whenPasscodeShown == Long.valueOf(0L)){
			PasscodeUtil.setExitTime(System.currentTimeMillis(), context);
		}
	}

}
