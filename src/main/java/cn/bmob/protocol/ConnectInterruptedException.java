/*
 * An exception that carries only a message, with no cause or code.
 */
package cn.bmob.protocol;

/**
 * Connecting was interrupted.
 */
public class ConnectInterruptedException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectInterruptedException(String message) {
		super(message);
	}
}
