package org.welnetra.services.cu;

/**
 * Stand-in for the maker's API (org.welnetra.services.cu): told when a control unit gets or loses
 * a parent.
 */
public interface HierarchyListener {

	/**
	 * @param eventType
	 *            1 parent added, 2 parent removed
	 */
	public void hierarchyChanged(int eventType, String subControlUnitType, String subControlUnitId,
			String parentControlUnitType, String parentControlUnitId);
}
