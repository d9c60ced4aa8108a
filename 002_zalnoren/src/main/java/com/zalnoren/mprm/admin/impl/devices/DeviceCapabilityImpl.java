/*
 * Stands for one named entry of a DeviceCapabilitiesImpl: it holds only the name and reads, writes
 * and removes the value through that container on each call, so it keeps no value of its own.
 */
package com.zalnoren.mprm.admin.impl.devices;

import com.zalnoren.mprm.admin.devices.DeviceCapability;
import com.zalnoren.mprm.common.ManagementException;

/**
 * One capability of a device, read and changed in its capabilities.
 */
public class DeviceCapabilityImpl implements DeviceCapability {

    private DeviceCapabilitiesImpl capabilities;
    private String name;

    public DeviceCapabilityImpl(DeviceCapabilitiesImpl capabilities, String name) {
        this.capabilities = capabilities;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return (String) capabilities.get(name);
    }

    public boolean isReadOnly() {
        // The read-only check is asked of the container with the name and the value read just now.
        return capabilities.isReadOnly(name, getValue());
    }

    public void setValue(String value) throws ManagementException {
        try {
            capabilities.put(name, value);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the container becomes a ManagementException with
            // the same message; remove handles it the same way.
            throw new ManagementException(e.getMessage());
        }
    }

    public void remove() throws ManagementException {
        try {
            capabilities.remove(name);
        } catch (IllegalArgumentException e) {
            throw new ManagementException(e.getMessage());
        }
    }

    public String toString() {
        return name + '=' + getValue();
    }
}
