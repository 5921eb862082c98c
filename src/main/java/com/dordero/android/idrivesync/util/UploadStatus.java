/*
 * Data holder filled by UploadInfoDB.getUploadIdForFilePath, which sets only the two strings.
 */
package com.dordero.android.idrivesync.util;

public class UploadStatus {

	public String uploadID;
	public String uploadAuth;
	public int progress;

}
