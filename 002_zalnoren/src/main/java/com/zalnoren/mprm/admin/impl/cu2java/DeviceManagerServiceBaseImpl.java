package com.zalnoren.mprm.admin.impl.cu2java;

import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceGroup;
import com.zalnoren.mprm.admin.devices.DeviceManager;
import com.zalnoren.mprm.admin.devices.DeviceNode;
import com.zalnoren.mprm.admin.devices.Node;
import com.zalnoren.mprm.admin.operations.Operation;
import com.zalnoren.mprm.admin.operations.OperationManager;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.data.Enumerator;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Base of the services that present the devices of one type, and their control units, as Java
 * objects. Single devices are reached through the device manager. Work on all the devices a filter
 * selects in a group runs as an operation of the operation manager, which completes asynchronously.
 */
public abstract class DeviceManagerServiceBaseImpl {

    protected DeviceManager deviceManager;
    protected OperationManager operationManager;
    protected String deviceType;

    protected DeviceManagerServiceBaseImpl(DeviceManager deviceManager, OperationManager operationManager,
            String deviceType) {
        this.deviceManager = deviceManager;
        this.operationManager = operationManager;
        this.deviceType = deviceType;
    }

    /**
     * @return the device node, or null if there is no such device
     */
    protected DeviceNode getDeviceNode(String deviceId) throws ManagementException {
        return (DeviceNode) deviceManager.getControlUnit(new ControlUnitID(deviceType, deviceId));
    }

    /**
     * @return an enumerator of the ControlUnitID of the matching devices; DeviceEnumeratorBaseImpl
     *         turns them into device objects
     * @throws ManagementException if no group has the path
     */
    protected Enumerator listDevices(String groupPath, String deviceFilter, boolean wholeSubTree)
            throws ManagementException {
        Node group = deviceManager.getNode(groupPath);
        if (!(group instanceof DeviceGroup)) {
            throw new ManagementException("There is no group " + groupPath);
        }
        // Devices are selected with the script's ON clause, as gateway groups do.
        String filter = (deviceFilter == null || deviceFilter.length() == 0) ? null : "ON (" + deviceFilter + ")";
        return ((DeviceGroup) group).getControlUnits(deviceType, filter, wholeSubTree);
    }

    /**
     * @param args the arguments of the constructor of the device unit
     * @return the new device node, or null if no device was created
     */
    protected DeviceNode createDeviceCU(String groupPath, String constructorId, Object[] args)
            throws ManagementException {
        String deviceId = deviceManager.createControlUnit(groupPath, deviceType, constructorId, args);
        return deviceId == null ? null : getDeviceNode(deviceId);
    }

    protected Operation destroyDevices(String groupPath, String deviceFilter) throws ManagementException {
        return startOperation(groupPath,
                new ControlUnitCommand(ControlUnitCommand.DESTROY, deviceFilter, deviceType, null, null, null));
    }

    protected Operation invokeDeviceAction(String groupPath, String deviceFilter, String actionId, Object arg)
            throws ManagementException {
        return startOperation(groupPath,
                new ControlUnitCommand(ControlUnitCommand.INVOKE, deviceFilter, deviceType, null, actionId, arg));
    }

    protected Operation createComponentCU(String groupPath, String deviceFilter, String cuType,
            String constructorId, Object[] args) throws ManagementException {
        return startOperation(groupPath,
                new ControlUnitCommand(ControlUnitCommand.CREATE, deviceFilter, cuType, null, constructorId, args));
    }

    /**
     * @param cuFilter selects the units on each device; null for the single unit of the type
     */
    protected Operation destroyComponentCU(String groupPath, String deviceFilter, String cuType, String cuFilter)
            throws ManagementException {
        return startOperation(groupPath,
                new ControlUnitCommand(ControlUnitCommand.DESTROY, deviceFilter, cuType, cuFilter, null, null));
    }

    protected Operation invokeComponentCuAction(String groupPath, String deviceFilter, String cuType,
            String cuFilter, String actionId, Object arg) throws ManagementException {
        return startOperation(groupPath,
                new ControlUnitCommand(ControlUnitCommand.INVOKE, deviceFilter, cuType, cuFilter, actionId, arg));
    }

    private Operation startOperation(String groupPath, ControlUnitCommand command) throws ManagementException {
        Operation operation = operationManager.createOperation(command.toString(), command, groupPath);
        operation.start();
        return operation;
    }

    /**
     * Registers an adapter for the events of all devices.
     */
    protected void registerDeviceListener(CUListenerAdapterBase adapter) throws ManagementException {
        registerListener(deviceManager.getRoot().getPath(), adapter, deviceType);
    }

    /**
     * Registers an adapter for the events of the units of cuType on all devices.
     */
    protected void registerComponentListener(CUListenerAdapterBase adapter, String cuType)
            throws ManagementException {
        registerListener(deviceManager.getRoot().getPath(), adapter, cuType);
    }

    /**
     * Registers the adapter for both kinds of events of the units of cuType in the subtree at path.
     */
    void registerListener(String path, CUListenerAdapterBase adapter, String cuType) throws ManagementException {
        Properties filter = new Properties();
        filter.put("mbs.control.event.filter", "(mbs.control.type=" + cuType + ")");
        deviceManager.registerStateVariableListener(path, adapter, filter);
        deviceManager.registerControlUnitListener(path, adapter, filter);
    }

    protected void unregisterListener(CUListenerAdapterBase adapter) {
        deviceManager.unregisterControlUnitListener(adapter);
        deviceManager.unregisterStateVariableListener(adapter);
    }

    /**
     * @param adapters the adapters added so far, or null if none was
     * @return the adapter that wraps listener, or null
     */
    public static CUListenerAdapterBase getListenerAdapter(List adapters, Object listener) {
        if (adapters != null) {
            for (Iterator i = adapters.iterator(); i.hasNext();) {
                CUListenerAdapterBase adapter = (CUListenerAdapterBase) i.next();
                if (adapter.listener.equals(listener)) {
                    return adapter;
                }
            }
        }
        return null;
    }

    /**
     * State variables arrive as numbers, strings or booleans; a value that is none of them, or a
     * string that is no number, gives 0.
     */
    public static int toInt(Object value) {
        return (int) toLong(value);
    }

    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        if (value != null) {
            try {
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        return 0;
    }

    /**
     * @return true for Boolean.TRUE, a non-zero number or the string "true" in any case
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue() != 0;
        }
        return value != null && "true".equalsIgnoreCase(value.toString().trim());
    }
}
