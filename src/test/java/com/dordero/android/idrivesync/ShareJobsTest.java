/*
 * Exercises each way of sharing a file's public link and checks the result where it lands. Shares
 * start from the file list, its long-press menu, the search screen or Settings. Results land on
 * the clipboard, in a mail intent, or in a log the local server writes under serverData: the
 * Facebook posts, Twitter, LinkedIn and outbox logs. Most tests start from filesWith, then open
 * the share menu through shareMenu or contextMenu and pick an entry by index or title. Sign-in
 * pages are approved by approveInWebView, and each produced link is checked by fetching it and
 * comparing the file's content.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordero.android.idrivesync.util.MyFacebook;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Share: copy link, e-mail link, share to contacts, Facebook (own wall, friends), tweet, LinkedIn. */
public class ShareJobsTest extends AppTestBase {
	/**
	 * The log of Facebook requests, one JSON object per line; the server reads its path from a
	 * system property set before each test.
	 */
	private File facebookPosts;

	@Before
	public void facebookPostsLog() throws Exception {
		facebookPosts = new File(serverData, "facebook-posts.log");
		// Set before any screen starts, so every Facebook request in the test lands in this file.
		System.setProperty("facebook.posts.log", facebookPosts.getPath());
	}

	@After
	public void noFacebookUser() {
		// Cleared after every test so a user or friends list set by one test does not carry into
		// the next.
		System.clearProperty("facebook.user");
		System.clearProperty("facebook.friends");
		System.clearProperty("facebook.posts.log");
	}

	@Test
	public void copyLinkPutsOneLinkForTheChosenItemsOnTheClipboard() throws Exception {
		Activity files = filesWith("notes.txt", "hello");
		// plan.txt is written after sign-in, so a refresh is needed before its row appears.
		Files.write(serverFile("ann@mail.example", "plan.txt").toPath(), "draft".getBytes(StandardCharsets.UTF_8));
		shadowOf(files).clickMenuItem(R.id.menu_refresh);
		waitFor("both files", () -> row(files, "plan.txt") != null && row(files, "notes.txt") != null);

		// Edit mode lets rows be ticked; the share button then acts on the ticked items.
		shadowOf(files).clickMenuItem(R.id.menu_edit);
		tick(files, "notes.txt");
		tick(files, "plan.txt");
		files.findViewById(R.id.id_share).performClick();
		// In this share menu, item 3 is the copy-link entry, as the awaited toast confirms.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		waitFor("the link", () -> "Link is ready to be shared".equals(ShadowToast.getTextOfLatestToast()));
		// A link for two items serves a page that names both files, not one file's content.
		String both = fetch(clipboard());
		assertTrue(both, both.contains("notes.txt") && both.contains("plan.txt"));

		shadowOf(files).clickMenuItem(R.id.menu_refresh);
		waitFor("the list", () -> row(files, "notes.txt") != null);
		// Clears the earlier toast so the next wait only succeeds on a new "Link is ready" toast.
		ShadowToast.reset();
		shadowOf(shareMenu(files, "notes.txt")).clickOnItem(3);
		waitFor("the link", () -> "Link is ready to be shared".equals(ShadowToast.getTextOfLatestToast()));
		// A link for one file serves that file's content directly.
		assertEquals("hello", fetch(clipboard()));
	}

	@Test
	public void moreThanTwentyFiveItemsAreNotShared() throws Exception {
		Activity files = filesWith("file00.txt", "0");
		// Adds file01.txt through file25.txt; with file00.txt that makes 26 files.
		for (int i = 1; i <= 25; i++)
			Files.write(serverFile("ann@mail.example", String.format("file%02d.txt", i)).toPath(), new byte[] { 'x' });
		shadowOf(files).clickMenuItem(R.id.menu_refresh);
		ListView list = (ListView) files.findViewById(R.id.mylistview);
		TextView count = (TextView) files.findViewById(R.id.id_count);
		waitFor("26 files", () -> count.getText().toString().endsWith(" 26 File(s)"));
		shadowOf(files).clickMenuItem(R.id.menu_edit);
		// Rows are built through the adapter because only laid-out rows are list children. Only
		// positions backed by a Cursor are clicked, so every file row gets ticked.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Cursor)
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
		files.findViewById(R.id.id_share).performClick();
		Dialog limit = ShadowDialog.getLatestDialog();
		// Sharing 26 items shows the limit error instead of making a link.
		assertEquals(com.dordero.android.idrivesync.util.Constants.ERROR_CANNOT_SHARE_LIMIT,
				((TextView) limit.findViewById(R.id.content)).getText().toString());
		// The server's links file is still absent, so no link was stored for the 26 items.
		assertFalse(new File(serverData, "links.properties").exists());
	}

