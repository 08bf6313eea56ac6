package com.calbevex.assistivetouch.utils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class FontConversion {

	/**
	 * Traditional Chinese characters to simplified ones; other text is kept. Never null.
	 */
	public static String complToSimple(String text) {
		// Null becomes "" instead of being passed to the converter.
		return text == null ? "" : ZhConverterUtil.toSimple(text);
	}
}
