package cn.bmob.protocol;

/**
 * A call needs a connection that is not there.
 */
public class ConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; no cause is kept.
	 */
	public ConnectionException(String message) {
		super(message);
	}
}
