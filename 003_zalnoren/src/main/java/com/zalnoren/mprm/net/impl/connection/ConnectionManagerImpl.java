package com.zalnoren.mprm.net.impl.connection;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.ConnectionManager;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.connection.P2PConnectionOpenListener;
import com.zalnoren.mprm.net.connection.ServiceConnectionAcceptor;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;

import org.osgi.service.io.ConnectorService;

/**
 * Connection manager responsibility is to manage the p2p connections. 
 * The connection manager monitors a pool of connections and sends keep 
 * alive messages to ensure that they are active. 
 *  
 */
public class ConnectionManagerImpl implements ConnectionManager{

	/**
	 * Size of each buffer handed out by allocateBuffer; a fresh array is created on every call.
	 */
	protected static final int BUFFER_SIZE = 16000;
    /**
     * Caps the pooled readers counted in readersCount; connections beyond the cap wait in the
     * pending queue. Not applied when ownConnectionThreads is set.
     */
    protected static final int MAX_READERS = 15;
    /**
     * First two bytes of the handshake. The initiator writes them and the acceptor checks them; on
     * a mismatch the acceptor closes the connection and returns without an exception.
     */
    protected static final int MAGIC_NUM = 0x726D;

    public static final int CLOSE = 0x1;	
    
    public static final int CLOSE_CODE_REDUNDANT = 0x1;	
   
    /**
	 * Connection framework to open online connections.
	 * 
	 */
    protected ConnectorService connector;

    /**
     * Pool used to execute the comm tasks.
     */
    private ThreadPoolManager threadPool;
  
    /**
     * The properties of the current host that has to be propagated 
     * as connection properties to the other party.
     */
    private Dictionary localHostProperties;

    /**
     * Acceptor for each available in this server net services.
     */
    private Hashtable serviceAcceptors = new Hashtable();
    
    /**
     * Global connection list. 
     * The key is the url of the connection.
     */
    private Hashtable connections = new Hashtable();
   
    /**
     * Global connection list. The key is the remote host UID
     * for the connection. This map is auxiliary to the connection 
     * list and it is used to detect redundant connections.
     */
    private Hashtable uidMap = new Hashtable();
    
    /**
     * Indicates if the comm framework is closed.
     */
    private boolean closed;
    
    /**
     * First connection in the pending queue.
     */
    private P2PConnectionImpl pendingQueueFirst;
    
    /**
     * Last connection in the pending queue.
     */
    private P2PConnectionImpl pendingQueueLast;

    /**
     * Queue synchronization object.
     */
    private Object queueSync = new Object();

    /**
     * Number of running readers.
     */
    private int readersCount = 0;

    /**
     * List of the subscribed for p2p open connection observers.
     */
    private Vector openConnectionListeners = new Vector();
    
    /**
     * Unique identifier of this host. 
     */
    private long hostUID;

    /**
     * The keep alive thread.
     */
    private Thread keepAliveThread;
    
    /**
     * If set to true each connection reader works in its own thread. 
     * Otherwise the readers run in the comm thread pool and their number 
     * is limited, the remaining connections being queued.
     */
    private boolean ownConnectionThreads = Boolean
            .getBoolean("mprm.be-comm.own.connection.threads");   
    
      
    /**
     * Creates a new connection manager infrastructure.
     * 
     * @param connector Connector instance that creates infrastructural connections.
     * @param threadPool Pool to be used to execute all comm tasks.
     * @param properties Properties of the current host.
     */
    public ConnectionManagerImpl(ConnectorService connector, ThreadPoolManager threadPool,
            Dictionary properties) {
        this.connector = connector;
        this.localHostProperties = properties;
        this.threadPool = threadPool;
        // Taken from the clock, so two hosts started in the same millisecond get the same UID.
        // Equal UIDs skip the uidMap lookup, which leaves only the URL match to detect redundancy.
        this.hostUID = System.currentTimeMillis();

        // The thread is started with this instance before the constructor returns.
        keepAliveThread = new KeepAliveThread(this);
        keepAliveThread.start();
    }

