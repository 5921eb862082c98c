/*
 * Callback that MoveTask calls on the UI thread after a move finishes.
 */
package com.dordero.android.idrivesync.util;

public interface MoveInterface {
	public void onMoveTaskCompleted();
}
