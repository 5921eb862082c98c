/*
 * CursorAdapter for the upload queue list. newView inflates the uploadqueueitem layout for each
 * row and bindView leaves it untouched, so rows show the layout as inflated. The adapter also
 * tracks the current cursor's row count.
 */
package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordero.android.idrivesync.MyUploadQueue;
import com.dordero.android.idrivesync.R;

/**
 * Adapter class for List view to show the content queue
 */
public class UploadQueueAdapter extends CursorAdapter {

	private int nUploadCount = 0;
	MyUploadQueue uploadlist = null;
	private boolean isFileUploading=false;
	
	private static class UploadQueueHolder
	{
		public TextView fileNameView;
		public TextView waitingUploadView;
		public ImageView imageView;
		public ImageView upload_cancel;
		public ProgressBar uploadProgress;
		
		
	}

	public UploadQueueAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);

	}

	/**
	 * Only this constructor records the row count and casts the context to MyUploadQueue, so it
	 * throws ClassCastException for any other context. A null cursor gives a count of 0.
	 */
	public UploadQueueAdapter(final Context context, final Cursor c) {
		super(context, c);
		this.nUploadCount = (c != null) ? c.getCount() : 0;
		this.uploadlist = (MyUploadQueue) context;
	}

	public UploadQueueAdapter(final Context context, final Cursor c,
			final boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public void changeCursor(final Cursor cursor) {
		super.changeCursor(cursor);
		// Keeps nUploadCount equal to the new cursor's row count, or 0 when the cursor is null.
		this.nUploadCount = (cursor == null) ? 0 : cursor.getCount();
	}

	@Override
	public void bindView(final View view, final Context context,
			final Cursor cursor) {

	}

	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater
				.inflate(R.layout.uploadqueueitem, parent, false);
	
		return v;
	}

}
