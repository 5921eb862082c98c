/*
 * Serves query, insert, update and delete by turning each URI path into its own table in an
 * in-memory SQLite database, which table() creates the first time that path is used. withId() then
 * narrows the selection to one row when the path ends in a number. Observers registered on a
 * query's URI through the resolver hear the notifyChange calls of later writes.
 */
package com.dordero.android.idrivesync;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * The host's media store for tests: Robolectric has no MediaProvider, so this provider answers the
 * "media" authority from an in-memory SQLite database. Each URI such as
 * content://media/external/images/media is a table (made on first use) with MediaStore's column
 * names; a trailing number is the row's _id. Inserts notify observers as the real one does.
 */
public class TestMediaStore extends ContentProvider {
	private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER,"
			+ " mime_type TEXT, title TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, orientation INTEGER,"
			+ " latitude REAL, longitude REAL, bucket_id TEXT, bucket_display_name TEXT, duration INTEGER, width INTEGER,"
			+ " height INTEGER, image_id INTEGER, video_id INTEGER, kind INTEGER";

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// create(null) gives a database that lives only in memory, so each provider instance
		// starts with no tables and loses them when it goes away.
		db = SQLiteDatabase.create(null);
		return true;
	}

	private String table(Uri uri) {
		List<String> s = uri.getPathSegments();
		int n = s.size();
		// A last segment made only of digits is a row id and not part of the table name, so a
		// collection URI and its rows use the same table.
		if (n > 0 && s.get(n - 1).matches("\\d+"))
			n--;
		String name = String.join("_", s.subList(0, n)).replaceAll("[^A-Za-z0-9_]", "_");
		db.execSQL("CREATE TABLE IF NOT EXISTS t_" + name + " (" + COLUMNS + ")");
		return "t_" + name;
	}

	private static String withId(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("\\d+"))
			return selection;
		String byId = "_id = " + last;
		// With URI .../media/5 and selection "mime_type = ?" this yields "(mime_type = ?) AND _id
		// = 5". The parentheses keep an OR in the caller's selection from escaping the id test. A
		// null or empty selection yields just "_id = 5".
		return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		Cursor c = db.query(table(uri), projection, withId(uri, selection), args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		Uri row = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n = db.update(table(uri), values, withId(uri, selection), args);
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int n = db.delete(table(uri), withId(uri, selection), args);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
