/*
 * Serves as the client-side device manager. Tree, dynamic group and creation requests all go
 * through call, and toNode wraps the returned node data into group or device nodes that keep this
 * proxy for their own calls. A control unit is reached either as a device node or, for a device's
 * components, through an admin filtered to that device. Listener registrations are kept in three
 * vectors so that the adapters handed to the remote access client can be found and removed again.
 */
package com.zalnoren.mprm.admin.impl.devices.remote;

import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceControlUnit;
import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.admin.devices.DynamicDeviceGroup;
import com.zalnoren.mprm.admin.devices.Node;
import com.zalnoren.mprm.admin.devices.event.MPRMControlUnitListener;
import com.zalnoren.mprm.admin.devices.event.MPRMStateVariableListener;
import com.zalnoren.mprm.admin.devices.event.NodeListener;
import com.zalnoren.mprm.admin.impl.cup.radmin.RemoteCUAdminImpl;
import com.zalnoren.mprm.admin.impl.cup.remote.RCUAdminRC;
import com.zalnoren.mprm.admin.impl.devices.DeviceControlUnitImpl;
import com.zalnoren.mprm.admin.impl.devices.DeviceEventListener;
import com.zalnoren.mprm.admin.impl.devices.DeviceGroupImpl;
import com.zalnoren.mprm.admin.impl.devices.DeviceNodeImpl;
import com.zalnoren.mprm.admin.impl.devices.DynamicDeviceGroupImpl;
import com.zalnoren.mprm.backend.radmin.devices.DeviceManagerServer;
import com.zalnoren.mprm.backend.rpc.RPCException;
import com.zalnoren.mprm.backend.rpc.RemoteReference;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.devices.NodeInfo;
import com.zalnoren.mprm.rac.RemoteAccessClient;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import org.osgi.service.metatype.MetaTypeProvider;
import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;

/**
 * The device manager of a remote access client. The calls of the tree are translated to remote calls
 * of the DeviceManagerServer; the device units are reached through a control unit admin over the
 * server's units, and the component units of a device through one over that device's agent. The
 * listeners are the client's listeners of the server's device events.
 */
public class DeviceManagerProxy implements DeviceManager {

    /**
     * Kept for event registration and for making control unit admins.
     */
    private RemoteAccessClient rac;
    /**
     * Remote reference obtained once in the constructor and used by every invocation of call.
     */
    private RemoteReference ref;
    /**
     * The admin of the device units, made on first use.
     */
    private RemoteCUAdminImpl deviceCUAdmin;
    /**
     * The registered DeviceEventListeners, one list per event type. Those of the units are found by
     * the very listener, since listener adapters may be equal to each other.
     */
    private Vector cuListeners = new Vector();
    private Vector svListeners = new Vector();
    /**
     * Node listener adapters are held by equality, so the same listener at two paths has two
     * entries.
     */
    private Vector nodeListeners = new Vector();

    public DeviceManagerProxy(RemoteAccessClient rac) throws ManagementException {
        this.rac = rac;
        ref = rac.getRemoteReference(DeviceManagerServer.class.getName(), getClass());
    }

    /**
     * Calls the server; its errors come back with their message.
     */
    public Object call(String methodName, Class[] paramTypes, Object[] params) throws ManagementException {
        try {
            return ref.invoke(methodName, paramTypes, params);
        } catch (RPCException e) {
            // Only the message is kept; the RPCException is not attached as the cause.
            throw new ManagementException(e.getMessage());
        }
    }

    /**
     * @return a group or device node, null for null
     */
    public Node toNode(NodeInfo info) {
        if (info == null) {
            return null;
        }
        // Any node whose type is not GROUP becomes a device node.
        return NodeInfo.GROUP.equals(info.nodeType) ? (Node) new DeviceGroupImpl(this, info)
                : new DeviceNodeImpl(this, info);
    }

