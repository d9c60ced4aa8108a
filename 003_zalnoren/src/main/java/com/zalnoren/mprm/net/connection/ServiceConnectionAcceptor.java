package com.zalnoren.mprm.net.connection;

/**
 * Accepts multiplexed connections opened to a net service.
 *  
 */
public interface ServiceConnectionAcceptor {
	
	/**
	 * Informs the net service about an opened multiplexed connection. 
	 * 
	 * @param conn The opened connection.
	 */
	public void acceptConnection(MultiplexedConnection conn);
}
