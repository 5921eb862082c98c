/*
 * Callback that receives a file's name, path, user, server and token for streaming.
 */
package com.dordero.android.idrivesync.util;

public interface GetTokenInterface {
	
	public void streamingFile(String filename,String filepath, String username,String servername,String token);
}
