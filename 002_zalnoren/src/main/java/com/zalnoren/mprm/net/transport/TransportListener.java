package com.zalnoren.mprm.net.transport;

/**
 * Told of the data and the close of a transport connection.
 */
public interface TransportListener {

	/**
	 * @param in the received data
	 * @param out a buffer for an answer, sent when it is finished
	 */
	public void dataReceived(TransportConnection connection, Buffer in, Buffer out) throws Exception;

	/**
	 * @param status why it closed: 0 listener error, 1 closed by the other side, 2 network or
	 *        protocol error, 3 version mismatch
	 */
	public void connectionClosed(TransportConnection connection, int status, String message);
}
