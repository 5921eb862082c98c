/*
 * Exercises workspaces end to end. The app is driven through Robolectric screens, while the
 * fixture and some server-side changes go straight to the local server as HTTP form posts. share()
 * builds the usual starting point: ANN's folder made a workspace with BOB invited, or joined as
 * well. Later checks read the server's sub-account properties files, found in serverData/accounts
 * by their "ws" prefix, where member.<email> holds two comma-separated numbers. Row actions are
 * reached through the popup that a row's quick-action button opens, and confirmations through the
 * latest AlertDialog. Static member lists are cleared before each test so one test's members do
 * not show in the next.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Workspaces: list, create, manage members, join, leave, remove, unshare, open. */
public class WorkspacesTest extends AppTestBase {
	/**
	 * BOB signs up with secret2 in share(), ANN with secret1.
	 */
	static final String ANN = "ann@mail.example", BOB = "bob@mail.example";

	/** Each test is a fresh start of the app: the screens' static lists start empty, as in a new process. */
	@Before
	public void freshProcess() {
		// Two of the lists are reached by field name through reflection and emptied in place. The
		// other two are cleared directly, and the task's members field is reset to null rather
		// than emptied.
		for (String f : new String[] { "memberEmails", "invitieEmails" })
			ReflectionHelpers.<java.util.List<?>>getStaticField(CreateWorkspaceDialog.class, f).clear();
		CreateWorkspaceDialog.members.clear();
		CreateWorkspaceDialog.membersToRemove.clear();
		ReflectionHelpers.setStaticField(com.dordero.android.idrivesync.util.ListMamberOfWorkspaceTask.class, "members", null);
	}

