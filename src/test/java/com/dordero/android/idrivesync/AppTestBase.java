package com.dordero.android.idrivesync;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app under Robolectric against the local server on a fresh data folder: the host's part of
 * starting screens the app asked for, typing into its fields and waiting for its tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected File serverData;
	protected LocalServer server;

	@Before
	public void startServer() throws Exception {
		serverData = Files.createTempDirectory("localserver").toFile();
		server = LocalServer.start(serverData);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the activity that {@code from} asked for last, as Android would. */
	protected Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
		return start(intent);
	}

	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, and lets background tasks go on, until the condition holds (or 20 s). */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Makes an account on the local server, as the sign-up screen's call would. */
	protected void signUpOnServer(String email, String password) throws Exception {
		String form = "username=" + URLEncoder.encode(email, "UTF-8") + "&orgpassword=" + URLEncoder.encode(password, "UTF-8")
				+ "&cpassword=" + URLEncoder.encode(password, "UTF-8") + "&configtype=DEFAULT";
		HttpURLConnection c = (HttpURLConnection) new URL("https://evs.localserver.example/signup").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		if (c.getResponseCode() != 200)
			fail("sign-up on the server: " + c.getResponseCode());
		c.getInputStream().close();
	}

	/** A file in the account's storage on the server. */
	protected File serverFile(String account, String path) {
		return new File(serverData, "files/" + URLEncoder.encode(account, StandardCharsets.UTF_8) + "/" + path);
	}

	protected static void type(Activity a, int id, String text) {
		View v = a.findViewById(id);
		if (v instanceof ClearableEditText)
			((ClearableEditText) v).setText(text);
		else
			((EditText) v).setText(text);
	}

	/** Makes an account with a private encryption key on the local server, as the sign-up screen's call would. */
	protected void signUpOnServer(String email, String password, String key) throws Exception {
		String form = "username=" + URLEncoder.encode(email, "UTF-8") + "&orgpassword=" + URLEncoder.encode(password, "UTF-8")
				+ "&cpassword=" + URLEncoder.encode(password, "UTF-8") + "&configtype=PRIVATE&pvtkey="
				+ URLEncoder.encode(key, "UTF-8") + "&pvtkeyconfirm=" + URLEncoder.encode(key, "UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL("https://evs.localserver.example/signup").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		if (c.getResponseCode() != 200)
			fail("sign-up on the server: " + c.getResponseCode());
		c.getInputStream().close();
	}

	/** Types into a field of a dialog, as type() does on a screen. */
	protected static void type(android.app.Dialog d, int id, String text) {
		View v = d.findViewById(id);
		if (v instanceof ClearableEditText)
			((ClearableEditText) v).setText(text);
		else
			((EditText) v).setText(text);
	}

	/** Signs in through Signin, skips the first-run camera upload settings and returns the file list it opens. */
	protected Activity signInToFileList(String email, String password) {
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.emailtext, email);
		type(signin, R.id.passwordtext, password);
		signin.findViewById(R.id.login).performClick();
		waitFor("the camera upload settings", () -> shadowOf(signin).peekNextStartedActivity() != null);
		Activity cameraSettings = next(signin);
		cameraSettings.findViewById(R.id.cancel).performClick();
		return next(cameraSettings);
	}

	/** Hands the result of an activity that has finished (started with next()) back to the caller, as Android would. */
	protected void returnResult(Activity caller, Activity finished) {
		org.junit.Assert.assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}
}
