package com.zalnoren.mprm.mqtt.simulator.client.data;

/**
 * Value of a state variable with its time stamp
 */
public class StateVarValue {

    private Object value;
    private long timeStamp;

    /**
     * Get value
     * 
     * @return value of the state variable
     */
    public Object getValue() {
        return value;
    }

    /**
     * Set value
     * 
     * @param value value of the state variable
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Get time stamp
     * 
     * @return time of the value in milliseconds, -1 for an initial value
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Set time stamp
     * 
     * @param timeStamp time of the value in milliseconds
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
