/*
 * Turns a string into a 32-character lowercase hex MD5 digest. Each of the 16 digest bytes becomes
 * two hex digits, and b & 0xff keeps negative bytes from sign-extending.
 */
package com.brisanor.xygc.utils;

import java.security.MessageDigest;

public class MD5Util {

	// UTF-8 字节的 MD5，小写十六进制
	public static String MD5Encode(String origin) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
