/*
 * Callbacks a DeleteTask uses to show progress and report completion.
 */
package com.dordero.android.idrivesync.util;

public interface   DeleteInterface {
	 
	    void onTaskDeleteCompleted();
	    void showProgressForDeleteTask();
	}
