package com.dordero.android.idrivesync.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Adds one file to the media store. connect() leads to onMediaScannerConnected, which starts the
 * scan; the connection is closed once the scan completes.
 */
public class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient {
	private String mPath;

	private String mMimeType;

	private MediaScannerConnection mConnection;

	public MediaScannerWrapper(Context ctx, String filePath, String mime) {
		mPath = filePath;
		mMimeType = mime;
		mConnection = new MediaScannerConnection(ctx, this);
	}

	public void scan() {
		mConnection.connect();
	}

	public void onMediaScannerConnected() {
		mConnection.scanFile(mPath, mMimeType);
	}

	public void onScanCompleted(String path, Uri uri) {
		mConnection.disconnect();
	}
}
