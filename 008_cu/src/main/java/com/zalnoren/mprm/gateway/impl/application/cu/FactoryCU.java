package com.zalnoren.mprm.gateway.impl.application.cu;

import org.welnetra.services.cu.ControlUnit;
import org.welnetra.services.cu.spi.ControlUnitFactory;

/**
 * This class is serving as a source for data, being sent from application
 * ControlUnitFactory through the populator to the ControlUnitAdmin of the MBS
 */
public class FactoryCU implements ControlUnit {
    private final String controlUnitType;
    private final String controlUnitID;
    private final ControlUnitFactory factory;

    /**
     * Creates new FactoryCU object
     *
     * @param controlUnitType   the Control Unit Type
     * @param controlUnitID     the Control Unit ID
     * @param factory           the ControlUnitFactory object
     */
    public FactoryCU(String controlUnitType, String controlUnitID, ControlUnitFactory factory) {
        // The ID is not checked here; ServiceApplicationCUFactory.getControlUnit looks the
        // application up before constructing one.
        this.controlUnitType = controlUnitType;
        this.controlUnitID = controlUnitID;
        this.factory = factory;
    }

    /**
     * @return the Control Unit ID
     */
    public String getId() {
        return controlUnitID;
    }

    /**
     * @return the Control Unit Type
     */
    public String getType() {
        return controlUnitType;
    }

    /**
     * Returns the Control Unit State Variable object,
     * related to given state variable identifier.
     * If there is no such variable, an exception will be thrown
     *
     * @param stateVariableID the state variable identifier
     * @return the Control Unit State Variable object
     * @throws IllegalArgumentException in case that the enquired id is unknown
     */
    public Object queryStateVariable(String stateVariableID) {
        // No data is held in this object. Every query and action is delegated to the factory with
        // this unit's ID, so values come from the agent at call time.
        return factory.queryStateVariable(controlUnitID, stateVariableID);
    }

    /**
     * Allows to perfom remote operation on application's Control Unit,
     * specified by given operation identifier, passing argument of a particular type
     *
     * @param actionID  the operation identifier
     * @param argument  the operation argument
     * @return  the operation result
     * @throws Exception if invocation of remote action failed.
     */
    public Object invokeAction(String actionID, Object argument) throws Exception {
        return factory.invokeAction(controlUnitID, actionID, argument);
    }
}
