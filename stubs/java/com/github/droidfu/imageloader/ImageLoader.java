/*
 * Stand-in for droid-fu's com.github.droidfu.imageloader.ImageLoader (droid-fu is served by no
 * registry). The app only asks it for the image cache. The loading is done by the first commit's
 * LocalImageLoader in this package, which WebImageView starts, so this is that loader's cache.
 */
package com.github.droidfu.imageloader;

import com.github.droidfu.cachefu.ImageCache;

public class ImageLoader {

	/**
	 * Null until the first WebImageView has been made.
	 */
	public static ImageCache getImageCache() {
		return LocalImageLoader.getImageCache();
	}
}
