package com.zalnoren.mprm.admin.impl.cu2java.remote;

import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.rac.spi.RemoteServiceFactory;

/**
 * Base of the factories of the device manager services: the service is built on the device and
 * operation managers of the same client.
 */
public abstract class DeviceManagerServiceFactoryBase implements RemoteServiceFactory {

    private String serviceName;

    protected DeviceManagerServiceFactoryBase(String serviceName) {
        this.serviceName = serviceName;
    }

    protected abstract Object createDeviceManagerInstance(DeviceManager deviceManager,
            OperationManager operationManager);

    /**
     * @return the service, or null for another name (compared ignoring case)
     * @throws ManagementException if the client has no device or operation manager
     */
    public Object createServiceObject(String serviceName, RemoteAccessClient rac) throws ManagementException {
        if (!this.serviceName.equalsIgnoreCase(serviceName)) {
            return null;
        }
        DeviceManager dm = (DeviceManager) rac.getService(DeviceManager.class.getName());
        if (dm == null) {
            throw new ManagementException("Device Manager not available.");
        }
        OperationManager om = (OperationManager) rac.getService(OperationManager.class.getName());
        if (om == null) {
            throw new ManagementException("Operation Manager not available.");
        }
        return createDeviceManagerInstance(dm, om);
    }
}
