package org.welnetra.services.cup.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Dictionary;

/**
 * Stand-in for the maker's API (org.welnetra.services.cup.data): a subscription to the changes of
 * parent/child relations between control units.
 */
public class HEventSubscription extends EventSubscription {

	public HEventSubscription(Dictionary listenerRegProps, String expiredEventsFilter, long timeout) {
		super(listenerRegProps, expiredEventsFilter, timeout);
	}

	public HEventSubscription(DataInputStream in) throws IOException {
		super(in);
	}
}
