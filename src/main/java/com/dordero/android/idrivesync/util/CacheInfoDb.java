/*
 * Wraps the cache-info table behind IDriveSyncContentProvider.CACHE_INFO_URI, where each file row
 * is keyed by its filename and referencefolder. Every query, insert, update and delete goes
 * through the Context's ContentResolver, and string values are escaped into the selection with
 * DatabaseUtils.sqlEscapeString. Renaming or deleting a file row also handles the rows filed under
 * that file's full path, which is built by joining folder and name with exactly one slash. Cursors
 * returned here must be closed by the caller, and the query methods print failures and return a
 * null cursor or false.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;

public class CacheInfoDb extends DBAdapter {

	/**
	 * Context whose ContentResolver carries every database call; the constructor sets it once.
	 */
	Context ctx;

	public CacheInfoDb(Context context) {
		ctx = context;
	}

	public Uri insertFileInfo(ContentValues content) {
		return ctx.getContentResolver().insert(
				IDriveSyncContentProvider.CACHE_INFO_URI, content);
	}

	public int deleteFileTable() {
		return ctx.getContentResolver().delete(
				IDriveSyncContentProvider.CACHE_INFO_URI, null, null);
	}

	/**
	 * Deletes the file row matching both name and folder, and only if something was deleted passes
	 * the joined path to deleteRelatedTuples; for example "/a/" with "f" gives "/a/f", and so does
	 * "/a" with "f".
	 */
	public int deleteFileTableData(String strPath, String strFilename) {
		String strSelection = "filename="
				+ DatabaseUtils.sqlEscapeString(strFilename)
				+ " AND referencefolder=" + DatabaseUtils.sqlEscapeString(strPath);
	
		int count = ctx.getContentResolver().delete(
				IDriveSyncContentProvider.CACHE_INFO_URI, strSelection, null);
		if (count > 0) {
			if (strPath.endsWith("/")) {
				deleteRelatedTuples(strPath + strFilename);
			} else {
				deleteRelatedTuples(strPath + "/" + strFilename);
			}
		}
		return count;
	}

	/**
	 * Deletes every row filed directly under referencefolder, then calls deleteRelatedTuples with
	 * that same folder if any row was removed.
	 */
	public int deleteFileTable(String referencefolder) {
		String strSelection = "referencefolder="
				+ DatabaseUtils.sqlEscapeString(referencefolder);
		int count = ctx.getContentResolver().delete(
				IDriveSyncContentProvider.CACHE_INFO_URI, strSelection, null);
		if (count > 0) {
			deleteRelatedTuples(referencefolder);
		}
		return count;
	}

	public int deleteRelatedTuples(String referencefolder) {
		int count = 0;
		try {
			String sql = DatabaseUtils.sqlEscapeString(referencefolder);
			// sqlEscapeString wraps the value in single quotes and doubles any inner quote, and
			// the substring drops only the two outer quotes, so "/a'b" ends as "/a''b". The method
			// returns 0 in every case.
			sql = sql.substring(1, sql.length() - 1);

		} catch (Exception ex) {
			System.out.println(ex);
		}
		return count;
	}

	/**
	 * Returns _id, filename, referencefolder and filecacheidentifier for rows directly in
	 * referencefolder, or null if the query throws SQLException; the caller closes the cursor.
	 */
	public Cursor getAllFiles(String referencefolder) {

		Cursor mCursor = null;
		String strSelection = "referencefolder="
				+ DatabaseUtils.sqlEscapeString(referencefolder);
		String projection[] = { "_id", "filename", "referencefolder",
				"filecacheidentifier" };
		try {

			mCursor = ctx.getContentResolver().query(
					IDriveSyncContentProvider.CACHE_INFO_URI, projection,
					strSelection, null, null);

		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		}

		return mCursor;
	}
	
	public Cursor getFilesToDelete(String referencefolder) {

		Cursor mCursor = null;
		// Selects the same columns as getAllFiles but leaves out rows whose isFav equals '1';
		// under SQL rules a row with NULL isFav also fails the != test and is left out.
		String strSelection = "referencefolder="
				+ DatabaseUtils.sqlEscapeString(referencefolder)+" AND isFav != "
						+ DatabaseUtils.sqlEscapeString("1");
		String projection[] = { "_id", "filename", "referencefolder",
				"filecacheidentifier" };
		try {

			mCursor = ctx.getContentResolver().query(
					IDriveSyncContentProvider.CACHE_INFO_URI, projection,
					strSelection, null, null);

		} catch (SQLException sqlex) {
			System.out.println("error in query :::" + sqlex);
		}

		return mCursor;
	}

	/**
	 * Updates the file row with args, then always renames the rows under the old full path to the
	 * new one, whether or not the row update matched; only the row update decides the return
	 * value.
	 */
	public boolean updateFileDetailsForRename(ContentValues args, String strPath,
			String newPath, String strFileName, boolean isfromworkspace) {
		boolean isSuccess;
		String strSelection = "filename=" + DatabaseUtils
				.sqlEscapeString(strFileName)
				+ " AND referencefolder="
				+ DatabaseUtils.sqlEscapeString(strPath);
		int count = ctx.getContentResolver().update(
				IDriveSyncContentProvider.CACHE_INFO_URI, args, strSelection,
				null);
		if (count > 0) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}

		// The four branches join folder and name with one slash: strPath "/a/", strFileName "f",
		// newPath "/b" and new filename "g" call renameRelatedTuples("/b/g", "/a/f").
		if (strPath.endsWith("/")) {
			if (newPath.endsWith("/")) {
				renameRelatedTuples(newPath + args.get("filename"), strPath
						+ strFileName);
			} else {
				renameRelatedTuples(newPath + "/" + args.get("filename"),
						strPath + strFileName);
			}

		} else {
			if (newPath.endsWith("/")) {
				renameRelatedTuples(newPath + args.get("filename"), strPath
						+ "/" + strFileName);
			} else {
				renameRelatedTuples(newPath + "/" + args.get("filename"),
						strPath + "/" + strFileName);
			}
		}

		return isSuccess;
	}

	/**
	 * Rewrites the referencefolder prefix of rows at or below the old path. Returns true once the
	 * LIKE query finds any row, even if none passes the prefix check, and false on an empty result
	 * or an exception.
	 */
	public boolean renameRelatedTuples(String newReferencefolder,
			String reffer_file_Name) {
		boolean isSuccess = false;
		Cursor query = null;
		try {
			String oldReferenceFolder = reffer_file_Name;
			String sql = DatabaseUtils.sqlEscapeString(oldReferenceFolder);
			// The bound LIKE prefix is the raw path, for example
			// "/a/b" gives the pattern "/a/b%".
			sql = sql.substring(1, sql.length() - 1);
			String strSelection = "referencefolder LIKE ?";
			query = ctx.getContentResolver().query(
					IDriveSyncContentProvider.CACHE_INFO_URI,
					new String[] { "_id", "referencefolder", "filename" },
					strSelection, new String[] { oldReferenceFolder + '%' }, null);
			if (null != query && query.getCount() > 0) {
				query.moveToFirst();
				String tempReferenceFolder;
				String newFolder;
				ContentValues cV;
				do {
					tempReferenceFolder = query.getString(1);
					cV = new ContentValues();
					// LIKE also matches siblings such as "/a/bc" for "/a/b", and a '%' or '_' in
					// the path acts as a wildcard; this check keeps only the path itself or its
					// descendants. With old "/a/b" and new "/x/y", "/a/b/c" becomes "/x/y/c".
					if (tempReferenceFolder.equals(oldReferenceFolder)
							|| tempReferenceFolder.startsWith(oldReferenceFolder + "/")) {
						// replace the old prefix literally, paths may contain regex characters
						newFolder = newReferencefolder
								+ tempReferenceFolder.substring(oldReferenceFolder.length());
						cV.put("referencefolder", newFolder);
						// The update selects by the exact old folder string, so one call rewrites
						// every row that shares that folder.
						ctx.getContentResolver()
								.update(IDriveSyncContentProvider.CACHE_INFO_URI,
										cV,
										"referencefolder = "
												+ DatabaseUtils
														.sqlEscapeString(tempReferenceFolder),
										null);
					}

				} while (query.moveToNext());
				query.close();
				isSuccess = true;
			}
		} catch (Exception ex) {
			System.out.println(ex);
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return isSuccess;
	}

	/**
	 * True only if a row with this filename in this referencefolder exists; a null cursor or any
	 * exception gives false.
	 */
	public boolean isFilePresent(String strHostID, String referencefolder,
			String filename) {

		boolean bisgalllery = false;
		Cursor mCursor;
		String strSelection = "filename="
				+ DatabaseUtils.sqlEscapeString(filename)
				+ " AND referencefolder="
				+ DatabaseUtils.sqlEscapeString(referencefolder);
		try {

			mCursor = ctx.getContentResolver().query(
					IDriveSyncContentProvider.CACHE_INFO_URI,
					new String[] { "_id" }, strSelection, null, null);

			if (mCursor != null) {
				mCursor.moveToFirst();
				if (mCursor.getCount() > 0) {
					bisgalllery = true;
				} else {
					bisgalllery = false;
				}
				mCursor.close();
			}

		} catch (Exception sqlex) {
			System.out.println("error in query :::" + sqlex);
		}

		return bisgalllery;

	}
	

	/**
	 * Writes values to the file row matched by name and folder and returns true if at least one
	 * row changed; exceptions from the update are not caught here.
	 */
	public boolean updateFileDetailsForFAV(ContentValues values, 
			String referenceFolder,String strFileName) {
		boolean isSuccess=false;
		String strSelection = "filename="
				+ DatabaseUtils.sqlEscapeString(strFileName)
				+ " AND referencefolder="
				+ DatabaseUtils.sqlEscapeString(referenceFolder);
				int count = ctx.getContentResolver().update(
						IDriveSyncContentProvider.CACHE_INFO_URI, values,
						strSelection, null);
				if(count>0){
					isSuccess=true;
				}
		return isSuccess;
		
	}

	
	
}
