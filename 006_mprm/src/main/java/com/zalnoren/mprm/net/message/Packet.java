package com.zalnoren.mprm.net.message;

import java.io.IOException;

/**
 * A group of typed messages sent together over a connection.
 */
public interface Packet {

	/**
	 * Starts a new message of the given type in this packet.
	 */
	public Message beginMessage(String type) throws IOException;

	/**
	 * Sends the packet.
	 * 
	 * @return the reply packet, or null if the packet expects no reply
	 */
	public Packet sendPacket() throws IOException;

	/**
	 * @return the next message of a received packet, or null when there is none left
	 */
	public Message getNextMessage() throws IOException;

	/**
	 * Sends the messages begun so far; later messages go in the same packet.
	 */
	public void flushMessages() throws IOException;
}
