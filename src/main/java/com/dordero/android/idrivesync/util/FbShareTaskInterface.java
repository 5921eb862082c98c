/*
 * Callback that FbShareTask invokes on the UI thread once a share attempt has finished.
 */
package com.dordero.android.idrivesync.util;

public interface FbShareTaskInterface {
    void onFbShareTaskCompleted();
}