	@Test
	public void emailLinkSendsTheChosenMailAppTheLinkInHtml() throws Exception {
		ComponentName mail = mailApp();
		Activity files = filesWith("notes.txt", "hello");
		shadowOf(shareMenu(files, "notes.txt")).clickOnItem(0);
		Activity chooser = next(files);
		ListView apps = (ListView) chooser.findViewById(android.R.id.list);
		assertEquals(1, apps.getCount());
		// A null view is enough for the chooser's item click; position 0 is the one app listed.
		apps.performItemClick(null, 0, 0);
		returnResult(files, chooser);

		waitFor("the mail", () -> shadowOf(files).peekNextStartedActivity() != null);
		Intent sent = shadowOf(files).getNextStartedActivity();
		assertEquals(mail, sent.getComponent());
		assertEquals("text/html", sent.getType());
		assertEquals("ann has shared files with you", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("ann (ann@mail.example) has shared the following with you"));
		// Takes the first https address, up to the next whitespace, as the link.
		Matcher link = Pattern.compile("https://\\S+").matcher(body);
		assertTrue(body, link.find());
		assertEquals("hello", fetch(link.group()));
	}

	@Test
	public void postOnFacebookPostsTheLinkOnTheUsersWall() throws Exception {
		System.setProperty("facebook.user", "ann@mail.example");
		Activity files = filesWith("notes.txt", "hello");
		shadowOf(shareMenu(files, "notes.txt")).clickOnItem(1);
		Dialog post = dialogWith(R.id.postButton);
		assertEquals("notes.txt-IDriveSync", ((TextView) post.findViewById(R.id.nameTextview)).getText().toString());
		type(post, R.id.messageBox, "my notes");
		post.findViewById(R.id.postButton).performClick();

		waitFor("the post", () -> "Link has been posted on Facebook".equals(ShadowToast.getTextOfLatestToast()));
		// The first log line is one JSON object: the request in "post" and its parameters in
		// "params".
		JSONObject line = new JSONObject(lines(facebookPosts).get(0));
		assertEquals("POST me/feed", line.getString("post"));
		JSONObject params = line.getJSONObject("params");
		assertEquals("my notes", params.getString("message"));
		assertEquals("notes.txt - IDriveSync", params.getString("name"));
		assertEquals("hello", fetch(params.getString("link")));
	}

