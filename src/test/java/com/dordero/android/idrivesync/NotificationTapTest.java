/*
 * Robolectric tests that send the app's own broadcasts and check what follows. Notification taps
 * go to NotificationClickReceiver, and each tap's result is the next activity the application
 * started. Boot and shutdown broadcasts go out the same way, and their results are read from the
 * started services and from SharedPreferences. Sending is followed by idling the main looper so
 * the receivers run before anything is checked.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dordero.android.idrivesync.util.IDriveSyncApplication;
import com.dordero.android.idrivesync.util.NotificationClickReceiver;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Taps on the app's notifications (NotificationClickReceiver), and the boot and shutdown broadcasts. */
public class NotificationTapTest extends FileListTestBase {

	/**
	 * IDriveSyncApplication.bootCompleted is static, so it is cleared after each test to keep one
	 * test's boot from leaking into the next.
	 */
	@After
	public void noBoot() {
		IDriveSyncApplication.bootCompleted(false);
	}

	@Test
	public void aTapOnTheUploadNotificationOpensTheUploadQueue() throws Exception {
		signInWith("Docs/");
		runService(UploadService.class); // it posts the upload notifications
		Activity queue = start(tap(R.string.upload_broadcast));
		assertTrue(queue instanceof MyUploadQueue);
		assertNotNull(queue.findViewById(R.id.upload_listview));
	}

	@Test
	public void cameraUploadTapsOpenTheirScreensAndAnyTapOpensSigninWhenSignedOut() throws Exception {
		// While signed out, a tap on the upload notification opens Signin.
		assertEquals(Signin.class.getName(), tap(R.string.upload_broadcast).getComponent().getClassName());

		signInWith("Out of Box/Mobile Uploads/");
		assertEquals(CameraUploadProgressDialog.class.getName(), tap(R.string.mobile_upload_broadcast).getComponent().getClassName());
		// before the first camera upload, and before its folder was seen, the finished upload opens the file list
		assertEquals(MyFilesListing.class.getName(), tap(R.string.mobile_upload_gallery_broadcast).getComponent().getClassName());
		// Opening Out of Box in the list lets the app see the Mobile Uploads folder, after which
		// the same tap opens MyGallery instead.
		tap("Out of Box");
		waitForList();
		waitFor("the folder", () -> names().contains("Mobile Uploads"));
		Intent gallery = tap(R.string.mobile_upload_gallery_broadcast);
		assertEquals(MyGallery.class.getName(), gallery.getComponent().getClassName());
		// The gallery is handed the camera upload folder's path, without the trailing slash.
		assertEquals("/Out of Box/Mobile Uploads", gallery.getStringExtra("filepath"));
	}

	@Test
	public void bootRestartsCameraUploadWhenItIsOnAndShutdownNotesTheExit() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		// The first boot happens with camera upload off: boot is recorded, but no service starts.
		assertTrue(IDriveSyncApplication.didBootComplete());
		assertNull(shadowOf(app()).getNextStartedService());

		prefs().edit().putBoolean("isCameraUploadEnabled", true).commit(); // the user turned camera upload on
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(CameraUploadService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		long before = System.currentTimeMillis();
		app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		ShadowLooper.idleMainLooper();
		// Shutdown stores "y" under shutdown_called and stores an exit time taken no earlier than
		// the broadcast.
		assertEquals("y", prefs().getString("shutdown_called", ""));
		long exit = prefs().getLong("noteTimeWhenExiting", 0);
		assertTrue(exit >= before);
		// A second shutdown leaves the stored exit time as it was.
		app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		ShadowLooper.idleMainLooper();
		assertEquals(exit, prefs().getLong("noteTimeWhenExiting", 0));
	}

	/** A tap on a notification whose intent is the app's broadcast of that action; returns the screen it opens. */
	private Intent tap(int action) {
		// The explicit component sends the broadcast straight to NotificationClickReceiver; the
		// action comes from the string resource, as a notification's intent would carry it.
		Intent i = new Intent(app(), NotificationClickReceiver.class).setAction(app().getString(action))
				.addCategory(Intent.CATEGORY_DEFAULT);
		app().sendBroadcast(i);
		// Idling runs the receiver, so any activity it starts is recorded before it is read; the
		// assert fails the test when a tap opens nothing.
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing opened", opened);
		return opened;
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

}
