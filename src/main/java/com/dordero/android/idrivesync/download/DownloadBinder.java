package com.dordero.android.idrivesync.download;

import com.dordero.android.idrivesync.UploadBinder;

/**
 * The binder DownloadService hands to clients in the same process: the same as UploadService's,
 * under the name DownloadService and its clients use.
 */
public class DownloadBinder<T> extends UploadBinder<T> {

	public DownloadBinder(T service) {
		super(service);
	}
}
