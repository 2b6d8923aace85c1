/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes the 16 digest bytes as 32 lowercase hex
 * digits, two per byte.
 */
package com.priteria.sdk.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Crypto {

	/**
	 * MD5 of the string's UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String Md5(String str) {
		try {
			byte[] data = MessageDigest.getInstance("MD5").digest(
					str.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : data) {
				// Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
				// ff and not ffffffff.
				hex.append(String.format("%02x", 0xff & b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
