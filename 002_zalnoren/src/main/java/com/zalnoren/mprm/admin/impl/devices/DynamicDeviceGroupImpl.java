/*
 * Holds only a dynamic group's name and reads or writes its base node and filter on the server on
 * every call, so nothing is cached here.
 */
package com.zalnoren.mprm.admin.impl.devices;

import com.zalnoren.mprm.admin.devices.DynamicDeviceGroup;
import com.zalnoren.mprm.admin.impl.devices.remote.DeviceManagerProxy;
import com.zalnoren.mprm.common.ManagementException;

/**
 * A dynamic group of the management server, read and written there by its name.
 */
public class DynamicDeviceGroupImpl implements DynamicDeviceGroup {

    private DeviceManagerProxy dm;
    private String name;

    public DynamicDeviceGroupImpl(DeviceManagerProxy dm, String name) {
        this.dm = dm;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the base node path and the filter
     * @throws ManagementException if the group was removed
     */
    private String[] get() throws ManagementException {
        // The server gives the pair as a two-element array: index 0 is the base node and index 1
        // is the filter.
        String[] group = (String[]) dm.call("getDynamicGroup", new Class[] {String.class}, new Object[] {name});
        if (group == null) {
            throw new ManagementException("There is no dynamic group " + name);
        }
        return group;
    }

    private void set(String baseNode, String filter) throws ManagementException {
        dm.call("setDynamicGroup", new Class[] {String.class, String.class, String.class},
                new Object[] {name, baseNode, filter});
    }

    public String getBaseNode() throws ManagementException {
        return get()[0];
    }

    /**
     * The current filter is read first so that the single setDynamicGroup call, which writes both
     * values, keeps it; a removed group fails in get before anything is written.
     */
    public void setBaseNode(String path) throws ManagementException {
        set(path, get()[1]);
    }

    public String getControlUnitsFilter() throws ManagementException {
        return get()[1];
    }

    /**
     * Likewise keeps the current base node when writing a new filter.
     */
    public void setControlUnitsFilter(String filter) throws ManagementException {
        set(get()[0], filter);
    }

    public String toString() {
        return name;
    }
}
