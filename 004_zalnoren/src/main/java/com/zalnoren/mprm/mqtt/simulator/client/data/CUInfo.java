package com.zalnoren.mprm.mqtt.simulator.client.data;

/**
 * Control unit type information
 */
public class CUInfo {

    private String eventType;
    private String cuType;
    private String cuVersion;
    private boolean isAbstract;

    /**
     * Get event type
     * 
     * @return event of the control unit type, e.g. CU_TYPE_APPEARED
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * Set event type
     * 
     * @param eventType event of the control unit type
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Get control unit type
     * 
     * @return control unit type
     */
    public String getCuType() {
        return cuType;
    }

    /**
     * Set control unit type
     * 
     * @param cuType Control unit type
     */
    public void setCuType(String cuType) {
        this.cuType = cuType;
    }

    /**
     * Get control unit version
     * 
     * @return version of the control unit type
     */
    public String getCuVersion() {
        return cuVersion;
    }

    /**
     * Set control unit version
     * 
     * @param cuVersion version of the control unit type
     */
    public void setCuVersion(String cuVersion) {
        this.cuVersion = cuVersion;
    }

    /**
     * Get whether the control unit type is abstract
     * 
     * @return true if the control unit type is abstract
     */
    public boolean getIsAbstract() {
        return isAbstract;
    }

    /**
     * Set whether the control unit type is abstract
     * 
     * @param isAbstract true if the control unit type is abstract
     */
    public void setIsAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
    }
}
