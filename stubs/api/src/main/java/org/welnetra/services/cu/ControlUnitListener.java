package org.welnetra.services.cu;

/**
 * Stand-in for the maker's API (org.welnetra.services.cu): told when control units appear and
 * go away.
 */
public interface ControlUnitListener {

	/**
	 * @param eventType 1 created, 2 removed
	 */
	public void controlUnitEvent(int eventType, String controlUnitType, String controlUnitID);
}
