/*
 * Lazily creates one shared Facebook client; ids passed on later calls are ignored.
 */
package com.dordero.android.idrivesync.util;

import com.facebook.android.Facebook;

public class MyFacebook{
	
	static Facebook fb;
	
	public static Facebook getFacebookObj(String id){
		if(fb==null){
			fb=new Facebook(id);			
		}
		return fb;
	}

}
