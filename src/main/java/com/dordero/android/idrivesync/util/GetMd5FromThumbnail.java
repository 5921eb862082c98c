package com.dordero.android.idrivesync.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import android.content.Context;

/**
 * The checksum of a photo or video for camera upload (header Photo_MD5, key of camerainfo). It is
 * the MD5 of the file's bytes, as 32 lower-case hex digits: the callers pass the MediaStore id and
 * MIME type of one file in different forms (null or "0", "image/jpeg" or "image"), and only the
 * file's own bytes give the same value every time. checksuminfo keeps the value per path and
 * modification time, so a file is read again only after it changed.
 */
public class GetMd5FromThumbnail {

	public static String getMD5(Context context, String filePath, String mediaStoreId,
			String mimeType, Long dateModified) throws IOException {
		File file = new File(filePath);
		// dateModified is MediaStore's DATE_MODIFIED, in seconds.
		String lmd = String.valueOf(dateModified != null ? dateModified.longValue() : file.lastModified() / 1000);
		ChecksumDb checksumDb = new ChecksumDb(context);
		String checkSum = checksumDb.getCheckSum(filePath, lmd);
		if (checkSum == null) {
			checkSum = md5OfFile(file);
			checksumDb.addCheckSum(filePath, lmd, checkSum);
		}
		return checkSum;
	}

	private static String md5OfFile(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder(32);
		for (byte b : digest.digest()) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
