/*
 * Stand-in for the old Facebook SDK's com.facebook.android.FacebookError (served by no registry):
 * an error the sign-in service reports to a DialogListener.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
