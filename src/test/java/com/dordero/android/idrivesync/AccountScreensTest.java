/*
 * Drives the account screens end to end under Robolectric against the local server: Manage Devices
 * with its unlink dialog and push, the help list and its answer page, Account Info with the quota
 * and password change, and the three trampoline screens. Each test signs Ann up and in through the
 * real screens, acts as a user would, then checks both what the screens show and what the server
 * stored in its data folder. The private helpers read that data back: the devices properties file
 * gives the ids in link order and the link dates the rows must show, and the row and icon readers
 * turn the list into comparable strings and resource ids.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.android.idrivesync.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Manage devices, help (FAQ), the account info screen and the trampoline screens. */
public class AccountScreensTest extends AppTestBase {
	static final String ANN = "ann@mail.example";
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * JUnit runs the base class's startServer before this, so each test gets a new server folder
	 * as well as reset flags.
	 */
	@Before
	public void freshProcess() {
		freshProcessFlags();
	}

	@Test
	public void manageDevicesListsTheAccountsDevicesAndUnlinksAnotherWithAPush() throws Exception {
		ManageDeviceActivity devices = devicesScreen();
		// This device comes first, named by the build model, then the tablet and the PC in the
		// order devicesScreen linked them.
		assertEquals(Arrays.asList(model() + "|" + linked(thisDevice()), "Tablet|" + linked("tab-42"), "Desk PC|" + linked("pc-7")), rows(devices));
		assertEquals(Arrays.asList(R.drawable.android, R.drawable.tablet, R.drawable.pc), icons(devices));

		unlink(devices, 1);
		assertEquals("Are you sure you want to Unlink \"Tablet\"?", confirmText());
		ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();

		// The unlink runs in the background, so the list is polled until the tablet's row is gone.
		waitFor("the list without the tablet", () -> rows(devices).size() == 2);
		assertEquals("The device has been unlinked", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(thisDevice(), "pc-7"), new ArrayList<>(deviceIds()));
		// The server writes pns.log once the app has sent its push, so the broadcast query below
		// has something to return.
		waitFor("the push", () -> new File(serverData, "pns.log").isFile());
		String push = postToServer("https://pns.localserver.example/pns/broadcast", "action=subscribe&payLoad="
				+ URLEncoder.encode("{\"UID\":\"tab-42\",\"TOPIC\":\"" + ANN + "_PHONES\"}", "UTF-8"));
		org.json.JSONObject m = new org.json.JSONObject(push);
		assertEquals("1203", m.getString("id"));
		assertEquals("tab-42", m.getString("path"));
	}

