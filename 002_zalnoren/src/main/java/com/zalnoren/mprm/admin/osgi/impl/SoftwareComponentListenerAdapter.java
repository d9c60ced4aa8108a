/*
 * Forwards control-unit events of type "osgi.swadmin.component" to a SoftwareComponentListener as
 * SoftwareComponentEventImpl objects. When the event carries a control unit instance, the source
 * is a SoftwareComponentImpl for the device returned by getDevice; otherwise it is null.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.devices.DeviceControlUnit;
import com.zalnoren.mprm.admin.impl.cu2java.CUListenerAdapterBase;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.SoftwareComponentListener;
import com.zalnoren.mprm.common.ManagementException;

public class SoftwareComponentListenerAdapter extends CUListenerAdapterBase {

  public SoftwareComponentListenerAdapter(DeviceManagerServiceBaseImpl deviceManagerService, 
      DeviceCUBaseImpl device, SoftwareComponentListener listener) {
    super(deviceManagerService, device, "osgi.swadmin.component", listener);
  }

  protected void fireEvent(String deviceId, String controlUnitId, DeviceControlUnit cuInstance, int eventID, String attrName) {
    ((SoftwareComponentListener) listener).event(
      new SoftwareComponentEventImpl(deviceId, controlUnitId, 
        (cuInstance != null ? new SoftwareComponentImpl(getDevice(deviceId), cuInstance) : null),
          eventID, attrName));
  }

  protected DeviceCUBaseImpl getDeviceInstanceFromService(String deviceId) throws ManagementException {
    // Casts the service to OSGiDeviceManagerImpl to look up the device by id; any other manager
    // type causes a ClassCastException.
    return (DeviceCUBaseImpl) ((OSGiDeviceManagerImpl) deviceManagerService).getOSGiDevice(deviceId);
  }

}
