package com.dordero.android.idrivesync.util;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Encrypts strings for storing in the preferences. The key is the first 16 bytes of the SHA-256
 * of the pass phrase; each text is encrypted with AES/CBC under a fresh random IV, and the IV
 * followed by the cipher text is kept as Base64, so decrypt(encrypt(s)) gives s back.
 */
public class AES {

	private final SecretKeySpec key;

	public AES(String passPhrase) {
		byte[] keyBytes = new byte[16];
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(passPhrase.getBytes("UTF-8"));
			System.arraycopy(hash, 0, keyBytes, 0, keyBytes.length);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		key = new SecretKeySpec(keyBytes, "AES");
	}

	/** Returns null when the text can't be encrypted. */
	public String encrypt(String plainText) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + encrypted.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Returns null when the text is not one that encrypt gave. */
	public String decrypt(String encryptedText) {
		try {
			byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
