/*
 * Each test prepares accounts or a Facebook identity, drives the activities under Robolectric and
 * polls with waitFor wherever the app answers asynchronously. Outcomes are read on both sides:
 * toasts, started activities and shared preferences on the device, and the account, device,
 * Facebook and outbox files under serverData. Successful sign-ins pass through enterFiles to reach
 * the file list.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sign in, private-key unlock, sign up, forgot password, Facebook sign-in and link, sign out. */
public class SignInJobsTest extends AppTestBase {

	@After
	public void noFacebookUser() {
		// The Facebook tests choose their signed-in user through this JVM-wide property, which
		// outlives a test, so clearing it keeps one test's identity out of the next.
		System.clearProperty("facebook.user");
	}

	@Test
	public void signInChecksBlankPasswordAndWrongPassword() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.emailtext, "ann@mail.example");
		signin.findViewById(R.id.login).performClick();
		// The blank password is caught before any server call, so the toast is already there right
		// after the click and needs no waiting.
		assertEquals("Password cannot be blank", ShadowToast.getTextOfLatestToast());

		type(signin, R.id.passwordtext, "wrong");
		signin.findViewById(R.id.login).performClick();
		// A wrong password is refused asynchronously; waiting on the prefix lets the exact
		// assertion below report the full wording.
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast().startsWith("invalid"));
		assertEquals("invalid email address or password", ShadowToast.getTextOfLatestToast());
		// A refused sign-in starts nothing and stays on the form.
		assertNull(shadowOf(signin).peekNextStartedActivity());
	}

	@Test
	public void privateAccountAsksForItsKey() throws Exception {
		// The third argument gives the account a private encryption key, so the right password
		// alone is not enough to get in.
		signUpOnServer("bob@mail.example", "secret2", "bobkey1");
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.emailtext, "bob@mail.example");
		type(signin, R.id.passwordtext, "secret2");

		signin.findViewById(R.id.login).performClick();
		// The correct password brings up a key dialog instead of the next screen.
		Dialog key = dialogWith(R.id.enckeyval);
		key.findViewById(R.id.positiveButton).performClick();
		// A blank key is refused on the device, before the server is asked.
		assertEquals("Encryption Key field cannot be blank", ShadowToast.getTextOfLatestToast());
		type(key, R.id.enckeyval, "otherkey");
		key.findViewById(R.id.positiveButton).performClick();
		waitFor("the key check", () -> "Encryption Key is invalid".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing is stored as the username while the key is still unverified.
		assertEquals("", prefs().getString("username", ""));

		// The test clicks login again to get a new key dialog for the second attempt.
		signin.findViewById(R.id.login).performClick();
		key = dialogWith(R.id.enckeyval);
		type(key, R.id.enckeyval, "bobkey1");
		key.findViewById(R.id.positiveButton).performClick();
		Activity files = enterFiles(signin);
		// The username is stored only once the right key has been accepted.
		assertEquals("bob@mail.example", prefs().getString("username", ""));
		// A new account has an empty root, so the count starts with 0 folders.
		waitFor("the root folder", () -> countText(files).startsWith("0 Folder"));
	}

	@Test
	public void signUpCreatesTheAccountAndListsItsRootFolder() throws Exception {
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		signin.findViewById(R.id.signup).performClick();
		Activity signup = next(signin);
		type(signup, R.id.id_email, "dan@mail.example");
		type(signup, R.id.id_password, "secret4");
		signup.findViewById(R.id.id_signup).performClick();

		// After a sign-up the app goes straight to camera upload settings; the account file name
		// carries the email URL-encoded, with @ as %40.
		waitFor("the camera upload settings", () -> shadowOf(signup).peekNextStartedActivity() != null);
		assertEquals("Account created successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(serverData, "accounts/dan%40mail.example.properties").isFile());
		// The folder is made only after sign-up, yet it shows in the list, so the listing is read
		// when the file list opens.
		serverFile("dan@mail.example", "Docs").mkdirs();
		Activity cameraSettings = next(signup);
		cameraSettings.findViewById(R.id.cancel).performClick();
		Activity files = next(cameraSettings);
		waitFor("the root folder", () -> countText(files).contains("1 Folder"));
		assertEquals("1 Folder(s) , 0 File(s)", countText(files));
	}

	@Test
	public void signUpChecksTheFormAndATakenEmail() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
		// Each case breaks one rule while the other fields are valid, so the toast names that
		// rule; the form is refilled on every call.
		assertEquals("Enter a valid email address", signUp(signup, "ann@mail.e", "secret1", null, null));
		assertEquals("Password must contain 3-20 characters", signUp(signup, "eve@mail.example", "ab", null, null));
		assertEquals("Password can only contain characters A-Z,a-z,0-9 and _!@#$%^&*()-+=<>,/{}[]`~|",
				signUp(signup, "eve@mail.example", "sec ret", null, null));
		// "abc" has 3 characters, one short of the minimum of 4.
		assertEquals("Encryption key must contain 4 to 255 characters", signUp(signup, "eve@mail.example", "secret5", "abc", "abc"));
		assertEquals("Encryption Key cannot contain space", signUp(signup, "eve@mail.example", "secret5", "ab cd", "ab cd"));
		assertEquals("Both Encryption Keys should match", signUp(signup, "eve@mail.example", "secret5", "evekey", "evekay"));
		// None of the refused forms reached the server, so no account file exists.
		assertFalse(new File(serverData, "accounts/eve%40mail.example.properties").exists());

		// The last case left private encryption chosen with mismatched keys; switching to default
		// encryption stops those key fields from being checked again.
		signup.findViewById(R.id.defEncr).performClick();
		// A taken email passes every form check and is refused only by the server.
		signUp(signup, "ann@mail.example", "secret9", null, null);
		waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast().startsWith("Account with"));
		assertEquals("Account with this email address already exists", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordMailsAResetLink() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		signin.findViewById(R.id.forgotpassword).performClick();
		Activity forgot = next(signin);
		forgot.findViewById(R.id.Getpass_button_id).performClick();
		// A blank address is refused on the device without a server call.
		assertEquals("Email Address cannot be blank", ShadowToast.getTextOfLatestToast());

		type(forgot, R.id.User_Edit_id, "nobody@mail.example");
		forgot.findViewById(R.id.Getpass_button_id).performClick();
		waitFor("the refusal", () -> "USERNAME DOES NOT EXIST".equals(ShadowToast.getTextOfLatestToast()));

		// The mixed-case address still finds the account, and the outbox below records it in lower
		// case.
		type(forgot, R.id.User_Edit_id, "Ann@Mail.example");
		forgot.findViewById(R.id.Getpass_button_id).performClick();
		waitFor("the reset mail", () -> "Password reset link sent".equals(ShadowToast.getTextOfLatestToast()));
		// The screen finishes once the reset link has been sent.
		assertTrue(forgot.isFinishing());
		String outbox = new String(Files.readAllBytes(new File(serverData, "outbox.log").toPath()), StandardCharsets.UTF_8);
		// Outbox lines hold address, subject and link separated by tabs; passing the outbox as the
		// message shows its contents if the check fails.
		assertTrue(outbox, outbox.contains("ann@mail.example\tPassword reset\thttps://"));
	}

	@Test
	public void facebookNewUserChoosesAPrivateKeyThenSignsInLinked() throws Exception {
		// This Facebook user has no account yet, so the app offers the encryption choice.
		System.setProperty("facebook.user", "carl@mail.example");
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		signin.findViewById(R.id.loginFb).performClick();
		// Choosing private encryption opens a dialog where the key is typed twice.
		dialogWith(R.id.id_private_enc).findViewById(R.id.id_private_enc).performClick();
		Dialog priv = dialogWith(R.id.confirm);
		type(priv, R.id.editText1, "carlkey");
		type(priv, R.id.editText2, "carlkey");
		priv.findViewById(R.id.confirm).performClick();

		enterFiles(signin);
		Properties account = props(new File(serverData, "accounts/carl%40mail.example.properties"));
		// The account is created on the server with the chosen private key.
		assertEquals("private", account.getProperty("configtype"));
		assertEquals("carlkey", account.getProperty("pvtkey"));
		assertEquals("YES", prefs().getString("fblogin", ""));

		// Clearing the preferences forgets the local sign-in, so the next Signin shows its form
		// instead of forwarding, and the linked Facebook login asks for the key.
		prefs().edit().clear().commit();
		Signin again = Robolectric.buildActivity(Signin.class).setup().get();
		again.findViewById(R.id.loginFb).performClick();
		Dialog key = dialogWith(R.id.enckeyval);
		type(key, R.id.enckeyval, "carlkey");
		key.findViewById(R.id.positiveButton).performClick();
		enterFiles(again);
		assertEquals("carl@mail.example", prefs().getString("username", ""));
	}

	@Test
	public void facebookLinksAnExistingAccountWithItsPassword() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		System.setProperty("facebook.user", "ann@mail.example");
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		signin.findViewById(R.id.loginFb).performClick();
		// The Facebook email matches an existing account, so the app asks whether to link; yes
		// leads to a password dialog showing that email.
		dialogWith(R.id.yesBotton).findViewById(R.id.yesBotton).performClick();
		Dialog password = dialogWith(R.id.newpassword);
		assertEquals("ann@mail.example", ((TextView) password.findViewById(R.id.email)).getText().toString());
		type(password, R.id.newpassword, "secret1");
		password.findViewById(R.id.button1).performClick();

		enterFiles(signin);
		// facebook.properties maps "user." plus the Facebook email to the linked account.
		assertEquals("ann@mail.example", props(new File(serverData, "facebook.properties")).getProperty("user.ann@mail.example"));
		assertEquals("ann@mail.example", prefs().getString("username", ""));
	}

	@Test
	public void signOutUnlinksTheDeviceAndReturnsToSignin() throws Exception {
		signUpOnServer("ann@mail.example", "secret1");
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.emailtext, "ann@mail.example");
		type(signin, R.id.passwordtext, "secret1");
		signin.findViewById(R.id.login).performClick();
		Activity files = enterFiles(signin);
		// The server registers the device asynchronously after sign-in, so the test waits for
		// exactly one entry.
		waitFor("the device link", () -> devices("ann@mail.example").size() == 1);

		shadowOf(files).clickMenuItem(R.id.menu_accinfo);
		// The account info menu item opens Settings, where sign-out lives.
		Settings settings = (Settings) next(files);
		// The link and quota tasks write the preferences from their own threads; a write still on
		// its way to disk takes the lock below at its end, so the wipe would wait on it for ever.
		waitFor("the link and quota writes", () -> "y".equals(prefs().getString("islinked", ""))
				&& ((android.os.AsyncTask<?, ?, ?>) ReflectionHelpers.getField(settings, "getQuotaTask"))
						.getStatus() == android.os.AsyncTask.Status.FINISHED
				&& (int) ReflectionHelpers.getField(prefs(), "mDiskWritesInFlight") == 0);
		Preference logout = settings.findPreference("logout");
		// The listener is invoked directly; it raises a confirmation dialog whose positive button
		// performs the sign-out.
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Other threads read the preferences only after the wipe, which runs on this thread (that may
		// take their lock again): the unlink must not rest on reading the credentials before it.
		synchronized (ReflectionHelpers.getField(prefs(), "mLock")) {
			// The start request for Signin is recorded on the application's shadow, so that is
			// where the intent is looked for.
			waitFor("the sign-in screen", () -> {
				android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return i != null && i.getComponent().getClassName().equals(Signin.class.getName());
			});
		}
		// Sign-out wipes the stored username.
		assertEquals("", prefs().getString("username", ""));
		// The unlink reaches the server after the sign-in screen is requested, so its device file
		// is polled until empty.
		waitFor("the device unlinked on the server", () -> devices("ann@mail.example").isEmpty());
		Activity form = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Started after sign-out, Signin shows the form again instead of forwarding to the file
		// list.
		assertTrue(form.findViewById(R.id.emailtext).isShown());
	}

	/** Waits for CameraUploadSettings after a sign-in, cancels it and returns the file list it opens. */
	private Activity enterFiles(Activity from) {
		waitFor("the camera upload settings", () -> shadowOf(from).peekNextStartedActivity() != null);
		Activity cameraSettings = next(from);
		// Every sign-in path tested here lands on CameraUploadSettings before the file list.
		assertTrue(cameraSettings instanceof CameraUploadSettings);
		cameraSettings.findViewById(R.id.cancel).performClick();
		return next(cameraSettings);
	}

	/** Fills Signup's form (a key chooses private encryption) and clicks sign up; returns the toast. */
	private static String signUp(Activity signup, String email, String password, String key, String confirm) {
		type(signup, R.id.id_email, email);
		type(signup, R.id.id_password, password);
		// With a null key the encryption choice is left as it was, so a caller wanting default
		// encryption must click defEncr itself first.
		if (key != null) {
			signup.findViewById(R.id.privEncr).performClick();
			type(signup, R.id.id_enc_password, key);
			type(signup, R.id.id_confirm_enc_password, confirm);
		}
		signup.findViewById(R.id.id_signup).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private Properties devices(String user) {
		// The server keeps one properties file per user, named by the URL-encoded email.
		Properties p = props(new File(serverData, "devices/" + URLEncoder.encode(user, StandardCharsets.UTF_8) + ".properties"));
		// Dropping the "next" entry leaves only the device entries, so size() is 1 after one
		// sign-in and 0 once the device is unlinked.
		p.remove("next");
		return p;
	}

}
