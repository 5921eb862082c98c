/*
 * Stand-in for droid-fu's com.github.droidfu.cachefu.ImageCache (droid-fu is served by no
 * registry): image bytes by URL, held in memory and, once the disk cache is enabled, in a folder
 * with one file per URL named by the URL's MD5, the names the app's Utility and
 * ThumbnailManipulator look for.
 */
package com.github.droidfu.cachefu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {

	private final ConcurrentHashMap<String, byte[]> memory;
	private final long expirationMillis;
	private File diskDir;

	/**
	 * Images stay in memory as long as the process lives; a file on disk counts only while it is
	 * younger than the expiration.
	 */
	public ImageCache(int initialCapacity, long expirationInMinutes, int maxConcurrentThreads) {
		memory = new ConcurrentHashMap<String, byte[]>(initialCapacity, 0.75f, maxConcurrentThreads);
		expirationMillis = expirationInMinutes * 60 * 1000;
	}

	/**
	 * Storage device 1 is the external storage, where the folder is
	 * Android/data/(package)/cachefu/image_cache as Signin creates it; any other value uses the
	 * app's internal cache folder.
	 */
	public void enableDiskCache(Context context, int storageDevice) {
		File root = storageDevice == 1
				? new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName())
				: context.getCacheDir();
		diskDir = new File(root, "cachefu/image_cache");
		diskDir.mkdirs();
	}

	public boolean containsKey(String url) {
		return memory.containsKey(url) || diskFile(url) != null;
	}

	/**
	 * The bytes from memory, else from the disk folder (then kept in memory too); null when
	 * neither has them.
	 */
	public byte[] get(String url) {
		byte[] data = memory.get(url);
		File file = data == null ? diskFile(url) : null;
		if (file != null) {
			try {
				data = Files.readAllBytes(file.toPath());
				memory.put(url, data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public Bitmap getBitmap(String url) {
		byte[] data = get(url);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public void put(String url, byte[] data) {
		memory.put(url, data);
		if (diskDir != null) {
			try {
				Files.write(new File(diskDir, md5(url)).toPath(), data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drops the copy in memory only. ViewPagerActivity calls it after the file on disk was
	 * rotated in place, so the next get reads the rotated file.
	 */
	public void remove(String url) {
		memory.remove(url);
	}

	public void clear() {
		memory.clear();
		File[] files = diskDir == null ? null : diskDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private File diskFile(String url) {
		if (diskDir == null) {
			return null;
		}
		File file = new File(diskDir, md5(url));
		if (!file.isFile() || System.currentTimeMillis() - file.lastModified() > expirationMillis) {
			return null;
		}
		return file;
	}

	/**
	 * 32 lower-case hex digits, as util.MD5.md5 gives for the same text.
	 */
	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
