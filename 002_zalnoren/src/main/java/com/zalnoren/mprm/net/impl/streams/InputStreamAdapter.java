package com.zalnoren.mprm.net.impl.streams;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.transport.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.LinkedList;
import java.util.List;

/**
 * InputStream fed by buffers pushed from the connection. Readers block in getBuffer until a buffer
 * arrives, the connection closes or the timeout expires.
 */
public class InputStreamAdapter extends InputStream {

	private static final String DEBUG = "GM.NET.STREAM";

	/**
	 * Plain list of the buffers that arrived to the stream adapter.
	 */
	private final List queue;
	private final StreamAdapterConnection connection;
	private int remaining;
	private int timeout;

	public InputStreamAdapter(StreamAdapterConnection connection) {
		this.connection = connection;
		queue = new LinkedList();
	}

	public String toString() {
		return "InputAdapter[ rem: " + remaining + ", queue: " + queue.size()
				+ ", timeout: " + timeout + " ]";
	}

	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new NullPointerException();
		} else if ((off < 0) || (off > b.length) || (len < 0)
				|| ((off + len) > b.length) || ((off + len) < 0)) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return 0;
		}

		// With remaining at 0, the read waits for the full len instead of returning a short count,
		// and remaining goes negative by len until later buffers add their sizes. With remaining 3
		// and len 10, it copies 3.
		int copied = remaining > 0 ? Math.min(remaining, len) : len;
		remaining -= copied;

		int start = off;
		int end = off + copied;
		while (start < end) {
			Buffer buff = getBuffer();
			if (buff == null) { // stream closed before reading all requested
								// data
				return -1;
			}
			// One buffer may cover only part of the request, so the loop takes from successive
			// buffers.
			start += buff.get(b, start, Math.min(end - start, buff.remaining()));
			cleanHead(); // in case the buffer was read fully
		}
		return copied;
	}

	public synchronized int read() throws IOException {
		Buffer buff = getBuffer();
		if (buff == null) {
			return -1;
		}
		remaining--;
		int res = buff.get() & 0xFF;
		cleanHead(); // in case the buffer was read fully
		return res;
	}

	public synchronized int available() {
		return remaining;
	}

	public synchronized void close() throws IOException {
		// Only wakes waiting readers. They return -1 once the connection reports closed, and
		// queued data is kept.
		notifyAll();
	}

	synchronized void addBuffer(Buffer buff) {
		Log.debug(DEBUG, connection, ": addBuffer(", buff.remaining() + ")");
		if (buff.remaining() == 0) {
			// An empty message (a flush with nothing written) leaves the stream as it is.
			return;
		}
		queue.add(buff);
		remaining += buff.remaining();
		notifyAll();
	}

	synchronized void setTimeout(int timeout) {
		this.timeout = timeout;
		// timeout might be set before or after buffers are added so in case the
		// requested data waits or will wait more than timeout specified it
		// should be taken into account
		notifyAll();
	}

	private synchronized Buffer getBuffer() throws IOException {
		while (queue.size() == 0) {
			if (connection.isClosed()) {
				return null;
			}
			try {
				long time = System.currentTimeMillis();
				// A timeout of 0 waits without limit. An elapsed time above timeout ms raises
				// InterruptedIOException, and shorter wake-ups loop and wait again.
				wait(timeout);
				if (timeout > 0 && System.currentTimeMillis() - time > timeout) {
					throw new InterruptedIOException();
				}
			} catch (InterruptedException ie) {
				// Restores the interrupt flag and reports end of stream.
				Thread.currentThread().interrupt();
				return null;
			}
			if (connection.isClosed()) {
				return null;
			}
		}
		return (Buffer) queue.get(0);
	}

	private synchronized void cleanHead() {
		// remove the buffer from the queue if it is fully read
		if (queue.size() > 0 && ((Buffer) queue.get(0)).remaining() == 0) {
			queue.remove(0);
		}
	}
}