	@Test
	public void postOnFriendsWallsPostsTheLinkToEachTickedFriend() throws Exception {
		System.setProperty("facebook.user", "ann@mail.example");
		// Friends are given as id=name pairs separated by semicolons, here f1 for Bea Friend and
		// f2 for Cal Friend.
		System.setProperty("facebook.friends", "f1=Bea Friend;f2=Cal Friend");
		Activity files = filesWith("notes.txt", "hello");
		contextMenu(files, "notes.txt", "Share", "Post on a friend's wall");
		waitFor("the friend list", () -> shadowOf(files).peekNextStartedActivity() != null);
		Activity friends = next(files);
		ListView list = (ListView) friends.findViewById(R.id.EmailList_id);
		waitFor("the friends", () -> list.getChildCount() == 2);
		// Ticks the second row, Cal Friend, so the only post must go to f2/feed.
		list.performItemClick(list.getChildAt(1), 1, 0);
		// The bottom bar confirms the ticked friends and opens the post dialog.
		friends.findViewById(R.id.bottomBar).performClick();
		Dialog post = dialogWith(R.id.postButton);
		post.findViewById(R.id.postButton).performClick();

		waitFor("the post", () -> "Link has been posted on Facebook".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one post, because Bea's row was not ticked.
		assertEquals(1, lines(facebookPosts).size());
		JSONObject line = new JSONObject(lines(facebookPosts).get(0));
		assertEquals("POST f2/feed", line.getString("post"));
		assertEquals("hello", fetch(line.getJSONObject("params").getString("link")));
	}

	@Test
	public void tweetSignsInToTwitterThenTweetsTheLink() throws Exception {
		Activity files = filesWith("notes.txt", "hello");
		shadowOf(shareMenu(files, "notes.txt")).clickOnItem(2);
		waitFor("the Twitter sign-in page", () -> shadowOf(files).peekNextStartedActivity() != null);
		Activity web = next(files);
		approveInWebView((WebView) web.findViewById(R.id.id_webview));
		// The sign-in screen finishes once it has the token, which is then found in prefs as
		// user_token.
		waitFor("the access token", web::isFinishing);
		assertTrue(prefs().contains("user_token"));
		returnResult(files, web);

		Dialog tweet = dialogWith(R.id.newfolder_ok);
		String text = ((TextView) tweet.findViewById(R.id.enckeyval)).getText().toString();
		tweet.findViewById(R.id.newfolder_ok).performClick();
		waitFor("the tweet", () -> "Link has been posted on Twitter".equals(ShadowToast.getTextOfLatestToast()));
		String[] logged = lines(new File(serverData, "twitter.log")).get(0).split("\t");
		// The logged fields are tab-separated and end with the tweet text, whose " \n" is
		// flattened to a space.
		assertEquals(text.replace(" \n", " "), logged[logged.length - 1]);
		assertEquals("hello", fetch(text.substring(text.indexOf("https://"))));

		// The second tweet goes straight to the tweet dialog; no sign-in screen is gone through
		// this time.
		shadowOf(shareMenu(files, "notes.txt")).clickOnItem(2);
		tweet = dialogWith(R.id.newfolder_ok);
		tweet.findViewById(R.id.newfolder_ok).performClick();
		// The same text sent again is refused as a duplicate, and the log keeps a single line.
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast().endsWith("is a duplicate and cannot be sent"));
		assertEquals(1, lines(new File(serverData, "twitter.log")).size());
	}

	@Test
	public void linkedInSignsInOnceThenPostsTheLinkAsItsStatus() throws Exception {
		Activity files = filesWith("notes.txt", "hello");
		shadowOf(shareMenu(files, "notes.txt")).clickOnItem(4);
		// Item 4 starts the LinkedIn uploader screen, which shows its own sign-in dialog with a
		// web view.
		Activity uploader = next(files);
		Dialog signIn = dialogWith(R.id.webkitWebView1);
		WebView web = (WebView) signIn.findViewById(R.id.webkitWebView1);
		// The web view's sign-in address is set after a delay, and approval needs that address.
		waitFor("the LinkedIn sign-in page", () -> shadowOf(web).getLastLoadedUrl() != null);
		approveInWebView(web);
		File log = new File(serverData, "linkedin.log");
		waitFor("the status update", () -> lines(log).size() == 1);
		waitFor("the screen to close", uploader::isFinishing);
		String[] status = lines(log).get(0).split("\t");
		// Fields 2 and 3 of a log line are the update type, "status", and the shared link.
		assertEquals("status", status[2]);
		assertEquals("hello", fetch(status[3]));
		// The token is kept in the AppPreferences file; the second share below goes through
		// without a sign-in dialog.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("AppPreferences", 0).contains("linkedin_token"));

		Files.write(serverFile("ann@mail.example", "plan.txt").toPath(), "draft".getBytes(StandardCharsets.UTF_8));
		shadowOf(files).clickMenuItem(R.id.menu_refresh);
		waitFor("the new file", () -> row(files, "plan.txt") != null);
		shadowOf(shareMenu(files, "plan.txt")).clickOnItem(4);
		// Takes the started uploader screen; no sign-in dialog is answered this time.
		next(files);
		waitFor("the second status update", () -> lines(log).size() == 2);
		assertEquals("draft", fetch(lines(log).get(1).split("\t")[3]));
	}

