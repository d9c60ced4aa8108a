package org.welnetra.services.cu;

/**
 * Stand-in for the maker's API (org.welnetra.services.cu): told when a state variable of a control
 * unit changes.
 */
public interface StateVariableListener {

	public void stateVariableChanged(String controlUnitType, String controlUnitId, String varId, Object value);
}
