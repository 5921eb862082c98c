/*
 * Thread pool that also keeps a request state for each FileInfo in a map keyed by FileInfo
 * equality. requestFile marks a file requested, requestCompleted marks it completed and
 * unRequestFile forgets it. isFileRequested is true in either state.
 */
package com.dordero.android.idrivesync.util;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyThreadPoolExecutor extends ThreadPoolExecutor {
	HashMap<FileInfo, String> fileRequested = new HashMap<FileInfo, String>();

	public MyThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);

	}

	public boolean isFileRequested(FileInfo fileName) {

		return (fileRequested.containsKey(fileName));
	}

	public void requestFile(FileInfo fileName) {
		fileRequested.put(fileName, "requested");
	}

	public void unRequestFile(FileInfo fileName) {
		fileRequested.remove(fileName);
	}
	
	public void requestCompleted(FileInfo obj)
	{
		fileRequested.put(obj, "completed");
	}
	
	/**
	 * Valid only for files present in the map; for an absent file, get returns null and the call
	 * throws.
	 */
	public boolean isFileCompleted(FileInfo fileName){
		return fileRequested.get(fileName).equalsIgnoreCase("completed");
	}

}
