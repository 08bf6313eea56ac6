/*
 * Opens a TCP socket from an address string and exposes its streams. The constructor probes once
 * for Socket.shutdownInput, and that flag later decides between half-closing the socket and
 * closing its streams. open must run before closeInputStream or flushStream, because they use the
 * socket without a null check. The stream getters and close return null or do nothing while no
 * socket exists.
 */
package cn.bmob.protocol.socket;

import cn.bmob.protocol.StreamHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

public class SocketConnection implements StreamHandle
{

    private Socket socket = null;
    private boolean shutdownInputSupported = false;

    public SocketConnection()
    {
        try
        {
            // Reflection checks whether the method exists. The result is cached in
            // shutdownInputSupported for both close paths.
            Socket.class.getMethod("shutdownInput", new Class[0]);
            shutdownInputSupported = true;
        } catch (NoSuchMethodException e)
        {
            // shutdownInput not available for this runtime
        }
    }

    @Override
    public final void open(String netaddr, int timeout) throws IOException
    {
        String host;
        int port;
        int ix = netaddr.lastIndexOf(':');

        if (ix < 6)
        {
            ix = netaddr.indexOf('@');
        }
        try
        {
            socket = new TimeoutSocket(netaddr.substring(6, ix), Integer
                    .parseInt(netaddr.substring(ix + 1)), timeout * 1000);
        } catch (NoClassDefFoundError e)
        {
            host = netaddr.substring(6, ix);
            port = Integer.parseInt(netaddr.substring(++ix));
            socket = new Socket(host, port);
        }
        if (timeout > 0)
        {
            // The read timeout is 15 seconds longer than the connect timeout. For example, timeout
            // 10 connects within 10000 ms and reads within 25000 ms. A timeout of 0 or less leaves
            // reads unbounded.
            socket.setSoTimeout((timeout + 15) * 1000);
        }
    }

    @Override
    public final InputStream getInputStream() throws IOException
    {
        return socket == null ? null : socket.getInputStream();
    }

    @Override
    public final OutputStream getOutputStream() throws IOException
    {
        return socket == null ? null : socket.getOutputStream();
    }

    @Override
    public final void close() throws IOException
    {
        if (socket != null)
            socket.close();
    }

    @Override
    public final void closeInputStream() throws IOException
    {
        if (shutdownInputSupported)
            socket.shutdownInput();
        else
            socket.getInputStream().close();
    }

    @Override
    public final void flushStream() throws IOException
    {
        try
        {
            // Linger of 10 seconds makes close wait up to that long for unsent data.
            socket.setSoLinger(true, 10);
        } catch (SocketException e)
        {
            // linger not supported, ignore
        }
        // The same probe flag picks between half-closing output and closing the output stream.
        if (shutdownInputSupported)
            socket.shutdownOutput();
        else
            socket.getOutputStream().close();
    }

}
