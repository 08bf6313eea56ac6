package cn.bmob.protocol;

/**
 * The stream of a connection failed.
 */
public class TransportException extends Exception {
	private static final long serialVersionUID = 1L;

	public TransportException(String message) {
		// ConnectionCore.read throws it when the stream ends.
		super(message);
	}
}
