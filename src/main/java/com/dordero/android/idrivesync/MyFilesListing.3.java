package com.dordero.android.idrivesync;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.android.Facebook;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.FileInfoDB;
import com.dordero.android.idrivesync.util.FileListAdapter;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.StoreEncKeyTask;
import com.dordero.android.idrivesync.util.Utility;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyFilesListing extends IDriveSyncActivity implements AdapterView.OnItemClickListener,
		DialogInterface.OnCancelListener, DownloadInterface, RenameInterface, DeleteInterface,
		CheckVersionInterface, FbShareTaskInterface, Facebook.DialogListener, LinkInterface,
		MoveInterface, MultipleDeleteInterFace, GetTokenInterface, QuickAction.OnActionItemClickListener, 
		NewMultipleShareTask.MultipleShareInterface, TwitterAuthenticateTask.TwitterAuthenticateTaskInterface,
		TweetTask.TweetTaskInterface, GetQuotaTask.GetQuotaTaskInterface, 
		ICustomOptionsMenuObserver {
	Context context;

	private SharedPreferences settings;

	private StoreEncKeyTask storeEncTask;
	String isMultiple;
	private TweetTask tweetTask;

	View layout;

	TextView textMiddle;

	Cursor listCursor;

	ListView listView;

	public FileListAdapter myListAdapter;

	/**
	 * Empty until a folder is chosen; "/" is the root, and any path starting with "/Out of Box"
	 * restricts editing actions.
	 */
	private String strSelectedDrivePath = "";

	/**
	 * While true, refresh requests from the menu are ignored.
	 */
	boolean isLoading = false;

	private boolean isfromworkspace = false;

	boolean isActivityInMoveMode;

	Integer position;

	protected void store() {
		String toStoreEncKey = Utility
				.getPrivateEncKey(getApplicationContext());

		// An empty or null key only shows a toast; no dialog changes and no task starts.
		if (TextUtils.isEmpty(toStoreEncKey)) {
			Utility.showToast(getApplicationContext(),
					"Encryption Key field cannot be blank");
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(layout.getApplicationWindowToken(), 0);
			// Dialog 26 is removed before dialog 6 is shown, and both happen before the task
			// starts, so dialog 6 is already up while the key is stored.
			removeDialog(26);
			showDialog(6);
			storeEncTask = new StoreEncKeyTask(getApplicationContext(),storeEncKeyTaskInterface);
			// The task receives the key followed by isMultiple, which may still be null if never
			// set.
			storeEncTask.execute(new String[] { toStoreEncKey, isMultiple });
		}
	}

	String toTweet;
	private EditText enckeyTweet;

	private void tweet() {

		toTweet = enckeyTweet.getEditableText().toString();
		// Only a space followed by a newline is joined, e.g. "hi \nthere" becomes "hi there"; a
		// bare newline stays.
		toTweet = toTweet.replace(" \n", " ");
		// Whitespace-only text sends nothing, and dialog 23 stays open.
		if (toTweet.trim().length() > 0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					enckeyTweet.getApplicationWindowToken(), 0);
			removeDialog(23);
			showDialog(24);

			tweetTask = new TweetTask(this, this);
			tweetTask.execute(new String[] { toTweet });
		}

	}

	/**
	 * Stops the upload service, then removes the upload notification.
	 */
	protected void cancelUpload() {
		Intent intentUpload = new Intent(getApplicationContext(),
				MyCustomService.class);
		stopService(intentUpload);
		cancelSuccessNotifications();
	}

	public void cancelSuccessNotifications() {
		NotificationManager notiMan = (NotificationManager) getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A failed cancel is swallowed, so cancelling uploads never throws from here.
		try {
			notiMan.cancel(Constants.UPLOAD_START_ID.intValue());
		} catch (Exception e) {
			System.out.println();
		}

	}

	

	Menu menu;
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		if (myListAdapter.getMode() == Constants.NON_EDIT_MODE) {
			if (isActivityInMoveMode) {
				boolean isTab = Utility.isTabletDevice(this);
				if (!isTab) {
					// On phones in move mode no options menu is inflated and false is returned, so
					// onPrepareOptionsMenu skips all item setup.
					return result;
				}
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.movemenu, menu);

			} else {
				// From Honeycomb on the holo menu is inflated; older releases get the plain list
				// menu.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.holo_listmenu, menu);
				} else {
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.listmenu, menu);
				}
			}
		} else {
			boolean isTab = Utility.isTabletDevice(this);
			// In edit mode the options menu exists only on tablets; phones get false and an empty
			// menu.
			if (!isTab) {
				return result;
			}
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.multipleoptions, menu);
		}
		setMenuBackground();
		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is emptied and rebuilt on every prepare, so items match the current mode; if
		// onCreateOptionsMenu returns false, no items were inflated and none of the findItem
		// lookups below run.
		menu.clear();
		if (onCreateOptionsMenu(menu)) {
			if (myListAdapter.getMode() == Constants.NON_EDIT_MODE) {
				if (isActivityInMoveMode) {
					// do nothing
				} else {

					//allow thumbnail if the gallery is enabled for this folder
					boolean enableThumbnail = false;
					// If the database lookup fails, enableThumbnail stays false and the thumbnail
					// item is disabled.
					try {
						FileInfoDB db = new FileInfoDB(getApplicationContext());
						db.open();
						if (isfromworkspace) {
							enableThumbnail = db.isGalleryEnabled(							"0", strSelectedDrivePath, "Y", isfromworkspace);
						} else {
							enableThumbnail = db.isGalleryEnabled("0",
									strSelectedDrivePath, "Y", isfromworkspace);
						}
						db.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					MenuItem menuItemThumbnail = menu
							.findItem(R.id.menu_thumbnail);
					MenuItem menuItemEdit = menu.findItem(R.id.menu_edit);
					MenuItem menuItemSort = menu.findItem(R.id.menu_sort);
					MenuItem menuItemNewFolder = menu
							.findItem(R.id.menu_newFolder);
					MenuItem menuItemUpload = menu.findItem(R.id.menu_upload);
					MenuItem menuItemShowWorkspace = menu
							.findItem(R.id.menu_workspace);
					MenuItem menuItemFav = menu.findItem(R.id.menu_fav);
					if (listView.getVisibility() == View.VISIBLE) // if there
																	// is file
																	// listing
																	// visible
					{
						// A null cursor means no listing has been loaded yet, so edit and
						// thumbnail stay disabled until data arrives.
						if (listCursor == null) // first time there is no data
												// in cursor
						{
							menuItemEdit.setEnabled(false);
							menuItemThumbnail.setEnabled(false);
							// Tablets hide disabled items instead of only greying them out; the
							// same rule recurs below.
							if (Utility.isTabletDevice(this)) {
								menuItemEdit.setVisible(false);
								menuItemThumbnail.setVisible(false);
								if (isfromworkspace) {
									menuItemFav.setVisible(false);
									menuItemShowWorkspace.setVisible(false);
									SharedPreferences pref = context
											.getSharedPreferences(
													"IDriveSyncPrefFile", 0);
									String status = pref.getString("substatus", "");
									if (status.equalsIgnoreCase("2")) {

									} else {
										String permission = pref.getString(
												"subpermission", "");
										if (permission.equalsIgnoreCase("0")) {
											menuItemNewFolder.setVisible(false);
											menuItemUpload.setVisible(false);
										}
									}
								}
							}
							if (isfromworkspace) {
								menuItemFav.setVisible(false);
								menuItemShowWorkspace.setVisible(false);
								SharedPreferences pref = context
										.getSharedPreferences("IDriveSyncPrefFile", 0);
								String status = pref.getString("substatus", "");
								if (status.equalsIgnoreCase("2")) {

								} else {
									String permission = pref.getString(
											"subpermission", "");
									if (permission.equalsIgnoreCase("0")) {
										menuItemNewFolder.setVisible(false);
										menuItemUpload.setVisible(false);
									}
								}
							}
						} else {
							if (listCursor.getCount() > 0) // if data is
															// present
							{
								menuItemEdit.setEnabled(true); // enable edit
								menuItemEdit.setVisible(true);
							} else // if data is empty
							{
								menuItemEdit.setEnabled(false); // disable edit
								if (Utility.isTabletDevice(this)) {
									menuItemEdit.setVisible(false);
									if (isfromworkspace) {
										menuItemFav.setVisible(false);
										menuItemShowWorkspace.setVisible(false);
										SharedPreferences pref = context
												.getSharedPreferences("IDriveSyncPrefFile",
														0);
										String status = pref.getString(
												"substatus", "");
										// While the middle text still reads "Loading...", new
										// folder and upload stay hidden in a workspace, whatever
										// the stored permission is.
										if (textMiddle.getText().equals("Loading...")) {
											menuItemNewFolder.setVisible(false);
											menuItemUpload.setVisible(false);
										} else {
											if (status.equalsIgnoreCase("2")) {

											} else {
												String permission = pref.getString(
														"subpermission", "");
												if (permission.equalsIgnoreCase("0")) {
													menuItemNewFolder.setVisible(false);
													menuItemUpload.setVisible(false);
												}
											}
										}
									}
								}
								if (isfromworkspace) {
									menuItemFav.setVisible(false);
									menuItemShowWorkspace.setVisible(false);
									SharedPreferences pref = context
											.getSharedPreferences("IDriveSyncPrefFile", 0);
									String status = pref.getString("substatus", "");
									if (textMiddle.getText().equals("Loading...")) {
										menuItemNewFolder.setVisible(false);
										menuItemUpload.setVisible(false);
									} else {
										if (status.equalsIgnoreCase("2")) {

										} else {
											String permission = pref.getString(
													"subpermission", "");
											if (permission.equalsIgnoreCase("0")) {
												menuItemNewFolder.setVisible(false);
												menuItemUpload.setVisible(false);
											}
										}
									}
								}
							}
						}
					} else {
						// With the listing hidden, a workspace also hides new folder and upload
						// unconditionally, with no permission check.
						menuItemEdit.setEnabled(false); // disable edit
						if (Utility.isTabletDevice(this)) {
							menuItemEdit.setVisible(false);
							if (isfromworkspace) {
								menuItemFav.setVisible(false);
								menuItemShowWorkspace.setVisible(false);
								menuItemNewFolder.setVisible(false);
								menuItemUpload.setVisible(false);
							}
						}
						if (isfromworkspace) {
							menuItemFav.setVisible(false);
							menuItemShowWorkspace.setVisible(false);
							menuItemNewFolder.setVisible(false);
							menuItemUpload.setVisible(false);
						}
					}
					// check for enabling thumbnail
					if (listView.getVisibility() == View.VISIBLE) {
						menuItemThumbnail.setEnabled(enableThumbnail);
						if (enableThumbnail == false) {
							if (Utility.isTabletDevice(this)) {
								menuItemThumbnail.setVisible(false);
							}
						}
					} else {
						menuItemThumbnail.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							menuItemThumbnail.setVisible(false);
						}

					}

					// Any path under "/Out of Box" blocks creating folders and uploading,
					// regardless of workspace state.
					if (strSelectedDrivePath.startsWith("/Out of Box")) {
						menuItemNewFolder.setEnabled(false);
						menuItemUpload.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							menuItemNewFolder.setVisible(false);
							menuItemUpload.setVisible(false);
						}
					}

					String sortTech = Utility.getSortTechnique(getApplicationContext());
					// The match is case-insensitive; any value other than "SORTA2Z" gets the
					// default sort icon.
					if (sortTech
							.equalsIgnoreCase("SORTA2Z")) {
						menuItemSort.setIcon(R.drawable.menu_sort_lmd);
					} else {
						menuItemSort.setIcon(R.drawable.menu_sort);
					}
					// This workspace block runs after all earlier branches, so the hiding of
					// favourites, workspace, new folder and upload holds whatever those branches
					// set.
					if (isfromworkspace) {
						menuItemFav.setVisible(false);
						menuItemShowWorkspace.setVisible(false);
						SharedPreferences pref = context
								.getSharedPreferences("IDriveSyncPrefFile", 0);
						String status = pref.getString("substatus", "");
						// A "substatus" of "2" skips the permission check entirely; otherwise a
						// "subpermission" of "0" hides new folder and upload. Both default to ""
						// when absent, which keeps the items visible.
						if (status.equalsIgnoreCase("2")) {

						} else {
							String permission = pref
									.getString("subpermission", "");
							if (permission.equalsIgnoreCase("0")) {
								menuItemNewFolder.setVisible(false);
								menuItemUpload.setVisible(false);
							}
						}
					}
				}
			} else // multiple selection mode
			{
				MenuItem menuItemShare = menu.findItem(R.id.menu_email);
				MenuItem menuItemMove = menu.findItem(R.id.menu_move);
				MenuItem menuItemCopy = menu.findItem(R.id.menu_copy);
				MenuItem menuItemDelete = menu.findItem(R.id.menu_delete);
				// disable move and delete inside out of box
				if (strSelectedDrivePath.startsWith("/Out of Box")) {
					menuItemMove.setEnabled(false);
					menuItemDelete.setEnabled(false);
					if (Utility.isTabletDevice(this)) {
						menuItemDelete.setVisible(false);
						menuItemMove.setVisible(false);
						menuItemCopy.setVisible(false);
					}
				} else {
					// An empty checkBoxMap means nothing is selected, so every multi-selection
					// action is disabled.
					if (myListAdapter.checkBoxMap.size() < 1) {
						menuItemMove.setEnabled(false);
						menuItemDelete.setEnabled(false);
						menuItemShare.setEnabled(false);
						if (Utility.isTabletDevice(this)) {
							menuItemDelete.setVisible(false);
							menuItemMove.setVisible(false);
							menuItemShare.setVisible(false);
							menuItemCopy.setVisible(false);
						}

					}
					else {
						menuItemDelete.setVisible(true);
						menuItemDelete.setEnabled(true);
						// In a workspace, copy replaces move and share is hidden; delete is hidden
						// too when "subpermission" is "0", unless "substatus" is "2".
						if (isfromworkspace) {
							menuItemMove.setVisible(false);
							menuItemMove.setEnabled(false);
							menuItemCopy.setVisible(true);
							menuItemCopy.setEnabled(true);
							menuItemShare.setVisible(false);
							menuItemShare.setEnabled(false);
							SharedPreferences pref = context
									.getSharedPreferences("IDriveSyncPrefFile", 0);
							String status = pref.getString("substatus", "");
							if (status.equalsIgnoreCase("2")) {

							} else {
								String permission = pref.getString(
										"subpermission", "");
								if (permission.equalsIgnoreCase("0")) {
									menuItemDelete.setVisible(false);
									menuItemDelete.setEnabled(false);
								}
							}
						} else {
							menuItemMove.setVisible(true);
							menuItemMove.setEnabled(true);
							menuItemCopy.setVisible(false);
							menuItemCopy.setEnabled(false);
							menuItemShare.setVisible(true);
							menuItemShare.setEnabled(true);
							menuItemDelete.setVisible(true);
							menuItemDelete.setEnabled(true);
						}
					}

				}
			}

		}
		// Keeps the prepared menu so it can be reached after this call returns.
		this.menu = menu;
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Context menus are offered only outside edit mode; a null cursor at the pressed position
		// also yields no menu.
		if (myListAdapter.getMode() == Constants.NON_EDIT_MODE) {
			boolean showMenu = true;
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			int position = acmi.position;
			Cursor cursorData = (Cursor) listView.getItemAtPosition(position);
			if (cursorData != null) {
				MenuInflater inflater = getMenuInflater();

				inflater.inflate(R.menu.context_filelist, menu);

				// get the menu name
				int columnIndex = cursorData.getColumnIndex("filename");
				String menuName = cursorData.getString(columnIndex);

				// get the folder or file type
				columnIndex = cursorData.getColumnIndex("filetype");
				String fileType = cursorData.getString(columnIndex);
				columnIndex = cursorData.getColumnIndex("shared");
				String strshare = cursorData.getString(columnIndex);

				if (Utility.isTabletDevice(this)) {
					menu.setHeaderTitle(menuName);
				} else {
					// On phones the header title is shortened; tablets show the full name.
					menu.setHeaderTitle(Utility.truncateText(menuName));
				}
				menu.setHeaderIcon(R.drawable.more);
				MenuItem menuItemMove = menu.findItem(R.id.id_move);
				MenuItem menuItemCopy = menu.findItem(R.id.id_copy);
				MenuItem menuItemRename = menu.findItem(R.id.id_rename);
				MenuItem menuItemDelete = menu.findItem(R.id.id_delete);
				MenuItem menuItemFav = menu.findItem(R.id.id_fav);
				MenuItem menuItemExport = menu.findItem(R.id.id_export);
				MenuItem menuItemShare = menu.findItem(R.id.id_share);
				MenuItem menuItemCreateWorkspace = menu
						.findItem(R.id.id_create_workspace);
				// A non-empty private encryption key hides the create-workspace action; a null or
				// empty key leaves it visible.
				String encryptkey = Utility.getPrivateEncKey(context);
				if (encryptkey != null) {
					if (!encryptkey.equals("")) {
						menuItemCreateWorkspace.setVisible(false);
					}
				}

				// A "shared" value of "B" or "W" retitles the workspace action to manage instead
				// of create.
				if (strshare.equals("B") || strshare.equals("W")) {
					menuItemCreateWorkspace.setTitle("Manage WorkSpace");
				}

				// A "filetype" of "0" marks a folder; folders never offer favourite or export.
				if (fileType.equalsIgnoreCase("0"))// if folder
				{
					// disable favourite and export for folders
					menuItemFav.setEnabled(false);
					menuItemExport.setEnabled(false);
					menuItemFav.setVisible(false);
					menuItemExport.setVisible(false);
					if (strSelectedDrivePath
							.startsWith("/Out of Box")) {
						menuItemRename.setEnabled(false);
						menuItemDelete.setEnabled(false);
						if (isfromworkspace) {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(false);
							menuItemCopy.setVisible(true);
							menuItemCopy.setEnabled(false);
							SharedPreferences pref = context
									.getSharedPreferences(
											"IDriveSyncPrefFile", 0);
							String status = pref.getString("substatus",
									"");
							// Outside "substatus" "2", a workspace hides share, and a
							// "subpermission" of "0" also hides rename and delete.
							if (status.equalsIgnoreCase("2")) {

							} else {
								menuItemShare.setEnabled(false);
								menuItemShare.setVisible(false);
								String permission = pref.getString(
										"subpermission", "");
								if (permission.equalsIgnoreCase("0")) {
									menuItemRename.setVisible(false);
									menuItemDelete.setVisible(false);
								}
							}
						} else {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(true);
							menuItemCopy.setVisible(false);
							menuItemCopy.setEnabled(false);
						}
						menuItemCreateWorkspace.setVisible(false);
					} else if (strSelectedDrivePath.equalsIgnoreCase("/")) {
						// At the root, the "Out of Box" entry may not be renamed, deleted or
						// turned into a workspace; showMenu set to false also empties its menu
						// below.
						if (menuName.equals("Out of Box")) {
							menuItemRename.setEnabled(false);
							menuItemDelete.setEnabled(false);
							menuItemCreateWorkspace.setVisible(false);
							showMenu = false;
							if (isfromworkspace) {
								menuItemMove.setEnabled(false);
								menuItemMove.setVisible(false);
								menuItemCopy.setVisible(true);
								menuItemCopy.setEnabled(false);
								SharedPreferences pref = context
										.getSharedPreferences(
												"IDriveSyncPrefFile", 0);
								String status = pref.getString("substatus",
										"");
								if (status.equalsIgnoreCase("2")) {

								} else {
									menuItemShare.setEnabled(false);
									menuItemShare.setVisible(false);
									String permission = pref.getString(
											"subpermission", "");
									if (permission.equalsIgnoreCase("0")) {
										menuItemRename.setVisible(false);
										menuItemDelete.setVisible(false);
									}
								}
							} else {
								menuItemMove.setEnabled(false);
								menuItemMove.setVisible(true);
								menuItemCopy.setVisible(false);
								menuItemCopy.setEnabled(false);
							}
						} else {
							if (isfromworkspace) {
								menuItemMove.setEnabled(false);
								menuItemMove.setVisible(false);
								menuItemCopy.setVisible(true);
								menuItemCopy.setEnabled(true);
								menuItemCreateWorkspace.setVisible(false);
								SharedPreferences pref = context
										.getSharedPreferences(
												"IDriveSyncPrefFile", 0);
								String status = pref.getString("substatus",
										"");
								if (status.equalsIgnoreCase("2")) {

								} else {
									menuItemShare.setEnabled(false);
									menuItemShare.setVisible(false);
									String permission = pref.getString(
											"subpermission", "");
									if (permission.equalsIgnoreCase("0")) {
										menuItemRename.setVisible(false);
										menuItemDelete.setVisible(false);
									}
								}
							} else {
								menuItemMove.setEnabled(true);
								menuItemMove.setVisible(true);
								menuItemCopy.setVisible(false);
								menuItemCopy.setEnabled(false);
							}
						}
					} else {
						if (isfromworkspace) {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(false);
							menuItemCopy.setVisible(true);
							menuItemCopy.setEnabled(true);
							menuItemCreateWorkspace.setVisible(false);
							SharedPreferences pref = context
									.getSharedPreferences("IDriveSyncPrefFile", 0);
							String status = pref.getString("substatus", "");
							if (status.equalsIgnoreCase("2")) {

							} else {
								menuItemShare.setEnabled(false);
								menuItemShare.setVisible(false);
								String permission = pref.getString(
										"subpermission", "");
								if (permission.equalsIgnoreCase("0")) {
									menuItemRename.setVisible(false);
									menuItemDelete.setVisible(false);
								}
							}
						} else {
							menuItemMove.setEnabled(true);
							menuItemMove.setVisible(true);
							menuItemCopy.setVisible(false);
							menuItemCopy.setEnabled(false);
						}
					}
				} else // if it is a file
				{
					// Files never offer the workspace action.
					menuItemCreateWorkspace.setVisible(false);
					if (strSelectedDrivePath.startsWith("/Out of Box")) {
						menuItemRename.setEnabled(false);
						menuItemDelete.setEnabled(false);
						menuItemMove.setEnabled(false);
						menuItemCopy.setVisible(false);
						if (isfromworkspace) {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(false);
							menuItemCopy.setVisible(true);
							menuItemCopy.setEnabled(false);
							SharedPreferences pref = context
									.getSharedPreferences(
											"IDriveSyncPrefFile", 0);
							String status = pref.getString("substatus",
									"");
							if (status.equalsIgnoreCase("2")) {

							} else {
								menuItemFav.setEnabled(false);
								menuItemFav.setVisible(false);
								menuItemShare.setEnabled(false);
								menuItemShare.setVisible(false);
								String permission = pref.getString(
										"subpermission", "");
								if (permission.equalsIgnoreCase("0")) {
									menuItemRename.setVisible(false);
									menuItemDelete.setVisible(false);
								}
							}
						} else {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(true);
							menuItemCopy.setVisible(false);
							menuItemCopy.setEnabled(false);
						}
					} else {
						if (isfromworkspace) {
							menuItemMove.setEnabled(false);
							menuItemMove.setVisible(false);
							menuItemCopy.setVisible(true);
							menuItemCopy.setEnabled(true);
							menuItemCreateWorkspace.setVisible(false);
							SharedPreferences pref = context
									.getSharedPreferences("IDriveSyncPrefFile", 0);
							String status = pref.getString("substatus", "");
							if (status.equalsIgnoreCase("2")) {

							} else {
								menuItemFav.setEnabled(false);
								menuItemFav.setVisible(false);
								menuItemShare.setEnabled(false);
								menuItemShare.setVisible(false);
								String permission = pref.getString(
										"subpermission", "");
								if (permission.equalsIgnoreCase("0")) {
									menuItemRename.setVisible(false);
									menuItemDelete.setVisible(false);
								}
							}
						} else {
							menuItemMove.setEnabled(true);
							menuItemMove.setVisible(true);
							menuItemCopy.setVisible(false);
							menuItemCopy.setEnabled(false);
						}
					}
					// check if the favourite is true or false
					if (Utility.getValFavTable(menuName, strSelectedDrivePath,
							getApplicationContext())) {
						menuItemFav.setTitle("Remove from Offline View");
					} else {
						menuItemFav.setTitle("Mark for Offline View");
					}
				}
				// Clearing the built menu and skipping super leaves the context menu empty, so the
				// root "Out of Box" folder gets no actions.
				if (showMenu == false) {
					menu.clear();
				}
				if (showMenu) {
					super.onCreateContextMenu(menu, v, menuInfo);
				}
			}
		}
	}

	public void editMenuOption(View view) {
		// Switches the list into multi-selection, which selects the edit-mode menus above.
		toggleMode(Constants.EDIT_MODE);

	}

	public void uploadSelected(View view) {
		uploadMenuOptionSelected();
	}

	public void thumbnailOptionSelected(View view) {
		goToGallery();
	}

	// refresh Filelist
	public void refreshOptionSelected(View view) {
		// A refresh during a load is dropped instead of queued.
		if (!isLoading) {
			refreshFileList();
		}
	}

	public void sortOptionSelected(View view) {
		showDialog(30);
	}

	public void accinfoSelected(View view) {
		goToAccInfoScreen();
	}

	public void helpOptionSelected(View view) {
		showHelp();
	}

}
