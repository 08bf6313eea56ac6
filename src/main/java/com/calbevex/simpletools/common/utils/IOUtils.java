package com.calbevex.simpletools.common.utils;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

	/**
	 * Reads in 1024-byte chunks decoded with the default charset. It stops at end of stream or
	 * when available() returns zero or less.
	 */
	public static String read2String(InputStream in) throws IOException {
		byte[] buf = new byte[1024];
		int hasReaded;
		StringBuilder line = new StringBuilder();
		while ((hasReaded = in.read(buf)) > 0) {
			line.append(new String(buf, 0, hasReaded));
			if (in.available() <= 0) break;
		}
		return line.toString();
	}
	
}
