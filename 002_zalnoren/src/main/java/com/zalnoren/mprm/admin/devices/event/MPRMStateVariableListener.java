package com.zalnoren.mprm.admin.devices.event;

/**
 * Registered with DeviceManager.registerStateVariableListener.
 */
public interface MPRMStateVariableListener {

    public void stateVariableChanged(StateVariableEvent event);
}
