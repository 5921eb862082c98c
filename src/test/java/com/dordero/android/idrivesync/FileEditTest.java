/*
 * Covers creating, renaming and deleting items in the file list against the local server. Each
 * test seeds the server through signInWith and drives the menu or dialog as a user would. It then
 * waits for a toast or the new list, and checks both the shown rows and the server's files.
 * Refusals asserted right after the tap are expected with no wait, while the server's answers are
 * waited for. The helpers at the end count the app's stored folder rows, read a server file and
 * wait for a toast of exact text.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;

import com.dordero.android.idrivesync.util.IDriveSyncContentProvider;
import com.dordero.android.idrivesync.view.ClearableEditText;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FileEditTest extends FileListTestBase {

	@Test
	public void aNewFolderAppearsInTheListAndOnTheServer() throws Exception {
		signInWith("notes.txt");

		shadowOf(files).clickMenuItem(R.id.menu_newFolder);
		fillIn(R.id.folderval, "Reports", R.id.newfolder_ok);

		waitFor("the new folder", () -> names().contains("Reports"));
		assertEquals(Arrays.asList("Reports", "notes.txt"), names());
		// Folders and files are counted apart, so Reports and notes.txt give one of each.
		assertEquals("1 Folder(s) , 1 File(s)", footer());
		assertTrue(serverFile(ANN, "Reports").isDirectory());
	}

	@Test
	public void newFolderNamesAreCheckedAndTheServersRefusalShows() throws Exception {
		signInWith("Docs/");
		shadowOf(files).clickMenuItem(R.id.menu_newFolder);

		// A blank name, forbidden characters and a name already in the list each get their own
		// toast, asserted without waiting.
		fillIn(R.id.folderval, "  ", R.id.newfolder_ok);
		assertEquals("Folder name cannot be blank", ShadowToast.getTextOfLatestToast());
		fillIn(R.id.folderval, "a:b", R.id.newfolder_ok);
		assertEquals("File / Folder name cannot contain characters < > ` / ? | : * \" .", ShadowToast.getTextOfLatestToast());
		fillIn(R.id.folderval, "Docs", R.id.newfolder_ok);
		assertEquals("Folder already exists", ShadowToast.getTextOfLatestToast());

		// This folder exists only on the server, so the list's duplicate check passes and the
		// refusal comes back from the server, worded differently.
		serverFile(ANN, "Made elsewhere").mkdirs();
		fillIn(R.id.folderval, "Made elsewhere", R.id.newfolder_ok);
		// Waits until the toast is no longer the local refusal, since the server's answer arrives
		// later.
		waitFor("the server's answer", () -> !"Folder already exists".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("File / Folder already exists.", ShadowToast.getTextOfLatestToast());
		// The refusal leaves the list as it was, with only Docs shown.
		assertEquals(Arrays.asList("Docs"), names());
	}

	@Test
	public void renameFromTheContextMenuTheMoreMenuAndTheQuickAction() throws Exception {
		signInWith("notes.txt");

		contextMenu("notes.txt", R.id.id_rename);
		// The rename dialog opens with the current name already filled in.
		assertEquals("notes.txt", ((ClearableEditText) ShadowDialog.getLatestDialog().findViewById(R.id.enckeyval)).getText().toString());
		fillIn(R.id.enckeyval, "memo.txt", R.id.newfolder_ok);
		waitForToast("File / Folder renamed successfully");
		assertEquals(Arrays.asList("memo.txt"), names());

		// Every successful rename shows the same text, so the toast is reset to keep the next wait
		// from passing on the previous one.
		ShadowToast.reset();
		quickAction("memo.txt", "More");
		// Item 0 of the More dialog opens the same rename dialog.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		fillIn(R.id.enckeyval, "plan.txt", R.id.newfolder_ok);
		waitForToast("File / Folder renamed successfully");
		assertEquals(Arrays.asList("plan.txt"), names());

		ShadowToast.reset();
		// With landscape qualifiers, the quick-action popup offers Rename as an entry of its own,
		// which this third path uses.
		RuntimeEnvironment.setQualifiers("+land");
		quickAction("plan.txt", "Rename");
		fillIn(R.id.enckeyval, "todo.txt", R.id.newfolder_ok);
		waitForToast("File / Folder renamed successfully");
		assertEquals(Arrays.asList("todo.txt"), names());
		// Three renames moved one file: its content is still the text written for notes.txt, and
		// the old name is gone from the server.
		assertEquals("content of notes.txt", read("todo.txt"));
		assertFalse(serverFile(ANN, "notes.txt").exists());
	}

	@Test
	public void renameNamesAreCheckedAndAnExistingNameIsRefused() throws Exception {
		signInWith("a.txt", "b.txt");
		contextMenu("a.txt", R.id.id_rename);

		// An empty, an unchanged and an illegal name are refused at once, and the unchanged name
		// counts as already existing.
		fillIn(R.id.enckeyval, "", R.id.newfolder_ok);
		assertEquals("File / Folder name cannot be blank", ShadowToast.getTextOfLatestToast());
		fillIn(R.id.enckeyval, "a.txt", R.id.newfolder_ok);
		assertEquals("File / Folder already exists.", ShadowToast.getTextOfLatestToast());
		fillIn(R.id.enckeyval, "a?.txt", R.id.newfolder_ok);
		assertEquals("File / Folder name cannot contain characters < > ` / ? | : * \" .", ShadowToast.getTextOfLatestToast());

		// The toast from the unchanged name has the same text as the one expected here, so it is
		// cleared first.
		ShadowToast.reset();
		fillIn(R.id.enckeyval, "b.txt", R.id.newfolder_ok);
		waitForToast("File / Folder already exists.");
		assertEquals(Arrays.asList("a.txt", "b.txt"), names());
		// The refused rename left a.txt and its content untouched.
		assertEquals("content of a.txt", read("a.txt"));
	}

	@Test
	public void deleteOneItemRemovesItFromTheListAndTheServer() throws Exception {
		signInWith("Docs/", "notes.txt");

		contextMenu("notes.txt", R.id.id_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitForToast("File deleted successfully");
		assertEquals(Arrays.asList("Docs"), names());
		// After the delete the footer reads one folder and zero files.
		assertEquals("1 Folder(s) , 0 File(s)", footer());
		assertFalse(serverFile(ANN, "notes.txt").exists());
	}

	@Test
	public void deleteManyInEditModeRemovesThemFromTheListAndTheServer() throws Exception {
		signInWith("Docs/", "a.txt", "b.txt");

		// In edit mode a tap selects a row, so tapping Docs marks it for deletion instead of
		// opening it.
		shadowOf(files).clickMenuItem(R.id.menu_edit);
		tap("Docs");
		tap("b.txt");
		shadowOf(files).clickMenuItem(R.id.menu_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitForToast("Selected items have been deleted");
		assertEquals(Arrays.asList("a.txt"), names());
		assertFalse(serverFile(ANN, "Docs").exists());
		assertFalse(serverFile(ANN, "b.txt").exists());
		assertTrue(serverFile(ANN, "a.txt").exists());
	}

	@Test
	public void deletingAFolderDropsTheStoredRowsOfItsSubFolders() throws Exception {
		// A nested path makes signInWith create Docs/Old with plan.txt inside it.
		signInWith("Docs/Old/plan.txt");
		tap("Docs");
		waitForList();
		tap("Old");
		waitForList();
		// Two back presses return from Old through Docs to the root.
		files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Visiting Docs and Old left two stored rows whose referencefolder starts with /Docs.
		assertEquals(2, storedRows("/Docs%"));

		contextMenu("Docs", R.id.id_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("Folder deleted successfully");

		// Deleting Docs must also drop the row stored for its subfolder Old, not just its own.
		assertEquals(0, storedRows("/Docs%"));
	}

	/**
	 * Counts rows at the app's FILE_INFO_URI whose referencefolder matches the LIKE pattern, where
	 * % matches any ending. For example, /Docs% matches both /Docs and /Docs/Old. The cursor is
	 * closed by try-with-resources.
	 */
	int storedRows(String folderLike) {
		try (Cursor c = files.getContentResolver().query(IDriveSyncContentProvider.FILE_INFO_URI, null,
				"referencefolder LIKE ?", new String[] { folderLike }, null)) {
			return c.getCount();
		}
	}

	/**
	 * Reads the server copy with the platform's default charset, the same one write used for its
	 * bytes.
	 */
	String read(String path) throws Exception {
		return new String(Files.readAllBytes(serverFile(ANN, path).toPath()));
	}

	/**
	 * Compares the latest toast exactly, so an earlier toast with the same text satisfies it at
	 * once; hence the resets before repeated messages.
	 */
	void waitForToast(String text) {
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