	@Test
	public void ownerCreatesAWorkspaceFromTheListWithAMember() throws Exception {
		signUpOnServer(ANN, "secret1");
		Activity list = workspaceList(signInToFileList(ANN, "secret1"));
		// With no workspaces yet, the list's empty view reads "No WorkSpaces".
		waitFor("the empty list", () -> "No WorkSpaces".equals(text(list, R.id.empty)));

		shadowOf(list).clickMenuItem(R.id.menu_create_workspace);
		Dialog name = ShadowDialog.getLatestDialog();
		type(name, R.id.folderval, "Team");
		name.findViewById(R.id.newfolder_ok).performClick();
		waitFor("the manage screen", () -> shadowOf(list).peekNextStartedActivity() != null);
		Activity manage = next(list);
		assertEquals("Manage WorkSpace", text(manage, R.id.id_header_filelist));
		// Naming the workspace already makes the folder on the server, before any member is added.
		assertTrue(serverFile(ANN, "Team").isDirectory());

		type(manage, R.id.id_et_text, BOB);
		((EditText) manage.findViewById(R.id.id_et_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Invited(1)", text(manage, R.id.id_tv_memberInvitie));
		// The contact goes into the device's contacts, where pickContact finds its e-mail row by
		// address.
		addContact(1, "Carl", "Park", "carl@mail.example");
		manage.findViewById(R.id.btn_img_contact).performClick();
		pickContact(manage, "carl@mail.example");
		assertEquals("Invited(2)", text(manage, R.id.id_tv_memberInvitie));
		// Ticks BOB's box. After the update BOB reads 0,0, while carl, left unticked, reads 1,0.
		row(manage, R.id.id_lv_invitielist, BOB).findViewById(R.id.id_ckbox_1).performClick();
		manage.findViewById(R.id.btn_create).performClick();
		waitFor("the update", () -> manage.isFinishing());
		assertEquals("WorkSpace updated successfully", ShadowToast.getTextOfLatestToast());

		Properties ws = workspaceProps();
		assertEquals("/Team", ws.getProperty("path"));
		assertEquals("0,0", ws.getProperty("member." + BOB));
		assertEquals("1,0", ws.getProperty("member.carl@mail.example"));
		// The app's local record of /Team now marks it as a workspace with "W".
		assertEquals("W", com.dordero.android.idrivesync.util.Utility.isFolderShared(list, "/", "Team"));
		// A workspace row shows its owner's address.
		assertTrue(hasText(row(list, R.id.mylistview, "Team"), ANN));
	}

	@Test
	public void invitedMemberJoinsAndOpensTheWorkspaceFiles() throws Exception {
		share("/Team", false);
		java.nio.file.Files.write(serverFile(ANN, "Team/plan.txt").toPath(), "plan".getBytes());
		Activity list = workspaceList(signInToFileList(BOB, "secret2"));
		waitFor("the workspace", () -> "1 WorkSpaces".equals(footer(list)));
		assertTrue(hasText(row(list, R.id.mylistview, "Team"), ANN));
		tap(list, "Team");
		// While BOB has only been invited, tapping the workspace opens nothing.
		assertEquals(null, shadowOf(list).peekNextStartedActivity());

		action(list, "Team", "Join");
		// Once the join is done, the row's first quick action reads Leave, and the server holds
		// 1,1 for BOB.
		waitFor("the join", () -> actions(list, "Team").startsWith("Leave"));
		assertEquals("1,1", workspaceProps().getProperty("member." + BOB));
		tap(list, "Team");
		Activity files = next(list);
		// Waits for the count to start with "0 Folder", which shows a listing has arrived, then
		// checks the exact text.
		waitFor("the workspace's files", () -> text(files, R.id.id_count).startsWith("0 Folder"));
		assertEquals("0 Folder(s) , 1 File(s)", text(files, R.id.id_count));
		assertTrue(hasText(files.findViewById(R.id.mylistview), "plan.txt"));
	}

	@Test
	public void memberLeavesFromTheMemberListAndRejoins() throws Exception {
		share("/Team", true);
		Activity list = workspaceList(signInToFileList(BOB, "secret2"));
		waitFor("the workspace", () -> "1 WorkSpaces".equals(footer(list)));

		action(list, "Team", "Manage");
		waitFor("the member list", () -> shadowOf(list).peekNextStartedActivity() != null);
		Activity members = next(list);
		// Two members: ANN, whose row says Owner, and BOB after his join.
		assertEquals("Members(2)", text(members, R.id.id_tv_member_count));
		assertTrue(hasText(row(members, R.id.id_lv_memberlist, ANN), "Owner"));
		// Tapping his own status on the member list closes that screen and asks for confirmation;
		// ok() confirms it.
		row(members, R.id.id_lv_memberlist, BOB).findViewById(R.id.id_tv_status).performClick();
		assertTrue(members.isFinishing());
		ok();
		// After a leave, BOB's entry reads 1,3 on the server.
		waitFor("the leave", () -> "1,3".equals(workspaceProps().getProperty("member." + BOB)));

		// The workspace list reads the server again and now offers Rejoin for the row.
		waitFor("the list read again", () -> actions(list, "Team").startsWith("Rejoin"));
		action(list, "Team", "Rejoin");
		waitFor("the rejoin", () -> actions(list, "Team").startsWith("Leave"));
		assertEquals("1,1", workspaceProps().getProperty("member." + BOB));
		action(list, "Team", "Leave");
		ok();
		waitFor("the leave from the list", () -> actions(list, "Team").startsWith("Rejoin"));
		assertEquals("1,3", workspaceProps().getProperty("member." + BOB));
	}

	@Test
	public void ownerUnsharesTheWorkspace() throws Exception {
		share("/Team", true);
		Activity list = workspaceList(signInToFileList(ANN, "secret1"));
		waitFor("the workspace", () -> "1 WorkSpaces".equals(footer(list)));
		action(list, "Team", "Unshare");
		ok();
		waitFor("the empty list", () -> "No WorkSpaces".equals(text(list, R.id.empty)));
		// Unsharing marks the sub-account removed=y and keeps its properties file, which
		// workspaceProps can still read.
		assertEquals("y", workspaceProps().getProperty("removed"));
	}

	@Test
	public void invitedAccountRemovesTheWorkspace() throws Exception {
		share("/Team", false);
		Activity list = workspaceList(signInToFileList(BOB, "secret2"));
		waitFor("the workspace", () -> "1 WorkSpaces".equals(footer(list)));
		action(list, "Team", "Remove");
		ok();
		waitFor("the empty list", () -> "No WorkSpaces".equals(text(list, R.id.empty)));
		// Removing the workspace as the invited account deletes BOB's member entry.
		assertEquals(null, workspaceProps().getProperty("member." + BOB));
	}

	@Test
	public void ownerRemovesAMemberAndMakesAnInviteeReadOnly() throws Exception {
		share("/Team", true);
		// A second create on /Team, sent with the existing sub-account, invites carl with
		// permission 1. workspaceProps later calls sub(), which asserts there is still just one
		// workspace file, so this post did not add another.
		post("https://mobile.workspace-service.example/workspacesapp/create", "username", ANN, "password", "secret1",
				"path", "/Team", "members", "{\"carl@mail.example\":{\"permission\":1}}", "subaccount", sub());
		Activity list = workspaceList(signInToFileList(ANN, "secret1"));
		waitFor("the workspace", () -> "1 WorkSpaces".equals(footer(list)));
		action(list, "Team", "Manage");
		Activity manage = next(list);
		waitFor("the members", () -> "Members(1)".equals(text(manage, R.id.id_tv_member_count)));
		assertEquals("Invited(1)", text(manage, R.id.id_tv_memberInvitie));

		// The remove button asks for confirmation first; ok() confirms it before carl's box is
		// ticked.
		row(manage, R.id.id_lv_memberlist, BOB).findViewById(R.id.id_btn_remove).performClick();
		ok();
		row(manage, R.id.id_lv_invitielist, "carl@mail.example").findViewById(R.id.id_ckbox_1).performClick();
		manage.findViewById(R.id.btn_create).performClick();
		waitFor("the update", () -> manage.isFinishing());
		assertEquals("WorkSpace updated successfully", ShadowToast.getTextOfLatestToast());
		Properties ws = workspaceProps();
		assertEquals(null, ws.getProperty("member." + BOB));
		// Carl, invited with permission 1, reads 0,0 after his box is ticked, while BOB's entry is
		// gone.
		assertEquals("0,0", ws.getProperty("member.carl@mail.example"));
	}

	@Test
	public void leavingAfterTheOwnerRemovedYouShowsTheServersAnswer() throws Exception {
		share("/Team", true);
		Activity list = workspaceList(signInToFileList(BOB, "secret2"));
		waitFor("the workspace", () -> "1 WorkSpaces".equals(footer(list)));
		action(list, "Team", "Manage");
		waitFor("the member list", () -> shadowOf(list).peekNextStartedActivity() != null);
		Activity members = next(list);
		// The owner drops BOB on the server while his member list is still open, so his leave
		// reaches a server that no longer counts him a member.
		post("https://mobile.workspace-service.example/workspacesapp/create", "username", ANN, "password", "secret1",
				"path", "/Team", "members", "{}", "membersToRemove", "{\"" + BOB + "\":{\"permission\":1}}", "subaccount", sub());

		row(members, R.id.id_lv_memberlist, BOB).findViewById(R.id.id_tv_status).performClick();
		ok();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("You are not a member of this WorkSpace", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedMemberFetchShowsWhyNotTheLastWorkspacesMembers() throws Exception {
		share("/Team", true);
		serverFile(ANN, "Docs").mkdirs();
		// A second workspace on /Docs, created with the same isShared and create fields that
		// share() sends.
		post("https://mobile.workspace-service.example/workspacesapp/create", "username", ANN, "password", "secret1",
				"path", "/Docs", "members", "{\"" + BOB + "\":{\"permission\":0}}", "isShared", "0", "create", "1");
		Activity list = workspaceList(signInToFileList(BOB, "secret2"));
		waitFor("the workspaces", () -> "2 WorkSpaces".equals(footer(list)));
		action(list, "Docs", "Join");
		waitFor("the join", () -> actions(list, "Docs").startsWith("Leave"));
		action(list, "Team", "Manage");
		waitFor("the member list", () -> shadowOf(list).peekNextStartedActivity() != null);
		// Opening Team's members first gives the app an earlier member list. The failed fetch
		// below must not show that list.
		assertEquals("Members(2)", text(next(list), R.id.id_tv_member_count));

		// Unsharing /Docs behind the app's back makes its next member fetch fail.
		post("https://mobile.workspace-host.example/workspacesapp/unshare", "username", ANN, "password", "secret1",
				"subaccounts[]", subOf("/Docs"));
		action(list, "Docs", "Manage");
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("WorkSpace not found", ShadowToast.getTextOfLatestToast());
		// On a failed fetch the app shows the server's message and opens no member screen.
		assertEquals(null, shadowOf(list).peekNextStartedActivity());
	}

	@Test
	public void sortOnTheListChoosesTheFileOrder() throws Exception {
		signUpOnServer(ANN, "secret1");
		Activity list = workspaceList(signInToFileList(ANN, "secret1"));
		// The Sort control is found by its text anywhere in the window's views.
		find(list.getWindow().getDecorView(), "Sort").performClick();
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(sort.isShowing());
		// The dialog's list items exist only after populateItems, so the check state can be read.
		// A - Z is the one checked to begin with.
		shadowOf(sort.getListView()).populateItems();
		assertTrue(((android.widget.CheckedTextView) find(sort.getListView(), "A - Z")).isChecked());
		shadowOf(sort).clickOnItem(1);
		// Item 1 of the sort dialog stores SORTLATEST as the app's sort setting.
		assertEquals("SORTLATEST", com.dordero.android.idrivesync.util.Utility.getSortTechnique(list));
	}

	@Test
	public void folderOverAWorkspaceCannotBeOneAndAnotherFolderCan() throws Exception {
		// /Projects/Team is the workspace, so Projects is a folder above it. Together with Docs,
		// the root shows two folders.
		share("/Projects/Team", false);
		serverFile(ANN, "Docs").mkdirs();
		Activity files = signInToFileList(ANN, "secret1");
		waitFor("the root folder", () -> text(files, R.id.id_count).startsWith("2 Folder"));

		action(files, "Projects", "Create");
		Activity create = next(files);
		assertEquals("Create WorkSpace", text(create, R.id.id_header_filelist));
		type(create, R.id.id_et_text, ANN);
		create.findViewById(R.id.btn_create).performClick();
		// Adding the owner is refused on the screen itself, so the toast is there at once without
		// waiting for the server.
		assertEquals("Owner can not be added as member.", ShadowToast.getTextOfLatestToast());
		type(create, R.id.id_et_text, BOB);
		create.findViewById(R.id.btn_create).performClick();
		waitFor("the refusal", () -> create.isFinishing());
		// The server refuses a workspace on a folder that holds one, and the screen finishes with
		// that message.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("A WorkSpace can not exist within another WorkSpace."));
		// Still only one workspace file on the server, so the refusal created nothing.
		assertEquals(1, new File(serverData, "accounts").list((d, n) -> n.startsWith("ws")).length);
		// Finishing does not destroy the screen under Robolectric, so it is destroyed by hand
		// before the next Create screen opens.
		destroy(create);

		action(files, "Docs", "Create");
		Activity docs = next(files);
		type(docs, R.id.id_et_text, BOB);
		docs.findViewById(R.id.btn_create).performClick();
		waitFor("the workspace", () -> docs.isFinishing());
		assertEquals("WorkSpace created successfully", ShadowToast.getTextOfLatestToast());
		// BOB, added as a member when the workspace was created, reads 1,0 in the new workspace's
		// file.
		assertEquals("1,0", props(subOf("/Docs")).getProperty("member." + BOB));
		assertEquals("W", com.dordero.android.idrivesync.util.Utility.isFolderShared(files, "/", "Docs"));
	}

	@Test
	public void renamingTheWorkspaceFolderRenamesTheWorkspace() throws Exception {
		share("/Team", true);
		String sub = sub();
		Activity files = signInToFileList(ANN, "secret1");
		waitFor("the root folder", () -> text(files, R.id.id_count).startsWith("1 Folder"));
		action(files, "Team", "More");
		// Item 0 of the More menu opens the rename dialog, whose name field is enckeyval.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Dialog rename = ShadowDialog.getLatestDialog();
		type(rename, R.id.enckeyval, "Crew");
		rename.findViewById(R.id.newfolder_ok).performClick();
		waitFor("the rename", () -> "File / Folder renamed successfully".equals(ShadowToast.getTextOfLatestToast()));

		// The rename reaches both the server's path for the workspace and the app's local
		// workspace details.
		assertEquals("/Crew", props(sub).getProperty("path"));
		java.util.HashMap<String, String> local = com.dordero.android.idrivesync.util.Utility.getWorkSpaceDetails(files, sub);
		assertEquals("/Crew", local.get("workspacepath"));
		assertEquals("Crew", local.get("displayname"));
	}

	@Test
	public void aPhotosWorkspaceOpensInTheGalleryWhenThereIsAnSdCard() throws Exception {
		share("/Photos/Trip", true);
		Activity list = workspaceList(signInToFileList(BOB, "secret2"));
		waitFor("the workspace", () -> "1 WorkSpaces".equals(footer(list)));
		tap(list, "Trip");
		// Nothing in this class sets the storage state, so the first tap finds no usable storage
		// and shows this toast.
		assertEquals("Unable to access your data as your device has no SD card or your phone is connected to the computer.",
				ShadowToast.getTextOfLatestToast());

		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		tap(list, "Trip");
		android.content.Intent gallery = shadowOf(list).getNextStartedActivity();
		assertEquals(MyGallery.class.getName(), gallery.getComponent().getClassName());
		// With storage mounted, the tap opens MyGallery on the workspace's path.
		assertEquals("/Photos/Trip", gallery.getStringExtra("filepath"));
	}

	@Test
	public void memberRenamesAndDeletesInTheWorkspace() throws Exception {
		share("/Team", true);
		java.nio.file.Files.write(serverFile(ANN, "Team/plan.txt").toPath(), "plan".getBytes());
		java.nio.file.Files.write(serverFile(ANN, "Team/old.txt").toPath(), "old".getBytes());
		Activity list = workspaceList(signInToFileList(BOB, "secret2"));
		waitFor("the workspace", () -> "1 WorkSpaces".equals(footer(list)));
		tap(list, "Team");
		Activity files = next(list);
		waitFor("the workspace's files", () -> text(files, R.id.id_count).startsWith("0 Folder"));

		action(files, "plan.txt", "Rename");
		Dialog rename = ShadowDialog.getLatestDialog();
		type(rename, R.id.enckeyval, "goals.txt");
		rename.findViewById(R.id.newfolder_ok).performClick();
		waitFor("the rename", () -> "File / Folder renamed successfully".equals(ShadowToast.getTextOfLatestToast()));
		// BOB's rename inside the workspace changes the file in ANN's folder on the server.
		assertTrue(serverFile(ANN, "Team/goals.txt").isFile());

		action(files, "old.txt", "Delete");
		ok();
		waitFor("the delete", () -> !serverFile(ANN, "Team/old.txt").exists());
		assertTrue(serverFile(ANN, "Team/goals.txt").isFile());
	}

	@Test
	public void deletingAFileAfterCancellingAWorkspaceDeleteKeepsTheWorkspaceShared() throws Exception {
		share("/Team", true);
		java.nio.file.Files.write(serverFile(ANN, "notes.txt").toPath(), "notes".getBytes());
		MyFilesListing files = signInToFileList(ANN, "secret1");
		waitFor("the root folder", () -> text(files, R.id.id_count).startsWith("1 Folder"));
		action(files, "Team", "More");
		// Item 1 of the workspace's More menu leads to a dialog, and its negative button cancels
		// the delete.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		action(files, "notes.txt", "More");
		// The same menu item on the plain file is confirmed this time, so only notes.txt is
		// deleted.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ok();
		// The unshare, if the delete starts one, has run by the end of the wait.
		waitFor("the delete", () -> !serverFile(ANN, "notes.txt").exists()
				&& "File deleted successfully".equals(ShadowToast.getTextOfLatestToast())
				&& (files.unshareTask == null || files.unshareTask.getStatus() == android.os.AsyncTask.Status.FINISHED));
		// No removed flag on the sub-account, so the cancelled delete left the workspace shared.
		assertEquals(null, workspaceProps().getProperty("removed"));
	}

	@Test
	public void refreshingAWorkspaceFolderKeepsTheAccountsSameNamedFolderCached() throws Exception {
		share("/Team", true);
		// The workspace and BOB's own account each hold a folder named Docs with different files,
		// plan.txt and mine.txt.
		serverFile(ANN, "Team/Docs").mkdirs();
		java.nio.file.Files.write(serverFile(ANN, "Team/Docs/plan.txt").toPath(), "plan".getBytes());
		serverFile(BOB, "Docs").mkdirs();
		java.nio.file.Files.write(serverFile(BOB, "Docs/mine.txt").toPath(), "mine".getBytes());
		MyFilesListing root = signInToFileList(BOB, "secret2");
		waitFor("the root folder", () -> text(root, R.id.id_count).startsWith("1 Folder"));
		tap(root, "Docs");
		// Opening BOB's own Docs first puts his folder's listing in the app's file cache.
		waitFor("the account's folder", () -> hasText(root.findViewById(R.id.mylistview), "mine.txt"));
		Activity list = workspaceList(root);
		waitFor("the workspace", () -> "1 WorkSpaces".equals(footer(list)));
		tap(list, "Team");
		Activity files = next(list);
		waitFor("the workspace's folder", () -> hasText(files.findViewById(R.id.mylistview), "Docs"));
		tap(files, "Docs");
		waitFor("the workspace's files", () -> hasText(files.findViewById(R.id.mylistview), "plan.txt"));
		// The new file lets the refresh show that the workspace's folder was read again.
		java.nio.file.Files.write(serverFile(ANN, "Team/Docs/goals.txt").toPath(), "goals".getBytes());
		shadowOf(files).clickMenuItem(R.id.menu_refresh);
		waitFor("the refreshed files", () -> hasText(files.findViewById(R.id.mylistview), "goals.txt"));
		android.database.Cursor cached = new com.dordero.android.idrivesync.util.FileInfoDB(root).getAllFiles("0", "/Docs", false);
		// One cached row under /Docs, which matches BOB's one file. The workspace folder's two
		// files did not replace it.
		assertEquals(1, cached.getCount());
		cached.close();
	}

	/** The contacts app's part: answers the pick the screen asked for with the e-mail row of the address. */
	private void pickContact(Activity a, String email) {
		// The screen asks the contacts app for a pick. Here the test answers in its place, with a
		// Data row URI for the e-mail.
		android.content.Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
		long id;
		try (android.database.Cursor c = a.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI,
				new String[] { "_id" }, "data1 = ?", new String[] { email }, null)) {
			c.moveToFirst();
			id = c.getLong(0);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new android.content.Intent().setData(android.content.ContentUris.withAppendedId(android.provider.ContactsContract.Data.CONTENT_URI, id)));
	}

	/** The row of a list that shows the text. */
	private static View row(Activity a, int listId, String text) {
		ListView l = (ListView) a.findViewById(listId);
		// populateItems makes the adapter's rows into children of the list, so they can be
		// searched.
		shadowOf(l).populateItems();
		for (int i = 0; i < l.getChildCount(); i++)
			if (hasText(l.getChildAt(i), text))
				return l.getChildAt(i);
		// Fails the test with the missing text, not a null pointer further on.
		throw new AssertionError("no row with " + text);
	}

	private static boolean hasText(View v, String text) {
		return find(v, text) != null;
	}

	/** The view under v that shows the text, or null. */
	private static View find(View v, String text) {
		// Compares the whole shown text, so "Team" does not match a view showing "Team2".
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		// Searches depth-first and returns the first match in child order. A matching child is
		// searched a second time to return its result.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (find(((ViewGroup) v).getChildAt(i), text) != null)
					return find(((ViewGroup) v).getChildAt(i), text);
		return null;
	}

	/** On the server: ann's folder made a workspace with bob invited (or joined), as the app's calls would. */
	private void share(String path, boolean joined) throws Exception {
		signUpOnServer(ANN, "secret1");
		signUpOnServer(BOB, "secret2");
		// Drops the leading slash so the path sits under ANN's server folder, making any parents
		// such as Projects as well.
		serverFile(ANN, path.substring(1)).mkdirs();
		// Members go as JSON keyed by address, BOB with permission 1.
		post("https://mobile.workspace-service.example/workspacesapp/create", "username", ANN, "password", "secret1",
				"path", path, "members", "{\"" + BOB + "\":{\"permission\":1}}", "isShared", "0", "create", "1");
		if (joined)
			post("https://mobile.workspace-host.example/workspacesapp/join", "username", BOB, "password", "secret2",
					"subaccount", sub());
	}

	/** The sub-account of the workspace at the path. */
	private String subOf(String path) {
		for (String f : new File(serverData, "accounts").list((d, n) -> n.startsWith("ws"))) {
			// Strips the 11-character ".properties" suffix, so a file named ws7.properties gives
			// ws7.
			String sub = f.substring(0, f.length() - ".properties".length());
			if (path.equals(props(sub).getProperty("path")))
				return sub;
		}
		throw new AssertionError("no workspace at " + path);
	}

	/** A (sub-)account's properties on the server. */
	private Properties props(String account) {
		Properties p = new Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(new File(serverData, "accounts/" + account + ".properties"))) {
			p.load(in);
		} catch (java.io.IOException e) {
			// Turns the IOException into an AssertionError, so props can be called inside waitFor
			// lambdas, which declare no checked exceptions.
			throw new AssertionError(e);
		}
		return p;
	}

	private String sub() {
		String[] ws = new File(serverData, "accounts").list((d, f) -> f.startsWith("ws"));
		// Fails unless exactly one workspace sub-account exists on the server.
		assertEquals(1, ws.length);
		return ws[0].substring(0, ws[0].length() - ".properties".length());
	}

	private static void post(String url, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		// Writing a body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
		// The server answers with JSON; anything without "error":false fails the test and shows
		// the reply.
		assertTrue(reply, reply.contains("\"error\":false"));
	}

	/** Taps the row's quick-action button, then the action with that title. */
	private static void action(Activity list, String row, String title) {
		row(list, R.id.mylistview, row).findViewById(R.id.id_quickAction).performClick();
		// The row's actions live in a popup window, which is reached through the application's
		// latest popup rather than through the activity's views.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup tracks = (ViewGroup) popup.findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++)
			if (hasText(tracks.getChildAt(i), title)) {
				tracks.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError("no action " + title);
	}

	private static void tap(Activity list, String row) {
		ListView l = (ListView) list.findViewById(R.id.mylistview);
		View v = row(list, R.id.mylistview, row);
		// performItemClick needs the row's position and id, just as a real tap passes them to the
		// list's listener.
		int position = l.getPositionForView(v);
		l.performItemClick(v, position, l.getItemIdAtPosition(position));
	}

	/** Android's part once a screen has finished: it is destroyed. */
	private static void destroy(Activity a) {
		new android.app.Instrumentation().callActivityOnDestroy(a);
	}

	/** Confirms the dialog on show. */
	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main thread before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	/** The titles of the row's quick actions. */
	private static String actions(Activity list, String row) {
		row(list, R.id.mylistview, row).findViewById(R.id.id_quickAction).performClick();
		android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup tracks = (ViewGroup) w.getContentView().findViewById(R.id.tracks);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tracks.getChildCount(); i++)
			sb.append(((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText()).append(' ');
		// Dismissed so the next action or check opens a fresh popup.
		w.dismiss();
		return sb.toString();
	}

	private static String footer(Activity list) {
		TextView count = (TextView) list.findViewById(R.id.id_count);
		// Gives an empty string when the count view is missing or hidden, so waits that compare it
		// keep waiting instead of throwing.
		return count == null || count.getVisibility() != View.VISIBLE ? "" : count.getText().toString();
	}

	private Activity workspaceList(Activity files) {
		// The file list's workspace menu opens the workspace list, which next() returns.
		shadowOf(files).clickMenuItem(R.id.menu_workspace);
		return next(files);
	}

	/** The one workspace sub-account on the server. */
	private Properties workspaceProps() {
		return props(sub());
	}

}
