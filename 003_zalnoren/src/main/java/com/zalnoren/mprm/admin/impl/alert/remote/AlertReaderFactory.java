/*
 * Builds an AlertBoardProxy on the given client when the requested interface name is
 * AlertBoardReader's, and returns null for any other or null name.
 */
package com.zalnoren.mprm.admin.impl.alert.remote;

import com.zalnoren.mprm.admin.alertboard.AlertBoardReader;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

public class AlertReaderFactory implements RemoteServiceFactory {

	/**
	 * Fully qualified AlertBoardReader name, compared against the requested interface.
	 */
	public static final String ALERT_SERVICE=AlertBoardReader.class.getName();
	
	public Object createServiceObject(String interfaceName,
			RemoteAccessClient rac) throws ManagementException {
		if (interfaceName != null && interfaceName.equals(ALERT_SERVICE)){
			return new AlertBoardProxy(rac);
		} else {
			return null;
		}
	}

}
