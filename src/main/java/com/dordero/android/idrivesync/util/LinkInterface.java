/*
 * Callbacks for a finished link task and for receiving a link to copy.
 */
package com.dordero.android.idrivesync.util;

public interface LinkInterface {
	public void onLinkTaskCompleted();
	public void copyLink(String link);
}
