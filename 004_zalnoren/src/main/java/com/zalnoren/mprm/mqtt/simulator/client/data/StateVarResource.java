package com.zalnoren.mprm.mqtt.simulator.client.data;

/**
 * Resource for setting a single state variable of a control unit
 */
public class StateVarResource extends BasicResource {

    private StateVarValue value;

    /**
     * Get state variable value
     * 
     * @return value of the state variable
     */
    public StateVarValue getValue() {
        return value;
    }

    /**
     * Set state variable value
     * 
     * @param value value of the state variable
     */
    public void setValue(StateVarValue value) {
        this.value = value;
    }
}
