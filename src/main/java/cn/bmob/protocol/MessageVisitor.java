package cn.bmob.protocol;

/**
 * Receives decoded messages; prepare is called before a topic message is visited.
 */
public interface MessageVisitor {
	void prepare();

	/**
	 * Each message type has its own overload; Packet.accept picks one.
	 */
	void visit(ReceiptMessage message);

	void visit(ToMessage message);

	void visit(TopicMessage message);
}
