package com.zalnoren.mprm.net.transport;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A connection of one transport (http, ws, ...) that carries buffers of bytes, in order, to the
 * other side.
 */
public interface TransportConnection extends Connection {

	/**
	 * Sets the listener of the received data and of the close.
	 */
	public void setup(TransportListener listener);

	/**
	 * @return a new buffer to fill; finishing it sends it
	 */
	public Buffer getBufferedOutput() throws IOException;

	public boolean isClosed();

	public String getAddress();

	public String getURL();

	public String getPort();

	public void setConnectionContext(Object context);

	public Object getConnectionContext();

	public String getTransportType();

	public void close(int status, String message);
}
