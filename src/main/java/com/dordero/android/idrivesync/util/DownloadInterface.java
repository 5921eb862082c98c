/*
 * Callbacks DownloadTask makes on the main thread: dialog before start, percent progress,
 * completion.
 */
package com.dordero.android.idrivesync.util;

public interface DownloadInterface {
	
	public abstract void showMyDialog();
	public abstract void setProgress(Integer progress);
	public abstract void onDownloadTaskCompleted();

}
