package com.zalnoren.mprm.mqtt.simulator.client.data;

public class InvokeActionResource {

    private String actionId;
    private String cuType;
    private String cuId;
    private String instructionId;
    private Object[] actionArgs;

    /**
     * Get action identifier
     * 
     * @return action identifier
     */
    public String getActionId() {
        return actionId;
    }

    /**
     * Set action identifier
     * 
     * @param actionId The action identifier
     */
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    /**
     * Get list of action arguments
     * 
     * @return list of action arguments
     */
    public Object[] getActionArgs() {
        return actionArgs;
    }

    /**
     * Set action arguments
     * 
     * @param actionArgs list of actionArguments
     */
    public void setActionArgs(Object[] actionArgs) {
        this.actionArgs = actionArgs;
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
     * @param cuType Control Unit type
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

    /**
     * Get instruction identifier
     * 
     * @return identifier of the instruction The identifier of the instruction corresponding to
     *         the receiving invoke action
     */
    public String getInstructionId() {
        return instructionId;
    }

    /**
     * Set instruction identifier
     * 
     * @param instructionId Unique identifier generated on side of the control unit
     */
    public void setInstructionId(String instructionId) {
        this.instructionId = instructionId;
    }

}
