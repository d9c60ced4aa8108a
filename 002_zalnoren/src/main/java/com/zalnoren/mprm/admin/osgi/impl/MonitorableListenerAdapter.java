/*
 * Turns "osgi.mntr.monitorable" control-unit events into MonitorableEventImpl objects for a
 * MonitorableListener. The affected control unit is wrapped in a new MonitorableImpl on the device
 * returned by getDevice, or null is passed when the event carries no control unit.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.devices.DeviceControlUnit;
import com.zalnoren.mprm.admin.impl.cu2java.CUListenerAdapterBase;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.MonitorableListener;
import com.zalnoren.mprm.common.ManagementException;

public class MonitorableListenerAdapter extends CUListenerAdapterBase {
  public MonitorableListenerAdapter(DeviceManagerServiceBaseImpl deviceManagerService, DeviceCUBaseImpl device, MonitorableListener listener) {
    super(deviceManagerService, device, "osgi.mntr.monitorable", listener);
  }

  protected void fireEvent(String deviceId, String controlUnitId, DeviceControlUnit cu, int eventType, String changedAttribute) {
    ((MonitorableListener)listener).event(new MonitorableEventImpl(deviceId, controlUnitId, 
      cu != null ? new MonitorableImpl(getDevice(deviceId), cu) : null, eventType, changedAttribute));
  }
  
  protected DeviceCUBaseImpl getDeviceInstanceFromService(String deviceId) throws ManagementException {
    // The cast requires the adapter's service to be an OSGiDeviceManagerImpl, and devices are then
    // resolved by id through its getOSGiDevice.
    return (DeviceCUBaseImpl)((OSGiDeviceManagerImpl)deviceManagerService).getOSGiDevice(deviceId);
  }
}
