package com.zalnoren.mprm.admin.impl.devices.remote;

import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

/**
 * Makes the device manager of a remote access client.
 */
public class DeviceManagerFactory implements RemoteServiceFactory {

    /**
     * @return a new proxy, or null for another name than that of DeviceManager
     */
    public Object createServiceObject(String serviceName, RemoteAccessClient rac) throws ManagementException {
        if (!DeviceManager.class.getName().equals(serviceName)) {
            return null;
        }
        return new DeviceManagerProxy(rac);
    }
}
