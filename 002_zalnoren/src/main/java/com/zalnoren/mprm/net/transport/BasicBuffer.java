package com.zalnoren.mprm.net.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Buffer over a part of a byte array, from offset() to the end of the part. Reading and writing
 * both move the same position, so consumed() is what was read, or what was written.
 */
public class BasicBuffer implements Buffer {

	protected final byte[] data;
	protected final int off;
	protected int pos;
	protected final int limit;
	private boolean finished;

	/**
	 * An empty buffer to be filled, of the given capacity.
	 */
	public BasicBuffer(int capacity) {
		this(new byte[capacity], 0, capacity);
	}

	/**
	 * A buffer to be read that holds the whole array.
	 */
	public BasicBuffer(byte[] data) {
		this(data, 0, data.length);
	}

	public BasicBuffer(byte[] data, int off, int len) {
		this.data = data;
		this.off = off;
		this.pos = off;
		this.limit = off + len;
	}

	public int remaining() {
		return limit - pos;
	}

	public byte get() {
		return data[pos++];
	}

	public int get(byte[] b, int off, int len) {
		len = Math.min(len, remaining());
		System.arraycopy(data, pos, b, off, len);
		pos += len;
		return len;
	}

	public int put(byte[] b, int off, int len) {
		len = Math.min(len, remaining());
		System.arraycopy(b, off, data, pos, len);
		pos += len;
		return len;
	}

	public int consumed() {
		return pos - off;
	}

	public int offset() {
		return off;
	}

	public byte[] packet() {
		return data;
	}

	/**
	 * Writes the bytes put so far.
	 */
	public void writeTo(OutputStream out) throws IOException {
		out.write(data, off, consumed());
	}

	/**
	 * Fills the buffer from the stream until its end, the end of the buffer or max bytes.
	 */
	public void readFrom(InputStream in, int max) throws IOException {
		int end = Math.min(limit, pos + max);
		int n;
		while (pos < end && (n = in.read(data, pos, end - pos)) != -1) {
			pos += n;
		}
	}

	public void finish() throws IOException {
		finished = true;
	}

	public boolean finished() {
		return finished;
	}
}
