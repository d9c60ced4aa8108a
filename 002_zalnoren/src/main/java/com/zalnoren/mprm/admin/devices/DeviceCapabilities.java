package com.zalnoren.mprm.admin.devices;

import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * The capabilities of a device, also readable as a dictionary of names to values.
 */
public abstract class DeviceCapabilities extends Dictionary {

    public abstract DeviceCapability[] getDeviceCapabilities();

    /**
     * @return the capabilities whose names match the filter
     */
    public abstract DeviceCapability[] getDeviceCapability(String filter) throws ManagementException;

    /**
     * @return the added capability, or null if it cannot be added
     */
    public abstract DeviceCapability addDeviceCapability(String name, String value) throws ManagementException;

    public abstract boolean isReadOnly(String name, String value);

    public abstract void update() throws ManagementException;

    public abstract void reset() throws ManagementException;
}
