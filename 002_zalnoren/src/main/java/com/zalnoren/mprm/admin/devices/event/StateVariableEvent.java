package com.zalnoren.mprm.admin.devices.event;

/**
 * A state variable of a control unit changed.
 */
public interface StateVariableEvent {

    /**
     * @return the type of the control unit whose variable changed
     */
    public String getDeviceType();

    public String getControlUnitId();

    /**
     * @return the id of the device the unit belongs to; for a device unit its own id
     */
    public String getDeviceId();

    public String getVarId();

    public Object getValue();
}
