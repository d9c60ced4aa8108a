package com.zalnoren.mprm.admin.devices;

import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Dictionary;

/**
 * A group of the device tree. Filters of the units are script filters, e.g. <code>ON (filter)</code>
 * to select devices.
 */
public interface DeviceGroup extends Node {

    public DeviceGroup createSubGroup(String name, Dictionary properties) throws ManagementException;

    public void delete() throws ManagementException;

    public void deleteAll() throws ManagementException;

    public boolean hasMembers() throws ManagementException;

    /**
     * @return an enumerator of the DeviceGroup members
     */
    public Enumerator getMemberGroups() throws ManagementException;

    /**
     * @return an enumerator of the ControlUnitID of the matching units in the group
     */
    public Enumerator getControlUnits(String cuType, String filter, boolean recursive) throws ManagementException;

    /**
     * As getControlUnits, with a finder of the unit type and its arguments.
     */
    public Enumerator findControlUnits(String cuType, String finderId, Object finderArgs, String filter,
            boolean recursive) throws ManagementException;
}
