/*
 * Null-safe emptiness test and an MD5 hex digest, both static and holding no state.
 */
package com.bradalor.pictorials.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
	public static boolean isEmpty(String s) {
		// Whitespace counts as content, so a string of one space is not empty.
		return s == null || s.length() == 0;
	}

	/**
	 * The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so %02x gives two digits; -1
				// becomes ff, not ffffffff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these rethrows are not expected
			// to run.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
