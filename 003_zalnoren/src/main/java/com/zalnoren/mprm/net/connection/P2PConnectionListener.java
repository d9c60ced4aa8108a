package com.zalnoren.mprm.net.connection;

/**
 * The TYPE_ constants, 1 to 4, arrive as the type argument of connectionClosed. The reason
 * argument is a separate code and is not one of these constants.
 */
public interface P2PConnectionListener {
	
	/**
	 * The point to point connection is closed by local host.
	 */
	public static final int TYPE_LOCAL_CLOSE = 1;
	
	/**
	 * The point to point connection is closed by remote host. 
	 */
	public static final int TYPE_REMOTE_CLOSE = 2;
	
	/**
	 * The connection has been lost due to some communication error. 
	 */
	public static final int TYPE_CONNECTION_LOST = 3;

	
	/**
	 * The point to point connection is closed because of protocol error.
	 */
	public static final int TYPE_PROTOCOL_ERROR = 4;

	/**
	 * Indicates closing of the connection. 
	 * The supported types are: TYPE_LOCAL_CLOSE,TYPE_REMOTE_CLOSE,TYPE_CONNECTION_LOST,TYPE_PROTOCOL_ERROR
	 * @param type The type of closing.
	 * @param reason The reason of the close.
	 * @param c The closed connection.
	 */
	public void connectionClosed(int type,int reason,P2PConnection c);

	/**
	 * The connection properties or their values have changed. 
	 * 
	 * @param c The point to point connection.
	 */
	public void propertiesChanged(P2PConnection c);
}
