package com.dordero.android.idrivesync;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordero.android.idrivesync.view.ClearableEditText;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The file list as a user sees and taps it: its rows, the footer, a row's quick-action popup. */
abstract class FileListTestBase extends AppTestBase {
	static final String ANN = "ann@mail.example";

	MyFilesListing files;

	/** The device's storage is there, as on a phone with its SD card in. */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Signs ANN up with the given files on the server ("name/" is a folder), signs in and waits for the list. */
	MyFilesListing signInWith(String... paths) throws Exception {
		signUpOnServer(ANN, "secret1");
		for (String p : paths) {
			if (p.endsWith("/"))
				serverFile(ANN, p).mkdirs();
			else
				write(p, "content of " + p);
		}
		files = signInToFileList(ANN, "secret1");
		waitForList();
		return files;
	}

	void write(String path, String text) throws Exception {
		serverFile(ANN, path).getParentFile().mkdirs();
		Files.write(serverFile(ANN, path).toPath(), text.getBytes());
	}

	void waitForList() {
		waitFor("the list", () -> !"Loading...".contentEquals(((TextView) files.findViewById(R.id.empty)).getText()));
	}

	ListView list() {
		return (ListView) files.findViewById(R.id.mylistview);
	}

	String footer() {
		TextView count = (TextView) files.findViewById(R.id.id_count);
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	/** The row as the adapter draws it. */
	View row(int i) {
		return files.myListAdapter.getView(i, null, list());
	}

	/** Each row as "name|size|date", the size and date as far as they show. */
	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < files.myListAdapter.getCount(); i++) {
			View row = row(i);
			rows.add(text(row, R.id.listdata) + "|" + shown(row, R.id.size) + "|" + shown(row, R.id.lmd));
		}
		return rows;
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (String r : rows())
			names.add(r.substring(0, r.indexOf('|')));
		return names;
	}

	int rowOf(String name) {
		int i = names().indexOf(name);
		if (i < 0)
			throw new AssertionError(name + " not in " + names());
		return i;
	}

	void tap(String name) {
		int i = rowOf(name);
		list().performItemClick(row(i), i, i);
	}

	/** Taps the row's quick-action button, then the popup's action of that title. */
	void quickAction(String name, String action) {
		row(rowOf(name)).findViewById(R.id.id_quickAction).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no quick actions", popup);
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			if (text(tracks.getChildAt(i), R.id.tv_title).equals(action)) {
				tracks.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no quick action " + action);
	}

	/** Long-presses the row, then picks the context menu item with that id. */
	void contextMenu(String name, int itemId) {
		ShadowLooper.idleMainLooper();
		View child = list().getChildAt(rowOf(name) - list().getFirstVisiblePosition());
		assertTrue("no context menu", list().showContextMenuForChild(child));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no context menu item " + itemId);
	}

	/** Types into a field of the dialog shown last and taps a button of it. */
	static Dialog fillIn(int field, String text, int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		((ClearableEditText) d.findViewById(field)).setText(text);
		d.findViewById(button).performClick();
		return d;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String shown(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

}
