package org.welnetra.services.cu;

/**
 * Stand-in for the maker's API (org.welnetra.services.cu): a control unit, a managed object of a
 * type, with state variables to read and actions to invoke.
 */
public interface ControlUnit {

	public String getId();

	public String getType();

	public Object queryStateVariable(String varId);

	public Object invokeAction(String actionId, Object argument) throws Exception;
}
