/*
 * Drives the app's upload screens through Robolectric against a local server and checks the bytes
 * that land there. Each test signs up ANN on the server, writes device files under external
 * storage, signs in to the file list and opens the upload queue, then clicks through the device
 * file list, the photo picker, the server folder chooser or a share intent. It checks server
 * files, queue rows and toasts. leaveQueue pauses the queue while another screen is in front, and
 * the test resumes it once that screen has finished, so the queue reads its rows again. The resume
 * tests prepare an upload id first, both on the server and in the app's records, before queueing
 * the file.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Upload from device files, from photos and videos and from a share into the app, and the upload queue. */
public class UploadTest extends AppTestBase {

	/**
	 * The one account every test signs up and signs in with.
	 */
	private static final String ANN = "ann@mail.example";

	/** The device's part: mounted storage, its media store, and the battery state Android keeps as a sticky broadcast. */
	@Before
	public void device() {
		// deviceFile writes under Environment.getExternalStorageDirectory(), so the storage is
		// reported mounted before any screen reads its state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A sticky broadcast stays with the application, so a later registerReceiver for
		// ACTION_BATTERY_CHANGED gets this intent at once: charging on AC, level 80 of scale 100.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
	}

	@Test
	public void deviceFilesGoToAFolderMadeInTheChooserAndShowAsFinished() throws Exception {
		signUpOnServer(ANN, "secret1");
		serverFile(ANN, "Docs").mkdirs();
		deviceFile("a.txt", "first file");
		deviceFile("b.txt", "second file");
		Activity files = signInToFileList(ANN, "secret1");
		ActivityController<MyUploadQueue> queue = openQueue(files);

		Activity device = leaveQueue(queue, R.id.otherfiles);
		ListView deviceList = (ListView) device.findViewById(R.id.listView1);
		tapRow(deviceList, "a.txt");
		tapRow(deviceList, "b.txt");
		device.findViewById(R.id.id_browsefolder).performClick();
		// The chooser's intent is peeked before next() consumes it. receiveResult needs this same
		// intent later to deliver the chooser's result to the device screen.
		Intent toChooser = shadowOf(device).peekNextStartedActivity();
		Activity chooser = next(device);
		ListView folders = (ListView) chooser.findViewById(R.id.mylistview);
		// The Docs row exists only after the Home listing has loaded, so tapping it earlier would
		// find no row.
		waitForFolder(chooser, "Home");
		tapRow(folders, "Docs");
		waitForFolder(chooser, "Docs");
		chooser.findViewById(R.id.id_createfolder).performClick();
		Dialog newFolder = ShadowDialog.getLatestDialog();
		((ClearableEditText) newFolder.findViewById(R.id.folderval)).setText("Trip");
		newFolder.findViewById(R.id.newfolder_ok).performClick();
		// The header changing to Trip shows that the chooser has moved into the folder it just
		// created.
		waitFor("the new folder", () -> "Trip".equals(text(chooser, R.id.id_header_filelist)));
		assertTrue(serverFile(ANN, "Docs/Trip").isDirectory());
		chooser.findViewById(R.id.id_upload).performClick();
		waitFor("the files queued", chooser::isFinishing);
		// Robolectric does not carry a finished activity's result back on its own, so the
		// chooser's result code is handed to the device screen here. The device screen is expected
		// to finish in response.
		shadowOf(device).receiveResult(toChooser, MyUploadDialog.resultCode, null);
		assertTrue(device.isFinishing());

		// Brings back the queue that leaveQueue paused, so it shows the rows the chooser queued.
		queue.resume();
		ListView rows = (ListView) queue.get().findViewById(R.id.upload_listview);
		waitFor("the queued files", () -> shows(rows, "Uploading") && shows(rows, "a.txt") && shows(rows, "b.txt"));
		// Done only once no row says Uploading any more, so both files have ended and not just the
		// first.
		waitWithClock("the uploads", () -> shows(rows, "Finished") && !shows(rows, "Uploading"));
		assertTrue(shows(rows, "a.txt") && shows(rows, "b.txt") && shows(rows, "/Docs/Trip"));
		assertEquals("first file", serverText("Docs/Trip/a.txt"));
		assertEquals("second file", serverText("Docs/Trip/b.txt"));
	}

