package com.calbevex.simpletools.common.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Writes the stream to the file at path, replacing it, and closes both streams.
	 */
	public static void copy(InputStream in, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// Copies 1 KiB at a time.
			byte[] buf = new byte[1024];
			int len;
			// Stops at end of stream (-1). A 0 read, which a blocking stream gives only for an
			// empty buffer, also stops.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}
}
