/*
 * Runs the connection's receive loop on its own thread. A normal return marks the connection
 * disconnected. Any throwable is wrapped as the cause of a ProtocolException and reported through
 * connectionLost.
 */
package cn.bmob.protocol;

public final class ReceiverThread extends Thread {
	private ConnectionCore connection = null;

	public ReceiverThread(ConnectionCore con) {
		this.connection = con;
	}

	public final void run() {
		try {
			connection.receiveLoop();
			connection.setConnected(false);
		} catch (Throwable ex) {
			ProtocolException protocolException = new ProtocolException(
					"ConnectionLost exception caught");
			protocolException.initCause(ex);
			connection.connectionLost(protocolException);
		}
	}
}
