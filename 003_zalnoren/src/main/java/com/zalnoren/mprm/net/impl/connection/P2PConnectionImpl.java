package com.zalnoren.mprm.net.impl.connection;

import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.ConnectionManager;
import com.zalnoren.mprm.net.connection.NetService;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.connection.P2PConnectionListener;
import com.zalnoren.mprm.net.connection.ServiceConnectionAcceptor;
import com.zalnoren.mprm.util.externalizable.DictionaryStreamer;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;

/**
 * Implements a P2P connection over a <code>StreamConnection</code> object.
 * The class receives notifications about arriving data. The incoming messages
 * are parsed and are passed to the target <code>NetServiceImpl</code>. See
 * the protocol description for more information about the protocol commands.
 * 
 * 
 */
public class P2PConnectionImpl implements P2PConnection {	

	/**
	 * The underlying stream connection
	 */
	private StreamConnection connection;

	/**
	 * Connection URL
	 */
	private String url;

	/**
	 * Properties of the remote host
	 */
	private Dictionary remoteHostProperties;

	/**
	 * Is the local connection end the originator for this connection?
	 */
	private boolean originator;

	/**
	 * The connection manager to which this connection belongs
	 */
	private ConnectionManagerImpl manager;

	/**
	 * ControlService added to every P2P connection to send close, open net
	 * service requests and other commands
	 */
	private ControlService controlService;

	/**
	 * Array of added NetServices local code -> NetService Hashtable of added
	 * NetServices : serviceName -> NetService Added connection acceptors for
	 * local service name -> acceptor Vector of registered listeners
	 */
	private Vector netServices = new Vector(10);
	private Hashtable netServiceNames = new Hashtable(10);
	private Hashtable serviceAcceptors = new Hashtable();
	private Vector connectionListeners = new Vector(2);

	/**
	 * Streams to the connection
	 */
	private DataInputStream in;

	private DataOutputStream out;

	/**
	 * Maximum local net service code, and the freed local codes that are
	 * available for reuse
	 */
	private static final int MAX_CODE = 255;
	/**
	 * Codes freed by clearNetService or serviceCloseRequest. getNewLocalCode reuses them last-in
	 * first-out.
	 */
	private Vector freedLocalCodes = new Vector(5);

	/**
	 * The next connection in the connection pool
	 */
	protected P2PConnectionImpl next;
	
	private Hashtable context = new Hashtable(7);
	/**
	 * -1 until setRemoteHostUID is called.
	 */
	private Long remoteHostUID = new Long(-1);
	
	private long lastHitTime = System.currentTimeMillis();

	/**
	 * Creates a P2P connection wrapper over a StreamConnection.
	 * 
	 * @param connManager Connection manager instance.
	 * @param url Connection URL.
	 * @param connection Low level P2P stream connection.
	 * @param originator Is the local P2P peer the originator of this connection?
	 * @throws IOException if the connection streams cannot be opened
	 */
	public P2PConnectionImpl(ConnectionManagerImpl connManager, String url,
			StreamConnection connection, boolean originator) throws IOException {
		this.manager = connManager;
		this.url = url;
		this.connection = connection;
		this.originator = originator;
		this.in = new DataInputStream(connection.openInputStream());
		// Output is buffered in 5000-byte blocks, so writers must flush for data to leave, as
		// sendLocalProperties does.
		this.out = new DataOutputStream(new BufferedOutputStream(connection.openOutputStream(), 5000));
		this.controlService = new ControlService(this);
		
	}
	
	public void setRemoteHostUID(Long uid) {
		remoteHostUID = uid;
	}
	
	public java.lang.Long getRemoteHostUID() {
		return remoteHostUID;
	}

	public String getRemoteURL() {
		return url;
	}

	public boolean isConnectedToBackendHost() {
		// Boolean(String) is true only for "true" ignoring case, so an absent or non-String
		// property gives false.
		return new Boolean(getProperty("backend.host")).booleanValue();
	}

	public String getRemoteHostId() {
		return getProperty("mprm.host.id");
	}

	public String[] getRemoteHostRoles() {
		return (String[]) remoteHostProperties.get("host.roles");
	}

	/**
	 * A property whose value is not a String yields null instead of an exception.
	 */
	public String getProperty(String propertyName) {
		try {
			return (String) remoteHostProperties.get(propertyName);
		} catch (ClassCastException e) {
			return null;
		}
	}

	public boolean isOriginator() {
		return originator;
	}

