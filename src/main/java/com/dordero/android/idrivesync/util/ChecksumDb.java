/*
 * Stores and looks up file checksums through the content provider at CHECKSUM_INFO_URI, keyed by
 * both file path and lmd value. getCheckSum returns the checksum of the first row matching both
 * columns, or null; addCheckSum inserts a new row.
 */
package com.dordero.android.idrivesync.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

public class ChecksumDb extends DBAdapter {

	Context ctx;

	public ChecksumDb(Context ctx) {

		this.ctx = ctx;
	}

	/**
	 * Both values go through sqlEscapeString, which quotes them and doubles inner single quotes,
	 * so it's.txt becomes 'it''s.txt' in the selection.
	 */
	public String getCheckSum(String filepath, String lmd) {
		String whereClause = "filepath" + " = "
				+ DatabaseUtils.sqlEscapeString(filepath);
		whereClause += " AND " + "lmd" + " = "
				+ DatabaseUtils.sqlEscapeString(lmd);

		String checksum = null;

		Cursor cursor = ctx.getContentResolver()
				.query(IDriveSyncContentProvider.CHECKSUM_INFO_URI, null,
						whereClause, null, null);
		// A null cursor or no matching row leaves checksum null, so a path whose lmd has changed
		// misses the stored value.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				checksum = cursor.getString(cursor.getColumnIndex("checksum"));
			}
			cursor.close();
		}
		return checksum;
	}
	
	/**
	 * Inserts without first looking for a row with the same path and lmd.
	 */
	public void addCheckSum(String filePath, String lmd, String checkSum) {
		ContentValues cv = new ContentValues();
		cv.put("filepath", filePath);
		cv.put("lmd", lmd);
		cv.put("checksum", checkSum);
		ctx.getContentResolver().insert(IDriveSyncContentProvider.CHECKSUM_INFO_URI, cv);

	}

}
