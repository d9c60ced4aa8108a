package org.welnetra.services.cup.data;

/**
 * Stand-in for the maker's API (org.welnetra.services.cup.data): a change of a control unit,
 * reported to a subscription.
 */
public class CUEvent {

	private final String subscriptionId;
	private final int eventType;
	private final ControlUnitInfo cuInfo;
	private final String version;

	/**
	 * @param eventType
	 *            1 unit changed, 2 added, 3 new version, 4 removed
	 * @param version
	 *            the new version for event type 3, else null
	 */
	public CUEvent(String subscriptionId, int eventType, ControlUnitInfo cuInfo, String version) {
		this.subscriptionId = subscriptionId;
		this.eventType = eventType;
		this.cuInfo = cuInfo;
		this.version = version;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public int getEventType() {
		return eventType;
	}

	public ControlUnitInfo getCuInfo() {
		return cuInfo;
	}

	public String getVersion() {
		return version;
	}
}
