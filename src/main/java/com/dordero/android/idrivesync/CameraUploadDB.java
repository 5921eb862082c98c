/*
 * Reads and changes the camera upload table that the content provider exposes at CAMERA_INFO_URI,
 * finding rows by file checksum and filtering them by status. Each selection is a raw SQL string
 * whose values go through DatabaseUtils.sqlEscapeString, with no selection arguments. Methods that
 * return a Cursor leave it to the caller to close. The others close their cursor and return a
 * flag, a string or an UploadStatus, or null when no row matches or the query returns no cursor.
 */
package com.dordero.android.idrivesync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;

import com.dordero.android.idrivesync.util.DBAdapter;
import com.dordero.android.idrivesync.util.IDriveSyncContentProvider;
import com.dordero.android.idrivesync.util.UploadStatus;

public class CameraUploadDB extends DBAdapter
{

    /**
     * Supplies the content resolver for every call, so it must be set before any method runs.
     */
    Context ctx;

    public CameraUploadDB(Context ctx)
    {
        this.ctx = ctx;

    }

    /**
     * A null cursor counts as absent; the cursor is closed before returning.
     */
    public boolean ifFileWithChecksumPresent(String checksum)
    {

        // sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so a'b
        // becomes 'a''b'.
        String strSelection = "checksum" + " = " + DatabaseUtils.sqlEscapeString(checksum);

        boolean bFilePresent = false;

        Cursor c = ctx.getContentResolver().query(IDriveSyncContentProvider.CAMERA_INFO_URI, null, strSelection,
                null, null);
        if (c != null) {

            if (c.moveToFirst() && c.getCount() > 0) {
                bFilePresent = true;
            }

            c.close();

        }
        return bFilePresent;

    }

    /**
     * Rows are ordered by _id. A null status leaves the selection null, so every row comes back.
     * The caller must close the cursor, which may be null.
     */
    public Cursor getFiles(String status)
    {

        String strSelection = null;

        if (status != null) {
            strSelection = "status" + " = " + DatabaseUtils.sqlEscapeString(status);
        }
        Cursor c = ctx.getContentResolver().query(IDriveSyncContentProvider.CAMERA_INFO_URI, null, strSelection,
                null, "_id");
        return c;
    }

    /**
     * Complement of getFiles, also ordered by _id; here status must be non-null to build the
     * filter.
     */
    public Cursor getFilesNotEqualsStatus(String status)
    {

        String strSelection = "status" + " <> " + DatabaseUtils.sqlEscapeString(status);

        Cursor c = ctx.getContentResolver().query(IDriveSyncContentProvider.CAMERA_INFO_URI, null, strSelection,
                null, "_id");
        return c;
    }

    /**
     * Returns the upload id and auth of the first row with this checksum whose status differs from
     * the given one, or null if there is none.
     */
    public UploadStatus getUploadIdForChecksum(String chksum, String status)
    {

        String strSelection = "checksum" + " = " + DatabaseUtils.sqlEscapeString(chksum);

        // With status "finished" and checksum abc the selection becomes checksum = 'abc' AND
        // status <> 'finished'.
        strSelection += " AND " + "status" + " <> " + DatabaseUtils.sqlEscapeString(status);

        Cursor c = ctx.getContentResolver().query(IDriveSyncContentProvider.CAMERA_INFO_URI, null, strSelection,
                null, null);

        UploadStatus oStatus = null;

        if (c != null) {

            if (c.moveToFirst()) {

                oStatus = new UploadStatus();

                oStatus.uploadID = c.getString(c.getColumnIndex("uploadid"));
                oStatus.uploadAuth = c.getString(c.getColumnIndex("uploadauth"));
            }
            c.close();
        }

        return oStatus;
    }

    /**
     * Any exception is printed and turns the result into null, the same as no match or a null
     * status column.
     */
    public String getStatusForChecksum(String chksum)
    {

        String status = null;
        Cursor c = null;
        try {
            String strSelection = "checksum" + " = " + DatabaseUtils.sqlEscapeString(chksum);

            c = ctx.getContentResolver().query(IDriveSyncContentProvider.CAMERA_INFO_URI, null, strSelection,
                    null, null);

            if (c != null) {

                if (c.getCount() > 0 && c.moveToFirst()) {
                    status = c.getString(c.getColumnIndex("status"));
                    if (status == null) {
                        Log.d("status", "null");
                    }
                }
                c.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            status = null;
        }

        return status;
    }

    /**
     * Because the query is sorted by _id, this is the file path of the lowest-_id row whose status
     * is not "finished", or null when none remain.
     */
    public String getFileToUploadNotFinished()
    {

        String strSelection = "status" + " <> " + DatabaseUtils.sqlEscapeString("finished");

        Cursor c = ctx.getContentResolver().query(IDriveSyncContentProvider.CAMERA_INFO_URI, null, strSelection,
                null, "_id");

        String filePath = null;

        if (c != null) {
            if (c.moveToFirst()) {
                filePath = c.getString(c.getColumnIndex("filePath"));
            }
            c.close();
        }

        return filePath;
    }

    public int deleteNotStartedItemsFromDb()
    {

        String strSelection = "status" + " <> " + DatabaseUtils.sqlEscapeString("finished");
        // Limits the delete to unfinished rows that have no upload id recorded; returns the number
        // of rows deleted.
        strSelection += " AND " + "uploadid" + " IS NULL";
        return deleteFileTable(strSelection);
    }

    // Update a file in the database
    public int updateRow(String chksum, ContentValues values)
    {
        // Touches every row with this checksum and returns how many changed; zero means none
        // matched.
        String strSelection = "checksum" + " = " + DatabaseUtils.sqlEscapeString(chksum);

        int result = ctx.getContentResolver().update(IDriveSyncContentProvider.CAMERA_INFO_URI, values,
                strSelection, null);
        return result;
    }

    /*
     * insertFileInfo
     * 
     * Insert a row with the given values
     */

    public Uri insertFileInfo(ContentValues values)
    {
        // Returns the URI the provider assigns to the new row.
        Uri rowUri = ctx.getContentResolver().insert(IDriveSyncContentProvider.CAMERA_INFO_URI, values);

        return rowUri;
    }

    public int deleteFileTable(String selection)
    {
        // The selection is passed through as raw SQL, so callers must escape any values they put
        // into it.
        return ctx.getContentResolver().delete(IDriveSyncContentProvider.CAMERA_INFO_URI, selection, null);
    }
}
