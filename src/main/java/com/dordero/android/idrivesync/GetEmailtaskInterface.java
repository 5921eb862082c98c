package com.dordero.android.idrivesync;

/**
 * Called by SelectEmailDialog's contact loading task when the e-mail list is ready.
 */
public interface GetEmailtaskInterface {
	void onTaskGetEmailCompleted();
}
