package com.zalnoren.mprm.net.connection;

import javax.microedition.io.StreamConnection;

import org.welnetra.services.io.ConnectionNotifier;

/**
 * Provides multiplexed connection context within underlying point to point connection. 
 *
 */
public interface MultiplexedConnection extends StreamConnection,ConnectionNotifier {
	
	/**
	 * Returns the unique connection id within the current point to point connection. 
	 * 
	 * @return The connection identifier. 
	 */
	public int getConnectionId();
	
	/**
	 * A multiplexed connection could be opened by local or remote host. 
	 * 
	 * @return True if the local host is the initiator of the current connection. 
	 */
	public boolean isOriginator() ;
	
	/**
	 * Provides reference to the underlying point to point connection.
	 * @return The point to point connection. 
	 */
	public P2PConnection getPoint2PointConnection();
	
	/**
	 * Returns the net service that manages the connection.
	 * @return The net service running over the connection.
	 */
	public NetService getNetService();
	
	/**
	 * Sets a data listener for the current connection.
	 * @param listener The listener to set. 
	 */
	public void setDataListener(DataReceiveListener listener);
}
