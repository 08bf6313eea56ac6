package cn.bmob.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Every operation, closing included, may fail with IOException. Callers must handle this on each
 * call.
 */
public interface StreamHandle {

	/**
	 * Opens a stream connection.
	 */
	public abstract void open(String httpUrl, int mode) throws IOException;

	/**
	 * Returns an input stream for this stream connection.
	 */
	public abstract InputStream getInputStream() throws IOException;

	/**
	 * Returns an output stream for this stream connection.
	 */
	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void flushStream() throws IOException;

	public abstract void closeInputStream() throws IOException;

	public abstract void close() throws IOException;

}
