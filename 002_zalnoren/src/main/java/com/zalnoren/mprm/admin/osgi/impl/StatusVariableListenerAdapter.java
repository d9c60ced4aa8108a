package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.devices.DeviceControlUnit;
import com.zalnoren.mprm.admin.impl.cu2java.CUListenerAdapterBase;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.StatusVariableListener;
import com.zalnoren.mprm.common.ManagementException;

/**
 * A implementation of {@link CUListenerAdapterBase} that deals with status variables
 *
 */
public class StatusVariableListenerAdapter extends CUListenerAdapterBase {

  /**
   * Builds adapter over the given {@link StatusVariableListener}.
   * 
   */
  public StatusVariableListenerAdapter(DeviceManagerServiceBaseImpl deviceManagerService, DeviceCUBaseImpl device, 
      StatusVariableListener listener) {
    // "osgi.mntr.statusvar" is the control-unit type this adapter listens on. It must name the
    // same type the status variable units use, or no events arrive.
    super(deviceManagerService, device, "osgi.mntr.statusvar", listener );
  }

  /**
   * Implementation of the common {@link CUListenerAdapterBase#fireEvent(String, String, DeviceControlUnit, int, String)} 
   * method that takes care for creating of specified event and calling the proper 
   * <code>event(..)</code> method implemented by this adapter.
   */
  protected void fireEvent(String deviceID, String cuID , DeviceControlUnit cuInstance, int eventID, String attrName) {
    // delegate the event to the wrapped external listener 
    ((StatusVariableListener) listener).event(
        new StatusVariableEventImpl(deviceID, cuID, 
        (cuInstance != null ? new StatusVariableImpl(getDevice(deviceID), cuInstance) : null)
          , eventID, attrName));
  }

  /**
   * @see CUListenerAdapterBase#getDeviceInstanceFromService(String)
   */
  protected DeviceCUBaseImpl getDeviceInstanceFromService(String deviceID) throws ManagementException {
    // The manager service must be an OSGiDeviceManagerImpl; any other type throws
    // ClassCastException. The device returned here is the one getDevice supplies when wrapping
    // event sources.
    return (DeviceCUBaseImpl) ((OSGiDeviceManagerImpl) deviceManagerService).getOSGiDevice(deviceID);
  }

}
