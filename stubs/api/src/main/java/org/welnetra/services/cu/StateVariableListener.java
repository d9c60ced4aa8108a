package org.welnetra.services.cu;

/**
 * Stand-in for the maker's API (org.welnetra.services.cu): told of the new values of control
 * units' state variables.
 */
public interface StateVariableListener {

	public void stateVariableChanged(String controlUnitType, String controlUnitID, String stateVariableID,
			Object value);
}
