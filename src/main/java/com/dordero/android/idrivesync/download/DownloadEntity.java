package com.dordero.android.idrivesync.download;

import com.dordero.android.idrivesync.util.Entity;

/**
 * The progress and status of one file in DownloadService's queue.
 */
public class DownloadEntity extends Entity {

	public DownloadEntity(int progress, String status) {
		super(progress, status);
	}
}
