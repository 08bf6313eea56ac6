package cn.bmob.protocol;

/**
 * A peer broke the packet protocol, or the connection was lost.
 */
public class ProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProtocolException(String message) {
		// ConnectionCore throws it for an unknown packet type.
		super(message);
	}
}