	@Test
	public void photosAndVideosChosenInThePickerUploadAndJoinTheFileList() throws Exception {
		signUpOnServer(ANN, "secret1");
		addToMediaStore(deviceFile("DCIM/Camera/IMG_1.jpg", "a photo"), 0);
		addToMediaStore(deviceFile("Movies/clip.mp4", "a video"), 0);
		Activity files = signInToFileList(ANN, "secret1");
		ActivityController<MyUploadQueue> queue = openQueue(files);

		Activity picker = leaveQueue(queue, R.id.id_photo_video);
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.PhoneImageGrid);
		// Both media-store entries are shown in the grid before any item is tapped.
		waitFor("the device's photos and videos", () -> grid.getChildCount() == 2);
		tapItem(grid, 0);
		tapItem(grid, 1);
		picker.findViewById(R.id.id_upload).performClick();
		waitFor("the files queued", picker::isFinishing);
		// The picker hands the upload to UploadService by starting it. Robolectric only records
		// that start, so the test checks the record and then runs the service itself.
		assertEquals(UploadService.class.getName(), lastStartedService());
		runService(UploadService.class);

		queue.resume();
		// Both names sit at the top of the account, so the picker uploaded into the root folder.
		waitWithClock("the uploads", () -> serverFile(ANN, "IMG_1.jpg").isFile() && serverFile(ANN, "clip.mp4").isFile());
		assertEquals("a photo", serverText("IMG_1.jpg"));
		assertEquals("a video", serverText("clip.mp4"));
		waitFor("the file list", () -> text(files, R.id.id_count).equals("0 Folder(s) , 2 File(s)"));
	}

	@Test
	public void filesSharedIntoTheSignedInAppUploadToTheChosenFolder() throws Exception {
		signUpOnServer(ANN, "secret1");
		serverFile(ANN, "Docs").mkdirs();
		File a = deviceFile("Download/a.pdf", "a document"), b = deviceFile("Download/b.txt", "a note");
		signInToFileList(ANN, "secret1");

		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))));
		// The share goes to Signin with ANN already signed in, and the next screen it starts is
		// the folder chooser, with no sign-in in between.
		Activity signin = Robolectric.buildActivity(Signin.class, share).setup().get();
		Activity chooser = next(signin);
		ListView folders = (ListView) chooser.findViewById(R.id.mylistview);
		waitForFolder(chooser, "Home");
		tapRow(folders, "Docs");
		waitForFolder(chooser, "Docs");
		chooser.findViewById(R.id.id_upload).performClick();
		waitFor("the files queued", chooser::isFinishing);
		assertEquals("Upload in progress", ShadowToast.getTextOfLatestToast());
		assertEquals(UploadService.class.getName(), lastStartedService());
		runService(UploadService.class);
		waitWithClock("the uploads", () -> serverFile(ANN, "Docs/a.pdf").isFile() && serverFile(ANN, "Docs/b.txt").isFile());
		assertEquals("a document", serverText("Docs/a.pdf"));
		assertEquals("a note", serverText("Docs/b.txt"));
	}

	@Test
	public void aSharedLinkBecomesATextFileInTheChosenFolder() throws Exception {
		signUpOnServer(ANN, "secret1");
		signInToFileList(ANN, "secret1");

		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://www.example.org/page");
		Activity chooser = next(Robolectric.buildActivity(Signin.class, share).setup().get());
		waitForFolder(chooser, "Home");
		chooser.findViewById(R.id.id_upload).performClick();
		// Choosing a folder for a shared text asks for a file name first. The dialog is found by
		// its fileText field, which is prefilled with link.txt.
		Dialog name = waitForDialog(R.id.fileText);
		assertEquals("link.txt", ((ClearableEditText) name.findViewById(R.id.fileText)).getText().toString());
		name.findViewById(R.id.ok).performClick();

		Context app = RuntimeEnvironment.getApplication();
		// Waits for both the server copy and the app's own record of link.txt in the root folder.
		waitFor("the link file", () -> serverFile(ANN, "link.txt").isFile() && Utility.checkFileExists(app, "/", "link.txt"));
		assertEquals("https://www.example.org/page", serverText("link.txt"));
	}

	@Test
	public void aFileCancelledInTheQueueIsNotUploaded() throws Exception {
		signUpOnServer(ANN, "secret1");
		deviceFile("a.txt", "kept");
		deviceFile("b.txt", "cancelled");
		Activity files = signInToFileList(ANN, "secret1");
		ActivityController<MyUploadQueue> queue = openQueue(files);
		queueDeviceFiles(queue, "a.txt", "b.txt");

		ListView rows = (ListView) queue.get().findViewById(R.id.upload_listview);
		waitFor("the queued files", () -> shows(rows, "a.txt") && shows(rows, "b.txt"));
		row(rows, "b.txt").findViewById(R.id.id_upload_cancel).performClick();
		waitFor("the cancelled row gone", () -> !shows(rows, "b.txt"));
		waitWithClock("the upload", () -> shows(rows, "Finished") && !shows(rows, "Uploading"));
		assertEquals("kept", serverText("a.txt"));
		assertFalse(serverFile(ANN, "b.txt").exists());
		assertFalse(shows(rows, "b.txt"));
	}

	@Test
	public void anInterruptedUploadGoesOnFromTheBytesTheServerHas() throws Exception {
		signUpOnServer(ANN, "secret1");
		byte[] content = new byte[100000];
		// A fixed seed gives the same 100000 bytes on each run, so the assertion below compares
		// against a known content.
		new Random(1).nextBytes(content);
		// deviceFile only writes text, so the file is made empty and then overwritten with the
		// random bytes.
		File big = deviceFile("big.bin", "");
		Files.write(big.toPath(), content);
		Activity files = signInToFileList(ANN, "secret1");
		// an earlier run got an upload id, stored it, and lost the connection after 40000 bytes
		String server = "https://" + prefs().getString("servername", "");
		// The request opens an upload of big.bin, 100000 bytes, in folder %2F, the encoded "/".
		// The regex, with (?s) so that .* crosses line breaks, reduces the reply to "<upload_id>
		// <auth>". After the split, id[0] is the upload id and id[1] the auth value.
		String[] id = postToServer(server + "/evs/getUploadID", "uid=" + enc(ANN) + "&pwd=secret1&p=%2F&file_name=big.bin&file_size=100000&ornt=0&capture_time=")
				.replaceAll("(?s).*upload_id=\"([0-9a-f]+)\" auth=\"([0-9a-f]+)\".*", "$1 $2").split(" ");
		// Sends only the first 40000 bytes, leaving 60000 for the app to send when it resumes.
		put(server + "/evs/put", id[0], id[1], Arrays.copyOf(content, 40000));
		// Records the pair against the file's absolute path in the app. This call takes the auth
		// value before the upload id.
		Utility.setFileResumableNormalUpload(RuntimeEnvironment.getApplication(), big.getAbsolutePath(), id[1], id[0]);

		ActivityController<MyUploadQueue> queue = openQueue(files);
		queueDeviceFiles(queue, "big.bin");
		ListView rows = (ListView) queue.get().findViewById(R.id.upload_listview);
		waitWithClock("the upload", () -> shows(rows, "Finished") && !shows(rows, "Uploading"));
		assertArrayEquals(content, Files.readAllBytes(serverFile(ANN, "big.bin").toPath()));
		// the server finished the upload it had begun instead of a new one
		assertEquals(Arrays.asList(id[0] + ".properties"), Arrays.asList(new File(serverData, "uploads").list()));
		assertTrue(Files.readString(new File(serverData, "uploads/" + id[0] + ".properties").toPath()).contains("done=y"));
	}

	@Test
	public void anUploadIdTheServerNoLongerKnowsSendsTheWholeFileAgain() throws Exception {
		signUpOnServer(ANN, "secret1");
		File a = deviceFile("a.txt", "never sent before");
		Activity files = signInToFileList(ANN, "secret1");
		// an earlier run stored an upload id that the server has since forgotten
		Utility.setFileResumableNormalUpload(RuntimeEnvironment.getApplication(), a.getAbsolutePath(), "0", "0");

		ActivityController<MyUploadQueue> queue = openQueue(files);
		queueDeviceFiles(queue, "a.txt");
		ListView rows = (ListView) queue.get().findViewById(R.id.upload_listview);
		waitWithClock("the upload", () -> shows(rows, "Finished") && !shows(rows, "Uploading"));
		assertEquals("never sent before", serverText("a.txt"));
	}

	@Test
	public void aFullQuotaStopsTheUploadAndOffersTheUpgrade() throws Exception {
		// The quota property is set only around the sign-up and cleared in finally, so the 10-byte
		// limit applies to this account alone, even if the sign-up throws.
		System.setProperty("localserver.quota", "10");
		try {
			signUpOnServer(ANN, "secret1");
		} finally {
			System.clearProperty("localserver.quota");
		}
		// 19 bytes, which passes the 10-byte quota.
		deviceFile("a.txt", "more than ten bytes");
		Activity files = signInToFileList(ANN, "secret1");
		ActivityController<MyUploadQueue> queue = openQueue(files);
		queueDeviceFiles(queue, "a.txt");

		AlertDialog offer = (AlertDialog) waitForDialog(R.id.text);
		assertEquals("Your account has exceeded the quota. Upgrade to continue with your backup operations.",
				((TextView) offer.findViewById(R.id.text)).getText().toString());
		assertEquals("true", prefs().getString("isquotafull", ""));
		assertFalse(serverFile(ANN, "a.txt").exists());
		// The queue row still reads Uploading after the refusal, since no file reached the server.
		assertTrue(shows(queue.get().findViewById(R.id.upload_listview), "Uploading"));

		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the upgrade page", () -> shadowOf(queue.get()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(queue.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.sync-service.example", browser.getDataString());
	}

	/** Waits until the server folder chooser has listed the named folder. */
	private void waitForFolder(Activity chooser, String name) {
		// The header can name the folder before its listing arrives, so the wait also needs the
		// empty view to stop reading "Loading...".
		waitFor("the folder " + name, () -> name.equals(text(chooser, R.id.id_header_filelist)) && !"Loading...".equals(text(chooser, R.id.empty)));
	}

	/** Lets time pass until a dialog holding the given view shows, and returns it. */
	private Dialog waitForDialog(int view) {
		// The dialog must be showing and hold the given view, so an earlier dialog still reported
		// as the latest does not end the wait.
		waitWithClock("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(view) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The file list's Upload menu opens the queue; UploadService is there for it to bind, as Android would create it. */
	private ActivityController<MyUploadQueue> openQueue(Activity files) {
		// The service runs before the menu is clicked, so it is already there when the queue
		// screen binds to it.
		runService(UploadService.class);
		shadowOf(files).clickMenuItem(R.id.menu_upload);
		// Builds the queue screen from the intent the menu started; setup() takes it through
		// create, start and resume.
		return Robolectric.buildActivity(MyUploadQueue.class, shadowOf(files).getNextStartedActivity()).setup();
	}

	/** Taps a button of the queue that opens another screen, and returns that screen; the queue pauses meanwhile. */
	private Activity leaveQueue(ActivityController<MyUploadQueue> queue, int button) {
		queue.get().findViewById(button).performClick();
		// Paused after the click, like a screen that another one has covered. next() then returns
		// the screen the click started.
		queue.pause();
		return next(queue.get());
	}

	/** Ticks device files under "other files" and uploads them into the queue's folder, then comes back to the queue. */
	private void queueDeviceFiles(ActivityController<MyUploadQueue> queue, String... names) {
		Activity device = leaveQueue(queue, R.id.otherfiles);
		for (String name : names)
			tapRow((ListView) device.findViewById(R.id.listView1), name);
		device.findViewById(R.id.id_upload).performClick();
		waitFor("the files queued", device::isFinishing);
		queue.resume();
	}

	private static String lastStartedService() {
		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		// The class of the most recent startService intent. This throws if nothing has been
		// started yet.
		return started.get(started.size() - 1).getComponent().getClassName();
	}

	private static File deviceFile(String path, String content) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		// getBytes uses the platform's default charset; the test texts are ASCII.
		Files.write(f.toPath(), content.getBytes());
		return f;
	}

	private static void tapItem(AdapterView<?> grid, int position) {
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
	}

	private String serverText(String path) throws Exception {
		return new String(Files.readAllBytes(serverFile(ANN, path).toPath()));
	}

	private static void put(String url, String id, String auth, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("PUT");
		c.setRequestProperty("upload_id", id);
		c.setRequestProperty("auth", auth);
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		// Reading the reply makes the PUT complete before the method returns. HttpURLConnection's
		// getInputStream throws an IOException on an error status, so a refused PUT fails the test
		// here.
		c.getInputStream().readAllBytes();
	}
}
