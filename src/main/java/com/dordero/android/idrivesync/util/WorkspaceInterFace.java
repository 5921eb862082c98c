package com.dordero.android.idrivesync.util;

/**
 * WorkspaceInterFace
 */
public interface WorkspaceInterFace {
	/**
	 * To invoke for task execution.
	 * 
	 * @param workspace
	 */
	void onWorkspaceTaskCompleted(String workspace);
}
