package com.dorrevik.antiaddiction.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESede with a 24-byte key cut from the SHA-256 digest of the given string; the cipher text
 * travels as Base64. Both calls answer "" when they fail.
 */
public class ThreeDESUtil {
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	public static String encrypt(String key, String text) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 on one line, with no newlines in the result.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, a null key or text included, gives "" instead of an exception.
			return "";
		}
	}

	public static String decrypt(String key, String text) {
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			// An error here looks the same as a cipher text of an empty string.
			return "";
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// Arrays.copyOf keeps the first 24 of the 32 digest bytes, which is the DESede key size.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 24), "DESede"));
		return cipher;
	}
}
