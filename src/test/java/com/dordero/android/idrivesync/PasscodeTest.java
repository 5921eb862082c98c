/*
 * Drives the passcode lock through the real screens under Robolectric. A signed-in file list opens
 * Settings and then PasscodeScreen, whose preference click listeners start LockActivity. The
 * helpers tap the digit keys and then advance the main looper, so the lock's delayed check runs
 * before any assertion. The tests share state only through the app's SharedPreferences, read by
 * prefs(), and PasscodeUtil's stored interval and exit time. lockOn and away write those values
 * directly instead of going through the screens. Each test first calls freshProcessFlags from the
 * base class.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.dordero.android.idrivesync.util.PasscodeUtil;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The passcode lock: PasscodeScreen and LockActivity, the lock on resume, the failure count. */
public class PasscodeTest extends AppTestBase {
	/**
	 * The account email that every test signs up and signs in with; the server password is always
	 * "secret1".
	 */
	static final String ANN = "ann@mail.example";

	@Before
	public void freshProcess() {
		freshProcessFlags();
	}

	@Test
	public void passcodeScreenTurnsTheLockOnChangesItSetsTheDelayAndTurnsItOff() throws Exception {
		signUpOnServer(ANN, "secret1");
		MyFilesListing files = signInToFileList(ANN, "secret1");
		shadowOf(files).clickMenuItem(R.id.menu_accinfo);
		Settings settings = (Settings) next(files);
		// click calls the preference's own click listener, and next() then takes the activity that
		// listener started.
		click(settings, "passcode");
		PasscodeScreen screen = (PasscodeScreen) next(settings);
		assertEquals("Turn passcode on", title(screen, "turn_on"));

		// Turning the lock on asks for the code twice: the first entry only switches the title,
		// and the matching second entry stores it under "passcode_key" and finishes the lock.
		click(screen, "turn_on");
		Activity lock = next(screen);
		enter(lock, "1234");
		assertEquals("Re-enter your passcode", text(lock, R.id.title));
		enter(lock, "1234");
		assertEquals("Passcode set", ShadowToast.getTextOfLatestToast());
		assertTrue(lock.isFinishing());
		returnTo(screen);
		assertEquals("Turn passcode off", title(screen, "turn_on"));
		assertEquals("1234", prefs().getString("passcode_key", ""));

		// Changing the code takes three entries on one lock screen: the current code "1234", then
		// the new code "5678" twice.
		click(screen, "change_passcode");
		lock = next(screen);
		enter(lock, "1234");
		enter(lock, "5678");
		enter(lock, "5678");
		assertEquals("Passcode changed successfully", ShadowToast.getTextOfLatestToast());
		returnTo(screen);
		assertEquals("5678", prefs().getString("passcode_key", ""));

		click(screen, "require_passcode");
		// Picks the fourth entry (index 3) of the delay dialog's list; the summary and the stored
		// interval then confirm it is the five-minute choice.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		assertEquals("After 5 minutes", screen.findPreference("require_passcode").getSummary().toString());
		assertEquals(PasscodeUtil.FIVE_MINUTE, PasscodeUtil.getPasscodeTimeInterval(screen));

		// With the lock on, the same "turn_on" preference turns it off, after a single entry of
		// the current code, and sets "passcode" to "n".
		click(screen, "turn_on");
		lock = next(screen);
		enter(lock, "5678");
		assertTrue(lock.isFinishing());
		returnTo(screen);
		assertEquals("Turn passcode on", title(screen, "turn_on"));
		assertEquals("n", prefs().getString("passcode", ""));
	}

