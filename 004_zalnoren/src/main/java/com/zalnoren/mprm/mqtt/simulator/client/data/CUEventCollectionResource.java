package com.zalnoren.mprm.mqtt.simulator.client.data;

/**
 * Lists resources for burst operations of control units events
 */
public class CUEventCollectionResource extends BasicResource {

    private String sessionId;
    private boolean resetOldCUData;
    private boolean closeSession;
    private String[] cuTypesToReset;
    private CUEvent[] cuEvents;

    /**
     * Get control unit types to reset.
     * 
     * @return the control unit types that will be reset.
     */
    public String[] getCuTypesToReset() {
        return cuTypesToReset;
    }

    /**
     * Set control unit types to reset.
     * 
     * @param cuTypesToReset the control unit to reset.
     */
    public void setCuTypesToReset(String[] cuTypesToReset) {
        this.cuTypesToReset = cuTypesToReset;
    }

    /**
     * Get active session ID.
     * 
     * @return the current session ID.
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Set active session ID.
     * 
     * @param sessionId the session ID that should be set.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Get if old control unit data flag is set.
     * 
     * @return true = old control unit data will be reset.
     */
    public boolean getResetOldCUData() {
        return resetOldCUData;
    }

    /**
     * Set old control unit data flag.
     * 
     * @param resetOldCUData the flag that should be set.
     */
    public void setResetOldCUData(boolean resetOldCUData) {
        this.resetOldCUData = resetOldCUData;
    }

    /**
     * Get if session should be closed.
     * 
     * @return true = session will be closed.
     */
    public boolean isCloseSession() {
        return closeSession;
    }

    /**
     * Set close session flag.
     * 
     * @param closeSession the flag that should be set.
     */
    public void setCloseSession(boolean closeSession) {
        this.closeSession = closeSession;
    }

    /**
     * Get control unit events per control unit type.
     * 
     * @return control unit events per control unit type.
     */
    public CUEvent[] getCuEvents() {
        return cuEvents;
    }

    /**
     * Set control unit events per control unit type.
     * 
     * @param events control unit events per control unit type.
     */
    public void setEvents(CUEvent[] events) {
        this.cuEvents = events;
    }

}
