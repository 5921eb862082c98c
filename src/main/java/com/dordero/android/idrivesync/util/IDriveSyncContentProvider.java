/*
 * Exposes the app's SQLite tables through one content authority. A UriMatcher maps each path to a
 * code, and getDatabaseTable maps each code to a table name. Every query, insert, update and
 * delete resolves its table that way before calling SQLiteDatabase. The jointable path has no
 * table of its own: its queries run the caller's raw SQL. Insert refuses unknown URIs. The other
 * operations pass the fallback name "ILLEGAL" on to SQLite.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dordero.android.idrivesync.cursorloader.DatabaseHelper;

public class IDriveSyncContentProvider extends ContentProvider {
	
	public final static String AUTHORITY = "com.dordero.android.idrivesync.authority";
	public static final Uri FILE_INFO_URI = Uri.parse("content://" + AUTHORITY + "/fileinfo");
	public static final Uri SEARCH_INFO_URI = Uri.parse("content://" + AUTHORITY + "/searchinfo");
	public static final Uri FAV_INFO_URI = Uri.parse("content://" + AUTHORITY + "/favinfo");
	public static final Uri CACHE_INFO_URI = Uri.parse("content://" + AUTHORITY + "/cacheinfo");
	public static final Uri DOWNLOAD_INFO_URI = Uri.parse("content://" + AUTHORITY + "/downloadinfo");
	public static final Uri CAMERA_INFO_URI = Uri.parse("content://" + AUTHORITY + "/camerainfo");
	public static final Uri UPLOAD_INFO_URI = Uri.parse("content://" + AUTHORITY + "/uploadinfo");
	public static final Uri JOIN_INFO_URI = Uri.parse("content://" + AUTHORITY + "/jointable");
	public static final Uri CHECKSUM_INFO_URI = Uri.parse("content://" + AUTHORITY + "/checksuminfo");
	public static final Uri WORKSPACE_INFO_URI = Uri.parse("content://" + AUTHORITY + "/workspaceinfo");
	/**
	 * Fallback table name for unmatched codes, also returned by getType for unknown URIs.
	 */
	private static final String ILLEGAL = "ILLEGAL";	
	private static final String JOINTABLE = "jointable";
	
	private static final int FILE_INFO_TABLE_ID = 1;
	private static final  int SEARCH_INFO_TABLE_ID = 2;
	private static final  int FAV_INFO_TABLE_ID = 3;
	private static final  int CACHE_INFO_TABLE_ID = 4;
	private static final  int DOWNLOAD_INFO_TABLE_ID = 5;
	private static final  int CAMERA_INFO_TABLE_ID = 6;
	private static final  int UPLOAD_INFO_TABLE_ID = 7;
	private static final  int JOIN_INFO_TABLE_ID = 8;
	private static final  int CHECKSUM_INFO_TABLE_ID = 9;
	private static final  int WORKSPACE_INFO_TABLE_ID = 10;
	
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH); 
	   
	private  DatabaseHelper dbHelper;

	static
	{
		sUriMatcher.addURI(AUTHORITY, "fileinfo", FILE_INFO_TABLE_ID);
		sUriMatcher.addURI(AUTHORITY, "searchinfo", SEARCH_INFO_TABLE_ID);
		sUriMatcher.addURI(AUTHORITY, "favinfo", FAV_INFO_TABLE_ID);
		sUriMatcher.addURI(AUTHORITY, "cacheinfo", CACHE_INFO_TABLE_ID);
		sUriMatcher.addURI(AUTHORITY, "downloadinfo", DOWNLOAD_INFO_TABLE_ID);
		sUriMatcher.addURI(AUTHORITY, "camerainfo", CAMERA_INFO_TABLE_ID);
		sUriMatcher.addURI(AUTHORITY, "uploadinfo", UPLOAD_INFO_TABLE_ID);
		sUriMatcher.addURI(AUTHORITY, "jointable", JOIN_INFO_TABLE_ID);
		sUriMatcher.addURI(AUTHORITY, "checksuminfo", CHECKSUM_INFO_TABLE_ID);
		sUriMatcher.addURI(AUTHORITY, "workspaceinfo", WORKSPACE_INFO_TABLE_ID);
	}
	
	/**
	 * For example, favinfo matches code 3, which gives "favinfo". NO_MATCH, which is -1, and any
	 * unlisted code give ILLEGAL.
	 */
	String getDatabaseTable(final int code) {
		String tableName = ILLEGAL;
		switch(code) {
		case UriMatcher.NO_MATCH :
			tableName = ILLEGAL;
			break;
		case FILE_INFO_TABLE_ID :
			tableName = "fileinfo";
			break;
		case SEARCH_INFO_TABLE_ID :
			tableName = "searchinfo";
			break;
		case FAV_INFO_TABLE_ID :
			tableName = "favinfo";
			break;
		case CACHE_INFO_TABLE_ID :
			tableName = "cacheinfo";
			break;
		case DOWNLOAD_INFO_TABLE_ID :
			tableName = "downloadinfo";
			break;
		case CAMERA_INFO_TABLE_ID :
			tableName = "camerainfo";
			break;
		case UPLOAD_INFO_TABLE_ID :
			tableName = "uploadinfo";
			break;
		case JOIN_INFO_TABLE_ID :
			tableName = JOINTABLE;
			break;
		case CHECKSUM_INFO_TABLE_ID :
			tableName = "checksuminfo";
			break;
			
		case WORKSPACE_INFO_TABLE_ID :
			tableName = "workspaceinfo";
			break;
		}
		
		return tableName;
	}

	@Override
	public boolean onCreate() {
		// The helper is built with the app's version number.
		this.dbHelper = new DatabaseHelper(getContext(),Utility.getVersion(this.getContext()));
		return true;
	}

	@Override
	public String getType(final Uri uri) {
		// Returns the bare table name, not a MIME type string.
		return getDatabaseTable(sUriMatcher.match(uri));
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		final int count = db.delete(getDatabaseTable(sUriMatcher.match(uri)), selection,selectionArgs);
		// Observers of the URI are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		if(sUriMatcher.match(uri)==UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// SQLiteDatabase.insert needs at least one value or a null-column hack, and an empty
		// ContentValues is passed with no hack.
		final ContentValues newValues = (values==null)?new ContentValues():values;
		
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		final long rowId = db.insert(getDatabaseTable(sUriMatcher.match(uri)),null,newValues);
		Uri newUri=null;
		// SQLiteDatabase.insert returns -1 on failure; then null is returned and no one is
		// notified.
		if (rowId > 0) {
		    newUri = ContentUris.withAppendedId(uri, rowId);
		    getContext().getContentResolver().notifyChange(newUri, null);
		}
		
		return newUri;
	}
	
	/**
	 * Callers writing through this handle bypass the provider, so no change notifications are
	 * sent.
	 */
	public SQLiteDatabase getSQLiteDatabase() {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,final String[] selectionArgs,final String sortOrder) {
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		final String tableName = getDatabaseTable(sUriMatcher.match(uri));
		final Cursor c;
		if(tableName.equalsIgnoreCase(JOINTABLE)==false)
		{
			c = db.query(tableName, // table to query
						  projection, // columns to return from the query
						  selection, // columns for the where clause
						  selectionArgs, // values for the where clause
						  null, // don't group the rows
						  null, // don't filter by row groups
						  sortOrder // sort order
			);
		}
		else
		{
			// the join table is queried with the raw SQL passed as selection
			c = db.rawQuery(selection, selectionArgs);
			
		}
		// raw SQL may read any table, so a join cursor watches every URI of the authority
		c.setNotificationUri(getContext().getContentResolver(), tableName.equalsIgnoreCase(JOINTABLE) ? Uri.parse("content://" + AUTHORITY + "/") : uri);
		return c;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,final String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		final int count = db.update(getDatabaseTable(sUriMatcher.match(uri)), values, selection, selectionArgs);
		// Notifies the URI even when no row was updated.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
