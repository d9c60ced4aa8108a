package org.welnetra.services.cu;

/**
 * Stand-in for the maker's API (org.welnetra.services.cu): told when control units appear or go.
 */
public interface ControlUnitListener {

	/**
	 * @param eventType
	 *            1 unit added, 2 unit removed, as factories and units report them; through
	 *            RemoteCUAdmin, the codes of CUEvent: 1 unit changed, 2 added, 3 new version, 4 removed
	 */
	public void controlUnitEvent(int eventType, String controlUnitType, String controlUnitId);
}
