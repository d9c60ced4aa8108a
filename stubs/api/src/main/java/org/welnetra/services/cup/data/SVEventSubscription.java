package org.welnetra.services.cup.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Dictionary;

/**
 * Stand-in for the maker's API (org.welnetra.services.cup.data): a subscription to the changes of
 * state variables.
 */
public class SVEventSubscription extends EventSubscription {

	public SVEventSubscription(Dictionary listenerRegProps, String expiredEventsFilter, long timeout) {
		super(listenerRegProps, expiredEventsFilter, timeout);
	}

	public SVEventSubscription(DataInputStream in) throws IOException {
		super(in);
	}
}
