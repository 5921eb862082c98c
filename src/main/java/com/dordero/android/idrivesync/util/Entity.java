package com.dordero.android.idrivesync.util;

/**
 * The progress (percent) and status of one queued transfer, kept per path by the services.
 */
public class Entity {

	private int progress;
	private String status;

	public Entity(int progress, String status) {
		this.progress = progress;
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
