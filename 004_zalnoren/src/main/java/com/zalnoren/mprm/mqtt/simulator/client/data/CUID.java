package com.zalnoren.mprm.mqtt.simulator.client.data;

/**
 * Control unit identifier
 */
public class CUID {

    private String cuType;
    private String cuId;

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
     * Get control unit identifier
     * 
     * @return unique control unit identifier within its type
     */
    public String getCuId() {
        return cuId;
    }

    /**
     * Set control unit identifier
     * 
     * @param cuId Unique control unit identifier within its type
     */
    public void setCuId(String cuId) {
        this.cuId = cuId;
    }
}
