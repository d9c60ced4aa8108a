package com.zalnoren.mprm.net.impl.connection;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements a multiplexed output stream over a P2P connection
 * 
 * 
 */
public class MultiplexedOutputStream extends OutputStream {	
	
	/**
	 * Bytes sent through this stream share the buffer with no remote-side check, so its size is
	 * fixed for every instance.
	 */
	private static int BUFFER_SIZE = 4096;
	/**
	 * Bytes the remote end can still accept. Each written byte lowers it, setCredit raises it, and
	 * writes block while it is zero.
	 */
	private int currentRemoteBufferSize;

	/**
	 * Closed?
	 */
	private boolean closed;

	/**
	 * The output buffer for this stream.
	 */
	protected byte[] buf;

	/**
	 * The number of meaningful bytes in the output buffer
	 */
	protected int count;

	/**
	 * Connection instance.
	 */
	protected MultiplexedConnectionImpl connection;

	/**
	 * Create a MultiplexedOutputStream instance.
	 * 
	 * @param connection Underlying connection.
	 * @param remoteBuffSize Initial number of bytes the remote endpoint can accept.
	 */
	public MultiplexedOutputStream(MultiplexedConnectionImpl connection, int remoteBuffSize)  {		
		this.connection = connection;
		buf = new byte[BUFFER_SIZE];		
		currentRemoteBufferSize = remoteBuffSize;
	}

	/**
	 * Writes a byte to the stream.
	 * 
	 * @param b Data to write.
	 * @exception IOException
	 */
	public synchronized void write(int b) throws IOException {
		// Flush before waiting so the remote end receives the buffered bytes. The loop rechecks
		// after every wakeup, and interrupts are swallowed.
		while (currentRemoteBufferSize == 0 && !closed) {
			flush();
			try {
				wait();
			} 
			catch (Exception e) {} 
		}
		if (closed) {
			throw new IOException("Connection closed.");
		}
		if (count >= buf.length) {
			flush();
		}
		buf[count++] = (byte) b;
		currentRemoteBufferSize--;
	}

	/**
	 * Writes an array of bytes to the stream. Blocks while the remote endpoint
	 * has no free buffer space.
	 * 
	 * @param b The buffer with data to be written.
	 * @param off Offset inside the buffer of the first byte to be written.
	 * @param len Number of bytes to be written starting at <var>off</var>.
	 * @exception IOException
	 */
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		
		while (currentRemoteBufferSize == 0 && !closed) {
			flush();
			try {
				wait();
			} 
			catch (Exception e) {
				
			} 
		}
		if (closed)
			throw new IOException("Connection closed.");

		// Split the write at the current credit. For example, with credit 100 and len 250, 100
		// bytes go now and the call for the other 150 blocks until setCredit.
		if (len > currentRemoteBufferSize) {
			int l = currentRemoteBufferSize;
			write(b, off, l);
			write(b, off + l, len - l);
		} 
		else {
			// Chunks at least as large as the buffer bypass it. The flush first keeps byte order.
			if (len >= buf.length) {
				flush();
				connection.write(b, off, len);
			} 
			else {
				if (len > buf.length - count) {
					flush();
				}
				System.arraycopy(b, off, buf, count, len);
				count += len;
			}
			currentRemoteBufferSize -= len;
		}
	}

	/**
	 * Flushes the buffer to the remote endpoint.
	 */
	public synchronized void flush() throws IOException {		
		if (count > 0) {
			connection.write(buf, 0, count);
			count = 0;				
		}
	}

	/**
	 * Flushes the buffer and sends a <code>CLOSE_OUTPUT</code> message to the
	 * remote endpoint.
	 */
	public void close() {
		// The connection is locked first, as its own methods do before they call closed() or
		// setCredit(), so the two locks are always taken in the same order.
		synchronized (connection) {
			synchronized (this) {
				if (closed)
					return;		
				try {
					// The bytes still buffered are handed to closeOutput along with the close.
					connection.closeOutput(buf, 0, count);
				} catch (IOException e) {
				}
				closed();
			}
		}
	}

	/**
	 * Set the internal flags of this <code>MultiplexedOutputStream</code>
	 * when connection closes.
	 */
	protected synchronized void closed() {
		count = 0;
		// After this, blocked writers wake, see closed and throw.
		buf = null;
		closed = true;
		notifyAll();
	}

	protected synchronized void setCredit(int bytes) {	
		currentRemoteBufferSize += bytes;
		notifyAll();
	} 
}
