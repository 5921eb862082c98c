/*
 * Drives the Settings screen opened from the file list's menu and checks each effect against
 * server files and device state. The covered features are the quota and version summaries, the
 * password change, the feedback mail, and the referral link copied, mailed, tweeted or posted.
 * Tests sign up and sign in, open Settings with settings, and act on preferences by key through
 * click or refer. When Settings starts another screen for a result, the test peeks the request,
 * takes the screen with next and hands its result back with receiveResult. Server-side effects are
 * read from serverData, for example an account's properties through account.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.ClipboardManager;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings from the file list's menu: quota, change password, report a problem, refer friends. */
public class SettingsTest extends AppTestBase {
	static final String ANN = "ann@mail.example";

	@Before
	public void freshProcess() {
		freshProcessFlags();
	}

	@Test
	public void settingsShowsTheUserTheVersionAndTheQuotaTheServerComputes() throws Exception {
		signUpOnServer(ANN, "secret1");
		MyFilesListing files = signInToFileList(ANN, "secret1");
		try (RandomAccessFile f = new RandomAccessFile(serverFile(ANN, "big.bin"), "rw")) {
			// 3 << 20 is 3,145,728 bytes (3 × 1024 × 1024), which the quota summary must show as
			// "3.0 MB". The file is written only after sign-in, yet the awaited summary must still
			// count it.
			f.setLength(3 << 20);
		}

		Settings settings = settings(files);

		assertEquals(ANN, summary(settings, "username"));
		assertEquals("1.0", summary(settings, "appversion"));
		// The quota summary fills in later than the others, so it is polled while the user name
		// and version are asserted at once.
		waitFor("the quota", () -> summary(settings, "quota").equals("3.0 MB of 5.0 GB"));
	}

