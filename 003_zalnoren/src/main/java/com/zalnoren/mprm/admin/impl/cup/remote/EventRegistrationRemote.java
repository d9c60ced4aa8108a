/*
 * Remembers one listener registration on the remote access client so that it can be undone later
 * with the same event type and listener.
 */
package com.zalnoren.mprm.admin.impl.cup.remote;

import com.zalnoren.mprm.admin.impl.cup.EventRegistration;
import com.zalnoren.mprm.backend.event.EventListener;
import com.zalnoren.mprm.rac.RemoteAccessClient;

public class EventRegistrationRemote implements EventRegistration {

	private RemoteAccessClient rac;
	private EventListener listener;
	private String eventType;

	public EventRegistrationRemote(RemoteAccessClient rac, EventListener listener, String eventType) {
		this.rac = rac;
		this.listener = listener;
		this.eventType = eventType;
	}

	public void removeEventListener() {
		rac.removeEventListener(eventType, listener);
	}

}
