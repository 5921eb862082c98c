/*
 * Smoke-tests every component declared in the manifest. The first test signs up, walks Signin and
 * CameraUploadSettings so the root folder is loaded, then starts each activity with the extras its
 * callers pass. It collects failures in a list instead of stopping at the first. A lifecycle
 * callback registered on the application records each activity's last stage, and open() accepts
 * only "resumed" or a finishing activity. The set of opened classes is compared with the
 * manifest's activities, so an activity that has no open() call fails the test. The second test
 * builds each listed service, instantiates each listed receiver, and compares both lists with the
 * manifest.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.dordero.android.idrivesync.download.BrowseSDcardActivity;
import com.dordero.android.idrivesync.download.DownloadService;
import com.dordero.android.idrivesync.linkedIn.LinkedInUploader;
import com.dordero.android.idrivesync.twitter.TwitterWebview;
import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.BootCompletedReceiver;
import com.dordero.android.idrivesync.util.NotificationClickReceiver;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.ShutdownReceiver;
import com.dordero.android.idrivesync.util.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Every activity of the manifest opens once with the extras its callers pass (and every service
 * and receiver can be made), each to RESUMED or finished as its code says, without an exception.
 */
public class ScreensTest extends AppTestBase {
	private static final String USER = "ann@mail.example";
	/**
	 * The application context, used for intents, preferences and the package manager.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Every problem found, so one run reports all screens that failed and not only the first.
	 */
	private final List<String> failures = new ArrayList<>();
	/**
	 * Keyed by activity instance, so two activities of the same class keep separate stages.
	 */
	private final Map<Activity, String> stages = new IdentityHashMap<>();
	/**
	 * A sorted set, so comparing it with declared() checks set contents and prints both sets in
	 * order.
	 */
	private final TreeSet<String> opened = new TreeSet<>();

