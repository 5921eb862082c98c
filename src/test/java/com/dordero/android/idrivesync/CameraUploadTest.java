/*
 * Robolectric tests that drive the camera-upload feature from sign-in to the server copy. Each
 * test signs up a user, writes JPEG pictures into the camera folder and registers them with
 * addToMediaStore, then picks upload options on the camera settings screen or in the later
 * settings dialog. It starts the upload service from the intent the app queued, as Android would.
 * The tests then check the server-side files, the first posted notification, the pending rows in
 * CameraUploadDB and the screens the notification opens. cameraServiceStart empties the
 * started-service queue, so the app must request a start before each check. The @After hook
 * deletes every picture the test wrote.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.dordero.android.idrivesync.mobileupload.ImageAdapter_mob_upl;
import com.dordero.android.idrivesync.util.ChangeCameraUploadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class CameraUploadTest extends AppTestBase {
	/**
	 * The test account signs up and signs in with this address, and serverFile resolves paths
	 * under it.
	 */
	static final String USER = "cam@mail.example";
	/**
	 * The folder path relative to the user's server area. It ends in a slash so a file name can be
	 * appended directly, as in UPLOADS + "IMG_1.jpg".
	 */
	static final String UPLOADS = "Out of Box/Mobile Uploads/";

	Application app;
	/**
	 * cameraPicture adds each file it writes to this list, and removePictures deletes them.
	 */
	List<File> pictures = new ArrayList<File>();

	/** The host's part: a mounted card and the sticky battery broadcast every device has. */
	@Before
	public void mountCard() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
	}

	/** The camera folder is fixed when the service class loads, so it may outlive this test's storage. */
	@After
	public void removePictures() {
		// For each picture, the loop deletes the file and then walks up its parent folders while
		// delete succeeds. A folder that still holds other files refuses deletion, which stops the
		// walk. For example: IMG_1.jpg, then Camera, then the bucket folder only once it is empty.
		for (File f : pictures)
			for (File gone = f; gone != null && gone.delete(); gone = gone.getParentFile())
				;
	}

	@Test
	public void enableUploadsNewCameraPicturesAndSkipsUploadedOne() throws Exception {
		signUpOnServer(USER, "secret1");
		// Three solid colours give three different byte arrays, so byte comparisons can tell which
		// file landed where.
		byte[] old = jpeg(0xff0000), one = jpeg(0x00ff00), two = jpeg(0x0000ff);
		// IMG_1 is already on the server with an old timestamp. The unchanged lastModified checked
		// later shows the service skipped it instead of overwriting it.
		File onServer = serverFile(USER, UPLOADS + "IMG_1.jpg");
		onServer.getParentFile().mkdirs();
		Files.write(onServer.toPath(), old);
		onServer.setLastModified(1000000000000L);
		long now = System.currentTimeMillis();
		// The capture times are one second apart and all older than now, so the pictures exist
		// before uploading is enabled.
		cameraPicture("IMG_1.jpg", old, now - 3000);
		cameraPicture("IMG_2.jpg", one, now - 2000);
		cameraPicture("IMG_3.jpg", two, now - 1000);

		Activity settings = signInToCameraSettings();
		// This picks the Wi-Fi-plus-data option, then clicks the checkbox row. The checkbox click
		// is the one the empty-phone test leaves out.
		settings.findViewById(R.id.photo_wifi_data_wrapper).performClick();
		settings.findViewById(R.id.checkboxWrapper).performClick();
		settings.findViewById(R.id.enable).performClick();
		next(settings);
		startCameraService();

		waitWithClock("the upload to complete", () -> "Mobile upload is complete.".equals(notificationText()));
		assertArrayEquals(one, Files.readAllBytes(serverFile(USER, UPLOADS + "IMG_2.jpg").toPath()));
		assertArrayEquals(two, Files.readAllBytes(serverFile(USER, UPLOADS + "IMG_3.jpg").toPath()));
		assertEquals(1000000000000L, onServer.lastModified());
		assertEquals(3, serverFile(USER, UPLOADS).list().length);
		// Two entries in the uploads area match the two new pictures. IMG_1 added none.
		assertEquals("resumable uploads (getUploadID, then PUT)", 2, new File(serverData, "uploads").list().length);
		// Once the upload is complete, no row is left in the PENDING state.
		assertEquals(0, new CameraUploadDB(app).getFiles(CameraUploadService.PENDING).getCount());

		// Sending the notification's content intent only records an activity start after the main
		// looper runs.
		notification().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		MyGallery gallery = (MyGallery) start(shadowOf(app).getNextStartedActivity());
		waitFor("the Mobile Uploads grid", () -> gallery.imageAdaptermob.getCount() == 3);
		// The two new pictures share the Today header. IMG_1 follows under the month header its
		// old server timestamp gives.
		assertEquals("[IMG_2.jpg Today, IMG_3.jpg Today, IMG_1.jpg September 2001]", gridCells(gallery));
	}

	@Test
	public void withoutExistingOnAnEmptyPhoneNewPicturesAreUploaded() throws Exception {
		signUpOnServer(USER, "secret1");
		Activity settings = signInToCameraSettings();
		settings.findViewById(R.id.photo_wifi_data_wrapper).performClick();
		settings.findViewById(R.id.enable).performClick();
		next(settings);
		startCameraService();
		// If the clock reads ...300 ms, this sleeps 700 ms. The pictures then fall in a later
		// whole second than the service start.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000); // the media store's DATE_ADDED counts whole seconds
		// These pictures are added only after the service is running, and both are expected on the
		// server.
		cameraPicture("IMG_1.jpg", jpeg(0x00ff00), System.currentTimeMillis());
		cameraPicture("IMG_2.jpg", jpeg(0x0000ff), System.currentTimeMillis());

		waitWithClock("the upload to complete", () -> "Mobile upload is complete.".equals(notificationText()));
		assertEquals(2, serverFile(USER, UPLOADS).list().length);
	}

	@Test
	public void wifiOnlyPausesOnMobileDataAndGoesOnWithWifi() throws Exception {
		signUpOnServer(USER, "secret1");
		// Only mobile data is active before the Wi-Fi-only choice is made, so the service must
		// pause.
		network(ConnectivityManager.TYPE_MOBILE);
		cameraPicture("IMG_1.jpg", jpeg(0x00ff00), System.currentTimeMillis() - 2000);
		cameraPicture("IMG_2.jpg", jpeg(0x0000ff), System.currentTimeMillis() - 1000);

		Activity settings = signInToCameraSettings();
		settings.findViewById(R.id.photo_wifi_only_wrapper).performClick();
		settings.findViewById(R.id.checkboxWrapper).performClick();
		settings.findViewById(R.id.enable).performClick();
		// The binder is registered before the next screen opens, so that screen can bind to the
		// service and show its progress text.
		bindable(startCameraService());
		Activity files = next(settings);

		waitWithClock("the pause notice", () -> "Wi-Fi network not available.".equals(notificationText()));
		assertEquals("Mobile upload paused.", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Wi-Fi network not available.", ((TextView) files.findViewById(R.id.progressText)).getText().toString());
		// Nothing was uploaded while paused: the Mobile Uploads folder does not exist yet.
		assertFalse(serverFile(USER, UPLOADS).exists());

		notification().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Activity progress = start(shadowOf(app).getNextStartedActivity());
		assertTrue(progress instanceof CameraUploadProgressDialog);
		// The file shown is IMG_2, the newer of the two, and both pictures stay in the queue.
		assertEquals("IMG_2.jpg", ((TextView) progress.findViewById(R.id.fileName)).getText().toString());
		assertEquals(2, ((ListView) progress.findViewById(R.id.uploadqueue)).getAdapter().getCount());

		// The active network becomes Wi-Fi, and the connectivity broadcast tells the app. Idling
		// the looper lets the receiver clear the pause notice before the upload resumes.
		network(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notification());
		waitWithClock("the upload to complete", () -> "Mobile upload is complete.".equals(notificationText()));
		assertTrue(serverFile(USER, UPLOADS + "IMG_1.jpg").isFile());
		assertTrue(serverFile(USER, UPLOADS + "IMG_2.jpg").isFile());
	}

	@Test
	public void turningOffInSettingsStopsUploadAndTurningOnAsksAgain() throws Exception {
		signUpOnServer(USER, "secret1");
		// No upload option is clicked here, and mobile data is active, so a notification appears
		// but nothing completes.
		network(ConnectivityManager.TYPE_MOBILE);
		cameraPicture("IMG_1.jpg", jpeg(0x00ff00), System.currentTimeMillis());

		Activity settings = signInToCameraSettings();
		settings.findViewById(R.id.checkboxWrapper).performClick();
		settings.findViewById(R.id.enable).performClick();
		ServiceController<CameraUploadService> service = cameraService();
		Activity files = next(settings);
		waitWithClock("the pause notice", () -> notification() != null);
		assertEquals(1, new CameraUploadDB(app).getFiles(CameraUploadService.PENDING).getCount());

		shadowOf(files).clickMenuItem(R.id.menu_accinfo);
		Settings accountSettings = (Settings) next(files);
		// Tapping the cameraUpload preference a first time turns uploads off.
		tap(accountSettings, "cameraUpload");
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(CameraUploadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Destroying the service runs its teardown. The queue in CameraUploadDB is then empty
		// (null selects every row), and the notification is gone.
		service.destroy();
		assertEquals(0, new CameraUploadDB(app).getFiles(null).getCount());
		assertNull(notification());
		// Earlier starts are cleared so the boot check below sees only what the boot broadcast
		// itself asks for.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(cameraServiceStart());

		// A second tap shows the change dialog with an Enable button instead of turning uploads
		// straight on.
		tap(accountSettings, "cameraUpload");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ChangeCameraUploadDialog);
		assertEquals("Enable", ((TextView) dialog.findViewById(R.id.doneButton)).getText().toString());
		dialog.findViewById(R.id.photo_wifi_data_wrapper).performClick();
		dialog.findViewById(R.id.doneButton).performClick();
		// The dialog stores the choice in shared preferences under cameraPhotoUploadMethod as
		// "wifi+data".
		assertEquals("wifi+data", app.getSharedPreferences("IDriveSyncPrefFile", 0).getString("cameraPhotoUploadMethod", null));
		assertNotNull(cameraServiceStart());
		// With uploads on again, a boot broadcast now queues a service start.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(cameraServiceStart());
	}

	@Test
	public void changingTheSettingsLaterStillUploadsExistingPictures() throws Exception {
		signUpOnServer(USER, "secret1");
		cameraPicture("IMG_1.jpg", jpeg(0x00ff00), System.currentTimeMillis() - 1000);

		Activity settings = signInToCameraSettings();
		settings.findViewById(R.id.checkboxWrapper).performClick();
		settings.findViewById(R.id.enable).performClick();
		Activity files = next(settings);
		shadowOf(files).clickMenuItem(R.id.menu_accinfo);
		// The cameraUploadSettings entry opens the same dialog, but its button reads Done because
		// uploads are already enabled.
		tap((Settings) next(files), "cameraUploadSettings");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Done", ((TextView) dialog.findViewById(R.id.doneButton)).getText().toString());
		dialog.findViewById(R.id.photo_wifi_data_wrapper).performClick();
		dialog.findViewById(R.id.doneButton).performClick();
		// Choosing the option afterwards still uploads the picture that existed before enabling.
		startCameraService();

		waitWithClock("the upload to complete", () -> "Mobile upload is complete.".equals(notificationText()));
		assertTrue(serverFile(USER, UPLOADS + "IMG_1.jpg").isFile());
	}

	// ------------------------------------------------------------ helpers

	/** The gallery grid's cells as the grid draws them: file name and the header above it. */
	static String gridCells(MyGallery gallery) {
		ViewGroup grid = (ViewGroup) gallery.findViewById(R.id.id_thumb_grid);
		ImageAdapter_mob_upl cells = gallery.imageAdaptermob;
		List<String> all = new ArrayList<String>();
		for (int i = 0; i < cells.getCount(); i++) {
			// Each item is a thumbnail URL. The name sits between the last encoded slash and
			// "&thumbnail_type". For "...Uploads%2FIMG_2.jpg&thumbnail_type=..." the +3 skips
			// "%2F" and yields "IMG_2.jpg".
			String url = cells.getItem(i);
			String name = url.substring(url.lastIndexOf("%2F") + 3, url.indexOf("&thumbnail_type"));
			// The header is built fresh (null convertView) for position i, and its text1 holds the
			// date label.
			all.add(name + " " + ((TextView) cells.getHeaderView(i, null, grid).findViewById(android.R.id.text1)).getText());
		}
		return all.toString();
	}

	/**
	 * Calls the preference's click listener directly, as a tap would. A missing key or listener
	 * makes this throw.
	 */
	static void tap(Settings s, String key) {
		Preference p = s.findPreference(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Installs a connected, available network of the given type as the active one. Subtype is
		// 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Lets bindService reach the service, which Robolectric leaves to the host. */
	void bindable(CameraUploadService service) {
		// The binder comes from the service's own onBind, so anything binding afterwards talks to
		// that instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CameraUploadService.class),
				service.onBind(new Intent(app, CameraUploadService.class)));
	}

	Activity signInToCameraSettings() {
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		type(signin, R.id.emailtext, USER);
		type(signin, R.id.passwordtext, "secret1");
		signin.findViewById(R.id.login).performClick();
		// Sign-in finishes asynchronously. The test waits until an activity start is recorded and
		// then opens it.
		waitFor("the camera upload settings", () -> shadowOf(signin).peekNextStartedActivity() != null);
		return next(signin);
	}

	/** Starts the camera upload service the app asked for, as Android would. */
	ServiceController<CameraUploadService> cameraService() {
		Intent intent = cameraServiceStart();
		assertNotNull("camera upload service not started", intent);
		// Runs onCreate and then one onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(CameraUploadService.class, intent).create().startCommand(0, 1);
	}

	/** The first start of the camera upload service among the services started since the last look. */
	Intent cameraServiceStart() {
		Intent intent, found = null;
		// The loop keeps draining after a match, so later calls see only newer starts. With a
		// queue of [other, camera, camera], it returns the first camera intent and leaves the
		// queue empty.
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (found == null && intent.getComponent().getClassName().equals(CameraUploadService.class.getName()))
				found = intent;
		return found;
	}

	CameraUploadService startCameraService() {
		return cameraService().get();
	}

	Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Returns null when nothing is posted. Tests use this to assert that a notice was removed.
		return all.isEmpty() ? null : all.get(0);
	}

	String notificationText() {
		Notification n = notification();
		// A notification without text gives the string "null", which never matches the expected
		// messages.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	void cameraPicture(String name, byte[] bytes, long taken) throws Exception {
		// Pictures go into the Camera folder under the bucket the service class defines.
		File f = new File(CameraUploadService.CAMERA_IMAGE_BUCKET_NAME + "/Camera/" + name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		// The file is recorded before addToMediaStore, so cleanup still happens if registering
		// fails.
		pictures.add(f);
		addToMediaStore(f, taken);
	}

	static byte[] jpeg(int rgb) throws Exception {
		// An 8×8 image filled with one colour, encoded by ImageIO. Tests compare server bytes with
		// these same bytes.
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
