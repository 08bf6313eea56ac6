/*
 * A MessageCallback that can also read back arrays of checksums and payloads.
 */
package cn.bmob.protocol;

public interface MultiPacketSink extends MessageCallback {
	public abstract byte[][] readChecksums() throws TransportException;
	public abstract byte[][] readPayloads() throws TransportException;
}
