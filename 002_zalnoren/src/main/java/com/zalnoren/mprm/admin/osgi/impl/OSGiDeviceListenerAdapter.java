/*
 * Delivers control unit events of type mprm.osgi.device to an OSGiDeviceListener. The base class
 * is given that type name and the listener, fireEvent wraps the reporting unit as a new
 * OSGiDeviceImpl inside an OSGiDeviceEventImpl, and devices are resolved by id through the OSGi
 * device manager.
 */
package com.zalnoren.mprm.admin.osgi.impl;

import com.zalnoren.mprm.admin.devices.DeviceControlUnit;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.impl.cu2java.CUListenerAdapterBase;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceCUBaseImpl;
import com.zalnoren.mprm.admin.impl.cu2java.DeviceManagerServiceBaseImpl;
import com.zalnoren.mprm.admin.osgi.OSGiDeviceListener;
import com.zalnoren.mprm.common.ManagementException;

public class OSGiDeviceListenerAdapter extends CUListenerAdapterBase {

    public OSGiDeviceListenerAdapter(DeviceManagerServiceBaseImpl deviceManagerService, DeviceCUBaseImpl device, OSGiDeviceListener listener) {
        super(deviceManagerService, device, "mprm.osgi.device", listener);
    }
    
    /**
     * A null cu gives an event with a null device; otherwise the unit is cast to DeviceNode.
     */
    protected void fireEvent(String source, String server, DeviceControlUnit cu, int type, String attrName) {
        ((OSGiDeviceListener) listener).event(new OSGiDeviceEventImpl(source, server, cu != null ? new OSGiDeviceImpl(deviceManagerService, (DeviceNode)cu) : null, type, attrName));
    }

    protected DeviceCUBaseImpl getDeviceInstanceFromService(String deviceId) throws ManagementException {
        // The manager service is cast to OSGiDeviceManagerImpl, so this adapter only works with
        // that manager type.
        return (DeviceCUBaseImpl)((OSGiDeviceManagerImpl)deviceManagerService).getOSGiDevice(deviceId);
    }
}
