/*
 * Stand-in for droid-fu's com.github.droidfu.imageloader.ImageLoaderHandler (droid-fu is served
 * by no registry): takes the image LocalImageLoader loaded on its pool thread and shows it in the
 * ImageView on the main thread.
 */
package com.github.droidfu.imageloader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

public class ImageLoaderHandler extends Handler {

	private static final int NO_POSITION = -1;

	private final ImageView imageView;
	private final int position;

	public ImageLoaderHandler(ImageView imageView) {
		this(imageView, NO_POSITION);
	}

	public ImageLoaderHandler(ImageView imageView, int position) {
		super(Looper.getMainLooper());
		this.imageView = imageView;
		this.position = position;
	}

	/**
	 * Lists reuse their row views, so the image is shown only while the view is untagged or still
	 * tagged with this load's position (with no position: its URL, as WebImageView tags itself).
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String url = data.getString(LocalImageLoader.IMAGE_URL_EXTRA);
		Object tag = imageView.getTag();
		if (tag == null || tag.equals(position == NO_POSITION ? url : Integer.valueOf(position))) {
			imageView.setImageBitmap((Bitmap) data.getParcelable(LocalImageLoader.BITMAP_EXTRA));
		}
	}
}
