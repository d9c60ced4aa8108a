package com.zalnoren.mprm.admin.impl.log.remote;

import com.zalnoren.mprm.admin.log.LogReader;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

public class LogReaderFactory implements RemoteServiceFactory {

	public static final String LOG_SERVICE = LogReader.class.getName();

	/**
	 * This method creates remote service objects implemented by the remote access client for interfaces
	 * exported by modules in the framework.
	 *  
	 * @param serviceName - The name of the interface exported by the module.
	 * @param rac - A reference to the remote access client.
	 * @return - A log reader proxy if serviceName names the log reader service, otherwise null
	 * @throws ManagementException - In case of failure creating the service obect.
	 */
	public Object createServiceObject(String serviceName, RemoteAccessClient rac) 
			throws ManagementException {
		// The match is exact and case-sensitive, unlike the control unit factories. Each matching
		// call creates a new proxy and a new remote reference.
		if (serviceName != null && serviceName.equals(LOG_SERVICE)) {
			return new LogReaderProxy(rac);
		}
		return null;
	}

}
