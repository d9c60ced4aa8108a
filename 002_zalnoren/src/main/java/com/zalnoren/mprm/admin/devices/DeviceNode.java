package com.zalnoren.mprm.admin.devices;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

/**
 * A device: a node of the tree and the control unit of the device.
 */
public interface DeviceNode extends Node, DeviceControlUnit {

    public ControlUnitID getControlUnitID();

    public DeviceCapabilities getDeviceCapabilities() throws ManagementException;

    public String getDeviceCapability(String name) throws ManagementException;

    /**
     * @param filter a unit filter such as <code>(location=="x.jar")</code>, or null for all
     * @return an enumerator of the ControlUnitID of the matching component units
     */
    public Enumerator getControlUnits(String cuType, String filter, boolean recursive) throws ManagementException;
}
