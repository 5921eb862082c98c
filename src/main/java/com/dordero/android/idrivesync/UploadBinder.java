package com.dordero.android.idrivesync;

import android.os.Binder;

/**
 * The binder UploadService hands to clients in the same process; they reach the service through
 * getService().
 */
public class UploadBinder<T> extends Binder {

	private final T service;

	public UploadBinder(T service) {
		this.service = service;
	}

	public T getService() {
		return service;
	}
}
