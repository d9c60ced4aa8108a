/*
 * Implements the gateway-level Control API by forwarding each call to a DeviceManager or an
 * OperationManager and wrapping what comes back. Device groups become GatewayGroupImpl or
 * DynamicGatewayGroupImpl, device nodes become GatewayImpl and operations become OperationImpl,
 * with a null result passed back as null. Gateways are control units of type mprm.osgi.device.
 * Gateway listener adapters are kept in a map so that removal and dispose can unregister the very
 * adapter that was created, while command result and operation listeners are removed by passing a
 * freshly made adapter.
 */
package com.zalnoren.mprm.admin.impl.gateways;

import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.devices.DynamicDeviceGroup;
import com.zalnoren.mprm.admin.gateways.ArgumentException;
import com.zalnoren.mprm.admin.gateways.CommandResultListener;
import com.zalnoren.mprm.admin.gateways.Control;
import com.zalnoren.mprm.admin.gateways.DynamicGatewayGroup;
import com.zalnoren.mprm.admin.gateways.Gateway;
import com.zalnoren.mprm.admin.gateways.GatewayGroup;
import com.zalnoren.mprm.admin.gateways.GatewayListener;
import com.zalnoren.mprm.admin.gateways.Node;
import com.zalnoren.mprm.admin.gateways.Operation;
import com.zalnoren.mprm.admin.gateways.OperationFilter;
import com.zalnoren.mprm.admin.gateways.OperationListener;
import com.zalnoren.mprm.admin.mtp.MetaTypeManager;
import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.commands.Command;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;
import com.zalnoren.mprm.debug.Log;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.osgi.service.metatype.MetaTypeProvider;
import org.osgi.service.metatype.ObjectClassDefinition;

public class ControlImpl implements Control {

    protected DeviceManager dm;
    protected OperationManager om;
    protected MetaTypeManager mtm;
    /**
     * Maps each GatewayListener to its GatewayListenerAdapter; it is guarded by listenersLock and
     * set to null by dispose, after which adds and removes do nothing.
     */
    private Hashtable gatewayEventListeners;
    private final Object listenersLock = new Object();
    /**
     * Shared with ConfigurationImpl, which logs under the same category.
     */
    protected static final String DEBUG_CATEGORY = "GM.BE.GATEWAYS";

    public ControlImpl(DeviceManager dm, OperationManager om, MetaTypeManager mtm) {
        this.dm = dm;
        this.om = om;
        this.mtm = mtm;
        gatewayEventListeners = new Hashtable();
    }

    public void dispose() {
        Hashtable listeners;
        // Detaching the map under the lock makes dispose run once: a second call sees null and
        // returns, and concurrent add or remove calls see the disposed state.
        synchronized(listenersLock) {
            if(gatewayEventListeners == null) {
                return;
            }
            listeners = gatewayEventListeners;
            gatewayEventListeners = null;
        }
        // Unregistering works on the detached map outside the lock, so the calls into the device
        // manager do not hold listenersLock.
        Iterator listenersIterator = listeners.values().iterator();
        while (listenersIterator.hasNext()) {
            GatewayListenerAdapter adapter = (GatewayListenerAdapter) listenersIterator.next();
            dm.unregisterControlUnitListener(adapter);
            dm.unregisterStateVariableListener(adapter);
        }
    }

    public void addCommandResultListener(CommandResultListener commandResultListener, String[] commandTypes) throws ManagementException {
        debug("addCommandResultListener...");

        CommandResultListenerAdapter listener =
                new CommandResultListenerAdapter(commandResultListener);
        om.addCommandResultListener(listener, commandTypes);
    }

    public void addGatewayListener(GatewayListener listener) throws ManagementException {
        synchronized(listenersLock){
            // A listener already present is ignored, so adding it twice does not create a second
            // adapter.
            if(gatewayEventListeners != null && !gatewayEventListeners.containsKey(listener)) {
                // The adapter gets the root group's path, so getRoot, and with it the device
                // manager, is called while listenersLock is held.
                GatewayListenerAdapter adapter = new GatewayListenerAdapter(listener, this, getRoot().getPath());
                gatewayEventListeners.put(listener, adapter);
            }
        }
    }

    public void addOperationListener(OperationListener listener) throws ManagementException {
        debug("addOperationListener...");

        // A new adapter is made per call, so adding the same listener twice hands the manager two
        // adapter objects.
        om.addOperationListener(
                        new OperationListenerAdapter(listener));
    }