    /**
     * Open the underlying physical connection to the corresponding 
     * domain that can be used to open virtual connections over it. 
     * 
     * @param url URL of the domain and the underlying connection properties.
     * @return Established physical connection. It could be already existing or 
     * newly established.
     * @exception IOException If problem occurs on the physical connection establishment.
     */
    public P2PConnection openConnection(String url) throws IOException {        
        P2PConnectionImpl connection;
        // The lock is held only for the lookup, not across connector.open and the handshake.
        // Another thread may register the same URL meanwhile, hence the second check under the
        // lock after the handshake.
        synchronized (connections) {
            connection = (P2PConnectionImpl) connections.get(url);
            if (connection != null) {
                return connection;
            }
        }

        Connection underlyingC = connector.open(url);
        // The non-stream connection is closed before throwing so it is not left open.
        if (!(underlyingC instanceof StreamConnection)) {
            underlyingC.close();
            throw new IOException ("Invalid URL - " + url + ". mPRM connection framework requires stream oriented connection.");
        }
        
        DataOutputStream out;
        DataInputStream in;
        Long remoteHostUID;

        try {
        	connection = new P2PConnectionImpl(this, url,(StreamConnection) underlyingC, true);
        	out = connection.getOutputStream();
        	in = connection.getInputStream();
        	
        	// Handshake order is: magic (2 bytes), version byte 0, 8-byte UID, local properties,
        	// then read the remote UID and properties. The accepting side reads in this order
        	// before replying; changing the order on one side only makes the ends misparse or wait
        	// on each other.
        	out.writeShort(MAGIC_NUM);
        	//comm protocol version
        	out.write(0);
        	//connection UID
        	out.writeLong(hostUID);
        	connection.sendLocalProperties();
        	
        	remoteHostUID = new Long(in.readLong());
        	connection.setRemoteHostUID(remoteHostUID);
        	connection.readRemoteProperties();
			
			
		} catch (IOException e) {
			// Nothing is registered yet, so closing the transport and rethrowing leaves no state
			// behind.
			try {
				underlyingC.close();
			} catch (IOException e1) {}
			throw e;
		}
        
		boolean redundant = false;
        
		//now check for redundant connection
		synchronized (connections) {
			P2PConnectionImpl conn = (P2PConnectionImpl) connections.get(url);
			if (conn == null) {
				// Skipped when the remote UID equals ours, so a connection to this same host is
				// never treated as a duplicate by UID.
				if (remoteHostUID.longValue() != hostUID) {
					conn = (P2PConnectionImpl) uidMap.get(remoteHostUID);
				}
			}
			if (conn == null) {
				connection.setBlockingRead(false);
				connections.put(url, connection);
				this.uidMap.put(remoteHostUID, connection);
				Log.debug("SYSTEM.NET.CONNECTION.P2P",
						"Initiated connection to: " + url);
			} else {
				// A host already connected under another URL or UID wins. The new transport is
				// closed, the caller gets the existing connection, and listeners are not notified
				// again.
				connection = conn;
				redundant = true;
			}
		}
        
		if (redundant) {
			try {
				underlyingC.close();
			} catch (Exception e) {}
		}
		else {
			// The reader is started before listeners are told about the connection.
			addToPendingQueue(connection);
			connectionOpened(connection);
		}
        
        return connection;
    }


    /**
     * Provides access to the established connections.
     * 
     * @return Already established physical connections.
     */
    public P2PConnection[] getConnections() {
    	P2PConnection[] result;
    	synchronized (this.connections) {
            // Sized and filled under the same lock, so the array length always matches the number
            // of elements.
            result = new P2PConnection[this.connections.size()];
            int i = 0;
            Enumeration elements = this.connections.elements();
            while (elements.hasMoreElements()) {
            	result[i++] = (P2PConnection) elements.nextElement();
			}
		}
        
        return result;
    }

