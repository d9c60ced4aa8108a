package com.zalnoren.mprm.backend.radmin.devices;

import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.DictionaryInfo;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.data.devices.InheritablePropertyInfo;
import com.zalnoren.mprm.data.devices.NodeInfo;
import com.zalnoren.mprm.util.metatype.MetaTypeProviderInfo;

/**
 * The device tree of the management server: groups and the device nodes in them, addressed by path
 * ("/" is the root, "/g/gw1" the node of device gw1 in group g; a device node's relative name is the
 * device id). The units themselves are reached through the control unit agents.
 * <p>
 * Changes are sent as events with a DeviceEventInfo as data: CU_EVENT when a unit is added or removed,
 * SV_EVENT when a state variable changes, NODE_EVENT when a node changes. The first two carry the
 * properties mbs.control.type, mbs.control.id and mbs.device.id, and mbs.control.event.type or
 * mbs.control.var.id, for the listeners' filters.
 */
public interface DeviceManagerServer {

    public static final String CU_EVENT = "mprm.devices.cu";
    public static final String SV_EVENT = "mprm.devices.sv";
    public static final String NODE_EVENT = "mprm.devices.node";

    /**
     * @return the node, or null if there is none at the path
     */
    public NodeInfo getNode(String path) throws ManagementException;

    /**
     * @return the node of the device, or null if there is no such device
     */
    public NodeInfo getDeviceNode(String deviceId) throws ManagementException;

    /**
     * @return an enumerator of the NodeInfo of the group's sub groups
     */
    public Enumerator getMemberGroups(String path) throws ManagementException;

    public boolean hasMembers(String path) throws ManagementException;

    public NodeInfo createSubGroup(String path, String name, DictionaryInfo properties) throws ManagementException;

    /**
     * @param withMembers false to delete an empty group only, true to delete its sub groups too and
     *            destroy its devices
     */
    public void deleteGroup(String path, boolean withMembers) throws ManagementException;

    public void setDisplayName(String path, String displayName) throws ManagementException;

    public DictionaryInfo getNodeProperties(String path) throws ManagementException;

    /**
     * @return the property as the node or its nearest ancestor declares it, or null if none does
     */
    public InheritablePropertyInfo getInheritableProperty(String path, String key) throws ManagementException;

    /**
     * @param value null to remove the property
     */
    public void setProperty(String path, String key, String value) throws ManagementException;

    /**
     * Replaces all the properties of the node.
     */
    public void setProperties(String path, DictionaryInfo properties) throws ManagementException;

    /**
     * Finds the units of a type at a node: the devices of a group (filter <code>ON (device filter)</code>)
     * or the component units of the devices of the node (filter a unit filter, optionally followed by
     * <code>ON (device filter)</code>).
     * 
     * @param finderId a finder of the unit type whose arguments select the units, or null
     * @param recursive whether the devices of the sub groups count too
     * @return an enumerator of the ControlUnitID of the units
     */
    public Enumerator getControlUnits(String path, String cuType, String finderId, Object finderArgs, String filter,
            boolean recursive) throws ManagementException;

    /**
     * Creates a device unit with the node in the group at parentPath.
     * 
     * @return the id of the new unit, or null if none was created
     */
    public String createControlUnit(String parentPath, String cuType, String constructorId, Object args)
            throws ManagementException;

    public void moveDevice(ControlUnitID id, String groupPath) throws ManagementException;

    /**
     * @return the capabilities the device reported, then those the administrators added
     */
    public DictionaryInfo[] getCapabilities(String deviceId) throws ManagementException;

    /**
     * Replaces the capabilities the administrators added to the device.
     */
    public void setCapabilities(String deviceId, DictionaryInfo added) throws ManagementException;

    public String[] listDynamicGroups() throws ManagementException;

    /**
     * @return the base node path and the filter of the group, or null if there is no such group
     */
    public String[] getDynamicGroup(String name) throws ManagementException;

    /**
     * Creates the group (base node the root, no filter) if it does not exist.
     */
    public void createDynamicGroup(String name) throws ManagementException;

    public void setDynamicGroup(String name, String baseNode, String filter) throws ManagementException;

    public void removeDynamicGroup(String name) throws ManagementException;

    public MetaTypeProviderInfo[] getNodePropertiesMetaData(String locale) throws ManagementException;
}