    public DynamicGatewayGroup createDynamicGatewayGroup(String name) throws ManagementException {
        debug("createDynamicGatewayGroup...");

        DynamicDeviceGroup group =
                dm.createDynamicDeviceGroup(name);
        return group == null ? null : new DynamicGatewayGroupImpl(group, this);
    }

    public Operation createOperation(String operationName, Command command, String contextPath)
                        throws ManagementException, ArgumentException {
        debug("createOperation...");

        com.zalnoren.mprm.admin.operations.Operation op =
                om.createOperation(operationName, command, contextPath);
        return op == null ? null : new OperationImpl(op);
    }

    public Operation createOperation(String operationName, String procedureText, String contextPath)
                        throws ManagementException, ArgumentException {
        debug("createOperation...");

        com.zalnoren.mprm.admin.operations.Operation op =
                om.createOperation(operationName, procedureText, contextPath);
        return op == null ? null : new OperationImpl(op);
    }

    /**
     * persisten is passed through unchanged; this overload wraps the listener in a
     * CommandResultListenerAdapter, while the overload below passes no listener.
     */
    public void executeOperation(String contextPath, Command command, boolean persisten,
                                         CommandResultListener commandResultListener)
                        throws ManagementException {
        debug("executeOperation...");

        om.executeOperation(contextPath, command, persisten,
                        new CommandResultListenerAdapter(commandResultListener));
    }

    public void executeOperation(String contextPath, Command command, boolean persisten)
                        throws ManagementException {
        debug("executeOperation...");

        om.executeOperation(contextPath, command, persisten);
    }

    public DynamicGatewayGroup getDynamicGatewayGroup(String name) throws ManagementException {
        debug("getDynamicGatewayGroup...");

        DynamicDeviceGroup group =
                dm.getDynamicDeviceGroup(name);
        return group == null ? null : new DynamicGatewayGroupImpl(group, this);
    }

    public Gateway getGateway(String gatewayId) throws ManagementException {
        // The gateway id is looked up as a mprm.osgi.device control unit; an unknown id gives a
        // null node and so a null gateway.
        ControlUnitID cud = new ControlUnitID("mprm.osgi.device", gatewayId);
        DeviceNode deviceNode = (DeviceNode) dm.getControlUnit(cud);
        if(deviceNode != null) {
            return new GatewayImpl(this, deviceNode, gatewayId, cud);
        }
        return null;
    }

    public Node getNode(String path) throws ManagementException {
        debug("getNode...");

        com.zalnoren.mprm.admin.devices.Node node =
                dm.getNode(path);
        if(node == null){
            return null;
        } else if(node instanceof DeviceGroup){
            return new GatewayGroupImpl((DeviceGroup) node, this);
        } else {
            DeviceNode deviceNode = (DeviceNode) node;
            ControlUnitID cuID = deviceNode.getControlUnitID();
            return new GatewayImpl(this, deviceNode, cuID.getDeviceId(), cuID);
        }
    }

    public ObjectClassDefinition getNodePropertiesMetaData() throws ManagementException {
        // Only the first provider is used, with null id and locale; a null or empty array gives
        // null.
        MetaTypeProvider[] mtp = dm.getNodePropertiesMetaData(null);
        if(mtp != null && mtp.length > 0){
            return mtp[0].getObjectClassDefinition(null, null);
        }
        return null;
    }

    public Operation getOperation(String operationId) throws ManagementException {
        debug("getOperation...");

        com.zalnoren.mprm.admin.operations.Operation op =
                om.getOperation(operationId);
        return op == null ? null : new OperationImpl(op);
    }

    public GatewayGroup getRoot() throws ManagementException {
        debug("getRoot...");

        DeviceGroup root =
                dm.getRoot();
        return root == null ? null : new GatewayGroupImpl(root, this);
    }

    public DynamicGatewayGroup[] listDynamicGatewayGroups() throws ManagementException {
        debug("listDynamicGatewayGroups...");

        DynamicDeviceGroup[] groups =
                dm.listDynamicDeviceGroups();
        // Stays null when the device manager returns null, so callers get null rather than an
        // empty array.
        DynamicGatewayGroup[] result = null;
        if(groups != null) {
            result = new DynamicGatewayGroup[groups.length];
            for(int i = 0; i < groups.length; i++) {
                result[i] = new DynamicGatewayGroupImpl(groups[i], this);
            }
        }
        return result;
    }

