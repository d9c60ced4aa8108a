package com.zalnoren.mprm.mqtt.simulator.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a weather station.
 */
public class Device extends ControlUnit {

    public static final String ON = "on";
    public static final String NAME = "name";

    /** stored components hashed by gui index */
    private Map<Integer, Component> components;
    /** flag whether this device is logged in or not */
    private boolean isLogged = false;

    /**
     * Create new {@link Device}.
     * 
     * @param component identifier of the device
     * @param version version of the device
     */
    public Device(CUID component, String version) {
        super(component, version);
        this.components = new HashMap<>();
        super.setStateVars(getDefaultState());
    }

    /**
     * Add new component.
     * 
     * @param component the identifier of the component
     * @param guiIndex the index of the component in the GUI
     */
    public void addComponent(Component component, int guiIndex) {
        this.components.put(guiIndex, component);
    }

    /**
     * Get {@link Component} by gui index.
     * 
     * @param guiIndex index of the component in the GUI
     * @return component, found by the supplied index
     */
    public Component getComponent(int guiIndex) {
        return this.components.get(guiIndex);
    }

    /**
     * Get {@link Component} by cu type and cu id.
     * 
     * @param cuType CU type of the component as String
     * @param cuId CU id of the component as String
     * @return component, found by the supplied CUID
     */
    public Component getComponent(String cuType, String cuId) {
        return components.values().stream()
        		.filter(component -> component.getComponent().getCuType().equals(cuType)
        		&& component.getComponent().getCuId().equals(cuId))
        		.findFirst()
        		.orElse(null);
    }

    /**
     * Get all components.
     * 
     * @return all the components this device has
     */
    public Component[] getComponents() {
        List<Component> values = new ArrayList<>(this.components.values());
        return values.toArray(new Component[values.size()]);
    }

    /**
     * Get the state variables of the device that will be displayed in the GUI.
     * 
     * @return array containing the names of the state variables
     */
    public String[] getStateInterface() {
        return new String[] {NAME, ON};
    }

    /**
     * Get the default state variables of the device.
     * 
     * @return default state variables
     */
    public Map<String, Object> getDefaultState() {
        Map<String, Object> state = new HashMap<>();
        state.put(NAME, "Weather Station");
        state.put(ON, false);
        return state;
    }

    /**
     * Get the state variable by name.
     * 
     * @param stateVarName name of the state variable
     * @return parsed state variable form the stored map
     */
    public Object parseStateVar(String stateVarName) {
        return super.getStateVars().get(stateVarName);
    }

    /**
     * Get the state of the user, whether is logged into platform or not.
     * 
     * @return state of the user
     */
    public boolean isLogged() {
        return isLogged;
    }

    /**
     * Change the state of the user.
     * 
     * @param isLogged state of the user
     */
    public void setIsLogged(boolean isLogged) {
        this.isLogged = isLogged;
    }
}
