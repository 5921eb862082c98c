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
		waitLoop(what, condition, false);
	}

	private void waitLoop(String what, BooleanSupplier condition, boolean clock) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				if (clock)
					ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
				else
					ShadowLooper.idleMainLooper();
			} catch (IllegalStateException e) {
				// Robolectric hands each ordered broadcast its PendingResult when it is sent, so a
				// second one sent to the same receiver before the first is delivered is finished
				// twice; the receiver has had both by then.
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

	/** Makes an account on the local server, as the sign-up screen's call would. */
	protected void signUpOnServer(String email, String password) throws Exception {
		String form = "username=" + URLEncoder.encode(email, "UTF-8") + "&orgpassword=" + URLEncoder.encode(password, "UTF-8")
				+ "&cpassword=" + URLEncoder.encode(password, "UTF-8") + "&configtype=DEFAULT";
		postSignUp(form);
	}

	private static void postSignUp(String form) throws Exception {
		postToServer("https://evs.localserver.example/signup", form);
	}

	/** A file in the account's storage on the server. */
	protected File serverFile(String account, String path) {
		return new File(serverData, "files/" + URLEncoder.encode(account, StandardCharsets.UTF_8) + "/" + path);
	}

	protected static void type(Activity a, int id, String text) {
		setText(a.findViewById(id), text);
	}

	private static void setText(View v, String text) {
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
		postSignUp(form);
	}

	/** Types into a field of a dialog, as type() does on a screen. */
	protected static void type(android.app.Dialog d, int id, String text) {
		setText(d.findViewById(id), text);
	}

	/**
	 * Makes bindService to the service reach a created instance of it and its own binder, as
	 * Android's binding would; Robolectric by itself connects with a null binder.
	 */
	protected <S extends android.app.Service> S bindable(Class<S> cls) {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		S service = Robolectric.buildService(cls).create().get();
		Intent intent = new Intent(app, cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				intent, new android.content.ComponentName(app, cls), service.onBind(intent));
		return service;
	}

	/** A person in the device's contacts (a name row and an e-mail row of ContactsContract.Data). */
	protected void addContact(long rawContactId, String givenName, String familyName, String email) {
		android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
		android.content.ContentProviderClient client = resolver.acquireContentProviderClient(android.provider.ContactsContract.AUTHORITY);
		if (client == null)
			Robolectric.setupContentProvider(DeviceContacts.class, android.provider.ContactsContract.AUTHORITY);
		else
			client.close();
		android.content.ContentValues name = new android.content.ContentValues();
		name.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		name.put(android.provider.ContactsContract.Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		name.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, givenName);
		name.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName);
		resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, name);
		android.content.ContentValues mail = new android.content.ContentValues();
		mail.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		mail.put(android.provider.ContactsContract.Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		mail.put(android.provider.ContactsContract.CommonDataKinds.Email.DATA, email);
		resolver.insert(android.provider.ContactsContract.Data.CONTENT_URI, mail);
	}

	/**
	 * Signs in through Signin as a user does, skips the camera upload settings with Cancel and
	 * returns the file list that follows.
	 */
	protected MyFilesListing signInToFileList(String email, String password) {
		return signInToFileList(email, password, null);
	}

	/** As signInToFileList, answering the private-key dialog with {@code key} when it is not null. */
	protected MyFilesListing signInToFileList(String email, String password, String key) {
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.emailtext, email);
		type(signin, R.id.passwordtext, password);
		signin.findViewById(R.id.login).performClick();
		if (key != null) {
			android.app.Dialog dialog = dialogWith(R.id.enckeyval);
			type(dialog, R.id.enckeyval, key);
			dialog.findViewById(R.id.positiveButton).performClick();
		}
		waitFor("the camera upload settings", () -> shadowOf(signin).peekNextStartedActivity() != null);
		Activity cameraSettings = next(signin);
		cameraSettings.findViewById(R.id.cancel).performClick();
		MyFilesListing files = (MyFilesListing) next(cameraSettings);
		waitFor("the root listing", () -> !files.isLoading);
		return files;
	}

	/** Long-presses a row and picks the context menu item with the given id, as a user would. */
	protected static void chooseFromContextMenu(View row, int itemId) {
		if (!row.performLongClick())
			fail("no context menu");
		android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((android.view.MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		fail("no such item in the context menu");
	}

	/** Posts a form to the local server, as another client would, and returns the reply's body. */
	protected static String postToServer(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Pauses and resumes a screen, as Android does when one started over it finishes. */
	protected static void returnTo(Activity a) {
		new android.app.Instrumentation().callActivityOnPause(a);
		new android.app.Instrumentation().callActivityOnResume(a);
	}

	private TestMediaStore mediaStore;

	/**
	 * Adds a file on the device's storage to the media store, as the media scanner would (an image
	 * or a video by its extension), taken at {@code takenMillis}. Returns the row's URI.
	 */
	protected android.net.Uri addToMediaStore(File file, long takenMillis) {
		if (mediaStore == null)
			mediaStore = Robolectric.setupContentProvider(TestMediaStore.class, "media");
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		boolean video = mime != null && mime.startsWith("video");
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("_data", file.getAbsolutePath());
		v.put("_display_name", name);
		v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
		v.put("_size", file.length());
		v.put("mime_type", mime);
		v.put("date_added", System.currentTimeMillis() / 1000);
		v.put("date_modified", file.lastModified() / 1000);
		v.put("datetaken", takenMillis);
		v.put("orientation", 0);
		v.put("bucket_display_name", file.getParentFile().getName());
		v.put("bucket_id", String.valueOf(file.getParentFile().getAbsolutePath().toLowerCase().hashCode()));
		return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(
				video ? android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	/**
	 * As waitFor, but Android's clock moves on (half a second a step), so messages the app posts
	 * with a delay (handler loops, timers) come due.
	 */
	protected void waitWithClock(String what, BooleanSupplier condition) {
		waitLoop(what, condition, true);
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
		View r = row(list, text);
		int position = list.getPositionForView(r);
		list.performItemClick(r, position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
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

	/** The row of a list that shows the given text in one of its views. */
	protected static View row(AdapterView<?> list, String text) {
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

	/** The text on the device's clipboard. */
	protected static String clipboard() {
		android.content.ClipboardManager c = (android.content.ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		return c.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/**
	 * The app's process-wide flags (IDriveSyncApplication's, LockActivity.shouldStart) as a new
	 * process has them; tests share one process.
	 */
	protected static void freshProcessFlags() {
		com.dordero.android.idrivesync.util.IDriveSyncApplication.checkLock(true);
		com.dordero.android.idrivesync.util.IDriveSyncApplication.bootCompleted(false);
		com.dordero.android.idrivesync.util.IDriveSyncApplication.checkLockForceStop(true);
		com.dordero.android.idrivesync.util.IDriveSyncApplication.deviceLinked();
		LockActivity.shouldStart = true;
	}

	/** The app's stored preferences. */
	protected static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				com.dordero.android.idrivesync.util.Constants.PREFS_NAME, android.content.Context.MODE_PRIVATE);
	}

	/** The text a TextView of the screen shows. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The file list's footer count ("N Folder(s) , M File(s)"), or "" before it shows. */
	protected static String countText(Activity files) {
		TextView count = (TextView) files.findViewById(R.id.id_count);
		return count == null ? "" : count.getText().toString();
	}

	/** Waits for a showing dialog that holds a view with the given id, and returns it. */
	protected android.app.Dialog dialogWith(int id) {
		android.app.Dialog[] found = new android.app.Dialog[1];
		waitFor("a dialog with " + id, () -> {
			for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(id) != null)
					found[0] = d;
			return found[0] != null;
		});
		return found[0];
	}

	/** A properties file of the server's data folder (empty when it is not there yet). */
	protected static java.util.Properties props(File f) {
		java.util.Properties p = new java.util.Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(f)) {
			p.load(in);
		} catch (java.io.IOException e) {
			// not there (yet)
		}
		return p;
	}

	protected static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
