package com.zalnoren.mprm.admin.devices;

import com.zalnoren.mprm.common.ManagementException;

/**
 * A named group whose members are the units below a base node that match a filter.
 */
public interface DynamicDeviceGroup {

    public String getName() throws ManagementException;

    public String getBaseNode() throws ManagementException;

    public void setBaseNode(String path) throws ManagementException;

    public String getControlUnitsFilter() throws ManagementException;

    public void setControlUnitsFilter(String filter) throws ManagementException;
}
