package com.zalnoren.mprm.mqtt.simulator.client;

/**
 * Interface for notifying listeners whether the simulator was successfully connected or disconnected from the MQTT broker
 * and if not, whether this issue was caused by an exception or the connection was lost or it simply does not exists.
 */
public interface ConnectionListener {

    /**
     * Simulator was successfully or unsuccessfully connected with the broker.
     * 
     * @param isSuccess true if the connection was successful
     */
    public void connected(boolean isSuccess);

    /**
     * Simulator was successfully or unsuccessfully disconnected with the broker.
     * 
     * @param isSuccess true if the connection was successful
     */
    public void disconnected(boolean isSuccess);

    /**
     * Connection with the MQTT broker was lost for some reason.
     * 
     * @param isException true if the issue was caused by an exception, false if the connection was just lost, even
     *            without existing
     */
    public void connectionLost(boolean isException);

    /**
     * Connection is pending. 
     * 
     * @param isException true if the issue was caused by an exception, false otherwise
     */
    public void connectionPending(boolean isException);

}
