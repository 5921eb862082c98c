package com.dordero.android.idrivesync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's contacts provider, which Robolectric lacks: ContactsContract.Data as one SQLite
 * table (_id, raw_contact_id, mimetype, data1..data15, photo_id) that the app queries with its own
 * columns, selection and order; a URI ending in a row id names that one row.
 */
public class DeviceContacts extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		StringBuilder sql = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT");
		for (int i = 1; i <= 15; i++)
			sql.append(", data").append(i).append(" TEXT");
		db.execSQL(sql.append(", photo_id INTEGER)").toString());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
			// one row, as a picker hands it back: content://com.android.contacts/data/<id>
			selection = "_id = ?";
			args = new String[] { uri.getLastPathSegment() };
		}
		return db.query("data", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("data", null, values)));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("data", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("data", selection, args);
	}
}
