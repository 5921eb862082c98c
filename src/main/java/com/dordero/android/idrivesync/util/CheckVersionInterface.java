package com.dordero.android.idrivesync.util;

/**
 * Callbacks used to show progress while the version check runs and to act on
 * its result once the check is completed.
 */
public interface CheckVersionInterface {

	void showProgressForVersionCheck();

	/**
	 * No result is passed in. The callback only signals that the check has finished.
	 */
	void onTaskVersionCheckCompleted();

}
