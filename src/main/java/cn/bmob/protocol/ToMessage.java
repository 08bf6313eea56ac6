/*
 * Packet of type 6 that holds only a message id. The decoding constructor reads the id at the
 * offset.
 */
package cn.bmob.protocol;

public final class ToMessage extends Packet {
	public ToMessage() {
		setType((short) 6);
	}

	public ToMessage(byte packet[], int offset) {
		super(packet);
		setType((short) 6);
		setMsgId(PacketCodec.readShort(packet, offset));
	}

	public final void accept(MessageVisitor target) {
		target.visit(this);
	}

	public final byte[] toBytes() {
		packetBytes = new byte[3];
		packetBytes[0] = super.toBytes()[0];
		int msgId = getMsgId();
		// The first byte comes from the base encoding, then the id's high and low bytes follow;
		// for example, id 1000 gives 3 and 232.
		packetBytes[1] = (byte) (msgId / 0x100);
		packetBytes[2] = (byte) (msgId % 0x100);
		completeBytes();
		return packetBytes;
	}
}