	@Test
	public void unlinkingThisDeviceLogsOut() throws Exception {
		ManageDeviceActivity devices = devicesScreen();

		unlink(devices, 0);
		// Row 0 is this device, so the confirmation adds the logout line to the usual question.
		assertEquals("Are you sure you want to Unlink \"" + model() + "\"?\n You will be logged out of the application.", confirmText());
		ShadowDialog.getLatestDialog().findViewById(R.id.okbutton).performClick();

		// The Signin start is looked for on the application, not on the devices screen.
		Intent signin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Signin.class.getName(), signin.getComponent().getClassName());
		assertEquals("", prefs().getString("username", ""));
		waitFor("this device unlinked on the server", () -> !deviceIds().contains(thisDevice()));
	}

	@Test
	public void helpListsTheServersQuestionsAndOpensAnAnswer() throws Exception {
		signUpOnServer(ANN, "secret1");
		MyFilesListing files = signInToFileList(ANN, "secret1");
		shadowOf(files).clickMenuItem(R.id.menu_help);
		Activity help = next(files);
		ListView questions = (ListView) help.findViewById(R.id.mylist);
		// The questions come from the server, so the list is polled until all six rows are laid
		// out.
		waitFor("the questions", () -> questions.getChildCount() == 6);
		assertEquals("How do I share a file?", ((TextView) questions.getChildAt(2).findViewById(R.id.faqname)).getText().toString());

		tapRow(questions, "How do I share a file?");

		Activity answer = next(help);
		// The URL the answer screen loaded is fetched from the local server directly to check the
		// answer text it serves.
		String url = shadowOf((WebView) answer.findViewById(R.id.id_webview)).getLastLoadedUrl();
		assertTrue(postToServer(url, "").contains("Long-press a file and choose Share."));
	}

	@Test
	public void accountInfoShowsTheAccountAndChangesThePassword() throws Exception {
		signUpOnServer(ANN, "secret1");
		signInToFileList(ANN, "secret1");
		// The file is written before Account Info opens, so the quota the screen asks for counts
		// its 2048 bytes.
		Files.write(serverFile(ANN, "notes.txt").toPath(), new byte[2048]);

		Activity info = start(new Intent(app, AccountInfo.class));

		assertEquals(ANN, text(info, R.id.Username_Info));
		assertEquals("1.0", text(info, R.id.Version_Info));
		// 2048 bytes / 1024 = 2.0 KB used.
		waitFor("the quota", () -> text(info, R.id.Spaceused_Info).equals("2.0 KB of 5.0 GB"));
		info.findViewById(R.id.ChangePassword_button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.oldpassword, "secret1");
		type(d, R.id.newpassword, "secret2");
		type(d, R.id.confirmnewpassword, "secret2");
		d.findViewById(R.id.button1).performClick();
		waitFor("the change", () -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
		// The account file's name is the encoded address, as in
		// accounts/ann%40mail.example.properties.
		assertEquals("secret2", props(new File(serverData, "accounts/" + URLEncoder.encode(ANN, "UTF-8") + ".properties")).getProperty("password"));

		info.findViewById(R.id.help_link).performClick();
		assertEquals(MyHelpActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void trampolinesOpenTheFileListOrTheUploadQueueAndTheLockWhenAsked() throws Exception {
		signUpOnServer(ANN, "secret1");
		signInToFileList(ANN, "secret1");

		Activity temp = start(new Intent(app, TempActivity.class));
		assertTrue(temp.isFinishing());
		Activity files = next(temp);
		assertTrue(files instanceof MyFilesListing);
		// Without a passcode the file list starts nothing further, in particular no lock screen.
		assertEquals(null, shadowOf(files).peekNextStartedActivity());

		// commit() writes the preferences at once, so the trampoline reads the passcode settings.
		prefs().edit().putString("passcode", "y").putString("passcode_key", "1234").commit();
		Activity passcodeTemp = start(new Intent(app, PasscodeTempActivity.class));
		assertTrue(passcodeTemp.isFinishing());
		assertEquals("y", prefs().getString("showPasscode", ""));
		files = next(passcodeTemp);
		assertTrue(files instanceof MyFilesListing);
		// The file list consumes showPasscode: it opens the lock screen and the flag is back to
		// "".
		assertTrue(next(files) instanceof LockActivity);
		assertEquals("", prefs().getString("showPasscode", ""));

		// UploadService must be running before UploadTempActivity starts.
		runService(UploadService.class);
		Activity uploadTemp = start(new Intent(app, UploadTempActivity.class));
		assertTrue(uploadTemp.isFinishing());
		assertEquals("y", prefs().getString("showPasscode", ""));
		Activity queue = next(uploadTemp);
		assertTrue(queue instanceof MyUploadQueue);
		assertTrue(next(queue) instanceof LockActivity);
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * Signs Ann in (this device links itself), links a tablet and a PC to her account as their own
	 * apps would, and opens Manage Devices from Settings; returns it with the list shown.
	 */
	private ManageDeviceActivity devicesScreen() throws Exception {
		signUpOnServer(ANN, "secret1");
		MyFilesListing files = signInToFileList(ANN, "secret1");
		// Waiting here gets this device linked before the tablet and PC, matching the order the
		// assertions expect from deviceIds() and the list.
		waitFor("this device linked", () -> deviceIds().size() == 1);
		link("Tablet", "5", "tab-42");
		link("Desk PC", "ids_win", "pc-7");
		shadowOf(files).clickMenuItem(R.id.menu_accinfo);
		Settings settings = (Settings) next(files);
		Preference p = settings.findPreference("managedevice");
		// The preference's click listener is called directly, as a tap on the Manage Devices entry
		// would.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		ManageDeviceActivity devices = (ManageDeviceActivity) next(settings);
		waitFor("the devices", () -> rows(devices).size() == 3);
		return devices;
	}

	/**
	 * Links a device to Ann's account through the server's link call, as that device's own app
	 * would.
	 */
	private static void link(String name, String type, String id) throws Exception {
		postToServer("https://mobile.sync-service.example/devices/link", "username=" + URLEncoder.encode(ANN, "UTF-8")
				+ "&password=secret1&name=" + URLEncoder.encode(name, "UTF-8") + "&type=" + type + "&id=" + id);
	}

	private String thisDevice() {
		return Utility.getDeviceID(app);
	}

	private static String model() {
		return android.os.Build.MODEL;
	}

	/** The device's link date on the server, as the list shows it. */
	private String linked(String id) throws Exception {
		// The fourth tab-separated field of the device's entry holds its link date; it is reparsed
		// and formatted as the list shows it, where the quoted '|' is a literal in the output.
		String date = devicesOnServer().getProperty(id).split("\t")[3];
		return new SimpleDateFormat("dd MMM yyyy '|' HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
	}

	private static void unlink(ManageDeviceActivity devices, int row) {
		ListView list = (ListView) devices.findViewById(R.id.mydevicelist);
		// Tapping the row's quick-action view brings up the unlink confirmation dialog.
		list.getChildAt(row).findViewById(R.id.id_quickAction).performClick();
	}

	private static String confirmText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentnew)).getText().toString();
	}

	/** The rows shown: "name|date". */
	private static List<String> rows(Activity devices) {
		ListView list = (ListView) devices.findViewById(R.id.mydevicelist);
		List<String> rows = new ArrayList<>();
		// A hidden list counts as empty, so waits on the row count see no rows rather than stale
		// ones.
		if (list.getVisibility() == View.VISIBLE)
			for (int i = 0; i < list.getChildCount(); i++)
				rows.add(text(list.getChildAt(i), R.id.editHeader1) + "|" + text(list.getChildAt(i), R.id.editHeader2));
		return rows;
	}

	private static List<Integer> icons(Activity devices) {
		ListView list = (ListView) devices.findViewById(R.id.mydevicelist);
		List<Integer> icons = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			icons.add(shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.id_deviceicon)).getDrawable()).getCreatedFromResId());
		return icons;
	}

	private List<String> deviceIds() {
		Properties p = devicesOnServer();
		List<String> ids = new ArrayList<>(p.stringPropertyNames());
		// Sorts by the first field as a number, so an entry starting 2 precedes one starting 10,
		// which a text sort would put first.
		ids.sort((a, b) -> Integer.parseInt(p.getProperty(a).split("\t")[0]) - Integer.parseInt(p.getProperty(b).split("\t")[0]));
		return ids;
	}

	private Properties devicesOnServer() {
		Properties p = props(new File(serverData, "devices/" + URLEncoder.encode(ANN, StandardCharsets.UTF_8) + ".properties"));
		// The file keeps a "next" entry beside the device ids; dropping it leaves only devices,
		// and a missing file gives an empty list.
		p.remove("next");
		return p;
	}

	/**
	 * Unlike the base's text(Activity, int), this reads a TextView inside any view, such as a list
	 * row.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

}
