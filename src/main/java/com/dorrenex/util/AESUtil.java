/*
 * Encrypts and decrypts strings with AES through the JCE Cipher; each call builds a fresh cipher
 * from the key, so no cipher state is kept between calls. Any failure is printed and turned into
 * null, which callers must check.
 */
package com.dorrenex.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the UTF-8 bytes of a 16-character key. Cipher text travels as Base64
 * without line breaks.
 */
public class AESUtil {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * Returns the Base64 cipher text, or null when the text or key is null or unusable.
	 */
	public static String mjEncrypt(String text, String key) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the plain text, or null when the input is not Base64 of cipher text made with this
	 * key.
	 */
	public static String mjDecrypt(String text, String key) {
		try {
			// trim drops surrounding whitespace, such as a trailing newline, before decoding.
			byte[] data = Base64.decode(text.trim(), Base64.NO_WRAP);
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The key's UTF-8 bytes are the AES key, so a 16-character key is 16 bytes only if every
	 * character is ASCII; any length other than 16, 24 or 32 bytes makes init throw, which the
	 * callers turn into null.
	 */
	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return cipher;
	}
}
