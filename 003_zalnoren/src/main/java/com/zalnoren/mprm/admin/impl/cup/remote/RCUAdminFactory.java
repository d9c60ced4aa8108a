/*
 * Remote service factory that answers a case-insensitive match on the RemoteCUAdmin interface name
 * with a new RCUAdminRC proxy, and any other name or null with null.
 */
package com.zalnoren.mprm.admin.impl.cup.remote;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

import org.welnetra.services.cup.radmin.RemoteCUAdmin;

public class RCUAdminFactory implements RemoteServiceFactory {

	private static final String RCUADMIN_SERVICE = RemoteCUAdmin.class.getName();

	public Object createServiceObject(String exportedInfName, RemoteAccessClient rac) throws ManagementException {
		try {
			if ((exportedInfName != null) && (exportedInfName.equalsIgnoreCase(RCUADMIN_SERVICE))) {

				return new RCUAdminRC(rac);
			}
		} catch (Exception exc) {
			// Management exceptions from the proxy constructor pass through unchanged; anything
			// else is wrapped keeping only its message.
			if (exc instanceof ManagementException) {
				throw (ManagementException) exc;
			} else {
				throw new ManagementException("[RCUAdminFactory] Error occured while instantiating the remote cu admin " + exc.getMessage());
			}
		}
		// Null tells the caller that this factory does not serve the requested interface.
		return null;
	}

}
