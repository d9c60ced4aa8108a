/*
 * STAND-IN: part of the stand-in management server (see StandInServer). The server end of the "pmp" object RPC:
 * the product's RPCNode dispatches the calls; this subclass signs users in and hands out the admin services.
 */
package com.zalnoren.mprm.stubs.server;

import com.zalnoren.mprm.auth.impl.cba.Constants;
import com.zalnoren.mprm.backend.radmin.certificate.CertificateService;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteCallContext;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.net.connection.ConnectionManager;
import com.zalnoren.mprm.net.impl.rpc.InvalidSessionException;
import com.zalnoren.mprm.net.impl.rpc.RPCNode;
import com.zalnoren.mprm.net.impl.rpc.RemoteCallContextImpl;
import com.zalnoren.mprm.net.impl.rpc.RemoteReferenceImpl;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.util.io.Remote;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Sessions are opened with a user's password from the settings, and every call but those to the protocol
 * object must carry an open session. The services are found by the name of their remote interface.
 */
public class ServerRPCNode extends RPCNode {
	private final Hashtable passwords = new Hashtable();
	/** User name by session id. */
	private final Hashtable sessions = new Hashtable();
	private final Hashtable services = new Hashtable();

	/**
	 * @param users {@code name:password} pairs separated by commas
	 */
	public ServerRPCNode(ConnectionManager connectionManager, String users) {
		for (StringTokenizer pairs = new StringTokenizer(users, ","); pairs.hasMoreTokens();) {
			String pair = pairs.nextToken().trim();
			int colon = pair.indexOf(':');
			passwords.put(pair.substring(0, colon), pair.substring(colon + 1));
		}
		connectionManager.setNetService("pmp", this);
	}

	/**
	 * A service added under a name already in use replaces the previous one.
	 */
	public void addService(String interfaceName, Remote service) {
		services.put(interfaceName, service);
	}

	/**
	 * A client that reconnects passes the id of its session, which is opened again under that id. Credentials
	 * with a certificate (certificate-based login) are checked by the certificate repository instead of the
	 * password.
	 */
	public byte[] openSession(String userName, DictionaryInfo credentials, byte[] sessionId) throws Exception {
		Object password = passwords.get(userName);
		if (password == null || credentials == null || !(credentials.get(Constants.SUBJECT_CERT) != null
				? ((CertificateRepository) services.get(CertificateService.class.getName())).proves(userName, credentials)
				: password.equals(credentials.get(RemoteAccessClient.USER_PASSWORD)))) {
			throw new ManagementException("Wrong user name or password: " + userName);
		}
		if (sessionId == null) {
			sessionId = (userName + '-' + Long.toHexString(System.nanoTime())).getBytes();
		}
		sessions.put(new String(sessionId), userName);
		return sessionId;
	}

	/**
	 * The user of the session that the current call came in, or null outside calls.
	 */
	String userName() {
		RemoteCallContext context = getRemoteCallContext();
		return context == null ? null : (String) sessions.get(new String(context.getSessionId()));
	}

	public void closeSession(byte[] sessionId) throws Exception {
		sessions.remove(new String(sessionId));
	}

	/**
	 * The filter chooses among several agents: this server has one of each service, and a control unit agent
	 * for the components of each device.
	 */
	public Remote getRemoteServiceReference(String interfaceName, String filter) throws Exception {
		Remote service = (Remote) services.get(interfaceName);
		if (filter != null && service instanceof ControlUnitAgentService) {
			return ((ControlUnitAgentService) service).getAgent(filter);
		}
		return service;
	}

	protected void setRemoteCallContext(RemoteCallContextImpl context, int objectId) throws RPCException {
		if (objectId != 0 && !sessions.containsKey(new String(context.getSessionId()))) {
			throw new InvalidSessionException();
		}
		super.setRemoteCallContext(context, objectId);
	}

	protected void assignSessionId(RemoteReferenceImpl owner, RemoteReferenceImpl copy) {
		copy.setSessionId(owner.getSessionId());
	}

	protected byte[] getSessionId(RemoteReferenceImpl reference) {
		return reference.getSessionId();
	}
}