	@Test
	public void changePasswordChangesItOnTheServerAndTheNextSignInNeedsIt() throws Exception {
		signUpOnServer(ANN, "secret1");
		Settings settings = settings(signInToFileList(ANN, "secret1"));

		changePassword(settings, "secret1", "secret2", "secret2");

		waitFor("the change", () -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));
		// The change must reach both the server's account file and the stored preferences.
		assertEquals("secret2", account(ANN).getProperty("password"));
		assertEquals("secret2", prefs().getString("password", ""));
		// Drops the saved credentials before signing in again by hand through a new Signin screen.
		prefs().edit().clear().commit();
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.emailtext, ANN);
		type(signin, R.id.passwordtext, "secret1");
		signin.findViewById(R.id.login).performClick();
		// The old password must now be refused.
		waitFor("the refusal", () -> "invalid email address or password".equals(ShadowToast.getTextOfLatestToast()));
		// Signing in with the new password must succeed and store the user name again.
		signInToFileList(ANN, "secret2");
		assertEquals(ANN, prefs().getString("username", ""));
	}

	@Test
	public void changePasswordRefusesAWrongCurrentPasswordAndUnequalNewOnes() throws Exception {
		signUpOnServer(ANN, "secret1");
		Settings settings = settings(signInToFileList(ANN, "secret1"));

		Dialog d = changePassword(settings, "secret9", "secret2", "secret2");
		// No wait is needed: the wrong current password is already reported when the click
		// returns.
		assertEquals("Incorrect current password", ShadowToast.getTextOfLatestToast());
		// The same dialog is reused. The current password is corrected, the new one stays
		// "secret2" and the confirmation becomes "secret3", so only the mismatch is left to
		// report.
		type(d, R.id.oldpassword, "secret1");
		type(d, R.id.confirmnewpassword, "secret3");
		d.findViewById(R.id.button1).performClick();
		assertEquals("New Passwords do not match", ShadowToast.getTextOfLatestToast());
		// Neither attempt may change the server's stored password.
		assertEquals("secret1", account(ANN).getProperty("password"));
	}

	@Test
	public void reportProblemMailsTheFeedbackThroughTheChosenMailApp() throws Exception {
		signUpOnServer(ANN, "secret1");
		Settings settings = settings(signInToFileList(ANN, "secret1"));
		ComponentName mail = installMailApp(settings);

		click(settings, "reportproblem");
		Intent asked = shadowOf(settings).peekNextStartedActivityForResult().intent;
		Activity chooser = next(settings);
		ListView apps = (ListView) chooser.findViewById(android.R.id.list);
		// The mail app installed above is the one entry in the chooser, shown under its
		// nonLocalizedLabel.
		assertEquals(1, apps.getCount());
		assertEquals("Mail", ((TextView) apps.getChildAt(0).findViewById(R.id.label)).getText().toString());
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		shadowOf(settings).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		Intent sent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The send names the chosen component explicitly instead of leaving it to intent
		// resolution.
		assertEquals(mail, sent.getComponent());
		assertEquals("support@sync-service.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" for Android Feedback"));
		String body = sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The body opens with the account address, the version "1.0" and an OS line, each followed
		// by a line break.
		assertTrue(body, body.startsWith("Email Address : " + ANN + "\nVersion : 1.0\nAndroid OS : "));
	}

	@Test
	public void referCopiesTheAccountsReferralLink() throws Exception {
		signUpOnServer(ANN, "secret1");
		Settings settings = settings(signInToFileList(ANN, "secret1"));

		refer(settings, "Copy Referral Link");

		waitFor("the link", () -> "Link is ready to be shared".equals(ShadowToast.getTextOfLatestToast()));
		ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
		String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		// The copied link ends in /r/ and the referral code that the server keeps in the account
		// file.
		assertTrue(link, link.endsWith("/r/" + account(ANN).getProperty("referral")));
		// Posting to the link itself returns the invitation page that names the referrer.
		assertTrue(postToServer(link, "").contains("ann invites you to sign up"));
	}

	@Test
	public void referMailsTheInvitationThroughTheChosenMailApp() throws Exception {
		signUpOnServer(ANN, "secret1");
		Settings settings = settings(signInToFileList(ANN, "secret1"));
		ComponentName mail = installMailApp(settings);

		refer(settings, "Share Referral Link");
		Intent asked = shadowOf(settings).peekNextStartedActivityForResult().intent;
		Activity chooser = next(settings);
		ListView apps = (ListView) chooser.findViewById(android.R.id.list);
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		shadowOf(settings).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		// The mail is recorded on the application rather than on Settings, so the application's
		// shadow is polled for it.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		waitFor("the mail", () -> app.peekNextStartedActivity() != null);
		Intent sent = app.getNextStartedActivity();
		assertEquals(mail, sent.getComponent());
		assertEquals("text/html", sent.getType());
		assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("ann has invited you to use "));
		String link = "https://evs.localserver.example/r/" + account(ANN).getProperty("referral");
		assertTrue(sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.contains("ann invites you to keep your files in sync across your phone, tablet and computer."));
		// The rich text is searched for URLSpans over 0 to 1000, and the first span must carry the
		// full referral address.
		URLSpan[] links = ((Spanned) sent.getCharSequenceExtra(Intent.EXTRA_TEXT)).getSpans(0, 1000, URLSpan.class);
		assertEquals(link, links[0].getURL());
	}

	@Test
	public void referTweetsTheLinkOnceTwitterIsAuthorized() throws Exception {
		signUpOnServer(ANN, "secret1");
		Settings settings = settings(signInToFileList(ANN, "secret1"));

		refer(settings, "Twitter");
		// The sign-in screen starts after a delay, so it is awaited before the request is peeked.
		waitFor("the Twitter page", () -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent asked = shadowOf(settings).peekNextStartedActivityForResult().intent;
		Activity page = next(settings);
		approveOnTwitter(page);
		// The page finishes once the callback is handled; only then are its result code and intent
		// final.
		waitFor("the authorization", page::isFinishing);
		shadowOf(settings).receiveResult(asked, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

		// Polls until the latest dialog is the tweet dialog, recognised by its enckeyval text
		// view.
		waitFor("the tweet dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.enckeyval) != null);
		Dialog tweet = ShadowDialog.getLatestDialog();
		String link = "https://evs.localserver.example/r/" + account(ANN).getProperty("referral");
		String text = ((TextView) tweet.findViewById(R.id.enckeyval)).getText().toString();
		// The proposed tweet ends with a space, a line break and the referral link.
		assertTrue(text, text.endsWith(" \n" + link));
		tweet.findViewById(R.id.newfolder_ok).performClick();
		// Right after OK, the latest dialog is a progress dialog reading "Loading...".
		assertEquals("Loading...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		waitFor("the tweet", () -> "Link has been posted on Twitter".equals(ShadowToast.getTextOfLatestToast()));
		String log = new String(java.nio.file.Files.readAllBytes(new File(serverData, "twitter.log").toPath()), "UTF-8");
		// The server logs each tweet as "localuser1", a tab, then the text with its " \n"
		// flattened to a single space.
		assertTrue(log, log.contains("localuser1\t" + text.replace(" \n", " ") + "\n"));
	}

	@Test
	public void referPostsTheLinkOnFacebook() throws Exception {
		signUpOnServer(ANN, "secret1");
		Settings settings = settings(signInToFileList(ANN, "secret1"));
		File posts = new File(serverData, "facebook-posts.log");
		// These properties name the Facebook user and the file that posts are logged to; the
		// finally block clears them so later tests start without them.
		System.setProperty("facebook.user", ANN);
		System.setProperty("facebook.posts.log", posts.getPath());
		try {
			refer(settings, "Facebook");
			waitFor("the post dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.postButton) != null);
			ShadowDialog.getLatestDialog().findViewById(R.id.postButton).performClick();
			waitFor("the post", () -> "Link has been posted on Facebook".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.clearProperty("facebook.user");
			System.clearProperty("facebook.posts.log");
		}
		String link = "https://evs.localserver.example/r/" + account(ANN).getProperty("referral");
		// Each logged post is a JSON line; the first one holds the request in "post" and its
		// parameters in "params".
		org.json.JSONObject post = new org.json.JSONObject(java.nio.file.Files.readAllLines(posts.toPath()).get(0));
		assertEquals("POST me/feed", post.getString("post"));
		assertEquals(link, post.getJSONObject("params").getString("link"));
	}

	// ---------------------------------------------------------------- helpers

	/** Taps Refer friends and the given way of sharing. */
	private static void refer(Settings settings, String way) {
		click(settings, "getextraspace");
		AlertDialog ways = (AlertDialog) ShadowDialog.getLatestDialog();
		// Walks the dialog's items and clicks every one whose text equals way; if none matches,
		// nothing is clicked.
		for (int i = 0; i < ways.getListView().getAdapter().getCount(); i++)
			if (way.equals(ways.getListView().getAdapter().getItem(i).toString()))
				shadowOf(ways).clickOnItem(i);
	}

	/**
	 * The user approves the app on Twitter's page that the screen shows: the page sends the
	 * browser on to the app's callback address, which the screen's web view client is asked about.
	 */
	private static void approveOnTwitter(Activity page) throws Exception {
		WebView web = (WebView) page.findViewById(R.id.id_webview);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the response's Location header is the callback address
		// itself; reading the header sends the request.
		c.setInstanceFollowRedirects(false);
		String callback = c.getHeaderField("Location");
		c.disconnect();
		// The callback goes to the web view client the way a real WebView would pass it on
		// navigation, letting the screen take the authorization from it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
	}

	/** Opens Settings from the file list's menu. */
	Settings settings(Activity files) {
		// The account-info item starts Settings, and next takes that started screen.
		shadowOf(files).clickMenuItem(R.id.menu_accinfo);
		return (Settings) next(files);
	}

	static void click(Settings settings, String key) {
		Preference p = settings.findPreference(key);
		// Calls the preference's click listener directly; an unknown key makes findPreference
		// return null and fails with a NullPointerException.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	static String summary(Settings settings, String key) {
		CharSequence s = settings.findPreference(key).getSummary();
		// A preference without a summary reads as the empty string, so equals in a polled
		// condition never meets null.
		return s == null ? "" : s.toString();
	}

	/** Fills the change password dialog and taps OK; returns the dialog. */
	private static Dialog changePassword(Settings settings, String old, String pw, String confirm) {
		click(settings, "changepassword");
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.oldpassword, old);
		type(d, R.id.newpassword, pw);
		type(d, R.id.confirmnewpassword, confirm);
		// button1 is the OK button. The dialog is returned so a caller can retype fields and click
		// again.
		d.findViewById(R.id.button1).performClick();
		return d;
	}

	/** A mail app on the device: takes ACTION_SEND of text/html. */
	static ComponentName installMailApp(Activity a) throws Exception {
		ComponentName app = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/html");
		android.content.pm.ActivityInfo info = shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
		// The chooser shows this label, and the feedback test expects it to read "Mail".
		info.nonLocalizedLabel = "Mail";
		// CATEGORY_DEFAULT lets implicit sends resolve to this activity.
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, filter);
		return app;
	}

	Properties account(String name) throws Exception {
		Properties p = new Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(new File(serverData,
				"accounts/" + java.net.URLEncoder.encode(name, "UTF-8") + ".properties"))) {
			p.load(in);
		}
		return p;
	}

}
