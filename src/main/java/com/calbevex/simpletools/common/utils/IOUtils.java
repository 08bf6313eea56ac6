package com.calbevex.simpletools.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	/**
	 * Reads in 1024-byte chunks and decodes them together with the default charset, so a
	 * character split between chunks stays whole. It stops at end of stream or when available()
	 * returns zero or less.
	 */
	public static String read2String(InputStream in) throws IOException {
		byte[] buf = new byte[1024];
		int hasReaded;
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		while ((hasReaded = in.read(buf)) > 0) {
			line.write(buf, 0, hasReaded);
			if (in.available() <= 0) break;
		}
		return line.toString();
	}
	
}
