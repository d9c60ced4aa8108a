/*
 * Presents a device node both as a tree node and as a control unit. Id and type come from the node
 * data read with it, while state queries and actions go through a ControlUnitImpl made on first
 * use over the proxy's device unit admin. Capabilities and unit searches are further remote
 * lookups keyed by the device's unit id or node path.
 */
package com.zalnoren.mprm.admin.impl.devices;

import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceCapabilities;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.impl.cup.radmin.ControlUnitImpl;
import com.zalnoren.mprm.admin.impl.devices.remote.DeviceManagerProxy;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.devices.NodeInfo;

import org.welnetra.services.cu.ControlUnit;

/**
 * The node of a device, which is also the device's control unit: its state variables and actions are
 * those of the unit on the management server.
 */
public class DeviceNodeImpl extends NodeImpl implements DeviceNode {

    /**
     * Made by getCU on first need and kept for the node's lifetime.
     */
    private ControlUnit cu;

    public DeviceNodeImpl(DeviceManagerProxy dm, NodeInfo info) {
        super(dm, info);
    }

    /**
     * Synchronized so that concurrent first calls share one unit instead of each making one.
     */
    private synchronized ControlUnit getCU() throws ManagementException {
        if (cu == null) {
            cu = new ControlUnitImpl(dm.getDeviceCUAdmin(), info.cuType, info.cuId);
        }
        return cu;
    }

    public String getId() {
        return info.cuId;
    }

    public String getType() {
        return info.cuType;
    }

    /**
     * @throws IllegalArgumentException also if the unit can't be reached
     */
    public Object queryStateVariable(String varId) {
        try {
            return getCU().queryStateVariable(varId);
        } catch (ManagementException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public Object invokeAction(String actionId, Object args) throws Exception {
        return getCU().invokeAction(actionId, args);
    }

    public ControlUnitID getControlUnitID() {
        return new ControlUnitID(info.cuType, info.cuId);
    }

    public DeviceCapabilities getDeviceCapabilities() throws ManagementException {
        // A new capabilities object is made on each call, so getDeviceCapability builds one per
        // lookup.
        return new DeviceCapabilitiesImpl(dm, info.cuId);
    }

    public String getDeviceCapability(String name) throws ManagementException {
        return (String) getDeviceCapabilities().get(name);
    }

    public Enumerator getControlUnits(String cuType, String filter, boolean recursive) throws ManagementException {
        return DeviceGroupImpl.findControlUnits(dm, info.path, cuType, null, null, filter, recursive);
    }
}
