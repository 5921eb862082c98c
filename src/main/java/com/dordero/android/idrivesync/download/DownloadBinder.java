package com.dordero.android.idrivesync.download;

import android.os.Binder;

/**
 * The binder DownloadService hands to clients in the same process; they reach the service through
 * getService().
 */
public class DownloadBinder<T> extends Binder {

	private final T service;

	public DownloadBinder(T service) {
		this.service = service;
	}

	public T getService() {
		return service;
	}
}
