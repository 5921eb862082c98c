package com.dordero.android.idrivesync.util;

/**
 * The progress and status of one file in UploadService's queue.
 */
public class UploadEntity extends Entity {

	public UploadEntity(int progress, String status) {
		super(progress, status);
	}
}