	@Test
	public void everyScreenOpensWithItsCallersExtras() throws Exception {
		signUpOnServer(USER, "secret1");
		serverFile(USER, "Docs").mkdirs();
		Files.write(serverFile(USER, "notes.txt").toPath(), "hello".getBytes());
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", serverFile(USER, "photo.jpg"));
		File local = new File(Environment.getExternalStorageDirectory(), "local.txt");
		// A device file that the upload dialog's extras point at.
		Files.write(local.toPath(), "local".getBytes());
		((Application) app).registerActivityLifecycleCallbacks(new Stages());

		// Signed out: the sign-up and forgot-password screens as Signin opens them.
		open(Signup.class, () -> intent(Signup.class).putExtra("filelist", parcel(new ArrayList<String>()))
				.putExtra("btn_type", "choose_btn"));
		// Opened while signed out, as the sign-in screen's links open it.
		open(ForgotPassword.class, () -> intent(ForgotPassword.class));

		// Signin → camera upload settings → file list, which loads the root into the database.
		Signin signin = Robolectric.buildActivity(Signin.class).setup().get();
		// Signs in through the real screen so the app stores the session the later screens need.
		type(signin, R.id.emailtext, USER);
		type(signin, R.id.passwordtext, "secret1");
		signin.findViewById(R.id.login).performClick();
		waitFor("the camera upload settings", () -> shadowOf(signin).peekNextStartedActivity() != null);
		Activity cameraSettings = next(signin);
		// This screen is reached by the sign-in flow rather than by open(), so it is recorded by
		// hand.
		opened.add(CameraUploadSettings.class.getName());
		cameraSettings.findViewById(R.id.cancel).performClick();
		next(cameraSettings);
		// The root listing is written to the database asynchronously; the move and share screens
		// below look up notes.txt there.
		waitFor("the root folder", () -> Utility.getFileDetails("notes.txt", "/", app) != null);
		// These services are registered with the base class's bindable helper before the screens
		// that use them are opened.
		bindable(FavService.class);
		bindable(UploadService.class);
		bindable(DownloadService.class);
		// A contact for the contact-share screen to list.
		addContact(1, "Bob", "Lee", "bob@mail.example");
		// The server name the app stored at sign-in, used to build in-app links below.
		String server = app.getSharedPreferences("IDriveSyncPrefFile", 0).getString("servername", "");

		// Signed in, the launcher goes on to the file list and finishes; then each screen as its callers open it.
		open(Signin.class, () -> intent(Signin.class));
		// Opened with the extras a search result passes for the Docs folder.
		open(MyFilesListing.class, () -> intent(MyFilesListing.class).putExtra("drivename", "Docs")
				.putExtra("drivepath", "/Docs/").putExtra("hostid", "0").putExtra("category", "search"));
		open(MoveDialog.class, () -> {
			// Clears the shared move list before adding notes.txt as the file to move.
			ArrayListContainer.setFilesForMove(null);
			ArrayListContainer.getFilesForMove().add(Utility.getFileDetails("notes.txt", "/", app));
			return intent(MoveDialog.class).putExtra("sourceFolder", "/").putExtra("isfromworkspace", false).putExtra("fileType", "1");
		});
		open(FavListing.class, () -> intent(FavListing.class));
		open(MySearchListing.class, () -> intent(MySearchListing.class));
		open(MyGallery.class, () -> intent(MyGallery.class).putExtra("filepath", "/").putExtra("ismyphone", true)
				.putExtra("isPhoneFolder", false).putExtra("category", "filelist").putExtra("isfromworkspace", false));
		// The gallery loads its images asynchronously, and ViewPagerActivity at position 0 shows
		// the gallery's list, so the test waits until it is filled.
		waitFor("the gallery's images", () -> ArrayListContainer.getGalleryFilesWithThumb() != null
				&& !ArrayListContainer.getGalleryFilesWithThumb().isEmpty());
		open(ViewPagerActivity.class, () -> intent(ViewPagerActivity.class).putExtra("imgposition", 0)
				.putExtra("category", "gallery").putExtra("isfromworkspace", false));
		open(MyWorkspaceListing.class, () -> intent(MyWorkspaceListing.class));
		open(CreateWorkspaceDialog.class, () -> intent(CreateWorkspaceDialog.class).putExtra("FolderName", "Docs")
				.putExtra("isShare", "0").putExtra("request", "Create Workspace").putExtra("fullPath", "/Docs"));
		open(ManageMemberDialog.class, () -> intent(ManageMemberDialog.class)
				.putStringArrayListExtra("memberList", new ArrayList<>(Arrays.asList(USER + ";2;1;true"))));
		open(SelectEmailDialog.class, () -> intent(SelectEmailDialog.class));
		open(ContactShareActivity.class, () -> intent(ContactShareActivity.class).putExtra("filepath", "/notes.txt")
				.putExtra("filetype", "file"));
		open(FbFriendShareActivity.class, () -> intent(FbFriendShareActivity.class).putExtra("filepath", "/")
				.putExtra("filetype", "1").putExtra("fileName", "notes.txt").putExtra("fileLink", "https://" + server + "/l/x"));
		open(MyUploadDialog.class, () -> intent(MyUploadDialog.class)
				.putExtra("filelist", parcel(new ArrayList<>(Arrays.asList(local.getPath())))).putExtra("btn_type", "create_but")
				.putExtra("drivepath", "/").putExtra("drivename", "Files").putExtra("from_gallery", false));
		open(MyUploadQueue.class, () -> intent(MyUploadQueue.class).putExtra("drivepath", "/").putExtra("drivename", "Files")
				.putExtra("isfromworkspace", false).putExtra("uploadPath", "/"));
		open(GetListViewActivity.class, () -> intent(GetListViewActivity.class).putExtra("drivepath", "/")
				.putExtra("drivename", "Files").putExtra("isfromworkspace", false));
		open(LoadImagesFromSDCardActivity.class, () -> intent(LoadImagesFromSDCardActivity.class).putExtra("type", "image")
				.putExtra("drivepath", "/").putExtra("drivename", "Files").putExtra("isfromworkspace", false));
		open(CameraUploadProgressDialog.class, () -> intent(CameraUploadProgressDialog.class).putExtra("fileName", "IMG_1.jpg")
				.putExtra("_id", "1").putExtra("mimetype", "image").putExtra("progress", 10));
		open(ExportActivity.class, () -> intent(ExportActivity.class).putExtra("mimetype", "text/plain"));
		open(BrowseSDcardActivity.class, () -> {
			ArrayList<ArrayList<String>> rows = new ArrayList<>();
			rows.add(new ArrayList<>(Arrays.asList("notes.txt", "/", "", "new", "/notes.txt", "no")));
			// One row for the browser, in the form the browser is passed: name, folder, an empty
			// field, "new", full path and "no".
			return intent(BrowseSDcardActivity.class).putExtra("filelist", parcel(rows));
		});
		open(Settings.class, () -> intent(Settings.class));
		open(AccountInfo.class, () -> intent(AccountInfo.class));
		open(ManageDeviceActivity.class, () -> intent(ManageDeviceActivity.class));
		open(MyHelpActivity.class, () -> intent(MyHelpActivity.class));
		open(MyWebView.class, () -> intent(MyWebView.class).putExtra("link", "https://" + server + "/faq/1"));
		open(PasscodeScreen.class, () -> intent(PasscodeScreen.class));
		open(LockActivity.class, () -> intent(LockActivity.class).putExtra("category", "turn_on"));
		open(AudioPlayer.class, () -> {
			String url = "http://" + server + "/evs/datafiles/song.mp3?token=t";
			// Robolectric's media player needs info registered for a data source before it can be
			// prepared; here the duration is 1000 ms with no preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
			return intent(AudioPlayer.class).putExtra("audioFileName", url);
		});
		open(TwitterWebview.class, () -> intent(TwitterWebview.class).putExtra("url", "https://api.twitter.com/oauth/authenticate?oauth_token=t"));
		open(LinkedInUploader.class, () -> intent(LinkedInUploader.class)
				.putExtra("linked_in_uploader_tag", new String[] { "/", "notes.txt", "1" }));
		open(TempActivity.class, () -> intent(TempActivity.class));
		open(PasscodeTempActivity.class, () -> intent(PasscodeTempActivity.class));
		open(UploadTempActivity.class, () -> intent(UploadTempActivity.class));

		// Checked before the failures, so a screen missing from the list is reported even when
		// every opened one passed.
		assertEquals("every activity of the manifest", declared(), opened);
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}

