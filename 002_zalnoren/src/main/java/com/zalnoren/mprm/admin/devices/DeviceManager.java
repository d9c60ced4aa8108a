package com.zalnoren.mprm.admin.devices;

import com.zalnoren.mprm.admin.devices.event.MPRMControlUnitListener;
import com.zalnoren.mprm.admin.devices.event.MPRMStateVariableListener;
import com.zalnoren.mprm.common.ManagementException;

import java.util.Dictionary;

import org.osgi.service.metatype.MetaTypeProvider;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;

/**
 * The tree of device groups and devices on the management server, and the control units of the
 * devices. Obtained with <code>RemoteAccessClient.getService(DeviceManager.class.getName())</code>.
 */
public interface DeviceManager {

    public DeviceGroup getRoot() throws ManagementException;

    /**
     * @return the group or device node at the path, or null
     */
    public Node getNode(String path) throws ManagementException;

    /**
     * @return the unit, a DeviceNode for a device, or null if there is none
     */
    public DeviceControlUnit getControlUnit(ControlUnitID id) throws ManagementException;

    public MetaTypeProvider[] getNodePropertiesMetaData(String locale) throws ManagementException;

    public DynamicDeviceGroup createDynamicDeviceGroup(String name) throws ManagementException;

    public DynamicDeviceGroup getDynamicDeviceGroup(String name) throws ManagementException;

    public DynamicDeviceGroup[] listDynamicDeviceGroups() throws ManagementException;

    public void removeDynamicDeviceGroup(String name) throws ManagementException;

    /**
     * Creates a unit of the type under the group at parentPath with the given constructor.
     * @return the id of the new unit, or null if none was created
     */
    public String createControlUnit(String parentPath, String cuType, String constructorId, Object args)
            throws ManagementException;

    public Object invokeAction(ControlUnitID id, String actionId, Object args) throws ManagementException;

    public void moveDevice(ControlUnitID id, String groupPath) throws ManagementException;

    /**
     * @return a control unit admin over the component units of one device
     */
    public RemoteCUAdmin getCUAdminToComponentsOf(String deviceType, String deviceId) throws ManagementException;

    /**
     * Listens to units added to or removed from the subtree at path; filter holds under
     * <code>mbs.control.event.filter</code> an LDAP filter over <code>mbs.control.type</code>, or is null for all units.
     */
    public void registerControlUnitListener(String path, MPRMControlUnitListener listener, Dictionary filter)
            throws ManagementException;

    /**
     * Listens to state variable changes of units in the subtree at path; filter holds under
     * <code>mbs.control.event.filter</code> an LDAP filter over <code>mbs.control.type</code> and
     * <code>mbs.control.var.id</code>, or is null for all units.
     */
    public void registerStateVariableListener(String path, MPRMStateVariableListener listener, Dictionary filter)
            throws ManagementException;

    public void unregisterControlUnitListener(MPRMControlUnitListener listener);

    public void unregisterStateVariableListener(MPRMStateVariableListener listener);
}
