package com.dordero.android.idrivesync;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * The device's media store, Android's part (the "media" provider behind MediaStore): rows for the
 * images and videos on the device's storage, added and queried through the ContentResolver.
 * Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY)
 * and add a row per file with insert(MediaStore.Images|Video.Media.EXTERNAL_CONTENT_URI, values
 * holding at least "_data"); the rest is filled in as Android does (name, size, dates, bucket).
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "video" })
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
					+ " title TEXT, _size INTEGER, mime_type TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
					+ " bucket_id TEXT, bucket_display_name TEXT, orientation INTEGER DEFAULT 0, latitude REAL, longitude REAL)");
		return true;
	}

	/** "images" or "video" for .../images/media[/id] and .../video/media[/id], else null. */
	private static String table(Uri uri) {
		List<String> s = uri.getPathSegments();
		if (s.size() < 3 || !s.get(2).equals("media"))
			return null;
		return s.get(1).equals("images") || s.get(1).equals("video") ? s.get(1) : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (table == null)
			return null;
		List<String> s = uri.getPathSegments();
		// only the external volume holds files here; the internal one is empty
		String where = s.get(0).equals("external") ? (s.size() > 3 ? "_id = " + Long.parseLong(s.get(3)) : "1") : "0";
		if (selection != null && !selection.isEmpty())
			where = "(" + where + ") AND (" + selection + ")";
		return db.query(table, projection, where, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		ContentValues v = new ContentValues(values);
		File f = new File(v.getAsString("_data"));
		long now = System.currentTimeMillis();
		putIfAbsent(v, "_display_name", f.getName());
		putIfAbsent(v, "title", f.getName().replaceFirst("\\.[^.]*$", ""));
		putIfAbsent(v, "_size", f.length());
		putIfAbsent(v, "datetaken", f.lastModified());
		putIfAbsent(v, "date_added", now / 1000);
		putIfAbsent(v, "date_modified", f.lastModified() / 1000);
		// Android's bucket: the folder, its id the hash of its lower-cased path
		putIfAbsent(v, "bucket_id", String.valueOf(f.getParent().toLowerCase().hashCode()));
		putIfAbsent(v, "bucket_display_name", f.getParentFile().getName());
		return ContentUris.withAppendedId(uri, db.insert(table, null, v));
	}

	private static void putIfAbsent(ContentValues v, String key, Object value) {
		if (!v.containsKey(key))
			v.put(key, String.valueOf(value));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
