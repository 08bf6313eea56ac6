/*
 * Static helpers for the byte layout of packets: two-byte big-endian numbers, UTF-8 strings
 * prefixed by their byte count, and new arrays copied from ranges of others.
 */
package cn.bmob.protocol;

import java.io.UnsupportedEncodingException;

/**
 * Byte helpers of the packet format: big-endian 16-bit numbers and strings with a 16-bit length.
 */
public final class PacketCodec {

	/**
	 * The high byte comes first: bytes 0x01 0x02 give 258. The masks keep each byte unsigned.
	 */
	public static int readShort(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xff) << 8) | (bytes[offset + 1] & 0xff);
	}

	public static byte[] copyRange(byte[] bytes, int start, int length) {
		byte[] range = new byte[length];
		System.arraycopy(bytes, start, range, 0, length);
		return range;
	}

	/**
	 * The prefix is the UTF-8 byte count, not the char count: "ab" becomes 00 02 61 62.
	 */
	public static byte[] encodeString(String text) {
		byte[] chars;
		try {
			chars = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		byte[] encoded = new byte[chars.length + 2];
		encoded[0] = (byte) (chars.length >> 8);
		encoded[1] = (byte) chars.length;
		System.arraycopy(chars, 0, encoded, 2, chars.length);
		return encoded;
	}

	/**
	 * Reads the two-byte length at offset, then decodes that many bytes starting two bytes later;
	 * this is the inverse of encodeString.
	 */
	public static String readString(byte[] bytes, int offset) {
		try {
			return new String(bytes, offset + 2, readShort(bytes, offset), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] concat(byte[] first, byte[] second) {
		return concatRange(first, 0, first.length, second, 0, second.length);
	}

	/**
	 * The first's bytes [firstStart, firstStart + firstLength) followed by the second's.
	 */
	public static byte[] concatRange(byte[] first, int firstStart, int firstLength, byte[] second, int secondStart,
			int secondLength) {
		byte[] joined = new byte[firstLength + secondLength];
		System.arraycopy(first, firstStart, joined, 0, firstLength);
		System.arraycopy(second, secondStart, joined, firstLength, secondLength);
		return joined;
	}
}
