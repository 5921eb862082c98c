/*
 * Callback notified when a workspace create or manage operation finishes.
 */
package com.dordero.android.idrivesync.util;

public interface CreateManageWorkspaceInterface {

	public void onCreateManageWorkspaceCompleted();
}
