/*
 * Robolectric tests that drive MoveDialog end to end against files kept on a local server store.
 * Each test seeds that store through serverFile, signs in, opens the dialog from a row's context
 * menu, picks a target folder and presses the action button. It then checks the toast and the
 * files on disk. The dialog loads each folder asynchronously, so every step first waits until the
 * title progress bar is hidden. The paste tests reach the dialog through a shared workspace, using
 * pasteFromBobsWorkspace.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import com.dordero.android.idrivesync.view.ClearableEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Move and copy through MoveDialog: within the account, and from a workspace into the account. */
public class MoveCopyTest extends AppTestBase {

	private static final String ANN = "ann@mail.example";

	@Test
	public void movesAFileIntoANewFolder() throws Exception {
		signUpOnServer(ANN, "secret1");
		serverFile(ANN, "Docs").mkdirs();
		Files.write(serverFile(ANN, "notes.txt").toPath(), "hello".getBytes());
		MyFilesListing files = signInToFileList(ANN, "secret1");
		ListView list = (ListView) files.findViewById(R.id.mylistview);

		// Row 1 is notes.txt, listed after the Docs folder at row 0.
		chooseFromContextMenu(list.getChildAt(1), R.id.id_move);
		MoveDialog move = (MoveDialog) next(files);
		ListView folders = listed(move);
		// The store holds one folder and one file, so a count of 1 shows the dialog lists only
		// Docs and not the file being moved.
		assertEquals(1, folders.getCount());
		move.findViewById(R.id.id_createfolder).performClick();
		Dialog newFolder = ShadowDialog.getLatestDialog();
		((ClearableEditText) newFolder.findViewById(R.id.folderval)).setText("Archive");
		newFolder.findViewById(R.id.newfolder_ok).performClick();
		// Creating the folder also opens it, so the header reads Archive once the listing is done;
		// the move then targets Archive.
		waitFor("the new folder", () -> move.textHeader.getText().toString().equals("Archive") && !loading(move));
		move.findViewById(R.id.id_move).performClick();
		waitFor("the move", move::isFinishing);

		assertEquals("Selected items have been moved", ShadowToast.getTextOfLatestToast());
		assertTrue(serverFile(ANN, "Archive/notes.txt").isFile());
		assertFalse(serverFile(ANN, "notes.txt").exists());
		returnTo(files);
		// The root now shows Docs and Archive and no files, because notes.txt left it.
		assertEquals("2 Folder(s) , 0 File(s)", ((TextView) files.findViewById(R.id.id_count)).getText().toString());
	}

	@Test
	public void movesAFileInAPrivateKeyAccount() throws Exception {
		// The extra argument gives the account a private key, and the same key is passed at
		// sign-in below.
		signUpOnServer(ANN, "secret1", "annkey1");
		serverFile(ANN, "Docs").mkdirs();
		Files.write(serverFile(ANN, "notes.txt").toPath(), "hello".getBytes());
		MyFilesListing files = signInToFileList(ANN, "secret1", "annkey1");

		chooseFromContextMenu(((ListView) files.findViewById(R.id.mylistview)).getChildAt(1), R.id.id_move);
		MoveDialog move = (MoveDialog) next(files);
		ListView folders = listed(move);
		// Opening Docs makes it the move target.
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		waitFor("Docs", () -> !loading(move));
		move.findViewById(R.id.id_move).performClick();
		waitFor("the move", move::isFinishing);

		assertEquals("Selected items have been moved", ShadowToast.getTextOfLatestToast());
		assertTrue(serverFile(ANN, "Docs/notes.txt").isFile());
		assertFalse(serverFile(ANN, "notes.txt").exists());
	}

	@Test
	public void copiesAWorkspaceFileIntoTheAccount() throws Exception {
		MoveDialog paste = pasteFromBobsWorkspace();
		// Opened through Copy, the dialog's action button reads Paste rather than move.
		assertEquals("Paste", ((Button) paste.findViewById(R.id.id_move)).getText().toString());
		ListView folders = listed(paste);
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		waitFor("Docs", () -> !loading(paste));

		paste.findViewById(R.id.id_move).performClick();
		waitFor("the copy", paste::isFinishing);

		assertEquals("plan.txt has been copied to /Docs", ShadowToast.getTextOfLatestToast());
		assertEquals("plan", new String(Files.readAllBytes(serverFile(ANN, "Docs/plan.txt").toPath())));
		// The source in the sharing account is still there, so this was a copy and not a move.
		assertTrue(serverFile("bob@mail.example", "Team/plan.txt").isFile());
	}

