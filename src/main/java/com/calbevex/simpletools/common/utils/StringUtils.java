package com.calbevex.simpletools.common.utils;

public class StringUtils {

	/**
	 * True for null and for the empty string.
	 */
	public static boolean isNull(String s) {
		// Whitespace such as "  " counts as not null.
		return s == null || s.length() == 0;
	}
}
