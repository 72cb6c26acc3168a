/*
 * Converts strings to and from Base64 text by way of their UTF-8 bytes, using Android's DEFAULT
 * flags in both directions.
 */
package com.brisanor.xygc.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Tool {
	public static String encode(String string) {
		byte[] temp;
		String str = "";
		try {
			// With DEFAULT, Android's encoder wraps output lines at 76 characters and ends with a
			// newline, so the result carries line breaks.
			temp = Base64.encode(string.getBytes("utf-8"), Base64.DEFAULT);
			str = new String(temp, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	public static String decode(String string) {
		byte[] temp;
		String str = "";
		try {
			temp = Base64.decode(string.getBytes("utf-8"), Base64.DEFAULT);
			str = new String(temp, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
}
