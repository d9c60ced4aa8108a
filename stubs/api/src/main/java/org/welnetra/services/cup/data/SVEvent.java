package org.welnetra.services.cup.data;

/**
 * Stand-in for the maker's API (org.welnetra.services.cup.data): a new value of a state variable,
 * reported to a subscription.
 */
public class SVEvent {

	private final String subscriptionId;
	private final String controlUnitType;
	private final String controlUnitId;
	private final String varId;
	private final Object value;

	public SVEvent(String subscriptionId, String controlUnitType, String controlUnitId, String varId, Object value) {
		this.subscriptionId = subscriptionId;
		this.controlUnitType = controlUnitType;
		this.controlUnitId = controlUnitId;
		this.varId = varId;
		this.value = value;
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public String getControlUnitType() {
		return controlUnitType;
	}

	public String getControlUnitId() {
		return controlUnitId;
	}

	public String getVarId() {
		return varId;
	}

	public Object getValue() {
		return value;
	}
}