	@Test
	public void aLinkedInSignInThatReportsAProblemClosesWithTheFailure() throws Exception {
		Activity files = filesWith("notes.txt", "hello");
		shadowOf(shareMenu(files, "notes.txt")).clickOnItem(4);
		Activity uploader = next(files);
		WebView web = (WebView) dialogWith(R.id.webkitWebView1).findViewById(R.id.webkitWebView1);
		waitFor("the LinkedIn sign-in page", () -> shadowOf(web).getLastLoadedUrl() != null);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				com.dordero.android.idrivesync.linkedIn.LinkedInUploader.OAUTH_CALLBACK_URL + "?oauth_problem=timestamp_refused");
		waitFor("the screen to close", uploader::isFinishing);
		assertEquals("Network failure. Try to run application again.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linkedInFromTheLongPressMenuSharesThePressedFile() throws Exception {
		Activity files = filesWith("minutes.txt", "hello");
		Files.write(serverFile("ann@mail.example", "budget.csv").toPath(), "1,2".getBytes(StandardCharsets.UTF_8));
		shadowOf(files).clickMenuItem(R.id.menu_refresh);
		waitFor("the new file", () -> row(files, "budget.csv") != null);
		// Picks Share in the long-press menu, then the LinkedIn entry of its submenu, for
		// budget.csv rather than the first file.
		contextMenu(files, "budget.csv", "Share", "Share with LinkedIn");
		next(files);
		WebView web = (WebView) dialogWith(R.id.webkitWebView1).findViewById(R.id.webkitWebView1);
		waitFor("the LinkedIn sign-in page", () -> shadowOf(web).getLastLoadedUrl() != null);
		approveInWebView(web);
		File log = new File(serverData, "linkedin.log");
		waitFor("the status update", () -> lines(log).size() == 1);
		// The link must serve budget.csv's "1,2", not minutes.txt's content.
		assertEquals("1,2", fetch(lines(log).get(0).split("\t")[3]));
	}

	/** Nothing in the app starts this screen; it is started as the file list's showContactList would. */
	@Test
	public void shareToContactsMailsTheLinkToTheTickedAddresses() throws Exception {
		addContact(1, "Bea", "Friend", "bea@mail.example");
		addContact(2, "Cal", null, "cal@mail.example");
		addContact(3, "No", "Mail", "nomail");
		filesWith("notes.txt", "hello");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactShareActivity.class);
		intent.putExtra("filepath", "/notes.txt");
		intent.putExtra("filetype", "file");
		Activity share = start(intent);

