/*
 * Drives the gallery and viewer by hand through Robolectric activity controllers. openGallery
 * seeds three pictures, signs in and builds the gallery from the intent the Thumbnails menu
 * starts. openViewer taps a grid cell and builds the viewer from the intent the gallery starts,
 * and backToGallery replays the lifecycle of leaving it. Tests act through buttons, popups and
 * alert dialogs, then check the pager, the grid, the server's files, started intents, toasts and
 * the clipboard. The image loader's static cache is cleared before each test. Helpers build a
 * one-frame AVI video, register other apps for sends or views, and select cells in edit mode.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.android.idrivesync.download.BrowseSDcardActivity;
import com.dordero.android.idrivesync.download.DownloadService;
import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.FileInfo;
import com.dordero.android.idrivesync.util.Utility;
import com.github.droidfu.imageloader.LocalImageLoader;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/**
 * The gallery (MyGallery) and the full-screen viewer (ViewPagerActivity) on a folder of three
 * small pictures, reached from the file list's Thumbnails menu after signing in.
 */
public class GalleryTest extends AppTestBase {

	private static final String ANN = "ann@mail.example";

	/** A small picture on the server, w by h pixels. */
	private void image(String path, int w, int h) throws Exception {
		// Fills the left half red and the right half blue; the file is written as PNG when the
		// path ends in .png, else as JPEG.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, x < w / 2 ? Color.RED.getRGB() : Color.BLUE.getRGB());
		File f = serverFile(ANN, path);
		f.getParentFile().mkdirs();
		ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", f);
	}

	/**
	 * Robolectric keeps static fields from one test to the next, while each test gets new external
	 * storage: the image loader's cache would stay on the first test's folder, where the viewer's
	 * thumbnail edits don't look. Each test starts the app afresh.
	 */
	@Before
	public void freshImageCache() throws Exception {
		// The field is private and static, so reflection opens it and sets it with a null
		// receiver.
		Field cache = LocalImageLoader.class.getDeclaredField("imageCache");
		cache.setAccessible(true);
		cache.set(null, null);
	}

	/**
	 * Both controllers are kept so the lifecycle can be stepped by hand when moving between
	 * gallery and viewer.
	 */
	private ActivityController<MyGallery> galleryScreen;
	private ActivityController<ViewPagerActivity> viewerScreen;

	private MyGallery openGallery() throws Exception {
		// Storage is mounted first, as each test gets fresh external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signUpOnServer(ANN, "secret1");
		image("a.jpg", 40, 20);
		image("b.png", 30, 30);
		image("c.jpg", 20, 40);
		for (String name : new String[] { "a.jpg", "b.png", "c.jpg" }) // uploaded an hour ago
			serverFile(ANN, name).setLastModified(System.currentTimeMillis() - 3600000);
		MyFilesListing files = signInToFileList(ANN, "secret1");
		shadowOf(files).clickMenuItem(R.id.menu_thumbnail);
		// setup runs the gallery from create through resume on the intent the Thumbnails menu
		// started.
		galleryScreen = Robolectric.buildActivity(MyGallery.class, shadowOf(files).getNextStartedActivity()).setup();
		return galleryScreen.get();
	}

