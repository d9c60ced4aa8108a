package com.zalnoren.mprm.admin.devices.event;

/**
 * Registered with DeviceManager.registerControlUnitListener.
 */
public interface MPRMControlUnitListener {

    public void controlUnitEvent(ControlUnitEvent event);
}
