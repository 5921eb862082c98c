package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.android.Facebook;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.util.ArrayListContainer;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.DownloadTask;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.FileListAdapter;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MoveTask;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.ShareInfo;
import com.dordero.android.idrivesync.util.Utility;
import com.dordero.android.idrivesync.view.CustomMenu;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyFilesListing extends IDriveSyncActivity implements AdapterView.OnItemClickListener,
		DialogInterface.OnCancelListener,
		DownloadInterface, RenameInterface, DeleteInterface,
		CheckVersionInterface, FbShareTaskInterface,
		Facebook.DialogListener, LinkInterface, MoveInterface,
		MultipleDeleteInterFace, GetTokenInterface, QuickAction.OnActionItemClickListener,
		NewMultipleShareTask.MultipleShareInterface, TwitterAuthenticateTask.TwitterAuthenticateTaskInterface,
		TweetTask.TweetTaskInterface, GetQuotaTask.GetQuotaTaskInterface, ICustomOptionsMenuObserver {

	/**
	 * The map is static, so all instances share it. It is keyed by the same paths as the adapter's
	 * checkBoxMap and cleared with it in toggleMode.
	 */
	public static HashMap<String, String> checkBoxMapData;

	public String[] filePaths;

	Context context;
	DownloadTask downloadTask;
	MoveTask moveTask;
	NewMultipleShareTask multipleShareTask;
	public FileListAdapter myListAdapter;
	View chooseLocation;
	View editBar;
	View moveBar;
	TextView editHeader;
	TextView textHeader;
	String quickActionFileType;
	String quickActionFileName;
 private SharedPreferences settings;
	private String shareFilePath;

	private String strSelectedDrivePath = "";
	private String strSelectedDriveName = "";

	private RelativeLayout fullLayout;

	boolean isLoading = false;


	private GetQuotaTask getQuotaTask;

	public static String uplaodpath;
	private Intent imageReturnedIntent;

	private ImageView imgBrand;

	private boolean isfromworkspace = false;

	private boolean isworkspace = false;
	private boolean isContainsworkspace = false;


	private CustomMenu m_customOptionsMenu = null;
	boolean bSourceFolderisWorkspace = false;
	String fileToBeDownloaded = "";
	private boolean exportMode = false;

	boolean[] mainSet = null;
	boolean[] set1;
	boolean[] set2;
	SortListAdapter sortListAdapter;
	DialogInterface.OnClickListener radioDialogOnClickListener;

	/**
	 * While this is true, switching to non-edit mode shows the move bar on phones.
	 */
	boolean isActivityInMoveMode;
	String sourceFolder;


	private Boolean uploadMenuOptionSelected(){
		Boolean uploaded;
		if (!Utility.isOnline(this.getApplicationContext())) {
			Toast.makeText(getApplicationContext(),
					"No internet Connection", Toast.LENGTH_SHORT)
					.show();
		}
		// The quota flag is stored as a string, and only "true" (any case) blocks the upload
		// screen.
		settings = this.getSharedPreferences("IDriveSyncPrefFile", 0);
		if (!settings.getString("isquotafull", "false")
				.equalsIgnoreCase("true")) {
			SharedPreferences.Editor ed = settings.edit();
			ed.putString("showPasscode", "");
			ed.commit();

			Intent upload_list = new Intent(
					getApplicationContext(),
					MyUploadQueue.class);
			upload_list.putExtra(
					"drivepath",
					strSelectedDrivePath);
			upload_list.putExtra(
					"drivename",
					strSelectedDriveName);

			upload_list.putExtra(
					"isfromworkspace",
					isfromworkspace);

			upload_list.putExtra("uploadPath",
					uplaodpath);

			startActivity(upload_list);
			uploaded = true;
		} else {

			getQuotaTask = new GetQuotaTask(
					getApplicationContext(),
					MyFilesListing.this);
			// On newer platforms execute() runs tasks one after another, so the thread pool keeps
			// the quota check from waiting behind other tasks.
			if (android.os.Build.VERSION.SDK_INT >= 14)
				getQuotaTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[] {});
			else
				getQuotaTask.execute(new Void[] {});
			uploaded = false;
		}
		// The result is true only when the upload queue was opened, and false when a quota check
		// was started instead.
		return uploaded;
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

		case R.id.menu_workspace:
			showWorkspaceList();
			break;
			
		case R.id.menu_thumbnail:

			goToGallery();
			break;

		case R.id.menu_newFolder:
			showDialog(7);
			break;

		case R.id.menu_refresh:
			// A refresh is skipped while a load is still running.
			if (!isLoading)
				refreshFileList();
			break;

		case R.id.menu_edit:
			toggleMode(Constants.EDIT_MODE);
			break;

		case R.id.menu_upload:
			uploadMenuOptionSelected();

			break;

		case R.id.menu_fav:

			goToFavScreen();

			break;
		case R.id.menu_search:

			onSearchRequested();
			break;

		case R.id.menu_sort:
			showDialog(30);
			break;

		case R.id.menu_move_final:
			move_final(null);
			break;

		case R.id.menu_cancel:
			cancelMove(null);

			break;

		case R.id.menu_email:
			sendDataForShare(null);
			break;

		case R.id.menu_move:
			moveAnother(null);

			break;

		case R.id.menu_copy:
			moveAnother(null);

			break;

		case R.id.menu_delete:
			deleteAnother(null);

			break;

		}
		// The superclass is called for every item, including the ones handled above, and its
		// return value is used.
		return super.onOptionsItemSelected(item);
	}

	Dialog showDialogWithRadioButtons() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// the checked entry follows the current sort order
		if (Utility.getSortTechnique(getApplicationContext()).equalsIgnoreCase("SORTA2Z")) {
			mainSet = set1;
		} else {
			mainSet = set2;
		}
		builder.setAdapter(sortListAdapter, radioDialogOnClickListener);
		AlertDialog dialog = builder.create();
		return dialog;
	}

	public void newFolder(View v) {
		showDialog(7);
	}

	public void submenuImages(View v) {
		Intent gallery_sdcard = new Intent(this,
				LoadImagesFromSDCardActivity.class);
		gallery_sdcard.putExtra("type", "image");
		startActivity(gallery_sdcard);
		removeUploadSubMenu();

	}

	public void submenuVideos(View v) {
		Intent gallery_sdcard = new Intent(this,
				LoadImagesFromSDCardActivity.class);
		gallery_sdcard.putExtra("type", "video");
		startActivity(gallery_sdcard);
		removeUploadSubMenu();
	}

	public void submenuAudio(View v) {
		Intent intent = new Intent();
		intent.setType("audio/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "Select Audio"),
				3000);

		removeUploadSubMenu();
	}

	public void submenuOther(View v) {
		Intent otherfiles_sdcard = new Intent(this, GetListViewActivity.class);
		startActivity(otherfiles_sdcard);
		removeUploadSubMenu();
	}

	@SuppressWarnings("deprecation")
	private void showUploadSubMenu() {
		showDialog(18);
	}

	@SuppressWarnings("deprecation")
	private void removeUploadSubMenu() {
		removeDialog(18);
	}

	public void move_final(View v) {

		final boolean isSelectedfolderWorkspace;

		isSelectedfolderWorkspace = Utility
				.isFolderWorkspace(
						getApplicationContext(),
						Utility.getReferencePathFromPath(strSelectedDrivePath),
						Utility.getNameFromPath(strSelectedDrivePath));

		boolean isSourcefolderworkspace = bSourceFolderisWorkspace ? true
				: false;
		boolean isSourcefolderhasworkspace = Utility.isPathExistinWorkspaceDB(
				getApplicationContext(), sourceFolder);

		// The comparison ignores case, and a move onto the same folder only shows a toast.
		if (sourceFolder.equalsIgnoreCase(strSelectedDrivePath)) {

			Utility.showToast(this.getApplicationContext(),
					"Source and destination folder is same");
		}

		else if (isSelectedfolderWorkspace && isSourcefolderworkspace) {
			showDialog(34);
		}

		else if (isSelectedfolderWorkspace && isSourcefolderhasworkspace) {
			showDialog(35);
		} else {
			// Move mode is left before the task starts, so a later toggleMode does not show the
			// move bar again.
			isActivityInMoveMode = false;
			showDialog(13);
			moveTask = new MoveTask(getApplicationContext(), this, isfromworkspace,
					isSelectedfolderWorkspace);
			moveTask.execute(strSelectedDrivePath);
			refreshMenu();
		}
	}

	/**
	 * Starts the same move as the last branch of move_final, but shows dialog 2 and does not
	 * refresh the menu.
	 */
	void runMoveTask(boolean isSelectedfolderWorkspace) {
		showDialog(2);
		moveTask = new MoveTask(getApplicationContext(), this, isfromworkspace,
				isSelectedfolderWorkspace);
		moveTask.execute(strSelectedDrivePath);
	}

	public void cancelMove(View v) {
		isActivityInMoveMode = false;
		if (m_customOptionsMenu != null) {
			m_customOptionsMenu.showCustomBar();
		}

		if (moveBar != null) {
			moveBar.setVisibility(View.GONE);
		}
		// Clearing the move list means a later move_final has no files to move.
		ArrayListContainer.setFilesForMove(null);
		toggleMode(Constants.NON_EDIT_MODE);

	}

	public void deleteAnother(View v) {

		// Removing the managed dialog makes the next showDialog(15) build it again for the current
		// selection.
		removeDialog(15);
		if (myListAdapter.checkBoxMap.size() > 0) {
			// Anything under "/Out of Box" is refused by path prefix, and the folder itself is
			// refused when its root key is selected.
			if (strSelectedDrivePath.startsWith("/Out of Box")) {
				Utility.showToast(this.getApplicationContext(),
						"You cannot delete file(s)/folder(s) inside \"Out of Box\" folder");
			} else if (myListAdapter.checkBoxMap.containsKey("/Out of Box")) {
				Utility.showToast(this.getApplicationContext(),
						"You cannot delete \"Out of Box\" folder");

			} else {
				multipleDelete();
			}
		} else {
			Utility.showToast(getApplicationContext(), "Select items to delete");
		}

	}

	void multipleDelete() {
		Set<String> keys = myListAdapter.checkBoxMap.keySet();
		Iterator<String> iterate = keys.iterator();
		// filePaths is rebuilt on every call, sized to the selection and filled in key-set
		// iteration order.
		filePaths = new String[keys.size()];
		int counter = 0;

		isworkspace = false;
		isContainsworkspace = false;

		while (iterate.hasNext()) {
			String key = iterate.next();
			filePaths[counter] = key;
			counter += 1;
			// Each selected key needs an entry in checkBoxMapData, or get() returns null and split
			// throws. The value is comma-separated: field 0 equal to "1" skips the workspace
			// checks, and field 2 equal to "B" or "W" marks a workspace.
			String valArray[] = checkBoxMapData.get(key).split(",");
			// Once one workspace item is found, later items are no longer checked. Items seen
			// before it may still have set isContainsworkspace.
			if (!isworkspace && !valArray[0].equals("1")) {

				if (valArray[2].equalsIgnoreCase("B")
						|| valArray[2].equalsIgnoreCase("W")) {
					isworkspace = true;
				} else if (Utility.isPathExistinWorkspaceDB(context, key)) {
					isContainsworkspace = true;
				}
			}
		}

		// Either flag sends the user to dialog 33 instead of dialog 15.
		if (!isworkspace && !isContainsworkspace)
			showDialog(15);
		else
			showDialog(33);

	}

	public void moveAnother(View v) {
		if (myListAdapter.checkBoxMap.size() > 0) {

			bSourceFolderisWorkspace = false;
			if (strSelectedDrivePath.startsWith("/Out of Box")) {
				Utility.showToast(this.getApplicationContext(),
						"You cannot move file(s)/folder(s) inside \"Out of Box\" folder");

			} else if (myListAdapter.checkBoxMap.containsKey("/Out of Box")) {
				Utility.showToast(this.getApplicationContext(),
						"You cannot move \"Out of Box\" folder");

			} else {
				
				// In workspace mode the source folder is the drive path with the drive name
				// appended.
				if (isfromworkspace)
					sourceFolder = strSelectedDrivePath + strSelectedDriveName;
				else
					sourceFolder = strSelectedDrivePath;

				// Reset so a previous move selection does not carry over into this one.
				ArrayListContainer.setFilesForMove(null);
				Set<String> keys = myListAdapter.checkBoxMap.keySet();
				Iterator<String> iterator = keys.iterator();
				bSourceFolderisWorkspace = false;
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					// Keys are expected to contain "/". For example, "/Photos/a.jpg" gives
					// filename "a.jpg" and refFolder "/Photos", and "/a.jpg" gives an empty
					// refFolder, which becomes "/" below.
					int indexOf = key.lastIndexOf("/");
					String filename = key.substring(indexOf + 1);
					String refFolder = key.substring(0, indexOf);

					if (refFolder.equalsIgnoreCase(""))
						refFolder = "/";
					
					HashMap<String, String> hashmap = Utility.getFileDetails(
							filename, refFolder, getApplicationContext());
					if (!bSourceFolderisWorkspace) {
						// The "shared" value is compared case-insensitively, and once one item
						// counts as a workspace the flag stays set for the rest of the loop.
						if (hashmap.get("shared").equalsIgnoreCase("w")
								|| hashmap.get("shared").equalsIgnoreCase("B"))
							bSourceFolderisWorkspace = true;
					}
					ArrayListContainer.getFilesForMove().add(hashmap);
				}
				// toggleMode clears checkBoxMap, so the move list must be fully collected before
				// this call.
				toggleMode(Constants.NON_EDIT_MODE);
				showMoveUI("0");
			}
		} else {
			Utility.showToast(getApplicationContext(), "Select items to move");
		}
	}

	boolean isMoveUIVisible;

	void showMoveUI(String fileType) {
		Intent myIntent = new Intent(MyFilesListing.this, MoveDialog.class);
		myIntent.putExtra("sourceFolder", sourceFolder);
		myIntent.putExtra("isfromworkspace", isfromworkspace);
		myIntent.putExtra("fileType", fileType);
		startActivity(myIntent);
	}

	void hideMoveUI() {
		Animation slideOut = AnimationUtils.loadAnimation(
				getApplicationContext(),
				R.anim.slide_out_bottom);
		// chooseLocation must still be attached when this runs, because it is set to null
		// afterwards and a second call would throw.
		slideOut.setFillAfter(true);
		chooseLocation.startAnimation(slideOut);
		fullLayout.removeView(chooseLocation);
		chooseLocation = null;
		isMoveUIVisible = false;
	}

	public void sendDataForShare(View v) {
		if (myListAdapter.checkBoxMap.size() > 0) {
			// Above SHARE_MAX_LIMIT nothing is shared. Dialog 27 appears only outside the root
			// when every listed item is selected, and dialog 28 appears in every other case.
			if (myListAdapter.checkBoxMap.size() > Constants.SHARE_MAX_LIMIT) {
				if (strSelectedDrivePath.equalsIgnoreCase("/")) {
					if (myListAdapter.checkBoxMap.size() == myListAdapter
							.getCount()) {
						showDialog(28);
					} else {
						showDialog(28);
					}
				} else {
					if (myListAdapter.checkBoxMap.size() == myListAdapter
							.getCount()) {
						showDialog(27);
					} else {
						showDialog(28);
					}
				}
				return;
			}
			ArrayListContainer.setFilesForShare(null);
			Set<String> keys = myListAdapter.checkBoxMap.keySet();
			Iterator<String> iterator = keys.iterator();

			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String value = (String) myListAdapter.checkBoxMap.get(key);
				ArrayListContainer.getFilesForShare().add(
						new ShareInfo(key, value));
			}

			// With one item, the name is the last path segment ("/Docs/report.pdf" gives
			// "report.pdf"). A "folder" value gives type "0" and any other value gives "1".
			if (myListAdapter.checkBoxMap.size() == 1) {
				keys = myListAdapter.checkBoxMap.keySet();
				iterator = keys.iterator();

				String key = null;
				String value = null;

				while (iterator.hasNext()) {
					key = (String) iterator.next();
					value = (String) myListAdapter.checkBoxMap.get(key);
				}
				quickActionFileName = key.substring(key.lastIndexOf("/") + 1);

				if (value.equals("folder"))
					quickActionFileType = "0";
				else
					quickActionFileType = "1";

			} else {
				// shareFilePath is only assigned here, in the multi-item case.
				quickActionFileType = "0";
				quickActionFileName = "multiple";
				shareFilePath = "multiple";
			}
			// All share-target flags are reset so that a choice from an earlier share does not
			// carry into this one.
			sendPrivateMessage = false;
			openMailIntent = false;
			postOnFriends = false;
			postOnOwnWall = false;
			postOnTwitter = false;
			showShareContextMenu();
		} else {
			Utility.showToast(getApplicationContext(), "Select items to share");
		}
	}

	boolean sendPrivateMessage;
 boolean openMailIntent;
	boolean postOnFriends;
	boolean postOnOwnWall;
	boolean postOnTwitter;

	private void shareRootFolder(String path, String filetype) {
		ArrayListContainer.setFilesForShare(null);
		ArrayListContainer.getFilesForShare().add(new ShareInfo(path, filetype));
		// This flag sends the request 4000 result to the multiple-share task instead of the
		// single-file export path.
		openMailIntent = true;
		Intent shareIntent = new Intent(getApplicationContext(), ExportActivity.class);
		shareIntent.putExtra("mail", "yes");
		shareIntent.putExtra("share", "yes");

		startActivityForResult(shareIntent, 4000);
	}

	/**
	 * Every mode switch empties both selection maps, so no selection survives a change of mode.
	 */
	private void toggleMode(int mode) {

		if (mode == Constants.NON_EDIT_MODE) {

			editHeader.setVisibility(View.INVISIBLE);
			// The brand image replaces the text header only at the root outside workspace mode,
			// and only when the image view exists.
			if (strSelectedDrivePath.equals("/") && !isfromworkspace) {
				if (imgBrand != null) {
					imgBrand.setVisibility(View.VISIBLE);
					textHeader.setVisibility(View.INVISIBLE);
				} else {
					textHeader.setVisibility(View.VISIBLE);
				}

			} else {
				if (imgBrand != null)
					imgBrand.setVisibility(View.INVISIBLE);

				textHeader.setVisibility(View.VISIBLE);
			}
			// On tablets the edit and move bars are never shown or hidden here.
			if (editBar != null && !Utility.isTabletDevice(this)) {
				editBar.setVisibility(View.GONE);
			}

			if (isActivityInMoveMode && moveBar != null) {

				if (!Utility.isTabletDevice(this)) {
					moveBar.setVisibility(View.VISIBLE);

				}
			}

		} else {
			if (editBar != null && !Utility.isTabletDevice(this)) {
				editBar.setVisibility(View.VISIBLE);
				refreshSpecialMenu();
			}
			editHeader.setVisibility(View.VISIBLE);
			if (imgBrand != null)
				imgBrand.setVisibility(View.INVISIBLE);
			textHeader.setVisibility(View.INVISIBLE);
		}
		myListAdapter.checkBoxMap.clear();
		checkBoxMapData.clear();
		myListAdapter.setMode(mode);
		myListAdapter.notifyDataSetChanged();
		refreshMenu();

	}

	void refreshMenu() {
		// invalidateOptionsMenu exists from API 11. On older releases the menu is prepared again
		// each time it opens.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			invalidateOptionsMenu();
		}
	}

	private void goToFavScreen() {
		Intent myIntent = new Intent(MyFilesListing.this, FavListing.class);
		startActivity(myIntent);
	}

	private void showWorkspaceList() {
		Intent myIntent = new Intent(MyFilesListing.this, MyWorkspaceListing.class);
		startActivity(myIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch (requestCode) {
		case 3000:

			if (resultCode == RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();
				String selectedImagePath = getPath(selectedImage);
				String selectedImageName = selectedImagePath
						.substring(selectedImagePath.lastIndexOf("/") + 1);
				String selectedImageMime = Utility
						.getMimeTypeFromExtension(selectedImageName);
				String selectedImageSize = Utility
						.getFileSize(selectedImagePath);

				String strFolderName = "";
				String strCommonPath = "";

				// A null MIME type is replaced with "" so that indexOf cannot throw. Audio files
				// are sent to "/", and other types leave the common path empty.
				if (selectedImageMime == null) {
					selectedImageMime = "";
				}
				if (selectedImageMime.indexOf("audio") != -1) {
					strFolderName = "";
					strCommonPath = "/";
				}

				String[] uploadArray = new String[8];
				uploadArray[0] = selectedImagePath;
				uploadArray[1] = selectedImageName;
				uploadArray[2] = strCommonPath;
				uploadArray[3] = strFolderName;
				uploadArray[4] = selectedImageMime;
				uploadArray[5] = selectedImageSize;
				uploadArray[6] = "upload";
				uploadArray[7] = "0";

				ArrayList<Object> listArray = new ArrayList<Object>();
				listArray.add(uploadArray);
				Bundle b = new Bundle();
				ParcelList pList = new ParcelList();
				pList.setList(listArray);
				b.putParcelable("filelist", pList);

				Intent myIntent = new Intent(MyFilesListing.this,
						MyUploadDialog.class);
				Bundle bund = new Bundle();
				ArrayList<String> list = new ArrayList<String>();
				list.add(selectedImagePath);
				ParcelList pList1 = new ParcelList();
				pList1.setList(list);
				bund.putParcelable("filelist", pList1);
				myIntent.putExtras(bund);
				myIntent.putExtra("btn_type", "create_but");
				startActivity(myIntent);

			}

			break;

		case 4000:
			// When openMailIntent is set, result 123 from request 4000 starts a multiple share.
			// Otherwise the returned intent is a target for one file.
			if (resultCode == 123) {
				if (openMailIntent) {
					this.imageReturnedIntent = imageReturnedIntent;
					// Removing the dialog before showing it again makes it appear as a new
					// instance.
					removeDialog(6);
					showDialog(6);
					// Any running share task is cancelled and its activity reference cleared
					// before the replacement task starts.
					if (multipleShareTask != null) {
						multipleShareTask.cancel(true);
						multipleShareTask.setActivity(null);
					}
					multipleShareTask = new NewMultipleShareTask(this,
							getApplicationContext());
					multipleShareTask.execute(new String[0]);
				} else {

					this.imageReturnedIntent = imageReturnedIntent;
					String packageName = imageReturnedIntent.getComponent()
							.getPackageName();
					// Choosing the app's own SD card package opens the save dialog. Other targets
					// get the local copy as EXTRA_STREAM when it exists, and otherwise the file is
					// downloaded first.
					if (packageName.equalsIgnoreCase("com.dordero.android.idrivesync.sdcard")) {
						showSDCardDialog(strSelectedDrivePath,
								fileToBeDownloaded,isfromworkspace);
					} else {

						File f = Utility.doesFileExist(
								getApplicationContext(), strSelectedDrivePath,
								fileToBeDownloaded, isfromworkspace);
						if (f != null) {

							Uri fileUri = Uri.fromFile(f);
							imageReturnedIntent.putExtra(
									Intent.EXTRA_STREAM, fileUri);
							startActivity(imageReturnedIntent);
						} else {

							if (Utility.isOnline(getApplicationContext())) {
								// exportMode marks that this download is for an export.
								exportMode = true;
								downloadTask = new DownloadTask(
										MyFilesListing.this, this,
										false,isfromworkspace);

								// This avoids a double slash: "/Docs/" and "/Docs" both give
								// "/Docs/a.pdf".
								if (strSelectedDrivePath
										.endsWith("/")) {
									downloadTask
											.execute(
													fileToBeDownloaded,
													strSelectedDrivePath
															+ fileToBeDownloaded);
								} else {
									downloadTask
											.execute(
													fileToBeDownloaded,
													strSelectedDrivePath
															+ "/"
															+ fileToBeDownloaded);
								}
							} else {
								Utility.showToast(
										getApplicationContext(),
										"No internet Connection");

							}

						}

					}
				}
			}

			break;
		case 10000:
			// Only result 10001 from request 10000 asks for a public link.
			if (resultCode == 10001) {
				getPublicLink();
			}
			break;

		}
	}
}
