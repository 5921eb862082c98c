/*
 * Batches inserts into the camerainfo table inside one SQLite transaction, using the database
 * taken directly from the in-process IDriveSyncContentProvider. The first insertDataToCameraInfo
 * call opens the database, begins the transaction and builds the InsertHelper, and later calls
 * reuse them. end() must follow the inserts to close the helper, commit the transaction and
 * release the provider client.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CameraUploadInsertHelper {

	Context myCon;

	public CameraUploadInsertHelper(Context context) {
		myCon = context;

	}

	private SQLiteDatabase db;

	private ContentProviderClient contentProviderClient;

	private DatabaseUtils.InsertHelper insertHelper = null;

	public void prepare() {
	}

	/**
	 * If no insert ran first, insertHelper is null; the resulting NullPointerException is printed
	 * and none of the later steps run.
	 */
	public void end() {
		// close the helper and release resources
		try {
		// release the insert helper
		insertHelper.close();
		db.setTransactionSuccessful();
		db.endTransaction();

		contentProviderClient.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Any exception, including one from getDb, is swallowed, so a failed row is skipped without
	 * notice.
	 */
	public void insertDataToCameraInfo(String checkSum, String status, String strPath) {
		try {
			if (insertHelper == null) {
				if (db == null) {
					// obtain the database
					db = getDb(IDriveSyncContentProvider.CAMERA_INFO_URI);
				}

				// begin the transaction
				db.beginTransaction();
				// build the insert helper on camerainfo table
				insertHelper = new DatabaseUtils.InsertHelper(db, "camerainfo");
			}
			
			insertHelper.prepareForInsert();

			// add fields
			insertHelper.bind(insertHelper.getColumnIndex("checksum"), checkSum);
			insertHelper.bind(insertHelper.getColumnIndex("status"), status);
			insertHelper.bind(insertHelper.getColumnIndex("filePath"), strPath);

			// run the insert
			insertHelper.execute();
		} catch (Exception ex) {

		}
	}// Inserting data to camerainfo table ends

	/**
	 * getLocalContentProvider returns null unless the provider runs in this process. The client is
	 * kept in a field so end() can release it.
	 */
	private SQLiteDatabase getDb(Uri uri) {
		contentProviderClient = myCon.getContentResolver()
				.acquireContentProviderClient(uri);
		IDriveSyncContentProvider contentProvider = (IDriveSyncContentProvider) contentProviderClient
				.getLocalContentProvider();
		return contentProvider.getSQLiteDatabase();
	}

}