	/**
	 * Counts cells whose image view holds a bitmap at most 40 pixels wide, the widest seeded
	 * picture. Cells with no image view or no bitmap don't count, so 3 means all three thumbnails
	 * are in.
	 */
	private static int shown(GridView grid) {
		int n = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView img = (ImageView) grid.getChildAt(i).findViewById(R.id.webImageView);
			Drawable d = img == null ? null : img.getDrawable();
			if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() <= 40)
				n++;
		}
		return n;
	}

	@Test
	public void galleryShowsTheFolderImagesAsThumbnails() throws Exception {
		MyGallery gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.id_thumb_grid);
		// Thumbnails load later, so the count is waited for rather than asserted at once.
		waitFor("three thumbnails", () -> shown(grid) == 3);
		assertEquals(3, grid.getAdapter().getCount());
	}

	/** The pager's page for the file, when its image is shown. */
	private static PhotoView page(ViewPagerActivity viewer, String name) {
		// Each page's file is found by matching the PhotoView's tag to a fileID in the gallery
		// list, and a page counts only once its drawable is a bitmap.
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			PhotoView photo = (PhotoView) page.findViewById(R.id.imgView1);
			FileInfo shown = null;
			for (FileInfo f : ArrayListContainer.getGalleryFilesWithThumb())
				if (f.fileID.equals(photo.getTag()))
					shown = f;
			if (shown != null && shown.filename.equals(name) && photo.getDrawable() instanceof BitmapDrawable)
				return photo;
		}
		// null means the page is not built or its picture is not in yet, so callers wait on this.
		return null;
	}

	private ViewPagerActivity openViewer(MyGallery gallery, int position) {
		GridView grid = (GridView) gallery.findViewById(R.id.id_thumb_grid);
		// Waits until every adapter item has a cell, so getChildAt(position) is the cell for that
		// item.
		waitFor("the grid", () -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount() && grid.getChildCount() > position);
		grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
		// Steps the lifecycle in the order Android uses for a new activity: the gallery pauses,
		// the viewer is created and resumed, then the gallery stops.
		galleryScreen.pause();
		viewerScreen = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(gallery).getNextStartedActivity()).setup();
		galleryScreen.stop();
		return viewerScreen.get();
	}

	/** The back key in the viewer: the gallery comes to the front again. */
	private void backToGallery() {
		// Reverses that order: the viewer finishes and pauses, the gallery restarts and resumes,
		// then the viewer stops and is destroyed. The rotate and delete tests check that the
		// resumed grid shows what the viewer changed.
		viewerScreen.get().finish();
		viewerScreen.pause();
		galleryScreen.restart().start().resume();
		viewerScreen.stop().destroy();
	}

	@Test
	public void viewerShowsTheTappedImageZoomsAndSwipesToTheNext() throws Exception {
		// Position 1 is b.png, the middle of three, hence 2 of 3.
		ViewPagerActivity viewer = openViewer(openGallery(), 1);
		assertEquals("b.png", text(viewer, R.id.textView1));
		assertEquals("2 of 3", text(viewer, R.id.id_count_pager));
		waitFor("b.png in full", () -> page(viewer, "b.png") != null);
		Bitmap full = ((BitmapDrawable) page(viewer, "b.png").getDrawable()).getBitmap();
		// A width of 30 is the picture's own size, so the page shows the full image.
		assertEquals(30, full.getWidth());
		// Zooming about the point 10,10 must leave the scale at 2.
		page(viewer, "b.png").zoomTo(2f, 10, 10);
		assertEquals(2f, page(viewer, "b.png").getScale(), 0.01);

		((ViewPager) viewer.findViewById(R.id.viewPager)).setCurrentItem(2);
		// Switching to item 2 updates the title and the counter to the last picture.
		assertEquals("c.jpg", text(viewer, R.id.textView1));
		assertEquals("3 of 3", text(viewer, R.id.id_count_pager));
		waitFor("c.jpg in full", () -> page(viewer, "c.jpg") != null);
		// c.jpg is 20 by 40, so a height of 40 shows the full-size page.
		assertEquals(40, ((BitmapDrawable) page(viewer, "c.jpg").getDrawable()).getBitmap().getHeight());
	}

	/** Taps the item of the popup (QuickAction) shown last. */
	private static void tapPopupItem(String title) {
		// Takes the application's latest popup window and clicks the first entry in its tracks
		// whose title matches exactly.
		View items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < ((ViewGroup) items).getChildCount(); i++) {
			View item = ((ViewGroup) items).getChildAt(i);
			if (((TextView) item.findViewById(R.id.tv_title)).getText().toString().equals(title)) {
				item.performClick();
				return;
			}
		}
		throw new AssertionError("no popup item " + title);
	}

	private static Bitmap bitmap(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void rotateTurnsTheImageOnTheServerInTheViewerAndInTheGrid() throws Exception {
		MyGallery gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.id_thumb_grid);
		waitFor("three thumbnails", () -> shown(grid) == 3);
		ViewPagerActivity viewer = openViewer(gallery, 0);
		waitFor("a.jpg in full", () -> page(viewer, "a.jpg") != null);

		// The rotate button opens a popup of directions.
		viewer.findViewById(R.id.id_rotate).performClick();
		tapPopupItem("Rotate Right");
		// Turning a.jpg, 40 by 20, to the right makes it 20 by 40; the page is polled until its
		// width reads 20.
		waitFor("the rotated page", () -> page(viewer, "a.jpg") != null && bitmap(page(viewer, "a.jpg")).getWidth() == 20);
		assertEquals(40, bitmap(page(viewer, "a.jpg")).getHeight());
		// The server's copy is turned as well, not only the page shown.
		BufferedImage onServer = ImageIO.read(serverFile(ANN, "a.jpg"));
		assertEquals(20, onServer.getWidth());
		assertEquals(40, onServer.getHeight());

		backToGallery();
		// After returning, the first cell's thumbnail has the same turned size of 20 by 40.
		waitFor("the rotated thumbnail", () -> bitmap((ImageView) grid.getChildAt(0).findViewById(R.id.webImageView)).getWidth() == 20);
		assertEquals(40, bitmap((ImageView) grid.getChildAt(0).findViewById(R.id.webImageView)).getHeight());
	}

	@Test
	public void deleteInTheViewerRemovesTheImageFromServerPagerAndGrid() throws Exception {
		MyGallery gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.id_thumb_grid);
		// The viewer opens on b.png without first waiting for the thumbnails.
		ViewPagerActivity viewer = openViewer(gallery, 1);

		viewer.findViewById(R.id.id_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the middle picture is deleted, the pager moves on to c.jpg, which becomes 2 of 2.
		waitFor("the next image", () -> text(viewer, R.id.textView1).equals("c.jpg"));
		assertFalse(serverFile(ANN, "b.png").exists());
		assertEquals("2 of 2", text(viewer, R.id.id_count_pager));
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount());

		backToGallery();
		// Two cells remain once the gallery is resumed.
		waitFor("two thumbnails", () -> grid.getChildCount() == 2);
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void aFailedDeleteShowsTheServerReasonAndKeepsThePage() throws Exception {
		// The viewer still lists b.png after its file is removed on the server, so the delete
		// request is answered with a refusal.
		ViewPagerActivity viewer = openViewer(openGallery(), 1);
		assertTrue(serverFile(ANN, "b.png").delete()); // gone from another device meanwhile

		viewer.findViewById(R.id.id_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		// The server's not-found message shows, while the page and the count of three stay as they
		// were.
		assertEquals("File / Folder not found", ShadowToast.getTextOfLatestToast());
		assertEquals("b.png", text(viewer, R.id.textView1));
		assertEquals(3, ((ViewPager) viewer.findViewById(R.id.viewPager)).getAdapter().getCount());
	}

	@Test
	public void editModeDeletesTwoImagesThroughTheDeleteService() throws Exception {
		MyGallery gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.id_thumb_grid);
		// All three cells are waited for, so select finds cells 0 and 2 as children of the grid.
		waitFor("the grid", () -> grid.getChildCount() == 3);
		select(grid, 0, 2);
		gallery.findViewById(R.id.id_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work so the delete's service start is recorded.
		ShadowLooper.idleMainLooper();

		// Takes started services in order until the DeleteService intent, skipping any others
		// started along the way.
		Intent delete;
		do
			delete = shadowOf(gallery.getApplication()).getNextStartedService();
		while (!delete.getComponent().getClassName().equals(DeleteService.class.getName()));
		// Robolectric does not run started services itself, so DeleteService is built from that
		// intent and given one start command with start id 1.
		Robolectric.buildService(DeleteService.class, delete).create().startCommand(0, 1);
		// Only b.png stays, in both the adapter and the grid.
		waitFor("the grid without them", () -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
		assertFalse(serverFile(ANN, "a.jpg").exists());
		assertFalse(serverFile(ANN, "c.jpg").exists());
		assertTrue(serverFile(ANN, "b.png").exists());
		assertEquals("File(s) deleted successfully", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the folder's row in the file list and waits for its listing. */
	private void openFolder(MyFilesListing files, String name) {
		// Rows are cursors, so the folder is matched on its filename column and tapped without a
		// view; the list's isLoading flag then tells when the listing is done.
		ListView list = (ListView) files.findViewById(R.id.mylistview);
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Cursor && name.equals(((Cursor) row).getString(((Cursor) row).getColumnIndex("filename")))) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				waitFor(name, () -> !files.isLoading);
				return;
			}
		}
		throw new AssertionError("no folder " + name);
	}

	/** The texts of the views with the id; the grid's header rows hold their header view as tag. */
	private static List<String> texts(View v, int id) {
		List<String> found = new ArrayList<String>();
		if (v.getId() == id && v instanceof TextView)
			found.add(((TextView) v).getText().toString());
		if (v.getTag() instanceof View)
			found.addAll(texts((View) v.getTag(), id));
		// Children are walked depth first, so texts come in layout order.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) v).getChildAt(i), id));
		return found;
	}

	@Test
	public void mobileUploadsShowsItsPhotosUnderDateHeaders() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signUpOnServer(ANN, "secret1");
		// The two new pictures keep today's modification time, which should put them under Today.
		image("Out of Box/Mobile Uploads/new1.jpg", 40, 20);
		image("Out of Box/Mobile Uploads/new2.jpg", 20, 40);
		image("Out of Box/Mobile Uploads/old.jpg", 30, 30);
		// taken in 2020, half a year off this month: the headers tell months by name only
		Calendar taken = new GregorianCalendar(2020, (Calendar.getInstance().get(Calendar.MONTH) + 6) % 12, 15);
		serverFile(ANN, "Out of Box/Mobile Uploads/old.jpg").setLastModified(taken.getTimeInMillis());
		MyFilesListing files = signInToFileList(ANN, "secret1");
		// Opening Mobile Uploads from the list starts the gallery, which next picks up.
		openFolder(files, "Out of Box");
		openFolder(files, "Mobile Uploads");
		MyGallery gallery = (MyGallery) next(files);

		GridView grid = (GridView) gallery.findViewById(R.id.id_thumb_grid);
		waitFor("three thumbnails", () -> shown(grid) == 3);
		assertEquals("Mobile Uploads", text(gallery, R.id.id_header_filelist));
		// The headers must include Today and the old picture's month and year, formatted as MMMM
		// yyyy in the default locale.
		assertTrue(texts(grid, android.R.id.text1).containsAll(List.of("Today", new SimpleDateFormat("MMMM yyyy").format(taken.getTime()))));
	}

	/** A RIFF chunk: four-character code, little-endian size, data padded to even length. */
	private static byte[] chunk(String code, byte[]... parts) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (byte[] part : parts)
			data.writeBytes(part);
		// The buffer holds the 8-byte header, the data and one pad byte when the data length is
		// odd. The pad stays zero because a new buffer is zeroed. For example, 5 data bytes give 8
		// + 5 + 1 = 14. The size field keeps the unpadded 5.
		ByteBuffer b = ByteBuffer.allocate(8 + data.size() + data.size() % 2).order(ByteOrder.LITTLE_ENDIAN);
		return b.put(code.getBytes()).putInt(data.size()).put(data.toByteArray()).array();
	}

	/**
	 * Each String goes in as its raw bytes and each Integer as four little-endian bytes, and the
	 * result is cut to the bytes written. Strings are four characters, since the buffer allows
	 * four bytes per value.
	 */
	private static byte[] le(Object... values) {
		ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (Object v : values)
			if (v instanceof String)
				b.put(((String) v).getBytes());
			else
				b.putInt((Integer) v);
		return Arrays.copyOf(b.array(), b.position());
	}

	/** A one-frame Motion-JPEG AVI video on the server, w by h pixels. */
	private void video(String path, int w, int h) throws Exception {
		// The frame is an all-black JPEG of w by h encoded in memory, and its length is repeated
		// in the headers and the index.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpeg);
		byte[] frame = jpeg.toByteArray();
		byte[] avih = le(1000000, 0, 0, 0x10, 1, 0, 1, frame.length, w, h, 0, 0, 0, 0);
		byte[] strh = le("vids", "MJPG", 0, 0, 0, 1, 1, 0, 1, frame.length, -1, 0, 0, (h << 16) | w);
		byte[] strf = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN).putInt(40).putInt(w).putInt(h)
				.putShort((short) 1).putShort((short) 24).put("MJPG".getBytes()).putInt(frame.length).array();
		// Nests the chunks the RIFF way: a header list holding the avih and stream chunks, a movi
		// list with the single frame, and an idx1 entry for that frame.
		byte[] avi = chunk("RIFF", "AVI ".getBytes(),
				chunk("LIST", "hdrl".getBytes(), chunk("avih", avih), chunk("LIST", "strl".getBytes(), chunk("strh", strh), chunk("strf", strf))),
				chunk("LIST", "movi".getBytes(), chunk("00dc", frame)),
				chunk("idx1", le("00dc", 0x10, 4, frame.length)));
		java.nio.file.Files.write(serverFile(ANN, path).toPath(), avi);
	}

	@Test
	public void aVideoInTheViewerPlaysInTheDevicesVideoPlayer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		signUpOnServer(ANN, "secret1");
		image("a.jpg", 40, 20);
		video("clip.avi", 32, 24);
		IntentFilter plays = new IntentFilter(Intent.ACTION_VIEW);
		plays.addCategory(Intent.CATEGORY_DEFAULT);
		// The other app takes https views of any video type, so the viewer's intent can resolve to
		// it.
		plays.addDataScheme("https");
		plays.addDataType("video/*");
		install(new ComponentName("org.example.player", "org.example.player.Play"), plays);
		MyFilesListing files = signInToFileList(ANN, "secret1");
		shadowOf(files).clickMenuItem(R.id.menu_thumbnail);
		galleryScreen = Robolectric.buildActivity(MyGallery.class, shadowOf(files).getNextStartedActivity()).setup();

		// In this folder position 1 is clip.avi, after a.jpg.
		ViewPagerActivity viewer = openViewer(galleryScreen.get(), 1);
		assertEquals("clip.avi", text(viewer, R.id.textView1));
		waitFor("the first frame", () -> page(viewer, "clip.avi") != null);
		// The play icon sits in the page's parent view beside the PhotoView.
		View play = ((View) page(viewer, "clip.avi").getParent()).findViewById(R.id.vdoIcon);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		waitFor("the player", () -> shadowOf(viewer).peekNextStartedActivity() != null);

		Intent started = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("video/*", started.getType());
		// The player gets a server URL, checked by its path and its mp4_stream query, and opening
		// that URL must give back the file's bytes.
		assertEquals("/evs/datafiles/clip.avi", started.getData().getPath());
		assertEquals("yes", started.getData().getQueryParameter("mp4_stream"));
		try (InputStream stream = new URL(started.getDataString()).openStream()) {
			assertArrayEquals(java.nio.file.Files.readAllBytes(serverFile(ANN, "clip.avi").toPath()), stream.readAllBytes());
		}
	}

	@Test
	public void theStarInTheViewerKeepsTheImageOffline() throws Exception {
		MyGallery gallery = openGallery();
		// FavService is built by hand and its binder registered, so binding to FavService from the
		// app connects to this instance.
		FavService fav = Robolectric.buildService(FavService.class).create().get();
		shadowOf(gallery.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(gallery.getApplication(), FavService.class), fav.onBind(new Intent()));
		ViewPagerActivity viewer = openViewer(gallery, 1);
		// Lets the bind callback run before the star is tapped.
		ShadowLooper.idleMainLooper();

		viewer.findViewById(R.id.id_star).performClick();
		// Tapping the star records b.png under folder / in the favourites table at once.
		assertTrue(Utility.getValFavTable("b.png", "/", viewer));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the service starts its downloads after 3 s
		// Once the clock has moved, the offline copy is waited for and then compared byte for byte
		// with the server's file.
		waitFor("the offline copy", () -> Utility.doesFileExist(viewer, "/", "b.png", false) != null);
		assertArrayEquals(java.nio.file.Files.readAllBytes(serverFile(ANN, "b.png").toPath()),
				java.nio.file.Files.readAllBytes(Utility.doesFileExist(viewer, "/", "b.png", false).toPath()));
	}

	/** Installs another app's activity that takes the intent filter's intents. */
	private static void install(ComponentName app, IntentFilter takes) {
		// The package manager learns the activity, and the filter lets intent resolution pick it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, takes);
	}

	@Test
	public void exportHandsTheDownloadedImageToTheChosenApp() throws Exception {
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
		sends.addCategory(Intent.CATEGORY_DEFAULT);
		sends.addDataType("image/*");
		install(mail, sends);
		ViewPagerActivity viewer = openViewer(openGallery(), 1);

		viewer.findViewById(R.id.id_export).performClick();
		// The export asks for a result, so its request is kept to pass the chooser's answer back
		// by hand.
		Intent asked = shadowOf(viewer).peekNextStartedActivityForResult().intent;
		Activity export = next(viewer);
		ListView apps = (ListView) export.findViewById(android.R.id.list);
		apps.performItemClick(null, 1, 1); // the first entry saves to the SD card
		shadowOf(viewer).receiveResult(asked, shadowOf(export).getResultCode(), shadowOf(export).getResultIntent());
		waitFor("the mail app", () -> shadowOf(viewer).peekNextStartedActivity() != null);

		Intent sent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(mail, sent.getComponent());
		// The attached stream is a file path on the device, and its bytes must equal the server's
		// file.
		File attached = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertArrayEquals(java.nio.file.Files.readAllBytes(serverFile(ANN, "b.png").toPath()), java.nio.file.Files.readAllBytes(attached.toPath()));
	}

	@Test
	public void shareLinkMailsALinkToTheImage() throws Exception {
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
		sends.addCategory(Intent.CATEGORY_DEFAULT);
		sends.addDataType("text/*");
		install(mail, sends);
		ViewPagerActivity viewer = openViewer(openGallery(), 1);

		viewer.findViewById(R.id.id_more).performClick();
		tapPopupItem("Share Link");
		Intent asked = shadowOf(viewer).peekNextStartedActivityForResult().intent;
		Activity chooser = next(viewer);
		((ListView) chooser.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		shadowOf(viewer).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		waitFor("the mail", () -> shadowOf(viewer).peekNextStartedActivity() != null);

		Intent sent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(mail, sent.getComponent());
		// Finds the first https URL with a /pl/ segment in the message text and opens it, and the
		// server must answer with the picture's bytes.
		Matcher link = Pattern.compile("https://\\S+/pl/\\S+").matcher(sent.getCharSequenceExtra(Intent.EXTRA_TEXT));
		assertTrue(link.find());
		try (InputStream opened = new URL(link.group()).openStream()) {
			assertArrayEquals(java.nio.file.Files.readAllBytes(serverFile(ANN, "b.png").toPath()), opened.readAllBytes());
		}
	}

	@Test
	public void editModeSharesLinksToTheSelectedImages() throws Exception {
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
		sends.addCategory(Intent.CATEGORY_DEFAULT);
		sends.addDataType("text/*");
		install(mail, sends);
		MyGallery gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.id_thumb_grid);
		waitFor("the grid", () -> grid.getChildCount() == 3);
		select(grid, 0, 2);
		gallery.findViewById(R.id.id_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Share Link

		Intent asked = shadowOf(gallery).peekNextStartedActivityForResult().intent;
		Activity chooser = next(gallery);
		((ListView) chooser.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		shadowOf(gallery).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		waitFor("the mail", () -> shadowOf(gallery).peekNextStartedActivity() != null);

		Intent sent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(mail, sent.getComponent());
		Matcher link = Pattern.compile("https://\\S+/pl/\\S+").matcher(sent.getCharSequenceExtra(Intent.EXTRA_TEXT));
		assertTrue(link.find());
		try (InputStream page = new URL(link.group()).openStream()) {
			String names = new String(page.readAllBytes(), "UTF-8");
			// For several pictures the link opens a page that names each file between > and <, and
			// b.png, left unselected, must not appear.
			assertTrue(names, names.contains(">a.jpg<") && names.contains(">c.jpg<") && !names.contains("b.png"));
		}
	}

	/** Edit mode: a long press picks the first item, taps pick the others. */
	private static void select(GridView grid, int first, int... more) {
		// Calls the long-click listener directly to enter edit mode on the first cell, then clicks
		// the rest so they are selected too.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(first), first, grid.getAdapter().getItemId(first));
		for (int i : more)
			grid.performItemClick(grid.getChildAt(i), i, grid.getAdapter().getItemId(i));
	}

	@Test
	public void editModeSavesTheSelectedImagesIntoTheChosenDeviceFolder() throws Exception {
		// bindable(DownloadService.class) is called before the gallery opens, and the SD card
		// browser's service is waited for below.
		bindable(DownloadService.class);
		MyGallery gallery = openGallery();
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		pictures.mkdirs();
		GridView grid = (GridView) gallery.findViewById(R.id.id_thumb_grid);
		waitFor("the grid", () -> grid.getChildCount() == 3);
		select(grid, 0, 2);
		shadowOf(gallery).clickMenuItem(R.id.Restore); // Save to SD card

		BrowseSDcardActivity browser = (BrowseSDcardActivity) next(gallery);
		waitFor("the download service bound", () -> browser.myDownloadService != null);
		tapRow((ListView) browser.findViewById(R.id.listView1), "Pictures");
		browser.findViewById(R.id.id_download).performClick();
		// Each saved file must match the server's copy byte for byte, and b.png, left unselected,
		// is not saved.
		waitWithClock("both saved", () -> new File(pictures, "a.jpg").exists() && new File(pictures, "c.jpg").exists());
		for (String name : new String[] { "a.jpg", "c.jpg" })
			assertArrayEquals(java.nio.file.Files.readAllBytes(serverFile(ANN, name).toPath()),
					java.nio.file.Files.readAllBytes(new File(pictures, name).toPath()));
		assertFalse(new File(pictures, "b.png").exists());
	}

	/** What the local server gives for a link. */
	private static byte[] fetch(String link) throws Exception {
		try (InputStream in = new URL(link).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void editModeCopyLinkPutsTheImagesLinkOnTheClipboard() throws Exception {
		MyGallery gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.id_thumb_grid);
		waitFor("the grid", () -> grid.getChildCount() == 3);
		// Only b.png is selected, and share item 3 copies its link.
		select(grid, 1);
		gallery.findViewById(R.id.id_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // Copy Link
		waitFor("the link", () -> "Link is ready to be shared".equals(ShadowToast.getTextOfLatestToast()));
		// The clipboard holds a link that opens to b.png's bytes.
		assertArrayEquals(java.nio.file.Files.readAllBytes(serverFile(ANN, "b.png").toPath()), fetch(clipboard()));
	}

	@Test
	public void viewerCopyLinkAfterAGallerySharePutsOnlyTheShownImagesLinkOnTheClipboard() throws Exception {
		MyGallery gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.id_thumb_grid);
		waitFor("the grid", () -> grid.getChildCount() == 3);
		// A first share copies one link for a.jpg and c.jpg; cancelling edit mode and clearing the
		// toast make way for checking that the viewer's Copy Link covers only the page shown.
		select(grid, 0, 2);
		gallery.findViewById(R.id.id_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // Copy Link of both
		waitFor("the first link", () -> "Link is ready to be shared".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(gallery).clickMenuItem(R.id.menu_cancel);
		ShadowToast.reset();

		ViewPagerActivity viewer = openViewer(gallery, 1);
		viewer.findViewById(R.id.id_more).performClick();
		tapPopupItem("Copy Link");
		waitFor("the link", () -> "Link is ready to be shared".equals(ShadowToast.getTextOfLatestToast()));
		// The clipboard link now gives b.png alone, not the earlier selection.
		assertArrayEquals(java.nio.file.Files.readAllBytes(serverFile(ANN, "b.png").toPath()), fetch(clipboard()));
	}
}
