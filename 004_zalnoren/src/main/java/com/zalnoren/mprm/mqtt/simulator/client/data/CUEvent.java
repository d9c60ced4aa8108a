package com.zalnoren.mprm.mqtt.simulator.client.data;

import java.util.Map;

/**
 * Control unit events for burst operations
 */
public class CUEvent {

    private CUID cu;
    private String event;
    private CUID[] parents;
    private Map<String, StateVarValue> state;

    /**
     * Get control unit identifier
     * 
     * @return unique control unit identifier
     * @see CUID
     */
    public CUID getCu() {
        return cu;
    }

    /**
     * Set control unit identifier
     * 
     * @param cu unique control unit identifier
     * @see CUID
     */
    public void setCu(CUID cu) {
        this.cu = cu;
    }

    /**
     * Get event
     * 
     * @return event
     */
    public String getEvent() {
        return event;
    }

    /**
     * Set event
     * 
     * @param event event to be set
     */
    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * Get parent control unit identifiers
     * 
     * @return array identifier of the parent control units
     */
    public CUID[] getParents() {
        return parents;
    }

    /**
     * Set identifiers of the parent control units
     * 
     * @param parents parent control unit identifiers
     */
    public void setParents(CUID[] parents) {
        this.parents = parents;
    }

    /**
     * Get collection of state variables
     * 
     * @return collection of state variables of the current event-control unit
     */
    public Map<String, StateVarValue> getState() {
        return state;
    }

    /**
     * Set collection of state variables
     * 
     * @param stateVars collection of state variables of the current event-control unit
     */
    public void setState(Map<String, StateVarValue> stateVars) {
        this.state = stateVars;
    }
}
