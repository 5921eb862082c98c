/*
 * Runs the search screen over a signed-in user's server files and checks its results list, its
 * empty state, and what tapping or exporting a result starts. Each test puts files on the server
 * and signs in to the file list. Some tests then register a fake app through install so that
 * implicit intents resolve. The search helper starts the results screen and waits until it stops
 * saying "Searching...", and row reads results back as "name path" strings.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search from the file list: Android's search dialog hands the query to MySearchListing. */
public class SearchTest extends AppTestBase {

	/**
	 * The account that every test here signs up and signs in with.
	 */
	private static final String ANN = "ann@mail.example";

	@Before
	public void annWithSdCard() throws Exception {
		signUpOnServer(ANN, "secret1");
		// Set before any screen starts, so storage checks made while a screen starts up already
		// see the card as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void findsANameInTwoFoldersAndOpensOne() throws Exception {
		serverFile(ANN, "Work").mkdirs();
		serverFile(ANN, "Home").mkdirs();
		Files.write(serverFile(ANN, "Work/report.txt").toPath(), "work".getBytes());
		Files.write(serverFile(ANN, "Home/report.txt").toPath(), "home".getBytes());
		Files.write(serverFile(ANN, "notes.txt").toPath(), "notes".getBytes());
		MyFilesListing files = signInToFileList(ANN, "secret1");
		install(files, Intent.ACTION_VIEW, "text/plain");

		// "report" matches both report.txt files and not notes.txt, so the count reads 0 folders
		// and 2 files.
		Activity search = search(files, "report");
		ListView results = (ListView) search.findViewById(android.R.id.list);
		assertEquals("0 Folder(s) , 2 File(s)", ((TextView) search.findViewById(R.id.id_count)).getText().toString());
		assertEquals("report.txt /Home/", row(results, 0));
		// Rows come back Home before Work, so row index 1 is the Work copy; tapping it must open
		// the file whose content is "work".
		assertEquals("report.txt /Work/", row(results, 1));
		results.performItemClick(results.getChildAt(1), 1, 1);
		// The viewer is not recorded within the click, so the test polls until a started activity
		// shows up.
		waitFor("the viewer", () -> shadowOf(search).peekNextStartedActivity() != null);

		Intent viewer = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		// The viewer's data URI is a local path; reading it proves that the Work copy, not the
		// Home one, was handed over.
		assertEquals("work", new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath())));
	}

	@Test
	public void noMatchShowsNoResult() throws Exception {
		Files.write(serverFile(ANN, "notes.txt").toPath(), "notes".getBytes());
		MyFilesListing files = signInToFileList(ANN, "secret1");

		Activity search = search(files, "holiday");

		assertEquals("No result", ((TextView) search.findViewById(R.id.empty)).getText().toString());
		// With no match, the count line is not visible at all.
		assertNotEquals(View.VISIBLE, search.findViewById(R.id.id_count).getVisibility());
	}

	@Test
	public void aSongExportedBeforeOpensFromItsCopyWithoutTheInstallHint() throws Exception {
		serverFile(ANN, "Music").mkdirs();
		Files.write(serverFile(ANN, "Music/song.mp3").toPath(), "ID3 tune".getBytes());
		MyFilesListing files = signInToFileList(ANN, "secret1");
		// Only ACTION_SEND of audio is registered, so the export chooser has an app to offer for
		// the mp3.
		install(files, Intent.ACTION_SEND, "audio/*");
		Activity search = search(files, "song");
		ListView results = (ListView) search.findViewById(android.R.id.list);
		chooseFromContextMenu(results.getChildAt(0), R.id.id_export);
		// The request is peeked, not consumed, so it can be matched in receiveResult after next
		// has taken the chooser screen.
		Intent asked = shadowOf(search).peekNextStartedActivityForResult().intent;
		Activity export = next(search);
		ListView apps = (ListView) export.findViewById(android.R.id.list);
		apps.performItemClick(apps.getChildAt(1), 1, 1);
		// Robolectric does not pass a started screen's result back by itself, so the chooser's
		// code and intent are handed to the search screen by hand.
		shadowOf(search).receiveResult(asked, shadowOf(export).getResultCode(), shadowOf(export).getResultIntent());
		waitFor("the song handed to the app", () -> shadowOf(search).peekNextStartedActivity() != null);
		// Discards the intent that handed the song to the app, so the next getNextStartedActivity
		// sees only what the second tap starts.
		shadowOf(search).getNextStartedActivity();
		// The toast count before the tap; an unchanged count afterwards shows the tap raised no
		// install hint.
		int toasts = ShadowToast.shownToastCount();

		results.performItemClick(results.getChildAt(0), 0, 0);

		// No wait is used here: the player intent must already be recorded when the click returns.
		Intent player = shadowOf(search).getNextStartedActivity();
		assertNotNull(player);
		assertEquals("audio/mpeg", player.getType());
		assertEquals("no toast", toasts, ShadowToast.shownToastCount());
	}

	/** Android's search dialog, opened by the file list's search item, starts the searchable screen with the query. */
	private Activity search(MyFilesListing files, String query) {
		// The search item is clicked as a user would click it. The results screen is then started
		// directly with the ACTION_SEARCH intent, which carries the query and an app-data bundle
		// whose isfromworkspace flag is false.
		shadowOf(files).clickMenuItem(R.id.menu_search);
		Bundle appData = new Bundle();
		appData.putBoolean("isfromworkspace", false);
		Activity search = start(new Intent(Intent.ACTION_SEARCH).setClass(files, MySearchListing.class)
				.putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData));
		TextView empty = (TextView) search.findViewById(R.id.empty);
		// The empty view reads "Searching..." until the search ends; any other text means that
		// results or "No result" are in place.
		waitFor("the results", () -> !empty.getText().toString().equals("Searching..."));
		return search;
	}

	/** Another app on the device that takes the given action and type. */
	private static void install(Activity a, String action, String type) throws Exception {
		ComponentName app = new ComponentName("org.example.app", "org.example.app.Main");
		IntentFilter filter = new IntentFilter(action);
		// Without CATEGORY_DEFAULT, implicit intents sent with startActivity would not match this
		// activity.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(type);
		// The activity is registered before its filter is attached to it.
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	/**
	 * Joins a row's name and path with one space; for example, "report.txt" and "/Home/" give
	 * "report.txt /Home/". Only rows currently laid out as list children can be read.
	 */
	private static String row(ListView list, int i) {
		View r = list.getChildAt(i);
		return ((TextView) r.findViewById(R.id.filefoldername)).getText() + " "
				+ ((TextView) r.findViewById(R.id.filefolderpath)).getText();
	}
}
