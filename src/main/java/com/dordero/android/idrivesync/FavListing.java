/*
 * Shows the user's offline (favourite) files from a local database cursor and lets them open,
 * export, save or remove each one, while a bound background service tracks per-file download
 * state. onCreate binds the service, opens the database, builds the list with a footer count,
 * registers progress receivers and starts an asynchronous version check. After every change,
 * getOrders re-queries the shared cursor, rebuilds the static thumbnail index and refreshes the
 * menu. Opening a row leads to a thumbnail pager, an external viewer or a DownloadTask, whose
 * callbacks drive dialog 10 and then view or export the file. onDestroy releases the cursor,
 * database, service binding and receivers.
 */
package com.dordero.android.idrivesync;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.download.BrowseSDcardActivity;
import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.CheckVersionMultipleTask;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.DownloadTask;
import com.dordero.android.idrivesync.util.FavInfoDB;
import com.dordero.android.idrivesync.util.FavListAdapter;
import com.dordero.android.idrivesync.util.FileData;
import com.dordero.android.idrivesync.util.FileInfo;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.MD5;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.ServiceInterface;
import com.dordero.android.idrivesync.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FavListing extends IDriveSyncActivity implements OnItemClickListener, DownloadInterface, OnCancelListener,
		CheckVersionInterface {

	/**
	 * Passed to every Utility file lookup and to each DownloadTask; nothing in this class assigns
	 * it, so it stays false.
	 */
	private boolean isfromworkspace = false;
	/**
	 * Cursor over all favourite rows, shared with favAdapter. getOrders and both receivers requery
	 * it in place, and onDestroy closes it.
	 */
	private Cursor listCursor;
	private Display display;
	/**
	 * Display width taken as if in portrait: in landscape the display height is read instead, so
	 * the value is the same in either orientation.
	 */
	private int width;
	/**
	 * Read from shared preferences in onCreate. If no value is stored, the empty default stays.
	 */
	private String strUsername = "";
	private String strPassword = "";
	private FavInfoDB favInfoDB;
	private FavListAdapter favAdapter;
	private ListView lV;
	private View footerView;
	/**
	 * Footer text showing "N File(s)". It is hidden whenever the cursor has no rows.
	 */
	private TextView countView;
	/**
	 * Centre text that shows the no-favourites message when the list is empty and is blank
	 * otherwise.
	 */
	private TextView middle;
	private SharedPreferences settings;
	private IntentFilter downloadProgressFilter;
	private DownloadProgressReceiver downloadProgressReceiver;
	IntentFilter filter;
	/**
	 * Always registered in onCreate, which is why onDestroy unregisters it without checking.
	 */
	ProgressReceiver progressReceiver = new ProgressReceiver();
	/**
	 * The latest download started from this screen. Its completion callback, both cancel paths and
	 * the dialog read their state from this one field.
	 */
	DownloadTask downloadTask;
	/**
	 * Null until onServiceConnected runs and again after a disconnect. Callers either catch the
	 * resulting exception or go through the wrappers that return defaults.
	 */
	ServiceInterface myServiceInterface;
	/**
	 * Set only when dialog 10 is built, so setProgress checks for null before using it.
	 */
	private ProgressBar progressBar;
	/**
	 * File name shown as the title text of dialog 10 when that dialog is next created.
	 */
	private CharSequence fileToBeDownloaded;
	/**
	 * Governs both the registration in onCreate and the unregistration in onDestroy, so the two
	 * always stay paired. It is false here, so the SD download receiver is never created.
	 */
	boolean shouldShowProgressForDownload = false;
	/**
	 * Share intent returned by the export chooser, kept so that onDownloadTaskCompleted can attach
	 * the file once an export download finishes.
	 */
	Intent imageReturnedIntent;
	private AlertDialog myStatusDialog;
	/**
	 * Set together with exportPath by the export context item. onActivityResult, saveImage and the
	 * download callback read them later.
	 */
	String exportFileName;
	String exportPath;
	CheckVersionMultipleTask checkVersionMultipleTask;
	/**
	 * True only while a download is running for an export. It makes completion share the file
	 * instead of viewing it, and is reset on completion and on either cancel path.
	 */
	private boolean exportMode = false;
	private ProgressBar topProgressBar;
	private String checkMedia;
	/**
	 * Keeps the inflater factory from being installed twice: LayoutInflater.setFactory throws if a
	 * factory is already set, and onCreateOptionsMenu runs again on every menu preparation.
	 */
	private boolean shouldFactorySet = true;

	private ServiceConnection conn = new ServiceConnection() {
		// Clearing the reference makes later calls fail inside their try blocks instead of
		// reaching a dead binder.
		public void onServiceDisconnected(ComponentName name) {
			myServiceInterface = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			myServiceInterface = ServiceInterface.Stub.asInterface(service);
		}
	};

	@Override
	protected void onDestroy() {
		// Resources are released in the reverse of the order onCreate acquired them, and the
		// superclass is called last.
		if (listCursor != null) {
			listCursor.close();
		}
		if (favInfoDB != null) {
			favInfoDB.close();
		}
		// Unbinds the connection bound in onCreate and onResume, even after a disconnect.
		try {
			unbindService(conn);
		} catch (IllegalArgumentException e) {
		}

		// Drops the static thumbnail index built by getThumbDetails.
		ArrayListContainer.setFavFilesWithThumb(null);

		unregisterReceiver(progressReceiver);
		// Uses the same flag as onCreate, so the receiver is unregistered only if it was
		// registered.
		if (shouldShowProgressForDownload) {
			unregisterReceiver(downloadProgressReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds again on each resume, in addition to the bind in onCreate, using the same
		// connection object.
		Intent myIntent = new Intent(getApplicationContext(), FavService.class);
		bindService(myIntent, conn, Context.BIND_AUTO_CREATE);

		try {
			// Re-reads the list so that changes made on other screens show up on return. Any
			// failure is ignored and the old contents stay.
			getOrders();
		} catch (Exception e) {
		}
	}

	/**
	 * Honeycomb and later keep the options menu built, so invalidating it forces
	 * onPrepareOptionsMenu to re-check whether the gallery item is enabled. Older versions prepare
	 * the menu each time it opens.
	 */
	void refreshMenu() {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			invalidateOptionsMenu();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes this class's name to the base activity's own onCreate overload.
		super.onCreate(savedInstanceState, this.getClass().getName());
		Intent myIntent = new Intent(getApplicationContext(), FavService.class);
		bindService(myIntent, conn, Context.BIND_AUTO_CREATE);

		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = display.getHeight();
		} else {
			width = display.getWidth();
		}
		// requestWindowFeature must run before setContentView, so the window style is chosen here.
		// Tablets get an action bar showing only the logo; phones get no title bar.
		if (Utility.isTabletDevice(this)) {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			ActionBar bar = getActionBar();
			bar.setDisplayShowTitleEnabled(false);
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayUseLogoEnabled(true);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		setContentView(R.layout.favourite);
		lV = (ListView) findViewById(R.id.listview);
		middle = (TextView) findViewById(R.id.empty);
		topProgressBar = (ProgressBar) findViewById(R.id.title_progress_bar);

		lV.setOnItemClickListener(this);

		settings = getSharedPreferences("IDriveSyncPrefFile", 0);
		strUsername = settings.getString("username", strUsername);
		strPassword = settings.getString("password", strPassword);

		// The footer carries the file count and is added as a footer view, so it occupies the last
		// list position but has no cursor row.
		footerView = (View) getLayoutInflater().inflate(R.layout.footerforlist, null);
		footerView.setVisibility(View.VISIBLE);
		countView = (TextView) footerView.findViewById(R.id.id_count);
		favInfoDB = new FavInfoDB(getApplicationContext());
		favInfoDB.open();
		listCursor = favInfoDB.getAllFiles();

		// Lets the activity manage the cursor across its lifecycle, alongside the explicit close
		// in onDestroy.
		startManagingCursor(listCursor);
		favAdapter = new FavListAdapter(this, listCursor);
		// The footer is added before setAdapter; older ListView versions reject addFooterView
		// after an adapter is set.
		lV.addFooterView(footerView);

		lV.setAdapter(favAdapter);
		// With no rows the count is hidden and the placeholder text is shown. With 3 rows the
		// footer reads "3 File(s)" and the thumbnail index is built.
		if (listCursor.getCount() <= 0) {
			countView.setVisibility(View.GONE);
			middle.setText(R.string.no_fav);
		} else {
			countView.setVisibility(View.VISIBLE);
			middle.setText("");
			countView.setText(listCursor.getCount() + " File(s)");
			getThumbDetails();
		}

		// Both the action and the default category must match for broadcasts to reach
		// progressReceiver.
		filter = new IntentFilter(ProgressReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(progressReceiver, filter);

		if (shouldShowProgressForDownload) {
			downloadProgressFilter = new IntentFilter(DownloadProgressReceiver.ACTION_RESP);
			downloadProgressFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloadProgressReceiver = new DownloadProgressReceiver();
			registerReceiver(downloadProgressReceiver, downloadProgressFilter);
		}

		registerForContextMenu(lV);

		// Runs asynchronously. It reports back through showProgressForVersionCheck and
		// onTaskVersionCheckCompleted, which reconcile stored favourites with the server versions.
		checkVersionMultipleTask = new CheckVersionMultipleTask(getApplicationContext(), this);
		checkVersionMultipleTask.execute();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// A long press on the footer yields no cursor, so the menu is inflated only for real file
		// rows.
		Cursor itemCursor = (Cursor) lV.getItemAtPosition(position);
		if (itemCursor != null) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.fav_context_menu, menu);
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;
		// Reads name, type and folder from the pressed row before switching, because both actions
		// need them.
		Cursor itemCursor = (Cursor) lV.getItemAtPosition(position);
		int index = itemCursor.getColumnIndex("filename");
		String filename = itemCursor.getString(index);
		index = itemCursor.getColumnIndex("filetype");
		String filetype = itemCursor.getString(index);
		index = itemCursor.getColumnIndex("referencefolder");
		String strSelectedDrivePath = itemCursor.getString(index);

		switch (item.getItemId()) {

		case R.id.id_export:
			// Export needs mounted external storage. The folder and name are stored in fields
			// because the result comes back later in onActivityResult, which checks result code
			// 123 rather than this request code.
			if (Utility.checkExternalMedia().equals(Environment.MEDIA_MOUNTED)) {
				exportPath = strSelectedDrivePath;
				exportFileName = filename;
				Intent shareIntent = new Intent(this, ExportActivity.class);
				String mimetype = Utility.getMimeTypeFromExtension(exportFileName);
				if (mimetype != null) {
					shareIntent.putExtra("mimetype", mimetype);
				}
				startActivityForResult(shareIntent, 4000);
			} else {
				Utility.showToast(getApplicationContext(),
						"Unable to access your data as your device has no SD card or your phone is connected to the computer.");
			}
			break;

		case R.id.id_fav:
			try {
				// Only rows whose type is "1" can be removed. The database check must confirm the
				// row before the service entry and stored data are deleted, but the list is
				// refreshed either way.
				if (filetype.equals("1")) {
					if (Utility.getValFavTable(filename, strSelectedDrivePath, getApplicationContext())) {
						// Joins folder and name with exactly one slash: "/pics/" + "a.jpg" and
						// "/pics" + "a.jpg" both give "/pics/a.jpg".
						if (strSelectedDrivePath.endsWith("/")) {
							myServiceInterface.remove(strSelectedDrivePath + filename);
						} else {
							myServiceInterface.remove(strSelectedDrivePath + "/" + filename);
						}
						Utility.deleteFileDataForFav(strSelectedDrivePath, filename, getApplicationContext(),
								isfromworkspace);
						Toast.makeText(getApplicationContext(), "File removed from Offline View", Toast.LENGTH_LONG)
								.show();
					}
					getOrders();
				}
			} catch (Exception e) {
				// Also catches the failure thrown when the service is not bound yet; the removal
				// is then skipped silently.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// On back, the static thumbnail index is cleared and the version check is cancelled
			// and given a null activity. This happens before the superclass handles the key and
			// closes the screen.
			ArrayListContainer.setFavFilesWithThumb(null);
			if (checkVersionMultipleTask != null) {
				checkVersionMultipleTask.cancel(true);
				checkVersionMultipleTask.setActivity(null);
			}
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);

	}

	void getThumbDetails() {
		// Opens its own database handle rather than using favInfoDB, and closes it together with
		// the cursor at the end.
		FavInfoDB filedb = new FavInfoDB(getApplicationContext());
		filedb.open();
		Cursor c = filedb.getThumbnails("no");
		// Resets the shared list first; each call rebuilds it from the current rows.
		ArrayListContainer.setFavFilesWithThumb(null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				int columnIndex = c.getColumnIndex("filename");
				String imgName = c.getString(columnIndex);
				int lmdIndex = c.getColumnIndex("lastmodifieddate");
				String lmdDate = c.getString(lmdIndex);
				int pathIndex = c.getColumnIndex("referencefolder");
				String path = c.getString(pathIndex);

				// Strips one trailing slash except on the root: "/pics/" becomes "/pics", while
				// "/" stays "/". goToViewScreen trims the same way so that both build matching
				// keys.
				if (path.endsWith("/") && path.length() > 1) {
					path = path.substring(0, path.lastIndexOf("/"));
				}

				// The key hashes folder, name and last-modified date together. A file that changes
				// on the server therefore gets a new key even if its name and path stay the same.
				String md5 = MD5.md5(path + imgName + lmdDate);
				FileInfo fileInfo = new FileInfo(imgName, path, md5);
				ArrayListContainer.getFavFilesWithThumb().add(fileInfo);
			} while (c.moveToNext());
		}

		try {
			c.close();
			filedb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Clicking the footer gives a null item and does nothing.
		Cursor item = (Cursor) lV.getItemAtPosition(position);
		if (item != null) {
			int index = item.getColumnIndex("filename");
			String filename = item.getString(index);
			index = item.getColumnIndex("lastmodifieddate");
			String lmd = item.getString(index);
			index = item.getColumnIndex("referencefolder");
			String path = item.getString(index);
			index = item.getColumnIndex("hasthumbnail");
			String thumb = item.getString(index);
			// Builds the full path with a single slash between folder and name, the same form used
			// as the service key and in progress broadcasts.
			if (path.endsWith("/")) {
				goToViewScreen(filename, path, path + filename, lmd, thumb);
			} else {
				goToViewScreen(filename, path, path + "/" + filename, lmd, thumb);
			}
		}
	}

	/**
	 * Picks one of three outcomes: images with thumbnails open in the pager at their index,
	 * readable local copies go to an external viewer, and anything else is downloaded first.
	 */
	private void goToViewScreen(String strFileName, String strSelectedDrivePath, String strFilePath, String lmd,
			String thumb) {
		String checkMedia = Utility.checkExternalMedia();
		if (checkMedia.equals(Environment.MEDIA_MOUNTED)) {
			if (thumb.equalsIgnoreCase("y")) {
				String thumbPath = strSelectedDrivePath;
				if (thumbPath.endsWith("/") && thumbPath.length() > 1) {
					thumbPath = thumbPath.substring(0, thumbPath.lastIndexOf("/"));
				}
				FileInfo fileinfo = new FileInfo(strFileName, thumbPath, MD5.md5(thumbPath
						+ strFileName + lmd));
				// Finds the file's position in the index built by getThumbDetails from the same
				// key fields. If it is not there, the tap does nothing.
				int filePos = ArrayListContainer.getFavFilesWithThumb().indexOf(fileinfo);
				if (filePos != -1) {
					Intent fullViewIntent = new Intent(this, ViewPagerActivity.class);
					fullViewIntent.putExtra("imgposition", filePos);
					fullViewIntent.putExtra("category", "favourite");
					fullViewIntent.putExtra("isfromworkspace", isfromworkspace);
					startActivity(fullViewIntent);
				}
			} else {
				File f = Utility
						.doesFileExist(getApplicationContext(), strSelectedDrivePath, strFileName, isfromworkspace);
				if (f != null && f.exists() && f.canRead()) {
					// The extension is the text after the last dot, lower-cased before lookup:
					// "Report.PDF" gives "pdf". A name without a dot is used whole as the
					// extension.
					String extension = strFileName.substring(strFileName.lastIndexOf(".") + 1);
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					String mimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
					if (mimeTypeFromExtension == null) {
						Toast.makeText(getApplicationContext(), "Install required app to view this file",
								Toast.LENGTH_SHORT).show();
					} else {
						Uri path = Uri.fromFile(f);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(path, mimeTypeFromExtension);
						// Clears any activities above an existing instance of the target, so the
						// viewer is not stacked on top of an older copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(getApplicationContext(), "Install required app to view this file",
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "Install required app to view this file",
									Toast.LENGTH_SHORT).show();
						}

					}
				} else {
					try {
						// Starts a new download unless the service reports it is already fetching
						// this exact path. If the service is unbound, the call throws and nothing
						// starts.
						String fileBeingDownloaded = myServiceInterface.getFileBeingDownloaded();
						if (!fileBeingDownloaded.equals(strFilePath)) {
							fileToBeDownloaded = strFileName;
							downloadTask = new DownloadTask(getApplicationContext(), this, true, isfromworkspace);
							// Arguments are the display name and the full remote path; the
							// DownloadTask calls showMyDialog, setProgress and
							// onDownloadTaskCompleted on this activity.
							downloadTask.execute(new String[] { strFileName, strFilePath });
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			Utility.showToast(getApplicationContext(),
					"Unable to access your data as your device has no SD card or your phone is connected to the computer.");
		}
	}

	/**
	 * Builds dialog 10, the download progress dialog. It is removed with removeDialog rather than
	 * dismissed, so each showDialog(10) rebuilds it with the current fileToBeDownloaded and a
	 * fresh progressBar.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog myStatusDialog = null;
		switch (id) {
		case 10:
			// The cancel button and a back-key cancel, handled in onCancel, both stop the task,
			// detach it and leave export mode.
			OnClickListener cancelListener = new OnClickListener() {
				public void onClick(View v) {
					removeDialog(10);
					downloadTask.cancel(true);
					downloadTask.setActivity(null);
					exportMode = false;
				}
			};
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.download_dialog, (ViewGroup) findViewById(R.id.relativelayout1));
			progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
			progressBar.setProgress(0);
			ImageButton cancel = (ImageButton) layout.findViewById(R.id.button1);
			cancel.setOnClickListener(cancelListener);
			TextView textView = (TextView) layout.findViewById(R.id.textView1);
			textView.setText(fileToBeDownloaded);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			this.myStatusDialog = builder.create();
			this.myStatusDialog.setCancelable(true);
			// Back can cancel the dialog, but a touch outside cannot.
			this.myStatusDialog.setCanceledOnTouchOutside(false);
			this.myStatusDialog.setView(layout, 0, 0, 0, 0);
			this.myStatusDialog.setOnCancelListener(this);
			this.myStatusDialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					// Swallows the first press of the search key so it cannot dismiss or cover the
					// dialog. Other keys get default handling.
					if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
						return true;
					}
					return false;
				}
			});
			this.myStatusDialog.setInverseBackgroundForced(true);
			myStatusDialog = this.myStatusDialog;
			break;
		default:
			myStatusDialog = super.onCreateDialog(id);
			break;
		}
		return myStatusDialog;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

		// Switches on the result code, not the request code: 123 marks a target chosen in
		// ExportActivity, and its data is the intent to launch.
		switch (resultCode) {
		case 123:
			this.imageReturnedIntent = imageReturnedIntent;
			if (Utility.isOnline(getApplicationContext())) {
				ComponentName component = imageReturnedIntent.getComponent();
				// One specific package name stands for saving to the SD card and opens the browse
				// screen instead. Any other target gets the file as EXTRA_STREAM, once a local
				// copy exists.
				if (component.getPackageName().equalsIgnoreCase("com.dordero.android.idrivesync.sdcard")) {
					showSDCardDialog(exportPath, exportFileName);
				} else {
					File f = Utility.doesFileExist(getApplicationContext(), exportPath, exportFileName, isfromworkspace);
					if (f != null) {
						Uri fileUri = Uri.fromFile(f);
						imageReturnedIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
						startActivity(imageReturnedIntent);
					} else {
						// With no local copy, export mode is entered and the file is downloaded
						// first. onDownloadTaskCompleted then attaches it to the saved intent.
						exportMode = true;
						fileToBeDownloaded = exportFileName;
						downloadTask = new DownloadTask(getApplicationContext(), this, false, isfromworkspace);
						if (exportPath.endsWith("/")) {
							downloadTask.execute(exportFileName, exportPath + exportFileName);
						} else {
							downloadTask.execute(exportFileName, exportPath + "/" + exportFileName);
						}
					}
				}
			} else {
				Utility.showToast(getApplicationContext(), "No internet Connection");
			}

			break;

		}
		// The superclass is called for every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}

	/**
	 * Takes a View so it can act as a click handler. It asks SaveToSDcardService to save the
	 * current export file, which requires both a connection and mounted storage.
	 */
	public void saveImage(View v){
		if (Utility.isOnline(getApplicationContext())) {
			checkMedia = Utility.checkExternalMedia();
			if (checkMedia.equals(Environment.MEDIA_MOUNTED)) {
				// Seven fixed slots: full path, name, folder, an empty slot, "photos", "0" and
				// "restore". The service receives this as a one-entry list, so "uploadfilecount"
				// is "1".
				String[] uploadArray = new String[7];
				String exportFileName = this.exportFileName;
				String imagepath = "";
				if (exportPath.endsWith("/")) {
					imagepath = exportPath + this.exportFileName;
				} else {
					imagepath = exportPath + "/" + this.exportFileName;
				}
				uploadArray[0] = imagepath;
				uploadArray[1] = this.exportFileName;
				uploadArray[2] = exportPath;
				uploadArray[3] = "";
				uploadArray[4] = "photos";
				uploadArray[5] = "0";
				uploadArray[6] = "restore";
				ArrayList<Object> listArray = new ArrayList<Object>();
				listArray.add(uploadArray);
				Bundle b = new Bundle();
				ParcelList pList = new ParcelList();
				pList.setList(listArray);
				b.putParcelable("filelist", pList);

				Intent intentUpload = new Intent(getApplicationContext(), SaveToSDcardService.class);
				intentUpload.putExtras(b);
				intentUpload.putExtra("uploadfilecount", Integer.toString(listArray.size()));
				startService(intentUpload);
				Toast.makeText(getApplicationContext(), "Saving to SD Card...", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						"Unable to access your data as your device has no SD card or your phone is connected to the computer.",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Utility.showToast(getApplicationContext(), "No internet Connection");
		}
	}

	/**
	 * Returns "not connected" when the service is unbound or the remote call fails, instead of
	 * throwing.
	 */
	public String getDownloadStatus(String fullPath) {
		String s = "not connected";
		try {
			s = myServiceInterface.getDownloadStatus(fullPath);
		} catch (Exception e) {
		}
		return s;
	}

	public void getOrders() {
		// Re-queries the shared cursor in place, so the adapter keeps the same cursor object. The
		// count is read only after the re-query.
		listCursor.requery();
		if (listCursor.getCount() <= 0) {
			middle.setText(R.string.no_fav);
			countView.setVisibility(View.GONE);
		} else {
			middle.setText("");
			countView.setVisibility(View.VISIBLE);
			countView.setText(listCursor.getCount() + " File(s)");
		}
		favAdapter.notifyDataSetChanged();
		// Also rebuilds the thumbnail index and menu, keeping pager positions and the gallery item
		// in step with the new rows.
		getThumbDetails();
		refreshMenu();
	}

	public String getProgress(String fullPath) {
		// Returns "0" when the service cannot be reached.
		String s = "0";
		try {
			s = myServiceInterface.getProgress(fullPath);
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Silently does nothing if the service is unbound or the call fails.
	 */
	public void remove(String fullPath) {
		try {
			myServiceInterface.remove(fullPath);
		} catch (Exception e) {
		}
	}

	/**
	 * Updates a single visible row from download broadcasts. The row is matched by its content
	 * description, which must equal the "path" extra.
	 */
	private class ProgressReceiver extends BroadcastReceiver {
		public static final String ACTION_RESP = "com.dordero.intent.action.DOWNLOAD_PROGRESS";

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String path = intent.getStringExtra("path");
				Integer progress = intent.getIntExtra("progress", 0);
				View v = null;
				// Only rows currently on screen have child views. When no row matches, v stays
				// null, the lookups below throw, and the catch drops the update.
				for (int i = 0; i < lV.getChildCount(); i++) {
					v = lV.getChildAt(i);
					if (v.getContentDescription().equals(path)) {
						break;
					} else {
						v = null;
					}
				}
				TextView someText = (TextView) v.findViewById(R.id.lmd);
				ImageView fav = (ImageView) v.findViewById(R.id.id_fav);

				// Progress 100 means finished and -1 means failed. Any other value shows a
				// progress icon and text such as "40% downloaded".
				if (progress != 100 && progress != -1) {
					fav.setImageResource(R.drawable.progress_icon);
					someText.setText(progress + "% downloaded");
				} else {

					// Splits the path into name and parent: "/docs/a.txt" gives "a.txt" and
					// "/docs". For "/a.txt" the parent is empty and becomes "/".
					String filename = path.substring(path.lastIndexOf("/") + 1);
					String parent = path.substring(0, path.lastIndexOf(filename) - 1);
					if (parent.equals("")) {
						parent = "/";
					}
					if (progress == 100) {
						fav.setImageResource(R.drawable.tick_icon);
					} else if (progress == -1) {
						fav.setImageResource(R.drawable.failed_icon);
					}

					HashMap<String, String> fileDetails = Utility.getFileDetails(filename, parent,
							getApplicationContext());

					if (fileDetails != null && fileDetails.get("lastmodifieddate") != null) {
						someText.setText(fileDetails.get("lastmodifieddate"));
					}

					// Once a download has ended, re-queries the list so that status columns from
					// the database replace the temporary text.
					if (listCursor != null && favAdapter != null) {
						listCursor.requery();
						favAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same row lookup as ProgressReceiver, but it writes to a different text view in red and reads
	 * details from the search table. It is registered only when shouldShowProgressForDownload is
	 * set.
	 */
	private class DownloadProgressReceiver extends BroadcastReceiver {

		public static final String ACTION_RESP = "com.dordero.android.idrivesync.DOWNLOADSD_PROGRESS";

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String path = intent.getStringExtra("path");
				Integer progress = intent.getIntExtra("progress", 0);

				View v = null;
				for (int i = 0; i < lV.getChildCount(); i++) {
					v = lV.getChildAt(i);
					if (v.getContentDescription().equals(path)) {
						break;
					} else {
						v = null;
					}
				}
				TextView someText = (TextView) v.findViewById(R.id.filefoldermoddate);

				if (progress != 100 && progress != -1) {
					someText.setText(progress + "% downloaded");
					someText.setTextColor(Color.RED);
				} else {

					String filename = path.substring(path.lastIndexOf("/") + 1);
					String parent = path.substring(0, path.lastIndexOf(filename) - 1);
					if (parent.equals("")) {
						parent = "/";
					}

					HashMap<String, String> fileDetails = Utility.getFileDetailsFromSearch(filename, parent,
							getApplicationContext());
					if (fileDetails != null && fileDetails.get("lastmodifieddate") != null) {
						someText.setText(fileDetails.get("lastmodifieddate"));
					}
					if (listCursor != null && favAdapter != null) {
						listCursor.requery();
						favAdapter.notifyDataSetChanged();
					}

				}
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Click handler for the delete icon inside a row. Its parent must be the row's RelativeLayout,
	 * whose list position identifies the cursor row.
	 */
	public void deleteFav(View v) {
		RelativeLayout vwParentRow = (RelativeLayout) v.getParent();
		int position = lV.getPositionForView(vwParentRow);
		Cursor itemCursor = (Cursor) lV.getItemAtPosition(position);
		int index = itemCursor.getColumnIndex("filename");
		String filename = itemCursor.getString(index);
		index = itemCursor.getColumnIndex("referencefolder");
		String strSelectedDrivePath = itemCursor.getString(index);
		if (strSelectedDrivePath.endsWith("/")) {
			remove(strSelectedDrivePath + filename);
		} else {
			remove(strSelectedDrivePath + "/" + filename);
		}
		Utility.deleteFileDataForFav(strSelectedDrivePath, filename, getApplicationContext(), isfromworkspace);
		// Also clears the file's mark in the cached folder listing, passing "0", before refreshing
		// the list.
		Utility.updateCacheDbNoInsert(strSelectedDrivePath, filename, "0", getApplicationContext());
		getOrders();
	}

	@Override
	public void onDownloadTaskCompleted() {
		// Reads the outcome from the finished downloadTask. The progress dialog is removed
		// whatever the result.
		String strResult = downloadTask.getResult();
		String strFileName = downloadTask.getFileName();
		String fullPath = downloadTask.getFullPath();
		removeDialog(10);
		if (strResult.equalsIgnoreCase("SUCCESS")) {
			// Marks the favourite as finished, then either shares the file to the saved export
			// intent or opens the downloaded copy in a viewer.
			Utility.updateStatusFavInfo(fullPath, "finished", getApplicationContext());
			if (exportMode) {
				File f = Utility
						.doesFileExist(getApplicationContext(), exportPath, strFileName, isfromworkspace);
				if (f != null) {
					Uri fileUri = Uri.fromFile(f);
					imageReturnedIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
					startActivity(imageReturnedIntent);
				}
				exportMode = false;
			} else {
				String extension = strFileName.substring(strFileName.lastIndexOf(".") + 1);
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				String mimeTypeFromExtension = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
				if (mimeTypeFromExtension == null) {
					Utility.showToast(getApplicationContext(), "Install required app to view this file");
				} else {
					// Opens the path reported by the task, not one looked up again through
					// Utility.
					File f = new File(downloadTask.getDownloadedPath());
					Uri path = Uri.fromFile(f);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(path, mimeTypeFromExtension);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), "Install required app to view this file",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "Install required app to view this file",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
			// Refreshes the list only on success.
			getOrders();
		} else {
			// Credential or cancelled-account errors wipe all stored data through
			// Utility.deleteAlldata. The maintenance check is case-sensitive; every other failure
			// gets a generic message.
			if (strResult.toLowerCase().indexOf("invalid username or password") != -1
					|| strResult.equalsIgnoreCase("INVALID PASSWORD")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (strResult.equalsIgnoreCase("you are trying to access a canceled account.")) {
				Utility.deleteAlldata(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Enter a valid email address or password to access your account",
						Toast.LENGTH_SHORT).show();
			} else if (strResult.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
				Toast.makeText(
						getApplicationContext(),
						"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Unable to download the file", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void showMyDialog() {
		showDialog(10);
	}

	@Override
	public void setProgress(Integer progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		downloadTask.cancel(true);
		downloadTask.setActivity(null);
		exportMode = false;
	}

	@Override
	public void showProgressForVersionCheck() {
		topProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTaskVersionCheckCompleted() {
		topProgressBar.setVisibility(View.INVISIBLE);
		// Only a SUCCESS result is acted on. Each entry maps a full path to the server's view of
		// one favourite.
		String result = checkVersionMultipleTask.getResult();
		if (result.equalsIgnoreCase("SUCCESS")) {
			HashMap<String, FileData> details = checkVersionMultipleTask.getDetails();
			if (details != null && details.size() > 0) {
				Map<String, FileData> data = details;
				Set<Entry<String, FileData>> entrySet = data.entrySet();
				for (Entry<String, FileData> entry : entrySet) {
					String fullPath = entry.getKey();
					FileData value = entry.getValue();
					// A file is re-queued when its version changed, or when the version is
					// unchanged but no local copy exists. The re-queue removes it from the
					// service, clears stored data and cache, adds it back and inserts a fresh row
					// with status "new" and the new version.
					if (value.getMessage().equalsIgnoreCase("SUCCESS")) {
						String oldVersion = value.getOldVersion();
						String newVersion = value.getNewVersion();
						if (oldVersion.equalsIgnoreCase(newVersion)) {
							File doesFileExist = Utility.doesFileExist(getApplicationContext(),
									value.getReferenceFolder(), value.getFilename(), isfromworkspace);
							if (doesFileExist == null) {
								try {
									myServiceInterface.remove(value.getFullPath());
									Utility.deleteFileDataForFav(value.getReferenceFolder(), value.getFilename(),
											getApplicationContext(), isfromworkspace);
									Utility.deleteFileFromCache(getApplicationContext(), value.getReferenceFolder(),
											value.getFilename(), isfromworkspace);
									Utility.deleteCacheDataForDelete(getApplicationContext(),
											value.getReferenceFolder(), value.getFilename(), isfromworkspace);
									myServiceInterface.add(value.getReferenceFolder(), value.getFilename());
									Utility.insertDataToFavInfo(new String[] { value.getFilename(),
											value.getReferenceFolder(), value.getSize(), value.getLmd(),
											value.getThumb(), "1", "1", "new", value.getNewVersion(), "no" },
											getApplicationContext());
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Stores the server's size, date, thumbnail flag and new version
								// even if the re-queue above failed part way.
								Utility.updateFileDb(getApplicationContext(), value.getFilename(),
										value.getReferenceFolder(), value.getSize(), value.getLmd(), value.getThumb(),
										value.getNewVersion());
							}
						} else {
							try {
								myServiceInterface.remove(value.getFullPath());
								Utility.deleteFileDataForFav(value.getReferenceFolder(), value.getFilename(),
										getApplicationContext(), isfromworkspace);
								Utility.deleteFileFromCache(getApplicationContext(), value.getReferenceFolder(),
										value.getFilename(), isfromworkspace);
								Utility.deleteCacheDataForDelete(getApplicationContext(), value.getReferenceFolder(),
										value.getFilename(), isfromworkspace);
								myServiceInterface.add(value.getReferenceFolder(), value.getFilename());
								Utility.insertDataToFavInfo(new String[] { value.getFilename(),
										value.getReferenceFolder(), value.getSize(), value.getLmd(), value.getThumb(),
										"1", "1", "new", value.getNewVersion(), "no" }, getApplicationContext());
							} catch (Exception e) {
								e.printStackTrace();
							}
							Utility.updateFileDb(getApplicationContext(), value.getFilename(),
									value.getReferenceFolder(), value.getSize(), value.getLmd(), value.getThumb(),
									value.getNewVersion());
						}
					} else {
						// Entries whose message is not SUCCESS are dropped from the service and
						// from the favourites table without being re-added.
						try {
							myServiceInterface.remove(fullPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Utility.deleteFileDataForFav(value.getReferenceFolder(), value.getFilename(),
								getApplicationContext(), isfromworkspace);
					}
					// Refreshes once per entry, so a result with n entries re-queries the list n
					// times.
					getOrders();
				}
			}
		}
	}

	private void goToGallery() {
		// Opens the gallery in favourites mode, which requires mounted external storage.
		if (Utility.checkExternalMedia().equals(Environment.MEDIA_MOUNTED)) {
			Intent myIntent = new Intent(this, MyGallery.class);
			Bundle extras = new Bundle();
			extras.putBoolean("ismyphone", true);
			extras.putBoolean("isPhoneFolder", false);
			extras.putString("category", "favourite");
			myIntent.putExtras(extras);
			startActivity(myIntent);
		} else {
			Utility.showToast(getApplicationContext(),
					"Unable to access your data as your device has no SD card or your phone is connected to the computer.");
		}
	}

	private void goToAccInfoScreen() {
		Intent myIntent = new Intent(getApplicationContext(), Settings.class);
		startActivity(myIntent);
	}

	private void showHelp() {
		Intent help = new Intent(this, MyHelpActivity.class);
		startActivity(help);
	}

	private void goToListView() {
		// The list view is the screen below this one, so finishing this activity returns to it.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_accinfo:
			goToAccInfoScreen();
			break;
		case R.id.menu_help:
			showHelp();
			break;
		case R.id.list:
			goToListView();
			break;
		case R.id.thumbnail:
			goToGallery();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Rebuilt on every call, because onPrepareOptionsMenu clears the menu and calls this
		// method again.
		getMenuInflater().inflate(R.menu.searchmenu, menu);
		if (shouldFactorySet) {
			setMenuBackground();
			shouldFactorySet = false;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clears and re-inflates the menu, then reads from a fresh database handle whether the
		// gallery item should be enabled. On tablets a disabled gallery item is hidden as well.
		menu.clear();
		if (onCreateOptionsMenu(menu)) {
			FavInfoDB searchInfoDB = new FavInfoDB(getApplicationContext());
			searchInfoDB.open();
			boolean galleryEnabled = searchInfoDB.isGalleryEnabled();
			searchInfoDB.close();
			MenuItem thumbnail = menu.findItem(R.id.thumbnail);
			thumbnail.setEnabled(galleryEnabled);
			if (!galleryEnabled && Utility.isTabletDevice(this)) {
				thumbnail.setVisible(false);
			}
		} else {
			return false;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	private void setMenuBackground() {
		// The factory intercepts only the legacy icon menu item view by class name and restyles
		// it. Returning null for all other names lets the inflater build them as usual.
		getLayoutInflater().setFactory(new Factory() {
			public View onCreateView(String name, Context context, AttributeSet attrs) {

				View v = null;
				try {
					if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
						final LayoutInflater f = getLayoutInflater();
						final View[] view = new View[1];
						try {
							// If a direct createView fails, chaneDeafultMenu retries the call from
							// inside an inflate call.
							view[0] = f.createView(name, null, attrs);
						} catch (InflateException e) {
							chaneDeafultMenu(name, attrs, f, view);
						}

						// The styling is posted to run after the current inflation returns. If
						// both creation attempts failed, view[0] is still null at that point.
						new Handler().post(new Runnable() {
							public void run() {
								view[0].setBackgroundResource(R.drawable.menubackground);
								((TextView) view[0]).setTextColor(Color.WHITE);
								((TextView) view[0]).setTypeface(Typeface.SANS_SERIF);
							}
						});
						v = view[0];
					}
				} catch (InflateException e) {
				} catch (ClassNotFoundException e) {
				}
				return v;
			}
		});
	}

	/**
	 * Calls createView while the inflater is inside an inflate call. The parser passed in serves
	 * only to get into that call, and its other methods return empty defaults.
	 */
	static void chaneDeafultMenu(final String name, final AttributeSet attrs, final LayoutInflater f, final View[] view) {
		try {
			f.inflate(new XmlPullParser() {

				@Override
				public int next() throws XmlPullParserException, IOException {
					try {
						view[0] = f.createView(name, null, attrs);
					} catch (InflateException e) {
					} catch (ClassNotFoundException e) {
					}
					// Throws on the first read so that inflation stops straight after the view is
					// created; inflate reports this as the InflateException caught below.
					throw new XmlPullParserException("exit");
				}

				@Override
				public void defineEntityReplacementText(String entityName, String replacementText)
						throws XmlPullParserException {

				}

				@Override
				public int getAttributeCount() {
					return 0;
				}

				@Override
				public String getAttributeName(int index) {
					return null;
				}

				@Override
				public String getAttributeNamespace(int index) {
					return null;
				}

				@Override
				public String getAttributePrefix(int index) {
					return null;
				}

				@Override
				public String getAttributeType(int index) {
					return null;
				}

				@Override
				public String getAttributeValue(int index) {
					return null;
				}

				@Override
				public String getAttributeValue(String namespace, String name) {
					return null;
				}

				@Override
				public int getColumnNumber() {
					return 0;
				}

				@Override
				public int getDepth() {
					return 0;
				}

				@Override
				public int getEventType() throws XmlPullParserException {
					return 0;
				}

				@Override
				public boolean getFeature(String name) {
					return false;
				}

				@Override
				public String getInputEncoding() {
					return null;
				}

				@Override
				public int getLineNumber() {
					return 0;
				}

				@Override
				public String getName() {
					return null;
				}

				@Override
				public String getNamespace() {
					return null;
				}

				@Override
				public String getNamespace(String prefix) {
					return null;
				}

				@Override
				public int getNamespaceCount(int depth) throws XmlPullParserException {
					return 0;
				}

				@Override
				public String getNamespacePrefix(int pos) throws XmlPullParserException {
					return null;
				}

				@Override
				public String getNamespaceUri(int pos) throws XmlPullParserException {
					return null;
				}

				@Override
				public String getPositionDescription() {
					return null;
				}

				@Override
				public String getPrefix() {
					return null;
				}

				@Override
				public Object getProperty(String name) {
					return null;
				}

				@Override
				public String getText() {
					return null;
				}

				@Override
				public char[] getTextCharacters(int[] holderForStartAndLength) {
					return null;
				}

				@Override
				public boolean isAttributeDefault(int index) {
					return false;
				}

				@Override
				public boolean isEmptyElementTag() throws XmlPullParserException {
					return false;
				}

				@Override
				public boolean isWhitespace() throws XmlPullParserException {
					return false;
				}

				@Override
				public int nextTag() throws XmlPullParserException, IOException {

					return 0;
				}

				@Override
				public String nextText() throws XmlPullParserException, IOException {
					return null;
				}

				@Override
				public int nextToken() throws XmlPullParserException, IOException {
					return 0;
				}

				@Override
				public void require(int type, String namespace, String name) throws XmlPullParserException, IOException {

				}

				@Override
				public void setFeature(String name, boolean state) throws XmlPullParserException {

				}

				@Override
				public void setProperty(String name, Object value) throws XmlPullParserException {

				}

				@Override
				public void setInput(Reader in) throws XmlPullParserException {

				}

				@Override
				public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {

				}
			}, null, false);
		} catch (InflateException e) {
		}
	}

	/**
	 * Sends one file to BrowseSDcardActivity as a one-entry list. The version comes from the
	 * stored file details and falls back to an empty string, and the status is always "new".
	 */
	private void showSDCardDialog(String selectedImagePath, String selectedImageName) {
		ArrayList<ArrayList<String>> listFilePath = new ArrayList<ArrayList<String>>();

		Intent sdcardIntent = new Intent(this, BrowseSDcardActivity.class);
		String selectedImageVersion = "";
		HashMap<String, String> fileDetails = Utility.getFileDetails(selectedImageName, selectedImagePath, this);
		if (fileDetails != null) {
			selectedImageVersion = fileDetails.get("version");
		}
		if (selectedImageVersion == null) {
			selectedImageVersion = "";
		}
		String selectedImageStatus = "new";
		String selectedImagesrcPath = "";
		if (selectedImagePath.endsWith("/")) {
			selectedImagesrcPath = selectedImagePath + selectedImageName;
		} else {
			selectedImagesrcPath = selectedImagePath + "/" + selectedImageName;
		}

		ArrayList<String> listData = new ArrayList<String>();
		// Slot order: name, folder, version, status, full source path, workspace flag. The activity
		// receiving this list reads it by these positions.
		listData.add(0, selectedImageName);
		listData.add(1, selectedImagePath);
		listData.add(2, selectedImageVersion);
		listData.add(3, selectedImageStatus);
		listData.add(4, selectedImagesrcPath);
		listData.add(5, isfromworkspace ? "yes" : "no");
		listFilePath.add(listData);
		ParcelList listParcel = new ParcelList();
		listParcel.setList(listFilePath);
		sdcardIntent.putExtra("filelist", listParcel);
		startActivity(sdcardIntent);
	}
}
