/*
 * Callbacks RenameTask uses to show progress and report completion.
 */
package com.dordero.android.idrivesync.util;

/**
 * Rename Task Interface
 */
public interface RenameInterface {
	void showProgressForRenameTask();
	void onTaskRenameCompleted();
}
