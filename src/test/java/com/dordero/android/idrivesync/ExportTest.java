/*
 * Checks the Export action from the file list's context menu against the local server. It installs
 * an app that takes plain-text sends and exports a server file through the chooser. The list must
 * then start that app with the downloaded bytes attached. Storage is mounted before each test, as
 * on a device.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ExportTest extends AppTestBase {

	@Before
	public void deviceStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void exportHandsTheDownloadedFileToTheChosenApp() throws Exception {
		IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND);
		sendText.addCategory(Intent.CATEGORY_DEFAULT);
		sendText.addDataType("text/plain");
		// The returned ComponentName is what the sent intent must name.
		ComponentName notes = installApp("Notes", sendText);
		signUpOnServer("ann@mail.example", "secret1");
		Files.write(serverFile("ann@mail.example", "report.txt").toPath(), "quarterly figures".getBytes());
		MyFilesListing files = signInToFileList("ann@mail.example", "secret1");

		contextMenu((ListView) files.findViewById(R.id.mylistview), "report.txt", "Export");
		Activity chooser = next(files);
		ListView apps = (ListView) chooser.findViewById(android.R.id.list);
		// Looks up the save-to-SD-card entry, which the chooser lists beside the apps.
		row(apps, chooser.getString(R.string.SAVE_TO_SD_CARD));
		tapRow(apps, "Notes");
		// The chooser's result goes back to the file list by hand, and the send that follows is
		// waited for.
		returnResult(files, chooser);

		waitFor("the file handed to Notes", () -> shadowOf(files).peekNextStartedActivity() != null);
		Intent sent = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(notes, sent.getComponent());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream is a file path, and its bytes must equal what was written on the server.
		assertArrayEquals("quarterly figures".getBytes(), Files.readAllBytes(new File(stream.getPath()).toPath()));
	}
}
