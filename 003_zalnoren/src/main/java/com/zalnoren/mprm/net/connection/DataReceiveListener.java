package com.zalnoren.mprm.net.connection;

/**
 * Called by the net service when a multiplexed connection has data to read.
 */
public interface DataReceiveListener {
	/**
	 * This method is to be called by the net-service implementer when data 
	 * is available on the connection. 
	 *
	 *@param connection Connection with incoming data.
	 */
	public void dataAvailable(MultiplexedConnection connection);	
}
