/*
 * Acts as the client-side provisioning manager by sending each call to the remote
 * ProvisioningManager service through a single RemoteReference. Every method passes the remote
 * method name, an array of parameter types and the matching argument values, then casts the result
 * to the declared return type. RPC failures are rethrown as ManagementException wrapping the
 * original exception; nothing is cached, so each call is a separate remote request.
 */
package com.zalnoren.mprm.admin.impl.provisioning;

import com.zalnoren.mprm.admin.provisioning.DiscoveredGateway;
import com.zalnoren.mprm.admin.provisioning.ProvisioningManager;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.io.InputStream;
import java.util.Dictionary;

public class ProvisioningManagerImpl implements ProvisioningManager {
	private RemoteReference prv;
	
	public ProvisioningManagerImpl(RemoteAccessClient rac) throws ManagementException {
		// Obtained once in the constructor and shared by all methods; if it cannot be obtained,
		// construction fails.
		prv = rac.getRemoteReference(ProvisioningManager.class.getName(), ProvisioningManager.class);
	}
	
	public DiscoveredGateway[] discoverGateways(String context, String address,
			int port, int timeout) throws ManagementException {
		try {
			// The type array names int.class to pick the primitive signature, while the values are
			// boxed as Integer because invoke takes an Object array; for example port 8080 travels
			// as an Integer.
			return (DiscoveredGateway[])(DiscoveredGateway[])prv.invoke("discoverGateways", 
					new Class[] {String.class, String.class, int.class, int.class}, 
					new Object[] {context, address, new Integer(port), new Integer(timeout)});	
		} catch (RPCException ex) {
			throw new ManagementException(ex);
		}
	}

	public InputStream createProvisioningAgent(String provisioningUrl,
			Dictionary regProps, String[] includeX509RootCerts)
			throws ManagementException {
		try {
		// Sends the three-parameter overload; the type array is what selects it on the remote
		// side.
		return (InputStream)prv.invoke("createProvisioningAgent", 
				new Class[] {String.class, Dictionary.class, String[].class	}, 
				new Object[] {provisioningUrl, regProps, includeX509RootCerts});	
		} catch (RPCException ex) {
			throw new ManagementException(ex);
		}
	}
	
	public InputStream createProvisioningAgent(String provisioningUrl,
			Dictionary regProps, String[] includeX509RootCerts, boolean addZalnorenDependencies, boolean async)
			throws ManagementException {
		try {
			// The booleans are boxed the same way, and the five-entry type array selects the
			// longer overload.
			return (InputStream)prv.invoke("createProvisioningAgent",
				new Class[] {String.class, Dictionary.class, String[].class, boolean.class, boolean.class 	},
				new Object[] {provisioningUrl, regProps, includeX509RootCerts, 
										new Boolean(addZalnorenDependencies), new Boolean(async)});
		} catch (RPCException ex) {
			throw new ManagementException(ex);
		}
	}
	

	public Dictionary getOptionalFeatures() throws ManagementException {
		try {
			// Empty type and value arrays name the no-argument remote method.
			return (Dictionary)prv.invoke("getOptionalFeatures", new Class[] {}, 
					new Object[] {});	
		} catch (RPCException ex) {
			throw new ManagementException(ex);
		}
	}

	public String getOptionalFeatureBundle(String key)
			throws ManagementException {
		try {
			return (String)prv.invoke("getOptionalFeatureBundle", new Class[] {String.class}, 
					new Object[] {key});	
		} catch (RPCException ex) {
			throw new ManagementException(ex);
		}
	}

	public String getHttpPort(String backendHostId)
			throws ManagementException {
		try {
			// The host ID is sent as given; the port comes back as a String.
			return (String)prv.invoke("getHttpPort", new Class[] {String.class}, 
					new Object[] {backendHostId});	
		} catch (RPCException ex) {
			throw new ManagementException(ex);
		}
	}

	public String getHttpsPort(String backendHostId)
			throws ManagementException {
		try {
			// Same pattern as getHttpPort, aimed at the HTTPS port method.
			return (String)prv.invoke("getHttpsPort", new Class[] {String.class}, 
					new Object[] {backendHostId});	
		} catch (RPCException ex) {
			throw new ManagementException(ex);
		}
	}
}
