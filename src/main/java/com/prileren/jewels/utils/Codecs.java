/*
 * Converts between bytes and lowercase hex text, and between strings and UTF-8 bytes, using one
 * shared charset.
 */
package com.prileren.jewels.utils;

import java.nio.charset.Charset;

public class Codecs {
	private static final Charset charset = Charset.forName("UTF-8");
	private static final char[] digits = "0123456789abcdef".toCharArray();

	/**
	 * Two hex digits a byte, either case; an odd or bad digit throws IllegalArgumentException.
	 */
	public static byte[] fromHex(String hex) {
		int len = hex.length();
		// An odd length would leave half a byte, so it is rejected before anything is decoded.
		if ((len & 1) != 0) {
			throw new IllegalArgumentException("Odd hex length: " + len);
		}
		byte[] bytes = new byte[len / 2];
		for (int i = 0; i < bytes.length; ++i) {
			// The high digit is shifted left four and OR-ed with the low one: 'a' then '7' gives
			// 10 << 4 | 7 = 0xa7.
			bytes[i] = (byte) (digit(hex.charAt(2 * i)) << 4 | digit(hex.charAt(2 * i + 1)));
		}
		return bytes;
	}

	private static int digit(char c) {
		int d = Character.digit(c, 16);
		if (d < 0) {
			throw new IllegalArgumentException("Bad hex digit: " + c);
		}
		return d;
	}

	public static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; ++i) {
			// The & 0xf drops the sign bits that >> copies from a negative byte: (byte) 0xa7 >> 4
			// is -6, and -6 & 0xf is 10, so 'a'.
			chars[2 * i] = digits[(bytes[i] >> 4) & 0xf];
			chars[2 * i + 1] = digits[bytes[i] & 0xf];
		}
		return new String(chars);
	}

	public static byte[] getBytes(String s) {
		return s.getBytes(charset);
	}

	public static String newString(byte[] bytes) {
		return new String(bytes, charset);
	}
}