	@Test
	public void moveOntoAnExistingNameIsRefused() throws Exception {
		signUpOnServer(ANN, "secret1");
		Files.write(serverFile(ANN, "notes.txt").toPath(), "top".getBytes());
		serverFile(ANN, "Docs").mkdirs();
		Files.write(serverFile(ANN, "Docs/notes.txt").toPath(), "inner".getBytes());
		MyFilesListing files = signInToFileList(ANN, "secret1");
		ListView list = (ListView) files.findViewById(R.id.mylistview);
		// Opening Docs first means the context menu below picks Docs/notes.txt, whose name already
		// exists at the root where the dialog opens.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("Docs", () -> !files.isLoading && list.getCount() == 2);

		chooseFromContextMenu(list.getChildAt(0), R.id.id_move);
		MoveDialog move = (MoveDialog) next(files);
		listed(move);
		move.findViewById(R.id.id_move).performClick();
		// Closing the dialog with id 2 marks that the server has answered.
		waitFor("the server's answer", () -> shadowOf(move).getDialogById(2) == null);

		assertEquals("Unable to move file(s) / folder(s)", ShadowToast.getTextOfLatestToast());
		// On refusal the dialog stays open, and neither file's content changes.
		assertFalse(move.isFinishing());
		assertEquals("inner", new String(Files.readAllBytes(serverFile(ANN, "Docs/notes.txt").toPath())));
		assertEquals("top", new String(Files.readAllBytes(serverFile(ANN, "notes.txt").toPath())));
	}

	@Test
	public void aFailedPasteLeavesTheFoldersInView() throws Exception {
		MoveDialog paste = pasteFromBobsWorkspace();
		// Docs gets a subfolder so its listing has exactly one row, which the wait below uses to
		// know it loaded.
		serverFile(ANN, "Docs/Old").mkdirs();
		ListView folders = listed(paste);
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		waitFor("Docs", () -> !loading(paste) && folders.getCount() == 1);
		// Back leaves Docs, so row 0 is Docs again for the click further down.
		paste.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// another device removes Docs
		new File(serverFile(ANN, "Docs"), "Old").delete();
		// Old is deleted first because File.delete removes only an empty directory.
		serverFile(ANN, "Docs").delete();

		folders.performItemClick(folders.getChildAt(0), 0, 0);
		waitFor("Docs", () -> !loading(paste));
		assertEquals("Folder not found", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, folders.getVisibility());
		// The count is noted so the wait notices the next toast, even if its text matches the one
		// already shown.
		int toasts = ShadowToast.shownToastCount();
		paste.findViewById(R.id.id_move).performClick();
		waitFor("the server's answer", () -> ShadowToast.shownToastCount() > toasts);

		assertEquals("Folder not found", ShadowToast.getTextOfLatestToast());
		// The progress dialog must be dismissed after the failure, and the paste must not create
		// Docs again.
		assertNull("Copying... is still up", shadowOf(paste).getDialogById(5));
		assertFalse(paste.isFinishing());
		assertFalse(serverFile(ANN, "Docs").exists());
	}

	/** Bob shares Team (plan.txt) with Ann; Ann opens it and picks Copy on plan.txt. */
	private MoveDialog pasteFromBobsWorkspace() throws Exception {
		signUpOnServer(ANN, "secret1");
		signUpOnServer("bob@mail.example", "secret2");
		serverFile(ANN, "Docs").mkdirs();
		serverFile("bob@mail.example", "Team").mkdirs();
		Files.write(serverFile("bob@mail.example", "Team/plan.txt").toPath(), "plan".getBytes());
		String created = postToServer("https://mobile.workspaces.example/workspacesapp/create", "username=bob%40mail.example"
				+ "&password=secret2&path=%2FTeam&create=1&members=%7B%22ann%40mail.example%22%3A%7B%22permission%22%3A1%7D%7D");
		// Pulls the subaccount value out of the create response; the join request below needs it.
		String sub = created.replaceAll(".*\"subaccount\":\"([^\"]+)\".*", "$1");
		postToServer("https://mobile.workspaces.example/workspacesapp/join", "username=ann%40mail.example&password=secret1&subaccount=" + sub);

		MyFilesListing files = signInToFileList(ANN, "secret1");
		shadowOf(files).clickMenuItem(R.id.menu_workspace);
		Activity workspaces = next(files);
		ListView rows = (ListView) workspaces.findViewById(R.id.mylistview);
		// Waits for more than one row before tapping row 0.
		waitFor("the workspaces", () -> rows.getCount() > 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		MyFilesListing team = (MyFilesListing) next(workspaces);
		waitFor("the workspace's files", () -> !team.isLoading);
		// Row 0 of the workspace is Team/plan.txt; choosing Copy opens MoveDialog in paste mode.
		chooseFromContextMenu(((ListView) team.findViewById(R.id.mylistview)).getChildAt(0), R.id.id_copy);
		return (MoveDialog) next(team);
	}

	/**
	 * Waits until the dialog's current folder has loaded, then returns its list.
	 */
	private ListView listed(MoveDialog move) {
		waitFor("the folders", () -> !loading(move));
		return (ListView) move.findViewById(R.id.mylistview);
	}

	/**
	 * The dialog counts as loading while its title progress bar is visible.
	 */
	private static boolean loading(MoveDialog move) {
		return move.titleProgressBar.getVisibility() == View.VISIBLE;
	}
}
