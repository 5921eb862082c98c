package com.dordero.android.idrivesync.cursorloader;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Joins several cursors with the same columns into one, ordered by the numeric value of the
 * sort column, smallest first. Null entries in the array are skipped. Rows with the same value
 * keep the order of the array. Closing this cursor closes the joined ones.
 */
public class SortCursor extends AbstractCursor {

	private Cursor[] mCursors;
	private Cursor mCursor;
	private String[] mColumns = new String[0];
	// For each row of this cursor: index into mCursors and the row position there
	private ArrayList<int[]> mRows = new ArrayList<int[]>();

	public SortCursor(Cursor[] cursors, String sortColumn) {
		mCursors = cursors;
		final ArrayList<Long> values = new ArrayList<Long>();

		for (int i = 0; i < cursors.length; i++) {
			Cursor c = cursors[i];
			if (c == null) {
				continue;
			}
			if (mColumns.length == 0) {
				mColumns = c.getColumnNames();
			}
			int column = c.getColumnIndexOrThrow(sortColumn);
			if (c.moveToFirst()) {
				do {
					mRows.add(new int[] { i, c.getPosition(), values.size() });
					values.add(c.isNull(column) ? 0L : c.getLong(column));
				} while (c.moveToNext());
			}
		}

		// Collections.sort is stable, so equal values keep the array order.
		Collections.sort(mRows, new Comparator<int[]>() {
			@Override
			public int compare(int[] a, int[] b) {
				return values.get(a[2]).compareTo(values.get(b[2]));
			}
		});
	}

	@Override
	public boolean onMove(int oldPosition, int newPosition) {
		int[] row = mRows.get(newPosition);
		mCursor = mCursors[row[0]];
		return mCursor.moveToPosition(row[1]);
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public String[] getColumnNames() {
		return mColumns;
	}

	@Override
	public String getString(int column) {
		return mCursor.getString(column);
	}

	@Override
	public short getShort(int column) {
		return mCursor.getShort(column);
	}

	@Override
	public int getInt(int column) {
		return mCursor.getInt(column);
	}

	@Override
	public long getLong(int column) {
		return mCursor.getLong(column);
	}

	@Override
	public float getFloat(int column) {
		return mCursor.getFloat(column);
	}

	@Override
	public double getDouble(int column) {
		return mCursor.getDouble(column);
	}

	@Override
	public boolean isNull(int column) {
		return mCursor.isNull(column);
	}

	@Override
	public void close() {
		for (Cursor c : mCursors) {
			if (c != null) {
				c.close();
			}
		}
		super.close();
	}
}
