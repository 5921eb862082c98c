/*
 * Tests push messages between the devices of one account against the local test server. push()
 * posts a message to /pns/broadcast as another device of the account would. startPushService then
 * builds PnsService from the start request the app left with the application, and the service's
 * long-poll picks up the queued messages. Outcomes are read from the app's preferences, toasts,
 * started activities, list rows and the server's data files (the account's devices file and
 * pns.log). The @After step destroys the service if a test started it.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.dordero.android.idrivesync.util.Utility;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Push messages between the devices of one account: PnsService's long-poll and SendNotificationTask. */
public class PushTest extends FileListTestBase {
	/**
	 * Base URL of the local test server, which the tests also post to directly.
	 */
	private static final String SERVER = "https://evs.localserver.example";
	/**
	 * Held so that stopPush can destroy the service after each test.
	 */
	private ServiceController<PnsService> pns;

	@After
	public void stopPush() {
		// Null when a test never reached startPushService, for example because it failed earlier.
		if (pns != null)
			pns.destroy();
	}

	@Test
	public void theFileListLinksThisDeviceAndManageDevicesListsIt() throws Exception {
		// signInWith comes from the base class; the file list then links this device, which shows
		// up as "islinked" set to "y".
		signInWith("Docs/");
		waitFor("the device link", () -> "y".equals(prefs().getString("islinked", "")));
		// The devices file holds one entry per linked device, each starting with "<id>=".
		assertTrue(devices().contains(Utility.getDeviceID(app()) + "="));

		shadowOf(files).clickMenuItem(R.id.menu_accinfo);
		Settings settings = (Settings) next(files);
		// Manage devices is opened by calling the preference's click listener directly.
		android.preference.Preference manage = settings.findPreference("managedevice");
		manage.getOnPreferenceClickListener().onPreferenceClick(manage);
		Activity devices = next(settings);
		ListView list = (ListView) devices.findViewById(R.id.mydevicelist);
		// The device list loads asynchronously; the test waits until the list is shown with
		// exactly one row.
		waitFor("the device list", () -> list.isShown() && list.getChildCount() == 1);
		// That single row must show this device's model name.
		assertTrue(shows(list.getChildAt(0), android.os.Build.MODEL));
	}

	@Test
	public void aPushThatUnlinksThisDeviceSignsItOut() throws Exception {
		signInWith("Docs/");
		waitFor("the device link", () -> "y".equals(prefs().getString("islinked", "")));
		// The unlink message, carrying this device's id, is queued before the service starts, so
		// the service's first poll receives it.
		push("1203", Utility.getDeviceID(app()));

		startPushService();
		// The service reacts by signing out: it opens Signin, shows the unlink toast and clears
		// the stored user name.
		waitWithClock("the sign-in screen", () -> startedLast(Signin.class));
		assertEquals("The device has been unlinked", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("username", ""));
		// The sign-out also removes this device's entry from the server's devices file.
		waitFor("the device unlinked on the server", () -> !devices().contains(Utility.getDeviceID(app()) + "="));
	}

	@Test
	public void aWorkspaceRenamedOnAnotherDeviceMovesInTheWorkspaceList() throws Exception {
		signUpOnServer(ANN, "secret1");
		serverFile(ANN, "Team").mkdirs();
		// Makes "/Team" a workspace on the server before sign-in, so the workspace list has one
		// row.
		postToServer(SERVER + "/workspacesapp/create", "username=" + enc(ANN) + "&password=secret1&path=%2FTeam&create=1");
		files = signInToFileList(ANN, "secret1");
		waitFor("the device link", () -> "y".equals(prefs().getString("islinked", "")));
		shadowOf(files).clickMenuItem(R.id.menu_workspace);
		MyWorkspaceListing workspaces = (MyWorkspaceListing) next(files);
		ListView list = (ListView) workspaces.findViewById(R.id.mylistview);
		waitFor("the workspace list", () -> list.getChildCount() > 0 && shows(list.getChildAt(0), "Team"));
		// Each workspace row carries its path as its content description, which the rename test
		// checks below.
		assertEquals("/Team", list.getChildAt(0).getContentDescription());

		// the other device renames the folder and tells the account's devices
		postToServer(SERVER + "/evs/renameFileFolder", "uid=" + enc(ANN) + "&pwd=secret1&oldpath=%2FTeam&newpath=%2FCrew");
		// The path field carries old and new paths joined by ":", each URL-encoded first, so a ":"
		// inside a path cannot be confused with the separator.
		push("1312", enc("/Team") + ":" + enc("/Crew"));
		startPushService();
		waitWithClock("the workspace moved", () -> "/Crew".contentEquals(list.getChildAt(0).getContentDescription()));
	}