	public void setConnectionAcceptor(String netServiceName,
			ServiceConnectionAcceptor acceptor) {
		if (acceptor == null) {
			serviceAcceptors.remove(netServiceName);
		} else {
			serviceAcceptors.put(netServiceName, acceptor);
		}
	}

	/**
	 * Only the originator picks codes. It allocates one locally before asking the remote end; the
	 * other end sends 0 and takes the code from the reply. Codes are 1-based and stored at index
	 * code - 1.
	 */
	public NetService getNetService(String serviceName) throws IOException {
		if (isClosed()) {
			throw new IOException("Connection is closed."); // NLS exception
		}
		NetServiceImpl result;
		int code = 0;
		synchronized (netServices) {
			result = (NetServiceImpl) netServiceNames.get(serviceName);
			if (result != null) {
				return result;
			}
			if (originator) {
				code = getNewLocalCode();

				result = new NetServiceImpl(this, serviceName, code);

				// Grow so index code - 1 exists. For example, code 3 with size 1 grows to size 3.
				if (netServices.size() < code) {
					netServices.setSize(code);
				}
				netServices.setElementAt(result, code - 1);
				netServiceNames.put(serviceName, result);
			}
		}

		try {
			Log.debug("SYSTEM.NET.CONNECTION", this + " - Opening Net Service: " + serviceName + " Code: " + code);
			code = controlService.openNetService(serviceName, code);
			Log.debug("SYSTEM.NET.CONNECTION", this + " - Opened Net Service: " + serviceName + " Code: " + code);
		} 
		catch (IOException e) {
			// The service registered above is removed and its code put back for reuse when the open fails.
			if (originator) {
				synchronized (netServices) {
					if (netServiceNames.get(serviceName) == result) {
						netServices.setElementAt(null, code - 1);
						netServiceNames.remove(serviceName);
						freedLocalCodes.addElement(new Integer(code));
					}
				}
			}
			throw e;
		}

		// Checks the code the remote end chose, then looks up the name again under the lock,
		// because openRequest may have registered the same name meanwhile.
		if (!originator) {
			if (code < 1 || code > MAX_CODE) {
				throw new IOException("Invalid net service code: " + code); // NLS exception.
			}
			synchronized (netServices) {
				result = (NetServiceImpl) netServiceNames.get(serviceName);
				if (result == null) {
					result = new NetServiceImpl(this, serviceName, code);
					if (netServices.size() < code) netServices.setSize(code);
					netServices.setElementAt(result, code - 1);
					netServiceNames.put(serviceName, result);
				}
			}
		}
		return result;
	}

	// /////////// MANAGEMENT OF CONNECTION HANDLERS ////////////
	public void addConnectionListener(P2PConnectionListener listener) {

		synchronized (connectionListeners) {
			if (!connectionListeners.contains(listener)) {
				connectionListeners.addElement(listener);
			}
		}
	}

	public void removeConnectionListener(P2PConnectionListener listener) {
		connectionListeners.removeElement(listener);
	}

