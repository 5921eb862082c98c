package com.dordero.android.idrivesync.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * A two-level cache for the thumbnails of local images: decoded bitmaps in memory (least
 * recently used ones dropped once the memory budget is used up) and JPEG files in a folder of the
 * app's cache directory, named by the MD5 of the key.
 */
public class ImageCache {

	private final ImageCacheParams mCacheParams;
	private final LruCache<String, Bitmap> mMemoryCache;
	private final Object mDiskCacheLock = new Object();
	private File mDiskCacheDir;

	public ImageCache(ImageCacheParams cacheParams) {
		mCacheParams = cacheParams;
		// Sizes are counted in kilobytes.
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/** Creates the disk cache folder on first use; the later calls do nothing. */
	public void initDiskCache() {
		synchronized (mDiskCacheLock) {
			if (mDiskCacheDir == null) {
				File dir = mCacheParams.diskCacheDir;
				if (dir.isDirectory() || dir.mkdirs()) {
					mDiskCacheDir = dir;
				}
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return mMemoryCache.get(data);
	}

	/** Returns null when the disk cache is not set up or holds nothing for this key. */
	public Bitmap getBitmapFromDiskCache(String data) {
		synchronized (mDiskCacheLock) {
			if (mDiskCacheDir != null) {
				File file = new File(mDiskCacheDir, MD5.md5(data));
				if (file.exists()) {
					return BitmapFactory.decodeFile(file.getPath());
				}
			}
		}
		return null;
	}

	/** Puts the bitmap in memory, and on disk once initDiskCache has run. */
	public void addBitmapToCache(String data, Bitmap bitmap) {
		mMemoryCache.put(data, bitmap);
		synchronized (mDiskCacheLock) {
			if (mDiskCacheDir != null) {
				File file = new File(mDiskCacheDir, MD5.md5(data));
				if (!file.exists()) {
					OutputStream out = null;
					try {
						out = new FileOutputStream(file);
						bitmap.compress(CompressFormat.JPEG, 70, out);
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}
	}

	public static class ImageCacheParams {
		int memCacheSize;
		File diskCacheDir;

		/** The disk cache is the folder uniqueName in the app's cache directory. */
		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}

		/** Gives the memory cache this share (0.25f for a quarter) of the app's memory class. */
		public void setMemCacheSizePercent(Context context, float percent) {
			int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
					.getMemoryClass();
			memCacheSize = Math.round(percent * memoryClass * 1024);
		}
	}
}
