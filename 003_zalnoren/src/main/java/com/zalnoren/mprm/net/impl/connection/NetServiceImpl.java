package com.zalnoren.mprm.net.impl.connection;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.MultiplexedConnection;
import com.zalnoren.mprm.net.connection.NetService;
import com.zalnoren.mprm.net.connection.P2PConnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import org.welnetra.services.io.ConnectionListener;

/**
 * A facility to handle multiple multiplexed connections, opened simultaneously
 * to a certain service.
 * 
 * 
 */
public class NetServiceImpl implements NetService {
	
	/**
	 * Maximum number of multiplexed connections.
	 */
	private static final int MAX_CONNECTIONS = 32767;

	/**
	 * The most significant bit of a multiplexed connection ID identifies which
	 * P2P peer opened the connection: 0 - the P2P connection originator,
	 * 1 - the other end.
	 */
	private static final int HI_FLAG = 0x8000;

	/**
	 * Name of this net service
	 */
	private String serviceName;

	/**
	 * Connection over which this net service works
	 */
	private P2PConnectionImpl p2pConnection;

	/**
	 * Is the local P2P connection end the originator?
	 */
	private boolean p2pOriginator;

	/**
	 * Code of the service.
	 */
	private int serviceId;

	/**
	 * Connections opened by the P2P connection originator
	 */
	private Vector loIdConnections = new Vector();

	/**
	 * Connections opened by the other P2P connection end
	 */
	private Vector hiIdConnections = new Vector();

	/**
	 * IDs of the connections with MultiplexedOutputStreams not being used
	 */
	private Vector freeConnectionIds = new Vector();

	/**
	 * Registered listeners
	 */
	private Vector connectionListeners = new Vector(2);

	/**
	 * Is this NetServiceImpl already closed?
	 */
	private boolean closed;

	/**
	 * Constructor
	 * 
	 * @param p2pConnection
	 * @param serviceName
	 * @param serviceId
	 */
	public NetServiceImpl(P2PConnectionImpl p2pConnection, String serviceName,
			int serviceId) {
		this.p2pConnection = p2pConnection;
		this.serviceName = serviceName;
		this.serviceId = serviceId;
		p2pOriginator = p2pConnection.isOriginator();
		this.closed = false;
	}
	
	public String getServiceName() {
		return serviceName;
	}

	public P2PConnection getPoint2PointConnection() {
		return p2pConnection;
	}

	public MultiplexedConnection openConnection()
			throws IOException {
		// Each end allocates IDs only in the vector for its own role. The vector index is the ID
		// without HI_FLAG.
		Vector connectionVector = p2pOriginator ? loIdConnections : hiIdConnections;
		int connectionId;
		MultiplexedConnectionImpl result;
		synchronized (this) {
			if (closed) {
				throw new IOException("Net service is closed"); // NLS exception.
			}
			// Freed IDs are reused before the vector grows, the most recently freed first.
			if (freeConnectionIds.size() > 0) {
				connectionId = ((Integer) freeConnectionIds.lastElement())
						.intValue();
				freeConnectionIds.removeElementAt(freeConnectionIds.size() - 1);
				result = new MultiplexedConnectionImpl(this);
				connectionVector.setElementAt(result, connectionId);
			} 
			else {
				// 32767 is 0x7FFF, so every index fits in the bits below HI_FLAG.
				if (connectionVector.size() == MAX_CONNECTIONS) {
					throw new IOException("Maximum number of simultaneous open multiplexed connections exceeded."); // NLS exception.
				}
				connectionId = connectionVector.size();
				result = new MultiplexedConnectionImpl(this);
				connectionVector.addElement(result);
			}
		}
		// Runs outside the lock. The non-originator sets the high bit, so index 5 becomes 0x8005.
		result.open(p2pOriginator ? connectionId :connectionId | HI_FLAG);
		
		// close may have run while open was in progress. In that case the new connection is closed
		// again.
		if(closed) {
			try {
				result.close();
			}catch (Exception e) {
			}
			throw new IOException("Net service is closed");// NLS Exception
		}
		
		return result;
	}

	public synchronized MultiplexedConnection getConnection(int id)
			throws IOException {
		Vector connections;
		int index;
		// For example, 0x8003 maps to index 3 of hiIdConnections. Returns null for an empty slot
		// or an index past the end.
		if ((id & HI_FLAG) != 0) {
			connections = hiIdConnections;
			index = id & (HI_FLAG - 1);
		} else {
			connections = loIdConnections;
			index = id;
		}
		return index < connections.size() ? (MultiplexedConnection) connections.elementAt(index)
				: null;
	}

	/**
	 * Removes a connection from the list of active connections.
	 * 
	 * @param id
	 */
	protected synchronized void removeConnection(int id) {
		// Slots are nulled rather than removed so other indexes do not shift. Only IDs this end
		// allocates go back to freeConnectionIds: the originator allocates low IDs, the other end
		// high ones.
		if ((id & HI_FLAG) != 0) {
			hiIdConnections.setElementAt(null, id & (HI_FLAG - 1));
			if (!p2pOriginator)
				freeConnectionIds.addElement(new Integer(id & (HI_FLAG - 1)));
		} 
		else {
			loIdConnections.setElementAt(null, id);
			if (p2pOriginator)
				freeConnectionIds.addElement(new Integer(id & (HI_FLAG - 1)));
		}
	}

