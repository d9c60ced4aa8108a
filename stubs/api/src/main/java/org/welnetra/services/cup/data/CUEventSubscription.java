package org.welnetra.services.cup.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Dictionary;

/**
 * Stand-in for the maker's API (org.welnetra.services.cup.data): a subscription to control units
 * being added, changed or removed. Its stream form adds two flags to that of the other
 * subscriptions: whether events carry the unit's state, and whether they carry its parents.
 */
public class CUEventSubscription extends EventSubscription {

	private final boolean receiveCUStates;
	private final boolean receiveParentsInfo;

	public CUEventSubscription(Dictionary listenerRegProps, String expiredEventsFilter, long timeout,
			boolean receiveCUStates, boolean receiveParentsInfo) {
		super(listenerRegProps, expiredEventsFilter, timeout);
		this.receiveCUStates = receiveCUStates;
		this.receiveParentsInfo = receiveParentsInfo;
	}

	public CUEventSubscription(DataInputStream in) throws IOException {
		super(in);
		receiveCUStates = in.readBoolean();
		receiveParentsInfo = in.readBoolean();
	}

	public boolean receiveCUStates() {
		return receiveCUStates;
	}

	public boolean receiveParentsInfo() {
		return receiveParentsInfo;
	}

	public void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeBoolean(receiveCUStates);
		out.writeBoolean(receiveParentsInfo);
	}
}