    /**
     * Stops work in all established connections.
     */
    public void close() {
    	synchronized (this.connections) {
    		this.closed = true;
    		if (this.keepAliveThread != null) {
    			this.keepAliveThread.interrupt();
            }
            
            // Loops over a snapshot array, so a close that removes its connection from the table
            // does not disturb the loop. The lock is reentrant, so getConnections can take it
            // again here.
            P2PConnection[] conns = getConnections();
            for (int i = 0; i < conns.length; i++) {
                try {
                    conns[i].close();
                } catch (IOException e) {}
            }
		}
	}

    /**
     * Associates a service acceptor with a connection service. 
     * 
     * @param service The service name.
     * @param acceptor The service specific acceptor, or <code>null</code> to remove it.
     */
    public void setNetService(String service, ServiceConnectionAcceptor acceptor) {
    	// Hashtable rejects null values, so a null acceptor has to be handled as a removal.
    	if (acceptor == null) {
    		this.serviceAcceptors.remove(service);
    		return;
    	}
    	this.serviceAcceptors.put(service,acceptor);
	}
    
    /**
     * Adds successfully established connection listener.
     * 
     * @param listener The listener to be added.
     */
    public void addConnectionOpenListener(P2PConnectionOpenListener listener) {
        synchronized (this.openConnectionListeners) {
            // Adding a listener that is already registered does nothing.
            if (!this.openConnectionListeners.contains(listener)) {
                this.openConnectionListeners.addElement(listener);
            }
        }
    }
    
    /**
     * Removes connection open listener.
     * 
     * @param listener The listener to be removed.
     */
    public void removeConnectionOpenListener(
            P2PConnectionOpenListener listener) {
        // Vector.removeElement locks the same Vector monitor that add synchronizes on.
        this.openConnectionListeners.removeElement(listener);
    }
    
    /**
     * Provides access to service acceptors for the particular service.
     * 
     * @param service The service name.
     * @return The acceptor or <code>null</code> if there is not acceptor registered 
     * for this service.
     */
    protected ServiceConnectionAcceptor getAcceptor(String service) {
    	return (ServiceConnectionAcceptor) this.serviceAcceptors.get(service);
	}

    /**
     * Registers some incoming connection.
     * 
     * @param url URL for the incoming connection.
     * @param conn The underlying infrastructure connection.
     * @exception IOException If IO error occurs during connection handshake.
     */
    public void connectionOpened(String url,StreamConnection conn) throws IOException {
        Log.debug("SYSTEM.NET.CONNECTION.P2P", "Accepted connection from: " + url);
        P2PConnectionImpl connection = new P2PConnectionImpl(this, url,
                 conn,false);
		DataInputStream dis = connection.getInputStream();
        //check magic number
		int magic = dis.readUnsignedShort();
		if (magic != MAGIC_NUM) {
			Log.debug("SYSTEM.NET.CONNECTION.P2P",
					"Invalid magic number. Close connection.");
			try {
				conn.close();
			} catch (Exception e) {
			}
			return;
		}
		//comm protocol version -- not checked
		dis.read();
		// The version byte read just before this is discarded.
		Long remoteHostUID = new Long(dis.readLong());
		connection.setRemoteHostUID(remoteHostUID);
        connection.readRemoteProperties();
        
        // The acceptor replies only after reading the initiator's UID and properties, the reverse
        // of the order in openConnection.
        connection.getOutputStream().writeLong(this.hostUID);        
        connection.sendLocalProperties();

        P2PConnectionImpl existing;
        
        
		synchronized (this.connections) {
			existing = (P2PConnectionImpl) this.connections.get(url);
			if (existing == null) {
				if (remoteHostUID.longValue() != hostUID) {
					existing = (P2PConnectionImpl) this.uidMap
							.get(remoteHostUID);
				}
			}
			if (existing == null) {
				Log.debug("SYSTEM.NET.CONNECTION.P2P", "New connection");
				connection.setBlockingRead(false);
				this.connections.put(url, connection);
				this.uidMap.put(remoteHostUID, connection);
			}
		}
		//If an existing active connection exists back off
		if (existing == null) {
			addToPendingQueue(connection);
			connectionOpened(connection);
		} else {
			try {
				// The new incoming connection replaces the registered one only if that one fails
				// isExpired or ping. Otherwise the new one is disconnected.
				if (existing.isExpired(60)) {
					throw new IOException("Connection expired");
				}
				existing.ping(6);
				try {
					connection.disconnect();
				} catch (Exception e) {
				}
			} catch (IOException e) {
				// Connection error, close and reopen
				synchronized (this.connections) {
					// Removal happens only if the old connection is still registered, because
					// another thread may already have removed or replaced it. The new connection
					// is registered either way.
					if (this.connections.contains(existing)) {
						existing.close();
						connections.remove(url);
						uidMap.remove(existing.getRemoteHostUID());
					}
					connection.setBlockingRead(false);
					connections.put(url, connection);
					uidMap.put(remoteHostUID, connection);
				}
				addToPendingQueue(connection);
				connectionOpened(connection);
			}
		}
    }

