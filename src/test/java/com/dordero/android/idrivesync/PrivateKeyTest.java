/*
 * Checks the private-key account type through the app's screens and the test server's account
 * files. A private key is chosen at sign-up, the share dialog's Copy Link offers to store that
 * key, and the Facebook sign-in shows its own key dialog. account() loads the server's properties
 * file for the sign-up account, so the assertions see what the server saved under "configtype",
 * "pvtkey" and "keystored". The second test changes the key on the server with a direct POST. It
 * then expects both the key store and a refresh of the file list to refuse the key the app still
 * holds.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A private encryption key: chosen at sign-up, carried by the file calls, stored for shares. */
public class PrivateKeyTest extends FileListTestBase {

	@Test
	public void aKeyChosenAtSignUpOpensTheFilesAndIsStoredForAShare() throws Exception {
		Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
		type(signup, R.id.id_email, ANN);
		type(signup, R.id.id_password, "secret1");
		// Selects private encryption on the sign-up form; the key and its confirmation are typed
		// next.
		signup.findViewById(R.id.privEncr).performClick();
		type(signup, R.id.id_enc_password, "annkey1");
		type(signup, R.id.id_confirm_enc_password, "annkey1");
		signup.findViewById(R.id.id_signup).performClick();
		// Sign-up completes asynchronously, so the test polls until the sign-up screen has started
		// its next activity.
		waitFor("the camera upload settings", () -> shadowOf(signup).peekNextStartedActivity() != null);
		assertEquals("private", account().getProperty("configtype"));
		assertEquals("annkey1", account().getProperty("pvtkey"));
		// Creates the folder on the server before the file list opens, so the first listing, made
		// with the private key, shows it.
		serverFile(ANN, "Docs").mkdirs();
		Activity cameraSettings = next(signup);
		// Cancelling the camera upload settings moves on to the file list.
		cameraSettings.findViewById(R.id.cancel).performClick();
		files = (MyFilesListing) next(cameraSettings);
		waitForList();
		assertEquals(Arrays.asList("Docs"), names());

		// The account's key is not yet stored, so Copy Link asks to store it; a successful store
		// sets "keystored" to "y" in the server's account file.
		copyLinkAndStoreTheKey("Docs");
		waitFor("the link", () -> "Link is ready to be shared".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("y", account().getProperty("keystored"));
	}

	@Test
	public void aKeyChangedElsewhereIsRefusedByTheFileCallsAndTheStore() throws Exception {
		signUpOnServer(ANN, "secret1", "annkey1");
		serverFile(ANN, "Docs").mkdirs();
		files = signInToFileList(ANN, "secret1", "annkey1");
		waitForList();
		assertEquals(Arrays.asList("Docs"), names());

		// the key is changed from the web
		postToServer("https://evs.localserver.example/evs/configureAccount",
				"uid=ann%40mail.example&pwd=secret1&enctype=private&pvtkey=newkey2");
		// The app still holds "annkey1", so the store is refused and "keystored" stays unset.
		copyLinkAndStoreTheKey("Docs");
		waitFor("the store refused", () -> "Encryption Key is invalid".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, account().getProperty("keystored"));

		// A new folder is added on the server, so the refresh would list it if it succeeded;
		// instead the refusal leaves the list empty.
		serverFile(ANN, "Later").mkdirs();
		shadowOf(files).clickMenuItem(R.id.menu_refresh);
		waitFor("the refusal", () -> "ENCRYPTION VALIDATION FAILED".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(), names());
	}

	@Test
	public void theFacebookKeyDialogRefusesShortSpacedAndUnconfirmedKeys() {
		// Sets a JVM-wide system property for the Facebook sign-in path; the finally block clears
		// it so it does not leak into other tests.
		System.setProperty("facebook.user", "carl@mail.example");
		try {
			Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
			signin.findViewById(R.id.loginFb).performClick();
			// The first dialog offers the private-key choice; tapping it opens the dialog holding
			// the two key fields and the confirm button.
			dialogWith(R.id.id_private_enc).findViewById(R.id.id_private_enc).performClick();
			Dialog priv = dialogWith(R.id.confirm);
			// Each case fails one rule: "abc" has only 3 characters against the minimum of 4, "ab
			// cd" contains a space, the confirmation is empty, and "carlkey" does not match
			// "carlkay".
			assertEquals("Encryption key must contain 4 to 255 characters", confirm(priv, "abc", "abc"));
			assertEquals("Encryption key cannot contain space", confirm(priv, "ab cd", "ab cd"));
			assertEquals("Encryption Key field cannot be blank", confirm(priv, "carlkey", ""));
			assertEquals("Both encryption Keys do not match", confirm(priv, "carlkey", "carlkay"));
			// After four refusals the dialog is still open and no account file has been written on
			// the server.
			assertTrue(priv.isShowing());
			assertFalse(new File(serverData, "accounts/carl%40mail.example.properties").exists());
		} finally {
			System.clearProperty("facebook.user");
		}
	}

	/**
	 * Retypes both fields and presses confirm, returning the latest toast so each case can be
	 * asserted in one line.
	 */
	private static String confirm(Dialog d, String key, String again) {
		type(d, R.id.editText1, key);
		type(d, R.id.editText2, again);
		d.findViewById(R.id.confirm).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Share, Copy Link on a row; the account's key is not stored yet, so confirm storing it. */
	private void copyLinkAndStoreTheKey(String name) {
		contextMenu(name, R.id.id_share);
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		// Finds Copy Link by its menu item id rather than by position, then clicks that entry of
		// the share dialog.
		for (int i = 0; i < share.getListView().getAdapter().getCount(); i++)
			if (((MenuItem) share.getListView().getAdapter().getItem(i)).getItemId() == R.id.id_copy_link)
				shadowOf(share).clickOnItem(i);
		// Confirms storing the key in the dialog that Copy Link opens.
		dialogWith(R.id.positiveButton).findViewById(R.id.positiveButton).performClick();
	}

	/**
	 * Reads the server's account file fresh on each call; the "@" in the email appears as "%40" in
	 * the file name.
	 */
	private Properties account() throws Exception {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(serverData, "accounts/ann%40mail.example.properties"))) {
			p.load(in);
		}
		return p;
	}
}
