package com.zalnoren.mprm.admin.impl.devices;

import com.zalnoren.mprm.admin.devices.DeviceControlUnit;

import org.welnetra.services.cu.ControlUnit;

/**
 * A component unit of a device, as the control unit admin of the device's components gives it.
 */
public class DeviceControlUnitImpl implements DeviceControlUnit {

    private ControlUnit cu;

    public DeviceControlUnitImpl(ControlUnit cu) {
        this.cu = cu;
    }

    public String getId() {
        return cu.getId();
    }

    public String getType() {
        return cu.getType();
    }

    public Object queryStateVariable(String varId) {
        return cu.queryStateVariable(varId);
    }

    public Object invokeAction(String actionId, Object args) throws Exception {
        return cu.invokeAction(actionId, args);
    }

    public String toString() {
        return cu.getType() + ':' + cu.getId();
    }
}
