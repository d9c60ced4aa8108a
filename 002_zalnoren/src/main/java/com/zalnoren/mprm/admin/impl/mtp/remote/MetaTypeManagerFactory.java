package com.zalnoren.mprm.admin.impl.mtp.remote;

import com.zalnoren.mprm.admin.mtp.MetaTypeManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

/**
 * Makes the metatype manager of a remote access client.
 */
public class MetaTypeManagerFactory implements RemoteServiceFactory {

    /**
     * @return a new proxy, or null for another name than that of MetaTypeManager
     */
    public Object createServiceObject(String serviceName, RemoteAccessClient rac) throws ManagementException {
        if (!MetaTypeManager.class.getName().equals(serviceName)) {
            return null;
        }
        return new MetaTypeManagerProxy(rac);
    }
}
