/*
 * Stand-in for the old Facebook SDK's com.facebook.android.DialogError (served by no registry):
 * the type of a dialog failure that Facebook.DialogListener.onError takes. This stand-in's
 * dialogs do not fail that way, so it only names the type.
 */
package com.facebook.android;

public class DialogError extends Exception {
}
