package com.dordero.android.idrivesync.util;

/*************************************************************
 *  Class to store info of a shared file
 ************************************************************/

public class ShareInfo {

	// Details of the shared file
	public String fileType;
	public String filePath;
	public String link;
	
	
	@Override
	public boolean equals(Object o) {
		
		ShareInfo file = (ShareInfo)o;
		return file.fileType.equals(fileType) && file.filePath.equals(filePath);
	}
	
	public ShareInfo(String filePath, String fileType)
	{
		this.fileType = fileType;
		this.filePath = filePath;
	}
}
