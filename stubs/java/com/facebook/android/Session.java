/*
 * Stand-in for the Session that the old Facebook SDK's Facebook.getSession() returns (served by
 * no registry): who is signed in, with which token, until when and with which permissions.
 */
package com.facebook.android;

import java.util.List;

public class Session {

	String user;
	String accessToken;
	long expires;
	List<String> permissions;

	public void closeAndClearTokenInformation() {
		user = null;
		accessToken = null;
		expires = 0;
		permissions = null;
	}
}