    /**
     * Notify all opened connection listeners for current connection opening. 
     * 
     * @param connection The opened connection.
     */
    protected void connectionOpened(P2PConnection connection) {
        // Listeners are notified from a copy, so they may add or remove listeners during the
        // callback. An exception in one listener is logged and the rest still run.
        Vector listeners = (Vector) this.openConnectionListeners.clone();

        for (int i = 0; i < listeners.size(); i++) {
            try {
                ((P2PConnectionOpenListener) listeners.elementAt(i))
                        .opened(connection);
            } catch (Exception e) {
                Log.error("SYSTEM.NET.CONNECTION.P2P", e);
            }
        }
    } 

    protected Dictionary getLocalProperties() {
        return this.localHostProperties;
    }

    
    
    /**
     * Removes closed connections.
     * 
     * @param url The url of closed connection.
     * @param conn The connection.
     */
    protected void connectionClosed(String url, P2PConnectionImpl conn) {
    	Log.debug("SYSTEM.NET.CONNECTION.P2P", "Closed connection to: " + url);
    	synchronized (this.connections) {
			// contains compares values. A connection that was replaced under the same URL
			// therefore cannot remove its replacement when it closes.
			if (this.connections.contains(conn)) {
                this.connections.remove(url);
				this.uidMap.remove(conn.getRemoteHostUID());
			}
		}
    }

    
    
    
    /**
     * Starts a reader for the connection, either in its own thread or in 
     * the thread pool; if the reader limit is reached the connection is queued.
     * 
     * @param connection The target connection.
     */
    private void addToPendingQueue(P2PConnectionImpl connection) {
        // Use a separate thread for every connection
        if (this.ownConnectionThreads) {
            // Bypasses readersCount and the pending queue entirely.
            new Thread(new P2PConnectionReaderStatic(this, connection),"P2P Connection Reader - " + connection.getRemoteURL()).start();
            return;
        }
        
        // Clears any stale link so an old chain is not appended along with this connection.
        connection.next = null;
        synchronized (this.queueSync) {
            if (this.pendingQueueLast == null) {
                // With the queue empty, a free slot starts the reader at once; otherwise this
                // connection becomes the only queued item.
                if (this.readersCount < MAX_READERS) {
                    this.readersCount++;
                    startReader(connection);
                } else {
                    this.pendingQueueFirst = connection;
                    this.pendingQueueLast = connection;
                }
            } else {
                this.pendingQueueLast.next = connection;
                this.pendingQueueLast = connection;
                // With a queue and a free slot, the new connection goes to the tail and the head
                // is started, keeping the order first in, first out.
                if (this.readersCount < MAX_READERS) {
                	// Volunteer for reader
                    P2PConnectionImpl nextConnection = this.pendingQueueFirst;
                    this.pendingQueueFirst = nextConnection.next;
                    nextConnection.next = null;
                    this.readersCount++;
                    startReader(nextConnection);
                }
            }
        }
    }