	private void notifyClosed(int closeType, int closeCode) {
		Log.debug("SYSTEM.NET.CONNECTION", this + " - Connection closed. Type: " + closeType + " Code: " + closeCode);
		Vector listeners = (Vector) connectionListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			try {
				((P2PConnectionListener) listeners.elementAt(i))
						.connectionClosed(closeType, closeCode, this);
			} catch (Throwable e) {
				Log.warning("SYSTEM.NET.CONNECTION", "Error in listener method", e); // NLS
			}
		}
	}

	/**
	 * Order: the manager forgets the connection, services are aborted by disconnect, listeners are
	 * told, and only then are the tables cleared.
	 */
	public void close(int code) {
		Log.debug("SYSTEM.NET.CONNECTION", "Close connection " + this); // NLS
		manager.connectionClosed(url, this);
		disconnect();
		notifyClosed(1, code);
		releaseResources();
	}

	public void abort(int closeType) {
		Log.debug("SYSTEM.NET.CONNECTION", "Abort connection " + this); // NLS
		manager.connectionClosed(url, this);
		disconnect();
		notifyClosed(closeType, 0);
		releaseResources();
	}

	/**
	 * Same as abort with close type 1 and close code 0.
	 */
	public void close() {
		abort(1);
	}
	
	private void releaseResources() {
		context.clear();
		// Clear the net services
		netServices.clear();
		netServiceNames.clear();
		serviceAcceptors.clear();
		connectionListeners.clear();
	}
	
	public void setConnectionContext(String key, Object value) {
		context.put(key, value);
	}
	
	public Object getConnectionContext(String key) {
		return context.get(key);
	}

	public ConnectionManager getConnectionManager() {
		return manager;
	}

	protected void disconnect() {
		Connection conn;
		synchronized (this) {
			// Swapped to null under the lock, so isClosed turns true before the stream is closed.
			conn = this.connection;
			connection = null;
		}
		try {
			conn.close();
		} catch (Exception e) {
		}

		// Iterates a copy. Null entries are freed code slots.
		Vector temp = (Vector)netServices.clone();
		
		for (int i = 0; i < temp.size(); i++) {
			NetServiceImpl service = (NetServiceImpl) temp.elementAt(i);
			if (service != null) {
				try {
					service.abort();
				} catch (Exception e) {
				}
			}
		}

		try {
			controlService.abort();
		} catch (Exception e) {}
	}

	/**
	 * Reads the properties from the remote host.
	 * 
	 * @throws IOException
	 */
	protected synchronized void readRemoteProperties() throws IOException {
		remoteHostProperties = DictionaryStreamer.readDictionary(in, Hashtable.class);
		Log.debug("SYSTEM.NET.CONNECTION", "Remote Properties: " + remoteHostProperties);
	}

	/**
	 * Sends the properties of the local host to the remote host
	 * 
	 * @throws IOException
	 */
	protected synchronized void sendLocalProperties() throws IOException {
		Dictionary props = manager.getLocalProperties();
		if (props == null) {
			// props can only be locked when it is non-null. Locking keeps it unchanged while it is
			// serialized.
			DictionaryStreamer.writeDictionary(out, props);
		} 
		else {
			synchronized (props) {
				DictionaryStreamer.writeDictionary(out, props);
			}
		}
		// Needed because out is buffered.
		out.flush();
	}

	/**
	 * Update the remote host properties.
	 * 
	 * @param properties New remote host properties.
	 */
	protected void remotePropertiesChanged(Dictionary properties) {
		this.remoteHostProperties = properties;
		Vector listeners = (Vector) connectionListeners.clone();
		for (int i = 0; i < listeners.size(); i++) {
			try {
				((P2PConnectionListener) listeners.elementAt(i))
						.propertiesChanged(this);
			} 
			catch (Throwable e) {
				Log.warning("SYSTEM.NET.CONNECTION", "Error in listener method", e); // NLS
			}
		}
	}

	/**
	 * Sends the local properties to the remote host
	 */
	protected void resendLocalProperties() {
		controlService.sendProperties(manager.getLocalProperties());
	}

	/**
	 * Returns the input stream for read connection data
	 * 
	 * @return Returns the input stream.
	 */
	protected DataInputStream getInputStream() {
		return in;
	}

	/**
	 * Returns the output stream for write connection data
	 * 
	 * @return Returns the output stream.
	 */
	protected DataOutputStream getOutputStream() {
		return out;
	}

	/**
	 * Sends a "ping" message over this connection with a 60 second timeout.
	 * @throws IOException
	 */
	protected void ping() throws IOException {
		controlService.ping(60);
	}
	
	protected void ping(int timeoutSec) throws IOException {
		controlService.ping(timeoutSec);
	}

	public boolean isClosed() {
		return connection == null;
	}

	protected NetServiceImpl getNetService(int code) {
		// Code 0 always means the control service. Other codes map to index code - 1, and a code
		// past the end yields null.
		if (code == 0) return controlService;
		NetServiceImpl result;
		synchronized (netServices) {
			if (code < 0 || code > netServices.size()) return null;
			result = (NetServiceImpl) netServices.elementAt(code - 1);
		}
		return result;
	}

	protected void setBlockingRead(boolean on) {
		StreamConnection c = this.connection;
		// The connection is cast to Dictionary to set "timeout": 0 when blocking reads are
		// requested, 5 otherwise.
		if (c != null) {
			((Dictionary) c).put("timeout", new Integer(on ? 0 : 5)); // NLS
		}
	}

	protected ThreadPoolManager getThreadPool() {
		return manager.getThreadPool();
	}
	
	protected ThreadPoolManager getOpenConnectionThreadPool() {
		return manager.getOpenConnectionThreadPool();
	}

	protected int openRequest(int serviceCode, String serviceName) throws IOException {
		Log.debug("SYSTEM.NET.CONNECTION", this + " - Processng NetService openRequest - service name : " + serviceName + " service code: " + serviceCode);
		synchronized (netServices) {
			NetServiceImpl service = (NetServiceImpl) netServiceNames.get(serviceName);
			if (service != null) {
				Log.debug("SYSTEM.NET.CONNECTION", this + " - Net service Already registered - code: " + service.getServiceId());
				return service.getServiceId();
			}
			// A name that is already registered keeps its code. Otherwise the originator ignores
			// the requested code and assigns its own, while the other end accepts the remote code
			// if it lies in 1..MAX_CODE.
			if(originator) {
				serviceCode = getNewLocalCode();
			}
			if (serviceCode < 1 || serviceCode > MAX_CODE) {
				throw new IOException("Invalid net service code: " + serviceCode); // NLS exception.
			}
			service = new NetServiceImpl(this, serviceName, serviceCode);
			if (netServices.size() < serviceCode) {
		        netServices.setSize(serviceCode);
		    }
			// An occupied slot is overwritten; only a warning is logged.
			if(netServices.elementAt(serviceCode - 1) != null) {
				NetServiceImpl ex = (NetServiceImpl) netServices.elementAt(serviceCode - 1);
				Log.warning("SYSTEM.NET.CONNECTION", this + " - Net service collision in " + getRemoteURL() + ". Code " + serviceCode + " is already occupied by " + ex.getServiceName());
			}
			netServices.setElementAt(service, serviceCode - 1);
			netServiceNames.put(serviceName, service);
			Log.debug("SYSTEM.NET.CONNECTION", this + " - Assigned Net Service code for serviceName: " + serviceName + " is " + serviceCode);
			return serviceCode;
		}
	
	}

	protected void clearNetService(NetServiceImpl service) {
		synchronized (netServices) {
			netServices.setElementAt(null, service.getServiceId() - 1);
			// The code becomes available to getNewLocalCode again.
			freedLocalCodes.addElement(new Integer(service.getServiceId()));
			netServiceNames.remove(service.getServiceName());
		}
	}

	protected void serviceCloseRequest(int serviceCode) {
		synchronized (netServices) {
			if (serviceCode < 1 || serviceCode > netServices.size()) {
				return;
			}
			Integer key = new Integer(serviceCode);
			NetServiceImpl service = (NetServiceImpl) netServices.elementAt(serviceCode -1);
			if(service != null) {
				netServices.setElementAt(null, serviceCode -1);
				freedLocalCodes.addElement(key);
				netServiceNames.remove(service.getServiceName());
				service.abort();
			}
		}
	}

	/**
	 * Callers hold the netServices lock. Codes run from 1 to MAX_CODE; growing by one reserves a
	 * null slot, so size 4 yields code 5.
	 */
	private int getNewLocalCode() throws IOException {
		if (freedLocalCodes.size() > 0) {
			int result = ((Integer) freedLocalCodes.lastElement()).intValue();
			freedLocalCodes.removeElementAt(freedLocalCodes.size() - 1);
			return result;
		}
		if (netServices.size() < MAX_CODE) {
			netServices.setSize(netServices.size() + 1);
			return netServices.size();
		}
		throw new IOException("Maximum number of open net services exceeded: " + MAX_CODE); // NLS exception.
	}

	protected ServiceConnectionAcceptor getAcceptor(String serviceName) {
		ServiceConnectionAcceptor result = (ServiceConnectionAcceptor) serviceAcceptors.get(serviceName);

		// A per-connection acceptor takes precedence over the one held by the manager.
		return result != null ? result : manager.getAcceptor(serviceName);
	}

	protected void hit() {
		lastHitTime = System.currentTimeMillis();	
	}
	
	protected boolean isExpired(int timeoutSec) {
		long currentTime = System.currentTimeMillis();
		// For example, with timeoutSec 30 the connection is expired once more than 30000 ms have
		// passed since the last hit().
		return (currentTime - lastHitTime) > timeoutSec * 1000;
	}
	
	public String toString() {
		return "P2PConnection(" + url + ")";
	}

	public void dumpStatus(PrintStream writer) {
		writer.println("Connection url: " + url);
		writer.println("Connection originator: " + (originator ? "LOCAL" : "REMOTE" ));
		writer.println("Remote host properties: " + remoteHostProperties);
		writer.println("\n----------------------NET SERVICES--------------------------");
		controlService.dumpStatus(writer);
		for(int i = 0; i < netServices.size(); i ++) {
			NetServiceImpl service = (NetServiceImpl) netServices.elementAt(i);
			if (service != null) {
				service.dumpStatus(writer);
			}
		}
		writer.println("");
		writer.println("------------------------------------------------------------");
		
	}
	
}
