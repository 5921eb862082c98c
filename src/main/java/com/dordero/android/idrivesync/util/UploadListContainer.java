/*
 * Holds one process-wide Vector of MobileUploadInfo in a static field, with every method
 * synchronized on the class. The getter lazily creates an empty vector so callers never get null.
 * Removal builds a new MobileUploadInfo from path and destination and relies on its equals to find
 * the entry.
 */
package com.dordero.android.idrivesync.util;

import java.util.Vector;

public class UploadListContainer {
	static Vector<MobileUploadInfo> filesToUpload;
	
	public synchronized static void setFilesToUpload(Vector<MobileUploadInfo> filesToUpload1) {
	  	UploadListContainer.filesToUpload = filesToUpload1;
	}

	public synchronized static Vector<MobileUploadInfo> getFilesToUpload() {
			if (UploadListContainer.filesToUpload == null) {
			UploadListContainer.filesToUpload = new Vector<MobileUploadInfo>();
		}
		return UploadListContainer.filesToUpload;
	}

	public synchronized static void removeFileToUploadWithPath(
			String filepath, String dest) {
		if (UploadListContainer.filesToUpload != null) {
			UploadListContainer.filesToUpload
					.remove(new MobileUploadInfo(filepath, dest));
		}
	}
}
