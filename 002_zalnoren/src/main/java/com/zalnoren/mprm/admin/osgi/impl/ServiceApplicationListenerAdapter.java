/*
 * Bridges control-unit events of type "mprm.gwcu.service.application" to a
 * ServiceApplicationListener. It wraps each event in a ServiceApplicationEventImpl whose source is
 * a fresh ServiceApplicationImpl, or null when no control unit instance comes with the event.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.devices.DeviceControlUnit;
import com.zalnoren.mprm.admin.impl.cu2java.CUListenerAdapterBase;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.ServiceApplicationListener;
import com.zalnoren.mprm.common.ManagementException;

public class ServiceApplicationListenerAdapter extends CUListenerAdapterBase {

  public ServiceApplicationListenerAdapter(DeviceManagerServiceBaseImpl deviceManagerService, 
      DeviceCUBaseImpl device, ServiceApplicationListener listener) {
    super(deviceManagerService, device, "mprm.gwcu.service.application", listener);
  }

  protected void fireEvent(String deviceId, String controlUnitId, DeviceControlUnit cuInstance, 
      int eventID, String attrName) {
    ((ServiceApplicationListener) listener).event(
      new ServiceApplicationEventImpl(deviceId, controlUnitId, 
        (cuInstance != null ? new ServiceApplicationImpl(getDevice(deviceId), cuInstance) : null),
          eventID, attrName));
  }

  protected DeviceCUBaseImpl getDeviceInstanceFromService(String deviceId) throws ManagementException {
    // Resolves the device through OSGiDeviceManagerImpl.getOSGiDevice, so the manager passed to
    // the constructor must be an OSGiDeviceManagerImpl or this cast throws ClassCastException.
    return (DeviceCUBaseImpl) ((OSGiDeviceManagerImpl) deviceManagerService).getOSGiDevice(deviceId);
  }

}
