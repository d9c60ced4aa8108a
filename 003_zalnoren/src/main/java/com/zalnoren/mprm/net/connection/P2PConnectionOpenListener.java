package com.zalnoren.mprm.net.connection;

/**
 * This is a simple listener that allows tracking opened p2p connections.
 *   
 */
public interface P2PConnectionOpenListener {
	
	
	/**
	 * This method is called on each connection opening. 
	 * 
	 * @param connection The newly opened connection.
	 */
	public void  opened(P2PConnection connection);
}
