package org.welnetra.services.cup.data;

/**
 * Stand-in for the maker's API (org.welnetra.services.cup.data): a control unit got (event type 1)
 * or lost (2) a parent, reported to a subscription.
 */
public class HEvent {

	private final String subscriptionId;
	private final int eventType;
	private final String subCuType;
	private final String subCuId;
	private final String parentCuType;
	private final String parentCuId;

	public HEvent(String subscriptionId, int eventType, String subCuType, String subCuId, String parentCuType,
			String parentCuId) {
		this.subscriptionId = subscriptionId;
		this.eventType = eventType;
		this.subCuType = subCuType;
		this.subCuId = subCuId;
		this.parentCuType = parentCuType;
		this.parentCuId = parentCuId;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public int getEventType() {
		return eventType;
	}

	public String getSubCuType() {
		return subCuType;
	}

	public String getSubCuId() {
		return subCuId;
	}

	public String getParentCuType() {
		return parentCuType;
	}

	public String getParentCuId() {
		return parentCuId;
	}
}
