/*
 * Gives the SHA-1 of a string's UTF-8 bytes as lowercase hex, always 40 characters.
 */
package com.jalraro.favechic.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AeSimpleSHA1 {

	public static String SHA1(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		byte[] hash = md.digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : hash) {
			// b & 0xff turns a negative byte into 0 to 255, so %02x prints two digits. For
			// example, -1 becomes ff and 10 becomes 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

}
