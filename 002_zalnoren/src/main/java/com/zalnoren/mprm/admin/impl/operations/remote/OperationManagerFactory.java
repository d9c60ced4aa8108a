package com.zalnoren.mprm.admin.impl.operations.remote;

import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

/**
 * Makes the operation manager of a remote access client.
 */
public class OperationManagerFactory implements RemoteServiceFactory {

    /**
     * @return a new proxy, or null for another name than that of OperationManager
     */
    public Object createServiceObject(String serviceName, RemoteAccessClient rac) throws ManagementException {
        if (!OperationManager.class.getName().equals(serviceName)) {
            return null;
        }
        return new OperationManagerProxy(rac);
    }
}