		ListView list = (ListView) share.findViewById(R.id.EmailList_id);
		// Of the three contacts, the one whose address is "nomail" is not listed, leaving two
		// entries.
		assertEquals(2, list.getCount());
		// Ticks the first entry, Bea, before the bottom bar sends the link.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
		share.findViewById(R.id.bottomBar).performClick();
		waitFor("the share", () -> "Link shared successfully".equals(ShadowToast.getTextOfLatestToast()));
		String[] mail = lines(new File(serverData, "outbox.log")).get(0).split("\t");
		// In the outbox line, field 1 is the recipient as "Name <address>" and field 3 is the
		// link.
		assertEquals("Bea Friend <bea@mail.example>", mail[1]);
		assertEquals("hello", fetch(mail[3]));
	}

	@Test
	public void aPrivateKeyNotStoredOnTheServerIsStoredThenTheLinkIsMade() throws Exception {
		// Bob signs up with a private key, bobkey1, and signs in with that key.
		signUpOnServer("bob@mail.example", "secret2", "bobkey1");
		Files.write(serverFile("bob@mail.example", "notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		Activity files = signInToFileList("bob@mail.example", "secret2", "bobkey1");
		waitFor("the root folder", () -> row(files, "notes.txt") != null);

		contextMenu(files, "notes.txt", "Share", "Copy Link");
		// (the sign-in's key dialog has the same button)
		waitFor("the store-key dialog", () -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
		// The wait also required isShowing, so this is the store-key dialog and not a dismissed
		// one with the same button.
		Dialog store = ShadowDialog.getLatestDialog();
		// Before confirming, the account file has no keystored line.
		assertTrue(lines(new File(serverData, "accounts/bob%40mail.example.properties")).stream().noneMatch(l -> l.startsWith("keystored")));
		store.findViewById(R.id.positiveButton).performClick();
		waitFor("the link", () -> "Link is ready to be shared".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming writes keystored=y to the account, and then the link is made.
		assertTrue(lines(new File(serverData, "accounts/bob%40mail.example.properties")).contains("keystored=y"));
		assertEquals("hello", fetch(clipboard()));
	}

	@Test
	public void aFacebookPrivateMessageIsSentOnce() throws Exception {
		System.setProperty("facebook.user", "ann@mail.example");
		Activity files = filesWith("notes.txt", "hello");
		contextMenu(files, "notes.txt", "Share", "Facebook private message");
		// The message counts as sent once the posts log has one line.
		waitFor("the message", () -> lines(facebookPosts).size() == 1);
		// The message's own completion must not ask for the link (and so the message) again.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog
				&& "Processing...".equals(shadowOf((ProgressDialog) d).getMessage().toString())).count());
		JSONObject params = new JSONObject(lines(facebookPosts).get(0)).getJSONObject("params");
		assertEquals("notes.txt - IDriveSync", params.getString("name"));
		assertEquals("hello", fetch(params.getString("link")));
	}

	@Test
	public void inSearchCopyLinkAfterAGiveUpTweetCopiesTheLink() throws Exception {
		Activity files = filesWith("notes.txt", "hello");
		Intent query = new Intent(Intent.ACTION_SEARCH).setClass(files, MySearchListing.class)
				.putExtra(SearchManager.QUERY, "notes");
		Activity search = start(query);
		ListView results = (ListView) search.findViewById(android.R.id.list);
		waitFor("the search result", () -> row(results, R.id.filefoldername, "notes.txt") != null);

		shadowOf(shareMenu(row(results, R.id.filefoldername, "notes.txt"))).clickOnItem(2);
		waitFor("the Twitter sign-in page", () -> shadowOf(search).peekNextStartedActivity() != null);
		// Returns RESULT_CANCELED for the started sign-in request, as if the user backed out of
		// Twitter.
		shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// After the tweet is given up, copy link on the same row must still produce a working
		// link.
		shadowOf(shareMenu(row(results, R.id.filefoldername, "notes.txt"))).clickOnItem(3);
		waitFor("the link", () -> "Link is ready to be shared".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("hello", fetch(clipboard()));
	}

	@Test
	public void theFriendsScreenSignsInToFacebookItselfWhenTheSessionHasEnded() throws Exception {
		System.setProperty("facebook.user", "ann@mail.example");
		System.setProperty("facebook.friends", "f1=Bea Friend");
		Activity files = filesWith("notes.txt", "hello");
		contextMenu(files, "notes.txt", "Share", "Post on a friend's wall");
		waitFor("the friend list", () -> shadowOf(files).peekNextStartedActivity() != null);
		// Logs the session out after the friends screen is requested but before it is created, so
		// that screen finds the session ended.
		MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").logout(files);
		Activity friends = next(files);
		ListView list = (ListView) friends.findViewById(R.id.EmailList_id);
		waitFor("the friends", () -> list.getCount() == 1);
		// The friends screen signed in again by itself, so the session is valid once its one
		// friend is listed.
		assertTrue(MyFacebook.getFacebookObj("YOUR_FACEBOOK_APP_ID").isSessionValid());
	}

	@Test
	public void referringFriendsOnFacebookPostsTheReferralLink() throws Exception {
		System.setProperty("facebook.user", "ann@mail.example");
		Activity files = filesWith("notes.txt", "hello");
		shadowOf(files).clickMenuItem(R.id.menu_accinfo);
		Settings settings = (Settings) next(files);
		Preference refer = settings.findPreference("getextraspace");
		refer.getOnPreferenceClickListener().onPreferenceClick(refer);
		// In the Refer friends dialog, item 1 leads to the Facebook post dialog.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Dialog post = dialogWith(R.id.postButton);
		post.findViewById(R.id.postButton).performClick();

		waitFor("the post", () -> "Link has been posted on Facebook".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject params = new JSONObject(lines(facebookPosts).get(0)).getJSONObject("params");
		// The post carries the referral offer as its name and an https link.
		assertEquals("Sign up for a free 10GB account and receive additional 1GB using this link!", params.getString("name"));
		assertTrue(params.getString("link"), params.getString("link").startsWith("https://"));
	}

	/** Makes ann's account with one file, signs in and waits for the root folder's list. */
	private Activity filesWith(String name, String content) throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		Files.write(serverFile("ann@mail.example", name).toPath(), content.getBytes(StandardCharsets.UTF_8));
		Activity files = signInToFileList("ann@mail.example", "secret1");
		// Returns only once the file's row is shown, so callers can open its menus at once.
		waitFor("the root folder", () -> row(files, name) != null);
		return files;
	}

	/** The file list's row that shows the name. */
	private static View row(Activity files, String name) {
		return row((ListView) files.findViewById(R.id.mylistview), R.id.listdata, name);
	}

	/** The list's row whose view nameId shows the name. */
	private static View row(ListView list, int nameId, String name) {
		// Searches only rows laid out as list children; null means not shown yet, and callers poll
		// on that.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(nameId);
			if (t != null && name.equals(t.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	/** Ticks the file's row in edit mode. */
	private static void tick(Activity files, String name) {
		ListView list = (ListView) files.findViewById(R.id.mylistview);
		View row = row(files, name);
		// The row's adapter position and id are passed to the list's click handler.
		int at = list.getPositionForView(row);
		list.performItemClick(row, at, list.getItemIdAtPosition(at));
	}

	/** Opens the file's quick actions, taps Share and returns the share menu (dialog 19). */
	private AlertDialog shareMenu(Activity files, String name) {
		return shareMenu(row(files, name));
	}

	/** Opens the row's quick actions, taps Share and returns the share menu it opens. */
	private AlertDialog shareMenu(View row) {
		// The quick-action button opens a popup whose tracks hold one entry per action.
		row.findViewById(R.id.id_quickAction).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		// Clicks every track titled "Share"; the share menu it opens is then the latest dialog.
		for (int i = 0; i < tracks.getChildCount(); i++)
			if ("Share".equals(((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText().toString()))
				tracks.getChildAt(i).performClick();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Long-presses the row and picks the menu items by title, as in its context menu and submenu. */
	private void contextMenu(Activity files, String name, String... titles) {
		ListView list = (ListView) files.findViewById(R.id.mylistview);
		list.showContextMenuForChild(row(files, name));
		for (String title : titles) {
			// Each title is looked up in the latest dialog, so after the first pick the submenu it
			// opened is searched next.
			AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView items = menu.getListView();
			int at = -1;
			// The last item with a matching title wins; with no match, at stays -1.
			for (int i = 0; i < items.getCount(); i++)
				if (title.equals(((android.view.MenuItem) items.getItemAtPosition(i)).getTitle().toString()))
					at = i;
			shadowOf(menu).clickOnItem(at);
		}
	}

	/**
	 * The user approves the app on the sign-in page the web view was given: the page (from the local
	 * server) sends the browser on, and the web view's client hears of where to.
	 */
	private static void approveInWebView(WebView web) throws Exception {
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		// The sign-in page must answer with a redirect, and not following it leaves its Location
		// header for the client.
		assertEquals(302, page.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
	}

	/** A mail app on the device: it takes ACTION_SEND of text/html. */
	private static ComponentName mailApp() {
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(mail);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			// addDataType throws a checked exception for a malformed type, so it is rethrown as an
			// AssertionError and the helper needs no throws clause.
			filter.addDataType("text/html");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		pm.addIntentFilterForActivity(mail, filter);
		return mail;
	}

	/** The lines of a log, none while it isn't there. */
	private static List<String> lines(File log) {
		try {
			// A missing log reads as no lines, so waits on its size already work before the server
			// first writes it.
			return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** What the local server gives for a public link. */
	private static String fetch(String link) throws Exception {
		try (InputStream in = new URL(link).openStream()) {
			// Reads the whole body as UTF-8, for example "hello" for notes.txt.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
