package com.zalnoren.mprm.mqtt.simulator.data;

import java.util.Map;

/**
 * Base control unit.
 */
public class ControlUnit {

    /** component identifier */
    private CUID component;
    /** version */
    private String version;
    /** state variables */
    private Map<String, Object> stateVars;

    /**
     * Create new {@link ControlUnit}.
     * 
     * @param component identifier of the control unit
     * @param version of the control unit
     */
    public ControlUnit(CUID component, String version) {
        this.component = component;
        this.version = version;
    }

    /**
     * Get the component identifier.
     * 
     * @return component identifier
     */
    public CUID getComponent() {
        return component;
    }

    /**
     * Get the version.
     * 
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Get the state variables.
     * 
     * @return state variables
     */
    public Map<String, Object> getStateVars() {
        return stateVars;
    }

    /**
     * Set the state variables.
     * 
     * @param stateVars collection of state variables
     */
    public void setStateVars(Map<String, Object> stateVars) {
        this.stateVars = stateVars;
    }

    /**
     * Set single state variable.
     * 
     * @param name name of the state variable
     * @param value new value of the state variable
     */
    public void setStateVar(String name, Object value) {
        stateVars.put(name, value);
    }
}
