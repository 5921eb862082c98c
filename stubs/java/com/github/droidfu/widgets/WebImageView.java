/*
 * Stand-in for droid-fu's com.github.droidfu.widgets.WebImageView (droid-fu is served by no
 * registry): an ImageView that fetches the image of its URL off the main thread through the first
 * commit's LocalImageLoader, which caches it, and shows it when it arrives.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.github.droidfu.imageloader.LocalImageLoader;

public class WebImageView extends ImageView {

	public static boolean DEBUG_MODE = false;

	private String imageUrl;
	private int noImageDrawable;

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LocalImageLoader.initialize(context);
	}

	/**
	 * The URL also tags the view, so an image that arrives for a URL the view no longer shows is
	 * dropped.
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		setTag(imageUrl);
	}

	public void setNoImageDrawable(int noImageDrawable) {
		this.noImageDrawable = noImageDrawable;
	}

	/**
	 * Shows the no-image drawable until the image arrives; it stays when the load fails.
	 */
	public void loadImage() {
		if (noImageDrawable != 0) {
			setImageResource(noImageDrawable);
		}
		LocalImageLoader.start(imageUrl, this);
	}
}
