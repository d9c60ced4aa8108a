package com.zalnoren.mprm.admin.impl.cup.remote;

import com.zalnoren.mprm.admin.systemcu.BackendControlUnitProxyFactory;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

import org.welnetra.services.cup.ControlUnitProxy;
import org.welnetra.services.cup.RemoteControlUnitAdminApplication;

/**
 * This class is used by the remote access client to create the backend control unit proxy factory service.
 */
public class CUProxyFactory implements RemoteServiceFactory, BackendControlUnitProxyFactory {

	private static final String CUPROXY_SERVICE = BackendControlUnitProxyFactory.class.getName();

	private RemoteAccessClient rac;

	/**
	 * This method creates remote service objects implemented by the remote access client for interfaces exported by modules in the
	 * framework.
	 * 
	 * @param exportedInfName - The name of the interface exported by the module.
	 * @param rac - A reference to the remote access client
	 * @return This factory if exportedInfName names the backend control unit proxy factory, otherwise null
	 */
	public Object createServiceObject(String exportedInfName, RemoteAccessClient rac) throws ManagementException {
		// The client is stored on every call, even when the name does not match, so each call
		// replaces the one later proxies are built with.
		this.rac = rac;
		try {
			// The name is compared without regard to case. A null or non-matching name yields
			// null, not an exception.
			if ((exportedInfName != null) && (exportedInfName.equalsIgnoreCase(CUPROXY_SERVICE))) {
				return this;
			}
		} catch (Exception exc) {
			if (exc instanceof ManagementException) {
				throw (ManagementException) exc;
			} else {
				throw new ManagementException("[CUProxyFactory] Error occured while instantiating the backend cu proxy " + exc.getMessage());
			}
		}
		return null;
	}

	/**
	 * Uses the client stored by the most recent createServiceObject call. Before any such call it
	 * is null.
	 */
	public ControlUnitProxy createBackendControlUnitProxy(RemoteControlUnitAdminApplication cuApplication) throws ManagementException {
		return new CUProxyRC(rac, cuApplication);
	}
}