    /**
     * Reader `stopped` callback.
     * Either the reader continues with the next pending connection, 
     * or with the passed connection, or the reader count is decreased.
     * 
     * @param reader The reader instance which stopped.
     * @param connection Connection to be yielded by this reader instance.
     */
    protected void readerStopped(P2PConnectionReader reader, P2PConnectionImpl connection) {
        synchronized (this.queueSync) {
        	
            // A non-null connection means the reader wants to go on with it. With nobody waiting
            // it simply restarts, and readersCount is unchanged.
            if (this.pendingQueueFirst == null) {
                if (connection != null) {
                    // Keep reading the same connection
                	startReader(connection);
                } else {
                    // Decrease counter
                    this.readersCount--;
                }
            } else {
                // The slot passes to the queue head without changing readersCount, and the yielded
                // connection goes to the tail so queued connections take turns.
                P2PConnectionImpl nextConnection = this.pendingQueueFirst;
                this.pendingQueueFirst = nextConnection.next;
                nextConnection.next = null;
                // The queue became empty, so the yielded connection is its only item. If the
                // yielded connection is null, both ends become null and the queue is cleared.
                if (this.pendingQueueFirst == null) {
                    this.pendingQueueLast = connection;
                    this.pendingQueueFirst = connection;
                } else {
                    if (connection != null) {
                        this.pendingQueueLast.next = connection;
                        this.pendingQueueLast = connection;
                    }
                }
                startReader(nextConnection);
            }
        }
    }

    private void startReader(P2PConnectionImpl connection) {
        this.threadPool.execute(new P2PConnectionReader(this, connection),"P2P Connection Reader");
    }
    
    public ThreadPoolManager getThreadPool() {
        return this.threadPool;
    }
    
    /**
     * @return The thread pool for the multiplexed connection open listeners. 
     */
    protected ThreadPoolManager getOpenConnectionThreadPool() {
    	return this.threadPool;
    }
    
    /**
     * Replaces the stored properties, then resends them over every connection present at this
     * moment.
     */
    protected void sendLocalProperties(Hashtable properties) {
        this.localHostProperties = properties;
        P2PConnection[] conns = getConnections();
        
        for (int i = 0; i < conns.length; i++) {
            ((P2PConnectionImpl) conns[i]).resendLocalProperties();
        }
    }   
    
    protected byte[] allocateBuffer() {
        return new byte[BUFFER_SIZE];
    }

    protected boolean isClosed() {
        return this.closed;
    }

    
    protected void pingConnections() {
        // Works on a copy, so pings run without holding the table lock, and closes made during the
        // loop do not affect the enumeration.
        Hashtable connections = (Hashtable) this.connections.clone();
        Enumeration elements = connections.elements();
        while (elements.hasMoreElements()) {
            P2PConnectionImpl conn = (P2PConnectionImpl) elements.nextElement();
            try {
                // Only the side that opened a connection pings it.
                if (!conn.isClosed() && conn.isOriginator()) {
                    conn.ping();
                }
            } catch (IOException e) {
                Log.warning("SYSTEM.NET.CONNECTION.P2P", e);
                try {
                    conn.close();
                } catch (Exception e1) {}
            }
        }
    }
    
    
    
    public void dumpStatus(PrintStream writer) {
      writer.println("All Active P2P Connections");
      writer.println("--------------------------");
      Hashtable connections = this.connections;
      // Takes the same lock as every change to the table, so the size and the listing agree.
      synchronized (connections) {
			writer.println("Size: " + connections.size());
			Enumeration en = connections.elements();
			while (en.hasMoreElements()) {
				((P2PConnectionImpl) en.nextElement()).dumpStatus(writer);
				writer.println("--------------------------------------------------------");
			}
		}
      // With own threads the reader queue is never used, so its state is not printed.
      if (this.ownConnectionThreads) {
          return;
      }
      
      writer.println();
      synchronized (this.queueSync) {
          writer.println("P2P Reader Queue");
          writer.println("----------------");
          writer.println("Readers count: " + this.readersCount);
          writer.println("Queue Firts: " + this.pendingQueueFirst);
          writer.println("Queue Last: " + this.pendingQueueLast);
          P2PConnectionImpl queueItem = this.pendingQueueFirst;
          int i = 0;
          while(queueItem != null) {
              writer.println("Queued Connection " + i + ": " + queueItem);
              queueItem = queueItem.next;
              i++;
          }
      }
      
    }
}
