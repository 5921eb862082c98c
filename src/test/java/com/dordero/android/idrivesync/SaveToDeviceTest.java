/*
 * Saves server files onto the emulated external storage through the app's screens. A row's Export
 * menu opens a chooser, whose "Save to SD card" choice is returned to the list screen. The list
 * screen then opens a device-folder browser, whose download button starts the save. The @Before
 * step marks the storage mounted, the needed services are registered with bindable before sign-in,
 * and each test polls for the saved file on disk before checking its bytes and the toast. The
 * tests cover saving two files into a new folder, saving from the offline view and from search
 * results, finishing a partial file, listing folders in both browsers, and saving from the photo
 * viewer.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.android.idrivesync.download.DownloadService;
import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SaveToDeviceTest extends AppTestBase {

	@Before
	public void deviceStorage() {
		// Reports external storage as mounted for every test, before any screen reads its state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void twoFilesAreSavedIntoANewDeviceFolder() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		Files.write(serverFile("ann@mail.example", "a.txt").toPath(), "first".getBytes());
		Files.write(serverFile("ann@mail.example", "b.txt").toPath(), "second".getBytes());
		// Registers DownloadService through the base class's bindable helper before sign-in; the
		// download is run by that service.
		bindable(DownloadService.class);
		MyFilesListing files = signInToFileList("ann@mail.example", "secret1");
		File saved = new File(Environment.getExternalStorageDirectory(), "Saved");

		Activity browser = saveToSdCard(files, "a.txt");
		// The browser opens at the top of device storage, titled "Internal Storage".
		assertEquals("Internal Storage", ((TextView) browser.findViewById(R.id.header_text_other_files)).getText().toString());
		browser.findViewById(R.id.id_createfolder).performClick();
		Dialog newFolder = ShadowDialog.getLatestDialog();
		((ClearableEditText) newFolder.findViewById(R.id.folderval)).setText("Saved");
		// Creating the folder also moves the browser into it, which the header check below
		// confirms.
		newFolder.findViewById(R.id.newfolder_ok).performClick();
		assertEquals("Saved", ((TextView) browser.findViewById(R.id.header_text_other_files)).getText().toString());
		browser.findViewById(R.id.id_download).performClick();
		// The save runs in the service, so the test waits until the file appears on disk.
		waitWithClock("a.txt saved", () -> new File(saved, "a.txt").exists());
		assertEquals("a.txt downloaded successfully", ShadowToast.getTextOfLatestToast());

		browser = saveToSdCard(files, "b.txt");
		// The second save reuses the folder by tapping its row instead of creating it again.
		tapRow((ListView) browser.findViewById(R.id.listView1), "Saved");
		browser.findViewById(R.id.id_download).performClick();
		waitWithClock("b.txt saved", () -> new File(saved, "b.txt").exists());
		assertEquals("b.txt downloaded successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("first", new String(Files.readAllBytes(new File(saved, "a.txt").toPath())));
		assertEquals("second", new String(Files.readAllBytes(new File(saved, "b.txt").toPath())));
	}

	@Test
	public void offlineViewAndSearchResultsSaveTheirFilesToTheDevice() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		Files.write(serverFile("ann@mail.example", "kept.txt").toPath(), "kept".getBytes());
		Files.write(serverFile("ann@mail.example", "found.txt").toPath(), "found".getBytes());
		bindable(FavService.class);
		bindable(DownloadService.class);
		MyFilesListing files = signInToFileList("ann@mail.example", "secret1");
		File storage = Environment.getExternalStorageDirectory();

		// Marks the file for offline view from its context menu, then opens the offline list from
		// the menu.
		contextMenu((ListView) files.findViewById(R.id.mylistview), "kept.txt", "Mark for Offline View");
		shadowOf(files).clickMenuItem(R.id.menu_fav);
		Activity offline = next(files);
		// Saves from the offline list's own list view; with no folder chosen, the file lands at
		// the top of storage.
		saveToSdCard(offline, (ListView) offline.findViewById(R.id.listview), "kept.txt").findViewById(R.id.id_download).performClick();
		waitWithClock("kept.txt saved", () -> new File(storage, "kept.txt").exists());

		// Starts the search screen as a search intent with the query "found".
		Intent search = new Intent(Intent.ACTION_SEARCH).setClass(files, MySearchListing.class)
				.putExtra(SearchManager.QUERY, "found");
		Activity results = start(search);
		ListView found = (ListView) results.findViewById(android.R.id.list);
		// The results load asynchronously; the test waits until the adapter holds more than one
		// item.
		waitFor("the search results", () -> found.getAdapter().getCount() > 1);
		saveToSdCard(results, found, "found.txt").findViewById(R.id.id_download).performClick();
		waitWithClock("found.txt saved", () -> new File(storage, "found.txt").exists());
		assertEquals("found", new String(Files.readAllBytes(new File(storage, "found.txt").toPath())));
	}

	@Test
	public void aSaveLeftHalfDoneResumesFromItsPartialFile() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		Files.write(serverFile("ann@mail.example", "long.txt").toPath(), "first half, second half".getBytes());
		File storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		// A partial file of the first 12 bytes ("first half, ") is left next to the target before
		// the save; the saved file must then equal the whole 23-byte server text.
		Files.write(new File(storage, "long.txt.favtempfile.file").toPath(), "first half, ".getBytes());
		bindable(DownloadService.class);
		MyFilesListing files = signInToFileList("ann@mail.example", "secret1");

		saveToSdCard(files, "long.txt").findViewById(R.id.id_download).performClick();
		waitWithClock("long.txt saved", () -> new File(storage, "long.txt").exists());
		assertEquals("first half, second half", new String(Files.readAllBytes(new File(storage, "long.txt").toPath())));
	}

	@Test
	public void bothDeviceFolderBrowsersListEveryFolderAndFile() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		String[] names = { "Music", "Pictures", "a.txt", "b.txt", "c.jpg" };
		// Names containing a dot become files and the others become folders, giving two folders
		// and three files at the top of storage.
		for (String n : names)
			if (n.contains("."))
				Files.write(new File(storage, n).toPath(), n.getBytes());
			else
				new File(storage, n).mkdirs();
		signUpOnServer("ann@mail.example", "secret1");
		Files.write(serverFile("ann@mail.example", "a.txt").toPath(), "a".getBytes());
		bindable(DownloadService.class);
		bindable(UploadService.class);
		MyFilesListing files = signInToFileList("ann@mail.example", "secret1");

		// Opens the save browser, then the upload queue's device browser, and looks up every
		// created name in both lists.
		ListView saveTo = (ListView) saveToSdCard(files, "a.txt").findViewById(R.id.listView1);
		shadowOf(files).clickMenuItem(R.id.menu_upload);
		Activity queue = next(files);
		queue.findViewById(R.id.otherfiles).performClick();
		ListView uploadFrom = (ListView) next(queue).findViewById(R.id.listView1);
		for (String n : names) {
			row(saveTo, n);
			row(uploadFrom, n);
		}
	}

	@Test
	public void theViewersSaveButtonSavesThePhotoIntoTheAppsPhotosFolder() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		// A 40 by 30 JPEG is written to the server, and its exact bytes are kept to compare with
		// the saved copy.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(image, "jpg", serverFile("ann@mail.example", "beach.jpg"));
		byte[] photo = Files.readAllBytes(serverFile("ann@mail.example", "beach.jpg").toPath());
		MyFilesListing files = signInToFileList("ann@mail.example", "secret1");

		tapRow((ListView) files.findViewById(R.id.mylistview), "beach.jpg");
		Activity viewer = next(files);
		// viewShowing finds the viewer's view labelled "Save".
		viewShowing(viewer, "Save").performClick();
		assertEquals("Saving to SD Card...", ShadowToast.getTextOfLatestToast());
		// Runs the SaveToSDcardService start that the Save button queued.
		runStartedService(SaveToSDcardService.class);
		File[] saved = new File[1];
		// A one-element array lets the lambda keep the found file; waiting for the full length
		// stops a half-written file from passing.
		waitFor("the photo saved", () -> (saved[0] = savedPhoto()) != null && saved[0].length() == photo.length);
		assertArrayEquals(photo, Files.readAllBytes(saved[0].toPath()));
		NotificationManager notifications = (NotificationManager) viewer.getSystemService(Context.NOTIFICATION_SERVICE);
		// The save must also post a notification whose text reports one of one files saved.
		waitFor("the summary notification", () -> shadowOf(notifications).getAllNotifications().stream()
				.anyMatch(n -> "Saved 1 of 1 files".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
	}

	/** The one file in a Photos folder inside a folder of device storage, or null. */
	private static File savedPhoto() {
		// Looks one level down only, at storage/<folder>/Photos, and returns the first such folder
		// holding exactly one file.
		for (File folder : Environment.getExternalStorageDirectory().listFiles()) {
			File[] photos = new File(folder, "Photos").listFiles();
			if (photos != null && photos.length == 1)
				return photos[0];
		}
		return null;
	}

	/** Export → "Save to SD card" on a file of a list; returns the device folder browser it opens. */
	private Activity saveToSdCard(MyFilesListing files, String name) {
		// Uses the file list's own list view.
		return saveToSdCard(files, (ListView) files.findViewById(R.id.mylistview), name);
	}

	private Activity saveToSdCard(Activity screen, ListView list, String name) {
		// Export from the row's context menu opens the chooser, and tapping "Save to SD card"
		// picks it.
		contextMenu(list, name, "Export");
		Activity chooser = next(screen);
		tapRow((ListView) chooser.findViewById(android.R.id.list), chooser.getString(R.string.SAVE_TO_SD_CARD));
		// Returns the chooser's result to the screen; the screen reacts by starting the
		// device-folder browser that next() takes.
		returnResult(screen, chooser);
		return next(screen);
	}
}
