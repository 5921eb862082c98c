/*
 * Callbacks that deliver a DeviceRow list with an error string, and the outcome of a link request.
 */
package com.dordero.android.idrivesync.util;

import com.dordero.android.idrivesync.DeviceRow;

import java.util.ArrayList;

public interface   DeviceListInterface {
	
    void DeviceListTaskCompleted(ArrayList<DeviceRow> deviceRowList, String strErr);
    void onLinkTaskCompleted(String strRespData, String strErrMsg, boolean bUpdateStatus);
    
}
