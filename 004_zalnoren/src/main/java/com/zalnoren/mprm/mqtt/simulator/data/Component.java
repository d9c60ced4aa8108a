package com.zalnoren.mprm.mqtt.simulator.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents components that the {@link Device} has. The component stores it's identifier, identifiers of it's parents,
 * information whether it's abstract and it's state.
 */
public class Component extends ControlUnit {

    /** identifier of the auto update state variable. */
    public static final String AUTO_UPDATE = "auto.update";
    /** identifier of the name state variable. */
    public static final String NAME = "name";
    /** identifier of the value state variable. */
    public static final String VALUE = "value";

    /** identifiers of the parents as array of {@link CUID}s. */
    private CUID[] parents;
    /** whether the component is abstract. */
    private boolean isAbstract;
    /** gui index. */
    private int guiIndex;

    /**
     * Create new {@link Component}.
     * 
     * @param component identifier of the component
     * @param parents identifiers of the parents
     * @param version version of the component
     * @param isAbstract information whether the component is abstract
     * @param guiIndex index of the component in the GUI
     */
    public Component(CUID component, CUID[] parents, String version, boolean isAbstract, int guiIndex) {
        super(component, version);
        this.parents = parents;
        this.isAbstract = isAbstract;
        super.setStateVars(getDefaultStateVars());
        this.guiIndex = guiIndex;
    }

    /**
     * Get the identifiers of the parents.
     * 
     * @return identifiers of the parents as {@link CUID} array
     */
    public CUID[] getParents() {
        return parents;
    }

    /**
     * Get information whether the component is abstract.
     * 
     * @return information whether the component is abstract
     */
    public boolean isAbstract() {
        return isAbstract;
    }

    /**
     * Get the component state. The component state variables that will be set is retrieved using this method.
     * 
     * @return component state variables
     */
    public String[] getStateInterface() {
        return new String[] {AUTO_UPDATE, NAME, VALUE};
    }

    /**
     * Get the default state variables of the component.
     * 
     * @return default state variables
     */
    public Map<String, Object> getDefaultStateVars() {
        Map<String, Object> stateVars = new HashMap<>();
        stateVars.put(AUTO_UPDATE, true);
        stateVars.put(NAME, super.getComponent().cuId);
        stateVars.put(VALUE, 0);
        return stateVars;
    }

    /**
     * Get the index of the component in the GUI.
     * 
     * @return index of the component in the GUI
     */
    public int getGuiIndex() {
        return guiIndex;
    }

    /**
     * Get the state variable by name.
     * 
     * @param name name of the state variable
     * @return parsed state variable form the stored map
     */
    public Object parseStateVar(String name) {
        return super.getStateVars().get(name);
    }

    /**
     * Override {@link Object#toString()} method. Returns the name of the component.
     */
    @Override
    public String toString() {
        return (String) super.getStateVars().get(NAME);
    }
}
