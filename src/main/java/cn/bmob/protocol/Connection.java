/*
 * Contract for a client connection. connect takes a client id, a clean-session flag and a
 * keep-alive; subscribe pairs a topic array with a QoS array; write sends a payload to one topic.
 * setCallback supplies the MessageCallback, and disconnect ends the session.
 */
package cn.bmob.protocol;

public interface Connection {
	public abstract int subscribe(String topics[], int qosLevels[])
			throws ConnectionException, ProtocolException,
			IllegalArgumentException;

	public abstract void setCallback(MessageCallback callback);

	public abstract void connect(String clientId, boolean cleanSession, short keepAlive)
			throws ProtocolException, TransportException,
			ConnectInterruptedException, ConnectionException;

	public abstract int write(String topic, byte payload[], int qos, boolean retained)
			throws ConnectionException, TransportException, ProtocolException,
			IllegalArgumentException;

	public abstract void disconnect() throws TransportException;

	public abstract boolean isConnected();
}
