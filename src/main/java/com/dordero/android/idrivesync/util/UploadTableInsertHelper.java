/*
 * Bulk-inserts rows into the uploadinfo table straight into the provider's SQLiteDatabase instead
 * of going through ContentResolver.insert. It acquires a ContentProviderClient, takes the database
 * from it, and opens one transaction on the first insert. Call insertDataToUploadTable once per
 * row, then end() to mark the transaction successful, end it and release the client. Failures are
 * printed, not thrown.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class UploadTableInsertHelper {
	
	private ContentProviderClient contentProviderClient;
	private SQLiteDatabase db;
	private DatabaseUtils.InsertHelper insertHelper;
	Context myCon;
	
	public UploadTableInsertHelper(Context myCon) {
		this.myCon = myCon;
	}
	
	public void prepare() {
	}
	
	public void end() {
		try {
			insertHelper.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			contentProviderClient.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Each list must hold eight values in this order: uploadfilename, uploadfilepath,
	 * uploaddestpath, uploadfileornt, uploadfilesize, uploadstatus, uploaddatetime, isworkspace. A
	 * shorter list throws IndexOutOfBoundsException, which is printed, and that row is not
	 * inserted.
	 */
	public void insertDataToUploadTable(ArrayList<String> data) {
	
		try {
			
			// The transaction begins only when the helper is first created, so later inserts share
			// it until end().
			if (insertHelper == null) {
	
			if (db == null) {
				db = getDb(IDriveSyncContentProvider.UPLOAD_INFO_URI);
			}
			db.beginTransaction();
			insertHelper = new DatabaseUtils.InsertHelper(db,
					"uploadinfo");
			}
	
			insertHelper.prepareForInsert();
	
			insertHelper.bind(insertHelper
					.getColumnIndex("uploadfilename"), data
					.get(0).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("uploadfilepath"), data
					.get(1).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("uploaddestpath"), data
					.get(2).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("uploadfileornt"), data
					.get(3).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("uploadfilesize"), data
					.get(4).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("uploadstatus"), data
					.get(5).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("uploaddatetime"), data
					.get(6).toString());
			insertHelper.bind(insertHelper
					.getColumnIndex("isworkspace"), data
					.get(7).toString());
			insertHelper.execute();
	
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (insertHelper != null) {
				insertHelper.close();
			}
		}
	}
	
	/**
	 * getLocalContentProvider returns the provider only when it runs in this process, and the cast
	 * assumes it is IDriveSyncContentProvider. The client is kept in a field so end() can release
	 * it.
	 */
	private SQLiteDatabase getDb(Uri uri) {
		contentProviderClient = myCon.getContentResolver()
				.acquireContentProviderClient(uri);
	
		IDriveSyncContentProvider localContentProvider = (IDriveSyncContentProvider) contentProviderClient
				.getLocalContentProvider();
		return localContentProvider.getSQLiteDatabase();
	}
}