    public synchronized RemoteCUAdminImpl getDeviceCUAdmin() throws ManagementException {
        if (deviceCUAdmin == null) {
            // Made once and shared by this proxy's device nodes, which build their ControlUnitImpl
            // on it.
            deviceCUAdmin = new RCUAdminRC(rac);
        }
        return deviceCUAdmin;
    }

    public DeviceGroup getRoot() throws ManagementException {
        // Returns null if the server has no node at /, since toNode maps null to null.
        return (DeviceGroup) getNode("/");
    }

    public Node getNode(String path) throws ManagementException {
        return toNode((NodeInfo) call("getNode", new Class[] {String.class}, new Object[] {path}));
    }

    /**
     * A device is found by its id first; the unit is the device node itself, or one of the device's
     * component units.
     */
    public DeviceControlUnit getControlUnit(ControlUnitID id) throws ManagementException {
        NodeInfo device = (NodeInfo) call("getDeviceNode", new Class[] {String.class},
                new Object[] {id.getDeviceId()});
        if (device == null) {
            return null;
        }
        // Example: for a device with unit type t and id 7, an id naming type t and unit 7 gives
        // the device node itself, and any other unit is looked up among the device's components.
        if (device.cuType.equals(id.getControlUnitType()) && device.cuId.equals(id.getControlUnitId())) {
            return new DeviceNodeImpl(this, device);
        }
        ControlUnit cu = getCUAdminToComponentsOf(device.cuType, device.cuId).getControlUnit(id.getControlUnitType(),
                id.getControlUnitId());
        // Null when the component admin has no such unit.
        return cu == null ? null : new DeviceControlUnitImpl(cu);
    }

    public MetaTypeProvider[] getNodePropertiesMetaData(String locale) throws ManagementException {
        return (MetaTypeProvider[]) call("getNodePropertiesMetaData", new Class[] {String.class},
                new Object[] {locale});
    }

    public DynamicDeviceGroup createDynamicDeviceGroup(String name) throws ManagementException {
        call("createDynamicGroup", new Class[] {String.class}, new Object[] {name});
        return new DynamicDeviceGroupImpl(this, name);
    }

    public DynamicDeviceGroup getDynamicDeviceGroup(String name) throws ManagementException {
        // The group is fetched only to check that it exists; the returned object keeps just the
        // name.
        return call("getDynamicGroup", new Class[] {String.class}, new Object[] {name}) == null ? null
                : new DynamicDeviceGroupImpl(this, name);
    }

    public DynamicDeviceGroup[] listDynamicDeviceGroups() throws ManagementException {
        String[] names = (String[]) call("listDynamicGroups", new Class[0], new Object[0]);
        // One wrapper per returned name, in the server's order.
        DynamicDeviceGroup[] groups = new DynamicDeviceGroup[names.length];
        for (int i = 0; i < names.length; i++) {
            groups[i] = new DynamicDeviceGroupImpl(this, names[i]);
        }
        return groups;
    }

    public void removeDynamicDeviceGroup(String name) throws ManagementException {
        call("removeDynamicGroup", new Class[] {String.class}, new Object[] {name});
    }

    public String createControlUnit(String parentPath, String cuType, String constructorId, Object args)
            throws ManagementException {
        return (String) call("createControlUnit", new Class[] {String.class, String.class, String.class, Object.class},
                new Object[] {parentPath, cuType, constructorId, args});
    }

    public Object invokeAction(ControlUnitID id, String actionId, Object args) throws ManagementException {
        ControlUnit cu = getControlUnit(id);
        if (cu == null) {
            throw new ManagementException("No control unit " + id);
        }
        try {
            return cu.invokeAction(actionId, args);
        } catch (ManagementException e) {
            throw e;
        } catch (Exception e) {
            throw new ManagementException(e);
        }
    }

    public void moveDevice(ControlUnitID id, String groupPath) throws ManagementException {
        call("moveDevice", new Class[] {ControlUnitID.class, String.class}, new Object[] {id, groupPath});
    }

