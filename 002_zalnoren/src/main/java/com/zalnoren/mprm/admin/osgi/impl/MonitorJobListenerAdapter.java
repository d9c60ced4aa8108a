/*
 * Passes control-unit events of type "osgi.mntr.job" on to a MonitorJobListener. Each event
 * becomes a MonitorJobEventImpl whose source is a new MonitorJobImpl for the affected control
 * unit, or null when the event carries no control unit.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.devices.DeviceControlUnit;
import com.zalnoren.mprm.admin.impl.cu2java.CUListenerAdapterBase;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.MonitorJobListener;
import com.zalnoren.mprm.common.ManagementException;

public class MonitorJobListenerAdapter extends CUListenerAdapterBase {
  public MonitorJobListenerAdapter(DeviceManagerServiceBaseImpl deviceManagerService, DeviceCUBaseImpl device, MonitorJobListener listener) {
    super(deviceManagerService, device, "osgi.mntr.job", listener);
  }
  
  protected void fireEvent(String deviceId, String controlUnitId, DeviceControlUnit cu, int eventType, String changedAttribute) {
    ((MonitorJobListener)listener).event(new MonitorJobEventImpl(deviceId, controlUnitId, 
          cu != null ? new MonitorJobImpl(getDevice(deviceId), cu) : null, eventType, changedAttribute));
  }
  
  protected DeviceCUBaseImpl getDeviceInstanceFromService(String deviceId) throws ManagementException {
    // Devices are looked up by id through getOSGiDevice, so the service given to the constructor
    // must be an OSGiDeviceManagerImpl or this cast fails.
    return (DeviceCUBaseImpl)((OSGiDeviceManagerImpl)deviceManagerService).getOSGiDevice(deviceId);
  }
}