	@Test
	public void everyServiceAndReceiverCanBeMade() throws Exception {
		// The services and receivers are listed by hand; the assertion below fails if the manifest
		// declares any that are not listed, or the reverse.
		List<Class<? extends Service>> services = Arrays.asList(FavService.class, UploadService.class, CameraUploadService.class,
				DownloadService.class, DeleteService.class, RestoreService.class, SaveToSDcardService.class, PnsService.class);
		List<Class<? extends BroadcastReceiver>> receivers = Arrays.asList(BootCompletedReceiver.class, ShutdownReceiver.class,
				NotificationClickReceiver.class);
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
		TreeSet<String> declared = new TreeSet<>(), expected = new TreeSet<>();
		for (ComponentInfo c : info.services)
			declared.add(c.name);
		for (ComponentInfo c : info.receivers)
			declared.add(c.name);
		for (Class<? extends Service> c : services)
			try {
				expected.add(c.getName());
				// Only creates the service; no start command is sent.
				Robolectric.buildService(c).create();
			} catch (Throwable t) {
				failures.add(c.getSimpleName() + ": " + t);
			}
		for (Class<? extends BroadcastReceiver> c : receivers)
			try {
				expected.add(c.getName());
				// Receivers are only constructed through their no-argument constructors, not sent
				// a broadcast.
				c.getDeclaredConstructor().newInstance();
			} catch (Throwable t) {
				failures.add(c.getSimpleName() + ": " + t);
			}
		assertEquals("the manifest's services and receivers", expected, declared);
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}

	/** Starts the screen with the intent and notes whether it reached RESUMED (or finished). */
	private void open(Class<? extends Activity> cls, Supplier<Intent> intent) {
		// Recorded before the start, so a class that throws still counts as opened and is reported
		// through failures.
		opened.add(cls.getName());
		try {
			Activity a = start(intent.get());
			// Runs work posted during start so the recorded stage reflects it.
			ShadowLooper.idleMainLooper();
			String stage = stages.get(a);
			// For example, an activity left at "paused" without finishing is a failure, and so is
			// a null stage, which means no callback was seen for it.
			if (!"resumed".equals(stage) && !a.isFinishing())
				failures.add(cls.getSimpleName() + ": " + stage);
		} catch (Throwable t) {
			StringBuilder s = new StringBuilder(cls.getSimpleName() + ": " + t);
			// Appends the whole cause chain, so a wrapped exception's real cause shows in the
			// report.
			for (Throwable c = t.getCause(); c != null; c = c.getCause())
				s.append(" / ").append(c);
			failures.add(s.toString());
			t.printStackTrace();
		}
	}

	/** The last lifecycle step each activity took. */
	private class Stages implements Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity a, Bundle b) { stages.put(a, "created"); }
		public void onActivityStarted(Activity a) { stages.put(a, "started"); }
		public void onActivityResumed(Activity a) { stages.put(a, "resumed"); }
		public void onActivityPaused(Activity a) { stages.put(a, "paused"); }
		public void onActivityStopped(Activity a) { stages.put(a, "stopped"); }
		/**
		 * Saving state is not a stage, so it leaves the last stage unchanged.
		 */
		public void onActivitySaveInstanceState(Activity a, Bundle b) { }
		public void onActivityDestroyed(Activity a) { stages.put(a, "destroyed"); }
	}

	private Intent intent(Class<? extends Activity> cls) {
		return new Intent(app, cls);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static ParcelList parcel(ArrayList list) {
		ParcelList p = new ParcelList();
		p.setList(list);
		return p;
	}

	private TreeSet<String> declared() throws Exception {
		TreeSet<String> names = new TreeSet<>();
		// The class names of every activity the manifest declares.
		for (ComponentInfo c : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
			names.add(c.name);
		return names;
	}
}
