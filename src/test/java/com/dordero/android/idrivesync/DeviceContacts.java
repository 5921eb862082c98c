package com.dordero.android.idrivesync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;

/**
 * The device's contacts store, which is the host's part: the ContactsContract data rows (e-mail
 * addresses and structured names of raw contacts) in one table, answering queries of
 * Data.CONTENT_URI with the caller's own selection and order, as the platform's provider does.
 */
public class DeviceContacts extends ContentProvider {
	private SQLiteDatabase db;
	private long nextContact = 1;

	/** Registers the store under the contacts authority for the test's application. */
	public static DeviceContacts install() {
		return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	}

	/** A contact with a given and a family name (either may be null) and one e-mail address. */
	public void add(String given, String family, String email) {
		long contact = nextContact++;
		ContentValues name = new ContentValues();
		name.put(Data.RAW_CONTACT_ID, contact);
		name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		name.put(StructuredName.GIVEN_NAME, given);
		name.put(StructuredName.FAMILY_NAME, family);
		db.insert("data", null, name);
		ContentValues mail = new ContentValues();
		mail.put(Data.RAW_CONTACT_ID, contact);
		mail.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		mail.put(Email.DATA, email);
		db.insert("data", null, mail);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (" + Data._ID + " INTEGER PRIMARY KEY, " + Data.RAW_CONTACT_ID + " INTEGER, "
				+ Data.MIMETYPE + " TEXT, " + Data.DATA1 + " TEXT, " + Data.DATA2 + " TEXT, " + Data.DATA3 + " TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!uri.equals(Data.CONTENT_URI))
			throw new IllegalArgumentException("not a contacts data URI: " + uri);
		return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the app only reads contacts");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only reads contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only reads contacts");
	}
}
