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

	/** Signs in through Signin, skips the camera upload settings and returns the file list once it shows. */
	protected MyFilesListing signInToFileList(String email, String password) {
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.emailtext, email);
		type(signin, R.id.passwordtext, password);
		signin.findViewById(R.id.login).performClick();
		waitFor("the camera upload settings", () -> shadowOf(signin).peekNextStartedActivity() != null);
		Activity cameraSettings = next(signin);
		cameraSettings.findViewById(R.id.cancel).performClick();
		MyFilesListing files = (MyFilesListing) next(cameraSettings);
		waitFor("the file list", () -> {
			android.widget.TextView count = (android.widget.TextView) files.findViewById(R.id.id_count);
			return count != null && count.getText().length() > 0;
		});
		return files;
	}

	/**
	 * Runs one of the app's services as Android would when the app binds it: it is created now, and
	 * every later bindService of an intent naming it connects to its binder.
	 */
	protected <T extends android.app.Service> T runService(Class<T> cls) {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		T service = Robolectric.buildService(cls).create().get();
		Intent bind = new Intent(app, cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
		return service;
	}

	/** Like waitFor, but the clock moves on a second each round, so work the app delays comes due. */
	protected void waitWhileTimePasses(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			return condition.getAsBoolean();
		});
	}

	/** The row of a list that shows the given text in one of its views. */
	protected static View row(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			java.util.ArrayList<View> found = new java.util.ArrayList<View>();
			list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			for (View v : found)
				if (v.getVisibility() == View.VISIBLE && text.contentEquals(((android.widget.TextView) v).getText()))
					return list.getChildAt(i);
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Long-presses the list row that shows rowText and picks the context menu item titled item. */
	protected static void contextMenu(android.widget.ListView list, String rowText, String item) {
		row(list, rowText).performLongClick();
		ShadowLooper.idleMainLooper();
		android.widget.ListView items = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (item.equals(String.valueOf(items.getItemAtPosition(i)))) {
				items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError("no context menu item " + item);
	}

	/** Taps the list row that shows the given text, as a tap on the list does. */
	protected static void tapRow(android.widget.ListView list, String text) {
		View r = row(list, text);
		int position = list.getPositionForView(r);
		list.performItemClick(r, position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	/** Uploads a file into a folder of the account through the server's upload call, as another device would. */
	protected void uploadOnServer(String email, String password, String folder, String name, byte[] content) throws Exception {
		String boundary = "b" + System.nanoTime();
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		String[][] fields = { { "uid", email }, { "pwd", password }, { "p", folder } };
		for (String[] f : fields)
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL("https://evs.localserver.example/evs/uploadFile").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!reply.contains("SUCCESS"))
			fail("upload on the server: " + reply);
	}

	/** Hands the result that {@code finished} set back to the activity that started it for a result. */
	protected static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Installs another app with an activity that takes the given intent filter, as the package manager would list it. */
	protected static android.content.ComponentName installApp(String label, android.content.IntentFilter filter) {
		android.content.pm.PackageManager pm = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager();
		String pkg = "org.example." + label.toLowerCase();
		android.content.ComponentName name = new android.content.ComponentName(pkg, pkg + ".Main");
		android.content.pm.ActivityInfo activity = shadowOf(pm).addActivityIfNotPresent(name);
		activity.nonLocalizedLabel = label;
		activity.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).addIntentFilterForActivity(name, filter);
		return name;
	}

	/** The visible view of the activity's screen that shows exactly the given text. */
	protected static View viewShowing(Activity a, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v.isShown() && text.contentEquals(((android.widget.TextView) v).getText()))
				return v;
		throw new AssertionError("nothing shows " + text);
	}

	/** Does what Android does for the app's last startService naming the class: creates the service and starts it with that intent. */
	protected <T extends android.app.Service> T runStartedService(Class<T> cls) {
		Intent started = null;
		for (Intent i : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))
				started = i;
		assertNotNull("the app started no " + cls.getSimpleName(), started);
		return Robolectric.buildService(cls, started).create().startCommand(0, 1).get();
	}
}