    /**
     * A new admin on each call: a device registered again has a new agent.
     */
    public RemoteCUAdmin getCUAdminToComponentsOf(String deviceType, String deviceId) throws ManagementException {
        // Example: type t and id 7 give the filter (&(mbs.control.type=t)(mbs.control.id=7)), with
        // both values inserted as given.
        return new RCUAdminRC(rac, "(&(mbs.control.type=" + deviceType + ")(mbs.control.id=" + deviceId + "))");
    }

    public void registerControlUnitListener(String path, MPRMControlUnitListener listener, Dictionary filter)
            throws ManagementException {
        // Each registration makes a new adapter holding the path, so registering again with
        // another path moves the listener there.
        register(cuListeners, DeviceManagerServer.CU_EVENT, new DeviceEventListener(this, path, listener), filter);
    }

    public void registerStateVariableListener(String path, MPRMStateVariableListener listener, Dictionary filter)
            throws ManagementException {
        register(svListeners, DeviceManagerServer.SV_EVENT, new DeviceEventListener(this, path, listener), filter);
    }

    /**
     * A listener registered again replaces its earlier registration. The filter of the listener is
     * the client's custom filter of the events.
     */
    private void register(Vector listeners, String eventType, DeviceEventListener adapter, Dictionary filter)
            throws ManagementException {
        // The earlier registration is found by the listener object alone, whatever its path, and
        // it is removed before the new one is added.
        unregister(listeners, eventType, adapter.getListener());
        Hashtable properties = new Hashtable();
        // Only the mbs.control.event.filter entry of the filter dictionary is used; a null
        // dictionary or a missing entry registers without a custom filter.
        Object ldapFilter = filter == null ? null : filter.get("mbs.control.event.filter");
        if (ldapFilter != null) {
            properties.put("event.custom.filter", ldapFilter);
        }
        rac.addEventListener(eventType, properties, adapter);
        // Recorded only after addEventListener returns, so if that call throws, no entry is kept.
        listeners.addElement(adapter);
    }

    private void unregister(Vector listeners, String eventType, Object listener) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                DeviceEventListener adapter = (DeviceEventListener) listeners.elementAt(i);
                // Identity comparison: only the adapter made for this exact listener object
                // matches, and the loop stops at the first match.
                if (adapter.getListener() == listener) {
                    listeners.removeElementAt(i);
                    rac.removeEventListener(eventType, adapter);
                    return;
                }
            }
        }
    }

    public void unregisterControlUnitListener(MPRMControlUnitListener listener) {
        // Nothing happens if the listener isn't registered.
        unregister(cuListeners, DeviceManagerServer.CU_EVENT, listener);
    }

    public void unregisterStateVariableListener(MPRMStateVariableListener listener) {
        unregister(svListeners, DeviceManagerServer.SV_EVENT, listener);
    }

    /**
     * Listens to the changes of the node at path; nothing changes if the listener listens there already.
     */
    public void addNodeListener(String path, NodeListener listener) throws ManagementException {
        DeviceEventListener adapter = new DeviceEventListener(this, path, listener);
        synchronized (nodeListeners) {
            // The check and the add share the lock on nodeListeners, so two concurrent adds of the
            // same pair register only once.
            if (!nodeListeners.contains(adapter)) {
                rac.addEventListener(DeviceManagerServer.NODE_EVENT, adapter);
                nodeListeners.addElement(adapter);
            }
        }
    }

    public void removeNodeListener(String path, NodeListener listener) {
        DeviceEventListener adapter = new DeviceEventListener(this, path, listener);
        synchronized (nodeListeners) {
            // Found by equality with a new adapter for the same path and listener.
            int i = nodeListeners.indexOf(adapter);
            if (i != -1) {
                // The stored adapter is passed, the same object that was given to
                // addEventListener, not the equal temporary one.
                rac.removeEventListener(DeviceManagerServer.NODE_EVENT, (DeviceEventListener) nodeListeners.elementAt(i));
                nodeListeners.removeElementAt(i);
            }
        }
    }
}
