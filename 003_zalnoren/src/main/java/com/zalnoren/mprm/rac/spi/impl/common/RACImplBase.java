/*
 * Implements a remote access client over a peer connection that several clients may share. The
 * constructor registers the client in the connection's "rac" context list, and init is a separate
 * step that must follow it. Init checks server state through system RPC and loads the remote
 * access server URLs and the control center URL. It may then move to the control center or to a
 * redirection URL, and finally opens an RPC session and attaches the connection's event service.
 * When the connection is closed remotely, restoreSession tries each remote access server URL in
 * turn. The shared "rac" list decides which client closes the connection, and the "event.service"
 * context decides which service holds each client's listeners.
 */
package com.zalnoren.mprm.rac.spi.impl.common;

import com.zalnoren.mprm.auth.client.CredentialsManager;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.connection.NetService;
import com.zalnoren.mprm.net.connection.P2PConnection;
import com.zalnoren.mprm.net.connection.P2PConnectionListener;
import com.zalnoren.mprm.net.impl.event.rac.RACEventService;
import com.zalnoren.mprm.net.impl.rpc.ConnectionManager;
import com.zalnoren.mprm.net.impl.rpc.RPCConnection;
import com.zalnoren.mprm.net.impl.rpc.rac.RPCSession;
import com.zalnoren.mprm.net.impl.rpc.rac.RemoteRPCNode;
import com.zalnoren.mprm.net.sysrpc.SystemRPCConnection;
import com.zalnoren.mprm.net.sysrpc.SystemRPCService;
import com.zalnoren.mprm.rac.ConnectionListener;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.util.threadpool.ThreadPoolManager;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class RACImplBase extends RemoteAccessClient implements P2PConnectionListener, ConnectionManager {

	/**
	 * Current peer connection, swapped by reconnect; null means closed, and isConnected and
	 * checkConnected rely on that.
	 */
	private P2PConnection connection;

	// Redirect url for the control center
	private String ccURL;

	// Remote access servers.
	private String[] rasURLs;

	private final String userName;

	private final Dictionary credentials;

	/**
	 * Lazily filled by getService and cleared in closed().
	 */
	protected Hashtable services = new Hashtable();

	private RPCConnection rpcConnection;

	private RPCSession rpcSession;

	private RACEventService eventService;

	// This client's listeners, taken out of a shared event service when the client moved to another
	// connection, until the new connection's service takes them.
	private Hashtable movedListeners;

	/**
	 * Set to null by closed(), after which addConnectionListener adds nothing and reconnected
	 * notifies nobody.
	 */
	private Vector listeners = new Vector(4);
	private final Object listenersLock = new Object();

	private final boolean connectToCC;

	/**
	 * Taken from the parameters, but switchToControlCenter(true) forces it to true for the
	 * duration of its init call.
	 */
	private boolean dontRestore;

	public RACImplBase(P2PConnection connection, final String userName, final Dictionary credentials,
			Dictionary params) throws Exception {
		Log.debug("SYSTEM.RAC", "Creating Remote Access Client. Connection params: " + params);
		this.connection = connection;
		this.userName = userName;
		this.credentials = credentials;
		// Registering before init lets a failing init call closeSession, which then closes the
		// connection if this was its only client.
		assignSession(connection);
		// With null parameters both flags are false.
		connectToCC = getBoolean(params, "connect.to.cc");
		dontRestore = getBoolean(params, "dont.reconnect");
	}

	/**
	 * On any failure the client leaves the current connection and the exception is rethrown
	 * unchanged.
	 */
	protected void init() throws Exception {
		try {
			SystemRPCService sysRPC = getSystemRPC();
			SystemRPCConnection sysConnection = sysRPC.getSysRPCConnection(connection);

			// test connection
			if (!isServerReady(sysConnection, false)) {
				throw new ManagementException("The mPRM server is still starting up.");
			}
			initRASInfo(sysConnection);

			// The control center request takes precedence; the redirection URL is followed only
			// when neither flag is set.
			if (connectToCC) {
				switchToControlCenter(false);

			} else if (!dontRestore) {
				switchConnection(sysConnection);
			}
			initRPCService();
			initEventService();
			connection.addConnectionListener(this);
			// The listener is added first, so a close that already happened is caught by this
			// check rather than by a callback.
			if (connection.isClosed()) {
				throw new ManagementException("Connection is closed.");
			}
		} catch (Exception e) {
			closeSession(connection);
			throw e;
		}
	}

	/**
	 * Creation runs outside the lock, so two threads may each build an object; the first one
	 * stored wins and the other is dropped. A null result is returned but not cached, so it is
	 * retried on the next call.
	 */
	public Object getService(String serviceName) throws ManagementException {
		Object service = services.get(serviceName);
		if (service == null) {
			service = createServiceObject(serviceName);
			if (service == null) {
				return null;
			}
			synchronized (services) {
				Object s = services.get(serviceName);
				if (s != null) {
					service = s;
				} else {
					services.put(serviceName, service);
				}
			}
		}
		return service;
	}

	public RemoteReference getRemoteReference(String className, Class clientType) throws ManagementException {
		checkConnected();
		return getRemoteReference(className, null, clientType);
	}

	public RemoteReference getRemoteReference(String className, String filter, Class clientType)
			throws ManagementException {
		checkConnected();
		try {
			// The lookup uses the client type's class loader, or null when no type is given.
			return rpcSession.getRemoteReference(className, filter,
					clientType != null ? clientType.getClassLoader() : null);
		} catch (ManagementException e) {
			throw e;
		} catch (Exception e) {
			throw new ManagementException(e);
		}
	}

	public NetService getNetService(String serviceName) throws ManagementException {
		checkConnected();
		try {
			return connection.getNetService(serviceName);
		} catch (IOException e) {
			throw new ManagementException(e);
		}
	}

	public void addEventListener(String topic, EventListener listener) throws ManagementException {
		checkConnected();
		eventService.addEventListener(topic, listener, this);
	}

	public void addEventListener(String topic, Dictionary properties, EventListener listener)
			throws ManagementException {
		checkConnected();
		eventService.addEventListener(topic, properties, listener, this);
	}

	public void removeEventListener(String topic, EventListener listener) {
		if (eventService != null) {
			eventService.removeEventListener(topic, listener);
		}
	}

	/**
	 * Unknown roles (null) count as connected to the control center, and a missing connection
	 * counts as not connected.
	 */
	public boolean isConnectedToControlCenter() {
		if (connection == null) {
			return false;
		}
		String[] roles = connection.getRemoteHostRoles();
		if (roles == null) {
			return true;
		}
		for (int i = 0; i < roles.length; i++) {
			if ("mprm.cc".equals(roles[i])) {
				return true;
			}
		}
		return false;
	}

	public void switchToControlCenter() throws ManagementException {
		checkConnected();
		switchToControlCenter(true);
	}

	/**
	 * Null or empty roles, or a role "mprm.cc" already present, mean there is nothing to do. With
	 * init false the caller is init itself, which continues its own setup afterwards.
	 */
	private void switchToControlCenter(boolean init) throws ManagementException {
		String[] roles = connection.getRemoteHostRoles();
		if (roles == null || roles.length == 0) {
			return;
		}
		for (int i = 0; i < roles.length; i++) {
			if (roles[i].equals("mprm.cc")) {
				return;
			}
		}
		if (ccURL == null) {
			throw new ManagementException("Unable to determine Control Center host.");
		}
		try {
			// The control center only has to report a non-zero state, not state 8.
			reconnect(ccURL, false);
		} catch (Exception e) {
			throw new ManagementException(e);
		}

		if (init) {
			// Raising the flag stops the nested init from following a redirection away from the
			// control center; the finally block restores it even on failure.
			boolean oldRestoreFlag = dontRestore;
			// prevent automatic re-connects
			dontRestore = true;
			try {
				init();
			} catch (Exception e) {
				throw new ManagementException(e);
			} finally {
				dontRestore = oldRestoreFlag;
			}
		}
		reconnected();
	}

	public void addConnectionListener(ConnectionListener l) {
		synchronized (listenersLock) {
			if (listeners != null && !listeners.contains(l)) {
				listeners.addElement(l);
			}
		}
	}

	public void removeConnectionListener(ConnectionListener l) {
		// Reads the field without the lock, relying on Vector's own synchronization; after close
		// the field is null and nothing happens.
		Vector list = listeners;
		if (list != null) {
			list.removeElement(l);
		}
	}

	public boolean isConnected() {
		return connection != null;
	}

	public void checkConnected() throws ManagementException {
		if (!isConnected()) {
			throw new ManagementException("Connection is closed.");
		}
	}

	public void close() {
		if (connection != null) {
			if (rpcSession != null) {
				rpcSession.close();
			}
			closed();
		}
	}

	public String getUserName() {
		return userName;
	}

	private void initRASInfo(SystemRPCConnection sysConnection) {
		try {
			// A failure here is only logged and leaves both fields unchanged, so later restore or
			// control center switches may have no target.
			Object ret = sysConnection.invoke("ras", "getRASUrls", null);
			String rasURLList = (String) ret;
			rasURLs = parseURLs(rasURLList);
			ret = sysConnection.invoke("ras", "getCCUrl", null);
			ccURL = (String) ret;
		} catch (Exception e) {
			Log.error("SYSTEM.RAC", e);
		}
	}

	/**
	 * Empty tokens are skipped, so "a;;b" gives {"a","b"}, while "" or ";;" give null just as a
	 * null list does.
	 */
	private String[] parseURLs(String urlList) {
		if (urlList == null) {
			return null;
		}
		Vector temp = new Vector();

		StringTokenizer tokenizer = new StringTokenizer(urlList, ";");
		while (tokenizer.hasMoreTokens()) {
			temp.addElement(tokenizer.nextToken());
		}
		if (temp.size() == 0) {
			return null;
		}
		Log.debug("SYSTEM.RAC", "mPRM Remote Access Servers: " + temp);
		String[] result = new String[temp.size()];
		temp.copyInto(result);
		return result;
	}

	public void connectionClosed(int direction, int error, P2PConnection conn) {
		if (conn == connection) {
			// A local close ends the client at once; a remote close ends it only when no remote
			// access server accepts a reconnect.
			if (direction == P2PConnectionListener.TYPE_LOCAL_CLOSE || !restoreSession()) {
				connection = null;
				closed();
			}
		}
	}

	public void propertiesChanged(P2PConnection conn) {

	}

	/**
	 * When reached from connectionClosed the connection is already null, so closeSession does
	 * nothing.
	 */
	protected void closed() {
		rpcSession = null;
		rpcConnection = null;
		closeSession(connection);
		eventService = null;
		connection = null;
		Vector list;
		// Swapping the list to null under the lock means each listener gets one disconnect event
		// and later additions are refused; notification runs outside the lock.
		synchronized (listenersLock) {
			list = listeners;
			listeners = null;
		}
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++)
			try {
				((ConnectionListener) list.elementAt(i)).event(ConnectionListener.EVENT_DISCONNECTED);
			} catch (Exception e) {
				Log.error("SYSTEM.RAC", e);
			}
		try {
			services.clear();
		} catch (Exception e) {
			// ignore
		}
	}

	private void reconnected() {
		Vector list;
		synchronized (listenersLock) {
			if (listeners == null) {
				return;
			}
			// Listeners are notified from a copy, so they may add or remove listeners during the
			// callback.
			list = (Vector) listeners.clone();
		}
		for (int i = 0; i < list.size(); i++) {
			try {
				((ConnectionListener) list.elementAt(i)).event(ConnectionListener.EVENT_RECONNECTED);
			} catch (Exception e) {
				Log.error("SYSTEM.RAC", e);
			}
		}
	}

	/**
	 * The state string is parsed as an integer: "3" passes init's check but fails a reconnect that
	 * requires 8. A null state throws, and so does a non-numeric one, through parseInt.
	 */
	private boolean isServerReady(SystemRPCConnection sysConnection, boolean hostOperational) throws Exception {
		Object ret = sysConnection.invoke("system", "getState", null);
		String state = (String) ret;
		if (state != null) {
			if (hostOperational) {
				return Integer.parseInt(state) == 8;
			}
			return Integer.parseInt(state) != 0;
		}
		throw new Exception("The status of the mPRM server is unkwon.");
	}

	private void switchConnection(SystemRPCConnection sysConnection) {
		try {
			Object ret = sysConnection.invoke("ras", "getRedirectionUrl", null);
			String newURL = (String) ret;
			Log.debug("SYSTEM.RAC", "Redirection url: " + newURL);
			// Redirection happens only to a different URL; any error is logged and the client
			// stays on its current connection.
			if (newURL != null && !newURL.equals(connection.getRemoteURL())) {
				reconnect(newURL, true);
			}
		} catch (Exception e) {
			Log.error("SYSTEM.RAC", e);
		}
	}

	/**
	 * The connection manager may hand back the current connection, and then nothing changes.
	 */
	private void reconnect(String url, boolean hostOperational) throws Exception {
		com.zalnoren.mprm.net.connection.ConnectionManager connManager = connection.getConnectionManager();
		P2PConnection newConnection = connManager.openConnection(url);
		if (newConnection == connection) {
			return;
		}
		Log.debug("SYSTEM.RAC", "Reconnect to " + url);
		// The new connection gets this client before the check, so the failure path's closeSession
		// can close it when no other client uses it.
		assignSession(newConnection);
		try {
			SystemRPCService sysRPC = getSystemRPC();
			SystemRPCConnection sysConnection = sysRPC.getSysRPCConnection(newConnection);

			// test connection
			if (!isServerReady(sysConnection, hostOperational)) {
				throw new ManagementException("Remote host on " + url + " is starting up.");
			}
			P2PConnection oldConnection = connection;
			// The field is switched before the old session is closed, so closeSession sees the old
			// connection as foreign and keeps this client's listeners in movedListeners.
			connection = newConnection;
			closeSession(oldConnection);
			newConnection.addConnectionListener(this);
		} catch (Exception e) {
			closeSession(newConnection);
			throw e;
		}
	}

	/**
	 * URLs are tried in order, and the first whose reconnect, init and notification all succeed
	 * ends the search. Failures are swallowed, so the result only says whether any URL worked.
	 */
	private boolean restoreSession() {
		Log.debug("SYSTEM.RAC", "Enter restoreSession");
		if (connectToCC || dontRestore || rasURLs == null) {
			Log.debug("SYSTEM.RAC", "connectToCC: " + connectToCC + " dontRestore: " + dontRestore);
			return false;
		}

		for (int i = 0; i < rasURLs.length; i++) {
			Log.debug("SYSTEM.RAC", "Try to reconnect to " + rasURLs[i]);
			try {
				reconnect(rasURLs[i], true);
				init();
				reconnected();
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	private synchronized void initRPCService() throws Exception {
		RemoteRPCNode rpcNode = getRemoteRPCNode();
		rpcConnection = rpcNode.getRPCConnection(connection);
		// Credentials that name an authentication service get their proof (e.g. a signed challenge) for each open.
		if (credentials != null && credentials.get(CredentialsManager.AUTHENTICATION_SERVICE_NAME) != null) {
			getCredentialsManager().preprocessCredentials(credentials, userName, (String) credentials.get(USER_PASSWORD));
		}
		// The first call opens the session; after a reconnect the same session object is rebound
		// to the new RPC connection.
		if (rpcSession == null) {
			rpcSession = rpcNode.openSession(rpcConnection, userName, credentials, this);
		} else {
			rpcSession.setConnection(rpcConnection, userName, credentials);
		}
	}

	/**
	 * There are three cases. With no service on the connection and none held, a new one is created
	 * and published. With none on the connection but one held, the held one is published and
	 * re-registered. With one already there, this client's listeners are moved into it and it is
	 * adopted.
	 */
	private void initEventService() throws Exception {
		P2PConnection connection = this.connection;
		RACEventService existing;
		boolean toReregister = false;
		// Uses the same connection monitor as assignSession and closeSession, so only one client
		// publishes a service per connection.
		synchronized (connection) {
			existing = (RACEventService) connection.getConnectionContext("event.service");
			if (existing == null) {
				if (eventService == null) {
					eventService = new RACEventService(getThreadPoolManager(), connection);
				} else {
					toReregister = true;
				}
				connection.setConnectionContext("event.service", eventService);
			}
		}
		if (existing != null) {
			if (eventService != null) {
				existing.importListeners(eventService.exportListeners(), this);
			}
			eventService = existing;
		} else if (toReregister) {
			eventService.reregister(connection);
		}
		// Listeners taken out of a shared service on the previous connection are restored here,
		// then dropped.
		if (movedListeners != null) {
			eventService.importListeners(movedListeners, this);
			movedListeners = null;
		}
	}

	public synchronized RPCConnection getConnection() {
		return rpcConnection;
	}

	private boolean getBoolean(Dictionary params, String key) {
		if (params == null) {
			return false;
		}
		Object value = params.get(key);
		// Only the text "true", in any case, counts; a missing key gives false.
		return value != null && "true".equalsIgnoreCase(value.toString());
	}

	private void assignSession(P2PConnection connection) {
		synchronized (connection) {
			// The "rac" context lists every client on this connection, and a client already listed
			// is not added twice.
			Vector sessions = (Vector) connection.getConnectionContext("rac");
			if (sessions == null) {
				sessions = new Vector();
				connection.setConnectionContext("rac", sessions);
			}
			if (!sessions.contains(this)) {
				sessions.addElement(this);
			}
		}
	}

	private void closeSession(P2PConnection connection) {
		// A null connection is ignored, and this client stops listening before the connection may
		// be closed below.
		if (connection == null) {
			return;
		}
		connection.removeConnectionListener(this);
		synchronized (connection) {
			Vector sessions = (Vector) connection.getConnectionContext("rac");
			if (sessions != null) {
				sessions.removeElement(this);
			}
			// The last client out closes the connection. Otherwise only this client's event
			// listeners are removed from the shared service. A client that moves to another
			// connection takes them along and leaves the shared service to the clients that stay.
			if (sessions == null || sessions.size() == 0) {
				try {
					connection.close();
				} catch (Exception e) {
					Log.error("SYSTEM.RAC", e);
				}
			} else if (eventService != null) {
				Hashtable own = eventService.unregisterListenersOfRAC(this);
				if (connection != this.connection) {
					movedListeners = own;
					eventService = null;
				}
			}
		}
	}

	/**
	 * Hooks supplied by subclasses: init and reconnect use getSystemRPC, initRPCService uses the
	 * RPC node and credentials manager, and a new event service uses the thread pool.
	 */
	protected abstract ThreadPoolManager getThreadPoolManager();

	protected abstract SystemRPCService getSystemRPC();

	protected abstract RemoteRPCNode getRemoteRPCNode();

	protected abstract Object createServiceObject(String serviceName) throws ManagementException;

	protected abstract CredentialsManager getCredentialsManager() throws ManagementException;
}
