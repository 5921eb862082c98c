/*
 * Callback pair for a folder task: one call to show progress and one to signal completion.
 */
package com.dordero.android.idrivesync.util;

public interface FolderInterface {

        void onTaskFolderCompleted();

        void showProgressForFolderTask();

}
