package org.welnetra.services.cu;

/**
 * Stand-in for the maker's API (org.welnetra.services.cu): a control unit, a managed thing with
 * state variables and actions, identified by its type and id.
 */
public interface ControlUnit {

	public String getId();

	public String getType();

	public Object queryStateVariable(String stateVariableID);

	public Object invokeAction(String actionID, Object arguments) throws Exception;
}
