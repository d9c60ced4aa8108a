package com.zalnoren.mprm.net.impl.rpc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates a wrapper from which the data cannot be read twice.
 */
public class InputStreamWrapper extends InputStream {
	/** The input stream. */
	private InputStream in;

	/**
	 * True once a read has hit end of stream; it does not track close().
	 */
	private boolean closed;

	/**
	 * Creates an InputStreamWrapper.
	 * 
	 * @param in
	 *            The stream to wrap.
	 */
	public InputStreamWrapper(InputStream in) {
		this.in = in;
	}

	/**
	 * Get how much data available.
	 * 
	 * @throws IOException
	 *             If there is a problem getting the data.
	 * @return The amount.
	 */
	public int available() throws IOException {
		return in.available();
	}

	/**
	 * Does nothing; the wrapped stream is left open.
	 */
	public void close() throws IOException {
	}

	/**
	 * Read one byte from stream.
	 * 
	 * @throws IOException
	 *             If there is a reading problem.
	 * @return The byte.
	 */
	public int read() throws IOException {
		int c = in.read();
		// A later read that returns data sets closed back to false.
		closed = c == -1;
		return c;
	}

	/**
	 * Read multiple bytes.
	 * 
	 * @param buff
	 *            Buffer to write into.
	 * @param pos
	 *            Position to begin writing from.
	 * @param len
	 *            Lengths to read.
	 * 
	 * @return The number of bytes read.
	 * 
	 * @throws IOException
	 *             When there is a problem.
	 */
	public int read(byte[] buff, int pos, int len) throws IOException {
		int c = in.read(buff, pos, len);
		closed = c == -1;
		return c;
	}

	/**
	 * Returns whether such a stream was already read or not.
	 * 
	 * @return Whether such a stream was already read or not.
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Reads (discards) all data from this stream.
	 */
	public void consume() {
		// Nothing is read once end of stream has been seen.
		if (closed) {
			return;
		}

		try {
			byte[] buff = new byte[2048];

			// read(byte[]) goes through the overridden read(byte[], int, int), so closed is set at
			// end of stream. After an error it may stay false.
			while (read(buff) != -1) {
				// consume the data
			}
		} catch (Exception e) {
			// ignored
		}
	}
}
