/*
 * Supplies the OSGi device manager to the remote device-manager factory base. The constructor
 * passes the base a fully qualified name, and createDeviceManagerInstance wraps the two given
 * managers in an OSGiDeviceManagerImpl.
 */
package com.zalnoren.mprm.admin.osgi.impl.remote;

import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.admin.impl.cu2java.remote.DeviceManagerServiceFactoryBase;
import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.admin.osgi.impl.OSGiDeviceManagerImpl;

public class OSGiDeviceManagerFactory extends DeviceManagerServiceFactoryBase {

  public OSGiDeviceManagerFactory() {
    // The name string must match the one the base class expects for this manager.
    super ("com.zalnoren.mprm.admin.osgi.OSGiDeviceManager");
  }

  protected Object createDeviceManagerInstance (DeviceManager deviceManager,
                                                OperationManager operationManager) {
    return new OSGiDeviceManagerImpl (deviceManager, operationManager);
  }

}
