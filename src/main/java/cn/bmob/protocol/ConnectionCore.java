package cn.bmob.protocol;

import java.io.IOException;
import java.io.InputStream;

/**
 * The receiving side of a push connection: reads packets from a stream and hands each decoded
 * message to the visitor. A ReceiverThread runs the loop.
 */
public class ConnectionCore {
	private final StreamHandle stream;
	private final MessageVisitor visitor;
	/**
	 * Volatile, so a change made from another thread is seen on the loop's next pass.
	 */
	private volatile boolean connected = true;

	public ConnectionCore(StreamHandle stream, MessageVisitor visitor) {
		this.stream = stream;
		this.visitor = visitor;
	}

	/**
	 * Runs until setConnected(false); the end of the stream or a broken packet throws.
	 */
	public void receiveLoop() throws IOException, TransportException, ProtocolException {
		InputStream in = stream.getInputStream();
		// Checked only between packets. A read that is already blocked keeps waiting for data.
		while (connected) {
			int header = read(in);
			int length = 0;
			int lengthBytes = 0;
			int digit;
			// Length is sent in 7-bit groups, low group first, with the high bit set while more
			// follow, up to 4 bytes. Bytes 0xC1 0x02 give 65 + 2 * 128 = 321.
			do {
				digit = read(in);
				length += (digit & 0x7f) << (7 * lengthBytes++);
			} while ((digit & 0x80) != 0 && lengthBytes < 4);
			// The buffer is laid out like a sent packet, so decoders index it by offset. The
			// length-byte slots are left zero.
			byte[] packet = new byte[1 + lengthBytes + length];
			packet[0] = (byte) header;
			for (int i = 1 + lengthBytes; i < packet.length; i++) {
				packet[i] = (byte) read(in);
			}
			decode(packet, 1 + lengthBytes).accept(visitor);
		}
	}

	private static int read(InputStream in) throws IOException, TransportException {
		int b = in.read();
		if (b < 0) {
			throw new TransportException("the peer closed the connection");
		}
		return b;
	}

	private static Packet decode(byte[] packet, int offset) throws ProtocolException {
		// Masked with 0x0f because byte 0 is signed, and a right shift keeps its sign.
		switch ((packet[0] >> 4) & 0x0f) {
		case 3:
			return new TopicMessage(packet, offset);
		case 5:
			return new ReceiptMessage(packet, offset);
		case 6:
			return new ToMessage(packet, offset);
		case 8:
			return new StringListMessage(packet, offset);
		default:
			throw new ProtocolException("unknown packet type " + ((packet[0] >> 4) & 0x0f));
		}
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	/**
	 * The loop failed: the connection is over, and its stream is closed.
	 */
	public void connectionLost(ProtocolException cause) {
		// connected is false even if closing the stream fails; that failure is only printed.
		connected = false;
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
