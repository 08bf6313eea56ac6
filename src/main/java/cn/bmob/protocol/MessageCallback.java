/*
 * Callback for each delivered topic, payload, QoS and retained flag, plus a flush.
 */
package cn.bmob.protocol;

public interface MessageCallback {
	public abstract void flush() throws Exception;

	public abstract void deliver(String topic, byte payload[], int qos, boolean retained)
			throws Exception;
}
