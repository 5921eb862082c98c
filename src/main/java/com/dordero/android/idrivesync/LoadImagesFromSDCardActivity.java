/*
 * Shows the device's photos and videos from the media store in a selectable grid, then queues the
 * ticked file paths in an upload table and starts UploadService. setupViews builds totalImagePath
 * with camera-bucket media first and all other media after it, and grid positions index into that
 * list. checkBoxMap (positions) and listImageIndex (paths) hold the selection and are always
 * changed together. Thumbnails come from loadImage: a memory-cache hit is shown at once; otherwise
 * a BitmapWorkerTask, tied to the ImageView through an AsyncDrawable, reads the disk cache or the
 * media store thumbnail and pauses while the grid flings. An upload first checks a stored
 * "isquotafull" flag; when it is set, GetQuotaTask refreshes the quota and ForFullQuota either
 * goes on or logs in and shows the upgrade dialog; the queueing itself runs on UploadRunnable's
 * thread and reports back through uploadHandler.
 */
package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.android.idrivesync.cursorloader.SortCursor;
import com.dordero.android.idrivesync.util.HttpUtils;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.ImageCache;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.UploadTableInsertHelper;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.util.XMLParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadImagesFromSDCardActivity extends IDriveSyncActivity implements View.OnClickListener {

	private Button imgUpload_but = null;
	private Button imgCancel_but = null;

	private GridView sdcardImages;
	private ImageAdapter imageAdapter;
	/**
	 * Opened by the upgrade dialog's positive button; a successful login replaces it with the
	 * response's "upgrade_url" when that key is present.
	 */
	private String upgradeurl = "https://www.storage-vendor.example";
	private ProgressDialog progressDialog = null;
	/**
	 * Byte counts as strings: onQuotaTaskCompleted reloads totalQuota and usedQuota from
	 * preferences and hands them to Utility.isAccountUpgraded; totalspace and usedspace hold their
	 * getFileSize formatting.
	 */
	private String totalQuota = "";
	private String totalspace = "";
	private String usedspace = "";
	private String usedQuota = "";
	private double file_sized = 0.0;
	private Bitmap[] thumbnails;
	private boolean[] thumbnailsselection;
	private String[] arrPath;
	private boolean isSelectAll = false;
	private TextView viewNoFiles = null;
	private TextView chooselocation = null;
	private boolean isQuotaFull;
	private Button imgIDriveSync_but = null;
	/**
	 * Paths of the selected items, in the order they were ticked; this is what UploadRunnable and
	 * MyUploadDialog receive.
	 */
	private ArrayList<String> listImageIndex = null;
	/**
	 * Every media path shown in the grid; adapter positions index directly into this list, so it
	 * must not change while the selection maps refer to it.
	 */
	private ArrayList<String> totalImagePath = null;
	/**
	 * Maps a file path to its media store _ID string. The cursor methods fill it, and
	 * decodeSampledBitmapFromUri needs an entry for a path to fetch its thumbnail.
	 */
	private Hashtable<String, String> pathTable = new Hashtable<String, String>();
	private LayoutInflater mInflater;
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment
			.getExternalStorageDirectory().toString() + "/DCIM/Camera";

	/**
	 * Computed once at class load from CAMERA_IMAGE_BUCKET_NAME; both the image query and the
	 * video query compare BUCKET_ID against this single value.
	 */
	public static final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);

	/**
	 * Both queries sort ascending by date taken; the list builders later reverse what they read.
	 */
	public static final String DEFAULT_IMAGE_SORT_ORDER = MediaStore.Images.ImageColumns.DATE_TAKEN
			+ " ASC";

	public static final String DEFAULT_VIDEO_SORT_ORDER = MediaStore.Video.VideoColumns.DATE_TAKEN
			+ " ASC";

	private Display display;

	Cursor cursor = null;
	Cursor vdocursor = null;
	private String strType = "";
	private AlertDialog myStatusDialog;
	private SharedPreferences settings;
	private XMLParser xmlParser;
	/**
	 * Subdirectory name handed to ImageCache.ImageCacheParams for the thumbnail disk cache.
	 */
	private static final String IMAGE_CACHE_DIR = "upld_thumbs";
	private ImageCache.ImageCacheParams mImageCacheParams;
	/**
	 * Created lazily by the first loadImage call and then shared by every BitmapWorkerTask.
	 */
	private ImageCache mImageCache;
	/**
	 * Destination folder for uploads; setupViews turns null or empty into "/".
	 */
	private String StrUploadPath = "";
	private String strSelectedDriveName = "";
	private LoginTask loginTask;
	private GetQuotaTask getQuotaTask;

	/**
	 * Monitor shared by the UI thread and the thumbnail workers: workers wait on it while
	 * mPauseWork is true, and setPauseWork or onCancelled wakes them.
	 */
	private final Object mPauseWorkLock = new Object();
	protected boolean mPauseWork = false;
	/**
	 * When true, workers skip both the disk read and the decode and return no bitmap.
	 */
	private boolean mExitTasksEarly = false;
	private JSONObject jsonObject;
	private boolean isfromworkspace = false;
	/**
	 * Request code for MyUploadDialog; onActivityResult closes this screen when that activity
	 * returns result code 10000.
	 */
	final int FINISH = 5000;

	/**
	 * Lower-cases the path and returns its String hashCode in decimal, the form that the query
	 * compares with the BUCKET_ID column.
	 */
	public static String getBucketId(String path) {
		return String.valueOf(path.toLowerCase().hashCode());
	}

	public LoadImagesFromSDCardActivity() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Extras carry the destination path, the drive name, the workspace flag and "type"; when
	 * extras exist, "type" must be present, because its toString() is called without a null check.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getClass().getName());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uploadgallerylocal);

		Bundle b = getIntent().getExtras();
		// display has to be set before setupViews runs, because the ImageAdapter constructor reads
		// its width and height.
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		if (b != null) {
			StrUploadPath = b.getString("drivepath");
			strSelectedDriveName = b.getString("drivename");
			isfromworkspace = b.getBoolean("isfromworkspace");
			setupViews(b.get("type").toString());
		}

		else {
			setupViews("");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Dialog ids: 0 is the progress dialog LoginTask shows, 1 is the quota-exceeded upgrade
		// prompt, and 2 is the progress dialog shown while UploadRunnable fills the upload table.
		switch (id) {
		case 0: {

			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Checking quota...");
			return progressDialog;
		}
		case 1: {
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(upgradeurl)));
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// removeDialog, rather than a plain dismiss, discards the cached dialog so the
					// next showDialog(1) builds it again.
					removeDialog(1);
				}
			};
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(R.layout.custom_dialog,
					(ViewGroup) findViewById(R.id.enclayout));

			TextView textView = (TextView) layout.findViewById(R.id.text);
			textView.setText("Your account has exceeded the quota. Upgrade to continue with your backup operations.");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setPositiveButton("Upgrade", okListener);
			builder.setNegativeButton("Cancel", cancelListener);
			myStatusDialog = builder.create();
			myStatusDialog.setCancelable(true);
			myStatusDialog.setCanceledOnTouchOutside(false);
			return myStatusDialog;
		}
		case 2: {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("Loading...");
			return progressDialog;
		}
		default:
			return super.onCreateDialog(id);

		}

	}

	/**
	 * Get a cursor to all images inside the camera directory specified by
	 * {@link #CAMERA_IMAGE_BUCKET_ID} when strBucketName is "camera", or
	 * outside it otherwise. Records path to id mappings in pathTable.
	 */
	public Cursor getCursorForCameraImages(Context context, String strBucketName) {
		Cursor cursor = null;
		try {
			String[] projection = new String[] { MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.DATE_TAKEN };

			String selection = "";
			// Only "camera" (any letter case) selects rows inside the camera bucket; any other
			// string, "" included, selects rows outside it. Both branches bind the same single
			// argument.
			if (strBucketName.equalsIgnoreCase("camera")) {
				selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ?";
			}

			else {
				selection = MediaStore.Images.ImageColumns.BUCKET_ID + " <> ?";
			}

			String[] selectionArgs = new String[] { CAMERA_IMAGE_BUCKET_ID };
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					selection, selectionArgs, DEFAULT_IMAGE_SORT_ORDER);
			// Both cursor methods share pathTable, so image ids and video ids land in one map
			// keyed by file path.
			if (pathTable == null) {
				pathTable = new Hashtable<String, String>();
			}
			// Walks every row once to record path-to-id pairs before the cursor is handed back;
			// when the same path appears twice, the later id wins.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int dataColumn = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					int idColumn = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

					String dataValue = cursor.getString(dataColumn);
					String idValue = cursor.getString(idColumn);

					pathTable.put(dataValue, idValue);

				} while (cursor.moveToNext());
			}
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			return null;
		} catch (Exception e) {
			return null;
		}
		return cursor;
	}

	/**
	 * Get a cursor to all videos inside the camera directory specified by
	 * {@link #CAMERA_IMAGE_BUCKET_ID} when strBucketName is "camera", or
	 * outside it otherwise. Records path to id mappings in pathTable.
	 */
	public Cursor getCursorForCameraVideos(Context context, String strBucketName) {
		Cursor cursor = null;
		try {
			String[] projection = new String[] { MediaStore.Video.VideoColumns._ID,
					MediaStore.Video.VideoColumns.DATA,
					MediaStore.Video.VideoColumns.DATE_TAKEN };

			String selection = "";

			if (strBucketName.equalsIgnoreCase("camera")) {
				selection = MediaStore.Video.VideoColumns.BUCKET_ID + " = ?";
			}

			else {
				selection = MediaStore.Video.VideoColumns.BUCKET_ID + " <> ?";
			}

			String[] selectionArgs = new String[] { CAMERA_IMAGE_BUCKET_ID };
			cursor = context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
					selection, selectionArgs, DEFAULT_VIDEO_SORT_ORDER);
			if (pathTable == null) {
				pathTable = new Hashtable<String, String>();
			}
			if (cursor != null && cursor.moveToFirst()) {
				do {
					int dataColumn = cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
					int idColumn = cursor
							.getColumnIndexOrThrow(MediaStore.Video.Media._ID);

					String dataValue = cursor.getString(dataColumn);
					String idValue = cursor.getString(idColumn);

					pathTable.put(dataValue, idValue);

				} while (cursor.moveToNext());
			}
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			return null;
		} catch (Exception e) {
			return null;
		}

		return cursor;
	}

	/**
	 * Merges the camera-bucket image and video cursors through SortCursor on DATE_TAKEN and
	 * collects each row's file path. It returns an empty list when there are no rows.
	 */
	public ArrayList<String> getImageVideoListForCamera() {
		SortCursor sortcursor = null;
		ArrayList<String> result = null;
		Cursor imageCursor = null;
		Cursor vdoCursor = null;
		try {
			Cursor[] c = new Cursor[2];
			imageCursor = getCursorForCameraImages(getApplicationContext(),
					"camera");
			vdoCursor = getCursorForCameraVideos(getApplicationContext(),
					"camera");
			// A null entry stands for a query that failed or returned nothing; it is handed to
			// SortCursor as is.
			c[0] = (imageCursor == null) ? null : imageCursor;
			c[1] = (vdoCursor == null) ? null : vdoCursor;
			sortcursor = new SortCursor(c,
					MediaStore.Images.ImageColumns.DATE_TAKEN);
			int nCount = 0;
			result = new ArrayList<String>();
			if (sortcursor != null) {
				if (sortcursor.getCount() > 0) {

					if (sortcursor.moveToFirst()) {

						do {
							// get path of file
							String strName = sortcursor.getString(1);
							// add path to arraylist
							result.add(nCount, strName);
							// nCount always equals result.size(), so add(nCount, ...) appends.
							nCount++;
						} while (sortcursor.moveToNext());
					}
				}
				sortcursor.close();
				if (imageCursor != null)
					imageCursor.close();
				if (vdoCursor != null)
					vdoCursor.close();
				// Runs only after all three cursors are closed, and reverses the order read from
				// the merged cursor.
				Collections.reverse(result);
			}

		} catch (Exception e) {
			e.printStackTrace();
			sortcursor.close();
			imageCursor.close();
			vdoCursor.close();
		}

		return result;
	}

	/**
	 * Same steps as getImageVideoListForCamera, but for the media outside the camera bucket,
	 * passed as "" for the bucket name.
	 */
	public ArrayList<String> getImageVideoListForNonCamera() {
		Cursor imageCursor;
		ArrayList<String> result = null;
		imageCursor = null;
		Cursor vdoCursor = null;
		SortCursor sortcursor = null;
		try {
			Cursor[] c = new Cursor[2];
			imageCursor = getCursorForCameraImages(getApplicationContext(), "");
			vdoCursor = getCursorForCameraVideos(getApplicationContext(), "");
			c[0] = (imageCursor == null) ? null : imageCursor;
			c[1] = (vdoCursor == null) ? null : vdoCursor;
			sortcursor = new SortCursor(c,
					MediaStore.Images.ImageColumns.DATE_TAKEN);
			int nCount = 0;
			result = new ArrayList<String>();
			if (sortcursor != null) {
				if (sortcursor.getCount() > 0) {

					if (sortcursor.moveToFirst()) {

						do {
							// get path of file
							String strName = sortcursor.getString(1);
							// add path to arraylist
							result.add(nCount, strName);
							nCount++;
						} while (sortcursor.moveToNext());
					}
				}
				sortcursor.close();
				if (imageCursor != null)
					imageCursor.close();
				if (vdoCursor != null)
					vdoCursor.close();
				Collections.reverse(result);
			}

		} catch (Exception e) {
			e.printStackTrace();
			sortcursor.close();
			imageCursor.close();
			vdoCursor.close();
		}

		return result;
	}

	/**
	 * Set up views
	 */
	private void setupViews(String strType) {
		// Camera media fill positions 0 to n-1 and the other media follow, so a position keeps
		// meaning the same file until this method runs again.
		totalImagePath = new ArrayList<String>();

		ArrayList<String> listCameraPath = getImageVideoListForCamera();
		ArrayList<String> listNonCameraPath = getImageVideoListForNonCamera();

		if (listCameraPath != null && listCameraPath.size() > 0)
			totalImagePath.addAll(listCameraPath);

		if (listNonCameraPath != null && listNonCameraPath.size() > 0)
			totalImagePath.addAll(listNonCameraPath);

		// addAll already copied the elements, so clearing the temporary lists leaves
		// totalImagePath intact.
		listCameraPath.clear();
		listNonCameraPath.clear();

		this.strType = strType;
		// The selection starts empty, which is why the upload button is disabled further down.
		listImageIndex = new ArrayList<String>();
		sdcardImages = (GridView) findViewById(R.id.PhoneImageGrid);
		sdcardImages.setFadingEdgeLength(0);
		sdcardImages.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView,
					int scrollState) {
				// Flinging pauses the thumbnail workers; every other scroll state resumes them and
				// wakes the waiting ones.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					setPauseWork(true);
				} else {
					setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		imageAdapter = new ImageAdapter(getApplicationContext(), this);
		sdcardImages.setAdapter(imageAdapter);

		viewNoFiles = (TextView) findViewById(R.id.empty);
		imgUpload_but = (Button) findViewById((R.id.id_upload));
		imgCancel_but = (Button) findViewById(R.id.id_cancel);
		imgIDriveSync_but = (Button) findViewById(R.id.id_browsefolder);
		chooselocation = (TextView) findViewById(R.id.id_chooselocation);
		// Defaults: an empty destination becomes "/" and an empty drive name becomes "Home".
		if (StrUploadPath == null || StrUploadPath.equalsIgnoreCase("")) {
			StrUploadPath = "/";
		}
		if (strSelectedDriveName == null || strSelectedDriveName.equalsIgnoreCase("")) {
			strSelectedDriveName = "Home";
		}
		// At the root, a workspace launch prefixes the name with the path (for example "Team"
		// becomes "/Team"); any other launch shows "Home".
		if (StrUploadPath.equalsIgnoreCase("/")) {
			if (isfromworkspace) {
				strSelectedDriveName = StrUploadPath + strSelectedDriveName;
			} else {
				strSelectedDriveName = "Home";
			}
		}
		imgIDriveSync_but.setText(strSelectedDriveName);
		imgCancel_but.setOnClickListener(this);
		imgUpload_but.setOnClickListener(this);
		imgUpload_but.setEnabled(false);
		imgIDriveSync_but.setOnClickListener(this);

		// With this fixed destination the folder chooser is hidden, and uploadHandler later goes
		// straight to the upload queue screen.
		if (strSelectedDriveName.equalsIgnoreCase("Mobile Uploads")
				&& StrUploadPath.equalsIgnoreCase("/Out of Box/Mobile Uploads")) {
			imgIDriveSync_but.setVisibility(View.GONE);
			chooselocation.setVisibility(View.GONE);
		}

		if (isfromworkspace) {
			chooselocation.setVisibility(View.INVISIBLE);
			imgIDriveSync_but.setEnabled(false);
		}

		sdcardImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getView tags each checkbox with its position as a string; when no matching
				// checkbox is in the tapped view, the tap changes nothing.
				CheckBox checkBox = (CheckBox) view.findViewWithTag(""+ position);

				if (checkBox != null) {
					// The map and the path list are toggled together; remove(Object) drops the
					// first equal path from listImageIndex.
					if (imageAdapter.checkBoxMap.containsKey(position)) {
						imageAdapter.checkBoxMap.remove(position);
						String imagePath = totalImagePath.get(position);
						listImageIndex.remove(imagePath);
						checkBox.setChecked(false);
					}

					else {
						imageAdapter.checkBoxMap.put(position, true);
						String imagePath = totalImagePath.get(position);
						listImageIndex.add(imagePath);
						checkBox.setVisibility(View.VISIBLE);
						checkBox.setChecked(true);
						imgUpload_but.setEnabled(true);
					}

					// Recomputes the button from the size of listImageIndex, which overrides the
					// setEnabled(true) just above.
					enableDisableUploadButton();
				}
			}
		});

		if (totalImagePath.size() == 0) {
			viewNoFiles.setVisibility(View.VISIBLE);
		} else {
			viewNoFiles.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Enables upload exactly when at least one path is selected.
	 */
	void enableDisableUploadButton() {

		if (listImageIndex.size() > 0) {

			imgUpload_but.setEnabled(true);
		}

		else {
			imgUpload_but.setEnabled(false);
		}

	}

	/**
	 * Rebuilds both selection structures from scratch, so repeated presses add no duplicate paths;
	 * getCount equals totalImagePath.size().
	 */
	public void selectAll(View v) {
		imageAdapter.checkBoxMap.clear();
		listImageIndex.clear();
		int count = imageAdapter.getCount();

		for (int i = 0; i < count; i++) {
			imageAdapter.checkBoxMap.put(i, true);

			String imagePath = totalImagePath.get(i);
			listImageIndex.add(imagePath);
		}

		imageAdapter.notifyDataSetChanged();
		enableDisableUploadButton();
	}

	/**
	 * Toggles between selecting everything and clearing everything. Single taps on items do not
	 * change isSelectAll, so the next press follows the last toggle only.
	 */
	public void deselectAll(View v) {
		// findViewById on v also matches v itself when v carries the button2 id.
		Button oButton = (Button) v.findViewById(R.id.button2);

		if (isSelectAll == false) {
			imageAdapter.checkBoxMap.clear();
			listImageIndex.clear();
			int count = imageAdapter.getCount();

			for (int i = 0; i < count; i++) {
				imageAdapter.checkBoxMap.put(i, true);

				String imagePath = totalImagePath.get(i);
				listImageIndex.add(imagePath);
			}

			imageAdapter.notifyDataSetChanged();
			enableDisableUploadButton();
			isSelectAll = true;
			oButton.setText("Deselect All");
		}

		else {
			imageAdapter.checkBoxMap.clear();
			listImageIndex.clear();
			imageAdapter.notifyDataSetChanged();
			enableDisableUploadButton();
			isSelectAll = false;
			oButton.setText("Select All");
		}

	}

	/**
	 * Read by every BitmapWorkerTask before its disk-cache and decode stages.
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;

	}

	public void openImage(String imagePath) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + imagePath), "image/*");
		startActivity(intent);
	}

	/**
	 * Function used to execute View.OnClickListener events.
	 * 
	 * @param v
	 *            (View)
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onClick(View v) {
		// Cancel broadcasts the count and closes; the folder button opens MyUploadDialog only when
		// something is selected; Upload runs the quota check or starts queueing.
		switch (v.getId()) {

		case R.id.id_cancel:
			showUploadQueue();
			break;
		case R.id.id_browsefolder:
			if (listImageIndex.size() > 0) {
				showuploadDialog();
			} else {
				Toast.makeText(getApplicationContext(), "Select file(s) to upload", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.id_upload:
			// Disabled first so repeated taps cannot start a second upload; it is re-enabled by
			// enableDisableUploadButton, goToUploadScreen or showUploadQueue.
			imgUpload_but.setEnabled(false);
			settings = getSharedPreferences("IDriveSyncPrefFile", MODE_PRIVATE);
			String isquotafull = settings.getString("isquotafull", "false");

			// Only the exact stored string "true" triggers the quota refresh; a missing key reads
			// as "false".
			if (isquotafull.equals("true")) {

				getQuotaTask = new GetQuotaTask(this);

				// On ICE_CREAM_SANDWICH and later, execute() runs tasks one after another, so the
				// thread pool keeps this request from waiting behind thumbnail tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					getQuotaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				else
					getQuotaTask.execute();
			} else {

				if (listImageIndex.size() > 0) {

					sendDatatoGallery();
				} else {
					Toast.makeText(getApplicationContext(), "Select file(s) to upload", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	/**
	 * Method is called when the quota is full.
	 */
	private void ForFullQuota() {
		// A false result from isAccountUpgraded leads to a login with the stored credentials; the
		// login's completion shows the upgrade dialog. Otherwise the flag is cleared and the
		// upload goes ahead.
		if (!Utility.isAccountUpgraded(getApplicationContext(), usedQuota,
				totalQuota)) {

			String strUsername = null;
			String strPassword = null;

			settings = getSharedPreferences("IDriveSyncPrefFile", MODE_PRIVATE);
			// A missing username or password key passes null to the login.
			strUsername = settings.getString("username", strUsername);
			strPassword = settings.getString("password", strPassword);

			loginTask = new LoginTask(this);
			loginTask.execute(strUsername, strPassword);
		}

		else {

			settings = getSharedPreferences("IDriveSyncPrefFile", MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("isquotafull", "false");
			edit.commit();

			if (listImageIndex.size() > 0) {

				sendDatatoGallery();
			} else {
				Toast.makeText(getApplicationContext(), "Select file(s) to upload",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Display upload dialog screen.
	 */
	public void showuploadDialog() {
		// Sends the selected paths as a ParcelList along with the destination; the request code
		// lets onActivityResult close this screen afterwards.
		Intent myIntent = new Intent(this, MyUploadDialog.class);

		Bundle b = new Bundle();
		ParcelList pList = new ParcelList();
		pList.setList(listImageIndex);
		b.putParcelable("filelist", pList);
		myIntent.putExtras(b);

		myIntent.putExtra("btn_type", "create_but");
		myIntent.putExtra("drivepath", StrUploadPath);
		myIntent.putExtra("drivename", strSelectedDriveName);
		myIntent.putExtra("from_gallery", false);

		startActivityForResult(myIntent, FINISH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FINISH:
			if (resultCode == 10000) {
				finish();
			}
			break;
		default:
			break;

		}

	}

	/**
	 * Function used for upload operation.
	 */
	void sendDatatoGallery() {
		// The progress dialog is shown on the UI thread before the worker starts; uploadHandler
		// removes it when the worker sends its message.
		showDialog(2);
		Thread t = new Thread(new UploadRunnable());
		t.start();

	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there even though
	 * UploadRunnable posts from its own thread.
	 */
	Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			removeDialog(2);
			// UploadService starts only after every row has been inserted.
			startService(new Intent(getApplicationContext(), UploadService.class));

			if (strSelectedDriveName.equalsIgnoreCase("Mobile Uploads")
					&& StrUploadPath.equalsIgnoreCase("/Out of Box/Mobile Uploads")) {

				goToUploadScreen();

			} else {

				showUploadQueue();

			}
		}
	};

	class UploadRunnable implements Runnable {

		/**
		 * Copied when the runnable is built on the UI thread, so taps made while the thread runs
		 * do not change what it inserts.
		 */
		private final ArrayList<String> paths = new ArrayList<String>(listImageIndex);

		@Override
		public void run() {
			int rotation = 0;
			Uri imageuri = null;
			boolean bFileExist = false;
			ArrayList<String> listArray = null;
			boolean isUploadinPogress = false;
			String selectedImagePath = "";
			String selectedImageName = "";
			String selectedImageMime = "";
			String selectedImageSize = "";
			// A non-empty result for status "0" counts as an upload in progress; the table is then
			// kept and duplicates are checked, otherwise the table is cleared first.
			ArrayList<String> list = Utility.getFilesForUpload(
					getApplicationContext(), "0");
			if (list != null && list.size() > 0) {
				isUploadinPogress = true;
			}

			if (!isUploadinPogress) {
				Utility.removeUploadTable(getApplicationContext());
			}
			// insert into database.
			String model = android.os.Build.MODEL;

			UploadTableInsertHelper uploadHelper = new UploadTableInsertHelper(
					getApplicationContext());
			uploadHelper.prepare();
			for (int i = 0; i < paths.size(); i++) {

				selectedImagePath = paths.get(i);
				imageuri = Uri.fromFile(new File(selectedImagePath));

				// The name is the text after the last '/': for example "/sdcard/DCIM/a.jpg" gives
				// "a.jpg", and a path with no '/' is used whole.
				selectedImageName = selectedImagePath
						.substring(selectedImagePath.lastIndexOf("/") + 1);
				selectedImageMime = Utility
						.getMimeTypeFromExtension(selectedImageName);
				selectedImageSize = Utility.getFileSize(selectedImagePath);
				rotation = Utility.rotationForImage(
						getApplicationContext(), imageuri);
				String uploadPath = StrUploadPath;

				if (selectedImageMime.indexOf("image") != -1) {

					uploadPath = StrUploadPath;
				}

				else if (selectedImageMime.indexOf("video") != -1) {

					uploadPath = StrUploadPath;
				}

				// Row values in the order insertDataToUploadTable receives them: name, path,
				// destination, rotation, size, "0", today's date as yyyy-MM-dd, and the workspace
				// flag "yes" or "no".
				listArray = new ArrayList<String>();

				listArray.add(selectedImageName);
				listArray.add(selectedImagePath);
				listArray.add(StrUploadPath);
				listArray.add(rotation + "");
				listArray.add(selectedImageSize);
				listArray.add("0");
				listArray.add(Utility.now("yyyy-MM-dd"));

				if (isfromworkspace) {
					listArray.add("yes");
				} else {
					listArray.add("no");
				}

				// Only while an upload is in progress can a row for this path and destination
				// already exist, so only then is the duplicate check done.
				if (isUploadinPogress) {
					bFileExist = Utility.checkUploadFileExists(
							getApplicationContext(), selectedImagePath, "0",
							StrUploadPath);

					if (!bFileExist) {
						uploadHelper.insertDataToUploadTable(listArray);
					}
				} else {
					uploadHelper.insertDataToUploadTable(listArray);
				}

			}
			// Closes the prepare() bracket after all rows are inserted.
			uploadHelper.end();
			listArray.clear();
			// Hands control back to the UI thread, where uploadHandler starts the service and
			// leaves this screen.
			uploadHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Child views of one grid cell, stored in the cell's tag so recycled cells skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView vdoView;
		ImageView imageview;
		CheckBox checkbox;
		int id;

	}

	/**
	 * Function used for display upload screen.
	 */
	void goToUploadScreen() {
		// Broadcasts the count, clears the "showPasscode" preference, opens MyUploadQueue for the
		// same destination and closes this screen.
		Utility.sendUploadCountBroadcast(getApplicationContext());
		imgUpload_but.setEnabled(true);
		// settings is set in onClick's upload branch and in ForFullQuota, the only paths that lead
		// to sendDatatoGallery and so to this method.
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("showPasscode", "");
		edit.commit();
		Intent upload_list = new Intent(getApplicationContext(),
				MyUploadQueue.class);
		upload_list.putExtra("drivepath", StrUploadPath);
		upload_list.putExtra("drivename", strSelectedDriveName);

		startActivity(upload_list);
		finish();
	}

	/**
	 * Broadcasts the upload count and closes this screen.
	 */
	private void showUploadQueue() {
		Utility.sendUploadCountBroadcast(getApplicationContext());
		imgUpload_but.setEnabled(true);
		finish();

	}

	/**
	 * Send a http post request for username and password.
	 * 
	 * @return input stream
	 */
	private InputStream OpenHttpConnectionForAccount(String strURL,
			String username, String password) throws IOException {

		// Posts username, password and access_token=Y as a UTF-8 form. Protocol and I/O failures
		// both come back as an IOException reading "No internet Connection", and the caller must
		// close the returned stream.
		HttpClient httpclient = HttpUtils.getNewHttpsClient();

		HttpPost httppost = new HttpPost(strURL);
		httppost.addHeader("Content-Type",
				"application/x-www-form-urlencoded;charset=UTF-8");

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("access_token", "Y"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
	}

	/**
	 * Send login request for username and password.
	 * 
	 * @return String
	 */
	private String login(String name, String password) {
		InputStream input = null;
		ByteArrayOutputStream output = null;
		// Reads the whole response in 8 KB chunks. A blank body gives "Server not responding",
		// error "FALSE" gives "SUCCESS", any other error value returns the response's "desc", and
		// network failures give "No internet Connection".
		String strURL = "https://mobile.storage-vendor.example" + "/login";
		try {

			input = OpenHttpConnectionForAccount(strURL, name, password);
			output = new ByteArrayOutputStream();

			int len;
			byte[] buf = new byte[8192];
			while ((len = input.read(buf)) >= 0) {
				output.write(buf, 0, len);
			}

			byte[] data = output.toByteArray();

			// Try parsing the JSON
			String strStatus = new String(data);

			if (strStatus != null && strStatus.trim().equals("")) {

				return "Server not responding";
			} else {

				jsonObject = new JSONObject(strStatus);
				String errorResult = jsonObject.getString("error");
				// Any letter case of "false" counts as success; a missing "upgrade_url" only logs
				// and keeps the previous URL.
				if (errorResult.equalsIgnoreCase("FALSE")) {

					try {
						upgradeurl = jsonObject.getString("upgrade_url");
					} catch (Exception e) {

						e.printStackTrace();
					}

					return "SUCCESS";
				} else {
					return jsonObject.getString("desc");
				}

			}
		} catch (JSONException e) {
		} catch (IOException ioe) {
			System.out.println("Exception:" + ioe);
			return "No internet Connection";
		} catch (Exception e) {

			System.out.println("Exception:" + e);
			return "No internet Connection";
		} finally {

			try {
				input.close();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "Server not responding";
	}

	/**
	 * Call back method after login completes.
	 */
	public void onLoginTaskCompleted() {
		// Shows the upgrade dialog whatever the login result; a successful login may have replaced
		// upgradeurl first.
		removeDialog(0);
		enableDisableUploadButton();
		String loginTaskResult = loginTask.getResult();
		if (loginTaskResult != null && loginTaskResult.equalsIgnoreCase("SUCCESS")) {

			showDialog(1);
		} else {

			showDialog(1);
		}
	}

	/**
	 * Method is used to get account quota information.
	 * 
	 * @return String
	 */
	private String getAccQuota() {

		InputStream input = null;
		ByteArrayOutputStream output = null;

		SharedPreferences settings = getSharedPreferences("IDriveSyncPrefFile",
				MODE_PRIVATE);
		String username = "";
		String password = "";
		username = settings.getString("username", username);
		password = settings.getString("password", password);
		String servername = settings.getString("servername", "");

		String strUrl = "https://" + servername + "/evs/getAccountQuota";

		try {

			input = OpenHttpConnectionForServerAddress(strUrl, username,
					password);
			output = new ByteArrayOutputStream();
			int len;
			byte[] buf = new byte[8192];
			while ((len = input.read(buf)) >= 0) {
				output.write(buf, 0, len);
			}

			byte[] data = output.toByteArray();
			// Try parsing the xml
			String strStatus = new String(data, "UTF-8");

			if (strStatus != null && strStatus.trim().equals("")) {
				return "Server not responding";
			} else {

				xmlParser = new XMLParser(8);
				xmlParser.parseDocument(strStatus);
				String response = xmlParser.getResponse();

				if (response.equalsIgnoreCase("SUCCESS")) {

					ArrayList<Object> totalList = xmlParser.getTotalList();

					if (totalList != null && totalList.size() > 0) {

						Hashtable<String, String> tempTableData = (Hashtable<String, String>) totalList
								.get(0);
						String totalQuota = tempTableData.get("totalquota");
						String usedQuota = tempTableData.get("usedquota");
						String fileCount = tempTableData.get("filecount");

						// The three values are saved only when totalquota is present; a null
						// usedquota or filecount is then stored as null.
						if (totalQuota != null) {
							SharedPreferences.Editor edit = settings.edit();
							edit.putString("totalquota", totalQuota);
							edit.putString("usedquota", usedQuota);
							edit.putString("filecount", fileCount);
							edit.commit();
						}

					}
					return "SUCCESS";

				} else {

					return xmlParser.getErrorMessage();
				}

			}

		} catch (IOException ioe) {

			System.out.println("Exception:" + ioe);
			return "No internet Connection";
		} catch (Exception e) {

			System.out.println("Exception:" + e);
			return "No internet Connection";
		} finally {

			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Send a http post request.
	 * 
	 * @return input stream
	 */
	private InputStream OpenHttpConnectionForServerAddress(String strUrl,
			String name, String password) throws IOException {

		// Sends the credentials as "uid" and "pwd" form fields with the same error mapping as
		// OpenHttpConnectionForAccount; UrlEncodedFormEntity supplies the form content type.
		HttpClient httpclient = HttpUtils.getNewHttpsClient();

		HttpPost httppost = new HttpPost(strUrl);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", name));
			nameValuePairs.add(new BasicNameValuePair("pwd", password));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		} catch (ClientProtocolException e) {
			throw new IOException("No internet Connection");
		} catch (IOException e) {
			throw new IOException("No internet Connection");
		}
	}

	/**
	 * Call back method after quota completes.
	 */
	public void onQuotaTaskCompleted() {
		// Runs on the UI thread after GetQuotaTask; the settings field it reads was set in onClick
		// before the task started.
		String result = getQuotaTask.getResult();
		if (result == null)
			result = "";
		// Upload was disabled on click, so every outcome other than success restores the button
		// from the current selection.
		if (!result.equalsIgnoreCase("SUCCESS"))
			enableDisableUploadButton();
		if (result.equalsIgnoreCase("SUCCESS")) {

			totalQuota = settings.getString("totalquota", totalQuota);
			usedQuota = settings.getString("usedquota", usedQuota);
			totalspace = getFileSize(totalQuota);
			usedspace = getFileSize(usedQuota);

			// Continues with the refreshed values: upload, or login and then the upgrade dialog.
			ForFullQuota();

		} else if ((result != null && result.toLowerCase().indexOf("invalid username or password") != -1)
				|| (result.equalsIgnoreCase("INVALID PASSWORD"))
				|| (result.equalsIgnoreCase("INVALID USER"))) {

			// Credential errors and a canceled account both wipe local data through
			// Utility.deleteAlldata and ask for valid credentials.
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();

		} else if (result != null
				&& result.equalsIgnoreCase("you are trying to access a canceled account.")) {
			Utility.deleteAlldata(getApplicationContext());
			Toast.makeText(getApplicationContext(),
					"Enter a valid email address or password to access your account",
					Toast.LENGTH_SHORT).show();
		} else if (result.indexOf("ACCOUNT IS UNDER MAINTENANCE") != -1) {
			Toast.makeText(
					getApplicationContext(),
					"Your account is temporarily unavailable due to maintenance. We regret any inconvenience caused.",
					Toast.LENGTH_SHORT).show();

		}

		else if (!result.equals("")) {
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Load a bitmap into the image view, from the memory cache or through a
	 * background task.
	 */
	public void loadImage(int resId, String strImagePath, int imagewidth,
			int imageheight, String MimeType, ImageView imageview) {

		// Params are built on every call but only used the first time, when the shared cache is
		// created with a quarter of the memory budget.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.25f);

		if (mImageCache == null) {
			mImageCache = new ImageCache(cacheParams);

		}

		// Memory-cache key is the file path; the position (resId) serves only as the work id for
		// cancelPotentialWork.
		final Bitmap bitmap = (mImageCache != null) ? mImageCache
				.getBitmapFromMemCache(String.valueOf(strImagePath)) : null;
		if (bitmap != null) {

			imageview.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(resId, imageview)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageview);
			// Placeholder drawable with no bitmap that carries a weak link to the task, so a
			// recycled ImageView can find and cancel its old request.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(getResources(),
					null, task);
			imageview.setImageDrawable(asyncDrawable);
			task.data = resId;
			// Every argument is passed as a string and parsed back in doInBackground; width and
			// height are the view's current size, which is 0 before layout.
			task.execute(String.valueOf(resId), strImagePath,
					"" + imagewidth, "" + imageheight, MimeType);
		}

	}

	/**
	 * Example: a recycled cell whose task loads position 3 is now asked for position 17, so 3
	 * differs from 17, the old task is cancelled and this returns true. Asked for 3 again, it
	 * returns false and keeps the running task.
	 */
	public static boolean cancelPotentialWork(int data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final int bitmapData = bitmapWorkerTask.data;
			if (bitmapData != data)
				// Cancel previous task
				bitmapWorkerTask.cancel(true);

			else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Returns the task only while the view still shows an AsyncDrawable; once a bitmap replaces
	 * it, the view has no task.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak, so the placeholder drawable does not keep a finished or abandoned task alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Waking is needed only on resume; pausing just lets workers block at their next
				// check.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	/**
	 * Returns formatted file size.
	 * 
	 * @param size
	 *            size in bytes
	 * @return String
	 */
	private String getFileSize(String size) {

		// Units of 1024. Examples: "1610612736" gives "1.5 GB", "5242880" gives "5.0 MB" and
		// "1536" gives "1.5 KB". Exactly 1048576 fails the strict test and gives "1024.0 KB", and
		// text that does not parse leaves 0.0, giving "0.0 KB".
		double file_sized = 0.0;
		try {
			file_sized = Double.valueOf(size);

		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

		String disp;

		if (file_sized > (1024 * 1024 * 1024)) {
			file_sized = file_sized / (1024 * 1024 * 1024);
			BigDecimal sizeBD = new BigDecimal(file_sized);
			sizeBD = sizeBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			disp = sizeBD.doubleValue() + " GB";
		} else if (file_sized > (1024 * 1024)) {
			file_sized = file_sized / (1024 * 1024);
			BigDecimal sizeBD = new BigDecimal(file_sized);
			sizeBD = sizeBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			disp = sizeBD.doubleValue() + " MB";

		} else {
			file_sized = file_sized / 1024;
			BigDecimal sizeBD = new BigDecimal(file_sized);
			sizeBD = sizeBD.setScale(2, BigDecimal.ROUND_HALF_UP);
			disp = sizeBD.doubleValue() + " KB";
		}

		return disp;
	}

	/**
	 * Adapter for the image grid view.
	 */
	class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public HashMap<Integer, Boolean> checkBoxMap = new HashMap<Integer, Boolean>();

		private int mNumColumns = 0;

		private int width, height;

		public ImageAdapter(Context c, LoadImagesFromSDCardActivity activity) {
			mContext = c;

			// Assigns the activity's shared mInflater field; getView falls back to the parent's
			// context if it is still null.
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// In landscape the display's reported width and height are swapped into height and
			// width.
			if (activity.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				width = display.getHeight();
				height = display.getWidth();
			}

			else {
				width = display.getWidth();
				height = display.getHeight();
			}

		}

		public int getCount() {

			// Counts are read live from totalImagePath, so the grid follows that list after
			// notifyDataSetChanged.
			return totalImagePath.size();

		}

		public Object getItem(int position) {

			return totalImagePath.get(position);

		}

		public long getItemId(int position) {
			return position;
		}

		public void setNumColumns(int numColumns) {

			mNumColumns = numColumns;

		}

		public int getNumColumns() {

			return mNumColumns;

		}

		public View getView(int position, View convertView, ViewGroup parent) {

			RelativeLayout imageLayout = null;
			ViewHolder viewHolder = null;

			// A recycled cell reuses the holder from its tag; a new cell inflates the item layout
			// and stores its holder there.
			if (mInflater == null)
				mInflater = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				viewHolder = new ViewHolder();

				imageLayout = (RelativeLayout) mInflater.inflate(
						R.layout.galleryitemuploadlocal, null);
				viewHolder.imageview = (ImageView) imageLayout
						.findViewById(R.id.thumbImage);
				viewHolder.checkbox = (CheckBox) imageLayout
						.findViewById(R.id.itemCheckBox);
				viewHolder.vdoView = (ImageView) imageLayout
						.findViewById(R.id.vdoIcon);
				imageLayout.setTag(viewHolder);
			}

			else {
				imageLayout = (RelativeLayout) convertView;
				viewHolder = (ViewHolder) imageLayout.getTag();
			}

			String strImgPath = totalImagePath.get(position);
			String selectedImageName = strImgPath.substring(strImgPath
					.lastIndexOf("/") + 1);
			String selectedImageMime = Utility
					.getMimeTypeFromExtension(selectedImageName);
			// The video badge depends only on the file extension's MIME type.
			if (selectedImageMime.indexOf("video") != -1) {
				viewHolder.vdoView.setVisibility(View.VISIBLE);
			}

			else {
				viewHolder.vdoView.setVisibility(View.INVISIBLE);
			}

			viewHolder.imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Any exception while starting the load is ignored, so that cell simply shows no
			// thumbnail.
			try {
				loadImage(position, totalImagePath.get(position), viewHolder.imageview.getWidth(),
						viewHolder.imageview.getHeight(), selectedImageMime, viewHolder.imageview);

			} catch (Exception e) {

			}

			// The checkbox cannot take clicks or focus, so taps reach the grid's item click
			// listener, which finds it by this position tag.
			viewHolder.checkbox.setClickable(false);
			viewHolder.checkbox.setFocusable(false);
			viewHolder.checkbox.setFocusableInTouchMode(false);
			viewHolder.checkbox.setTag("" + position);
			// Reset before the map check, because a recycled cell may still show an earlier
			// position's tick.
			viewHolder.checkbox.setChecked(false);

			if (checkBoxMap.containsKey(position)) {
				viewHolder.checkbox.setChecked(true);
				viewHolder.checkbox.setVisibility(View.VISIBLE);
			}

			return imageLayout;
		}
	}

	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		private int data = 0;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/**
		 * Works in three stages: disk cache, thumbnail fetch, then cache store. Each of the first
		 * two stages proceeds only if the task is not cancelled, its view still points to it and
		 * early exit is off.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {

			// data holds the grid position this task loads. cancelPotentialWork compares it with
			// the requested position, and loadImage sets it before the task is queued.
			data = Integer.parseInt(params[0]);
			final String strPath = params[1];
			final int width = Integer.parseInt(params[2]);
			final int height = Integer.parseInt(params[3]);

			final String strImageMime = params[4];

			Bitmap bitmap = null;
			synchronized (mPauseWorkLock) {
				// cancel(true) interrupts the wait, and isCancelled then ends the loop; any other
				// interrupt just waits again.
				while (mPauseWork && !isCancelled()) {

					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			try {
				// Check if the task is already cancelled
				if (mImageCache != null && !isCancelled()
						&& getAttachedImageView() != null
						&& !mExitTasksEarly) {

					if (mImageCache != null) {
						// initDiskCache is called before every disk read.
						mImageCache.initDiskCache();
					}
					bitmap = mImageCache
							.getBitmapFromDiskCache(String.valueOf(strPath));

				}

				if (bitmap == null && !isCancelled()
						&& getAttachedImageView() != null
						&& !mExitTasksEarly) {

					bitmap = decodeSampledBitmapFromUri(strPath, width, height, strImageMime);

				}

				// Whatever was found or fetched is stored under the path key, so later calls to
				// loadImage hit the memory cache.
				if (bitmap != null && mImageCache != null) {

					mImageCache.addBitmapToCache(String.valueOf(strPath),
							bitmap);
				}
			} catch (Exception e) {
				// Any failure, such as a path missing from pathTable, leaves no bitmap and the
				// placeholder stays.
				bitmap = null;
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			if (isCancelled())
				bitmap = null;

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				if (this == bitmapWorkerTask && imageView != null) {

					imageView.setImageBitmap(bitmap);
				}
			}
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onCancelled(Bitmap bitmap) {
			super.onCancelled(bitmap);
			synchronized (mPauseWorkLock) {
				mPauseWorkLock.notifyAll();
			}
		}

		/**
		 * Returns the view only while its placeholder still points to this task, and null once the
		 * cell has moved on.
		 */
		private ImageView getAttachedImageView() {

			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}

		/**
		 * Decodes the file's bounds and sets a sample size, but the bitmap returned is the media
		 * store's MINI_KIND thumbnail for the id recorded in pathTable, taken from the video or
		 * image store according to the MIME type.
		 */
		public Bitmap decodeSampledBitmapFromUri(String uri, int reqWidth,
				int reqHeight, String selectedImageMime) {

			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(uri, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			options.inJustDecodeBounds = false;
			Bitmap bm = null;
			// The thumbnail comes from the media store, looked up by the file's id
			String imageID = pathTable.get(uri);
			if (selectedImageMime.indexOf("video") != -1) {
				bm = MediaStore.Video.Thumbnails.getThumbnail(
						getApplicationContext().getContentResolver(),
						Integer.parseInt(imageID), MediaStore.Video.Thumbnails.MINI_KIND,
						null);
			}

			else {
				bm = MediaStore.Images.Thumbnails
						.getThumbnail(getApplicationContext()
								.getContentResolver(), Integer.parseInt(imageID),
								MediaStore.Images.Thumbnails.MINI_KIND, null);

			}

			return bm;

		}

		/**
		 * Example: a 3000x2000 image with a 300x200 request has width greater than height, so the
		 * result is round(2000/200) = 10. A 1000x1500 image with a 100x100 request gives
		 * round(1000/100) = 10, and an image within the request gives 1.
		 */
		public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
				int reqHeight) {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			if (height > reqHeight || width > reqWidth) {

				// Use the ratio of the shorter side to the requested size
				if (width > height) {
					inSampleSize = Math.round((float) height / (float) reqHeight);
				} else {
					inSampleSize = Math.round((float) width / (float) reqWidth);
				}

			}

			return inSampleSize;
		}

	}

	/**
	 * Shows progress dialog 0, runs login on a worker thread with (username, password) as its
	 * parameters, then calls onLoginTaskCompleted on the UI thread, which reads getResult.
	 */
	private class LoginTask extends AsyncTask<String, Void, Void> {

		private String strResult;
		Activity activity;
		private boolean completed;

		LoginTask(LoadImagesFromSDCardActivity oActivity) {

			activity = oActivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showDialog(0);
			completed = false;
		}

		@Override
		protected Void doInBackground(String... params) {
			strResult = login(params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			completed = true;
			if (activity != null) {
				((LoadImagesFromSDCardActivity) activity)
						.onLoginTaskCompleted();
			}

		}

		public String getResult() {
			return strResult;
		}

		/**
		 * Lets a new activity instance receive the completion callback in place of the one that
		 * started the task.
		 */
		public void setActivity(Activity activity) {
			this.activity = activity;

		}

	}

	/**
	 * Runs getAccQuota off the UI thread without a dialog; onQuotaTaskCompleted reads getResult,
	 * which is "" until the background work finishes.
	 */
	private class GetQuotaTask extends AsyncTask<Void, Void, Void> {

		private String result = "";
		private LoadImagesFromSDCardActivity activity;

		public GetQuotaTask(LoadImagesFromSDCardActivity loadImagesFromSDCardActivity) {
			this.activity = loadImagesFromSDCardActivity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			result = getAccQuota();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (activity != null) {
				activity.onQuotaTaskCompleted();
			}
		}

		public String getResult() {
			return result;
		}

		public void setActivity(LoadImagesFromSDCardActivity loadImagesFromSDCardActivity) {
			this.activity = loadImagesFromSDCardActivity;
		}

	}
}
