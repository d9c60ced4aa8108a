/*
 * Routes "mprm.osgi.bundle" control-unit events to an OSGiBundleListener. Each event becomes an
 * OSGiBundleEventImpl whose source is a new OSGiBundleImpl for the affected control unit on the
 * device from getDevice, or null when no control unit comes with the event.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.devices.DeviceControlUnit;
import com.zalnoren.mprm.admin.impl.cu2java.CUListenerAdapterBase;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.OSGiBundleListener;
import com.zalnoren.mprm.common.ManagementException;

public class OSGiBundleListenerAdapter extends CUListenerAdapterBase {
  public OSGiBundleListenerAdapter(DeviceManagerServiceBaseImpl deviceManagerService, DeviceCUBaseImpl device, OSGiBundleListener listener) {
    super(deviceManagerService, device, "mprm.osgi.bundle", listener);
  }

  protected void fireEvent(String deviceId, String controlUnitId, DeviceControlUnit cu, int eventType, String changedAttribute) {
    ((OSGiBundleListener)listener).event(new OSGiBundleEventImpl(deviceId, controlUnitId, 
      cu != null ? new OSGiBundleImpl(getDevice(deviceId), cu) : null, eventType, changedAttribute));
  }
  
  protected DeviceCUBaseImpl getDeviceInstanceFromService(String deviceId) throws ManagementException {
    // Resolves the device by id through the OSGi device manager, so any other service type fails
    // this cast.
    return (DeviceCUBaseImpl)((OSGiDeviceManagerImpl)deviceManagerService).getOSGiDevice(deviceId);
  }
}
