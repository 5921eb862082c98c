/*
 * Covers browsing the file list: root rows with size, date and an image thumbnail, opening a
 * folder and going back, and Mobile Uploads opening the gallery. It also covers refresh, the two
 * sort orders, and an empty folder followed by credentials the server refuses. Tests write the
 * server's files directly, sign in, wait for the list and compare the rendered rows and footer.
 * The helpers at the end change a password through the server's settings form, read a sort
 * dialog's choices with their checked marks, and format a file's date the way rows are compared.
 */
package com.dordero.android.idrivesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FileListBrowseTest extends FileListTestBase {

	@Test
	public void browseListsTheRootOpensAFolderShowsThumbnailsAndGoesBack() throws Exception {
		signUpOnServer(ANN, "secret1");
		write("Docs/plan.txt", "plan");
		write("notes.txt", "hello");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", serverFile(ANN, "photo.png"));
		files = signInToFileList(ANN, "secret1");
		waitForList();

		// Folders show no size or date. The five bytes of notes.txt show as 0.0 KB.
		assertEquals(Arrays.asList("Docs||", "notes.txt|0.0 KB|" + listed(serverFile(ANN, "notes.txt")), "photo.png|0.08 KB|" + listed(serverFile(ANN, "photo.png"))), rows());
		assertEquals("1 Folder(s) , 2 File(s)", footer());
		View photo = row(rowOf("photo.png"));
		ImageView thumb = (ImageView) photo.findViewById(R.id.id_webImageView);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		// The thumbnail arrives later; a width of 40 matches the picture written above.
		waitFor("the thumbnail", () -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 40);

		tap("Docs");
		waitForList();
		assertEquals(Arrays.asList("plan.txt|0.0 KB|" + listed(serverFile(ANN, "Docs/plan.txt"))), rows());
		assertEquals("0 Folder(s) , 1 File(s)", footer());
		// Inside a folder the header shows the folder's name.
		assertEquals("Docs", text(files, R.id.id_header_filelist));

		// No wait follows the back key, so the root listing must be back at once.
		files.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("Docs", "notes.txt", "photo.png"), names());
		assertEquals("1 Folder(s) , 2 File(s)", footer());
	}

	@Test
	public void mobileUploadsOpensTheGallery() throws Exception {
		signInWith("Out of Box/Mobile Uploads/", "notes.txt");
		tap("Out of Box");
		waitForList();
		assertEquals(Arrays.asList("Mobile Uploads"), names());

		tap("Mobile Uploads");

		// Tapping Mobile Uploads starts the gallery instead of listing the folder, passing the
		// folder's full path and its name as extras.
		Intent gallery = shadowOf(files).getNextStartedActivity();
		assertEquals(MyGallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals("/Out of Box/Mobile Uploads", gallery.getStringExtra("filepath"));
		assertEquals("Mobile Uploads", gallery.getStringExtra("category"));
	}

	@Test
	public void refreshShowsFilesAddedOnTheServer() throws Exception {
		signInWith("notes.txt");
		// added.txt is written after the list loaded, so only the refresh can show it.
		write("added.txt", "new");

		shadowOf(files).clickMenuItem(R.id.menu_refresh);
		waitForList();

		assertEquals(Arrays.asList("added.txt", "notes.txt"), names());
		assertEquals("0 Folder(s) , 2 File(s)", footer());
	}

	@Test
	public void sortPicksAToZOrNewestFirst() throws Exception {
		signUpOnServer(ANN, "secret1");
		write("z.txt", "newest");
		write("a.txt", "oldest");
		serverFile(ANN, "Docs").mkdirs();
		// With a.txt oldest, Docs in between and z.txt newest, newest-first mixes the folder among
		// the files by date.
		serverFile(ANN, "a.txt").setLastModified(1_600_000_000_000L);
		serverFile(ANN, "Docs").setLastModified(1_700_000_000_000L);
		serverFile(ANN, "z.txt").setLastModified(1_750_000_000_000L);
		files = signInToFileList(ANN, "secret1");
		waitForList();
		assertEquals(Arrays.asList("Docs", "a.txt", "z.txt"), names());

		shadowOf(files).clickMenuItem(R.id.menu_sort);
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		// Each choice reads as label:checked; A - Z is checked at first.
		assertEquals(Arrays.asList("A - Z:true", "Newest - Oldest:false"), choices(sort));
		// Item 1 sorts newest first at once, and reopening the dialog shows the check moved to it.
		shadowOf(sort).clickOnItem(1);

		assertEquals(Arrays.asList("z.txt", "Docs", "a.txt"), names());
		shadowOf(files).clickMenuItem(R.id.menu_sort);
		sort = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("A - Z:false", "Newest - Oldest:true"), choices(sort));
	}

	@Test
	public void anEmptyFolderStaysSilentAndRefusedCredentialsSignOut() throws Exception {
		signInWith("Empty/", "notes.txt");
		tap("Empty");
		waitForList();
		// An empty folder shows No files in the empty view and raises no toast.
		assertEquals("No files", text(files, R.id.empty));
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		// The password the app signed in with is now stale, so the next refresh is refused.
		changePasswordOnServer(ANN, "secret1", "changed2");
		shadowOf(files).clickMenuItem(R.id.menu_refresh);
		waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Enter a valid email address or password to access your account", ShadowToast.getTextOfLatestToast());
		// The sign-in screen is started through the application, and the list is left empty.
		Intent signin = shadowOf(files.getApplication()).getNextStartedActivity();
		assertEquals(Signin.class.getName(), signin.getComponent().getClassName());
		assertEquals(Arrays.asList(), names());
	}

	/** The account's password changed elsewhere (on the web). */
	void changePasswordOnServer(String email, String old, String now) throws Exception {
		// Each form value is URL-encoded, so the @ in the email is sent escaped.
		String form = "username=" + URLEncoder.encode(email, "UTF-8") + "&old_password=" + URLEncoder.encode(old, "UTF-8")
				+ "&new_password=" + URLEncoder.encode(now, "UTF-8");
		// Setting doOutput makes HttpURLConnection send a POST with the form as its body.
		HttpURLConnection c = (HttpURLConnection) new URL("https://evs.localserver.example/settings/changePassword").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes("UTF-8"));
		}
		// The response body must confirm the change before the test goes on.
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("Password changed"));
	}

	/**
	 * Renders each item through the dialog's own adapter as a CheckedTextView to read its label
	 * and checked state, for example A - Z:true.
	 */
	static List<String> choices(AlertDialog d) {
		ListAdapter a = d.getListView().getAdapter();
		List<String> choices = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			CheckedTextView v = (CheckedTextView) a.getView(i, null, d.getListView());
			choices.add(v.getText() + ":" + v.isChecked());
		}
		return choices;
	}

	/** The file's date as the server lists it. */
	static String listed(File f) {
		// Uses the default time zone and the yyyy/MM/dd HH:mm:ss pattern to build the date text a
		// row must show.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(f.lastModified()));
	}
}
