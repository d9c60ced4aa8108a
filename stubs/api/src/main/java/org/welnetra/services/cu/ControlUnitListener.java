package org.welnetra.services.cu;

/**
 * Stand-in for the maker's API (org.welnetra.services.cu): told when control units appear or go.
 */
public interface ControlUnitListener {

	/**
	 * @param eventType
	 *            1 unit added, 2 unit removed, 3 type added, 4 type removed
	 */
	public void controlUnitEvent(int eventType, String controlUnitType, String controlUnitId);
}
