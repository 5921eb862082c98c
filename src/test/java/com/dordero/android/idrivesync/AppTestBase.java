package com.dordero.android.idrivesync;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dordero.android.idrivesync.view.ClearableEditText;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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

	/** Signs in through Signin as a user would, leaves the camera upload settings with Cancel, and returns the file list. */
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

	/**
	 * Like waitFor, while the main looper's clock runs on (0.5 s a step), so the app's delayed
	 * messages come due. Robolectric hands each ordered broadcast its PendingResult when it is
	 * sent, not when it is delivered, so a second one sent to the same receiver before the first
	 * is delivered has its result finished twice; the receiver has had both by then, so that
	 * complaint of the host is let pass.
	 */
	protected void waitForOverTime(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			} catch (IllegalStateException e) {
				if (!"Broadcast already finished".equals(e.getMessage()))
					throw e;
				continue;
			}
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

	private final Map<Class<?>, ServiceController<?>> services = new HashMap<>();

	/**
	 * Android's part for one of the app's services: the one instance Android keeps, created
	 * (onCreate) on the first call and handed to every later bindService of the app; each call
	 * delivers one start (onStartCommand).
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Service> T runService(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<T> c = (ServiceController<T>) services.get(cls);
		if (c == null) {
			c = Robolectric.buildService(cls, new Intent(app, cls)).create();
			services.put(cls, c);
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls),
					c.get().onBind(new Intent(app, cls)));
		}
		return c.startCommand(0, 1).get();
	}

	/** Taps the row of a list on screen that shows the given text, as a finger would. */
	protected static void tapRow(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		fail("no row shows " + text);
	}

	/** Whether the view, or a view inside it, shows the given text. */
	protected static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
