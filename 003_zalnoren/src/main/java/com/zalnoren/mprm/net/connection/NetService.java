package com.zalnoren.mprm.net.connection;

import java.io.IOException;

import javax.microedition.io.Connection;

import org.welnetra.services.io.ConnectionNotifier;

/**
 * A named service over one point to point connection. Its multiplexed connections are identified
 * by an int id that is unique within that point to point connection. Being a Connection, it can be
 * closed like one.
 */
public interface NetService extends Connection,ConnectionNotifier{

	/**
	 * The name of the current service.
	 * @return The service name
	 */
	public String getServiceName();

	/**
	 * Return the underlying point to point connection of this service.
	 * 
	 * @return The underlying point to point connection.
	 */
	public P2PConnection getPoint2PointConnection();
	
	/**
	 * Opens a new multiplexed connection within this service.
	 * @return The opened connection. 
	 * @exception IOException If an IO error occurs.
	 */
	public MultiplexedConnection openConnection() throws IOException;
	
	/**
	 * Returns the multiplexed connection with the given id.
	 * @param id  The connection id for the particular connection. 
	 * @return The connection with given id.
	 * @exception IOException If an IO error occurs.
	 */
	public MultiplexedConnection getConnection (int id) throws IOException ;

	/**
	 * Provide access to the opened connections within the current net service 
	 * in the context of underlying point to point connection. 
	 * @return Opened connections of this service. 
	 * @exception IOException If an IO error occurs.
	 */
	public MultiplexedConnection[] getConnections()  throws IOException;	
}
