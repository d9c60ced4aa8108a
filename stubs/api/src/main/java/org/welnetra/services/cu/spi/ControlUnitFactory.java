package org.welnetra.services.cu.spi;

import org.welnetra.services.cu.ControlUnit;

/**
 * Stand-in for the maker's API (org.welnetra.services.cu.spi): a factory that serves the control units of one
 * type, registered as a service with the properties mbs.control.type,
 * mbs.control.version and, for child units, mbs.control.parent.type.
 */
public interface ControlUnitFactory {

	public void setControlUnitCallback(CUAdminCallback callback);

	public ControlUnit getControlUnit(String controlUnitID);

	public String[] getControlUnits(String parentType, String parentID);

	public String[] listControlUnits();

	public String[] findControlUnits(String finderID, Object arguments) throws Exception;

	public String[] getParents(String childID, String parentType);

	public Object queryStateVariable(String controlUnitID, String stateVariableID);

	public Object invokeAction(String controlUnitID, String actionID, Object argument) throws Exception;

	public String createControlUnit(String constructorID, Object arguments) throws Exception;

	public void destroyControlUnit(String controlUnitID) throws Exception;
}
