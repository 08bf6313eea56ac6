/*
 * Socket that resolves the host and port and connects within msTimeout milliseconds. A connect
 * that exceeds the limit throws instead of blocking.
 */
package cn.bmob.protocol.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Socket支持连接超时
 * 
 */

public final class TimeoutSocket extends Socket {

	public TimeoutSocket(final String host, final int port, int msTimeout) throws IOException {
		super();
		SocketAddress sa = new InetSocketAddress(host, port);
		connect(sa, msTimeout);
	}

}
