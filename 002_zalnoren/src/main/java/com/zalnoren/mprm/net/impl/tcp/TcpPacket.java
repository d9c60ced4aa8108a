package com.zalnoren.mprm.net.impl.tcp;

import com.zalnoren.mprm.net.transport.BasicBuffer;

import java.io.IOException;

/**
 * A buffer of a TCP connection over a byte array of its factory's pool. An outgoing packet is
 * sent by finish; the array goes back to the pool on dispose.
 */
public class TcpPacket extends BasicBuffer {

	private final TcpConnection connection;
	private final boolean outgoing;
	private boolean disposed;

	/**
	 * A packet holding len bytes from the start of data.
	 */
	public TcpPacket(byte[] data, int len, TcpConnection connection, boolean outgoing) {
		this(data, 0, len, connection, outgoing);
	}

	/**
	 * A packet over size bytes of data from off.
	 */
	public TcpPacket(byte[] data, int off, int size, TcpConnection connection, boolean outgoing) {
		super(data, off, size);
		this.connection = connection;
		this.outgoing = outgoing;
	}

	public void finish() throws IOException {
		if (finished()) {
			return;
		}
		super.finish();
		if (outgoing) {
			connection.sendData(this);
		} else {
			dispose();
		}
	}

	public synchronized void dispose() {
		if (!disposed) {
			disposed = true;
			((TcpEndPoint) connection).factory.releaseBuffer(data);
		}
	}
}
