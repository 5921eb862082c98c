/*
 * Robolectric tests of Offline View against a local server store, with external storage mounted. A
 * file marked from the list's context menu is copied to temp/<name>/<name> under the app's
 * external files directory. The tests open FavListing and check the copy's bytes, the count line
 * and the intent that opens a row. They also check that a changed server file is fetched again,
 * that a deleted one is dropped, and that an entry removed by hand loses its copy on the next
 * refresh of the file list.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OfflineViewTest extends AppTestBase {

	@Before
	public void deviceStorage() {
		// Mounting storage lets the offline copies be written under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void addedFileIsKeptOfflineAndOpensWithoutADownload() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		byte[] report = "quarterly figures".getBytes();
		Files.write(serverFile("ann@mail.example", "report.txt").toPath(), report);
		// FavService is made bindable before the file list opens.
		bindable(FavService.class);
		MyFilesListing files = signInToFileList("ann@mail.example", "secret1");
		ListView list = (ListView) files.findViewById(R.id.mylistview);

		contextMenu(list, "report.txt", "Mark for Offline View");
		assertEquals("File added to Offline View", ShadowToast.getTextOfLatestToast());
		File copy = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + files.getPackageName() + "/files/temp/report.txt/report.txt");
		waitWithClock("the offline copy", copy::exists);
		assertArrayEquals(report, Files.readAllBytes(copy.toPath()));

		shadowOf(files).clickMenuItem(R.id.menu_fav);
		FavListing offline = (FavListing) next(files);
		ListView favList = (ListView) offline.findViewById(R.id.listview);
		assertEquals("1 File(s)", ((TextView) offline.findViewById(R.id.id_count)).getText().toString());
		tapRow(favList, "report.txt");
		// The row opens the local copy through ACTION_VIEW with its file Uri, so no download is
		// started.
		Intent view = shadowOf(offline).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(copy), view.getData());
	}

	@Test
	public void offlineViewFetchesAChangedFileAgainAndDropsADeletedOne() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		Files.write(serverFile("ann@mail.example", "plan.txt").toPath(), "draft".getBytes());
		Files.write(serverFile("ann@mail.example", "old.txt").toPath(), "old".getBytes());
		bindable(FavService.class);
		MyFilesListing files = signInToFileList("ann@mail.example", "secret1");
		ListView list = (ListView) files.findViewById(R.id.mylistview);
		contextMenu(list, "plan.txt", "Mark for Offline View");
		contextMenu(list, "old.txt", "Mark for Offline View");
		File plan = offlineCopy(files, "plan.txt"), old = offlineCopy(files, "old.txt");
		waitWithClock("both offline copies", () -> plan.exists() && old.exists());

		// plan.txt is replaced through an upload, while old.txt is deleted directly in the store.
		uploadOnServer("ann@mail.example", "secret1", "/", "plan.txt", "final".getBytes());
		assertTrue(serverFile("ann@mail.example", "old.txt").delete());
		shadowOf(files).clickMenuItem(R.id.menu_fav);
		FavListing offline = (FavListing) next(files);

		// Opening Offline View alone brings the changed content back.
		waitWithClock("the changed file fetched again", () -> plan.exists() && "final".equals(read(plan)));
		// The count of 1 shows old.txt was dropped, and the row lookup confirms plan.txt stayed.
		assertEquals("1 File(s)", ((TextView) offline.findViewById(R.id.id_count)).getText().toString());
		row((ListView) offline.findViewById(R.id.listview), "plan.txt");
	}

	@Test
	public void aFileRemovedFromOfflineViewLosesItsCopyOnTheNextRefresh() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		Files.write(serverFile("ann@mail.example", "memo.txt").toPath(), "memo".getBytes());
		bindable(FavService.class);
		MyFilesListing files = signInToFileList("ann@mail.example", "secret1");
		contextMenu((ListView) files.findViewById(R.id.mylistview), "memo.txt", "Mark for Offline View");
		File copy = offlineCopy(files, "memo.txt");
		waitWithClock("the offline copy", copy::exists);
		shadowOf(files).clickMenuItem(R.id.menu_fav);
		FavListing offline = (FavListing) next(files);

		// The cross on a row removes it; with the last entry gone, the empty text shows no_fav.
		row((ListView) offline.findViewById(R.id.listview), "memo.txt").findViewById(R.id.id_crossImage).performClick();
		assertEquals(offline.getString(R.string.no_fav), ((TextView) offline.findViewById(R.id.empty)).getText().toString());
		offline.finish();
		shadowOf(files).clickMenuItem(R.id.menu_refresh);
		// The check follows the refresh click directly, so the copy must already be gone when the
		// click returns.
		assertFalse(copy.exists());
	}

	/**
	 * Builds the same path as in the first test: temp/<name>/<name> under the app's external files
	 * directory.
	 */
	private static File offlineCopy(android.app.Activity a, String name) {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + a.getPackageName() + "/files/temp/" + name + "/" + name);
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()));
		} catch (java.io.IOException e) {
			// Returning null while the file cannot be read lets a wait condition such as
			// "final".equals(read(plan)) stay false instead of throwing.
			return null;
		}
	}
}
