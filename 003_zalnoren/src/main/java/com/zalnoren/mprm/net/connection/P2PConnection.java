package com.zalnoren.mprm.net.connection;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Point to point connection between two hosts. 
 */
public interface P2PConnection extends Connection {
	/**
	 * Property key for the backend host. 
	 */
	public static final String BACKEND_HOST = "backend.host";
	
	/**
	 * Property key that specifies the roles of the host. 
	 */
	public static final String HOST_ROLES = "host.roles";

	/**
	 * The URL that is used successfully to open this connection.
	 * @return The URL.
	 */
	public String getRemoteURL();
	
	/**
	 * Indicates whether the current point to point connection is established 
	 * to mPRM Backend Host.
	 *  
	 * @return True if this is connected to BE.
	 */
	public boolean isConnectedToBackendHost(); 
	
	/**
	 * Returns the id of the remote host.
	 * @return The remote id.
	 */
	public String getRemoteHostId();

	/**
	 * Returns the roles of the remote host.
	 * @return The roles of the remote host for the current connection.
	 */
	public String[] getRemoteHostRoles();
	
	/**
	 * Retrieve the property specified by the given name.  
	 * 
	 * @param property The property name.
	 * @return The value of the property specified.
	 */
	public String getProperty(String property);
	
	/**
	 * Test if current side of the connection opened it.
	 * @return True if the current side of the connection initiated it. 
	 */
	public boolean isOriginator();
	
	/**
	 * Associates a connection acceptor to the particular service.
	 * 
	 * @param service The name of the service.
	 * @param acceptor The newly added acceptor.
	 */	
	public void setConnectionAcceptor(String service,ServiceConnectionAcceptor acceptor);

	/**
	 * Retrieve an instance of net service associated with the passed service name.
	 * 
	 * @param service The name of the given service.
	 * @return The corresponding net service.
	 * @exception IOException If an IO error occurs.
	 */
	public NetService getNetService(String service) throws IOException;

	/**
	 * Adds a p2p connection listener.
	 * 
	 * @param l The listener to be added.
	 */
	public void addConnectionListener(P2PConnectionListener l);
	
	/**
	 *  Removes a p2p connection listener. 
	 *  @param l The listener to be removed. 
	 */
	public void removeConnectionListener(P2PConnectionListener l);
	
	/**
	 * Close the current connection.  
	 * @param close_reason The close reason. 
	 */
	public void close(int close_reason);
	
	/**
	 * The method provides info whether the current p2p connection is closed or not. 
	 * 
	 * @return True if the current p2p connection is closed.
	 */
	public boolean isClosed();
	
	
	/**
	 * The connection can keep reference to arbitrary context.  
	 * @param key The context name.
	 * @param context The value that represent the key context.
	 */
	public void setConnectionContext(String key,Object context);
	
	/**
	 * Provides access to the reference bound to the particular key 
	 * for this p2p connection. 
	 * @param key The context name.
	 * @return The context previously bound to the key for this connection. 
	 */
	public Object getConnectionContext(String key); 
	
	/**
	 * Reference to the manager for this connection. 
	 * @return The manager that has established this connection. 
	 */
	public ConnectionManager getConnectionManager();
}
