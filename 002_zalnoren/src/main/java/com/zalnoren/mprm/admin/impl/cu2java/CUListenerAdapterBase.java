package com.zalnoren.mprm.admin.impl.cu2java;

import com.zalnoren.mprm.admin.devices.ControlUnitID;
import com.zalnoren.mprm.admin.devices.DeviceControlUnit;
import com.zalnoren.mprm.admin.devices.event.ControlUnitEvent;
import com.zalnoren.mprm.admin.devices.event.MPRMControlUnitListener;
import com.zalnoren.mprm.admin.devices.event.MPRMStateVariableListener;
import com.zalnoren.mprm.admin.devices.event.StateVariableEvent;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.debug.Log;

/**
 * Base of the adapters that turn the device manager's events of one unit type into the events of a
 * Java listener. Units added (1) and removed (2) keep their event type; a changed state variable is
 * a change (3) of that attribute. Adapters are equal when they are of one class and wrap equal
 * listeners, so that a new adapter finds the one registered for the same listener.
 */
public abstract class CUListenerAdapterBase implements MPRMControlUnitListener, MPRMStateVariableListener {

    protected static final String DEBUG_CATEGORY = "GM.BE.CU2JAVA";

    protected DeviceManagerServiceBaseImpl deviceManagerService;
    protected Object listener;
    private DeviceCUBaseImpl device;
    private String cuType;
    /**
     * Set when the adapter listens to one unit only.
     */
    String cuId;

    /**
     * @param device the device whose units are listened to, null for all devices
     */
    protected CUListenerAdapterBase(DeviceManagerServiceBaseImpl deviceManagerService, DeviceCUBaseImpl device,
            String cuType, Object listener) {
        this.deviceManagerService = deviceManagerService;
        this.device = device;
        this.cuType = cuType;
        this.listener = listener;
    }

    /**
     * @param cu the unit, null when it was removed or cannot be read
     */
    protected abstract void fireEvent(String deviceId, String cuId, DeviceControlUnit cu, int eventType,
            String changedAttribute);

    protected abstract DeviceCUBaseImpl getDeviceInstanceFromService(String deviceId) throws ManagementException;

    /**
     * @return the device of this adapter, or else the device with the id, null if it cannot be read
     */
    protected DeviceCUBaseImpl getDevice(String deviceId) {
        if (device != null) {
            return device;
        }
        try {
            return getDeviceInstanceFromService(deviceId);
        } catch (ManagementException e) {
            Log.error(DEBUG_CATEGORY, e);
            return null;
        }
    }

    public void controlUnitEvent(ControlUnitEvent event) {
        fire(event.getControlUnitType(), event.getDeviceId(), event.getControlUnitId(), event.getEventType(), null);
    }

    public void stateVariableChanged(StateVariableEvent event) {
        fire(event.getDeviceType(), event.getDeviceId(), event.getControlUnitId(), 3, event.getVarId());
    }

    private void fire(String type, String deviceId, String id, int eventType, String changedAttribute) {
        if (!cuType.equals(type) || (device != null && !device.getId().equals(deviceId))
                || (cuId != null && !cuId.equals(id))) {
            return;
        }
        DeviceControlUnit cu = null;
        if (eventType != 2) {
            try {
                cu = deviceManagerService.deviceManager.getControlUnit(new ControlUnitID(deviceId, type, id));
            } catch (ManagementException e) {
                Log.error(DEBUG_CATEGORY, e);
            }
        }
        fireEvent(deviceId, id, cu, eventType, changedAttribute);
    }

    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass()
                && listener.equals(((CUListenerAdapterBase) obj).listener);
    }

    public int hashCode() {
        return listener.hashCode();
    }

    public String toString() {
        return listener.toString();
    }
}
