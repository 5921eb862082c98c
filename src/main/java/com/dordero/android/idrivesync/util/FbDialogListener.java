/*
 * Receives the outcome of a Facebook SDK dialog and reports it as a toast. A completed post,
 * recognised by "post_id" in the returned bundle, gets a success message; SDK and dialog errors
 * get a generic server message; a cancel shows nothing.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FbDialogListener implements Facebook.DialogListener {
	String fileType;
    Context myCon;
    
	public FbDialogListener(String fileType, Context myCon) {
		this.fileType = fileType;
		this.myCon = myCon;
	}
    @Override
    public void onComplete(Bundle values) {
        // A bundle without "post_id", as when the dialog closes without posting, produces no
        // toast.
        if (values != null && values.containsKey("post_id")) {
        	if(fileType.equalsIgnoreCase("file")) {
        		Utility.showToast(myCon, "Link has been posted on Facebook");
        	}else{
        		Utility.showToast(myCon, "Link has been posted on Facebook");
        	}
        	                   
        }
    }

    @Override
    public void onFacebookError(FacebookError e) {
    	Utility.showToast(myCon, "Server not responding");
    	
    }

    @Override
    public void onError(DialogError e) {
    	Utility.showToast(myCon, "Server not responding");
    }

    @Override
    public void onCancel() {
    }

}
