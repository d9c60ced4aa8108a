package org.welnetra.services.cup.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Dictionary;

import com.zalnoren.util.io.ExternalizableDictionary;
import com.zalnoren.util.io.PDataStream;

/**
 * Stand-in for the maker's API (org.welnetra.services.cup.data): what the subscriptions to control
 * unit, state variable and hierarchy events share. Stream form: a flag and, if set, the listener
 * properties as an ExternalizableDictionary, the filter of the events to drop once expired
 * (null-safe string), then the timeout as a long.
 */
abstract class EventSubscription {

	private final Dictionary listenerRegProps;
	private final String expiredEventsFilter;
	private final long timeout;

	EventSubscription(Dictionary listenerRegProps, String expiredEventsFilter, long timeout) {
		this.listenerRegProps = listenerRegProps;
		this.expiredEventsFilter = expiredEventsFilter;
		this.timeout = timeout;
	}

	/**
	 * Reads a subscription in the form write writes.
	 */
	EventSubscription(DataInputStream in) throws IOException {
		ExternalizableDictionary dict = null;
		if (in.readBoolean()) {
			dict = new ExternalizableDictionary();
			dict.readObject(in);
		}
		listenerRegProps = dict;
		expiredEventsFilter = PDataStream.readString(in);
		timeout = in.readLong();
	}

	public Dictionary getListenerRegProps() {
		return listenerRegProps;
	}

	public String getExpiredEventsFilter() {
		return expiredEventsFilter;
	}

	public long getTimeout() {
		return timeout;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeBoolean(listenerRegProps != null);
		if (listenerRegProps != null) {
			ExternalizableDictionary dict = new ExternalizableDictionary();
			dict.copyFrom(listenerRegProps);
			dict.writeObject(out);
		}
		PDataStream.writeString(expiredEventsFilter, out);
		out.writeLong(timeout);
	}
}
