/*
 * Holds a control unit's type and id, set only in the constructor; Component reads cuId directly
 * through package access.
 */
package com.zalnoren.mprm.mqtt.simulator.data;

/**
 * uniquely identifies a component.
 */
public class CUID {

    String cuType;
    String cuId;

    public CUID(String cuType, String cuId) {
        this.cuType = cuType;
        this.cuId = cuId;
    }

    public String getCuType() {
        return cuType;
    }

    public String getCuId() {
        return cuId;
    }
}
