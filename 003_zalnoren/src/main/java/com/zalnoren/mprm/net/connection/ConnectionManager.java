package com.zalnoren.mprm.net.connection;

import java.io.IOException;

/**
 * openConnection returns the connection already known for a URL instead of opening a second one.
 * Acceptors registered by service name receive the incoming multiplexed connections for their
 * service, and a null acceptor removes the registration.
 */
public interface ConnectionManager {
	/**
	 * Sets a service acceptor for given service name. The acceptor is used 
	 * by the manager to accept incoming connections to the specified service.
	 * 
	 * @param serviceName Name of the service.
	 * @param acceptor The service acceptor. If the value is 
	 * <code>null</code> the current acceptor is removed. 
	 */
	public void setNetService(String serviceName, ServiceConnectionAcceptor acceptor);
	
	/**
	 * Opens the specified multiplexed p2p connection. The manager establishes the 
	 * low level physical connection or gets an already existing connection according 
	 * to the given url. 
	 * 
	 * @param url The target of the connection.
	 * @return The Point to point connection created or the reference to pre-established 
	 * connection if such exists.
	 * @exception IOException If an IO error occurs.
	 */
	public P2PConnection openConnection (String url) throws IOException;
	
	/**
	 * Returns the opened point to point connections. 
	 * @return The list of p2p connections tracked by the connection manager. 
	 */
	public P2PConnection[] getConnections();

	/**
	 * Adds new P2P connection listener. 
	 * 
	 * @param l The listener to be attached.
	 */
	public void addConnectionOpenListener(P2PConnectionOpenListener l);

	/**
	 * Removes P2P connection listener already attached to this connection manager. 
	 * 
	 * @param l The listener to be removed.
	 */
	public void removeConnectionOpenListener(P2PConnectionOpenListener l);
}
