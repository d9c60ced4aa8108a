/*
 * Wraps one device node, forwarding every DeviceNode method to it unchanged, and adds protected
 * helpers that list, fetch and create the device's component units and register event adapters.
 * Unit lookups and creation go through a RemoteCUAdmin fetched lazily from the service's device
 * manager for the service's device type and this device's id, while listing goes through the node
 * itself. The helpers wrap checked exceptions other than ManagementException in
 * ManagementException; the forwarded DeviceNode methods pass the node's exceptions through.
 */
package com.zalnoren.mprm.admin.impl.cu2java;

import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceCapabilities;
import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.devices.InheritableProperty;
import com.zalnoren.mprm.admin.devices.event.NodeListener;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Dictionary;
import java.util.Vector;

import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cup.radmin.RemoteCUAdmin;

/**
 * Base of the Java objects for one device. It is the device node itself to its users, and reaches
 * the component units of the device through a control unit admin over them.
 */
public abstract class DeviceCUBaseImpl implements DeviceNode {

    /**
     * Supplies the device manager and device type for getCUAdmin and the listener registrations.
     */
    protected DeviceManagerServiceBaseImpl dmService;
    /**
     * Target of all DeviceNode forwarding and the source of getComponentCUs listings.
     */
    private DeviceNode node;
    private RemoteCUAdmin cuAdmin;

    protected DeviceCUBaseImpl(DeviceManagerServiceBaseImpl dmService, DeviceNode node) {
        this.dmService = dmService;
        this.node = node;
    }

    public DeviceManagerServiceBaseImpl getDeviceManagerService() {
        return dmService;
    }

    /**
     * Taken from the device manager on first use.
     */
    RemoteCUAdmin getCUAdmin() throws ManagementException {
        // The first call fetches the admin and later calls reuse it; a null result is not cached,
        // so the fetch is tried again on the next call.
        if (cuAdmin == null) {
            cuAdmin = dmService.deviceManager.getCUAdminToComponentsOf(dmService.deviceType, getId());
        }
        return cuAdmin;
    }

    protected Object queryStateVar(String varId) {
        return node.queryStateVariable(varId);
    }

    protected Object invoke(String actionId, Object arg) throws ManagementException {
        return invoke(node, actionId, arg);
    }

    /**
     * Static so ControlUnitBaseImpl can invoke its own unit with the same wrapping. A
     * ManagementException is rethrown as is rather than wrapped twice; any other exception,
     * runtime ones included, becomes a ManagementException.
     */
    static Object invoke(ControlUnit cu, String actionId, Object arg) throws ManagementException {
        try {
            return cu.invokeAction(actionId, arg);
        } catch (ManagementException e) {
            throw e;
        } catch (Exception e) {
            throw new ManagementException(e);
        }
    }

    /**
     * @return the component unit, or null if the device has none with the id
     */
    protected ControlUnit getCUInstance(String cuType, String cuId) throws ManagementException {
        return getCUAdmin().getControlUnit(cuType, cuId);
    }

    /**
     * @return the first unit of a type the device has one of, e.g. the bundles root, or null
     */
    protected ControlUnit getSingleCUInstance(String cuType) throws ManagementException {
        String[] ids = getComponentCUs(cuType);
        // An empty listing returns null without asking the admin; otherwise the first id in the
        // listing's order is used.
        return ids.length == 0 ? null : getCUInstance(cuType, ids[0]);
    }

    /**
     * @return the ids of the device's units of the type
     */
    protected String[] getComponentCUs(String cuType) throws ManagementException {
        // Lists through the node, with no filter and recursive set, not through the admin.
        Enumerator e = node.getControlUnits(cuType, null, true);
        Vector ids = new Vector();
        try {
            while (e.hasMoreElements()) {
                // An element that is not a ControlUnitID throws ClassCastException, which the
                // Exception branch wraps as a ManagementException.
                ids.addElement(((ControlUnitID) e.nextElement()).getControlUnitId());
            }
        } catch (ManagementException exc) {
            throw exc;
        } catch (Exception exc) {
            throw new ManagementException(exc);
        } finally {
            // The finally closes the enumerator on every path, including when nextElement throws.
            e.close();
        }
        return (String[]) ids.toArray(new String[ids.size()]);
    }