	/**
	 * Returns an array with the current open multiplexed connections on this
	 * service
	 * 
	 * @return The array with open connections
	 */
	public MultiplexedConnection[] getConnections() {
		Vector temp = new Vector();
		synchronized (this) {
			for (int i = 0; i < loIdConnections.size(); i++) {
				MultiplexedConnection conn = (MultiplexedConnection) loIdConnections
						.elementAt(i);
				if (conn != null)
					temp.addElement(conn);
			}
			for (int i = 0; i < hiIdConnections.size(); i++) {
				MultiplexedConnection conn = (MultiplexedConnection) hiIdConnections
						.elementAt(i);
				if (conn != null)
					temp.addElement(conn);
			}
		}
		MultiplexedConnection[] result = new MultiplexedConnection[temp.size()];
		temp.copyInto(result);
		return result;
	}

	public void close() {
		MultiplexedConnection[] connections;
		int i;
		synchronized (this) {
			if (closed) {
				return;
			} 
			closed = true;
			// The snapshot is taken under the lock, and the connections are closed after the lock
			// is released.
			connections = getConnections();
			i = 0;
		}
		for (; i < connections.length; i++) {
			try {
				connections[i].close();
			} catch (Exception e) {
			}
		}
		notifyListeners();
		this.p2pConnection.clearNetService(this);
	}

	/**
	 * Unlike close, this calls closed() on each connection instead of close(), and it does not
	 * call clearNetService.
	 */
	protected void abort() {
		MultiplexedConnection[] connections;
		int i;
		synchronized (this) {
			if (closed) {
				return;
			} else {
				closed = true;
				connections = getConnections();
				i = 0;
			}
		}
		for (; i < connections.length; i++) {
			try {
				((MultiplexedConnectionImpl) connections[i]).closed();
			} 
			catch (Exception e) {
				
			}
		}
		notifyListeners();
	}

	// //////////// MANAGEMENT OF CONNECTION HANDLERS ////////////
	/**
	 * Registers this listener to receive notifications about open/close events.
	 * 
	 * @param listener The listener to register.
	 */
	public void addConnectionListener(ConnectionListener listener) {
		synchronized (connectionListeners) {
			if (!connectionListeners.contains(listener))
				connectionListeners.addElement(listener);
		}
	}

	/**
	 * Removes a connection handler.
	 * 
	 * @param listener The listener to remove.
	 */
	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.removeElement(listener);
	}

	private void notifyListeners() {
		// Iterating a copy lets listeners register or unregister during notification.
		Vector listeners = (Vector) connectionListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			try {
				((ConnectionListener) listeners.elementAt(i)).notify(
						p2pConnection.getRemoteURL() + "?service=" + serviceName,
						1, this);
			} 
			catch (Throwable e) {
				Log.warning("SYSTEM.NET.CONNECTION", "Error in listener method", e); // NLS
			}
		}
	}

	/**
	 * Returns the service ID
	 * 
	 * @return int serviceId
	 */
	protected int getServiceId() {
		return serviceId;
	}

	protected boolean isP2POriginator() {
		return p2pOriginator;
	}

	protected void dataReceived(DataInputStream dis) throws IOException {
		// Header layout: one flags byte, then an unsigned 16-bit connection ID.
		int flags = dis.read();
		int connectionId = dis.readUnsignedShort();
		
		MultiplexedConnectionImpl connection;
		synchronized (this) {
			Log.debug("SYSTEM.NET.CONNECTION",
					"Data received on Net Service: " + serviceId + " " + "Flags: " + flags + " Connection ID:" + connectionId);
			connection = (MultiplexedConnectionImpl) getConnection(connectionId);

			// if connection == null == the first message for a new connection
			if (connection == null) {
				connection = MultiplexedConnectionImpl.openRequest(this, flags, dis);
				if (connection == null) {
					// no connection was created for the request
					return;
				}				
				connection.setConnectionId(connectionId);
				Vector target;
				int index;
				if ((connectionId & HI_FLAG) != 0) {
					target = hiIdConnections;
					index = connectionId & (HI_FLAG - 1);
				} else {
					target = loIdConnections;
					index = connectionId;
				}
				// IDs from the remote end may skip indexes, so the vector grows with null gaps.
				// For example, size 2 with index 5 becomes size 6.
				if (target.size() <= index) {
					target.setSize(index + 1);
				}
				target.setElementAt(connection, index);
				
			}
		}

		// Handled outside the lock. If the service closed meanwhile, the connection is closed
		// after the event is processed.
		connection.processNetworkEvent(flags, dis);
		if(closed) {
			connection.close();
		}
	}

	public void dumpStatus(PrintStream writer) {
		writer.println("Net Service: " + serviceName + " serviceId: " + serviceId);
		writer.println("------------- Muliplexed Connections --------------------");
		MultiplexedConnection[] conns = getConnections();
		for(int i = 0;i < conns.length; i ++) {
			((MultiplexedConnectionImpl)conns[i]).dumpStatus(writer);
		}
		writer.println("---------------------------------------------------------");
		
	}
}
