/*
 * Creates a ProvisioningManagerImpl for a remote access client when asked for the
 * ProvisioningManager interface by its exact name.
 */
package com.zalnoren.mprm.admin.impl.provisioning.remote;

import com.zalnoren.mprm.admin.impl.provisioning.ProvisioningManagerImpl;
import com.zalnoren.mprm.admin.provisioning.ProvisioningManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

public class ProvisioningManagerFactory implements RemoteServiceFactory {

	public static final String PRV_MAN_CLASS = 
		ProvisioningManager.class.getName();
	
	public ProvisioningManagerFactory() {
	}
	
	public Object createServiceObject(String serviceName, RemoteAccessClient rac) throws ManagementException {
		// Unlike factories that return null for an unknown name, this one throws, and a null name
		// also throws.
		if (!PRV_MAN_CLASS.equals(serviceName)) {
			throw new ManagementException("Service Name Incorrect");
		}
		
		return new ProvisioningManagerImpl(rac);
	}

}
