package cn.bmob.protocol.trace;

/**
 * Base of the tracers.
 */
public abstract class TraceBase {

	/**
	 * A write buffer; the size is read as an unsigned 16-bit number, so (short) -24001 gives
	 * 41535 bytes.
	 */
	protected byte[] createBuffer(short size) {
		// The mask stops sign extension, so the size is never negative.
		return new byte[size & 0xffff];
	}
}
