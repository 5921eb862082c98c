package com.dordero.android.idrivesync;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.facebook.android.Facebook;
import com.dordero.android.idrivesync.twitter.TweetTask;
import com.dordero.android.idrivesync.twitter.TwitterAuthenticateTask;
import com.dordero.android.idrivesync.util.CheckVersionInterface;
import com.dordero.android.idrivesync.util.Constants;
import com.dordero.android.idrivesync.util.DeleteInterface;
import com.dordero.android.idrivesync.util.DownloadInterface;
import com.dordero.android.idrivesync.util.FbShareTaskInterface;
import com.dordero.android.idrivesync.util.FileListAdapter;
import com.dordero.android.idrivesync.util.GetQuotaTask;
import com.dordero.android.idrivesync.util.GetTokenInterface;
import com.dordero.android.idrivesync.util.IDriveSyncActivity;
import com.dordero.android.idrivesync.util.LinkInterface;
import com.dordero.android.idrivesync.util.MoveInterface;
import com.dordero.android.idrivesync.util.MultipleDeleteInterFace;
import com.dordero.android.idrivesync.util.NewMultipleShareTask;
import com.dordero.android.idrivesync.util.ParcelList;
import com.dordero.android.idrivesync.util.QuickAction;
import com.dordero.android.idrivesync.util.RenameInterface;
import com.dordero.android.idrivesync.util.Utility;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * File listing screen: opens folders and files, and in edit mode it tracks the checked items and
 * updates the edit bar to match.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyFilesListing extends IDriveSyncActivity implements AdapterView.OnItemClickListener,
         DialogInterface.OnCancelListener, DownloadInterface, RenameInterface,
         DeleteInterface, CheckVersionInterface, FbShareTaskInterface, Facebook.DialogListener, LinkInterface,
        MoveInterface, MultipleDeleteInterFace, GetTokenInterface, QuickAction.OnActionItemClickListener,
        NewMultipleShareTask.MultipleShareInterface, TwitterAuthenticateTask.TwitterAuthenticateTaskInterface, TweetTask.TweetTaskInterface,
        GetQuotaTask.GetQuotaTaskInterface, ICustomOptionsMenuObserver {

    private String checkMedia;
    /**
     * Static, so it is shared by every instance. It maps full path to the comma-joined properties
     * of the checked item.
     */
    public static HashMap<String, String> checkBoxMapData;
    public static String uplaodpath;
    Context context;
    private String strSelectedDrivePath = "";
    private String resType;

    private boolean isfromworkspace = false;
    public FileListAdapter myListAdapter;

    ListView listView;

    String fileToBeDownloaded = "";

    private SharedPreferences settings;

    View specialBar, editBar;

    ViewHolder editModeHolder;

    boolean isActivityInMoveMode;

    /**
     * Queues the file currently chosen for download with SaveToSDcardService. The target is built
     * from the current folder and fileToBeDownloaded.
     */
    public void saveImage(View view) {

        if (Utility.isOnline(getApplicationContext())) {

            checkMedia = Utility.checkExternalMedia();

            // Only the "mounted" external-storage state allows saving. Any other state shows the
            // no-SD-card message.
            if (checkMedia.equals("mounted")) {

                // Seven-slot upload record: full path, file name, parent folder, an empty field,
                // category, "0" and the action.
                String[] uploadArray = new String[7];

                String imagepath;
                if (strSelectedDrivePath.endsWith("/")) {
                    imagepath = strSelectedDrivePath + fileToBeDownloaded;
                } else {
                    imagepath = strSelectedDrivePath + "/" + fileToBeDownloaded;
                }

                uploadArray[0] = imagepath;

                uploadArray[1] = fileToBeDownloaded;            // to get file name

                uploadArray[2] = strSelectedDrivePath;
                uploadArray[3] = "";
                uploadArray[4] = "photos";          //category
                uploadArray[5] = "0";
                uploadArray[6] = "restore";          //action

                ArrayList<Object> listArray = new ArrayList<Object>();

                listArray.add(uploadArray);

                Bundle b = new Bundle();

                ParcelList pList = new ParcelList();

                pList.setList(listArray);

                b.putParcelable("filelist", pList);

                Intent intentUpload = new Intent(getApplicationContext(), SaveToSDcardService.class);

                intentUpload.putExtras(b);

                // The count is passed as a string and is always "1" here, since only one record is
                // added.
                intentUpload.putExtra("uploadfilecount", Integer.toString(listArray.size()));

                startService(intentUpload);

                Toast.makeText(getApplicationContext(), "Saving to SD Card...", Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(getApplicationContext(), "Unable to access your data as your device has no SD card or your phone is connected to the computer.", Toast.LENGTH_SHORT).show();

            }

        } else {

            // Checked before storage so that an offline device never starts the service.
            Utility.showToast(getApplicationContext(), "No internet Connection");
        }
    }

    /**
     * Returns the DATA column of the first row. managedQuery ties the cursor to this activity's
     * lifecycle.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    private void showHelp() {
        Intent help = new Intent(MyFilesListing.this, MyHelpActivity.class);
        startActivity(help);
    }

    private void goToGallery() {
        if (Utility.checkExternalMedia().equals("mounted")) {

            Intent myIntent = new Intent(MyFilesListing.this, MyGallery.class);

            Bundle extras = new Bundle();

            extras.putString("filepath", strSelectedDrivePath);
            // Matched case-insensitively. Only the Mobile Uploads folder opens the gallery in
            // phone-folder mode, and every other path uses the "filelist" category.
            if (strSelectedDrivePath.equalsIgnoreCase("/Out of Box/Mobile Uploads")) {
                extras.putBoolean("ismyphone", true);
                extras.putBoolean("isPhoneFolder", true);
                extras.putString("category", "Mobile Uploads");

            } else {
                extras.putBoolean("ismyphone", true);
                extras.putBoolean("isPhoneFolder", false);
                extras.putString("category", "filelist");
            }

            extras.putBoolean("isfromworkspace", isfromworkspace);

            myIntent.putExtras(extras);

            startActivity(myIntent);

        } else {
            Utility.showToast(getApplicationContext(),
                    "Unable to access your data as your device has no SD card or your phone is connected to the computer.");
        }
    }


    /**
     * Always opens the given path as the Mobile Uploads phone folder and does not pass
     * isfromworkspace.
     */
    private void goToGallery(String strpath) {
        if (Utility.checkExternalMedia().equals("mounted")) {

            Intent myIntent = new Intent(MyFilesListing.this, MyGallery.class);

            Bundle extras = new Bundle();

            extras.putString("filepath", strpath);

            extras.putBoolean("ismyphone", true);
            extras.putBoolean("isPhoneFolder", true);
            extras.putString("category", "Mobile Uploads");

            myIntent.putExtras(extras);

            startActivity(myIntent);

        } else {
            Utility.showToast(getApplicationContext(),
                    "Unable to access your data as your device has no SD card or your phone is connected to the computer.");
        }
    }


    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        String fullPath;
        // A null row means nothing is opened or toggled.
        Cursor item = (Cursor) listView.getItemAtPosition(position);
        if (item != null) {
            int index = item.getColumnIndex("filename");
            String filename = item.getString(index);
            index = item.getColumnIndex("filetype");
            String filetype = item.getString(index);
            index = item.getColumnIndex("lastmodifieddate");
            String lmd = item.getString(index);
            index = item.getColumnIndex("hasthumbnail");
            String thumb = item.getString(index);
            index = item.getColumnIndex("version");
            String version = item.getString(index);
            index = item.getColumnIndex("shared");
            String isShare = item.getString(index);
            index = item.getColumnIndex("isworkspace");
            String isFromWrkspc = item.getString(index);
            // Avoids a doubled slash: both "/Docs/" and "/Docs" joined with "a.txt" give
            // "/Docs/a.txt".
            if (strSelectedDrivePath.endsWith("/")) {
                fullPath = strSelectedDrivePath + filename;
            } else {
                fullPath = strSelectedDrivePath + "/" + filename;
            }

            // Recomputed on every click, so the edit bar reflects whether the last clicked item is
            // in a workspace.
            isfromworkspace = Utility.ispathForWorkspace(getApplicationContext(), strSelectedDrivePath, filename);
            resType = filetype;

            if (isfromworkspace) {
                // uplaodpath is static and grows by one segment per workspace click, e.g. "/ws"
                // becomes "/ws/Docs".
                uplaodpath = uplaodpath + "/" + filename;

            }

            if (myListAdapter.getMode() == Constants.NON_EDIT_MODE) {
                // Filetype "0" is a folder, matching the "folder" tag used in edit mode. Any other
                // value opens the viewer.
                if (filetype.equals("0")) {
                    if (isActivityInMoveMode) {
                        // In move mode, opening "/Out of Box" is refused because nothing may be
                        // pasted directly inside it. Its subfolders can still be opened.
                        if (fullPath.equals("/Out of Box")) {
                            Utility.showToast(getApplicationContext(), "You cannot paste file(s)/folder(s) inside \"Out of Box\" folder");
                        } else {
                            goToFilesScreen(true, filename, fullPath);
                        }
                    } else {
                        goToFilesScreen(true, filename, fullPath);
                    }
                } else {

                    // Files open the view screen with "0" as the third argument.
                    goToViewScreen(filename, fullPath, "0", lmd, thumb, version);

                }
            } else {

                CheckBox checkBox = (CheckBox) view
                        .findViewById(R.id.id_checkBox);

                // Selection is keyed by the full path. The adapter map and checkBoxMapData are
                // added to and removed from together, so both always hold the same keys.
                if (myListAdapter.checkBoxMap.containsKey(fullPath)) {
                    checkBox.setChecked(false);
                    myListAdapter.checkBoxMap.remove(fullPath);
                    checkBoxMapData.remove(fullPath);

                } else {
                    checkBox.setChecked(true);
                    if (filetype.equals("0")) {
                        // Properties are stored as "filetype,filename,shared,isworkspace", e.g.
                        // "0,Docs,1,0" for a shared folder named Docs.
                        String properties = filetype + ","
                                + filename + "," + isShare
                                + "," + isFromWrkspc;

                        myListAdapter.checkBoxMap.put(fullPath,
                                "folder");
                        checkBoxMapData.put(fullPath, properties);

                    } else {
                        String properties = filetype + ","
                                + filename + "," + isShare
                                + "," + isFromWrkspc;

                        myListAdapter.checkBoxMap.put(fullPath,
                                "file");
                        checkBoxMapData.put(fullPath, properties);
                    }

                }

                // Both bars are refreshed after every toggle so that enabled actions track the
                // selection count.
                refreshSpecialMenu();
                refreshMenu();

            }
        }
    }




    void refreshSpecialMenu() {
        // Tablets skip this bar entirely. A null editBar leaves the bar untouched.
        if (!Utility.isTabletDevice(this)) {
            if (editBar != null) {
                if (editModeHolder == null) {
                    editModeHolder = new ViewHolder();
                    editModeHolder.delete = (LinearLayout) editBar
                            .findViewById(R.id.id_delete);
                    editModeHolder.move = (LinearLayout) editBar
                            .findViewById(R.id.id_move);
                    editModeHolder.share = (LinearLayout) editBar
                            .findViewById(R.id.id_share);
                    editModeHolder.copy = (LinearLayout) editBar
                            .findViewById(R.id.id_copy);
                    // The holder is cached as the special bar's tag so later calls reuse the
                    // looked-up views.
                    specialBar.setTag(editModeHolder);
                } else {
                    editModeHolder = (ViewHolder) specialBar.getTag();
                }

                // With nothing selected, delete and share stay disabled. In a workspace, move is
                // hidden and copy is shown but disabled. Share is hidden there unless "substatus"
                // is "2".
                if (myListAdapter.checkBoxMap.size() < 1) {
                    editModeHolder.delete.setEnabled(false);
                    editModeHolder.share.setEnabled(false);
                    if (isfromworkspace) {
                        editModeHolder.move.setVisibility(View.GONE);
                        editModeHolder.copy.setEnabled(false);
                        editModeHolder.copy.setVisibility(View.VISIBLE);
                        SharedPreferences settings = context.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);

                        String substatus = settings.getString("substatus", "");
                        if (!substatus.equalsIgnoreCase("2")) {
                            editModeHolder.share.setVisibility(View.GONE);
                        }
                    } else {
                        editModeHolder.share.setVisibility(View.VISIBLE);
                        editModeHolder.copy.setVisibility(View.GONE);
                        editModeHolder.move.setVisibility(View.VISIBLE);
                        editModeHolder.move.setEnabled(false);
                    }
                } else {
                    editModeHolder.delete.setEnabled(true);
                    editModeHolder.move.setEnabled(true);
                    editModeHolder.share.setEnabled(true);


                    if (isfromworkspace) {
                        editModeHolder.move.setVisibility(View.GONE);
                        editModeHolder.copy.setVisibility(View.VISIBLE);
                        editModeHolder.copy.setEnabled(true);
                        SharedPreferences settings = context.getSharedPreferences("IDriveSyncPrefFile", Context.MODE_PRIVATE);

                        String substatus = settings.getString("substatus", "");

                        // A workspace subscription whose "substatus" is not "2" never shows share.
                        // It also hides delete when "subpermission" is "0". Otherwise delete stays
                        // visible and enabled.
                        if (!substatus.equalsIgnoreCase("2")) {
                            editModeHolder.share.setVisibility(View.GONE);
                            String strpermisson = settings.getString("subpermission", "");

                            if (strpermisson.equalsIgnoreCase("0")) {
                                editModeHolder.delete.setVisibility(View.GONE);
                            } else {
                                editModeHolder.delete.setVisibility(View.VISIBLE);
                                editModeHolder.delete.setEnabled(true);
                            }
                        } else {
                            editModeHolder.share.setVisibility(View.VISIBLE);
                            editModeHolder.delete.setVisibility(View.VISIBLE);
                            editModeHolder.delete.setEnabled(true);

                        }
                    } else {
                        editModeHolder.share.setVisibility(View.VISIBLE);
                        editModeHolder.copy.setVisibility(View.GONE);
                        editModeHolder.move.setVisibility(View.VISIBLE);
                        editModeHolder.move.setEnabled(true);
                        editModeHolder.delete.setVisibility(View.VISIBLE);
                        editModeHolder.delete.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Holds the action views of the edit bar; kept as the tag of the special bar.
     */

    private static class ViewHolder {
        LinearLayout delete;
        LinearLayout move;
        LinearLayout share;
        LinearLayout copy;
    }
}
