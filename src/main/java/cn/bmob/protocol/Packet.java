package cn.bmob.protocol;

/**
 * Base of the push messages. A packet is one fixed-header byte (type in the high four bits, the
 * QoS level in bits 1-2), the remaining length in 7-bit groups, the variable header and the
 * payload. Subclasses put the header byte and their variable header in packetBytes, then call
 * completeBytes.
 */
public abstract class Packet {
	private short type;
	private int qos;
	private int msgId;
	private byte[] payload;

	protected byte[] packetBytes;

	public Packet() {
	}

	/**
	 * Reads the fixed-header byte of a received packet.
	 */
	public Packet(byte[] packet) {
		type = (short) ((packet[0] >> 4) & 0x0f);
		// QoS is bits 1-2 of byte 0. For 0x32 the type is 3 and the QoS is 1.
		qos = (packet[0] >> 1) & 0x03;
	}

	public final void setType(short type) {
		this.type = type;
	}

	public final int getQos() {
		return qos;
	}

	public final void setQos(int qos) {
		this.qos = qos;
	}

	public final int getMsgId() {
		return msgId;
	}

	public final void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public final byte[] getPayload() {
		return payload;
	}

	public final void setPayload(byte[] payload) {
		this.payload = payload;
	}

	/**
	 * The fixed-header byte alone; subclasses return the whole packet.
	 */
	public byte[] toBytes() {
		// Type 3 with QoS 1 gives (3 << 4) | (1 << 1) = 0x32.
		return new byte[] { (byte) ((type << 4) | (qos << 1)) };
	}

	/**
	 * Puts the remaining length after byte 0 of packetBytes and appends the payload.
	 */
	protected final void completeBytes() {
		// A null payload counts as empty.
		byte[] payloadBytes = payload == null ? new byte[0] : payload;
		// Everything after byte 0: the variable header plus the payload.
		int remaining = packetBytes.length - 1 + payloadBytes.length;
		byte[] length = new byte[4];
		int count = 0;
		// Low 7 bits come first, and the high bit is set while more follow, so 321 becomes 0xC1
		// 0x02. Lengths above 268,435,455 would need a fifth byte, which the 4-byte array cannot
		// hold.
		do {
			int digit = remaining % 128;
			remaining /= 128;
			length[count++] = (byte) (remaining > 0 ? digit | 0x80 : digit);
		} while (remaining > 0);
		// Byte 0 is kept, the length is inserted after it, then the rest of packetBytes and the
		// payload follow.
		byte[] head = PacketCodec.concat(PacketCodec.copyRange(packetBytes, 0, 1), PacketCodec.copyRange(length, 0, count));
		packetBytes = PacketCodec.concat(PacketCodec.concat(head,
				PacketCodec.copyRange(packetBytes, 1, packetBytes.length - 1)), payloadBytes);
	}

	public abstract void accept(MessageVisitor visitor);
}
