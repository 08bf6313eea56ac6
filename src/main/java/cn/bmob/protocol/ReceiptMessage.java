/*
 * Packet of type 5 that carries only a message id. Decoding reads the id from the two bytes at the
 * offset.
 */
package cn.bmob.protocol;

public final class ReceiptMessage extends Packet {

	public ReceiptMessage() {
		setType((short) 5);
	}

	public ReceiptMessage(byte[] pkt, int offset) {
		super(pkt);
		setType((short) 5);
		setMsgId(PacketCodec.readShort(pkt, offset));
	}

	public final void accept(MessageVisitor target) {
		target.visit(this);
	}

	public final byte[] toBytes() {
		packetBytes = new byte[3];
		packetBytes[0] = super.toBytes()[0];
		int msgId = getMsgId();
		// The id is split into a high and a low byte; for example, id 300 gives 1 and 44.
		packetBytes[1] = (byte) (msgId / 0x100);
		packetBytes[2] = (byte) (msgId % 0x100);
		completeBytes();
		return packetBytes;
	}

}
