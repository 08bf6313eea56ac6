/*
 * Decodes and encodes a packet that carries a topic string. The byte-array constructor reads the
 * topic, then a two-byte message id only when QoS is above zero, and takes every remaining byte as
 * the payload. toBytes writes the same layout back, after a first byte taken from the superclass
 * encoding.
 */
package cn.bmob.protocol;

/**
 * 具备主题的消息报文
 */

public final class TopicMessage extends Packet
{
	/**
	* 消息主题
	*/
	public String topic;
	public TopicMessage()
	{
		super();
		// Both constructors set type 3, so a decoded packet and a freshly built one are tagged the
		// same.
		this.setType((short)3);
	}

	/**
	 * 根据消息字节流构造消息对象
	 * @param byte[] buffer 消息字节数组
	 * @param int offset 字节数组偏移量
	 *
	 */
	public TopicMessage(byte[] buffer, int offset) 
	{
		super(buffer);
		this.setType((short)3);
		this.topic = PacketCodec.readString(buffer, offset);
		// 主题的编码字节数，非ASCII字符占多个字节
		int topicLength = PacketCodec.readShort(buffer, offset);
		if(getQos() > 0){
			this.setMsgId(PacketCodec.readShort(buffer, topicLength + offset + 2));	
			this.setPayload(PacketCodec.copyRange(buffer, topicLength + offset + 4,buffer.length - (topicLength + offset + 4)));	
		}else{
			this.setPayload(PacketCodec.copyRange(buffer, (topicLength + offset + 2),buffer.length - (topicLength + offset + 2)));
		}
		
	}

		
	@Override
	public final void accept(MessageVisitor mv) 
	{
		mv.prepare();
		mv.visit(this);
	}
	@Override
	public final byte[] toBytes() 
	{

		byte[] topicbytes = PacketCodec.encodeString(this.topic);

		if(getQos() > 0){
			// The array holds the first byte and the encoded topic, plus two bytes for the message
			// id only when QoS is above zero.
			packetBytes = new byte[topicbytes.length + 3];
		}else{
			packetBytes = new byte[topicbytes.length + 1];
		}

		packetBytes[0] = super.toBytes()[0];
		System.arraycopy(topicbytes, 0, packetBytes, 1, topicbytes.length);
		int pos = topicbytes.length + 1;
		if(getQos() > 0){
			// 写入消息标识
			int msgId = this.getMsgId();
			// The id is written big-endian: msgId 300 becomes bytes 1 and 44.
			packetBytes[pos] = (byte)(msgId / 256);
			packetBytes[pos + 1] = (byte)(msgId % 256);
		}
		// completeBytes is called only after packetBytes has been filled.
		completeBytes();
		return packetBytes;
	}

}
