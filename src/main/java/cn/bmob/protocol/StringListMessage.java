package cn.bmob.protocol;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Type 8. After msgId comes a list of strings, each followed by a one-byte checksum.
 */
public final class StringListMessage extends Packet {
	public String strings[];
	public byte checksums[];

	public StringListMessage() {
		setType((short) 8);
	}

	public StringListMessage(byte packet[], int offset) {
		super(packet);
		setType((short) 8);
		setMsgId(PacketCodec.readShort(packet, offset));
		byte payload[] = PacketCodec.copyRange(packet, offset + 2,
				packet.length - (offset + 2));
		Vector vector = null;
		if (payload != null) {
			vector = new Vector(10);
			StringBuffer stringbuffer = null;
			int pos = 0;
			// Each entry: two length bytes, the characters, then one trailing byte
			while (pos <= payload.length - 4) {
				int length = ((payload[pos] & 0xff) << 8)
						+ (payload[pos + 1] & 0xff);
				stringbuffer = new StringBuffer(payload.length);
				int k = pos + 2;
				int end = k + length;
				// The UTF-8 bytes are read one char each and decoded below. The read stops early if
				// the stated length runs to the end of the payload.
				for (; k < end
						&& end < payload.length; k++)
					stringbuffer.append((char) (payload[k] & 0xff));

				if (stringbuffer.toString().length() > 0) {
					// The checksum byte goes in as one last char. Example: 00 02 'a' 'b' 0C gives "ab"
					// and char 12, which split into string "ab" and checksum 12.
					stringbuffer.append((char) payload[k]);
					vector.addElement(stringbuffer.toString());
					pos = k + 1;
				} else {
					pos = k;
				}
			}

		}
		int count = vector.size();
		checksums = new byte[count];
		strings = new String[count];
		for (int index = 0; index < count; index++) {
			String entry = vector.elementAt(index).toString();
			strings[index] = new String(entry.substring(0, entry.length() - 1).getBytes(StandardCharsets.ISO_8859_1),
					StandardCharsets.UTF_8);
			char last = entry.charAt(entry.length() - 1);
			checksums[index] = (byte) last;
		}

	}

	/**
	 * No visitor call is made for this type.
	 */
	public final void accept(MessageVisitor target) {
	}

	public final byte[] toBytes() {
		packetBytes = new byte[3];
		packetBytes[0] = super.toBytes()[0];
		int msgId = getMsgId();
		packetBytes[1] = (byte) (msgId / 0x100);
		packetBytes[2] = (byte) (msgId % 0x100);
		// Each string's encoded bytes are followed by its own checksum byte.
		for (int j = 0; j < strings.length; j++) {
			byte encoded[] = PacketCodec.encodeString(strings[j]);
			byte joined[] = PacketCodec.concat(packetBytes, encoded);
			int k = packetBytes.length;
			packetBytes = PacketCodec.concatRange(joined, 0, k + encoded.length, checksums, j, 1);
		}

		completeBytes();
		return packetBytes;
	}
}
