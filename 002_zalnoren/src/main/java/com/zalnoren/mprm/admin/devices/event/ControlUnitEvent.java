package com.zalnoren.mprm.admin.devices.event;

/**
 * A control unit was added (event type 1) or removed (event type 2).
 */
public interface ControlUnitEvent {

    public String getControlUnitType();

    public String getControlUnitId();

    /**
     * @return the id of the device the unit belongs to; for a device unit its own id
     */
    public String getDeviceId();

    public int getEventType();
}
