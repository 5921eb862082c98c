/*
 * On device boot, records the boot with IDriveSyncApplication and starts the camera upload service
 * if camera upload is enabled and the service is not already running.
 */
package com.dordero.android.idrivesync.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		IDriveSyncApplication.bootCompleted(true);

		if (Utility.isCameraUploadEnabled(context))
			Utility.launchCameraUploadServiceIfNotRunning(context);
	}

}
