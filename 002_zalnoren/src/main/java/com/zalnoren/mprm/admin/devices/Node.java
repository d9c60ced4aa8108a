package com.zalnoren.mprm.admin.devices;

import com.zalnoren.mprm.admin.devices.event.NodeListener;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

/**
 * A node of the device tree: a device group or a device, addressed by its path.
 */
public interface Node {

    public String getPath();

    public String getDisplayName();

    public void setDisplayName(String displayName) throws ManagementException;

    public DeviceGroup getParent() throws ManagementException;

    public Dictionary getNodeProperties() throws ManagementException;

    /**
     * inherit selects whether a value set on an ancestor node is returned when this node has none.
     */
    public Object getProperty(String key, boolean inherit) throws ManagementException;

    public void setProperty(String key, String value) throws ManagementException;

    public void setProperties(Dictionary properties) throws ManagementException;

    public InheritableProperty getInheritableProperty(String key) throws ManagementException;

    public void addListener(NodeListener listener) throws ManagementException;

    public void removeListener(NodeListener listener);

    public String getRelativeName();

    public String getNodeType();
}
