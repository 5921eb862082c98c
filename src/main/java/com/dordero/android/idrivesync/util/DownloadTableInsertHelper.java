/*
 * Batches rows into the "downloadinfo" table of the app's content provider database inside one
 * transaction. The first insertDataToDownloadTable call acquires the provider client, opens the
 * transaction and builds an InsertHelper. end() commits the transaction and releases the client,
 * so it must come after the inserts.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class DownloadTableInsertHelper {
	Context myCon;
	private ContentProviderClient contentProviderClient;
	private SQLiteDatabase db;
	/**
	 * Created lazily by the first insert; once set, it marks the transaction as already begun.
	 */
	private DatabaseUtils.InsertHelper insertHelper;
	
	public DownloadTableInsertHelper(Context myCon)
	{
		this.myCon=myCon;
		
	}
	public void prepare()
	{
	}
	public void end()
	{
		try {
			insertHelper.close();
			// Marking success before endTransaction commits the rows; endTransaction alone would
			// roll them back.
			db.setTransactionSuccessful();
			db.endTransaction();
			contentProviderClient.release();
		} catch (Exception e) {e.printStackTrace();}
	
	}
	/**
	 * data must hold at least six entries in this order: file name, reference folder, file
	 * version, status, source path, workspace flag, and path is stored as the destination path. A
	 * shorter list throws inside the try, and the error is only printed.
	 */
	public void insertDataToDownloadTable(String path,ArrayList<String> data)
	{
		
		try
		{
			if(insertHelper==null)
			{
				// db is kept across calls, so the provider client is acquired once.
				if(db==null)
				db = getDb(IDriveSyncContentProvider.DOWNLOAD_INFO_URI); 
				db.beginTransaction();
				insertHelper=new DatabaseUtils.InsertHelper(db, "downloadinfo");
			}
			insertHelper.prepareForInsert();
		insertHelper.bind(insertHelper.getColumnIndex("filename"), data.get(0).toString());
		insertHelper.bind(insertHelper.getColumnIndex("referencefolder"), data.get(1).toString());
		insertHelper.bind(insertHelper.getColumnIndex("downloaddestfilepath"), path);
		insertHelper.bind(insertHelper.getColumnIndex("downloadfileversion"), data.get(2).toString());
		insertHelper.bind(insertHelper.getColumnIndex("downloadfilestatus"), data.get(3).toString());
		insertHelper.bind(insertHelper.getColumnIndex("downloadsrcfilepath"), data.get(4).toString());
		insertHelper.bind(insertHelper.getColumnIndex("isworkspace"), data.get(5).toString());
		insertHelper.execute();
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}finally
		{
			if (insertHelper != null) {
				insertHelper.close();
			}
		}
	
	}
	
	private SQLiteDatabase getDb(Uri uri) {
		// getLocalContentProvider returns null unless the provider runs in this process, so the
		// cast relies on IDriveSyncContentProvider being local.
		contentProviderClient = myCon.getContentResolver().acquireContentProviderClient(uri);
		IDriveSyncContentProvider provider = (IDriveSyncContentProvider) contentProviderClient.getLocalContentProvider();
		return provider.getSQLiteDatabase();
	}
	
	
}