	@Test
	public void aScreenResumedAfterTheDelayAsksForThePasscode() throws Exception {
		signUpOnServer(ANN, "secret1");
		MyFilesListing files = signInToFileList(ANN, "secret1");
		// Locks after one minute, so the 30-second absence below must not ask for the code and the
		// 2-minute absence must.
		lockOn("1234", PasscodeUtil.ONE_MINUTE);

		away(files, Duration.ofSeconds(30));
		// A null peek means the resume started no LockActivity.
		assertNull(shadowOf(files).peekNextStartedActivity());

		away(files, Duration.ofMinutes(2));
		Activity lock = next(files);
		assertTrue(lock instanceof LockActivity);
		assertEquals("Enter your passcode", text(lock, R.id.title));
		// A wrong code keeps the lock open and reports the running count in the toast: "1 failed
		// attempt" here, with the plural form from the second failure on.
		enter(lock, "1111");
		assertEquals("Wrong Passcode , 1 failed attempt", ShadowToast.getTextOfLatestToast());
		assertTrue(!lock.isFinishing());
		enter(lock, "1234");
		assertTrue(lock.isFinishing());
		returnTo(files);
		// Unlocking and returning to the file list must not start a second lock.
		assertNull(shadowOf(files).peekNextStartedActivity());
	}

	@Test
	public void theNinthWrongPasscodeWarnsAndTheTenthLogsOut() throws Exception {
		signUpOnServer(ANN, "secret1");
		signInToFileList(ANN, "secret1");
		lockOn("1234", PasscodeUtil.IMMEDIATELY);
		// Starts LockActivity directly; with IMMEDIATELY as the interval the test does not need a
		// pause and resume to reach it.
		Activity lock = start(new Intent(RuntimeEnvironment.getApplication(), LockActivity.class));

		// Eight wrong entries; the toast after the eighth still only counts the failures.
		for (int i = 1; i <= 8; i++)
			enter(lock, "1111");
		assertEquals("Wrong Passcode , 8 failed attempts", ShadowToast.getTextOfLatestToast());
		// The ninth failure changes the toast to a last-chance warning, and the account is still
		// signed in at that point.
		enter(lock, "1111");
		assertEquals("Only one more attempt left before logout", ShadowToast.getTextOfLatestToast());
		assertEquals(ANN, prefs().getString("username", ""));
		// The tenth failure signs out; the check below polls the application until the Signin
		// screen is the next started activity.
		enter(lock, "1111");

		waitFor("the sign-in screen", () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(Signin.class.getName());
		});
		assertEquals("", prefs().getString("username", ""));
		assertEquals("", prefs().getString("passcode", ""));
	}

	// ---------------------------------------------------------------- helpers

	/** The lock on with the given code, as PasscodeScreen leaves it, locking after the interval. */
	private static void lockOn(String code, long interval) {
		// commit writes synchronously, so the screens that read these preferences next already see
		// the lock on with this code.
		prefs().edit().putString("passcode", "y").putString("passcode_key", code).commit();
		PasscodeUtil.setPasscodeTimeInterval(interval, RuntimeEnvironment.getApplication());
	}

	/**
	 * The app goes to the background for a while and the screen comes back. The app reads the
	 * JVM's clock, so the time away is made by moving the exit time it noted back by that much.
	 */
	private static void away(Activity a, Duration d) {
		// Pausing makes the app note its exit time; the time is then moved back by d before the
		// resume. For example, with ONE_MINUTE set, moving it back by 2 minutes (120000 ms) makes
		// the resume see an absence longer than the interval.
		new Instrumentation().callActivityOnPause(a);
		PasscodeUtil.setExitTime(PasscodeUtil.getExitTime(a) - d.toMillis(), a);
		new Instrumentation().callActivityOnResume(a);
	}

	/** Taps the code on the lock screen's keys and lets its half-second check run. */
	private static void enter(Activity lock, String code) {
		// The array is indexed by digit value, so for '5' the expression c - '0' gives 5 and picks
		// R.id.key5; any character other than 0 to 9 falls outside the array and throws.
		int[] keys = { R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7,
				R.id.key8, R.id.key9 };
		for (char c : code.toCharArray())
			lock.findViewById(keys[c - '0']).performClick();
		// Runs 500 ms of main-looper time so the lock's delayed check of the entered code fires
		// before the caller asserts anything.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Invokes the preference's click listener directly rather than a view click; a preference with
	 * no listener would throw a NullPointerException here.
	 */
	private static void click(PreferenceActivity screen, String key) {
		Preference p = screen.findPreference(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/**
	 * The title text of the preference with this key, as the screen currently shows it.
	 */
	private static String title(PreferenceActivity screen, String key) {
		return screen.findPreference(key).getTitle().toString();
	}

}
