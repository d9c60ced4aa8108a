package com.zalnoren.mprm.mqtt.simulator.client;

/**
 * Type of an action to be executed for the {@link ControlUnit}.
 */
public enum Type {
    
    DEVICE,
    HYGROMETER_1,
    HYGROMETER_2,
    THERMOMETER_1,
    THERMOMETER_2;
}
