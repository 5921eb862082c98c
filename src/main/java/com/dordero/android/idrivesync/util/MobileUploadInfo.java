/*
 * Pairs a file path with a file ID and treats two instances as equal when both fields match, so
 * they can serve as set members or map keys.
 */
package com.dordero.android.idrivesync.util;

public class MobileUploadInfo {
	
	public String filePath;
	public String fileID;
	
	public MobileUploadInfo (String path, String fileID) {
		this.filePath = path;
		this.fileID = fileID;
	}
	
		@Override
	    public boolean equals(Object object) {
	        MobileUploadInfo file = (MobileUploadInfo) object;
	        return (file.fileID.equals(this.fileID) && file.filePath.equals(this.filePath));
	    }

		@Override
	    public int hashCode() {
	        // Mixes the two hashes as 31 * idHash + pathHash, and a null field counts as 0.
	        int result = fileID != null ? fileID.hashCode() : 0;
	        return 31 * result + (filePath != null ? filePath.hashCode() : 0);
	    }

}
