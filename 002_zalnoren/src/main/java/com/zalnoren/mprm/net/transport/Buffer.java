package com.zalnoren.mprm.net.transport;

import java.io.IOException;

/**
 * A block of bytes of a transport connection. A received buffer is read with get; a buffer
 * for sending is filled with put and sent by finish. remaining() is what is left to read, or the
 * room left to write.
 */
public interface Buffer {

	public int remaining();

	public byte get();

	/**
	 * @return the number of bytes copied, at most len
	 */
	public int get(byte[] b, int off, int len);

	/**
	 * @return the number of bytes stored, at most len
	 */
	public int put(byte[] b, int off, int len);

	/**
	 * Ends the buffer: a buffer for sending is passed on to its connection.
	 */
	public void finish() throws IOException;
}
