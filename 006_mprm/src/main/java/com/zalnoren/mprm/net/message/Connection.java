package com.zalnoren.mprm.net.message;

import java.io.IOException;

/**
 * A message connection to a remote end point. Messages are sent in packets.
 */
public interface Connection {

	/**
	 * Creates a new packet on this connection.
	 * 
	 * @param expectReply true if sendPacket has to wait for the reply packet
	 */
	public Packet createPacket(boolean expectReply) throws IOException;

	/**
	 * Creates a new packet on this connection that expects no reply.
	 */
	public Packet createPacket() throws IOException;

	public boolean isClosed();

	public void close() throws IOException;

	/**
	 * @return the URL of the remote end point
	 */
	public String getURL();

	public String getAddress();

	public int getPort();
}
