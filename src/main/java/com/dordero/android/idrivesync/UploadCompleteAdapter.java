package com.dordero.android.idrivesync;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row adapter for completed uploads that inflates uploadcompleteitem rows.
 */
public class UploadCompleteAdapter extends CursorAdapter
{
	private static class UploadCompleteHolder {
		public ImageView imageView;
		public TextView fileNameView;
		public TextView filepath;
	}

	/**
	 * Row count of the current cursor, and 0 when the cursor is null.
	 */
	private int nUploadCount = 0;

	// From Android API
	public UploadCompleteAdapter(Context context, Cursor c) {
		super(context, c);

		// Update upload count
		nUploadCount = ((c == null) ? 0 : c.getCount());
	}

	// From Android API
	public UploadCompleteAdapter(Context context, Cursor c, int flags)
	{
		// This constructor and the autoRequery one leave nUploadCount at 0 until changeCursor
		// runs.
		super(context, c, flags);
	}

	// from Android API
	public UploadCompleteAdapter(Context context, Cursor c, boolean autoRequery)
	{
		super(context, c, autoRequery);
	}

	// this is called when a change happens, such as a requery

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#changeCursor(android.database.Cursor)
	 */
	@Override
	public void changeCursor(Cursor cursor)
	{
		// The base class swaps the cursor first, so the count is taken from the new cursor.
		super.changeCursor(cursor);
		nUploadCount = ((cursor == null) ? 0 : cursor.getCount());
	}

	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
	}

	// Create a new view for an upload item
	/* (non-Javadoc)
	 * @see android.support.v4.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// No data is bound to the row, so each row shows the layout as inflated.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.uploadcompleteitem, parent, false);
		return v;
	}
}
