/*
 * Holds one listener's subscription to an event type, with its owning client and properties, and
 * parses an optional event.custom.filter property into a filter. match applies that filter to an
 * event's properties and checks the client's user against the event's target users. notifyListener
 * then delivers only while the registration is still marked registered.
 */
package com.zalnoren.mprm.net.impl.event.rac;

import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.common.ManagementException;
import com.zalnoren.mprm.debug.Log;
import com.zalnoren.mprm.net.impl.event.EventImpl;
import com.zalnoren.mprm.rac.RemoteAccessClient;
import com.zalnoren.mprm.util.filters.Filter;
import com.zalnoren.mprm.util.filters.LDAP;

import java.util.Dictionary;

public class ListenerRegistration {
	
	private RemoteAccessClient rac;
	private EventListener listener;
	private String eventType;
	private Dictionary properties;
	private String plainCustomFilter;
	private Filter customFilter;
	/**
	 * Volatile because unregister runs on threads other than the dispatcher that reads it.
	 */
	private volatile boolean registered;
	
	public ListenerRegistration(RemoteAccessClient rac, EventListener listener, String eventType, Dictionary properties) {
		this.rac = rac;
		this.listener = listener;
		this.eventType = eventType;
		setProperties(properties);
		registered = true;
	}
	
	public RemoteAccessClient getRemoteAccessClient() {
		return rac;
	}
	
	public EventListener getEventListener() {
		return listener;
	}
	
	public String getEventType() {
		return eventType;
	}
	
	public Dictionary getProperties() {
		return properties;
	}
	
	public String getPlainFilter() {
		return plainCustomFilter;
	}
	
	public void setProperties(Dictionary properties) {
		this.properties = properties;
		if (properties != null) {
			// A filter that fails to parse is logged and falls through to the reset below, so the
			// registration then accepts any properties.
			String filter = (String)properties.get("event.custom.filter");
			if (filter != null) {
				try {
					plainCustomFilter = filter;
					customFilter = LDAP.createFilter(filter);
					return;
				} catch (Exception e) {
					Log.error("SYSTEM.NET.EVENT", e);
				}
			}
		}
		plainCustomFilter = null;
		customFilter = null;
	}
	
	public void notifyListener(EventImpl event) {
		if (registered) {
			try {
				listener.event(event);
			} catch (Throwable e) {
				Log.error("SYSTEM.NET.EVENT", e);
			}
		}
	}
	
	public void unregister() {
		registered = false;
	}
	
	public boolean equals(Object obj) {
		return obj instanceof ListenerRegistration && ((ListenerRegistration)obj).listener == listener; 
	}

	public boolean match(Dictionary properties, String[] targetUsers) {
		return matchFilter(properties) && matchUser(targetUsers);
	}
	
	private boolean matchFilter(Dictionary properties) {
		// No filter accepts everything, while a filter rejects when the event has no properties or
		// when matching throws.
		if (customFilter == null) {
			return true;
		}
		if (properties == null) {
			return false;
		}
		try {
			return customFilter.match(properties);
		} catch (ManagementException e) {
			Log.error("SYSTEM.NET.EVENT", e);
			return false;
		}
	}

	private boolean matchUser(String[] targetUsers) {
		if (targetUsers == null || targetUsers.length == 0) {
			//Global event, no target users
			return true;
		}
		String user = rac.getUserName();
		// A client with no user name receives every targeted event; otherwise the match is exact
		// and case-sensitive, e.g. targets {"a","b"} with user "b" match.
		if (user == null) {
			return true;
		}
		for (int i = 0; i < targetUsers.length; i++) {
			if (user.equals(targetUsers[i])) {
				return true;
			}
		}
		return false;
	}

	public void markAsBad() {
		unregister();
	}
}
