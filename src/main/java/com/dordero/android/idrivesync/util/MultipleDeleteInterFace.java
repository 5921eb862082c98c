/*
 * Callback that receives the paths a batch delete removed.
 */
package com.dordero.android.idrivesync.util;

import java.util.ArrayList;

public interface MultipleDeleteInterFace {

	void onTaskMultipleDeleteCompleted(ArrayList<String> deletedFiles);

}
