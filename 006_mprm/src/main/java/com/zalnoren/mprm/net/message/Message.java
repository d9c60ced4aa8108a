package com.zalnoren.mprm.net.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One typed message of a packet.
 */
public interface Message {

	public String getType();

	/**
	 * @return the data of a received message
	 */
	public DataInputStream getInput();

	/**
	 * @return the stream that fills a message being sent
	 */
	public DataOutputStream getOutput();

	/**
	 * @return the whole data of the message
	 */
	public byte[] getData();

	/**
	 * Drops the message: it is not sent, or its reply is no longer expected.
	 */
	public void cancel();
}