    public Enumerator listOperations() throws ManagementException {
        debug("listOperations...");

        Enumerator operations =
                om.listOperations();
        // The manager's enumerator is handed to OperationEnumerator as returned.
        return new OperationEnumerator(operations);
    }

    public Gateway registerGateway(String groupPath, Properties registrationProps, boolean isAvailable)
                        throws ManagementException {
        debug("registerGateway...");

        // Delegates with empty gateway properties and capabilities, so both overloads share one
        // registration path.
        return registerGateway(groupPath, registrationProps, new Hashtable(), new Hashtable(), isAvailable);
    }

    public Gateway registerGateway(String groupPath, Properties registrationProps,
                                           Dictionary gatewayProperties, Dictionary capabilities,
                                           boolean isAvailable)
                        throws ManagementException {
        debug("registerGateway...");

        // Argument order for the $create.register.device action: the provisioning.spid value from
        // the registration properties (null if absent), the registration properties themselves,
        // then the gateway properties and the capabilities.
        Object[] arguments = new Object[]{ registrationProps.get("provisioning.spid"),
                                              registrationProps, gatewayProperties,
                                              capabilities };
        try {
            String deviceId = dm.createControlUnit(groupPath, "mprm.osgi.device", "$create.register.device", arguments);
            // A null device id from the device manager means no gateway was created, and this is
            // reported as null rather than as an exception.
            if(deviceId == null) {
                return null;
            }
            ControlUnitID cud = new ControlUnitID("mprm.osgi.device", deviceId);
            DeviceNode deviceNode = (DeviceNode) dm.getControlUnit(cud);
            return new GatewayImpl(this, deviceNode, deviceId, cud);
        } catch (Exception exc) {
            error(exc);
            throw new ManagementException(exc);
        }
    }

    public void removeCommandResultListener(CommandResultListener commandResultListener){
        debug("removeCommandResultListener...");

        // A fresh adapter can stand for the one added earlier because
        // CommandResultListenerAdapter's equals and hashCode delegate to the wrapped listener.
        om.removeCommandResultListener(
                        new CommandResultListenerAdapter(commandResultListener));
    }

    public void removeDynamicGatewayGroup(String groupId) throws ManagementException {
        debug("removeDynamicGatewayGroup...");

        dm.removeDynamicDeviceGroup(groupId);
    }

    public void removeGatewayListener(GatewayListener listener){
        synchronized(listenersLock){
            // The same adapter is unregistered both as a control-unit and as a state-variable
            // listener; after dispose the map is null and nothing happens.
            if(gatewayEventListeners != null && gatewayEventListeners.containsKey(listener)){
                GatewayListenerAdapter adapter = (GatewayListenerAdapter) gatewayEventListeners.get(listener);
                dm.unregisterControlUnitListener(adapter);
                dm.unregisterStateVariableListener(adapter);
                gatewayEventListeners.remove(listener);
            }
        }
    }

    public void removeOperationListener(OperationListener listener){
        debug("removeOperationListener...");

        // A fresh OperationListenerAdapter is passed, so the listener is removed only if the
        // manager finds it equal to the adapter given in addOperationListener.
        om.removeOperationListener(
            new OperationListenerAdapter(listener));
    }

    public OperationFilter createOperationFilter(String operationFilter) throws ManagementException {
        com.zalnoren.mprm.admin.operations.OperationFilter of =
            om.createOperationFilter(operationFilter);
        // A null filter from the operation manager is returned as null instead of being wrapped.
        if(of == null) {
            return null;
        }
        return new OperationFilterImpl(of);
    }

    /**
     * The logging helpers send every message under DEBUG_CATEGORY.
     */
    public void debug(String message){
        Log.debug(DEBUG_CATEGORY, message);
    }

    public void error(Throwable t){
        Log.error(DEBUG_CATEGORY, t);
    }

    public void error(String message, Throwable t){
        Log.error(DEBUG_CATEGORY, message, t);
    }

    public void error(String message){
        Log.error(DEBUG_CATEGORY, message);
    }

    public void warning(String message){
        Log.warning(DEBUG_CATEGORY, message);
    }
}
