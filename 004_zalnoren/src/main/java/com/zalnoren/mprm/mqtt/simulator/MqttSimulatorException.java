package com.zalnoren.mprm.mqtt.simulator;

/**
 * Signals that an error related to simulator has occurred.
 */
public class MqttSimulatorException extends Exception {

    /** Serial UID */
    private static final long serialVersionUID = -9061720051810546742L;

    public MqttSimulatorException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public MqttSimulatorException(String message) {
        super(message);
    }

    public MqttSimulatorException(Throwable throwable) {
        super(throwable);
    }
}