	@Test
	public void aNewFolderIsToldToTheAccountsOtherDevice() throws Exception {
		signInWith("Docs/");
		// Links a second device to the account so that a broadcast has another device to reach.
		postToServer(SERVER + "/devices/link", "username=" + enc(ANN) + "&password=secret1&name=Tablet&type=5&id=other-device");

		shadowOf(files).clickMenuItem(R.id.menu_newFolder);
		fillIn(R.id.folderval, "Reports", R.id.newfolder_ok);
		// The server appends each push it is sent to pns.log, so the log holding "1008" shows the
		// new folder's push went out.
		waitFor("the push sent", () -> pnsLog().contains("\"1008\""));
		// Subscribing as the other device on the account's "_PHONES" topic returns the pending
		// message; its UID is the sending device, which is this phone.
		JSONObject got = new JSONObject(postToServer(SERVER + "/pns/broadcast",
				"action=subscribe&payLoad=" + enc("{\"UID\":\"other-device\",\"TOPIC\":\"" + ANN + "_PHONES\"}")));
		assertEquals("1008", got.getString("id"));
		assertEquals(Utility.getDeviceID(app()), got.getString("UID"));
	}

	@Test
	public void anUnlinkForAnotherDeviceIsIgnoredAndACanceledAccountIsWiped() throws Exception {
		signInWith("Docs/");
		waitFor("the device link", () -> "y".equals(prefs().getString("islinked", "")));
		// The first push names another device and must be ignored; the second has an empty path.
		// The toast count is reset so the check below shows exactly one toast was shown.
		push("1203", "other-device");
		push("1201", "");
		ShadowToast.reset();

		startPushService();
		waitWithClock("the sign-in screen", () -> startedLast(Signin.class));
		assertEquals(1, ShadowToast.shownToastCount());
		// The only toast is the cancel message, and the account is signed out.
		assertEquals("This account has been canceled from web", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("username", ""));
	}

	@Test
	public void aDeviceUnlinkedElsewhereSignsOutOnItsStatusCheck() throws Exception {
		signInWith("Docs/");
		waitFor("the device link", () -> "y".equals(prefs().getString("islinked", "")));
		// Unlinks this device on the server without any push; the service's own status check must
		// notice it and sign out.
		postToServer(SERVER + "/devices/unlink", "username=" + enc(ANN) + "&password=secret1&id=" + enc(Utility.getDeviceID(app())));

		startPushService();
		waitWithClock("the sign-in screen", () -> startedLast(Signin.class));
		assertEquals("The device has been unlinked", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("username", ""));
	}

	@Test
	public void aFolderSharedAndUnsharedElsewhereChangesItsMark() throws Exception {
		signInWith("Team/");
		waitFor("the device link", () -> "y".equals(prefs().getString("islinked", "")));
		// The folder starts with the plain folder icon.
		assertEquals(R.drawable.folder_icon, icon("Team"));

		// The create response is kept because its "subaccount" value is needed to unshare below.
		JSONObject made = new JSONObject(postToServer(SERVER + "/workspacesapp/create",
				"username=" + enc(ANN) + "&password=secret1&path=%2FTeam&create=1"));
		push("1300", "/Team/");
		startPushService();
		// After the push the folder's row must switch to the workspace icon.
		waitWithClock("the workspace mark", () -> icon("Team") == R.drawable.wp_icon);

		postToServer(SERVER + "/workspacesapp/unshare", "username=" + enc(ANN) + "&password=secret1&subaccounts%5B%5D="
				+ made.getJSONObject("data").getString("subaccount"));
		push("1301", "/Team/");
		// The service started above is still running, so the second push needs no new start.
		waitWithClock("the folder mark", () -> icon("Team") == R.drawable.folder_icon);
	}

	private int icon(String name) {
		// Reads the resource id the row's image drawable was created from, so icons are compared
		// as ids.
		android.widget.ImageView v = (android.widget.ImageView) row(rowOf(name)).findViewById(R.id.id_listimage);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** What the resumed screens asked Android to start, started as Android would (once). */
	private void startPushService() {
		// Skips any other services the app asked to start until the PnsService request; the
		// assertion fails if none is queued.
		Intent i;
		do
			i = shadowOf(app()).getNextStartedService();
		while (i != null && !i.getComponent().getClassName().equals(PnsService.class.getName()));
		assertTrue("the push service was not started", i != null);
		// Builds the service from that intent and runs one start command, with flags 0 and start
		// id 1.
		pns = Robolectric.buildService(PnsService.class, i).create().startCommand(0, 1);
	}

	/** A push to the account's phones, as another device of the account sends it. */
	private void push(String id, String path) throws Exception {
		// The message names the other device as sender and the account's "_PHONES" topic, so this
		// device receives it.
		JSONObject m = new JSONObject().put("UID", "other-device").put("TOPIC", ANN + "_PHONES").put("id", id).put("path", path);
		postToServer(SERVER + "/pns/broadcast", "action=push&payLoad=" + enc(m.toString()));
	}

	private boolean startedLast(Class<?> cls) {
		Intent i = shadowOf(app()).peekNextStartedActivity();
		return i != null && i.getComponent().getClassName().equals(cls.getName());
	}

	/**
	 * A missing file reads as "", so polling checks see no match instead of throwing.
	 */
	private String devices() {
		try {
			return Files.readString(new File(serverData, "devices/" + enc(ANN) + ".properties").toPath());
		} catch (java.io.IOException e) {
			return "";
		}
	}

	/**
	 * Same as devices(): a missing log reads as "".
	 */
	private String pnsLog() {
		try {
			return Files.readString(new File(serverData, "pns.log").toPath());
		} catch (java.io.IOException e) {
			return "";
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

}
