package com.zalnoren.mprm.mqtt.simulator.client.data;

/**
 * Lists the collection of control unit types
 */
public class TypeCollectionResource extends BasicResource {

    private String sessionId;

    /**
     * Reset old cu data
     */
    private boolean resetOld;

    /**
     * Array of CUInfo to be set
     */
    private CUInfo[] cuInfo;

    /**
     * Get active session id
     * 
     * @return active session id
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Set active session id
     * 
     * @param sessionId Active session id
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Get reset old cu data
     * 
     * @return true if old control unit data will be reset
     */
    public boolean isResetOld() {
        return resetOld;
    }

    /**
     * Set reset old cu data
     * 
     * @param resetOld Should old control unit data be reset
     */
    public void setResetOld(boolean resetOld) {
        this.resetOld = resetOld;
    }

    /**
     * Get control unit types representation
     * 
     * @return cui information for the control unit types
     */
    public CUInfo[] getCuInfos() {
        return cuInfo;
    }

    /**
     * Set control unit types representation
     * 
     * @param cuInfo information for the control unit types
     */
    public void setCuInfos(CUInfo[] cuInfo) {
        this.cuInfo = cuInfo;
    }

}