    /**
     * @return the new unit, or null if none was created
     */
    protected ControlUnit createComponentCU(String cuType, String constructorId, Object[] args)
            throws ManagementException {
        String cuId;
        try {
            cuId = getCUAdmin().createControlUnit(cuType, constructorId, args);
        } catch (ManagementException e) {
            throw e;
        } catch (Exception e) {
            throw new ManagementException(e);
        }
        // A null id means nothing was created; otherwise the new unit is fetched by its id, and
        // that lookup can itself give null.
        return cuId == null ? null : getCUInstance(cuType, cuId);
    }

    /**
     * Registers an adapter for the events of this device.
     */
    protected void registerListenerForThisInstance(CUListenerAdapterBase adapter) throws ManagementException {
        // Filters by the service's device type at this device's path, for both state variable and
        // control unit events.
        dmService.registerListener(getPath(), adapter, dmService.deviceType);
    }

    /**
     * Registers an adapter for the events of this device's units of cuType.
     */
    protected void registerComponentListener(CUListenerAdapterBase adapter, String cuType)
            throws ManagementException {
        // Same path as above but filtered by cuType, which is how ControlUnitBaseImpl registers
        // for its unit.
        dmService.registerListener(getPath(), adapter, cuType);
    }

    protected void unregisterListener(CUListenerAdapterBase adapter) {
        dmService.unregisterListener(adapter);
    }

    // ------------------------- DeviceNode of the device -------------------------

    public String getId() {
        // From here on each method forwards to the wrapped node, so this object reports the node's
        // id, path, properties and listeners as its own.
        return node.getId();
    }

    public String getType() {
        return node.getType();
    }

    public Object queryStateVariable(String varId) {
        return node.queryStateVariable(varId);
    }

    /**
     * Unlike the protected invoke, passes any exception from the node through unwrapped.
     */
    public Object invokeAction(String actionId, Object args) throws Exception {
        return node.invokeAction(actionId, args);
    }

    public ControlUnitID getControlUnitID() {
        return node.getControlUnitID();
    }

    public DeviceCapabilities getDeviceCapabilities() throws ManagementException {
        return node.getDeviceCapabilities();
    }

    public String getDeviceCapability(String name) throws ManagementException {
        return node.getDeviceCapability(name);
    }

    public Enumerator getControlUnits(String cuType, String filter, boolean recursive) throws ManagementException {
        return node.getControlUnits(cuType, filter, recursive);
    }

    public String getPath() {
        return node.getPath();
    }

    public String getDisplayName() {
        return node.getDisplayName();
    }

    public void setDisplayName(String displayName) throws ManagementException {
        node.setDisplayName(displayName);
    }

    public DeviceGroup getParent() throws ManagementException {
        return node.getParent();
    }

    public Dictionary getNodeProperties() throws ManagementException {
        return node.getNodeProperties();
    }

    public Object getProperty(String key, boolean inherit) throws ManagementException {
        return node.getProperty(key, inherit);
    }

    public void setProperty(String key, String value) throws ManagementException {
        node.setProperty(key, value);
    }

    public void setProperties(Dictionary properties) throws ManagementException {
        node.setProperties(properties);
    }

    public InheritableProperty getInheritableProperty(String key) throws ManagementException {
        return node.getInheritableProperty(key);
    }

    public void addListener(NodeListener listener) throws ManagementException {
        node.addListener(listener);
    }

    public void removeListener(NodeListener listener) {
        node.removeListener(listener);
    }

    public String getRelativeName() {
        return node.getRelativeName();
    }

    public String getNodeType() {
        return node.getNodeType();
    }
}
